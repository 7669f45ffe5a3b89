// Stand-in for the QQ wallet pay SDK (com.tencent.mobileqq.openpay, not on Maven Central).
// It tells truly whether QQ is installed and pays nothing: execApi starts no payment, and a
// result intent is answered as a payment the user backed out of (retCode -1, not successful).
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {
    public static IOpenApi getInstance(final Context context, final String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isMobileQQSupportApi(String apiName) {
                return "pay".equals(apiName) && isMobileQQInstalled();
            }

            @Override
            public boolean execApi(PayApi api) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                if (intent == null || listener == null) {
                    return false;
                }
                PayResponse response = new PayResponse();
                response.apiName = "pay";
                response.serialNumber = intent.getStringExtra("serialNumber");
                response.retCode = -1;
                response.retMsg = "用户取消";
                listener.onOpenResponse(response);
                return true;
            }
        };
    }
}
