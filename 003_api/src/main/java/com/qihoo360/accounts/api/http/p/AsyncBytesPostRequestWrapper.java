package com.qihoo360.accounts.api.http.p;

import android.content.Context;

import com.qihoo360.accounts.api.http.AsyncBytesHttpRequest;
import com.qihoo360.accounts.api.http.HttpPostRequest;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.IHttpRequest;

import java.net.URI;
import java.util.ArrayList;
import java.util.Map;

/**
 * <table>
 * <tr>
 *  <th>描述</th>
 *  <td>二进制数据的回复POST请求</td>
 * </tr>
 * <tr>
 *  <th>初始化</th>
 *  <td>
 *      使用必须要有IHttpPostHelper类进行{@link com.qihoo360.accounts.api.http.IHttpHelper}的扩展。
 *      包括uri的获取、参数的获取。
 *  </td>
 * </tr>
 * <tr>
 *  <th>返回值</th>
 *  <td>{@link com.qihoo360.accounts.api.http.AsyncBytesHttpRequest#onPostExecute(Object)}方法中处理返回数据</td>
 * </tr>
 * </table>
 */
public abstract class AsyncBytesPostRequestWrapper extends AsyncBytesHttpRequest {
    /**
     * The tag names the GET wrapper although this is the POST class.
     */
    private static final String TAG = "ACCOUNT.AsyncBytesGetRequestWrapper";

    private final HttpPostRequest mPostRequest;
    private final IHttpPostHelper mHelper;

    public AsyncBytesPostRequestWrapper(Context context,
                                    IHttpPostHelper helper) {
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
    public AsyncBytesPostRequestWrapper(Context context,
                                       Map<String, String> cookie,
                                       IHttpPostHelper helper,
                                       ArrayList<String> responseKeys) {
        // The response-key list chooses which response headers are kept; the short constructor
        // passes null.
        mPostRequest = new HttpPostRequest(responseKeys);
        mHelper = helper;
        // Must follow the mHelper assignment because initialize reads the helper for the URI,
        // cookie and body.
        initialize(cookie);
    }

    @Override
    public IHttpRequest getHttpService() {
        return mPostRequest;
    }

    private void initialize(Map<String, String> cookie) {
        URI uri = mHelper.getUri();
        mPostRequest.setUri(uri);
        // The cookie map is only a source for the Cookie header; null is passed through to the
        // helper unchanged.
        mPostRequest.addHttpHeader("Cookie", mHelper.getCookie(cookie));
        // The POST body is fixed once at construction, so later changes inside the helper do not
        // reach this request.
        mPostRequest.setPostParameters(mHelper.getCryptedParams());
    }

    /**
     * Cookies from the server response, available only after the request has run.
     */
    public Map<String, String> getCookie() {
        return mPostRequest.getResponseCookie();
    }

    /**
     * 获取返回头信息
     * @return
     *      返回头信息
     */
    public Map<String, String> getResponseHeaders() {
        return mPostRequest.getResponseHeaders();
    }

}
