/*
 * A dialog where the user types a message and taps send, which forwards the text to the hosting
 * MainActivity's doJobRequest while a dark overlay and a progress bar cover the form. The sending
 * flag ties the overlay to back-press handling: once showProgress sets it, back presses are
 * ignored until hideProgress or dismissDialog clears it. The views are bound in onViewCreated, so
 * showProgress and hideProgress need the view to exist.
 */
package ru.galvelor.drivermt;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

public class JobRequestDialog extends DialogFragment {
    private ProgressBar progressBar;
    private EditText messageInput;
    private Boolean sending = false;
    private View darkView;


    /**
     * The overlay and keyboard are handled before the activity checks. If the fragment is detached
     * or MainActivity is not visible, no request is made, but the overlay stays up and sending
     * stays true.
     */
    private void sendMessage(String message) {
        showProgress();
        hideKeyboard();

        if (getActivity() == null) return;
        // The cast assumes the host activity is a MainActivity.
        if (MainActivity.visible)
            ((MainActivity) getActivity()).doJobRequest(message);
    }


    /**
     * The NullPointerException catch covers a detached fragment, where getActivity() is null, and
     * a messageInput that has not been bound yet.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (NullPointerException ex) {
            //Do nothing
        }
    }


    public static JobRequestDialog newInstance() {
        return new JobRequestDialog();
    }


    private void showProgress() {
        // Setting the flag first is what makes the dialog's onBackPressed ignore back presses
        // while a request is pending.
        sending = true;
        darkView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }


    public void dismissDialog() {
        // Clearing the flag and overlay before dismiss leaves the retained fragment in a
        // non-sending state.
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

        //Retain this fragment across configuration changes
        setRetainInstance(true);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // While sending is true, back presses do nothing. Otherwise they close the dialog.
                if (!sending) dismiss();
            }
        };

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_job_request, container, false);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These fields are read by showProgress, hideProgress and hideKeyboard, so those methods
        // throw or do nothing if called before this point.
        messageInput = view.findViewById(R.id.et_message_for_dispatcher);
        progressBar = view.findViewById(R.id.progress);
        darkView = view.findViewById(R.id.darkView);

        view.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is sent as typed, and an empty string is not rejected here.
                sendMessage(messageInput.getText().toString());
            }
        });

    }
}
