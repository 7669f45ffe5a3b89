/*
 * Fetches the agreement list for SettingActivity and reports the outcome back to it.
 * loadAgreements builds a ReaderSubscriber, stores it and subscribes it to ApiServiceManager's
 * getSettingAgreement. onNext passes the list to getAgreementDataSuccess, and onError passes the
 * error to getAgreementDataError. release unsubscribes the stored subscriber and is called from
 * the activity's onDestroy.
 */
package com.dorrezo.reader.ui.setting;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.SettingAgreementBean;
import com.dorrezo.reader.rx.ReaderSubscriber;

import java.util.List;

public class SettingPresenter {

    public SettingActivity activity;
    /**
     * Holds only the latest subscriber, so release cancels only the most recent loadAgreements
     * call.
     */
    ReaderSubscriber agreementSubscription;

    public SettingPresenter(SettingActivity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing for a null or already unsubscribed subscriber, so release may run before any
     * load or more than once.
     */
    private void cancelSubscription(ReaderSubscriber subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public void release() {
        cancelSubscription(agreementSubscription);
    }

    /**
     * 获取协议数据
     */
    public void loadAgreements() {
        agreementSubscription = new ReaderSubscriber<List<SettingAgreementBean>>() {
            @Override
            public void onError(RestError e) {
                // The base ReaderSubscriber handling runs before the result is forwarded, as in
                // onNext.
                super.onError(e);
                if (activity == null) {
                    return;
                }
                activity.getAgreementDataError(e);
            }

            @Override
            public void onNext(List<SettingAgreementBean> agreementList) {
                super.onNext(agreementList);
                if (activity == null) {
                    return;
                }
                activity.getAgreementDataSuccess(agreementList);
            }
        };
        ApiServiceManager.getInstance().getSettingAgreement().subscribe(agreementSubscription);
    }
}
