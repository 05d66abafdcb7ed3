package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

/**
 * Callbacks for a generic RPC call.
 */
public interface IQucRpcListener {
    /**
     * Unlike onRpcError, the reply here is always the parsed server answer.
     */
    public void onRpcSuccess(RpcResponseInfo info);

    /**
     * @param info the parsed reply for a server error, null for a local or transport error
     */
    public void onRpcError(int errorType, int errorCode, String errorMessage, RpcResponseInfo info);
}
