/*
 * A dialog that shows a vehicle's plate and its last recorded odometer reading, takes a new
 * reading, and passes it to MainActivity.sendMileage after validation. newInstance stores the
 * vehicle and last reading as Serializable arguments, which onCreate reads back into fields used
 * by onViewCreated and submitMileage. When a last reading exists, a text watcher shows the running
 * difference as a suffix. On submit, empty or zero input and readings below the last one are
 * rejected with vibration and a field error. Accepted readings raise the overlay and set sending,
 * which blocks back presses until hideProgress or dismissDialog runs.
 */
package ru.galvelor.drivermt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.galvelor.drivermt.api.response.AvailableAuto;
import ru.galvelor.drivermt.api.response.LastMileage;

public class MileageDialog extends DialogFragment {
    private AvailableAuto auto;
    private LastMileage lastMileage;
    private TextInputEditText currentMileageInput;
    private ProgressBar progressBar;
    private Boolean sending = false;
    private View darkView;
    private Vibrator vibrator;

    private void vibrateError() {
        // The pattern alternates off and on durations: no delay, 100 ms on, 50 ms off, 100 ms on,
        // then zero-length entries. A repeat index of -1 plays it once.
        long[] pattern = {0, 100, 50, 100, 0, 0, 0};
        vibrator.vibrate(pattern, -1);
    }


    private void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(currentMileageInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (NullPointerException ex) {
            //Do nothing
        }
    }


    private void onSendClick(View view) {
        // Empty text becomes 0, which submitMileage treats as a missing reading. Integer.parseInt
        // throws NumberFormatException for text that is not a whole number within int range.
        int newMileage = currentMileageInput.getText().toString().isEmpty() ? 0 : Integer.parseInt(currentMileageInput.getText().toString());
        submitMileage(newMileage);
    }


    public static MileageDialog newInstance(AvailableAuto auto, LastMileage lastMileage) {
        Bundle b = new Bundle();
        b.putSerializable("ARG_CURRENT_AUTO", auto);
        b.putSerializable("ARG_CURRENT_MILEAGE", lastMileage);

        MileageDialog dialog = new MileageDialog();
        dialog.setArguments(b);
        return dialog;
    }


    private void submitMileage(int newMileage) {
        // Zero counts as "not filled in" rather than as a real reading.
        if (newMileage == 0) {
            vibrateError();
            hideKeyboard();
            currentMileageInput.setError("Заполните показания!");
            return;
        }

        // A reading equal to the last one is accepted, and any reading is accepted when there is
        // no previous one. For example, with a last reading of 120000, 120000 passes, while 119500
        // goes to the error branch.
        if (this.lastMileage == null || this.lastMileage.getMileage() <= newMileage) {
            showProgress();
            hideKeyboard();

            // If the fragment is detached, the overlay raised above remains and sending stays
            // true.
            if (getActivity() == null)
                return;
            if (MainActivity.visible)
                ((MainActivity) getActivity()).sendMileage(newMileage);
        } else {
            vibrateError();
            hideKeyboard();
            currentMileageInput.setError("Отрицательный пробег!");
        }
    }


    private void showProgress() {
        sending = true;
        darkView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }


    public void dismissDialog() {
        hideProgress();
        dismiss();
    }


    public void hideProgress() {
        sending = false;
        darkView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These reads assume the dialog was built through newInstance. Without arguments,
        // getArguments() is null and this throws.
        auto = (AvailableAuto) getArguments().getSerializable("ARG_CURRENT_AUTO");
        lastMileage = (LastMileage) getArguments().getSerializable("ARG_CURRENT_MILEAGE");

        //Retain this fragment across configuration changes
        setRetainInstance(true);
        // This disables the framework's cancel on back and outside touch, but the overridden
        // onBackPressed still calls dismiss() whenever sending is false.
        setCancelable(false);
        // The style must be set here, before onCreateDialog, because that method reads it through
        // getTheme().
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_NoTitleDialog);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // The same guard as in the job request dialog: back closes the dialog only when no
                // submission is pending.
                if (!sending) dismiss();
            }
        };

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_mileage, container, false);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // vibrateError depends on this field, so it only works after the view has been created.
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/RoadNumbers.ttf");
        progressBar = view.findViewById(R.id.progress);
        darkView = view.findViewById(R.id.darkView);

        AutoCompleteTextView number = view.findViewById(R.id.tv_number);
        AutoCompleteTextView region = view.findViewById(R.id.tv_region);

        number.setTypeface(typeface);
        region.setTypeface(typeface);

        // auto comes from the arguments and must be non-null here.
        number.setText(auto.getNumber());
        region.setText(auto.getRegionNumber());

        TextInputEditText lastMileageInput = view.findViewById(R.id.et_last_mileage);
        currentMileageInput = view.findViewById(R.id.et_current_mileage);

        // The live difference suffix is wired only when a previous reading exists.
        if (this.lastMileage != null) {
            int lastValue = this.lastMileage.getMileage();
            // lastValue is captured by the watcher below, so later changes to lastMileage do not
            // affect the suffix.
            lastMileageInput.setText(lastValue + "");
            TextInputLayout layoutLast = view.findViewById(R.id.til_last_mileage);
            TextView fioView = view.findViewById(R.id.tv_fio);
            // The previous reading's date is shown as a suffix beside the old value, and the name
            // goes to tv_fio.
            layoutLast.setSuffixText("от " + this.lastMileage.getDate() + "\nпо МСК");
            fioView.setText(this.lastMileage.getFio() + "");

            final TextInputLayout layoutCurrent = view.findViewById(R.id.til_current_mileage);
            this.currentMileageInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }


                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }


                @Override
                public void afterTextChanged(Editable s) {
                    // The text is parsed on every edit, and an empty field counts as 0.
                    int currentValue = s.toString().isEmpty() ? 0 : Integer.parseInt(s.toString());

                    // Gaps over 10000 km clear the suffix. This hides it while a number is only
                    // partly typed: with a last reading of 50000, typing "5" gives a gap of 49995
                    // and shows nothing, while 50350 shows "+350км.".
                    if (Math.abs(currentValue - lastValue) > 10000)
                        layoutCurrent.setSuffixText("");
                    else {
                        // Readings below the last one show a minus difference, for example 49800
                        // against 50000 gives "-200км.".
                        if (currentValue >= lastValue)
                            layoutCurrent.setSuffixText("+" + (currentValue - lastValue) + "км.");
                        else
                            layoutCurrent.setSuffixText("-" + (lastValue - currentValue) + "км.");
                    }
                }
            });

        } else {
            // Without a previous reading, only a dash placeholder is shown, and no watcher or
            // suffix is set up.
            lastMileageInput.setText("------");
        }

        view.findViewById(R.id.btn_send)
                .setOnClickListener(this::onSendClick);

    }
}
