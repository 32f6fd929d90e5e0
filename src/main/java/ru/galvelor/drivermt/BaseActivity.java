/*
 * Base for the app's screens that talks to NetworkConnectionService and shows simple alert
 * dialogs. onCreate reads AppPreferences to fix the screen orientation, then registers a
 * ForwardingReceiver whose filter action is the concrete subclass's class name. Broadcasts with
 * that action go to this activity's IntentHandler methods. sendServiceRequest puts the same class
 * name on outgoing service intents. The receiver registered in onCreate is unregistered in
 * onDestroy, so the two must stay paired.
 */
package ru.galvelor.drivermt;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.api.ApiMethod;
import request.ServiceRequest;

import ru.galvelor.drivermt.api.NetworkConnectionService;

/**
 * Abstract, so each screen is a subclass; implementing IntentHandler lets the ForwardingReceiver
 * created in onCreate pass received intents back to this activity.
 */
abstract class BaseActivity extends AppCompatActivity implements IntentHandler {

    /**
     * Null until onCreate runs; RegistrationDialogFragment reads it by casting its host activity.
     */
    public AppPreferences appSettings;

    /**
     * Created and registered in onCreate, unregistered in onDestroy.
     */
    private ForwardingReceiver connectionReceiver;


    /**
     * The intent's action is the caller's class name and its MIME type is the ApiMethod's enum
     * name; the same class name is the action the receiver filter in onCreate listens for.
     */
    protected void sendServiceRequest(ApiMethod method, ServiceRequest params) {
        Intent intent = new Intent(this, NetworkConnectionService.class);
        intent.setAction(this.getClass().getName());
        intent.setType(method.name());
        intent.putExtra("RequestParam", params);
        startService(intent);
    }

    /**
     * Not cancelable, so back press and outside touches do not close it; only the OK button does.
     */
    protected void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("ОК", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    protected void showTitledMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("ОК", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * After the dialog closes, onBackPressed runs, so confirming the message also leaves the
     * current screen.
     */
    protected void showMessageThenBack(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
           .setCancelable(false)
           .setNegativeButton("ОК", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    onBackPressed();
               }
           });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    protected void showTitledMessageThenBack(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton("ОК", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        onBackPressed();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Unlike the other helpers, back press or an outside touch also closes this dialog.
     */
    protected void showCancelableTitledMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(true)
                .setNegativeButton("ОК", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appSettings = AppPreferences.getInstance(this);
        // Only portrait or landscape can result; a false preference forces landscape.
        int orientationMode = appSettings.getPortraitOrientation() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        // Set before super.onCreate, so the orientation request comes before the base class's own
        // setup.
        setRequestedOrientation(orientationMode);
        super.onCreate(savedInstanceState);


        // getClass() gives the runtime subclass, so each screen matches only broadcasts tagged
        // with its own name, the same value sendServiceRequest puts in the action.
        IntentFilter intentFilter = new IntentFilter(this.getClass().getName());
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        connectionReceiver = new ForwardingReceiver(this);

        // Android 13 and later accept an export flag; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(connectionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(connectionReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the registered receiver would outlive the destroyed activity.
        unregisterReceiver(connectionReceiver);
    }

}
