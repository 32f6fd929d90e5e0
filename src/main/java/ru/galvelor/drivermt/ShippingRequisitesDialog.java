/*
 * Shows a dialog that pages through a list of shipping requisites passed in as fragment arguments,
 * one child page per entry. The floating button sends the whole list back to the target fragment
 * and closes the dialog. The shipped button takes the requisite on the current page, adds the skip
 * id and waybill values from the arguments, closes this dialog and opens a shipping mark dialog
 * with them. With an empty list the pager gets no adapter and an empty view is shown instead.
 */
package ru.galvelor.drivermt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import ru.galvelor.drivermt.api.response.ShippingRequisites;

public class ShippingRequisitesDialog extends DialogFragment {

    private RequisitesPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ArrayList<ShippingRequisites> requisites;
    private boolean isSaved;

    /**
     * skipId must not be null, because putLong unboxes it.
     */
    public static ShippingRequisitesDialog newInstance(ArrayList<ShippingRequisites> data, boolean isSaved, Long skipId, String waybill, String waybillId) {
        ShippingRequisitesDialog dialog = new ShippingRequisitesDialog();
        Bundle args = new Bundle();
        args.putSerializable("ARGUMENT_DATA", data);
        args.putBoolean("ARGUMENT_IS_SAVED", isSaved);
        args.putLong("ARGUMENT_SKIP_ID", skipId);
        args.putString("ARGUMENT_WAYBILL", waybill);
        args.putString("ARGUMENT_WAYBILL_ID", waybillId);
        dialog.setArguments(args);
        return dialog;
    }

    private void showShippingMark(String address, String consignee, Long skipId, String waybill, String waybillId, String shippingReqId) {
        ShippingMarkDialog.ShippingMarkParams params = new ShippingMarkDialog.ShippingMarkParams();
        params.address = address;
        params.consignee = consignee;
        params.skipNumber = skipId;
        params.waybill = waybill;
        params.waybillId = waybillId;
        params.shippingReqId = shippingReqId;

        DialogFragment shippingMarkDialog = ShippingMarkDialog.newInstance(params);
        shippingMarkDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_NoTitleDialog);
        // Closes this dialog before showing the mark dialog through the same fragment manager, so
        // only the new dialog is left on screen.
        dismiss();
        shippingMarkDialog.show(getFragmentManager(), "TAG.SHIPPING_MARK_DIALOG");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is read back from the arguments rather than kept from the factory call, so it
        // comes from the Bundle that was stored with setArguments.
        requisites = (ArrayList<ShippingRequisites>) getArguments().getSerializable("ARGUMENT_DATA");
        isSaved = getArguments().getBoolean("ARGUMENT_IS_SAVED");
        // Keeps this instance, with its list and adapter fields, across configuration changes
        // instead of rebuilding them.
        setRetainInstance(true);
        // The child fragment manager makes the page fragments belong to this dialog rather than to
        // the host.
        pagerAdapter = new RequisitesPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_shipping_requisites, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FloatingActionButton fab = view.findViewById(R.id.fb_action);
        // A saved list gets the delete icon and an unsaved one the save icon, but the click sends
        // the same result either way.
        fab.setImageResource(isSaved ? R.drawable.ic_delete_white_24dp : R.drawable.ic_save_white_24dp);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                data.putExtra("REQUEST_DATA", requisites);
                // A target fragment must have been set by the caller. The full list is returned
                // with RESULT_OK, not just the visible page.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                dismiss();
            }
        });

        view.findViewById(R.id.btn_shipped).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This check is required because viewPager is only assigned when the list is
                // non-empty. Without it, getCurrentItem would be called on a null field.
                if (requisites.isEmpty()) {
                    Toast.makeText(getActivity(), "Не найдены отгрузочные реквизиты", Toast.LENGTH_SHORT).show();
                    dismiss();
                    return;
                }

                // The pager position is used directly as a list index, matching how getItem builds
                // each page.
                ShippingRequisites req = requisites.get(viewPager.getCurrentItem());
                String address = req.getFormattedAddress("\n");
                String consignee = req.getConsignee();
                String shippingReqId = req.getId();
                // newInstance always stores these keys, so the defaults only apply when a value is
                // missing. A null waybill passed to newInstance, for example, is read here as
                // "unknown".
                Long skipId = getArguments().getLong("ARGUMENT_SKIP_ID", -1L);
                String waybill = getArguments().getString("ARGUMENT_WAYBILL", "unknown");
                String waybillId = getArguments().getString("ARGUMENT_WAYBILL_ID", "unknown");

                showShippingMark(address, consignee, skipId, waybill, waybillId, shippingReqId);
            }
        });

        if (!requisites.isEmpty()) {
            viewPager = view.findViewById(R.id.view_pager);
            viewPager.setAdapter(pagerAdapter);
        } else {
            view.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one ShippingRequisitesFragment per list entry, keyed by position, and saves page
     * state as the user swipes.
     */
    private class RequisitesPagerAdapter extends FragmentStatePagerAdapter {

        RequisitesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return requisites.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 of a three-item list gives the title "№1 из 3".
            return "№" + (position + 1) + " из " + getCount();
        }

        @Override
        public Fragment getItem(int position) {
            return ShippingRequisitesFragment.newInstance(requisites.get(position));
        }
    }
}
