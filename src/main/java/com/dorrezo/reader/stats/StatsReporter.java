/*
 * Pushes app and user attributes into AnswerTracker as persistent values and sends named events as
 * traces. reportAppStart initializes the tracker before setting the user, channel, flow and
 * client-ip values. reportUser is also called on its own, for example after a login, to replace
 * the user fields.
 */
package com.dorrezo.reader.stats;

import android.content.Context;
import android.support.annotation.Nullable;

import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import app.answer.track.AnswerTracker;

import org.json.JSONObject;

import java.util.Map;

/**
 * 数据统计服务类
 *
 */
public class StatsReporter {

    /**
     * 统计应用启动信息
     */
    public static void reportAppStart(Context ctx) {
        AnswerTracker.init(ctx, false, DeviceUtils.getWifiAnalyticsId());
        //用户信息
        reportUser(null);
        AnswerTracker.putPersistent("nowchannel", DeviceUtils.getCurrentChannel()); //渠道号

        AnswerTracker.putPersistent("flow", ""); //流程统计

        AnswerTracker.putPersistent("clientip", DeviceUtils.getClientIp()); //连接ip
    }

    /**
     * 统计用户信息
     */
    public static void reportUser(@Nullable User user) {
        // A null user falls back to the current session user. If that is also null, every user
        // field is set to an empty string so each key still receives a value.
        if (user == null) {
            user = UserSessionUtils.getCurrentUser();
        }
        if (user != null) {
            AnswerTracker.putPersistent("userid", "" + user.getUserId());
            AnswerTracker.putPersistent("registertime", user.getRegistertime());    //注册时间
            AnswerTracker.putPersistent("origchannel", user.getOrigChannel());      //注册渠道号
            AnswerTracker.putPersistent("fixchannel", "");    //已去除修复渠道---->注册渠道号
            AnswerTracker.putPersistent("origversion", user.getOrigversion());      //注册版本号
        } else {
            AnswerTracker.putPersistent("userid", "");              //userid
            AnswerTracker.putPersistent("registertime", "");        //注册时间
            AnswerTracker.putPersistent("origchannel", "");         //注册渠道号
            AnswerTracker.putPersistent("fixchannel", "");          //已去除修复渠道---->注册渠道号
            AnswerTracker.putPersistent("origversion", "");         //注册版本号
        }
    }

    /** A named event with its parameters, sent as a trace with the parameters as JSON. */
    public static void onEvent(Context ctx, String event, Map<String, String> params) {
        // The params map becomes a JSON object string, for example {"id":"7"}, and is passed with
        // an empty second argument and the default tab.
        AnswerTracker.trackTrace(event, "", new JSONObject(params).toString(), DeviceUtils.getDefaultTab());
    }
}
