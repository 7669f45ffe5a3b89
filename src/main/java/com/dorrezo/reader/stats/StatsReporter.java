package com.dorrezo.reader.stats;

import android.content.Context;
import android.support.annotation.Nullable;

import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import app.answer.track.a_2;

/**
 * 数据统计服务类
 *
 */
public class StatsReporter {

    /**
     * 统计应用启动信息
     */
    public static void reportAppStart(Context ctx) {
        a_2.c(ctx, false, DeviceUtils.getWifiAnalyticsId());
        //用户信息
        reportUser(null);
        a_2.m("nowchannel", DeviceUtils.getCurrentChannel()); //渠道号

        a_2.m("flow", ""); //流程统计

        a_2.m("clientip", DeviceUtils.getClientIp()); //连接ip
    }

    /**
     * 统计用户信息
     */
    public static void reportUser(@Nullable User user) {
        // When no session user exists either, the same five keys are still passed, each with an
        // empty string.
        if (user == null) {
            user = UserSessionUtils.getCurrentUser();
        }
        if (user != null) {
            a_2.m("userid", "" + user.getUserId());
            a_2.m("registertime", user.getRegistertime());    //注册时间
            a_2.m("origchannel", user.getOrigChannel());      //注册渠道号
            a_2.m("fixchannel", "");    //已去除修复渠道---->注册渠道号
            a_2.m("origversion", user.getOrigversion());      //注册版本号
        } else {
            a_2.m("userid", "");              //userid
            a_2.m("registertime", "");        //注册时间
            a_2.m("origchannel", "");         //注册渠道号
            a_2.m("fixchannel", "");          //已去除修复渠道---->注册渠道号
            a_2.m("origversion", "");         //注册版本号
        }
    }
}
