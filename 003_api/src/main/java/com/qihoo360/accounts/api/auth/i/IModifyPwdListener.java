package com.qihoo360.accounts.api.auth.i;

/**
 * Callbacks for a password change.
 */
public interface IModifyPwdListener {
    /**
     * @param q the new Q cookie, or null if the reply had none
     * @param t the new T cookie, or null if the reply had none
     */
    public void onModifyPwdSuccess(String q, String t);

    /**
     * Failure passes no Q/T values, only the error fields.
     */
    public void onModifyPwdError(int errorType, int errorCode, String errorMessage);
}
