/*
 * Adds a warehouse id to the device id. build sets the device id through DeviceRequest.build, then
 * stores the warehouse.
 */
package request;

public class ShippingOffersRequest extends DeviceRequest {

    private String warehouseId;

    public ShippingOffersRequest build(Integer deviceId, String warehouseId) {
        build(deviceId);
        this.warehouseId = warehouseId;
        return this;
    }

    public String getWarehouseId() {
        return warehouseId;
    }
}
