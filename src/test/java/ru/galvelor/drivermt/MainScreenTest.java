/*
 * Robolectric tests of the main screen after login: the list of skips from the server and from the
 * phone, the online/offline drawer title, the about and mileage dialogs, logout, and the answer to
 * a token the server refuses. Static helpers are shared with other tests. saveSkip writes a skip
 * to the local database. rows renders every adapter item into a string. skips and drawerTitle read
 * the skip list and the drawer header. Lists are compared as one string with "number status;" for
 * each row.
 */
package ru.galvelor.drivermt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.shipping.SkipPosition;
import app.storage.SkipDatabaseHelper;
import host.Device;
import ru.galvelor.drivermt.api.response.Skip;

public class MainScreenTest extends AppTest {

    /** Saves a skip on the phone as the requisites dialog's save button does. */
    static void saveSkip(String id, List<SkipPosition> positions) {
        // Every field except the id is fixed. The assertTrue fails the test if the database write
        // returns false.
        Skip skip = new Skip();
        skip.setId(id);
        skip.setWarehouse("Склад Подольск");
        skip.setWarehouseId("1");
        skip.setCentral(false);
        skip.setInput(true);
        skip.setOutput(true);
        assertTrue(new SkipDatabaseHelper(Device.app()).replaceSkip(skip, positions, new ArrayList<>()));
    }

    /** Each row of a list as its adapter binds it: the texts of the given views that the row has. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static String rows(RecyclerView list, int... ids) {
        // Each position gets a new view holder that is bound directly, so every item is read, not
        // only those laid out on screen. A null adapter gives an empty string.
        RecyclerView.Adapter adapter = list.getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Ids missing from a row's layout are skipped, so rows of different view types can
            // share one call. For example, number and status give "9001 Погрузка/Разгрузка;".
            for (int id : ids) {
                if (holder.itemView.findViewById(id) != null) {
                    rows.append(text(holder.itemView, id)).append(' ');
                }
            }
            // Removes the space after the row's last text before the row is closed with ';'.
            rows.setLength(rows.length() - 1);
            rows.append(';');
        }
        return rows.toString();
    }

    static String skips(MainActivity main) {
        // Each row of the skip list is read as its number and status.
        return rows(main.findViewById(R.id.rv_cars), R.id.tv_skip_number, R.id.tv_skip_status);
    }

    static String drawerTitle(MainActivity main) {
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        return text(header, R.id.tv_navigation_drawer_top_title);
    }

    @Test
    public void listShowsServerSkipsThenSavedOnesAndOnlySavedOnesOffline() {
        // The skip is saved before login so that it can appear beside the server's skips.
        saveSkip("9005", new ArrayList<>());
        MainActivity main = logIn();
        // The server's skips 9001 and 9002 come first, followed by the saved 9005 with the saved
        // status.
        Device.await(() -> skips(main).equals("9001 Погрузка/Разгрузка;9002 Погружено;9005 Сохранено;"));
        assertEquals("ОНЛАЙН", drawerTitle(main));

        // With the server stopped, the refresh started by the fab can only show saved skips. The
        // drawer turns offline, the toolbar title changes and an error dialog appears.
        server.stop();
        main.findViewById(R.id.fab_main).performClick();
        Device.await(() -> skips(main).equals("9005 Сохранено;"));
        assertEquals("ОФФЛАЙН", drawerTitle(main));
        assertEquals("Сохраненные перевозки", text(main.getWindow().getDecorView(), R.id.tv_toolbar_title));
        assertTrue(lastDialogText(), lastDialogText().startsWith("Ошибка при обращении к серверу|"));
    }

    @Test
    public void aboutDialogOfANewVersionLeadsToTheMileagePrompt() {
        MainActivity main = logIn();
        // After login the about dialog opens by itself for the new version. Its negative button
        // leads on to the mileage prompt.
        assertTrue(lastDialogText(), lastDialogText().startsWith("Что нового|Текущая версия: 2.8"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // "Send later" closes the prompt and clears the flag that mileage still needs sending.
        prompt.findViewById(R.id.btn_send_later).performClick();
        assertFalse(prompt.isShowing());
        assertFalse(main.appSettings.getNeedToSendMileage());

        // From the drawer the about dialog is followed by nothing
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_about_app, 0);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(lastDialogText(), lastDialogText().startsWith("Что нового|"));
        about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle();
        // The latest dialog is still the about dialog, so closing it from the drawer opened no
        // mileage prompt.
        assertEquals(about, ShadowDialog.getLatestDialog());
    }

    @Test
    public void logOutReturnsToTheLoginScreen() {
        MainActivity main = logIn();
        // Logging out finishes the main screen, empties the stored token and opens LoginActivity.
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertTrue(main.isFinishing());
        assertEquals("", main.appSettings.getToken());
        Device.nextActivity(LoginActivity.class);
    }

    @Test
    public void unauthorizedAnswerShowsTheLogoutDialog() {
        MainActivity main = logIn();
        // A token the server refuses makes the refresh below get an unauthorized answer.
        main.appSettings.setToken("0000");
        main.findViewById(R.id.fab_main).performClick();
        Device.await(() -> lastDialogText().startsWith("Проблема с авторизацией|"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertTrue(main.isFinishing());
        assertEquals("", main.appSettings.getToken());
        Device.nextActivity(LoginActivity.class);
    }
}
