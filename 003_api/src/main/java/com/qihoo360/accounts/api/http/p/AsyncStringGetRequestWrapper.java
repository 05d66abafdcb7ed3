/*
 * Wraps a GET request whose text reply is passed through the helper's decryption before it reaches
 * subclasses. The request object exists from field initialisation. The constructor stores the
 * helper and at once asks it for the URI and the Cookie header. resultDataProcess later sends each
 * reply string back through the same helper.
 */
package com.qihoo360.accounts.api.http.p;

import android.content.Context;

import com.qihoo360.accounts.api.http.AsyncStringHttpRequest;
import com.qihoo360.accounts.api.http.HttpGetRequest;
import com.qihoo360.accounts.api.http.IHttpHelper;
import com.qihoo360.accounts.api.http.IHttpRequest;

import java.net.URI;
import java.util.Map;

/**
 * <table>
 * <tr>
 *  <th>描述</th>
 *  <td>回复文本数据的GET请求</td>
 * </tr>
 * <tr>
 *  <th>约束</th>
 *  <td>
 *      使用此请求类时要有IHttpHelper类，
 *      包括uri的获取、Cookie的获取、回复数据的解密。
 *  </td>
 * </tr>
 * <tr>
 *  <th>返回值</th>
 *  <td>{@link #onPostExecute(Object)}方法中处理返回数据</td>
 * </tr>
 * </table>
 */
public abstract class AsyncStringGetRequestWrapper extends AsyncStringHttpRequest {
    private static final String TAG = "ACCOUNT.AsyncStringGetRequestWrapper";

    private final HttpGetRequest mGetRequest = new HttpGetRequest();
    private final IHttpHelper mHelper;

    public AsyncStringGetRequestWrapper(Context context,
                                    IHttpHelper helper) {
        this(context, null, helper);
    }

    public AsyncStringGetRequestWrapper(Context context,
                                       Map<String, String> cookie,
                                       IHttpHelper helper) {
        // The helper must be assigned before initialize, which calls getUri and getCookie on it.
        // The two-argument constructor passes a null cookie map here.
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
        mGetRequest.addHttpHeader("Cookie", mHelper.getCookie(cookie));
    }

    public Map<String, String> getCookie() {
        return mGetRequest.getResponseCookie();
    }

    @Override
    protected String resultDataProcess(String data) {
        return mHelper.deCryptResult(data);
    }
}
