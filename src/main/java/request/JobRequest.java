/*
 * Adds a text message to the device id. build sets the id through DeviceRequest.build first, then
 * the message.
 */
package request;

public class JobRequest extends DeviceRequest {

    private String message;

    public JobRequest build(Integer deviceId, String message) {
        build(deviceId);
        this.message = message;
        return this;
    }

    public String getMessage() {
        return message;
    }
}
