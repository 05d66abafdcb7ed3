package com.qihoo360.accounts.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 应用签名证书工具类
 */
public class CertUtils {

    /**
     * One text per signing certificate of the package: the upper-case hex MD5 of the
     * certificate's public key (X.509 encoded), 32 characters. Null when the package is unknown,
     * has no signatures or a certificate can't be read.
     */
    public static String[] getPublicKeys(Context context, String packageName) {
        try {
            // Without GET_SIGNATURES, signatures is not filled in.
            PackageInfo pi = BinderUtils.getPackageInfo(context.getPackageManager(), packageName,
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = pi.signatures;
            if (signatures == null || signatures.length <= 0) {
                return null;
            }

            // One factory parses every certificate.
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            String[] keys = new String[signatures.length];
            for (int i = 0; i < signatures.length; i++) {
                // The cast holds because the factory is X.509.
                X509Certificate cert = (X509Certificate) cf.generateCertificate(
                        new ByteArrayInputStream(signatures[i].toByteArray()));
                // Only the public key is hashed, so two certificates with the same key give the
                // same text.
                byte[] md5 = DigestUtils.md5(cert.getPublicKey().getEncoded());
                // false gives upper case; 16 MD5 bytes make 32 hex characters.
                keys[i] = Hex.encodeHexString(md5, false);
            }
            return keys;
        } catch (Exception e) {
            return null;
        }
    }
}
