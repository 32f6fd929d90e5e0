package ru.galvelor.drivermt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Date;

/**
 * The security rules at the warehouse. Accepting them stores the accepted version, so they no
 * longer show on their own until the version changes.
 */
public class SecurityRulesDialog extends DialogFragment {

    public static SecurityRulesDialog newInstance() {
        return new SecurityRulesDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_security_rules, container, false);
        ((TextView) view.findViewById(R.id.tv_rules)).setText(R.string.security_rules);
        view.findViewById(R.id.btn_accept).setOnClickListener(v -> {
            AppPreferences settings = AppPreferences.getInstance(getActivity());
            settings.setAcceptedSecurityRulesVersion(settings.getSecurityRulesVersion());
            settings.setLastSrAcception(new Date());
            dismiss();
        });
        return view;
    }
}
