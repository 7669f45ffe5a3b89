/*
 * Full-screen guide overlay that dims the screen with a translucent colour and leaves a
 * transparent cut-out shaped like a guide bitmap at the left edge. initGuide fixes the screen size
 * and cut-out position from the constructor. onDraw draws the dim colour into an offscreen layer,
 * removes the bitmap's shape from it with DST_OUT, and then merges the layer back.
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
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.dorrezo.reader.R;
import com.dorrezo.reader.utils.DensityUtils2;

/**
 * 单本书界面的引导遮罩
 */
public class SingleBookGuideBg extends View {

    public SingleBookGuideBg(Context context) {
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
     * Requires an Activity context because of the cast below.
     */
    private void initGuide() {

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guideBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.bookdetailinstallmaskload);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = DensityUtils2.getScreenHeight(context);
        screenWidth = DensityUtils2.getScreenWidth(context);


        bitmapLeft = 0;
        // The cut-out sits below the stacked cover, margin and button heights, for example 300 +
        // 24 + 120 = 444 pixels from the top.
        bitmapTop = context.getResources().getDimensionPixelSize(R.dimen.cover_image_width_old)
                + context.getResources().getDimensionPixelSize(R.dimen.margin_size)
                + context.getResources().getDimensionPixelSize(R.dimen.button_text_height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layer keeps DST_OUT from clearing the window content beneath, and restoreToCount
        // composites it back before the paint mode is reset.
        int layerID = canvas.saveLayer(0, 0, screenWidth, screenHeight,
                null, Canvas.ALL_SAVE_FLAG);
        backgroundColor = context.getResources().getColor(R.color.color_alpha_7f);
        canvas.drawColor(backgroundColor);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(guideBitmap, bitmapLeft, bitmapTop, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(layerID);
    }

    public SingleBookGuideBg(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SingleBookGuideBg(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initGuide();
    }

}
