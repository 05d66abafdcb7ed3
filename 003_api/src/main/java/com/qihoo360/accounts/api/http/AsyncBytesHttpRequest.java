/*
 * Runs one byte-array HTTP request on an Android AsyncTask and hands the outcome back on the main
 * thread. onPreExecute calls the initialize hook. doInBackground performs the request through an
 * anonymous BytesHttpRequest whose service comes from the subclass. onPostExecute then routes the
 * Result by its code, either to dataArrival or to exceptionCaught.
 */
package com.qihoo360.accounts.api.http;

import android.os.AsyncTask;

import java.io.IOException;

public abstract class AsyncBytesHttpRequest extends AsyncTask<Void, Integer, AsyncBytesHttpRequest.Result> {

    public static class Result {
        /**
         * Starts as SUCC, so the success path in doInBackground only has to store the data; every
         * failure branch overwrites it.
         */
        public int code = SUCC;
        public byte[] data;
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
            // subclass returns decides the URI, headers and encoding used.
            byte[] data = new BytesHttpRequest() {

                @Override
                public IHttpRequest getHttpService() {
                    return AsyncBytesHttpRequest.this.getHttpService();
                }

            }.request();
            result.data = data;
        } catch (IOException e) {
            result.code = ERR;
        } catch (HttpRequestException e) {
            // Keeps the exception's own error code instead of collapsing it to ERR, so
            // exceptionCaught can tell failures apart.
            result.code = e.getErrorCode();
        } catch (Exception e) {
            result.code = ERR;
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

    protected void initialize() {

    }

    protected abstract void dataArrival(byte[] data);

    public abstract void exceptionCaught(int errCode);

    public abstract IHttpRequest getHttpService();
}
