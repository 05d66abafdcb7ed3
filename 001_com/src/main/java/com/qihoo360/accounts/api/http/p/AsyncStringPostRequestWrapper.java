package com.qihoo360.accounts.api.http.p;

import android.content.Context;

import com.qihoo360.accounts.api.http.AsyncStringHttpRequest;
import com.qihoo360.accounts.api.http.HttpPostRequest;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.IHttpRequest;

import java.net.URI;
import java.util.List;
import java.util.Map;

public abstract class AsyncStringPostRequestWrapper extends AsyncStringHttpRequest {
    private static final String TAG = "ACCOUNT.AsyncStringPostRequestWrapper";
    /**
     * mHelper supplies the URI, cookie and encrypted parameters, and it also decrypts the reply.
     */
    private final IHttpPostHelper mHelper;
    private HttpPostRequest mPostRequest;
    private Map<String, String> mCookie;
    private List<String> mParamHeaders;

    public AsyncStringPostRequestWrapper(Context context, IHttpPostHelper httpHelper) {
        // Passes no cookie map and no parameter headers.
        this(context, null, httpHelper, null);
    }

    public AsyncStringPostRequestWrapper(Context context, Map<String, String> cookie,
            IHttpPostHelper httpHelper, List<String> paramHeaders) {
        mHelper = httpHelper;
        this.mParamHeaders = paramHeaders;
        this.mCookie = cookie;
    }

    @Override
    public IHttpRequest getHttpService() {
        return this.mPostRequest;
    }

    @Override
    protected void initialize() {
        // A new request is built on every call, so nothing carries over between runs.
        this.mPostRequest = new HttpPostRequest(mParamHeaders);
        URI uri = mHelper.getUri();
        this.mPostRequest.setUri(uri);
        this.mPostRequest.addHttpHeader("Cookie", this.mHelper.getCookie(mCookie));
        this.mPostRequest.setPostParameters(this.mHelper.getCryptedParams());
    }

    /**
     * Reads from the request made by initialize, so this works only after initialize.
     */
    public Map<String, String> getCookie() {
        return this.mPostRequest.getResponseCookie();
    }

    public Map<String, String> getResponseHeaders() {
        return this.mPostRequest.getResponseHeaders();
    }

    @Override
    protected String resultDataProcess(String data) {
        return this.mHelper.deCryptResult(data);
    }
}
