/*
 * Asks the server to switch off automatic purchase for one book through ApiServiceManager, then
 * reports success or failure to the reading settings activity through its cancleAutoBuySuccess and
 * cancleAutoBuyError callbacks, each with a fixed message.
 */
package com.dorrezo.reader.ui.read;

import android.text.TextUtils;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.rx.ReaderSubscriber;

import java.util.HashMap;

public class AutoBuyCanceller {
    ReadPageSettingActivity activity;

    public AutoBuyCanceller(ReadPageSettingActivity activity) {
        this.activity = activity;
    }

    public void cancelAutoBuy(String bookId) {
        // An empty id reports failure at once, without sending any request.
        if (TextUtils.isEmpty(bookId)) {
            activity.cancleAutoBuyError("取消自动购买失败");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        // The request carries an array of book ids, holding only this book.
        params.put("bookIds", new String[]{bookId});
        ApiServiceManager.getInstance().cancelAutoBuy(params).subscribe(new ReaderSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean o) {
                super.onNext(o);
                // Results arrive asynchronously, so the activity reference is checked before each
                // callback.
                if(activity == null) {
                    return;
                }
                activity.cancleAutoBuySuccess("自动购买已取消");
            }

            @Override
            public void onError(RestError e) {
                super.onError(e);
                if(activity == null) {
                    return;
                }
                activity.cancleAutoBuyError("取消自动购买失败");
            }
        });
    }
}
