/*
 * Immutable car record with an id, plate number and region, used as a Response and as a Parcelable
 * element inside AvailableDriver's car list. getFullNumber joins number and region, and toString
 * reuses it, so the shown text and the full number always match.
 */
package ru.galvelor.drivermt.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class DriverCar implements Response, Parcelable {

    private final String id;
    private final String number;
    private final String region;

    public DriverCar(String id, String number, String region) {
        this.id = id;
        this.number = number;
        this.region = region;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getRegion() {
        return region;
    }

    public String getFullNumber() {
        // Number "A1" and region "77" give "A1 77"; a null part appears as "null".
        return number + " " + region;
    }

    @Override
    public String toString() {
        return getFullNumber();
    }

    //Parcelable

    protected DriverCar(Parcel in) {
        // Reads id, number and region in the exact order writeToParcel writes them; swapping
        // either side would put values into the wrong fields.
        id = in.readString();
        number = in.readString();
        region = in.readString();
    }

    public static final Creator<DriverCar> CREATOR = new Creator<DriverCar>() {

        @Override
        public DriverCar createFromParcel(Parcel in) {
            return new DriverCar(in);
        }

        @Override
        public DriverCar[] newArray(int size) {
            return new DriverCar[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(number);
        dest.writeString(region);
    }

}
