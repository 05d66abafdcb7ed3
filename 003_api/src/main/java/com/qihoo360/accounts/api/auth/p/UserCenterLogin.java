/*
 * Builds the login request from account and password, hashing the password with MD5 before it is
 * signed and encrypted, and adds the captcha answer only when one is given. The fields and sig are
 * fixed in the constructor, so a retry with a new captcha answer needs a new instance.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;

import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.base.utils.MD5Util;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Login with account and password, with a captcha answer when one was asked for.
 */
public class UserCenterLogin implements IHttpPostHelper {

    private static final String METHOD = "UserIntf.login";

    private final ClientAuthKey mAuthKey;
    private final ArrayList<NameValuePair> mParams = new ArrayList<NameValuePair>();

    public UserCenterLogin(Context context, ClientAuthKey key, CaptchaInfo captcha,
            String account, String password, boolean ignoreCaptcha, String headType) {
        mAuthKey = key;
        mParams.add(new BasicNameValuePair("account", account));
        // Only the MD5 of the password goes into the form, inside the encrypted data field.
        mParams.add(new BasicNameValuePair("password", MD5Util.getMD5code(password)));
        mParams.add(new BasicNameValuePair("head_type", headType));
        // The flag travels as the text "1" or "0".
        mParams.add(new BasicNameValuePair("ignore_captcha", ignoreCaptcha ? "1" : "0"));
        // With captcha null neither sc nor uc is sent, so sig covers the four own fields plus the
        // common ones.
        if (captcha != null) {
            mParams.add(new BasicNameValuePair("sc", captcha.sc));
            mParams.add(new BasicNameValuePair("uc", captcha.uc));
        }
        mAuthKey.buildCommonParams(context, METHOD, mParams);
    }

    public URI getUri() {
        try {
            return mAuthKey.buildUri();
        } catch (Exception e) {
            return null;
        }
    }

    public String getCookie(Map<String, String> cookieMap) {
        // No cookie is sent.
        return null;
    }

    public List<NameValuePair> getCryptedParams() {
        return mAuthKey.getCryptedParams(mParams);
    }

    public String deCryptResult(String res) {
        return mAuthKey.deCryptResult(res);
    }
}
