package com.qihoo360.accounts.base.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流工具类
 */
public class IoStreamUtils {

    /**
     * Closes c if it is not null; an IOException from close is dropped.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            // Only IOException is caught; a RuntimeException from close still propagates.
            c.close();
        } catch (IOException e) {
        }
    }
}
