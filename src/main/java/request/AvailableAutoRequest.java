/*
 * Adds no fields: the device id set by DeviceRequest.build is all it carries.
 */
package request;

public class AvailableAutoRequest extends DeviceRequest {
}
