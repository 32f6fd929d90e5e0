/*
 * Has no fields of its own; the device id from DeviceRequest.build is its only content.
 */
package request;

public class ShippingBidsRequest extends DeviceRequest {
}
