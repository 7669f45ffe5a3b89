/*
 * Shows books in a list with cover, title, description, category, serial status, word count and an
 * ad flag, and forwards taps to a BookClickListener. setBooks replaces the adapter's own list and
 * refreshes the view. Unlike the grid adapter, every book is shown, with no cap. onBindViewHolder
 * sets each optional view both visible and hidden on its own branch, so recycled holders never
 * keep a previous book's state.
 */
package com.dorrezo.reader.ui.bookDetail.viewController.otherBook;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.ArrayList;
import java.util.List;

public class BookStoreListAdapter extends RecyclerView.Adapter<BookStoreListAdapter.ViewHolder> {
    public Context context;
    public int layoutId;
    List<BookResponse> books;


    public BookStoreListAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        books = new ArrayList<>();
    }

    /**
     * Counts of ten thousand or more are shown as one decimal in units of 万. For example, 25000
     * becomes "2.5万" and 99999 rounds to "10.0万", while 9999 stays "9999".
     */
    private String formatSize(long size) {
        String result = String.valueOf(size);
        if (size >= 10000) {
            result = String.format("%.1f", size / 10000f).toString() + "万";
        }
        return result;
    }

    @Override
    public int getItemCount() {
        // No cap is applied here, unlike the six-item limit of the grid adapter.
        return books.size();
    }

    /**
     * Copies into the adapter's own list, so the caller's list can change afterward without
     * affecting what is shown.
     */
    public void setBooks(List<BookResponse> books) {
        this.books.clear();
        this.books.addAll(books);
        notifyDataSetChanged();

    }

    /**
     * Out-of-range indexes return null instead of throwing. With an empty list, size minus one is
     * -1, so every index is rejected.
     */
    public BookResponse getBook(int index) {
        if (books == null || index < 0 || index > books.size() - 1) {
            return null;
        }
        return books.get(index);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getBook(position) == null) {
            return;
        }
        final BookResponse book = getBook(position);

        // The whole row and the description both open the captured book. The listener is read at
        // tap time, so one set after binding still works.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBookClick(book);
                }
            }
        });
        holder.tvDes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBookClick(book);
                }
            }
        });
        GlideImageUtils.loadImageWithPlaceholderNoAnimate(context, book.getBookCoverUrl(), holder.ivCover, R.mipmap.image_bookcover_default, R.mipmap.image_bookcover_default);
        holder.tvBookName.setText(book.getBookName());
        holder.tvDes.setText(book.getBookDescription());
        // TextUtils.isEmpty treats both null and "" as empty, so a book without a category hides
        // the category view.
        if (TextUtils.isEmpty(book.getClassName())) {
            holder.tvCate.setVisibility(View.GONE);
        } else {
            holder.tvCate.setVisibility(View.VISIBLE);
            holder.tvCate.setText(book.getClassName());
        }

        // Only the value 1 means finished. Zero and any other value show the serial label.
        if (book.getIsFinished() == 1) {
            holder.tvBookStatus.setText("完本");
        } else {
            holder.tvBookStatus.setText("连载");
        }

        // Zero or negative sizes hide the word count; positive sizes go through formatSize and get
        // the 字 suffix.
        if (book.getBookSize() > 0) {
            holder.tvWords.setVisibility(View.VISIBLE);
            holder.tvWords.setText(formatSize(book.getBookSize()) + "字");
        } else {
            holder.tvWords.setVisibility(View.GONE);
        }

        // Users who are not ad users never see the flag. For ad users, the visibility and icon
        // both follow getIsShowAd, so a recycled row drops the previous book's flag.
        if (!UserSessionUtils.isAdUser()) {
            holder.ivAdFlag.setVisibility(View.GONE);
        } else {
            if (book.getIsShowAd() == 0) {
                holder.ivAdFlag.setVisibility(View.GONE);
                holder.ivAdFlag.setImageResource(R.drawable.book_ad_icon_off);
            } else {
                holder.ivAdFlag.setVisibility(View.VISIBLE);
                holder.ivAdFlag.setImageResource(R.drawable.book_ad_icon_on);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        ViewHolder holder = new ViewHolder(rootView);
        return holder;
    }

    /**
     * rootView is the row used as a click target. The annotated fields are filled when the
     * constructor hands the view to ButterKnife.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        @BindView(R.id.iv_cover)
        public ImageView ivCover;
        @BindView(R.id.iv_ad_flag)
        public ImageView ivAdFlag;
        @BindView(R.id.tv_book_name)
        public TextView tvBookName;
        @BindView(R.id.tv_des)
        public TextView tvDes;
        @BindView(R.id.tv_cate)
        public TextView tvCate;
        @BindView(R.id.tv_book_status)
        public TextView tvBookStatus;
        @BindView(R.id.tv_words)
        public TextView tvWords;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Shared type with the grid adapter; a null listener makes taps do nothing.
     */
    OtherBookViewController.BookClickListener listener;

    public void setListener(OtherBookViewController.BookClickListener listener) {
        this.listener = listener;
    }


}
