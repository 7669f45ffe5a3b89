/*
 * Shows a book section as a vertical RecyclerView, with three states for a failed load, an empty
 * result and a loaded list. onInitView binds the views and wires the retry text, onBindData picks
 * the state from a BookListData, and setListener and setTitle set up retries, book clicks and the
 * heading. setTitle needs the bound views, so it must follow onInitView, and the title it stores
 * decides whether an empty list hides the whole section.
 */
package com.dorrezo.reader.ui.bookDetail.viewController.otherBook;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.R;
import com.dorrezo.reader.ui.common.BaseItemView;

public class SameAuthorViewController extends BaseItemView<BookListData> {

    @BindView(R.id.ll_container)
    LinearLayout llContainer;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    BookStoreListAdapter adapter;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.tv_loading_retry)
    TextView tvLoadingOrRetry;

    /**
     * Receives retry requests from the retry text and is handed to each new adapter for book
     * clicks; it may be null, in which case a retry tap only changes the text.
     */
    OtherBookViewController.BookClickListener listener;
    /**
     * Null until setTitle runs; while it is null or empty, an empty book list hides the container.
     */
    String title;
    public SameAuthorViewController(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_single_book;
    }

    @Override
    protected void onInitView(View view) {
        ButterKnife.bind(this, view);
        tvLoadingOrRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the loading text is already showing is ignored, so repeated taps
                // cause one onRetry until onBindData replaces the text.
                if("正在加载书籍列表...".equals(tvLoadingOrRetry.getText().toString())) return;
                tvLoadingOrRetry.setText("正在加载书籍列表...");
                if (listener!=null){
                    listener.onRetry();
                }
            }
        });
        tvTitle.setText("作者其他作品");
        // The count stays hidden until setTitle makes it visible.
        tvCount.setVisibility(View.GONE);
    }

    @Override
    protected void onBindData(BookListData item) {
        // Null data or a null list is the failure state: only the retry text shows, set to its
        // failure message.
        if(item == null || item.getBooks() == null) {
            llContainer.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            tvLoadingOrRetry.setText("加载失败，点击重试");
            tvLoadingOrRetry.setVisibility(View.VISIBLE);
        } else if(item.getBooks().isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            tvLoadingOrRetry.setVisibility(View.GONE);
            if (TextUtils.isEmpty(title)){
                llContainer.setVisibility(View.GONE);
            }else {
                llContainer.setVisibility(View.VISIBLE);
            }
        } else {
            llContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            tvLoadingOrRetry.setVisibility(View.GONE);
            // A new adapter is built on every bind with the list item layout, and nested scrolling
            // is turned off so the list scrolls with its parent rather than on its own.
            int current_view = R.layout.item_browser_store_book;
            adapter = new BookStoreListAdapter(context,current_view);
            if (this.adapter != null) {
                this.adapter.setListener(listener);
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
            adapter.setBooks(item.getBooks());
        }
        // The count is filled only for a non-empty list, so 3 books gives 共3本; in every other
        // state it is cleared.
        if (item != null && item.getBooks() != null && !item.getBooks().isEmpty()){
            tvCount.setText("共" + item.getBooks().size() + "本");
        }else {
            tvCount.setText("");
        }

    }

    public void setListener(OtherBookViewController.BookClickListener listener){
        this.listener = listener;
    }

    /**
     * Needs the views bound in onInitView. It also affects onBindData: a non-empty title keeps the
     * section visible when there are no books.
     */
    public void setTitle(String title){
        this.title = title;
        tvTitle.setText(title);
        tvCount.setVisibility(View.VISIBLE);
        // Margins are zeroed only when the container's layout params carry margins; other param
        // types are left as they are.
        if (llContainer.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) llContainer.getLayoutParams();
            marginLayoutParams.setMargins(0,0,0,0);
        }
    }
}
