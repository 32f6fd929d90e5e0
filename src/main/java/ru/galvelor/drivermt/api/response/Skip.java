/*
 * Mutable record with warehouse, dispatcher, waybill and driver details, built through setters
 * after the empty constructor and used both as a Response and as a Parcelable. Counts and tonnage
 * are held as strings, and the three direction flags are boxed Booleans that stay null until set.
 * writeToParcel and the parcel constructor handle the seventeen fields in the same fixed order:
 * strings go through writeString and readString, and flags go through writeValue and readValue, so
 * null, true and false all survive. Both sides must change together.
 */
package ru.galvelor.drivermt.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class Skip implements Response, Parcelable {

    private String id;
    private String warehouse;
    private String totalPositions;
    private String totalTonnes;
    /**
     * Three-state flag: null means never set, and callers must handle that case before unboxing.
     */
    private Boolean isCentral;
    private Boolean isInput;
    private Boolean isOutput;
    private String date;
    private String warehouseId;
    private String status;
    private String dispatcher;
    private String dispatcherTel;
    private String dispatcherNote;
    private String coast;
    private String waybillName;
    private String driverFio;
    private String waybillId;
    
    /**
     * Leaves every field null; setters fill it afterwards, and the Parcel constructor is the other
     * way to build one.
     */
    public Skip() {
        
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

    public String getDispatcherNote() {
        return dispatcherNote;
    }

    public String getDispatcherTel() {
        return dispatcherTel;
    }

    public String getDriverFio() {
        return driverFio;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Positions and tonnes come back as text, so any arithmetic needs the caller to parse them
     * first.
     */
    public String getTotalPositions() {
        return totalPositions;
    }

    public String getTotalTonnes() {
        return totalTonnes;
    }

    public String getWarehouse() {
        return warehouse;
    }

    public String getWarehouseId() {
        return warehouseId;
    }

    public String getWaybillId() {
        return waybillId;
    }

    public String getWaybillName() {
        return waybillName;
    }

    /**
     * Returns the boxed value; using it in an if or assigning it to a boolean throws
     * NullPointerException while the flag is unset.
     */
    public Boolean isCentral() {
        return isCentral;
    }

    public Boolean isInput() {
        return isInput;
    }

    public Boolean isOutput() {
        return isOutput;
    }

    public void setCentral(Boolean central) {
        isCentral = central;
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

    public void setDispatcherNote(String dispatcherNote) {
        this.dispatcherNote = dispatcherNote;
    }

    public void setDispatcherTel(String dispatcherTel) {
        this.dispatcherTel = dispatcherTel;
    }

    public void setDriverFio(String driverFio) {
        this.driverFio = driverFio;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInput(Boolean input) {
        isInput = input;
    }

    public void setOutput(Boolean output) {
        isOutput = output;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotalPositions(String totalPositions) {
        this.totalPositions = totalPositions;
    }

    public void setTotalTonnes(String totalTonnes) {
        this.totalTonnes = totalTonnes;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    public void setWarehouseId(String warehouseId) {
        this.warehouseId = warehouseId;
    }

    public void setWaybillId(String waybillId) {
        this.waybillId = waybillId;
    }

    public void setWaybillName(String waybillName) {
        this.waybillName = waybillName;
    }

    @Override
    public String toString() {
        // Flags print as true, false or null without quotes; string fields are wrapped in single
        // quotes.
        return "Skip{" +
                "id='" + id + '\'' +
                ", warehouse='" + warehouse + '\'' +
                ", totalPositions='" + totalPositions + '\'' +
                ", totalTonnes='" + totalTonnes + '\'' +
                ", isCentral=" + isCentral +
                ", isInput=" + isInput +
                ", isOutput=" + isOutput +
                ", date='" + date + '\'' +
                ", warehouseId='" + warehouseId + '\'' +
                ", status='" + status + '\'' +
                ", dispatcher='" + dispatcher + '\'' +
                ", dispatcherTel='" + dispatcherTel + '\'' +
                ", dispatcherNote='" + dispatcherNote + '\'' +
                ", coast='" + coast + '\'' +
                ", waybillName='" + waybillName + '\'' +
                ", driverFio='" + driverFio + '\'' +
                ", waybillId='" + waybillId + '\'' +
                '}';
    }

    //Parcelable

    protected Skip(Parcel in) {
        // The first four strings are read before the flags because writeToParcel writes them
        // first; values are matched to fields by position only.
        id = in.readString();
        warehouse = in.readString();
        totalPositions = in.readString();
        totalTonnes = in.readString();
        // readValue with Boolean's class loader reads back the typed marker written by writeValue,
        // giving null, true or false; a primitive read could not carry the null.
        isCentral = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isInput = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isOutput = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // After the three flags, the remaining ten strings follow in write order.
        date = in.readString();
        warehouseId = in.readString();
        status = in.readString();
        dispatcher = in.readString();
        dispatcherTel = in.readString();
        dispatcherNote = in.readString();
        coast = in.readString();
        waybillName = in.readString();
        driverFio = in.readString();
        waybillId = in.readString();
    }

    /**
     * Parcel finds this public static field by the exact name CREATOR to rebuild a Skip; newArray
     * only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<Skip> CREATOR = new Parcelable.Creator<Skip>() {

        @Override
        public Skip createFromParcel(Parcel in) {
            return new Skip(in);
        }

        @Override
        public Skip[] newArray(int size) {
            return new Skip[size];
        }

    };

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the parcel layout that the protected constructor reads
        // back; adding a field in only one of the two places shifts every later value into the
        // wrong field.
        dest.writeString(id);
        dest.writeString(warehouse);
        dest.writeString(totalPositions);
        dest.writeString(totalTonnes);
        // writeValue tags each Boolean with its type, so a null flag is written as a null marker
        // rather than failing.
        dest.writeValue(isCentral);
        dest.writeValue(isInput);
        dest.writeValue(isOutput);
        dest.writeString(date);
        dest.writeString(warehouseId);
        dest.writeString(status);
        dest.writeString(dispatcher);
        dest.writeString(dispatcherTel);
        dest.writeString(dispatcherNote);
        dest.writeString(coast);
        dest.writeString(waybillName);
        dest.writeString(driverFio);
        dest.writeString(waybillId);
    }
}
