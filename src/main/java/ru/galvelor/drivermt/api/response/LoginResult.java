/*
 * Carries what a login returns: identifiers, the session token, the UserRole, names and two
 * boolean flags. Every field is final and set once in the constructor, with no setters, so a new
 * result object is needed to change any value.
 */
package ru.galvelor.drivermt.api.response;

import app.shipping.UserRole;

public class LoginResult implements Response {

    private final String deviceId;
    private final String token;
    private final UserRole role;
    private final String carrierName;
    private final String driverFio;
    private final boolean isMtCarrier;
    private final boolean isNeedToSendMileage;

    /**
     * Argument order matters. The five reference values come first, followed by isMtCarrier and
     * then isNeedToSendMileage; the two booleans sit side by side, so passing them swapped still
     * compiles.
     */
    public LoginResult(String deviceId, String token, UserRole role,
                       String carrierName, String driverFio, boolean isMtCarrier, boolean isNeedToSendMileage) {
        this.deviceId = deviceId;
        this.token = token;
        this.role = role;
        this.carrierName = carrierName;
        this.driverFio = driverFio;
        this.isMtCarrier = isMtCarrier;
        this.isNeedToSendMileage = isNeedToSendMileage;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDriverFio() {
        return driverFio;
    }

    public UserRole getRole() {
        return role;
    }

    public String getToken() {
        return token;
    }

    public boolean isMtCarrier() {
        return isMtCarrier;
    }

    public boolean isNeedToSendMileage() {
        return isNeedToSendMileage;
    }

    @Override
    public String toString() {
        return "LoginResult{" +
                "deviceId='" + deviceId + '\'' +
                ", token='" + token + '\'' +
                ", role=" + role +
                ", carrierName='" + carrierName + '\'' +
                ", driverFio='" + driverFio + '\'' +
                ", isMtCarrier=" + isMtCarrier +
                ", isNeedToSendMileage=" + isNeedToSendMileage +
                '}';
    }
}
