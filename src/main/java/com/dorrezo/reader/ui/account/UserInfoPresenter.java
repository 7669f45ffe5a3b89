/*
 * Turns a profile edit into one edit request through ApiServiceManager, sending only the non-empty
 * fields, and reports the result to the UserInfoCallback given at construction. The latest
 * subscription is kept in a field so cancelRequest can unsubscribe it. A new call replaces that
 * field without unsubscribing the earlier request.
 */
package com.dorrezo.reader.ui.account;

import android.text.TextUtils;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.stats.StatsReporter;

import java.util.HashMap;

public class UserInfoPresenter {
    private UserInfoCallback view;

    public UserInfoPresenter(UserInfoCallback callback) {
        this.view = callback;
    }

    private void unsubscribeRequest(ReaderSubscriber request) {
        if (request != null && !request.isUnsubscribed()) {
            request.unsubscribe();
        }
    }

    /**
     * Holds only the most recent request, and stays null until the first call sends one.
     */
    ReaderSubscriber request;

    public void cancelRequest() {
        unsubscribeRequest(request);
    }

    public void updateUserInfo(String gender, String nickName, String avatar, String des) {

        // When all four fields are empty, nothing is sent and no callback fires.
        if (TextUtils.isEmpty(gender) && TextUtils.isEmpty(nickName) && TextUtils.isEmpty(avatar)&& TextUtils.isEmpty(des)) {
            return;
        }

        // For example, updateUserInfo("", "", base64, "") sends {avatar: base64}; des is sent
        // under the key personalProfile.
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(gender)) {
            params.put("gender", gender);
        }
        if (!TextUtils.isEmpty(nickName)) {
            params.put("nickName", nickName);
        }
        if (!TextUtils.isEmpty(avatar)) {
            params.put("avatar", avatar);
        }
        if (!TextUtils.isEmpty(des)) {
            params.put("personalProfile", des);
        }

        request = new ReaderSubscriber<BaseResponse<User>>() {
            @Override
            public void onNext(BaseResponse<User> userBaseResponse) {
                super.onNext(userBaseResponse);
                // Stats are reported before the view check, so they run even when there is no
                // callback.
                StatsReporter.reportUser(userBaseResponse.getData());
                if (view == null) {
                    return;
                }
                User userPojo = userBaseResponse.getData();
                view.updateUserInfoSuccess(userBaseResponse.getMessage(), userPojo);
            }

            @Override
            public void onError(RestError error) {
                super.onError(error);
                // A null callback means the error is dropped after the base handling in
                // super.onError.
                if (view == null) {
                    return;
                }
                view.updateUserInfoFail(error);

            }
        };
        ApiServiceManager
                .getInstance()
                .edit(params)
                .subscribe(request);
    }
}
