/*
 * Creates a WeChat API object on start and passes each incoming intent to it, the first and any
 * later one. It finishes at once when the API does not handle the intent or handling throws. For a
 * handled intent the API calls onResp, which posts to the app's EventBus for pay responses only
 * and finishes in every case.
 */
package com.renroro.app.book;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorrezo.m.thirdloginshare.Constants;
import com.dorrezo.reader.event.ErrorInfo;
import com.dorrezo.reader.event.EventBus;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives the WeChat pay result and hands it to the recharge screen as an ErrorInfo (code 0 = paid,
 * message = the amount sent along in extData), then closes itself.
 */
public abstract class BasePayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.Weichat.APP_ID, false);
        if (!handle(getIntent())) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current, so later reads see this intent rather than the one the activity
        // started with.
        setIntent(intent);
        if (!handle(intent)) {
            finish();
        }
    }

    private boolean handle(Intent intent) {
        try {
            return api.handleIntent(intent, this);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Requests from WeChat are ignored; this screen only acts on responses.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode is passed through as is, so non-zero results reach the recharge screen too.
            String amount = resp instanceof PayResp ? ((PayResp) resp).extData : null;
            EventBus.getInstance().postDefault(new ErrorInfo(resp.errCode, amount));
        }
        finish();
    }
}
