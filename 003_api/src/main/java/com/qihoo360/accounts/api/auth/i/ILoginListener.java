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
     * @param infoChange
     * @param stage
     * @param errCode
     */
    public void onLoginError(int infoChange, int stage, String errCode,JSONObject redirectInfo);
    
    /**
     * 未激活
     * @param u
     * @param secemail
     */
    public void onLoginNeedEmailActive(String u, String secemail);
    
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
