/*
 * Tests the skip contents screen. The cases cover opening a skip from the list, grouping positions
 * under client titles, folding a group and the dispatcher note, refreshing and going back. They
 * also cover rebuilding the activity while the contents are still loading, a failed load, and a
 * saved skip opened offline with its tonnage totals. position builds the entries saved straight
 * into storage. positions flattens the list's rows into one semicolon-separated string for
 * comparison. totals reads the TonnageReport that the report dialog receives as an argument, not
 * what the dialog draws.
 */
package ru.galvelor.drivermt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Test;

import app.shipping.SkipPosition;
import app.shipping.TonnageReport;
import host.Device;

public class SkipContentsTest extends AppTest {

    /**
     * Builds one position; weight and shipped are tonnage strings, and status is stored as given,
     * for example 99 on the row the totals test treats as rejected.
     */
    private static SkipPosition position(String client, String name, boolean incoming, boolean service,
                                         int status, String weight, String shipped) {
        SkipPosition position = new SkipPosition();
        position.setClient(client);
        position.setGoodsName(name);
        position.setArrival(incoming);
        position.setService(service);
        position.setStatus(status);
        position.setWriteOffTones(weight);
        position.setShippedTones(shipped);
        return position;
    }

    /** Taps the skip at the top of the list and returns its positions' list. */
    private static RecyclerView openFirstSkip(MainActivity main) {
        ((RecyclerView) main.findViewById(R.id.rv_cars)).getChildAt(0).findViewById(R.id.cv).performClick();
        // The contents list is not there straight after the tap, so the helper waits for it before
        // returning.
        Device.await(() -> main.findViewById(R.id.rv_car_content) != null);
        return main.findViewById(R.id.rv_car_content);
    }

    /** Client group titles and, under them, the goods of their shown positions. */
    private static String positions(RecyclerView list) {
        // Each shown title or goods name appears followed by a semicolon, as in the expected
        // strings below.
        return MainScreenTest.rows(list, R.id.tv_client, R.id.tv_goods_name);
    }

    private static void tap(RecyclerView list, int row) {
        // row is a child index among the laid-out views, not an adapter position.
        list.getChildAt(row).performClick();
        Device.idle();
    }

    /** The totals the tonnage menu item shows: written off, shipped and left, out then in. */
    private static String totals(MainActivity main) {
        // Opens the report from the options menu and takes the TonnageReport stored in its
        // dialog's arguments under ARGUMENT_DATA.
        shadowOf(main).clickMenuItem(R.id.action_show_tonnage_of_shipping);
        Device.idle();
        TonnageReport report = (TonnageReport) main.getSupportFragmentManager().findFragmentByTag("TonnageReportDialog")
                .getArguments().getSerializable("ARGUMENT_DATA");
        StringBuilder totals = new StringBuilder();
        // Outgoing figures come first, then incoming, each as written off/shipped/left, e.g.
        // "20.0/9.5/6.0 2.0/0.0/2.0".
        for (TonnageReport.TonnageReportItem item : Arrays.asList(report.getShippingOut(), report.getShippingIn())) {
            totals.append(item.getWriteOffTon()).append('/').append(item.getShippingOutTon()).append('/')
                    .append(item.getLeftToShip()).append(' ');
        }
        return totals.toString().trim();
    }

    @Test
    public void tappingASkipShowsItsPositionsUnderTheirClientsWithTotalsAndNote() {
        MainActivity main = logIn();
        // Waits until 9001 heads the skip list, so the first row tapped is that skip.
        Device.await(() -> MainScreenTest.skips(main).startsWith("9001"));
        RecyclerView list = openFirstSkip(main);
        String all = "ООО «СтройБаза»;Доска обрезная 50x150;ИП Морозов;Брус 100x100;ИП Морозов;Поддоны (возврат);";
        Device.await(() -> positions(list).equals(all));
        assertEquals("Въезд через ворота 2", text(main.getWindow().getDecorView(), R.id.tv_dispatcher_note));
        // Tapping the note's title folds the note away.
        main.findViewById(R.id.ll_note_title).performClick();
        Device.idle();
        assertEquals(View.GONE, main.findViewById(R.id.el_note).getVisibility());

        // Tapping the first client title hides that client's goods row; a second tap brings the
        // full list back.
        tap(list, 0);
        assertEquals("ООО «СтройБаза»;ИП Морозов;Брус 100x100;ИП Морозов;Поддоны (возврат);", positions(list));
        tap(list, 0);
        assertEquals(all, positions(list));

        // Keeps the current adapter, so the wait below proves that the refresh replaced it and did
        // not just leave the same rows.
        RecyclerView.Adapter<?> shown = list.getAdapter();
        main.findViewById(R.id.fab_main).performClick();
        Device.await(() -> list.getAdapter() != shown && positions(list).equals(all));

        // Back removes the contents fragment and shows the skip list again.
        main.onBackPressed();
        Device.idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_SKIP_CONTENTS_MODE"));
        assertTrue(main.findViewById(R.id.rv_cars).isShown());
    }

    @Test
    public void contentsStillLoadingWhenTheScreenIsRebuiltAreLoadedAgain() {
        MainActivity main = logIn();
        Device.await(() -> MainScreenTest.skips(main).startsWith("9001"));
        MainActivity rebuilt;
        // While the test holds the server, it answers nothing
        synchronized (server) {
            ((RecyclerView) main.findViewById(R.id.rv_cars)).getChildAt(0).findViewById(R.id.cv).performClick();
            // The tap and idle happen while the server is held, so the activity is rebuilt before
            // any answer arrives.
            Device.idle();
            rebuilt = rebuild(main);
        }
        // Once the lock is released, the rebuilt screen must load the contents itself; rows of the
        // first client show that it did.
        RecyclerView list = rebuilt.findViewById(R.id.rv_car_content);
        Device.await(() -> positions(list).startsWith("ООО «СтройБаза»;Доска обрезная 50x150;"));
    }

    @Test
    public void contentsThatFailToLoadShowTheErrorAndNothingFound() {
        MainActivity main = logIn();
        Device.await(() -> MainScreenTest.skips(main).startsWith("9001"));
        // With the server stopped, opening the skip ends in a server-error dialog and the
        // not-found text in the list area.
        server.stop();
        openFirstSkip(main);
        Device.await(() -> lastDialogText().startsWith("Ошибка при обращении к серверу|"));
        assertEquals("Содержимое пропуска не найдено", text(main.getWindow().getDecorView(), R.id.tv));
    }

    @Test
    public void savedSkipOpensOfflineGroupedByClientAndDirectionWithItsTotals() {
        // Saves skip 9005 straight into storage with seven positions that mix two clients, both
        // directions, several statuses, a service and an over-shipped row.
        MainScreenTest.saveSkip("9005", Arrays.asList(
                position("А", "Доска", false, false, 1, "10.0", "4.0"),
                position("Б", "Брус", false, false, 99, "5.0", "0.0"),
                position("А", "Фанера", false, false, 2, "3.0", "3.0"),
                position("А", "Сетка рабица", false, false, 0, "7.0", "0.0"),
                position("А", "Поддоны", true, false, 0, "2.0", "0.0"),
                position("Б", "Щепа", false, false, 1, "2.0", "2.5"),
                position("Б", "Услуга", false, true, 2, "---", "---")));
        MainActivity main = logIn();
        Device.await(() -> MainScreenTest.skips(main).endsWith("9005 Сохранено;"));
        // Once the saved skip is listed, the server is stopped and the list refreshed, so 9005 is
        // the only skip left and opens from storage.
        server.stop();
        main.findViewById(R.id.fab_main).performClick();
        Device.await(() -> MainScreenTest.skips(main).equals("9005 Сохранено;"));
        // Outgoing goods are grouped per client in order of first appearance (А: Доска, Фанера,
        // Сетка; then Б), and А's incoming Поддоны form a second А group at the end.
        RecyclerView list = openFirstSkip(main);

        // Runs of one client in one direction join that client's group; incoming goods get their own
        Device.await(() -> positions(list).equals("А;Доска;Фанера;Сетка рабица;Б;Брус;Щепа;Услуга;А;Поддоны;"));
        // The saved skip has no dispatcher note, so its card is gone. For the totals: out written
        // off is 10+5+3+2 = 20.0, shipped 4+3+2.5 = 9.5, and left is 6.0 from Доска alone, since
        // Щепа gives 0 rather than -0.5; in is 2.0/0.0/2.0.
        assertEquals(View.GONE, main.findViewById(R.id.cv_dispatcher_note).getVisibility());
        // Rejected goods count only as written off, "Сетка" and services not at all, and
        // over-shipping leaves nothing negative to ship
        assertEquals("20.0/9.5/6.0 2.0/0.0/2.0", totals(main));

        // A row that showed shipped goods (Фанера) bound again to rejected ones (Брус) loses the shipped mark
        assertEquals(View.INVISIBLE, reboundRow(list, 2, 5).findViewById(R.id.iv_shipped_indicator).getVisibility());
    }
}
