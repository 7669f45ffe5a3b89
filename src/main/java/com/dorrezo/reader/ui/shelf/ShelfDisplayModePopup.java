/*
 * Builds a vertical menu of text items in code, each carrying a view id. Every click goes to the
 * one listener passed to setClickListener. bindState must run before showMenu: it sets the anchor
 * and the labels of the first two items.
 */
package com.dorrezo.reader.ui.shelf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrezo.reader.R;

/**
 * The shelf's "more" menu under the top bar: grid/list mode, shelf/guarded books, edit, import and
 * history. Each item carries the id that ShelfFragment.onClick handles.
 */
public class ShelfDisplayModePopup extends PopupWindow {
    private final LinearLayout content;
    private final TextView modeItem;
    private final TextView localItem;
    private View anchor;
    private View.OnClickListener clickListener;

    public ShelfDisplayModePopup(Activity activity) {
        super(activity);
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // These two start with empty text; bindState fills them in, so the menu shows blank rows
        // until then.
        modeItem = addItem(R.id.fl_mode, "");
        localItem = addItem(R.id.btn_mode, "");
        addItem(R.id.fl_edit, "编辑书架");
        addItem(R.id.fl_import, "本地导入");
        addItem(R.id.fl_history, "阅读历史");
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background with outside touch turned on lets a tap outside the popup close
        // it; focusable lets the popup take key events such as back.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private TextView addItem(int id, String text) {
        TextView item = new TextView(content.getContext());
        item.setId(id);
        item.setText(text);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        item.setTextColor(Color.parseColor("#333333"));
        item.setGravity(Gravity.CENTER_VERTICAL);
        // 14dp in pixels; at density 3.0 this is 42 px, giving 42 left, 21 top and bottom, and 84
        // right.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, content.getResources().getDisplayMetrics());
        item.setPadding(pad, pad / 2, pad * 2, pad / 2);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set or replaced after the items
                // are built; if none is set, clicks do nothing.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        content.addView(item);
        return item;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /** shelfType 1 is the grid; the items name the mode and list that a click switches to. */
    public void bindState(View anchor, int shelfType, boolean localMode) {
        this.anchor = anchor;
        modeItem.setText(shelfType == 1 ? "列表模式" : "封面模式");
        localItem.setText(localMode ? "我的书架" : "我的守护");
    }

    public void showMenu() {
        // Before bindState there is no anchor and nothing is shown; calling again while the menu
        // is open does nothing either.
        if (anchor != null && !isShowing()) {
            showAsDropDown(anchor);
        }
    }
}
