/*
 * Mutable shipping bid built field by field through setters and addShippingRoute, used as a
 * Response and passed between Android components as a Parcelable. The no-argument constructor
 * starts routeList empty so routes can be appended right away; every other field stays null until
 * set. Parceling writes the boxed Integer fields with writeValue so null survives, strings with
 * writeString, and routes as a typed list through ShippingRoute.CREATOR. The read order in the
 * parcel constructor mirrors writeToParcel field for field, and both must change together.
 */
package ru.galvelor.drivermt.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ShippingBid implements Response, Parcelable {

    private Integer id;
    private Integer statusCode;
    private Integer totalPositions;
    private String totalTons;
    private String coast;
    /**
     * Kept as text; nothing here parses or checks the date.
     */
    private String date;
    private String dispatcher;
    private String dispatcherTel;
    private List<ShippingRoute> routeList;
    private Integer dispatcherStatus;
    private String waybillName;
    private String note;
    /**
     * Appointed driver and car are plain strings set separately; nothing ties one to the other.
     */
    private String appointedDriverFio;
    private String appointedCarNumber;

    /**
     * Only routeList gets a value here; without it addShippingRoute would throw on a fresh bid.
     */
    public ShippingBid() {
        this.routeList = new ArrayList<>();
    }

    /**
     * Appends in call order; duplicates are kept.
     */
    public void addShippingRoute(ShippingRoute route) {
        routeList.add(route);
    }

    public String getAppointedCarNumber() {
        return appointedCarNumber;
    }

    public String getAppointedDriverFio() {
        return appointedDriverFio;
    }

    public String getCoast() {
        return coast;
    }

    public String getDate() {
        return date;
    }

    public String getDispatcher() {
        return dispatcher;
    }

    public Integer getDispatcherStatus() {
        return dispatcherStatus;
    }

    public String getDispatcherTel() {
        return dispatcherTel;
    }

    public Integer getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public List<ShippingRoute> getRouteList() {
        // Returns the live list, so changes made by the caller show up in this bid.
        return routeList;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public Integer getTotalPositions() {
        return totalPositions;
    }

    public String getTotalTons() {
        return totalTons;
    }

    public String getWaybillName() {
        return waybillName;
    }

    public void setAppointedCarNumber(String appointedCarNumber) {
        this.appointedCarNumber = appointedCarNumber;
    }

    public void setAppointedDriverFio(String appointedDriverFio) {
        this.appointedDriverFio = appointedDriverFio;
    }

    public void setCoast(String coast) {
        this.coast = coast;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDispatcher(String dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void setDispatcherStatus(Integer dispatcherStatus) {
        this.dispatcherStatus = dispatcherStatus;
    }

    public void setDispatcherTel(String dispatcherTel) {
        this.dispatcherTel = dispatcherTel;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public void setTotalPositions(Integer totalPositions) {
        this.totalPositions = totalPositions;
    }

    public void setTotalTons(String totalTons) {
        this.totalTons = totalTons;
    }

    public void setWaybillName(String waybillName) {
        this.waybillName = waybillName;
    }

    @Override
    public String toString() {
        // routeList prints through each ShippingRoute's own toString.
        return "ShippingBid{" +
                "id=" + id +
                ", statusCode=" + statusCode +
                ", totalPositions=" + totalPositions +
                ", totalTons='" + totalTons + '\'' +
                ", coast='" + coast + '\'' +
                ", date='" + date + '\'' +
                ", dispatcher='" + dispatcher + '\'' +
                ", dispatcherTel='" + dispatcherTel + '\'' +
                ", routeList=" + routeList +
                ", dispatcherStatus=" + dispatcherStatus +
                ", waybillName='" + waybillName + '\'' +
                ", note='" + note + '\'' +
                ", appointedDriverFio='" + appointedDriverFio + '\'' +
                ", appointedCarNumber='" + appointedCarNumber + '\'' +
                '}';
    }

    //Parcelable

    protected ShippingBid(Parcel in) {
        // readValue with Integer's class loader matches writeValue on the write side and returns
        // null when null was written, which a primitive readInt could not.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        statusCode = (Integer) in.readValue(Integer.class.getClassLoader());
        totalPositions = (Integer) in.readValue(Integer.class.getClassLoader());
        totalTons = in.readString();
        coast = in.readString();
        date = in.readString();
        dispatcher = in.readString();
        dispatcherTel = in.readString();
        // Routes are rebuilt through ShippingRoute.CREATOR in the order they were written.
        routeList = in.createTypedArrayList(ShippingRoute.CREATOR);
        // dispatcherStatus is read after the routes because it is written after them; position in
        // the parcel, not the name, ties a value to its field.
        dispatcherStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        waybillName = in.readString();
        note = in.readString();
        appointedDriverFio = in.readString();
        appointedCarNumber = in.readString();
    }

    /**
     * Parcel finds this public static field by the exact name CREATOR when unparcelling a
     * ShippingBid.
     */
    public static final Parcelable.Creator<ShippingBid> CREATOR = new Parcelable.Creator<ShippingBid>() {

        @Override
        public ShippingBid createFromParcel(Parcel in) {
            return new ShippingBid(in);
        }

        @Override
        public ShippingBid[] newArray(int size) {
            return new ShippingBid[size];
        }

    };

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes fourteen values in the order the parcel constructor reads them; a null id, for
        // example, is written as a null marker and read back as null.
        parcel.writeValue(id);
        parcel.writeValue(statusCode);
        parcel.writeValue(totalPositions);
        parcel.writeString(totalTons);
        parcel.writeString(coast);
        parcel.writeString(date);
        parcel.writeString(dispatcher);
        parcel.writeString(dispatcherTel);
        // writeTypedList calls each route's own writeToParcel, so ShippingRoute has to be
        // Parcelable for this to work.
        parcel.writeTypedList(routeList);
        parcel.writeValue(dispatcherStatus);
        parcel.writeString(waybillName);
        parcel.writeString(note);
        parcel.writeString(appointedDriverFio);
        parcel.writeString(appointedCarNumber);
    }

}
