/*
 * Mutable, Parcelable position with goods name, shipped and written-off amounts as text, document,
 * client, an int status, a list of cells, service and arrival flags, and a last-update string. The
 * status is read only through isPending (1), isShipped (2) and isRejected (99); any other value
 * makes all three false. The Parcel constructor and writeToParcel share one field order, which
 * differs from the declaration order.
 */
package app.shipping;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import ru.galvelor.drivermt.api.dto.Cell;

public class SkipPosition implements Parcelable {
    private String goodsName, shippedTones, shippedThings, writeOffTones;
    private String docName, client, writeOffThings;
    private int status;
    private boolean service, arrival;

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show here.
     */
    public void setCells(ArrayList<Cell> cells) {
        this.cells = cells;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    /**
     * Defaults to an empty list so getCells never returns null on a new instance.
     */
    private List<Cell> cells = new ArrayList<>();

    private String lastUpdate;

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setService(boolean service) {
        this.service = service;
    }

    public void setShippedThings(String shippedThings) {
        this.shippedThings = shippedThings;
    }

    public void setShippedTones(String shippedTones) {
        this.shippedTones = shippedTones;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWriteOffThings(String writeOffThings) {
        this.writeOffThings = writeOffThings;
    }

    public void setWriteOffTones(String writeOffTones) {
        this.writeOffTones = writeOffTones;
    }

    public SkipPosition() {
    }

    /**
     * lastUpdate is read fourth, between shippedThings and writeOffTones, because writeToParcel
     * writes it there.
     */
    protected SkipPosition(Parcel in) {
        this.goodsName = in.readString();
        this.shippedTones = in.readString();
        this.shippedThings = in.readString();
        this.lastUpdate = in.readString();
        this.writeOffTones = in.readString();
        this.docName = in.readString();
        this.client = in.readString();
        this.writeOffThings = in.readString();
        this.status = in.readInt();
        this.cells = in.createTypedArrayList(Cell.CREATOR);
        this.service = in.readByte() != 0;
        this.arrival = in.readByte() != 0;
    }

    public static final Parcelable.Creator<SkipPosition> CREATOR = new Parcelable.Creator<SkipPosition>() {
        @Override
        public SkipPosition createFromParcel(Parcel source) {
            return new SkipPosition(source);
        }

        @Override
        public SkipPosition[] newArray(int size) {
            return new SkipPosition[size];
        }
    };

    public List<Cell> getCells() {
        return cells;
    }

    public String getClient() {
        return client;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getShippedThings() {
        return shippedThings;
    }

    public String getShippedTones() {
        return shippedTones;
    }

    public int getStatus() {
        return status;
    }

    public String getWriteOffThings() {
        return writeOffThings;
    }

    public String getWriteOffTones() {
        return writeOffTones;
    }

    public boolean isArrival() {
        return arrival;
    }

    /**
     * For example, status 99 makes this true and leaves isPending and isShipped false.
     */
    public boolean isRejected() {
        return status == 99;
    }

    public boolean isService() {
        return service;
    }

    public boolean isShipped() {
        return status == 2;
    }

    public boolean isPending() {
        return status == 1;
    }

    public void setArrival(boolean arrival){
        this.arrival = arrival;
    }
    @Override
    public String toString() {
        // Prints only the goods name, tonnage figures and last update; the document, client,
        // written-off things, status, cells and flags are left out.
        return "SkipPosition{" + "goodsName='" + goodsName + '\'' + ", shippedTones='" + shippedTones + '\'' + ", shippedThings='" + shippedThings + '\'' + ", writeOffTones='" + writeOffTones + '\'' + ", lastUpdate='" + lastUpdate + '\'' + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.goodsName);
        dest.writeString(this.shippedTones);
        dest.writeString(this.shippedThings);
        dest.writeString(this.lastUpdate);
        dest.writeString(this.writeOffTones);
        dest.writeString(this.docName);
        dest.writeString(this.client);
        dest.writeString(this.writeOffThings);
        dest.writeInt(this.status);
        // Cells are written as a typed list and read back with Cell.CREATOR, so each Cell must
        // write itself as its CREATOR expects.
        dest.writeTypedList(this.cells);
        dest.writeByte(this.service ? (byte) 1 : (byte) 0);
        dest.writeByte(this.arrival ? (byte) 1 : (byte) 0);
    }
}
