/*
 * Builds a reusable top bar by inflating common_topbar into this RelativeLayout and exposing its
 * back button, two right image buttons, text slots, title, message dot, background layer and
 * shadow as public fields. initViews wires the clickable children to this view's onClick, which
 * forwards to the listener stored by the overridden setOnClickListener. It then applies the TopBar
 * styled attributes and moves any android:background onto the inner content container. The scroll
 * helpers turn an offset into a 0–1 ratio and use it as alpha for the shadow, the background or
 * the title.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrezo.reader.R;

import app.animation.compat.ViewAlphaCompat;

public class ZLTopBar extends RelativeLayout implements View.OnClickListener {
    public ImageButton backButton;
    public ImageButton rightButton1;
    public ImageButton rightButton2;
    public TextView centerTitle;
    public TextView leftText;
    public TextView rightText;
    public TextView rightText2;
    public View msgAlertView;
    public RelativeLayout contentContainer;
    public TextView backgroundView;
    public TopBarShadow shadow;
    /**
     * Zero unless the topBarHeight attribute gave a positive dimension.
     */
    float topBarHeight;
    /**
     * Receives clicks from the six child views wired in initViews; clicks on the bar's own area
     * are not delivered, since setOnClickListener never registers with the base class.
     */
    OnClickListener clickListener;

    public ZLTopBar(Context context) {
        super(context);
    }

    public ZLTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    public ZLTopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.common_topbar, this, true);
        msgAlertView = view.findViewById(R.id.msg_alert);
        contentContainer = (RelativeLayout) view.findViewById(R.id.top_bar_content);
        backButton = (ImageButton) view.findViewById(R.id.back_bt);
        rightButton1 = (ImageButton) view.findViewById(R.id.right_bt1);
        rightButton2 = (ImageButton) view.findViewById(R.id.right_bt2);
        centerTitle = (TextView) view.findViewById(R.id.center_title);
        leftText = (TextView) view.findViewById(R.id.atopbar_right_text1);
        rightText = (TextView) view.findViewById(R.id.atopbar_right_text);
        rightText2 = (TextView) view.findViewById(R.id.atopbar_right_text2);
        backgroundView = (TextView) view.findViewById(R.id.top_bar_content_bg);
        shadow = (TopBarShadow) view.findViewById(R.id.top_bar_content_shadow);
        backButton.setOnClickListener(this);
        rightButton1.setOnClickListener(this);
        rightButton2.setOnClickListener(this);
        rightText2.setOnClickListener(this);
        rightText.setOnClickListener(this);
        leftText.setOnClickListener(this);
        // The base constructor has already applied the XML background to this view; clearing it
        // here and then setting it on contentContainer below moves it onto the inner container.
        this.setBackgroundResource(android.R.color.transparent);
        // Starts with the background layer and the shadow fully transparent.
        setShadowAlpha(0);

        // Values not set in XML fall back to the topBarStyle theme attribute.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TopBar, R.attr.topBarStyle, 0);
        // An absent id reads as 0, which hides the matching button.
        setTopBarBackBackgroundRes(a.getResourceId(R.styleable.TopBar_topBarBackBackground, 0));
        setTopBarRightImageButton1BackgroundRes(a.getResourceId(R.styleable.TopBar_topBarRightImageButton1Background, 0));
        setTopBarRightImageButton2BackgroundRes(a.getResourceId(R.styleable.TopBar_topBarRightImageButton2Background, 0));
        // getString returns a String, so this resolves to the plain setCenterTitle overload, not
        // the CharSequence one that adds the arrow.
        setCenterTitle(a.getString(R.styleable.TopBar_topBarCenterTitle));
        // An absent color reads as 0, which leaves the text color unchanged.
        setCenterTextColor(a.getColor(R.styleable.TopBar_topBarCenterTextColor, 0));
        setRightTextColor(a.getColor(R.styleable.TopBar_topBarRightTextColor, 0));
        setRightButtonText(a.getString(R.styleable.TopBar_topBarRightText));
        setLeftButtonText(a.getString(R.styleable.TopBar_topBarLeftText));

        setTopBarHeight(a.getDimension(R.styleable.TopBar_topBarHeight, 0));
        a.recycle();

        // 设置背景
        int[] attrArray = new int[]{android.R.attr.background};
        TypedArray ta = getContext().obtainStyledAttributes(attrs, attrArray);
        Drawable background = ta.getDrawable(0);
        ta.recycle();
        // Without an android:background attribute the content area is filled white, so
        // setBackgroundAlpha still has a drawable to change.
        if (background == null) {
            contentContainer.setBackgroundColor(getResources().getColor(android.R.color.white));
        } else {
            contentContainer.setBackgroundDrawable(background);
        }
    }

    private void setTopBarHeight(float height) {
        // Zero or negative heights, including the absent-attribute default, keep the layout's own
        // height.
        if (height > 0) {
            topBarHeight = height;
            ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
            params.height = (int) height;
            contentContainer.setLayoutParams(params);
        }
    }

    public void setShadowAlphaByPixels(int scollY) {
        // The ratio is the scroll offset over the top_bar_height dimension, clamped to 0–1: with
        // that dimension at 48 px, a scroll of 24 gives 0.5, and anything from 48 up gives full
        // opacity.
        float ratio = 1f * scollY / getResources().getDimensionPixelSize(R.dimen.top_bar_height);
        setShadowAlpha(Math.max(0f, Math.min(ratio, 1f)));
    }

    /**
     * 按比例设置阴影透明度
     *
     * @param scrollY
     * @param viewHeight 滚动比例的分母
     */
    public void setShadowAlphaByRatio(int scrollY, int viewHeight) {
        // The division is done in float, so a zero viewHeight does not throw; a positive scroll
        // then gives infinity, which the clamp turns into 1.
        float ratio = 1f * scrollY / viewHeight;
        setShadowAlpha(Math.max(0f, Math.min(ratio, 1f)));
    }

    public void setBackgroundAlphaByPixels(int scollY) {
        float ratio = 1f * scollY / getResources().getDimensionPixelSize(R.dimen.top_bar_height);
        setBackgroundAlpha(Math.max(0f, Math.min(ratio, 1f)));
    }

    public void setBackgroundAlphaByRatio(int scrollY, int viewHeight) {
        float ratio = 1f * scrollY / viewHeight;
        setBackgroundAlpha(Math.max(0f, Math.min(ratio, 1f)));
    }


    public void setCenterAlphaByPixels(int scollY) {
        float ratio = 1f * scollY / getResources().getDimensionPixelSize(R.dimen.top_bar_height);
        centerTitle.setAlpha(Math.max(0f, Math.min(ratio, 1f)));
    }

    public void setCenterAlphaByRatio(int scrollY, int viewHeight) {
        float ratio = 1f * scrollY / viewHeight;
        centerTitle.setAlpha(Math.max(0f, Math.min(ratio, 1f)));
    }

    public float getTopBarHeight() {
        return topBarHeight;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null)
            clickListener.onClick(v);
    }

    public void setBackgroundAlpha(float alpha) {
        // Maps 0–1 to the drawable's 0–255 alpha, so 0.5 becomes 127; this changes
        // contentContainer's background, not this view's.
        contentContainer.getBackground().setAlpha((int) (alpha * 255));
    }

    @Override
    public void setBackgroundColor(int color) {
        // Overridden so that callers color the inner container; the outer bar is not recolored.
        contentContainer.setBackgroundColor(color);
    }

    public void setCenterTextColor(int color) {
        // 0 is treated as no color, so fully transparent black cannot be set this way.
        if (color != 0) {
            centerTitle.setTextColor(color);
        }
    }

    public void setCenterTitle(String text) {
        // Null and empty both clear the title.
        if (!TextUtils.isEmpty(text)) {
            centerTitle.setText(text);
        } else {
            centerTitle.setText("");
        }
    }

    public void setLeftButtonText(String text) {
        // Empty or null text hides the view as well as clearing it.
        if (!TextUtils.isEmpty(text)) {
            leftText.setVisibility(View.VISIBLE);
            leftText.setText(text);
        } else {
            leftText.setVisibility(View.GONE);
            leftText.setText("");
        }
    }

    public void setMsgAlertVisiable(boolean show) {
        if (show) {
            msgAlertView.setVisibility(View.VISIBLE);
        } else {
            msgAlertView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    public void setRightButtonText(String text) {
        if (!TextUtils.isEmpty(text)) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(text);
        } else {
            rightText.setVisibility(View.GONE);
            rightText.setText("");
        }
    }

    public void setRightButtonText2(String text) {
        if (!TextUtils.isEmpty(text)) {
            rightText2.setVisibility(View.VISIBLE);
            rightText2.setText(text);
        } else {
            rightText2.setVisibility(View.GONE);
            rightText2.setText("");
        }
    }

    public void setRightText2Color(int color) {
        if (color != 0) {
            rightText2.setTextColor(color);
        }
    }

    public void setRightTextColor(int color) {
        if (color != 0) {
            rightText.setTextColor(color);
        }
    }

    public void setShadowAlpha(float alpha) {
        ViewAlphaCompat.setAlpha(backgroundView, alpha);
        // The shadow follows at 15% of the given alpha, so full opacity leaves it at 0.15.
        ViewAlphaCompat.setAlpha(shadow, alpha * 0.15f);
    }

    public void setTopBarBackBackgroundRes(int resId) {
        // Only positive resource ids show the button; a 0 from a missing attribute hides it.
        if (resId > 0) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setImageResource(resId);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    public void setTopBarRightImageButton1BackgroundRes(int resId) {
        if (resId > 0) {
            rightButton1.setVisibility(View.VISIBLE);
            rightButton1.setImageResource(resId);
        } else {
            rightButton1.setVisibility(View.GONE);
        }
    }

    public void setTopBarRightImageButton2BackgroundRes(int resId) {
        if (resId > 0) {
            rightButton2.setVisibility(View.VISIBLE);
            rightButton2.setImageResource(resId);
        } else {
            rightButton2.setVisibility(View.GONE);
        }
    }

    public void setCenterTitle(CharSequence title) {
        // Unlike the String overload, this one also restyles the title to 12 dp grey text and,
        // when the title is non-empty, puts an arrow icon to its right.
        centerTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        centerTitle.setTextColor(getResources().getColor(R.color.color_ff666666));
        if (!TextUtils.isEmpty(title)) {
            centerTitle.setText(title);
            Drawable drawable = getResources().getDrawable(R.drawable.reader_icon_arrow_default);
            // The bounds are shifted 5 px down to set the icon lower beside the text;
            // setCompoundDrawables needs bounds set explicitly.
            drawable.setBounds(0, 5, drawable.getMinimumWidth(), drawable.getMinimumHeight() + 5);
            this.centerTitle.setCompoundDrawablePadding(10);
            this.centerTitle.setCompoundDrawables(null, null, drawable, null);
        } else {
            this.centerTitle.setText("");
            // Removing the drawable keeps the arrow from lingering next to an empty title.
            this.centerTitle.setCompoundDrawables(null, null, null, null);
        }
    }
}
