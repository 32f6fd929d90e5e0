/*
 * Immutable record of a mileage reading, its date as text and a fio string, turned into a
 * LastMileage model by toModel.
 */
package ru.galvelor.drivermt.api.dto;

import ru.galvelor.drivermt.api.response.LastMileage;

public class LastMileageDTO {
    private final Integer mileage;
    private final String date;
    private final String fio;

    public LastMileageDTO(Integer mileage, String date, String fio) {
        this.mileage = mileage;
        this.date = date;
        this.fio = fio;
    }

    /**
     * Reads the private fields directly instead of through the getters, which gives the same
     * values because the fields are final and set only in the constructor.
     */
    public static LastMileage toModel(LastMileageDTO dto) {
        return new LastMileage(dto.mileage, dto.date, dto.fio);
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
        return "CurrentMileageDTO{" +
                "mileage=" + mileage +
                ", date='" + date + '\'' +
                ", fio='" + fio + '\'' +
                '}';
    }
}
