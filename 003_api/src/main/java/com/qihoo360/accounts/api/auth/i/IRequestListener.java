package com.qihoo360.accounts.api.auth.i;

/**
 * Callbacks for a request whose success carries no data.
 */
public interface IRequestListener {
    /**
     * No payload: success only signals that the server accepted the request.
     */
    public void onRequestSuccess();

    public void onRequestError(int errorType, int errorCode, String errorMessage);
}
