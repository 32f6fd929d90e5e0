/*
 * Lets the user change a few settings from a dialog: whether the push-messaging key is sent,
 * screen orientation, and main or reserve server. Current values are read once from the activity's
 * AppPreferences when the view is built. The save button compares the widgets with those snapshots
 * and writes only what changed. Other buttons show the current Firebase messaging token in a toast
 * and open the system notification settings for this app.
 */
package ru.galvelor.drivermt;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import app.driver.ApiClient;

public class SettingsDialog extends DialogFragment {

    private CheckedTextView keyCheckbox;
    /**
     * Set to false once the key flag is already stored as true, so that flag can only go from
     * false to true.
     */
    private boolean canUncheck = true;

    public SettingsDialog() {
    }

    public static SettingsDialog newInstance() {
        SettingsDialog dialog = new SettingsDialog();
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_settings, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The hosting activity must be a BaseActivity; these finals are snapshots that the save
        // handler compares against.
        final AppPreferences settings = ((BaseActivity)getActivity()).appSettings;
        final boolean portraitOrientation = settings.getPortraitOrientation();
        final boolean fcmTokenRefreshed = settings.getFcmTokenRefreshed();
        // An exact string match with the main server address decides which radio button starts
        // checked; any other stored URL counts as the reserve server.
        final boolean isMainServer = settings.getBaseUrl().equals("https://api.server.example:8443/");

        keyCheckbox = view.findViewById(R.id.ctv_is_need_send);
        keyCheckbox.setChecked(fcmTokenRefreshed);
        if (fcmTokenRefreshed) {
            canUncheck = false;
        }

        keyCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CheckedTextView does not toggle itself on click, so the handler flips the state
                // by hand and dims the unchecked look to 0.7 alpha.
                if (!canUncheck) {
                    Toast.makeText(getActivity(), "Нельзя отменить отправку ключа", Toast.LENGTH_SHORT).show();
                } else {
                    if (keyCheckbox.isChecked()) {
                        keyCheckbox.setChecked(false);
                        keyCheckbox.setAlpha(0.7f);
                    } else {
                        keyCheckbox.setChecked(true);
                        keyCheckbox.setAlpha(1.0f);
                    }
                }

            }
        });

        final SwitchCompat orientationSwitch = view.findViewById(R.id.switch_orientation);

        orientationSwitch.setChecked(portraitOrientation);

        View btnShowKey = view.findViewById(R.id.ib_show);
        btnShowKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getToken is asynchronous; the toast is shown from the completion listener once
                // the task finishes.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> showTokenToast(task));
            }

            private void showTokenToast(Task<String> task) {
                // The dialog may be closed by now, so the toast takes the app's context.
                Context context = btnShowKey.getContext().getApplicationContext();
                Toast toast;
                // A failed task shows a fixed error text instead of calling getResult, which
                // throws for a failed task.
                if (!task.isSuccessful()) {
                    toast = Toast.makeText(context, "Ошибка при получении токена!!!", Toast.LENGTH_SHORT);
                }
                else {
                    String token = task.getResult();
                    toast = Toast.makeText(context, token, Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        });


        final RadioButton rbMainServer = view.findViewById(R.id.rb_main_server);
        final RadioButton rbReserveServer = view.findViewById(R.id.rb_reserve_server);
        if (isMainServer) {
            rbMainServer.setChecked(true);
        } else {
            rbReserveServer.setChecked(true);
        }

        View btnSubmit = view.findViewById(R.id.btn_save);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because unchecking is blocked when the flag started true, the only possible
                // change here is false to true, so true is written.
                if (fcmTokenRefreshed != keyCheckbox.isChecked()) {
                    ((BaseActivity) getActivity()).appSettings.setFcmTokenRefreshed(true);
                }
                // A changed orientation is saved, the dialog closed and the new orientation
                // requested; on this path the server buttons are not read, so a server change
                // needs a second save.
                if (portraitOrientation != orientationSwitch.isChecked()) {
                    settings.setPortraitOrientation(!portraitOrientation);
                    dismiss();
                    getActivity().setRequestedOrientation(orientationSwitch.isChecked() ?
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    // The URL is only rewritten when the selected button differs from the current
                    // server. setBaseUrl runs before recreateApi, so the new URL is already stored
                    // and cached when the API is rebuilt.
                    if (rbReserveServer.isChecked() && isMainServer) {
                        settings.setBaseUrl("https://api2.server.example:8443/");
                        ApiClient.recreateApi();
                    }
                    else if (rbMainServer.isChecked() && !isMainServer) {
                        settings.setBaseUrl("https://api.server.example:8443/");
                        ApiClient.recreateApi();
                    }
                    dismiss();
                }
            }
        });

        view.findViewById(R.id.btn_notification_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Links to this app's notification settings.
                Context c = getActivity();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                // From Android O on, the package goes in EXTRA_APP_PACKAGE; older versions take
                // the app_package and app_uid extras instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, c.getPackageName());
                } else {
                    intent.putExtra("app_package", c.getPackageName());
                    intent.putExtra("app_uid", c.getApplicationInfo().uid);
                }
                c.startActivity(intent);
            }
        });
    }


}
