// Stand-in for the QQ wallet pay SDK (com.tencent.mobileqq.openpay, not on Maven Central): a result; retCode 0 is success.
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {
    public String apiName;
    public String serialNumber;
    public int retCode;
    public String retMsg;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
