/*
 * Paging parameters for a warehouse type (offset, limit, page, page size and a more flag) that are
 * immutable once built and can travel by Parcel or Java serialization. The nested builder defaults
 * every unset number to -1, while the public constructor passes nulls through unchanged.
 */
package app.shipping;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PageRequest implements Serializable, Parcelable {
    private Warehouse type;
    private Integer offset, limit, page, pageSize;
    private boolean hasMore;

    public Integer getOffset() {
        return offset;
    }

    public static final Parcelable.Creator<PageRequest> CREATOR = new Parcelable.Creator<PageRequest>() {
        @Override
        public PageRequest createFromParcel(Parcel in) {
            return new PageRequest(in);
        }

        @Override
        public PageRequest[] newArray(int size) {
            return new PageRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getPage() {
        return page;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public Integer getLimit() {
        return limit;
    }

    public Warehouse getType() {
        return type;
    }

    public boolean isMore() {
        return hasMore;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.type, flags);
        // writeValue tags each Integer with its type, so a null offset, limit, page or size
        // survives the round trip as null.
        dest.writeValue(this.offset);
        dest.writeValue(this.limit);
        dest.writeValue(this.page);
        dest.writeValue(this.pageSize);
        // The boolean is written as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.hasMore ? (byte) 1 : (byte) 0);
    }

    /**
     * Field order here must match writeToParcel exactly, since a Parcel carries no field names.
     */
    protected PageRequest(Parcel in) {
        this.type = in.readParcelable(Warehouse.class.getClassLoader());
        this.offset = (Integer) in.readValue(Integer.class.getClassLoader());
        this.limit = (Integer) in.readValue(Integer.class.getClassLoader());
        this.page = (Integer) in.readValue(Integer.class.getClassLoader());
        this.pageSize = (Integer) in.readValue(Integer.class.getClassLoader());
        this.hasMore = in.readByte() != 0;
    }

    public PageRequest(Warehouse type, Integer offset, Integer limit, Integer page, Integer pageSize, boolean hasMore) {
        this.type = type;
        this.offset = offset;
        this.limit = limit;
        this.page = page;
        this.pageSize = pageSize;
        this.hasMore = hasMore;
    }

    public static class PageRequestBuilder {

        private Warehouse type;
        /**
         * -1 marks a number that was never set; for example, a builder given only setPage(2)
         * builds offset -1, limit -1, page 2, pageSize -1.
         */
        private Integer offset = -1, limit = -1, page = -1, pageSize = -1;
        /**
         * With no setter calls, hasMore is false and the type is null.
         */
        private boolean hasMore;

        public PageRequest build() {
            return new PageRequest(type, offset, limit, page, pageSize, hasMore);
        }

        public PageRequestBuilder setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
            return this;
        }

        public PageRequestBuilder setOffset(Integer offset) {
            this.offset = offset;
            return this;
        }

        public PageRequestBuilder setPage(Integer page) {
            this.page = page;
            return this;
        }

        public PageRequestBuilder setLimit(Integer limit) {
            this.limit = limit;
            return this;
        }

        public PageRequestBuilder setPageSize(Integer size) {
            this.pageSize = size;
            return this;
        }

        public PageRequestBuilder setType(Warehouse type) {
            this.type = type;
            return this;
        }
    }
}
