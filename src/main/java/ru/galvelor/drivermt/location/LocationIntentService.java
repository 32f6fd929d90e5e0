/*
 * Handles one location job per intent. It goes to the foreground with an ongoing notification,
 * asks SmartLocation for a single high-accuracy fix, and blocks the worker thread on a latch for
 * up to 30 seconds. It then sends latitude, longitude and rounded accuracy for the shipping mark
 * and skip number from the intent extras through the app API. The listener callback and the worker
 * thread share the latch and a one-slot array. The timeout, interrupt, send-error and normal exits
 * each call stopForeground(true).
 */
package ru.galvelor.drivermt.location;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import app.location.LocationRequest;
import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import ru.galvelor.drivermt.ApplicationMT;
import ru.galvelor.drivermt.R;
import ru.galvelor.drivermt.api.response.JsonResponse;

import androidx.core.app.NotificationCompat;

public class LocationIntentService extends IntentService {

    private static final String logTag = LocationIntentService.class.getName();

    /** How long one intent waits for its fix, as long as the platform's current-location request. */
    private static final long LOCATION_TIMEOUT_SECONDS = 30;

    /**
     * Replaced for every intent, so a count-down from one run cannot release the wait of the next.
     */
    private CountDownLatch latch;

    /**
     * Created on the first intent and reused by later intents for the life of the service
     * instance.
     */
    private SmartLocation.LocationControl locationProvider;

    /**
     * Holds the parts of a fix that are sent. Accuracy is narrowed to a rounded Short of metres.
     */
    private class ShortLocation {

        private final Double latitude;
        private final Double longitude;
        private final Short accuracy;

        ShortLocation(Double latitude, Double longitude, Short accuracy) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.accuracy = accuracy;
        }

        Short getAccuracy() {
            return accuracy;
        }

        Double getLatitude() {
            return latitude;
        }

        Double getLongitude() {
            return longitude;
        }

        @Override
        public String toString() {
            return "ShortLocation{" +
                    "latitude=" + latitude +
                    ", longitude=" + longitude +
                    ", accuracy=" + accuracy +
                    '}';
        }
    }

    public LocationIntentService() {
        super(LocationIntentService.class.getName());

        Log.i(logTag, "LocationIntentService()");
    }

    /**
     * Ensure channel is registered,
     * @return notification channel id, blank string if channel is not supported
     */
    private static String ensureChannel(NotificationManager notificationManager) {
        // Before Android O there are no channels, so the builder gets the empty id and the channel
        // is ignored.
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creates the channel only once, and later calls reuse the registered one; this keeps
            // any name or importance the user has changed.
            if (notificationManager.getNotificationChannel("ru.galvelor.drivermt.gps") == null) {
                NotificationChannel channel = new NotificationChannel(
                        "ru.galvelor.drivermt.gps",
                        "GPS координаты",
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("Уведомление при GPS");
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
            }
            channelId = "ru.galvelor.drivermt.gps";
        }
        return channelId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        locationProvider.stop();
        Log.i(logTag, "onDestroy()");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, ensureChannel(manager))
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_location_searching_white_24dp)
                .setContentTitle("ВодительМТ")
                .setContentText("Определение местоположения...")
                .setWhen(System.currentTimeMillis());

        Notification notification = builder.build();

        // Starts in the foreground before the wait for a location. Every intent uses the same id,
        // so repeated runs share one notification.
        startForeground(2017, notification);
        // Starts at one, so a single countDown from the fix callback releases the await below.
        latch = new CountDownLatch(1);

        if (locationProvider == null) {
            locationProvider = SmartLocation.with(this).location().config(LocationRequest.HIGH_ACCURACY);
        }
        Log.i(logTag, "onHandleIntent()" + latch);
        Log.i(logTag, "mDoneSignal" + locationProvider);

        // A missing extra comes through as -1 and is passed to the API unchanged.
        Long shippingMarkId = intent.getLongExtra("ru.galvelor.drivermt.EXTRA_SHIPPING_MARK_ID", -1L);
        Long skipNumber = intent.getLongExtra("ru.galvelor.drivermt.EXTRA_SKIP_NUMBER", -1L);
        // A one-element array lets the anonymous listener write a result that the worker thread
        // reads after the latch opens, since a captured local must be effectively final.
        ShortLocation[] locations = new ShortLocation[1];

        locationProvider.oneFix().start(new OnLocationUpdatedListener() {

            @Override
            public void onLocationUpdated(Location location) {
                Log.i(logTag, "onLocationUpdated: " + location.toString());
                // Accuracy is rounded to whole metres before the cast. For example, 12.6 becomes
                // 13, and 12.4 becomes 12.
                locations[0] = new ShortLocation(location.getLatitude(), location.getLongitude(), (short) Math.round(location.getAccuracy()));

                latch.countDown();
            }

        });

        try {
            // With no fix in time nothing is sent, and the next intent gets its turn.
            if (!latch.await(LOCATION_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                Log.i(logTag, "No location for: " + shippingMarkId);
                stopForeground(true);
                return;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            stopForeground(true);
            return;
        }

        // Set before countDown, and await succeeded, so the slot holds this intent's fix.
        ShortLocation location = locations[0];
        Response response;

        try {
            // execute() runs the call synchronously on the worker thread, so the service keeps
            // handling this intent until the reply arrives. Network and parsing failures both land
            // in the catch.
            response = ApplicationMT.getApi().setLocationOfShippingMark(shippingMarkId, skipNumber, location.getLatitude(), location.getLongitude(), location.getAccuracy()).execute();
        } catch (Exception e) {
            Log.i(logTag, "Error while send location: " + shippingMarkId);
            Log.e(logTag, "Error:", e);
            stopForeground(true);
            return;
        }
        // The body is cast to JsonResponse only on a successful response. A failure logs just the
        // shipping mark id.
        Log.i(logTag,
                response.isSuccessful()
                        ? "Successfully send location: " + ((JsonResponse) response.body()).getData()
                        : "Fault to send location: " + shippingMarkId);

        stopForeground(true);

    }

}
