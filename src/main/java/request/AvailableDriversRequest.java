/*
 * Declares nothing of its own and carries only DeviceRequest's device id.
 */
package request;

public class AvailableDriversRequest extends DeviceRequest {
}
