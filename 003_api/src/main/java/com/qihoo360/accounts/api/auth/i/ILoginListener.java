package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

import org.json.JSONObject;

/**
 * Callbacks for the outcomes of a login or registration attempt.
 */
public interface ILoginListener {
    /**
     * 登录成功
     * 
     * @param info
     */
    public void onLoginSuccess(UserTokenInfo info);

    /**
     * 登录失败
     * 
     * @param errorType
     * @param errorCode
     * @param errorMessage
     */
    public void onLoginError(int errorType, int errorCode, String errorMessage,JSONObject redirectInfo);
    
    /**
     * 未激活
     * @param loginEmail
     * @param mailHostUrl
     */
    public void onLoginNeedEmailActive(String loginEmail, String mailHostUrl);
    
    /**
     * 注册需要强制输入验证码
     */
    public void onRegNeedCaptcha();
    
    /**
     * 验证码输入错误
     */
    public void onRegWrongCaptcha();
    
    /**
     * 需要动态密码
     * 
     */
    public void onLoginNeedDynaminPwd(int type, String phoneNum, JSONObject redirectInfo);
}
