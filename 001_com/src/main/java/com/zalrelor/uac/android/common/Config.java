package com.zalrelor.uac.android.common;

/**
 * Process-wide settings of the SDK. The brand is one of Constants.KEY_QIKU_BRAND,
 * KEY_COOLYUN_BRAND or KEY_ZALRELOR_BRAND; unset means the QK branch (see Constants.KEY_UAC_BRAND).
 */
public class Config {
    /**
     * volatile so a brand set on one thread is seen by every other thread without locking.
     */
    private static volatile String uacBrand = Constants.KEY_QIKU_BRAND;

    public static void setUacBrand(String brand) {
        uacBrand = brand;
    }

    public static String getUacBrand() {
        return uacBrand;
    }
}
