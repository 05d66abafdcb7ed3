package com.qihoo360.accounts.api.auth.p;

import android.content.Context;

import com.qihoo360.accounts.api.http.IHttpPostHelper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Prepares a user-center RPC call for an IHttpPostHelper consumer. The caller's parameters are
 * copied, and ClientAuthKey appends common parameters for the method name. The same key then
 * supplies the URI, the encrypted parameter list and the decryption of the reply.
 */
public class UserCenterRpc implements IHttpPostHelper {

    private static final String TAG = "ACCOUNT.UserCenterRpc";

    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private ArrayList<NameValuePair> mParams;
    private String mQ;
    private String mT;

    public UserCenterRpc(Context context, ClientAuthKey key,
            String method, ArrayList<NameValuePair> params, Map<String, String> cookies) {

        mContext = context;
        mAuthKey = key;
        // Copying keeps buildCommonParams from changing the caller's list.
        mParams = new ArrayList<NameValuePair>();
        mParams.addAll(params);
        
        if (cookies != null) {
            mQ = cookies.get("Q");
            mT = cookies.get("T");
        }
        mAuthKey.buildCommonParams(mContext, method, mParams);
    }


    public URI getUri() {
        try {
            return mAuthKey.buildUri();
        } catch (Exception e) {
            // Any failure building the URI is reported as null.
            return null;
        }
    }

    /**
     * The argument is unused. When no cookies were given, Java string concatenation yields
     * "Q=null; T=null".
     */
    public String getCookie(Map<String, String> cookieMap) {
        return "Q=" + mQ + "; T=" + mT;
    }

    public List<NameValuePair> getCryptedParams() {

        return mAuthKey.getCryptedParams(mParams);
    }

    public String deCryptResult(String res) {
        return mAuthKey.deCryptResult(res);
    }
}
