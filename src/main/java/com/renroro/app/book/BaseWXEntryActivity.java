/*
 * Handles callbacks from the WeChat open SDK. onCreate and onNewIntent hand the launching intent
 * to an IWXAPI, which calls back onReq or onResp on this activity. onResp posts a successful login
 * code to the app EventBus, reports a successful share to the server through reportShareBook,
 * updates the share_dialog_flag preference, and closes the activity. The class is abstract but has
 * no abstract members, and the package-specific subclasses add nothing to it.
 */
package com.renroro.app.book;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dorrezo.m.thirdloginshare.Constants;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.cache.AppConfig;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.share.SharePresenter;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.HashMap;

public abstract class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler{

    /**
     * Created in onCreate; onNewIntent uses it on the assumption that onCreate has already run.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false argument turns off the SDK's signature check.
        api = WXAPIFactory.createWXAPI(this, Constants.Weichat.APP_ID, false);
        // Any exception from handleIntent is swallowed, so a malformed intent produces no onReq or
        // onResp call.
        try {
            api.handleIntent(getIntent(), this);
        }
        catch (Exception e){}
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return the new one.
        setIntent(intent);
        try {
            api.handleIntent(intent, this);
        }
        catch (Exception e){}
    }

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
                WXAppExtendObject obj = (WXAppExtendObject) showReq.message.mediaObject;
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Dispatches on the error code first, then on the response class inside the success case.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if(resp instanceof SendAuth.Resp){
                    SendAuth.Resp response = (SendAuth.Resp) resp;
                    // A login event is posted only when the authorization code is non-empty.
                    if(response.errCode == 0 && !TextUtils.isEmpty(response.code)) {
                        EventBus.getInstance().postDefault(response);
                    }
                }
                else if(resp instanceof SendMessageToWX.Resp){
                    SendMessageToWX.Resp response = (SendMessageToWX.Resp) resp;
                    if(response.errCode == 0){
                        // A successful share is reported and the flag set to hide, while denied,
                        // cancelled, unsupported and other codes reset it to empty.
                        reportShareBook();
                        PrefsUtils.putAppString("share_dialog_flag", "hide");
                    }
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                PrefsUtils.putAppString("share_dialog_flag", "");
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                PrefsUtils.putAppString("share_dialog_flag", "");
                // A cancel posts a fresh SendAuth.Resp carrying only the cancel code, so login
                // listeners receive it even when the cancelled action was a share.
                SendAuth.Resp response = new SendAuth.Resp();
                response.errCode = resp.errCode;
                EventBus.getInstance().postDefault(response);
                finish();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
            default:
                PrefsUtils.putAppString("share_dialog_flag", "");
                finish();
                break;
        }
        finish();
    }

    /**
     * Reads the pending share parameters from AppConfig and sends nothing when there are none or
     * when the share is marked direct.
     */
    private void reportShareBook(){
        final AppConfig config = AppConfig.getInstance();
        SharePresenter.ShareParams shareParams = config.getState();
        if (shareParams == null){
            return ;
        }
        if(shareParams.direct){
            return ;
        }

        final User user = UserSessionUtils.getCurrentUser();
        // report at most once per day and user
        if ((DeviceUtils.getCurrentDate() + user.getUserId()).equalsIgnoreCase(PrefsUtils.getAppString("last_share_book_date", ""))) {
            return;
        }
        // The request body has the name shareBook and a data map holding bookID and shareType.
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", "shareBook");
        HashMap<String, Object> data = new HashMap<>();
        data.put("bookID", shareParams.bookId);
        data.put("shareType", shareParams.shareType);
        params.put("data", data);
        ApiServiceManager.getInstance().userEvent(params).subscribe(new ReaderSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                super.onNext(aBoolean);
                // Only a true result stores today's key and clears the saved share state. On false
                // or error both stay as they were, so a later share can report again.
                if (aBoolean) {
                    PrefsUtils.putAppString("last_share_book_date", DeviceUtils.getCurrentDate() + user.getUserId());
                    config.clearState();
                }
            }

            @Override
            public void onError(RestError e) {
                super.onError(e);

            }
        });
    }
}
