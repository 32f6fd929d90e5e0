// Stand-in for SmartLocation's LocationState: no registry serves the library here.
package io.nlopez.smartlocation.location.utils;

import android.content.Context;
import android.location.LocationManager;

import androidx.core.location.LocationManagerCompat;

/**
 * Stand-in for SmartLocation's LocationState: whether the device's location services are on (the
 * library is served by no registry here).
 */
public class LocationState {

    private final LocationManager locationManager;

    private LocationState(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationState with(Context context) {
        return new LocationState(context);
    }

    /** True when location is switched on (on old devices: when GPS or network location is on). */
    public boolean locationServicesEnabled() {
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
    }
}
