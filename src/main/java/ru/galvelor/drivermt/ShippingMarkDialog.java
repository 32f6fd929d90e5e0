/*
 * Runs a non-cancelable dialog showing a shipment's address and consignee, where the driver marks
 * the shipment as shipped. The shipped button first calls checkLocationPermission, which makes
 * sure fine location permission is granted and location services are on. When both hold, or when
 * that check itself throws, the dialog shows a progress overlay and hands the parameters to
 * MainActivity.addShippingMark. hideProgress, hideAndDismiss and startLocationService are public
 * so the caller can finish the flow. startLocationService launches LocationIntentService with the
 * created mark's id and the skip number, then closes the dialog. ShippingMarkParams carries the
 * shipment fields into the fragment arguments as a Parcelable.
 */
package ru.galvelor.drivermt;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import androidx.core.content.ContextCompat;
import io.nlopez.smartlocation.SmartLocation;
import androidx.core.app.ActivityCompat;
import ru.galvelor.drivermt.api.response.ShippingMark;
import ru.galvelor.drivermt.location.LocationIntentService;
import app.driver.VibrationHelper;

public class ShippingMarkDialog extends DialogFragment {

    private final static String ARGUMENT_DIALOG_PARAM = "ARGUMENT_DIALOG_PARAM";
    private final static String STATE_ALERT_COUNT = "ShippingMarkDialog.STATE_ALERT_COUNT";
    /**
     * Intent extra keys under which startLocationService passes the mark id and the skip number.
     */
    private final static String EXTRA_SHIPPING_MARK_ID = "ru.galvelor.drivermt.EXTRA_SHIPPING_MARK_ID";
    private final static String EXTRA_SKIP_NUMBER = "ru.galvelor.drivermt.EXTRA_SKIP_NUMBER";

    /**
     * Marks that a request was made while the system asked for no rationale. A later check in the
     * same state sends the user to app settings, since the system prompt may no longer appear.
     */
    private boolean permissionRequested = false;
    private ShippingMarkParams params;
    private View darkView;
    private ProgressBar progressBar;
    /**
     * Counts taps on the alert's settings button. It is saved in onSaveInstanceState and restored
     * in onViewCreated.
     */
    private Integer alertCount;
    private Vibrator vibrator;

    /**
     * True while the progress overlay is visible; the dialog's back handler ignores back presses
     * while it is set.
     */
    private Boolean inProgress = false;

    public static class ShippingMarkParams implements Parcelable {
        String address;
        String consignee;
        Long skipNumber;
        String waybill;
        String waybillId;
        String shippingReqId;

        public ShippingMarkParams() {
        }

        /**
         * Fields are read in the exact order writeToParcel writes them. Changing one order without
         * the other shifts every later field.
         */
        protected ShippingMarkParams(Parcel in) {
            address = in.readString();
            consignee = in.readString();
            // readValue with Long's class loader pairs with writeValue, so a null skipNumber
            // survives the round trip.
            skipNumber = (Long) in.readValue(Long.class.getClassLoader());
            waybill = in.readString();
            waybillId = in.readString();
            shippingReqId = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(address);
            dest.writeString(consignee);
            dest.writeValue(skipNumber);
            dest.writeString(waybill);
            dest.writeString(waybillId);
            dest.writeString(shippingReqId);
        }

        public static final Creator<ShippingMarkParams> CREATOR = new Creator<ShippingMarkParams>() {
            @Override
            public ShippingMarkParams createFromParcel(Parcel in) {
                return new ShippingMarkParams(in);
            }

            @Override
            public ShippingMarkParams[] newArray(int size) {
                return new ShippingMarkParams[size];
            }
        };
    }

    private void notifyMainActivity(ShippingMarkParams params) {
        // The mark is forwarded only when an activity is attached and MainActivity.visible is set;
        // otherwise nothing is sent.
        if (getActivity() != null && MainActivity.visible) {
            ((MainActivity) getActivity()).addShippingMark(params);
        }
    }

    /**
     * Returns true only when fine location is granted and location services are enabled. Each
     * false path handles its own follow-up: a permission request, the settings screen, the
     * disabled-location alert, or a direct submission after a SmartLocation failure.
     */
    private boolean checkLocationPermission() {
        boolean permissionGranted = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (!permissionGranted) {
            // Trace with no rationale to show. The first denied tap sets permissionRequested and
            // requests. A second denied tap shows a toast, opens app settings and requests again.
            // When a rationale should be shown, the flag is left alone and only the request is
            // made.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                getActivity(), Manifest.permission.ACCESS_FINE_LOCATION
            )) {
                if (permissionRequested) {
                    Toast.makeText(getActivity(), "Дайте разрешение на местоположение!", Toast.LENGTH_LONG)
                        .show();
                    openAppSettings();
                }
                permissionRequested = true;
            }
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101
            );
            // The request ends this tap with false, so the user taps the shipped button again once
            // permission is given.
            return false;
        }
        SmartLocation smartLocation = SmartLocation.with(getContext().getApplicationContext());
        try {
            // permissionGranted is reused here to hold whether location services are enabled.
            permissionGranted = smartLocation.location().state().locationServicesEnabled();
        } catch (Exception e) {
            // If the services check throws, the mark is submitted anyway: progress shows and
            // MainActivity is notified. Returning false keeps the click listener from repeating
            // both steps.
            Toast.makeText(getContext(), "Ошибка при инициализации SmartLocation", Toast.LENGTH_SHORT).show();
            showProgress();
            notifyMainActivity(params);
            return false;
        }

        if (!permissionGranted) {
            showLocationDisabledDialog();
            return false;
        }

        return true;
    }

    /**
     * Hiding progress first clears inProgress and the overlay before the dialog goes away.
     */
    public void hideAndDismiss() {
        hideProgress();
        dismiss();
    }

    public static ShippingMarkDialog newInstance(ShippingMarkParams shippingMarkParams) {
        ShippingMarkDialog dialog = new ShippingMarkDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARGUMENT_DIALOG_PARAM, shippingMarkParams);
        dialog.setArguments(args);
        return dialog;
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Points the settings screen at this app's own package, where the location permission can
        // be granted by hand.
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 123);
    }

    private void showLocationDisabledDialog() {
        // Vibrates to draw attention, then shows an alert whose only button counts the tap and
        // opens the system location settings.
        VibrationHelper.vibratePattern(vibrator);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert
            .setTitle("Местоположение не доступно")
            .setMessage("На вашем устройстве выключена функция определения местоположения.\n\n" +
                "Включите ее, перейдя в настройки(кнопка ниже), и попробуйте снова.\n\n" +
                "ВАЖНО: 'Точность геолокации Google' должна быть включена!")
            .setPositiveButton("Перейти в настройки", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    // alertCount is set in onViewCreated, which runs before the shipped button can
                    // trigger this alert.
                    ++alertCount;
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    getActivity().startActivity(intent);
                }
            });
        alert.show();
    }

    private void showProgress() {
        inProgress = true;
        darkView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        inProgress = false;
        darkView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = getArguments().getParcelable(ARGUMENT_DIALOG_PARAM);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_NoTitleDialog);
        setRetainInstance(true);
        // Non-cancelable blocks touch-outside dismissal, but the Dialog subclass in onCreateDialog
        // still closes on back when nothing is in progress.
        setCancelable(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the settings-tap count across recreation; onViewCreated reads it back with a
        // default of 0.
        outState.putInt(STATE_ALERT_COUNT, alertCount);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Overriding onBackPressed replaces the default cancel behaviour, so back calls dismiss
        // directly whenever no request is in progress.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (!inProgress) {
                    dismiss();
                }
            }
        };
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_shipping_mark, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts at 0 on a fresh dialog and takes the saved count after recreation.
        alertCount = savedInstanceState != null ? savedInstanceState.getInt(STATE_ALERT_COUNT, 0) : 0;

        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        progressBar = view.findViewById(R.id.progress);
        darkView = view.findViewById(R.id.darkView);

        TextView addressView = view.findViewById(R.id.tv_address);
        TextView consigneeView = view.findViewById(R.id.tv_consignee);

        addressView.setText(params.address);
        consigneeView.setText(params.consignee);

        view.findViewById(R.id.btn_shipped).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Progress shows only after the check passes, so the overlay appears only when a
                // mark is actually sent.
                if (checkLocationPermission()) {
                    showProgress();
                    notifyMainActivity(params);
                }
            }
        });
    }

    /**
     * Takes the mark returned for this shipment and pairs its id with the skip number from params.
     * getActivity must be non-null here.
     */
    public void startLocationService(ShippingMark shippingMark) {
        Intent locationIntent = new Intent(getActivity(), LocationIntentService.class);
        locationIntent.putExtra(EXTRA_SHIPPING_MARK_ID, shippingMark.getId());
        locationIntent.putExtra(EXTRA_SKIP_NUMBER, params.skipNumber);
        getActivity().startService(locationIntent);
        this.dismiss();
    }
}
