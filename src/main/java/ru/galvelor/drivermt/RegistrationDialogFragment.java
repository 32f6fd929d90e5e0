/*
 * Dialog that registers a driver. It validates the full name, phone and INN fields in that order,
 * stopping at the first failure. It can fetch a push token first, then sends one Retrofit
 * registration call. The call also carries the vehicle number and region from the fragment
 * arguments and the SIM phone, device ID and device name gathered when the view is created. The
 * result code picks which LoginActivity screen follows. The loading flag, set by showLoading and
 * cleared by hideLoading, lets the custom dialog ignore back presses while the call runs. The host
 * activity must be a LoginActivity because it is cast to one.
 */
package ru.galvelor.drivermt;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.core.content.ContextCompat;
import app.driver.MediaUtils;
import okhttp3.ResponseBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import maskimpl.Mask;
import maskslots.Slots;
import maskwatcher.MaskWatcher;

import ru.galvelor.drivermt.api.dto.RegistrationResultDTO;
import ru.galvelor.drivermt.api.response.ErrorResponseData;
import ru.galvelor.drivermt.api.response.JsonResponse;

public class RegistrationDialogFragment extends DialogFragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARGUMENT_AUTO_NUMBER = "ARGUMENT_AUTO_NUMBER";
    private static final String ARGUMENT_AUTO_REGION = "ARGUMENT_AUTO_REGION";

    private EditText fioField;
    private EditText phoneField;
    private EditText innField;
    private ProgressBar progressBar;
    private View darkView;
    /**
     * A boxed Boolean starting at false; only showLoading and hideLoading change it.
     */
    private Boolean loading = false;

    private String autoNumber;
    private String autoRegion;
    private Vibrator vibrator;
    /**
     * phoneNumber, imei and deviceName are filled by loadDeviceInfo and sent with the
     * registration; they stay null if phone permission was denied.
     */
    private String phoneNumber;
    private String imei;
    private String deviceName;

    public RegistrationDialogFragment() { }

    /**
     * Use this factory rather than the constructor, since onCreate reads the arguments it stores.
     */
    public static RegistrationDialogFragment newInstance(String autoNumber, String autoRegion) {
        RegistrationDialogFragment frag = new RegistrationDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_AUTO_NUMBER, autoNumber);
        args.putString(ARGUMENT_AUTO_REGION, autoRegion);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null when the fragment was not built through newInstance, and
        // this line would then throw.
        autoNumber = getArguments().getString(ARGUMENT_AUTO_NUMBER);
        autoRegion = getArguments().getString(ARGUMENT_AUTO_REGION);
        // prevent fragment reset on Activity restart cycle
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An anonymous Dialog subclass, so back presses reach the override below instead of always
        // closing the dialog.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // ignore back press while a request is running
                if (!loading)
                    dismiss();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_registration, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fioField = view.findViewById(R.id.et_driver_fio);
        phoneField = view.findViewById(R.id.et_driver_phone);
        innField = view.findViewById(R.id.et_driver_inn);
        progressBar = view.findViewById(R.id.progress);
        darkView = view.findViewById(R.id.darkView);

        // Used only by vibrateError.
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // set phone number mask
        new MaskWatcher(Mask.create(Slots.PHONE_NUMBER)).attachTo(phoneField);

        // The keyboard is hidden before validation so field errors and the progress overlay are
        // not covered.
        view.findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
                submitRegistration();
            }
        });
        // Runs after the fields are bound because it may prefill phoneField.
        loadDeviceInfo();
    }

    /**
     * The first field that fails sets its own error and triggers a vibration; later fields are not
     * checked. For example, an empty name with an invalid INN shows only the name error.
     */
    private void submitRegistration() {
        String fio = validateFio();
        if (fio == null) {
            vibrateError();
            return;
        }

        String phone = validatePhone();
        if (phone == null) {
            vibrateError();
            return;
        }

        String inn = validateInn();
        if (inn == null) {
            vibrateError();
            return;
        }

        // Shown before any async work so the back press override ignores presses until a response
        // or failure arrives.
        showLoading();

        // attach the push token to the request when the setting is on
        if (((LoginActivity) getActivity()).appSettings.getFcmTokenRefreshed()) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                    task -> onPushTokenReady(fio, phone, inn, task)
            );
        } else {
            register(fio, phone, inn, "");
        }
    }

    // callback when push token is ready
    private void onPushTokenReady(String fio, String phone, String inn, Task<String> task) {
        String token = "";
        if (task.isSuccessful()) {
            token = task.getResult();
        } else {
            Toast.makeText(getContext(), "Ошибка при получении токена!!!", Toast.LENGTH_SHORT).show();
        }
        register(fio, phone, inn, token);
    }

    private void register(String fio, String phone, String inn, String fcmToken) {

        // Joined with no separator: number "A123BC" and region "77" give "A123BC77".
        String fullAutoNumber = autoNumber + autoRegion;

        // phone is what the user typed, while phoneNumber is the value read from the SIM, or ""
        // when that was too short.
        Call<JsonResponse<RegistrationResultDTO>> registrationCall = ApplicationMT.getApi().registration(
                fullAutoNumber, imei, fio, phone, phoneNumber, inn, deviceName, fcmToken);

        // Retrofit runs the call asynchronously and, on Android, delivers these callbacks on the
        // main thread, so the views can be changed directly.
        registrationCall.enqueue(new Callback<JsonResponse<RegistrationResultDTO>>() {

            @Override
            public void onResponse(Call<JsonResponse<RegistrationResultDTO>> call, Response<JsonResponse<RegistrationResultDTO>> res) {
                // Called first on every response path so the overlay disappears and back press
                // works again.
                hideLoading();
                if (!res.isSuccessful()) {
                    ResponseBody errorBody = res.errorBody();
                    String errorJson = null;
                    Gson mapper = new Gson();

                    // The anonymous TypeToken subclass keeps the generic type, which Gson needs to
                    // parse the nested ErrorResponseData.
                    Type errorResponseType = new TypeToken<JsonResponse<ErrorResponseData>>(){}.getType();
                    try {
                        // Reading the error body can throw IOException, handled by the catch
                        // below.
                        errorJson = errorBody.string();
                        JsonResponse<ErrorResponseData> errorResponse = mapper.fromJson(errorJson, errorResponseType);
                        if (errorResponse != null && errorResponse.getData() != null) {
                            Integer errCode = errorResponse.getData().getCode();
                            // Code 500 gets a server-unavailable message; any other code is shown
                            // to the user.
                            if (errCode != 500) {
                                showTitledAlert("Ошибка при регистрации",
                                        "Код ошибки: " + errCode + "\n\nПопробуйте позже.");
                            } else {
                                showTitledAlert("Ошибка при регистрации", "Сервер временно недоступен, попробуйте позже.");
                            }
                        } else {
                            // Reached when the error body parses to nothing or has no data; the
                            // HTTP status code is shown instead.
                            showTitledAlert("Ошибка при регистрации", "Пустой ответ, с кодом: " + res.code());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        showTitledAlert("Ошибка при регистрации", "Не смогли прочитать тело ответа\n" + e.getMessage());
                    }
                } else {
                    JsonResponse<RegistrationResultDTO> body = res.body();
                    // An HTTP success can still carry a failed envelope; its status is shown and
                    // the result code is not read.
                    if (!body.isSuccess()) {
                        showTitledAlert("Ошибка при регистрации", "Запрос потерпел неудачу, с кодом: " + body.getStatus());
                        return;
                    }
                    RegistrationResultDTO data = body.getData();
                    Integer code = data.getCode();
                    // 1 and -1 both open the bid screen, with true and false respectively; 2 opens
                    // the rejected-bid screen; any other code shows an error. Every branch
                    // dismisses the dialog first.
                    switch (code) {
                        case 1:
                            getDialog().dismiss();
                            // The activity may be gone by the time the response arrives, so its
                            // screens are opened only when it is still attached.
                            if (getActivity() != null) {
                                Integer bidNumber = data.getBidNumber();
                                ((LoginActivity) getActivity()).showBid(bidNumber, true);
                            }
                            break;
                        case 2:
                            getDialog().dismiss();
                            if (getActivity() != null) {
                                Integer bidNumber = data.getBidNumber();
                                ((LoginActivity) getActivity()).showBidRejected(bidNumber);
                            }
                            break;
                        case -1:
                            getDialog().dismiss();
                            if (getActivity() != null) {
                                Integer bidNumber = data.getBidNumber();
                                ((LoginActivity) getActivity()).showBid(bidNumber, false);
                            }
                            break;
                        default:
                            getDialog().dismiss();
                            if (getActivity() != null) {
                                ((LoginActivity) getActivity()).showTitledMessage("Ошибка при регистрации",
                                        "Ошибка с кодом:" + code + "\n\nПопробуйте позже.");
                            }
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonResponse<RegistrationResultDTO>> call, Throwable e) {
                // onFailure covers transport errors such as no connection; the throwable's message
                // becomes the alert text.
                hideLoading();
                showTitledAlert("Ошибка при запросе", e.getMessage());
            }
        });
    }

    /**
     * Without READ_PHONE_STATE it returns right after a toast, so phoneNumber, imei and deviceName
     * all stay null.
     */
    private void loadDeviceInfo() {
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(getActivity(), "Предоставьте разрешение на телефон!", Toast.LENGTH_SHORT).show();
            return;
        }
        // get phone
        phoneNumber = readSimPhoneNumber();
        // Only a SIM number longer than 9 characters prefills the field; a 12-character number is
        // shown trimmed, while a null or 9-character one becomes "".
        if (phoneNumber != null && phoneNumber.length() > 9)
            phoneField.setText(phoneNumber.trim());
        else
            phoneNumber = "";

        // get device IMEI
        imei = MediaUtils.getDeviceId(getActivity(), telephonyManager);

        // When the count MediaUtils returns for '0' equals the length, the ID is discarded so the
        // fallback below replaces it.
        if (imei != null && imei.length() > 0) {
            // an IMEI of zeros only is treated as missing
            if (MediaUtils.countChar(imei, '0') == imei.length()) {
                imei = null;
            }
        }

        // A null ID falls back to ANDROID_ID, and a null ANDROID_ID falls back to a fixed
        // placeholder, so imei is never null past here.
        if (imei == null) {
            imei = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (imei == null)
                imei = "HAS_NO_IMEI";
        }
        deviceName = buildDeviceName();
    }

    /**
     * A brand of 0 or 1 characters is replaced by the manufacturer. startsWith is case-sensitive:
     * brand "xy" with model "xy 5" gives "Xy 5", while model "Z5" gives "Xy Z5".
     */
    private String buildDeviceName() {
        String brand = Build.BRAND;
        if (brand == null || brand.length() <= 1) {
            brand = Build.MANUFACTURER;
        }
        String model = Build.MODEL;
        if (model.startsWith(brand)) {
            return capitalize(model);
        }
        return capitalize(brand) + " " + model;
    }

    /**
     * Only the first character is upper-cased and the rest is left unchanged: "xy" gives "Xy". A
     * null or empty string gives "".
     */
    private String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first= str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    private String validateFio() {
        String name = fioField.getText().toString().trim();
        // The text is trimmed first, so a name of only spaces counts as empty.
        if (TextUtils.isEmpty(name)) {
            fioField.setError("Укажите Ваше ФИО!");
            return null;
        }

        return name;
    }

    private String validateInn() {
        String inn = innField.getText().toString().trim();
        if (TextUtils.isEmpty(inn)) {
            innField.setError("Укажите ИНН перевозчика!");
            return null;
        }
        // An INN that is present but rejected by MediaUtils.isValidIdNumber gets a separate error
        // message.
        if (!MediaUtils.isValidIdNumber(inn)) {
            innField.setError("ИНН не корректен!");
            return null;
        }
        return inn;
    }

    /**
     * Returns null below API 22, without permission, or with no active subscriptions. Otherwise it
     * returns the number of the first subscription in the list, which may itself be null or empty.
     */
    private String readSimPhoneNumber() {
        // since API 22
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
            return null;

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            return null;

        // getActiveSubscriptionInfoList needs API 22 and READ_PHONE_STATE, which is why both are
        // checked above.
        SubscriptionManager subscriptionManager = (SubscriptionManager) getContext().getApplicationContext()
                .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

        List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
        if (subscriptionInfoList == null)
            return null;
        for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
            return subscriptionInfo.getNumber();
        }
        return null;
    }

    private String validatePhone() {
        String phone = phoneField.getText().toString().trim();
        // Measured after trimming: 7 characters fail and 8 pass.
        if (TextUtils.isEmpty(phone) || phone.length() < 8) {
            phoneField.setError("Укажите ваш номер телефона!");
            return null;
        }

        return phone;
    }

    /**
     * Hides the keyboard for the window token of each field. A NullPointerException, for example
     * when the fragment has no activity, is swallowed so the click still goes on to
     * submitRegistration.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(innField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            imm.hideSoftInputFromWindow(fioField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            imm.hideSoftInputFromWindow(phoneField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (NullPointerException e) {
            // do nothing
        }
    }

    private void showLoading() {
        loading = true;
        darkView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loading = false;
        darkView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void vibrateError() {
        // Milliseconds alternating off and on, starting with a wait: 0 wait, 100 on, 50 off, 100
        // on, then zeros. The repeat index -1 plays the pattern once.
        long[] timings = { 0, 100, 50, 100, 0, 0, 0 };
        vibrator.vibrate(timings, -1);
    }

    /**
     * Built on the host activity, not cancelable, and closed only by its OK button.
     */
    private void showTitledAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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

}
