/*
 * Shows the list of shipping bids and lets the user accept a bid, reject it or call its
 * dispatcher. A tap goes through onBidClick, which records the bid and action in currentBid and
 * bidStatus. handleBidAction then checks fine-location permission and opens an accept or reject
 * dialog, found later by its tag. The public methods handleBidResult, onDriversLoaded and
 * restoreDialogState use bidStatus and currentBid to close, refresh or reopen the right dialog.
 * MainActivity loads the bids and drivers and is reached by casting getActivity(). The instance is
 * retained, and bids, drivers and the dialog state also go through the saved-state bundle.
 */
package ru.galvelor.drivermt;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import app.adapters.BidListAdapter;
import app.driver.LocationHelper;
import app.driver.VibrationHelper;
import app.shipping.UserRole;
import ru.galvelor.drivermt.UI.EmptyRecyclerView;
import ru.galvelor.drivermt.api.response.AvailableDriver;
import ru.galvelor.drivermt.api.response.ShippingBid;

public class ShippingBidsFragment extends Fragment implements BidListAdapter.OnBidClickListener {

    /**
     * Vibration length in milliseconds, used both for a successful accept or reject and for the
     * short alert before an error snackbar.
     */
    private static final Long VIBRATE_DURATION_MS = 150L;
    private static final Long ALERT_VIBRATE_MS = VIBRATE_DURATION_MS;

    /**
     * Read from the arguments in onCreate. It decides whether an accept needs the driver list and
     * whether rows are drawn in truncated form.
     */
    private UserRole userRole;
    private EmptyRecyclerView bidsList;
    private Vibrator vibrator;
    private View emptyView;

    /**
     * Static, so it is shared by every instance of the fragment. It is saved and restored with the
     * instance state and reset to 0 when the fragment starts without saved state.
     */
    public static Integer locationFailureCount = 0;

    // запрашивали ли уже разрешение на местоположение без показа объяснения
    private boolean permissionRequested = false;

    /**
     * The list last passed to showBids. It is saved in onSaveInstanceState, which casts it to
     * ArrayList.
     */
    private List<ShippingBid> bids;
    /**
     * Stays null until drivers are loaded or restored; handleBidAction takes null to mean the
     * drivers have not arrived yet.
     */
    private List<AvailableDriver> drivers;

    /**
     * The bid whose accept or reject button was pressed last. handleBidResult uses its id in
     * messages and for the row update, and onDriversLoaded opens the accept dialog for it.
     */
    private ShippingBid currentBid;

    // 1 - принимаем заявку, 2 - отклоняем заявку
    private Integer bidStatus = 0; // ни принимаем ни отклоняем

    /**
     * Runs only for accept (1) or reject (2). Without location permission it asks for it with
     * request code 102 and returns, so nothing opens; the user must tap again after granting.
     */
    private void handleBidAction(ShippingBid bid, Integer status) {
        // проверяем наличие разрешений
        FragmentActivity activity = getActivity();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The snackbar appears only when no rationale is due and a request was already made.
            // On the first such request the flag is still false, so only the system prompt is
            // shown.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (permissionRequested) showLocationPermissionSnackbar();
                permissionRequested = true;
            }

            String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
            requestPermissions(perms, 102);
            return;
        }

        // Any status other than 1 is handled as a reject.
        if (status == 1) { // accept
            List<AvailableDriver> driversList;
            // водители загружаются только для организаторов
            if (UserRole.isOrganizer(userRole)) {
                // If the drivers are not loaded, this asks MainActivity for them and stops here;
                // onDriversLoaded opens the dialog later for currentBid.
                if (drivers != null) {
                    driversList = drivers;
                } else { // если водители не успели загрузиться
                    ((MainActivity) getActivity()).requestAvailableDrivers();
                    return;
                }
            } else {
                // A non-organizer gets an empty ArrayList, so showAcceptDialog's cast to ArrayList
                // succeeds.
                driversList = new ArrayList<>();
            }

            showAcceptDialog(bid, driversList);
        } else { // reject
            RejectShippingBidDialog dialog = RejectShippingBidDialog.newInstance(bid);
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_NoTitleDialog);
            // Both dialogs use target request code 1991 and tell the two actions apart only by
            // their tags.
            dialog.setTargetFragment(this, 1991);
            // dismissRejectDialog and refreshRejectDialog look this dialog up by the tag
            // "ShippingBidRejectDialog".
            dialog.show(getFragmentManager(), "ShippingBidRejectDialog");
        }
    }

    /**
     * Finds the dialog by its tag and does nothing if it is not showing.
     */
    private void dismissAcceptDialog() {
        AcceptShippingBidDialog dialog = (AcceptShippingBidDialog) getFragmentManager().findFragmentByTag("ShippingBidAcceptDialog");
        if (dialog != null) dialog.dismissDialog();
    }

    private void dismissRejectDialog() {
        RejectShippingBidDialog dialog = (RejectShippingBidDialog) getFragmentManager().findFragmentByTag("ShippingBidRejectDialog");
        if (dialog != null) dialog.dismissDialog();
    }

    /**
     * Only hides the dialog's progress indicator and leaves it open, so the user can try again.
     */
    private void refreshAcceptDialog() {
        AcceptShippingBidDialog dialog = (AcceptShippingBidDialog) getFragmentManager().findFragmentByTag("ShippingBidAcceptDialog");
        if (dialog != null) dialog.hideProgress();
    }

    private void refreshRejectDialog() {
        RejectShippingBidDialog dialog = (RejectShippingBidDialog) getFragmentManager().findFragmentByTag("ShippingBidRejectDialog");
        if (dialog != null) dialog.hideProgress();
    }

    /**
     * Puts the role into the arguments so it survives recreation; onCreate fails on null arguments
     * if another way is used to create the fragment.
     */
    public static ShippingBidsFragment newInstance(UserRole userRole) {
        ShippingBidsFragment fragment = new ShippingBidsFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARGUMENT_USER_ROLE", userRole);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Skips the reload when the fragment is no longer attached to an activity.
     */
    private void reloadBids() {
        FragmentActivity activity = getActivity();
        if (activity != null)
            ((MainActivity) activity).loadShippingBids();
    }

    /**
     * The dialog cannot be cancelled, so its OK button is the only way out, and that button also
     * reloads the list to match the server after a failed action.
     */
    private void showErrorDialog(String message) {
        VibrationHelper.vibratePattern(vibrator);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Действие не выполнено")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        reloadBids();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Delegates only when the host is MainActivity; any other host gets nothing.
     */
    private void showLocationPermissionSnackbar() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).showLocationPermissionSnackbar();
        }
    }

    /**
     * The driver list is cast to ArrayList for the dialog arguments, so any list passed in must be
     * an ArrayList at runtime. The tag "ShippingBidAcceptDialog" is the one the dismiss and
     * refresh helpers search for.
     */
    private void showAcceptDialog(ShippingBid currentBid, List<AvailableDriver> driversList) {
        AcceptShippingBidDialog dialog = AcceptShippingBidDialog.newInstance(
                currentBid,
                (ArrayList<AvailableDriver>) driversList,
                userRole
        );
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_NoTitleDialog);
        dialog.setTargetFragment(this, 1991);
        dialog.show(getFragmentManager(), "ShippingBidAcceptDialog");
    }

    /**
     * Vibrates for the short alert length, then shows the message as an error snackbar on
     * MainActivity.
     */
    private void vibrateAndShowMessage(String message) {
        vibrator.vibrate(ALERT_VIBRATE_MS);
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).showErrorSnackbar(message);
        }
    }

    /********************************************************
     **                                                    **
     **                                                    **
     ** Button action handlers                             **
     **                                                    **
     **                                                    **
     ********************************************************/
    @Override
    public void onBidClick(View view, ShippingBid bid) {
        // Set only in the accept and reject branches; every other branch returns before
        // handleBidAction.
        Integer status;

        // определяем по id нажатого элемента
        switch (view.getId()) {
            case R.id.btn_accept:
                // проверяем, не аннулирована ли заявка
                if (bid.getDispatcherStatus() == 2) {
                    vibrateAndShowMessage("Опоздали, заявка №" + bid.getId() + " уже аннулирована!");
                    return;
                }

                // currentBid and bidStatus are set before the dialog opens because later callbacks
                // (handleBidResult, onDriversLoaded, restoreDialogState) rely on them.
                currentBid = bid;
                this.bidStatus = 1; // принимаем заявку
                status = 1;
                break;

            case R.id.btn_reject:
                // проверяем, не аннулирована ли заявка
                if (bid.getDispatcherStatus() == 2) {
                    vibrateAndShowMessage("Опоздали, заявка №" + bid.getId() + " уже аннулирована!");
                    return;
                }

                currentBid = bid;
                this.bidStatus = 2; // отклоняем заявку
                status = 2;
                break;

            // Calling the dispatcher leaves currentBid and bidStatus untouched.
            case R.id.iv_call:
                String numberToCall = bid.getDispatcherTel();

                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).callPhone(numberToCall);
                }

                return;

            default:
                // Fallback for a view id with no case above; only a toast is shown.
                Toast.makeText(getActivity(), "Не нашли обработчик", Toast.LENGTH_SHORT).show();
                return;
        }

        handleBidAction(bid, status);
    }

    /********************************************************
     **                                                    **
     **                                                    **
     ** Other interaction with the activity life cycle     **
     **                                                    **
     **                                                    **
     ********************************************************/
    public void onDriversLoaded(List<AvailableDriver> driversList) {
        // Caches the list so the next accept opens the dialog at once. The dialog opens for
        // currentBid, the bid pressed before the drivers were requested.
        this.drivers = driversList;
        showAcceptDialog(currentBid, driversList);
    }

    public void restoreDialogState() {
        // With bidStatus 0 no action was in progress, so nothing is refreshed.
        switch (this.bidStatus) {
            case 1: // manage fail from AcceptShippingBidDialog
                refreshAcceptDialog();
                break;

            case 2: // manage fail from RejectShippingBidDialog
                refreshRejectDialog();
                break;
        }
    }

    /********************************************************
     **                                                    **
     **                                                    **
     ** Fragment life cycle & creation handlers            **
     **                                                    **
     **                                                    **
     ********************************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this object, and so its fields, alive across configuration changes while the
        // activity is recreated.
        setRetainInstance(true);

        Bundle arguments = getArguments();
        this.userRole = (UserRole) arguments.getSerializable("ARGUMENT_USER_ROLE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_shipping_bids, container, false);

        bidsList = rootView.findViewById(R.id.rv_bids);
        bidsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        bidsList.setHasFixedSize(true);
        emptyView = rootView.findViewById(R.id.empty_view);

        // для вибрации
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // Swipe layout
        SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.redPrimaryDark);
        // The spinner is hidden at once instead of staying up for the length of the reload.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // прячем крутилку и перезагружаем заявки
                        swipeRefreshLayout.setRefreshing(false);
                        reloadBids();
                    }
                }
        );

        // подтянуть местоположение
        LocationHelper.prefetchLocation(getActivity());

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 102:
                // Code 102 matches the request in handleBidAction. When it is granted, the toast
                // only invites a retry because the first tap was dropped. An empty result (an
                // interrupted request) or a denial shows the titled message through BaseActivity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    String messageToSay = "Разрешение успешно получено, можете пробовать снова";
                    Toast.makeText(getActivity(), messageToSay, Toast.LENGTH_SHORT).show();
                } else {
                    String title = "   Резрешение не получено";
                    String message = "   Ответ на заявку НЕВОЗМОЖЕН!\n\n"
                            + "   Для работы с приложением дайте соответствующее разрешение.";
                    ((BaseActivity) getActivity()).showTitledMessage(title, message);
                }

                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both casts need ArrayList instances. The keys written here are read back in
        // onViewCreated.
        outState.putParcelableArrayList("FragmentShippingBidsMode.STATE_BIDS", (ArrayList<ShippingBid>) bids);
        outState.putParcelableArrayList("FragmentShippingBidsMode.STATE_DRIVERS", (ArrayList<AvailableDriver>) drivers);
        outState.putInt("FragmentShippingBidsMode.LOCATION", locationFailureCount);
        // для диалогов
        outState.putInt("FragmentShippingBidsMode.STATE_SHIPPING_BID_STATUS", bidStatus);
        outState.putParcelable("FragmentShippingBidsMode.STATE_CURRENT_BID", currentBid);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With saved state, the fields are restored and the list is redrawn from the saved bids
        // without a new load. Without it, the counter is reset and MainActivity is asked to load
        // the bids.
        if (savedInstanceState != null) {
            locationFailureCount = savedInstanceState.getInt("FragmentShippingBidsMode.LOCATION", 0);
            bidStatus = savedInstanceState.getInt("FragmentShippingBidsMode.STATE_SHIPPING_BID_STATUS", 0);
            currentBid = savedInstanceState.getParcelable("FragmentShippingBidsMode.STATE_CURRENT_BID");
            drivers = savedInstanceState.getParcelableArrayList("FragmentShippingBidsMode.STATE_DRIVERS");
            bids = savedInstanceState.getParcelableArrayList("FragmentShippingBidsMode.STATE_BIDS");
            // A missing list becomes an empty one, so the adapter still gets a list and the empty
            // view can show.
            if (bids == null) bids = new ArrayList<>();
            showBids(bids, userRole);
        } else {
            locationFailureCount = 0;
            MainActivity activity = (MainActivity) getActivity();
            activity.loadShippingBids();
        }
    }

    /********************************************************
     **                                                    **
     **                                                    **
     ** Methods to communicate with the activity           **
     **                                                    **
     **                                                    **
     ********************************************************/
    public void showBids(List<ShippingBid> bids, UserRole userRole) {
        // Builds a new adapter on every call. The empty view is attached before the adapter is
        // set.
        this.bids = bids;

        // Compared by identity with the enum constant, so a null role simply gives false.
        boolean isUserTruncated = (UserRole.USER_TRUNCATED == userRole);
        // listener - этот фрагмент
        BidListAdapter adapter = new BidListAdapter(getActivity(), bids, isUserTruncated, this);

        bidsList.setEmptyView(emptyView);
        bidsList.setAdapter(adapter);
    }

    /**
     * Status 1 closes the dialog that matches bidStatus, confirms with a toast and vibration,
     * updates the row and returns early. Codes -1 to -4 show a blocking error dialog naming
     * currentBid. Any status other than 1, including unknown codes, falls through to the switch
     * below, which closes the open dialog.
     */
    public void handleBidResult(Integer status, String appointedDriverFio, String appointedCarNumber) {
        switch (status) {
            case 1: // все прошло успешно
                switch (bidStatus) {
                    case 1: // accept
                        dismissAcceptDialog();
                        Toast.makeText(getActivity(), "Заявка успешно принята", Toast.LENGTH_SHORT).show();
                        vibrator.vibrate(VIBRATE_DURATION_MS);
                        break;

                    case 2: // reject
                        dismissRejectDialog();
                        Toast.makeText(getActivity(), "Заявка отклонена", Toast.LENGTH_SHORT).show();
                        vibrator.vibrate(VIBRATE_DURATION_MS);
                        break;
                }

                // обновить список заявок
                BidListAdapter adapterBids = (BidListAdapter) bidsList.getAdapter();
                // Updates only the row for currentBid, using the action the user took and the
                // appointed driver and car.
                adapterBids.updateBid(currentBid.getId(), this.bidStatus, appointedDriverFio, appointedCarNumber);

                return;

            case -1: // заявка удалена
                showErrorDialog("Заявка №" + currentBid.getId() + " была удалена диспетчером.");
                break;

            case -2: // заявка не ваша
                showErrorDialog("Заявка №" + currentBid.getId() + " не ваша.");
                break;

            case -3: // заявка уже принята или отклонена
                showErrorDialog("Заявка №" + currentBid.getId() + " вами уже принята или отклонена.");
                break;

            case -4: // заявка аннулирована
                showErrorDialog("Заявка №" + currentBid.getId() + " уже аннулирована.");
                break;
        }

        // Reached only for failures. For example, status -3 after an accept (bidStatus 1) shows
        // the error dialog and closes the accept dialog.
        switch (this.bidStatus) {
            case 1: // manage fail from AcceptShippingBidDialog
                dismissAcceptDialog();
                break;

            case 2: // manage fail from RejectShippingBidDialog
                dismissRejectDialog();
                break;
        }
    }
}
