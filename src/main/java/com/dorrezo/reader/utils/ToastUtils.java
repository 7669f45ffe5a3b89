/*
 * Shows plain and custom-layout toasts through one shared instance: each show call posts its text
 * to a handler, which builds a toast on first use and reuses it afterwards, updating its text and
 * duration. In these messages, what 1 means the system toast and 2 the custom layout, arg1 1 means
 * long, and arg2 is a tag checked against the cached toast's view. Callers' context arguments are
 * ignored in favor of the application context captured at construction.
 */
package com.dorrezo.reader.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrezo.reader.R;
import com.dorrezo.reader.app.App;

/**
 * Toast工具类
 */
public class ToastUtils {
    private static ToastUtils instance = new ToastUtils();
    private Context context;
    private Toast toast;
    private Toast customToast;

    private ToastUtils() {
        context = App.getInstance().getApplicationContext();
    }

    public static ToastUtils getInstance() {
        // After release() clears instance, the next call builds a new one with its own handler and
        // no cached toasts.
        if (instance == null)
            instance = new ToastUtils();
        else
            return instance;
        return instance;
    }

    private void showToastMessage(String message, boolean isLong) {
        // arg2 is always 1, matching the tag stored on a cached view, so that toast is reused.
        Message msg = handler.obtainMessage(1, isLong ? 1 : 0, 1, message);
        handler.sendMessage(msg);
    }

    /**
     * 显示自定义样式的Toast文本
     *
     * @param message
     */
    public void showCustomToast(String message) {
        // arg1 is fixed at 0, so custom toasts are always short.
        Message msg = handler.obtainMessage(2, 0, 1, message);
        handler.sendMessage(msg);
    }


    /**
     * The no-argument constructor ties message handling to the looper of the thread that creates
     * the instance, which must have one.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 显示Toast
                case 1:
                    try {
                        // A missing view or tag throws here and drops to the catch, which shows a
                        // one-off toast instead of caching one.
                        if (toast == null || Integer.parseInt(toast.getView().getTag().toString()) != msg.arg2) {
                            toast = Toast.makeText(context, "", msg.arg1 == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                            toast.setText(msg.obj.toString());
                            toast.getView().setTag(msg.arg2);
                        } else {
                            toast.setText(msg.obj.toString());
                            toast.setDuration(msg.arg1 == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                        }
                        toast.show();
                    } catch (Exception e) {
                        Toast.makeText(context, msg.obj.toString(), msg.arg1 == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2: {
                    // Unlike case 1 there is no catch, so failures here propagate out of
                    // handleMessage.
                    if (customToast == null || Integer.parseInt(customToast.getView().getTag().toString()) != msg.arg2) {
                        customToast = new Toast(context);
                        customToast.setGravity(Gravity.CENTER, 0, 0);
                        View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast_content, null);
                        TextView title = (TextView) layout.findViewById(R.id.message);
                        title.setText(msg.obj.toString());
                        customToast.setView(layout);
                        customToast.setDuration(msg.arg1 == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                        // The tag goes on the inflated layout, which becomes the toast's view, so
                        // the check above finds it.
                        layout.setTag(msg.arg2);
                    } else {
                        TextView title = (TextView) customToast.getView().findViewById(R.id.message);
                        title.setText(msg.obj.toString());
                        customToast.setDuration(msg.arg1 == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    }
                    customToast.show();
                    break;
                }
            }
        }
    };


    public void showToastById(Context context, int messageId, int length) {
        if (this.context == null)
            return;
        // The string resource is resolved through the stored context, and nothing is shown when
        // that context is null.
        showToastText(context,this.context.getString(messageId), length);
    }

    public void showToastText(Context context,String text, int length) {
        {
            if (text == null)
                text = "null";
            showToastMessage(text, length == Toast.LENGTH_LONG);

        }
    }

    // 显示字符串
    public void showShortToast(String text) {
        showToast(text, false);
    }

    public void showToast(String text, boolean isLong) {
        {
            if (text == null)
                text = "null";
            showToastMessage(text, isLong);

        }

    }


    public void show(String text) {
        showShortToast(text);
    }

    public void show(Context context, String text, int length) {
        showToastText(context, text, length);
    }

    /** The duration is in milliseconds; a toast can only be short (about 2 s) or long (about 3.5 s). */
    public void showWithDuration(Context context, String text, int durationMs) {
        // E.g. 3000 ms gives a long toast and 2000 ms a short one.
        showToast(text, durationMs > 2000);
    }

    /**
     * 释放
     */
    public void release() {
        instance = null;
    }
}
