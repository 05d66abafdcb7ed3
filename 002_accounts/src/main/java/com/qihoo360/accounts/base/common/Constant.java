/*
 * Shared constants for the account SDK: version numbers, file and SharedPreferences names,
 * broadcast actions, extra keys and the integer values those keys carry. Several unrelated value
 * constants reuse the same numbers, 0x00ff and 0xff00, so a value only has meaning together with
 * the key it was read from. Nothing here holds state or behaviour.
 */
package com.qihoo360.accounts.base.common;

/**
 * 基础的常量定义.
 *
 */
public class Constant {

    /**
     * AccountsSDK版本号
     */
    public static final int SDK_VERSION = 1;

    /**
     * REQUIRED_API_VERSION
     */
    public static final int REQUIRED_API_VERSION = 1;

    /**
     * REQUIRED_SVC_VERSION
     */
    public static final int REQUIRED_SVC_VERSION = 1;

    /**
     * 内部配置文件名，该配置文件用来标记是否需要中断客户端的重复登录动.
     */
    public static final String INUSE_FLAG_FILE_NAME = "qihoo360_accounts_inuse.ini";

    /**
     * 内部配置文件名，该配置文件用来标记是否需要停止动态库服务.
     */
    public static final String STOP_FLAG_FILE_NAME = "qihoo360_accounts_stop.ini";

    /**
     * 加密保存数据库的文件名.
     */
    public static final String DATABASE_FILE_NAME = "qihoo360_accounts_db.dat";

    /**
     * 加密保存数据库的临时文件名.
     */
    public static final String TEMP_DATABASE_FILE_NAME = "qihoo360_accounts_db.new";

    /**
     * 存储客户端访问存储数据的秘钥信息的文件名.
     */
    public static final String CS_AUTH_FILE_NAME = "qihoo360_accounts_cs_auth.dat";

    /**
     * 存储客户端黑名单的文件名.
     */
    public static final String CS_AUTH_BLACKLIST_FILE_NAME = "qihoo360_accounts_client_blacklist.dat";

    /**
     * 缓存SharePreference的名称.
     */
    public static final String LOCAL_SP_NAME = "qihoo360_accounts_local";

    /**
     * 配置缓存SharePreference的名称.
     */
    public static final String UI_SP_NAME = "qihoo360_accounts_ui";

    /**
     * 内置服务组件名称.
     */
    public static final String BUILTIN_MAIN_SERVICE = "com.qihoo360.accounts.sso.svc.AccountService";

    /**
     * 版本bundle数据key.
     */
    public static final String KEY_BIND_VERSION = "sdk_version";

    /**
     * 账户更新广播Action.
     */
    public static final String ACTION_ACCOUNTS_UPDATED = "com.qihoo360.accounts.action.ACCOUNTS_UPDATED";

    /**
     * 更新原因
     */
    public static final String KEY_ACCOUNTS_UPDATE_REASON = "reason";

    public static final String KEY_ACCOUNTS_CHANGED_ACCOUNT = "key_accounts_changed_account";

    /**
     * The reason values run 0 to 4 and are plain values to compare with ==, not bit flags. UPDATED
     * (0x0003) equals ADDED | REMOVED as bits, so a test with & would mistake it for either.
     */
    public static final int REASON_ACCOUNTS_UPDATE_NONE = 0x0000;

    public static final int REASON_ACCOUNTS_UPDATE_ADDED = 0x0001;

    public static final int REASON_ACCOUNTS_UPDATE_REMOVED = 0x0002;

    public static final int REASON_ACCOUNTS_UPDATE_UPDATED = 0x0003;

    public static final int REASON_ACCOUNTS_UPDATE_USERDATA_UPDATE = 0x0004;

    /**
     * 操作终止的广播Action.
     */
    public static final String ACTION_OPERATION_CANCELED = "com.qihoo360.accounts.action.OPERATION_CANCELED";

    public static final String KEY_REQUEST_SN = "request_sn";

    /**
     * 对话框跳转后，执行对应处理的Key值.
     */
    public static final String KEY_ADD_ACCOUNT_TYPE = "add_type";

    /**
     * 添加账户，如果是绑定Email，就带有该值，用于指定显示的Email账号.
     */
    public static final String KEY_ADD_ACCOUNT_EMAIL = "add_email";

    /**
     * 添加账户，上行验证码注册或者绑定时，登录状态置为KEY_ADD_ACCOUNT_TYPE，绑定时登录状态会预先查询一次，判断是否还需要上行。
     */
    public static final String KEY_ADD_ACCOUNT_MOBILE_TYPE = "add_mobile_type";

    /**
     * 添加账户，邮箱注册类型.
     */
    public static final String KEY_ADD_ACCOUNT_EMAIL_TYPE = "add_email_type";

    /**
     * SSO登录类型.
     */
    public static final String KEY_SSO_LOGIN_TYPE = "sso_login_type";
    /**
     * These two values are the same numbers as the VALUE_ADD_ACCOUNT_* pairs below; for example,
     * VALUE_SSO_LOGIN_NORMAL equals VALUE_ADD_ACCOUNT_LOGIN (0x00ff).
     */
    public static final int VALUE_SSO_LOGIN_SYNC_QT = 0xff00;
    public static final int VALUE_SSO_LOGIN_NORMAL = 0x00ff;

    /**
     * 添加账户，登录页面应该看到的都是 KEY_ADD_ACCOUNT_LOGIN.
     */
    public static final int VALUE_ADD_ACCOUNT_LOGIN = 0x00ff;

    /**
     * 添加账户，注册界面页面应该看到都是 KEY_ADD_ACCOUNT_REGISTER.
     */
    public static final int VALUE_ADD_ACCOUNT_REGISTER = 0xff00;

    /**
     * 添加账户，上行短信验证码注册.
     */
    public static final int VALUE_ADD_ACCOUNT_UP_SMS_REGISTER = 0x00ff;

    /**
     * 添加账户，下行短信验证码注册.
     */
    public static final int VALUE_ADD_ACCOUNT_DOWN_SMS_REGISTER = 0xff00;

    /**
     * 添加账户，邮箱注册界面.
     */
    public static final int VALUE_ADD_ACCOUNT_EMAIL_REGISTER = 0x00ff;

    /**
     * 添加账户，邮箱激活界面.
     */
    public static final int VALUE_ADD_ACCOUNT_EMAIL_REGISTER_ACTIVE = 0xff00;

    /**
     * HAS_EMAIL and NO_EMAIL reuse 0xff00 and 0x00ff as well, so they are equal to the login,
     * register and SMS values above.
     */
    public static final int VALUE_ADD_ACCOUNT_HAS_EMAIL = 0xff00;

    public static final int VALUE_ADD_ACCOUNT_NO_EMAIL = 0x00ff;

    /**
     * As a Java int this literal has its top bit set, so it is negative and differs from every
     * other value here.
     */
    public static final int VALUE_ADD_ACCOUNT_DEBUG_ANY = 0x8000ffff;

    /**
     * 添加账户，绑定时搜索回来的user数据.
     */
    public static final String KEY_ADD_ACCOUNT_USER = "init_user";

    public static final String KEY_CLIENT_AUTH_FROM = "client_auth_from";

    public static final String KEY_CLIENT_AUTH_SIGN_KEY = "client_auth_sign_key";

    public static final String KEY_CLIENT_AUTH_CRYPT_KEY = "client_auth_crypt_key";

    public static final String KEY_INNER_REQUEST_UID = "inner_request_uid";

    public static final String KEY_INNER_REQUEST_PID = "inner_request_pid";

    public static final String KEY_INNER_REQUEST_PACKAGE_NAME = "inner_package_name";

    /**
     * 用于启动添加账户的Service的ACTION名称.
     */
    public static final String ACTION_START_SERVICE = "com.qihoo360.accounts.action.START_SERVICE";


    public static final String KEY_META_DATA_VERSION = "com.qihoo360.accounts.service.VERSION";
}
