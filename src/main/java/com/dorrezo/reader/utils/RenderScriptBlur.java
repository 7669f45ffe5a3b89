/*
 * Copies the bitmap into a RenderScript allocation and runs the intrinsic Gaussian blur into a
 * second allocation of the same type. It then copies the result back over the input and returns
 * that same bitmap object. The RenderScript context is destroyed in finally, even when a step
 * throws.
 */
package com.dorrezo.reader.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/** Gaussian blur in place through RenderScript (API 17+; radius at most 25). */
public class RenderScriptBlur {

    @TargetApi(17)
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        RenderScript rs = RenderScript.create(context);
        try {
            Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setInput(input);
            // Clamped to 1..25, the range the intrinsic accepts; for example 40 becomes 25 and 0
            // becomes 1.
            script.setRadius(Math.max(1, Math.min(25, radius)));
            script.forEach(output);
            output.copyTo(bitmap);
            return bitmap;
        } finally {
            rs.destroy();
        }
    }
}
