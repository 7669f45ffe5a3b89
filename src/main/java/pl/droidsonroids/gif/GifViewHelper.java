/*
 * Helpers for GIF-capable ImageViews. readAttributes reads the GIF view attributes plus the
 * android:src and android:background resource ids, trying to load each raw, drawable or mipmap
 * resource as a GifDrawable through setResourceImage. setImageUri does the same for a content Uri.
 * Load failures are swallowed and reported as false, leaving the view unchanged.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

final class GifViewHelper {

    static void setFrameForDrawable(int frameNumber, Drawable drawable) {
        // Other drawable types are ignored.
        if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).i(frameNumber);
        }
    }

    static float getDensityScale(@NonNull Resources res, @DrawableRes @RawRes int resId) {
        final TypedValue value = new TypedValue();
        res.getValue(resId, value, true);
        int densityDpi = 0;

        // DENSITY_DEFAULT makes the resource count as 160 dpi; DENSITY_NONE leaves densityDpi at
        // 0, which forces a scale of 1.
        if (value.density == TypedValue.DENSITY_DEFAULT) {
            densityDpi = DisplayMetrics.DENSITY_DEFAULT;
        } else if (value.density != TypedValue.DENSITY_NONE) {
            densityDpi = value.density;
        }

        final int screenDensity = res.getDisplayMetrics().densityDpi;
        final float scale;
        if (densityDpi > 0 && screenDensity > 0) {
            // A 160 dpi resource on a 480 dpi screen gives 480 / 160 = 3.0.
            scale = (float) screenDensity / densityDpi;
        } else {
            scale = 1f;
        }
        return scale;
    }

    static class ViewAttributes {
        boolean enabled;
        final int loopCount;

        ViewAttributes(View view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            TypedArray attributes =
                    view.getContext().obtainStyledAttributes(attrs, GifStyleables.VIEW_ATTRS, defStyleAttr, defStyleRes);
            // gifEnabled defaults to false and gifLoopCount to -1 when unset; recycle returns the
            // TypedArray, which must not be used afterwards.
            enabled = attributes.getBoolean(GifStyleables.ENABLED_INDEX, false);
            loopCount = attributes.getInt(GifStyleables.LOOP_COUNT_INDEX, -1);
            attributes.recycle();
        }

        /**
         * Default attributes
         */
        ViewAttributes() {
            enabled = false;
            loopCount = -1;
        }

    }

    static class ResourceAttributes extends ViewAttributes {

        final int srcResId;
        final int backgroundResId;

        ResourceAttributes(ImageView view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(view, attrs, defStyleAttr, defStyleRes);
            srcResId = readResId(view, attrs, true);
            backgroundResId = readResId(view, attrs, false);
        }

        private static int readResId(ImageView view, AttributeSet attrs, boolean readSrc) {
            // Reads the resource id straight from the XML attribute, ignoring styles; 0 means the
            // attribute is absent or not a reference.
            final int resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
                    readSrc ? "src" : "background", 0);

            if (resId > 0) {
                final String resourceTypeName = view.getResources().getResourceTypeName(resId);
                if (RESOURCE_TYPES.contains(resourceTypeName)) {
                    // The id is kept only when its type is accepted but no GifDrawable could be
                    // set; a successful load returns 0, as does a missing or unaccepted id.
                    if (!setResourceImage(view, readSrc, resId)) {
                        return resId;
                    }
                }
            }
            return 0;
        }

        /**
         * Default attributes
         */
        ResourceAttributes() {
            srcResId = 0;
            backgroundResId = 0;
        }
    }

    static ResourceAttributes readAttributes(@NonNull ImageView view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Null attributes or the layout editor preview get defaults without touching resources.
        if (attrs == null || view.isInEditMode()) {
            return new ResourceAttributes();
        }

        ResourceAttributes ret = new ResourceAttributes(view, attrs, defStyleAttr, defStyleRes);
        // A non-negative gifLoopCount is passed as the frame number to both the image and the
        // background drawables.
        if (ret.loopCount >= 0) {
            setFrameForDrawable(ret.loopCount, view.getDrawable());
            setFrameForDrawable(ret.loopCount, view.getBackground());
        }
        return ret;
    }

    static boolean setImageUri(@NonNull ImageView view, Uri uri) {
        if (uri != null) {
            try {
                // Returns true only when the Uri decodes as a GIF; an IOException or a null Uri
                // leaves the view untouched and returns false.
                view.setImageDrawable(new GifDrawable(view.getContext().getContentResolver(), uri));
                return true;
            } catch (IOException ignored) {
            }
        }
        return false;
    }

    static final List<String> RESOURCE_TYPES = Arrays.asList("raw", "drawable", "mipmap");

    static boolean setResourceImage(@NonNull ImageView view, boolean isSrc, @DrawableRes @RawRes int resId) {
        final Resources res = view.getResources();
        if (res != null) {
            try {
                // getResourceTypeName throws NotFoundException for an unknown id, which is caught
                // and reported as false just like a decode failure.
                final String resourceTypeName = res.getResourceTypeName(resId);
                if (RESOURCE_TYPES.contains(resourceTypeName)) {
                    final GifDrawable drawable = new GifDrawable(res, resId);

                    if (isSrc) {
                        view.setImageDrawable(drawable);
                    } else {
                        view.setBackground(drawable);
                    }
                    return true;
                }
            } catch (IOException | Resources.NotFoundException ignored) {
            }
        }
        return false;
    }
}
