/*
 * Runs one-time bookshelf migrations on an IntentService worker thread, handling one intent at a
 * time. The static starters send code 1 or code 2 with a userId, and handleSyncCode dispatches on
 * that code. Code 1 inserts books once and, if the logged-in user differs from the given id, moves
 * data to that user; code 2 moves data to the given user once. Each once-only step is guarded by a
 * boolean preference that is set after the work runs.
 */
package com.dorrezo.reader.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.ReadMark;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.IndexHolder;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.BookCacheManager;

/**
 * 处理书架迁移请求
 */
public class InnerBookService extends IntentService {

    public InnerBookService() {
        super("InnerBookService");
    }

    private void insertBookShelf(final String userId) {
        BookCacheManager.getInstance().insertBooks(userId);
    }

    /**
     * Codes other than 1 and 2 fall through the switch with no effect.
     */
    private void handleSyncCode(int syncCode, final String userId) {
        switch (syncCode) {
            case 1:
                // isInsertBook is set only after insertBooks returns, so later code 1 intents skip
                // the insert.
                boolean isInsert=PrefsUtils.getBoolean2(App.getInstance().getApplicationContext(), "isInsertBook", false);
                if (!isInsert) {
                    BookCacheManager.getInstance().insertBooks(userId);
                    PrefsUtils.putBoolean2(App.getInstance().getApplicationContext(), "isInsertBook", true);
                    // If a user is logged in with an id different from userId, data is then
                    // reassigned to the current user, which also inserts the books again under
                    // that id.
                    if (UserSessionUtils.isLoggedIn(null) && !userId.equals(UserSessionUtils.getUserId())) {
                        onUserChanged(UserSessionUtils.getUserId());
                    }
                }
                // Posted on every code 1 intent, even when the insert was already done.
                EventBus.getInstance().post(new IndexHolder(1));
                break;

            case 2:
                String defaultTab = PrefsUtils.getAppString("default_tab_store", "");
                // With no default store tab and no cached books, nothing happens and the flag
                // stays unset, so a later intent can run the step.
                if (TextUtils.isEmpty(defaultTab) && BookCacheManager.getInstance().getCachedBooks().isEmpty()) {
                    return;
                }
                boolean updateDb=PrefsUtils.getBoolean2(App.getInstance().getApplicationContext(), "updateDbUserIdFlag", false);
                if (!updateDb) {
                    onUserChanged(userId);
                    PrefsUtils.putBoolean2(App.getInstance().getApplicationContext(), "updateDbUserIdFlag", true);
                }
                break;
        }
    }


    public static void startInsertBooks(String userId) {
        Intent intent = new Intent(App.getInstance().getApplicationContext(), InnerBookService.class);
        intent.putExtra("code", 1);
        intent.putExtra("userId", userId);
        DeviceUtils.startServiceSafely(App.getInstance().getApplicationContext(), intent);
    }

    public static void startUpdateUserId(String userId) {
        Intent intent = new Intent(App.getInstance().getApplicationContext(), InnerBookService.class);
        intent.putExtra("code", 2);
        intent.putExtra("userId", userId);
        DeviceUtils.startServiceSafely(App.getInstance().getApplicationContext(), intent);
    }

    private void resetUserState(final String userId) {
        BookShelf2.reassignUserId(userId);
    }

    /**
     * Order: reassign bookshelf rows to userId, run the empty switch hook, give guest reading
     * marks to userId, then insert the cached books for userId.
     */
    private void onUserChanged(final String userId) {
        resetUserState(userId);
        onUserSwitched(userId);
        initUserData(userId);
        insertBookShelf(userId);
    }

    private void onUserSwitched(String oldUserId) {
    }

    private void initUserData(String userId) {
        ReadMark.assignUserToGuestMarks(userId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without a code extra are ignored.
        if (intent != null && intent.hasExtra("code")) {
            int code = intent.getIntExtra("code", -1);
            String userId = intent.getStringExtra("userId");
            handleSyncCode(code, userId);
        }
    }
}
