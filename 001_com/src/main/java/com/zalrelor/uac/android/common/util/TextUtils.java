package com.zalrelor.uac.android.common.util;

/**
 * Null-safe string checks. Empty means null or length 0: nothing is trimmed, so " " is not empty.
 */
public class TextUtils {

    public static boolean isEmpty(String s) {
        // Length is never negative, so this is true only for null or "".
        return null == s || s.length() <= 0;
    }

    /**
     * True when any of the values is empty.
     */
    public static boolean isEmpty(String... values) {
        // A null array counts as empty, but a zero-length array has no empty value and returns
        // false.
        if (null == values) {
            return true;
        }
        for (String s : values) {
            if (isEmpty(s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean empty(String s) {
        return isEmpty(s);
    }

    /**
     * Two nulls are equal; null and a string are not.
     */
    public static boolean equal(String s1, String s2) {
        return null == s1 ? null == s2 : s1.equals(s2);
    }

    public static boolean equalsIgnoreCase(String s1, String s2) {
        // Same null rule as equal, with case ignored.
        return null == s1 ? null == s2 : s1.equalsIgnoreCase(s2);
    }

    /**
     * False when either side is null.
     */
    public static boolean contains(String s, String sub) {
        return null != s && null != sub && s.contains(sub);
    }
}
