/*
 * Tests a skip's requisites, its security rules and its tonnage report, and supplies the helpers
 * that ShippingMarkTest reuses. openSkip waits until the list holds the wanted row, lays the list
 * out at a fixed size so that row exists as a child, taps it and waits for the contents adapter.
 * On the first skip opened the non-cancelable security rules dialog appears, so the tests accept
 * it before using the toolbar or the menu. dialog waits for a fragment by tag, and requisites
 * opens the requisites dialog through the toolbar's right button. Saving and deleting are checked
 * against SkipDatabaseHelper, and the chart text is captured by drawing into a Canvas that records
 * drawText calls.
 */
package ru.galvelor.drivermt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.storage.SkipDatabaseHelper;
import host.Device;

public class SkipRequisitesTest extends AppTest {

    /** Taps the skip at the given place of the list and waits for its contents. */
    static void openSkip(MainActivity main, int index) {
        RecyclerView list = main.findViewById(R.id.rv_cars);
        // Waits until the adapter holds more than index items, e.g. at least three for index 2.
        Device.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > index);
        // Measures and lays out the list by hand at 1000 by 4000 px so the row at index exists as
        // a child; otherwise getChildAt could return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        list.getChildAt(index).findViewById(R.id.cv).performClick();
        Device.await(() -> ((RecyclerView) main.findViewById(R.id.rv_car_content)).getAdapter() != null);
    }

    static DialogFragment dialog(MainActivity main, String tag) {
        // Returns only once the tagged fragment is added; the cast fails if it is not a
        // DialogFragment.
        Device.await(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void acceptRules(MainActivity main) {
        dialog(main, "SecurityRulesDialog").getDialog().findViewById(R.id.btn_accept).performClick();
        Device.idle();
    }

    /** Taps the toolbar's right button and returns the requisites dialog's view. */
    static View requisites(MainActivity main) {
        main.findViewById(R.id.ib_toolbar_right).performClick();
        // Returns the dialog window's decor view, so callers can search the whole dialog, pager
        // pages included.
        View root = dialog(main, "ShippingRequisitesDialog").getDialog().getWindow().getDecorView();
        Device.idle();
        return root;
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        Device.idle();
    }

    @Test
    public void requisitesShowPageByPageWithFoldingSections() {
        MainActivity main = logIn();
        openSkip(main, 0);
        acceptRules(main);
        View root = requisites(main);
        ViewPager pager = root.findViewById(R.id.view_pager);
        // Two sets of requisites show as two pages, titled "№1 из 2" and "№2 из 2".
        assertEquals("№2 из 2", pager.getAdapter().getPageTitle(1));
        assertEquals("ООО «СтройБаза»", text(root, R.id.tv_consignee));
        assertEquals("Смирнов А.В.", text(root, R.id.tv_fio));
        // Tapping a section title toggles that section: the telephones become visible and the
        // consignee section goes away.
        tap(root, R.id.ll_telephones_title);
        assertEquals(View.VISIBLE, root.findViewById(R.id.el_telephones).getVisibility());
        tap(root, R.id.ll_consignee_title);
        assertEquals(View.GONE, root.findViewById(R.id.el_consignee).getVisibility());
        pager.setCurrentItem(1);
        Device.idle();
        // Once made current, the second page is read from the pager's second child.
        assertEquals("ИП Морозов", text(pager.getChildAt(1), R.id.tv_consignee));
    }

    @Test
    public void savedSkipOpensOfflineWithItsRequisitesAndIsDeleted() {
        MainActivity main = logIn();
        openSkip(main, 0);
        acceptRules(main);
        // The requisites dialog's floating button saves the skip; with the server stopped, a
        // refresh lists only saved skips under the saved title.
        tap(requisites(main), R.id.fb_action);
        server.stop();
        tap(main.getWindow().getDecorView(), R.id.fab_main);
        Device.await(() -> ((RecyclerView) main.findViewById(R.id.rv_cars)).getAdapter().getItemCount() == 1);
        assertEquals("Сохраненные перевозки", text(main.getWindow().getDecorView(), R.id.tv_toolbar_title));
        openSkip(main, 0);
        View root = requisites(main);
        assertEquals("+79031112233", text(root, R.id.tv_telephone));
        // The same button on the saved skip deletes it from both the list and the database.
        tap(root, R.id.fb_action);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rv_cars)).getAdapter().getItemCount());
        assertEquals(0, new SkipDatabaseHelper(main).getSkips().size());
    }

    @Test
    public void skipSavedAgainAfterDeletingKeepsItsPositionsOnce() {
        MainActivity main = logIn();
        openSkip(main, 0);
        acceptRules(main);
        tap(requisites(main), R.id.fb_action);
        // The save button is used on skip 0, then on the skip at index 2, then on skip 0 again;
        // 9001 must end with its three positions stored once.
        openSkip(main, 2);
        tap(requisites(main), R.id.fb_action);
        openSkip(main, 0);
        tap(requisites(main), R.id.fb_action);
        assertEquals(3, new SkipDatabaseHelper(main).getSkipPositions("9001").size());
    }

    @Test
    public void skipWithoutRequisitesShowsNoneAndNoError() {
        MainActivity main = logIn();
        // The skip at index 1 has no requisites: the right button shows a toast instead of a
        // dialog, and no error dialog follows.
        openSkip(main, 1);
        acceptRules(main);
        main.findViewById(R.id.ib_toolbar_right).performClick();
        Device.await(() -> "Нет отгрузочных реквизитов".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ShippingRequisitesDialog"));
        assertFalse(lastDialogText(), lastDialogText().startsWith("Ошибка"));
    }

    @Test
    public void tonnageReportChartsTheSkipsFigures() {
        MainActivity main = logIn();
        openSkip(main, 0);
        acceptRules(main);
        shadowOf(main).clickMenuItem(R.id.action_show_tonnage_of_shipping);
        ViewPager pager = dialog(main, "TonnageReportDialog").getDialog().findViewById(R.id.view_pager);
        Device.idle();
        assertEquals("ПОГРУЗКА", pager.getAdapter().getPageTitle(0));
        // Each chart draws its slice value and labels first, then the legend entries, in the order
        // drawnText records them.
        assertEquals("10.500 Погружено Погружено Осталось", drawnText(pager, 0));
        assertEquals("4.000 Осталось Выгружено Осталось", drawnText(pager, 1));
    }

    /** The words and figures that a page's chart draws: values with labels on the slices, then the legend. */
    private static String drawnText(ViewPager pager, int page) {
        // instantiateItem gives the page's TonnageChartFragment, whose view holds the pie chart.
        View chart = ((TonnageChartFragment) pager.getAdapter().instantiateItem(pager, page)).getView().findViewById(R.id.piechart);
        StringBuilder drawn = new StringBuilder();
        // The bitmap only gives the canvas a size; the drawText override records each string
        // instead of drawing it.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text).append(' ');
            }
        });
        return drawn.toString().trim();
    }

    @Test
    public void securityRulesShowUntilAcceptedThenFromTheMenu() {
        MainActivity main = logIn();
        openSkip(main, 0);
        // The rules dialog cannot be dismissed with back or an outside tap, so it has to be
        // accepted.
        assertFalse(dialog(main, "SecurityRulesDialog").isCancelable());
        acceptRules(main);
        main.onBackPressed();
        openSkip(main, 1);
        Device.idle();
        // Once accepted, the rules are not shown again when another skip is opened, but the menu
        // item still opens them.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("SecurityRulesDialog"));
        shadowOf(main).clickMenuItem(R.id.action_show_security_rules);
        dialog(main, "SecurityRulesDialog");
    }
}
