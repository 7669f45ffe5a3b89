/*
 * Sends author-book and user-info requests through ApiServiceManager and passes each result or
 * RestError to the ProfileView given at construction. Each kind of load keeps its own subscriber
 * field and unsubscribes the previous subscriber before starting. A newer call of the same kind
 * therefore replaces an earlier one still in flight, while the other kind is left running. When
 * the fetched user info belongs to the signed-in user, it is also copied onto the session user and
 * written to UserTable.
 */
package com.dorrezo.reader.ui.profile;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.api.response.UserInfoResponse;
import com.dorrezo.reader.db.UserTable;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.HashMap;
import java.util.List;

public class ProfilePresenterImpl implements ProfilePresenter {


    /**
     * Every callback checks this for null before calling it.
     */
    ProfileView view;
    ReaderSubscriber authorBooksSubscriber;
    ReaderSubscriber userInfoSubscriber;
    public ProfilePresenterImpl(ProfileView view) {
        this.view = view;
    }

    @Override
    public void loadAuthorBooks(String authorId) {
        HashMap<String, Object> map = new HashMap<>();
        // The author id goes out under the key "userId", the same key that loadUserInfo uses.
        map.put("userId", authorId);
        // Unsubscribing the earlier request first keeps a slower, older response from reaching the
        // view after a newer one was requested.
        cancelSubscription(authorBooksSubscriber);
        authorBooksSubscriber = new ReaderSubscriber<List<BookResponse>>() {
            @Override
            public void onError(RestError err) {
                super.onError(err);
                if (view != null) {
                    view.geAuthorBooksError(err);
                }
            }

            @Override
            public void onNext(List<BookResponse> bookResponses) {
                super.onNext(bookResponses);
                if (view != null) {
                    view.getAuthorBooksSuccess(bookResponses);
                }
            }
        };
        ApiServiceManager.getInstance().authorBooks(map).subscribe(authorBooksSubscriber);
    }

    @Override
    public void loadUserInfo(String userId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        cancelSubscription(userInfoSubscriber);
        userInfoSubscriber = new ReaderSubscriber<UserInfoResponse>() {

            // Overwrites the profile fields of the session user with the response and updates its
            // UserTable row. The isAuthor value is turned into an int by NumberUtils.parseInt
            // before it is stored.
            private void saveUserInfo(UserInfoResponse userInfo) {
                User user = UserSessionUtils.getCurrentUser();
                user.setNickName(userInfo.getNickName());
                user.setAvatarUrl(userInfo.getAvatarUrl());
                user.setMobileNum(userInfo.getMobileNum());
                user.setGender(userInfo.getGender());
                user.setNicknameEditable(userInfo.getNicknameEditable());
                user.setLevel(userInfo.getExpLv());
                user.setIsAuthor(NumberUtils.parseInt(userInfo.getIsAuthor()));
                user.setPersonalProfile(userInfo.getPersonalProfile());
                UserTable userTable = UserTable.fromUser(user, 1L);
                UserTable.update(userTable);
            }

            @Override
            public void onNext(UserInfoResponse userInfoResponse) {
                super.onNext(userInfoResponse);
                if (view != null) {
                    // Only the signed-in user's own info is stored, so viewing another profile
                    // leaves the local account untouched. This save runs only while view is
                    // non-null.
                    if (UserSessionUtils.getUserId().equals(userInfoResponse.getUserId())) {
                        saveUserInfo(userInfoResponse);
                    }
                    view.getUserInfoSuccess(userInfoResponse);
                }
            }

            @Override
            public void onError(RestError err) {
                super.onError(err);
                if (view != null) {
                    view.getUserInfoError(err);
                }
            }
        };
        ApiServiceManager.getInstance().userInfo(map).subscribe(userInfoSubscriber);
    }

    public void cancelSubscription(ReaderSubscriber subscriber) {
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }
    }
}
