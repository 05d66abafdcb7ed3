package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

/**
 * Callbacks for a registration by downlink SMS.
 */
public interface IDownSmsRegListener {
    /**
     * 下行短信已请求
     *
     * @param requestSmsOnly true when no SMS is awaited and the code must be given by hand
     */
    public void onSMSRequestSuccess(boolean requestSmsOnly);

    /**
     * 等待短信超时，需要用户输入验证码
     */
    public void onRegWaitSmsTimtout();

    /**
     * 注册成功
     */
    public void onRegSuccess(UserTokenInfo info);

    /**
     * 注册失败
     */
    public void onRegError(int errorType, int errorCode, String errorMessage);

    /**
     * 注册需要验证码
     */
    public void onRegNeedCaptcha();
}
