/*
 * Receives the QQ pay result delivered to this activity and reports it as an event. Both onCreate
 * and onNewIntent hand the current intent to the Open API client, which calls back onOpenResponse.
 * That method posts a Section built from the return code and total fee to the default EventBus,
 * then closes the activity. If handling an intent throws, the activity just finishes.
 */
package com.dorrezo.reader.qqpay.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;
import com.dorrezo.m.thirdloginshare.Constants;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.Section;

/**
 * 接收QQ支付返回信息，并将结果通过事件发出
 *
 */
public class CallbackActivity extends Activity implements IOpenApiListener {
    public CallbackActivity() {
        String simpleName = getClass().getSimpleName();
    }

    IOpenApi openApi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is bound to the configured QQ app id, and onNewIntent relies on it having
        // been set here.
        openApi = OpenApiFactory.getInstance(this, Constants.QQ.APP_ID);

        try {
            openApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // setIntent keeps getIntent in step with the latest delivery when the activity is reused.
        setIntent(newIntent);
        try {
            openApi.handleIntent(newIntent, this);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onOpenResponse(BaseResponse response) {
        if (response == null) {
            return;
        }
        // These defaults go out unchanged when the response is not a PayResponse, so subscribers
        // then receive -90 and an empty fee.
        int price = -90;
        String finalPrice = "";
        if (response instanceof PayResponse) {
            //支付类请求：回调信息请参见PayResponse类定义
            PayResponse payResponse = (PayResponse) response;
            // Despite its name, price carries the SDK return code, and finalPrice carries the
            // total fee string.
            price = payResponse.retCode;
            finalPrice = payResponse.totalFee;

            String msg = " apiName:" + payResponse.apiName +
                    " serialnumber:" + payResponse.serialNumber +
                    " isSucess:" + payResponse.isSuccess() +
                    " retCode:" + payResponse.retCode +
                    " retMsg:" + payResponse.retMsg;
            if (payResponse.isSuccess() == true) {
                if (payResponse.isPayByWeChat() == false) {
                    msg += " transactionId:" + payResponse.transactionId +
                            " payTime:" + payResponse.payTime +
                            " callbackUrl:" + payResponse.callbackUrl +
                            " totalFee:" + payResponse.totalFee +
                            " spData:" + payResponse.spData;
                }
            }
        }

        EventBus.getInstance().postDefault(new Section(price, finalPrice));
        finish();
    }
}
