/*
 * Lets the user choose a since/by date range through two tappable labels and passes it on when
 * Apply is tapped. Each label opens a material date picker for one end of the range. The initial
 * dates arrive as Serializable arguments; onCreate also keeps a copy of the initial by date as a
 * fixed upper cap. showDatePicker bounds each picker relative to the other end of the range.
 * onDateSet writes the picked day into the matching field and label, telling the two ends apart by
 * a boolean stored in the picker's own arguments. Apply sends both dates to
 * MainActivity.loadShippingHistory.
 */
package ru.galvelor.drivermt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;

public class DateRangeDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Key of the boolean placed in each picker's arguments, so onDateSet can tell which end of the
     * range a result belongs to.
     */
    private final static String BUNDLE_IS_DATE_SINCE = "BUNDLE_IS_DATE_SINCE";
    private final static String TAG_DATE_PICKER_DIALOG = "TAG_DATA_PICKER_DIALOG";
    private final static String ARGUMENT_DATE_SINCE = "ARGUMENT_DATE_SINCE";
    private final static String ARGUMENT_DATE_BY = "ARGUMENT_DATE_BY";

    private Date sinceDate;
    private Date byDate;
    private TextView sinceView;
    private TextView byView;
    /**
     * Copy of the by date as received in the arguments; it caps every later choice of the by date.
     */
    private Calendar byDateLimit;

    public DateRangeDialog() {
    }

    /**
     * Both dates must be non-null, because onCreate passes the by date to Calendar.setTime and
     * onCreateView formats both.
     */
    public static DateRangeDialog newInstance(Date sinceDate, Date byDate) {
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_DATE_SINCE, sinceDate);
        args.putSerializable(ARGUMENT_DATE_BY, byDate);
        DateRangeDialog fragment = new DateRangeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends both ends as epoch milliseconds. The dialog is closed even when no activity is
     * attached and nothing is sent.
     */
    private void onApplyClicked() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).loadShippingHistory(sinceDate.getTime(), byDate.getTime());
        }
        getDialog().dismiss();
    }


    private void showDatePicker(Date date, boolean isSinceDate) {
        // This calendar is reused for a bound after the start date is read from it.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // The picker opens on the field's current value. Calendar.MONTH is zero-based, which is
        // the form the picker takes.
        DatePickerDialog datePicker = DatePickerDialog.newInstance(
            this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
        );

        datePicker.setVersion(DatePickerDialog.Version.VERSION_2);

        // maxDate ends up as the later bound, calendar as the earlier one
        Calendar maxDate = Calendar.getInstance();
        // For the since end, the earliest allowed day is two weeks before the current by date and
        // the latest is the by date. For example, a by date of 20 March allows 6 March through 20
        // March.
        if (isSinceDate) {
            maxDate.setTime(byDate);
            calendar.setTime(byDate);
            calendar.add(Calendar.WEEK_OF_YEAR, -2);
        } else {
            calendar.setTime(sinceDate);
            // For the by end, the earliest allowed day is the since date. The latest is the since
            // date plus two weeks, or the cap if that is sooner. With since 1 March and a cap of
            // 10 March, 15 March passes the cap, so the limit is 10 March. With since 1 February,
            // the limit is 15 February.
            calendar.add(Calendar.WEEK_OF_YEAR, 2);
            // byDateLimit is the by date from onCreate, not the current byDate, so the by end
            // can never move past its initial value.
            if (calendar.compareTo(byDateLimit) >= 0) {
                calendar.setTime(sinceDate);
                maxDate.setTime(byDateLimit.getTime());
            } else {
                maxDate.setTime(calendar.getTime());
                calendar.setTime(sinceDate);
            }
        }

        datePicker.setMaxDate(maxDate);
        // Both setters are called after the branch, so calendar and maxDate hold their final
        // bounds here.
        datePicker.setMinDate(calendar);

        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_IS_DATE_SINCE, isSinceDate);
        // onDateSet reads this flag back from the picker instance that delivered the result.
        datePicker.setArguments(bundle);
        datePicker.dismissOnPause(true);
        datePicker.show(getActivity().getSupportFragmentManager(), TAG_DATE_PICKER_DIALOG);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // A result from a picker without the flag only shows a toast and changes neither date.
        if (view.getArguments().containsKey(BUNDLE_IS_DATE_SINCE)) {
            boolean isSinceDate = view.getArguments().getBoolean(BUNDLE_IS_DATE_SINCE);
            if (isSinceDate) {
                // The label is day.month.two-digit year without zero padding. monthOfYear is
                // zero-based, hence the +1, so 5 March 2024 becomes 5.3.24. The Date constructor
                // takes years since 1900 and yields local midnight of that day.
                sinceView.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + (year - 2000));
                sinceDate = new Date(year - 1900, monthOfYear, dayOfMonth);
            } else {
                byView.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + (year - 2000));
                byDate = new Date(year - 1900, monthOfYear, dayOfMonth);
            }
        } else {
            Toast.makeText(getActivity(), "Неизвестное назначение даты!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields start from the arguments and are then overwritten only by onDateSet.
        sinceDate = (Date) getArguments().getSerializable(ARGUMENT_DATE_SINCE);
        byDate = (Date) getArguments().getSerializable(ARGUMENT_DATE_BY);
        byDateLimit = Calendar.getInstance();
        byDateLimit.setTime(byDate);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_NoTitleDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_date_range, container);

        sinceView = view.findViewById(R.id.tv_date_since);
        byView = view.findViewById(R.id.tv_date_by);

        // Same d.m.yy format as onDateSet. getYear counts from 1900, so adding 1900 and
        // subtracting 2000 leaves a two-digit year for dates in the 2000s.
        sinceView.setText(sinceDate.getDate() + "." + (sinceDate.getMonth() + 1) + "." + (sinceDate.getYear() + 1900 - 2000));
        byView.setText(byDate.getDate() + "." + (byDate.getMonth() + 1) + "." + (byDate.getYear() + 1900 - 2000));

        sinceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing the field's current value makes the picker open on the most recently
                // chosen day.
                showDatePicker(sinceDate, true);
            }
        });

        byView
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDatePicker(byDate, false);
                }
            });

        view.findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onApplyClicked();
            }
        });

        return view;
    }
}
