/*
 * Robolectric tests of the shipping bids tab. A driver or an organizer opens the bids list from
 * the bottom navigation and answers a bid through the accept or reject dialog. The answer is sent
 * only after a location arrives. The @Before method grants the location and call permissions and
 * leaves only the network provider on, and locate() then reports a position through it. Answers
 * are read back from the server store's bidStatuses array, where status 1 is an acceptance and
 * status 2 a rejection. Dialogs are found by fragment tag and read through their window's decor
 * view.
 */
package ru.galvelor.drivermt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Device;

public class ShippingBidsTest extends AppTest {

    private LocationManager locationManager;

    /** Location on through the network provider, the one LocationHelper checks (GPS off, so it is the best one). */
    @Before
    public void locationOn() {
        shadowOf(Device.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        locationManager = Device.app().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private static RecyclerView openBids(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.bnv_shipping_bids);
        Device.idle();
        Device.runServices();
        return main.findViewById(R.id.rv_bids);
    }

    private static View row(RecyclerView bids, int position) {
        // findViewHolderForAdapterPosition finds only holders that are laid out, so the position
        // must be on screen.
        return bids.findViewHolderForAdapterPosition(position).itemView;
    }

    private static DialogFragment dialog(androidx.fragment.app.FragmentManager manager, String tag) {
        return (DialogFragment) manager.findFragmentByTag(tag);
    }

    private static View view(DialogFragment dialog) {
        // A dialog fragment's views are in its own window, not in the activity's view tree.
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** The network provider reports where the device is; the answer then goes to the server. */
    private void locate() {
        // These coordinates come back in the sent answer, where they are checked to within 0.001.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(55.75);
        location.setLongitude(37.61);
        shadowOf(locationManager).simulateLocation(location);
        Device.idle();
        Device.runServices();
    }

    /** Takes the loading time the picker offers first. */
    private static void pickLoadingTime(DialogFragment accept) {
        // The time picker is a child fragment of the accept dialog. Its confirm button takes the
        // time it offers first.
        view(accept).findViewById(R.id.et_tentative_loading_time).performClick();
        Device.idle();
        view(dialog(accept.getChildFragmentManager(), "TentativeLoadingTimeDialog")).findViewById(R.id.btn_confirm).performClick();
        Device.idle();
    }

    private JsonArray answers() {
        return server.store().getAsJsonArray("bidStatuses");
    }

    @Test
    public void organizerAcceptsABidWithDriverCarAndLoadingTime() {
        // This plate and password log in as an organizer, who sees two bids, 302 and 303.
        MainActivity main = logIn("Е789КМ", "777", "5678");
        RecyclerView bids = openBids(main);
        assertEquals(2, bids.getAdapter().getItemCount());
        assertEquals("302", text(row(bids, 0), R.id.tv_bid_number));
        // A row of a bid with no dispatcher answer (302) bound again to one with an answer (303) shows it
        assertEquals(View.VISIBLE, reboundRow(bids, 0, 1).findViewById(R.id.iv_dispatcher_status).getVisibility());

        // The accept dialog for bid 303 needs the services run to fill its spinners.
        row(bids, 1).findViewById(R.id.btn_accept).performClick();
        Device.runServices();
        DialogFragment accept = dialog(main.getSupportFragmentManager(), "ShippingBidAcceptDialog");
        ((Spinner) view(accept).findViewById(R.id.spr_drivers)).setSelection(1);
        // Idle runs after the driver is chosen because the car spinner depends on the driver
        // chosen.
        Device.idle();
        ((Spinner) view(accept).findViewById(R.id.spr_cars)).setSelection(2);
        pickLoadingTime(accept);
        // The time shown is saved so it can be compared with the "tlt" value sent to the server.
        String loadingTime = text(view(accept), R.id.et_tentative_loading_time);
        view(accept).findViewById(R.id.btn_accept).performClick();
        locate();

        // The answer holds bid 303, status 1, driver 1001, car 502, the chosen time and the
        // position reported. The row then shows the appointed driver, and the car's number and
        // region joined by a space.
        JsonObject answer = answers().get(0).getAsJsonObject();
        assertEquals(303, answer.get("bidId").getAsInt());
        assertEquals(1, answer.get("status").getAsInt());
        assertEquals("1001", answer.get("driver_id").getAsString());
        assertEquals("502", answer.get("auto_id").getAsString());
        assertEquals(loadingTime, answer.get("tlt").getAsString());
        assertEquals(55.75, answer.get("latitude").getAsDouble(), 0.001);
        assertEquals(37.61, answer.get("longitude").getAsDouble(), 0.001);
        assertEquals("Иванов Иван Иванович", text(row(bids, 1), R.id.tv_appointed_driver_fio));
        assertEquals("В456ОР 50", text(row(bids, 1), R.id.tv_appointed_car_number));
    }

    @Test
    public void driverRejectsABidWithAMessageAndCallsTheDispatcher() {
        MainActivity main = logIn();
        RecyclerView bids = openBids(main);
        // The CALL_PHONE permission granted in @Before lets the tap start an ACTION_CALL to the
        // dispatcher's number.
        row(bids, 0).findViewById(R.id.iv_call).performClick();
        Intent call = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("+79161234567", call.getData().getSchemeSpecificPart());

        row(bids, 0).findViewById(R.id.btn_reject).performClick();
        Device.idle();
        View reject = view(dialog(main.getSupportFragmentManager(), "ShippingBidRejectDialog"));
        ((EditText) reject.findViewById(R.id.et_message_for_dispatcher)).setText("Нет свободной машины");
        // The rejection is sent only after locate() reports a position.
        reject.findViewById(R.id.btn_reject).performClick();
        locate();

        JsonObject answer = answers().get(0).getAsJsonObject();
        assertEquals(301, answer.get("bidId").getAsInt());
        assertEquals(2, answer.get("status").getAsInt());
        assertEquals("Нет свободной машины", answer.get("message").getAsString());
        // After the rejection, the row's status icon shows the closed mark, its buttons are hidden
        // and the note panel is shown.
        ImageView status = row(bids, 0).findViewById(R.id.iv_status);
        assertEquals(R.drawable.ic_close_circle_grey600_36dp, shadowOf(status.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, row(bids, 0).findViewById(R.id.button_panel).getVisibility());
        assertEquals(View.VISIBLE, row(bids, 0).findViewById(R.id.el_note).getVisibility());
    }

    @Test
    public void aSecondAcceptIsRefusedAndTheReloadedBidNamesNoDriver() {
        MainActivity main = logIn();
        RecyclerView bids = openBids(main);
        row(bids, 0).findViewById(R.id.btn_accept).performClick();
        Device.idle();
        DialogFragment accept = dialog(main.getSupportFragmentManager(), "ShippingBidAcceptDialog");
        pickLoadingTime(accept);
        // Tapped twice before the location comes: two answers go out
        view(accept).findViewById(R.id.btn_accept).performClick();
        // Both clicks come before the location, so two answers go out. The server stores only one
        // and refuses the second.
        view(accept).findViewById(R.id.btn_accept).performClick();
        locate();

        assertEquals(1, answers().size());
        assertEquals("Действие не выполнено|Заявка №301 вами уже принята или отклонена.", lastDialogText());
        // Closing the message reloads the bids
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Closing the refusal reloads the bids. The reloaded bid shows as accepted with no
        // appointment card, because a driver's acceptance names no driver.
        Device.idle();
        Device.runServices();
        ImageView status = row(bids, 0).findViewById(R.id.iv_status);
        assertEquals(R.drawable.ic_check_circle_grey600_36dp, shadowOf(status.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, row(bids, 0).findViewById(R.id.cv_appointment).getVisibility());
    }

    @Test
    public void acceptNeedsALoadingTimeAndADriver() {
        MainActivity main = logIn("Е789КМ", "777", "5678");
        RecyclerView bids = openBids(main);
        row(bids, 1).findViewById(R.id.btn_accept).performClick();
        Device.runServices();
        DialogFragment accept = dialog(main.getSupportFragmentManager(), "ShippingBidAcceptDialog");
        // With no loading time, the error appears on the TextInputLayout and nothing else is
        // checked.
        view(accept).findViewById(R.id.btn_accept).performClick();
        assertEquals("Укажите ориентировочное время!", ((TextInputLayout) view(accept).findViewById(R.id.til)).getError());

        pickLoadingTime(accept);
        // With a time but no driver, a toast asks for a driver.
        view(accept).findViewById(R.id.btn_accept).performClick();
        Device.idle();
        assertEquals("Выберите водителя!", ShadowToast.getTextOfLatestToast());
        // Павлов has no car to give
        ((Spinner) view(accept).findViewById(R.id.spr_drivers)).setSelection(3);
        // Idle lets the car spinner change for the driver just chosen.
        Device.idle();
        view(accept).findViewById(R.id.btn_accept).performClick();
        // Each refusal stops before sending, so the server got no answer.
        assertEquals("Выберите авто!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, answers().size());
    }

    /**
     * Answers bid 301 in the dialog that the row's button opens, and the driver switches to another
     * app before the location comes: nothing is sent, and the dialog is free to send again.
     */
    private void answerWhileAway(int button, String tag) {
        MainActivity main = logIn();
        // The same id names the row's button and the dialog's confirm button. An acceptance also
        // needs a loading time before it can be confirmed.
        row(openBids(main), 0).findViewById(button).performClick();
        Device.idle();
        DialogFragment answer = dialog(main.getSupportFragmentManager(), tag);
        if (button == R.id.btn_accept) {
            pickLoadingTime(answer);
        }
        view(answer).findViewById(button).performClick();
        // The activity is stopped between the click and the location, so the position arrives
        // while the driver is away.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        locate();
        assertEquals(0, answers().size());
        // The hidden progress shows the dialog is ready for another try.
        assertEquals(View.GONE, view(answer).findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void aRejectionWhoseLocationComesWhileAwayIsNotSentAndCanBeRetried() {
        answerWhileAway(R.id.btn_reject, "ShippingBidRejectDialog");
    }

    @Test
    public void anAcceptanceWhoseLocationComesWhileAwayIsNotSentAndCanBeRetried() {
        answerWhileAway(R.id.btn_accept, "ShippingBidAcceptDialog");
    }

    @Test
    public void aFailedAnswerKeepsTheDialogOpenToRetry() {
        MainActivity main = logIn();
        RecyclerView bids = openBids(main);
        row(bids, 0).findViewById(R.id.btn_reject).performClick();
        Device.idle();
        DialogFragment reject = dialog(main.getSupportFragmentManager(), "ShippingBidRejectDialog");
        // The server stops only after the dialog is open, so just the answer's request fails.
        server.stop();
        view(reject).findViewById(R.id.btn_reject).performClick();
        locate();

        assertTrue(lastDialogText(), lastDialogText().startsWith("Ошибка при обращении к серверу|"));
        assertTrue(reject.getDialog().isShowing());
        // The dialog stays open with its progress hidden, so the driver can send again.
        assertEquals(View.GONE, view(reject).findViewById(R.id.progress).getVisibility());
    }
}
