/*
 * Shows a book's chapter catalog from the store side, with no current chapter selected.
 * newInstance puts the book id in the arguments, onCreate copies it to bookId4 and sets fromType
 * to 3, and onActivityCreated asks the presenter to load chapters. The presenter answers through
 * onBookChapterResult, which parses the saved chapter JSON, fills chapterAdapter and may request a
 * chapter sync. contentView holds the retry button: the two failure callbacks show it and a
 * successful result hides it.
 */
package com.dorrezo.reader.ui.catalog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.cache.ReaderInfoCache;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class BookStoreChapterFragment extends BaseChapterFragment implements View.OnTouchListener{
    /**
     * Book id used by the loads and the adapter here, set only in onCreate from the "intent_id"
     * argument.
     */
    private String bookId4;

    /**
     * Binds views, routes chapter clicks to chapterItemClick and the left action to closeFragment.
     * Pull-to-refresh is disabled.
     */
    private void initViews(View root){
        CustomSwipeToRefresh swipeToRefresh = (CustomSwipeToRefresh)root.findViewById(R.id.swipeRefreshLayout);
        swipeToRefresh.setEnabled(false);
        titleText = (TextView)root.findViewById(R.id.title);
        background = root.findViewById(R.id.background);

        chapterList = (ListView)root.findViewById(R.id.chapter_list);
        chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listener == null) return;
                ChapterResponse item = (ChapterResponse)parent.getAdapter().getItem(position);
                listener.chapterItemClick(book, item);
            }
        });

        checkBox = (CheckBox)root.findViewById(R.id.check_box);
        bindCheckListener();
        sizeText = (TextView)root.findViewById(R.id.size_info);
        divider = root.findViewById(R.id.divider);

        // The header bar is hidden but still given the header color and the header height in
        // pixels.
        root.findViewById(R.id.bar_layout).setVisibility(View.GONE);
        root.findViewById(R.id.bar_layout).setBackgroundColor(App.getInstance().getResources().getColor(R.color.header));
        ViewGroup.LayoutParams hl = root.findViewById(R.id.bar_layout).getLayoutParams();
        hl.height = App.getInstance().getResources().getDimensionPixelOffset(R.dimen.header_height);
        root.findViewById(R.id.bar_layout).setLayoutParams(hl);

        root.findViewById(R.id.left_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

        // contentView is the retry area; its action_layout is hidden so only the retry button
        // acts.
        contentView = root.findViewById(R.id.bookmark_layout);
        contentView.findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadChapters();
            }
        });
        contentView.findViewById(R.id.action_layout).setVisibility(View.GONE);

        if(chapterAdapter == null){
            chapterAdapter = new ChapterListAdapter();
        }

        // onCreate runs before onCreateView, so bookId4 is already set and the name can show from
        // the database.
        if(bookId4 != null) {
            Book book = Book.findByBookId(bookId4);
            if (book != null) {
                showBookName(book);
            }
        }
    }

    /**
     * Stores the id under "intent_id", the key onCreate reads back.
     */
    public static BookStoreChapterFragment newInstance(String bookId){
        BookStoreChapterFragment fragment = new BookStoreChapterFragment();
        Bundle data = new Bundle();
        data.putString("intent_id", bookId);
        fragment.setArguments(data);
        return fragment;
    }

    private void closeFragment(){
        if(this.listener != null){
            this.listener.chapterFragmentClose();
        }
    }

    private void reloadChapters(){
        presenter.loadBookChapters(bookId4, false);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }


    @Override
    public void onChapterUnlocked(String message, int current) {
        ToastUtils.getInstance().showShortToast(message);
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onChapterDownloaded(String chapterIndex, int current) {
        ToastUtils.getInstance().showShortToast(chapterIndex);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Same parsing as the reading catalog, with an unreadable or malformed file giving an empty
     * list. Unlike the reading catalog, the list is shown with no selected chapter and no
     * scrolling.
     */
    @Override
    public void onBookChapterResult(Book book, String filePath, boolean updated) {
        if(contentView != null){
            contentView.setVisibility(View.GONE);
        }

        this.book = book;
        showBookName(book);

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
        chapterAdapter.setChapterListNoSelection(bookId4, chapters);
        chapterAdapter.setShowLockState(isFreePeriod(book));

        chapterList.setVisibility(View.VISIBLE);
        chapterList.setAdapter(chapterAdapter);
        setChapterCount(chapterAdapter.getCount());

        // 直接同步更新书籍章节
        ReaderInfoCache cache = ReaderInfoCache.getInstance();
        // Sync runs when the list was updated, the cache flags this book, or no chapter-id map
        // exists for it yet.
        if(updated || cache.getFlag(book.getBookId())  || cache.getMap(book.getBookId()) == null) {
            presenter.syncChapterList(0, book.getBookId());
        }
    }

    /**
     * Loading starts here, after onCreateView has built chapterList, so the result callback has
     * views to fill.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.loadBookChapters(bookId4, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_chapter, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null){
            bookId4 = args.getString("intent_id");
        }
        ChapterCache.getInstance().getBgStyle();
        fromType = 3;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("bookid", bookId4);
        super.onSaveInstanceState(outState);
    }

    /**
     * Rebinds the list's rows on resume, only once the list is showing with an adapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(chapterList != null && chapterList.getVisibility() == View.VISIBLE && chapterAdapter != null) {
            chapterAdapter.notifyDataSetChanged();
        }
    }
}
