/*
 * Runs one string HTTP request on an AsyncTask background thread and reports the outcome in
 * onPostExecute. A success goes to dataArrival with the body; anything else goes to
 * exceptionCaught with a code. Subclasses provide the IHttpRequest through getHttpService. They
 * may also override initialize, which runs before each attempt, and resultDataProcess, which
 * transforms each raw body.
 */
package com.qihoo360.accounts.api.http;

import android.os.AsyncTask;

import java.io.IOException;

public abstract class AsyncStringHttpRequest extends AsyncTask<Void, Integer, AsyncStringHttpRequest.Result> {

    /**
     * code starts at SUCC, so a request that throws nothing counts as a success.
     */
    public static class Result {
        public int code = SUCC;
        public String data;
    }

    public static final int SUCC = 1;
    public static final int ERR = 0;

    public abstract IHttpRequest getHttpService();

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Result doInBackground(Void... params) {
        Result result = new Result();
        // The inner request calls back into this task's getHttpService, so the subclass's service
        // is used for both attempts.
        StringHttpRequest httpReuest = new StringHttpRequest() {

            @Override
            public IHttpRequest getHttpService() {
                return AsyncStringHttpRequest.this.getHttpService();
            }

        };
        try {
            initialize();

            result.data = httpReuest.requestString();
            result.data = resultDataProcess(result.data);
            // Only an exact match with this error body triggers the retry. The retry happens once,
            // and its reply is kept whatever it contains.
            if ("{\"errno\":\"1021001\",\"errmsg\":\"RSA解密错误\"}".equals(result.data)) {
                // RSA 解密失败时重新初始化并重试一次
                initialize();
                result.data = httpReuest.requestString();
                result.data = resultDataProcess(result.data);
            }
        } catch (IOException e) {
            // An IOException maps to ERR (0); an HttpRequestException passes its own error code
            // through.
            result.code = ERR;
        } catch (HttpRequestException e) {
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
        if (result.code == SUCC) {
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
     * Hook run before each attempt; the default does nothing.
     */
    protected void initialize() {

    }

    protected String resultDataProcess(String data) {
        return data;
    }

    protected abstract void dataArrival(String data);

    public abstract void exceptionCaught(int code);
}
