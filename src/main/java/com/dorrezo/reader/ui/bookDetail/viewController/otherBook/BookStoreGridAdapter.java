/*
 * Shows up to six books in a grid and forwards taps to a BookClickListener. setBooks replaces the
 * adapter's own list and refreshes the view. onCreateViewHolder inflates the layout id given at
 * construction. onBindViewHolder fills the cover, title and ad flag, and aligns each cell by its
 * column. Taps on the item or the title both reach the same listener, which may be set at any time
 * before a tap.
 */
package com.dorrezo.reader.ui.bookDetail.viewController.otherBook;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.ArrayList;
import java.util.List;

public class BookStoreGridAdapter extends RecyclerView.Adapter<BookStoreGridAdapter.ViewHolder> {
    public Context context;
    public int layoutId;
    /**
     * The adapter's own list, created empty. setBooks copies into it rather than keeping the
     * caller's list, so later changes to that list do not reach the grid until setBooks runs
     * again.
     */
    List<BookResponse> books;


    public BookStoreGridAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        books = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // The grid is capped at six cells. With 10 books it shows 6, and with 4 books it shows 4;
        // books past the sixth are kept but never bound.
        return Math.min(6, books.size());
    }

    /**
     * Clears and refills before notifyDataSetChanged, so every visible cell is rebound against the
     * new contents.
     */
    public void setBooks(List<BookResponse> books) {
        this.books.clear();
        this.books.addAll(books);
        notifyDataSetChanged();
    }

    /**
     * Returns null for any index outside the list instead of throwing. With an empty list, size
     * minus one is -1, so every index yields null.
     */
    public BookResponse getBook(int index) {
        if (books == null || index < 0 || index > books.size() - 1) {
            return null;
        }
        return books.get(index);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Skips binding when no book exists at this position. The holder then keeps whatever a
        // previous book left in it.
        if (getBook(position) == null) {
            return;
        }
        final BookResponse book = getBook(position);

        // Picks the alignment from the position's column in a three-wide row. Position 0 gives 1
        // (left), 1 gives 2 (center), 2 gives 0 (right), and position 3 wraps back to left.
        int remainderTemp = ((position+1) % 3);
        switch (remainderTemp) {
            case 0://右边
                ((ViewHolder) holder).llItem.setGravity(Gravity.RIGHT);
                break;
            case 1://左边
                ((ViewHolder) holder).llItem.setGravity(Gravity.LEFT);
                break;
            case 2://中间
                ((ViewHolder) holder).llItem.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
        }


        // Both click targets capture this position's book. The listener field is read at tap time,
        // so a listener set after binding still receives the tap.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBookClick(book);
                }
            }
        });
        GlideImageUtils.loadImageWithPlaceholderNoAnimate(context, book.getBookCoverUrl(), holder.ivCover, R.mipmap.image_bookcover_default, R.mipmap.image_bookcover_default);
        holder.tvBookName.setText(book.getBookName());

        holder.tvBookName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onBookClick(book);
                }
            }
        });
        // Visibility and image are both set on every path because holders are recycled; a flag
        // shown for one book must not carry over to the next. Users who are not ad users never see
        // the flag.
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
        // The layout is inflated without attaching it, since RecyclerView attaches the item view
        // itself.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        ViewHolder holder = new ViewHolder(rootView);
        return holder;
    }

    /**
     * Keeps the item view as rootView, which the adapter uses as the whole-cell click target. The
     * constructor hands the view to ButterKnife to fill the annotated fields.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        @BindView(R.id.iv_cover)
        public ImageView ivCover;
        @BindView(R.id.iv_ad_flag)
        public ImageView ivAdFlag;
        @BindView(R.id.ll_item)
        public LinearLayout llItem;
        @BindView(R.id.tv_book_name)
        public TextView tvBookName;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * May be null; taps are then ignored.
     */
    OtherBookViewController.BookClickListener listener;

    public void setListener(OtherBookViewController.BookClickListener listener) {
        this.listener = listener;
    }

}
