/*
 * Builds the modifyPwd request: the account plus the MD5 of the old and the new password, signed
 * in the constructor. No cookie is sent, so the old password is the only proof of the user; any
 * new Q/T come back as plain cookies of the reply, not through deCryptResult.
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
 * Changes the password of an account, proven by the old password; the reply may set new Q/T
 * cookies.
 */
public class UserCenterModifyPwd implements IHttpPostHelper {

    private static final String METHOD = "UserIntf.modifyPwd";

    private final ClientAuthKey mAuthKey;
    private final ArrayList<NameValuePair> mParams = new ArrayList<NameValuePair>();

    public UserCenterModifyPwd(Context context, ClientAuthKey key, String account,
            String oldPassword, String newPassword) {
        mAuthKey = key;
        mParams.add(new BasicNameValuePair("account", account));
        // Both passwords go as MD5 text, never in clear, inside the encrypted data field.
        mParams.add(new BasicNameValuePair("password", MD5Util.getMD5code(oldPassword)));
        mParams.add(new BasicNameValuePair("new_password", MD5Util.getMD5code(newPassword)));
        // Signing after all three fields means a changed new_password would no longer match sig.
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
