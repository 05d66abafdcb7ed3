package com.qihoo360.accounts;

import android.os.Bundle;

/**
 * 帐号服务的回调.
 */
interface IQihooAmResponse {

    void onResult(in Bundle result);

    void onError(int errorType, int errorCode, String errorMessage);
}
