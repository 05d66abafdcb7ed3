package com.qihoo360.accounts.api.auth.i;

/**
 * Registration by e-mail that needs an activation mail: success carries no token.
 */
public interface IEmailRegisterListener extends IRegisterListener {
    /**
     * 注册成功，需要激活邮件
     *
     * @param mailHostUrl the web mail address where the activation mail can be read
     */
    public void onRegSuccess(String mailHostUrl);
}
