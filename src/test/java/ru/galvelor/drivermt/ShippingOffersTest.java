/*
 * Tests the shipping offers tab and the filter dialog it uses, covering the warehouse spinner, the
 * tonnage range bar and the VAT chips. It also checks that the chosen filter survives reopening
 * the dialog and a restart, and it tests the adapter's own tonnage filter. When no filter is
 * stored, opening the tab shows the filter dialog without further taps, and the first tests fill
 * it in at once; with a stored filter the list opens directly. openOffers and applyFilter both run
 * services after their taps, so the list is read only after the offers have been fetched. The last
 * two tests work on ShippingOffer and OfferAdapter directly, without the UI.
 */
package ru.galvelor.drivermt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.Chip;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.adapters.OfferAdapter;
import app.shipping.PageRequest;
import app.shipping.ShippingOffer;
import app.shipping.Warehouse;
import app.storage.SkipDatabaseHelper;
import host.Device;
import ru.galvelor.drivermt.UI.RangeBar.RangeBar;

@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShippingOffersTest extends AppTest {

    /**
     * Activity under test; each UI test sets it from logIn before it calls any helper that reads
     * it.
     */
    private MainActivity main;

    private RecyclerView openOffers() {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.bnv_shipping_offers);
        // Idle lets the tab switch settle, then services are run so the offers request has
        // finished before the list is returned.
        Device.idle();
        Device.runServices();
        return main.findViewById(R.id.rv_shipping_offers);
    }

    private DialogFragment filterDialog() {
        // Returns null when no filter dialog is added, which the stored-filter test asserts.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("OffersFilterDialog");
    }

    private View filter() {
        return filterDialog().getDialog().getWindow().getDecorView();
    }

    private void openFilter() {
        // On this tab the main floating button opens the filter dialog.
        main.findViewById(R.id.fab_main).performClick();
        Device.idle();
    }

    /** Chooses a warehouse (by name: Подольск 0, Химки 1), the tonnage ticks and a VAT chip, and applies them. */
    private void applyFilter(int warehouse, int leftTick, int rightTick, int vatChip) {
        ((Spinner) filter().findViewById(R.id.spr_warehouses)).setSelection(warehouse);
        ((RangeBar) filter().findViewById(R.id.rb_tonnage)).setPinIndices(leftTick, rightTick);
        // vatChip is a view id, such as R.id.chip_without_nds or R.id.chip_with_nds, not a
        // position.
        tapShown(filter().findViewById(vatChip));
        tapShown(filter().findViewById(R.id.btn_apply));
        Device.idle();
        Device.runServices();
    }

    private static String offer(RecyclerView offers, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // position must be on screen.
        return text(offers.findViewHolderForAdapterPosition(position).itemView, R.id.tv_offer_number);
    }

    @Test
    public void offersOfTheChosenWarehouseAndANewFilterChangesThem() {
        main = logIn();
        RecyclerView offers = openOffers();
        // Warehouse 1 with ticks 0 to 10 and no VAT leaves a single offer, 402; warehouse 0 with
        // the same settings leaves 401.
        applyFilter(1, 0, 10, R.id.chip_without_nds);
        assertEquals(1, offers.getAdapter().getItemCount());
        assertEquals("402", offer(offers, 0));

        openFilter();
        // Reopening the dialog shows the last applied warehouse still selected.
        assertEquals(1, ((Spinner) filter().findViewById(R.id.spr_warehouses)).getSelectedItemPosition());
        applyFilter(0, 0, 10, R.id.chip_without_nds);
        assertEquals(1, offers.getAdapter().getItemCount());
        assertEquals("401", offer(offers, 0));
    }

    @Test
    public void tonnageAndVatFilterTheShownOffersInPlace() {
        main = logIn();
        RecyclerView offers = openOffers();
        applyFilter(0, 0, 10, R.id.chip_without_nds);
        // Keeps the first row's accept button from before the filter changes, so it can be tapped
        // after that row has been filtered away.
        View accept = offers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_accept);
        openFilter();
        ((RangeBar) filter().findViewById(R.id.rb_tonnage)).setPinIndices(1, 2);
        // Ticks 1 to 2 match no offer, so after idle the list is empty and the empty view shows
        // the filter message.
        tapShown(filter().findViewById(R.id.btn_apply));
        // A tap on a row that the new filter took away, before the list is laid out again, does nothing
        accept.performClick();
        Device.idle();
        assertEquals(0, offers.getAdapter().getItemCount());
        assertEquals("Нет предложений перевозки с учетом текущего фильтра", text(main.getWindow().getDecorView(), R.id.tv_empty_view_text));

        openFilter();
        RangeBar tonnage = filter().findViewById(R.id.rb_tonnage);
        // The dialog reopens with the last applied ticks and chip.
        assertEquals(1, tonnage.getLeftIndex());
        assertEquals(2, tonnage.getRightIndex());
        assertTrue(((Chip) filter().findViewById(R.id.chip_without_nds)).isChecked());
        // Both pins on one tick are refused: a toast asks for an interval and the dialog stays
        // open.
        tonnage.setPinIndices(2, 2);
        tapShown(filter().findViewById(R.id.btn_apply));
        assertEquals("Выберите интервал тоннажа, а не одно значение!", ShadowToast.getTextOfLatestToast());
        assertTrue(filterDialog().getDialog().isShowing());

        // Ticks 3 to 4 with the VAT chip bring back 401, and its price label switches to the
        // with-VAT wording.
        applyFilter(0, 3, 4, R.id.chip_with_nds);
        assertEquals("401", offer(offers, 0));
        assertEquals("ставка(cНДС) ₽", text(offers.findViewHolderForAdapterPosition(0).itemView, R.id.tv_label_coast));
    }

    @Test
    public void warehousesAreLoadedWhenTheDatabaseHasNone() {
        main = logIn();
        // Empty stored warehouses make opening the tab fetch them: afterwards the spinner and the
        // database both hold two.
        new SkipDatabaseHelper(Device.app()).replaceWarehouses(new ArrayList<>());
        openOffers();
        assertEquals(2, ((Spinner) filter().findViewById(R.id.spr_warehouses)).getCount());
        assertEquals(2, new SkipDatabaseHelper(Device.app()).getWarehouses().size());
    }

    @Test
    public void theStoredFilterIsAppliedOnTheNextStart() throws Exception {
        AppPreferences.getInstance(Device.app()).setOffersFilter(new PageRequest.PageRequestBuilder()
                .setType(new Warehouse("1", "Склад Подольск")).setOffset(10000).setLimit(20000).setPage(2).setPageSize(4).build());
        // offersFilter is a static field; setting it to null by reflection drops the in-memory
        // copy, so the filter must be read back from preferences, as after a restart.
        Field copy = AppPreferences.class.getDeclaredField("offersFilter");
        copy.setAccessible(true);
        copy.set(null, null);
        main = logIn();
        RecyclerView offers = openOffers();
        // With a stored filter the tab opens straight to the list, with no filter dialog, and
        // shows 401.
        assertNull(filterDialog());
        assertEquals("401", offer(offers, 0));
    }

    @Test
    public void offersWithNothingSetCompareAndHash() {
        // Two offers with no fields set must be equal and share a hash code.
        assertEquals(new ShippingOffer(), new ShippingOffer());
        assertEquals(new ShippingOffer().hashCode(), new ShippingOffer().hashCode());
    }

    @Test
    public void tonnageBoundsAreInclusiveAndThoseNotAboveZeroAreOpen() {
        List<ShippingOffer> list = new ArrayList<>();
        // Tonnage strings are in tons, while filterByTonnage bounds are on a scale a thousand
        // times larger: 10000 matches "10.000".
        for (String tons : new String[]{"5.000", "10.000", "15.000"}) {
            ShippingOffer offer = new ShippingOffer();
            offer.setTotalTons(tons);
            list.add(offer);
        }
        OfferAdapter adapter = new OfferAdapter(Device.app(), list, false, false, null);
        // Bounds at or below zero set no limit, so all three offers stay.
        adapter.filterByTonnage(-1, -1);
        assertEquals(3, adapter.getItemCount());
        // A zero lower bound is open and 10000 is inclusive, so 5 and 10 stay.
        adapter.filterByTonnage(0, 10000);
        assertEquals(2, adapter.getItemCount());
        // A zero upper bound is open, so 10 and 15 stay.
        adapter.filterByTonnage(10000, 0);
        assertEquals(2, adapter.getItemCount());
        // 6000 to 14000 leaves only the 10-ton offer.
        adapter.filterByTonnage(6000, 14000);
        assertEquals(1, adapter.getItemCount());
    }
}
