package com.qihoo360.accounts.api.auth.i;

/**
 * Callbacks for sending an activation e-mail.
 */
public interface ISendActiveEmailListener {
    /**
     * Called when the server accepts the request; it carries no data.
     */
    public void onSendActiveEmail();

    public void onSendActiveEmailError(int errorType, int errorCode, String errorMessage);
}
