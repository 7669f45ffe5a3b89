/*
 * Moves user profile rows between SQLite and objects. UserInfoTable.toValues writes a UserInfo
 * into ContentValues keyed by column name, cursorMapper rebuilds one from a row through the
 * table's factory, and userIdMapper pulls just the id from column 0. userId is a primitive long
 * throughout, so it is written whenever a value is given and is always read as a number; the other
 * eighteen columns are nullable. Reading follows the factory parameter order, which differs from
 * both the getter order and the setter order.
 */
package com.dorrezo.reader.db.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import app.data.mapper.CursorMapper;

/**
 * 用户信息表
 */
public interface UserInfo {

    long getUserId();

    @Nullable
    String getNicknameEditable();

    @Nullable
    Long getStatus();

    @Nullable
    Long getIsAuthor();

    @Nullable
    String getBalance();

    @Nullable
    String getToken();

    @Nullable
    Long getIsAdUser();

    @Nullable
    Long getMembershipEndTime();

    @Nullable
    Long getDeviceOnly();

    @Nullable
    String getNickName();

    @Nullable
    String getPersonalProfile();

    @Nullable
    String getOrigChannel();

    @Nullable
    String getSubBalance();

    @Nullable
    String getLevel();

    @Nullable
    String name();

    @Nullable
    String getGender();

    @Nullable
    String getMobileNum();

    @Nullable
    String getAvatarUrl();

    @Nullable
    String getFlower();

    final class UserInfoValues {
        /**
         * Returned directly by asContentValues, so every setter writes into the same map the
         * caller may already hold.
         */
        protected final ContentValues values = new ContentValues();

        /**
         * A null input leaves the map empty. Otherwise all nineteen keys are set, nulls included,
         * so applying these values in an update clears any column whose getter returned null. The
         * name is taken from name(), which has no get prefix.
         */
        UserInfoValues(@Nullable UserInfo value) {
            if (value != null) {
                this.setUserId(value.getUserId()).setName(value.name()).setNickName(value.getNickName())
                        .setToken(value.getToken()).setMobileNum(value.getMobileNum()).setDeviceOnly(value.getDeviceOnly())
                        .setBalance(value.getBalance()).setStatus(value.getStatus()).setSubBalance(value.getSubBalance())
                        .setFlower(value.getFlower()).setAvatarUrl(value.getAvatarUrl()).setLevel(value.getLevel())
                        .setGender(value.getGender()).setNicknameEditable(value.getNicknameEditable())
                        .setOrigChannel(value.getOrigChannel()).setIsAuthor(value.getIsAuthor())
                        .setIsAdUser(value.getIsAdUser()).setMembershipEndTime(value.getMembershipEndTime())
                        .setPersonalProfile(value.getPersonalProfile());
            }
        }

        public UserInfoValues setAvatarUrl(String avatarUrl) {
            values.put("avatarUrl", avatarUrl);
            return this;
        }

        public UserInfoValues setBalance(String balance) {
            values.put("balance", balance);
            return this;
        }

        public UserInfoValues setDeviceOnly(Long deviceOnly) {
            values.put("deviceOnly", deviceOnly);
            return this;
        }

        public UserInfoValues setFlower(String flower) {
            values.put("flower", flower);
            return this;
        }

        public UserInfoValues setGender(String gender) {
            values.put("gender", gender);
            return this;
        }

        public UserInfoValues setIsAdUser(Long isAdUser) {
            values.put("isAdUser", isAdUser);
            return this;
        }

        public UserInfoValues setIsAuthor(Long isAuthor) {
            values.put("isAuthor", isAuthor);
            return this;
        }

        public UserInfoValues setLevel(String level) {
            values.put("level", level);
            return this;
        }

        public UserInfoValues setMembershipEndTime(Long membershipEndTime) {
            values.put("membershipEndTime", membershipEndTime);
            return this;
        }

        public UserInfoValues setMobileNum(String mobileNum) {
            values.put("mobileNum", mobileNum);
            return this;
        }

        public UserInfoValues setName(String name) {
            values.put("name", name);
            return this;
        }

        public UserInfoValues setNickName(String nickName) {
            values.put("nickName", nickName);
            return this;
        }

        public UserInfoValues setNicknameEditable(String nicknameEditable) {
            values.put("nicknameEditable", nicknameEditable);
            return this;
        }

        public UserInfoValues setOrigChannel(String origChannel) {
            values.put("origChannel", origChannel);
            return this;
        }

        public UserInfoValues setPersonalProfile(String personalProfile) {
            values.put("personalProfile", personalProfile);
            return this;
        }

        public UserInfoValues setStatus(Long status) {
            values.put("status", status);
            return this;
        }

        public UserInfoValues setSubBalance(String subBalance) {
            values.put("subBalance", subBalance);
            return this;
        }

        public UserInfoValues setToken(String token) {
            values.put("token", token);
            return this;
        }

        /**
         * Takes a primitive, so once this setter is called the key holds a number and cannot be
         * set to null through it.
         */
        public UserInfoValues setUserId(long userId) {
            values.put("userId", userId);
            return this;
        }

        /**
         * Returns the live map rather than a copy, so setters called afterwards still change what
         * the caller holds.
         */
        public ContentValues asContentValues() {
            return this.values;
        }

    }


    interface UserInfoFactory<T extends UserInfo> {
        /**
         * Column layout read by the mapper: 0 userId, 1 name, 2 nickName, 3 mobileNum, 4 balance,
         * 5 subBalance, 6 token, 7 status, 8 gender, 9 isAuthor, 10 level, 11 flower, 12
         * avatarUrl, 13 origChannel, 14 personalProfile, 15 isAdUser, 16 deviceOnly, 17
         * membershipEndTime, 18 nicknameEditable. Columns 0, 7, 9, 15, 16 and 17 are read as longs
         * and the rest as strings.
         */
        T create(long userId, @Nullable String name, @Nullable String nickName, @Nullable String mobileNum
                , @Nullable String balance, @Nullable String subBalance, @Nullable String token, @Nullable Long status
                , @Nullable String gender, @Nullable Long isAuthor, @Nullable String level, @Nullable String flower
                , @Nullable String avatarUrl, @Nullable String origChannel, @Nullable String personalProfile
                , @Nullable Long isAdUser, @Nullable Long deviceOnly, @Nullable Long membershipEndTime, @Nullable String nicknameEditable);

    }


    final class UserInfoTable<T extends UserInfo> {
        /**
         * The factory that both mapping paths rely on; only cursorMapper's mapper calls it.
         */
        public final UserInfoFactory<T> creator;

        public UserInfoTable(UserInfoFactory<T> creator) {
            this.creator = creator;
        }

        public UserInfoValues toValues(UserInfo value) {
            return new UserInfoValues(value);
        }

        public UserInfoCursorMapper<T> cursorMapper() {
            return new UserInfoCursorMapper<T>(this);
        }

        /**
         * Reads column 0 with getLong and no null check, matching the primitive userId. It suits
         * queries that select only the id.
         */
        public CursorMapper<Long> userIdMapper() {
            return new CursorMapper<Long>() {
                @Override
                public Long map(Cursor cursor) {
                    return cursor.getLong(0);
                }
            };
        }
    }

    final class UserInfoCursorMapper<T extends UserInfo> implements CursorMapper<T> {
        private final UserInfoTable<T> table;

        public UserInfoCursorMapper(UserInfoTable<T> table) {
            this.table = table;
        }

        @Override
        public T map(@NonNull Cursor cursor) {
            // Column 0 has no guard because the factory takes a primitive long; columns 1 to 18
            // are guarded so NULL reaches the factory as null. For example, a row with isAdUser
            // NULL at index 15 passes null for isAdUser, while userId at index 0 is still passed
            // as a long.
            return table.creator.create(cursor.getLong(0), cursor.isNull(1) ? null : cursor.getString(1),
                    cursor.isNull(2) ? null : cursor.getString(2), cursor.isNull(3) ? null : cursor.getString(3),
                    cursor.isNull(4) ? null : cursor.getString(4), cursor.isNull(5) ? null : cursor.getString(5),
                    cursor.isNull(6) ? null : cursor.getString(6), cursor.isNull(7) ? null : cursor.getLong(7),
                    cursor.isNull(8) ? null : cursor.getString(8), cursor.isNull(9) ? null : cursor.getLong(9),
                    cursor.isNull(10) ? null : cursor.getString(10), cursor.isNull(11) ? null : cursor.getString(11),
                    cursor.isNull(12) ? null : cursor.getString(12), cursor.isNull(13) ? null : cursor.getString(13),
                    cursor.isNull(14) ? null : cursor.getString(14), cursor.isNull(15) ? null : cursor.getLong(15),
                    cursor.isNull(16) ? null : cursor.getLong(16), cursor.isNull(17) ? null : cursor.getLong(17),
                    cursor.isNull(18) ? null : cursor.getString(18));
        }
    }

}
