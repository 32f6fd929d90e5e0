package request;

/**
 * A request that names the device it is made for.
 */
public class DeviceRequest extends ServiceRequest {

    private Integer deviceId;

    public DeviceRequest build(Integer deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public Integer getDeviceId() {
        return deviceId;
    }
}
