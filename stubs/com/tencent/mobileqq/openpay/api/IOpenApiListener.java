// Stand-in for the QQ wallet pay SDK (com.tencent.mobileqq.openpay, not on Maven Central): gets the pay result.
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {
    void onOpenResponse(BaseResponse response);
}
