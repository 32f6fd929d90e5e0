/*
 * Main screen for a driver, switching between six screens held in the Mode enum: skip list, skip
 * contents, photo sending, shipping bids, shipping report and shipping offers. Each switch shows a
 * fragment under a fixed tag in one container and reshapes the toolbar, floating button, bottom
 * navigation, drawer lock and menu items to match. Server calls go out through sendServiceRequest
 * with ApiMethod builders. Results come back in handleIntent as an ApiMethod name plus a
 * JsonResponse, and are routed to the fragment found by its tag or turned into an error dialog.
 * SkipDatabaseHelper supplies saved skips, positions, warehouses and requisites whenever the
 * server is not used. The mode, previous mode, online flag and two titles survive recreation
 * through onSaveInstanceState and onCreate.
 */
package ru.galvelor.drivermt;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.shipping.ShippingOffer;
import app.shipping.ShippingReportItem;
import app.shipping.SkipPosition;
import app.shipping.Warehouse;
import pushmessages.ShippingBidNotification;
import app.api.ApiMethod;
import app.storage.SkipDatabaseHelper;
import app.driver.MediaUtils;
import app.driver.VibrationHelper;
import ru.galvelor.drivermt.api.response.ArrayListResponse;
import ru.galvelor.drivermt.api.response.AvailableAuto;
import ru.galvelor.drivermt.api.response.AvailableDriver;
import ru.galvelor.drivermt.api.response.ErrorResponseData;
import ru.galvelor.drivermt.api.response.JobRequest;
import ru.galvelor.drivermt.api.response.JsonResponse;
import ru.galvelor.drivermt.api.response.LastMileage;
import ru.galvelor.drivermt.api.response.ShippingBid;
import ru.galvelor.drivermt.api.response.ShippingBidStatus;
import ru.galvelor.drivermt.api.response.ShippingMark;
import ru.galvelor.drivermt.api.response.ShippingRequisites;
import ru.galvelor.drivermt.api.response.Skip;

/**
 * The activity is also the drawer's item listener; onNavigationItemSelected handles drawer taps,
 * while bottom-navigation taps go through the listener built in MainViews.setupListeners.
 */
public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set true in onStart and false in onStop, so it reports whether an instance is started; being
     * static, other code can read it without holding the activity.
     */
    public static boolean visible;
    /**
     * Short buzz used after opening a skip by id and after deleting a skip.
     */
    private static final long shortVibrationMs = 100L;
    /**
     * Longer buzz used after mileage is sent and after the auto is changed.
     */
    private static final long longVibrationMs = 200L;

    /**
     * Time of the last back press on a top-level screen; onBackPressed compares it with a
     * two-second window to decide between exiting and showing the toast.
     */
    private long lastBackPressMs;
    /**
     * Current screen; it chooses what the floating button, the two toolbar buttons, the navigation
     * icon and back do, and its ordinal is what gets saved across recreation.
     */
    private Mode mode;
    /**
     * Screen to return to when the shipping report is closed with back; openShippingReport records
     * it and returnToFragmentMode(..., true) restores it.
     */
    private Mode previousMode = Mode.SKIP_LIST;
    private MainViews views = new MainViews();
    /**
     * Created in onCreate and closed in onDestroy, so database calls are only valid between those
     * two callbacks.
     */
    SkipDatabaseHelper database;

    /**
     * True once a GET_SKIPS request has succeeded and false again after one fails; it picks the
     * toolbar and drawer titles and whether loadSkips also asks the server.
     */
    private boolean online = false;
    /**
     * Mirrors the overlay state: showLoading sets it and hideLoading clears it.
     */
    private boolean loading;
    /**
     * Saved skips kept while a server skip request is pending; showSkips appends them to whatever
     * list it shows, and onSkipsLoaded empties it on every load.
     */
    private ArrayList<Skip> cachedSkips = new ArrayList<>();
    /**
     * Skip-contents toolbar title stored by sendPhoto and put back by restoreSkipContent, since
     * the photo screen overwrites the title.
     */
    private String skipContentTitle = "";
    private String reportMonth;
    /**
     * Number kept by callPhone so the call can be retried from onRequestPermissionsResult once the
     * phone permission is granted.
     */
    private String pendingPhone;
    /**
     * Work deferred from a permission result; onResume takes it, clears it and runs it, so it runs
     * at most once.
     */
    private Runnable pendingAction;
    private Vibrator vibrator;
    /**
     * Set by onAutoChanged when the list is not on screen; the next skip-tab selection consumes it
     * and forces a reload.
     */
    private boolean forceSkipListReload;

    /**
     * Layout margins read once in bindViews; contentBottomMargin and fabBottomMargin are put back
     * when the bottom navigation returns, and fabRightMargin becomes the floating button's bottom
     * margin while the bottom navigation is hidden.
     */
    private int contentBottomMargin;
    private int fabBottomMargin;
    private int fabRightMargin;
    /**
     * Menu items are assigned in onCreateOptionsMenu and stay null until then; showSkipContent,
     * sendPhoto, restoreSkipContent and returnToFragmentMode use them without null checks, so
     * those must run after the menu exists.
     */
    private MenuItem logoutItem;
    private MenuItem sendPhotoItem;
    private MenuItem showRecipientItem;
    private MenuItem showCarrierItem;
    private MenuItem showTonnageItem;
    private MenuItem showSecurityRulesItem;

    /**
     * Android vibration patterns start with a delay and then alternate on and off times, so this
     * plays 100 ms on, 50 ms off and 100 ms on; the trailing zeros add nothing, and -1 means the
     * pattern does not repeat.
     */
    private void vibrateErrorPattern() {
        long pattern[] = new long[] { 0, 100, 50, 100, 0, 0, 0 };
        vibrator.vibrate(pattern, -1);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }
    
    /**
     * Brings back the skip list, reusing the fragment under FRAGMENT_SKIP_MODE when there is one.
     * When reload is true, loadSkips(online) runs and the overlay stays until that load reports
     * back; when false, the overlay is cleared at once. Callers pass true to refresh and false
     * when the list already holds its data.
     */
    private void showSkipList(boolean reload) {
        showLoading();
        views.appBarLayout.setExpanded(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        views.toolbarTitle.setText(online? "Мои перевозки" : "Сохраненные перевозки");
        views.fab.hide();
        // The button is hidden first and its icon changed only after 200 ms, so the new icon
        // appears as the button shows again rather than swapping while visible.
        views.fab.postDelayed(new Runnable() {
            @Override
            public void run() {
                views.fab.setImageResource(R.drawable.ic_refresh_white_36dp);
                views.fab.show();
            }
        }, 200);
            
        logFragments(fragmentManager, "BEFORE", "showSkipMode");
        SkipListFragment skipListFragment = (SkipListFragment) fragmentManager.findFragmentByTag("FRAGMENT_SKIP_MODE");
        if (skipListFragment == null) {
            skipListFragment = SkipListFragment.newInstance(appSettings.getUserRole());
            fragmentManager.beginTransaction().add(R.id.fragment_container, skipListFragment, "FRAGMENT_SKIP_MODE").commit();
            // A fragment created here starts empty, so a load is forced whatever the caller asked.
            reload = true;
        }
        else if (mode != Mode.SKIP_LIST) {
            // Logs the tag of the fragment currently in the container before it is replaced.
            Log.i("TAG_FM", fragmentManager.findFragmentById(R.id.fragment_container).getTag());
            // The existing list fragment is only swapped back in when another screen is showing;
            // if the list is already on screen the transaction is skipped.
            fragmentManager.beginTransaction().replace(R.id.fragment_container, skipListFragment, "FRAGMENT_SKIP_MODE").commit();
        }
        // Mode is changed after the checks above, so they compare against the screen being left.
        mode = Mode.SKIP_LIST;
        if (reload) {
            loadSkips(online);
        }
        else {
            hideLoading();
        }
    }

    /**
     * Shows the shipping-bids screen with a refresh icon on the floating button. An existing
     * fragment is swapped back in if another screen is showing and then reloaded through
     * loadShippingBids, whose result reaches the fragment through onShippingBidsLoaded.
     */
    private void showShippingBids() {
        showLoading();
        views.appBarLayout.setExpanded(true);
        views.fab.hide();
        views.fab.postDelayed(new Runnable() {
            @Override
            public void run() {
                views.fab.setImageResource(R.drawable.ic_refresh_white_36dp);
                views.fab.show();
            }
        }, 200);

        views.toolbarTitle.setText("Заявки на перевозку");
        FragmentManager fragmentManager = getSupportFragmentManager();
        ShippingBidsFragment shippingBidsFragment = (ShippingBidsFragment) fragmentManager.findFragmentByTag("FRAGMENT_SHIPPING_BID");
        logFragments(fragmentManager, "BEFORE", "showShippingBidsMode");
        if (shippingBidsFragment == null) {
            shippingBidsFragment = ShippingBidsFragment.newInstance(appSettings.getUserRole());
            fragmentManager.beginTransaction().add(R.id.fragment_container, shippingBidsFragment, "FRAGMENT_SHIPPING_BID").commit();
        }
        else {
            if (mode != Mode.SHIPPING_BIDS) {
                fragmentManager.beginTransaction().replace(R.id.fragment_container, shippingBidsFragment, "FRAGMENT_SHIPPING_BID").commit();
            }
            loadShippingBids();
        }
        mode = Mode.SHIPPING_BIDS;
    }

    /**
     * Shows the shipping-offers screen; its floating button carries a filter icon and, in this
     * mode, re-applies the saved warehouse filter through refreshShippingOffers. An existing
     * fragment is swapped back in if needed and asked to reload its offers.
     */
    private void showShippingOffers() {
        showLoading();
        views.appBarLayout.setExpanded(true);
        views.fab.hide();
        views.fab.postDelayed(new Runnable() {
            @Override
            public void run() {
                views.fab.setImageResource(R.drawable.ic_filter_outline_white_36dp);
                views.fab.show();
            }
        }, 200);

        views.toolbarTitle.setText("Предложения перевозки");
        FragmentManager fragmentManager = getSupportFragmentManager();
        ShippingOffersFragment shippingOffersFragment = (ShippingOffersFragment) fragmentManager.findFragmentByTag("FRAGMENT_SHIPPING_OFFERS_TAG");
        logFragments(fragmentManager, "BEFORE", "showShippingBidsMode");
        if (shippingOffersFragment == null) {
            shippingOffersFragment = ShippingOffersFragment.newInstance(appSettings.getUserRole());
            fragmentManager.beginTransaction().add(R.id.fragment_container, shippingOffersFragment, "FRAGMENT_SHIPPING_OFFERS_TAG").commit();
        }
        else {
            if (mode != Mode.SHIPPING_OFFERS) {
                fragmentManager.beginTransaction().replace(R.id.fragment_container, shippingOffersFragment, "FRAGMENT_SHIPPING_OFFERS_TAG").commit();
            }

            shippingOffersFragment.reloadOffers();
        }

        mode = Mode.SHIPPING_OFFERS;
    }

    /**
     * Opens one skip. The contents fragment is added on top of the list rather than replacing it,
     * so returnToFragmentMode can later remove it and reveal the list as it was. The overlay goes
     * up last; getSavedSkipPositions is one of the calls that takes it down.
     */
    public void openSkipContents(Skip skip) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        showSkipContent(skip);
        FragmentSkipContents skipContentsFragment = FragmentSkipContents.newInstance(skip);
        fragmentManager.beginTransaction().add(R.id.fragment_container, skipContentsFragment, "FRAGMENT_SKIP_CONTENTS_MODE").commit();
        showLoading();
    }

    /**
     * Switches the chrome to the skip-contents screen: back arrow, warehouse as title, skip id in
     * the number view, the contents toolbar instead of the list toolbar, and the photo, tonnage
     * and security-rules menu items.
     */
    private void showSkipContent(Skip skip) {
        mode = Mode.SKIP_CONTENT;
        views.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        views.fab.hide();
        views.toolbarTitle.setText(skip.getWarehouse());
        // After 200 ms the floating button gets fabRightMargin as its bottom margin, since the
        // bottom navigation it normally clears is being hidden.
        views.fab.postDelayed(new Runnable() {
            @Override
            public void run() {
                setBottomMargin(views.fab, fabRightMargin);
                views.fab.show();
            }
        }, 200);
        
        views.skipNumberView.setText(skip.getId());
        views.skipListToolbar.setVisibility(View.GONE);
        views.skipContentsToolbar.setVisibility(View.VISIBLE);
        // The bottom navigation is hidden after the same 200 ms delay, and the container's bottom
        // margin drops to 0 so content fills the freed space.
        views.bottomNavigation.postDelayed(new Runnable() {
            @Override
            public void run() {
                views.bottomNavigation.setVisibility(View.GONE);
                setBottomMargin(views.fragmentContainer, 0);
            }
        }, 200);

         logoutItem.setVisible(false);
         sendPhotoItem.setVisible(true);
         showTonnageItem.setVisible(true);
         showSecurityRulesItem.setVisible(true);
        // returnToFragmentMode unlocks the drawer.
        views.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Reloads the open skip, reading through the online flag; the contents fragment must exist
     * under its tag or the cast call fails.
     */
    private void reloadSkipContents() {
        showLoading();
        ((FragmentSkipContents)getSupportFragmentManager().findFragmentByTag("FRAGMENT_SKIP_CONTENTS_MODE")).loadSkipContents(online);
    }

    /**
     * Reapplies the warehouse list saved in the database as the offers filter; nothing happens if
     * the offers fragment is absent.
     */
    private void refreshShippingOffers() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_SHIPPING_OFFERS_TAG");
        if (fragment != null) {
            ((ShippingOffersFragment)fragment).applyFilter(getSavedWarehouses());
        }
    }

    /**
     * Appends cachedSkips to the given list before showing it, so the caller's list is changed.
     * Example: a server answer of 3 skips with 2 cached gives the fragment 5 entries, the server
     * ones first. When the request failed, an empty list passed here shows only the cache.
     */
    private void showSkips(ArrayList<Skip> skipList) {
        skipList.addAll(cachedSkips);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_SKIP_MODE");
        if (fragment != null) {
            ((SkipListFragment)fragment).showSkips(skipList, appSettings.getUserRole());
        }
    }

    /**
     * Writes each fragment's tag under the TAG_FM log tag, prefixed by the given label; used only
     * for tracing transactions.
     */
    private void logFragments(FragmentManager fragmentManager, String title, String tag) {
        Log.i("TAG_FM", "Fragments: "+title);
        Iterator<Fragment> fragmentIterator = fragmentManager.getFragments().iterator();
        while (fragmentIterator.hasNext()) {
            Fragment fragment = fragmentIterator.next();
            Log.i("TAG_FM", tag+" : "+ fragment.getTag());
        }
    }

    /**
     * Opens the photo-sending screen for the skip in the contents fragment. The current title is
     * kept in skipContentTitle, and the left and right toolbar buttons become camera and send. The
     * mode changes before the skip is looked up, so the chrome switches even when no skip is
     * found.
     */
    private void sendPhoto() {
        mode = Mode.SEND_PHOTO;
        skipContentTitle = views.toolbarTitle.getText().toString();
        views.toolbarTitle.setText("Отправка фото");
        views.fab.hide();
        views.fab.postDelayed(new Runnable() {
            @Override
            public void run() {
                views.fab.setImageResource(R.drawable.ic_add_white_36dp);
                views.fab.show();
            }
        }, 200);
        
        sendPhotoItem.setVisible(false);
        showTonnageItem.setVisible(false);
        showSecurityRulesItem.setVisible(false);
        showRecipientItem.setVisible(true);
        views.leftButton.setImageResource(R.drawable.ic_camera_alt_white_24dp);
        views.rightButton.setImageResource(R.drawable.ic_send_white_24dp);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("FRAGMENT_SKIP_CONTENTS_MODE");
        if (fragment != null) {
            Skip skip = ((FragmentSkipContents)fragment).getSkip();
            if (skip == null) {
                Toast.makeText(this, "Не получили текущий пропуск", Toast.LENGTH_SHORT).show();
            }
            else {
                SendPhotoFragment sendPhotoFragment = SendPhotoFragment.newInstance(skip.getId(), skip.getDispatcher());
                // commitAllowingStateLoss lets the transaction go through even after state has
                // been saved, accepting that it may be lost on recreation; sendPhoto can run from
                // onResume through pendingAction.
                fragmentManager.beginTransaction().add(R.id.fragment_container, sendPhotoFragment, "FRAGMENT_SEND_PHOTO_MODE").commitAllowingStateLoss();
            }
        }
    }

    /**
     * Starts the still-image camera app with startActivity, so no result comes back to this
     * activity.
     */
    private void openCamera() {
        startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
    }

    /**
     * Sends through the photo fragment's sendPhotos when it is present; reached from the right
     * toolbar button in SEND_PHOTO mode.
     */
    private void submitPhoto() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_SEND_PHOTO_MODE");
        if (fragment != null) {
            ((SendPhotoFragment)fragment).sendPhotos();
        }
    }

    /**
     * Undoes sendPhoto: restores the menu items, the saved title and the phone and contacts button
     * icons, removes the photo fragment and returns to SKIP_CONTENT. The photo fragment must be
     * under its tag when this runs.
     */
    private void restoreSkipContent() {
        views.fab.hide();
        views.fab.postDelayed(new Runnable() {
            @Override
            public void run() {
                views.fab.setImageResource(R.drawable.ic_refresh_white_36dp);
                views.fab.show();
            }
        }, 200);
        
        sendPhotoItem.setVisible(true);
        showTonnageItem.setVisible(true);
        showSecurityRulesItem.setVisible(true);
        showRecipientItem.setVisible(false);
        views.toolbarTitle.setText(skipContentTitle);
        views.leftButton.setImageResource(R.drawable.ic_perm_phone_msg_white_24dp);
        views.rightButton.setImageResource(R.drawable.ic_contacts_white_24dp);
        getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("FRAGMENT_SEND_PHOTO_MODE")).commit();
        mode = Mode.SKIP_CONTENT;
    }

    /**
     * Shows the progress bar over a dark overlay; handleIntent calls hideLoading first, so every
     * server answer clears it.
     */
    public void showLoading() {
        loading = true;
        views.progressBar.setVisibility(View.VISIBLE);
        views.darkView.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the views' layout space, so hiding them does not shift
     * other views.
     */
    public void hideLoading() {
        loading = false;
        views.progressBar.setVisibility(View.INVISIBLE);
        views.darkView.setVisibility(View.INVISIBLE);
    }

    /**
     * Stops the progress shown inside the mileage dialog after a failed send, leaving the dialog
     * open.
     */
    private void hideMileageDialogProgress() {
        MileageDialog mileageDialog = (MileageDialog)getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG_MILEAGE");
        if (mileageDialog != null) {
            mileageDialog.hideProgress();
        }
    }

    /**
     * Closes the mileage dialog after a successful send; skipped if the dialog is not open.
     */
    private void notifyMileageSent() {
        MileageDialog mileageDialog = (MileageDialog)getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG_MILEAGE");
        if (mileageDialog != null) {
            mileageDialog.dismissDialog();
        }
    }

    /**
     * Hands requisites to the contents fragment's dialog; the list may be empty, which is what the
     * 404 response with code -4 produces.
     */
    private void showRequisites(ArrayList<ShippingRequisites> list) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_SKIP_CONTENTS_MODE");
        if (fragment != null) {
            ((FragmentSkipContents)fragment).showShippingRequisitesDialog(list);
        }
    }

    /**
     * Passes the result of a bid status change to the bids fragment, if present.
     */
    private void updateShippingBidStatus(Integer code, String driverFio, String carNumber) {
        Fragment shippingBidsFragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_SHIPPING_BID");
        if (shippingBidsFragment != null) {
            ((ShippingBidsFragment)shippingBidsFragment).handleBidResult(code, driverFio, carNumber);
        }
    }
    
    /**
     * After the server accepts a shipping mark, the dialog that asked for it starts its location
     * service with the returned mark; the vibration and toast only happen when that dialog is
     * still found.
     */
    private void onShippingMarkAdded(ShippingMark shippingMark) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG.SHIPPING_MARK_DIALOG");
        if (fragment != null) {
            ((ShippingMarkDialog)fragment).startLocationService(shippingMark);
            VibrationHelper.vibrateShort(vibrator);
            Toast.makeText(this, "Отметака о выгрузке успешно поставлена", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows loaded bids and clears the need-to-show-bids setting, which onCreate reads to open on
     * the bids screen. Notifications for the loaded bids are cancelled even when the bids fragment
     * is absent.
     */
    private void onShippingBidsLoaded(ArrayList<ShippingBid> bidList) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_SHIPPING_BID");
        if (fragment != null) {
            if (appSettings.getNeedToShowBids()) {
                appSettings.setNeedToShowBids(Boolean.FALSE);
            }
            ((ShippingBidsFragment)fragment).showBids(bidList, appSettings.getUserRole());
        }

        if (!bidList.isEmpty()) {
            cancelShippingBidNotifications(bidList);
        }
    }

    /**
     * Each bid notification is matched by a tag and an id; the tag is the ShippingBidNotification
     * class simple name, a space and the bid id, and the id is one fixed value. For bid 42 the tag
     * is "ShippingBidNotification 42". Both must match how the notifications were posted.
     */
    private void cancelShippingBidNotifications(ArrayList<ShippingBid> bidList) {
        Log.i("TAG", "cancelAllShippingBidNotification: START");
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = 111001;
        Iterator<ShippingBid> bidIterator = bidList.iterator();
        while (bidIterator.hasNext()) {
            ShippingBid shippingBid = bidIterator.next();
            notificationManager.cancel(ShippingBidNotification.class.getSimpleName() + " " + shippingBid.getId() , notificationId);
        }

        Log.i("TAG", "cancelAllShippingBidNotification: FINISH");
    }

    /**
     * Gives loaded offers to the offers fragment, if present.
     */
    private void onShippingOffersLoaded(ArrayList<ShippingOffer> offerList) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_SHIPPING_OFFERS_TAG");
        if (fragment != null) {
            ((ShippingOffersFragment)fragment).setOffers(offerList);
        }
    }

    /**
     * History is shown in the skip-list fragment; loadShippingHistory switches to the list first
     * so the fragment is there.
     */
    private void onShippingHistoryLoaded(ArrayList<Skip> skips) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_SKIP_MODE");
        ((SkipListFragment)fragment).showSkips(skips, appSettings.getUserRole());
    }

    /**
     * Fetches requisites for the open skip; the overlay is raised by the right toolbar button
     * before this call.
     */
    private void requestSkipRequisites() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_SKIP_CONTENTS_MODE");
        if (fragment != null) {
            FragmentSkipContents skipContentsFragment = (FragmentSkipContents)fragment;
            Skip skip = skipContentsFragment.getSkip();
            if (skip != null) {
                loadRequisites(skip);
            }
            else {
                Toast.makeText(this, "Не получили текущий пропуск", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Number and region are joined into one string, e.g. number "А123ВС" and region "77" give
     * "А123ВС77". The device id is parsed with Integer.valueOf, which throws NumberFormatException
     * if the stored id is not numeric.
     */
    private void requestLastMileage() {
        showLoading();
        sendServiceRequest(ApiMethod.GET_LAST_MILEAGE,
                ApiMethod.lastMileageRequest()
                        .build(Integer.valueOf(appSettings.getDeviceId()),
                               appSettings.getAutoNumber()+appSettings.getAutoRegion()
                        ));
    }

    /**
     * Reads requisites from the database when offline or when the skip has a null status;
     * otherwise asks the server by warehouse and skip id, and the answer comes back through
     * handleIntent.
     */
    private void loadRequisites(Skip skip) {
        if (!this.online || skip.getStatus() == null) {
            ArrayList<ShippingRequisites> requisitesList = database.getShippingRequisites(skip.getId());
            hideLoading();
            showRequisites(requisitesList);
            return;
        }

        sendServiceRequest(ApiMethod.GET_SHIPPING_REQUISITES,
                ApiMethod.shippingRequisitesRequest()
                        .setWarehouseId(skip.getWarehouseId())
                        .setSkipId(Integer.valueOf(skip.getId())));
    }
    
    /**
     * Reads saved skips on a new thread and hands them to onSkipsLoaded on the UI thread, where
     * the fragment manager and views may be used.
     */
    private void loadSkips(final boolean withServer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Saved skips are read off the UI thread, then handed back to it
                final ArrayList<Skip> skips = database.getSkips();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSkipsLoaded(skips, withServer);
                    }
                });
            }
        }).start();
    }

    /**
     * Always empties the cache first. With the server, the saved skips become the cache and the
     * overlay stays until GET_SKIPS answers in handleIntent, which merges them with the server
     * list. Without it, the saved skips are shown at once.
     */
    final void onSkipsLoaded(ArrayList<Skip> skips, boolean withServer) {
        cachedSkips.clear();
        if (withServer) {
            cachedSkips.addAll(skips);
            sendServiceRequest(ApiMethod.GET_SKIPS,
                    ApiMethod.skipsRequest()
                            .setAutoNumber(appSettings.getAutoNumber())
                            .setAutoRegion(appSettings.getAutoRegion()));
        }
        else {
            hideLoading();
            showSkips(skips);
        }
    }

    /**
     * Long red snackbar with an OK action that dismisses it, anchored to the bottom navigation so
     * it sits above that bar instead of under it.
     */
    public void showErrorSnackbar(String reason) {
        final Snackbar snackbar = Snackbar.make(views.coordinatorLayout, reason, Snackbar.LENGTH_LONG);
        snackbar.setAction("ОК", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.orangeMainImageBg));
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.redPrimaryDark));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        textView.setTextColor(ContextCompat.getColor(this, R.color.white));
        snackbar.setAnchorView(views.bottomNavigation);
        snackbar.show();
    }

    /**
     * Clears the stored token before leaving, so LoginActivity starts without a session.
     */
    private void logout() {
        appSettings.setToken("");
        finish();
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Sends a job request with the typed message; the result reaches handleJobRequestResult, or on
     * failure the job dialog is dismissed with a vibration.
     */
    public void doJobRequest(String message) {
        sendServiceRequest(ApiMethod.DO_JOB_REQUEST,
                ApiMethod.jobRequest()
                        .build(Integer.valueOf(appSettings.getDeviceId()), message));
    }

    /**
     * Copies the dialog's parameters into an ADD_SHIPPING_MARK request; success goes to
     * onShippingMarkAdded and failure to onShippingMarkError.
     */
    public void addShippingMark(ShippingMarkDialog.ShippingMarkParams markParams) {
        sendServiceRequest(ApiMethod.ADD_SHIPPING_MARK,
                ApiMethod.addShippingMarkRequest()
                        .setSkipId(markParams.skipNumber)
                        .setWaybill(markParams.waybill)
                        .setWaybillId(markParams.waybillId)
                        .setShippingReqId(markParams.shippingReqId)
                        .setConsignee(markParams.consignee)
                        .setAddress(markParams.address));
    }
    
    /**
     * Sends every argument unchanged into the bid-status request, boxed values included; the
     * answer comes back as a ShippingBidStatus routed to the bids fragment.
     */
    public void setShippingBidStatus(Integer bidId, Integer status, Double latitude,
                                     Double longitude, String message, String driverFio, String driverId,
                                     String autoId, String autoNumber, String tentativeLoadingTime) {
        sendServiceRequest(ApiMethod.SET_SHIPPING_BID_STATUS,
                ApiMethod.shippingBidStatusRequest()
                        .setBidId(bidId)
                        .setStatus(status)
                        .setLatitude(latitude)
                        .setLongitude(longitude)
                        .setMessage(message)
                        .setDriverFio(driverFio)
                        .setDriverId(driverId)
                        .setAutoId(autoId)
                        .setAutoNumber(autoNumber)
                        .setTlt(tentativeLoadingTime));
    }

    /**
     * Raises the overlay and asks for this device's bids; GET_SHIPPING_BIDS answers go to
     * onShippingBidsLoaded.
     */
    public void loadShippingBids() {
        showLoading();
        sendServiceRequest(ApiMethod.GET_SHIPPING_BIDS,
                ApiMethod.shippingBidsRequest()
                        .build(Integer.valueOf(appSettings.getDeviceId())));
    }

    /**
     * Raises the overlay and asks for offers for one warehouse id; the answer goes to
     * onShippingOffersLoaded.
     */
    public void loadShippingOffers(String warehouseId) {
        showLoading();
        sendServiceRequest(ApiMethod.GET_SHIPPING_OFFERS,
                ApiMethod.shippingOffersRequest()
                        .build(Integer.valueOf(appSettings.getDeviceId()), warehouseId));
    }

    /**
     * Asks for the report of the month picked by monthOffset; the answer goes to
     * showShippingReport, or for some 404 codes to showReportMessage.
     */
    public void loadShippingReport(Integer monthOffset) {
        showLoading();
        sendServiceRequest(ApiMethod.GET_SHIPPING_REPORT,
                ApiMethod.shippingReportRequest()
                        .build(Integer.valueOf(appSettings.getDeviceId()), monthOffset));
    }

    /**
     * Shows the item count in the toolbar, then passes the items and the sorted distinct driver
     * names to the report fragment. Example: 7 items from 3 drivers show "7" and give 3 names.
     */
    private void showShippingReport(List<ShippingReportItem> list) {
        views.totalShippingView.setText(""+list.size());
        views.totalShippingView.setVisibility(View.VISIBLE);
        List<String> names = sortedUniqueNames(list);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_SHIPPING_REPORT_MODE");
        hideLoading();
        if (fragment != null) {
            ((ShippingReportFragment)fragment).setReportData(list, names);
        }
    }

    /**
     * A TreeSet keeps one copy of each name in natural string order, e.g. "b", "a", "b" become
     * ["a", "b"]. A null name makes the TreeSet throw NullPointerException.
     */
    private List<String> sortedUniqueNames(List<ShippingReportItem> shippingItems) {
        Set<String> nameSet = new TreeSet<>();

        for (ShippingReportItem item : shippingItems) {
            nameSet.add(item.getDriverFio());
        }

        return new ArrayList<>(nameSet);
    }

    /**
     * Shows a text inside the report fragment in place of data.
     */
    private void showReportMessage(String message) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_SHIPPING_REPORT_MODE");
        if (fragment != null) {
            ((ShippingReportFragment)fragment).showEmptyMessage(message);
        }
    }

    /**
     * Switches the chrome to the report screen. Unlike the other screens, the floating button is
     * disabled as well as hidden, and returnToFragmentMode enables it again. The title is
     * left-aligned, the month goes into the subtitle, and the total stays hidden until a report
     * arrives.
     */
    private void showShippingReportMode(String month, String title) {
        mode = Mode.SHIPPING_REPORT;
        views.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        views.fab.hide();
        views.fab.setEnabled(false);
        views.toolbarTitle.setText(title);
        views.toolbarTitle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        views.toolbarSubtitle.setText("Перевозки за "+month);
        views.totalShippingView.setVisibility(View.INVISIBLE);
        views.skipListToolbar.setVisibility(View.GONE);
        views.shippingReportToolbar.setVisibility(View.VISIBLE);
        views.bottomNavigation.postDelayed(new Runnable() {
            @Override
            public void run() {
                views.bottomNavigation.setVisibility(View.GONE);
                setBottomMargin(views.fragmentContainer, 0);
            }
        }, 200);

        if (logoutItem != null) {
            logoutItem.setVisible(false);
        }
        if (sendPhotoItem != null) {
            showCarrierItem.setVisible(true);
        }
        views.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Closes the job request dialog if it is open.
     */
    private void dismissJobRequestDialog() {
        JobRequestDialog jobDialog = (JobRequestDialog)getSupportFragmentManager().findFragmentByTag("JOB_REQUEST_DIALOG");
        if (jobDialog != null) {
            jobDialog.dismissDialog();
        }
    }

    /**
     * Returns quietly when the answer has no data or no remaining-request count, which leaves the
     * dialog open. Otherwise it closes the dialog, vibrates and shows the recipient and remaining
     * count.
     */
    private void handleJobRequestResult(JobRequest jobRequest) {
        if (jobRequest == null) {
            return;
        }
        Integer remainingRequests = jobRequest.getRemainingRequests();
        if (remainingRequests == null) {
            return;
        }
        String recipient = jobRequest.getRecipient();
        dismissJobRequestDialog();
        VibrationHelper.vibrateShort(vibrator);
        showTitledMessage("Запрос успешно отправлен", 
                "Получатель: " + recipient + "\n\n" + "Осталось запросов: " + remainingRequests);
    }

    /**
     * Lets the bids fragment restore its dialog after a failed status change.
     */
    private void restoreBidDialogState() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_SHIPPING_BID");
        if (fragment != null) {
            ((ShippingBidsFragment)fragment).restoreDialogState();
        }
    }

    /**
     * History is shown in the skip list, so another screen is first switched to the list without a
     * reload. showSkipList(false) lowers the overlay, so it is raised again before the request.
     */
    public void loadShippingHistory(long startMs, long finishMs) {
        if (mode != Mode.SKIP_LIST) {
            showSkipList(false);
        }
        showLoading();
        sendServiceRequest(ApiMethod.GET_SHIPPING_HISTORY,
                ApiMethod.shippingHistoryRequest()
                        .setAutoNumber(appSettings.getAutoNumber())
                        .setAutoRegion(appSettings.getAutoRegion())
                        .setDateSince(startMs)
                        .setDateBy(finishMs));
    }

    /**
     * No overlay is raised; the mileage dialog shows its own progress, stopped by
     * hideMileageDialogProgress on failure or closed on success.
     */
    public void sendMileage(int mileage) {
        sendServiceRequest(ApiMethod.SEND_MILEAGE,
                ApiMethod.sendMileageRequest()
                        .build(Integer.valueOf(appSettings.getDeviceId()),
                               appSettings.getAutoNumber()+appSettings.getAutoRegion(),
                               mileage
                        ));
    }

    /**
     * Raises the overlay and asks for drivers; the list goes to the bids fragment through
     * showAvailableDrivers.
     */
    public void requestAvailableDrivers() {
        showLoading();
        sendServiceRequest(ApiMethod.GET_AVAILABLE_DRIVERS,
                ApiMethod.availableDriversRequest()
                        .build(Integer.valueOf(appSettings.getDeviceId())));
    }

    /**
     * Raises the overlay and asks for the autos this device may switch to; the answer opens
     * ChangeAutoDialog.
     */
    private void requestAvailableAuto() {
        showLoading();
        sendServiceRequest(ApiMethod.GET_AVAILABLE_AUTO,
                ApiMethod.availableAutoRequest()
                        .build(Integer.valueOf(appSettings.getDeviceId())));
    }

    /**
     * Opens the report month picker, seeded with the last login date.
     */
    private void showShippingReportDialog() {
        ShippingReportDialog shippingReportDialog = ShippingReportDialog.newInstance(appSettings.getLastLoginDate());
        shippingReportDialog.show(getSupportFragmentManager(), "FRAGMENT_DIALOG_SHIPPING_REPORT");
    }

    /**
     * Both range bounds start at the last login date, each as its own Date object, so changing one
     * in the dialog does not change the other.
     */
    private void showDateRangeDialog() {
        DateRangeDialog dateRangeDialog = DateRangeDialog.newInstance(
                new Date(appSettings.getLastLoginDate().getTime()),
                new Date(appSettings.getLastLoginDate().getTime())
        );
        dateRangeDialog.show(getSupportFragmentManager(), "FRAGMENT_DIALOG_DATE_RANGE");
    }

    /**
     * Prefixes "+7" to the number and dials at once. If the permission is missing, the number is
     * kept and permission is asked with code 33; a grant calls this method again. Any exception
     * from startActivity shows a bad-number toast.
     */
    public void callPhone(String number) {
        pendingPhone = number;

        // Below API 23 nothing is requested and the method returns
        // without dialing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_DENIED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 33);
            }
            return;
        }

        try {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", "+7" + number, null)));
        }
        catch (Exception e) {
            Toast.makeText(this, "Некорректный номер", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lets fragments hide the floating button.
     */
    public void hideFab() {
        views.fab.hide();
    }

    /**
     * Shows the release notes with a fixed version line before the string resource. Only the OK
     * button goes on to the mileage prompt, through onAboutDialogOk.
     */
    private void showAboutDialog(final boolean checkShowPromptMileage) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        String aboutString = getResources().getString(R.string.about_app);

        alertDialogBuilder.setTitle("Что нового")
                .setMessage("Текущая версия: 2.8" + aboutString)
                .setCancelable(false)
                .setNegativeButton("ОК", (dialogInterface, i) -> onAboutDialogOk(checkShowPromptMileage, dialogInterface, i));

        Dialog alertDialog = alertDialogBuilder.create();
        // The dialog's own setCancelable(true) overrides the builder's false. If back closes the
        // dialog, onAboutDialogOk does not run and the mileage prompt is not shown.
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * Closes the dialog and, when asked, shows the mileage prompt that onCreate held back while
     * the about dialog was up.
     */
    private void onAboutDialogOk(boolean checkShowPromptMileage, DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        dialogInterface.dismiss();
        if (checkShowPromptMileage) {
            showMileagePrompt();
        }
    }

    /**
     * Opens the mileage dialog for the current auto, the plate converted with toLatinPlate,
     * together with the last mileage returned by the server.
     */
    private void showMileageDialog(LastMileage lastMileage) {
        String number = MediaUtils.toLatinPlate(appSettings.getAutoNumber());
        String region = appSettings.getAutoRegion();
        MileageDialog.newInstance(new AvailableAuto(number, region), lastMileage)
                .show(getSupportFragmentManager(), "FRAGMENT_DIALOG_MILEAGE");
    }

    /**
     * Converts each auto's number in place before display. The cast needs the list to be an
     * ArrayList, which holds for lists taken from ArrayListResponse.
     */
    private void showAvailableAutoDialog(AvailableAuto auto, List<AvailableAuto> autos) {
        for (AvailableAuto availableAuto : autos) {
            availableAuto.setNumber(MediaUtils.toLatinPlate(availableAuto.getNumber()));
        }
        hideLoading();
        ChangeAutoDialog.newInstance(auto, (ArrayList<AvailableAuto>) autos)
                .show(getSupportFragmentManager(), "FRAGMENT_DIALOG_AVAILABLE_AUTO");
    }

    /**
     * The current auto, built from the stored plate and region, is passed as the dialog's
     * selection beside the list.
     */
    private void showAvailableAutos(List<AvailableAuto> autos) {
        String number = MediaUtils.toLatinPlate(appSettings.getAutoNumber());
        String carRegion = appSettings.getAutoRegion();
        showAvailableAutoDialog(new AvailableAuto(number, carRegion), autos);
    }

    /**
     * Lowers the overlay and passes drivers to the bids fragment, if present.
     */
    private void showAvailableDrivers(List<AvailableDriver> list) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_SHIPPING_BID");
        hideLoading();
        if (fragment != null) {
            ((ShippingBidsFragment)fragment).onDriversLoaded(list);
        }
    }

    /**
     * Reads positions synchronously on the caller's thread and lowers the overlay raised by
     * openSkipContents.
     */
    public List<SkipPosition> getSavedSkipPositions(String skipId) {
        List<SkipPosition> skipPositions = database.getSkipPositions(skipId);
        hideLoading();
        return skipPositions;
    }

    /**
     * Confirms with a toast and a long vibration, then closes the mileage dialog.
     */
    private void onMileageSent() {
        Toast.makeText(this, "Показания одометра успешно переданы", Toast.LENGTH_SHORT).show();
        vibrator.vibrate(longVibrationMs);
        notifyMileageSent();
    }

    /**
     * Raises the overlay and asks for warehouses; they become the offers filter in showWarehouses.
     */
    public void requestWarehouses() {
        showLoading();
        sendServiceRequest(ApiMethod.GET_WAREHOUSES,
                ApiMethod.warehousesRequest().build(Integer.valueOf(appSettings.getDeviceId())));
    }

    /**
     * Applies server warehouses as the offers filter, just as refreshShippingOffers does with the
     * saved ones.
     */
    private void showWarehouses(ArrayList<Warehouse> warehouseList) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_SHIPPING_OFFERS_TAG");
        if (fragment != null) {
            ((ShippingOffersFragment)fragment).applyFilter(warehouseList);
        }
    }

    /**
     * Synchronous database read on the caller's thread.
     */
    public ArrayList<Warehouse> getSavedWarehouses() {
        return database.getWarehouses();
    }

    /**
     * Closes the mark dialog and vibrates after a failed mark; nothing happens if the dialog is
     * gone.
     */
    private void onShippingMarkError() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG.SHIPPING_MARK_DIALOG");
        if (fragment != null) {
            ((ShippingMarkDialog)fragment).hideAndDismiss();
            VibrationHelper.vibratePattern(vibrator);
        }
    }

    /**
     * Stores the new token and the plate and region in Cyrillic form, while the views show the
     * values as passed in. The skip list is reloaded at once only if it is on screen; otherwise
     * forceSkipListReload makes the next skip-tab selection reload.
     */
    public void onAutoChanged(String number, String region, String token) {
        appSettings.setToken(token);
        appSettings.setAutoNumber(MediaUtils.toCyrillicPlate(number));
        appSettings.setAutoRegion(MediaUtils.toCyrillicPlate(region));
        views.numberView.setText(number);
        views.regionView.setText(region);
        vibrator.vibrate(longVibrationMs);
        Toast.makeText(this, "Авто было успешно сменено", Toast.LENGTH_SHORT).show();

        switch (mode) {
            case SKIP_LIST:
                showLoading();
                loadSkips(online);
                break;
            default:
                forceSkipListReload = true;
                break;
        }
    }

    /**
     * Reloads the skip list, always asking the server as well.
     */
    public void reloadSkips() {
        showLoading();
        loadSkips(true);
    }

    /**
     * Leaves the contents screen for the list, then reads the saved skips on a new thread and adds
     * the first one whose id equals skipId to the list fragment on the UI thread. If none matches,
     * nothing is added.
     */
    public void openSkipById(final String skipId) {
        returnToFragmentMode("FRAGMENT_SKIP_CONTENTS_MODE", false);
        vibrator.vibrate(shortVibrationMs);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Skip> skipList = database.getSkips();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Iterator<Skip> skipIterator = skipList.iterator();
                        while (skipIterator.hasNext()) {
                            Skip skip = skipIterator.next();
                            if (skip.getId().equals(skipId)) {
                                ((SkipListFragment)getSupportFragmentManager().findFragmentByTag("FRAGMENT_SKIP_MODE")).addSkip(skip);
                                break;
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * previousMode is taken before showShippingReportMode changes mode, so back returns to the
     * screen the report was opened from. The report fragment is added on top of that screen's
     * fragment.
     */
    public void openShippingReport(String month, int offset) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        this.reportMonth = month;
        String title = appSettings.getCarrierName();
        previousMode = mode;
        showShippingReportMode(month, title);
        ShippingReportFragment shippingReportFragment = ShippingReportFragment.newInstance(month, offset, appSettings.getUserRole());
        fragmentManager.beginTransaction().add(R.id.fragment_container, shippingReportFragment, "FRAGMENT_SHIPPING_REPORT_MODE").commit();
    }

    /**
     * Request code 22 comes from the send-photo menu item and 33 from callPhone. A storage grant
     * does not open the photo screen here but leaves it in pendingAction for onResume.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("TAG", "Activity: onRequestPermissionsResult");
        switch (requestCode) {
            case 22:
                // An empty array, which arrives when the request was interrupted, is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pendingAction = new Runnable() {
                        @Override
                        public void run() {
                            sendPhoto();
                        }
                    };
                }
                else {
                    showTitledMessage("   Резрешение на чтение памяти устройства не получено", 
                                      "   Выбор фото для отправки НЕВОЗМОЖЕН!\nДля работы с приложением дайте соответствующее разрешение.");
                }
                break;
            case 33:
                // A phone grant retries the call with the number kept by callPhone.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone(pendingPhone);
                } else {
                    Toast.makeText(this, "Разрешение не получено, функция вызова работать не будет!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Same red styling as showErrorSnackbar; its action opens this app's system details page,
     * where the location permission can be granted.
     */
    public void showLocationPermissionSnackbar() {
        // This snackbar is not anchored.
        final Snackbar snackbar = Snackbar.make(views.coordinatorLayout, "Дайте разрешение на местоположение!", Snackbar.LENGTH_LONG);
        snackbar.setAction("НАСТРОЙКИ", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", MainActivity.this.getPackageName(), null));
                startActivityForResult(intent, 123);
            }
        });
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.orangeMainImageBg));
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.redPrimaryDark));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.f);
        textView.setTextColor(ContextCompat.getColor(this, R.color.white));
        snackbar.show();
    }

    /**
     * Shows the floating button with the add icon; setFabDeleteIcon switches it to delete.
     */
    public void showPhotoAddIcon() {
        views.fab.setImageResource(R.drawable.ic_add_white_24dp);
        views.fab.show();
    }

    /**
     * Leaves the contents screen first. The skip is removed from the list fragment only if the
     * database delete reports success; otherwise a toast names the skip id.
     */
    public void deleteSkip(Skip skip) {
        returnToFragmentMode("FRAGMENT_SKIP_CONTENTS_MODE", false);
        if (database.deleteSkip(skip)) {
            ((SkipListFragment)getSupportFragmentManager().findFragmentByTag("FRAGMENT_SKIP_MODE")).removeSkip(skip);
            vibrator.vibrate(shortVibrationMs);
        } else {
            Toast.makeText(this, "Неудалось удалить пропуск: " + skip.getId(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog cannot be cancelled, so its only exit is OK, which clears the token, opens the
     * login screen and finishes this activity.
     */
    public void showLogoutDialog(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = LoginActivity.createIntent(MainActivity.this);
                        appSettings.setToken("");
                        startActivity(intent);
                        finish();
                    }
                });
        alertDialogBuilder.create().show();
    }

    /**
     * Offers to send mileage now or later. The setting is cleared as soon as the prompt shows, so
     * it is not offered again on the next start whichever button is pressed.
     */
    private void showMileagePrompt() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_mileage_prompt);
        Button sendLaterButton = dialog.findViewById(R.id.btn_send_later);
        sendLaterButton.setOnClickListener(view -> cancelDialog(dialog, view));

        Button sendNowButton = dialog.findViewById(R.id.btn_send_now);
        sendNowButton.setOnClickListener(view -> cancelAndRequestMileage(dialog, view));
        dialog.show();
        appSettings.setNeedToSendMileage(Boolean.FALSE);
    }

    /**
     * Closes the prompt without requesting anything.
     */
    private static void cancelDialog(Dialog dialog, View view) {
        dialog.cancel();
    }

    /**
     * Closes the prompt and fetches the last mileage, which then opens the mileage dialog.
     */
    private void cancelAndRequestMileage(Dialog dialog, View view) {
        dialog.cancel();
        requestLastMileage();
    }

    /**
     * Changes only the bottom margin and keeps the other three. Views whose layout params lack
     * margins are left untouched, and requestLayout makes the change take effect.
     */
    public void setBottomMargin(View view, int bottomMargin) {
        if (view.getLayoutParams() instanceof MarginLayoutParams)  {
           MarginLayoutParams layoutParams = (MarginLayoutParams)view.getLayoutParams();
           layoutParams.setMargins(layoutParams.leftMargin, 
                                   layoutParams.topMargin, 
                                   layoutParams.rightMargin, bottomMargin);
           view.requestLayout();
       }
    }

    /**
     * Lets the report fragment update the toolbar count.
     */
    public void setTotalShipping(Integer total) {
        views.totalShippingView.setText(""+total);
        views.totalShippingView.setVisibility(View.VISIBLE);
    }

    /**
     * An open drawer is closed first. On the three top-level screens a second press within two
     * seconds exits: a press at 10 000 ms shows the toast, one at 11 500 ms exits, one at 12 500
     * ms shows the toast again. The other screens step back one level.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = views.drawerLayout;
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            views.drawerLayout.closeDrawer(Gravity.START);
        } else {
            switch (mode) {
                case SHIPPING_BIDS:
                case SKIP_LIST:
                case SHIPPING_OFFERS:
                    // A second press within two seconds leaves the app
                    if (lastBackPressMs + 2000L > System.currentTimeMillis()) {
                        super.onBackPressed();
                    } else {
                        Toast.makeText(this, "Нажмите еще раз чтобы выйти", Toast.LENGTH_SHORT).show();
                    }
                    lastBackPressMs = System.currentTimeMillis();
                    break;
                case SEND_PHOTO:
                    // While the photo fragment is in selection mode, back only leaves that mode; a
                    // later press closes the photo screen.
                    SendPhotoFragment sendPhotoFragment = (SendPhotoFragment)getSupportFragmentManager().findFragmentByTag("FRAGMENT_SEND_PHOTO_MODE");
                    if (sendPhotoFragment.isSelectionMode()) {
                        sendPhotoFragment.exitSelectionMode();
                        return;
                    }
                    restoreSkipContent();
                    break;
                case SKIP_CONTENT:
                    returnToFragmentMode("FRAGMENT_SKIP_CONTENTS_MODE", false);
                    break;
                case SHIPPING_REPORT:
                    // true makes returnToFragmentMode go back to the screen the report was opened
                    // from.
                    returnToFragmentMode("FRAGMENT_SHIPPING_REPORT_MODE", true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds the activity's views; as an inner class it calls the activity's findViewById and
     * writes the margin fields. bindViews must run after setContentView and before setupListeners,
     * whose listeners use the bound views.
     */
    private class MainViews {
        CoordinatorLayout coordinatorLayout;
        Toolbar toolbar;
        NavigationView navigationView;
        ProgressBar progressBar;
        AppBarLayout appBarLayout;
        View darkView;
        DrawerLayout drawerLayout;
        TextView toolbarTitle;
        TextView toolbarSubtitle;
        TextView totalShippingView;
        TextView numberView;
        TextView regionView;
        TextView skipNumberView;
        View skipListToolbar;
        View skipContentsToolbar;
        View shippingReportToolbar;
        FloatingActionButton fab;
        TextView drawerTopTitle;
        TextView drawerMiddleTitle;
        TextView drawerBottomLeftTitle;
        TextView drawerBottomRightTitle;
        ImageButton leftButton;
        ImageButton rightButton;
        BottomNavigationView bottomNavigation;
        FrameLayout fragmentContainer;

        /**
         * Wires the floating button, the two toolbar buttons and the bottom navigation to act by
         * the current mode. The floating button has no case for SHIPPING_REPORT, where it is
         * disabled anyway.
         */
        void setupListeners() {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The skip list refresh always asks the server, unlike the load after an auto
                    // change, which follows the online flag.
                    switch (mode) {
                        case SHIPPING_BIDS:
                            loadShippingBids();
                            return;
                        case SKIP_LIST:
                            showLoading();
                            loadSkips(true);
                            return;
                        case SHIPPING_OFFERS:
                            refreshShippingOffers();
                            return;
                        case SEND_PHOTO:
                            ((SendPhotoFragment)getSupportFragmentManager().findFragmentByTag("FRAGMENT_SEND_PHOTO_MODE")).addPhoto();
                            return;
                        case SKIP_CONTENT:
                            reloadSkipContents();
                            return;
                    }
                }
            });

            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (mode) {
                        case SEND_PHOTO:
                            openCamera();
                            return;
                        case SKIP_CONTENT:
                            showDispatcherDialog();
                            return;
                        default:
                            Toast.makeText(MainActivity.this, "Не нашли обработчик для кнопки!", Toast.LENGTH_SHORT).show();
                            return;
                    }
                }
            });

            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (mode) {
                        case SEND_PHOTO:
                            submitPhoto();
                            return;
                        case SKIP_CONTENT:
                            showLoading();
                            requestSkipRequisites();
                            return;
                        default:
                            Toast.makeText(MainActivity.this, "Не нашли обработчик для кнопки!", Toast.LENGTH_SHORT).show();
                            return;
                    }
                }
            });

            bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.bnv_skip_mode:
                            // Tapping the skip tab while the list is shown reloads it; from
                            // another screen the list is only shown again, unless an auto change
                            // left a forced reload pending.
                            boolean reload = mode == Mode.SKIP_LIST;
                            if (forceSkipListReload) {
                                forceSkipListReload = false;
                                reload = true;
                            }

                            showSkipList(reload);
                            return true;

                        case R.id.bnv_shipping_bids:
                            showShippingBids();
                            return true;

                        case R.id.bnv_shipping_offers:
                            showShippingOffers();
                            return true;

                        default:
                            return false;
                    }
                }
            });
        }

        /**
         * Finds all views and reads the original margins. It throws when the navigation view is
         * missing, and the margin reads need the container and floating button to have margin
         * layout params.
         */
        void bindViews() {
            coordinatorLayout = findViewById(R.id.coordinator_layout);
            toolbar = findViewById(R.id.toolbar);
            progressBar = findViewById(R.id.progress);
            navigationView = findViewById(R.id.nav_view);
            appBarLayout = findViewById(R.id.app_bar_layout);
            darkView = findViewById(R.id.darkView);
            drawerLayout = findViewById(R.id.drawer_layout);

            numberView = findViewById(R.id.tv_number);
            regionView = findViewById(R.id.tv_region);
            skipNumberView = findViewById(R.id.tv_skip_number);
            totalShippingView = findViewById(R.id.tv_total_shipping);
            skipListToolbar = findViewById(R.id.toolbar_skip_list_mode);
            skipContentsToolbar = findViewById(R.id.toolbar_skip_contents_mode);
            shippingReportToolbar = findViewById(R.id.toolbar_shipping_report_mode);

            bottomNavigation = findViewById(R.id.navigation);
            fragmentContainer = findViewById(R.id.fragment_container);

            NavigationView navigationView = this.navigationView;
            if (navigationView == null) {
                throw new IllegalArgumentException("NavigationView layout not found!");
            }

            // The drawer titles live in the first header view of the navigation view.
            View header = navigationView.getHeaderView(0);
            drawerTopTitle = header.findViewById(R.id.tv_navigation_drawer_top_title);
            drawerMiddleTitle = header.findViewById(R.id.tv_navigation_drawer_middle_title);
            drawerBottomLeftTitle = header.findViewById(R.id.tv_navigation_drawer_bottom_title_left);
            drawerBottomRightTitle = header.findViewById(R.id.tv_navigation_drawer_bottom_title_right);

            fab = findViewById(R.id.fab_main);
            toolbarTitle = findViewById(R.id.tv_toolbar_title);
            toolbarSubtitle = findViewById(R.id.tv_toolbar_subtitle);
            leftButton = findViewById(R.id.ib_toolbar_left);
            rightButton = findViewById(R.id.ib_toolbar_right);

            contentBottomMargin = ((MarginLayoutParams)fragmentContainer.getLayoutParams()).bottomMargin;
            fabBottomMargin = ((MarginLayoutParams)fab.getLayoutParams()).bottomMargin;
            fabRightMargin = ((MarginLayoutParams)fab.getLayoutParams()).rightMargin;
        }
    }

    /**
     * Ordinals are saved in the instance state, so reordering these constants changes how
     * previously saved states are read back.
     */
    public enum Mode {
         SKIP_LIST, SKIP_CONTENT, SEND_PHOTO, SHIPPING_BIDS, SHIPPING_REPORT, SHIPPING_OFFERS;
    }

    /**
     * Takes the ApiMethod name from "ResponseType", which must match a constant exactly or valueOf
     * throws, and the JsonResponse from "ResponseData". Successes are routed to one handler per
     * method. Failures get a title by method and a message by status before one dialog is shown.
     */
    @Override
    public void handleIntent(Intent intent) {
        hideLoading();
        ApiMethod method = ApiMethod.valueOf(intent.getStringExtra("ResponseType"));
        JsonResponse jsonResponse = (JsonResponse) intent.getSerializableExtra("ResponseData");
        if (jsonResponse.isSuccess()) {
            switch (method) {
                case GET_SKIPS:
                    // The first successful skips answer after offline marks the activity and the
                    // application online and switches the titles back.
                    if (!this.online) {
                        this.online = true;
                        ((ApplicationMT)getApplication()).setOnline(true);
                        Toast.makeText(this, "Мы снова ОНЛАЙН!", Toast.LENGTH_SHORT).show();
                        views.toolbarTitle.setText("Мои перевозки");
                        views.drawerTopTitle.setText("ОНЛАЙН");
                    }
                    showSkips(((ArrayListResponse) jsonResponse.getData()).getData());
                    return;
                case GET_SHIPPING_REQUISITES:
                    showRequisites(((ArrayListResponse) jsonResponse.getData()).getData());
                    return;
                case GET_SHIPPING_HISTORY:
                    onShippingHistoryLoaded(((ArrayListResponse) jsonResponse.getData()).getData());
                    return;
                case GET_SHIPPING_BIDS:
                    onShippingBidsLoaded(((ArrayListResponse) jsonResponse.getData()).getData());
                    return;
                case SET_SHIPPING_BID_STATUS:
                    ShippingBidStatus shippingBidStatus = (ShippingBidStatus) jsonResponse.getData();
                    updateShippingBidStatus(shippingBidStatus.getCode(),
                            shippingBidStatus.getAppointedDriverFio(),
                            shippingBidStatus.getAppointedCarNumber());
                    return;
                case GET_AVAILABLE_AUTO:
                    showAvailableAutos(((ArrayListResponse) jsonResponse.getData()).getData());
                    return;
                case GET_AVAILABLE_DRIVERS:
                    showAvailableDrivers(((ArrayListResponse) jsonResponse.getData()).getData());
                    return;
                case GET_SHIPPING_REPORT:
                    showShippingReport(((ArrayListResponse) jsonResponse.getData()).getData());
                    return;
                case ADD_SHIPPING_MARK:
                    onShippingMarkAdded((ShippingMark) jsonResponse.getData());
                    return;
                case DO_JOB_REQUEST:
                    handleJobRequestResult((JobRequest) jsonResponse.getData());
                    return;
                case GET_SHIPPING_OFFERS:
                    onShippingOffersLoaded(((ArrayListResponse) jsonResponse.getData()).getData());
                    return;
                case GET_WAREHOUSES:
                    showWarehouses(((ArrayListResponse) jsonResponse.getData()).getData());
                    return;
                case GET_LAST_MILEAGE:
                    showMileageDialog((LastMileage) jsonResponse.getData());
                    return;
                case SEND_MILEAGE:
                    onMileageSent();
                    return;
                default:
                    return;
            }

        } else {
            // The title is chosen from the method and the message from the HTTP-like status; some
            // statuses replace the title or return early with their own dialog.
            ErrorResponseData errorResponseData = (ErrorResponseData) jsonResponse.getData();
            String errorTitle = null;
            String message = "";
        
            switch (method) {
                case GET_SKIPS:
                    errorTitle = "Ошибка при получении пропусков";
                    break;
                case GET_SHIPPING_REQUISITES:
                    errorTitle = "Ошибка при получении отгрузочных реквизитов";
                    break;
                case GET_SHIPPING_HISTORY:
                    errorTitle = "Ошибка при получении истории перевозок";
                    break;
                case GET_SHIPPING_BIDS:
                    errorTitle = "Ошибка при получении заявок на перевозку";
                    break;
                case SET_SHIPPING_BID_STATUS:
                    // The bids fragment's dialog is restored before the error dialog appears.
                    restoreBidDialogState();
                    errorTitle = "Ошибка при отклике на заявку";
                    break;
                case GET_AVAILABLE_AUTO:
                    errorTitle = "Ошибка при получении доступных авто";
                    break;
                case GET_AVAILABLE_DRIVERS:
                    errorTitle = "Ошибка при получении доступных водителей";
                    break;
                case GET_SHIPPING_REPORT:
                    errorTitle = "Ошибка при получении отчета по перевозчикам";
                    break;
                case ADD_SHIPPING_MARK:
                    errorTitle = "Ошибка при установке признака выгрузки";
                    break;
                case DO_JOB_REQUEST:
                    dismissJobRequestDialog();
                    VibrationHelper.vibratePattern(vibrator);
                    errorTitle = "Ошибка при отправке запроса на работу";
                    break;
                case GET_LAST_MILEAGE:
                    errorTitle = "Ошибка при получении текущего пробега";
                    break;
                case SEND_MILEAGE:
                    errorTitle = "Ошибка при получении отправке пробега";
                    break;
                default:
                    break;
            }

            if (errorResponseData != null) {
                switch (errorResponseData.getStatus()) {
                    // This status replaces the method's title with a generic server-access title.
                    case -500:
                        message = "Проверьте интернет соединение, если оно доступно, значит сервер недоступен.\n\nОписание ошибки:\n" + errorResponseData.getMessage();
                        errorTitle = "Ошибка при обращении к серверу";
                        break;
                    case 500:
                        message = "Внутренняя ошибка сервера.\nПопробуйте позже." + errorResponseData.getFormattedMessage();
                        break;
                    case 400:
                        switch (method) {
                            case DO_JOB_REQUEST:
                                switch (errorResponseData.getCode()) {
                                    case -1:
                                        message = "Нельзя отправлять больше " + errorResponseData.getMessage() + " запросов в сутки!";
                                        break;
                                    case -2:
                                        message = "Нельза отправлять запрос чаще чем раз в час!\n\n" +
                                                "Последний раз запрос был отправлен в " + errorResponseData.getMessage();
                                        break;
                                    default:
                                        message = "" + errorResponseData.getFormattedMessage();
                                        break;
                                }
                                break;
                            default:
                                message = "Некорректные параметры запроса";
                                break;
                        }
                        break;
                    // Both 401 and 403 show the logout dialog and return, so the offline fallback
                    // after a failed GET_SKIPS does not run for them.
                    case 401:
                        String title;
                        if (errorResponseData.getCode() != 31) {
                            message = "Попробуйте заново авторизоваться." + errorResponseData.getFormattedMessage();
                            title = "Проблема с авторизацией";
                        } else {
                            title = "Срок действия авторизации истек";
                            message = "Необходимо заново авторизаваться.";
                        }

                        showLogoutDialog(title, message);
                        return;
                    case 403:
                        showLogoutDialog("Отказано в доступе", 
                                         "Вы не можете просматривать информацию по данному авто.\n" +
                                         "Авторизуйтесь под своим авто." + errorResponseData.getFormattedMessage());
                        return;
                    case 404:
                        switch (method) {
                            case GET_SKIPS:
                                message = "Пропуска не найдены";
                                break;
                            case GET_SHIPPING_REQUISITES:
                                // For requisites, code -4 is not shown as an error but opens the
                                // requisites dialog with an empty list.
                                if (errorResponseData.getCode() == -4) {
                                    showRequisites(new ArrayList<>());
                                    return;
                                }
                                message = "Отгрузочные реквизиты не найдены" + errorResponseData.getFormattedMessage();
                                break;
                            case GET_AVAILABLE_DRIVERS:
                                switch (errorResponseData.getCode()) {
                                    case -3:
                                        message = "У вас не найден ни один водитель.\n\n" +
                                                "Обратитесь к своему диспетчеру или программисту для выяснения причин.";
                                        break;
                                    case -2:
                                        message = "У вас нет прав на данное действие.\n\n" +
                                                "Переавторизуйте или обратитесь к программисту для выяснения причин.";
                                        break;
                                    default:
                                        message = "" + errorResponseData.getFormattedMessage();
                                        break;
                                }
                                break;
                            case GET_SHIPPING_REPORT:
                                switch (errorResponseData.getCode()) {
                                    // These two report codes place the text in the report fragment
                                    // and also show it in the error dialog below.
                                    case -3:
                                        message = "Не найдено ФИО водителя по которому искали бы перевозки";
                                        showReportMessage(message);
                                        break;
                                    case -2:
                                        message = "За данный период не было ни одной перевозки";
                                        showReportMessage(message);
                                        break;
                                    default:
                                        message = "" + errorResponseData.getFormattedMessage();
                                        break;
                                }
                                break;
                            case ADD_SHIPPING_MARK:
                                switch (errorResponseData.getCode()) {
                                    case -1:
                                        message = "Вы не можете поставить отметку о выгрузке.\n\n" +
                                                "Данный пропуск не вашего текущего авто.";
                                        break;
                                    case -2:
                                        message = "Все ок - отметка о выгрузке уже стоит.\n\nНет необходимости проставлять ее повторно!";
                                        break;
                                    // Other ADD_SHIPPING_MARK codes leave the message empty, so
                                    // the dialog shows only the title.
                                    default:
                                        break;
                                }
                                break;
                            case GET_LAST_MILEAGE:
                                if (errorResponseData.getCode() != -1) {
                                    message = "" + errorResponseData.getFormattedMessage();
                                } else {
                                    message = "Не нашли последний пробег :(";
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        message = "Неопознанная ошибка." + errorResponseData.getFormattedMessage();
                        break;
                }

            } else {
                // A failure without error data still shows the method's title with a fixed text.
                message = "Пустая ошибка";
            }
            
            // errorTitle can still be null here for methods without a case above.
            showTitledMessage(errorTitle, message);
            switch (method) {
                // A failed skips request marks the app offline, shows the cached saved skips
                // through showSkips, then reloads saved skips from the database without the
                // server. If already offline, only the database reload runs.
                case GET_SKIPS:
                    if (online) {
                        online = false;
                        ((ApplicationMT)getApplication()).setOnline(false);
                        views.toolbarTitle.setText("Сохраненные перевозки");
                        views.drawerTopTitle.setText("ОФФЛАЙН");
                        showSkips(new ArrayList<>());
                    }
                    loadSkips(false);
                    return;
                case ADD_SHIPPING_MARK:
                    onShippingMarkError();
                    return;
                case SEND_MILEAGE:
                    vibrateErrorPattern();
                    hideMileageDialogProgress();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * setContentView comes before bindViews, and bindViews before the listeners and any view
     * access. The mileage menu item is shown only when the carrier setting is true. A new install
     * version shows the about dialog once, and that dialog takes over the mileage prompt.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        views.bindViews();
        views.setupListeners();
        views.navigationView.getMenu()
                            .findItem(R.id.nav_send_mileage)
                            .setVisible(appSettings.getMtCarrier());
        
        boolean checkShowPromptMileage = appSettings.getNeedToSendMileage();
        views.drawerTopTitle.setText(((ApplicationMT)getApplication()).isOnline()? "ОНЛАЙН" : "ОФФЛАЙН");
        views.drawerMiddleTitle.setText(appSettings.getDriverFio());
        views.drawerBottomLeftTitle.setText(String.format("Устройство №%s", appSettings.getDeviceId()));
        views.drawerBottomRightTitle.setText("");
        views.numberView.setText(MediaUtils.toLatinPlate(appSettings.getAutoNumber()));
        views.regionView.setText(appSettings.getAutoRegion());
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/RoadNumbers.ttf");
        views.numberView.setTypeface(typeface);
        views.regionView.setTypeface(typeface);
        views.skipNumberView.setTypeface(typeface);
        database = new SkipDatabaseHelper(this);
        setSupportActionBar(views.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerStateChanged(int newState) {
                }

                @Override
                public void onDrawerSlide(View view, float value) {
                }

                @Override
                public void onDrawerOpened(View view) {
                }

                @Override
                public void onDrawerClosed(View view) {
                }
            });
        }

        views.navigationView.setNavigationItemSelectedListener(this);
        views.toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
        views.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                switch (mode) {
                    case SKIP_LIST:
                    case SHIPPING_BIDS:
                    case SHIPPING_OFFERS:
                        if (drawerLayout != null) {
                            drawerLayout.openDrawer(Gravity.START);
                        }
                        return;
                    case SEND_PHOTO:
                    case SKIP_CONTENT:
                    case SHIPPING_REPORT:
                        // On inner screens the icon slides left by its own height over 150 ms, is
                        // moved right by its width when the slide ends, and back then runs as if
                        // pressed.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, -view.getHeight());
                        animator.setInterpolator(new AccelerateInterpolator());
                        animator.setDuration(150);
                        animator.start();
                        
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                super.onAnimationEnd(animator);
                                view.setX(view.getX() + view.getWidth());
                                MainActivity.this.onBackPressed();
                            }
                        });
                        return;
                    default:
                        return;
                }
            }
        });

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragments, so a first
        // fragment is added only to an empty container.
        if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
            Log.i("TAG", "onCreate new fragment container");
            Fragment fragment;
            String fragmentTag;
            if (appSettings.getNeedToShowBids()) {
                fragment = ShippingBidsFragment.newInstance(appSettings.getUserRole());
                this.mode = Mode.SHIPPING_BIDS;
                fragmentTag = "FRAGMENT_SHIPPING_BID";
            } else {
                fragment = SkipListFragment.newInstance(appSettings.getUserRole());
                this.mode = Mode.SKIP_LIST;
                fragmentTag = "FRAGMENT_SKIP_MODE";
            }

            // Committed at once, so the bids tab selected below finds this fragment by its tag.
            fragmentManager.beginTransaction().add(R.id.fragment_container, fragment, fragmentTag).commitNow();
        } else {
            Log.i("TAG", "onCreate old fragment container");
        }

        // Shows the about dialog once each time the stored version code differs from 18, then
        // stores 18; clearing checkShowPromptMileage stops the prompt below from opening on top of
        // the dialog.
        if (18 != appSettings.getVersionCode()) {
            appSettings.setVersionCode(18);
            this.showAboutDialog(checkShowPromptMileage);
            checkShowPromptMileage = false;
        }

        String title = "Мои перевозки";
        if (savedInstanceState != null) {
            Log.i("TAG", "onCreate savedInstanceState");
            // The saved ordinals pick the modes back, falling back to SKIP_LIST; the fragments
            // themselves were restored by the fragment manager, so only the chrome is rebuilt
            // here.
            mode = Mode.values()[savedInstanceState.getInt("MainActivity.STATE_CURRENT_MODE", Mode.SKIP_LIST.ordinal())];
            previousMode = Mode.values()[savedInstanceState.getInt("MainActivity.STATE_PREVIOUS_MODE", Mode.SKIP_LIST.ordinal())];
            online = savedInstanceState.getBoolean("MainActivity.STATE_IS_ONLINE_SCREEN", false);
            skipContentTitle = savedInstanceState.getString("MainActivity.STATE_SKIP_CONTENT_TITLE", "");
            reportMonth = savedInstanceState.getString("MainActivity.STATE_REPORT_MONTH", "???");
            if (online) {
                ((ApplicationMT)getApplication()).setOnline(true);
            }
            switch (mode) {
                case SKIP_LIST:
                    Log.i("TAG", "onCreate SKIP_LIST");
                    views.toolbarTitle.setText(!online? "Сохраненные перевозки" : title);
                    views.drawerTopTitle.setText(online? "ОНЛАЙН" : "ОФФЛАЙН");
                    break;
                case SKIP_CONTENT:
                    Log.i("TAG", "onCreate SKIP_CONTENT");
                    views.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
                    views.bottomNavigation.setVisibility(View.GONE);
                    setBottomMargin(views.fragmentContainer, 0);
                    views.fab.hide();
                    // The restore path waits 400 ms rather than the 200 ms used on normal
                    // switches.
                    views.fab.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setBottomMargin(views.fab, fabRightMargin);
                            views.fab.show();
                        }
                    }, 400);

                    Fragment fragmentSkipContents = fragmentManager.findFragmentByTag("FRAGMENT_SKIP_CONTENTS_MODE");
                    String skipNumberViewText = "---";
                    String toolbarTitleText = "---";
                    if (fragmentSkipContents != null) {
                        Skip skip = ((FragmentSkipContents)fragmentSkipContents).getSkip();
                        if (skip != null) {
                            skipNumberViewText = skip.getId();
                            toolbarTitleText = skip.getWarehouse();
                        } else {
                            Toast.makeText(this, "Не получили текущий пропуск", Toast.LENGTH_SHORT).show();
                        }
                    }

                    views.skipNumberView.setText(skipNumberViewText);
                    views.toolbarTitle.setText(toolbarTitleText);
                    views.skipListToolbar.setVisibility(View.GONE);
                    views.skipContentsToolbar.setVisibility(View.VISIBLE);
                    break;
                case SEND_PHOTO:
                    Log.i("TAG", "onCreate SEND_PHOTO");
                    views.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
                    views.toolbarTitle.setText("Отправка фото");
                    views.leftButton.setImageResource(R.drawable.ic_camera_alt_white_24dp);
                    views.rightButton.setImageResource(R.drawable.ic_send_white_24dp);
                    views.fab.hide();
                    views.fab.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setBottomMargin(views.fab, fabRightMargin);
                            views.fab.setImageResource(R.drawable.ic_add_white_24dp);
                            views.fab.show();
                        }
                    }, 400);

                    views.bottomNavigation.setVisibility(View.GONE);
                    setBottomMargin(views.fragmentContainer, 0);
                    views.skipListToolbar.setVisibility(View.GONE);
                    views.skipContentsToolbar.setVisibility(View.VISIBLE);
                    break;
                case SHIPPING_BIDS:
                    views.toolbarTitle.setText("ЗАЯВКИ НА ПЕРЕВОЗКУ");
                    views.drawerTopTitle.setText(online? "ОНЛАЙН" : "ОФФЛАЙН");
                    break;
                case SHIPPING_REPORT:
                    Log.i("TAG", "onCreate SHIPPING_REPORT");
                    showShippingReportMode(reportMonth, appSettings.getCarrierName());
                    break;
                case SHIPPING_OFFERS:
                    views.fab.setImageResource(R.drawable.ic_filter_outline_white_36dp);
                    views.toolbarTitle.setText("Предложения перевозки");
                    views.drawerTopTitle.setText(online? "ОНЛАЙН" : "ОФФЛАЙН");
                    break;
            }

        } else {
            // Fresh start: online comes from the application object. With bids pending, selecting
            // the bids tab runs its listener, and showShippingBids finds the fragment committed
            // above with mode already SHIPPING_BIDS, so it only loads bids. Otherwise the skips
            // load right away.
            showLoading();
            this.online = ((ApplicationMT)this.getApplication()).isOnline();
            if (appSettings.getNeedToShowBids()) {
                this.mode = Mode.SHIPPING_BIDS;
                views.toolbarTitle.setText("ЗАЯВКИ НА ПЕРЕВОЗКУ");
                views.bottomNavigation.setSelectedItemId(R.id.bnv_shipping_bids);
            } else {
                this.mode = Mode.SKIP_LIST;
                views.toolbarTitle.setText(this.online? title : "Сохраненные перевозки");
                loadSkips(this.online);
            }
        }

        if (checkShowPromptMileage) {
            showMileagePrompt();
        }
    }

    /**
     * Keeps the menu items for the mode-switching methods and sets their first visibility from the
     * mode, which matters after recreation. For example, SKIP_CONTENT shows send-photo, tonnage
     * and security rules and hides logout; other modes keep the menu resource's defaults.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        logoutItem = menu.findItem(R.id.action_logout);
        sendPhotoItem = menu.findItem(R.id.action_send_photo);
        showRecipientItem = menu.findItem(R.id.action_show_recipient);
        showCarrierItem = menu.findItem(R.id.action_show_carrier);
        showTonnageItem = menu.findItem(R.id.action_show_tonnage_of_shipping);
        showSecurityRulesItem = menu.findItem(R.id.action_show_security_rules);
        MenuItem menuItem;
        switch (this.mode) {
            case SKIP_CONTENT:
                sendPhotoItem.setVisible(true);
                showTonnageItem.setVisible(true);
                menuItem = showSecurityRulesItem;
                break;
            case SEND_PHOTO:
                menuItem = showRecipientItem;
                break;
            case SHIPPING_REPORT:
                menuItem = showCarrierItem;
                break;
            default:
                return true;
        }

        menuItem.setVisible(true);
        this.logoutItem.setVisible(false);
        return true;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_logout:
                logout();
                return true;
            case R.id.action_send_photo:
                // Without storage permission, the request uses code 22 and the photo screen opens
                // later through pendingAction in onResume; with it, the screen opens now.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22);
                } else {
                    sendPhoto();
                }
                return true;
            case R.id.action_show_recipient:
                Fragment fragmentRecipient = getSupportFragmentManager().findFragmentByTag("FRAGMENT_SEND_PHOTO_MODE");
                if (fragmentRecipient != null) {
                    ((SendPhotoFragment)fragmentRecipient).showRecipient();
                }
                return true;
            case R.id.action_show_security_rules:
                DialogFragment securityRulesDialog = SecurityRulesDialog.newInstance();
                // setStyle takes effect only before the dialog is created, so it comes before show().
                securityRulesDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_NoTitleDialog);
                securityRulesDialog.setCancelable(false);
                securityRulesDialog.show(getSupportFragmentManager(), "SecurityRulesDialog");
                return true;
            case R.id.action_show_tonnage_of_shipping:
                Fragment fragmentSkipContents = getSupportFragmentManager().findFragmentByTag("FRAGMENT_SKIP_CONTENTS_MODE");
                if (fragmentSkipContents != null) {
                    ((FragmentSkipContents)fragmentSkipContents).showTonnageReport();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns from an inner screen: the bottom navigation and original margins come back after 200
     * ms, the floating button is enabled again, and the drawer is unlocked. The tagged fragment is
     * removed. With backPressed the mode becomes previousMode; otherwise it becomes SKIP_LIST.
     */
    private void returnToFragmentMode(String fragmentTag, boolean backPressed) {
        views.bottomNavigation.postDelayed(new Runnable() {
            @Override
            public void run() {
                views.bottomNavigation.setVisibility(View.VISIBLE);
                setBottomMargin(views.fragmentContainer, contentBottomMargin);
            }
        }, 200);
        views.toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
        views.fab.hide();
        views.fab.setEnabled(true);
        views.fab.postDelayed(new Runnable() {
            @Override
            public void run() {
                setBottomMargin(views.fab, fabBottomMargin);
                views.appBarLayout.setExpanded(true);
                views.fab.show();
            }
        }, 200);
        
        views.toolbarTitle.setGravity(Gravity.CENTER);
        if (backPressed) {
            // Example: a report opened from SHIPPING_OFFERS gets that screen's title back and mode
            // SHIPPING_OFFERS.
            switch (previousMode) {
                case SHIPPING_BIDS:
                    views.toolbarTitle.setText("ЗАЯВКИ НА ПЕРЕВОЗКУ");
                    break;
                case SKIP_LIST:
                    views.toolbarTitle.setText(online? "Мои перевозки" : "Сохраненные перевозки");
                    break;
                case SHIPPING_OFFERS:
                    views.toolbarTitle.setText("Предложения перевозки");
                    break;
                default:
                    // Any other previous mode gets "???" as its title.
                    views.toolbarTitle.setText("???");
                    break;
            }
        }
        else {
            views.toolbarTitle.setText(online? "Мои перевозки" : "Сохраненные перевозки");
        }

        views.drawerTopTitle.setText(online? "ОНЛАЙН" : "ОФФЛАЙН");
        views.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        this.sendPhotoItem.setVisible(false);
        this.showTonnageItem.setVisible(false);
        this.showSecurityRulesItem.setVisible(false);
        this.showCarrierItem.setVisible(false);
        this.logoutItem.setVisible(true);
        this.views.skipContentsToolbar.setVisibility(View.GONE);
        this.views.shippingReportToolbar.setVisibility(View.GONE);
        this.views.skipListToolbar.setVisibility(View.VISIBLE);
        // The fragment under fragmentTag must exist when this runs.
        getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag(fragmentTag)).commit();
        mode = backPressed? previousMode : Mode.SKIP_LIST;
    }

    /**
     * Closes the database opened in onCreate; the null check covers an onCreate that stopped
     * before creating it.
     */
    @Override
    protected void onDestroy() {
        Log.i("TAG", "onDestroy");
        if (this.database != null) {
            this.database.close();
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Runs and clears work left by a permission result, so the photo screen opens once the
     * activity is resumed after the permission dialog.
     */
    @Override
    protected void onResume() {
        Log.i("TAG", "onResume");
        super.onResume();
        Runnable action = this.pendingAction;
        if (action != null) {
            this.pendingAction = null;
            action.run();
        }
    }

    /**
     * Keys must match those read in onCreate; reportMonth may be null here, and onCreate then
     * reads "???" only if the key is absent.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        Log.i("TAG", "MainActivity onSaveInstanceState");
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("MainActivity.STATE_CURRENT_MODE", mode.ordinal());
        savedInstanceState.putInt("MainActivity.STATE_PREVIOUS_MODE", previousMode.ordinal());
        savedInstanceState.putBoolean("MainActivity.STATE_IS_ONLINE_SCREEN", online);
        savedInstanceState.putString("MainActivity.STATE_SKIP_CONTENT_TITLE", skipContentTitle);
        savedInstanceState.putString("MainActivity.STATE_REPORT_MONTH", reportMonth);
    }

    @Override
    protected void onStart() {
        super.onStart();
        visible = true;
    }

    @Override
    protected void onStop() {
        Log.i("TAG", "onStop");
        super.onStop();
        visible = false;
    }

    /**
     * Opens the call dialog for the open skip's dispatcher name and phone; reached from the left
     * toolbar button in SKIP_CONTENT.
     */
    private void showDispatcherDialog() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment fragment = supportFragmentManager.findFragmentByTag("FRAGMENT_SKIP_CONTENTS_MODE");
        if (fragment != null) {
            Skip skip = ((FragmentSkipContents)fragment).getSkip();
            if (skip != null) {
                DialogFragment dialogFragment = DispatcherCallDialog.newInstance(skip.getDispatcher(), skip.getDispatcherTel());
                dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_NoTitleDialog);
                dialogFragment.show(supportFragmentManager, "DispatcherDialog");
            }
            else {
                Toast.makeText(this, "Не получили текущий пропуск", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each drawer item opens a dialog or starts a request, and the drawer closes after every item,
     * known or not; returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_about_app:
                showAboutDialog(false);
                break;
            case R.id.nav_available_auto:
                requestAvailableAuto();
                break;
            case R.id.nav_feedback:
                DialogFragment feedbackDialog = ContactCallDialog.newInstance();
                feedbackDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_NoTitleDialog);
                feedbackDialog.show(getSupportFragmentManager(), "FeedbackDialog");
                break;
            case R.id.nav_job_request:
                DialogFragment jobDialog = JobRequestDialog.newInstance();
                jobDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_NoTitleDialog);
                jobDialog.show(getSupportFragmentManager(), "JOB_REQUEST_DIALOG");
                break;
            case R.id.nav_send_mileage:
                requestLastMileage();
                break;
            case R.id.nav_settings:
                DialogFragment settingsDialog = SettingsDialog.newInstance();
                settingsDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_NoTitleDialog);
                settingsDialog.show(getSupportFragmentManager(), "SettingsDialog");
                break;
            case R.id.nav_shipping_history:
                showDateRangeDialog();
                break;
            case R.id.nav_shipping_report:
                showShippingReportDialog();
                break;
            default:
                break;
        }

        DrawerLayout drawerLayout = this.views.drawerLayout;
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        return true;
    }

    /**
     * Lets fragments turn the floating button into a delete button.
     */
    public void setFabDeleteIcon() {
        views.fab.setImageResource(R.drawable.ic_delete_white_24dp);
        views.fab.show();
    }
}
