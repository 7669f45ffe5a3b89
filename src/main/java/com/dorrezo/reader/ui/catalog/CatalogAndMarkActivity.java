/*
 * Hosts BookReadChapterFragment for one book and returns the reader's choice through setResult.
 * The intent's bookId and curIndex open the catalog at that chapter. Picking a chapter returns its
 * index; picking a mark also returns a progress value. As the fragment's listener, it runs
 * ChapterDownloader, moves its callbacks onto the UI thread and forwards them to the fragment
 * while it is visible. Page open and close are reported to AnswerTracker with the shared extInfo
 * map.
 */
package com.dorrezo.reader.ui.catalog;

import com.dorrezo.m.swipebacklib.SwipeBackUtils;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import app.answer.track.AnswerTracker;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.ReadMark;
import com.dorrezo.reader.ui.common.BaseCustomSwipeBackActivity;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.DensityUtils2;

import java.util.HashMap;

public class CatalogAndMarkActivity extends BaseCustomSwipeBackActivity implements BaseChapterFragment.ChapterFragmentListener {

    BookReadChapterFragment bookReadFragment;

    private View loadingView;
    String bookId;
    int curIndex;
    ChapterDownloader downloader;

    /**
     * A missing or empty bookId finishes the activity; curIndex defaults to 1.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            bookId = intent.getStringExtra("bookId");
            intent.getStringExtra("name");
            curIndex = intent.getIntExtra("curIndex",1);
        }
        if (TextUtils.isEmpty(bookId)) {
            finish();
        }
    }

    /**
     * Tracking fields filled once in onCreate; pagecode and ext are reset on each resume and pause
     * before reporting.
     */
    HashMap<String,Object> extInfo = new HashMap<String,Object>();

    public void initPageInfoExtMap(){
        extInfo.put("pagecode",getWkAnswerPageCode());
        extInfo.put("sex", DeviceUtils.getDefaultTab());
        extInfo.put("bookid","");
        extInfo.put("ext","");
        extInfo.put("prepagecode", AnswerTracker.sLastPage);
        extInfo.put("host","");
        extInfo.put("path","");
        extInfo.put("referer","");
        extInfo.put("useragent","");
        extInfo.put("query","");
        extInfo.put("logtype","native");
    }

    @Override
    protected void onPause(){
        extInfo.put("ext","");
        AnswerTracker.trackPageClose(getWkAnswerPageCode(),extInfo);
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
        extInfo.put("pagecode",getWkAnswerPageCode());
        extInfo.put("ext","");
        AnswerTracker.trackPageOpen(getWkAnswerPageCode(),extInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initPageInfoExtMap();

        // Swipe-back can start from anywhere in the left half of the screen.
        mHelper.getSwipeBackLayout().setEdgeTrackingEnabled(2);
        mHelper.getSwipeBackLayout().setEdgeSize(DensityUtils2.getScreenWidth(this)/2);
        setContentView(R.layout.activity_catalog);

        parseIntent();

        findViewById(R.id.action_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToFinishActivity();
            }
        });


        loadingView = findViewById(R.id.loading_layout);
        FragmentManager fm = getSupportFragmentManager();
        // Finds the fragment by its "bookChapter" tag after setContentView and opens the catalog
        // at curIndex.
        bookReadFragment = (BookReadChapterFragment)fm.findFragmentByTag("bookChapter");

        bookReadFragment.openBookChapter(bookId, curIndex);

        // Created last; chapterDownloadFreeAndBuyed and releaseDownloader use it.
        downloader = new ChapterDownloader();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackUtils.convertActivityToTranslucent(this);
        // Slides the content in from one full width to its left over 600 ms.
        TranslateAnimation animation =new TranslateAnimation(Animation.RELATIVE_TO_SELF,-1f, Animation.RELATIVE_TO_SELF,0f,
                Animation.RELATIVE_TO_SELF,0f, Animation.RELATIVE_TO_SELF,0f);
        animation.setDuration(600);

        View contentLayout = findViewById(R.id.content_layout);
        contentLayout.startAnimation(animation);
    }

    /**
     * Registers downloadListener and starts a download for this book with the single argument "0".
     */
    @Override
    public void chapterDownloadFreeAndBuyed(String bookId) {
        downloader.addListener(downloadListener);
        downloader.downloadChapters(bookId,new String[]{"0"});
    }

    /**
     * Called from onDestroy; removes the listeners, then cancels any running download.
     */
    private void releaseDownloader(){
        downloader.clearListeners();
        downloader.cancelDownload();
    }

    /**
     * Downloader callbacks are posted with runOnUiThread before touching views, and results reach
     * the fragment only while it is visible.
     */
    ChapterDownloader.DownloadListener2 downloadListener = new ChapterDownloader.DownloadListener2() {
        @Override
        public void onFinished(final boolean bUpdated) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(bookReadFragment != null && bookReadFragment.isVisible()){
                        bookReadFragment.onDownloadResult(true);
                    }
                }
            });

        }

        @Override
        public void onResponseProgress(final long current, final long total, final boolean finished) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDownloadProgress(current, total, finished);
                }
            });
        }

        @Override
        public void onError(String error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(bookReadFragment != null && bookReadFragment.isVisible()){
                        bookReadFragment.onDownloadResult(false);
                    }
                }
            });
        }

    };

    /**
     * A finished report with total -1 toasts a failure; any other finished report toasts that
     * every available chapter is downloaded. Each report is then passed to the fragment for its
     * label.
     */
    private void onDownloadProgress(long current, long total, boolean finished){
        if(finished){
            if(total == -1){
                showToast("下载失败");
            }else{
                showToast("全部可用章节已下载");
            }
        }

        if(bookReadFragment != null && bookReadFragment.isVisible()){
            bookReadFragment.updateDownloadProgress(current, total, finished);
        }
    }

    @Override
    public void chapterFragmentClose() {
        scrollToFinishActivity();
    }

    /**
     * Only the chapter's index is returned; the book argument is not used.
     */
    @Override
    public void chapterItemClick(Book book, ChapterResponse item) {
        int chapterIndex = item.getIndex();

        Intent intent = new Intent();
        intent.putExtra("chapterIndex", chapterIndex);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The mark's chapter index and progress strings are converted with NumberUtils.toInt before
     * being returned.
     */
    @Override
    public void chapterBookMarkItemClick(ReadMark item) {
       Intent intent = new Intent();
       int chapterIndex = NumberUtils.toInt(item.getChapterIndex());
        int progress = NumberUtils.toInt(item.getProgress());
        intent.putExtra("chapterIndex",chapterIndex);
        intent.putExtra("progress",progress);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showLoading() {
        if(loadingView != null){
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hiddenLoading() {
        if(loadingView != null){
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        releaseDownloader();
        super.onDestroy();
    }

    /**
     * Back closes through the swipe-out animation rather than finishing at once.
     */
    @Override
    public void onBackPressed() {
        scrollToFinishActivity();
    }

    /**
     * Page code reported with every AnswerTracker open and close event.
     */
    public String getWkAnswerPageCode(){
        return "zlr24";
    }
}
