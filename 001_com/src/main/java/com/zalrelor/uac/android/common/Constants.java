/*
 * Holds the string keys, values and integer codes that the account client puts into and reads from
 * bundles, system properties and URLs, along with the broadcast and entry action names it sends
 * and listens for. Because it extends Params, every request key declared there is also reachable
 * through Constants. It redeclares KEY_APP_ID, KEY_NICKNAME and KEY_PASSWORD with the same
 * strings, which hides the inherited fields. All members are static final compile-time constants,
 * which Java copies into each class that reads them, so a changed value only takes effect in
 * classes that are compiled again.
 */
package com.zalrelor.uac.android.common;

public class Constants extends Params {
    // -----------------API Set------------------
    /** 用户协议与隐私政策页面地址 **/
    public static final String AGREEMENT_URL = "http://passport.%s.example/help/agreement.html";
    public static final String PRIVACY_URL = "http://passport.%s.example/help/privacy.html";
    /**
     * The first %s takes the uid and the second the ticket, in that order, so swapping the two
     * String.format arguments yields a URL with the values exchanged.
     */
    public static final String WPA_PERSONCENTER_URL =
            "https://passport.vendor.example/mobile/ucenter?uid=%s&tkt=%s";

    // ---------------start---------------- OLD
    /** App 配置和包名等信息 **/
    public static final String KEY_360_USERPLAN_STATE = "360_user_plan";
    /**
     * Holds the same string as PKG_QIKU_NAME, and KEY_ZALRELOR_PKGNAME holds the same string as
     * PKG_COOLPAD_NAME, so a package rename must touch both constants in each pair, or checks that
     * use different constants will disagree.
     */
    public static final String KEY_QIKU_PKGNAME = "com.qiku.android.cloudsync";
    public static final String KEY_ZALRELOR_PKGNAME = "com.android.coolwind";
    /**
     * Meta 中配置UAC 分支类型标识，默认不配置是QK 酷云分支同步需要配置meta KEY_ZALRELOR_BRAND
     * 360分支同步中适用于通知栏空间显示不全问题
     */
    public static final String KEY_UAC_BRAND = "uacbrand";
    /**
     * KEY_QIKU_BRAND, KEY_COOLYUN_BRAND and KEY_ZALRELOR_BRAND are the possible values read under
     * KEY_UAC_BRAND.
     */
    public static final String KEY_QIKU_BRAND = "qiku";
    public static final String KEY_COOLYUN_BRAND = "coolyun";
    public static final String KEY_ZALRELOR_BRAND = "coolpad";
    /**
     * Follows Android system property naming, where ro. marks a property that is read-only once
     * set; KEY_SUPPORT_FINGER and KEY_ENABLE_FINGER use the persist. prefix, which Android keeps
     * across reboots.
     */
    public static final String KEY_360_OS = "ro.build.uiversion";
    /**
     * Hides Params.KEY_APP_ID, which holds the same "appId", so code naming either class gets its
     * own field and a change to one must be mirrored in the other.
     */
    public static final String KEY_APP_ID = "appId";
    public static final String KEY_RTKT = "rtkt";
    public static final String KEY_EVENT_ID = "eventId";
    /**
     * App IDs are decimal strings, not numbers, so compare them with equals; APPID_SYNC,
     * APPID_360ACCOUNT and APPID_PAY take the same form.
     */
    public static final String APPID_UAC = "1000000";// UAC's APPID
    public static final String KEY_SUPPORT_FINGER = "persist.yulong.fingerprint";
    public static final String KEY_ENABLE_FINGER = "persist.yulong.fp.unlock";
    public static final String KEY_UAC_ENABLE_FINGER = "uac_enable_finger";
    public static final String KEY_SUPPORT_FINGER_THIS = "support_finger_this";
    /**
     * The character between logout and system is the full-width low line U+FF3F, not the ASCII
     * underscore, so only this constant matches the key; a retyped literal will not.
     */
    public static final String KEY_IS_LOGOUT_SYSTEM_ACCOUNT = "is_logout＿system_account";
    public static final String APPID_SYNC = "1010001";// sync APPID
    public static final String APPID_360ACCOUNT = "5000000640";


    public static final String PKG_QIKU_NAME = "com.qiku.android.cloudsync";
    public static final String PKG_COOLPAD_NAME = "com.android.coolwind";
    public static final String ACCOUNT_TYPE = "com.zalrelor.uac";//Cloudsync->Account类型定义

    public static final String KEY_ACTIVITY_RESPONSE = "activityResponse";
    /* OAUTH2.0 授权请求消息key和值 */
    public static final String KEY_REQ_CODE = "requestCode";
    public static final int REQ_CODE_GETTOKENIMPLICIT = 100;
    public static final int REQ_CODE_GETTOKENIMPLICITBYSWITCHACCOUNT = 101;
    public static final int REQ_CODE_GETAUTHCODE = 102;
    public static final int REQ_CODE_GETAUTHCODEBYSWITCHACCOUNT = 103;
    public static final int REQ_CODE_SHOWUSERINFO = 104;

    public static final String APPID_PAY = "1010023";//PAY APPID


    /* OAUTH2.0 授权响应消息key和值 */
    public static final String KEY_RES_CODE = "responseCode";
    /**
     * Response codes start at 110, so neither equals any request code from 100 to 104; a new
     * request code has to stay below 110 to keep the two ranges apart.
     */
    public static final int RES_CODE_LOGIN = 110;
    public static final int RES_CODE_SWITCH_ACCOUNT = 111;

    /* 符合OPOPENAPI的交互参数 */
    public static final String KEY_STYLE = "style";
    public static final int STYLE_DEFAULT = 100;
    public static final int STYLE_NO_TITLEBAR_FULLSCREEN = 101;

    /* 第三方是否支持360授权 **/
    public static final String KEY_SUPPORT = "support";

    /* UAC注册登录的几种模式 */
    public static final String ONLY_UAC_LOGIN = "onlyuaclogin";
    public static final String UAC_LOGIN = "uaclogin";
    public static final String QIHOO_LOGIN = "qihoologin";
    public static final String QIHOO_BIND = "qihoobind";
    public static final String KUYUN_BIND = "kuyunbind";

    /* UAC绑定手机接口的对应步骤 */
    public static final String KEY_BINDPHONE_STEP = "steps";
    public static final String KEY_BINDPHONE_ACTIVATECODE = "bindactivateCode";
    public static final String KEY_BINDPHONE_GETAUTHCODE = "getauthcode";
    public static final String KEY_BINDPHONE_BINDPHONE = "bindphone";
    //账号登陆的应用
    public static final String KEY_LOGINED_APP = "loginapp";

    /* 普通用户、临时用户、绑定360的临时用户 */
    public static final String KEY_ACCOUNT_LEVEL = "accountlevel";
    public static final String KEY_ACCOUNT_LEVEL_FORMAL = "formal";
    public static final String KEY_ACCOUNT_LEVEL_TMP = "tmp";
    public static final String KEY_ACCOUNT_LEVEL_TMPBIND360 = "tmpbind360";

    /*---&& 360授权使用---*/
    public static final String KEY_APP_NAME = "appname";
    public static final String KEY_THIRD_APP_NAME = "tappname";
    public static final String KEY_THIRD_BINDED = "binded";
    public static final String KEY_THIRD_NICKNAME = "tnickname";
    public static final String KEY_THIRD_UID = "tuid";
    public static final String KEY_APP_LOGOURL = "applogo";
    public static final String KEY_APP_SCOPE = "scope";
    public static final String KEY_APP_SCOPEDISCRIBE = "scopediscribe";
    /**
     * Unlike its neighbours this key begins with a capital letter, and bundle keys match
     * case-sensitively, so "authorize" would not find it.
     */
    public static final String KEY_APP_AUTHORIZE = "Authorize";
    // 倒计时
    public static final int KEY_MMS_COUNTDOWN = 180;
    // 自动注册带回的oauth2.0的所需字段
    public static final int KEY_AUTO_OAUTH2 = 0x05;

    //错误码及错误信息
    public static final String KEY_RCODE = "error";
    public static final String KEY_RMESSAGE = "message";
    // 轮询接口相关参数
    public static final String KEY_LOGIN = "login";
    // 限制时间
    public static final String KEY_COUNTDOWN = "countdown";

    /* 验证码所用呼叫设备:Q手机、360手机 0、1 */
    public static final String CALL_TYPE = "callType";

    /* 登录完成的状态:未完成、完成 0,1 */
    public static final int NO_LOGIN_COMPLETE = 0;
    public static final int LOGIN_COMLETE = 1;

    //绑定类型:手机、邮箱 0,1
    public static final String BIND_TYPE = "bindType";
    public static final int BIND_PHONE_TYPE = 0;
    public static final int BIND_MAIL_TYPE = 1;

    //修改类型:昵称、签名、性别、生日、学校 1-5
    public static final String MODIFY_TYPE = "modify_type";
    public static final int MODIFY_NICKNAME_TYPE = 1;
    public static final int MODIFY_SIGN_TYPE = 2;
    public static final int MODIFY_GENDER_TYPE = 3;
    public static final int MODIFY_BIRTHDAY_TYPE = 4;
    public static final int MODIFY_SCHOOL_TYPE = 5;

    //跳转到UAC登录页面的输入账户
    public static final String FORWARD_ACCOUNT = "account";
    public static final String FORWARD_STYLE = "style";
    public static final int FORWARD_NO_SKIP = 0;// 版本不支持快速注册
    public static final int FORWARD_CAN_SKIP = 0;// 版本支持快速注册
    /* ---------------end--------------------- */


    // ---------------start---------------- NEW
    // ------------UAC extension miss ------------
    /* 账户信息Key */
    public static final String KEY_ACCOUNTID = "accountid";
    /**
     * KEY_NICKNAME and KEY_PASSWORD repeat Params fields with identical strings and hide them, so
     * Constants.KEY_PASSWORD and Params.KEY_PASSWORD are two fields that must be kept equal.
     */
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_BINDINFO = "bindinfo";
    public static final String KEY_DECPASSWORD = "decpassword";
    public static final String KEY_PASSWORD = "password";

    // ------------推荐修改——冗余数据------------
    public static final String KEY_GENDER = "gender";//gender->sex
    public static final String KEY_BIRTHDAY = "birthday";
    public static final String KEY_FULLNAME = "fullname";//fullname->realName
    public static final String KEY_AGE = "age";
    public static final String KEY_SIGNATURE = "mood";//mood->signature
    public static final String KEY_AVATAR_URL = "headimage";//headimage->icon
    public static final String KEY_AVATAR_HD_URL = "highDefUrl";
    public static final String KEY_EDUCATION = "education";
    public static final String KEY_GRADUATED_UNIVERSITY = "graduatedUniversity";
    public static final String KEY_PROFESSION = "profession";
    public static final String KEY_COMPANY = "company";
    public static final String KEY_POSITION = "position";
    public static final String KEY_CITY = "city";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_POSTCODE = "postcode";

    public static final String KEY_BIND_PHONE = "phone";
    // 该字段只在标准帐号下，若再绑定号码后该字段可用，并且绑定号码于360相同
    public static final String KEY_BIND_360PHONE = "360phone";
    public static final String KEY_BIND_EMAIL = "email";
    public static final String KEY_BIND_QQ = "qqBinded";
    public static final String KEY_BIND_SINAWEIBO = "sinaWeiboBinded";
    public static final String KEY_BIND_MSN = "msnBinded";
    public static final String KEY_ACCOUNT_CAN_CHANGE = "account_can_change";

    // for 360
    // 调用来源
    public static final String KEY_FROM = "from";
    public static final String KEY_FROM_UAC = "uac";

    /* 显示绑定页面类型 */
    public static final String KEY_SHOWBIND_TYPE = "showbindtype";
    public static final String KEY_SHOW_TYPE_PHONE = "bindtypephone";
    public static final String KEY_SHOW_TYPE_EMAIL = "bindtypeemail";
    public static final String KEY_SHOW_TYPE_UNPHONE = "unbindtypephone";
    public static final String KEY_SHOW_TYPE_UNEMAIL = "unbindtypeemail";
    // 跳转到
    public static final String KEY_TO = "to";
    // 可登录用户列表
    public static final String KEY_DEVICELIST = "deviceList";
    // 回调完成动作
    public static final String KEY_EXTRAACTION = "extraaction";
    public static final String KEY_EXTRAACTION_RECOVERY = "extraaction_recovery";// 设备恢复
    public static final String KEY_EXTRAACTION_360LOGIN = "extraaction_360login";// 快读绑定或登录

    // -----------------PKG Set------------------
    public static final String KEY_FROM_GAMEASSIST = "gameassist";
    public static final String KEY_FROM_FREECALL = "qiku_freecall";
    public static final String KEY_FROM_MMS = "com.android.mms";
    public static final String KEY_FROM_WIZARD = "wizard";
    public static final String KEY_FROM_ZALRELOR = "zalrelor";
    public static final String KEY_FROM_DESKTOP = "desktop";
    public static final String KEY_FROM_SIMBROADCAST = "simbroadcast";
    public static final String KEY_FROM_PERSONALCENTER = "personalCenter";
    public static final String KEY_FROM_SETTINGS = "settings";
    public static final String KEY_FROM_360PHONEGAME = "360phonegame";
    public static final String KEY_FROM_GAME = "game";
    public static final String KEY_FROM_360GAMECENTER = "360gamecenter";


    // --------------------Action Set----------------

    // #登录
    public static final String ACTION_BIND_PHONE = "com.qiku.uac.BIND_PHONE";
    public static final String ACTION_ACCESS_SSO = "com.zalrelor.uac.ACCESS_SSO";
    public static final String ACTION_UAC_DIRE_LOGOUT = "com.zalrelor.uac.dire.LOGOUT";

    // #登录、退出、修改广播
    public static final String ACTION_UAC_LOGIN = "com.qiku.account.LOGIN";
    /**
     * Each broadcast comes in a pair, one with the com.qiku prefix and one with the com.zalrelor
     * prefix. A sender or receiver that handles only one of the pair misses events sent on the
     * other.
     */
    public static final String ACTION_UAC_ZALRELOR_LOGIN = "com.zalrelor.account.LOGIN";
    public static final String ACTION_UAC_LOGOUT = "com.qiku.account.LOGOUT";
    public static final String ACTION_UAC_ZALRELOR_LOGOUT = "com.zalrelor.account.LOGOUT";
    public static final String ACTION_UAC_MODIFY_BASICINFO = "com.qiku.account.modify_basicInfo";
    public static final String ACTION_UAC_ZALRELOR_MODIFY_BASICINFO = "com.zalrelor.account.modify_basicInfo";
    public static final String ACTION_UAC_MODIFY_HEADICON = "com.qiku.account.modify_headIcon";
    public static final String ACTION_UAC_ZALRELOR_MODIFY_HEADICON = "com.zalrelor.account.modify_headIcon";

    public static final String ACTION_UAC_AUTHENTICATE = "com.zalrelor.uac.AUTHENTICATE";

    public static final String ACTION_ACCESS_UAC = "com.zalrelor.uac.ACCESS_UAC";
    public static final String ACTION_SPLASH_UAC = "com.zalrelor.uac.SPLASH_UAC";

    //新增用于标准程序接入
    public static final String ACTION_ACCESS_ACCOUNT = "com.zalrelor.uac.ACCESS_ACCOUNT";
}
