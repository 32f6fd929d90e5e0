/*
 * Shows a dispatcher's name and phone number passed in as arguments, and starts a direct call to
 * that number from the call button. If CALL_PHONE is denied at tap time, it is requested instead.
 * onCreate copies both argument strings into fields that the click listener and
 * onRequestPermissionsResult share. That way a call asked for before the grant goes out once the
 * grant arrives under request code 1. When no name was given, the dialog shows an empty state and
 * the button gets no listener.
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

public class DispatcherCallDialog extends DialogFragment {

    private final static String ARGUMENT_DISPATCHER = "ARGUMENT_DISPATCHER";
    private final static String ARGUMENT_DISPATCHER_TEL = "ARGUMENT_DISPATCHER_TEL";
    private String dispatcherName;
    private String dispatcherTel;

    /**
     * Wraps the number in a tel: URI and starts ACTION_CALL. Any exception from this, including a
     * SecurityException without the permission, is shown as a short toast.
     */
    private void callNumber(String dispatcherTel) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        try {
            intent.setData(Uri.fromParts("tel", dispatcherTel, null));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Некорректный номер", Toast.LENGTH_SHORT).show();
        }
    }

    public DispatcherCallDialog() {
    }

    /**
     * Either string may be null; a null name puts onViewCreated into its empty state.
     */
    public static DispatcherCallDialog newInstance(String dispatcherName, String dispatcherTel) {
        DispatcherCallDialog fragment = new DispatcherCallDialog();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_DISPATCHER, dispatcherName);
        args.putString(ARGUMENT_DISPATCHER_TEL, dispatcherTel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatcherName = getArguments().getString(ARGUMENT_DISPATCHER);
        dispatcherTel = getArguments().getString(ARGUMENT_DISPATCHER_TEL);
        // Retaining the instance keeps dispatcherTel in place through rotation, so a permission
        // result arriving afterwards can still dial it.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_dispatcher, container, false);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i("TAG", "Dialog DD: onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 pairs with the request in the click listener. An empty grantResults array from an
        // interrupted request counts as a refusal.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callNumber(dispatcherTel);
            } else {
                Toast.makeText(getActivity(), "Разрешение не получено, функция вызова работать не будет!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the name decides the branch. In the empty state the call button is merely dimmed to
        // 0.9 alpha and has no listener, so tapping it does nothing.
        if (dispatcherName == null) {
            view.findViewById(R.id.btn_call).setAlpha(0.9f);
            view.findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
        } else {
            TextView dispatcherNameView = view.findViewById(R.id.tv_dispatcher);
            TextView dispatcherTelView = view.findViewById(R.id.tv_dispatcher_tel);
            // The labels are filled only in this branch, so the empty state keeps whatever text
            // the layout defines.
            dispatcherNameView.setText(dispatcherName);
            dispatcherTelView.setText(dispatcherTel);

            view.findViewById(R.id.btn_call)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //Show the system dialog if necessary
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                                    == PackageManager.PERMISSION_DENIED) {
                                // Requesting through the fragment sends the result to this
                                // fragment's onRequestPermissionsResult, which places the call
                                // when granted.
                                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                            } else { //have
                                callNumber(dispatcherTel);
                            }
                        }
                    });
        }
    }
}
