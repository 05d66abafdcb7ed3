package com.zalrelor.uac.android.common.util;

/**
 * Base64 without line breaks, by commons-codec. Null in gives null out.
 */
public class Base64 {

    public static byte[] encodeBase64(byte[] data) {
        // Uses the standard alphabet with padding and no line breaks, so 3 bytes become 4
        // characters.
        return org.apache.commons.codec.binary.Base64.encodeBase64(data);
    }

    public static byte[] decodeBase64(byte[] data) {
        return org.apache.commons.codec.binary.Base64.decodeBase64(data);
    }
}
