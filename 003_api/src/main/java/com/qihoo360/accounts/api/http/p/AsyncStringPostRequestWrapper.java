/*
 * Prepares a POST request with a text reply, where the helper supplies the URI, the Cookie header,
 * the encrypted form parameters and the decryption of the reply. The two constructors that take a
 * cookie differ only in whether the HttpPostRequest is given response header keys to keep. The
 * shortest constructor delegates with a null cookie. Each constructor creates the request and
 * stores the helper before initialize reads the helper, so URI, header and parameters are fixed at
 * construction.
 */
package com.qihoo360.accounts.api.http.p;

import android.content.Context;

import com.qihoo360.accounts.api.http.AsyncStringHttpRequest;
import com.qihoo360.accounts.api.http.HttpPostRequest;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.IHttpRequest;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * <table>
 * <tr>
 *  <th>描述</th>
 *  <td>回复文本数据的POST请求</td>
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
 *  <td>{@link AsyncStringPostRequestWrapper#onPostExecute(Object)}方法中处理返回数据</td>
 * </tr>
 * </table>
 */
public abstract class AsyncStringPostRequestWrapper extends AsyncStringHttpRequest {
    private static final String TAG = "ACCOUNT.AsyncStringPostRequestWrapper";

    private final HttpPostRequest mPostRequest;
    private final IHttpPostHelper mHelper;

    public AsyncStringPostRequestWrapper(Context context,
                                    IHttpPostHelper helper) {
        this(context, null, helper);
    }

    public AsyncStringPostRequestWrapper(Context context,
                                       Map<String, String> cookie,
                                       IHttpPostHelper helper) {
        mPostRequest = new HttpPostRequest();
        mHelper = helper;
        initialize(cookie);
    }

    public AsyncStringPostRequestWrapper(Context context,
                                         Map<String, String> cookie,
                                         IHttpPostHelper helper,
                                         List<String> responseKeys) {
        // The responseKeys list selects which reply headers the request records, and
        // getResponseHeaders later reads them back. The three-argument constructor builds the
        // request without keys.
        mPostRequest = new HttpPostRequest(responseKeys);
        mHelper = helper;
        initialize(cookie);
    }

    @Override
    public IHttpRequest getHttpService() {
        return mPostRequest;
    }

    private void initialize(Map<String, String> cookie) {
        URI uri = mHelper.getUri();
        mPostRequest.setUri(uri);
        mPostRequest.addHttpHeader("Cookie", mHelper.getCookie(cookie));
        // The body parameters are taken from getCryptedParams once, at construction. The helper is
        // not asked for them again when the request runs.
        mPostRequest.setPostParameters(mHelper.getCryptedParams());
    }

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

    @Override
    protected String resultDataProcess(String data) {
        return mHelper.deCryptResult(data);
    }

}
