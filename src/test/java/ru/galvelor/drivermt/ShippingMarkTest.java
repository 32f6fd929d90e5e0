/*
 * Drives the shipped-mark flow through the app's screens under Robolectric and checks what the
 * test server stored. Each mark test logs in, opens the first skip and accepts the security rules.
 * It then taps the shipped button in the requisites dialog and again in the confirmation dialog.
 * openSkip sets the location permission, the provider state and any simulated location before
 * login, so they are already in place when the mark is made. Services are run only after the
 * confirmation dialog has closed, and the server store is read after that. The last test instead
 * goes from the toolbar's left button to the dispatcher dialog and through the call-permission
 * round trip.
 */
package ru.galvelor.drivermt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import host.Device;

/**
 * Fixes a 360 by 640 dp screen and native graphics, so the views the tests tap are laid out at a
 * known size.
 */
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShippingMarkTest extends AppTest {

    /** Logs in with location on, the car at the given fix if there is one, and opens skip 9001. */
    private MainActivity openSkip(Location fix) {
        // Permission, provider and simulated location are all set before logIn, so they hold from
        // the first screen the app opens.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = Device.app().getSystemService(LocationManager.class);
        shadowOf(locationManager).setLocationEnabled(true);
        // With a null argument no location is simulated, so the provider is enabled but reports
        // nothing; the no-location test relies on this.
        if (fix != null) {
            shadowOf(locationManager).simulateLocation(fix);
        }
        MainActivity main = logIn();
        // Index 0 is the first skip in the list, the one the assertions below expect to be 9001.
        SkipRequisitesTest.openSkip(main, 0);
        SkipRequisitesTest.acceptRules(main);
        return main;
    }

    private MainActivity openSkipAtFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.7512);
        fix.setLongitude(37.6184);
        return openSkip(fix);
    }

    /** Marks the skip's first requisites shipped and runs the services that follow. */
    private static void markFirstRequisites(MainActivity main) {
        // Two taps are needed: the requisites dialog's shipped button opens the confirmation
        // dialog, and that dialog's own shipped button confirms.
        tapShown(SkipRequisitesTest.requisites(main).findViewById(R.id.btn_shipped));
        Device.idle();
        tapShown(SkipRequisitesTest.dialog(main, "TAG.SHIPPING_MARK_DIALOG").getDialog().findViewById(R.id.btn_shipped));
        // Services are run only once the confirmation dialog's fragment is gone.
        Device.await(() -> main.getSupportFragmentManager().findFragmentByTag("TAG.SHIPPING_MARK_DIALOG") == null);
        Device.runServices();
    }

    @Test
    public void shippedMarkIsStoredWithTheLocationFix() {
        markFirstRequisites(openSkipAtFix());
        // Reads the first stored mark; skip id and requisites id are joined into one string, so a
        // single failure shows both values.
        JsonObject mark = server.store().getAsJsonArray("marks").get(0).getAsJsonObject();
        assertEquals("9001 41", mark.get("skipId").getAsString() + " " + mark.get("shippingReqId").getAsString());
        JsonObject location = mark.getAsJsonObject("location");
        // Both coordinates must match the simulated values to within 1e-9 degrees.
        assertEquals(55.7512, location.get("lat").getAsDouble(), 1e-9);
        assertEquals(37.6184, location.get("lon").getAsDouble(), 1e-9);
    }

    @Test
    public void withNoFixTheLocationSearchEndsAtItsTimeLimit() {
        markFirstRequisites(openSkip(null));
        // Even without a location the mark is still stored, only without a location field, and no
        // notification is left posted.
        assertFalse(server.store().getAsJsonArray("marks").get(0).getAsJsonObject().has("location"));
        assertEquals(0, shadowOf(Device.app().getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void secondMarkShowsAlreadyMarked() {
        MainActivity main = openSkipAtFix();
        markFirstRequisites(main);
        // The second mark of the same requisites must end in an error dialog saying the mark is
        // already set, and the server must still hold only one mark.
        markFirstRequisites(main);
        assertTrue(lastDialogText(), lastDialogText().startsWith("Ошибка при установке признака выгрузки|Все ок - отметка о выгрузке уже стоит."));
        assertEquals(1, server.store().getAsJsonArray("marks").size());
    }

    @Test
    public void dispatcherDialogDialsTheDispatcherOnceCallsAreAllowed() {
        // The location setup is skipped here, since only the dispatcher dialog is checked.
        MainActivity main = logIn();
        SkipRequisitesTest.openSkip(main, 0);
        SkipRequisitesTest.acceptRules(main);
        main.findViewById(R.id.ib_toolbar_left).performClick();
        View root = SkipRequisitesTest.dialog(main, "DispatcherDialog").getDialog().getWindow().getDecorView();
        Device.idle();
        assertEquals("Петрова А.С.", text(root, R.id.tv_dispatcher));
        root.findViewById(R.id.btn_call).performClick();
        // Tapping call first requests CALL_PHONE; the test grants it on the shadow app and passes
        // the result to onRequestPermissionsResult, as the system would.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        shadowOf(Device.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(Device.app()).getNextStartedActivity();
        // The started intent must be ACTION_CALL, and its data's scheme-specific part must be the
        // dispatcher's number.
        assertEquals(Intent.ACTION_CALL + " +79161234567", call.getAction() + " " + call.getData().getSchemeSpecificPart());
    }
}
