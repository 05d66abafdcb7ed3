package com.qihoo360.accounts.api.http.p;

import android.content.Context;

import com.qihoo360.accounts.api.http.HttpGetRequest;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.IHttpHelper;
import com.qihoo360.accounts.api.http.IHttpRequest;
import com.qihoo360.accounts.api.http.StringHttpRequest;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

/**
 * <table>
 * <tr>
 *  <th>描述</th>
 *  <td>回复文本数据的同步GET请求</td>
 * </tr>
 * <tr>
 *  <th>约束</th>
 *  <td>
 *      使用此请求类时要有IHttpHelper类，
 *      包括uri的获取、Cookie的获取、回复数据的解密。
 *  </td>
 * </tr>
 * <tr>
 *  <th>限制</th>
 *  <td>提供的构造函数只适用于返回是纯文本的文档形式。整体代码只是插入了一个数据解密过程。</td>
 * </tr>
 * <tr>
 *  <th>返回值</th>
 *  <td>{@link #requestString()}方法返回解密后的数据</td>
 * </tr>
 * </table>
 */
public class SyncStringGetRequestWrapper extends StringHttpRequest {
    /**
     * Synchronous counterpart of AsyncStringGetRequestWrapper; the caller's thread blocks inside
     * requestString.
     */
    private static final String TAG = "ACCOUNT.SyncStringGetRequestWrapper";

    private final HttpGetRequest mGetRequest = new HttpGetRequest();
    private final IHttpHelper mHelper;

    /**
     * 构造函数，请求Cookie被置空
     *
     * @param context 前后文
     * @param helper  帮助类
     */
    public SyncStringGetRequestWrapper(Context context,
                                       IHttpHelper helper) {
        this(context, null, helper);
    }

    /**
     * 构造函数
     *
     * @param context 前后文
     * @param cookie  请求Cookie
     * @param helper  帮助类
     */
    public SyncStringGetRequestWrapper(Context context,
                                       Map<String, String> cookie,
                                       IHttpHelper helper) {
        mHelper = helper;
        // Must follow the mHelper assignment, because initialize reads the helper.
        initialize(cookie);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IHttpRequest getHttpService() {
        return mGetRequest;
    }

    /**
     * 初始化请求
     *
     * @param cookie 请求Cookie
     */
    private void initialize(Map<String, String> cookie) {
        URI uri = mHelper.getUri();
        mGetRequest.setUri(uri);
        // The helper builds the Cookie header value; the short constructor passes a null map.
        mGetRequest.addHttpHeader("Cookie", mHelper.getCookie(cookie));
    }

    /**
     * 获取返回的Cookie
     * @return
     *      返回的Cookie
     */
    public Map<String, String> getCookie() {
        return mGetRequest.getResponseCookie();
    }

    /**
     * 返回返回头信息
     * @return
     *      返回头信息
     */
    public Map<String, String> getResponseHeaders() {
        return mGetRequest.getResponseHeaders();
    }

    /**
     * Decrypts the body after the base class has read it; IOException and HttpRequestException
     * from the request propagate before any decryption.
     */
    @Override
    public String requestString() throws IOException,HttpRequestException {
        String ret = super.requestString();
        // The helper receives whatever the base returned, including an empty string.
        return mHelper.deCryptResult(ret);
    }

}
