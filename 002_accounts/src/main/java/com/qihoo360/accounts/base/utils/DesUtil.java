package com.qihoo360.accounts.base.utils;

import org.apache.commons.codec.binary.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加解密工具类
 * <p>
 * DES/CBC/PKCS5Padding; the key is the first 8 bytes of the key string and serves as the IV too.
 * The cipher text is carried as Base64 text, so a file or SharedPreferences can keep it.
 */
public class DesUtil {

    /**
     * With PKCS5 padding the cipher text is a multiple of 8 bytes: 5 bytes of text give 8 (12
     * Base64 characters), 13 bytes give 16 (24 characters).
     */
    private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

    private static final String CHARSET = "UTF-8";

    /**
     * Returns null when the text or the key is null, or the key is shorter than 8 bytes.
     */
    public static String encryptDES(String plain, String key) {
        if (plain == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = buildCipher(Cipher.ENCRYPT_MODE, key);
            byte[] enc = cipher.doFinal(plain.getBytes(CHARSET));
            return Base64.encodeBase64String(enc);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the text is not what encryptDES gave for this key.
     */
    public static String decryptDES(String enc, String key) {
        if (enc == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = buildCipher(Cipher.DECRYPT_MODE, key);
            byte[] plain = cipher.doFinal(Base64.decodeBase64(enc));
            return new String(plain, CHARSET);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher buildCipher(int mode, String key) throws Exception {
        // DESKeySpec takes only the first 8 bytes, so keys that agree on those bytes act the same.
        byte[] keyBytes = key.getBytes(CHARSET);
        // Throws InvalidKeyException for fewer than 8 bytes; the callers turn that into null.
        DESKeySpec spec = new DESKeySpec(keyBytes);
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(spec);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV is the same first 8 key bytes, so the same text and key always give the same
        // output.
        cipher.init(mode, secretKey, new IvParameterSpec(keyBytes, 0, 8));
        return cipher;
    }
}
