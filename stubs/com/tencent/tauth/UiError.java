// Stand-in for the QQ open SDK (com.tencent.tauth, not on Maven Central): the error a listener gets.
package com.tencent.tauth;

public class UiError {
}
