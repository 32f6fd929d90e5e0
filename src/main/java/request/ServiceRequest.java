package request;

import java.io.Serializable;

/**
 * The parameters of one ApiMethod call. They travel to NetworkConnectionService as the
 * "RequestParam" extra, so every subclass keeps to Serializable fields.
 */
public abstract class ServiceRequest implements Serializable {
}
