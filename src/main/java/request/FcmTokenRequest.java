/*
 * Carries the messaging token to send. build stores it and returns this, so the call can be
 * chained inline.
 */
package request;

public class FcmTokenRequest extends ServiceRequest {

    private String fcmToken;

    public FcmTokenRequest build(String fcmToken) {
        this.fcmToken = fcmToken;
        return this;
    }

    public String getFcmToken() {
        return fcmToken;
    }
}
