// Stand-in for SmartLocation: no registry serves the library here.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import app.location.LocationRequest;
import app.location.Priority;
import io.nlopez.smartlocation.location.utils.LocationState;

/**
 * Stand-in for SmartLocation: location fixes straight from the platform LocationManager (the
 * library is served by no registry here). The app's LocationRequest stands for LocationParams.
 */
public class SmartLocation {

    private final Context context;

    private SmartLocation(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl(context);
    }

    /**
     * Asks GPS for updates (network when GPS is off; the other way round for LOW/LOWEST priority),
     * and also listens to the passive provider, with the config's interval and distance, on the
     * main looper. A last known fix from the past minute is handed over at once. With oneFix the
     * first fix ends the request.
     */
    public static class LocationControl {

        private static final long MAX_LAST_KNOWN_AGE_NANOS = 60_000_000_000L;

        private final Context context;
        private LocationRequest params = LocationRequest.BALANCED_POWER;
        private boolean oneFix;
        private Request active;

        LocationControl(Context context) {
            this.context = context;
        }

        public LocationControl config(LocationRequest params) {
            if (params != null) {
                this.params = params;
            }
            return this;
        }

        public LocationControl oneFix() {
            oneFix = true;
            return this;
        }

        public LocationState state() {
            return LocationState.with(context);
        }

        /** Replaces any running request with a new one for the given listener. */
        public synchronized void start(OnLocationUpdatedListener listener) {
            stop();
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Request request = new Request(manager, listener, oneFix);
            active = request;
            Location last = lastKnown(manager);
            if (last != null) {
                request.deliver(last);
                if (oneFix) {
                    return;
                }
            }
            String provider = pickProvider(manager);
            if (provider != null) {
                request.listen(provider, params);
            }
            request.listen(LocationManager.PASSIVE_PROVIDER, params);
        }

        public synchronized void stop() {
            if (active != null) {
                active.close();
                active = null;
            }
        }

        private String pickProvider(LocationManager manager) {
            Priority priority = params.getPriority();
            boolean coarse = priority == Priority.LOW || priority == Priority.LOWEST;
            String first = coarse ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            String second = coarse ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            List<String> all = manager.getAllProviders();
            if (all.contains(first) && manager.isProviderEnabled(first)) {
                return first;
            }
            if (all.contains(second) && manager.isProviderEnabled(second)) {
                return second;
            }
            // Nothing is on: wait on the preferred provider until it is switched on.
            return all.contains(first) ? first : all.contains(second) ? second : null;
        }

        /** The newest last known fix of any provider, if it is under a minute old. */
        private static Location lastKnown(LocationManager manager) {
            Location best = null;
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && isRecent(location)
                        && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best;
        }

        private static boolean isRecent(Location location) {
            long stamp = location.getElapsedRealtimeNanos();
            // Fixes from a provider always carry the stamp; a hand-made Location without one counts.
            return stamp == 0L || SystemClock.elapsedRealtimeNanos() - stamp <= MAX_LAST_KNOWN_AGE_NANOS;
        }
    }

    /** One start(): its provider registrations and the listener they feed. */
    private static final class Request {

        private final LocationManager manager;
        private final OnLocationUpdatedListener listener;
        private final boolean oneFix;
        private final List<Sink> sinks = new ArrayList<>();
        private Location lastDelivered;
        private boolean closed;

        Request(LocationManager manager, OnLocationUpdatedListener listener, boolean oneFix) {
            this.manager = manager;
            this.listener = listener;
            this.oneFix = oneFix;
        }

        synchronized void listen(String provider, LocationRequest params) {
            if (closed) {
                return;
            }
            // One LocationListener per provider: registering one listener twice would replace
            // the first request on newer platforms.
            Sink sink = new Sink(this);
            sinks.add(sink);
            manager.requestLocationUpdates(provider, params.getIntervalMillis(), params.getMinDistance(),
                    sink, Looper.getMainLooper());
        }

        void deliver(Location location) {
            synchronized (this) {
                if (closed || location == null || isRepeat(location)) {
                    return;
                }
                lastDelivered = location;
                if (oneFix) {
                    close();
                }
            }
            listener.onLocationUpdated(location);
        }

        /** The passive provider echoes the fixes of the active one; skip the echo. */
        private boolean isRepeat(Location location) {
            Location last = lastDelivered;
            return last != null && last.getTime() == location.getTime()
                    && last.getLatitude() == location.getLatitude()
                    && last.getLongitude() == location.getLongitude();
        }

        synchronized void close() {
            closed = true;
            for (Sink sink : sinks) {
                manager.removeUpdates(sink);
            }
            sinks.clear();
        }
    }

    /** Written out in full: older platforms have no default methods on LocationListener. */
    private static final class Sink implements LocationListener {

        private final Request request;

        Sink(Request request) {
            this.request = request;
        }

        @Override
        public void onLocationChanged(Location location) {
            request.deliver(location);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
