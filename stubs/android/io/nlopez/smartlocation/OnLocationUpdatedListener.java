// Stand-in for SmartLocation's OnLocationUpdatedListener: no registry serves the library here.
package io.nlopez.smartlocation;

import android.location.Location;

/**
 * Stand-in for SmartLocation's OnLocationUpdatedListener: receives each location fix (the library
 * is served by no registry here).
 */
public interface OnLocationUpdatedListener {

    void onLocationUpdated(Location location);
}
