package ru.galvelor.drivermt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.driver.LocationHelper;
import driverserver.DriverServer;
import host.Device;

/**
 * Drives the app as the driver does, from its launcher, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected DriverServer server;

    @Before
    public void bootDevice() throws Exception {
        // The preferences and the last location keep static copies, which would leak from one
        // test's app into the next.
        for (Class<?> type : new Class<?>[]{AppPreferences.class, LocationHelper.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        server = Device.boot();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected LoginActivity startApp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Device.runServices();
        return login;
    }

    protected static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps a view as a finger can: only while it is shown with a non-zero width and height. */
    protected static void tapShown(android.view.View view) {
        assertTrue(view + " " + view.getWidth() + "x" + view.getHeight(), view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
    }

    protected static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Logs in with the car А123ВС 77 of the seed data and returns the main screen. */
    protected MainActivity logIn() {
        return logIn("A123BC", "77", "1234");
    }

    protected MainActivity logIn(String number, String region, String password) {
        LoginActivity login = startApp();
        type(login, R.id.et_auto_number, number);
        type(login, R.id.et_auto_region, region);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        Device.runServices();
        MainActivity main = Device.nextActivity(MainActivity.class);
        Device.runServices();
        Device.idle();
        return main;
    }

    /** Rebuilds the main screen as a turn of the phone does, and returns the new one. */
    protected static MainActivity rebuild(MainActivity main) {
        main.recreate();
        Device.idle();
        for (android.app.Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (activity instanceof MainActivity) return (MainActivity) activity;
        }
        throw new AssertionError("No main screen after the rebuild");
    }

    /** A row bound to the item at first and then again to the item at second, as a list reuses its rows. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected static android.view.View reboundRow(RecyclerView list, int first, int second) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(first));
        adapter.bindViewHolder(row, first);
        adapter.bindViewHolder(row, second);
        return row.itemView;
    }

    /** The title and message of the dialog shown last. */
    protected static String lastDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            androidx.appcompat.app.AlertDialog alert = (androidx.appcompat.app.AlertDialog) dialog;
            TextView title = alert.findViewById(androidx.appcompat.R.id.alertTitle);
            TextView message = alert.findViewById(android.R.id.message);
            return (title == null ? "" : title.getText()) + "|" + (message == null ? "" : message.getText());
        }
        return String.valueOf(shadowOf(dialog));
    }
}
