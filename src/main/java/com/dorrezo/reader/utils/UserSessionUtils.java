/*
 * Answers session questions about the signed-in user by querying the user table, which holds login
 * status, and the reading-time table, which is keyed by user id. The id and the ad-user flag are
 * cached in static fields that reset() and logout() clear; the other checks query the table on
 * each call. Reading-time values are treated as seconds and formatted as Chinese hour and minute
 * text.
 */
package com.dorrezo.reader.utils;

import android.content.Context;

import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.db.ReadTime;
import com.dorrezo.reader.db.UserTable;

import java.util.List;

/**
 * 用户会话工具类
 */
public class UserSessionUtils {
    /**
     * -1 means unknown; the field keeps the last seen value when no user is logged in.
     */
    public static int cachedAdUserState = -1;
    /**
     * 0 means not yet loaded, so getUserId queries again until a nonzero id is found.
     */
    public static long cachedUserId;

    public static void reset() {
        clearCache();
        clearSession();
    }

    public static void clearCache() {
        cachedUserId = 0;
        cachedAdUserState = -1;
    }

    public static void clearSession() {
    }

    /**
     * 清除用户缓存
     */
    public static void logout() {
        BitmapCache.resetBookCovers();
        UserSessionUtils.reset();
        UserTable.clearLoginStatus();
    }

    /**
     * 格式化剩余时间
     */
    public static String formatRemainingTime() {
        // E.g. 5,400 s gives 1 hour and ceil(1,800 / 60) = 30 minutes, shown as "1小时30分钟"; totals
        // of 3,600 s or less switch to today's time only.
        long totalTime = ReadTime.sumReadTime(UserSessionUtils.getUserId());
        String result = "";
        if (totalTime > 60 * 60) {
            long hour = totalTime / 60 / 60;
            long minute = (int) Math.ceil(totalTime % (60 * 60) / 60.0);
            result = hour + "小时";
            if (minute > 0)
                result += minute + "分钟";
        } else {
            long minute = ReadTime.sumTodayReadTime(UserSessionUtils.getUserId());
            // Rounds up, so 130 s shows as "3分钟".
            minute = (int) Math.ceil(minute / 60.0);
            result = minute + "分钟";
        }
        return result;
    }

    public static User getCurrentUser() {
        User user = null;
        List<UserTable> users = UserTable.getLoggedInUsers();
        if (!users.isEmpty()) {
            user = UserTable.toUser(users.get(0));
        }
        return user;
    }

    /**
     * 获取用户今日剩余阅读时间
     */
    public static String getRemainingMinutesText() {
        long totalMinute = ReadTime.sumTodayReadTime(UserSessionUtils.getUserId());
        totalMinute = (int) Math.ceil(totalMinute / 60.0);

        return totalMinute + "分钟";
    }

    /**
     * 获取用户ID
     * <p>
     * 先从缓存中取出
     */
    public static String getUserId() {
        if (cachedUserId == 0) {
            List<Long> ids = UserTable.getActiveUserIds();
            // The appended null makes get(0) safe on an empty result; a null first element then
            // leaves the cache at 0, so "0" is returned.
            ids.add(null);
            if (!ids.isEmpty() && ids.get(0) != null) {
                cachedUserId = ids.get(0);
            }
        }
        return String.valueOf(cachedUserId);
    }

    public static boolean isAdUser() {
        User user = getCurrentUser();
        if (user != null)
            cachedAdUserState = user.getIsAdUser();
        return cachedAdUserState == 1;
    }

    /**
     * 判断用户是否登录
     * <p>
     * 数据库中是否有该用户
     */
    public static boolean isLoggedIn(Context context) {
        User loginedUser = getCurrentUser();
        return loginedUser != null;
    }

    public static boolean isMembershipExpired() {
        // The membership end time is compared in seconds against the current time.
        return getCurrentUser() == null || getCurrentUser().getMembershipEndTime() < (System.currentTimeMillis() / 1000);
    }

    public static boolean isLoggedIn() {
        return getCurrentUser() != null;
    }

    /** A logged-in user whose membership has not run out. */
    public static boolean isVip() {
        return isLoggedIn() && !isMembershipExpired();
    }

    /** Membership can be bought, and is shown, except in teen mode. */
    public static boolean isMembershipEnabled() {
        return !AdUtils.getInstance().isTeenagerMode();
    }
}
