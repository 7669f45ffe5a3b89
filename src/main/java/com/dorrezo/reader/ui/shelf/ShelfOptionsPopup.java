/*
 * Builds a vertical menu of text items, one for each entry in the parallel ids and texts arrays.
 * Each click goes to the listener set through setClickListener.
 */
package com.dorrezo.reader.ui.shelf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrezo.reader.R;

/** The shelf filter menu: all books or the guarded (local) list, handled by ShelfFragment.onClick. */
public class ShelfOptionsPopup extends PopupWindow {
    private View.OnClickListener clickListener;

    public ShelfOptionsPopup(Activity activity) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, activity.getResources().getDisplayMetrics());
        // ids[i] pairs with texts[i] and the loop runs over ids.length, so both arrays need the
        // same length and order.
        int[] ids = {R.id.btn_all_books, R.id.ll_local};
        String[] texts = {"全部书籍", "我的守护"};
        for (int i = 0; i < ids.length; i++) {
            TextView item = new TextView(activity);
            item.setId(ids[i]);
            item.setText(texts[i]);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setTextColor(Color.parseColor("#333333"));
            // 14dp in pixels: on a density of 2.0 that is 28, giving 28 left, 14 top and bottom,
            // 56 right.
            item.setPadding(pad, pad / 2, pad * 2, pad / 2);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so the listener can be set after construction; with none
                    // set, clicks are ignored.
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });
            content.addView(item);
        }
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background together with outside touch lets a tap outside close the menu.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
