/*
 * Reports the two recommendation switches to the server. Each method builds a one-entry parameter
 * map and subscribes a ReaderSubscriber to the matching ApiServiceManager call. The subscriber's
 * overrides only call super, so callers get no result back.
 */
package com.dorrezo.reader.ui.notify;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.rx.ReaderSubscriber;

import java.util.HashMap;

public class RecommendSettingApi {

    public void setRecommendAdEnabled(boolean recommendFlag) {
        HashMap<String, Object> params = new HashMap<>();
        // The flag is sent inverted as a "close" setting: enabled true sends "0", and false sends
        // "1".
        params.put("closeAds", recommendFlag ? "0" : "1");
        ReaderSubscriber<Boolean> subscriber = new ReaderSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                super.onNext(aBoolean);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        };
        ApiServiceManager.getInstance()
                .setRecommendAdNetSubscriber(params)
                .subscribe(subscriber);
    }

    public void setRecommendEnabled(boolean recommendEnabled) {
        HashMap<String, Object> params = new HashMap<>();
        // Same inversion: enabled true sends closeRecommend "0", and false sends "1".
        params.put("closeRecommend", recommendEnabled ? "0" : "1");
        ReaderSubscriber<Boolean> subscriber = new ReaderSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                super.onNext(aBoolean);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        };
        ApiServiceManager.getInstance()
                .setRecommendNetSubscriber(params)
                .subscribe(subscriber);
    }
}
