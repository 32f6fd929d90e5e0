/*
 * Holds the device id as a String rather than as DeviceRequest's Integer, and extends
 * ServiceRequest directly.
 */
package request;

public class ServerInfoRequest extends ServiceRequest {

    private String deviceId;

    public ServerInfoRequest build(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
