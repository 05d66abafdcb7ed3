package com.zalrelor.uac.android.common.aidl;

import android.os.Bundle;

/**
 * Callback of one SSOInvoker.invoke call; exactly one of the three methods is called.
 */
interface OnInvokeListener {
    void onResult(in Bundle result);
    void onError(int rcode, String errmsg);
    void onCancel();
}
