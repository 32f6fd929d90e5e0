/*
 * Mutable response model for one shipping offer that can also cross Parcel boundaries. Ids and
 * counts are nullable Integers, while tonnage, rate and date stay as strings, and routes
 * accumulate through addRoute. getTotalKilograms is the only derived value, turning the tonnage
 * text into whole kilograms or 0 when it cannot. equals and hashCode cover every scalar field but
 * not the route list, so offers differing only in routes compare equal.
 */
package app.shipping;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.galvelor.drivermt.api.response.Response;
import ru.galvelor.drivermt.api.response.ShippingRoute;

public class ShippingOffer implements Response, Parcelable {

    private Integer id, statusCode, totalPositions;
    private String totalTons, rate, date, dispatcher, dispatcherTel;
    /**
     * Starts as an empty list so addRoute works on a new instance; reading from a Parcel replaces
     * it with a freshly built list.
     */
    private List<ShippingRoute> routes = new ArrayList<>();
    private String waybillName, note, firstPlaceOfShipping;

    public ShippingOffer() {
    }

    /**
     * Reads in the same order writeToParcel writes; readValue keeps null Integers as null.
     */
    protected ShippingOffer(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.statusCode = (Integer) in.readValue(Integer.class.getClassLoader());
        this.totalPositions = (Integer) in.readValue(Integer.class.getClassLoader());
        this.totalTons = in.readString();
        this.rate = in.readString();
        this.date = in.readString();
        this.dispatcher = in.readString();
        this.dispatcherTel = in.readString();
        this.routes = in.createTypedArrayList(ShippingRoute.CREATOR);
        this.waybillName = in.readString();
        this.note = in.readString();
        this.firstPlaceOfShipping = in.readString();
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDispatcher(String dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void setDispatcherTel(String dispatcherTel) {
        this.dispatcherTel = dispatcherTel;
    }

    public void setFirstPlaceOfShipping(String firstPlaceOfShipping) {
        this.firstPlaceOfShipping = firstPlaceOfShipping;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRate(String rate) {
        this.rate = rate;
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

    /**
     * Appends to the same list getRoutes returns, so changes through either reference are visible
     * to both.
     */
    public void addRoute(ShippingRoute route) {
        this.routes.add(route);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ShippingOffer> CREATOR = new Parcelable.Creator<ShippingOffer>() {
        @Override
        public ShippingOffer createFromParcel(Parcel source) {
            return new ShippingOffer(source);
        }

        @Override
        public ShippingOffer[] newArray(int size) {
            return new ShippingOffer[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof means a subclass instance never equals a plain
        // ShippingOffer.
        if (o == null || getClass() != o.getClass()) return false;
        final ShippingOffer that = (ShippingOffer) o;
        if (!Objects.equals(this.id, that.id)) return false;
        if (!Objects.equals(this.statusCode, that.statusCode)) return false;
        if (!Objects.equals(this.totalPositions, that.totalPositions)) return false;
        if (!Objects.equals(this.totalTons, that.totalTons)) return false;
        if (!Objects.equals(this.rate, that.rate)) return false;
        if (!Objects.equals(this.date, that.date)) return false;
        if (!Objects.equals(this.dispatcher, that.dispatcher)) return false;
        // Each comparison treats two nulls as equal and a null against a value as different,
        // matching Objects.equals on the other fields.
        if (dispatcherTel != null ? !dispatcherTel.equals(that.dispatcherTel) : that.dispatcherTel != null) {
            return false;
        }
        if (waybillName != null ? !waybillName.equals(that.waybillName) : that.waybillName != null) {
            return false;
        }
        if (note != null ? !note.equals(that.note) : that.note != null) return false;
        return Objects.equals(this.firstPlaceOfShipping, that.firstPlaceOfShipping);

    }

    public String getDate() {
        return date;
    }

    @Override
    public int hashCode() {
        // Combines exactly the fields equals compares, in the same order, with the usual
        // multiply-by-31 step, so equal offers always hash alike.
        int result = Objects.hashCode(this.id);
        result = 31 * result + Objects.hashCode(this.statusCode);
        result = 31 * result + Objects.hashCode(this.totalPositions);
        result = 31 * result + Objects.hashCode(this.totalTons);
        result = 31 * result + Objects.hashCode(this.rate);
        result = 31 * result + Objects.hashCode(this.date);
        result = 31 * result + Objects.hashCode(this.dispatcher);
        result = 31 * result + (this.dispatcherTel != null ? this.dispatcherTel.hashCode() : 0);
        result = 31 * result + (waybillName != null ? waybillName.hashCode() : 0);
        result = 31 * result + (note != null ? note.hashCode() : 0);
        result = 31 * result + Objects.hashCode(this.firstPlaceOfShipping);
        return result;
    }

    public String getDispatcher() {
        return dispatcher;
    }

    public String getDispatcherTel() {
        return dispatcherTel;
    }

    public String getFirstPlaceOfShipping() {
        return firstPlaceOfShipping;
    }

    public Integer getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getRate() {
        return rate;
    }

    public List<ShippingRoute> getRoutes() {
        return routes;
    }

    /**
     * Parses the trimmed tonnage, shifts the decimal point three places right and truncates to
     * int; for example, "1.2345" gives 1234.5 and returns 1234. A null, blank or non-numeric value
     * such as "1,5" is caught and yields 0, and a result past the int range wraps because intValue
     * keeps only the low 32 bits.
     */
    public Integer getTotalKilograms() {
        int kg = 0;

        try {
            // Decimal arithmetic keeps "2.3" at exactly 2300.
            kg = new BigDecimal(totalTons.trim()).movePointRight(3).intValue();
        } catch (Exception e) {
            // suppress
        }

        return kg;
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

    @Override
    public String toString() {
        // Unlike equals, this output includes the route list.
        return "ShippingOffer{" + "id=" + id + ", statusCode=" + statusCode + ", totalPositions=" + totalPositions + ", totalTons='" + totalTons + '\'' + ", rate='" + rate + '\'' + ", date='" + date + '\'' + ", dispatcher='" + dispatcher + '\'' + ", dispatcherTel='" + dispatcherTel + '\'' + ", routeList=" + routes + ", waybillName='" + waybillName + '\'' + ", note='" + note + '\'' + ", firsPlaceOfShipping='" + firstPlaceOfShipping + '\'' + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeValue(this.statusCode);
        dest.writeValue(this.totalPositions);
        dest.writeString(this.totalTons);
        dest.writeString(this.rate);
        dest.writeString(this.date);
        dest.writeString(this.dispatcher);
        dest.writeString(this.dispatcherTel);
        // writeTypedList writes each route through its own Parcelable form, which
        // createTypedArrayList reads back with ShippingRoute.CREATOR.
        dest.writeTypedList(this.routes);
        dest.writeString(this.waybillName);
        dest.writeString(this.note);
        dest.writeString(this.firstPlaceOfShipping);
    }
}
