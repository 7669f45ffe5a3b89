/*
 * Opens dorrezo.db at version 22 and defines its tables, which hold users, books, shelves, reading
 * logs and marks, search history, splash and activity images, messages, downloads and audio
 * playback data. A new file gets the complete schema from onCreate in one pass. An existing file
 * goes through onUpgrade instead: one switch starts at the file's old version and falls through
 * every later step in order. Several helper methods hold DDL that both paths call, so those tables
 * are defined in one place. Callers reach the database through getInstance, which keeps a single
 * helper per process.
 */
package com.dorrezo.reader.search.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for dorrezo.db. onCreate writes the whole schema at once, and onUpgrade brings an older
 * file to the same shape step by step. Any table or column change has to go in both places.
 */
public final class SearchDatabaseHelper extends SQLiteOpenHelper {
    //每次升级数据库都要把对应的表创建放在升级函数的末尾
    //eg:  新加了一个表 在每一个升级末尾调用本方法

    private static SearchDatabaseHelper instance;

    public SearchDatabaseHelper(Context context) {
        // 22 is the version onCreate builds directly. An older file triggers onUpgrade from its
        // stored version, and the last upgrade step must leave it at the same schema.
        super(context, "dorrezo.db", null, 22);
    }

    /**
     * 创建表DBGuardain
     */
    private void createDbGuardian(SQLiteDatabase db) {
        // Same columns and keys as bookShelf. Because bookId alone is the primary key, a table
        // holds one row per book regardless of which user stored it.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE DBGuardain (\n");
        builder.append("  userId INTEGER  NOT NULL ,\n");
        builder.append("  bookId TEXT NOT NULL PRIMARY KEY,\n");
        builder.append("  categoryId INTEGER NOT NULL DEFAULT 0,\n");
        builder.append("  updateTime INTEGER ,\n");
        builder.append("  lastReadTime INTEGER ,\n");
        builder.append("  syncStatus INTEGER,\n");
        builder.append("  FOREIGN KEY (userId) REFERENCES DBUser(userId),\n");
        builder.append("  FOREIGN KEY (bookId) REFERENCES book(bookId),\n");
        builder.append("  FOREIGN KEY (categoryId) REFERENCES bookShelfCategory(_id)\n");
        builder.append(")");
        db.execSQL(builder.toString());
    }

    /**
     * DBUser 表添加渠道、是否作者字段
     */
    private void addDbUserOrigChannelAndAuthor(SQLiteDatabase db) {
        // ALTER TABLE ADD appends columns at the end, so in upgraded files the column order
        // differs from onCreate's. Code that reads columns by name is unaffected. Adding a column
        // that already exists throws, and the whole upgrade stops.
        db.execSQL("alter table DBUser add origChannel INTEGER DEFAULT ''");
        db.execSQL("alter table DBUser add isAuthor INTEGER DEFAULT 0");
    }


    /**
     * book 表添加 sellType 字段
     */
    private void addBookSellType(SQLiteDatabase db) {
        // Existing book rows read 1 for sellType after this runs.
        db.execSQL("alter table book add sellType INTEGER DEFAULT 1");
    }


    /**
     * 添加大小、分类等字段
     */
    private void addBookSizeAndClassName(SQLiteDatabase db) {
        // Existing rows get null in both new columns because no default is given.
        db.execSQL("alter table book add bookSize INTEGER");
        db.execSQL("alter table book add className String");
    }

    /**
     * 添加书籍最新章节更新时间
     */
    private void addBookLastChapterUpdateTime(SQLiteDatabase db) {
        db.execSQL("alter table book add lastChapterUpdateTime INTEGER");
    }

    /**
     * 创建下载表，为 book 表添加有声书相关字段，并创建有声章节、播放历史、播放事件表
     */
    private void createDownloadAndAudioTables(SQLiteDatabase db) {
        // Same download, DBAudioChapter, DBPlayHistory and DBPlayEvent definitions that onCreate
        // issues, plus the three book columns, so version-9 files reach the same tables.
        db.execSQL("CREATE TABLE download (\n"
                + "  _id INTEGER PRIMARY KEY AUTOINCREMENT,\n"
                + "  _key TEXT ,\n"
                + "  userId INTEGER,\n"
                + "  bookId TEXT,\n"
                + "  coverUrl TEXT,\n"
                + "  audioTime TEXT,\n"
                + "  url TEXT NOT NULL ,\n"
                + "  name TEXT NOT NULL ,\n"
                + "  path TEXT ,\n"
                + "  source TEXT ,\n"
                + "  extras TEXT ,\n"
                + "  createTime INTEGER ,\n"
                + "  finishTime INTEGER ,\n"
                + "  downloadId INTEGER ,\n"
                + "  contentLength INTEGER ,\n"
                + "  finishedLength INTEGER ,\n"
                + "  state INTEGER\n"
                + ")");

        // 为book表增加类别(type)，播音者(player)，描述页Url(desUrl)
        db.execSQL("alter table book add type String");
        db.execSQL("alter table book add player String");
        db.execSQL("alter table book add desUrl String");


        // 有声书籍章节信息
        db.execSQL("CREATE TABLE DBAudioChapter (\n"
                + "  _id INTEGER NOT NULL PRIMARY KEY,\n"
                + "  chapterIndex INTEGER,\n"
                + "  chapterId TEXT,\n"
                + "  bookId TEXT,\n"
                + "  userId TEXT,\n"
                + "  buyStatus INTEGER,\n"
                + "  fileSize INTEGER,\n"
                + "  duration INTEGER,\n"
                + "  downloadUrl TEXT,\n"
                + "  filePath TEXT,\n"
                + "  price TEXT,\n"
                + "  speaker TEXT,\n"
                + "  updateTime INTEGER,\n"
                + "  title TEXT\n" + ")");

        // 播放历史
        db.execSQL("CREATE TABLE DBPlayHistory (\n"
                + "  _id INTEGER NOT NULL PRIMARY KEY,\n"
                + "  chapterId TEXT,\n"
                + "  bookId TEXT,\n"
                + "  userId TEXT,\n"
                + "  playTime INTEGER,\n"
                + "  updateTime INTEGER,\n"
                + "  chapterIndex INTEGER,\n"
                + "  currentPosition INTEGER\n" + ")");

        // 播放事件
        db.execSQL("CREATE TABLE DBPlayEvent (\n"
                + "  _id INTEGER NOT NULL PRIMARY KEY,\n"
                + "  userId INTEGER DEFAULT 0,\n"
                + "  deviceId TEXT DEFAULT '',\n"
                + "  eventType TEXT DEFAULT '',\n"
                + "  bookId TEXT DEFAULT '',\n"
                + "  chapterIndex TEXT DEFAULT '',\n"
                + "  chapterId TEXT DEFAULT '',\n"
                + "  createTime INTEGER DEFAULT 0\n" + ")");
    }

    /**
     * 给书籍表添加书籍评论个数字段
     */
    private void addBookCommentsNum(SQLiteDatabase db) {
        // SQLite table names are case-insensitive, so Book here is the same table as book.
        db.execSQL("alter table Book add commentsNum INTEGER");
    }

    /**
     * DBUser 表添加 level、flower 字段
     */
    private void addDbUserLevelAndFlower(SQLiteDatabase db) {
        db.execSQL("alter table DBUser add level String");
        db.execSQL("alter table DBUser add flower String");
    }

    /**
     * DBUser 表添加性别等字段，并创建 Splash 表
     */
    private void addDbUserGenderAndCreateSplash(SQLiteDatabase db) {
        // Splash starts here without fullScreen or adType; steps 8 and 17 of the upgrade add those
        // columns later.
        db.execSQL("alter table DBUser add gender String");
        db.execSQL("alter table DBUser add nicknameEditable String");

        // 创建用于缓存闪屏图片的表
        db.execSQL("CREATE TABLE Splash (\n"
                + "  id TEXT,\n"
                + "  imageUrl TEXT,\n"
                + "  actionUrl TEXT,\n"
                + "  startTime INTEGER,\n"
                + "  endTime INTEGER\n"
                + ")");
    }

    /**
     * 给闪屏表添加 fullScreen 字段
     */
    private void addSplashFullScreen(SQLiteDatabase db) {
        db.execSQL("alter table Splash add fullScreen String");
    }

    /**
     * 创建SearchHistory表
     */
    private void createSearchHistory(SQLiteDatabase db) {
        // A file at version 2 runs this and then recreateSearchHistory in the same upgrade, so the
        // table is created and immediately replaced while still empty.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE SearchHistory (\n");
        builder.append("  _id INTEGER NOT NULL PRIMARY KEY,\n");
        builder.append("  userId INTEGER,\n");
        builder.append("  word TEXT,\n");
        builder.append("  type INTEGER,\n");
        builder.append("  updateTime INTEGER\n");
        builder.append(")");
        db.execSQL(builder.toString());
    }

    /**
     * No primary key is declared, so rows are told apart only by SQLite's implicit rowid and
     * duplicates are allowed.
     */
    private void createAppActivity(SQLiteDatabase db) {
        // 创建 AppActivity 表
        db.execSQL("CREATE TABLE AppActivity (\n"
                + "  imageUrl TEXT,\n"
                + "  actionUrl TEXT,\n"
                + "  startTime INTEGER,\n"
                + "  endTime INTEGER,\n"
                + "  userId TEXT,\n"
                + "  type INTEGER\n" + ")");
    }

    public static SearchDatabaseHelper getInstance(Context context) {
        // The first call's context builds the helper; later calls return the same instance and
        // ignore their context. SQLiteOpenHelper wraps onCreate and onUpgrade in a transaction, so
        // a failing statement rolls the whole step back and the stored version stays unchanged.
        if(instance == null){
             instance = new SearchDatabaseHelper(context);
        }

        return instance;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the version-22 shape directly, and no upgrade step runs for a new file. Every
        // column an upgrade adds must also appear here, or new installs and upgraded installs will
        // differ.
        StringBuilder builder;
        builder = new StringBuilder();
        // Includes each column that steps 4, 5, 13, 16, 18 and 20 add to older files.
        builder.append("CREATE TABLE DBUser (\n");
        builder.append("  userId INTEGER NOT NULL PRIMARY KEY,\n");
        builder.append("  name TEXT,\n");
        builder.append("  nickName TEXT,\n");
        builder.append("  balance TEXT,\n");
        builder.append("  subBalance TEXT ,\n");
        builder.append("  avatarUrl TEXT,\n");
        builder.append("  mobileNum TEXT,\n");
        builder.append("  deviceOnly INTEGER,\n");
        builder.append("  token TEXT,\n");
        builder.append("  status INTEGER,\n");
        builder.append("  gender TEXT,\n");
        builder.append("  nicknameEditable TEXT,\n");
        builder.append("  level TEXT,\n");
        builder.append("  flower TEXT,\n");
        builder.append("  origChannel TEXT  DEFAULT '',\n");
        builder.append("  isAuthor INTEGER DEFAULT 0,\n");
        builder.append("  isAdUser INTEGER DEFAULT 0,\n");
        builder.append("  membershipEndTime INTEGER DEFAULT 0,\n");
        builder.append("  personalProfile TEXT  DEFAULT ''\n");
        builder.append(")");
        db.execSQL(builder.toString());

        builder = new StringBuilder();
        // Includes each column that steps 1, 7, 9, 10, 11, 12, 14 and 16 add to older files.
        builder.append("CREATE TABLE book (\n");
        builder.append("  bookId TEXT NOT NULL PRIMARY KEY,\n");
        builder.append("  name TEXT,\n");
        builder.append("  author TEXT,\n");
        builder.append("  coverUrl TEXT,\n");
        builder.append("  description TEXT,\n");
        builder.append("  publisher TEXT,\n");
        builder.append("  fileFormat TEXT DEFAULT 'txt',\n");
        builder.append("  isReward INTEGER DEFAULT 0,\n");
        builder.append("  isFinished INTEGER DEFAULT 0,\n");
        builder.append("  isLimitFree INTEGER DEFAULT 0,\n");
        builder.append("  limitFreeStartTime INTEGER ,\n");
        builder.append("  limitFreeEndTime INTEGER ,\n");
        builder.append("  maxFreeChapter INTEGER DEFAULT 0,\n");
        builder.append("  totalChapters INTEGER DEFAULT 0,\n");
        builder.append("  status INTEGER DEFAULT 1,\n");
        builder.append("  updateDate INTEGER,\n");
        builder.append("  insertTime INTEGER,\n");
        builder.append("  lastChapterTitle TEXT,\n");
        builder.append("  publisherCode TEXT,\n");
        builder.append("  commentsNum INTEGER,\n");
        builder.append("  type TEXT,\n");
        builder.append("  player TEXT,\n");
        builder.append("  desUrl TEXT,\n");
        builder.append("  lastChapterUpdateTime INTEGER,\n");
        builder.append("  bookSize INTEGER,\n");
        builder.append("  className TEXT,\n");
        builder.append("  hasVip INTEGER DEFAULT 1,\n");
        builder.append("  sellType INTEGER DEFAULT 0,\n");
        builder.append("  isShowAd INTEGER DEFAULT 0\n");
        builder.append(")");
        db.execSQL(builder.toString());

        builder = new StringBuilder();
        builder.append("CREATE TABLE bookShelfCategory (\n");
        // AUTOINCREMENT keeps ids from being reused after deletes; bookShelf and DBGuardain point
        // at them through categoryId.
        builder.append("  _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n");
        builder.append("  userId INTEGER,\n");
        builder.append("  name TEXT,\n");
        builder.append("  createTime INTEGER,\n");
        builder.append("  FOREIGN KEY (userId) REFERENCES DBUser(userId)\n");
        builder.append(")");
        db.execSQL(builder.toString());

        builder = new StringBuilder();
        // As in DBGuardain, bookId alone is the key, so inserting a book another user already
        // shelved conflicts with the existing row.
        builder.append("CREATE TABLE bookShelf (\n");
        builder.append("  userId INTEGER  NOT NULL ,\n");
        builder.append("  bookId TEXT NOT NULL PRIMARY KEY,\n");
        builder.append("  categoryId INTEGER NOT NULL DEFAULT 0,\n");
        builder.append("  updateTime INTEGER ,\n");
        builder.append("  lastReadTime INTEGER ,\n");
        builder.append("  syncStatus INTEGER,\n");
        builder.append("  FOREIGN KEY (userId) REFERENCES DBUser(userId),\n");
        builder.append("  FOREIGN KEY (bookId) REFERENCES book(bookId),\n");
        builder.append("  FOREIGN KEY (categoryId) REFERENCES bookShelfCategory(_id)\n");
        builder.append(")");
        db.execSQL(builder.toString());

        builder = new StringBuilder();
        builder.append("CREATE TABLE DBMessage (\n");
        builder.append("  id INTEGER NOT NULL PRIMARY KEY,\n");
        builder.append("  userId INTEGER,\n");
        builder.append("  title TEXT,\n");
        builder.append("  content TEXT,\n");
        builder.append("  time INTEGER ,\n");
        builder.append("  actionType TEXT,\n");
        builder.append("  actionParams TEXT\n");
        builder.append(")");
        db.execSQL(builder.toString());

        builder = new StringBuilder();
        // One reading-log row per book, since bookId is the primary key.
        builder.append("CREATE TABLE ReadLog (\n");
        builder.append("  bookId TEXT NOT NULL PRIMARY KEY,\n");
        builder.append("  userId INTEGER,\n");
        builder.append("  chapterIndex INTEGER DEFAULT 1,\n");
        builder.append("  pageNum INTEGER DEFAULT 1,\n");
        builder.append("  pageCount INTEGER DEFAULT 0,\n");
        builder.append("  porgress INTEGER,\n");
        builder.append("  progressStr TEXT DEFAULT '0.0%',\n");
        builder.append("  modifyTime INTEGER ,\n");
        builder.append("  fileCharset TEXT DEFAULT 'UTF-8',\n");
        builder.append("  lastReadTime INTEGER,\n");
        builder.append("  bookProgress TEXT,\n");
        builder.append("  lastReadTitle TEXT\n");
        builder.append(")");
        db.execSQL(builder.toString());

        builder = new StringBuilder();
        // No primary key, so one book can have any number of marks, including identical ones.
        builder.append("CREATE TABLE ReadMark (\n");
        builder.append("  bookId TEXT NOT NULL,\n");
        builder.append("  userId INTEGER,\n");
        builder.append("  chapterIndex INTEGER DEFAULT 1,\n");
        builder.append("  pageNum INTEGER DEFAULT 1,\n");
        builder.append("  pageCount INTEGER DEFAULT 0,\n");
        builder.append("  progress INTEGER,\n");
        builder.append("  title TEXT,\n");
        builder.append("  content TEXT NOT NULL,\n");
        builder.append("  createTime INTEGER\n");
        builder.append(")");
        db.execSQL(builder.toString());

        builder = new StringBuilder();
        // _id is an INTEGER PRIMARY KEY and so aliases the rowid: a row inserted without _id gets
        // the next free value, and one inserted with an existing _id is the conflict that
        // SearchHistory.insertWord resolves by replacing the old row. No constraint covers userId
        // and word, so the same word can be stored more than once.
        builder.append("CREATE TABLE SearchHistory (\n");
        builder.append("  _id INTEGER NOT NULL PRIMARY KEY,\n");
        builder.append("  userId INTEGER,\n");
        builder.append("  word TEXT,\n");
        builder.append("  type INTEGER,\n");
        builder.append("  updateTime INTEGER\n");
        builder.append(")");
        db.execSQL(builder.toString());

        // 创建用于缓存闪屏图片的表
        db.execSQL("CREATE TABLE Splash (\n"
                + "  id TEXT,\n"
                + "  imageUrl TEXT,\n"
                + "  actionUrl TEXT,\n"
                + "  startTime INTEGER,\n"
                + "  endTime INTEGER,\n"
                + "  fullScreen TEXT,\n"
                + "  adType INTEGER\n"
                + ")");

        // 创建消息表
        db.execSQL("CREATE TABLE MESSAGE (\n"
                + "  userId INTEGER,\n"
                + "  title TEXT,\n"
                + "  content TEXT,\n"
                + "  url TEXT,\n"
                + "  type TEXT,\n"
                + "  timestamp INTEGER,\n"
                + "  endTimestamp INTEGER,\n"
                + "  referObject TEXT,\n"
                + "  referUrl TEXT\n" + ")");

        // 创建下载和有声阅读相关的表
        db.execSQL("CREATE TABLE download (\n"
                + "  _id INTEGER PRIMARY KEY AUTOINCREMENT,\n"
                + "  _key TEXT ,\n"
                + "  userId INTEGER,\n"
                + "  bookId TEXT,\n"
                + "  coverUrl TEXT,\n"
                + "  audioTime TEXT,\n"
                + "  url TEXT NOT NULL ,\n"
                + "  name TEXT NOT NULL ,\n"
                + "  path TEXT ,\n"
                + "  source TEXT ,\n"
                + "  extras TEXT ,\n"
                + "  createTime INTEGER ,\n"
                + "  finishTime INTEGER ,\n"
                + "  downloadId INTEGER ,\n"
                + "  contentLength INTEGER ,\n"
                + "  finishedLength INTEGER ,\n"
                + "  state INTEGER\n"
                + ")");
        db.execSQL("CREATE TABLE DBAudioChapter (\n"
                + "  _id INTEGER NOT NULL PRIMARY KEY,\n"
                + "  chapterIndex INTEGER,\n"
                + "  chapterId TEXT,\n"
                + "  bookId TEXT,\n"
                + "  userId TEXT,\n"
                + "  buyStatus INTEGER,\n"
                + "  fileSize INTEGER,\n"
                + "  duration INTEGER,\n"
                + "  downloadUrl TEXT,\n"
                + "  filePath TEXT,\n"
                + "  price TEXT,\n"
                + "  speaker TEXT,\n"
                + "  updateTime INTEGER,\n"
                + "  title TEXT\n" + ")");
        db.execSQL("CREATE TABLE DBPlayHistory (\n"
                + "  _id INTEGER NOT NULL PRIMARY KEY,\n"
                + "  chapterId TEXT,\n"
                + "  bookId TEXT,\n"
                + "  userId TEXT,\n"
                + "  playTime INTEGER,\n"
                + "  updateTime INTEGER,\n"
                + "  chapterIndex INTEGER,\n"
                + "  currentPosition INTEGER\n" + ")");
        db.execSQL("CREATE TABLE DBPlayEvent (\n"
                + "  _id INTEGER NOT NULL PRIMARY KEY,\n"
                + "  userId INTEGER DEFAULT 0,\n"
                + "  deviceId TEXT DEFAULT '',\n"
                + "  eventType TEXT DEFAULT '',\n"
                + "  bookId TEXT DEFAULT '',\n"
                + "  chapterIndex TEXT DEFAULT '',\n"
                + "  chapterId TEXT DEFAULT '',\n"
                + "  createTime INTEGER DEFAULT 0\n" + ")");

        /*创建守护书架表*/
        createDbGuardian(db);

        // 创建阅读时长表
        createReadTime(db);

        // 创建 AppActivity 表
        createAppActivity(db);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No case ends with break, so execution starts at the stored version and runs every later
        // step in order. For example, a file at version 19 runs createReadTime, then
        // addDbUserPersonalProfile, then createAppActivity, and ends at version 22. A new schema
        // change needs a new case at the end, a version bump in the constructor, and the same
        // change in onCreate. A file already at 22 or above matches no case and nothing runs.
        switch (oldVersion) {
            case 1:
                addBookAndReadLogColumns(db);
            case 2:
                // The table is first created at step 2, and step 3 drops it and builds it again.
                createSearchHistory(db);
            case 3:
                recreateSearchHistory(db);
            case 4:
                addDbUserGenderAndCreateSplash(db);
            case 5:
                addDbUserLevelAndFlower(db);
            case 6:
                // 创建用于存储消息的表
                db.execSQL("CREATE TABLE MESSAGE (\n"
                        + "  userId INTEGER,\n"
                        + "  title TEXT,\n"
                        + "  content TEXT,\n"
                        + "  url TEXT,\n"
                        + "  type TEXT,\n"
                        + "  timestamp INTEGER,\n"
                        + "  endTimestamp INTEGER,\n"
                        + "  referObject TEXT,\n"
                        + "  referUrl TEXT\n" + ")");
            case 7:
                addBookCommentsNum(db);
            case 8:
                addSplashFullScreen(db);
            case 9:
                createDownloadAndAudioTables(db);
            case 10:
                addBookLastChapterUpdateTime(db);
            case 11:
                addBookSizeAndClassName(db);
            case 12:
                addBookHasVip(db);
            case 13:
                addDbUserOrigChannelAndAuthor(db);
            case 14:
                addBookSellType(db);
            case 15:
                // DBGuardain first appears at step 15, so files older than 16 get it here.
                createDbGuardian(db);
            case 16:
                addBookAdAndAdUser(db);
            case 17:
                addSplashAdType(db);
            case 18:
                addDbUserMembershipEndTime(db);
            case 19:
                createReadTime(db);
            case 20:
                addDbUserPersonalProfile(db);
            case 21:
                // The final step; any file that started at version 21 or lower ends here with the
                // version-22 schema.
                createAppActivity(db);
        }
    }

    /**
     * 创建 ReadTime 表
     */
    private void createReadTime(SQLiteDatabase db) {
        // _id uses AUTOINCREMENT, so ids are not reused after rows are deleted. readDate, readTime
        // and sync start at 0 unless a value is given.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ReadTime (\n");
        builder.append("    _id INTEGER PRIMARY KEY AUTOINCREMENT,\n");
        builder.append("    userId INTEGER,\n");
        builder.append("    readDate INTEGER DEFAULT 0,\n");
        builder.append("    readTime INTEGER DEFAULT 0,\n");
        builder.append("    sync INTEGER DEFAULT 0").append("\n");
        builder.append(")");
        db.execSQL(builder.toString());
    }

    /**
     * DBUser 表添加 membershipEndTime 字段
     */
    private void addDbUserMembershipEndTime(SQLiteDatabase db) {
        // Existing users get 0 in the new column.
        db.execSQL("alter table DBUser add membershipEndTime INTEGER DEFAULT 0");
    }

    /**
     * Splash 表添加 adType 字段
     */
    private void addSplashAdType(SQLiteDatabase db) {
        // Existing splash rows read 0 for adType.
        db.execSQL("alter table Splash add adType INTEGER DEFAULT 0");
    }

    /**
     * book 表添加 isShowAd 字段，DBUser 表添加 isAdUser 字段
     */
    private void addBookAdAndAdUser(SQLiteDatabase db) {
        // Existing book rows read 1 for isShowAd, and existing users read 0 for isAdUser.
        db.execSQL("alter table book add isShowAd INTEGER DEFAULT 1");

        db.execSQL("alter table DBUser add isAdUser INTEGER DEFAULT 0");
    }

    /**
     * DBUser 表添加 personalProfile 字段
     */
    private void addDbUserPersonalProfile(SQLiteDatabase db) {
        // No default is given, so existing users read null.
        db.execSQL("alter table DBUser add personalProfile String");
    }

    /**
     * book 表添加 hasVip 字段
     */
    private void addBookHasVip(SQLiteDatabase db) {
        // Existing book rows read 1 for hasVip.
        db.execSQL("alter table book add hasVip INTEGER DEFAULT 1");
    }


    /**
     * Book 表添加最新章节标题、出版方编码字段，ReadLog 表添加阅读进度、最后阅读标题字段
     */
    private void addBookAndReadLogColumns(SQLiteDatabase db) {
        // Runs only for files at version 1; its four columns are part of the book and ReadLog
        // definitions in onCreate.
        db.execSQL("alter table Book add lastChapterTitle String");
        db.execSQL("alter table Book add publisherCode String");
        db.execSQL("alter table ReadLog add bookProgress String");
        db.execSQL("alter table ReadLog add lastReadTitle String");
    }

    /**
     * 删除并重建 SearchHistory 表
     */
    private void recreateSearchHistory(SQLiteDatabase db) {
        StringBuilder builder;
        // Any search history already in the file is discarded. IF EXISTS lets this run whether or
        // not step 2 created the table.
        db.execSQL("DROP TABLE IF EXISTS SearchHistory");
        builder = new StringBuilder();
        builder.append("CREATE TABLE SearchHistory (\n");
        builder.append("  _id INTEGER NOT NULL PRIMARY KEY,\n");
        builder.append("  userId INTEGER,\n");
        builder.append("  word TEXT,\n");
        builder.append("  type INTEGER,\n");
        builder.append("  updateTime INTEGER\n");
        builder.append(")");
        db.execSQL(builder.toString());
    }
}
