/*
 * Adds a month offset to the device id set through DeviceRequest.build. The offset is an Integer,
 * so it may be null.
 */
package request;

public class ShippingReportRequest extends DeviceRequest {

    private Integer monthOffset;

    public ShippingReportRequest build(Integer deviceId, Integer monthOffset) {
        build(deviceId);
        this.monthOffset = monthOffset;
        return this;
    }

    public Integer getMonthOffset() {
        return monthOffset;
    }
}
