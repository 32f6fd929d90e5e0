/*
 * Holds a warehouse's id and display name as an immutable value that can be passed by Java
 * serialization or as an Android Parcelable. Identity rests only on the id, so instances with the
 * same id and different names are equal and hash alike. Two warehouses whose ids are both null are
 * also equal.
 */
package app.shipping;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Objects;

/**
 * A warehouse that offers start from. Two warehouses are equal when their ids are.
 */
public class Warehouse implements Serializable, Parcelable {

    private final String id;
    private final String name;

    public Warehouse(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, id then name. Changing one order
     * without the other would swap the two values.
     */
    protected Warehouse(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public static final Parcelable.Creator<Warehouse> CREATOR = new Parcelable.Creator<Warehouse>() {
        @Override
        public Warehouse createFromParcel(Parcel in) {
            return new Warehouse(in);
        }

        @Override
        public Warehouse[] newArray(int size) {
            return new Warehouse[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Warehouse && Objects.equals(id, ((Warehouse) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    /**
     * The name, as a spinner shows it.
     */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
    }
}
