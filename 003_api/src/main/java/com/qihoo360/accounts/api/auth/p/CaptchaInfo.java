package com.qihoo360.accounts.api.auth.p;

/**
 * A captcha answer sent with a login or registration, as the fields "sc" and "uc" (see
 * CaptchaData: the captcha reply's "sc" header).
 */
public class CaptchaInfo {
    public final String sc;
    public final String uc;

    /**
     * Both are sent as given; a null value is signed as an empty string.
     */
    public CaptchaInfo(String sc, String uc) {
        this.sc = sc;
        this.uc = uc;
    }
}
