package com.zalrelor.uac.android.api;

import android.os.Bundle;

/**
 * Callback of an SDK call: exactly one of onResult, onCancel or onError.
 */
public interface OnResultListener {

    public void onResult(Bundle result);

    public void onCancel();

    /**
     * Called instead of onResult or onCancel when the call fails.
     */
    public void onError(ErrInfo error);
}
