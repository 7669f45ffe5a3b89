/*
 * Lists teen-mode books in a RecyclerView and opens the reader when a row is tapped. setBooks
 * copies the given list into the adapter's own list and redraws every row. When the tapped book is
 * already stored locally, ReadActivity opens straight away. Otherwise a loading dialog appears
 * through the supplied FragmentManager, and the book detail is fetched and saved as a local Book.
 * The reader then opens, so it is only launched for a book with a local record.
 */
package com.dorrezo.reader.ui.teenager;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.BookDetailResponse;
import com.dorrezo.reader.api.response.TeenModeBookResponse;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.dialogFragment.LoadingDialogFragment;
import com.dorrezo.reader.ui.readV2.ReadActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TeenagerBookAdapter extends RecyclerView.Adapter<TeenagerBookAdapter.BookViewHolder> {
    
    private final Context context;
    private final FragmentManager fragmentManager;
    /**
     * Owned by the adapter; setBooks copies into it, so later changes to the caller's list do not
     * show until setBooks is called again.
     */
    private final List<TeenModeBookResponse> books = new ArrayList<>();

    public TeenagerBookAdapter(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    public void setBooks(List<TeenModeBookResponse> books) {
        this.books.clear();
        // A null list just empties the adapter.
        if (books != null) {
            this.books.addAll(books);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_teenager_book, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BookViewHolder holder, int position) {
        holder.bind(books.get(position));
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    class BookViewHolder extends RecyclerView.ViewHolder {
        private final ImageView coverView;
        private final TextView nameView;
        private final TextView authorView;
        private final TextView descriptionView;
        private final TextView classNameView;
        private final TextView sizeView;
        private final TextView statusView;

        BookViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.cover);
            nameView = itemView.findViewById(R.id.name);
            authorView = itemView.findViewById(R.id.author);
            descriptionView = itemView.findViewById(R.id.description);
            classNameView = itemView.findViewById(R.id.className);
            sizeView = itemView.findViewById(R.id.tv_size);
            statusView = itemView.findViewById(R.id.tv_book_status);
        }

        void bind(TeenModeBookResponse book) {
            nameView.setText(book.getBookName());
            authorView.setText(book.getBookAuthor());
            descriptionView.setText(book.getBookDescription());
            classNameView.setText(book.getClassName());

            // Counts above 10000 are shown in units of 万 using integer division, e.g. 123456 gives
            // "12万字"; 10000 or less is shown in full, e.g. 8000 gives "8000字".
            sizeView.setText(book.getBookSize()>10000? book.getBookSize()/10000+"万字":book.getBookSize()+"字");
            // Only the value 1 counts as finished; any other value shows the ongoing label.
            statusView.setText(book.getIsFinished() == 1 ? "已完结":"连载中");
            // The no_cover image is used both while loading and when the cover URL fails.
            Glide.with(context)
                    .load(book.getBookCoverUrl())
                    .placeholder(R.drawable.no_cover)
                    .error(R.drawable.no_cover)
                    .centerCrop()
                    .into(coverView);

            // The listener is rebound on every bind so it captures the book now at this position,
            // not one from a recycled row.
            itemView.setOnClickListener(view -> {
                String bookId = book.getBookId();
                // A local Book record decides whether the detail must be fetched before reading.
                Book getBook = Book.findByBookId(bookId);
                if (null != getBook) {
                    Intent intent = ReadActivity.newIntent(context, bookId, null);
                    context.startActivity(intent);

                } else {
                    LoadingDialogFragment loadingDialog = LoadingDialogFragment.newInstance("正在加载书籍...", "teenager_book");
                    loadingDialog.show(fragmentManager, "loading_dialog");
                    loadBookAndRead(bookId, loadingDialog);
                }
            });
        }
    }

    private void loadBookAndRead(String bookId, LoadingDialogFragment loadingDialog) {
        HashMap<String, Object> block = new HashMap<>();
        block.put("bookId", bookId);

        ApiServiceManager.getInstance().bookDetail(block).subscribe(
                new ReaderSubscriber<BookDetailResponse>() {

                    private void dismissFragment(LoadingDialogFragment loadingDialog) {
                        // isAdded guards against dismissing a dialog that is no longer attached to
                        // its FragmentManager.
                        if (null != loadingDialog && loadingDialog.isAdded()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        dismissFragment(loadingDialog);
                    }

                    @Override
                    public void onSuccess(BookDetailResponse data) {
                        // The detail is saved before the reader starts, so the reader can find the
                        // book locally by its id.
                        Book.save(Book.fromBookDetail(data));
                        Intent intent = ReadActivity.newIntent(context, bookId, null);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onError(RestError e) {
                        // On failure the user gets a short toast and the reader is not opened.
                        Toast.makeText(context, "加载书籍失败", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }
}
