package com.qihoo360.accounts.sso.cli;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.RejectedExecutionException;

/**
 * Runs doInBackground off the main thread and onPostExecute on the main looper, like AsyncTask,
 * but swallows what either throws and a full thread pool: onPostExecute is always called, with
 * null when doInBackground failed.
 */
abstract class SafeAsyncTask<Params, Progress, Result> {

    private final Task mTask = new Task();

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    public void execute(final Params... params) {
        try {
            // mTask is one AsyncTask, and an AsyncTask runs only once, so each SafeAsyncTask
            // instance may be executed only once. The shared pool lets several tasks run side by
            // side.
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } catch (RejectedExecutionException e) {
            // The pool is full: run it on a thread of its own and post the result to the main
            // looper.
            final Handler handler = new Handler(Looper.getMainLooper());
            // This thread bypasses AsyncTask, so the result has to be posted to the main looper by
            // hand for onPostExecute to run there.
            new Thread() {
                @Override
                public void run() {
                    final Result result = runInBackground(params);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            postExecute(result);
                        }
                    });
                }
            }.start();
        }
    }

    private Result runInBackground(Params... params) {
        try {
            // Any Throwable, Errors included, becomes a null result, so onPostExecute cannot tell
            // a failure from a real null.
            return doInBackground(params);
        } catch (Throwable t) {
            return null;
        }
    }

    private void postExecute(Result result) {
        try {
            // What onPostExecute throws is dropped, so nothing escapes onto the main looper.
            onPostExecute(result);
        } catch (Throwable t) {
        }
    }

    private class Task extends AsyncTask<Params, Progress, Result> {

        @Override
        protected Result doInBackground(Params... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            postExecute(result);
        }
    }
}
