/*
 * Requests app update info and hands the response or error to AboutActivity's checkUpdateSuccess
 * or checkUpdateError. cancel unsubscribes the most recent request.
 */
package com.dorrezo.reader.ui.about;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.AppUpdateResponse;
import com.dorrezo.reader.rx.ReaderSubscriber;

/**
 * 检查更新
 */

public class UpdateChecker {
    public AboutActivity activity;
    public UpdateChecker(AboutActivity activity){
        this.activity = activity;
    }
    ReaderSubscriber subscription;
    private void unsubscribeQuietly(ReaderSubscriber subscriber) {
        // Only a still-active subscriber is unsubscribed, so cancel is harmless when nothing is
        // pending.
        if (subscriber != null && !subscriber.isUnsubscribed())
            subscriber.unsubscribe();
    }
    public void cancel(){
        unsubscribeQuietly(subscription);
    }
    public void checkUpdate2() {

        // Each call replaces the stored subscriber, so cancel reaches only the newest request.
        subscription = new ReaderSubscriber<AppUpdateResponse>() {
            @Override
            public void onNext(AppUpdateResponse appUpdateResponses) {
                super.onNext(appUpdateResponses);
                if (activity == null)
                    return;
                activity.checkUpdateSuccess(appUpdateResponses);
            }

            @Override
            public void onError(RestError error) {
                super.onError(error);
                if (activity == null)
                    return;
                activity.checkUpdateError(error);
            }
        };

        ApiServiceManager.getInstance().checkUpdate()
                .subscribe(subscription);
    }
}
