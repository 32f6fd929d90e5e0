/*
 * Gathers a skip's mark fields through chained setters that each return this, so a caller can set
 * them in one expression. No setter validates its value, and any field left unset stays null.
 */
package request;

/**
 * A skip's shipping mark: the waybill, its id, and the requisites it was made for.
 */
public class ShippingMarkRequest extends ServiceRequest {

    /**
     * skipId is a Long here, while ShippingRequisitesRequest keeps the skip id as an Integer, so
     * the two are not interchangeable without a conversion.
     */
    private Long skipId;
    private String waybill;
    /**
     * waybill and waybillId are separate fields, and setting one leaves the other untouched.
     */
    private String waybillId;
    private String shippingReqId;
    private String consignee;
    private String address;

    public ShippingMarkRequest setSkipId(Long skipId) {
        this.skipId = skipId;
        return this;
    }

    public ShippingMarkRequest setWaybill(String waybill) {
        this.waybill = waybill;
        return this;
    }

    public ShippingMarkRequest setWaybillId(String waybillId) {
        this.waybillId = waybillId;
        return this;
    }

    public ShippingMarkRequest setShippingReqId(String shippingReqId) {
        this.shippingReqId = shippingReqId;
        return this;
    }

    public ShippingMarkRequest setConsignee(String consignee) {
        this.consignee = consignee;
        return this;
    }

    public ShippingMarkRequest setAddress(String address) {
        this.address = address;
        return this;
    }

    public Long getSkipId() {
        return skipId;
    }

    public String getWaybill() {
        return waybill;
    }

    public String getWaybillId() {
        return waybillId;
    }

    public String getShippingReqId() {
        return shippingReqId;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getAddress() {
        return address;
    }
}
