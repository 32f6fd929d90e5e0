/*
 * Accepts a shipping bid from a dialog and hands the result to the hosting MainActivity.
 * Organizers first pick a driver, then one of that driver's cars, in two linked spinners, and
 * every user must pick a tentative loading time through a child picker dialog. Pressing Accept
 * checks these choices, shows a progress overlay, requests a location fix and, on success,
 * forwards the bid with status 1 through sendBid. When location fails, a shared failure counter
 * grows and an alert offers the location settings. From the third failure on, it also offers
 * sending with fixed coordinates. The busy flag ties the overlay to the back button so the dialog
 * cannot be closed mid-send.
 */
package ru.galvelor.drivermt;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentResultListener;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.shipping.UserRole;
import ru.galvelor.drivermt.api.response.AvailableDriver;
import ru.galvelor.drivermt.api.response.DriverCar;
import ru.galvelor.drivermt.api.response.ShippingBid;
import app.driver.LocationHelper;
import app.driver.MediaUtils;
import app.driver.VibrationHelper;

public class AcceptShippingBidDialog extends DialogFragment {

    /**
     * Value for the status argument of setShippingBidStatus that marks an acceptance;
     * RejectShippingBidDialog passes 2 in the same slot.
     */
    private static final Integer ACCEPT_TYPE = 1;

    private Vibrator vibrator;

    private ShippingBid shippingBid;
    /**
     * Backing list of the driver spinner, indexed directly by spinner position in the selection
     * listener; it is a copy of the argument list, with placeholderDriver at index 0 when more
     * than one driver was given.
     */
    private ArrayList<AvailableDriver> drivers;
    /**
     * Placeholders are told apart from real entries only by their id "-1", so any real driver or
     * car with that id would count as not chosen.
     */
    private DriverCar placeholderCar;
    private AvailableDriver placeholderDriver;
    private ProgressBar progressBar;
    private View overlay;
    private EditText messageInput;
    private Spinner driverSpinner;
    private Spinner carSpinner;
    private EditText loadingTimeInput;
    private UserRole userRole;

    /**
     * True from showProgress until hideProgress; while true the back button leaves the dialog
     * open.
     */
    private Boolean busy = false;

    /**
     * Отправить принятия заявки
     *
     * @param messageForDispatcher Сообщение диспетчеру
     */
    private void submitAccept(final String messageForDispatcher, final String tentativeLoadingTime) {
        // These stay null for non-organizers, who send no driver or car.
        String driverFio = null;
        String driverId = null;
        String carId = null;
        String carNumber = null;

        if (UserRole.isOrganizer(userRole)) {
            AvailableDriver selectedDriver = (AvailableDriver) driverSpinner.getSelectedItem();
            // The placeholder is only at the top when there is more than one driver. With a single
            // driver that driver is selected and passes this check. With none, nothing is selected.
            if (selectedDriver == null || selectedDriver.getDriverId().equals(placeholderDriver.getDriverId())) {
                Toast.makeText(getContext(), "Выберите водителя!", Toast.LENGTH_SHORT).show();
                VibrationHelper.vibratePattern(vibrator);
                return;
            }
            driverFio = selectedDriver.getDriverFio();
            driverId = selectedDriver.getDriverId();

            // The car spinner's contents were rebuilt for the currently selected driver by the
            // driver spinner listener.
            DriverCar selectedCar = (DriverCar) carSpinner.getSelectedItem();
            // A driver without cars leaves nothing selected.
            if (selectedCar == null || selectedCar.getId().equals(placeholderCar.getId())) {
                Toast.makeText(getContext(), "Выберите авто!", Toast.LENGTH_SHORT).show();
                VibrationHelper.vibratePattern(vibrator);
                return;
            }
            carId = selectedCar.getId();
            carNumber = selectedCar.getFullNumber();
        }

        // Validation failures above return before this point, so busy is set only once a send is
        // really under way; the location error path clears it again in showLocationDisabledDialog.
        showProgress();
        hideKeyboard();

        // The anonymous callback may capture only effectively final locals, hence these copies of
        // the values chosen above.
        final String finalCarNumber = carNumber;
        final String finalCarId = carId;
        final String finalDriverId = driverId;
        final String finalDriverFio = driverFio;
        LocationHelper locationHelper = new LocationHelper();
        locationHelper.requestLocation(getActivity(), new LocationHelper.LocationCallback() {
            @Override
            public void onLocation(LocationHelper.GPSCoordinates coordinates) {
                // Longitude is passed before latitude to match sendBid's parameter order; sendBid
                // swaps them when calling setShippingBidStatus.
                sendBid(shippingBid.getId(), ACCEPT_TYPE, coordinates.longitude, coordinates.latitude, messageForDispatcher, finalDriverFio, finalDriverId, finalCarId, finalCarNumber, tentativeLoadingTime);
            }

            @Override
            public void onError() {
                // Увеличиваем счетчик неудачных попыток определения местоположения
                ShippingBidsFragment.locationFailureCount++;
                showLocationDisabledDialog(messageForDispatcher, finalDriverFio, finalDriverId, finalCarId, finalCarNumber, tentativeLoadingTime);
            }
        });
    }

    /**
     * Hides the progress so the user can press Accept again after fixing settings; the bid values
     * are passed in only so the fallback button can send the same acceptance.
     */
    private void showLocationDisabledDialog(final String messageForDispatcher, final String driverFio, final String driverId, final String carId, final String carNumber, final String tentativeLoadingTime) {
        VibrationHelper.vibratePattern(vibrator);
        hideProgress();
        //Show this message then no config location service in gps
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert
                .setTitle("Местоположение не доступно")
                .setMessage(

                        new StringBuilder()
                                .append("На вашем устройстве выключена функция определения местоположения.\n\n")
                                .append("Включите ее, перейдя в настройки(кнопка ниже), и попробуйте снова.\n\n")
                                .append("ВАЖНО: 'Точность геолокации Google' должна быть включена!")
                                .toString()
                )
                .setPositiveButton("Перейти в настройки", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // навигация в настройки местоположения
                        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        getActivity().startActivity(i);

                    }
                });

        // После нескольких неудач разрешаем отправку без координат
        if (ShippingBidsFragment.locationFailureCount > 2) {
            // The counter is raised before this dialog is built, so a count of 3 or more adds this
            // button and a count of 2 does not.
            alert.setNegativeButton("У меня нет таких настроек",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which
                        ) {
                            // Sends fixed coordinates 0.1, 0.1 in place of a fix; showProgress is
                            // not called on this path, so busy stays false during the send.
                            sendBid(shippingBid.getId(), ACCEPT_TYPE, 0.1, 0.1, messageForDispatcher, driverFio, driverId, carId, carNumber, tentativeLoadingTime);
                        }
                    }
            );
        }
        alert.show();

    }

    private void showTentativeTimePicker() {
        // getTime returns the current instant, which the locale does not change; the picker
        // answers through the result listener registered on this same child fragment manager in
        // onViewCreated.
        TentativeLoadingTimeDialog dialog = TentativeLoadingTimeDialog.newInstance(Calendar.getInstance(Locale.GERMANY).getTime());
        dialog.show(getChildFragmentManager(), "TentativeLoadingTimeDialog");
    }

    /**
     * Clears busy and the overlay before closing, so the dialog never closes with the back button
     * still blocked.
     */
    public void dismissDialog() {
        hideProgress();
        dismiss();
    }

    /**
     * Показать прогрессбар
     */
    private void showProgress() {
        busy = true;
        overlay.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

    }

    public void hideProgress() {
        busy = false;
        overlay.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Отправить заявку на главную activity
     */
    private void sendBid(Integer id, Integer status, double longitude, double latitude, String description, String driverFio, String driverId, String carId, String carNumber, String tentativeLoadingTime) {
        // Передаем на главную activity, если она видима. Otherwise nothing is sent, and the dialog
        // is freed so the driver can send again.
        if (getActivity() != null) {
            // MainActivity.visible is a static flag read at send time, and the cast assumes the
            // host activity is MainActivity; after a successful hand-off nothing here hides the
            // progress, which stays up until hideProgress or dismissDialog is called.
            if (MainActivity.visible) {
                ((MainActivity) getActivity()).setShippingBidStatus(id, status, latitude, longitude, description, driverFio, driverId, carId, carNumber, tentativeLoadingTime);
            } else {
                hideProgress();
            }
        }
    }

    /**
     * Swallows any NullPointerException, for example with no activity attached, so a missing
     * keyboard never stops the send.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(messageInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (NullPointerException e) {
            // ignored
        }
    }

    /**
     * Shows each car's full number in the closed spinner; only getView is overridden, so dropdown
     * rows come from ArrayAdapter's default binding, which puts the item's toString into
     * R.id.spinner_text.
     */
    private class CarSpinnerAdapter extends ArrayAdapter<DriverCar> {

        private Context context;
        private int layoutRes;

        CarSpinnerAdapter(Context context, int layoutRes, List<DriverCar> items) {
            super(context, layoutRes, R.id.spinner_text, items);
            this.layoutRes = layoutRes;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DriverCar item = getItem(position);

            CarItemHolder holder;

            // A holder is made once per inflated row and kept in its tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(layoutRes, parent, false);
                holder = new CarItemHolder();
                holder.label = convertView.findViewById(R.id.spinner_text);
                convertView.setTag(holder);
            } else {
                holder = (CarItemHolder) convertView.getTag();
            }

            holder.label.setText(item.getFullNumber());

            return convertView;
        }

        private class CarItemHolder {
            TextView label;
        }
    }

    /**
     * Same binding as CarSpinnerAdapter, showing the driver's FIO in the closed spinner while
     * dropdown rows use the item's toString.
     */
    private class DriverSpinnerAdapter extends ArrayAdapter<AvailableDriver> {

        private Context context;
        private int layoutRes;

        DriverSpinnerAdapter(Context context, int layoutRes, List<AvailableDriver> items) {
            super(context, layoutRes, R.id.spinner_text, items);
            this.layoutRes = layoutRes;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AvailableDriver item = getItem(position);

            DriverItemHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(layoutRes, parent, false);
                holder = new DriverItemHolder();
                holder.label = convertView.findViewById(R.id.spinner_text);
                convertView.setTag(holder);
            } else {
                holder = (DriverItemHolder) convertView.getTag();
            }

            holder.label.setText(item.getDriverFio());

            return convertView;
        }

        private class DriverItemHolder {
            TextView label;
        }
    }

    /**
     * The values travel in the arguments Bundle under keys that onCreate reads back, so they
     * survive the fragment being recreated.
     */
    public static AcceptShippingBidDialog newInstance(ShippingBid shippingBid, ArrayList<AvailableDriver> availableDrivers, UserRole userRole) {
        AcceptShippingBidDialog d = new AcceptShippingBidDialog();
        Bundle args = new Bundle();
        args.putParcelable("ARGUMENT_SHIPPING_BID", shippingBid);
        args.putParcelableArrayList("ARGUMENT_AVAILABLE_DRIVERS", availableDrivers);
        args.putSerializable("ARGUMENT_USER_ROLE", userRole);
        d.setArguments(args);
        return d;
    }

    @Override
    public void onCreate( final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shippingBid = getArguments().getParcelable("ARGUMENT_SHIPPING_BID");
        ArrayList<AvailableDriver> availableDrivers = getArguments().getParcelableArrayList("ARGUMENT_AVAILABLE_DRIVERS");

        // Copying keeps the placeholder out of the argument list; with setRetainInstance below,
        // onCreate is not repeated on configuration changes, so the placeholder is inserted once.
        drivers = new ArrayList<>(availableDrivers);
        userRole = (UserRole) getArguments().getSerializable("ARGUMENT_USER_ROLE");

        // Example: drivers [A, B] become [placeholder, A, B] with the placeholder preselected; [A]
        // stays [A] with A preselected; an empty list leaves the spinner empty, and submitAccept
        // then reports that no driver is chosen.
        placeholderDriver = new AvailableDriver("Выберите водителя", "-1");
        placeholderCar = new DriverCar("-1", "Выберите", "авто");

        // Пункт-заглушка нужен только при выборе из нескольких водителей
        if (drivers.size() > 1) {
            drivers.add(0, placeholderDriver);
        }

        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_NoTitleDialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back button is routed through busy so it cannot close the dialog while a send is in
        // progress.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (!busy) // пока идет отправка, диалог не закрывается
                    dismiss();
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_shipping_bid_accept, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        progressBar = v.findViewById(R.id.progress);
        overlay = v.findViewById(R.id.darkView);
        TextView shippingBidIdTextView = v.findViewById(R.id.tv_shipping_bid_number);
        Button acceptButton = v.findViewById(R.id.btn_accept);
        messageInput = v.findViewById(R.id.et_message_for_dispatcher);
        driverSpinner = v.findViewById(R.id.spr_drivers);
        carSpinner = v.findViewById(R.id.spr_cars);
        final TextInputLayout loadingTimeLayout = v.findViewById(R.id.til);

        // Only organizers see the driver and car pickers; for other roles submitAccept skips their
        // checks and sends no driver or car.
        if (UserRole.isOrganizer(userRole)) {
            v.findViewById(R.id.ll_dispatcher_mode).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.ll_dispatcher_mode).setVisibility(View.GONE);
        }

        DriverSpinnerAdapter driverSpinnerAdapter = new DriverSpinnerAdapter(getActivity(), R.layout.spiner_item_driver, drivers);
        driverSpinner.setAdapter(driverSpinnerAdapter);
        // Position 0 is the placeholder when there are several drivers, otherwise the only driver.
        driverSpinner.setSelection(0);

        shippingBidIdTextView.setText("№" + shippingBid.getId() + " на " + shippingBid.getDate());

        acceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String message = messageInput.getText().toString().trim();
                // A blank or whitespace-only message is sent as null instead of an empty string.
                message = TextUtils.isEmpty(message) ? null : message;

                Date loadingTime = null;
                // The Date comes only from the tag, which the picker's result listener sets; the
                // text field is display only, so a time typed by other means would not count.
                if (loadingTimeInput.getTag() != null && loadingTimeInput.getTag() instanceof Date) {
                    loadingTime = (Date) loadingTimeInput.getTag();
                }

                if (loadingTime == null) {
                    VibrationHelper.vibratePattern(vibrator);
                    loadingTimeLayout.setError("Укажите ориентировочное время!");
                    return;
                }

                // The Date is formatted to a string here, and that string is what reaches sendBid.
                submitAccept(message, MediaUtils.formatDate(loadingTime));
            }
        });

        driverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<DriverCar> cars;
                CarSpinnerAdapter carSpinnerAdapter;
                // Example: the placeholder driver gives [placeholderCar], so submit asks for a
                // car; a driver with cars [X, Y] gives [placeholderCar, X, Y]; one with [X] gives
                // [X] already selected; a driver with no cars gives an empty list.
                if (drivers.get(position).getDriverId().equals(placeholderDriver.getDriverId())) {
                    cars = new ArrayList<>();
                    cars.add(0, placeholderCar);
                    carSpinnerAdapter = new CarSpinnerAdapter(getActivity(), R.layout.spiner_item_driver, cars);

                } else {
                    // Copied so the placeholder insertion leaves the driver's own car list
                    // unchanged.
                    cars = new ArrayList<>(drivers.get(position).getCars());
                    if (cars.size() > 1) {
                        cars.add(0, placeholderCar);
                    }
                    carSpinnerAdapter = new CarSpinnerAdapter(getActivity(), R.layout.spiner_item_driver, cars);

                }
                // A fresh adapter on each driver change resets the car selection to its first
                // entry, so a car from the previous driver never stays selected.
                carSpinner.setAdapter(carSpinnerAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        loadingTimeInput = v.findViewById(R.id.et_tentative_loading_time);
        loadingTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTentativeTimePicker();
            }
        });
        // Registered with this fragment as lifecycle owner, so results are delivered only while it
        // is at least started.
        getChildFragmentManager().setFragmentResultListener("TENTATIVE_LOADING_TIME", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(String requestKey, Bundle bundle) {
                Date loadingTime = (Date) bundle.getSerializable("REQUEST_DATA");
                loadingTimeInput.setText(MediaUtils.formatDate(loadingTime));
                // The tag is set alongside the text because the Accept handler reads the Date from
                // the tag, and clearing the error removes the earlier "pick a time" warning.
                loadingTimeInput.setTag(loadingTime);
                loadingTimeLayout.setError(null);
            }
        });
    }
}
