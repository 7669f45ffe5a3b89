/*
 * Builds a bottom-anchored share card for a quoted passage or a chapter and can render that card
 * to an image file. newInstance packs the arguments, onCreate unpacks them, onCreateView inflates
 * and wires the views, and onActivityCreated looks up the Book and fills the card, including an
 * invite QR code. Both save actions go through generateImage, which shows a loading dialog and
 * starts a worker thread. That thread draws contentLayout into a bitmap, writes the file and posts
 * message 1 or 2 to the handler. The handler closes the loading dialog and then either announces
 * the saved file or opens a tip dialog.
 */
package com.dorrezo.reader.ui.read.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.share.ShareHelper;
import com.dorrezo.reader.ui.dialogFragment.LoadingDialogFragment;
import com.dorrezo.reader.ui.dialogFragment.XmlViewDialogFragment;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.utils.BitmapUtils2;
import com.dorrezo.reader.utils.ClipboardUtils;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.TimeUtils;
import com.dorrezo.reader.utils.ToastUtils;

import lib.qrcode.core.util.QrCodeEncoder;

import java.io.File;
import java.util.List;
import java.util.Random;

public class ShareDialog extends DialogFragment {

    View rootView;
    TextView titleView;
    TextView priceView;
    TextView dateView;
    TextView sourceView;
    TextView bookNameView;
    TextView fromView;
    TextView giftView;
    TextView shareTitleView;
    TextView inviteHintView;
    TextView chapterView;
    TextView inviteTipView;
    TextView copyView;
    TextView saveView;
    ImageView qrImageView;
    ImageView codeImageView;
    Button cancelButton;
    Button saveButton;
    LinearLayout contentLayout;
    /**
     * Fixed target under the storage root used by the save button; generateImage receives this
     * File itself as the output path.
     */
    File saveDir = new File(StoragePaths.ROOT_PATH, "dorrezo");
    Book book;
    /**
     * Set by onSaveClick; the handler's message 1 reads it after the background write to show its
     * folder and trigger a media scan.
     */
    File imageFile;
    LinearLayout closeLayout;

    /**
     * Gates onSaveClick: with no callback set, or when canSave returns false, the save view does
     * nothing.
     */
    ShareCallback shareCallback;
    String bookId;
    String selectText;
    String inviteCode;
    String chapterTitle;
    boolean isChapter;

    /**
     * Shared with the handler, which dismisses it once the worker thread reports back.
     */
    LoadingDialogFragment loadingDialog;

    /**
     * Builds a path of the form zl<today-start seconds>_<digit>.jpg in the app's external
     * "picture" directory, then starts the background save that ends in message 1.
     */
    private void onSaveClick(View v) {
        try {
            if (shareCallback != null) {
                if (shareCallback.canSave()) {
                    // A new Random with seed 20 is created on every click, so nextInt(10) returns
                    // the same digit each time and the name repeats within a day; saveBitmap
                    // deletes any existing file before writing.
                    Random random = new Random(20);
                    String picPath = getContext().getExternalFilesDir("picture")
                            .getAbsolutePath()
                            + "/";
                    imageFile =
                            new File(
                                    picPath,
                                    "zl"
                                            + TimeUtils.getTodayStartSeconds()
                                            + "_"
                                            + random.nextInt(10)
                                            + ".jpg");

                    generateImage(imageFile, true);
                }
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * The no-argument constructor binds this handler to the Looper of the thread that builds the
     * fragment. saveBitmap runs on a worker thread and sends what=1 or what=2 here, so the dialog
     * and toast calls run on that thread.
     */
    @android.annotation.SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Runs before the switch for both messages, so the loading dialog opened by
            // generateImage closes on either path.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            switch (msg.what) {
                // Message 1 comes from onSaveClick: a toast shows the parent folder, then a
                // media-scan broadcast lets other apps see the new file.
                case 1:
                    if (imageFile != null && imageFile.exists()) {
                        ToastUtils.getInstance()
                                .showShortToast(
                                        "图片已保存在"
                                                + imageFile
                                                .getAbsoluteFile()
                                                .getParentFile()
                                                .getAbsolutePath());
                        Intent intent =
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(imageFile);
                        intent.setData(uri);
                        getContext().sendBroadcast(intent);
                    }

                    break;
                // Message 2 comes from the save button; any tip dialog already under the same tag
                // is dismissed first, so only one is shown.
                case 2:
                    XmlViewDialogFragment tipDialog = (XmlViewDialogFragment) getActivity().getSupportFragmentManager()
                                    .findFragmentByTag("user_tag_book_mark_share");
                    if (tipDialog != null) {
                        tipDialog.dismiss();
                    }
                    XmlViewDialogFragment.newInstanceWithImages(R.layout.dialog_book_share, null, null, null, null, "user_tag_book_mark_share",
                            true, R.style.CommonDialogStyle).show(getActivity().getSupportFragmentManager(), "user_tag_book_mark_share");
                    break;
            }
        }
    };

    private void onCloseClick(View v) {
        dismiss();
    }


    /**
     * Stores each argument under the key that onCreate reads back; because they travel as fragment
     * arguments, a recreated fragment gets the same values.
     */
    public static ShareDialog newInstance(boolean isChapter,String bookId,String selectText ,String inviteCode,String chapterHeader) {
        ShareDialog shareDialog = new ShareDialog();
        Bundle bd = new Bundle();
        bd.putString("bookId",bookId);
        bd.putString("selectText",selectText);
        bd.putString("inviteCode",inviteCode);
        bd.putString("chapterTitle",chapterHeader);
        bd.putBoolean("isChapter", isChapter);
        shareDialog.setArguments(bd);
        return shareDialog;
    }

    /**
     * Reuses a loading dialog registered under "dialog_loading" or creates one, then makes it
     * non-cancelable. It shows the dialog only if it is not already added, then starts a plain
     * thread for saveBitmap.
     */
    private void generateImage(File imageFile, boolean updateHint) {
        loadingDialog = (LoadingDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("dialog_loading");
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogFragment.newInstance("生成图片中...", "dialog_loading");
        } else {
            loadingDialog.dismiss();
        }
        loadingDialog.setCancelable(false);
        if (!loadingDialog.isAdded()) {
            loadingDialog.show(getActivity().getSupportFragmentManager(), "dialog_loading");
        }
        new Thread(() -> saveBitmap(imageFile, updateHint)).start();
    }

    /**
     * 把一个View转换成图片
     */
    public static Bitmap viewToBitmap(View view) {
        // The bitmap takes the view's current laid-out size, so the view must already be measured;
        // a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        // Paints the view's background first, or white when it has none, so transparent parts of
        // the view come out white in the image.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }


    /**
     * Runs on the worker thread: it removes an old file, draws contentLayout, writes it as PNG and
     * tells the handler what to do next (updateHint true sends 1, false sends 2).
     */
    private void saveBitmap(File file, boolean updateHint) {
        if (file.exists())
            file.delete();

        Bitmap bitmap = viewToBitmap(contentLayout);
        BitmapUtils2.saveBitmapAsPng(bitmap, file.getAbsolutePath());
        // The bitmap is recycled once the write returns, because it is needed only for the file.
        bitmap.recycle();

        if (updateHint) {
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    private void onInviteClick(View v) {
        Intent intent = WebStoreNavigator.getInstance().createUrlIntent(getContext(), NetworkUtils.UrlConstants.INVITE_URL);
        startActivity(intent);
    }

    private void onGiftClick(View v) {
        Intent intent = WebStoreNavigator.getInstance().createUrlIntent(getContext(), NetworkUtils.UrlConstants.INVITE_URL);
        startActivity(intent);
    }

    private void onCopyClick(View v) {
        ToastUtils.getInstance().showShortToast("已复制，快去分享或者奖金币");
        // Copies the invite code taken from the arguments, not the text currently in copyView.
        ClipboardUtils.copyText(inviteCode);
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * Writes the card to saveDir and, through message 2, opens the tip dialog instead of showing
     * the saved-path toast.
     */
    private void onSaveButtonClick(View v) {
        generateImage(saveDir, false);
    }


    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    /**
     * 显示邀请码
     */
    public void showInviteCode(String inviteCode) {
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // from the drawable's minimum size first.
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.btn_copy_selector);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        copyView.setText(inviteCode);
        copyView.setCompoundDrawables(null, null, drawable, null);
        copyView.setCompoundDrawablePadding((int) getContext().getResources().getDimension(R.dimen.dp_8));

        // The prefix is exactly 12 characters, so the bold and colour spans from index 12 to the
        // end cover only the invite code; a code "ABC" gives a 15-character text styled over
        // 12–15.
        String text = "App内搜索邀请码，输入" + inviteCode;
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 12, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(0xffee4433), 12, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        inviteHintView.setText(ss);
        // Appends &icode=<code> to the book's share URL and encodes the result as a QR bitmap at
        // size 200, passing the launcher icon and the remaining options to the encoder.
        Bitmap qrcode = QrCodeEncoder.createQrCode(ShareHelper.bookShareUrl(bookId) + "&icode=" + inviteCode,
                200, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher), 0.2f, "0", 0xff937c64, 0);
        codeImageView.setImageBitmap(qrcode);
    }

    /**
     * Runs after onCreateView, so every view field is already set. With an empty bookId, or no
     * Book matching it, the dialog is dismissed before anything is filled in. Otherwise the first
     * matching Book supplies the name and cover.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        Dialog dialog = getDialog();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.windowAnimations = R.style.style_read_dialog_fragment_animation;
        if (TextUtils.isEmpty(bookId)) {
            dismiss();
            return;
        }
        List<Book> list = Book.queryByBookId(bookId);
        if (list.isEmpty()) {
            dismiss();
            return;
        }

        book = list.get(0);

        // These three header views show the day of the month, the month in Chinese and the year,
        // whatever their field names suggest.
        titleView.setText(TimeUtils.getDayOfMonth());
        priceView.setText(TimeUtils.getChineseMonth());
        dateView.setText(TimeUtils.getYear());
        sourceView.setText(selectText);
        fromView.setText("/引自  " + chapterTitle);
        bookNameView.setText(book.name());
        // The book cover goes into qrImageView, while showInviteCode puts the generated QR code
        // into codeImageView.
        GlideImageUtils.loadImageWithPlaceholderNoCache(book.getCoverUrl(), qrImageView, R.mipmap.ic_default_book_cover, R.mipmap.ic_default_book_cover);
        showInviteCode(inviteCode);

        // A chapter share shows the book title in brackets plus the chapter line and hides the
        // quote source. A quote share shows a fixed heading and the source line instead.
        if (isChapter) {
            shareTitleView.setText("《" + book.name() + "》");
            chapterView.setVisibility(View.VISIBLE);
            fromView.setVisibility(View.GONE);
        } else {
            shareTitleView.setText("书摘分享");
            chapterView.setVisibility(View.GONE);
            fromView.setVisibility(View.VISIBLE);
        }
        // The chapter text is set in both cases; only its visibility differs.
        chapterView.setText(chapterTitle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be made through newInstance; without arguments, getArguments returns
        // null and these reads throw.
        Bundle savedArgs = getArguments();
        bookId = savedArgs.getString("bookId");
        selectText = savedArgs.getString("selectText");
        inviteCode = savedArgs.getString("inviteCode");
        chapterTitle = savedArgs.getString("chapterTitle");
        isChapter = savedArgs.getBoolean("isChapter");
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requested before the content is attached, which Android requires for window features, so
        // the dialog has no title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.dialog_share,container);

        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        // contentLayout is the area that saveBitmap later renders into the image.
        contentLayout = (LinearLayout) rootView.findViewById(R.id.share_content_layout);
        priceView = (TextView) rootView.findViewById(R.id.tv_price);
        dateView = (TextView) rootView.findViewById(R.id.tv_date);
        sourceView = (TextView) rootView.findViewById(R.id.tv_source);
        fromView = (TextView) rootView.findViewById(R.id.tv_from);

        inviteHintView = (TextView) rootView.findViewById(R.id.tv_invite_hint);
        chapterView = (TextView) rootView.findViewById(R.id.tv_chapter);
        bookNameView = (TextView) rootView.findViewById(R.id.tv_bookname);
        shareTitleView = (TextView) rootView.findViewById(R.id.tv_share_title);
        codeImageView = (ImageView) rootView.findViewById(R.id.iv_code);
        saveView = (TextView) rootView.findViewById(R.id.read_book_mark_save);

        inviteTipView = (TextView) rootView.findViewById(R.id.tv_invite_tip);
        inviteTipView.setOnClickListener(v -> onInviteClick(v));
        // Indexes 15 to 21 cover the final "100奖金币" part of this 21-character string.
        SpannableString s = new SpannableString("每成功邀请1位用户兑换，可获得100奖金币");
        s.setSpan(new ForegroundColorSpan(0xffee4433), 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        inviteTipView.setText(s);

        giftView = (TextView) rootView.findViewById(R.id.tv_gift);
        giftView.setOnClickListener(v -> onGiftClick(v));
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_more);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        String text = "还能给心爱的书送花哦～";
        SpannableString ss = new SpannableString(text);
        // Indexes 7 to 9 cover "送花" in the 11-character string.
        ss.setSpan(new ForegroundColorSpan(0xffee4433), 7, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        giftView.setText(ss);
        giftView.setCompoundDrawables(null, null, drawable, null);
        giftView.setCompoundDrawablePadding((int) getContext().getResources().getDimension(R.dimen.dp_12));

        copyView = (TextView) rootView.findViewById(R.id.tv_copy);
        copyView.setOnClickListener(v -> onCopyClick(v));
        qrImageView = (ImageView) rootView.findViewById(R.id.iv_qr_code);
        closeLayout = (LinearLayout) rootView.findViewById(R.id.share_close_layout);

        closeLayout.setOnClickListener(v -> onCancelClick(v));
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        saveButton = (Button) rootView.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(v -> onSaveButtonClick(v));

        // saveView leads to onSaveClick, which checks the callback and ends in message 1;
        // saveButton leads to onSaveButtonClick, which ends in message 2.
        saveView.setOnClickListener(v -> onSaveClick(v));
        cancelButton.setOnClickListener(v -> onCloseClick(v));

        // A transparent background and zero decor padding let the layout reach the screen edges;
        // bottom gravity with full width anchors it along the bottom.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM; // 显示在底部
        params.width = ViewGroup.LayoutParams.MATCH_PARENT; // 设置Dialog的宽度铺满
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        return rootView ;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs after the dialog window exists, so the display's full pixel width is applied to the
        // showing window, while the height stays as set in onCreateView.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().
                getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
    }

    /**
     * The host decides through this whether onSaveClick may save; only canSave's result is read.
     */
    public interface ShareCallback {

        boolean canSave();

    }

}
