/*
 * Builds the POST for the UserIntf.sendActiveEmail call. The constructor collects account, extra
 * and an optional dest_url into one list, then passes the list to the ClientAuthKey with the
 * method name. The URI, the encrypted parameters and the decrypting of the reply all come from
 * that key, and no cookie is sent.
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
 * Asks the server to send the activation e-mail of an account again.
 */
public class UserCenterSendActiveEmail implements IHttpPostHelper {

    private static final String METHOD = "UserIntf.sendActiveEmail";

    private final ClientAuthKey mAuthKey;
    private final ArrayList<NameValuePair> mParams = new ArrayList<NameValuePair>();

    public UserCenterSendActiveEmail(Context context, ClientAuthKey key, String account,
            String extra, String destUrl) {
        mAuthKey = key;
        mParams.add(new BasicNameValuePair("account", account));
        mParams.add(new BasicNameValuePair("extra", extra));
        // dest_url is left out entirely when null, while a null account or extra is still added as
        // a pair.
        if (destUrl != null) {
            mParams.add(new BasicNameValuePair("dest_url", destUrl));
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
