/*
 * Immutable pair of from and to strings that can be written to a Parcel and rebuilt from one
 * through CREATOR.
 */
package ru.galvelor.drivermt.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One leg of a route, from and to. Parcelable because the bids and offers that hold it are.
 */
public class ShippingRoute implements Response, Parcelable {

    private final String from;
    private final String to;

    public ShippingRoute(String from, String to) {
        this.from = from;
        this.to = to;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, from then to; swapping either side
     * would put each string into the other field.
     */
    protected ShippingRoute(Parcel in) {
        from = in.readString();
        to = in.readString();
    }

    public static final Parcelable.Creator<ShippingRoute> CREATOR = new Parcelable.Creator<ShippingRoute>() {
        @Override
        public ShippingRoute createFromParcel(Parcel in) {
            return new ShippingRoute(in);
        }

        @Override
        public ShippingRoute[] newArray(int size) {
            return new ShippingRoute[size];
        }
    };

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(from);
        parcel.writeString(to);
    }
}
