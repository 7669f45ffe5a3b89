/*
 * Popup that shows the reward hint menu beside an anchor view and routes taps on its four tappable
 * areas to a single caller-supplied listener. The constructor inflates and configures the window,
 * setClickListener supplies the listener, setFirstActionVisible can hide the guard entry, and
 * showNearView positions the popup. updateVipTipVisibility syncs a dimming mask with the reader's
 * night mode; it runs during setup and may be called again when the mode changes.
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

public class RewardPopupWindow extends PopupWindow {

    private Context context;
    private View contentView;

    public RewardPopupWindow(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * The layout is inflated without a parent; the WRAP_CONTENT width and height set below decide
     * the popup's size.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_window_reward_hint, null);
        // Called before the first show, so the mask already matches night mode when the popup
        // appears.
        updateVipTipVisibility();
        // Each of the four listeners passes the clicked view to clickListener, so the caller
        // switches on the view id. setClickListener must run before any tap, or the click throws
        // NullPointerException.
        contentView.findViewById(R.id.ll_menu_guard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(v);
            }
        });
        contentView.findViewById(R.id.ll_menu_share).setOnClickListener(new View.OnClickListener() {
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
        contentView.findViewById(R.id.ll_menu_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(v);
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setFocusable(true);
        // Together with setFocusable, this lets an outside tap or the back key close the popup.
        setOutsideTouchable(true);
        setAnimationStyle(R.style.PopupAnimationStyle);
        // The transparent ColorDrawable keeps the layout's own look. Older Android versions
        // dismiss a PopupWindow on outside touch only when a background drawable is set.
        setBackgroundDrawable(new ColorDrawable(0));
        afterInit();
    }

    /**
     * GONE rather than INVISIBLE, so a hidden guard entry also gives up its space and the popup
     * wraps to the remaining items. It only works after construction, because it reads
     * contentView.
     */
    public void setFirstActionVisible(boolean visible){
        contentView.findViewById(R.id.ll_menu_guard).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void afterInit() {
    }

    View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener listener){
        this.clickListener = listener;
    }

    /**
     * A GONE anchor has no usable position, so the popup falls back to the top-left of the screen.
     * Otherwise it opens below the anchor and 80dp to its left. For example, an anchor at x=400,
     * y=200 with height 60, at density 3 (80dp = 240px), puts the popup at (160, 260).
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
     * Does nothing until contentView exists, and does nothing when either view is missing from the
     * layout. popup_content is fetched only for that null check.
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
