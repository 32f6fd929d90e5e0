/*
 * Holds what a login returns: device id, token, role text, carrier name, driver fio and two flags,
 * all set once by the constructor because there are no setters. toModel converts it to a
 * LoginResult, turning the role text into a UserRole on the way.
 */
package ru.galvelor.drivermt.api.dto;

import app.shipping.UserRole;

import ru.galvelor.drivermt.api.response.LoginResult;

public class LoginResultDTO {
    private String deviceId;
    private String role;
    private String token;
    private String carrierName;
    private String driverFio;
    private boolean isMtCarrier;
    private boolean isNeedToSendMileage;

    /**
     * Parameters come in the order deviceId, token, role, which differs from the field order, so
     * callers must follow the parameter list.
     */
    public LoginResultDTO(String deviceId, String token, String role, String carrierName, String driverFio,
                          boolean isMtCarrier, boolean isNeedToSendMileage) {
        this.deviceId = deviceId;
        this.token = token;
        this.role = role;
        this.carrierName = carrierName;
        this.driverFio = driverFio;
        this.isMtCarrier = isMtCarrier;
        this.isNeedToSendMileage = isNeedToSendMileage;
    }

    /**
     * The role string is resolved by UserRole.fromAuthority; every other value is passed in the
     * same order as this class's constructor.
     */
    public static LoginResult toModel(LoginResultDTO dto) {
        return new LoginResult(dto.getDeviceId(), dto.getToken(), UserRole.fromAuthority(dto.getRole()),
                dto.getCarrierName(), dto.getDriverFio(), dto.isMtCarrier(), dto.isNeedToSendMileage());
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

    public String getRole() {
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
}
