/*
 * Bridges an asynchronous operation to both a blocking future and a listener callback. The worker
 * side ends the operation by calling one of onResult, onCancel or onError. Each of these records
 * the outcome in the public fields, wakes any thread blocked in getResult on this object's
 * monitor, and then forwards the outcome to the listener. When a Handler is given, the listener
 * call is posted to it; otherwise the listener runs on the calling thread and its exceptions are
 * logged.
 */
package com.zalrelor.uac.android.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.LOG;

import java.util.concurrent.TimeUnit;

public class ResultFutureHandler implements ResultFuture<Bundle>, OnResultListener {
    private static final String TAG = "ResultFutureHandler";

    public boolean done = false;
    public boolean cancel = false;
    /**
     * Starts as code 1 until a terminal callback replaces it; done, cancel and error are read
     * without locking by isDone, isCanceled and getError.
     */
    public ErrInfo error = new ErrInfo(1);
    public Bundle result = null;
    
    private String prefix = null;
    /**
     * handler is set to null after its first post and listener after its first invocation, so once
     * the listener has run, later terminal callbacks find it null and skip it.
     */
    private Handler handler = null;
    private OnResultListener listener = null;

    public ResultFutureHandler(String prefix, Handler handler, OnResultListener listener) {
        this.prefix = prefix;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public boolean isCanceled() {
        return cancel;
    }

    @Override
    public ErrInfo getError() {
        return error;
    }

    @Override
    public Bundle getResult() {
        // The main-thread check runs only while the outcome is pending, so a finished future may
        // be read on any thread. The wait happens once under the lock, so on an interrupt this
        // logs and returns whatever result holds, possibly null.
        if(!done) {
            ensureNotOnMainThread();
        }
        synchronized (this) {
            if (!done) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    LOG.e(TAG, "wait future result failed(InterruptedException)", e);
                }
            }
        }
        return result;
    }

    @Override
    public Bundle getResult(long time, TimeUnit unit) {
        if(!done) {
            ensureNotOnMainThread();
        }
        synchronized (this) {
            if (!done) {
                try {
                    // If the timeout elapses first, result is still null unless a callback set it;
                    // a time that converts to 0 ms gives wait(0), which in Java waits with no
                    // timeout.
                    this.wait(unit.toMillis(time));
                } catch (InterruptedException e) {
                    LOG.e(TAG, "[time:][unit:" + unit + "] wait future result failed(InterruptedException)", e);
                }
            }
        }
        return result;
    }

    @Override
    public void onResult(Bundle bundle) {
        // Starts at 4006 so a throw from toResult leaves this code; only a successful conversion
        // sets 0.
        int rcode = 4006;
        LOG.i(TAG, prefix + " callback result(" + bundle + ")");
        
        try {
            result = toResult(bundle);
            rcode = 0;
        } catch(Throwable e) {
            LOG.e(TAG, prefix + " to result failed(Throwable)", e);
        } finally {
            cancel = false;
            // Replaced even on success, so a finished result carries ErrInfo(0) rather than the
            // initial code 1.
            error = new ErrInfo(rcode);
            synchronized (this) {
                this.notifyAll();
                done = true;
            }
            // A failed conversion reaches the listener as onError with code 4006, not as onResult.
            if(0 != rcode){
                callbackError(new ErrInfo(4006));
            } else {
                callbackResult(result);
            }
        }
    }

    @Override
    public void onCancel() {
        cancel = true;
        error = new ErrInfo(Rcode.CANCEL, "cancel", "The operation has been canceled");
        LOG.i(TAG, prefix + " callback cancel");
        synchronized (this) {
            this.notifyAll();
            done = true;
        }
        callbackCancel();
    }

    @Override
    public void onError(ErrInfo error) {
        cancel = false;
        this.error = error;
        LOG.i(TAG, prefix + " callback error(" + error + ")");
        synchronized (this) {
            this.notifyAll();
            done = true;
        }
        callbackError(error);
    }

    private void ensureNotOnMainThread() {
        Looper myLooper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        // myLooper is null on a thread without a Looper, which passes; only the main thread's own
        // Looper throws.
        if (null != myLooper && myLooper == mainLooper) {
            throw new IllegalStateException("calling on main thread may lead to deadlock and/or ANRs");
        }
    }

    private void callbackError(final ErrInfo error) {
        if(null != handler) {
            handler.post(new Executor.RunNoThrowable("callbackError"){
                public void rundo() {
                    if(null != listener) {
                        listener.onError(error);
                        listener = null;
                    }
                }
            });
            // Dropping handler means a later callback on this object runs the listener directly
            // instead of posting; the listener itself is cleared inside the posted task after it
            // runs.
            this.handler = null;
        } else {
            try {
                if(null != listener) {
                    listener.onError(error);
                    listener = null;
                }
            } catch(Throwable e) {
                LOG.e(TAG, "callback error failed(Throwable)", e);
            }
        }
    }

    private void callbackResult(final Bundle result) {
        if(null != handler) {
            handler.post(new Executor.RunNoThrowable("callbackResult"){
                public void rundo() {
                    if(null != listener) {
                        listener.onResult(result);
                        listener = null;
                    }
                }
            });
            this.handler = null;
        } else {
            try {
                if(null != listener) {
                    listener.onResult(result);
                    listener = null;
                }
            } catch(Throwable e) {
                LOG.e(TAG, "callback result failed(Throwable)", e);
            }
        }
    }

    private void callbackCancel() {
        if(null != handler) {
            handler.post(new Executor.RunNoThrowable("callbackCancel"){
                public void rundo() {
                    if(null != listener) {
                        listener.onCancel();
                        listener = null;
                    }
                }
            });
            this.handler = null;
        } else {
            try {
                if(null != listener) {
                    listener.onCancel();
                    listener = null;
                }
            } catch(Throwable e) {
                LOG.e(TAG, "callback cancel failed(Throwable)", e);
            }
        }
    }

    /**
     * Subclasses can override this to convert the raw bundle; a throw here turns the outcome into
     * error 4006.
     */
    protected Bundle toResult(final Bundle result) {
        return result;
    }
}
