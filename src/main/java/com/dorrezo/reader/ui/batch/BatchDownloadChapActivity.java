/*
 * Shows a book's chapters in expandable groups, lets the user pick chapters, and then runs a
 * price-check, pay and download sequence through BatchDownloadPresenter. The presenter reports
 * back through the public callback methods here. Chapters first arrive in getChapterSuccess, which
 * creates the adapter, so the list, select-all and download controls do nothing useful before
 * that. A download click asks for order info; a zero price goes straight to paySuccess, otherwise
 * the order dialog's pay button calls payOrder2, and paySuccess starts downloadChapters2. The
 * adapter's selectedChapters list is the shared selection that the price, the button state and the
 * requested indexes are all derived from.
 */
package com.dorrezo.reader.ui.batch;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.api.response.OrderInfoResponse;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.ui.common.BaseCommonActivity;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.LogUtils;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.List;

/**
 * Registered as the adapter's GroupClickListener, so toggling a group recomputes the download
 * button from the current selection.
 */
public class BatchDownloadChapActivity extends BaseCommonActivity implements BatchDownAdapter.GroupClickListener {

    public static final String EXTRA_BOOK_ID = "bookId";
    /**
     * Created lazily by initOrderDialog on the first showOrderDialog call and null until then,
     * which is why paySuccess checks it before dismissing.
     */
    Dialog chapterDialog;
    LinearLayout lastTitleLayout;
    /**
     * Views inside the order dialog; payButton and priceText also carry the current order response
     * and the requested chapter indexes as view tags between showOrderDialog and the pay click.
     */
    TextView titleText, lastTitleText, wordsText, priceText, discountInfoText, discountPriceText, balanceText, payButton;
    @BindView(R.id.tv_select_all)
    public TextView tvSelectAll;
    @BindView(R.id.tv_download)
    public TextView tvDownload;
    @BindView(R.id.lv)
    public ExpandableListView lv;
    String bookId;
    Dialog tipDialog;
    BatchDownAdapter adapter;
    /**
     * Set in getChapterSuccess; chapterItems and chapterChunks are indexed in parallel with the
     * adapter's groups.
     */
    BatchDownloadPresenter.ChapterGroups groupData;
    BatchDownloadPresenter presenter;
    /**
     * True when a BookShelf2 row already exists for this book and user; while false, a successful
     * download inserts one.
     */
    boolean isDownloaded = false;
    boolean allSelected = false;
    /**
     * A Handler made with no Looper binds to the creating thread's looper, the main thread here;
     * payError posts message 1 so the tip dialog is shown from this handler.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                showTipDialog();
            }
        }
    };

    /**
     * 初始化支付对话框
     */
    private void initOrderDialog() {
        chapterDialog = new Dialog(context, R.style.dialog_myconfirm);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.dialog_orderinfo, null);

        ImageButton ibClose = (ImageButton) linearLayout.findViewById(R.id.ib_close);
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chapterDialog != null) {
                    chapterDialog.dismiss();
                }
            }
        });

        chapterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        chapterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        chapterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        lastTitleLayout = (LinearLayout) linearLayout.findViewById(R.id.ll_last_chapter);
        titleText = (TextView) linearLayout.findViewById(R.id.tv_first_title);
        lastTitleText = (TextView) linearLayout.findViewById(R.id.tv_last_title);
        wordsText = (TextView) linearLayout.findViewById(R.id.tv_words);
        priceText = (TextView) linearLayout.findViewById(R.id.tv_price);
        discountPriceText = (TextView) linearLayout.findViewById(R.id.tv_discount_price);
        discountInfoText = (TextView) linearLayout.findViewById(R.id.tv_discount_info);
        balanceText = (TextView) linearLayout.findViewById(R.id.tv_balance);
        payButton = (TextView) linearLayout.findViewById(R.id.tv_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both tags were set by showOrderDialog for the order currently displayed.
                OrderInfoResponse orderInfo = (OrderInfoResponse) payButton.getTag();
                String[] chapIndexArray = (String[]) priceText.getTag();
                if (orderInfo != null) {
                    // The order's own chapter list becomes the payment list, while the tagged
                    // request list goes to startPay as the chapters to download afterwards.
                    String[] orderChapIndexArray = new String[orderInfo.getChapterIndexes().size()];
                    orderChapIndexArray = orderInfo.getChapterIndexes().toArray(orderChapIndexArray);
                    startPay(orderChapIndexArray, chapIndexArray);
                } else {
                    ToastUtils.getInstance().showShortToast("支付失败");
                }
            }
        });

        linearLayout.setMinimumWidth(10000);
        Window window = chapterDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Bottom gravity anchors the dialog to the bottom of the screen; onWindowAttributesChanged
        // applies the edited attributes.
        wl.x = 0;
        wl.y = -1000;
        wl.gravity = Gravity.BOTTOM;
        chapterDialog.onWindowAttributesChanged(wl);
        chapterDialog.setCanceledOnTouchOutside(true);
        chapterDialog.setContentView(linearLayout);
    }

    private void initTipDialog(){
        tipDialog = new Dialog(context, R.style.dialog_myconfirm);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.dialog_order_fail, null);

        View btnView = linearLayout.findViewById(R.id.btn_ok);
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });

        linearLayout.setMinimumWidth(10000);
        Window window = tipDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = -1000;
        wl.gravity = Gravity.BOTTOM;
        tipDialog.onWindowAttributesChanged(wl);
        tipDialog.setCanceledOnTouchOutside(true);
        tipDialog.setContentView(linearLayout);
    }

    /**
     * Builds the tip dialog on first use and reuses it afterwards.
     */
    private void showTipDialog(){
        if(tipDialog == null){
            initTipDialog();
        }
        tipDialog.show();
    }

    private void showOrderDialog(OrderInfoResponse response, String[] chapIndexArray) {
        if (chapterDialog == null) {
            initOrderDialog();
        }
        // Tags must be set before show so the pay button reads this order and these indexes rather
        // than a previous one.
        payButton.setTag(response);
        priceText.setTag(chapIndexArray);
        bindOrderInfo(response);
        chapterDialog.show();
    }

    /**
     * A positive total shows the price-formatted label; a zero total is clickable only when
     * something is selected. For example, prices "5" and "0" give 5 and the price label, while a
     * selection of only "0" chapters gives the plain download label.
     */
    private void updateDownloadButton(int totalPrice){
        if(totalPrice > 0){
            tvDownload.setClickable(true);
            tvDownload.setText(String.format(getResources().getString(R.string.download_chapter), totalPrice));
        }else {
            if(adapter.selectedChapters.isEmpty()){
                tvDownload.setClickable(false);
                tvDownload.setText(getResources().getString(R.string.no_cache));
            }else {
                tvDownload.setClickable(true);
                tvDownload.setText(getResources().getString(R.string.download));
            }
        }
    }

    private void bindOrderInfo(OrderInfoResponse response){
        // The first title is shown whenever the list is non-empty; the last-title row appears only
        // with more than one title and a chapter count above 1. For example, titles [A, B, C] with
        // count "3" show A and C.
        if(response.getTitle() != null && !response.getTitle().isEmpty()){
            titleText.setText(response.getTitle().get(0));
            if(response.getTitle().size() > 1 && NumberUtils.toInt(response.getChaptersCount()) > 1){
                lastTitleLayout.setVisibility(View.VISIBLE);
                lastTitleText.setText(response.getTitle().get(response.getTitle().size() - 1));
            }else {
                lastTitleLayout.setVisibility(View.GONE);
                lastTitleText.setText("");
            }
        }
        wordsText.setText(response.getWords() + " 字");
        priceText.setText(response.getPrice() + " 逐浪币");
        // The two price strings are compared as text; when they match, the discount line is
        // hidden.
        if(response.getPrice().equals(response.getDiscountPrice())){
            discountInfoText.setVisibility(View.GONE);
            discountPriceText.setText("");
        }else {
            discountInfoText.setVisibility(View.VISIBLE);
            discountPriceText.setText(response.getDiscountPrice() + " 逐浪币");
            discountInfoText.setText(response.getDiscountInfo());
        }
        balanceText.setText(response.getBalance());
    }

    public static Intent newIntent(Context context, String bookId){
        Intent intent = new Intent(context, BatchDownloadChapActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        return intent;
    }

    /**
     * A missing or empty bookId finishes the activity.
     */
    private void readIntentExtras(){
        Intent intent = getIntent();
        if(intent.hasExtra(EXTRA_BOOK_ID)){
            bookId = intent.getStringExtra(EXTRA_BOOK_ID);
        }
        if(TextUtils.isEmpty(bookId)){
            finish();
        }
    }

    /**
     * Sums NumberUtils.toInt of each selected chapter's price string; for example "10", "0" and
     * "5" give 15.
     */
    private int calcTotalPrice(){
        int totalPrice = 0;
        for(int i = 0; i < adapter.selectedChapters.size(); i++){
            totalPrice += NumberUtils.toInt(adapter.selectedChapters.get(i).getPrice());
        }
        return totalPrice;
    }

    private void requestChapterList(){
        presenter.loadBookInfo(bookId);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the context field the dialogs are built with before any of them is created.
        context = this;
        setContentView(R.layout.activity_batch_chap);
        readIntentExtras();
        ButterKnife.bind(this);
        presenter = new BatchDownloadPresenter(this);
        // The shelf lookup decides isDownloaded; only books not yet on the shelf request book
        // info, whose success may clear the cached chapter list.
        List<BookShelf2> bookShelf = BookShelf2.findByBookAndUser(bookId, UserSessionUtils.getUserId());
        if(bookShelf.isEmpty()){
            isDownloaded = false;
            requestChapterList();
        }else {
            isDownloaded = true;
        }

        ibLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvLeftTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This loading dialog is dismissed by getChapterSuccess, getChapterFail or
        // downChapListFileError.
        showLoadingDialog("正在加载...", true);
        presenter.loadChapters(bookId);

        tvSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapter == null){
                    return;
                }
                // Flips the select-all state on each tap.
                allSelected = allSelected?false:true;
                int groupCount = adapter.getGroupCount();
                // The selection is cleared in both branches, so selecting all rebuilds it from
                // scratch and deselecting leaves it empty.
                adapter.selectedChapters.clear();
                int totalPrice = 0;
                if(allSelected){
                    for(int i = 0; i < groupCount; i++){
                        BatchDownAdapter.GroupItem groupItem = groupData.chapterItems.get(i);
                        List<ChapterResponse> itemChapters = groupData.chapterChunks.get(i);
                        // Groups already fully downloaded are left out of the selection.
                        if(!groupItem.isAllDownloaded()){
                            groupItem.setSelected(true);
                            for(int j = 0; j < itemChapters.size(); j++){
                                // The total adds every chapter's price in the group, but only
                                // chapters priced above zero and missing from ChapterCache join
                                // the selection. The cache key is i * 50 + j + 1, so group 2,
                                // child 3 checks "104".
                                int price = NumberUtils.toInt(itemChapters.get(j).getPrice());
                                totalPrice += price;
                                if(price > 0) {
                                    if(!ChapterCache.getInstance().hasChapter(bookId, String.valueOf(i * 50 + j + 1))){
                                        adapter.selectedChapters.add(itemChapters.get(j));
                                    }
                                }
                            }
                        }
                    }
                    tvSelectAll.setText("取消");
                } else {
                    for(int i = 0; i < groupCount; i++){
                        BatchDownAdapter.GroupItem groupItem = groupData.chapterItems.get(i);
                        if(!groupItem.isAllDownloaded())
                            groupItem.setSelected(false);
                    }
                    tvSelectAll.setText("全选");
                }
                adapter.notifyDataSetChanged();
                updateDownloadButton(totalPrice);
            }
        });
        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is null until the chapter groups load.
                if(adapter == null || adapter.selectedChapters.isEmpty()){
                    ToastUtils.getInstance().showShortToast("请先勾选章节");
                } else {
                    String[] chapIndexArray = new String[adapter.selectedChapters.size()];
                    for(int i = 0; i < adapter.selectedChapters.size(); i++){
                        // Uses each selected chapter's own index for the order request.
                        chapIndexArray[i] = String.valueOf(adapter.selectedChapters.get(i).getIndex());
                    }
                    // The "user_tag_order_info" tag lets cancelEvent cancel this order request
                    // when the loading dialog is cancelled.
                    showLoadingDialog("正在加载...", "user_tag_order_info", true);
                    presenter.requestOrderInfo(bookId, chapIndexArray);
                }
            }
        });

    }

    /**
     * Ignores the arguments and recomputes the total from the adapter's current selection.
     */
    @Override
    public void onGroupClick(int groupPositon, boolean allDownloaded) {
        updateDownloadButton(calcTotalPrice());
    }

    public void onItemClick(int groupPosition, int childPosition) {
        updateDownloadButton(calcTotalPrice());
    }

    private void startPay(String[] orderChapIndexArray, String[] downloadChapIndexArray) {
        LogUtils.getInstance().log("orderChapIndexArray:" + orderChapIndexArray + ";downloadChapIndexArray:" + downloadChapIndexArray);
        // The "user_tag_pay" tag routes a cancel of this loading dialog to cancelPayRequest.
        showLoadingDialog("正在加载...", "user_tag_pay", true);
        presenter.payOrder2(bookId, orderChapIndexArray, downloadChapIndexArray);
    }

    @Override
    public void cancelEvent(String userTag) {
        if (userTag == null) {
            return;
        }
        if (userTag.equalsIgnoreCase("user_tag_pay")) {
            LogUtils.getInstance().log("pay order loading dialog canceled!");
            presenter.cancelPayRequest();
        } else if (userTag.equalsIgnoreCase("user_tag_order_info")) {
            presenter.cancelOrderRequest();
        }
    }

    /**
     * When needUpdate is true, the cached chapter list for this book is removed.
     */
    public void loadBookInfoSuccess(Book book, boolean needUpdate) {
        if(needUpdate){
            LogUtils.getInstance().log("需要更新目录文件");
            ChapterCache.getInstance().removeChaptersList(bookId);
        }else {
            LogUtils.getInstance().log("不需要更新目录文件");
        }
    }

    public void loadBookInfoError() {

    }

    public void downloadChapterSuccess(String[] chapIndexArray, OrderInfoResponse orderResponse) {
        // A null order response means the download succeeded; a non-null one is handled as a
        // failure.
        if(orderResponse == null){
            if(!isDownloaded) {
                List<Book> list = Book.queryByBookId(bookId);
                if (!list.isEmpty()) {
                    // Adds a shelf entry only if the book has a Book row; both timestamps are in
                    // seconds.
                    BookShelf2 bookShelf = BookShelf2.create(LongParseUtils.parseStringToLong(UserSessionUtils.getUserId()),
                            bookId, 0L, System.currentTimeMillis() / 1000, System.currentTimeMillis() / 1000, 2L);
                    BookShelf2.insert(bookShelf);
                }
            }
            tvDownload.setText(getResources().getString(R.string.no_cache));
            tvDownload.setClickable(false);
            // Resets the selection, select-all state and button so the user starts a fresh
            // selection.
            adapter.selectedChapters.clear();
            allSelected = false;
            int groupCount = adapter.getGroupCount();
            for(int i = 0; i < groupCount; i++){
                BatchDownAdapter.GroupItem groupItem = groupData.chapterItems.get(i);
                // Each group not yet marked complete is rechecked chapter by chapter against
                // ChapterCache, stopping at the first missing one.
                if(!groupItem.isAllDownloaded()) {
                    groupItem.setSelected(false);
                    List<ChapterResponse> itemChapters = adapter.getGroup(i);
                    boolean allDownloaded = true;
                    for (int j = 0; j < itemChapters.size(); j++) {
                        if (!ChapterCache.getInstance().hasChapter(bookId, String.valueOf(itemChapters.get(j).getIndex()))) {
                            allDownloaded = false;
                            break;
                        }
                    }
                    groupItem.setAllDownloaded(allDownloaded);
                }
            }
            tvSelectAll.setText("全选");
            adapter.notifyDataSetChanged();
        }else {
            downloadChapterError();
        }
    }

    /**
     * The final setClickable(true) overrides the unclickable state updateDownloadButton sets for
     * an empty selection.
     */
    public void downloadChapterError() {
        ToastUtils.getInstance().showShortToast("下载失败");
        updateDownloadButton(calcTotalPrice());
        tvDownload.setClickable(true);
    }

    public void downChapListFileError() {
        pdDismisLoadingDialog();
        ToastUtils.getInstance().showShortToast("加载目录失败");
    }

    /**
     * With the chapter list file in place, the groups are loaded and delivered to
     * getChapterSuccess.
     */
    public void downChapListFileSuccess() {
        presenter.loadChapterGroups(bookId);
    }

    /**
     * Replaces the adapter on every delivery and expands the first group.
     */
    public void getChapterSuccess(BatchDownloadPresenter.ChapterGroups groupData) {
        pdDismisLoadingDialog();
        this.groupData = groupData;
        adapter = new BatchDownAdapter(this, bookId, groupData.chapterChunks, groupData.chapterItems, this);
        lv.setAdapter(adapter);
        lv.expandGroup(0);
    }

    public void getChapterFail() {
        pdDismisLoadingDialog();
    }

    /**
     * Code 0 shows a failure toast, 204 shows the tip dialog through the handler, and 205
     * continues as a payment success into the download; any other code only closes the loading
     * dialog.
     */
    public void payError(int errorCode, String[] downloadChapIndexArray) {
        pdDismisLoadingDialog();
        //购买失败
        if (errorCode == 0) {
            ToastUtils.getInstance().showShortToast("购买失败");
        }else if(errorCode == 204){
            messageHandler.sendEmptyMessage(1);
        }else if(errorCode == 205){
            paySuccess(errorCode, downloadChapIndexArray);
        }
    }

    /**
     * The download button stays unclickable until downloadChapterSuccess or downloadChapterError
     * resets it.
     */
    public void paySuccess(Integer payCode, String[] downloadChapIndexArray) {
        if (chapterDialog != null) {
            if (chapterDialog.isShowing()) {
                chapterDialog.dismiss();
            }
        }
        pdDismisLoadingDialog();
        tvDownload.setText("正在下载...");
        tvDownload.setClickable(false);
        presenter.downloadChapters2(bookId, downloadChapIndexArray);
    }

    public void orderInfoSuccess(OrderInfoResponse response, String[] selectedChapterIndexes) {
        pdDismisLoadingDialog();
        // The price string is parsed with NumberUtils.toInt; a zero price skips the order dialog
        // and downloads right away.
        int price = NumberUtils.toInt(response.getPrice());
        if(price == 0){
            LogUtils.getInstance().log("订单价格为0，下载章节:" + selectedChapterIndexes);
            paySuccess(0, selectedChapterIndexes);
        } else {
            showOrderDialog(response, selectedChapterIndexes);
            LogUtils.getInstance().log("订单价格:" + price + ";请求章节:" + selectedChapterIndexes + ";订单章节:" + response.getChapterIndexes());
        }
    }


    /**
     * The presenter reports a free order here, and the download starts without a payment step.
     */
    public void orderInfoFree(String[] selectedChapterIndexes) {
        paySuccess(0, selectedChapterIndexes);
    }

    public void orderInfoError() {
        pdDismisLoadingDialog();
    }
}
