/*
 * Logs in through the app's login screen and then runs each job the main screen's drawer offers,
 * checking what the driver sees and, for mileage, what the server stored. Helpers tap a drawer
 * item only while it is visible, find the opened dialog by its fragment tag, and read back totals,
 * list ids and dialog texts. Device.runServices delivers the requests the screens have started and
 * Device.idle lets the main looper settle, so each step that sends a request is followed by
 * runServices before its assertions. Expected figures follow the server's seed data for the car
 * that logged in.
 */
package ru.galvelor.drivermt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.adapters.SkipAdapter;
import host.Device;

/** The jobs of the main screen's drawer, each from its item to its result. */
public class DrawerJobsTest extends AppTest {

    /** Taps a drawer item, which the driver can only do while it is shown. */
    private static void drawer(MainActivity main, int id) {
        // Calling onNavigationItemSelected directly skips opening the drawer, so the visibility
        // check takes the place of what a finger could reach.
        MenuItem item = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id);
        assertTrue(item.isVisible());
        main.onNavigationItemSelected(item);
        Device.idle();
    }

    private static View dialog(MainActivity main, String tag) {
        // A missing fragment makes this throw, failing the test at the step that expected the
        // dialog.
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Asks for the report of the month at the given picker index (11 is the current month). */
    private static void askReport(MainActivity main, int monthIndex) {
        drawer(main, R.id.nav_shipping_report);
        View dialog = dialog(main, "FRAGMENT_DIALOG_SHIPPING_REPORT");
        ((NumberPicker) dialog.findViewById(R.id.np_month)).setValue(monthIndex);
        // Generating only starts the request; report runs the services afterwards so the answer
        // arrives.
        dialog.findViewById(R.id.btn_generate).performClick();
        Device.idle();
    }

    /** Builds the report of the month at the given picker index. */
    private static View report(MainActivity main, int monthIndex) {
        askReport(main, monthIndex);
        Device.runServices();
        return dialog(main, "FRAGMENT_SHIPPING_REPORT_MODE");
    }

    /**
     * Joins the paid-out and expected totals of the report with the shipment count shown in the
     * main window.
     */
    private static String totals(MainActivity main, View report) {
        return text(report, R.id.tv_total_paid_out) + " " + text(report, R.id.tv_total_expected) + " "
                + text(main.getWindow().getDecorView(), R.id.tv_total_shipping);
    }

    private static String rub(int amount) {
        // The grouping separator follows the default locale the tests run under, so 19000 is
        // written with that locale's separator before the rouble sign.
        return String.format("%,d₽", amount);
    }

    private static List<String> skipIds(MainActivity main) {
        SkipAdapter adapter = (SkipAdapter) ((RecyclerView) main.findViewById(R.id.rv_cars)).getAdapter();
        List<String> ids = new ArrayList<>();
        // A list without an adapter yields an empty list instead of failing.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            ids.add(adapter.getSkip(i).getId());
        }
        return ids;
    }

    private static String jobRequest(MainActivity main) {
        drawer(main, R.id.nav_job_request);
        View dialog = dialog(main, "JOB_REQUEST_DIALOG");
        ((EditText) dialog.findViewById(R.id.et_message_for_dispatcher)).setText("Свободен с завтрашнего дня");
        dialog.findViewById(R.id.btn_send).performClick();
        Device.runServices();
        return lastDialogText();
    }

    private int storedMileage() {
        // Reads the first car's mileage reading straight from the server's JSON store, not through
        // the app.
        return server.store().getAsJsonArray("cars").get(0).getAsJsonObject()
                .getAsJsonObject("mileage").get("mileage").getAsInt();
    }

    @Test
    public void reportListsTheMonthWithTotalsAndTheDriverFilterNarrowsIt() {
        // This carrier's month holds three shipments of more than one driver, so the driver filter
        // is offered.
        MainActivity main = logIn("E789KM", "777", "5678");
        View report = report(main, 11);
        assertEquals(3, ((RecyclerView) report.findViewById(R.id.rv_shipping_report)).getAdapter().getItemCount());
        assertEquals(rub(19000) + " " + rub(9000) + " 3", totals(main, report));

        // "Все", then the drivers in name order
        ((Spinner) report.findViewById(R.id.spr_driver)).setSelection(2);
        Device.idle();
        // The filter lowers the paid-out total and the count while the expected total stays 9000.
        assertEquals(2, ((RecyclerView) report.findViewById(R.id.rv_shipping_report)).getAdapter().getItemCount());
        assertEquals(rub(4000) + " " + rub(9000) + " 2", totals(main, report));

        // Back closes the report fragment and brings back the main screen's own title.
        main.onBackPressed();
        Device.idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_SHIPPING_REPORT_MODE"));
        assertEquals("Мои перевозки", text(main.getWindow().getDecorView(), R.id.tv_toolbar_title));
    }

    @Test
    public void oneDriversMonthHasNoFilterAndAnEmptyMonthShowsTheServersMessage() {
        MainActivity main = logIn();
        // Index 10 is the month before the current one; its two shipments belong to one driver, so
        // the filter card is hidden.
        View report = report(main, 10);
        assertEquals(rub(7000) + " " + rub(6500) + " 2", totals(main, report));
        assertEquals(View.GONE, report.findViewById(R.id.cv_filter).getVisibility());

        main.onBackPressed();
        // Index 9 has no shipments: the server's message appears both in the report's text view
        // and in an error dialog.
        report = report(main, 9);
        assertEquals("За данный период не было ни одной перевозки", text(report, R.id.tv));
        assertEquals("Ошибка при получении отчета по перевозчикам|За данный период не было ни одной перевозки", lastDialogText());
    }

    @Test
    public void reportRebuiltBeforeItsMonthArrivesAsksForItAgain() {
        MainActivity main = logIn();
        askReport(main, 10);
        // The answer to the first screen's request never reaches the rebuilt one
        shadowOf(Device.app()).clearStartedServices();
        MainActivity rebuilt = rebuild(main);
        Device.runServices();
        assertEquals(rub(7000) + " " + rub(6500) + " 2", totals(rebuilt, dialog(rebuilt, "FRAGMENT_SHIPPING_REPORT_MODE")));
    }

    /** Picks a day of December 2025 for one end of the range. */
    private static void pickDay(MainActivity main, View range, int end, int day) {
        range.findViewById(end).performClick();
        Device.idle();
        DatePickerDialog picker = (DatePickerDialog) main.getSupportFragmentManager().findFragmentByTag("TAG_DATA_PICKER_DIALOG");
        // The picker takes months counted from zero, so 11 is the last month of the year.
        picker.onDayOfMonthSelected(2025, 11, day);
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    @Test
    public void historyListsTheSkipsOfTheRange() {
        MainActivity main = logIn();
        // The seed skips are of December 2025: the server's date, which the range ends on, is set near them.
        main.appSettings.setLastLoginDate(new Date(125, 11, 15, 12, 0));
        drawer(main, R.id.nav_shipping_history);
        View range = dialog(main, "FRAGMENT_DIALOG_DATE_RANGE");
        pickDay(main, range, R.id.tv_date_since, 5);
        // Ends on the day of the skip of 10.12 08:30, which counts whole
        pickDay(main, range, R.id.tv_date_by, 10);
        // The range fields show the day and month without leading zeros and a two-digit year.
        assertEquals("5.12.25 10.12.25", text(range, R.id.tv_date_since) + " " + text(range, R.id.tv_date_by));

        range.findViewById(R.id.btn_apply).performClick();
        Device.runServices();
        assertEquals(List.of("9001"), skipIds(main));
    }

    @Test
    public void jobRequestShowsTheRequestsLeftThenTheHourlyLimit() {
        MainActivity main = logIn();
        // The first request succeeds and reports how many remain; a second one within the hour is
        // refused.
        assertEquals("Запрос успешно отправлен|Получатель: Диспетчер Петрова А.С.\n\nОсталось запросов: 2", jobRequest(main));
        // startsWith leaves room for any text that follows the limit message.
        assertTrue(jobRequest(main).startsWith("Ошибка при отправке запроса на работу|Нельза отправлять запрос чаще чем раз в час!"));
    }

    @Test
    public void jobRequestPastTheDailyLimitShowsIt() {
        MainActivity main = logIn("E789KM", "777", "5678");
        // This carrier's very first request of the session is already refused by the daily limit.
        assertEquals("Ошибка при отправке запроса на работу|Нельзя отправлять больше 3 запросов в сутки!", jobRequest(main));
        // Nor does this carrier's session allow mileage.
        assertFalse(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_send_mileage).isVisible());
    }

    @Test
    public void mileageFromThePromptIsStoredAndReadBackNextTime() {
        MainActivity main = logIn();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining the prompt that follows login opens a second dialog whose send-now button
        // leads to the mileage form.
        Device.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send_now).performClick();
        Device.runServices();
        View dialog = dialog(main, "FRAGMENT_DIALOG_MILEAGE");
        // The form is prefilled with the last reading the server holds.
        assertEquals("154200", text(dialog, R.id.et_last_mileage));
        ((EditText) dialog.findViewById(R.id.et_current_mileage)).setText("154350");
        dialog.findViewById(R.id.btn_send).performClick();
        Device.runServices();
        assertEquals("Показания одометра успешно переданы", ShadowToast.getTextOfLatestToast());
        // The server store now holds the new reading, and reopening the form from the drawer shows
        // it as the last one.
        assertEquals(154350, storedMileage());

        drawer(main, R.id.nav_send_mileage);
        Device.runServices();
        assertEquals("154350", text(dialog(main, "FRAGMENT_DIALOG_MILEAGE"), R.id.et_last_mileage));
    }

    @Test
    public void mileageMustBeGivenAndNotBelowTheLastReading() {
        MainActivity main = logIn();
        drawer(main, R.id.nav_send_mileage);
        Device.runServices();
        View dialog = dialog(main, "FRAGMENT_DIALOG_MILEAGE");
        EditText current = dialog.findViewById(R.id.et_current_mileage);
        // An empty field and a reading below the last one each set an error on the field, and
        // neither reaches the server, as the unchanged stored value shows.
        dialog.findViewById(R.id.btn_send).performClick();
        assertEquals("Заполните показания!", String.valueOf(current.getError()));
        current.setText("154199");
        dialog.findViewById(R.id.btn_send).performClick();
        assertEquals("Отрицательный пробег!", String.valueOf(current.getError()));
        Device.runServices();
        assertEquals(154200, storedMileage());
    }

    @Test
    public void mileageOfACarWithoutReadingsShowsTheMessage() {
        MainActivity main = logIn("B456OP", "50", "0000");
        drawer(main, R.id.nav_send_mileage);
        Device.runServices();
        // A car with no stored reading gets an error dialog carrying the server's message instead
        // of the form.
        assertEquals("Ошибка при получении текущего пробега|Не нашли последний пробег :(", lastDialogText());
    }

    /**
     * These tests tap through tapShown, which needs views that are laid out with a non-zero size;
     * the fixed screen size and native graphics mode are set for them.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changedCarShowsItsSkips() {
        MainActivity main = logIn("B456OP", "50", "5678");
        drawer(main, R.id.nav_available_auto);
        Device.runServices();
        View dialog = dialog(main, "FRAGMENT_DIALOG_AVAILABLE_AUTO");
        RecyclerView autos = dialog.findViewById(R.id.rv_autos);
        // Picking the first listed car puts its number into the dialog before the change is sent.
        tapShown(autos.getChildAt(0).findViewById(R.id.tv_number));
        assertEquals("E789KM", text(dialog, R.id.tv_number));
        tapShown(dialog.findViewById(R.id.btn_change));
        // The change completes asynchronously, so the test waits until the new car's skip appears
        // rather than running services once.
        Device.await(() -> skipIds(main).contains("9003"));

        assertEquals(List.of("9003"), skipIds(main));
        assertEquals("E789KM", text(main.getWindow().getDecorView(), R.id.tv_number));
        assertEquals("Авто было успешно сменено", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void carChangeWithAStaleSessionEndsInTheLogoutDialog() {
        MainActivity main = logIn();
        drawer(main, R.id.nav_available_auto);
        Device.runServices();
        View dialog = dialog(main, "FRAGMENT_DIALOG_AVAILABLE_AUTO");
        tapShown(((RecyclerView) dialog.findViewById(R.id.rv_autos)).getChildAt(1).findViewById(R.id.tv_number));
        // With a replaced token the change request fails authorization, which closes the dialog
        // and shows the authorization message.
        main.appSettings.setToken("stale");
        tapShown(dialog.findViewById(R.id.btn_change));
        Device.await(() -> main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG_AVAILABLE_AUTO") == null);
        assertEquals("Проблема с авторизацией|Попробуйте заново авторизоваться.\n\nНеобходима авторизация", lastDialogText());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingsSurviveARestartOfTheActivity() {
        MainActivity main = logIn();
        drawer(main, R.id.nav_settings);
        View dialog = dialog(main, "SettingsDialog");
        // The stand-in's address counts as the reserve server.
        assertTrue(((Checkable) dialog.findViewById(R.id.rb_reserve_server)).isChecked());
        tapShown(dialog.findViewById(R.id.rb_main_server));
        tapShown(dialog.findViewById(R.id.btn_save));
        // From here on no request may run: BaseUrl names the main server.
        assertEquals("https://api.server.example:8443/", main.appSettings.getBaseUrl());
        drawer(main, R.id.nav_settings);
        dialog = dialog(main, "SettingsDialog");
        tapShown(dialog.findViewById(R.id.switch_orientation));
        tapShown(dialog.findViewById(R.id.ctv_is_need_send));
        tapShown(dialog.findViewById(R.id.btn_save));

        // The checks below run on a recreated activity, so they see only what the settings dialog
        // saved.
        MainActivity restarted = rebuild(main);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, restarted.getRequestedOrientation());
        drawer(restarted, R.id.nav_settings);
        dialog = dialog(restarted, "SettingsDialog");
        assertFalse(((Checkable) dialog.findViewById(R.id.switch_orientation)).isChecked());
        assertTrue(((Checkable) dialog.findViewById(R.id.ctv_is_need_send)).isChecked());
        assertTrue(((Checkable) dialog.findViewById(R.id.rb_main_server)).isChecked());
    }
}
