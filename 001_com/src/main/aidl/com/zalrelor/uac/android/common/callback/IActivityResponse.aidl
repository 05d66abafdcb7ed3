package com.zalrelor.uac.android.common.callback;

import android.os.Bundle;

/**
 * Result channel from a started activity back to the caller, carried by ActivityResponse.
 */
interface IActivityResponse {
    void onResult(in Bundle value);
    void onError(int error, String message);
    void onCancel();
}
