/*
 * A dialog for choosing a date and time: a day from today to 14 days ahead, an hour, and a minute
 * in 15-minute steps. The starting Date comes from the arguments. onViewCreated builds the day
 * labels and then sets the three pickers, with the hour and minute taken from that Date and the
 * minute rounded up. Rounding the minute can move the hour forward, and the hour can move the day
 * forward. On confirm, buildDateTime turns the picker positions into a Date and sends it as a
 * fragment result to the parent FragmentManager.
 */
package ru.galvelor.drivermt;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.galvelor.drivermt.UI.NumberPicker;

public class TentativeLoadingTimeDialog extends DialogFragment {

    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    /**
     * Fifteen labels: index 0 is today and index i is i days after initialDate; the picker value
     * is used directly as the day offset.
     */
    private final String[] dayArray = new String[15];
    /**
     * Index equals the hour of day, so a picker value maps straight to an hour.
     */
    private final String[] hourArray = {"00", "01", "02", "03", "04", "05",
                                        "06", "07", "08", "09", "10", "11",
                                        "12", "13", "14", "15", "16", "17",
                                        "18", "19", "20", "21", "22", "23"};
    /**
     * Index times 15 gives the minute; for example, index 2 is 30.
     */
    private final String[] minuteArray = {"00", "15", "30", "45"};

    private final String[] weekdaysArray = new String[]{"вс", "пн", "вт", "ср", "чт", "пт", "сб"};
    private final String[] monthsArray = new String[]{"янв", "фев", "мар", "апр", "май", "июн",
                                                      "июл", "авг", "сен", "окт", "ноя", "дек"};

    /**
     * Read from the arguments in onCreate; it is the base for the day labels, the picker defaults
     * and the result.
     */
    private Date initialDate;

    private void incrementDay() {
        dayPicker.setValue(dayPicker.getValue() + 1);
    }

    /**
     * Used when minute rounding passes 45. Reaching 24, which is hourArray.length, also moves the
     * day picker forward.
     */
    private void incrementHour() {
        int valueToSet = hourPicker.getValue() + 1;
        hourPicker.setValue(valueToSet);
        if (valueToSet == hourArray.length) incrementDay();
    }

    /**
     * The day offset is added with Calendar.add, so month and year boundaries roll over. The hour
     * and minute then replace the time, and seconds and milliseconds are zeroed. For example,
     * offset 2, hour index 9 and minute index 2 give two days after initialDate at 09:30:00.000.
     */
    private Date buildDateTime(Date initialDate) {
        Calendar c = Calendar.getInstance(Locale.GERMANY);
        c.setTime(initialDate);

        int dayOffset = dayPicker.getValue();
        c.add(Calendar.DATE, dayOffset);

        int hour = Integer.parseInt(hourArray[hourPicker.getValue()]);
        c.set(Calendar.HOUR_OF_DAY, hour);

        int minute = Integer.parseInt(minuteArray[minutePicker.getValue()]);
        c.set(Calendar.MINUTE, minute);

        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTime();
    }

    private void fillDayArray(Date initialDate) {
        Calendar c = Calendar.getInstance(Locale.GERMANY);
        c.setTime(initialDate);

        dayArray[0] = "Сегодня";
        for (int i = 1; i < dayArray.length; i++) {
            c.add(Calendar.DATE, 1);
            // DAY_OF_WEEK runs from 1 to 7, so subtracting 1 indexes the array; Monday (2) gives
            // "пн". Each label is weekday, day of month and month abbreviation, ending with a dot.
            String weekday = weekdaysArray[c.get(Calendar.DAY_OF_WEEK) - 1]; // DAY_OF_WEEK is 1 for Sunday
            int date = c.get(Calendar.DAY_OF_MONTH);
            String month = monthsArray[c.get(Calendar.MONTH)]; // 0 is January
            dayArray[i] = weekday + " " + date + " " + month + ".";
        }
    }

    private void setupDayPicker(NumberPicker dayPicker) {
        dayPicker.setTypeface(Typeface.DEFAULT_BOLD);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(dayArray.length - 1);
        // Without wrapping, the wheel cannot jump from the last day back to today.
        dayPicker.setWrapSelectorWheel(false);
        dayPicker.setDisplayedValues(dayArray);
        dayPicker.setValue(0);
    }

    private void setupHourPicker(NumberPicker hourPicker, Date initialDate) {
        // Hours 0 to 23 in the default time zone line up with the hourArray indexes.
        int hour = initialDate.getHours();

        hourPicker.setTypeface(Typeface.DEFAULT_BOLD);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(hourArray.length - 1);
        hourPicker.setWrapSelectorWheel(true);
        hourPicker.setDisplayedValues(hourArray);
        hourPicker.setValue(hour);
    }

    private void setupMinutePicker(NumberPicker minutePicker, Date initialDate) {
        // округляем минуты вверх до следующего 15-минутного интервала
        int minutes = initialDate.getMinutes();
        // q is the index of the quarter that holds the current minute, and +1 moves to the next
        // one. At 37 minutes q is 2, so index 3 ("45") is chosen. At exactly 0 minutes index 1
        // ("15") is chosen. From 45 to 59 minutes the index reaches 4, equal to the array length,
        // which triggers incrementHour.
        int q = (minutes - minutes % 15) / 15;
        int minuteValueToSet = q + 1;

        if (minuteValueToSet == minuteArray.length) incrementHour();

        minutePicker.setTypeface(Typeface.DEFAULT_BOLD);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(minuteArray.length - 1);
        minutePicker.setWrapSelectorWheel(true);
        minutePicker.setDisplayedValues(minuteArray);
        minutePicker.setValue(minuteValueToSet);
    }

    /**
     * Stores the starting Date in the arguments so onCreate can read it back.
     */
    public static TentativeLoadingTimeDialog newInstance(Date currentDate) {
        Bundle args = new Bundle();
        args.putSerializable("ARGUMENT_CURRENT_DATE", currentDate);
        TentativeLoadingTimeDialog fragment = new TentativeLoadingTimeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        initialDate = (Date) args.getSerializable("ARGUMENT_CURRENT_DATE");

        // The style is set in onCreate so it takes effect before the dialog window is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_NoTitleDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_tentative_loading_time_dialog, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        dayPicker = rootView.findViewById(R.id.np_days);
        hourPicker = rootView.findViewById(R.id.np_hours);
        minutePicker = rootView.findViewById(R.id.np_minutes);

        // Must run before setupDayPicker, which passes dayArray to the picker as its displayed
        // values.
        fillDayArray(initialDate);

        setupDayPicker(dayPicker);
        setupHourPicker(hourPicker, initialDate);
        // Must follow setupHourPicker, because rounding may call incrementHour and move the hour
        // that was just set.
        setupMinutePicker(minutePicker, initialDate);

        final View confirmButton = rootView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Date is built from the pickers' current positions before the dialog is
                // dismissed.
                Date date = buildDateTime(initialDate);
                dismiss();

                // prepare the results
                Bundle result = new Bundle();
                result.putSerializable("REQUEST_DATA", date);
                // Any listener registered on the parent FragmentManager for
                // "TENTATIVE_LOADING_TIME" receives the chosen Date under "REQUEST_DATA".
                getParentFragmentManager().setFragmentResult(
                        "TENTATIVE_LOADING_TIME", result
                );
            }
        });
    }
}
