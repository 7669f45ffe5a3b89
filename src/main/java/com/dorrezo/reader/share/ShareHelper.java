/*
 * Builds ShareContent records for the app, books, audio works and reading shares, and sends share
 * items to the QQ, QQ_ZONE, FRIEND and WEICHAT platforms of OneKeyShare. Content builders take
 * titles from App string resources, form the landing link with bookShareUrl, and for book shares
 * look up the local Book record so audio works get a listen-along text instead. shareInfoForBook
 * and shareInfoForSummary pick a builder from an integer source code, and the share senders wrap
 * finished fields in a ShareItem for one platform.
 */
package com.dorrezo.reader.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dorrezo.m.thirdloginshare.AuthListener;
import com.dorrezo.m.thirdloginshare.OneKeyShare;
import com.dorrezo.m.thirdloginshare.OneUtil;
import com.dorrezo.m.thirdloginshare.R;
import com.dorrezo.m.thirdloginshare.ShareItem;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.ShelfItem;
import com.dorrezo.reader.db.entity.BookModel;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.ShareContent;

import java.util.List;

public class ShareHelper {

    /**
     * Packs the title, summary, link and remote imageUrl into the QQ fields plus a local
     * imagePath, then hands the item and authListener to OneKeyShare.
     */
    public static void shareQQ(Activity activity, String title,
                               String summary, String link, String imageUrl, String imagePath, AuthListener authListener) {
        ShareItem item = new ShareItem();

        ShareItem.QQ qq = new ShareItem.QQ(title, summary, link, imageUrl);
        qq.setImageFilePath(imagePath);
        item.qq = qq;
        OneKeyShare.oneKeyShare(activity, OneKeyShare.Platform.QQ, item, authListener);
    }

    public static void shareWeichatFriend(Activity activity, String title,
                                          String summary, String link, Bitmap thumbBitmap, String imageUrl, String imagePath, AuthListener authListener) {
        // Thumbnail bytes are made only when a bitmap is given; a null bitmap sends null
        // thumbData.
        byte[] thumbData = null;
        if (thumbBitmap != null) {
            thumbData = OneUtil.bmpToByteArray(thumbBitmap, false);
        }

        ShareItem shareItem = new ShareItem();
        ShareItem.Weichat weichat = new ShareItem.Weichat(title, summary, link, thumbData);
        weichat.setImageFilePath(imagePath);
        shareItem.weichat = weichat;
        OneKeyShare.oneKeyShare(activity, OneKeyShare.Platform.FRIEND, shareItem, authListener);
    }

    public static void shareWeichat(Activity activity, String title,
                                    String summary, String link, Bitmap thumbBitmap, String imageUrl, String imagePath, AuthListener authListener) {
        ShareItem shareItem = new ShareItem();
        // Thumbnail data is null here; only the image file path is set alongside the text fields.
        ShareItem.Weichat weichat = new ShareItem.Weichat(title, summary, link, null);
        weichat.setImageFilePath(imagePath);
        shareItem.weichat = weichat;
        OneKeyShare.oneKeyShare(activity, OneKeyShare.Platform.WEICHAT, shareItem, authListener);
    }

    public static void shareQQZone(Activity activity, String title,
                                   String summary, String link, String imagePath, AuthListener authListener) {
        ShareItem item = new ShareItem();
        // QQ Zone takes no image URL argument, so the fourth QQ field is passed empty and the file
        // path is set instead.
        ShareItem.QQ qq = new ShareItem.QQ(title, summary, link, "");
        qq.setImageFilePath(imagePath);
        item.qq = qq;
        OneKeyShare.oneKeyShare(activity, OneKeyShare.Platform.QQ_ZONE, item, authListener);
    }

    /**
     * App-level share: bookId "-1", the app share URL, a fixed launcher icon URL, and title
     * share_title_1 filled with app_name.
     */
    public static ShareContent appShareInfo() {
        ShareContent mInfo = new ShareContent();
        mInfo.bookId = "-1";
        mInfo.url = NetworkUtils.UrlConstants.APP_SHARE_URL;
        mInfo.imageUrl = "http://cdn.reader.example/q/ic_launcher.png";
        mInfo.title = String.format(App.getInstance().getResources().getString(R.string.share_title_1),App.getInstance().getResources().getString(R.string.app_name));
        mInfo.description = App.getInstance().getResources().getString(R.string.share_desc);
        return mInfo;
    }

    /**
     * Builds exactly the same content as appShareInfo.
     */
    public static ShareContent defaultShareInfo() {
        ShareContent mInfo = new ShareContent();
        mInfo.bookId = "-1";
        mInfo.url = NetworkUtils.UrlConstants.APP_SHARE_URL;
        mInfo.imageUrl = "http://cdn.reader.example/q/ic_launcher.png";
        mInfo.title = String.format(App.getInstance().getResources().getString(R.string.share_title_1),App.getInstance().getResources().getString(R.string.app_name));
        mInfo.description = App.getInstance().getResources().getString(R.string.share_desc);
        return mInfo;
    }

    /**
     * Uses share_title_2 and an empty summary, and sets neither imageUrl nor description.
     */
    public static ShareContent appShareInfoNoDesc() {
        ShareContent mInfo = new ShareContent();
        mInfo.bookId = "-1";
        mInfo.url = NetworkUtils.UrlConstants.APP_SHARE_URL;
        mInfo.title = String.format(App.getInstance().getResources().getString(R.string.share_title_2),App.getInstance().getResources().getString(R.string.app_name));
        mInfo.summary = "";
        return mInfo;
    }

    /**
     * Same title as appShareInfo, but the share_desc text goes into summary instead of
     * description, and no image URL is set.
     */
    public static ShareContent appShareInfoWithDesc() {
        ShareContent mInfo = new ShareContent();
        mInfo.bookId = "-1";
        mInfo.url = NetworkUtils.UrlConstants.APP_SHARE_URL;
        mInfo.title = String.format(App.getInstance().getResources().getString(R.string.share_title_1),App.getInstance().getResources().getString(R.string.app_name));
        mInfo.summary = App.getInstance().getResources().getString(R.string.share_desc);

        return mInfo;
    }

    public static ShareContent bookShareInfo(String bookId, String bookName, String authorName, String bookDesc, String imageUrl) {
        ShareContent mInfo = new ShareContent();
        mInfo.bookId = bookId;
        mInfo.summary = imageUrl;
        mInfo.url = bookShareUrl(bookId);
        mInfo.title = String.format(App.getInstance().getResources().getString(R.string.share_title_4),bookName,authorName);

        // Null or empty descriptions become a single space so substring always has a string; the
        // result is cut to 45 chars, e.g. a 100-char description keeps its first 45 and a 10-char
        // one stays whole.
        bookDesc = TextUtils.isEmpty(bookDesc) ? " " : bookDesc;

        int maxDescLenth = 45;
        mInfo.description = bookDesc.substring(0, Math.min(bookDesc.length(), maxDescLenth));
        mInfo.imageUrl = imageUrl;
        return mInfo;
    }

    public static ShareContent bookShareInfoWithDesc(String bookId, String bookName, String authorName, String bookDesc, String imageUrl) {
        ShareContent mInfo = new ShareContent();
        mInfo.bookId = bookId;
        mInfo.url = bookShareUrl(bookId);

        mInfo.title = String.format(App.getInstance().getResources().getString(R.string.share_title_4),bookName,authorName);
        mInfo.summary = " ";

        // The default description is the 140-char share text; it is replaced below when the local
        // record is audio.
        mInfo.description = buildShareText(bookName, authorName, bookDesc, mInfo.url);

        // Only the first local Book with this id is checked; a null or empty list keeps the text
        // from buildShareText.
        List<Book> queryList = Book.queryByBookId(bookId);
        if (queryList != null && !queryList.isEmpty()) {
            BookModel book = queryList.get(0);
            if ("audio".equals(book.type())) {
                // The audio text joins app_name, the record's player and the book name with the
                // listen-along phrase.
                mInfo.description = "" + App.getInstance().getApplicationContext().getResources().getString(R.string.app_name) + "" + book.getPlayer() + "" + bookName + "》，一起来听吧~";
            }
        }
        mInfo.imageUrl = imageUrl;
        return mInfo;
    }

    /**
     * Same as bookShareInfoWithDesc, except the audio text below also ends with a space and the
     * share URL.
     */
    public static ShareContent bookShareInfoWithTail(String bookId, String bookName, String authorName, String bookDesc, String imageUrl) {
        ShareContent mInfo = new ShareContent();
        mInfo.bookId = bookId;
        mInfo.url = bookShareUrl(bookId);
        mInfo.title = String.format(App.getInstance().getResources().getString(R.string.share_title_4),bookName,authorName);
        mInfo.summary = " ";
        mInfo.description = buildShareText(bookName, authorName, bookDesc, mInfo.url);

        List<Book> queryList = Book.queryByBookId(bookId);
        if (queryList != null && !queryList.isEmpty()) {
            BookModel book = queryList.get(0);
            if ("audio".equals(book.type())) {
                mInfo.description = "" + App.getInstance().getApplicationContext().getResources().getString(R.string.app_name) + "" + book.getPlayer() + "" + bookName + "》，一起来听吧~ " + mInfo.url;
            }
        }
        mInfo.imageUrl = imageUrl;
        return mInfo;
    }

    /**
     * Title defaults to share_title_10 with the book name, and a local audio record swaps in the
     * listen-along text; description is left unset.
     */
    public static ShareContent audioShareInfo(String workId, String bookName, String authorName, String bookDesc, String imageUrl) {
        ShareContent mInfo = new ShareContent();
        mInfo.bookId = workId;
        mInfo.url = bookShareUrl(workId);
        mInfo.title = String.format(App.getInstance().getResources().getString(R.string.share_title_10),bookName);
        List<Book> queryList = Book.queryByBookId(workId);
        if (queryList != null && !queryList.isEmpty()) {
            BookModel book = queryList.get(0);
            if ("audio".equals(book.type())) {
                mInfo.title = "" + App.getInstance().getApplicationContext().getResources().getString(R.string.app_name) + "" + book.getPlayer() + "" + bookName + "》，一起来听吧~";
            }
        }
        mInfo.summary = " ";
        mInfo.imageUrl = imageUrl;
        return mInfo;
    }

    /**
     * docName fills summary, cut to 45 chars with an empty value becoming a space, as
     * bookShareInfo does for description; the source dispatchers below pass the book description
     * here.
     */
    public static ShareContent readingShareInfo(String bookId, String bookName, String authorName, String docName, String imageUrl) {
        ShareContent mInfo = new ShareContent();
        mInfo.bookId = bookId;
        mInfo.url = bookShareUrl(bookId);
        mInfo.title = String.format(App.getInstance().getResources().getString(R.string.share_title_9),bookName,authorName);

        docName = TextUtils.isEmpty(docName) ? " " : docName;
        int maxDescLenth = 45;

        mInfo.summary = docName.substring(0, Math.min(docName.length(), maxDescLenth));
        mInfo.imageUrl = imageUrl;
        return mInfo;
    }

    /**
     * Concatenates the book name, "-" plus author, the description and a space plus URL, keeping
     * the whole under 140 chars by cutting the description first. A null bookDesc or authorName
     * prints as the text null.
     */
    public static String buildShareText(String bookName, String authorName, String bookDesc, String shareUrl) {
        String url = shareUrl;
        String space = " ";
        String bookNameStr = "" + bookName + "";
        String authorNameStr = "-" + authorName;
        String descStr = "" + bookDesc;
        String urlStr = space + url;

        // Lengths are String.length() values, counted in UTF-16 units.
        int textLen = bookNameStr.length() + authorNameStr.length() + descStr.length() + urlStr.length();

        if (textLen < 140) {
            return bookNameStr + authorNameStr + descStr + urlStr;
        } else if ((bookNameStr.length() + authorNameStr.length() + urlStr.length()) < 140) {
            // Since the full text was at least 140, leaveLen is smaller than the description
            // length, so substring cannot overrun. Example: name 10, "-author" 6 and " url" 61
            // leave 63 chars of a 100-char description, giving exactly 140.
            int leaveLen = 140 - (bookNameStr.length() + authorNameStr.length() + urlStr.length());
            String cutDesc = descStr.substring(0, leaveLen);
            return bookNameStr + authorNameStr + cutDesc + urlStr;
        } else if ((bookNameStr.length() + urlStr.length()) < 140) {
            // Once name, author and URL alone reach 140, author and description are dropped; both
            // remaining branches return name plus URL whatever its length.
            return bookNameStr + urlStr;
        } else {
            return bookNameStr + urlStr;
        }
    }

    /**
     * Chooses the builder by source: 3 reading (description passed as docName), 2 audio, 4 plain
     * book, 5 book with description, and any other value the tail variant.
     */
    public static ShareContent shareInfoForBook(Book book, int source) {
        if (source == 3) {
            return ShareHelper.readingShareInfo(book.getBookId(), book.name(), book.getAuthor(), book.getDescription(), book.getCoverUrl());
        } else if (source == 2) {
            return ShareHelper.audioShareInfo(book.getBookId(), book.name(), book.getAuthor(), book.getDescription(), book.getCoverUrl());
        } else if (source == 4) {
            return ShareHelper.bookShareInfo(book.getBookId(), book.name(), book.getAuthor(), book.getDescription(), book.getCoverUrl());
        } else if (source == 5) {
            return ShareHelper.bookShareInfoWithDesc(book.getBookId(), book.name(), book.getAuthor(), book.getDescription(), book.getCoverUrl());
        } else {
            return ShareHelper.bookShareInfoWithTail(book.getBookId(), book.name(), book.getAuthor(), book.getDescription(), book.getCoverUrl());
        }
    }

    /**
     * Same source mapping as shareInfoForBook, reading the fields from a shelf item.
     */
    public static ShareContent shareInfoForSummary(ShelfItem shelfItem, int source) {
        if (source == 3) {
            return ShareHelper.readingShareInfo(shelfItem.getBookId(), shelfItem.getName(),
                    shelfItem.getAuthor(), shelfItem.getDescription(), shelfItem.getCoverUrl());
        } else if (source == 2) {
            return ShareHelper.audioShareInfo(shelfItem.getBookId(), shelfItem.getName(),
                    shelfItem.getAuthor(), shelfItem.getDescription(), shelfItem.getCoverUrl());
        } else if (source == 4) {
            return ShareHelper.bookShareInfo(shelfItem.getBookId(), shelfItem.getName(),
                    shelfItem.getAuthor(), shelfItem.getDescription(), shelfItem.getCoverUrl());
        } else if (source == 5) {
            return ShareHelper.bookShareInfoWithDesc(shelfItem.getBookId(), shelfItem.getName(),
                    shelfItem.getAuthor(), shelfItem.getDescription(), shelfItem.getCoverUrl());
        } else {
            return ShareHelper.bookShareInfoWithTail(shelfItem.getBookId(), shelfItem.getName(),
                    shelfItem.getAuthor(), shelfItem.getDescription(), shelfItem.getCoverUrl());
        }

    }

    /**
     * Every book link is tagged with scheme dorrezo and platform Android.
     */
    public static String bookShareUrl(String bookId) {
        String scheme = "dorrezo";
        String source = "Android";
        return buildShareUrl(bookId, scheme, source);
    }

    /**
     * Values are appended without URL encoding; e.g. bookId 42 gives BOOK_SHARE_URL followed by
     * bookId=42&scheme=dorrezo&platform=Android, so the base must end where a query parameter can
     * start.
     */
    public static String buildShareUrl(String bookId,String scheme, String source) {
        return 	NetworkUtils.UrlConstants.BOOK_SHARE_URL + "bookId=" + bookId + "&scheme=" + scheme + "&platform=" + source;
    }

    public static void shareQQSimple(Activity activity, String title, String content, String shareUrl, String imagePath, AuthListener authListener) {
        ShareItem shareItem = new ShareItem();
        // The imagePath argument fills the fourth QQ field, the slot shareQQ gives to imageUrl,
        // and no separate file path is set.
        shareItem.qq = new ShareItem.QQ(title, content, shareUrl, imagePath);
        OneKeyShare.oneKeyShare(activity, OneKeyShare.Platform.QQ, shareItem, authListener);
    }

    /**
     * Same as shareQQSimple but for QQ_ZONE; in this signature authListener comes before
     * imagePath.
     */
    public static void shareQQZoneSimple(Activity activity, String title, String content, String shareUrl, AuthListener authListener, String imagePath) {
        ShareItem shareItem = new ShareItem();

        shareItem.qq = new ShareItem.QQ(title, content, shareUrl, imagePath);
        OneKeyShare.oneKeyShare(activity, OneKeyShare.Platform.QQ_ZONE, shareItem, authListener);
    }

    public static void shareWeichatFriendSimple(Activity activity, String title, String content, String shareUrl, Bitmap thumbBitmap, AuthListener authListener) {
        byte[] thumbData = null;
        // Recycled bitmaps are skipped as well as null ones, sending null thumbData.
        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
            thumbData = OneUtil.bmpToByteArray(thumbBitmap, false);
        }
        ShareItem shareItem = new ShareItem();
        shareItem.weichat = new ShareItem.Weichat(title, content, shareUrl, thumbData);
        OneKeyShare.oneKeyShare(activity, OneKeyShare.Platform.FRIEND, shareItem, authListener);
    }

    public static void shareWeichatSimple(Activity activity, String title, String content, String shareUrl, Bitmap thumbBitmap, AuthListener authListener) {
        // Converts thumbBitmap without the null and recycled checks the FRIEND variant makes.
        byte[] thumbData = OneUtil.bmpToByteArray(thumbBitmap, false);
        ShareItem shareItem = new ShareItem();
        shareItem.weichat = new ShareItem.Weichat(title, content, shareUrl, thumbData);
        OneKeyShare.oneKeyShare(activity, OneKeyShare.Platform.WEICHAT, shareItem, authListener);
    }

}
