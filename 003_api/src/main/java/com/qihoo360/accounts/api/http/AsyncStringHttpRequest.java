/*
 * Runs one text HTTP request on an Android AsyncTask and returns the decoded string on the main
 * thread. The background step delegates to an anonymous StringHttpRequest that uses the subclass's
 * service. On success the string passes through resultDataProcess before dataArrival; otherwise
 * exceptionCaught receives the failure code.
 */
package com.qihoo360.accounts.api.http;

import android.os.AsyncTask;

import java.io.IOException;

public abstract class AsyncStringHttpRequest extends AsyncTask<Void, Integer, AsyncStringHttpRequest.Result> {

    public static class Result {
        public int code = SUCC;
        public String data;
    }

    public static final int SUCC = 1;

    public static final int ERR = 0;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        initialize();
    }

    @Override
    protected Result doInBackground(Void... params) {
        Result result = new Result();
        try {
            // The anonymous request borrows this task's getHttpService, so the IHttpRequest a
            // subclass returns decides URI, headers and the charset used to decode.
            String data = new StringHttpRequest() {
                @Override
                public IHttpRequest getHttpService() {
                    return AsyncStringHttpRequest.this.getHttpService();
                }
            }.requestString();
            result.data = data;
        } catch (IOException e) {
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
            // Runs on the main thread after the request; the processed value replaces result.data
            // and is what dataArrival receives.
            result.data = resultDataProcess(result.data);
            dataArrival(result.data);
        } else {
            exceptionCaught(result.code);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    protected void initialize() {

    }

    /**
     * Identity by default; override to transform the text before delivery.
     */
    protected String resultDataProcess(String data) {
        return data;
    }

    protected abstract void dataArrival(String data);

    public abstract void exceptionCaught(int exceptionCode);

    public abstract IHttpRequest getHttpService();
}
