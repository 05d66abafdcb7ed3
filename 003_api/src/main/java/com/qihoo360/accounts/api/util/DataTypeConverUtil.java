package com.qihoo360.accounts.api.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Conversions used by the upload request.
 */
public class DataTypeConverUtil {

    /**
     * Reads the stream to its end and decodes it with the given charset. The stream is not closed.
     */
    public static String streamToString(InputStream is, String charset) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 only at the end of the stream. A zero-length read just loops again.
        while ((length = is.read(buffer)) != -1) {
            baos.write(buffer, 0, length);
        }
        // The whole byte array is decoded once, so a multi-byte character split across two
        // 1024-byte reads still decodes. An unknown charset name throws
        // UnsupportedEncodingException.
        return new String(baos.toByteArray(), charset);
    }

    /**
     * Joins the entries as key + kvSep + value, separated by pairSep (e.g. "k=v&k=v").
     */
    public static String mapToString(Map<String, String> map, String kvSep, String pairSep) {
        // An empty map gives "". Entries follow the map's iteration order.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append(pairSep);
            }
            sb.append(entry.getKey()).append(kvSep).append(entry.getValue());
        }
        return sb.toString();
    }
}
