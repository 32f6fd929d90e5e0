/*
 * Builds the history query from a car number, a region and a date range through chained setters
 * that each return this. The dates are primitive longs, so an unset bound reads as 0, the epoch,
 * rather than null. Nothing here keeps dateSince at or before dateBy.
 */
package request;

/**
 * The car's skips between two dates, in epoch milliseconds.
 */
public class ShippingHistoryRequest extends ServiceRequest {

    private String autoNumber;
    private String autoRegion;
    private long dateSince;
    private long dateBy;

    public ShippingHistoryRequest setAutoNumber(String autoNumber) {
        this.autoNumber = autoNumber;
        return this;
    }

    public ShippingHistoryRequest setAutoRegion(String autoRegion) {
        this.autoRegion = autoRegion;
        return this;
    }

    public ShippingHistoryRequest setDateSince(long dateSince) {
        this.dateSince = dateSince;
        return this;
    }

    public ShippingHistoryRequest setDateBy(long dateBy) {
        this.dateBy = dateBy;
        return this;
    }

    public String getAutoNumber() {
        return autoNumber;
    }

    public String getAutoRegion() {
        return autoRegion;
    }

    public long getDateSince() {
        return dateSince;
    }

    public long getDateBy() {
        return dateBy;
    }
}
