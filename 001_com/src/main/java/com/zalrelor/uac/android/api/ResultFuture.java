package com.zalrelor.uac.android.api;

import java.util.concurrent.TimeUnit;

/**
 * Result of an SDK call that completes later.
 */
public interface ResultFuture<V> {

    public boolean isDone();

    public boolean isCanceled();

    public ErrInfo getError();

    public V getResult();

    /**
     * The waiting form of getResult, bounded by time in unit.
     */
    public V getResult(long time, TimeUnit unit);
}
