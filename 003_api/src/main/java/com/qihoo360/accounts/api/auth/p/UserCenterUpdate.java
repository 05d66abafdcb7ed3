/*
 * Builds the POST for UserIntf.getUserInfo. The constructor puts an optional fields list, the
 * head_type size and an optional sso_tag into one list, then hands it with the method name to the
 * ClientAuthKey. That key also gives the URI, encrypts the list and decrypts the reply. Unlike the
 * send-active-email request, this one sends a cookie made from the q and t given at construction.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.http.IHttpPostHelper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Reads the user the Q/T cookies name, with the given fields (all when none are given) and the
 * head shot size (default "s").
 */
public class UserCenterUpdate implements IHttpPostHelper {

    private static final String METHOD = "UserIntf.getUserInfo";

    private final ClientAuthKey mAuthKey;
    private final ArrayList<NameValuePair> mParams = new ArrayList<NameValuePair>();
    private final String mQ;
    private final String mT;

    public UserCenterUpdate(Context context, ClientAuthKey key, String q, String t,
            Set<String> fields, String avatorSize) {
        // The six-argument form is the seven-argument one with no sso_tag.
        this(context, key, q, t, fields, avatorSize, null);
    }

    public UserCenterUpdate(Context context, ClientAuthKey key, String q, String t,
            Set<String> fields, String avatorSize, String ssoTag) {
        mAuthKey = key;
        mQ = q;
        mT = t;
        // Fields are joined with commas in the set's iteration order, e.g. qid and nickname give
        // "qid,nickname". A null or empty set sends no fields pair at all.
        if (fields != null && !fields.isEmpty()) {
            mParams.add(new BasicNameValuePair("fields", TextUtils.join(",", fields)));
        }
        mParams.add(new BasicNameValuePair("head_type",
                TextUtils.isEmpty(avatorSize) ? "s" : avatorSize));
        if (!TextUtils.isEmpty(ssoTag)) {
            mParams.add(new BasicNameValuePair("sso_tag", ssoTag));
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
        // The cookieMap argument is ignored. A null q or t is written as the text "null", e.g.
        // "Q=null; T=abc".
        return "Q=" + mQ + "; T=" + mT;
    }

    public List<NameValuePair> getCryptedParams() {
        return mAuthKey.getCryptedParams(mParams);
    }

    public String deCryptResult(String res) {
        return mAuthKey.deCryptResult(res);
    }
}
