/*
 * Holds the string keys and values for the authorization and account requests, grouped as token
 * and code grant fields, login, logout and authenticate modes, returned identity fields, and
 * profile-change fields. Constants extends this class, so every name here is also reachable
 * through that class.
 */
package com.zalrelor.uac.android.common;

public class Params {
    // ---------------start---------------- NEW
    // -----------------Request Set------------------
    // --- 申请授权使用的参数
    public static final String KEY_OPEN_ID = "openId";
    public static final String KEY_ACCESS_TOKEN = "accessToken";
    public static final String KEY_TACCESS_TOKEN = "taccesstoken";
    public static final String KEY_REFRESH_TOKEN = "refreshToken";
    public static final String KEY_EXPIRE_IN_MILLIS = "expireTimeMillis";
    //类型
    public static final String KEY_AUTHCODE = "code";
    public static final String KEY_SCOPE = "scope";
    //与Code,token对应
    public static final String KEY_RESPONSE_TYPE = "responseType";
    public static final String RESPONSE_TYPE_TOKEN = "token";
    public static final String RESPONSE_TYPE_360TOKEN = "360token";
    public static final String RESPONSE_TYPE_CODE = "code";
    public static final String KEY_SSO_ENABLED = "sso";//SSO页面
    public static final String KEY_SCREEN_ORIENTATION = "screenOrientation";//横竖屏幕

    public static final String KEY_LOGIN_TYPE = "loginType";//登录模式类型
    public static final String LOGIN_TYPE_SYSTEM_ACCOUNT = "system";//系统账户登录
    /**
     * The stored value is the literal "uesr", so compare against this constant, since a typed
     * "user" would not match.
     */
    public static final String LOGIN_TYPE_USER_CHOICE = "uesr";//用户选择登录
    public static final String LOGIN_TYPE_NEW_ACCOUNT = "new";//新账户登录
    public static final String LOGIN_TYPE_FOUCE = "force";//是否直接登录不提示


    public static final String KEY_LOGOUT_TYPE = "logoutType";//退出模式类型
    public static final String LOGOUT_TYPE_DEFAULT = "default";//默认退出
    public static final String LOGOUT_TYPE_SHOW_DIALOG = "dialog";//对话框退出

    public static final String KEY_AUTHENTICATE_TYPE = "authenticateType";//授权类型类型
    public static final String AUTHENTICATE_TYPE_PASSWORD = "pwd";//密码授权
    public static final String AUTHENTICATE_TYPE_TKT = "tkt";//Token授权

    // 登录后的回传与请求参数
    public static final String KEY_UID = "uid";
    public static final String KEY_TUID = "tuid";
    public static final String KEY_TKT = "tkt";
    public static final String KEY_ACCOUNT = "username";
    public static final String KEY_LOGINSOURCE = "loginsource";
    public static final String KEY_INPUTACCOUNT = "inputaccount";
    /**
     * Single upper-case letters, and keys are compared case-sensitively, so "q" or "t" would not
     * retrieve these values.
     */
    public static final String KEY_360Q = "Q";
    public static final String KEY_360T = "T";
    public static final String KEY_360QID = "qid";

    public static final String KEY_LOGINSOURCE_QIKU = "qiku";
    public static final String KEY_LOGINSOURCE_360 = "360";

    // 基本信息
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_OLDPASSWORD = "oldpassword";
    public static final String KEY_NEWPASSWORD = "newpassword";
    public static final String KEY_TYPE = "type";
    /**
     * Its two values, KEY_CHANGETYPE_BASIC and KEY_CHANGETYPE_USETINFO, are declared alongside
     * separate key and value names: change_key and change_value for basic, and userinfo_key and
     * userinfo_value for userinfo.
     */
    public static final String KEY_CHANGETYPE = "changetype";
    public static final String KEY_CHANGETYPE_BASIC = "basic";
    public static final String KEY_CHANGETYPEKEY = "change_key";
    public static final String KEY_CHANGETYPEVALUE = "change_value";
    public static final String KEY_CHANGETYPE_USETINFO = "userinfo";
    public static final String KEY_USETINFO_KEY = "userinfo_key";
    public static final String KEY_USETINFO_VALUE = "userinfo_value";

    // 本地用户头像URL
    public static final String KEY_LOCAL_AVATAR_URL = "localAvatarUrl";

    /* 第三方私有字段传给UAC */
    public static final String KEY_LOGO_URL = "logo_url";// 第三方Logo地址
    public static final String KEY_LOGO_PATH = "logo_path";
    public static final String HEAD_FILE_NAME = "faceImage.jpg";// 第三方头像
    /**
     * Holds the same string as Constants.KEY_APP_ID, which hides this field for any code that
     * reads it through Constants.
     */
    public static final String KEY_APP_ID = "appId";//第三方调用UAC授权的APPID
}
