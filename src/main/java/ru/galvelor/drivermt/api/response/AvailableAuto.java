/*
 * Describes a vehicle as a number plus a region number, usable as a Response and passable between
 * Android components as a Parcelable. The parcel constructor reads the two strings in the same
 * order writeToParcel writes them, so a new field must go at the same position in both.
 */
package ru.galvelor.drivermt.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class AvailableAuto implements Response, Parcelable {

    private String number;
    private String regionNumber;

    public AvailableAuto(String number, String regionNumber) {
        this.number = number;
        this.regionNumber = regionNumber;
    }

    public String getNumber() {
        return number;
    }

    public String getRegionNumber() {
        return regionNumber;
    }

    /**
     * Only the number can change after construction; regionNumber keeps its constructor value.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        // Joins the two parts with one space, e.g. number "A1" and region "77" give "A1 77"; a
        // null part prints as the text "null".
        return number + " " + regionNumber;
    }

    //Parcelable

    protected AvailableAuto(Parcel parcel) {
        number = parcel.readString();
        regionNumber = parcel.readString();
    }

    /**
     * Parcel looks up this public static field by the name CREATOR to rebuild an AvailableAuto;
     * newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<AvailableAuto> CREATOR = new Parcelable.Creator<AvailableAuto>(){
        public AvailableAuto createFromParcel(Parcel parcel) {
            return new AvailableAuto(parcel);
        }

        @Override
        public AvailableAuto[] newArray(int size) {
            return new AvailableAuto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeString(regionNumber);
    }

}
