/*
 * Encodes a bitmap as full-quality PNG bytes and, if asked, recycles the bitmap afterwards.
 */
package com.dorrezo.m.thirdloginshare;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class OneUtil {
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling comes after compress, which still needs the pixels. When needRecycle is true,
        // the caller must not use bmp again.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, and the bytes have already been
            // copied out by toByteArray.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
