// Stand-in for the QQ open SDK (com.tencent.tauth, not on Maven Central): the result listener of login and share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
