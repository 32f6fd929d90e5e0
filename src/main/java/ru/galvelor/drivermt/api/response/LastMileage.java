/*
 * Immutable record of a mileage reading with its date string and a person's name, returned as a
 * Response. The mileage is a boxed Integer and may be null.
 */
package ru.galvelor.drivermt.api.response;

public class LastMileage implements Response {

    private final Integer mileage;
    private final String date;
    private final String fio;

    public LastMileage(Integer mileage, String date, String fio) {
        this.mileage = mileage;
        this.date = date;
        this.fio = fio;
    }

    public String getDate() {
        return date;
    }

    public String getFio() {
        return fio;
    }

    public Integer getMileage() {
        return mileage;
    }

    @Override
    public String toString() {
        // Prints under the label CurrentMileage rather than the class name.
        return "CurrentMileage{" +
                "mileage=" + mileage +
                ", date='" + date + '\'' +
                ", fio='" + fio + '\'' +
                '}';
    }

}
