/*
 * Runs a share from start to result. share records the type, content and direct flag. A direct
 * share then calls doShare at once, with helper defaults in place of the content. Any other share
 * posts a Handler task that loads the image through Glide into BitmapShareTarget, which sets
 * logoBitmap, fetches the invite code and reaches doShare through InviteCodeSubscriber.
 * authListener turns the result into a toast; on success, non-direct shares are also reported to
 * the server at most once per user per day.
 */
package com.dorrezo.reader.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorrezo.m.thirdloginshare.AuthListener;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.cache.AppConfig;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.ShareContent;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.HashMap;

public class SharePresenter implements ShareAction {
    /**
     * Snapshot of a share that is stored in AppConfig for the non-direct types 2 and 3. As a
     * non-static inner class, each instance also holds a reference to this presenter.
     */
    public class ShareParams {
        public int shareType;
        public String bookId;
        public boolean direct;
    }

    private ShareContent shareInfo;
    private ShareView view;
    private int shareType;
    private boolean directShare;

    /**
     * Written by BitmapShareTarget before it triggers doShare, and read by the non-direct branches
     * of types 2 and 3.
     */
    Bitmap logoBitmap;
    /**
     * Each callback runs the presenter's own handler before the base AuthListener behaviour.
     */
    AuthListener authListener = new AuthListener() {

        @Override
        public void onCancel() {
            onShareCancel();
            super.onCancel();
        }

        @Override
        public void onError(Exception e) {
            onShareFailed();
            super.onError(e);
        }

        @Override
        public void onSuccess(Object response) {
            onShareSuccess();
            super.onSuccess(response);
        }
    };

    public SharePresenter(ShareView view) {
        this.view = view;
        // Hands this presenter to the view at construction.
        view.setPresenter(this);
    }

    private void onShareCancel() {
        ToastUtils.getInstance().showShortToast("取消分享");
    }

    private void onShareFailed() {
        ToastUtils.getInstance().showShortToast("分享失败");
        // Reports the failure to the view with the current shareType and true.
        view.shareSucess(shareType, true);
    }

    private void onShareSuccess() {
        // Clears the share_dialog_flag preference to an empty string after every successful share,
        // direct or not.
        PrefsUtils.putAppString("share_dialog_flag", "");
        ToastUtils.getInstance().showShortToast("分享成功");
        if (!directShare) {
            reportShareEvent();
        }
    }

    /**
     * Loads through the application context, so the request is not tied to the activity's
     * lifecycle. override(60, 80) asks Glide for a 60 by 80 pixel bitmap, and
     * DiskCacheStrategy.ALL caches both the source and the resized result.
     */
    private void loadImageThenShare(String imageUrl, Activity activity, ShareContent content, int shareType, boolean direct) {

        Glide.with(App.getInstance().getApplicationContext())
                .load(imageUrl)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(60, 80)
                .into(new BitmapShareTarget(this, activity, content, shareType, direct));
    }

    /**
     * Called by share for direct shares and by InviteCodeSubscriber for the others. It stores
     * content in shareInfo only on non-direct branches, and a shareType outside 2 to 5 passes
     * through the switch without sharing.
     */
    final void doShare(Activity activity, ShareContent content, int shareType, boolean direct) {
        // types 2 and 3 send a bitmap, types 4 and 5 an image address
        switch (shareType) {
            case 2:
                // A direct share ignores content and uses the helper's app share info with the
                // launcher icon. Otherwise a ShareParams for this share is saved in AppConfig and
                // the loaded logoBitmap is sent.
                if (direct) {
                    final ShareContent contentFake = ShareHelper.appShareInfoNoDesc();
                    ShareHelper.shareWeichatFriendSimple(activity,
                            contentFake.title, contentFake.summary, contentFake.url,
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? GlideImageUtils.vectorToBitmap(activity, R.drawable.ic_launcher)
                            : BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher), authListener);
                } else {
                    AppConfig appConfig = AppConfig.getInstance();
                    ShareParams tmpParam = new ShareParams();
                    tmpParam.shareType = shareType;
                    tmpParam.bookId = content.bookId;
                    tmpParam.direct = direct;
                    appConfig.setState(tmpParam);
                    shareInfo = content;
                    ShareHelper.shareWeichatFriendSimple(activity,
                            content.title,
                            content.summary,
                            content.url,
                            logoBitmap, authListener);
                }

                break;
            case 3:
                if (direct) {
                    final ShareContent contentFake = ShareHelper.appShareInfoWithDesc();
                    ShareHelper.shareWeichatSimple(activity,
                            contentFake.title, contentFake.summary, contentFake.url,
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? GlideImageUtils.vectorToBitmap(activity, R.drawable.ic_launcher)
                                    : BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher), authListener);
                } else {
                    AppConfig appConfig = AppConfig.getInstance();
                    ShareParams tmpParam = new ShareParams();
                    tmpParam.shareType = shareType;
                    tmpParam.bookId = content.bookId;
                    tmpParam.direct = direct;
                    appConfig.setState(tmpParam);

                    shareInfo = content;


                    ShareHelper.shareWeichatSimple(activity,
                            content.title,
                            content.summary,
                            content.url,
                            logoBitmap, authListener);
                }
                break;
            case 5:
                // A direct share uses defaultShareInfo's title, description and url with a fixed
                // icon address; otherwise the content's own fields and imageUrl are passed.
                if (direct) {
                    final ShareContent contentFake = ShareHelper.defaultShareInfo();
                    ShareHelper.shareQQZoneSimple(activity,
                            contentFake.title,
                            contentFake.description,
                            contentFake.url,
                            authListener,
                            "http://stc.example/q/ic_launcher.png");
                } else {
                    shareInfo = content;

                    ShareHelper.shareQQZoneSimple(activity,
                            content.title,
                            content.description,
                            content.url,
                            authListener,
                            content.imageUrl);
                }
                break;
            case 4:
                if (direct) {
                    final ShareContent contentFake = ShareHelper.defaultShareInfo();
                    ShareHelper.shareQQSimple(activity,
                            contentFake.title,
                            contentFake.description,
                            contentFake.url,
                            contentFake.imageUrl,
                            authListener);
                } else {
                    shareInfo = content;

                    ShareHelper.shareQQSimple(activity,
                            content.title,
                            content.description,
                            content.url,
                            content.summary,
                            authListener);
                }
                break;
        }
    }


    @Override
    public void share(final Activity activity, final ShareContent content, final int shareType, final boolean direct) {
        // Set before the share starts because the authListener callbacks and reportShareEvent read
        // these fields later.
        this.shareType = shareType;
        this.shareInfo = content;

        this.directShare = direct;
        if (!direct) {
            // new Handler() binds to the calling thread's Looper, so share must run on a thread
            // that has one, such as the main thread. The post defers the image load until the
            // current message finishes.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadImageThenShare(content.imageUrl, activity, content, shareType, direct);
                }
            });
        } else {
            doShare(activity, content, shareType, direct);
        }
    }

    private void reportShareEvent() {
        if (directShare) {
            return;
        }

        final User user = UserSessionUtils.getCurrentUser();
        if (user == null) {
            return;
        }
        // The tag joins today's date with the user id, so a date string D and user id 7 give D7. A
        // stored tag equal to it, ignoring case, means this user's share was already reported
        // today.
        String todayTag = DeviceUtils.getCurrentDate() + user.getUserId();
        String tmpDate = PrefsUtils.getAppString("last_share_book_date", "");

        if (todayTag.equalsIgnoreCase(tmpDate)) {
            return;
        }
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("name", "shareBook");
        HashMap<String, Object> data = new HashMap<>();
        // bookID comes from shareInfo as set by share, and the share type from the field.
        data.put("bookID", shareInfo.bookId);
        data.put("shareType", shareType);
        dataMap.put("data", data);
        ApiServiceManager.getInstance().userEvent(dataMap)
                .subscribe(new ReaderSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);
                        // The tag is saved only when the server returns true, so a false result or
                        // an error lets the next successful share report again.
                        if (aBoolean) {
                            PrefsUtils.putAppString("last_share_book_date", DeviceUtils.getCurrentDate() + user.getUserId());
                        }
                    }

                    @Override
                    public void onError(RestError error) {
                        super.onError(error);
                    }
                });
    }
}
