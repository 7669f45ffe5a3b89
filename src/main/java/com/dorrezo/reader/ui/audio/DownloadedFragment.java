/*
 * Lists the audio books already downloaded for the current user and shows a one-line storage
 * summary above them. The book list is loaded from DownloadDb in onCreate. It is reloaded into the
 * same books list when DownloadManager2 reports a task starting, when a task finishes
 * successfully, and after deletePendingBook; each reload is followed by an adapter refresh and
 * updateCacheInfo. A delete tap only stores the book in pendingBook and opens a confirmation
 * dialog, so deletePendingBook has to be called afterwards to act on it. The adapter and the row
 * holder both read the fragment's books list directly, so adapter positions index into that shared
 * list.
 */
package com.dorrezo.reader.ui.audio;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.DownloadDb;
import com.dorrezo.reader.download.DownloadListener2;
import com.dorrezo.reader.download.DownloadManager2;
import com.dorrezo.reader.download.DownloadTask;
import com.dorrezo.reader.ui.common.BaseFragment;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.MyLinearLayoutManager;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class DownloadedFragment extends BaseFragment {
    /**
     * Filled once in onCreate and not read anywhere in this class.
     */
    List<String> bookIds = new ArrayList<>();
    DownloadManager2 downloadManager;
    RecyclerView recyclerView;
    BookAdapter adapter;
    TextView statusText;
    Context context;
    /**
     * Holds the user id from UserSessionUtils, which is passed as the key to every DownloadDb
     * query and DownloadManager2 call here.
     */
    String audioDir;
    /**
     * Set by a delete-button tap just before the confirm dialog opens and read by
     * deletePendingBook; nothing here resets it to null.
     */
    BookItem pendingBook;

    /**
     * Shared by the listener, the adapter and the row holder; reloads clear and refill this same
     * list instead of replacing it, so the adapter keeps reading the current contents.
     */
    private List<BookItem> books = new ArrayList();

    /**
     * Row model returned by DownloadDb.getDownloadedBooks; every field is a string, and filePath
     * is parsed as a byte count by updateCacheInfo and by the row binder.
     */
    public static class BookItem {
        public String author;
        public String bookId;
        public String chapterCount;
        public String coverUrl;
        public String filePath;
        public String title;
    }

    /**
     * Registered in onCreate and removed in onDestroy; progress and pause events are ignored, so
     * the list changes only on start and successful finish.
     */
    private DownloadListener2 listener = new DownloadListener2() {
        @Override
        public void onProgress(DownloadTask task) {

        }

        @Override
        public void onPause(DownloadTask task) {
        }

        @Override
        public void onStart(DownloadTask task) {
            // A task starting also triggers a full reload from DownloadDb, not only a finished
            // one.
            List<BookItem> downloadItems = DownloadDb.getDownloadedBooks(audioDir);
            books.clear();
            books.addAll(downloadItems);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            updateCacheInfo();
        }

        @Override
        public synchronized void onFinish(boolean successful, DownloadTask task) {
            if (successful) {
                List<BookItem> downloadItems = DownloadDb.getDownloadedBooks(audioDir);
                books.clear();
                books.addAll(downloadItems);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                updateCacheInfo();
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so recyclerView is already set; the adapter is created only
        // here, which is why the listener callbacks check adapter for null.
        LinearLayoutManager layoutManager = new MyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this.context, layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        this.recyclerView.setLayoutManager(layoutManager);
        this.adapter = new BookAdapter();
        this.recyclerView.setAdapter(this.adapter);
        // First summary refresh: onCreate loaded books before statusText existed, so
        // updateCacheInfo returned early then.
        updateCacheInfo();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getContext();
        this.books = new ArrayList();
        Context context = getContext();
        this.audioDir = UserSessionUtils.getUserId();
        this.downloadManager = DownloadManager2.getInstance(context);
        this.downloadManager.addListener(this.listener);
        // The initial load happens before any view exists, and later changes arrive through the
        // listener registered just above.
        List<BookItem> downloadedBooks2 = DownloadDb.getDownloadedBooks(audioDir);
        for (BookItem downloadedBook : downloadedBooks2) {
            bookIds.add(downloadedBook.bookId);
            books.add(downloadedBook);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params from the container are applied to the
        // root view.
        View view = inflater.inflate(R.layout.download_book_tab, null);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        this.statusText = (TextView) view.findViewById(R.id.tv_clean_status);
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregisters so the shared manager stops calling back into this fragment once it is
        // destroyed.
        this.downloadManager.removeListener(this.listener);
        this.books.clear();
        super.onDestroy();
    }

    /**
     * Does nothing unless a delete tap has stored a book. Otherwise it passes the user id and book
     * id to DownloadManager2.setTaskPath, then reloads from DownloadDb so the list and summary
     * reflect whatever that call changed.
     */
    public void deletePendingBook() {
        if (pendingBook == null) {
            return;
        }
        downloadManager.setTaskPath(audioDir, pendingBook.bookId);
        List<BookItem> downloadedBooks = DownloadDb.getDownloadedBooks(audioDir);
        books.clear();
        books.addAll(downloadedBooks);
        updateCacheInfo();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds up each book's filePath parsed as a long and shows the cached total together with the
     * free-space string. For example, values of 1048576 and 2097152 sum to 3145728, which
     * FileUtils.formatSize turns into text. The line is hidden when the sum is 0 or the free-space
     * string is empty, and the method returns early before the view exists.
     */
    public void updateCacheInfo() {
        if (statusText == null) {
            return;
        }
        long storageLength = 0;
        for (BookItem book : this.books) {
            storageLength += LongParseUtils.parseStringToLong(book.filePath);
        }
        String bytes = FileUtils.getAvailableSpace();
        if (storageLength == 0 || TextUtils.isEmpty(bytes)) {
            statusText.setVisibility(View.GONE);
        } else {
            statusText.setText(String.format("已缓存%s，剩余%s可用", FileUtils.formatSize(storageLength), bytes));
            statusText.setVisibility(View.VISIBLE);
        }
    }

    private class BookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater = LayoutInflater.from(getActivity());

        @Override
        public int getItemCount() {
            // With no books a single placeholder row is reported, so the empty layout shows
            // instead of a blank list.
            return (books == null || books.size() == 0) ? 1 : books.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the empty placeholder and type 1 a book row; every position gets the same
            // type because the list is either wholly empty or not.
            return (books == null || books.size() == 0) ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            // The placeholder holder is not a BookViewHolder, so binding it does nothing.
            if (holder instanceof BookViewHolder) {
                BookViewHolder viewHolder = (BookViewHolder) holder;
                BookItem item = books.get(pos);
                viewHolder.title.setText(item.title);
                viewHolder.author.setText(item.author);
                // The size is floored at 1 byte, so a parsed value of 0 displays as 1 byte rather
                // than 0.
                viewHolder.detail.setText(String.format("已下载%s章   %s", item.chapterCount, FileUtils.formatSize(Math.max(LongParseUtils.parseStringToLong(item.filePath), 1L))));
                GlideImageUtils.loadImageNoAnimate(App.getInstance().getApplicationContext(), item.coverUrl, viewHolder.cover);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0:
                    view = inflater.inflate(R.layout.download_empty_item, parent, false);
                    // RecyclerView.ViewHolder is abstract, so the placeholder needs an empty
                    // anonymous subclass.
                    return new RecyclerView.ViewHolder(view) {
                    };
                default:
                    view = inflater.inflate(R.layout.downloaded_book_item, parent, false);
                    return new BookViewHolder(view);
            }
        }
    }

    private class BookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView author;
        ImageButton deleteButton;
        TextView detail;
        ImageView cover;
        LinearLayout container;
        TextView title;

        public BookViewHolder(View itemView) {
            super(itemView);
            this.container = (LinearLayout) itemView.findViewById(R.id.click_area);
            this.cover = (ImageView) itemView.findViewById(R.id.cover_view);
            this.title = (TextView) itemView.findViewById(R.id.title_view);
            this.author = (TextView) itemView.findViewById(R.id.author_view);
            this.detail = (TextView) itemView.findViewById(R.id.detail_view);
            this.deleteButton = (ImageButton) itemView.findViewById(R.id.download_delete);
            // Click handlers are attached only when the row layout has a delete button, and
            // container is then expected to be present as well.
            if (this.deleteButton != null) {
                this.deleteButton.setOnClickListener(this);
                this.container.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION occurs while a row is being removed or before layout completes, so the
            // tap is dropped.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            BookItem book = DownloadedFragment.this.books.get(pos);
            switch (v.getId()) {
                case R.id.download_delete:
                    // Deletion is deferred: the book is remembered and the dialog tagged
                    // "user_tag_ldel_book_res" is shown, while the actual work happens in
                    // deletePendingBook.
                    pendingBook = book;
                    showConfirmDialog("删除提醒", "确认删除这本书的音频文件?", "取消",
                            "删除", "user_tag_ldel_book_res");
                    break;
                case R.id.click_area:
                    startActivity(DownloadBookActivity.newIntent(context, book.bookId));
                    break;
            }
        }
    }
}
