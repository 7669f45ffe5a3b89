/*
 * Popup that shows the flower hint layout beside an anchor view and hands clicks on its three
 * tappable areas to one listener supplied by the caller. The constructor inflates and configures
 * everything, setClickListener supplies the listener, and showNearView places the popup relative
 * to the anchor. updateVipTipVisibility shows or hides a dimming mask that follows the reader's
 * night mode; it runs once during setup and can be called again when the mode changes.
 */
package com.dorrezo.reader.ui.webstore.reward;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dorrezo.reader.R;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.utils.DensityUtils2;

public class FlowerPopupWindow extends PopupWindow {

    private Context context;
    private View contentView;

    public FlowerPopupWindow(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Inflates with a null parent, so the popup's size comes from the WRAP_CONTENT width and
     * height set below rather than from any container.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_window_flower_hint, null);
        // Runs before the popup is shown, so the night-mode mask is already correct on the first
        // display.
        updateVipTipVisibility();
        // Every click is forwarded to clickListener, so setClickListener must be called before the
        // popup can be tapped; otherwise the click throws NullPointerException. The listener can
        // tell the areas apart by the clicked view's id.
        contentView.findViewById(R.id.flower_first_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(v);
            }
        });
        contentView.findViewById(R.id.bottom_half).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(v);
            }
        });
        contentView.findViewById(R.id.middle_half).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(v);
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        // Focusable plus outside-touchable lets a tap outside the popup or the back key dismiss
        // it.
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.PopupAnimationStyle);
        // ColorDrawable(0) is fully transparent, so the layout's own background shows. On older
        // Android versions PopupWindow needs a background drawable before outside touches dismiss
        // it.
        setBackgroundDrawable(new ColorDrawable(0));
        afterInit();
    }

    private void afterInit() {
    }

    View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener listener){
        this.clickListener = listener;
    }

    /**
     * With a GONE anchor, the screen position is not meaningful, so the popup goes to the screen's
     * top-left corner. Otherwise it sits just under the anchor, shifted 80dp left of it. For
     * example, an anchor at (300, 500) that is 40px tall, at density 2 (80dp = 160px), gives a
     * top-left corner of (140, 540).
     */
    public void showNearView(View view) {
        if (view.getVisibility() == View.GONE) {
            showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        } else {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            showAtLocation(view, Gravity.NO_GRAVITY, location[0] - DensityUtils2.dip2px(App.getInstance().getApplicationContext(), 80), location[1] + view.getHeight());
        }
    }

    /**
     * Returns without change if the content has not been inflated yet or if either view is missing
     * from the layout. popup_content is looked up only as part of that check.
     */
    public void updateVipTipVisibility() {
        if (contentView == null) return;
        View content = contentView.findViewById(R.id.popup_content);
        View mask = contentView.findViewById(R.id.read_settings_brightness_mask);
        if (content == null || mask == null) {
            return;
        }
        if (ReadSettings.getInstance().isNightMode()) {
            mask.setVisibility(View.VISIBLE);
        } else {
            mask.setVisibility(View.GONE);
        }
    }

}
