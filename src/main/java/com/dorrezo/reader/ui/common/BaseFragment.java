/*
 * Base fragment that reports page opens and closes to AnswerTracker and hosts loading and confirm
 * dialogs in its child fragment manager. onCreate fills pageParams; each later change of the
 * user-visible hint sends pageParams with an open or a close event. Rx subscriptions live in a
 * list that is created in onActivityCreated, filled by the rxSubscription hook and unsubscribed in
 * onDestroy. isResumed gates the dialogs: show requests made while paused are dropped, but a
 * dismiss made while paused is remembered and carried out in onResume.
 */
package com.dorrezo.reader.ui.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrezo.reader.ui.dialogFragment.ConfirmDialogFragment;
import com.dorrezo.reader.ui.dialogFragment.LoadingDialogFragment;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.ToastUtils;

import app.answer.track.AnswerTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;

public abstract class BaseFragment extends Fragment {

    /**
     * page code & open close
     */
    public HashMap<String, Object> pageParams = new HashMap<>();

    /**
     * Back press offered to the shown fragment: true when the fragment consumed it.
     *
     * @return false
     */
    public boolean shouldTrackPage() {
        // Returns false here; nothing in this class reads it.
        return false;
    }

    /**
     * Defaults to an empty string; it is used as the pagecode value and as the page name sent with
     * the open and close events.
     */
    public String getPageCode() {
        return "";
    }

    /**
     * prepagecode takes AnswerTracker.sLastPage as it stands at this moment; setUserVisibleHint
     * takes it again whenever the page becomes visible.
     */
    public void initPageParams() {
        pageParams.put("pagecode", getPageCode());
        pageParams.put("sex", DeviceUtils.getDefaultTab());
        pageParams.put("bookid", "");
        pageParams.put("ext", "");
        pageParams.put("prepagecode", AnswerTracker.sLastPage);
        pageParams.put("host", "");
        pageParams.put("path", "");
        pageParams.put("referer", "");
        pageParams.put("useragent", "");
        pageParams.put("query", "");
        pageParams.put("logtype", "native");
    }

    /**
     * Null until onActivityCreated runs.
     */
    public List<Subscription> subscriptionList;

    public void unSubscribe() {
        // Walks the list, skipping null entries and subscriptions already unsubscribed; entries
        // are not removed.
        Iterator<Subscription> iterator = subscriptionList.iterator();
        while (iterator.hasNext()) {
            Subscription subscription = iterator.next();
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before the hook runs so that rxSubscription overrides can add to it.
        subscriptionList = new ArrayList<>();
        rxSubscription();
    }

    protected void rxSubscription() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
        }
    }

    /**
     * Set after super.onResume and cleared before super.onPause; it gates both show helpers and
     * decides whether dismissLoadingDialog runs now or later.
     */
    public boolean isResumed;

    /**
     * Set when a dismiss arrives while the fragment is paused; onResume clears it and carries out
     * the dismiss.
     */
    private boolean pendingDismissLoading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPageParams();
    }

    @Override
    public void onDestroy() {
        unSubscribe();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause(). The show helpers do nothing while it is false; a dismiss
        // waits for onResume.
        isResumed = false;
        super.onPause();
    }

    /**
     * Stays false until the first setUserVisibleHint call, which is consumed without tracking;
     * from then on every call sends an open or a close event.
     */
    public boolean isUserVisibleHintSet = false;

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        if (pendingDismissLoading) {
            pendingDismissLoading = false;
            // isResumed is already true here, so the deferred dismiss passes the check instead of
            // being deferred again.
            dismissLoadingDialog();
        }
        // Clears the shared last-page value each time a fragment resumes.
        AnswerTracker.sLastPage = "";
    }

    /**
     * Dialog
     */
    public void dismissLoadingDialog() {
        // While paused, dismissing is deferred until the fragment resumes.
        if (!isResumed) {
            pendingDismissLoading = true;
            return;
        }
        // Looks only in the child fragment manager, so a loading dialog shown by the host activity
        // under the same tag is not touched.
        LoadingDialogFragment pdFragment = (LoadingDialogFragment) this.getChildFragmentManager()
                .findFragmentByTag("dialog_loading");
        if (pdFragment != null) {
            pdFragment.dismiss();
        }
    }

    public void showConfirmDialog(int iconRes, String title, String message,
                                  String positive, String negative, boolean cancelable,
                                  String userTag) {
        if (!isResumed) {
            return;
        }
        // A confirm dialog already showing under this tag blocks the new one; the request is
        // dropped.
        ConfirmDialogFragment btnsFragment = (ConfirmDialogFragment) this.getChildFragmentManager()
                .findFragmentByTag("btns_dialog");
        if (btnsFragment == null) {
            btnsFragment = ConfirmDialogFragment.newInstance(iconRes,
                    title, message, positive, negative, cancelable, userTag);
            btnsFragment.show(this.getChildFragmentManager(), "btns_dialog");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first call is skipped
        if (!isUserVisibleHintSet) {
            isUserVisibleHintSet = true;
            return;
        }
        // Refills the map if it is still empty, as it is when the hint arrives before onCreate has
        // run initPageParams.
        if (this.pageParams.isEmpty()) {
            this.initPageParams();
        }
        this.pageParams.put("ext", "");
        this.pageParams.put("pagecode", this.getPageCode());
        // Becoming visible sends an open event with prepagecode refreshed; becoming hidden sends a
        // close event with the map as it stands, including the prepagecode from the last open.
        if (isVisibleToUser) {
            pageParams.put("prepagecode", AnswerTracker.sLastPage);
            AnswerTracker.trackPageOpen(this.getPageCode(), this.pageParams);
        } else {
            AnswerTracker.trackPageClose(this.getPageCode(), this.pageParams);
        }
    }

    public void showToast(String message) {
        // Null or empty messages show nothing.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        ToastUtils.getInstance().showShortToast(message);
    }

    public void showLoadingDialog(String message) {
        if (!isResumed) {
            return;
        }
        LoadingDialogFragment pdFragment = (LoadingDialogFragment) this
                .getChildFragmentManager().findFragmentByTag("dialog_loading");
        // A loading dialog already shown is updated in place through updateMessage rather than
        // dismissed and recreated.
        if (pdFragment == null) {
            pdFragment = LoadingDialogFragment.newInstanceWithCancel(message, null, true);
            pdFragment.show(this.getChildFragmentManager(), "dialog_loading");
        } else {
            pdFragment.updateMessage(message, null, true);
        }
    }

    public void showConfirmDialog(String title, String message, String positive, String negative,
                                  String userTag) {
        // Uses no icon (0) and makes the dialog cancelable.
        this.showConfirmDialog(0, title, message, positive, negative, true, userTag);
    }

}
