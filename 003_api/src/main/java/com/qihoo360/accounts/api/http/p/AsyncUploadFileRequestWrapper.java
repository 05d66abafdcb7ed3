/*
 * Runs a file upload as an AsyncTask. The constructor has the helper fill in the URI, the request
 * cookie and the encrypted parameters, and attaches the file stream and its type to an
 * HttpUploadFileRequest. doInBackground executes the request and packs the reply or the error code
 * into a Result. onPostExecute decrypts a successful reply through the helper and hands it to
 * dataArrival; otherwise it reports the code to exceptionCaught. Subclasses supply only those two
 * callbacks.
 */
package com.qihoo360.accounts.api.http.p;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.HttpUploadFileRequest;
import com.qihoo360.accounts.api.http.IHttpPostHelper;

import java.io.DataInputStream;
import java.net.URI;
import java.util.Map;

/**
 * <table>
 * <tr>
 *  <th>描述</th>
 *  <td>文件上传POST请求</td>
 * </tr>
 * <tr>
 *  <th>约束</th>
 *  <td>
 *      使用此请求类时要有{@link IHttpPostHelper}类，
 *      包括uri的获取、参数的获取、回复数据的解密。
 *  </td>
 * </tr>
 * <tr>
 *  <th>返回值</th>
 *  <td>{@link #onPostExecute(Result)}方法中处理返回数据</td>
 * </tr>
 * </table>
 */
public abstract class AsyncUploadFileRequestWrapper extends AsyncTask<Void, Integer, AsyncUploadFileRequestWrapper.Result> {
    private static final String TAG = "ACCOUNT.AsyncUploadFileRequestWrapper";

    private final HttpUploadFileRequest mPostRequest = new HttpUploadFileRequest();
    private final IHttpPostHelper mHelper;

    public static final int ERR = 0;
    /**
     * onPostExecute treats only code SUCC as success. Any other value, whether ERR or an
     * HttpRequestException error code, goes to exceptionCaught.
     */
    public static final int SUCC = 1;

    /**
     * Carries the outcome from the background thread to onPostExecute. data stays null when the
     * request fails.
     */
    public static class Result {
        public int code = SUCC;
        public String data;
    }

    /**
     * 构造函数
     *
     * @param context 前后文
     * @param cookie  请求Cookie
     * @param file    被上传文件
     * @param fType   文件类型
     * @param helper  帮助类
     */
    public AsyncUploadFileRequestWrapper(Context context,
                                       Map<String, String> cookie,
                                       DataInputStream file,
                                       String fType,
                                       IHttpPostHelper helper) {
        mHelper = helper;
        initialize(cookie, file, fType);
    }

    private void initialize(Map<String, String> cookie, DataInputStream file, String fType) {
        URI uri = mHelper.getUri();
        mPostRequest.setUri(uri);
        // Unlike the GET and POST wrappers, the cookie string is passed through setRequestCookie
        // rather than added as a Cookie header.
        mPostRequest.setRequestCookie(mHelper.getCookie(cookie));
        mPostRequest.setPostParameters(mHelper.getCryptedParams());
        mPostRequest.setDataInputStream(file);
        mPostRequest.setFileType(fType);
    }

    public Map<String, String> getCookie() {
        return mPostRequest.getResponseCookie();
    }

    @Override
    protected AsyncUploadFileRequestWrapper.Result doInBackground(Void... params) {
        Result result = new Result();
        try {
            String ret = mPostRequest.execute();
            result.code = SUCC;
            result.data = ret;
        } catch (HttpRequestException e) {
            // Only HttpRequestException is caught here; its error code replaces SUCC and data
            // stays null. Any other exception escapes doInBackground.
            result.code = e.getErrorCode();
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    /**
     * 数据返回通知
     * @param result
     *      返回数据
     */
    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (result.code == SUCC) {
            // Decryption runs here, on the main thread as AsyncTask calls onPostExecute. The
            // decrypted text replaces result.data before dataArrival sees it.
            result.data = mHelper.deCryptResult(result.data);
            dataArrival(result.data);
        } else {
            exceptionCaught(result.code);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * 通知解密后的文本数据返回
     * @param result
     *      文本数据
     */
    protected abstract void dataArrival(String result);

    /**
     * 通知回复数据中的异常
     * @param errorCode
     *      异常代码
     */
    public abstract void exceptionCaught(int errorCode);

}
