package ru.galvelor.drivermt.api.response;

/**
 * The bid's new status code from the server, with the driver and car the request appointed.
 */
public class ShippingBidStatus implements Response {

    private final Integer code;
    private final String appointedDriverFio;
    private final String appointedCarNumber;

    public ShippingBidStatus(Integer code, String appointedDriverFio, String appointedCarNumber) {
        this.code = code;
        this.appointedDriverFio = appointedDriverFio;
        this.appointedCarNumber = appointedCarNumber;
    }

    public Integer getCode() {
        return code;
    }

    public String getAppointedDriverFio() {
        return appointedDriverFio;
    }

    public String getAppointedCarNumber() {
        return appointedCarNumber;
    }
}
