/*
 * Keeps process-wide static switches and key strings that other account-service code reads through
 * the getters. The service's on/off state is not kept in memory: it is the presence of a stop-flag
 * file, and controlServiceStatus creates or deletes that file together with the in-use and
 * accounts files. The debug-mode setters turn individual checks off or on, and openDebugMode
 * applies all five changes at once. initSSO stores the three auth-key strings and also installs a
 * DefaultLocalAccounts callback, while initAuthKeyParameter stores only the keys.
 */
package com.qihoo360.accounts.sso.svc;

import android.content.Context;

import com.qihoo360.accounts.base.common.DefaultLocalAccounts;
import com.qihoo360.accounts.base.common.ILocalAccountsCallback;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;

import java.io.File;

public class QihooServiceController {

    /**
     * The disable and enable setters in this class are one-way, and no method here restores these
     * flags to their starting values.
     */
    private static boolean sEnableCsAuth = true;

    private static boolean sAuthServerEnabled = true;

    private static boolean sAuthClientEnabled = true;

    private static boolean sDebugCertEnabled = false;

    private static boolean sDebugBindSelfEnabled = false;

    private static String sAuthKeyFrom;

    private static String sAuthKeySignKey;

    private static String sAuthKeyCryptKey;

    /**
     * Public, so code outside this class can also replace the callback directly;
     * installServiceHost and initSSO overwrite it.
     */
    public static ILocalAccountsCallback sServiceHostCallback;

    /**
     * The service counts as enabled whenever the stop-flag file is missing, including on first run
     * before any file exists.
     */
    public static final boolean isServiceEnabled(Context ctx) {
        File file = ServiceFileUtils.getStopFlagFile(ctx);
        if (!file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Acts only when the requested state differs from the current one. Both directions delete the
     * in-use and accounts files; they differ only in whether the stop flag is deleted or created.
     */
    public static final void controlServiceStatus(Context ctx, boolean enable) {
        if (enable) {
            if (!isServiceEnabled(ctx)) {
                ServiceFileUtils.deleteStopFlagFile(ctx);
                ServiceFileUtils.deleteInuseFlagFile(ctx);
                ServiceFileUtils.deleteAccountsFile(ctx);
            }
        } else {
            if (isServiceEnabled(ctx)) {
                ServiceFileUtils.initStopFlagFile(ctx);
                ServiceFileUtils.deleteInuseFlagFile(ctx);
                ServiceFileUtils.deleteAccountsFile(ctx);
            }
        }
    }

    /**
     * 安装服务端帐号处理callback
     *
     * @param callback 帐号处理callback
     */
    public static final void installServiceHost(ILocalAccountsCallback callback) {
        sServiceHostCallback = callback;
    }
    
    /**
     * 设置debug模式下的服务端验证开关, 默认是开启的
     *     
     * @param enable true表示启用， false表示不启用
     */
    public static final void enableCsAuthInDebugMode(boolean enable) {
        sEnableCsAuth = enable;
    }
    
    /**
     * 关闭服务端帐号写入(仅限debug模式使用)<br />
     */
    public static final void disableAuthServerInDebugMode() {
        sAuthServerEnabled = false;
    }
    
    /**
     * 关闭客户端帐号写入(仅限debug模式使用)
     */
    public static final void disableAuthClientInDebugMode() {
        sAuthClientEnabled = false;
    }
    
    /**
     * 开启debug签名机制
     */
    public static final void enableDebugCertInDebugMode() {
        sDebugCertEnabled = true;
    }
    
    /**
     * 开启绑定自己权限
     */
    public static final void enableBindSelfInDebugMode() {
        sDebugBindSelfEnabled = true;
    }
    
    /**
     * 服务端帐号验证是否开启
     * 
     * @return boolean 默认为true
     */
    public static final boolean isCsAuthEnabled() {
        return sEnableCsAuth;
    }
    
    /**
     * 服务端帐号写入权限
     * 
     * @return boolean 默认为true
     */
    public static final boolean isAuthServerEnabled() {
        return sAuthServerEnabled;
    }
    
    /**
     * 客户端帐号写入权限
     * 
     * @return boolean 默认为true
     */
    public static final boolean isAuthClientEnabled() {
        return sAuthClientEnabled;
    }
    
    /**
     * debug证书权限
     * 
     * @return boolean 默认为false
     */
    public static final boolean isDebugCertEnabled() {
        return sDebugCertEnabled;
    }
    
    /**
     * 绑定权限检查是否开启
     * 
     * @return boolean
     */
    public static final boolean isDebugBindSelfEnabled() {
        return sDebugBindSelfEnabled;
    }
    
    /**
     * 第三方VA需要设置固定的序号，key
     * 
     * @param authKeyFrom 序号
     * @param authKeySignKey 签名用的key
     * @param authKeyCryptKey 加密用的key
     */
    public static final void initSSO(String authKeyFrom,String authKeySignKey,String authKeyCryptKey) {
        // These may be null; nothing here checks them.
        sAuthKeyFrom = authKeyFrom;
        sAuthKeySignKey = authKeySignKey;
        sAuthKeyCryptKey = authKeyCryptKey;
        // Replaces any callback installed earlier with a new DefaultLocalAccounts.
        installServiceHost(new DefaultLocalAccounts());
    }
    
    /**
     * 第三方VA需要设置固定的序号，key
     * @param authKeyFrom 序号
     * @param authKeySignKey 签名用的key
     * @param authKeyCryptKey 加密用的key
     */
    public static final void initAuthKeyParameter(String authKeyFrom, String authKeySignKey, String authKeyCryptKey) {
        // Same as initSSO, but leaves the current host callback in place.
        sAuthKeyFrom = authKeyFrom;
        sAuthKeySignKey = authKeySignKey;
        sAuthKeyCryptKey = authKeyCryptKey;
    }
    
    /**
     * 分配的序号
     * 
     * @return String
     */
    public static final String getAuthKeyFrom() {
        return sAuthKeyFrom;
    }
    
    /**
     * 签名专用的key
     * @return String
     */
    public static final String getAuthKeySignKey() {
        return sAuthKeySignKey;
    }
    
    /**
     * 加密专用的key
     * @return String
     */
    public static final String getAuthKeyCryptKey() {
        return sAuthKeyCryptKey;
    }

    /**
     * After this call, server check is off, debug cert is on, server and client writes are off,
     * and bind-self is on.
     */
    public static final void openDebugMode() {
        enableCsAuthInDebugMode(false);
        enableDebugCertInDebugMode();
        disableAuthServerInDebugMode();
        disableAuthClientInDebugMode();
        enableBindSelfInDebugMode();
    }
}
