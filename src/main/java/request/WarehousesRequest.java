/*
 * Carries only the inherited device id and declares nothing else.
 */
package request;

public class WarehousesRequest extends DeviceRequest {
}
