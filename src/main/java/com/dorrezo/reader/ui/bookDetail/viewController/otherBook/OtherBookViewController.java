/*
 * Renders the 书友还读过 section inside a base item view and chooses among three states: a retry
 * prompt, an empty message or a three-column book grid. onInitView binds the views and arms the
 * retry text, which calls onRetry on the listener. onBindData picks the state from the
 * BookListData it receives. The same listener is handed to each new grid adapter, so setListener
 * must come before onBindData for book taps to arrive.
 */
package com.dorrezo.reader.ui.bookDetail.viewController.otherBook;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.ui.common.BaseItemView;

public class OtherBookViewController extends BaseItemView<BookListData> {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.tv_loading_or_retry)
    TextView tvLoadingOrRetry;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;

    /**
     * Replaced by a fresh adapter on each successful bind, so it is null until the first non-empty
     * book list arrives.
     */
    BookStoreGridAdapter gridAdapter;

    public OtherBookViewController(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_other_book;
    }

    @Override
    protected void onInitView(View view) {
        // The annotated fields must be bound before the click listener below touches
        // tvLoadingOrRetry.
        ButterKnife.bind(this, view);

        tvLoadingOrRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading text doubles as a busy flag. Taps while it is showing are ignored,
                // so only one retry runs until onBindData replaces the state.
                if ("正在加载书籍列表...".equals(tvLoadingOrRetry.getText().toString())) {
                    return;
                }
                tvLoadingOrRetry.setText("正在加载书籍列表...");
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
    }

    @Override
    protected void onBindData(BookListData t) {
        tvTitle.setText("书友还读过");
        if (t == null || t.getBooks() == null) {
            tvEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            tvLoadingOrRetry.setText("加载失败，点击重试");
            tvLoadingOrRetry.setVisibility(View.VISIBLE);
        } else if (t.getBooks().isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            tvLoadingOrRetry.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            tvLoadingOrRetry.setVisibility(View.GONE);

            // The listener is copied into the new adapter at this point, so a later setListener on
            // this controller does not reach a grid that is already shown.
            gridAdapter = new BookStoreGridAdapter(context, R.layout.item_book_store_grid);
            if (gridAdapter != null) {
                gridAdapter.setListener(listener);
            }
            // Three columns match the left, center and right alignment that the grid adapter
            // derives from each position.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            recyclerView.setHasFixedSize(true);
            // Nested scrolling is turned off so the grid does not scroll by itself but moves with
            // the screen that contains it.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(gridAdapter);
            gridAdapter.setBooks(t.getBooks());
        }

    }

    /**
     * Receives both book taps, through the adapter, and retry taps; either may be skipped while it
     * is null.
     */
    BookClickListener listener;

    public void setListener(BookClickListener listener) {
        this.listener = listener;
    }

    /**
     * onBookClick fires from grid cell or title taps. onRetry fires from the retry text only when
     * that text is not already showing the loading message.
     */
    public interface BookClickListener {
        void onBookClick(BookResponse book);

        void onRetry();
    }
}
