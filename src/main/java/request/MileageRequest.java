/*
 * Adds a mileage value to the last-mileage parameters. build chains through
 * LastMileageRequest.build, which in turn sets the device id.
 */
package request;

public class MileageRequest extends LastMileageRequest {

    private Integer mileage;

    public MileageRequest build(Integer deviceId, String autoNumber, Integer mileage) {
        build(deviceId, autoNumber);
        this.mileage = mileage;
        return this;
    }

    public Integer getMileage() {
        return mileage;
    }
}
