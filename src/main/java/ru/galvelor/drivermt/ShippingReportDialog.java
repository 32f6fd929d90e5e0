/*
 * Lets the user pick one of the last twelve months on a number picker and opens the shipping
 * report for that month. setupMonthPicker builds twelve labels ending with the current month of
 * the passed date in the last slot; months from the previous year carry a year suffix. The
 * generate button turns the selected index into an offset back from the current month. It passes
 * that offset and the label to MainActivity.openShippingReport.
 */
package ru.galvelor.drivermt;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

import ru.galvelor.drivermt.UI.NumberPicker;

public class ShippingReportDialog extends DialogFragment {

    private final static String[] monthNames = {"Январь", "Февраль", "Март", "Апрель", "Май", "Июнь",
        "Июль", "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь"
    };
    private final static String ARGUMENT_CURRENT_DATE = "ARGUMENT_CURRENT_DATE";

    private Date currentDate;

    /**
     * Fills slots from the end. The current month back to January goes first, then December back
     * to the month after the current one, with the previous year appended. For April (month 3),
     * slots 8 to 11 become January to April and slots 0 to 7 become May to December of the
     * previous year. For December the first loop fills all twelve slots and the second does
     * nothing.
     */
    private void setupMonthPicker(NumberPicker monthPicker, Date currentDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        int currentMonth = calendar.get(Calendar.MONTH);

        String[] values = new String[12];
        int slot = monthNames.length - 1;
        for (int month = currentMonth; month >= 0; month--) {
            values[slot--] = monthNames[month];
        }
        int currentYear = calendar.get(Calendar.YEAR);
        for (int month = monthNames.length - 1; month > currentMonth; month--) {
            values[slot--] = monthNames[month] + ", " + (currentYear - 1) + "г.";
        }

        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(values);
        // The picker starts on the current month. With wrapping off, the oldest and the current
        // month are the two ends of the wheel.
        monthPicker.setValue(11);
        monthPicker.setWrapSelectorWheel(false);
        monthPicker.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public static ShippingReportDialog newInstance(Date date) {
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_CURRENT_DATE, date);
        ShippingReportDialog fragment = new ShippingReportDialog();
        fragment.setArguments(args);
        return fragment;
    }

    private void generateReport(String month, int monthOffset) {
        this.dismiss();
        ((MainActivity)getActivity()).openShippingReport(month, monthOffset);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        currentDate = (Date) getArguments().getSerializable(ARGUMENT_CURRENT_DATE);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_NoTitleDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_shipping_report, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final NumberPicker monthPicker = view.findViewById(R.id.np_month);
        setupMonthPicker(monthPicker, currentDate);

        view.findViewById(R.id.btn_generate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = monthPicker.getValue();
                String selectedMonth = monthPicker.getDisplayedValues()[index];
                // The offset is 11 minus the index, so index 11 gives 0 (the current month) and
                // index 0 gives 11 months back. The label passed along keeps any year suffix.
                generateReport(selectedMonth, monthNames.length - index - 1);
            }
        });
    }
}
