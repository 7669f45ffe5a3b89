/*
 * Drives the account side of the profile screen: fetching the current account, logging in and
 * pulling read time, each through ApiServiceManager. Results are written to UserTable or ReadTime
 * storage. Successful account and login responses post UserInfoRefreshEvent and
 * AccountRefreshEvent so other listeners can refresh. Account and read-time responses call back
 * into the ProfileV2Fragment to redraw, and their errors tell it to stop refreshing.
 */
package com.dorrezo.reader.ui.profile;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.api.response.ReadTimeResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.ReadTime;
import com.dorrezo.reader.db.UserTable;
import com.dorrezo.reader.event.AccountRefreshEvent;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.LoginEvent;
import com.dorrezo.reader.event.UserInfoRefreshEvent;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.stats.StatsReporter;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.TimeUtils;
import com.dorrezo.reader.utils.TokenUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.HashMap;

import rx.Subscriber;

public class ProfileUserController {
    /**
     * Indexed by selectedPlatformIndex to pick the "via" value sent with a login request.
     */
    public String[] loginPlatforms = {"auto", "dorrezo", "mobile", "weixin", "qq", "weibo"};

    /**
     * Starts at -1, which is outside loginPlatforms; loginWithSelectedPlatform sets it before
     * reading it.
     */
    private int selectedPlatformIndex = -1;
    ProfileV2Fragment fragment;
    ApiServiceManager apiManager;

    Subscriber<User> loginSubscriber;

    public ProfileUserController(ProfileV2Fragment fragment, ApiServiceManager apiManager) {
        this.fragment = fragment;
        this.apiManager = apiManager;
    }

    public void loadAccount() {
        apiManager.account().subscribe(new ReaderSubscriber<User>() {

            @Override
            public void onNext(User user) {
                super.onNext(user);
                // Stats are reported before the fragment check, so they are sent even when the
                // fragment is gone.
                StatsReporter.reportUser(user);
                if (fragment == null) {
                    return;
                }
                // The account is stored before reloadData and the events run, so anything they
                // read from UserTable already holds it.
                UserTable userTable = UserTable.fromUser(user, 1L);
                UserTable.save(userTable);
                fragment.reloadData();
                EventBus.getInstance().postDefault(new UserInfoRefreshEvent());
                EventBus.getInstance().postDefault(new AccountRefreshEvent());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                fragment.stopRefreshing();
            }
        });
    }

    public void loginWithSelectedPlatform() {
        if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
            ToastUtils.getInstance().showShortToast("网络不给力");
            return;
        }
        // Index 0 picks "auto" from loginPlatforms, so that value is sent as "via" whatever an
        // earlier setSelectedPlatformIndex call set.
        setSelectedPlatformIndex(0);
        HashMap<String, Object> map = new HashMap<>();
        map.put("via", loginPlatforms[selectedPlatformIndex]);
        loginSubscriber = new ReaderSubscriber<User>() {
            @Override
            public void onNext(User user) {
                StatsReporter.reportUser(user);
                // The new token is saved and the old session is logged out before the user row is
                // written. The row is written only after clearLoginStatus has run, and the events
                // go out last, once storage holds the new user. super.onNext is not called here.
                TokenUtils.saveToken(user.getToken());
                UserSessionUtils.logout();
                UserTable userTable = UserTable.fromUser(user, 1L);
                UserTable.clearLoginStatus();
                UserTable.save(userTable);
                EventBus.getInstance().postDefault(new UserInfoRefreshEvent());
                EventBus.getInstance().postDefault(new AccountRefreshEvent());
                EventBus.getInstance().postDefault(new LoginEvent());
            }

            @Override
            public void onError(RestError error) {
                super.onError(error);
                ToastUtils.getInstance().showShortToast(error.getMsg());
            }

            // Left empty, so ReaderSubscriber's own completion handling does not run for login.
            @Override
            public void onCompleted() {
            }
        };
        apiManager.login(map).subscribe(loginSubscriber);
    }

    /**
     * Fetches the user's read time from the server and stores the total before today
     * and today's read time locally.
     */
    public void loadUserReadTime() {
        apiManager.getUserReadTime().subscribe(new ReaderSubscriber<ReadTimeResponse>() {
            @Override
            public void onNext(ReadTimeResponse response) {
                super.onNext(response);
                if (fragment == null) {
                    return;
                }
                // Rows marked synced are deleted before the two new rows below are saved.
                ReadTime.deleteSynced();
                // The server gives an overall total and today's share, and the part before today
                // is stored at yesterday's start, clamped at 0. For total "3600" and today "600"
                // the rows hold 3000 and 600. For total "500" and today "700" the earlier row
                // holds 0.
                ReadTime yesterdyaTime = ReadTime.create(0l, LongParseUtils.parseStringToLong(UserSessionUtils.getUserId()),
                        TimeUtils.getYesterdayStartSeconds(),
                        Math.max(LongParseUtils.parseStringToLong(response.getTotalReadTime()) - LongParseUtils.parseStringToLong(response.getTodayReadTime()), 0l), 1L);
                ReadTime.save(yesterdyaTime);

                ReadTime todayTime = ReadTime.create(0l, LongParseUtils.parseStringToLong(UserSessionUtils.getUserId()),
                        TimeUtils.getTodayStartSeconds(),
                        LongParseUtils.parseStringToLong(response.getTodayReadTime()), 1L);
                ReadTime.save(todayTime);

                fragment.updateReadTimeText();

                // Records per user id that read time has been fetched, under a key such as
                // "requestUserReadTime_42".
                PrefsUtils.putBoolean2(App.getInstance(), "requestUserReadTime_" + UserSessionUtils.getUserId(), true);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                fragment.stopRefreshing();
            }
        });
    }

    public void setSelectedPlatformIndex(int selectedPlatformIndex) {
        this.selectedPlatformIndex = selectedPlatformIndex;
    }
}
