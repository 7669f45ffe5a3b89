/*
 * Glide transformation that shrinks the loaded bitmap by the sampling factor and blurs it with the
 * given radius. transform draws the source, scaled down, into a bitmap taken from Glide's pool or
 * newly allocated. On API 18 and above it blurs with RenderScriptBlur and falls back to StackBlur
 * when RenderScript throws; older APIs always use StackBlur. getId builds its key from radius and
 * sampling, so instances with equal settings report the same id.
 */
package com.dorrezo.reader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Glide模糊Transformation
 */
public class BlurTransformation implements Transformation<Bitmap> {

    // Bitmap对象池
    private BitmapPool bitmapPool;
    // 高斯模糊图片半径
    private int radius;
    // 图片缩放比例
    private int sampling;
    // Context对象
    private Context context;
    // 默认缩放比例
    private static int defaultSampling = 1;

    public BlurTransformation(Context context, int radius) {
        this(context, Glide.get(context).getBitmapPool(), radius, defaultSampling);
    }

    public BlurTransformation(Context context, int radius, int sampling) {
        this(context, Glide.get(context).getBitmapPool(), radius, sampling);
    }

    /**
     * Stores the application context rather than the one passed in, so an activity given here is
     * not held by the transformation.
     */
    public BlurTransformation(Context context, BitmapPool pool, int radius, int sampling) {
        this.context = context.getApplicationContext();
        this.bitmapPool = pool;
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int width = source.getWidth();
        int height = source.getHeight();

        // Integer division: a 1080x1920 source with sampling 4 gives 270x480. outWidth and
        // outHeight play no part in the size.
        int scaledWidth = width / sampling;
        int scaledHeight = height / sampling;

        // 尝试从对象池中获取Bitmap
        Bitmap blurResult = bitmapPool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        if (blurResult == null) {
            // 未获取到新建一Bitmap对象
            blurResult = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(blurResult);
        // 修改图片大小
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        // 将source绘制到blurResult中
        canvas.drawBitmap(source, 0, 0, paint);

        //API 18开始支持RenderScript实现高斯模糊，否则使用Stack实现。
        if (Build.VERSION.SDK_INT >= 18) {
            // The RenderScript path keeps blurResult as the result, whereas both StackBlur paths
            // replace it with the bitmap StackBlur returns.
            try {
                RenderScriptBlur.blur(context, blurResult, radius);
            } catch (RSRuntimeException e) {
                // RenderScript无法使用则回退到stack实现
                blurResult = StackBlur.blur(blurResult, radius, true);
            }
        } else {
            blurResult = StackBlur.blur(blurResult, radius, true);
        }

        // Wraps the result with the pool so Glide can hand the bitmap back to the pool when it is
        // released.
        return BitmapResource.obtain(blurResult, bitmapPool);
    }

    @Override
    public String getId() {
        // Glide uses this id in its cache keys, so any field that changes the output must appear
        // in it.
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }
}
