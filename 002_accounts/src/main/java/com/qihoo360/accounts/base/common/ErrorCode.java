/*
 * Integer error codes for the account SDK, in groups. 10000 to 10002 give the kind of failure
 * (user center, network, app). 20001 to 20022 cover general failures such as bad data, SMS,
 * permission and service-binding problems. 20100 to 20106 are network failures, and later codes
 * cover unknown, email, captcha and registration errors. The values are plain constants with no
 * message table or lookup.
 */
package com.qihoo360.accounts.base.common;

/**
 * 错误码定义.
 *
 */
public class ErrorCode {

    /**
     * 通用前缀
     */
    public static final int ERR_TYPE_USER_CENTER = 10000;
    /**
     * The type values stay in the 10000 range, apart from the error codes, which start at 20001.
     */
    public static final int ERR_TYPE_NETWORK = 10001;
    public static final int ERR_TYPE_APP_ERROR = 10002;

    /**
     * 通用错误码.
     */
    public static final int ERR_CODE_BAD_JSON_DATA = 20001;
    public static final int ERR_CODE_BAD_SERVER_DATA = 20002;
    public static final int ERR_CODE_CANNOT_GET_CHPTCHA_FROM_DOWN_SMS = 20003;
    public static final int ERR_CODE_LISTENING_DOWN_SMS_TIMEOUT = 20004;
    public static final int ERR_CODE_CANNOT_SEND_SMS = 20005;
    public static final int ERR_CODE_CHECK_UP_SMS_REG_TIMEOUT = 20006;
    public static final int ERR_CODE_NEED_AUTH_PERMISSION = 20007;
    public static final int ERR_CODE_AUTH_PERMISSION_DENY = 20008;
    public static final int ERR_CODE_NEED_CLIENT_PERMISSION = 20009;
    public static final int ERR_CODE_NEED_READ_PERMISSION = 20010;
    public static final int ERR_CODE_NEED_WRITE_PERMISSION = 20011;
    public static final int ERR_CODE_OUT_OF_CERT_VALID_TIME = 20012;
    public static final int ERR_CODE_BIND_SERVICE_FAIL = 20013;
    public static final int ERR_CODE_ATTACH_BINDER_FAIL = 20014;
    public static final int ERR_CODE_INVALID_PARAMETER = 20015;
    public static final int ERR_CODE_EMPTY_CAPTCHA = 20016;
    public static final int ERR_CODE_SSL_EXCEPTION = 20017;
    public static final int ERR_CODE_USER_DATA_TOO_LENGTH = 20018;
    public static final int ERR_CODE_AUTH_PERMISSION_DENY_VERIFY = 20019;
    public static final int ERR_CODE_AUTH_PERMISSION_DENY_STATIC = 20020;
    public static final int ERR_CODE_AUTH_PERMISSION_DENY_DYNAMIC = 20021;
    public static final int ERR_CODE_CALL_AUTH_CLIENT_EXCEPTION = 20022;


    /**
     * 网络有关错误码.
     */
    public static final int ERR_CODE_NETWORK_UNAVAILABLE = 20100;
    public static final int ERR_CODE_CLIENT_PROTOCOL = 20101;
    public static final int ERR_CODE_TRANS_DATA = 20102;
    public static final int ERR_CODE_CONNECT_TIMEOUT = 20103;
    public static final int ERR_CODE_TRANS_TIMEOUT = 20104;
    public static final int ERR_CODE_HTTP_ERRCODE = 20105;
    public static final int ERR_CODE_NETWORK_UNKNOWN = 20106;

    /**
     * 未知错误.
     */
    public static final int ERR_CODE_UNKNOWN = 20107;


    /**
     * 邮箱激活
     */
    public static final int ERR_CODE_EAMIL_ACTIVE = 20108;    //该邮箱已经激活过了

    /**
     * 邮箱未激活
     */
    public static final int ERR_CODE_EAMIL_NEED_ACTIVE = 20109;    //邮箱未激活（fromunlogin）

    /**
     * From here the codes have six digits (201010 and up) instead of continuing the five-digit
     * run, so a range test on 20100 to 20199 does not include them.
     */
    public static final int ERR_CODE_READ_LISENCE = 201010;

    /**
     * 验证码错误
     */
    public static final int ERR_CODE_IMAGE_CAPTCHE = 201011;

    /**
     * 手机号已被注册
     */
    public static final int ERR_CODE_REGISTER_UP_EXIST = 201012;
    /**
     * 手机号已经发送过下行短信
     */
    public static final int ERR_CODE_REGISTER_DOWN_EXIST = 201013;

    /**
     * 邮箱已被注册
     */
    public static final int ERR_CODE_REGISTER_EMAIL_EXIST = 201014;
}
