package com.zalrelor.uac.android.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Background threads of the SDK: every request and callback hand-off runs here. The threads are
 * daemons, so they never keep the host process alive on their own.
 */
public class Executor {
    private static final String TAG = "Executor";
    /**
     * A cached pool reuses idle threads and makes a new one whenever all are busy, so the number
     * of concurrent requests has no upper bound.
     */
    private static final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "uac-executor");
            // Work still running on a daemon thread can be cut off when the process exits.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable runnable) {
        pool.execute(runnable);
    }

    /**
     * A Runnable that logs, under its prefix, whatever rundo throws instead of letting it end the
     * thread. Also posted to Handlers.
     */
    public static abstract class RunNoThrowable implements Runnable {
        private String prefix = "";

        public RunNoThrowable() {
        }

        public RunNoThrowable(String prefix) {
            this.prefix = prefix;
        }

        public abstract void rundo();

        @Override
        public final void run() {
            // Catching Throwable also keeps an Error from ending a pool thread, or the looper when
            // posted to a Handler.
            try {
                rundo();
            } catch (Throwable t) {
                LOG.e(TAG, prefix + " run failed(Throwable)", t);
            }
        }
    }
}
