/*
 * Names a warehouse and a skip through chained setters that return this. Both are reference types,
 * so either one left unset stays null.
 */
package request;

public class ShippingRequisitesRequest extends ServiceRequest {

    private String warehouseId;
    private Integer skipId;

    public ShippingRequisitesRequest setWarehouseId(String warehouseId) {
        this.warehouseId = warehouseId;
        return this;
    }

    public ShippingRequisitesRequest setSkipId(Integer skipId) {
        this.skipId = skipId;
        return this;
    }

    public String getWarehouseId() {
        return warehouseId;
    }

    public Integer getSkipId() {
        return skipId;
    }
}
