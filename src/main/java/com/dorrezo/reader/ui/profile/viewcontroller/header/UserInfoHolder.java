/*
 * Carries one UserInfoResponse to NewProfileHeaderController, which reads every header value from
 * it while binding.
 */
package com.dorrezo.reader.ui.profile.viewcontroller.header;

import com.dorrezo.reader.api.response.UserInfoResponse;

/**
 * 个人中心 用户信息
 */
public class UserInfoHolder {

    private UserInfoResponse userInfo;

    public UserInfoResponse getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoResponse userInfo) {
        this.userInfo = userInfo;
    }
}
