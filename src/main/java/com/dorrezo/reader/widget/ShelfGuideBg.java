/*
 * Full-screen guide overlay that dims the screen with a translucent colour and cuts a transparent
 * window shaped like a guide bitmap. The window sits near the right edge, just below the top bar.
 * initGuide fixes the screen size and cut-out position once, from the constructor. onDraw paints
 * the dim colour into an offscreen layer, erases the bitmap's shape from it with DST_OUT, then
 * composites the layer back.
 */
package com.dorrezo.reader.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.dorrezo.reader.R;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.StatusBarUtils;

/**
 * 书架界面的引导遮罩
 */
public class ShelfGuideBg extends View {

    public ShelfGuideBg(Context context) {
        this(context, null);
    }

    int screenWidth;
    int screenHeight;

    Context context;
    PorterDuffXfermode xfermode;
    Paint paint;
    Bitmap guideBitmap;
    int backgroundColor;
    private int bitmapLeft;
    private int bitmapTop;

    /**
     * Needs an Activity context because of the cast below.
     */
    private void initGuide() {

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guideBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.librarymaskfloatingscroll);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = DensityUtils2.getScreenHeight(context);
        screenWidth = DensityUtils2.getScreenWidth(context);


        // Right-aligns the cut-out inside the list margin. Width 1080, margin 48 and bitmap width
        // 300 give left 732.
        bitmapLeft = screenWidth - context.getResources().getDimensionPixelSize(R.dimen.margin_list_item) - guideBitmap.getWidth();
        // bitmapTop starts at its default of 0, so it ends as the top bar height, plus the status
        // bar height above API 19 (KITKAT).
        bitmapTop += context.getResources().getDimensionPixelSize(R.dimen.topbar_height);//topbar_height
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            bitmapTop += StatusBarUtils.getStatusBarHeight(context);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The offscreen layer confines DST_OUT to the dim colour drawn here. Without it, the
        // bitmap would erase pixels of the window beneath.
        int layerID = canvas.saveLayer(0, 0, screenWidth, screenHeight,
                null, Canvas.ALL_SAVE_FLAG);
        backgroundColor = context.getResources().getColor(R.color.color_alpha_7f);
        canvas.drawColor(backgroundColor);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(guideBitmap, bitmapLeft, bitmapTop, paint);
        // Clears the mode so that the shared paint does not carry it into later draws.
        paint.setXfermode(null);
        canvas.restoreToCount(layerID);
    }

    public ShelfGuideBg(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ShelfGuideBg(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initGuide();
    }

}
