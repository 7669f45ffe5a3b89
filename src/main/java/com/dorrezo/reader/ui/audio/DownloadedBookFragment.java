/*
 * Lists the completed chapter downloads of one book, named by the host activity's "bookId" extra,
 * in a RecyclerView, with a placeholder row when the list is empty. onCreate loads the current
 * user's tasks from DownloadDb, keeps those that are complete and owned by bookId, and registers a
 * listener on the shared DownloadManager2. onActivityCreated sorts the list and attaches the
 * adapter. The listener drops a task from the list when it starts and adds it on a successful
 * finish. Tapping a row opens the full-screen player; tapping its delete button stores the task
 * and asks for confirmation, whose positive answer reaches deleteSelected through the host
 * activity.
 */
package com.dorrezo.reader.ui.audio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.audio.utils.AudioIdUtils;
import com.dorrezo.reader.audio.ui.AudioBookFullScreenPlayerActivity;
import com.dorrezo.reader.db.DownloadDb;
import com.dorrezo.reader.download.DownloadListener2;
import com.dorrezo.reader.download.DownloadManager2;
import com.dorrezo.reader.download.DownloadTask;
import com.dorrezo.reader.ui.common.BaseFragment;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.TimeFormatUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadedBookFragment extends BaseFragment {

    RecyclerView recyclerView;
    TextView sortButton;
    BookAdapter adapter;
    DownloadManager2 downloadManager;
    Context appContext;
    /**
     * Set by a row's delete button and read by deleteSelected. It is not cleared after a deletion.
     */
    DownloadTask selectedBook;

    String storageDir;
    String bookId;

    List<DownloadTask> books = new ArrayList<>();

    /**
     * Flipped by the sort button, which also swaps its icon and re-sorts the list in place.
     */
    boolean ascending = true;

    private class BookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView timeView;
        TextView sizeView;
        ImageButton deleteButton;

        public BookViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_name);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            sizeView = (TextView) view.findViewById(R.id.tv_size);
            deleteButton = (ImageButton) view.findViewById(R.id.tv_status);
            deleteButton.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION occurs while the adapter is mid-update. Returning then avoids indexing
            // books with -1.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION)
                return;
            DownloadTask task = books.get(pos);
            switch (view.getId()) {
                case R.id.ll_item_root:
                    // handle item click event
                    ToastUtils.getInstance().showShortToast("播放 " + task.summary + " ");
                    // The task key is split into a book id at index 0 and a chapter id at index 1.
                    // If there is no chapter id, the toast still shows but no player opens.
                    String[] ids = AudioIdUtils.splitMediaId(task.key);
                    String bookId = ids[0];
                    String chapterId = ids[1];
                    if(TextUtils.isEmpty(chapterId) || getActivity() == null)
                        return;

                    Intent intent = new Intent(getActivity(), AudioBookFullScreenPlayerActivity.class);
                    intent.putExtra("INTENT_KEY_BOOKID", bookId);
                    intent.putExtra("INTENT_KEY_CHAPTERID", chapterId);
                    intent.putExtra("INTENT_KEY_BOOKNAME", "");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.anim_float_bottom_in, R.anim.anim_null);
                    break;

                case R.id.tv_status:
                    selectedBook = task;
                    // This tag must match the one DownloadBookActivity checks in
                    // confirmDialogPositiveEvent, or the confirmation never reaches
                    // deleteSelected.
                    showConfirmDialog("删除提醒",
                            "确定删除该文件？",
                            "取消",
                            "删除",
                            "user_tag_del_chapter_res"
                    );
                    break;
            }

        }
    }

    private class BookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater = LayoutInflater.from(getActivity());


        @Override
        public int getItemCount() {
            // An empty list still reports one item, which is the placeholder. A single book and an
            // empty list both give a count of 1, and getItemViewType tells them apart (0 for the
            // placeholder).
            return books == null || books.size() == 0 ? 1 : books.size();
        }

        @Override
        public int getItemViewType(int position) {
            if(books == null || books.size()==0){
                return 0;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The placeholder holder is not a BookViewHolder, so binding skips it and never
            // indexes the empty list.
            if (holder instanceof BookViewHolder) {
                BookViewHolder h = (BookViewHolder) holder;
                DownloadTask book = books.get(position);
                h.titleView.setText(book.summary);
                // The duration shown is parsed from the task's bookTitle field and formatted by
                // TimeFormatUtils; the size comes from totalBytes.
                long ret = LongParseUtils.parseStringToLong(book.bookTitle);
                String temp = TimeFormatUtils.formatDuration(ret);
                h.timeView.setText(temp);
                h.sizeView.setText(FileUtils.formatSize(book.totalBytes));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The book row layout is inflated for every view type. For type 0 it is then replaced
            // by the placeholder layout.
            View view = inflater.inflate(R.layout.layout_book_item, parent, false);
            if (viewType == 0) {
                view = inflater.inflate(R.layout.layout_verify_code, parent, false);
                TextView textView = (TextView) view.findViewById(R.id.tv_all);
                textView.setText("尚无下载章节");
                return new RecyclerView.ViewHolder(view) {
                };
            } else {
                return new BookViewHolder(view);
            }

        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        downloadManager = DownloadManager2.getInstance(getContext().getApplicationContext());
        // Sorting runs before the adapter exists, so update is false to avoid notifying a null
        // adapter.
        sortBooks(false);

        adapter = new BookAdapter();

        LinearLayoutManager llManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // The divider uses the context captured in onCreate, which runs before this method.
        DividerItemDecoration divider = new DividerItemDecoration(appContext, llManager.getOrientation());
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(llManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getContext();
        bookId = getActivity().getIntent().getStringExtra("bookId");
        storageDir = UserSessionUtils.getUserId();
        downloadManager = DownloadManager2.getInstance(appContext);
        // Registered here and removed in onDestroy. Listener callbacks can therefore arrive before
        // onActivityCreated creates the adapter, which is why they check it for null.
        downloadManager.addListener(downloadListener);

        List<DownloadTask> tasks = DownloadDb.queryDownloads(storageDir, bookId);

        for (DownloadTask task : tasks) {

            // Only completed tasks whose ownerTag equals bookId are kept, even though the query is
            // already given bookId.
            if (!task.isCompleted())
                continue;
            if (task.ownerTag.equals(bookId)) {
                books.add(task);
            }
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_download_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        sortButton = (TextView) view.findViewById(R.id.tv_sort);

        // The starting icon matches the initial ascending value of true.
        sortButton.setBackgroundResource(R.drawable.ic_time_sort_down);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ascending = !ascending;
                if (ascending) {
                    sortButton.setBackgroundResource(R.drawable.ic_time_sort_down);
                } else {
                    sortButton.setBackgroundResource(R.drawable.ic_time_sort_up);
                }
                sortBooks(true);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        downloadManager.removeListener(downloadListener);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void deleteSelected() {
        if (selectedBook == null)
            return;

        // The task is removed from the download manager first, then the same object is removed
        // from the local list, and the view is refreshed.
        downloadManager.removeTask(selectedBook.key);
        books.remove(selectedBook);
        adapter.notifyDataSetChanged();

    }

    private DownloadListener2 downloadListener = new DownloadListener2() {
        @Override
        public void onStart(DownloadTask task) {
            // A task that starts again leaves the list, because the list shows only finished
            // downloads.
            books.remove(task);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPause(DownloadTask task) {

        }


        @Override
        public  synchronized void onFinish(boolean isSuccess, DownloadTask task) {
            // A finished task for this book is appended at the end without re-sorting, so it may
            // sit out of the current sort order until the sort button is tapped.
            if (isSuccess && bookId.equals(task.ownerTag)) {
                books.add(task);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onProgress(DownloadTask task) {


        }


    };

    private void sortBooks(boolean update) {
        // "ascending" keeps the newest downloads first
        Collections.sort(books, new Comparator<DownloadTask>() {
            @Override
            public int compare(DownloadTask book1, DownloadTask book2) {
                if (ascending) {
                    // With createdAt values of 100 and 200, ascending puts 200 first; otherwise
                    // 100 comes first.
                    return Long.compare(book2.createdAt, book1.createdAt);
                } else {
                    return Long.compare(book1.createdAt, book2.createdAt);
                }
            }
        });

        // Only the sort button's call passes true; the first call runs before the adapter exists.
        if (update) {
            adapter.notifyDataSetChanged();
        }
    }
}
