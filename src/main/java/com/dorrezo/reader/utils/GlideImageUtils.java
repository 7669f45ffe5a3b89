/*
 * Loads images into ImageViews through Glide and caches book cover files locally. downloadCover
 * builds a path under StoragePaths.coverDir from a key and passes it to downloadIfMissing, which
 * starts a DownloadCoverTask only when that file is absent. The task fetches the original-size
 * image into Glide's disk cache on a worker thread and copies it to the path on the main thread.
 * The loaders vary the request owner (Activity, Fragment, Context or application context),
 * caching, placeholder and error drawables, a CircleCropTransform, a fixed size or a listener, and
 * every one calls dontAnimate.
 */
package com.dorrezo.reader.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.support.annotation.DrawableRes;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dorrezo.reader.app.App;

import java.io.File;
import java.io.IOException;

/**
 * 图片处理的多个封装
 */

public class GlideImageUtils {

    public static void downloadCover(Context context, String imgUrl, String key) {
        // Example: key "abc" gives coverDir + "abc.cover", the same path the existence check and
        // the copy use.
        String filePath = StoragePaths.coverDir + key + ".cover";
        downloadIfMissing(context, imgUrl, filePath);
    }

    public static void downloadIfMissing(Context context, String imgUrl, String filePath) {
        // Calls made before a running task finishes its copy still see no file and start another
        // task.
        if (!(new File(filePath).exists())) {
            // The URL and destination go in as params 0 and 1, the order doInBackground reads them
            // in.
            new DownloadCoverTask(context).execute(imgUrl, filePath);
        }
    }

    private static class DownloadCoverTask extends AsyncTask<String, Void, File> {

        /**
         * Written on the worker thread, then read in onPostExecute, which AsyncTask runs after
         * doInBackground returns.
         */
        private String coverPath;


        public DownloadCoverTask(Context context) {

        }

        @Override
        protected File doInBackground(String... filePaths) {
            try {
                String imgUrl = filePaths[0];
                coverPath = filePaths[1];
                // get() blocks this worker until Glide has the original-size file in its disk
                // cache and returns that file; any exception yields null.
                return Glide.with(App.getInstance().getApplicationContext()).load(imgUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // Null means the download failed, so nothing is written.
            if (file == null) {
                return;
            }
            try {
                File exists = new File(coverPath);
                if (exists.exists()) {
                    exists.deleteOnExit();
                }
                exists.createNewFile();
                FileUtils.copyFile(file, new File(coverPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static Bitmap vectorToBitmap(Context context, @DrawableRes int drawableResId) {
        // VectorDrawableCompat inflates vector resources on API levels without native support;
        // null is returned when it cannot create the drawable.
        VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(), drawableResId, null);
        if (drawable == null) {
            return null;
        }
        // Sized to the drawable's intrinsic pixel size; ARGB_8888 keeps transparent areas
        // transparent.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static void loadResourceImage(Activity activity, int resId, ImageView view) {
        // Glide.with(activity) ties the request to that Activity's lifecycle; the
        // CircleCropTransform is applied to the loaded resource.
        Glide.with(activity).load(resId).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new CircleCropTransform(activity)).dontAnimate().into(view);
    }

    public static void loadImageWithPlaceholderAndError(Activity activity, String uri, ImageView view, int placeholder, int error) {
        // The placeholder shows while loading and the error drawable on failure.
        Glide.with(activity).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeholder).transform(new CircleCropTransform(activity)).dontAnimate().error(error).into(view);
    }

    public static void loadImageWithTransform(Context context, String uri, ImageView view) {
        Glide.with(context).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new CircleCropTransform(context)).dontAnimate().into(view);
    }

    public static void loadImageWithTransformPlaceholder(Context context, String uri, ImageView view, int placeholder, int error) {
        Glide.with(context).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeholder).transform(new CircleCropTransform(context)).dontAnimate().error(error).into(view);
    }

    public static void loadImageFromActivity(Activity activity, String uri, ImageView view) {
        Glide.with(activity).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(view);
    }

    public static void loadResourceImageNoAnimate(Context context, int resId, ImageView view) {
        Glide.with(context).load(resId).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(view);
    }

    public static void loadImageNoAnimate(Context context, String uri, ImageView view) {
        Glide.with(context).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(view);
    }

    public static void loadImageWithPlaceholderNoAnimate(Context context, String uri, ImageView view, int placeholder, int error) {
        Glide.with(context).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeholder).dontAnimate().error(error).into(view);
    }

    public static void loadImageWithListener(Context context, String uri, ImageView view, RequestListener listener) {
        Glide.with(context).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL).listener(listener).dontAnimate().into(view);
    }

    public static void loadImageFromFragment(Fragment fragment, String uri, ImageView view, int placeholder, int error) {
        // Bound to the support Fragment's lifecycle, so the request is paused or cleared along
        // with it.
        Glide.with(fragment).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeholder).dontAnimate().error(error).into(view);
    }

    public static void loadFileImage(File file, ImageView view) {
        // This and the loaders below use the application context, so they follow the application's
        // lifecycle rather than a screen's.
        Glide.with(App.getInstance().getApplicationContext()).load(file).dontAnimate().into(view);
    }

    public static void loadFileImageResized(File file, ImageView view, int width, int height) {
        // override decodes at width x height instead of the view's measured size.
        Glide.with(App.getInstance().getApplicationContext()).load(file).override(width, height).dontAnimate().into(view);
    }

    public static void loadImageFromUrl(String url, ImageView view) {
        Glide.with(App.getInstance().getApplicationContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(view);
    }

    public static void loadImageWithPlaceholderNoCache(String url, ImageView view, int placeholder, int error) {
        // No diskCacheStrategy is set here, so Glide's default caching applies.
        Glide.with(App.getInstance().getApplicationContext()).load(url).placeholder(placeholder).dontAnimate().error(error).into(view);
    }

    public static void loadImageResizedWithPlaceholder(String url, ImageView view, int placeholder, int error, int width, int height) {
        Glide.with(App.getInstance().getApplicationContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).override(width, height).placeholder(placeholder).dontAnimate().error(error).into(view);
    }
}
