/*
 * Shows the comment section in one of three states: a retry prompt, an empty notice or the comment
 * list, chosen from the data passed to onBindData. Retry, more-comments and write-comment taps go
 * out through one CommentActionListener, which is also handed to the adapter. For that reason
 * setListener should be called before data is bound. Each successful bind builds a new adapter,
 * and setCommentParams forwards liked-comment ids to whichever adapter exists at that moment.
 */
package com.dorrezo.reader.ui.bookDetail.viewController.comment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.CommentListResponse;
import com.dorrezo.reader.ui.common.BaseItemView;

import java.util.HashMap;

public class CommentViewController extends BaseItemView<CommentListData> {
    @BindView(R.id.tv_comment_num)
    TextView tvCommentNum;
    @BindView(R.id.tv_write_comment)
    TextView tvWriteComment;
    @BindView(R.id.ll_comment_list)
    LinearLayout llCommentList;
    @BindView(R.id.commentRecyclerView)
    RecyclerView commentRecyclerView;
    @BindView(R.id.tv_more_comment)
    TextView tvMoreComment;
    @BindView(R.id.tv_comment_empty)
    TextView tvCommentEmpty;
    @BindView(R.id.tv_loading_or_retry)
    TextView tvLoadingOrRetry;

    CommentAdapter adapter;
    CommentActionListener listener;

    public CommentViewController(Context context) {
        super(context);
    }

    @Override
    protected void onInitView(View contentView) {
        // This must run before the listeners below, because it fills the view fields they use.
        ButterKnife.bind(this, contentView);
        tvLoadingOrRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore clicks while a reload is already in progress
                if ("正在加载评论列表...".equals(tvLoadingOrRetry.getText().toString())) {
                    return;
                }
                showLoadingAndReload();
            }
        });
        tvMoreComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.moreComment();
                }
            }
        });
        tvWriteComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.writeComment();
                }
            }
        });
    }

    /**
     * Does nothing when no listener is set, leaving the current state on screen. Otherwise it
     * hides the empty and list views, shows the loading text and asks the listener to fetch again.
     */
    private void showLoadingAndReload() {
        if (listener != null) {
            tvCommentEmpty.setVisibility(View.GONE);
            llCommentList.setVisibility(View.GONE);
            tvLoadingOrRetry.setText("正在加载评论列表...");
            tvLoadingOrRetry.setVisibility(View.VISIBLE);
            listener.reLoadCommentList();
        }
    }

    /**
     * This only has an effect once a successful bind has created an adapter, and earlier calls are
     * dropped. A later bind builds a fresh adapter without these ids.
     */
    public void setCommentParams(HashMap<String, String> likedPostIds) {
        if (null != adapter) {
            adapter.setLikedComments(likedPostIds);
        }
    }


    @Override
    protected void onBindData(CommentListData data) {
        // Null data or a null list is treated as a failed load. The view shows a text that the
        // click guard in onInitView does not match, so tapping it starts a reload.
        if (data == null || data.getComments() == null) {
            tvCommentEmpty.setVisibility(View.GONE);
            llCommentList.setVisibility(View.GONE);
            tvLoadingOrRetry.setText("加载评论失败，点击重试");
            tvLoadingOrRetry.setVisibility(View.VISIBLE);
            return;
        }
        // A zero count is treated as empty even when the list has entries. For example, three
        // comments with count 0 still show the empty notice.
        if (data.getComments().isEmpty() || data.getCount() == 0) {
            tvCommentEmpty.setVisibility(View.VISIBLE);
            llCommentList.setVisibility(View.GONE);
            tvLoadingOrRetry.setVisibility(View.GONE);
            return;
        }
        tvCommentEmpty.setVisibility(View.GONE);
        llCommentList.setVisibility(View.VISIBLE);
        tvLoadingOrRetry.setVisibility(View.GONE);
        // Shows the total count, not the list size. For example, 5 loaded comments with count 40
        // display 40 followed by the unit suffix.
        tvCommentNum.setText(data.getCount() + "条");
        // A new adapter is built on every bind, so liked ids set on the old one are lost. The
        // listener is attached only if it was set before this call.
        adapter = new CommentAdapter(context, R.layout.comment_item);
        if (null != listener) {
            adapter.setListener(listener);
        }
        commentRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Disabling nested scrolling keeps the list from taking part in nested scrolling with its
        // parent.
        commentRecyclerView.setHasFixedSize(true);
        commentRecyclerView.setNestedScrollingEnabled(false);
        commentRecyclerView.setAdapter(adapter);
        adapter.setComments(data.getComments());
        if (data.getComments().size() > 0) {
            tvMoreComment.setVisibility(View.VISIBLE);
        } else {
            tvMoreComment.setVisibility(View.GONE);
        }
    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.comment;
    }

    public interface CommentActionListener {
        void reLoadCommentList();

        void replayComment(CommentListResponse commentId);

        void praiseComment(String commentId);

        void moreComment();

        void writeComment();
    }
}
