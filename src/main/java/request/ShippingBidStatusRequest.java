/*
 * Collects the fields of a bid status change through chained setters. Each setter returns this, so
 * a call site can set only what it has in one expression. Every field is a boxed type or a String,
 * so a setter left uncalled leaves its field null rather than zero, and the getter hands back that
 * null.
 */
package request;

/**
 * A bid's new status with the device's location, the message to the dispatcher, and the driver,
 * car and tentative loading time appointed.
 */
public class ShippingBidStatusRequest extends ServiceRequest {

    private Integer bidId;
    private Integer status;
    /**
     * The coordinates are boxed Doubles, so a missing location stays null instead of reading as
     * 0.0, which is itself a valid coordinate.
     */
    private Double latitude;
    private Double longitude;
    private String message;
    private String driverFio;
    private String driverId;
    private String autoId;
    private String autoNumber;
    private String tlt;

    /**
     * Each setter stores its value as given, with no range or null check. The order in which the
     * setters are called makes no difference.
     */
    public ShippingBidStatusRequest setBidId(Integer bidId) {
        this.bidId = bidId;
        return this;
    }

    public ShippingBidStatusRequest setStatus(Integer status) {
        this.status = status;
        return this;
    }

    public ShippingBidStatusRequest setLatitude(Double latitude) {
        this.latitude = latitude;
        return this;
    }

    public ShippingBidStatusRequest setLongitude(Double longitude) {
        this.longitude = longitude;
        return this;
    }

    public ShippingBidStatusRequest setMessage(String message) {
        this.message = message;
        return this;
    }

    public ShippingBidStatusRequest setDriverFio(String driverFio) {
        this.driverFio = driverFio;
        return this;
    }

    public ShippingBidStatusRequest setDriverId(String driverId) {
        this.driverId = driverId;
        return this;
    }

    public ShippingBidStatusRequest setAutoId(String autoId) {
        this.autoId = autoId;
        return this;
    }

    public ShippingBidStatusRequest setAutoNumber(String autoNumber) {
        this.autoNumber = autoNumber;
        return this;
    }

    public ShippingBidStatusRequest setTlt(String tlt) {
        this.tlt = tlt;
        return this;
    }

    public Integer getBidId() {
        return bidId;
    }

    public Integer getStatus() {
        return status;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getMessage() {
        return message;
    }

    public String getDriverFio() {
        return driverFio;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getAutoId() {
        return autoId;
    }

    public String getAutoNumber() {
        return autoNumber;
    }

    public String getTlt() {
        return tlt;
    }
}
