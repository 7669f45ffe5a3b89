/*
 * Base activity for screens built on SwipeBackActivity. It keeps Rx subscriptions from onCreate
 * until onDestroy, tracks whether the screen is resumed, recolours the status bar after each
 * layout is set, and hosts the loading and confirm dialogs under fixed tags. A loading dialog is
 * shown only while the screen is resumed; a dismiss requested while paused is stored in a flag and
 * carried out in onResume. Negative confirm answers tagged for the SD card exit or for permission
 * settings either end the process or open the app's system settings page.
 */
package com.dorrezo.reader.ui.common;

import com.dorrezo.reader.R;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.dorrezo.m.swipebacklib.app.SwipeBackActivity;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.dialogFragment.ConfirmDialogFragment;
import com.dorrezo.reader.ui.dialogFragment.LoadingDialogFragment;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class BaseSwipeBackActivity extends SwipeBackActivity implements
        LoadingDialogFragment.LoadingDialogInteractionListener,
        ConfirmDialogFragment.ConfirmDialogInteractionListener {
    /**
     * These three flags are only declared here; no method in this class reads or changes them.
     */
    public boolean isPhone = false;
    public boolean isStorage = false;
    public boolean isNeedCheckSdcardPermission = true;
    /**
     * Not assigned in this class, yet both showToast overloads pass it to ToastUtils, so a
     * subclass must set it first.
     */
    public Context context;
    protected boolean isResumed;
    /**
     * Set by pdDismisLoadingDialog while paused; onResume clears it and repeats the dismiss.
     */
    private boolean pendingDismissLoading;
    public List<Subscription> subscriptionList;

    /**
     * Skips null and already-unsubscribed entries, and leaves the list intact.
     */
    public void unSubscribe() {
        for (Subscription subscription : subscriptionList) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before rxSubscription so that overriding hooks can add to it.
        subscriptionList = new ArrayList<>();
        rxSubscription();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so that no subscription outlives the screen.
        unSubscribe();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Cleared first, so show requests made during the pause are refused.
        isResumed = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // Clears the suspend flag and restarts launchTime in seconds; for example, 12,345,678 ms
        // becomes 12,345.
        if (App.isSuspend) {
            App.isSuspend = false;
            App.launchTime = System.currentTimeMillis() / 1000;
        }
        super.onResume();
        isResumed = true;
        // isResumed is true by now, so the stored dismiss runs instead of being deferred again.
        if (pendingDismissLoading) {
            pendingDismissLoading = false;
            pdDismisLoadingDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Only the layout-id overload recolours the status bar, and it does so after the layout is
        // set.
        StatusBarUtils.setStatusBarColor2(this, getResources().getColor(R.color.status_bar_color));
    }

    public String getPageName() {
        return "";
    }

    @Override
    public void confirmDialogPositiveEvent(String userTag) {
    }

    @Override
    public void confirmDialogNegativeEvent(String userTag) {
        if (userTag == null) {
            return;
        }
        // Matched with contains, so tags that hold extra text still match; the first marker kills
        // the app's own process.
        if (userTag.contains("user_tag_exitsdcard")) {
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
        } else if (userTag.contains("user_tag_permission_setting")) {
            // Sends the user to the system details page for this package.
            Uri packageURI = Uri.parse("package:" + DeviceUtils.getPackageName2());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            startActivity(intent);
        }
    }

    public void cancelEvent(String userTag) {
    }

    /**
     * Empty hook that subclasses override.
     */
    public void permissionIsGrant() {
    }

    @Override
    public void dialogFragmentDismissEvent(String userTag) {
    }

    @Override
    public void dialogFragmentCancelEvent(String userTag) {
    }

    public void showLoadingDialog(String message) {
        // Delegates with no cancel text.
        showLoadingDialog(message, null);
    }

    public void pdDismisLoadingDialog() {
        // While paused, the dismiss waits for onResume.
        if (!isResumed) {
            pendingDismissLoading = true;
            return;
        }
        // Does nothing when no dialog carries the tag.
        LoadingDialogFragment pdFragment = (LoadingDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("dialog_loading");
        if (pdFragment != null) {
            pdFragment.dismiss();
        }
    }

    /**
     * dialog
     */
    public void showConfirmDialog(int iconRes, String title, String message, String negative, String positive, boolean cancelable, String userTag) {
        // The negative text comes before the positive one in this signature and is passed in that
        // same position to newInstance. While a dialog exists under the tag, new requests are
        // dropped; commitAllowingStateLoss lets the add go through after state has been saved.
        ConfirmDialogFragment btnsFragment = (ConfirmDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("btns_dialog");
        if (btnsFragment == null) {
            btnsFragment = ConfirmDialogFragment.newInstance(iconRes,
                    title, message, negative, positive, cancelable, userTag);
            getSupportFragmentManager().beginTransaction()
                    .add(btnsFragment, "btns_dialog")
                    .commitAllowingStateLoss();
        }
    }

    public void showConfirmDialog(String title, String message, String negative, String positive, String userTag) {
        // Uses no icon (0) and makes the dialog cancelable.
        this.showConfirmDialog(0, title, message, negative, positive, true, userTag);
    }

    public void showToast(String message) {
        ToastUtils.getInstance().showToastText(context, message, Toast.LENGTH_SHORT);
    }

    public void showToast(int messageId) {
        ToastUtils.getInstance().showToastById(context, messageId, Toast.LENGTH_SHORT);
    }

    public void showLoadingDialog(String message, String cancelText) {
        // A show request while paused is dropped, not deferred: showing and then dismissing during
        // a pause leaves no dialog, and the dismiss runs harmlessly on resume.
        if (!isResumed) {
            return;
        }
        LoadingDialogFragment pdFragment = (LoadingDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("dialog_loading");
        // An existing dialog is dismissed and replaced by a new instance carrying the latest text.
        if (pdFragment == null) {
            pdFragment = LoadingDialogFragment.newInstance(message, cancelText);
        } else {
            pdFragment.dismiss();
            pdFragment = LoadingDialogFragment.newInstance(message, cancelText);
        }
        if (!pdFragment.isAdded()) {
            pdFragment.show(getSupportFragmentManager(), "dialog_loading");
        }
    }

    /**
     * Called once from onCreate, after the list exists; subclasses start their subscriptions here.
     */
    public void rxSubscription() {
    }

}
