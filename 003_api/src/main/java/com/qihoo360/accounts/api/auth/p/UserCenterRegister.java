/*
 * Builds a registration request in two stages: the constructor keeps the context, the keys and the
 * optional captcha, then setEmail or setMobile adds the fields, the method name and the sig.
 * Exactly one of them must be called once before sending: before it mParams is empty, so no method
 * or sig would be sent, and a second call would append a whole second set of fields and another
 * sig.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.base.utils.MD5Util;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registers a new account, by e-mail (setEmail) or by mobile number and SMS code (setMobile); one
 * of the two must be called before the request is sent.
 */
public class UserCenterRegister implements IHttpPostHelper {

    private static final String METHOD_EMAIL = "UserIntf.regEmail";
    private static final String METHOD_MOBILE = "UserIntf.regMobile";

    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    /**
     * Null means no captcha answer is sent.
     */
    private final CaptchaInfo mCaptcha;
    private final ArrayList<NameValuePair> mParams = new ArrayList<NameValuePair>();

    public UserCenterRegister(Context context, ClientAuthKey key, CaptchaInfo captcha) {
        mContext = context;
        mAuthKey = key;
        mCaptcha = captcha;
    }

    /**
     * @param needActiveEmail true: the account needs activation by e-mail and no token is given
     */
    public void setEmail(String email, String password, boolean needActiveEmail, String extra) {
        mParams.add(new BasicNameValuePair("email", email));
        mParams.add(new BasicNameValuePair("password", MD5Util.getMD5code(password)));
        // active is "1" when an activation mail is needed and "0" when not, through the two
        // CoreConstant values.
        mParams.add(new BasicNameValuePair("active", needActiveEmail
                ? CoreConstant.LOGINEMAILEMAIL_NEED_ACTION_YES
                : CoreConstant.LOGINEMAILEMAIL_NEED_ACTION_NO));
        // Extra and captcha go in before signing, so sig covers them too.
        addExtraAndCaptcha(extra);
        // The method name is chosen here, so one instance becomes either regEmail or regMobile.
        mAuthKey.buildCommonParams(mContext, METHOD_EMAIL, mParams);
    }

    public void setMobile(String mobile, String password, String smsCode, String extra) {
        mParams.add(new BasicNameValuePair("mobile", mobile));
        mParams.add(new BasicNameValuePair("password", MD5Util.getMD5code(password)));
        mParams.add(new BasicNameValuePair("sms_code", smsCode));
        // Same order as setEmail: own fields, then extra and captcha, then the common fields and
        // sig.
        addExtraAndCaptcha(extra);
        mAuthKey.buildCommonParams(mContext, METHOD_MOBILE, mParams);
    }

    private void addExtraAndCaptcha(String extra) {
        // A null extra is left out, while an empty one is sent as "extra=" and signed as such.
        if (extra != null) {
            mParams.add(new BasicNameValuePair("extra", extra));
        }
        if (mCaptcha != null) {
            // Added in the order sc then uc; the order does not change sig, since
            // buildCommonParams sorts by name first.
            mParams.add(new BasicNameValuePair("sc", mCaptcha.sc));
            mParams.add(new BasicNameValuePair("uc", mCaptcha.uc));
        }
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
