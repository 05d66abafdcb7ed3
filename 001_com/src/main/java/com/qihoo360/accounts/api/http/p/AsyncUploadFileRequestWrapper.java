/*
 * Runs an image upload on an AsyncTask. doInBackground reads the whole input stream into memory
 * once, sets up an HttpUploadFileRequest with the helper's URI, cookie and encrypted parameters,
 * sends it and decrypts the reply, retrying once on one exact server reply. A Result takes either
 * the data or an error code to the UI thread. There onPostExecute calls dataArrival on success or
 * exceptionCaught with the code; subclasses implement both callbacks.
 */
package com.qihoo360.accounts.api.http.p;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.HttpUploadFileRequest;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.base.common.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.URI;
import java.util.Map;

public abstract class AsyncUploadFileRequestWrapper extends
        AsyncTask<Void, Integer, AsyncUploadFileRequestWrapper.Result> {
    private static final String TAG = "ACCOUNT.AsyncUploadFileRequestWrapper";
    private final IHttpPostHelper mHelper;
    private HttpUploadFileRequest mPostRequest;
    private Map<String, String> mCookie;
    private String mType;
    private DataInputStream mDis;
    /**
     * Each read from the stream pulls at most 1024 bytes.
     */
    private int mBufferSize = 1024;
    /**
     * Kept across initialize calls so that a retry resends the same bytes after the input stream
     * has been closed.
     */
    private ByteArrayOutputStream mBaos = new ByteArrayOutputStream();
    public static final int SUCC = 1;
    public static final int ERR = 0;

    /**
     * @param type  the uploaded file type
     */
    public AsyncUploadFileRequestWrapper(Context context, Map<String, String> cookie,
            DataInputStream dis, String type, IHttpPostHelper httpHelper) {
        this.mHelper = httpHelper;
        this.mCookie = cookie;
        this.mDis = dis;
        this.mType = type;
    }

    protected void initialize() throws HttpRequestException {
        this.mPostRequest = new HttpUploadFileRequest();
        URI uri = mHelper.getUri();

        // Copies only while the buffer is empty, so the second initialize in doInBackground reuses
        // the bytes already read.
        if (mBaos.size() <= 0) {
            copyDataToByteArrayOutputStream();
        }
        this.mPostRequest.setUri(uri);
        this.mPostRequest.setRequestCookie(this.mHelper.getCookie(mCookie));
        this.mPostRequest.setPostParameters(this.mHelper.getCryptedParams());
        this.mPostRequest.setByteArrayOutputStream(mBaos);
        this.mPostRequest.setFileType(mType);
    }

    public Map<String, String> getCookie() {
        return this.mPostRequest.getResponseCookie();
    }

    private void copyDataToByteArrayOutputStream() throws HttpRequestException {
        byte[] buffer = new byte[mBufferSize];
        int length = -1;
        try {
            if (mDis != null) {
                while ((length = mDis.read(buffer)) != -1) {
                    this.mBaos.write(buffer, 0, length);
                }
            }
        } catch (Exception e) {
            throw new HttpRequestException(
                    ErrorCode.ERR_CODE_UNKNOWN, e.getMessage(), e);
        } finally {
            // The stream is closed even when reading fails, and errors from close are ignored.
            try {
                mDis.close();
            } catch (Exception e) {

            }
        }

    }

    @Override
    protected Result doInBackground(Void... params) {
        Result result = new Result();
        try {
            this.initialize();

            result.data = this.mPostRequest.execute();
            // The decrypted text replaces the raw body in result.data.
            result.data = this.mHelper.deCryptResult(result.data);

            // Retry once when the server reports an RSA decryption error
            if ("{\"errno\":\"1021001\",\"errmsg\":\"RSA解密错误\"}".equals(result.data)) {
                this.initialize();
                result.data = this.mPostRequest.execute();
                result.data = this.mHelper.deCryptResult(result.data);
            }

        } catch (HttpRequestException e) {
            // The error code replaces SUCC and data stays null, which sends onPostExecute to
            // exceptionCaught.
            result.code = e.getErrorCode();
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        // The code stays SUCC (1) only when no exception was caught; any other value comes from an
        // HttpRequestException.
        if (result.code == SUCC) {
            this.dataArrival(result.data);
        } else {
            this.exceptionCaught(result.code);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Starts at SUCC, so a Result counts as successful unless doInBackground sets an error code.
     */
    public static class Result {
        public String data;
        public int code = SUCC;
    }

    public abstract void exceptionCaught(int errorCode);

    protected abstract void dataArrival(String result);
}
