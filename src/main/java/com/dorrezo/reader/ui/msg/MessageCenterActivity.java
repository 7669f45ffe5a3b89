/*
 * Shows the signed-in user's messages in a list with pull-to-refresh, tap-to-open links,
 * long-press delete and a clear-all action. onCreate binds the views and builds
 * MessageCenterPresenterImpl, which registers itself through setPresenter. It then calls
 * loadMessages, and results come back through showMsgData or getDataError. Two swipe-refresh
 * containers exist, one around the list and one around the empty view, and updateEmptyState shows
 * one of them depending on whether the adapter has rows. Deletes go to Message2 storage first and
 * touch the adapter only when storage returns a non-negative result.
 */
package com.dorrezo.reader.ui.msg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.R;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.router.UrlActionRouter;
import com.dorrezo.reader.db.Message2;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.webstore.BookStoreActivity;
import com.dorrezo.reader.utils.ClickThrottle;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.reader.widget.ZLTopBar;

import java.util.List;

public class MessageCenterActivity extends BaseActivity implements MessageCenterView,
        AdapterView.OnItemClickListener, View.OnClickListener {
    
    MessageCenterPresenter presenter;
    
    @BindView(R.id.refresh)
    CustomSwipeToRefresh refresh;
    
    @BindView(R.id.swipe_refresh_layout_empty_view)
    CustomSwipeToRefresh swipeRefreshLayoutEmptyView;
    
    @BindView(R.id.zl_topbar)
    ZLTopBar zlTopBar;
    
    @BindView(R.id.lv_msg)
    ListView lvMsg;
    
    @BindView(R.id.im_empty_view)
    View emptyView;
    
    UrlActionRouter messageLinkHelper;
    MessageListAdapter messageAdapter;
    
    /**
     * Passed to the adapter for each row's refer link, whose tag holds the refer URL; only
     * non-empty http URLs open the book store page.
     */
    private View.OnClickListener bookLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String url = view.getTag().toString();
            if (!TextUtils.isEmpty(url) && DeviceUtils.isHttpUrl(url)) {
                // context is the inherited field that onCreate sets to this activity.
                Context ctx = context;
                ctx.startActivity(BookStoreActivity.newIntent(ctx, url));
            }
        }
    };
    
    
    //刷新消息中心
    private void refreshMessages() {
        // Until the first showMsgData call has created the adapter, pull-to-refresh does a full load.
        if (messageAdapter == null) {
            loadMessages();
            return;
        }
        // The presenter is null after onDestroy, so a refresh arriving then does nothing.
        if (presenter != null) {
            // This is an incremental fetch only; cached rows are not re-read first, unlike
            // loadMessages.
            presenter.fetchMessages();
        }
    }
    
    //清除所有消息
    private void cleanAllMessages() {
        // Removes every stored message of the current user; a negative result leaves the list as
        // shown.
        if (Message2.deleteByUser(UserSessionUtils.getUserId()) >= 0) {
            messageAdapter.clearMessages();
            updateEmptyState();
        }
    }
    
    //删除某条消息
    private void deleteMessageAt(int position, long timestamp) {
        // The stored row is matched by the message timestamp plus user id, not by its list
        // position.
        if (Message2.deleteByTimestamp(timestamp, UserSessionUtils.getUserId()) >= 0) {
            messageAdapter.removeMessageAt(position);
            // The containers only need switching when the last row is gone.
            if (messageAdapter.getCount() <= 0) {
                updateEmptyState();
            }
        }
    }
    
    
    //注册上下文菜单
    private void registerContextMenu() {
        // Every row gets the same single "delete" entry, so onContextItemSelected does not check
        // which item was chosen.
        lvMsg.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view,
                                            ContextMenu.ContextMenuInfo contextMenuInfo) {
                menu.add(Menu.NONE, Menu.NONE, Menu.NONE,
                        R.string.delete);
            }
        });
    }
    
    
    //停止刷新动画
    private void stopRefreshing() {
        // The visible container is the one that can be showing the spinner; the stop is posted to
        // that view's queue instead of running inline.
        final CustomSwipeToRefresh target;
        if (refresh.getVisibility() == View.VISIBLE) {
            target = refresh;
        } else {
            target = swipeRefreshLayoutEmptyView;
        }
        target.post(new Runnable() {
            @Override
            public void run() {
                target.setRefreshing(false);
            }
        });
    }
    
    //加载消息
    private void loadMessages() {
        if (presenter != null) {
            presenter.reloadMessages();
        }
    }
    
    //更新界面显示状态
    private void updateEmptyState() {
        // With zero rows, or no adapter yet, the empty-view container is shown and the top bar's
        // right text is hidden, so clear-all is offered only when rows exist; both spinners are
        // stopped in either branch.
        if (messageAdapter == null || messageAdapter.getCount() == 0) {
            refresh.setVisibility(View.GONE);
            refresh.setRefreshing(false);
            swipeRefreshLayoutEmptyView.setVisibility(View.VISIBLE);
            swipeRefreshLayoutEmptyView.setRefreshing(false);
            zlTopBar.rightText.setVisibility(View.GONE);
        } else {
            refresh.setVisibility(View.VISIBLE);
            refresh.setRefreshing(false);
            swipeRefreshLayoutEmptyView.setVisibility(View.GONE);
            swipeRefreshLayoutEmptyView.setRefreshing(false);
            zlTopBar.rightText.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void confirmDialogPositiveEvent(String tag) {
        // "clean_msgs" is the tag that onClick passes to showConfirmDialog; other tags go to the
        // base class.
        if (tag.contains("clean_msgs")) {
            cleanAllMessages();
        } else {
            super.confirmDialogPositiveEvent(tag);
        }
    }
    
    public void showToastMsg(String msg) {
    
    }
    
    @Override
    public void getDataError(String message) {
        // An error only stops the spinner; the list keeps whatever showMsgData last delivered.
        stopRefreshing();
    }
    
    @Override
    public void onBackPressed() {
        // The hardware back key goes through the top bar's back button, so it takes the same path
        // as tapping it.
        zlTopBar.backButton.performClick();
    }
    
    @Override
    public void onClick(View v) {
        // This listener is registered on the top bar in onCreate and is also the list's item
        // listener through the separate onItemClick.
        switch (v.getId()) {
            case R.id.atopbar_right_text:
                //防快速连续点击
                if (!ClickThrottle.isFastClick()) {
                    showConfirmDialog(null, getString(R.string.zl_r_8_27),
                            getString(R.string.alert_title_or_msg), getString(R.string.clean_all_msg),
                            "clean_msgs");
                }
                break;
            case R.id.back_bt:
                scrollToFinishActivity();
                break;
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position indexes the adapter; the row's timestamp identifies it in storage, and
        // returning false lets normal menu handling continue.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        Message2 msg = messageAdapter.getItem(info.position);
        deleteMessageAt(info.position, msg.getTimestamp());
        return false;
    }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before loading, because bookLinkClickListener and onItemClick read context.
        context = this;
        setContentView(R.layout.activity_message_center);
        messageLinkHelper = new UrlActionRouter(this);
        ButterKnife.bind(this);
        zlTopBar.setCenterTitle("消息中心");
        // The constructor calls setPresenter(this), which is the only way the presenter field gets
        // set.
        new MessageCenterPresenterImpl(this);
        zlTopBar.setOnClickListener(this);
        zlTopBar.setRightButtonText(getResources().getString(R.string.clean));
        refresh.setColorSchemeResources(R.color.accent);
        
        // Both containers use refreshMessages, so pulling on the empty view behaves the same as
        // pulling on the list.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshMessages();
            }
        });
        swipeRefreshLayoutEmptyView.setColorSchemeResources(R.color.accent);
        swipeRefreshLayoutEmptyView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshMessages();
            }
        });
        lvMsg.setOnItemClickListener(this);
        registerContextMenu();
        // The ListView also shows im_empty_view on its own when the adapter is empty, on top of
        // the container switching.
        lvMsg.setEmptyView(findViewById(R.id.im_empty_view));
        // The first load shows stored messages, then fetches new ones from the network.
        loadMessages();
        //重置消息提醒
        PrefsUtils.putInt(App.getInstance().getApplicationContext(), UserSessionUtils
                .getUserId() + "msgAlertCount", 0);
    }
    
    @Override
    public void onDestroy() {
        // Cancelling drops the pending fetch so its callbacks no longer reach this screen; the
        // null presenter turns later refresh calls into no-ops.
        if (presenter != null) {
            presenter.cancel();
        }
        presenter = null;
        super.onDestroy();
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The link is first offered to UrlActionRouter; only if the router does not handle it and
        // it is an http URL does the book store open, with "frommsg" set to true. Empty links do
        // nothing.
        Message2 message = messageAdapter.getItem(i);
        String link = message.getUrl();
        
        if (!TextUtils.isEmpty(link) && !messageLinkHelper.handleUrl(
                context, link)) {
            if (DeviceUtils.isHttpUrl(link)) {
                Intent intent = BookStoreActivity.newIntent(context, message
                        .getUrl());
                intent.putExtra("frommsg", true);
                context.startActivity(intent);
            }
        }
        
    }
    
    @Override
    public void showMsgData(List<Message2> messages) {
        stopRefreshing();
        // The first result creates the adapter and binds it to the list; later results swap its
        // list.
        if (messageAdapter == null) {
            messageAdapter = new MessageListAdapter(LayoutInflater.from(context), messages, bookLinkClickListener);
            lvMsg.setAdapter(messageAdapter);
            messageAdapter.notifyDataSetChanged();
        } else {
            messageAdapter.replaceMessages(messages);
        }
        // Runs after every delivery, including the stored list shown before the network reply.
        updateEmptyState();
    }
    
    @Override
    public void setPresenter(MessageCenterPresenter presenter) {
        this.presenter = presenter;
    }
    
    @Override
    public String getPageName() {
        // Fixed page name and code handed to BaseActivity callers.
        return "消息中心";
    }
    
    @Override
    public String getWkAnswerPageCode() {
        return "zlr8";
    }
    
}
