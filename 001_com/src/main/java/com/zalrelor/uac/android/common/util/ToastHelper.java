/*
 * A lazily created singleton holding one Handler bound to the main looper. shortToast fixes the
 * duration and defers to shortOrLongToast, which drops a call that has no context and otherwise
 * queues the Toast call on that Handler.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread: each one is posted to the main looper.
 */
public class ToastHelper {
    private static final String TAG = "ToastHelper";
    private static ToastHelper instance = null;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ToastHelper() {
    }

    /**
     * Synchronized so that two threads calling this for the first time cannot each build an
     * instance.
     */
    public static synchronized ToastHelper getInstance() {
        if (null == instance) {
            instance = new ToastHelper();
        }
        return instance;
    }

    public void shortToast(Context context, String text) {
        shortOrLongToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public void shortOrLongToast(final Context context, final String text, final int duration) {
        if (null == context) {
            LOG.w(TAG, "[text:" + text + "] no context, toast dropped");
            return;
        }
        // Nothing is shown before this returns, and the context stays referenced until the queued
        // task runs.
        handler.post(new Executor.RunNoThrowable("[toast:" + text + "]") {
            @Override
            public void rundo() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }
}
