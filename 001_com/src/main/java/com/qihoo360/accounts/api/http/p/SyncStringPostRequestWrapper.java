/*
 * Sends a synchronous POST through StringHttpRequest and returns the decrypted reply.
 * requestString builds a new HttpPostRequest from the helper, lets the base class send it through
 * getHttpService and decrypts the result, retrying once when the reply exactly matches one server
 * error. The getters read the last request built, so they need a prior call to requestString.
 */
package com.qihoo360.accounts.api.http.p;

import android.content.Context;

import com.qihoo360.accounts.api.http.HttpPostRequest;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.IHttpRequest;
import com.qihoo360.accounts.api.http.StringHttpRequest;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

public class SyncStringPostRequestWrapper extends StringHttpRequest {
    private static final String TAG = "ACCOUNT.SyncStringPostRequestWrapper";
    private final IHttpPostHelper mHelper;
    private HttpPostRequest mPostRequest;
    private Map<String, String> mCookie;

    public SyncStringPostRequestWrapper(Context context, IHttpPostHelper httpHelper) {
        // Passes no cookie map, so the helper builds the cookie from null.
        this(context, null, httpHelper);
    }

    public SyncStringPostRequestWrapper(Context context, Map<String, String> cookie,
            IHttpPostHelper httpHelper) {
        mHelper = httpHelper;
        this.mCookie = cookie;
    }

    @Override
    public IHttpRequest getHttpService() {
        return this.mPostRequest;
    }

    /**
     * Must run before super.requestString, because the base class sends whatever getHttpService
     * returns, and that is null until this runs.
     */
    protected void initialize() {
        this.mPostRequest = new HttpPostRequest();
        URI uri = mHelper.getUri();
        this.mPostRequest.setUri(uri);
        this.mPostRequest.addHttpHeader("Cookie", this.mHelper.getCookie(mCookie));
        this.mPostRequest.setPostParameters(this.mHelper.getCryptedParams());
    }

    /**
     * These read from mPostRequest, so calling them before requestString has nothing to read.
     */
    public Map<String, String> getCookie() {
        return this.mPostRequest.getResponseCookie();
    }

    public Map<String, String> getResponseHeaders() {
        return this.mPostRequest.getResponseHeaders();
    }

    /**
     * Sends the request and returns the decrypted response, retrying once
     * when the server reports an RSA decryption error.
     */
    @Override
    public String requestString() throws IOException, HttpRequestException {
        this.initialize();
        String ret = super.requestString();
        ret = this.mHelper.deCryptResult(ret);
        // The check is exact string equality on the decrypted text, so any change in spacing or
        // field order skips the retry. The second reply is returned even if it is the same error.
        if ("{\"errno\":\"1021001\",\"errmsg\":\"RSA解密错误\"}".equals(ret)) {
            this.initialize();
            ret = super.requestString();
            ret = this.mHelper.deCryptResult(ret);
        }
        return ret;
    }

}
