/*
 * Mutable, Parcelable row of a shipping report: waybill, shipping date, driver, a nullable amount,
 * three status flags and a debt reason. Each flag keeps its own boolean and nothing ties them
 * together, so, for example, isDebt and isPaidOut can both be true.
 */
package app.shipping;

import android.os.Parcel;
import android.os.Parcelable;

import ru.galvelor.drivermt.api.response.Response;

public class ShippingReportItem implements Response, Parcelable {
    private String waybillName, shippingDate, driverFio, reasonOfDebt;
    private Integer amount;
    private boolean isDocumentProvided, isDebt, isPaidOut;

    public ShippingReportItem() {
    }

    /**
     * Reads in writeToParcel's order, where the flags go documentProvided, paidOut, debt, which
     * differs from their declaration order; the Parcel layout follows writeToParcel, not the field
     * list.
     */
    protected ShippingReportItem(Parcel in) {
        this.waybillName = in.readString();
        this.shippingDate = in.readString();
        this.driverFio = in.readString();
        // readValue restores a null amount as null rather than 0.
        this.amount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isDocumentProvided = in.readByte() != 0;
        this.isPaidOut = in.readByte() != 0;
        this.isDebt = in.readByte() != 0;
        this.reasonOfDebt = in.readString();
    }

    public void setReasonOfDebt(String reasonOfDebt) {
        this.reasonOfDebt = reasonOfDebt;
    }

    public void setShippingDate(String shippingDate) {
        this.shippingDate = shippingDate;
    }

    public void setWaybillName(String waybillName) {
        this.waybillName = waybillName;
    }

    public Integer getAmount() {
        return amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ShippingReportItem> CREATOR = new Parcelable.Creator<ShippingReportItem>() {
        @Override
        public ShippingReportItem createFromParcel(Parcel source) {
            return new ShippingReportItem(source);
        }

        @Override
        public ShippingReportItem[] newArray(int size) {
            return new ShippingReportItem[size];
        }
    };

    public String getDriverFio() {
        return driverFio;
    }

    public String getReasonOfDebt() {
        return reasonOfDebt;
    }

    public String getShippingDate() {
        return shippingDate;
    }

    public String getWaybillName() {
        return waybillName;
    }

    public boolean isDebt() {
        return isDebt;
    }

    public boolean isDocumentProvided() {
        return isDocumentProvided;
    }

    public boolean isPaidOut() {
        return isPaidOut;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setDebt(boolean debt) {
        isDebt = debt;
    }

    public void setDocumentProvided(boolean documentProvided) {
        isDocumentProvided = documentProvided;
    }

    public void setDriverFio(String driverFio) {
        this.driverFio = driverFio;
    }

    public void setPaidOut(boolean paidOut) {
        isPaidOut = paidOut;
    }

    @Override
    public String toString() {
        // The debt reason is printed without quotes, unlike the other strings.
        return "ShippingReportItem{" + "waybillName='" + waybillName + '\'' + ", shippingDate='" + shippingDate + '\'' + ", driverFio='" + driverFio + '\'' + ", amount=" + amount + ", isDocumentProvided=" + isDocumentProvided + ", isPaidOut=" + isPaidOut + ", isDebt=" + isDebt + ", reasonOfDebt=" + reasonOfDebt + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.waybillName);
        dest.writeString(this.shippingDate);
        dest.writeString(this.driverFio);
        dest.writeValue(this.amount);
        // Each flag becomes one byte, 1 or 0, and must stay in the same slot as the matching
        // readByte in the Parcel constructor.
        dest.writeByte(this.isDocumentProvided ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPaidOut ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDebt ? (byte) 1 : (byte) 0);
        dest.writeString(this.reasonOfDebt);
    }
}
