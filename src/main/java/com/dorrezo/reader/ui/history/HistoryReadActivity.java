/*
 * Shows a list of books that is either the guard reading list or the recent-read log, chosen by
 * the boolean "isMyGuard" intent extra. onCreate binds views, reads that extra, shows or hides the
 * announcement bar from App.notifyList, sets the title and builds the list; a ListRefreshEvent
 * from RxBus rebuilds the list from scratch. A tap toggles selection while the adapter is in edit
 * mode and posts an EditStateEvent. Otherwise it opens the book in the reader, the audio chapter
 * screen or the web store detail page. isGuardMode must be read before the title is set and before
 * setupList runs, since it picks both.
 */
package com.dorrezo.reader.ui.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.AppConfResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.Guardian;
import com.dorrezo.reader.db.ReadLog;
import com.dorrezo.reader.db.ShelfItem;
import com.dorrezo.reader.event.EditStateEvent;
import com.dorrezo.reader.event.ListRefreshEvent;
import com.dorrezo.reader.event.RxBus;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.readV2.ReadActivity;
import com.dorrezo.reader.ui.shelf.ShelfAdapter;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.utils.IntentHelper;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.MarqueeButton;
import com.dorrezo.reader.widget.ZLTopBar;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class HistoryReadActivity extends BaseActivity {

    @BindView(R.id.btn_notify)
    MarqueeButton btnNotify;
    @BindView(R.id.ll_notify)
    LinearLayout llNotify;
    @BindView(R.id.fl_notify)
    FrameLayout flNotify;
    @BindView(R.id.tv_notify_flag)
    TextView tvNotifyFlag;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.zl_top_bar)
    ZLTopBar zlTopBar;
    /**
     * Replaced by each setupList call; the item listener reads this field, so it always acts on
     * the newest adapter.
     */
    ShelfAdapter adapter;
    LinearLayoutManager layoutManager;

    /**
     * Stays false when the extra is absent, so the recent-read list is the default.
     */
    boolean isGuardMode = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before setupList, which passes it to both the layout manager and the
        // adapter.
        context = this;
        setContentView(R.layout.shelf_activity);
        // Runs after setContentView so the bound ids exist in the inflated layout; every view
        // field is null until then.
        ButterKnife.bind(this);
        readIntentExtras();
        showNotifyIfAny();
        if (isGuardMode) {
            zlTopBar.setCenterTitle("我的守护");
        } else {
            zlTopBar.setCenterTitle("最近浏览");
        }
        zlTopBar.backButton.setOnClickListener(this::onBackClick);
        setupList();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        isGuardMode = intent.getBooleanExtra("isMyGuard", false);
    }

    private void hideNotify() {
        llNotify.setVisibility(View.GONE);
    }

    private void showNotifyBar() {
        llNotify.setVisibility(View.VISIBLE);
    }

    /**
     * With a non-empty list, the marquee gets every announcement while the flag shows only the
     * first entry's label; a null or empty list hides the bar.
     */
    private void showNotifyIfAny() {
        List<AppConfResponse.AnnouncementBean> notifyList = App.notifyList;
        if (notifyList != null && !notifyList.isEmpty()) {
            showNotifyBar();
            btnNotify.setMdata(App.notifyList);
            btnNotify.bindText();
            tvNotifyFlag.setText(App.notifyList.get(0).getLabel());
        } else {
            hideNotify();
        }
    }


    private void onBackClick(View v) {
        scrollToFinishActivity();
    }

    /**
     * Rebuilds the layout manager, adapter and data rather than updating the existing adapter in
     * place.
     */
    private void onRefreshEvent(ListRefreshEvent listRefreshEvent) {
        setupList();
    }

    private void setupList() {

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new ShelfAdapter(context, R.layout.history_list_item);
        adapter.setItemListener(new ShelfAdapter.ItemListener() {
            @Override
            public void onItemClick(int position) {

                // In edit mode the selection map is keyed by the position as a string, with the
                // book id as value, and a tap toggles that key.
                if (adapter.isEditMode()) {
                    if (adapter.getSelectedMap().containsKey(String.valueOf(position))) {
                        adapter.removeSelected(String.valueOf(position));
                    } else {
                        adapter.addSelected(String.valueOf(position), adapter.getItem(position).getBookId());
                    }
                    zlTopBar.setCenterTitle("");
                    // 右上角全选
                    if (adapter.getSelectedMap().size() == adapter.getData().size()) {
                        zlTopBar.setRightButtonText("取消全选");
                    } else {
                        zlTopBar.setRightButtonText("全选");
                    }
                    adapter.refresh();
                    // The event carries whether any item is still selected plus the count, so
                    // deselecting the last item posts false with 0.
                    if (!adapter.getSelectedMap().isEmpty()) {
                        RxBus.getInstance().postDefault(new EditStateEvent(8, true, adapter.getSelectedMap().size()));
                    } else {
                        RxBus.getInstance().postDefault(new EditStateEvent(8, false, adapter.getSelectedMap().size()));
                    }
                } else {
                    // Any status other than 1 shows the offline toast and opens nothing.
                    if (adapter.getItem(position).getStatus() != 1L) {
                        ToastUtils.getInstance().showShortToast(getResources().getString(R.string.shelf_tips_offline));
                        return;
                    }
                    String bookId = adapter.getItem(position).getBookId();
                    // Items described as "本地书籍" (local book) get their read time refreshed before
                    // opening in ReadActivity with the "shelf" source.
                    if ("本地书籍".equals(adapter.getItem(position).getDescription())) {
                        updateReadTime(adapter.getItem(position).getBookId());
                        startActivityForResult(ReadActivity.newIntent(HistoryReadActivity.this, adapter.getItem(position).getBookId(), "shelf"), 1001);
                    } else {
                        // Audio books go straight to the chapter screen without a result; other
                        // remote books open the store detail page for a result.
                        if (adapter.getItem(position).isAudio()) {
                            IntentHelper.startAudioBookChapter(context, bookId);
                        } else {
                            startActivityForResult(WebStoreNavigator.getInstance().createBookDetailIntent(context, adapter.getItem(position).getBookId()), 1001);
                        }
                    }

                }
            }

            @Override
            public void onItemLongClick(int position) {

            }

            /**
             * 更新修改时间
             */
            private void updateReadTime(String bookId) {
                // Uses the stored book's insert time when it exists, else the current time in
                // seconds, and writes it to the read log for the current user; for example
                // 5,000,123 ms becomes 5,000.
                List<Book> books = Book.queryByBookId(bookId);
                Long modifyTime;
                if (!books.isEmpty()) {
                    if (books.get(0).getInsertTime() != null) {
                        modifyTime = books.get(0).getInsertTime();
                    } else {
                        modifyTime = System.currentTimeMillis() / 1000;
                    }
                } else {
                    modifyTime = System.currentTimeMillis() / 1000;
                }
                ReadLog.updateModifyTime(bookId, UserSessionUtils.getUserId(), modifyTime);
            }

        });
        mRecyclerView.setAdapter(adapter);
        // Loads the list for user id "0" first, then appends the current user's list only when
        // that id differs, so "0" is never queried twice.
        if (isGuardMode) {
            List<ShelfItem> bookList = new ArrayList<>();
            List<ShelfItem> firstList = Guardian.getReadingList("0");
            List<ShelfItem> secondList = new ArrayList<>();
            if (!"0".equals(UserSessionUtils.getUserId())) {
                secondList = Guardian.getReadingList(UserSessionUtils.getUserId());
            }
            bookList.addAll(firstList);
            bookList.addAll(secondList);
            adapter.setData(bookList);
        } else {
            adapter.setData(ReadLog.getRecentReads());
        }
    }

    @Override
    public void rxSubscription() {
        super.rxSubscription();
        // Stored in subscriptionList next to whatever super.rxSubscription() registered.
        Subscription sub2 = RxBus.getInstance().observe(1, ListRefreshEvent.class)
                .subscribe(this::onRefreshEvent);
        subscriptionList.add(sub2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getPageName() {
        return "最近浏览";
    }

    @Override
    public String getWkAnswerPageCode() {
        return "zlr9";
    }
}
