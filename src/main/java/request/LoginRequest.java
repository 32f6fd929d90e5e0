/*
 * Carries the login credentials and the app version. LoginActivity passes the number and region
 * joined into autoNumber. build sets all three at once and returns this, so the request can be
 * built inline.
 */
package request;

public class LoginRequest extends ServiceRequest {

    private String autoNumber;
    private String password;
    private String appVersion;

    public LoginRequest build(String autoNumber, String password, String appVersion) {
        this.autoNumber = autoNumber;
        this.password = password;
        this.appVersion = appVersion;
        return this;
    }

    public String getAutoNumber() {
        return autoNumber;
    }

    public String getPassword() {
        return password;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
