package com.qihoo360.accounts.base.utils;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5工具类
 */
public class MD5Util {

    /**
     * The 32-character lower-case hex MD5 of the UTF-8 bytes of str; never null.
     */
    public static String getMD5code(String str) {
        // For example, "abc" gives 900150983cd24fb0d6963f7d28e17f72.
        return DigestUtils.md5Hex(str);
    }
}
