package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

/**
 * Callbacks for the outcomes of a registration.
 */
public interface IRegisterListener {
    /**
     * 注册成功
     */
    public void onRegSuccess(UserTokenInfo info);

    /**
     * 注册失败
     */
    public void onRegError(int errorType, int errorCode, String errorMessage);

    /**
     * 注册需要强制输入验证码
     */
    public void onRegNeedCaptcha();

    /**
     * 验证码输入错误
     */
    public void onRegWrongCaptcha(int errorType, int errorCode, String errorMessage);
}
