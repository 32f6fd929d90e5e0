package ru.galvelor.drivermt.api.response;

import java.io.Serializable;

/**
 * Extending Serializable means every non-transient field of an implementing class must be
 * serializable as well.
 */
public interface Response extends Serializable {
    //An empty interface to distinguish response classes
}
