/*
 * Pairs the device id with a car number. build delegates the id to DeviceRequest.build and returns
 * this for chaining.
 */
package request;

public class LastMileageRequest extends DeviceRequest {

    private String autoNumber;

    public LastMileageRequest build(Integer deviceId, String autoNumber) {
        build(deviceId);
        this.autoNumber = autoNumber;
        return this;
    }

    public String getAutoNumber() {
        return autoNumber;
    }
}
