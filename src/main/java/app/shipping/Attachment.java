/*
 * Parcelable holder for a Uri plus a name and MIME type that only the setters fill after
 * construction.
 */
package app.shipping;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Attachment implements Parcelable {
    private Uri uri;
    private String mimeType, name;

    /**
     * Name and MIME type stay null until their setters are called.
     */
    public Attachment(Uri uri) {
        this.uri = uri;

    }

    /**
     * Reads in the exact order writeToParcel writes: uri, name, then mimeType; reordering only one
     * side swaps name and type after a round trip.
     */
    protected Attachment(Parcel in) {
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.name = in.readString();
        this.mimeType = in.readString();
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }

    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public Uri getUri() {
        return uri;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.uri, flags);
        dest.writeString(this.name);
        dest.writeString(this.mimeType);
    }
}
