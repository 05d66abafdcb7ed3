package com.qihoo360.accounts.api.auth.model;

/**
 * An image captcha: the image bytes and the captcha session ("sc" reply header) to send back with
 * the code the user reads from it.
 */
public class CaptchaData {
    public byte[] bytes;
    /**
     * Sent back as CaptchaInfo.sc, with the code the user typed as uc.
     */
    public String sc;
}
