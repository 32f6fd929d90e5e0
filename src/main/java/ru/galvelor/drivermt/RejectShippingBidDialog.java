/*
 * Rejects a shipping bid from a dialog and hands the result to the hosting MainActivity. Pressing
 * Reject takes an optional message for the dispatcher, shows a progress overlay and requests a
 * location fix. On success the bid goes out through sendBid with status 2, with null driver, car
 * and loading time. On failure the shared failure counter grows and an alert offers the location
 * settings, adding a fixed-coordinate send from the third failure on. The busy flag keeps the back
 * button from closing the dialog while a send runs.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.galvelor.drivermt.api.response.ShippingBid;
import app.driver.LocationHelper;
import app.driver.VibrationHelper;

public class RejectShippingBidDialog extends DialogFragment {

    /**
     * Value for the status argument of setShippingBidStatus that marks a refusal;
     * AcceptShippingBidDialog uses 1 in that slot.
     */
    private static final Integer REJECT_TYPE = 2;

    private Vibrator vibrator;

    private ShippingBid shippingBid;
    private ProgressBar progressBar;
    private View overlay;
    private EditText messageInput;

    /**
     * True from showProgress until hideProgress; while true the back button leaves the dialog
     * open.
     */
    private Boolean busy = false;

    /**
     * Отправить отказ от заявки
     *
     * @param messageForDispatcher Сообщение диспетчеру
     */
    private void submitReject(final String messageForDispatcher) {
        // Unlike accepting, there is nothing to validate, so progress starts at once on every
        // press.
        showProgress();
        hideKeyboard();

        LocationHelper locationHelper = new LocationHelper();
        locationHelper.requestLocation(getActivity(), new LocationHelper.LocationCallback() {
            @Override
            public void onLocation(LocationHelper.GPSCoordinates coordinates) {
                // Longitude precedes latitude to match sendBid, which reorders them for
                // setShippingBidStatus; the four nulls are driver FIO, driver id, car id and car
                // number.
                sendBid(shippingBid.getId(), REJECT_TYPE, coordinates.longitude, coordinates.latitude, messageForDispatcher, null, null, null, null);
            }

            @Override
            public void onError() {
                // Увеличиваем счетчик неудачных попыток определения местоположения
                ShippingBidsFragment.locationFailureCount++;
                showLocationDisabledDialog(messageForDispatcher );
            }
        });
    }

    /**
     * Clears the progress so Reject can be pressed again, then builds the alert; the message is
     * kept only for the fallback send.
     */
    private void showLocationDisabledDialog(final String messageForDispatcher ) {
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
            // Added only when the shared counter is 3 or more, counting the failure just recorded.
            alert.setNegativeButton("У меня нет таких настроек",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which
                        ) {
                            // Sends fixed coordinates 0.1, 0.1 in place of a fix, without showing
                            // the progress overlay first.
                            sendBid(shippingBid.getId(), REJECT_TYPE, 0.1, 0.1, messageForDispatcher, null, null, null, null);
                        }
                    }
            );
        }
        alert.show();

    }

    /**
     * Clears busy and the overlay before closing, so the back button is not left blocked.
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
    private void sendBid(Integer id, Integer status, double longitude, double latitude, String description, String driverFio, String driverId, String carId, String carNumber) {
        // Передаем на главную activity, если она видима. Otherwise nothing is sent, and the dialog
        // is freed so the driver can send again.
        if (getActivity() != null) {
            // Reads the static MainActivity.visible flag and assumes the host is MainActivity; the
            // last argument, the loading time, is always null for a refusal, and after a hand-off
            // the progress stays until hideProgress or dismissDialog.
            if (MainActivity.visible) {
                ((MainActivity) getActivity()).setShippingBidStatus(id, status, latitude, longitude, description, driverFio, driverId, carId, carNumber, null);
            } else {
                hideProgress();
            }
        }
    }

    /**
     * Any NullPointerException, such as with no activity attached, is swallowed so the send goes
     * on.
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
     * The bid travels in the arguments Bundle under the key onCreate reads, so it survives
     * recreation.
     */
    public static RejectShippingBidDialog newInstance(ShippingBid shippingBid) {
        RejectShippingBidDialog d = new RejectShippingBidDialog();
        Bundle args = new Bundle();
        args.putParcelable("ARGUMENT_SHIPPING_BID", shippingBid);
        d.setArguments(args);
        return d;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shippingBid = getArguments().getParcelable("ARGUMENT_SHIPPING_BID");

        // Keeps this instance, and with it shippingBid, across configuration changes.
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back button is routed through busy so it cannot close the dialog during a send.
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
        View v = inflater.inflate(R.layout.dialog_shipping_bid_reject, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        progressBar = v.findViewById(R.id.progress);
        overlay = v.findViewById(R.id.darkView);
        TextView shippingBidIdTextView = v.findViewById(R.id.tv_shipping_bid_number);
        Button rejectButton = v.findViewById(R.id.btn_reject);
        messageInput = v.findViewById(R.id.et_message_for_dispatcher);

        shippingBidIdTextView.setText("№" + shippingBid.getId() + " на " + shippingBid.getDate());

        rejectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String message = messageInput.getText().toString().trim();
                // A blank or whitespace-only message is sent as null.
                message = TextUtils.isEmpty(message) ? null : message;
                submitReject(message);
            }
        });
    }
}
