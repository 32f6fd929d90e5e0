/*
 * Shows a dialog where a driver picks another vehicle from a list and asks the server to switch to
 * it. newInstance packs the current vehicle and the list into the arguments, and onCreate unpacks
 * them with the current vehicle selected. Clicking a row copies its number and region into the two
 * fields and enables submit only when the row differs from the current vehicle. Submitting shows a
 * loading overlay, converts the plate with MediaUtils.toCyrillicPlate and calls changeAuto.
 * Success hands the new token to MainActivity; failures end in an error alert or, for
 * authorization codes, a logout dialog.
 */
package ru.galvelor.drivermt;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.adapters.AutoListAdapter;
import okhttp3.ResponseBody;
import ru.galvelor.drivermt.api.dto.LoginResultDTO;
import ru.galvelor.drivermt.api.response.AvailableAuto;
import ru.galvelor.drivermt.api.response.ErrorResponseData;
import ru.galvelor.drivermt.api.response.JsonResponse;
import com.google.gson.Gson;
import app.driver.MediaUtils;
import com.google.gson.reflect.TypeToken;

public class ChangeAutoDialog extends DialogFragment {

    /**
     * Length in milliseconds of the buzz given on each list click.
     */
    private static final Long vibrationDuration = 80L;

    private AvailableAuto currentAuto;
    /**
     * Starts equal to currentAuto and follows list clicks; the submit handler sends whatever it
     * holds.
     */
    private AvailableAuto selectedAuto;
    private ArrayList<AvailableAuto> availableAutos;
    private Vibrator vibrator;
    private View darkView;
    private ProgressBar progressBar;
    /**
     * True between showLoading and hideLoading; while it is true, the back key does not close the
     * dialog.
     */
    private Boolean loading = false;

    public ChangeAutoDialog() {
    }

    /**
     * The vehicles travel as Parcelables in the arguments bundle, so they are restored along with
     * the fragment.
     */
    public static ChangeAutoDialog newInstance(AvailableAuto currentAuto, ArrayList<AvailableAuto> availableAutos) {
        ChangeAutoDialog dialog = new ChangeAutoDialog();
        Bundle args = new Bundle();
        args.putParcelable("ARGUMENT_CURRENT_AUTO", currentAuto);
        args.putParcelableArrayList("ARGUMENT_AVAILABLE_AUTOS", availableAutos);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are only filled through newInstance; with the empty constructor alone
        // getArguments() returns null and this line throws.
        currentAuto = getArguments().getParcelable("ARGUMENT_CURRENT_AUTO");
        availableAutos = getArguments().getParcelableArrayList("ARGUMENT_AVAILABLE_AUTOS");
        selectedAuto = currentAuto;
        // Keeps this instance, with its selection and loading flag, across configuration changes
        // such as rotation.
        setRetainInstance(true);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_NoTitleDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back only dismisses when no request is running, so a change in progress cannot be
        // abandoned by closing the dialog.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (!loading) {
                    dismiss();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_available_auto, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        progressBar = view.findViewById(R.id.progress);
        darkView = view.findViewById(R.id.darkView);

        Context c = getActivity();
        // The same asset typeface is applied to both plate fields.
        Typeface tf = Typeface.createFromAsset(c.getAssets(), "fonts/RoadNumbers.ttf");

        AutoCompleteTextView etNumber = view.findViewById(R.id.tv_number);
        AutoCompleteTextView etRegion = view.findViewById(R.id.tv_region);
        Button btnSubmit = view.findViewById(R.id.btn_change);
        TextView tvTitle = view.findViewById(R.id.tv_title);

        etNumber.setTypeface(tf);
        etRegion.setTypeface(tf);

        // The fields start with the current vehicle, which matches the initial selectedAuto.
        etNumber.setText(currentAuto.getNumber());
        etRegion.setText(currentAuto.getRegionNumber());

        RecyclerView rvAutoList = view.findViewById(R.id.rv_autos);
        rvAutoList.setLayoutManager(new LinearLayoutManager(c));
        rvAutoList.setAdapter(
                new AutoListAdapter(getActivity(), availableAutos, new AutoListAdapter.OnAutoClickListener() {
                    @Override
                    public void onAutoClick(AvailableAuto auto) {
                        vibrator.vibrate(vibrationDuration);
                        etNumber.setText(auto.getNumber());
                        etRegion.setText(auto.getRegionNumber());
                        selectedAuto = auto;
                        // Example: with current A123BC/77, clicking a123bc/77 compares equal
                        // ignoring case, so the button stays off and the title says current car;
                        // clicking B456CD/77 enables the button and the title says selected car.
                        if (!isCurrentAuto(selectedAuto)) {
                            btnSubmit.setEnabled(true);
                            tvTitle.setText("ВЫБРАННОЕ АВТО");
                        } else {
                            btnSubmit.setEnabled(false);
                            tvTitle.setText("ТЕКУЩЕЕ АВТО");
                        }
                    }
                }));


        // Disabled until a row other than the current vehicle is clicked.
        btnSubmit.setEnabled(false);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isCurrentAuto(selectedAuto)) {
                    // The overlay goes up before the request, so loading blocks the back key for
                    // the whole call.
                    showLoading();
                    submitAutoChange(selectedAuto);
                } else {
                    Toast.makeText(getActivity(), "WAT?!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void submitAutoChange(AvailableAuto auto) {
        // Number and region are converted before sending, while MainActivity later gets the
        // unconverted values from auto.
        String cyrNumber = MediaUtils.toCyrillicPlate(auto.getNumber());
        String cyrRegion = MediaUtils.toCyrillicPlate(auto.getRegionNumber());
        ApplicationMT.getApi().changeAuto(cyrNumber, cyrRegion).enqueue(new Callback<JsonResponse<LoginResultDTO>>() {
            @Override
            public void onResponse(Call<JsonResponse<LoginResultDTO>> call, Response<JsonResponse<LoginResultDTO>> response) {
                // The overlay is removed before any branch runs, so every outcome, including an
                // error alert, leaves the dialog usable again.
                hideLoading();
                if (response.isSuccessful()) {
                    JsonResponse<LoginResultDTO> jsonResponse = response.body();
                    // A 2xx HTTP reply can still carry a failure flag in its JSON envelope; its
                    // status code goes into the alert.
                    if (!jsonResponse.isSuccess()) {
                        showError("Запрос потерпел неудачу, с кодом: " + jsonResponse.getStatus());
                        return;
                    }
                    LoginResultDTO resultDTO = jsonResponse.getData();
                    onAutoChanged(auto, resultDTO);
                } else {
                    // For non-2xx replies the error body is parsed as
                    // JsonResponse<ErrorResponseData>; the anonymous TypeToken subclass keeps the
                    // generic argument that Gson needs at runtime.
                    ResponseBody errorBody = response.errorBody();
                    Gson mapper = new Gson();
                    Type jsonResponseType = new TypeToken<JsonResponse<ErrorResponseData>>() {
                    }.getType();
                    try {
                        JsonResponse<ErrorResponseData> errorResponse = mapper.fromJson(errorBody.string(), jsonResponseType);
                        // A body that parses to null, or that has no data part, gets an alert with
                        // the HTTP code instead.
                        if (errorResponse == null || errorResponse.getData() == null) {
                            showError("Пустой ответ, с кодом: " + response.code());
                        } else {
                            // Codes 31 and 401 are authorization problems and go to the logout
                            // dialog through returnToMain; 500 and every other code only show an
                            // alert.
                            switch (errorResponse.getData().getCode()) {
                                case 31:
                                    returnToMain("Срок действия авторизации истек", "Необходимо заново авторизаваться.");
                                    break;
                                case 401:
                                    returnToMain("Проблема с авторизацией", "Попробуйте заново авторизоваться." + errorResponse.getData().getFormattedMessage());
                                    break;
                                case 500:
                                    showError("Сервер временно недоуступен, попробуйте позже.");
                                    break;
                                default:
                                    showError("Код ошибки: " + errorResponse.getData().getCode() + "\n\nПопробуйте позже.");
                                    break;
                            }
                        }
                    } catch (IOException e) {
                        // string() reads the body stream, so an I/O failure there lands here and
                        // its message is shown.
                        e.printStackTrace();
                        showError("Не смогли прочитать тело ответа\n" + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonResponse<LoginResultDTO>> call, Throwable t) {
                // Network and conversion failures arrive here, and the throwable's message becomes
                // the alert text.
                hideLoading();
                showError(t.getMessage());
            }
        });
    }



    /**
     * Closes this dialog and asks MainActivity to show its logout dialog; the hosting activity
     * must be a MainActivity or the cast throws.
     */
    private void returnToMain(String title, String message) {
        dismiss();
        ((MainActivity) getActivity()).showLogoutDialog(title, message);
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

    /**
     * Matches number and region together, both ignoring case; the same number with a different
     * region counts as a different vehicle.
     */
    private boolean isCurrentAuto(AvailableAuto auto) {
        return currentAuto.getNumber().equalsIgnoreCase(auto.getNumber())
                && currentAuto.getRegionNumber().equalsIgnoreCase(auto.getRegionNumber());
    }

    /**
     * Passes the chosen plate and the token from the server's LoginResultDTO to MainActivity after
     * dismissing.
     */
    private void onAutoChanged(AvailableAuto auto, LoginResultDTO resultDTO) {
        dismiss();
        ((MainActivity) getActivity()).onAutoChanged(auto.getNumber(), auto.getRegionNumber(), resultDTO.getToken());
    }




    /**
     * Builds an alert that can't be cancelled and whose only button closes it, so the user must
     * press OK; it uses the activity as its context, not this dialog.
     */
    private void showError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Ошибка при смене авто");
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("ОК", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
