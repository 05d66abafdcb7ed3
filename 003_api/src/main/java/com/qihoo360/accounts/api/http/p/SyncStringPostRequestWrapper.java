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

/**
 * <table>
 * <tr>
 *  <th>描述</th>
 *  <td>回复文本数据的同步POST请求</td>
 * </tr>
 * <tr>
 *  <th>约束</th>
 *  <td>
 *      使用此请求类时要有{@link IHttpPostHelper}类，
 *      包括uri的获取、参数的获取、回复数据的解密。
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
public class SyncStringPostRequestWrapper extends StringHttpRequest {
    /**
     * The tag names the GET wrapper even though this is the POST class.
     */
    private static final String TAG = "ACCOUNT.SyncStringGetRequestWrapper";

    private final HttpPostRequest mPostRequest = new HttpPostRequest();
    private final IHttpPostHelper mHelper;

    /**
     * 构造函数，请求Cookie置空
     *
     * @param context 前后文
     * @param helper  帮助类
     */
    public SyncStringPostRequestWrapper(Context context,
                                        IHttpPostHelper helper) {
        this(context, null, helper);
    }

    /**
     * 构造函数
     *
     * @param context 前后文
     * @param cookie  请求Cookie
     * @param helper  帮助类
     */
    public SyncStringPostRequestWrapper(Context context,
                                        Map<String, String> cookie,
                                        IHttpPostHelper helper) {
        mHelper = helper;
        // Requires mHelper already assigned, since initialize reads URI, cookie and parameters
        // from it.
        initialize(cookie);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IHttpRequest getHttpService() {
        return mPostRequest;
    }

    /**
     * 初始化请求
     *
     * @param cookie
     *      请求Cookie
     */
    private void initialize(Map<String, String> cookie) {
        URI uri = mHelper.getUri();
        mPostRequest.setUri(uri);
        mPostRequest.addHttpHeader("Cookie", mHelper.getCookie(cookie));
        // The POST body comes from the helper's encrypted parameters and is fixed at construction
        // time.
        mPostRequest.setPostParameters(mHelper.getCryptedParams());
    }

    /**
     * 请求返回的Cookie
     * @return
     *      返回的Cookie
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

    /**
     * Overrides the base read so callers always get decrypted text; request errors propagate
     * before decryption.
     */
    @Override
    public String requestString() throws IOException,HttpRequestException {
        String ret = super.requestString();
        // The helper decides how an empty or undecryptable response is handled.
        return mHelper.deCryptResult(ret);
    }

}
