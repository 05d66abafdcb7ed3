/*
 * Builds the csAuth request for the shared POST sender: the constructor adds and signs the fields
 * once, then the sender asks for the URI, the cookie, the encrypted form and the reply's
 * decryption. The apps field must be in the list before buildCommonParams runs, since sig covers
 * only the fields already present.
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
 * Asks the server which of the listed apps (CsAuthServer.toJson) may serve or use accounts.
 */
public class UserCenterAuthCS implements IHttpPostHelper {

    private static final String METHOD = "UserIntf.csAuth";

    private final ClientAuthKey mAuthKey;
    private final ArrayList<NameValuePair> mParams = new ArrayList<NameValuePair>();

    public UserCenterAuthCS(Context context, ClientAuthKey key, String apps) {
        mAuthKey = key;
        mParams.add(new BasicNameValuePair("apps", apps));
        // Signing comes last: a field added after this call would be sent but not covered by sig.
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
