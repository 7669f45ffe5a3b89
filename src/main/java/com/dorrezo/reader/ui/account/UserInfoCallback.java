/*
 * Reports a profile update's result: the error on failure, or the server message and updated user
 * on success.
 */
package com.dorrezo.reader.ui.account;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;

/**
 * 描述：个人信息模块相关回调接口
 */
public interface UserInfoCallback
{

    void updateUserInfoFail(RestError error);
    void updateUserInfoSuccess(String msg, User user);

}
