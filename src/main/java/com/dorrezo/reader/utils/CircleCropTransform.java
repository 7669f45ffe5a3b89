/*
 * Takes the largest centred square of the source and paints it as a circle into a square bitmap.
 * The bitmap comes from Glide's pool, or is created new when the pool has none. A shader offset by
 * the crop corner lines the square up under the circle.
 */
package com.dorrezo.reader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** Glide transformation: the centre square of the image, cut to a circle (avatars, covers). */
public class CircleCropTransform extends BitmapTransformation {

    public CircleCropTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        // The pool gives null when no bitmap fits, so one is created instead.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        // For a 200x300 source, size is 200 and y is 50, so the shader shifts the image up 50 px
        // and the circle shows rows 50 to 250.
        if (x != 0 || y != 0) {
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    @Override
    public String getId() {
        // The id is a constant, so every instance counts as the same transformation in Glide's
        // cache keys.
        return "CircleCropTransform";
    }
}
