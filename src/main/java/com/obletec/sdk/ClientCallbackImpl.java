/*
 * Serves as the JavaScript bridge that a WebView page reaches through one entry, callClient,
 * passing an action name and a JSON string of parameters. The parameters are flattened into a
 * shared string map. A few actions are answered inside the SDK: sending an SMS, showing a toast,
 * and checking SIM and network state. Every other action goes to the subclass's handleAction, and
 * results return to the page as strings.
 */
package com.obletec.sdk;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.obletec.sdk.util.LogUtil;
import com.obletec.sdk.util.NetworkUtils;
import com.obletec.sdk.util.SimUtils;
import com.obletec.sdk.util.SmsSender;
import com.obletec.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供客户端设置 Javascript回调接口。<br>
 * 
 * <pre>
 * 只能以如下形式访问WebView提供的js接口：
 * cmreadsdk.function(params);
 * </pre>
 */

public abstract class ClientCallbackImpl {

    /**
     * Actions the SDK does not answer itself; callClient resolves them by exact, case-sensitive
     * name and passes them to handleAction.
     */
    public static enum JSActions {
        subscribeContent, // 购买
        bindMsisdn, // 绑定手机号
        unbindMsisdn, // 解除绑定手机号
        continueTaskForRecharge, // 充值后继续任务
        sessionTimeOut // SESSION 超时
    }

    /**
     * SDK 内部处理的动作
     */
    private static enum JSInternalActions {
        sendSMSWithResponse, // 发送短信
        notifyToast, // 显示提示框
        isDeviceHasSIMCard, // 判断SIM卡状态
        isNetworkConnected; // 判断网络状态
    }

    /**
     * Reused across calls and cleared at the start of each one, so a map kept by handleAction is
     * emptied and refilled by the next call.
     */
    private HashMap<String, String> paramMap = new HashMap<String, String>();

    /**
     * 这里规定如果函数执行异常了，会返回空字符串，而不是抛出异常
     */
    @JavascriptInterface
    public String callClient(String action, String param) {

        LogUtil.debug("ClientCallbackImpl", "JS入口参数：action = " + action + ", params = "
                + param);

        String result = "";
        paramMap.clear();

        if (!StringUtils.isEmpty(action)) {
            try {
                // Each top-level value is stored through getString; if param is not valid JSON the
                // error is only printed, the map stays empty or partly filled, and the action
                // still runs.
                JSONObject jsonObject = new JSONObject(param);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    paramMap.put(key, jsonObject.getString(key));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {

                // Internal actions match ignoring case and surrounding spaces; any other name goes
                // to JSActions.valueOf, where an unknown name throws IllegalArgumentException, is
                // caught below and ends as an empty result.
                String trimmedAction = action.trim();
                // SDK 内部处理
                if (trimmedAction.equalsIgnoreCase(JSInternalActions.sendSMSWithResponse.toString())) {
                    SmsSender sender = new SmsSender(ObleTec.getInstance().getAppContext());
                    result = sender.send(paramMap);
                } else if (trimmedAction.equalsIgnoreCase(JSInternalActions.notifyToast.toString())) {
                    result = showToast(paramMap);
                } else if (trimmedAction.equalsIgnoreCase(JSInternalActions.isDeviceHasSIMCard.toString())) {
                    // Wraps the hasSimCard value in JSON text such as {"result":"true"}, unlike
                    // isNetworkConnected below, which returns the bare string true or false.
                    StringBuilder sb = new StringBuilder("{\"result\":\"");
                    sb.append(SimUtils.hasSimCard(paramMap));
                    sb.append("\"}");
                    result = sb.toString();
                } else if (trimmedAction.equalsIgnoreCase(JSInternalActions.isNetworkConnected.toString())) {
                    if (NetworkUtils.isConnected(ObleTec.getInstance().getAppContext())) {
                        result = "true";
                    } else {
                        result = "false";
                    }
                } else {
                    result = handleAction(JSActions.valueOf(action), paramMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "";
            }

            LogUtil.info("ClientCallbackImpl", "JS返回参数：" + result);
        }

        return result;
    };

    public abstract String handleAction(JSActions action, HashMap<String, String> params);

    /**
     * Reads the content parameter, posts the toast to the main looper and returns an empty string
     * at once, before the toast is shown.
     */
    private String showToast(HashMap<String, String> paramMap) {
        final CharSequence text = paramMap.get("content");
        // The bridge runs on the WebView's JavaScript thread; a toast must be made on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ObleTec.getInstance().getAppContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
        return "";
    }

}
