/*
 * Gets a coarse location from the network provider and keeps the last fix in a static cache that
 * stays valid for 30 seconds. prefetchLocation fires a one-shot request that only fills the cache.
 * requestLocation answers at once from a fresh cache; otherwise it asks for a single update on the
 * calling thread's looper and posts a 5-second timeout on that same looper. The resultSent flag
 * lets the listener, the failure path and the timeout deliver at most one onLocation per request.
 * Missing permission and a failed request report fixed coordinates, and a disabled network
 * provider reports onError.
 */
package app.driver;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.Date;

public class LocationHelper {

    /**
     * Static, so it is shared by every instance and by prefetchLocation; it is paired with the
     * epoch-millisecond time it was saved.
     */
    private static GPSCoordinates locationCache = null;
    private static Long locationCacheTime = null;
    /**
     * Set to true once a result has been delivered, and back to false by each new request. The
     * listener, the catch block and the timeout all check it, so only the first of them reports.
     */
    private volatile boolean resultSent;

    /**
     * The constructor takes latitude first and narrows both values to float before storing them in
     * the double fields, so only float precision is kept.
     */
    public static class GPSCoordinates {
        public double longitude;
        public double latitude;

        GPSCoordinates(double _latitude, double _longitude) {
            longitude = (float)_longitude;
            latitude = (float)_latitude;
        }

        public String toString() {
            return "GPSCoordinates{" + "latitude=" + latitude + ", longitude=" + longitude + '}';
        }
    }

    /**
     * onLocation receives either a real fix or one of the fixed coordinate pairs; onError is
     * called only when the network provider is disabled.
     */
    public interface LocationCallback {
        void onLocation(GPSCoordinates coordinates);

        void onError();
    }

    // Cached location is valid for 30 seconds
    private static boolean checkCache() {
        if (locationCache == null || locationCacheTime == null) return false;
        long now = (new Date()).getTime();

        // Example: a fix saved at time T is served until T + 29999 ms; at T + 30000 it is stale.
        return (now - locationCacheTime) < 30000;
    }

    private static void saveCache(GPSCoordinates aLocationCache) {
        locationCache = aLocationCache;
        locationCacheTime = (new Date()).getTime();
    }

    public static void prefetchLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Without the permission, or with the network provider disabled, prefetching does nothing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (isNetworkEnabled) {
                Log.i("TAG", "isNetworkEnabled");

                Criteria criteria = new Criteria();

                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                criteria.setAltitudeRequired(false);
                criteria.setBearingRequired(false);
                criteria.setSpeedRequired(false);

                LocationListener locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        GPSCoordinates ll = new GPSCoordinates(location.getLatitude(), location.getLongitude());
                        Log.i("TAG", "prepareLocation isNetworkEnabled onLocationChanged: ");
                        // Only fills the cache; nothing is reported to any caller.
                        saveCache(ll);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };

                try {
                    // A null looper makes the callback run on the calling thread's looper; any
                    // exception is swallowed and the cache is left as it was.
                    locationManager.requestSingleUpdate(criteria, locationListener, null);
                } catch (Exception e) {
                }
            }
        }
    }

    public void requestLocation(final Context context, final LocationCallback callback) {
        Log.i("TAG", "requestSingleUpdate");

        // A cache hit returns the shared cached object without consulting the provider or touching
        // resultSent.
        if (checkCache()) {
            Log.i("TAG", "OLD!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            callback.onLocation(locationCache);

            return;
        }

        // Clears the stale fix so checkCache keeps failing until a new one is saved, even though
        // the old time remains.
        locationCache = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.i("TAG", "WTF?!");
            // Without the permission the caller still gets onLocation, with fixed coordinates
            // rather than onError.
            callback.onLocation(new GPSCoordinates(0.222, 0.222));

            return;
        }

        if (isNetworkEnabled) {
            Log.i("TAG", "isNetworkEnabled");

            Criteria criteria = new Criteria();

            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setSpeedRequired(false);

            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    GPSCoordinates ll = new GPSCoordinates(location.getLatitude(), location.getLongitude());

                    Log.i("TAG", "isNetworkEnabled onLocationChanged: ");

                    // A fix that arrives after a result was reported is still cached, but it
                    // is not reported.
                    if (!resultSent) {
                        resultSent = true;
                        callback.onLocation(ll);
                    }

                    // Saved even when not reported, so a requestLocation within the next 30
                    // seconds can use it.
                    saveCache(ll);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };

            // The listener and the timeout both run on this looper, so their checks of resultSent
            // happen on one thread.
            Looper looper = Looper.myLooper();
            // Reset before the request so that a result from an earlier call does not suppress
            // this one.
            resultSent = false;

            try {
                locationManager.requestSingleUpdate(criteria, locationListener, looper);
            } catch (Exception e) {
                // Marked as sent so the timeout, which is still posted below, does not report a
                // second time.
                resultSent = true;
                callback.onLocation(new GPSCoordinates(0.222, 0.222));
            }

            // Falls back to placeholder coordinates if no location arrives within 5 seconds
            new Handler(looper).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("TAG", "postDelayed            !!!");
                    // A fix that has not come by now is no longer listened for.
                    locationManager.removeUpdates(locationListener);
                    // If neither a fix nor a failure has been reported within 5000 ms, the caller
                    // gets (0.111, 0.111), a different pair from the one used for missing
                    // permission or a failed request.
                    if (!resultSent) {
                        resultSent = true;
                        callback.onLocation(new GPSCoordinates(0.111, 0.111));
                    } else {
                        Log.i("TAG", "isNeedSendResult postDelayed TRUE!!!!!!");
                    }
                }
            }, 5000);
        } else {
            // A disabled network provider is the only case that calls onError.
            callback.onError();
        }
    }


}
