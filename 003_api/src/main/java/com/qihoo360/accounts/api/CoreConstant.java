/*
 * Constants shared by the account API. It holds non-final static protocol, host and proxy fields,
 * which stay null or 0 until something assigns them, and the UTF-8 encoding and cookie header
 * name. It also holds user-center error numbers, login email action flags, default Chinese error
 * messages and an enum of response data types.
 */
package com.qihoo360.accounts.api;

public class CoreConstant {
    public static String TEST_PROTOCOL;
    public static String TEST_HOST;
    public static String PROXY_IP;
    public static int PROXY_PORT;

    public static final String DEFAULT_ENCODING = "UTF-8";
    public static final String HTTP_HAEDER_COOKIE = "Cookie";

    /**
     * Cookie names whose values DownSmsRegister copies into the user token as q and t after a
     * successful registration; both must be non-empty there or the reply counts as bad server
     * data.
     */
    public static final String PARAM_Q = "Q";
    public static final String PARAM_T = "T";

    /**
     * DownSmsRegister treats both 5010 and 5011 as a prompt to show a captcha rather than as a
     * registration error.
     */
    public static final int UC_ERROR_CODE_NEED_CAPTCH = 5010;
    public static final int UC_ERROR_CODE_CAPTCH_ERROR = 5011;

    public static final int UC_ERROR_LOGIN_EMAIL_NO_ACTIVE = 20000;
    public static final int UC_ERROR_LOGIN_EMAIL_NO_VERIFIED = 20005;

    public static final String LOGINEMAILEMAIL_NEED_ACTION_NO = "0";
    public static final String LOGINEMAILEMAIL_NEED_ACTION_YES = "1";

    public static final String DEFAULT_NETWOKR_ERRORMSG = "网络异常，连接服务器时出错";
    public static final String DEFAULT_SSL_ERRORMSG = "证书错误(手机当前时间错误，请调整手机时间)";
    public static final String DEFAULT_UNKOWN_ERRORMSG = "请求异常";
    public static final String DEFAULT_INVALID_PARAMETER_ERRORMSG = "无效的参数";

    public static enum ResponseDataType {
        RESPONSE_INT, RESPONSE_BOOL, RESPONSE_STRING, RESPONSE_JSONOBJECT;
    }
}
