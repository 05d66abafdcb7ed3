package com.zalrelor.uac.android.common.util;

import org.apache.commons.codec.digest.DigestUtils;

public class EncryptUtils {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; null for null (e.g. a logout sent without password).
     */
    public static String getMD5String(String s) {
        if (null == s) {
            return null;
        }
        // Always 32 lower-case hex characters, the empty string included.
        return DigestUtils.md5Hex(s);
    }
}
