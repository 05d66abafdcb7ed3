/*
 * Checks an app's signature file against its certificate and turns the file's header into
 * permission data. Each verify method opens the target package's "qihoo360account.sig" asset and
 * calls parser, which fills the header fields, the signature bytes and an AppPermissionInfo.
 * getSource then joins those fields with a key string, which is hashed with RSAUtil.MdigestSHA and
 * checked against the signature bytes. continueVerifyDebugCert skips the reading step, so it
 * depends on fields left by an earlier verify or verifyDebugCert call on the same instance.
 */
package com.qihoo360.accounts.sso.extra;

import android.content.Context;
import android.content.pm.PackageManager;

import com.qihoo360.accounts.base.utils.CertUtils;
import com.qihoo360.accounts.base.utils.RSAUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

/**
 * 360帐号安全中心签名验证
 */
public class SignatureParser {
    private static final String TAG = "ACCOUNT.SignatureParser";
    
    /**
     * Filled by parser from the first header int and joined into the string that is checked.
     */
    private int mVersionCode;
    private int mParam1;//客户端清单权限标志位
    private int mParam2;//客户端附加权限值
    private String mParam3;//客户端附加权限信息
    /**
     * The raw signature bytes read after the header; it stays null until parser has run.
     */
    private byte[] mSigData;
    private final String mPackageName;
    /**
     * Built from the header on each parser call, so it reflects the last file read.
     */
    private AppPermissionInfo mAppPermissionInfo;
    
    private static final String DEBUG_KEY = "55AA55AADEBUGCERTIFICATEAA55AA55";
    
    public SignatureParser(String packageName) {
        mPackageName = packageName;
    }
    
    /**
     * Returns true only if the package has at least one public key, its asset can be read, and
     * RSAUtil.decryptByPublicKey accepts the digest against the stored signature bytes; any of the
     * caught exceptions leaves the result false.
     */
    public boolean verify(Context context) {
        boolean result = false;
        try {
            String keys[] = CertUtils.getPublicKeys(context, mPackageName);
            if(keys == null || keys.length <= 0)
                return false;

            // Opens a context for the target package so its asset can be read, even though that
            // package is not this one.
            Context hostCtx = context.createPackageContext(mPackageName,
                        Context.CONTEXT_IGNORE_SECURITY);
            InputStream is = hostCtx.getResources().getAssets()
                    .open("qihoo360account.sig");
            parser(is);
            // Only the first public key returned for the package goes into the checked string.
            String property = getSource(keys[0]);
            
            byte[] b1 = RSAUtil
                    .MdigestSHA(property);
            byte[] data = getSigData();
            result = RSAUtil.decryptByPublicKey(
                    RSAUtil.PUBLIC_KEY_IN_BYTES, b1, data);
        } catch (PackageManager.NameNotFoundException e) {
        } catch (IOException e) {
        } catch (InvalidKeyException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeySpecException e) {
        } catch (SignatureException e) {
        }
        return result;
    }
    
    /**
     * 是否继续验证debug证书(仅限debug时调用)
     * @param context Context
     * @return boolean
     */
    public boolean verifyDebugCert(Context context) {
        boolean result = false;
        try {
            // Same steps as verify, except that the fixed DEBUG_KEY replaces the package's public
            // key, so no certificate lookup is done.
            Context hostCtx = context.createPackageContext(mPackageName,
                        Context.CONTEXT_IGNORE_SECURITY);
            InputStream is = hostCtx.getResources().getAssets()
                    .open("qihoo360account.sig");
            parser(is);
            String keys = DEBUG_KEY;
            String property = getSource(keys);
            byte[] b1 = RSAUtil.MdigestSHA(property);
            byte[] data = getSigData();
            result = RSAUtil.decryptByPublicKey(
                    RSAUtil.PUBLIC_KEY_IN_BYTES, b1, data);
        } catch (Exception e) {
        }
        return result;
    }
    
    /**
     * Does not read the asset; it rebuilds the checked string from fields that an earlier verify
     * or verifyDebugCert call has already parsed.
     */
    public boolean continueVerifyDebugCert() {
        boolean result = false;
        try {
            String keys = DEBUG_KEY;
            String property = getSource(keys);
            byte[] b1 = RSAUtil.MdigestSHA(property);
            byte[] data = getSigData();
            result = RSAUtil.decryptByPublicKey(
                    RSAUtil.PUBLIC_KEY_IN_BYTES, b1, data);
        } catch (Exception e) {
        }
        return result;
    }
    
    private void parser(InputStream is) throws IOException {
        DataInputStream dis = new DataInputStream(is);
        // DataInputStream reads big-endian ints; readUTF takes a two-byte length followed by
        // modified UTF-8 text.
        mVersionCode = dis.readInt();
        mParam1 = dis.readInt();
        mParam2 = dis.readInt();
        mParam3 = dis.readUTF();
        int len = dis.readInt();
        if (len < 0) {
            throw new IOException("Invalid signature length: " + len);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int remaining = len;
        // Reads at most 4096 bytes per pass. For example, a length of 5000 is read as 4096 and
        // then 904 bytes. If the stream ends early, the loop stops and mSigData is shorter than
        // len.
        while (remaining > 0) {
            int n = dis.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                break;
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        mSigData = out.toByteArray();
        mAppPermissionInfo = new AppPermissionInfo(mPackageName.hashCode(),mParam1, mParam2,mParam3);
    }

    /**
     * Joins the fields with no separator. For example, version 2, flags 12, values 0, body "ab"
     * and key "K" give "2120abK".
     */
    public String getSource(String PublicKeyValue) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(mVersionCode);
        buffer.append(mParam1);
        buffer.append(mParam2);
        buffer.append(mParam3);
        buffer.append(PublicKeyValue);
        return buffer.toString();
    }

    public byte[] getSigData() {
        return mSigData;
    }
    
    /**
     * 获取客户端清单权限信息
     * @return AppPermissionInfo实例
     */
    public AppPermissionInfo getAppPermissionInfo() {
        return mAppPermissionInfo;
    }
    
}
