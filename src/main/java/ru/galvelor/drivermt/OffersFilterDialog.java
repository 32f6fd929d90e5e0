/*
 * A filter dialog for offers: the user picks a warehouse in a spinner, a tonnage interval on a
 * RangeBar and a with/without NDS chip, and Apply sends a new PageRequest back to the target
 * fragment through onActivityResult. The PageRequest fields carry the choices: type holds the
 * warehouse, offset and limit hold tonnage values from the tonnage_ticks_values array, page and
 * pageSize hold the RangeBar pin indices, and hasMore holds the NDS flag. The incoming filter is
 * read back through the same fields to restore the spinner, the pins and the chips. The warehouse
 * list arrives as a Parcelable argument and is shown through the inner adapter.
 */
package ru.galvelor.drivermt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.List;

import app.driver.VibrationHelper;
import app.shipping.PageRequest;
import app.shipping.Warehouse;
import ru.galvelor.drivermt.UI.RangeBar.RangeBar;

public class OffersFilterDialog extends DialogFragment {
    /**
     * This is the filter passed in, used only to seed the controls. The result is always a new
     * PageRequest.
     */
    private PageRequest filter;
    /**
     * This holds the current chip choice. It outlives recreation because the fragment is retained,
     * and it is only seeded from the filter on first creation.
     */
    private boolean withNds;
    private List<Warehouse> warehouses;

    private void returnResult(PageRequest request) {
        // Without a target fragment, the dialog just closes and no result is delivered.
        if (getTargetFragment() == null) {
            dismiss();
            return;
        }

        Intent intent = new Intent();
        // The cast selects the Parcelable overload of putExtra, so the receiver reads the filter
        // back as a Parcelable.
        intent.putExtra("REQUEST_DATA", (Parcelable) request);
        // The result is delivered by calling the target's onActivityResult directly with
        // RESULT_OK, then the dialog closes.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        dismiss();
    }


    public static OffersFilterDialog newInstance(PageRequest filter, ArrayList<Warehouse> warehouses) {
        Bundle b = new Bundle();
        OffersFilterDialog f = new OffersFilterDialog();

        b.putParcelable("ARGUMENT_OFFERS_FILTER", filter);
        b.putParcelableArrayList("ARGUMENT_WAREHOUSES", warehouses);
        f.setArguments(b);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Retain this fragment across configuration changes
        setRetainInstance(true);
        // Both values come from newInstance. A missing filter or list fails later in
        // onViewCreated.
        filter = getArguments().getParcelable("ARGUMENT_OFFERS_FILTER");
        warehouses = getArguments().getParcelableArrayList("ARGUMENT_WAREHOUSES");
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_NoTitleDialog);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_offers_filter, container, false);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        Spinner warehousesSpinner = view.findViewById(R.id.spr_warehouses);
        final WarehouseAdapter adapter = new WarehouseAdapter(getActivity(), R.layout.spiner_item_driver, warehouses);
        warehousesSpinner.setAdapter(adapter);
        // This selects the warehouse whose id matches the filter's type id, and position 0 is kept
        // when none matches. For example, with ids a, b, c and a filter type id of b, position 1
        // is selected. Passing false to setSelection skips the animation.
        if (filter.getType() != null) {
            String filterTypeId = filter.getType().getId();
            int selection = 0;
            for (int i = 0; i < warehouses.size(); i++)
                if (warehouses.get(i).getId().equals(filterTypeId)) {
                    selection = i;
                    break;
                }
            warehousesSpinner.setSelection(selection, false);
        }

        final RangeBar tonnageBar = view.findViewById(R.id.rb_tonnage);
        // The default is the full range, from 0 to the last tick. A stored index above 0 replaces
        // each end: with 11 ticks, page 0 and pageSize 0 give 0..10, while page 2 and pageSize 6
        // give 2..6.
        int leftIndex = 0;
        int rightIndex = tonnageBar.getTickCount() - 1;
        if (filter.getPage() > 0) leftIndex = filter.getPage();
        if (filter.getPageSize() > 0) rightIndex = filter.getPageSize();

        tonnageBar.setPinIndices(leftIndex, rightIndex);


        view.findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int leftIndex = tonnageBar.getLeftIndex();
                int rightIndex = tonnageBar.getRightIndex();

                // Equal pin indices are rejected with a toast and a vibration, and the dialog
                // stays open.
                if (leftIndex == rightIndex) {
                    Toast.makeText(getActivity(), "Выберите интервал тоннажа, а не одно значение!", Toast.LENGTH_SHORT).show();
                    VibrationHelper.vibratePattern(vibrator);
                } else {
                    // Pin indices map to tonnage values through this resource array, so it needs
                    // at least as many entries as the bar has ticks.
                    int[] tonnageTicks = getResources().getIntArray(R.array.tonnage_ticks_values);
                    int tonnageMin = tonnageTicks[leftIndex];
                    int tonnageMax = tonnageTicks[rightIndex];
                    Warehouse selectedWarehouse = adapter.getItem(warehousesSpinner.getSelectedItemPosition());

                    // The builder puts the tonnage values in offset and limit, and the raw indices
                    // in page and pageSize, so reopening the dialog with this request restores the
                    // same pins.
                    PageRequest newFilter = new PageRequest.PageRequestBuilder()
                            .setType(selectedWarehouse)
                            .setOffset(tonnageMin)
                            .setLimit(tonnageMax)
                            .setPage(leftIndex)
                            .setPageSize(rightIndex)
                            .setHasMore(withNds)
                            .build();

                    returnResult(newFilter);
                }
            }
        });


        final Chip withoutNdsChip = view.findViewById(R.id.chip_without_nds);
        final Chip withNdsChip = view.findViewById(R.id.chip_with_nds);
        // The chips and withNds are seeded only on first creation. After recreation, the retained
        // withNds and the views' restored checked state are used instead.
        if (savedInstanceState == null) {
            if (filter.isMore()) {
                withNdsChip.setChecked(true);
                withNds = true;
            } else {
                withoutNdsChip.setChecked(true);
                withNds = false;
            }
        }
        ChipGroup ndsChipGroup = view.findViewById(R.id.nds_chip_group);
        ndsChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                // With a single-selection ChipGroup, unchecking the selected chip reports an id
                // matching neither case. The default branch then re-checks the chip matching
                // withNds, so one choice always stays selected.
                switch (checkedId) {
                    case R.id.chip_without_nds:
                        withNds = false;
                        break;

                    case R.id.chip_with_nds:
                        withNds = true;
                        break;

                    default:
                        if (withNds) withNdsChip.setChecked(true);
                        else withoutNdsChip.setChecked(true);
                }

            }
        });
    }


    /**
     * Binds each warehouse's name into the spinner_text view of the given layout and caches that
     * view in a tag-stored holder.
     */
    private class WarehouseAdapter extends ArrayAdapter<Warehouse> {
        private int layoutResource;
        private Context context;


        WarehouseAdapter(Context context, int layoutResource, List<Warehouse> warehouses) {
            // Only getView is overridden, so dropdown rows use ArrayAdapter's default rendering,
            // which writes the item's toString() into spinner_text rather than getName().
            super(context, layoutResource, R.id.spinner_text, warehouses);

            this.layoutResource = layoutResource;
            this.context = context;
        }


        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            Warehouse warehouse = getItem(position);

            // A recycled view already carries its holder in the tag, so the lookup by id is done
            // only once for each inflated view.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(this.context);
                view = inflater.inflate(layoutResource, parent, false);

                holder = new ViewHolder();

                holder.textView = view.findViewById(R.id.spinner_text);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.textView.setText(warehouse.getName());

            return view;
        }

        private class ViewHolder {
            TextView textView;
        }
    }
}
