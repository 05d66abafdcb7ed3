/*
 * Builds a GET request whose reply body is handled as bytes, with an IHttpHelper supplying the
 * target URI and the Cookie header. The constructor creates the HttpGetRequest with the response
 * header keys to capture, stores the helper, and then runs initialize. The helper is therefore
 * consulted once, when the wrapper is constructed. After that, the wrapper only exposes that same
 * request object and reads response cookies and headers back from it.
 */
package com.qihoo360.accounts.api.http.p;

import android.content.Context;

import com.qihoo360.accounts.api.http.AsyncBytesHttpRequest;
import com.qihoo360.accounts.api.http.HttpGetRequest;
import com.qihoo360.accounts.api.http.IHttpHelper;
import com.qihoo360.accounts.api.http.IHttpRequest;

import java.net.URI;
import java.util.ArrayList;
import java.util.Map;

public abstract class AsyncBytesGetRequestWrapper extends AsyncBytesHttpRequest {
    private static final String TAG = "ACCOUNT.AsyncBytesGetRequestWrapper";

    private final HttpGetRequest mGetRequest;
    private final IHttpHelper mHelper;

    public AsyncBytesGetRequestWrapper(Context context,
                                    IHttpHelper helper) {
        this(context, null, helper, null);
    }

    /**
     * 构造函数
     *
     * @param context       前后文
     * @param cookie        请求Cookie
     * @param helper        帮助类
     * @param responseKeys  返回内容报头列表
     */
    public AsyncBytesGetRequestWrapper(Context context,
                                       Map<String, String> cookie,
                                       IHttpHelper helper,
                                       ArrayList<String> responseKeys) {
        // Both fields are assigned before initialize, which reads the helper and writes the URI
        // and header into this request. Moving the initialize call above either line would hit a
        // null field.
        mGetRequest = new HttpGetRequest(responseKeys);
        mHelper = helper;
        initialize(cookie);
    }

    @Override
    public IHttpRequest getHttpService() {
        return mGetRequest;
    }

    private void initialize(Map<String, String> cookie) {
        URI uri = mHelper.getUri();
        mGetRequest.setUri(uri);
        // The helper turns the cookie map, null from the two-argument constructor, into the
        // single Cookie header value.
        mGetRequest.addHttpHeader("Cookie", mHelper.getCookie(cookie));
    }

    public Map<String, String> getCookie() {
        return mGetRequest.getResponseCookie();
    }

    /**
     * 获取返回头信息
     * @return
     *      返回头信息
     */
    public Map<String, String> getResponseHeaders() {
        return mGetRequest.getResponseHeaders();
    }

}
