// Stand-in for the QQ wallet pay SDK (com.tencent.mobileqq.openpay, not on Maven Central): a pay result.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    public String transactionId;
    public String payTime;
    public String callbackUrl;
    public String totalFee;
    public String spData;
    public boolean isPayByWeChat() {
        return false;
    }
}
