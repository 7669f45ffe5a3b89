/*
 * Shows the header of one downloaded audiobook (title, author, cover, and a status line with
 * chapter count and size) above an embedded DownloadedBookFragment that lists its chapters.
 * onCreate reads the book id from the launching intent through loadBook and stops early if
 * DownloadDb holds no record for it; otherwise it fills the views and registers a
 * DownloadListener2 on the shared DownloadManager2, which onDestroy removes. The listener re-reads
 * the record from DownloadDb when a download starts or finishes, so the status line follows the
 * store. Confirming the chapter-delete dialog is passed on to the fragment's deleteSelected.
 */
package com.dorrezo.reader.ui.audio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.R;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.DownloadDb;
import com.dorrezo.reader.download.DownloadListener2;
import com.dorrezo.reader.download.DownloadManager2;
import com.dorrezo.reader.download.DownloadTask;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.IntentHelper;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.ZLTopBar;

import java.util.List;

public class DownloadBookActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.ib_go)
    ImageButton ibGo;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_author)
    TextView tvAuthor;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.ic_cover)
    ImageView icCover;
    @BindView(R.id.ll_item)
    LinearLayout llItem;
    @BindView(R.id.zl_top_bar)
    ZLTopBar zlTopBar;

    DownloadedFragment.BookItem book;

    DownloadManager2 downloadManager;

    DownloadedBookFragment bookFragment;

    /**
     * Each callback re-queries DownloadDb for the current user's record of bookId. onStart reacts
     * to any task that starts, not only this book's, and blanks the status line if the record is
     * gone. onFinish reacts only to successful tasks whose ownerTag equals bookId.
     */
    DownloadListener2 downloadListener = new DownloadListener2() {
        @Override
        public void onStart(DownloadTask task) {
            List<DownloadedFragment.BookItem> bookItems = DownloadDb.getDownloadedBook(UserSessionUtils.getUserId(), bookId);
            if (!bookItems.isEmpty()) {
                book = bookItems.get(0);
                refreshStatus();
            } else {
                tvStatus.setText("");
            }
        }

        @Override
        public void onPause(DownloadTask task) {
        }

        @Override
        public void onFinish(boolean isSuccess, DownloadTask task) {
            if (isSuccess && bookId.equals(task.ownerTag)) {
                List<DownloadedFragment.BookItem> bookItems = DownloadDb.getDownloadedBook(UserSessionUtils.getUserId(), bookId);
                // If the record has vanished, book keeps its previous value, and refreshStatus
                // shows the old numbers instead of clearing them.
                if (!bookItems.isEmpty()) {
                    book = bookItems.get(0);
                }
                refreshStatus();
            }
        }

        @Override
        public void onProgress(DownloadTask task) {
        }
    };

    String bookId;

    /**
     * The extra key "bookId" must match the key read in loadBook and in
     * DownloadedBookFragment.onCreate, which reads it from the host activity's intent.
     */
    public static Intent newIntent(Context context, String bookId) {
        Intent intent = new Intent(context, DownloadBookActivity.class);
        intent.putExtra("bookId", bookId);
        return intent;
    }

    /**
     * finish() does not stop onCreate from running on, so on an empty result book stays null and
     * onCreate checks for that.
     */
    private void loadBook() {
        bookId = getIntent().getStringExtra("bookId");
        List<DownloadedFragment.BookItem> bookItems = DownloadDb.getDownloadedBook(UserSessionUtils.getUserId(), bookId);
        if (bookItems.isEmpty()) {
            finish();
            return;
        }
        book = bookItems.get(0);
    }

    private void refreshStatus() {
        // The size comes from parsing the record's filePath field, and Math.max keeps it at no
        // less than 1. For example, a parsed 0 or -5 is formatted as 1.
        tvStatus.setText(String.format("已下载%s章   %s", book.chapterCount, FileUtils.formatSize(Math.max(LongParseUtils.parseStringToLong(book.filePath), 1L))));
    }

    @Override
    public String getWkAnswerPageCode() {
        return "zlr36";
    }

    @Override
    public void confirmDialogNegativeEvent(String tag) {
        super.confirmDialogNegativeEvent(tag);
    }

    @Override
    public void onClick(View v) {
        // The arrow button and the whole row share this handler, and both open the chapter screen
        // for bookId.
        switch (v.getId()) {
            case R.id.ib_go:
            case R.id.ll_item:
                IntentHelper.startAudioBookChapter(context,bookId);
                break;
        }
    }

    @Override
    public void confirmDialogPositiveEvent(String tag) {
        super.confirmDialogPositiveEvent(tag);
        // This tag is the one DownloadedBookFragment passes to showConfirmDialog. Confirming that
        // dialog deletes the task the fragment stored when its delete button was tapped.
        if (tag.equals("user_tag_del_chapter_res")) {
            if (bookFragment != null) {
                bookFragment.deleteSelected();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_download_book);
        ButterKnife.bind(this);
        // The fragment is looked up in the layout right after setContentView. The reference is
        // kept only so that dialog confirmations can reach it.
        bookFragment = (DownloadedBookFragment) getSupportFragmentManager().findFragmentById(R.id.content_fragment);

        loadBook();
        // the book is no longer downloaded and the activity is finishing
        if (book == null) {
            return;
        }

        zlTopBar.setCenterTitle(book.title);
        tvName.setText(book.title);
        tvAuthor.setText(book.author);
        refreshStatus();

        GlideImageUtils.loadImageNoAnimate(App.getInstance().getApplicationContext(), book.coverUrl, icCover);

        zlTopBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToFinishActivity();
            }
        });
        llItem.setOnClickListener(this);

        // The listener is registered only after the early return. That is why onDestroy checks
        // downloadManager for null before removing it.
        downloadManager = DownloadManager2.getInstance(getApplicationContext());
        downloadManager.addListener(downloadListener);
    }

    @Override
    protected void onDestroy() {
        if (downloadManager != null) {
            downloadManager.removeListener(downloadListener);
        }
        super.onDestroy();
    }
}
