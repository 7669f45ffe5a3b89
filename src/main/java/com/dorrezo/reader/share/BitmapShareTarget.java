/*
 * Receives the bitmap that Glide loads for a share and stores it as the presenter's logoBitmap. It
 * then requests the book's invite code and leaves the rest of the share to InviteCodeSubscriber,
 * which calls back into the presenter.
 */
package com.dorrezo.reader.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.ShareContent;

import java.util.HashMap;

class BitmapShareTarget extends SimpleTarget<Bitmap> {
    final Activity activity;
    final int shareType;
    final ShareContent shareInfo;
    final SharePresenter presenter;
    final boolean direct;

    BitmapShareTarget(SharePresenter presenter, Activity activity, ShareContent shareInfo, int shareType, boolean direct) {
        this.presenter = presenter;
        this.activity = activity;
        this.shareInfo = shareInfo;
        this.shareType = shareType;
        this.direct = direct;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
        presenter.logoBitmap = bitmap;
        // A null bitmap is replaced with the launcher icon. On Android O and later the icon goes
        // through GlideImageUtils.vectorToBitmap; before that it is decoded directly from
        // resources.
        if (null == presenter.logoBitmap) {
            presenter.logoBitmap = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? GlideImageUtils.vectorToBitmap(activity, R.drawable.ic_launcher)
                    : BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
        }

        // The invite-code request carries only the book id from the share content.
        HashMap<String, Object> query = new HashMap<>();
        query.put("bookId", shareInfo.bookId);
        ApiServiceManager.getInstance().getBookInviteCode(query).subscribe(new InviteCodeSubscriber(this));
    }
}
