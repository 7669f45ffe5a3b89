/*
 * Builds a dialog from a layout resource and decides how to wire it by testing which substrings
 * the userTag string contains. The factory methods pack the layout id, text and image id arrays,
 * strings, flags and theme into the arguments bundle, and onCreate unpacks them into fields.
 * onCreateView inflates the layout, fills or hides views and binds click handlers for the matching
 * tag, and onStart then sizes and places the window for that tag. Most clicks report to
 * XmlViewDialogListener, either as the tag alone or as the tag joined by a comma to an option
 * number or a view id, and then close the dialog through dismissSafely. onAttach picks up the
 * host's listeners and activity, and onDetach clears them.
 */
package com.dorrezo.reader.ui.dialogFragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.utils.ClickThrottle;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.Md5Utils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.NetworkUtils.UrlConstants;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.io.File;

/**
 * 按布局资源和 userTag 构建的通用弹窗
 */

public class XmlViewDialogFragment extends DialogFragment {

    /**
     * Receives click results. It comes from setListener or, if that was not called, from the
     * attaching context, which must then implement it.
     */
    XmlViewDialogListener listener;
    /**
     * Optional receiver for the shelf pop image click. It is only taken from the context when no
     * listener was set before attach.
     */
    XmlViewDialogAdListener adListener;
    /**
     * Host activity captured in onAttach. dismissSafely, the refuse handler and the agreement link
     * spans all read it.
     */
    private Activity activity;
    private int layoutResId;
    private String userTag;
    /**
     * Read with a default of true when the argument is missing, and applied through setCancelable
     * in onCreateView.
     */
    private boolean cancelable;
    /**
     * Neither factory method here puts the edittext_ids key, so with these factories this stays
     * null and onConfirmClick takes its tag-only branch.
     */
    private int[] editTextIds;
    /**
     * Paired by index with textViewStrings: entry i names the TextView that receives string i. The
     * long-click tags reserve the last two entries.
     */
    private int[] textViewIds;
    /**
     * Paired by index with imgUrls in the generic branch of onCreateView, so imgUrls needs at
     * least as many entries.
     */
    private int[] imgIds;
    private String[] textViewStrings;
    /**
     * For the limit-free tag, index 0 is the image to load and index 1 is the value passed on when
     * that image is tapped.
     */
    private String[] imgUrls;
    /**
     * Style resource passed to setStyle together with STYLE_NO_TITLE.
     */
    int themeId;
    /**
     * Visibility flags applied after every tag branch in onCreateView. isLocalBook hides the batch
     * download, praise and compose rows, isGuard hides change source, and a false
     * isDownloadAllChapter hides batch download.
     */
    boolean isLocalBook;
    boolean isGuard;
    boolean isDownloadAllChapter;
    /**
     * Inflated layout, kept so that onConfirmClick and the bind helpers can look up child views
     * after onCreateView returns.
     */
    private View rootView;


    /**
     * Call this before the fragment attaches so the listener takes precedence over the context in
     * onAttach. onDetach sets it back to null.
     */
    public void setListener(XmlViewDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Share option handlers report the tag and a fixed number. For example, tag
     * user_tag_book_share with option 3 sends "user_tag_book_share,3" and then dismisses. listener
     * is called without a null check, so one must be attached.
     */
    private void onOption3Click(View view) {
        listener.XmlViewDialogEventString(userTag + "," + 3);
        dismissSafely();
    }

    private void onOption2Click(View view) {
        listener.XmlViewDialogEventString(userTag + "," + 2);
        dismissSafely();
    }

    private void onOption4Click(View view) {
        listener.XmlViewDialogEventString(userTag + "," + 4);
        dismissSafely();
    }
    private void onOption5Click(View view) {
        listener.XmlViewDialogEventString(userTag + "," + 5);
        dismissSafely();
    }

    /**
     * Dismisses first, then passes the fixed limit-free tag and imgUrls[1] as a one-element array.
     * imgUrls therefore needs at least two entries for this tag.
     */
    private void onLimitFreeEditClick(View view) {
        dismissSafely();
        if (listener != null) {
            listener.XmlViewDialogEditEventString("user_tag_limit_free",new String[]{imgUrls[1]});
        }
    }
    /**
     * Close button of the limit-free dialog. It reports the fixed tag "user_tag_limit_free" rather
     * than userTag.
     */
    private void onLimitFreeClick(View view) {
        dismissSafely();
        if (listener != null) {
            listener.XmlViewDialogEventString("user_tag_limit_free");
        }
    }

    /**
     * Back button of the invite dialog: it only dismisses and reports nothing.
     */
    private void onOpenInviteClick(View view) {
        dismissSafely();

    }

    /**
     * Reports userTag unchanged, then dismisses. listener must be non-null.
     */
    private void onAdOpenPrimeClick(View view) {
        listener.XmlViewDialogEventString(userTag);
        dismissSafely();
    }

    private void onAdOpenPrimeCloseClick(View view) {
        dismissSafely();
    }


    /**
     * Three-state value read only when the tag contains user_tag_commend_book. It is -1 when
     * logged out or never set, 1 for true and 0 for false.
     */
    int commendFlag = -1;

    /**
     * Takes effect only when called before onCreateView. The login check overrides the argument,
     * so a logged-out user always gets -1.
     */
    public void setCommendFlag(boolean b) {
        if (!UserSessionUtils.isLoggedIn()) {
            commendFlag = -1;
        } else {
            commendFlag = b ? 1 : 0;
        }
    }

    /**
     * Factory for text-only dialogs. It stores no image ids, urls or flags, so in onCreate those
     * arrays come out null and the three flags false.
     */
    public static XmlViewDialogFragment newInstance(int rootResId, int[] textViewIds,
                                                    String[] textViewStrings, String userTag,
                                                    boolean cancel, int themeId) {
        XmlViewDialogFragment xmlViewDialogFragment = new XmlViewDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("rootResId", rootResId);
        bundle.putIntArray("textview_ids", textViewIds);
        bundle.putStringArray("textview_strings", textViewStrings);
        bundle.putBoolean("cancel", cancel);
        bundle.putString("usertag", userTag);
        bundle.putInt("themeid", themeId);
        xmlViewDialogFragment.setArguments(bundle);
        return xmlViewDialogFragment;
    }

    /**
     * Equivalent to newInstanceWithOptions with isLocalBook and isGuard false and
     * isDownloadAllChapter true, so the flag check in onCreateView does not hide the batch
     * download row.
     */
    public static XmlViewDialogFragment newInstanceWithImages(int rootResId, int[] textViewIds,
                                                              String[] textViewStrings,
                                                              int[] imgIds, String[] imgUrls,
                                                              String userTag, boolean cancel,
                                                              int themeId) {
        return newInstanceWithOptions(rootResId, textViewIds,
                textViewStrings, imgIds, imgUrls,
                userTag, cancel, themeId,
                false, false, true);
    }

    /**
     * Values go into the arguments bundle, which the framework restores when it re-creates the
     * fragment. Every key written here must match the key that onCreate reads.
     */
    public static XmlViewDialogFragment newInstanceWithOptions(int rootResId, int[] textViewIds,
                                                               String[] textViewStrings,
                                                               int[] imgIds, String[] imgUrls,
                                                               String userTag, boolean cancel,
                                                               int themeId, boolean isLocalBook,
                                                               boolean isGuard,
                                                               boolean isDownloadAllChapter) {
        XmlViewDialogFragment xmlViewDialogFragment = new XmlViewDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("rootResId", rootResId);
        bundle.putIntArray("textview_ids", textViewIds);
        bundle.putStringArray("textview_strings", textViewStrings);
        bundle.putIntArray("img_ids", imgIds);
        bundle.putStringArray("img_urls", imgUrls);
        bundle.putBoolean("cancel", cancel);
        bundle.putString("usertag", userTag);
        bundle.putInt("themeid", themeId);
        bundle.putBoolean("isLocalBook", isLocalBook);
        bundle.putBoolean("isDownloadAllChapter", isDownloadAllChapter);
        bundle.putBoolean("isGuard", isGuard);
        xmlViewDialogFragment.setArguments(bundle);
        return xmlViewDialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener set through setListener before attach takes precedence. The context is then
        // not inspected for listeners, so adListener keeps whatever it held; the activity is kept
        // either way, since dismissSafely only dismisses when activity is non-null.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (listener != null) {
            return;
        }
        // adListener is assigned before the listener check, so it is set even when the exception
        // below is thrown.
        if (context instanceof XmlViewDialogAdListener) {
            adListener = (XmlViewDialogAdListener) context;
        }
        if (context instanceof XmlViewDialogListener) {
            listener = (XmlViewDialogListener) context;
        } else {
            // With no listener set beforehand, a context that does not implement
            // XmlViewDialogListener makes attachment fail here.
            throw new RuntimeException(
                    context.toString() + " must implement XmlViewDialogInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no arguments were set, the fields keep their defaults: layoutResId 0, null tag and
        // arrays, false flags.
        if (getArguments() != null) {
            layoutResId = getArguments().getInt("rootResId");
            userTag = getArguments().getString("usertag");
            cancelable = getArguments().getBoolean("cancel", true);
            editTextIds = getArguments().getIntArray("edittext_ids");
            textViewIds = getArguments().getIntArray("textview_ids");
            imgIds = getArguments().getIntArray("img_ids");
            textViewStrings = getArguments().getStringArray("textview_strings");
            imgUrls = getArguments().getStringArray("img_urls");
            themeId = getArguments().getInt("themeid");
            isLocalBook = getArguments().getBoolean("isLocalBook");
            isDownloadAllChapter = getArguments().getBoolean("isDownloadAllChapter");
            isGuard = getArguments().getBoolean("isGuard");
        }
        // setStyle has to run before the dialog is built. A missing themeid argument gives themeId
        // 0, which leaves the theme choice to the style alone.
        setStyle(DialogFragment.STYLE_NO_TITLE, themeId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCancelable(cancelable);
        rootView = inflater.inflate(layoutResId, container, false);
        // Wraps the layout in a FrameLayout so that a night-mode overlay can be stacked on top of
        // it.
        FrameLayout contentView = new FrameLayout(getContext());
        contentView.addView(rootView);

        if (ReadSettings.getInstance().isNightMode()) {
            // Added after rootView with FrameLayout's default match-parent size, this empty layout
            // draws over the whole content and tints it with half_transparent.
            LinearLayout layout = new LinearLayout(getContext());
            layout.setBackgroundColor(getResources().getColor(R.color.half_transparent));
            contentView.addView(layout);
        }

        // Branches are tested in order with contains, so a tag matching several patterns takes
        // only the first. userTag must be non-null here, in onStart and in onDismiss.
        if (userTag.contains("user_tag_limit_free")) {
            ImageView iv = rootView.findViewById(R.id.iv_limit_free);
            ImageButton ib = rootView.findViewById(R.id.ib_cancel);
            // The image loads only when imgUrls[0] is non-empty; both click handlers are bound
            // either way.
            if (!TextUtils.isEmpty(imgUrls[0])) {
                GlideImageUtils.loadImageFromUrl(imgUrls[0], iv);
            }
            iv.setOnClickListener(v -> onLimitFreeEditClick(v));
            ib.setOnClickListener(v -> onLimitFreeClick(v));
        } else if (userTag.contains("USER_TAG_info_user_agreement")) {
            TextView tvContent = rootView.findViewById(R.id.tv_content);
            // LinkMovementMethod makes the ClickableSpans built by buildAgreementText respond to
            // taps. The transparent highlight color hides the pressed-link background.
            tvContent.setText(buildAgreementText(activity.getString(R.string.user_agreement_info)));
            tvContent.setHighlightColor(Color.TRANSPARENT);
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            rootView.findViewById(R.id.ll_agree).setOnClickListener(v -> onAgreementAcceptClick(v));
            rootView.findViewById(R.id.ll_refuse).setOnClickListener(v -> onAgreementRefuseClick(v));
        } else if (userTag.contains("USER_TAG_user_agreement")) {
            View llTop = rootView.findViewById(R.id.ll_top);
            // Sets the top container to 80% of the screen height, truncated: on a 1900 px tall
            // screen that gives 1520 px.
            llTop.getLayoutParams().height = (int) (getResources().getDisplayMetrics().heightPixels * 0.8);
            TextView tvContent = rootView.findViewById(R.id.tv_content_a);
            TextView tvContentB = rootView.findViewById(R.id.tv_content_b);
            tvContent.setText(buildAgreementText(activity.getString(R.string.user_agreement_tip)));
            tvContent.setHighlightColor(Color.TRANSPARENT);
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContentB.setText(buildUserAgreementText(activity.getString(R.string.user_agreement)));
            tvContentB.setHighlightColor(Color.TRANSPARENT);
            tvContentB.setMovementMethod(LinkMovementMethod.getInstance());
            rootView.findViewById(R.id.tv_back).setOnClickListener(v -> onUserAgreementDeclineClick(v));
            rootView.findViewById(R.id.tv_agree).setOnClickListener(v -> onUserAgreementAcceptClick(v));
        } else if (userTag.contains("user_tag_shelf_pop")) {
            // textViewStrings[0] is MD5-hashed to name a cached file "<hash>.sp" in the ad image
            // directory. If the file exists, textViewStrings[1] is stored as the tag_url view tag,
            // so two entries are needed; if it is missing, nothing loads and no handlers are
            // bound.
            if (textViewStrings.length > 0) {
                String fileName = Md5Utils.getInstance().md5String(textViewStrings[0]);
                File file = new File(StoragePaths.AD_IMAGE_DIR, fileName + ".sp");
                if (file.exists()) {
                    rootView.findViewById(R.id.iv_shelf_pop).setTag(R.id.tag_url, textViewStrings[1]);
                    GlideImageUtils.loadFileImage(file, (ImageView) rootView.findViewById(R.id.iv_shelf_pop));
                    rootView.findViewById(R.id.iv_shelf_pop).setOnClickListener(v -> onShelfPopImageClick(v));
                    rootView.findViewById(R.id.ib_cancel).setOnClickListener(v -> onShelfPopCloseClick(v));
                }
            }
        } else if (userTag.contains("USER_TAG_open_invite")) {
            // The copy button reports userTag, the close button and the back button only dismiss,
            // and textViewStrings[0] is shown inside a fixed label in tv_msg.
            rootView.findViewById(R.id.tv_copy).setOnClickListener(v -> onInviteCopyClick(v));
            rootView.findViewById(R.id.ib_cancel).setOnClickListener(v -> onInviteCloseClick(v));
            rootView.findViewById(R.id.tv_back).setOnClickListener(v -> onOpenInviteClick(v));
            ((TextView) this.rootView.findViewById(R.id.tv_msg)).setText("兑换码：" + textViewStrings[0] + "(来自剪切板)");
        } else if (userTag.contains("USER_TAG_ad_open_prime")) {
            rootView.findViewById(R.id.tv_ok).setOnClickListener(v -> onAdOpenPrimeClick(v));
            rootView.findViewById(R.id.ib_cancel).setOnClickListener(v -> onAdOpenPrimeCloseClick(v));
        } else if (userTag.contains("user_tag_book_share") || userTag.contains("user_tag_book_mark_share")) {
            // Share layouts only get their share rows wired; no text or image is filled in.
            bindShareButtons();
        } else {
            // Generic branch: fills TextViews from the paired arrays, loads images, and binds the
            // close and confirm buttons when the layout has them.
            if (textViewIds != null && textViewIds.length > 0) {
                int length = textViewIds.length;
                if (userTag.contains("user_tag_long_click_book")
                        || userTag.contains("user_tag_hide_batch_down_long_click_book")) {
                    // 最后两项不是普通文本：倒数第二项是长按行，最后一项是显示标记
                    length = length - 2;
                    bindLongClickRow(textViewIds[textViewIds.length - 2],
                            textViewStrings[textViewStrings.length - 2]);
                    // Only the exact string "1" shows the set-top row; any other value hides it.
                    boolean success = textViewStrings[textViewStrings.length - 1].equals("1");
                    // The hide variant of the tag removes the batch download row here. In the
                    // other variant, the later isDownloadAllChapter and isLocalBook checks can
                    // still hide it.
                    if (userTag.contains("user_tag_hide_batch_down_long_click_book")) {
                        rootView.findViewById(R.id.ll_batch_download).setVisibility(View.GONE);
                    } else {
                        rootView.findViewById(R.id.ll_batch_download).setVisibility(View.VISIBLE);
                    }
                    if (success) {
                        rootView.findViewById(R.id.ll_set_top).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(R.id.ll_set_top).setVisibility(View.GONE);
                    }
                }
                for (int i = 0; i < length; i++) {
                    TextView tv = rootView.findViewById(textViewIds[i]);
                    tv.setText(textViewStrings[i]);
                }
            }
            if (imgIds != null && imgIds.length > 0) {
                int length = imgIds.length;
                // Each imgIds entry needs a matching imgUrls entry. The empty-avatar drawable is
                // passed to the loader twice.
                for (int i = 0; i < length; i++) {
                    ImageView iv = rootView.findViewById(imgIds[i]);
                    GlideImageUtils.loadImageFromFragment(this, imgUrls[i], iv, R.drawable.icon_empty_avatar, R.drawable.icon_empty_avatar);
                }
            }
            // ib_cancel and tv_agree are optional in generic layouts, so the null checks let
            // layouts without them work.
            View cancel = rootView.findViewById(R.id.ib_cancel);
            if (cancel != null) {
                cancel.setOnClickListener(v -> onCloseClick(v));
            }
            View ok = rootView.findViewById(R.id.tv_agree);
            if (ok != null) {
                ok.setOnClickListener(v -> onSecondaryCloseClick(v));
            }
        }
        // These flag checks run after every tag branch, so they can override any visibility set
        // above.
        if (!isDownloadAllChapter) {
            if (rootView.findViewById(R.id.ll_batch_download) != null) {
                rootView.findViewById(R.id.ll_batch_download).setVisibility(View.GONE);
            }
        }
        if (isLocalBook) {
            if (rootView.findViewById(R.id.ll_batch_download) != null) {
                rootView.findViewById(R.id.ll_batch_download).setVisibility(View.GONE);
            }
            if (rootView.findViewById(R.id.ll_greatpraise) != null) {
                rootView.findViewById(R.id.ll_greatpraise).setVisibility(View.GONE);
            }
            if (rootView.findViewById(R.id.ll_commend_compose_weibo) != null) {
                rootView.findViewById(R.id.ll_commend_compose_weibo).setVisibility(View.GONE);
            }
        }
        if (isGuard) {
            if (rootView.findViewById(R.id.ll_change_source) != null) {
                rootView.findViewById(R.id.ll_change_source).setVisibility(View.GONE);
            }
        }
        // Both -1 and 0 leave the logo hidden; only 1 shows it, with the recommend2 image.
        if (userTag.contains("user_tag_commend_book")) {
            ImageView ivFlag = rootView.findViewById(R.id.iv_logo);
            if (commendFlag == -1) {
                ivFlag.setVisibility(View.GONE);
            } else if (commendFlag == 0) {
                ivFlag.setVisibility(View.GONE);
                ivFlag.setImageResource(R.drawable.recommend2_selected);
            } else {
                ivFlag.setVisibility(View.VISIBLE);
                ivFlag.setImageResource(R.drawable.recommend2);
            }
        }

        // Returns the wrapper rather than rootView, so the night overlay is part of the dialog
        // content.
        return contentView;
    }

    /**
     * Does nothing when ClickThrottle.isFastClick returns true or the fragment is not visible, so
     * a repeated tap during dismissal has no effect.
     */
    private void onCloseClick(View view) {
        if (!ClickThrottle.isFastClick() && isVisible()) {
            dismissSafely();
        }
    }

    /**
     * Uses the same guard as onCloseClick, then goes through onConfirmClick, which reports before
     * dismissing.
     */
    private void onSecondaryCloseClick(View view) {
        if (!ClickThrottle.isFastClick() && isVisible()) {
            onConfirmClick();
        }
    }

    /**
     * Stores "1" under userAgreementShow, then dismisses and reports "1", the same result as
     * onUserAgreementAcceptClick.
     */
    private void onAgreementAcceptClick(View view) {
        PrefsUtils.putAppString("userAgreementShow", "1");
        dismissSafely();
        if (listener != null) {
            listener.XmlViewDialogEventString("1");
        }
    }

    /**
     * Refusing reports nothing to the listener and finishes the host instead. The dismiss comes
     * first because once finish runs, isFinishing is true and dismissSafely would skip the
     * dismissal.
     */
    private void onAgreementRefuseClick(View view) {
        dismissSafely();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Declining reports "0" and, unlike accepting, leaves the stored userAgreementShow value
     * untouched.
     */
    private void onUserAgreementDeclineClick(View view) {
        dismissSafely();
        if (listener != null) {
            listener.XmlViewDialogEventString("0");
        }
    }

    private void onUserAgreementAcceptClick(View view) {
        PrefsUtils.putAppString("userAgreementShow", "1");
        dismissSafely();
        if (listener != null) {
            listener.XmlViewDialogEventString("1");
        }
    }

    /**
     * Reads the url stored under tag_url in onCreateView and hands it to adListener, if there is
     * one, before dismissing.
     */
    private void onShelfPopImageClick(View view) {
        onAdImageClick(view.getTag(R.id.tag_url).toString());
        dismissSafely();
    }

    private void onShelfPopCloseClick(View view) {
        dismissSafely();
    }

    /**
     * Reports userTag without a null check, so a listener must be attached.
     */
    private void onInviteCopyClick(View view) {
        listener.XmlViewDialogEventString(userTag);
        dismissSafely();
    }

    private void onInviteCloseClick(View view) {
        dismissSafely();
    }

    /**
     * The ad click is dropped silently when no adListener was picked up on attach.
     */
    private void onAdImageClick(String url) {
        if (adListener != null) {
            adListener.clickAdImage(url);
        }
    }

    /**
     * When editTextIds is set, the trimmed text of each EditText is collected in id order, so
     * inputs " x " and "y" report {"x", "y"}. Otherwise only userTag is sent. The dialog is
     * dismissed even when there is no listener.
     */
    private void onConfirmClick() {
        if (listener != null) {
            if (editTextIds != null) {
                int length = editTextIds.length;
                String[] editTextStrings = new String[length];
                for (int i = 0; i < length; i++) {
                    EditText editText = rootView.findViewById(editTextIds[i]);
                    editTextStrings[i] = editText.getText().toString().trim();
                }
                listener.XmlViewDialogEditEventString(userTag, editTextStrings);
            } else {
                listener.XmlViewDialogEventString(userTag);
            }
        }
        dismissSafely();
    }

    /**
     * After this, click handlers see a null listener, and dismissSafely does nothing because
     * activity is null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        activity = null;
        adListener = null;
    }

    /**
     * Any dismissal of the commend dialog, whether by button or by cancel, stores the value of
     * DeviceUtils.getCurrentDate under recommend_book_date.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (userTag.contains("user_tag_commend_book")) {
            String date = DeviceUtils.getCurrentDate();
            PrefsUtils.putString(App.getInstance(), "recommend_book_date", date);
        }
    }

    /**
     * Window changes are made before super.onStart, which shows the dialog, so they are in place
     * when it first appears.
     */
    @Override
    public void onStart() {
        if (userTag.contains("user_tag_commend_book")
                || userTag.contains("user_tag_long_click_book")
                || userTag.contains("user_tag_hide_batch_down_long_click_book")
                || userTag.contains("user_tag_book_share")
                || userTag.contains("user_tag_book_mark_share")
                || userTag.contains("user_tag_gift")) {
            // Bottom-sheet tags get the full screen width and bottom gravity. The height is left
            // as the window's default.
            getDialog().getWindow().getAttributes().width =
                    getResources().getDisplayMetrics().widthPixels;
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
        } else {
            if (userTag.contains("user_tag_update")
                    || userTag.contains("user_tag_shelf_pop")
                    || userTag.contains("USER_TAG_ad_open_prime")
                    || userTag.contains("USER_TAG_open_invite")) {
                getDialog().getWindow().setBackgroundDrawableResource(R.drawable.shape_rectangle_dialog);
            } else if (userTag.contains("USER_TAG_info_user_agreement")) {
                getDialog().getWindow().setBackgroundDrawableResource(R.drawable.shape_rectangle_dialog);
                // Height comes from the dp_500 dimension; the other agreement tag uses dp_750.
                getDialog().getWindow().getAttributes().height = getResources().getDimensionPixelSize(R.dimen.dp_500);
                Window window = getDialog().getWindow();
                window.setBackgroundDrawableResource(R.drawable.shape_rectangle_dialog);
                // Zero decor padding lets the content and the rounded background reach the window
                // edges.
                window.getDecorView().setPadding(0, 0, 0, 0);
                window.getAttributes().gravity = Gravity.CENTER;
            } else if (userTag.contains("USER_TAG_user_agreement")) {
                getDialog().getWindow().setBackgroundDrawableResource(R.drawable.shape_rectangle_dialog);
                getDialog().getWindow().getAttributes().height = getResources().getDimensionPixelSize(R.dimen.dp_750);
                Window window = getDialog().getWindow();
                window.setBackgroundDrawableResource(R.drawable.shape_rectangle_dialog);
                window.getDecorView().setPadding(0, 0, 0, 0);
                window.getAttributes().gravity = Gravity.CENTER;
            } else if (userTag.contains("user_tag_limit_free")) {
                getDialog().getWindow().setBackgroundDrawableResource(R.drawable.shape_rectangle_dialog);
                // Width is 80% of the screen width and height is 4/3 of that width: a 1080 px wide
                // screen gives 864 by 1152 px.
                getDialog().getWindow().getAttributes().width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
                getDialog().getWindow().getAttributes().height = (int) (getDialog().getWindow().getAttributes().width / 3f * 4f);
                Window window = getDialog().getWindow();
                window.setBackgroundDrawableResource(R.drawable.shape_rectangle_dialog);
                window.getDecorView().setPadding(0, 0, 0, 0);
                window.getAttributes().gravity = Gravity.CENTER;
            }
        }
        super.onStart();
    }

    /**
     * dismissAllowingStateLoss avoids an exception when the host's state is already saved. The
     * activity check skips the dismissal once the host is finishing or onDetach has cleared it.
     */
    private void dismissSafely() {
        if (activity != null && !activity.isFinishing()) {
            super.dismissAllowingStateLoss();
        }
    }

    /**
     * Returns early for a null manager or a dialog already showing, so a repeat call does not add
     * a second copy. Any exception from super.show is swallowed, so callers get no sign that
     * showing failed.
     */
    public void show(FragmentManager manager, String tag) {
        if (manager == null || (getDialog() != null && getDialog().isShowing())) {
            return;
        }
        try {
            super.show(manager, tag);
        } catch (Exception ignored) {
        }
    }

    /**
     * Finds the first occurrence of each policy phrase in source and styles it as an underlined,
     * bold, black link that opens its URL with ACTION_VIEW. A phrase that is not found stays
     * plain. For example, a 6-character phrase at index 10 gets spans over 10 to 16, and
     * EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside them.
     */
    private SpannableString buildAgreementText(String source) {
        SpannableString string = new SpannableString(source);
        String text = activity.getResources().getString(R.string.private_policy);
        int category = source.indexOf(text);
        if (category >= 0) {
            string.setSpan(new UnderlineSpan(), category, category + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Uri uri = Uri.parse(UrlConstants.Agreement.PRIVACY_POLICY_URL);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                }
            }, category, category + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new ForegroundColorSpan(0xff000000), category, category + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new StyleSpan(Typeface.BOLD), category, category + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new BackgroundColorSpan(0x00000000), category, category + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The child-policy phrase is searched in the original source on its own, so both links can
        // appear. If one phrase contains the other, their spans overlap.
        String text2 = activity.getResources().getString(R.string.private_policy_child);
        int category2 = source.indexOf(text2);
        if (category2 >= 0) {
            string.setSpan(new UnderlineSpan(), category2, category2 + text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Uri uri = Uri.parse(UrlConstants.Agreement.CHILD_PRIVACY_POLICY_URL);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                }
            }, category2, category2 + text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new ForegroundColorSpan(0xff000000), category2, category2 + text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new StyleSpan(Typeface.BOLD), category2, category2 + text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new BackgroundColorSpan(0x00000000), category2, category2 + text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return string;
    }

    /**
     * Same span recipe as buildAgreementText, but with the user_agreement_* variants of the two
     * phrase strings. They link to the same two URLs.
     */
    private SpannableString buildUserAgreementText(String source) {
        SpannableString string = new SpannableString(source);
        String text = activity.getResources().getString(R.string.user_agreement_private_policy);
        int category = source.indexOf(text);
        if (category >= 0) {
            string.setSpan(new UnderlineSpan(), category, category + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Uri uri = Uri.parse(UrlConstants.Agreement.PRIVACY_POLICY_URL);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                }
            }, category, category + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new ForegroundColorSpan(0xff000000), category, category + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new StyleSpan(Typeface.BOLD), category, category + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new BackgroundColorSpan(0x00000000), category, category + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String text2 = activity.getResources().getString(R.string.user_agreement_private_policy_child);
        int category2 = source.indexOf(text2);
        if (category2 >= 0) {
            string.setSpan(new UnderlineSpan(), category2, category2 + text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Uri uri = Uri.parse(UrlConstants.Agreement.CHILD_PRIVACY_POLICY_URL);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                }
            }, category2, category2 + text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new ForegroundColorSpan(0xff000000), category2, category2 + text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new StyleSpan(Typeface.BOLD), category2, category2 + text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new BackgroundColorSpan(0x00000000), category2, category2 + text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return string;
    }

    /**
     * The first callback receives the tag alone or "tag,N". The second receives the tag with
     * either the texts collected from EditTexts or, for the limit-free image, imgUrls[1].
     */
    public interface XmlViewDialogListener extends DialogFragmentListener {
        void XmlViewDialogEventString(String userTag);

        void XmlViewDialogEditEventString(String userTag, String[] editTextStrings);
    }

    /**
     * Implemented by the host context to receive the shelf pop image url from onAdImageClick.
     */
    public interface XmlViewDialogAdListener {

        void clickAdImage(String url);

        boolean clickImport();
    }

    /**
     * Makes the row INVISIBLE, so it keeps its space, when its text equals the literal "本地书籍". It
     * routes that row and the change source, batch download and praise rows to clickListener.
     */
    private void bindLongClickRow(int id, String text) {
        View targetView2 = rootView.findViewById(id);
        if ("本地书籍".equals(text)) {
            targetView2.setVisibility(View.INVISIBLE);
        } else {
            targetView2.setVisibility(View.VISIBLE);
        }
        targetView2.setOnClickListener(clickListener);
        rootView.findViewById(R.id.ll_change_source).setOnClickListener(clickListener);
        rootView.findViewById(R.id.ll_batch_download).setOnClickListener(clickListener);
        rootView.findViewById(R.id.ll_greatpraise).setOnClickListener(clickListener);
    }

    /**
     * Four share rows report "tag,N" with a fixed N of 3, 2, 4 and 5 in row order. The
     * ll_share_weibo row gets a handler with an empty body, so tapping it neither reports nor
     * dismisses.
     */
    private void bindShareButtons() {
        rootView.findViewById(R.id.ll_share_wechat_friends).setOnClickListener(v -> onOption3Click(v));
        rootView.findViewById(R.id.ll_share_wechat_moments).setOnClickListener(v -> onOption2Click(v));
        rootView.findViewById(R.id.ll_share_weibo).setOnClickListener(v -> {
        });
        rootView.findViewById(R.id.ll_share_qq).setOnClickListener(v -> onOption4Click(v));
        rootView.findViewById(R.id.ll_share_qzone).setOnClickListener(v -> onOption5Click(v));
    }

    /**
     * Reports the tag joined to the clicked view's resource id: tag T and a view with id 42 give
     * "T,42". It then dismisses, and listener must be non-null.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.XmlViewDialogEventString(userTag + "," + v.getId());
            dismissSafely();
        }
    };
}
