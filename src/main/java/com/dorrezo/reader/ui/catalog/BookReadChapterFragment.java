/*
 * Shows a book's catalog inside the reader as two tabs: a chapter list parsed from a cached JSON
 * file, and a list of bookmark entries loaded from ChapterCache. Either onCreate's arguments or
 * openBookChapter sets bookId and chapterIndex, and the presenter is asked to load chapters. The
 * presenter answers through onBookChapterResult, which fills chapterAdapter, selects the current
 * chapter and may ask for a chapter sync. The download bar hands the download to the listener, and
 * the host reports back through updateDownloadProgress and onDownloadResult. The bar's visibility
 * is recomputed from the book's flags and from which chapters ChapterCache already holds.
 */
package com.dorrezo.reader.ui.catalog;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.cache.ReaderInfoCache;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.ReadMark;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.NameHolder;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.LogUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BookReadChapterFragment extends BaseChapterFragment implements View.OnTouchListener{

    /**
     * 1-based chapter number; it defaults to 1 from the arguments and is turned into a 0-based
     * list position only inside onBookChapterResult. It is saved under "readChapterIndex" and
     * restored in onCreate.
     */
    private int chapterIndex;

    private View bookmarkPanel;
    private ListView bookmarkList;

    private TextView retryText;
    private View downloadBar;
    private View progressLayout;

    /**
     * Id of the chapter at chapterIndex, read in openBookChapter. When it is non-empty,
     * onBookChapterResult finds the chapter's position by this id instead of trusting
     * chapterIndex.
     */
    String lastChapterId="";

    /**
     * Swaps the price label and icon for the spinner, then passes the download to the host. With
     * no listener attached, the screen is left as it was.
     */
    private void startDownloadFreeAndBuyed(){
        if(listener != null){
            if(progressLayout != null){
                progressLayout.setVisibility(View.VISIBLE);
            }
            priceText.setVisibility(View.GONE);
            chapterIcon.setVisibility(View.GONE);
            listener.chapterDownloadFreeAndBuyed(bookId);
        }
    }

    /**
     * Scans App.chapterResponseList for chapterId; a match at list position j gives j+1. When
     * chapterCount is within the book's total, that search result is returned, or -1 if nothing
     * matched; otherwise chapterCount comes back unchanged. Example: id at position 4,
     * chapterCount 7, total 100 gives 5. A missing list or book gives -1.
     */
    private int findNewChapterIndex2(int chapterCount,String chapterId) {
        LogUtils.getInstance().log("findNewChapterIndex()--chapterIndex:"+chapterCount+";chapterId:"+chapterId);
        int newChapterIndex  = -1;
        List<ChapterResponse> chapterResponseList = App.chapterResponseList;
        if(null == chapterResponseList || null == book){
            return -1;
        }

        for(int j=0;j<App.chapterResponseList.size();j++){
            String chapterId1 = App.chapterResponseList.get(j).getChapterId();
            if(chapterId.equals(chapterId1)){
                newChapterIndex = j+1;
                break;
            }
        }
        if(chapterCount <= book.getTotalChapters()){
            chapterCount = newChapterIndex;
        }
        LogUtils.getInstance().log("newChapterIndex:"+chapterCount);
        return chapterCount;
    }


    /**
     * Collects, as strings, the chapter numbers 1..maxFreeChapter that ChapterCache does not hold
     * for bookId. Example: maxFreeChapter 3 with only "2" cached gives ["1","3"]. An empty list
     * means every free chapter is cached; null means the book is not loaded yet.
     */
    private List<String> getUndownloadedChapters(){
        List<String> results = new ArrayList<>();
        if(book == null){
            return null;
        }
        for(int i=1;i<=book.getMaxFreeChapter();i++){
            if(!ChapterCache.getInstance().hasChapter(bookId, String.valueOf(i))){
                results.add(String.valueOf(i));
            }
        }
        return results;
    }


    /**
     * true shows the chapter tab and false shows the bookmark tab. nameText is hidden first and
     * made visible again only for an empty bookmark list.
     */
    private void switchTab(boolean chapter){
        nameText.setVisibility(View.GONE);
        if(chapter){
            // 显示章节列表
            bookmarkPanel.setVisibility(View.VISIBLE);
            updateDownloadBarVisibility(book);
            bookmarkList.setVisibility(View.GONE);
            chapterList.setVisibility(View.VISIBLE);
            if(chapterAdapter != null){
                chapterList.setAdapter(chapterAdapter);
                // An empty catalog offers the retry text and hides the download bar, since there
                // is nothing to download against.
                if(chapterAdapter.getCount() == 0){
                    nameText.setText(R.string.message_book_chapter_empty);
                    retryText.setVisibility(View.VISIBLE);
                    downloadBar.setVisibility(View.GONE);
                }else{
                    nameText.setVisibility(View.GONE);
                }
            }else{
                retryText.setVisibility(View.VISIBLE);
            }
        }else{
            bookmarkPanel.setVisibility(View.GONE);
            retryText.setVisibility(View.GONE);
            bookmarkList.setVisibility(View.VISIBLE);
            chapterList.setVisibility(View.GONE);
            downloadBar.setVisibility(View.GONE);
            // Bookmark entries are reloaded from ChapterCache each time this tab is shown, so the
            // list matches the cache's current contents. The adapter is attached to the list only
            // when a bookId is known.
            if(bookId != null) {
                freeChapterAdapter.setVolumes(bookId, ChapterCache.getInstance().loadChapterEntries(bookId));
                bookmarkList.setAdapter(freeChapterAdapter);
            }else{
                freeChapterAdapter.setVolumes(bookId, ChapterCache.getInstance().loadChapterEntries(bookId));
            }
            if(freeChapterAdapter.getCount() == 0){
                nameText.setText(R.string.message_book_bookmark_empty);
                nameText.setVisibility(View.VISIBLE);
            }else{
                nameText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the layout's views and wires chapter clicks to chapterItemClick and bookmark clicks to
     * chapterBookMarkItemClick, both ignored without a listener. Adapters are created only if
     * absent, so existing ones survive a view rebuild.
     */
    private void initViews(View root){
        CustomSwipeToRefresh swipeToRefresh = (CustomSwipeToRefresh)root.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is turned off; reloading goes through the retry text instead.
        swipeToRefresh.setEnabled(false);
        titleText = (TextView)root.findViewById(R.id.title);
        background = root.findViewById(R.id.history_container);
        iconView = (ImageView)root.findViewById(R.id.book_cover);

        chapterList = (ListView)root.findViewById(R.id.chapter_list);
        chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listener == null) return;
                ChapterResponse item = (ChapterResponse)parent.getAdapter().getItem(position);
                listener.chapterItemClick(book, item);
            }
        });

        bookmarkPanel = root.findViewById(R.id.panel_bookmark);
        checkBox = (CheckBox)bookmarkPanel.findViewById(R.id.check_box);
        bindCheckListener();
        sizeText = (TextView)bookmarkPanel.findViewById(R.id.size_info);
        divider = bookmarkPanel.findViewById(R.id.divider);

        downloadBar = root.findViewById(R.id.download_progress_bar);
        nameText = (TextView)root.findViewById(R.id.action_group);
        root.findViewById(R.id.left_action).setVisibility(View.GONE);

        retryText = (TextView)root.findViewById(R.id.action_retry);
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadChapters();
            }
        });

        downloadBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownloadFreeAndBuyed();
            }
        });
        progressLayout = downloadBar.findViewById(R.id.progress_layout);
        chapterIcon = (ImageView)downloadBar.findViewById(R.id.icon);
        priceText = (TextView)downloadBar.findViewById(R.id.price);

        bookmarkList = (ListView)root.findViewById(R.id.bookmark_list);
        bookmarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listener == null) return;
                ReadMark item = (ReadMark)parent.getAdapter().getItem(position);
                listener.chapterBookMarkItemClick(item);
            }
        });

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        // The bookmark adapter can be filled here only when bookId already came from the
        // arguments; otherwise switchTab fills it later.
        if(freeChapterAdapter == null) {
            freeChapterAdapter = new ChapterListAdapter();
            if(bookId != null) {
                freeChapterAdapter.setVolumes(bookId, ChapterCache.getInstance().loadChapterEntries(bookId));
                bookmarkList.setAdapter(freeChapterAdapter);
            }
        }
        if(chapterAdapter == null){
            chapterAdapter = new ChapterListAdapter();
        }

        radioGroup = (RadioGroup)root.findViewById(R.id.tab_group);
        // tab_left selects the chapter tab; any other checked id shows bookmarks.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                boolean chapter = (checkedId == R.id.tab_left);
                switchTab(chapter);
            }
        });

        // Reads the book from the database so the name and bar show before the presenter answers.
        // This local book does not set the field, which stays unset until onBookChapterResult.
        if(bookId != null) {
            Book book = Book.findByBookId(bookId);
            if (book != null) {
                showBookName(book);
                updateDownloadBarVisibility(book);
            }
        }
    }

    /**
     * Returns false while the book field is null, because the helper then returns null rather than
     * an empty list.
     */
    private boolean isAllChaptersDownloaded(){
        List<String> undownloads = getUndownloadedChapters();
        return undownloads != null && undownloads.isEmpty();
    }

    /**
     * Requires every chapter id stored as a value in this book's ReaderInfoCache map to be in
     * ChapterCache. With no map it returns false, which keeps the download bar visible; an empty
     * map returns true.
     */
    private boolean isAllMappedChaptersDownloaded(){
        HashMap<String,String> map = ReaderInfoCache.getInstance().getMap(bookId);
        if(map == null){
            return false;
        }

        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String chapterId = String.valueOf(entry.getValue());
            if(!ChapterCache.getInstance().hasChapter(bookId, chapterId)){
                return false;
            }
        }
        return true;
    }

    private void reloadChapters(){
        presenter.loadBookChapters(bookId, false);
    }

    /**
     * The bar is hidden for local books, books in a free period, and ad-flagged books shown to ad
     * users. Otherwise it stays visible while either completeness check finds an uncached chapter.
     * Those checks read the book field, not this parameter, so the bar is shown while the field is
     * still null.
     */
    private void updateDownloadBarVisibility(Book book){
        // 本地书籍，包含在限免权益或者看广用户隐藏下载
        if(book != null && ("本地书籍".equals(book.getDescription())
                || isFreePeriod(book)
                ||(book.getIsShowAd() == 1 && UserSessionUtils.isAdUser()))){
            downloadBar.setVisibility(View.GONE);
            return;
        }
        if(!isAllChaptersDownloaded() || !isAllMappedChaptersDownloaded()) {
            downloadBar.setVisibility(View.VISIBLE);
        }else{
            downloadBar.setVisibility(View.GONE);
        }
    }

    /**
     * On success the label and icon are restored, and the saved chapter list file, if present, is
     * fed back through onBookChapterResult with updated false. This refreshes the list and the bar
     * against the newly cached chapters. On failure the spinner is replaced by the label and a
     * failure toast appears.
     */
    public void onDownloadResult(boolean success){
        if(success) {
            chapterIcon.setVisibility(View.VISIBLE);
            priceText.setText(R.string.message_book_download_add_to_bookcase);

            Book book = Book.findByBookId(bookId);
            File file = new File(ChapterCache.getInstance().getChaptersListPath(bookId));
            if(file.exists()){
                onBookChapterResult(book, file.getAbsolutePath(), false);
            }
        }else{
            if(progressLayout != null){
                progressLayout.setVisibility(View.GONE);
            }
            priceText.setVisibility(View.VISIBLE);
            chapterIcon.setVisibility(View.VISIBLE);
            priceText.setText(R.string.message_book_download_add_to_bookcase);

            if(getActivity() != null) {
                ToastUtils.getInstance().showToastText(getActivity(), "下载失败", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Called by the host for each progress report; the spinner gives way to the text label. While
     * unfinished, a total of -1 means the size is unknown and the plain label is kept. Otherwise
     * the percentage is computed in long arithmetic and truncated: 512 of 2048 gives "25%". A
     * finished report leaves the text for onDownloadResult to set.
     */
    public void updateDownloadProgress(long current, long total, boolean finished){
        if(progressLayout != null){
            progressLayout.setVisibility(View.GONE);
        }
        priceText.setVisibility(View.VISIBLE);
        if(!finished){
            if(total == -1) {
                chapterIcon.setVisibility(View.VISIBLE);
                priceText.setText(R.string.message_book_download_add_to_bookcase);
            }else{
                chapterIcon.setVisibility(View.GONE);
                String text = (current * 100 / total) + "%";
                priceText.setText(getString(R.string.message_book_download_progress, text));
            }
        }
    }

    /**
     * Entry point used by the host activity. fromType is set to 1, and the chapter load is
     * requested with the true flag.
     */
    public void openBookChapter(String bookId, int chapterIndex){
        this.fromType = 1;
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        presenter.loadBookChapters(bookId, true);

        // The chapter id is taken from ChapterCache for the 1-based index converted to a string.
        this.lastChapterId = ChapterCache.getInstance().getChapterId(bookId,String.valueOf(chapterIndex));
    }

    /**
     * Moves the list to the adapter's currentPosition, only while the chapter list is showing.
     */
    public void scrollToCurrentChapter(){
        if(chapterAdapter == null) return;
        int pos = chapterAdapter.currentPosition;
        if(chapterList.getVisibility() == View.VISIBLE){
            chapterList.setSelection(pos);
        }
    }

    /**
     * Returning true consumes every touch event delivered to this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }



    /**
     * Both failure callbacks toast the message, hide the download bar and offer the tap-to-retry
     * text.
     */
    @Override
    public void onChapterUnlocked(String message, int current) {
        ToastUtils.getInstance().showShortToast(message);
        downloadBar.setVisibility(View.GONE);
        retryText.setVisibility(View.VISIBLE);
        retryText.setText("点击重试");
    }

    /**
     * The toast shows the chapterIndex string argument itself.
     */
    @Override
    public void onChapterDownloaded(String chapterIndex, int current) {
        ToastUtils.getInstance().showShortToast(chapterIndex);
        downloadBar.setVisibility(View.GONE);
        retryText.setVisibility(View.VISIBLE);
        retryText.setText("点击重试");
    }

    /**
     * Main result callback from the presenter. It parses the chapter file; a read or parse error
     * yields an empty list. It then picks the 0-based selected row, refreshes the list and count,
     * and, for non-local books, may start a sync. A true updated flag first posts a NameHolder for
     * bookId on EventBus.
     */
    @Override
    public void onBookChapterResult(Book book, String filePath, boolean updated) {
        if(updated) {
            EventBus.getInstance().postDefault(new NameHolder(bookId));
        }

        if(retryText != null){
            retryText.setVisibility(View.GONE);
        }
        nameText.setVisibility(View.GONE);

        this.book = book;
        showBookName(book);
        updateDownloadBarVisibility(book);

        File file = new File(filePath);
        Gson gson = new Gson();
        List<ChapterResponse> chapters;
        try{
            chapters = gson.fromJson(FileUtils.readFileToString(file), new TypeToken<List<ChapterResponse>>(){}.getType());
        }catch(Exception e){
            chapters = Collections.emptyList();
        }


        if(chapterAdapter == null){
            chapterAdapter = new ChapterListAdapter();
        }
        // Example: chapterIndex 7 with lastChapterId found at list position 4 gives 5 and then row
        // 4. If the id is not found, -1 falls back to 7 and then row 6. Without a saved id, 7
        // becomes row 6.
        int chapterId =0;
        if(!TextUtils.isEmpty(lastChapterId)){
            //查找对应的新的章节号
            chapterId = findNewChapterIndex2(chapterIndex, lastChapterId);

            if(chapterId == -1){//如果没有找到，那么用传进来的chapterIndex
                chapterId = chapterIndex;
                chapterId--;//修改为从0开始
            }else{
                chapterId--;
            }
        }else{
            chapterId = chapterIndex;
            chapterId--;//修改为从0开始
        }

        chapterAdapter.setChapters(bookId, chapters, chapterId);

        // Whether locked chapters are marked depends on isFreePeriod for this book.
        chapterAdapter.setShowLockState(isFreePeriod(book));
        chapterList.setVisibility(View.VISIBLE);
        chapterList.setAdapter(chapterAdapter);
        setChapterCount(chapterAdapter.getCount());


        scrollToCurrentChapter();


        // A null book or a local book stops here, so no server sync is requested.
        if(book == null || "本地书籍".equals(book.getDescription())){
            return;
        }

        // 直接同步更新书籍章节
        ReaderInfoCache cache = ReaderInfoCache.getInstance();
        // Syncs when the list was just updated, when the cache flags this book, or when no
        // chapter-id map exists for it yet. The last case also lets isAllMappedChaptersDownloaded
        // get a map.
        if(updated || cache.getFlag(book.getBookId())  || cache.getMap(book.getBookId()) == null) {
            presenter.syncChapterList(0, book.getBookId());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_read_chapter, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments supply the book id and a 1-based chapter index, default 1. A saved state then
        // overrides the index, and a saved state without that key yields 0.
        Bundle args = getArguments();
        if(args != null){
            bookId = args.getString("intent_id");
            chapterIndex = args.getInt("intent_chapter_index", 1);
        }
        theme = ChapterCache.getInstance().getBgStyle();
        if(savedInstanceState!=null)
        {
            chapterIndex=savedInstanceState.getInt("readChapterIndex");
        }
        fromType = 1;


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only chapterIndex is read back in onCreate; bookId is restored from the arguments.
        outState.putString("bookid", bookId);
        outState.putInt("readChapterIndex",chapterIndex);
        super.onSaveInstanceState(outState);
    }


}
