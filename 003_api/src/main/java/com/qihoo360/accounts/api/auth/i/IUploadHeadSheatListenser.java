package com.qihoo360.accounts.api.auth.i;

/**
 * Callbacks for uploading a head shot.
 */
public interface IUploadHeadSheatListenser {
    /**
     * @param headShot the new head shot URL
     * @param q        the Q cookie of the reply, or null
     * @param t        the T cookie of the reply, or null
     */
    public void onRpcSuccess(String headShot, String q, String t);

    /**
     * Failure carries no head shot URL or cookies, only the error fields.
     */
    public void onRpcError(int errorType, int errorCode, String errorMessage);
}
