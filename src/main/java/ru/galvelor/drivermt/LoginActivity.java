/*
 * On creation the login screen shows the stored plate and region, asks the server for its info,
 * and wires one button to send a login and another to open the registration dialog. Each request
 * goes out through sendServiceRequest. Every answer comes back through handleIntent, which hides
 * the loading overlay and dispatches by the method name in the ResponseType extra. A successful
 * login stores the driver's data, sends the messaging token again when it was refreshed, and
 * replaces this screen with the main one. A failure is turned into a message according to its
 * error status.
 */
package ru.galvelor.drivermt;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.api.ApiMethod;
import app.driver.MediaUtils;
import ru.galvelor.drivermt.api.response.ErrorResponseData;
import ru.galvelor.drivermt.api.response.JsonResponse;
import ru.galvelor.drivermt.api.response.LoginResult;
import ru.galvelor.drivermt.api.response.ServerInfo;

/**
 * The start screen: the driver logs in by car number, region and password, or registers the car.
 */
public class LoginActivity extends BaseActivity {

    private EditText numberField;
    private EditText regionField;
    private EditText passwordField;
    private TextView serverInfoView;
    private View progressBar;
    private View darkView;

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        numberField = findViewById(R.id.et_auto_number);
        regionField = findViewById(R.id.et_auto_region);
        passwordField = findViewById(R.id.et_password);
        serverInfoView = findViewById(R.id.tv_server_info);
        progressBar = findViewById(R.id.progress);
        darkView = findViewById(R.id.darkView);
        // The stored plate is shown in Latin letters, the reverse of what getAutoNumber does on
        // the way out.
        numberField.setText(MediaUtils.toLatinPlate(appSettings.getAutoNumber()));
        regionField.setText(appSettings.getAutoRegion());

        findViewById(R.id.btn_login).setOnClickListener(view -> login());
        findViewById(R.id.btn_register).setOnClickListener(view -> register());

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Server info is requested on every creation, including recreation after a configuration
        // change. Its answer either fills serverInfoView and stores the server date, or puts a
        // server-unavailable note there.
        sendServiceRequest(ApiMethod.GET_SERVER_INFO,
                ApiMethod.serverInfoRequest().build(MediaUtils.getDeviceId(this, telephonyManager)));
    }

    /**
     * The plate as the app keeps it: in Cyrillic letters. Null, with the error shown on the number
     * field, where a character can't be on a plate.
     */
    private String getAutoNumber() {
        try {
            // The text is trimmed first, so surrounding spaces never reach the conversion. Only
            // IllegalStateException is caught; any other exception from the conversion propagates.
            return MediaUtils.toCyrillicPlate(numberField.getText().toString().trim());
        } catch (IllegalStateException e) {
            numberField.setError("Номер авто не корректен!");
            return null;
        }
    }

    /**
     * The registration dialog has no car field of its own, so an empty number or region stops it.
     */
    private void register() {
        String autoNumber = getAutoNumber();
        String region = regionField.getText().toString().trim();
        // A null result means the error is already shown on the number field, so nothing more is
        // done.
        if (autoNumber == null) {
            return;
        }
        // The number is checked before the region, so when both are empty only the number field
        // shows an error.
        if (autoNumber.isEmpty()) {
            numberField.setError("Укажите номер авто!");
        } else if (region.isEmpty()) {
            regionField.setError("Укажите регион!");
        } else {
            RegistrationDialogFragment.newInstance(autoNumber, region)
                    .show(getSupportFragmentManager(), "RegistrationDialog");
        }
    }

    /**
     * The car is sent as number and region joined, as the registration sends it.
     */
    private void login() {
        // Unlike register, login does not reject an empty number or region. It sends whatever the
        // fields hold and relies on the server's answer.
        String autoNumber = getAutoNumber();
        if (autoNumber == null) {
            return;
        }
        // The overlay stays up until handleIntent hides it, which it does for any response,
        // success or failure.
        showLoading(true);
        // The region is appended with no separator: number X with region 77 is sent as X77.
        sendServiceRequest(ApiMethod.DO_LOGIN, ApiMethod.loginRequest().build(
                autoNumber + regionField.getText().toString().trim(),
                passwordField.getText().toString(),
                getAppVersion()));
    }

    private String getAppVersion() {
        try {
            // If the package cannot be found, the login still goes out, with an empty version.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private void showLoading(boolean loading) {
        // The progress bar and the dimming view are toggled together. INVISIBLE rather than GONE
        // keeps their space in the layout.
        progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        darkView.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    private void onLoggedIn(LoginResult result) {
        // The device id and token are already stored by NetworkConnectionService.
        appSettings.setUserRole(result.getRole());
        appSettings.setCarrierName(result.getCarrierName());
        appSettings.setDriverFio(result.getDriverFio());
        appSettings.setMtCarrier(result.isMtCarrier());
        appSettings.setNeedToSendMileage(result.isNeedToSendMileage());
        // The number is read from the field again, not taken from the sent request, so an edit
        // made while waiting is what gets stored. An unconvertible value shows the field error and
        // passes null.
        appSettings.setAutoNumber(getAutoNumber());
        // The region is likewise re-read from the field, trimmed, rather than taken from the
        // request.
        appSettings.setAutoRegion(regionField.getText().toString().trim());
        // The server answered, so the main screen starts online.
        ((ApplicationMT) getApplication()).setOnline(true);
        // The token is fetched and sent only when the stored flag says it was refreshed. The fetch
        // is asynchronous, so its listener may run after finish() below.
        if (appSettings.getFcmTokenRefreshed()) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                // A failed token fetch is dropped without any message, and the flag is not changed
                // here.
                if (task.isSuccessful()) {
                    sendServiceRequest(ApiMethod.SEND_FCM_TOKEN, ApiMethod.sendFcmTokenRequest().build(task.getResult()));
                }
            });
        }
        // finish removes this screen from the back stack, so pressing back on the main screen does
        // not return here.
        startActivity(MainActivity.createIntent(this));
        finish();
    }

    /**
     * The server's date is kept as the date the reports start from.
     */
    private void showServerInfo(ServerInfo serverInfo) {
        appSettings.setLastLoginDate(serverInfo.getDate());
        // The pattern gives a two-digit day and month, a four-digit year and 24-hour time, joined
        // with dots and a space.
        serverInfoView.setText("Версия сервера: " + serverInfo.getAppVersion() + "\nДата сервера: "
                + new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY).format(serverInfo.getDate()));
    }

    /**
     * isNew picks between the title for a just-accepted bid and the title for one already on file;
     * the body is the same for both.
     */
    public void showBid(Integer bidNumber, boolean isNew) {
        showTitledMessage(isNew ? "Заявка на регистрацию принята" : "Заявка на регистрацию уже подана",
                "Номер заявки: " + bidNumber + "\n\nДождитесь её рассмотрения диспетчером.");
    }

    public void showBidRejected(Integer bidNumber) {
        showTitledMessage("Заявка на регистрацию отклонена", "Номер заявки: " + bidNumber);
    }

    @Override
    public void handleIntent(Intent intent) {
        showLoading(false);
        // valueOf throws IllegalArgumentException for a name that is not an ApiMethod constant,
        // and NullPointerException if the extra is missing.
        ApiMethod method = ApiMethod.valueOf(intent.getStringExtra("ResponseType"));
        // A missing ResponseData extra would fail at isSuccess below, so every answer must carry
        // one.
        JsonResponse jsonResponse = (JsonResponse) intent.getSerializableExtra("ResponseData");
        // Successful answers to any other method, such as SEND_FCM_TOKEN, are ignored.
        if (jsonResponse.isSuccess()) {
            if (method == ApiMethod.GET_SERVER_INFO) {
                showServerInfo((ServerInfo) jsonResponse.getData());
            } else if (method == ApiMethod.DO_LOGIN) {
                onLoggedIn((LoginResult) jsonResponse.getData());
            }
            return;
        }

        // On failure the payload is cast to ErrorResponseData. A null payload keeps the default
        // text.
        ErrorResponseData errorResponseData = (ErrorResponseData) jsonResponse.getData();
        String message = "Пустая ошибка";
        if (errorResponseData != null) {
            switch (errorResponseData.getStatus()) {
                // Status -500 gets the connection hint followed by the raw message. 401 and every
                // other status append getFormattedMessage instead.
                case -500:
                    message = "Проверьте интернет соединение, если оно доступно, значит сервер недоступен.\n\nОписание ошибки:\n" + errorResponseData.getMessage();
                    break;
                case 401:
                    message = "Неверный номер авто или пароль." + errorResponseData.getFormattedMessage();
                    break;
                default:
                    message = "Неопознанная ошибка." + errorResponseData.getFormattedMessage();
                    break;
            }
        }
        // Only GET_SERVER_INFO and DO_LOGIN failures are shown to the user; any other method's
        // failure ends here without a message.
        switch (method) {
            case GET_SERVER_INFO:
                // A server-info failure goes into the info text rather than into a dialog.
                serverInfoView.setText("Сервер недоступен.\n" + message);
                break;
            case DO_LOGIN:
                showTitledMessage("Ошибка при входе", message);
                break;
            default:
                break;
        }
    }
}
