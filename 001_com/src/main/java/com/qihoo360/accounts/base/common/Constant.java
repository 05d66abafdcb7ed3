/*
 * Holds shared constants for the accounts code: version numbers, file and storage names, a
 * built-in service class name, broadcast actions, string keys, and the integer values sent under
 * those keys. Nothing here is computed. Every member is a compile-time constant, so Java copies
 * the values into callers when they compile, and changing one means recompiling every user. Keys
 * and values come in pairs: a KEY_ string names an entry, and the VALUE_ or REASON_ ints are what
 * that entry may hold.
 */
package com.qihoo360.accounts.base.common;

/**
 * @description 公用的一些定义
 */
public class Constant {

    /**
     * SDK 版本代码
     */
    public static final int SDK_VERSION = 1;

    public static final int REQUIRED_API_VERSION = 1;
    public static final int REQUIRED_SVC_VERSION = 1;

    /**
     * Bare file names without a directory; the code that opens them decides where they live.
     */
    public static final String INUSE_FLAG_FILE_NAME = "qihoo360_accounts_inuse.ini";
    public static final String STOP_FLAG_FILE_NAME = "qihoo360_accounts_stop.ini";
    public static final String DATABASE_FILE_NAME = "qihoo360_accounts_db.dat";
    public static final String TEMP_DATABASE_FILE_NAME = "qihoo360_accounts_db.new";
    public static final String CS_AUTH_FILE_NAME = "qihoo360_accounts_cs_auth.dat";
    public static final String CS_AUTH_BLACKLIST_FILE_NAME = "qihoo360_accounts_client_blacklist.dat";

    public static final String LOCAL_SP_NAME = "qihoo360_accounts_local";
    public static final String UI_SP_NAME = "qihoo360_accounts_ui";

    /**
     * A fully qualified class name kept as a plain string, so referring to it needs no import of
     * that class.
     */
    public static final String BUILTIN_MAIN_SERVICE = "com.qihoo360.accounts.sso.svc.AccountService";

    /**
     * 绑定时传递的 SDK 版本号
     */
    public static final String KEY_BIND_VERSION = "sdk_version";

    /**
     * 账号更新广播
     */
    public static final String ACTION_ACCOUNTS_UPDATED = "com.qihoo360.accounts.action.ACCOUNTS_UPDATED";

    /**
     * 账号更新原因
     */
    public static final String KEY_ACCOUNTS_UPDATE_REASON = "reason";

    /**
     * 更新的账号名称
     */
    public static final String KEY_ACCOUNTS_CHANGED_ACCOUNT = "key_accounts_changed_account";

    /**
     * Reason codes that go with KEY_ACCOUNTS_UPDATE_REASON. NONE is 0, the same value an int
     * lookup such as Bundle.getInt(key) returns when the key is missing.
     */
    public static final int REASON_ACCOUNTS_UPDATE_NONE = 0;
    public static final int REASON_ACCOUNTS_UPDATE_ADDED = 1;
    public static final int REASON_ACCOUNTS_UPDATE_REMOVED = 2;
    public static final int REASON_ACCOUNTS_UPDATE_UPDATED = 3;
    public static final int REASON_ACCOUNTS_UPDATE_USERDATA_UPDATE = 4;

    // 操作取消的广播
    public static final String ACTION_OPERATION_CANCELED = "com.qihoo360.accounts.action.OPERATION_CANCELED";


    /**
     * (外部使用)Binder请求序列号
     */
    public static final String KEY_REQUEST_SN = "request_sn";

    /**
     * (外部使用)添加账号类型
     */
    public static final String KEY_ADD_ACCOUNT_TYPE = "add_type";

    /**
     * (外部使用)选填添加邮箱账号
     */
    public static final String KEY_ADD_ACCOUNT_EMAIL = "add_email";

    /**
     * (外部使用)手机注册类型 短、长信
     */
    public static final String KEY_ADD_ACCOUNT_MOBILE_TYPE = "add_mobile_type";

    /**
     * (外部使用)邮箱注册类型 验证、激活
     */
    public static final String KEY_ADD_ACCOUNT_EMAIL_TYPE = "add_email_type";

    /**
     * (外部使用)是否支持海外手机号（全球通）
     */
    public static final String KEY_SUPPORT_OVERSEA_TYPE = "support_oversea_type";

    /**
     * (外部使用)登录方式
     */
    public static final String KEY_SSO_LOGIN_TYPE = "sso_login_type";

    /**
     * Login-type values for KEY_SSO_LOGIN_TYPE use two non-overlapping byte masks, 0xFF and
     * 0xFF00. The same two patterns repeat in the VALUE_ADD_ACCOUNT_ groups below, so a value only
     * has meaning next to the key it was read from.
     */
    public static final int VALUE_SSO_LOGIN_SYNC_QT = 0x0000FF00;
    public static final int VALUE_SSO_LOGIN_NORMAL = 0x000000FF;


    /**
     * 登录
     */
    public static final int VALUE_ADD_ACCOUNT_LOGIN = 0x000000FF;

    /**
     * 注册
     */
    public static final int VALUE_ADD_ACCOUNT_REGISTER = 0x0000FF00;


    /**
     * 上行短信
     */
    public static final int VALUE_ADD_ACCOUNT_UP_SMS_REGISTER = 0x000000FF;

    /**
     * 下行短信
     */
    public static final int VALUE_ADD_ACCOUNT_DOWN_SMS_REGISTER = 0x0000FF00;

    /**
     * 邮箱验证
     */
    public static final int VALUE_ADD_ACCOUNT_EMAIL_REGISTER = 0x000000FF;

    /**
     * 邮箱激活
     */
    public static final int VALUE_ADD_ACCOUNT_EMAIL_REGISTER_ACTIVE = 0x0000FF00;

    /**
     * 注册时有email
     */
    public static final int VALUE_ADD_ACCOUNT_HAS_EMAIL = 0x0000FF00;

    /**
     * 注册时无email
     */
    public static final int VALUE_ADD_ACCOUNT_NO_EMAIL = 0x000000FF;


    /**
     * As an int this is negative because its top bit is set. Its low 16 bits are all ones, so
     * ANDing it with either 0x000000FF or 0x0000FF00 gives a nonzero result.
     */
    public static final int VALUE_ADD_ACCOUNT_DEBUG_ANY = 0x8000FFFF;

    /**
     * 是否支持海外
     */
    public static final boolean VALUE_SUPPORT_OVERSEA = false;

    /**
     * 添加账号时的初始用户
     */
    public static final String KEY_ADD_ACCOUNT_USER = "init_user";

    /**
     * Keys for the client-authentication entries; the three inner-request keys below name the uid,
     * pid and package name entries.
     */
    public static final String KEY_CLIENT_AUTH_FROM = "client_auth_from";

    public static final String KEY_CLIENT_AUTH_SIGN_KEY = "client_auth_sign_key";

    public static final String KEY_CLIENT_AUTH_CRYPT_KEY = "client_auth_crypt_key";

    public static final String KEY_INNER_REQUEST_UID = "inner_request_uid";

    public static final String KEY_INNER_REQUEST_PID = "inner_request_pid";

    public static final String KEY_INNER_REQUEST_PACKAGE_NAME = "inner_package_name";

    /**
     * 外部服务，启动服务的 Action
     */
    public static final String ACTION_START_SERVICE = "com.qihoo360.accounts.action.START_SERVICE";

    /**
     * 外部服务，SDK 版本
     */
    public static final String KEY_META_DATA_VERSION = "com.qihoo360.accounts.service.VERSION";

}
