/*
 * Describes a driver by name and id together with the cars that driver can use, as a Response that
 * also travels in Android Parcels. The public constructor leaves carList null until setCarList is
 * called, and getCars returns the stored list as is. The parcel form writes name, id, then the
 * typed car list, and the parcel constructor must read them back in that same order.
 */
package ru.galvelor.drivermt.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AvailableDriver implements Response, Parcelable {

    private final String driverFio;
    private final String driverId;
    private List<DriverCar> carList;

    public AvailableDriver(String driverFio, String driverId) {
        this.driverFio = driverFio;
        this.driverId = driverId;
    }

    public List<DriverCar> getCars() {
        return carList;
    }

    public String getDriverFio() {
        return driverFio;
    }

    public String getDriverId() {
        return driverId;
    }

    /**
     * Stores the caller's list by reference, so later edits to that list show up here.
     */
    public void setCarList(List<DriverCar> carList) {
        this.carList = carList;
    }

    @Override
    public String toString() {
        // The display text is the name alone; id and cars are left out.
        return driverFio;
    }

    //Parcelable

    protected AvailableDriver(Parcel in) {
        driverFio = in.readString();
        driverId = in.readString();
        // Each car is rebuilt through DriverCar.CREATOR in list order; a list written as null by
        // writeTypedList comes back as null, not empty.
        carList = in.createTypedArrayList(DriverCar.CREATOR);
    }

    public static final Creator<AvailableDriver> CREATOR = new Creator<AvailableDriver>(){

        @Override
        public AvailableDriver createFromParcel(Parcel parcel) {
            return new AvailableDriver(parcel);
        }

        @Override
        public AvailableDriver[] newArray(int i) {
            return new AvailableDriver[i];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(driverFio);
        dest.writeString(driverId);
        dest.writeTypedList(carList);
    }

}
