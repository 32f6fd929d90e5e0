/*
 * Robolectric tests of the login screen. Each test starts the app through the AppTest helpers,
 * types the plate, region and password, clicks login or register, and then checks the screen,
 * dialog text, field errors or broadcasts that follow. A successful login goes through logIn() and
 * lands on MainActivity, whose drawer header and plate views are read back. Registration goes
 * through the private register helper, which fills and submits the RegistrationDialog. Calling it
 * twice for the same plate shows that the server keeps a bid between requests.
 */
package ru.galvelor.drivermt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.junit.Test;

import host.Device;

public class LoginTest extends AppTest {

    @Test
    public void loginOpensMainWithTheDriverAndCarOnline() {
        // As after a session that ended offline.
        ((ApplicationMT) Device.app()).setOnline(false);
        MainActivity main = logIn();
        // The first header view of the navigation drawer holds the driver's name in its middle
        // title and the online state in its top title.
        android.view.View header = ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Иванов Иван Иванович", text(header, R.id.tv_navigation_drawer_middle_title));
        assertEquals("ОНЛАЙН", text(header, R.id.tv_navigation_drawer_top_title));
        // The plate's number and region are separate views on the main window, outside the drawer,
        // so they are read from the window's decor view.
        assertEquals("A123BC", text(main.getWindow().getDecorView(), R.id.tv_number));
        assertEquals("77", text(main.getWindow().getDecorView(), R.id.tv_region));
        // The answers, the session's token among them, are broadcast to this app alone
        List<Intent> answers = shadowOf(Device.app()).getBroadcastIntents();
        // Without this check, an empty list would let the loop below pass without checking
        // anything.
        assertFalse(answers.isEmpty());
        for (Intent answer : answers) {
            // Each broadcast must name this app's package, so that only this app receives it.
            assertEquals(Device.app().getPackageName(), answer.getPackage());
        }
    }

    @Test
    public void wrongPasswordShowsTheServerError() {
        LoginActivity login = startApp();
        // Only the prefix is fixed here. The rest of the server info line is not checked.
        assertTrue(text(login.getWindow().getDecorView(), R.id.tv_server_info).startsWith("Версия сервера"));
        type(login, R.id.et_auto_number, "А123ВС");
        type(login, R.id.et_auto_region, "77");
        // With this password the login fails and the server's error message is shown.
        type(login, R.id.et_password, "0000");
        login.findViewById(R.id.btn_login).performClick();
        Device.runServices();
        // lastDialogText joins a dialog's title and message with a bar. Passing it as the
        // assertTrue message shows the real text when the check fails.
        assertTrue(lastDialogText(), lastDialogText().startsWith("Ошибка при входе|Неверный номер авто или пароль."));
    }

    @Test
    public void aPlateThatCantBeConvertedOrIsEmptyShowsTheFieldsErrorAndSendsNothing() {
        LoginActivity login = startApp();
        // This plate can't be converted, and no region is typed.
        type(login, R.id.et_auto_number, "O505 PA");
        type(login, R.id.et_password, "1234");
        // Both buttons are clicked on the same bad input. Each one only sets the field error.
        login.findViewById(R.id.btn_login).performClick();
        login.findViewById(R.id.btn_register).performClick();
        assertEquals("Номер авто не корректен!", ((android.widget.EditText) login.findViewById(R.id.et_auto_number)).getError().toString());
        // Second case: an empty plate with a region given, which gives the "enter the plate" error
        // instead.
        type(login, R.id.et_auto_number, "");
        type(login, R.id.et_auto_region, "99");
        login.findViewById(R.id.btn_register).performClick();
        Device.idle();
        assertEquals("Укажите номер авто!", ((android.widget.EditText) login.findViewById(R.id.et_auto_number)).getError().toString());
        // No RegistrationDialog fragment and no started service mean that neither click sent
        // anything.
        assertNull(login.getSupportFragmentManager().findFragmentByTag("RegistrationDialog"));
        assertNull(shadowOf(Device.app()).getNextStartedService());
    }

    @Test
    public void registeringANewCarShowsItsBidAndThenTheBidItAlreadyHas() {
        LoginActivity login = startApp();
        type(login, R.id.et_auto_number, "О777ОО");
        type(login, R.id.et_auto_region, "99");
        // The first registration for this plate is accepted as bid 7003.
        register(login);
        Device.await(() -> lastDialogText().startsWith("Заявка на регистрацию принята|Номер заявки: 7003"));
        // Registering the same plate again names the same bid 7003 as already filed.
        register(login);
        Device.await(() -> lastDialogText().startsWith("Заявка на регистрацию уже подана|Номер заявки: 7003"));
    }

    @Test
    public void registeringARejectedCarShowsTheRejection() {
        LoginActivity login = startApp();
        type(login, R.id.et_auto_number, "К321МН");
        type(login, R.id.et_auto_region, "99");
        register(login);
        // The server answers with rejected bid 7001 for this plate.
        Device.await(() -> lastDialogText().startsWith("Заявка на регистрацию отклонена|Номер заявки: 7001"));
    }

    /**
     * Opens the registration dialog, fills in the name, phone and INN, and submits. Device.idle
     * runs between the click and the lookup so that the RegistrationDialog fragment is attached
     * and has a view. The dialog's submit button shares the id btn_register with the login
     * screen's button, so it is looked up inside the dialog's view.
     */
    private static void register(LoginActivity login) {
        login.findViewById(R.id.btn_register).performClick();
        Device.idle();
        android.view.View dialog = login.getSupportFragmentManager().findFragmentByTag("RegistrationDialog").getView();
        ((android.widget.EditText) dialog.findViewById(R.id.et_driver_fio)).setText("Петров Пётр Петрович");
        ((android.widget.EditText) dialog.findViewById(R.id.et_driver_phone)).setText("9161234567");
        ((android.widget.EditText) dialog.findViewById(R.id.et_driver_inn)).setText("7707083893");
        dialog.findViewById(R.id.btn_register).performClick();
    }
}
