package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

/**
 * Callbacks for refreshing a signed-in user.
 */
public interface IRefreshListener {
    public void onRefreshSuccess(UserTokenInfo info);

    /**
     * Other failures come here; invalid Q/T has its own callback, onInvalidQT.
     */
    public void onRefreshError(int errorType, int errorCode, String errorMessage);

    /**
     * Q/T are no longer valid (server errno 1042).
     */
    public void onInvalidQT(String errorMessage);
}
