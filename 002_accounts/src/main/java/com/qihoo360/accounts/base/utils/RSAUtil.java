package com.qihoo360.accounts.base.utils;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA签名验证工具类
 */
public class RSAUtil {

    /**
     * The signing authority's RSA public key (X.509 encoded). This code does not hold it, so it is
     * empty: no key can be built from it and no signature verifies against it.
     */
    public static final byte[] PUBLIC_KEY_IN_BYTES = new byte[0];

    /**
     * SHA-1 of the UTF-8 bytes of source.
     */
    public static byte[] MdigestSHA(String source) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        // The charset is fixed to UTF-8 so the digest does not depend on the device's default
        // charset.
        return md.digest(source.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * True when sig, opened with the public key (PKCS#1 v1.5), holds exactly the given digest.
     * The caller has already hashed the signed text (MdigestSHA), so the digest is verified as
     * it is, without hashing it again ("NONEwithRSA").
     */
    public static boolean decryptByPublicKey(byte[] publicKey, byte[] digest, byte[] sig)
            throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException,
            SignatureException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // Throws InvalidKeySpecException when the bytes are not an X.509 encoded public key.
        PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(publicKey));

        // NONEwithRSA does not wrap the input in a DigestInfo, so the signer must have signed the
        // bare SHA-1 bytes the same way.
        Signature signature = Signature.getInstance("NONEwithRSA");
        signature.initVerify(pubKey);
        signature.update(digest);
        // A mismatch returns false; a malformed signature may throw SignatureException instead.
        return signature.verify(sig);
    }
}
