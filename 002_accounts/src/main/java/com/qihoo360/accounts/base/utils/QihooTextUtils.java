package com.qihoo360.accounts.base.utils;

/**
 * 文本工具类
 */
public class QihooTextUtils {

    /**
     * True for null or a zero-length text.
     */
    public static boolean isEmpty(CharSequence str) {
        // A string of only spaces is not empty here; nothing is trimmed.
        return str == null || str.length() == 0;
    }
}
