/*
 * Data access for the DBUser table, with conversion between its rows and the User model. Rows
 * enter through fromUser and then insert or update, which use creator's toValues. Rows leave
 * through rowMapper or userIdMapper when read, and toUser copies a row back into a User. The
 * status column marks logged-in rows: getLoggedInUsers and getActiveUserIds select status 1, and
 * clearLoginStatus sets every row to 0.
 */
package com.dorrezo.reader.db;

import android.database.Cursor;
import android.support.annotation.Nullable;

import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.entity.UserInfo;
import com.dorrezo.reader.search.database.SearchDatabaseHelper;
import com.dorrezo.reader.utils.LongParseUtils;
import app.data.mapper.CursorMapper;

import java.util.ArrayList;
import java.util.List;

public abstract class UserTable implements UserInfo {
   /**
    * Builds UserTable values through newInstance; its toValues feeds insert and update, and its
    * mappers are taken in the static block at the end.
    */
   public static final UserInfo.UserInfoTable<UserTable> creator = new UserInfo.UserInfoTable<>(new UserInfo.UserInfoFactory<UserTable>() {
      @Override
      public UserTable create(long userId, @Nullable String userName, @Nullable String nickName, @Nullable String balance, @Nullable String subBalance, @Nullable String avatarUrl, @Nullable String mobileNum, @Nullable Long deviceOnly, @Nullable String token, @Nullable Long status, @Nullable String gender, @Nullable String nicknameEditable, @Nullable String level, @Nullable String flower, @Nullable String origChannel, @Nullable Long isAuthor, @Nullable Long isAdUser, @Nullable Long membershipEndTime, @Nullable String personalProfile) {
         return UserTable.newInstance(userId, userName, nickName, balance, subBalance, avatarUrl, mobileNum, deviceOnly, token, status, gender, nicknameEditable, level, flower, origChannel, isAuthor, isAdUser, membershipEndTime, personalProfile);
      }
   });
   public static final CursorMapper<UserTable> rowMapper;
   public static final CursorMapper<Long> userIdMapper;

   public static void clearLoginStatus() {
      // There is no WHERE clause, so every row is changed, and getLoggedInUsers and
      // getActiveUserIds return empty lists until a row is written with status 1 again.
      SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().execSQL("UPDATE DBUser SET status=0");
   }

   public static UserTable newInstance(long userId, @Nullable String userName, @Nullable String nickName, @Nullable String balance, @Nullable String subBalance, @Nullable String avatarUrl, @Nullable String mobileNum, @Nullable Long deviceOnly, @Nullable String token, @Nullable Long status, @Nullable String gender, @Nullable String nicknameEditable, @Nullable String level, @Nullable String flower, @Nullable String origChannel, @Nullable Long isAuthor, @Nullable Long isAdUser, @Nullable Long membershipEndTime, @Nullable String personalProfile) {
      return new UserRow(userId, userName, nickName, balance, subBalance, avatarUrl, mobileNum, deviceOnly, token, status, gender, nicknameEditable, level, flower, origChannel, isAuthor, isAdUser, membershipEndTime, personalProfile);
   }

   /**
    * Returns the new row id, or -1 on failure. Conflict code 5 replaces a clashing row, so saving
    * the same user twice keeps one row when userId carries a unique constraint.
    */
   public static long insert(UserTable user) {
      // 5 is SQLiteDatabase.CONFLICT_REPLACE
      return SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().insertWithOnConflict("DBUser", null, creator.toValues(user).asContentValues(), 5);
   }

   /**
    * Same as insert, including the replacement of a clashing row.
    */
   public static long save(UserTable user) {
      return insert(user);
   }

   public static User toUser(UserTable user) {
      User result = new User();
      result.setAvatarUrl(user.getAvatarUrl());
      result.setBalance(user.getBalance());
      result.setSubBalance(user.getSubBalance());
      // A null Long is skipped, so the User keeps its default value. The same holds for
      // isAuthor and isAdUser below.
      if (user.getDeviceOnly() != null) result.setDeviceOnly(Integer.parseInt("" + user.getDeviceOnly()));
      result.setMobileNum(user.getMobileNum());
      result.setNickName(user.getNickName());
      result.setToken(user.getToken());
      // The long userId is narrowed to int, so ids above Integer.MAX_VALUE wrap around: 2147483648
      // becomes -2147483648.
      result.setUserId((int)user.getUserId());
      result.setUserName(user.name());
      result.setGender(user.getGender());
      result.setNicknameEditable(user.getNicknameEditable());
      result.setLevel(user.getLevel());
      result.setFlower(user.getFlower());
      result.setOrigChannel(user.getOrigChannel());
      // parseInt on the decimal text of the Long throws NumberFormatException for values outside
      // the int range, as it does for deviceOnly above.
      if (user.getIsAuthor() != null) result.setIsAuthor(Integer.parseInt("" + user.getIsAuthor()));
      if (user.getIsAdUser() != null) result.setIsAdUser(Integer.parseInt("" + user.getIsAdUser()));
      result.setMembershipEndTime(user.getMembershipEndTime());
      result.setPersonalProfile(user.getPersonalProfile());
      return result;
   }

   public static UserTable fromUser(User user, long status) {
      // status comes from the caller, not from User, so passing 1 marks the row as logged in for
      // the status 1 queries.
      return newInstance(user.getUserId(), user.getUserName(), user.getNickName(), user.getBalance(), user.getSubBalance(), user.getAvatarUrl(), user.getMobileNum(), LongParseUtils.parseIntToLong(user.getDeviceOnly()), user.getToken(), status, user.getGender(), user.getNicknameEditable(), user.getLevel(), user.getFlower(), user.getOrigChannel(), LongParseUtils.parseIntToLong(user.getIsAuthor()), LongParseUtils.parseIntToLong(user.getIsAdUser()), user.getMembershipEndTime(), user.getPersonalProfile());
   }

   /**
    * Returns every row, whatever its status; the query has no ORDER BY, so the order is not fixed.
    */
   public static synchronized List<UserTable> getAll() {
      List<UserTable> list = new ArrayList();
      Cursor cursor = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getReadableDatabase().rawQuery("SELECT * from DBUser", null);

      while(cursor.moveToNext()) {
         UserTable userTable = rowMapper.map(cursor);
         list.add(userTable);
      }

      cursor.close();
      return list;
   }

   public static synchronized List<UserTable> getLoggedInUsers() {
      List<UserTable> list = new ArrayList();
      Cursor cursor = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getReadableDatabase().rawQuery("SELECT * from DBUser where status = 1", null);

      while(cursor.moveToNext()) {
         UserTable userTable = rowMapper.map(cursor);
         list.add(userTable);
      }

      cursor.close();
      return list;
   }

   public static synchronized List<Long> getActiveUserIds() {
      List<Long> list = new ArrayList();
      // Selects only the userId column, which userIdMapper reads, so the result has one Long per
      // row with status 1.
      Cursor cursor = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getReadableDatabase().rawQuery("select DBUser.userId from DBUser where DBUser.status = 1", null);

      while(cursor.moveToNext()) {
         Long userId = userIdMapper.map(cursor);
         list.add(userId);
      }

      cursor.close();
      return list;
   }

   public static int update(UserTable user) {
      // Matches on userId and returns the count of changed rows, 0 when no row has that id; unlike
      // insert, it never adds a row.
      return SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().update("DBUser",  creator.toValues(user).asContentValues(), "userId" + "=?", new String[]{String.valueOf(user.getUserId())});
   }

   static {
      UserTable.class.getSimpleName().toLowerCase();
      // Both mappers read creator, so this block must stay after the creator field, because static
      // initialisation follows textual order.
      rowMapper = creator.cursorMapper();
      userIdMapper = creator.userIdMapper();
   }
}
