/*
 * Builds a wrap-content popup menu of nine tappable rows from one layout and sends every row tap
 * to the single listener given to setListener, so the caller tells rows apart by the clicked
 * view's id. After construction the caller adjusts the menu: setBookmarked swaps the bookmark
 * row's label and icon, and setItemsVisible and setBookmarkVisible hide rows for the current
 * reading context. showAnchored then displays the popup. All row lookups go through the
 * contentView inflated in the constructor.
 */
package com.dorrezo.reader.ui.read.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.app.App;

public class ReadMenuPopup extends PopupWindow {
    /**
     * Shared target of all nine row lambdas. They call it without a null check, so it must be set
     * before the popup can be tapped.
     */
    View.OnClickListener listener;
    private Context context;
    private View contentView;
    private ImageView bookmarkIcon;

    public ReadMenuPopup(Context context) {
        super(context);
        this.context = context;
        Color.parseColor("#b5b5b5");
        App.getInstance().getResources().getColor(R.color.yellow_ffa000);
        initViews();

    }


    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //加载布局
        contentView = inflater.inflate(R.layout.popup_read_menu, null, false);
        // Kept as a field so setBookmarked can swap the image without searching the layout again.
        bookmarkIcon = contentView.findViewById(R.id.ic_read_bookmark);
        contentView.findViewById(R.id.ll_menu_report).
                setOnClickListener(v -> listener.onClick(v));
        contentView.findViewById(R.id.ll_menu_share).
                setOnClickListener(v -> listener.onClick(v));
        contentView.findViewById(R.id.ll_menu_bookmark).
                setOnClickListener(v -> listener.onClick(v));
        contentView.findViewById(R.id.ll_book_info).
                setOnClickListener(v -> listener.onClick(v));
        contentView.findViewById(R.id.ll_menu_search).
                setOnClickListener(v -> listener.onClick(v));
        contentView.findViewById(R.id.ll_menu_refresh).
                setOnClickListener(v -> listener.onClick(v));
        contentView.findViewById(R.id.ll_menu_feedback).
                setOnClickListener(v -> listener.onClick(v));
        contentView.findViewById(R.id.ll_menu_reward).
                setOnClickListener(v -> listener.onClick(v));
        contentView.findViewById(R.id.ll_user_guard).
                setOnClickListener(v -> listener.onClick(v));
        setContentView(contentView);
        //设置宽和高
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置可触摸
        setTouchable(true);
        // Focusable lets the popup receive key events such as back, and together with
        // outside-touchable a tap outside the content dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
        //设置动画
        setAnimationStyle(R.style.PlayList);

        //设置背景
        setBackgroundDrawable(new ColorDrawable(0));
        hook();

    }

    private void hook() {

    }

    public void setBookmarked(boolean isBookmarked) {
        if (contentView != null) {
            ((TextView) contentView.findViewById(R.id.bookmark_status)).setText(isBookmarked ? "删除书签" : "添加书签");
            if (isBookmarked) {
                bookmarkIcon.setImageResource(R.drawable.icon_bookmark_default);
            } else {
                bookmarkIcon.setImageResource(R.drawable.icon_bookmark_no);
            }
        }
    }

    public void setItemsVisible(boolean isReference, boolean isVip, boolean isItem) {
        if (contentView != null) {
            View view = contentView.findViewById(R.id.ll_menu_refresh);
            View viewShare = contentView.findViewById(R.id.ll_menu_share);
            View viewCatalogue = contentView.findViewById(R.id.ll_book_info);
            View v_read_book_review = contentView.findViewById(R.id.ll_menu_reward);
            // isReference hides the refresh, reward, share and book info rows together; isItem
            // hides only report and isVip hides only the guard row; rows not named here keep their
            // visibility.
            view.setVisibility(isReference ? View.GONE : View.VISIBLE);
            v_read_book_review.setVisibility(isReference ? View.GONE : View.VISIBLE);
            viewShare.setVisibility(isReference ? View.GONE : View.VISIBLE);
            viewCatalogue.setVisibility(isReference ? View.GONE : View.VISIBLE);
            contentView.findViewById(R.id.ll_menu_report).setVisibility(isItem ? View.GONE : View.VISIBLE);

            contentView.findViewById(R.id.ll_user_guard).setVisibility(isVip ? View.GONE : View.VISIBLE);


        }
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setBookmarkVisible(boolean visible) {
        // No null check is needed here because the constructor always assigns contentView.
        contentView.findViewById(R.id.ll_menu_bookmark).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showAnchored(View anchor) {

        // A GONE anchor has no laid-out position to drop below, so the popup is placed at the
        // top-left of the anchor's window, with the anchor only supplying the window token;
        // otherwise the popup drops down under the anchor.
        if (anchor.getVisibility() == View.GONE) {
            showAtLocation(anchor, 0, 0, 0);
        } else {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            showAsDropDown(anchor);
        }
    }
}
