package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.CaptchaData;

/**
 * Callbacks for an image captcha request.
 */
public interface ICaptchaListener {
    public void onCaptchaSuccess(CaptchaData data);

    /**
     * Failure gives only a code; no image or session is passed.
     */
    public void onCaptchaError(int errorCode);
}
