/*
 * Finishes a share once the invite code arrives: it stores the code, appends it to the share URL
 * as an icode parameter and calls doShare. On error only the base handler runs, so nothing is
 * shared.
 */
package com.dorrezo.reader.share;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.rx.ReaderSubscriber;

class InviteCodeSubscriber extends ReaderSubscriber<String> {
    final BitmapShareTarget target;

    InviteCodeSubscriber(BitmapShareTarget target) {
        this.target = target;
    }

    @Override
    public void onNext(String s) {
        super.onNext(s);
        target.shareInfo.inviteCode = s;

        target.shareInfo.url += ("&icode=" + s);

        target.presenter.doShare(target.activity, target.shareInfo, target.shareType, target.direct);
    }

    @Override
    public void onError(RestError error) {
        super.onError(error);
    }
}
