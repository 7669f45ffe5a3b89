/*
 * Performs a background login with via=auto and, on success, rebinds local data to the returned
 * user. The success callback reports the user to statistics. onLoginSuccess then logs out the
 * previous session, saves the user, and posts login, user-changed and account-refresh events.
 * After that it reassigns bookshelf rows and guest read marks to the new user id and moves old
 * cached books into the per-user cache directory.
 */
package com.dorrezo.reader.service;

import android.app.IntentService;
import android.content.Intent;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.db.ReadMark;
import com.dorrezo.reader.db.UserTable;
import com.dorrezo.reader.event.AccountRefreshEvent;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.LoginSuccessEvent;
import com.dorrezo.reader.event.UserChangedEvent;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.stats.StatsReporter;
import com.dorrezo.reader.utils.BookCacheManager;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.ZipUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 自动登录
 *
 */
public class AutoLoginService extends IntentService {
    public AutoLoginService() {
        super("AutoLoginService");
    }

    /**
     * Each cached book is removed from BookCacheManager, and if an old .zl archive exists for it,
     * that archive is unzipped under bookPath, the session user id read at call time, and the book
     * id. For example, book id 42 unzips oldBookPath/42.zl into bookPath/<user id>/42.
     */
    private void migrateBookCache() {
        List<BookResponse> books = BookCacheManager.getInstance().getBooks();
        if (!books.isEmpty()) {
            int len = books.size();
            for (int i = 0; i < len; i++) {
                BookResponse bookResponse = books.get(i);
                BookCacheManager.getInstance().removeBook(bookResponse.getBookId());
                String newCachePath = StoragePaths.bookPath + File.separator + UserSessionUtils.getUserId() + File.separator + bookResponse.getBookId();
                File oldCacheFile = new File(StoragePaths.oldBookPath, bookResponse.getBookId() + ".zl");
                if (oldCacheFile.exists()) {
                    ZipUtils.unzip(oldCacheFile, newCachePath);
                    oldCacheFile.deleteOnExit();
                }
            }
        }
    }

    private void onLoginSuccess(User user) {
        //先退出当前登录
        UserSessionUtils.logout();
        //保存用户信息
        UserTable.save(UserTable.fromUser(user, 1L));
        //通知登录成功
        EventBus.getInstance().postDefault(new LoginSuccessEvent());
        EventBus.getInstance().postDefault(new UserChangedEvent());
        EventBus.getInstance().postDefault(new AccountRefreshEvent());
        // Bookshelf and read marks are reassigned only after the user is saved and the events
        // posted; both calls take the numeric user id as a string.
        updateReadLogUser(user);
        onUserReady(user);
        updateBookLogUser(user);
        migrateBookCache();

    }

    //用户切换，将日志数据进行重定向
    private void updateReadLogUser(User user) {
        BookShelf2.reassignUserId(String.valueOf(user.getUserId()));
    }

    private void updateBookLogUser(User user) {
        ReadMark.assignUserToGuestMarks(String.valueOf(user.getUserId()));
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("via", "auto");

        ApiServiceManager.getInstance().login(params).subscribe(new ReaderSubscriber<User>() {
            @Override
            public void onSuccess(User data) {
                super.onSuccess(data);
                //更新统计用户信息
                StatsReporter.reportUser(data);
                onLoginSuccess(data);
            }

            @Override
            public void onError(RestError error) {
                // Errors get only the base subscriber's handling, and no local state changes.
                super.onError(error);
            }
        });
    }

    //登陆成功，现在可以 更新用户信息
    private void onUserReady(User user) {

    }
}
