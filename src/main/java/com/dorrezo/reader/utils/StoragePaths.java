package com.dorrezo.reader.utils;

import com.dorrezo.reader.app.App;

import java.io.File;

/**
 * The app's folders. Each ends with a separator, as the callers append file names and user ids
 * straight to them. Several names stand for one folder: the callers that write a file and the ones
 * that read it back use different names.
 */
public class StoragePaths {

    public static final String ROOT_PATH = rootPath();

    /** Books: <books>/<userId>/<bookId>/ holds a book's chapter files, catalogue and order info. */
    public static final String BOOK_ROOT = ROOT_PATH + "books" + File.separator;
    public static final String BOOK_DIR = BOOK_ROOT;
    public static final String BOOK_PATH = BOOK_ROOT;
    public static final String BOOKS_DIR = BOOK_ROOT;
    public static final String CHAPTER_DIR = BOOK_ROOT;
    public static final String CHAPTER_PATH = BOOK_ROOT;
    public static final String CHAPTERS_DOWNLOAD = BOOK_ROOT;
    public static final String bookDir = BOOK_ROOT;
    public static final String booksDir = BOOK_ROOT;
    public static final String booksPath = BOOK_ROOT;
    public static final String bookPath = BOOK_ROOT;
    public static final String chapterDir = BOOK_ROOT;
    public static final String rootDir = BOOK_ROOT;
    public static final String unzipDir = BOOK_ROOT;
    /** Downloaded archives land beside the books they are unpacked into. */
    public static final String downloadDir = BOOK_ROOT;

    /** Configuration and data files the server sends (feedback.json, classification.json...). */
    public static final String DATA_DIR = ROOT_PATH + "data" + File.separator;
    public static final String dataDir = DATA_DIR;
    public static final String baseDir = DATA_DIR;
    public static final String appDir = DATA_DIR;
    public static final String configDir = DATA_DIR;
    public static final String dirPath = DATA_DIR;

    /**
     * Temporary files, ad and splash images ("<md5>.sp"), bundled book archives ("<bookId>.zl"):
     * the data folder, as ShelfPresenter caches the ad images under appDir.
     */
    public static final String cacheDir = DATA_DIR;
    public static final String tempDir = cacheDir;
    public static final String AD_IMAGE_DIR = cacheDir;
    public static final String SPLASH_DIR = cacheDir;
    public static final String oldBookPath = cacheDir;

    public static final String infoDir = ROOT_PATH + "info" + File.separator;
    public static final String infoPath = infoDir;
    public static final String coverDir = ROOT_PATH + "covers" + File.separator;
    public static final String COVER_DIR = coverDir;
    public static final String fontDir = ROOT_PATH + "fonts" + File.separator;
    public static final String FONT_ROOT = fontDir;
    public static final String imageDir = ROOT_PATH + "images" + File.separator;
    public static final String IMAGE_DIR = imageDir;
    public static final String logDir = ROOT_PATH + "log" + File.separator;
    /**
     * Downloads kept under the md5 of their URL: installers, speech packs, and the web resources
     * (offline pack files) that the web views serve from here instead of the network.
     */
    public static final String DOWNLOAD_DIR = ROOT_PATH + "download" + File.separator;
    public static final String offlineDir = DOWNLOAD_DIR;
    public static final String offlinePath = DOWNLOAD_DIR;
    public static final String offlineCacheDir = DOWNLOAD_DIR;
    public static final String offlineDownloadDir = DOWNLOAD_DIR;

    private static String rootPath() {
        File base = App.getInstance().getExternalFilesDir(null);
        if (base == null) {
            base = App.getInstance().getFilesDir();
        }
        return base.getAbsolutePath() + File.separator + "dorrezo" + File.separator;
    }

    static String[] allDirs() {
        return new String[]{BOOK_ROOT, DATA_DIR, cacheDir, infoDir, coverDir, fontDir, imageDir, logDir,
                DOWNLOAD_DIR};
    }
}
