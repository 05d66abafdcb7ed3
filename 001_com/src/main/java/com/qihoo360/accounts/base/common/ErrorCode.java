/*
 * Integer error identifiers in two tiers: three broad categories at 10000 to 10002, and specific
 * codes from 20001 upward, with a separate network group starting at 20100. All of them are
 * constants, so callers compare them with plain int equality. The class has no methods and no
 * mapping between a category and its codes.
 */
package com.qihoo360.accounts.base.common;

public class ErrorCode {
    /**
     * 错误大类型
     */
    public static final int ERR_TYPE_USER_CENTER = 10000;

    public static final int ERR_TYPE_NETWORK = 10001;

    public static final int ERR_TYPE_APP_ERROR = 10002;

    /**
     * 错误码-数据错误
     */
    public static final int ERR_CODE_BAD_JSON_DATA = 20001;
    /**
     * Data and local-processing codes run one after another from 20001 to 20022 with no gaps
     * between them.
     */
    public static final int ERR_CODE_BAD_SERVER_DATA = 20002;
    public static final int ERR_CODE_CANNOT_GET_CHPTCHA_FROM_DOWN_SMS = 20003;
    public static final int ERR_CODE_LISTENING_DOWN_SMS_TIMEOUT = 20004;
    public static final int ERR_CODE_CANNOT_SEND_SMS = 20005;
    public static final int ERR_CODE_CHECK_UP_SMS_REG_TIMEOUT = 20006;

    /** 请求的permission未被授权 */
    public static final int ERR_CODE_NEED_AUTH_PERMISSION          = 20007;

    /** 请求的permission被deny */
    public static final int ERR_CODE_AUTH_PERMISSION_DENY          = 20008;

    /**
     * Together with 20007 and 20008, the codes 20009 to 20011 form a permission block covering
     * client, read and write permission.
     */
    public static final int ERR_CODE_NEED_CLIENT_PERMISSION        = 20009;

    public static final int ERR_CODE_NEED_READ_PERMISSION          = 20010;
    public static final int ERR_CODE_NEED_WRITE_PERMISSION         = 20011;

    /** 超出客户端签名证书有效时间 */
    public static final int ERR_CODE_OUT_OF_CERT_VALID_TIME        = 20012;

    /** 远程服务绑定失败 */
    public static final int ERR_CODE_BIND_SERVICE_FAIL             = 20013;

    /** Binder实例关联Service失败 */
    public static final int ERR_CODE_ATTACH_BINDER_FAIL            = 20014;

    /** 非法的参数 */
    public static final int ERR_CODE_INVALID_PARAMETER             = 20015;

    /** 空的验证码  */
    public static final int ERR_CODE_EMPTY_CAPTCHA                 = 20016;

    public static final int ERR_CODE_SSL_EXCEPTION                 = 20017;

    /**
     * The codes 20019 to 20021 split permission denial into three cases: verification needed,
     * blocked by list, and refused after verification.
     */
    public static final int ERR_CODE_USER_DATA_TOO_LENGTH          = 20018;


    /**
     * App 需要验证是否信任
     */
    public static final int ERR_CODE_AUTH_PERMISSION_DENY_VERIFY    = 20019;

    /**
     * App 在黑名单中被屏蔽
     */
    public static final int ERR_CODE_AUTH_PERMISSION_DENY_STATIC    = 20020;


    /**
     * App 在验证后被拒绝
     */
    public static final int ERR_CODE_AUTH_PERMISSION_DENY_DYNAMIC    = 20021;

    /**
     * 调用客户端验证时发生异常
     */
    public static final int ERR_CODE_CALL_AUTH_CLIENT_EXCEPTION    = 20022;

    /**
     * 错误码-网络错误类别
     */
    public static final int ERR_CODE_NETWORK_UNAVAILABLE = 20100;
    /**
     * Network codes occupy 20100 to 20106, and 20107 marks an unknown error right after them.
     */
    public static final int ERR_CODE_CLIENT_PROTOCOL = 20101;
    public static final int ERR_CODE_TRANS_DATA = 20102;
    public static final int ERR_CODE_CONNECT_TIMEOUT = 20103;
    public static final int ERR_CODE_TRANS_TIMEOUT = 20104;
    public static final int ERR_CODE_HTTP_ERRCODE = 20105;
    public static final int ERR_CODE_NETWORK_UNKNOWN = 20106;

    /**
     * 未知错误
     */
    public static final int ERR_CODE_UNKNOWN = 20107;

    /**
     * 邮箱已激活登录错误码
     */
    public static final int ERR_CODE_EAMIL_ACTIVE = 20108;

    /**
     * 邮箱需要激活的错误码
     */
    public static final int ERR_CODE_EAMIL_NEED_ACTIVE = 20109;

    /**
     * 未阅读许可协议
     */
    public static final int ERR_CODE_READ_LISENCE = 201010;

    /**
     * 需要验证图片验证码
     */
    public static final int ERR_CODE_IMAGE_CAPTCHE = 201011;

    /**
     * 手机号已注册错误码
     */
    public static final int ERR_CODE_REGISTER_UP_EXIST = 201012;
    /**
     * The registration-conflict codes continue the six-digit run begun at 201010, so they sort far
     * above five-digit codes such as 20109.
     */
    public static final int ERR_CODE_REGISTER_DOWN_EXIST = 201013;
    public static final int ERR_CODE_REGISTER_EMAIL_EXIST = 201014;

    /**
     * 155000 sits outside both the 10000 and 20000 ranges used above.
     */
    public static final int ERR_CODE_LOGIN_NEED_DYNAMIC_PWD = 155000;
}
