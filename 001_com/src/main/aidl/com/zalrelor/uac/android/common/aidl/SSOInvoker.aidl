package com.zalrelor.uac.android.common.aidl;

import android.os.Bundle;
import com.zalrelor.uac.android.common.aidl.OnInvokeListener;

/**
 * The system SSO service bound with action com.zalrelor.uac.ACCESS_SSO. The method order fixes the
 * transaction codes (version first, invoke second): keep it.
 */
interface SSOInvoker {
    int version();
    void invoke(String method, in Bundle input, OnInvokeListener listener);
}
