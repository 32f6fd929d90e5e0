/*
 * Shows a contact's name and phone number and starts a direct phone call to that number when the
 * call button is tapped. If CALL_PHONE is denied at tap time, the click handler requests it
 * instead. The grant then arrives in onRequestPermissionsResult under request code 1. Both the
 * click handler and the permission callback end in callNumber, which dials the same number shown
 * in the phone label.
 */
package ru.galvelor.drivermt;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import androidx.core.content.ContextCompat;

public class ContactCallDialog extends DialogFragment {

    /**
     * Wraps the raw string in a tel: URI and starts an ACTION_CALL activity. Any exception from
     * building the URI or starting the call becomes a short toast instead of a crash. That
     * includes no handler for the intent and a SecurityException when the permission is absent.
     */
    private void callNumber(String tel) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        try {
            intent.setData(Uri.fromParts("tel", tel, null));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Некорректный номер", Toast.LENGTH_SHORT).show();
        }
    }

    public ContactCallDialog() {
    }

    public static ContactCallDialog newInstance() {
        ContactCallDialog fragment = new ContactCallDialog();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this fragment object across configuration changes such as
        // rotation, so it is not rebuilt from scratch.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.dialog_feedback, container, false);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i("TAG", "Dialog DD: onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request made in the click listener; results for other codes are
        // ignored. grantResults can be empty when the request is interrupted, so an empty array
        // counts as not granted.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callNumber("+70000000000");
            } else {
                Toast.makeText(getActivity(), "Разрешение не получено, функция вызова работать не будет!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView contactNameView = view.findViewById(R.id.tv_fio);
        TextView contactTelView = view.findViewById(R.id.tv_tel);
        contactNameView.setText("Петров Сергей");
        contactTelView.setText("+70000000000");

        view.findViewById(R.id.btn_call)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Show the system dialog if necessary
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                                == PackageManager.PERMISSION_DENIED) {
                            // Requesting through the fragment rather than the activity delivers
                            // the answer to this fragment's onRequestPermissionsResult, which then
                            // places the call.
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                        } else { //have
                            callNumber("+70000000000");
                        }
                    }
                });
    }
}
