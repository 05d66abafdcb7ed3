/*
 * Builds the modifyNickname request, the one helper here that sends cookies: the Q and T given to
 * the constructor go in the Cookie header, while the nickname goes signed and encrypted in the
 * form.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;

import com.qihoo360.accounts.api.http.IHttpPostHelper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Changes the nickname of the user the Q/T cookies name.
 */
public class UserCenterModifyNickname implements IHttpPostHelper {

    private static final String METHOD = "UserIntf.modifyNickname";

    private final ClientAuthKey mAuthKey;
    private final ArrayList<NameValuePair> mParams = new ArrayList<NameValuePair>();
    /**
     * Kept apart from mParams, so Q and T are neither signed nor encrypted.
     */
    private final String mQ;
    private final String mT;

    public UserCenterModifyNickname(Context context, ClientAuthKey key, String q, String t,
            String nickname) {
        mAuthKey = key;
        mQ = q;
        mT = t;
        mParams.add(new BasicNameValuePair("nickname", nickname));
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
        // cookieMap is ignored and the header comes from the stored tokens: q "a" and t "b" give
        // "Q=a; T=b"; a null token appears as the text "null".
        return "Q=" + mQ + "; T=" + mT;
    }

    public List<NameValuePair> getCryptedParams() {
        return mAuthKey.getCryptedParams(mParams);
    }

    public String deCryptResult(String res) {
        return mAuthKey.deCryptResult(res);
    }
}
