/*
 * Defines the integer result codes that the client and server use to report the outcome of
 * account, session, OAuth, network, local and binding operations. The codes are grouped into
 * numeric bands, and the comments above each group name its band. Each code is a compile-time int,
 * so callers compare it by value. Five static predicates at the end group particular codes into
 * the decisions a caller makes after a failed call: log in again, ask for authorization again,
 * treat the device as unbound, allow logout, or fetch a new captcha. These predicates share no
 * state and can be called in any order.
 */
package com.zalrelor.uac.android.common;

public class Rcode {
	/**
	 * This is the only negative code, so it falls outside every band below. None of the predicates
	 * lists it, so each of them returns false for a cancelled operation.
	 */
	public static final int CANCEL = -1;
	
	// 通用状态码：0~999
	// 返回状态码
	public static final int OK = 0; // 处理成功
	public static final int FAIL = 1; // 处理失败
	public static final int EXCEPTION = 2; // 处理过程出现异常

	/**
	 * These general protocol codes (3 to 5) sit below the first business band, which starts at
	 * 1000.
	 */
	public static final int HTTP_METHOD_UNSUPPORTED = 3; // 客户端不能识别的请求方法
	public static final int HTTP_ILLEGAL_REQUEST = 4; // 客户端非法请求
	public static final int TIMEOUT = 5; // 超时
	// 发送短信验证码：1000~1999
	public static final int ILLEGAL_PHONE = 1000; // 手机号码不合法或不符合注册规则
	public static final int SMS_BEYOND_MAXIMUM = 1001; // 发送的短信超过最大限制
	public static final int PHONE_PRESENT = 1002; // 手机号码已注册
	
	// 注册：1000~1099
	public static final int ILLEGAL_PASSWORD = 1003; // 密码不符合规则
	public static final int ILLEGAL_ACTIVATE_CODE = 1004; // 激活口令不符合规则
	public static final int ACTIVATECODE_ERROR = 1005; // AZ短信密码错误
	public static final int EMAIL_OCCUPIED = 1006;		//邮箱被占用
	
	// 登录:uid非法：1007~1028
	public static final int ILLEGAL_UID = 1007;
	public static final int ILLEGAL_EMAIL = 1008; // uid为邮箱时，无效的邮箱地址
	public static final int ILLEGAL_IMSI = 1009;
	public static final int ILLEGAL_CCID = 1010;
	public static final int ILLEGAL_ACCOUNT = 1011;
	public static final int USER_ABSENT = 1012; // 用户不存在
	public static final int PASSWORD_MISMATCH = 1013; // 用户或密码错误
	public static final int BIND_DEVICE_ERROR = 1014; // 设备未绑定该用户
	public static final int ILLEGAL_ACCOUNTID = 1015;
	/**
	 * isNeedRelogin and canLogout both list this code, so an invalid session both forces a new
	 * login and allows local logout.
	 */
	public static final int ILLEGAL_SESSION = 1016; // accessToken非法
	public static final int GET_UID_BY_ACCOUNTID_ERROR = 1017; // 通过accountId获取相应uid出错
	public static final int LOGOUT_FAILURE = 1018; // 注销异常
	public static final int RETRY_BEYOND_MAXIMUM = 1019; // 登录超过最大次数
	
	// 账号绑定
	public static final int ILLEGAL_APPID = 1020; // appid无效
	public static final int ILLEGAL_THIRDID = 1021; // thirdid无效
	public static final int BIND_PHONE_ERROR = 1022; // 手机号码未绑定appid
	public static final int GET_BIND_INFO_FAILURE = 1023; // 获取绑定关系出错
	
	public static final int ILLEGAL_NICKNAME = 1024; // 昵称非法
	public static final int NICKNAME_PRESENT = 1025; // 昵称存在
	
	public static final int GENERATE_ACTIVATE_CODE_FAILURE = 1026; // 生成激活口令异常
	
	/**
	 * The four codes from 1027 to 1030 report invalid request parameters. None of the predicates
	 * checks them.
	 */
	public static final int TM_INVALID = 1027; // TM非法
	public static final int PUV_INVALID = 1028; // Puv非法
	public static final int RET_INVALID = 1029; // ret非法
	public static final int RET_STATU_INVALID = 1030; // ret参数值的状态非法

	//绑定异常：1031~1040
	public static final int BINDED_BY_ZALRELOR = 1031; // 该appid下此用户在另一个用户下已作为第三方用户绑定
	public static final int LOGIN_THIRD_SERVER_FAILURE = 1032; // 第三方登录异常
	public static final int ENCRYPT_FAILURE = 1033; // 加密失败
	public static final int CACHE_FAILURE = 1034; // 缓存失败
	/**
	 * Both isNeedRelogin and canLogout treat this code like an absent or expired session, even
	 * though it reports a failure during the check rather than a verdict on the session.
	 */
	public static final int CHECK_SESSION_FAILURE = 1035; // 验证了cacheservice缓存是否有session时，抛出了异常
	public static final int ILLEGAL_SIGNATURE = 1036; // 第三方签名无效
	public static final int ACTIVATE_CODE_EXPIRED = 1037; // 激活口令已失效
	public static final int BIND_THIRD_FAILURE = 1038; // 绑定第三方ID失败
	public static final int BINDED_BY_THIRD = 1039; // appID下会员帐号已绑定第三方ID
	public static final int LOGINED_IN_BBS = 1040;		//论坛用户已登录
	
	//获取用户信息
	public static final int SESSION_OVERDUE = 1041; //已过期
	public static final int SESSION_ABSENT = 1042; // 不存在
	public static final int ACTIVATE_CONTAINS_KEYWORDS = 1043;		//激活口令中包含了关键字
			
	//提交AZ短信
	public static final int ACTIVATE_SMS_UNARRIVED = 1044;		//激活码短信未到达
			
	public static final int DEVID_ID_INVALID = 1045;	//devid非法
	public static final int LOGIN_ERROR = 1046;		//用户不存在/用户名密码错误
	public static final int IMSI_CCID_REGISTERED = 1047;		//sim卡已注册
	public static final int ACCOUNT_IS_NOT_ACTIVE = 1048;		//账号未激活
			
	public static final int ILLEGALTHIRD_UNBINDLIST = 1049;		//不合法的解绑第三方帐号列表("")
	public static final int UNBIND_DEVICE_FAILURE = 1050;		//解绑设备操作异常
	/**
	 * This code is the whole test in isUnbind and is also one of the codes canLogout accepts.
	 */
	public static final int DEVICE_BINDED = 1051;		//设备已绑定，无法再注册

	public static final int ILLEGAL_CHARACTER = 1053; // 非法字符
	
	public static final int PHONE_BEYOND_MAXIMUM = 1062;		//手机号注册超多最大数
	/**
	 * These three server-side captcha codes are exactly the set that needRefreshCaptcha matches.
	 */
	public static final int CAPTCHA_ERROR_NULL = 1063;		//图片验证码为空
	public static final int CAPTCHA_ERROR = 1064;		//图片验证码错误
	public static final int CAPTCHA_KEY_ERROR = 1065;		//图片验证码key错误	
		
	public static final int USER_DISABLED = 1104;		//用户被禁用
	public static final int USER_PROBATION_EXPIRED = 1105;		//user's probation is expired	
			
	public static final int DEVICE_REGISTER_USER_TOO_MUCH = 1106;		//设备注册用户过多
		
	/**
	 * This constant is declared out of numeric order, between 1106 and 1109. Declaration order has
	 * no effect, because every constant is matched by value.
	 */
	public static final int LINK_FAILURE = 1129;		//链路失败
			
	public static final int MODIFICATION_FAILURE = 1109;		//修改失败
		
	public static final int DATABASE_FAILURE = 1122;		//数据库异常	
	
	public static final int DEVICE_LOGIN_USER_TOO_MUCH = 1110;		//设备登录用户过多
	
	public static final int GET_PASSWORD_FAILURE = 1111;		//获取用户密码信息异常
	
	public static final int INCORRECT_ORIGINAL_PASSWORD = 1112;		//原密码输入错误
	
	public static final int GET_USERINFO_FAILURE = 1113;		//用户信息获取异常
	
	public static final int USER_ACTIVATED = 1114;		//用户已经激活过。 	
	
	public static final int ACTIVATE_LINK_FAILURE = 1115;		//激活环节失败。 	
	public static final int USERINFO_MODIFICATION_FAILURE = 1116;		//用户信息修改异常。
	
	public static final int PRIVATE_PASSWORD_MODIFICATION_FAILURE = 1119;		//私密口令修改异常。 
	public static final int PHONENO_BINDED = 1128;		//手机号已被绑定。
	
	public static final int DEVICE_DISABLED = 1130;		///设备被禁用。
	
	public static final int AUTHCODE_FAILURE = 1133;		//验证码不正确。	
	
	public static final int AUTHCODE_EXPIRED = 1134;		//验证码已过期。
	
	public static final int USER_UNBIND_PHONENO = 1136;		//用户手机未绑定。
	
	public static final int PASSWORD_MODIFICATION_FAILURE = 1138;		//用户密码修改失败
			
	public static final int PHONENO_REGISTER_REQUIRED = 1139;		///请使用手机号注册/重新注册	
	
	public static final int ILLEGAL_PRIVATE_PASSWORD = 1140;		//私密密码不符合规则
	
	public static final int ILLEGAL_DEVICE = 1146;		//设备非法
	
	public static final int USER_UNACTIVITED = 1147;		//用户未激活
	
	public static final int USER_PASSWORD_EMPTY = 1149;		//用户密码为空
	
	public static final int NETWORK_FAILURE = 1151;		//网络异常
	public static final int USER_UNAUTHED = 1155;		//用户未验证
	public static final int AUTHCODE_SENT_BEYOND_MAXIMUM = 1156;		//超过验证码最大次数。
	
	public static final int NICKNAME_EXISTED = 1157; //昵称存在
	public static final int USER_FORBIDDEN = 1158;		//用户被禁
	/**
	 * SESSION_EXPIRED is one of the session codes that both isNeedRelogin and canLogout list.
	 */
	public static final int SESSION_EXPIRED = 1163;		//session过期
	
	public static final int DEVICEID_ABSENT = 1167; // DeviceId不存在
	
	public static final int THIRD_BINDED = 1186; //第三方账号已绑定
	
	// OAuth2.0模块，2000~2999
	public static final int ILLEGAL_RESPONSE_TYPE = 2000; // response_type非法
	public static final int APPID_REQUIRED = 2001; // appId必填
	public static final int APPKEY_REQUIRED = 2002; // appKey必填
	public static final int ILLEGAL_HTTP_AUTHORIZATION = 2003; // HttpBasic认证非法
	public static final int ILLEGAL_GRANT_TYPE = 2004; // Grant_type非法
	public static final int CODE_REQUIRED = 2005; // code必填
	public static final int REFRESH_TOKEN_REQUIRED = 2006; // refresh_token必填
	public static final int ACCESS_TOKEN_REQUIRED = 2007; // access_token必填
	public static final int APPID_ABSENT = 2008; // appId不存在
	public static final int ILLEGAL_APPKEY = 2009; // appKey非法
	public static final int ILLEGAL_REDIRECT_URL = 2010; // redirect_url非法
	public static final int APP_OFFLINE = 2011; // app下线
	public static final int HTTP_POST_REQUIRED = 2012;// 不支持非POST请求
	public static final int ILLEGAL_ACCESS_TOKEN = 2013; // accessToken非法
	/**
	 * isAckAuthronize lists the expired and abolished tokens (2014, 2015). It does not list
	 * ILLEGAL_ACCESS_TOKEN (2013), so 2013 returns false.
	 */
	public static final int ACCESS_TOKEN_EXPIRED = 2014; // accessToken过期
	public static final int ACCESS_TOKEN_ABOLISHED = 2015; // accessToken已作废
	public static final int VALIDATE_ACCESS_TOKEN_FAILURE = 2016; // 验证
																	// accessToken异常
	public static final int GET_APPID_FAILURE = 2017; // 获取appId异常
	public static final int GET_CODE_FAILURE = 2018; // 获取code异常
	public static final int GET_ACCESS_TOKEN_BY_CODE_FAILURE = 2019; // 根据code获取accessToken异常
	public static final int CODE_REUSED = 2020; // code重复使用
	public static final int GET_ACCESS_TOKEN_FAILURE = 2021;// 获取access_token异常
	public static final int GET_REFRESH_TOKEN_FAILURE = 2022; // 获取refresh_token异常
	public static final int GET_APP_SCOPE_FAILURE = 2023; // 获取App的scope允许授权权限码值异常
	public static final int GET_APP_SCOPE_ON_USER_FAILURE = 2024; // 获取App的已授权给用户的权限码值异常
	public static final int GET_API_FAILURE = 2025; // 获取开放功能接口信息异常
	public static final int AUTHORIZE_SCOPE_FAILURE = 2026; // Scope与授权过的不一致
	public static final int AUTHORIZE_EXPIRETIME_FAILURE = 2027; // scope
																	// access_token都没过期
	public static final int API_UNAUTHORIZED = 2028; // 使用了未授权的功能
	public static final int UNSUPPORT_REQUEST_METHOD = 2029;// 不支持的请求方式
	public static final int USER_DO_NOT_AUTHORIZE = 2030; // 用户未授权
	public static final int THIRD_APP_NOT_AUTHORIZE = 2031; // 第三方接入
															// 且未授权
	public static final int OPENID_IS_NULL = 2032;// 第三方接入 且没有携带openID

	public static final int STATE_IS_NULL = 2033; // 第三方接入 且未携带state

	public static final int APP_APPLY_PERMISSIONS_REQUIRED = 2034;// 开发者申请权限必需
	public static final int ILLEGAL_ACCESS_UID = 2035;//不合法uid，格式错误

	// 网络通信异常3000~3099
	public static final int HTTP_FAILURE = 3000;
	public static final int HTTP_REQ_FAILURE = HTTP_FAILURE + 1;
	public static final int HTTP_RES_FAILURE = HTTP_FAILURE + 2;
	public static final int HTTP_RECV_FAILURE = HTTP_FAILURE
			+ 3;
	public static final int HTTP_CLIENT_PROTOCOL_FAILURE = HTTP_FAILURE
			+ 4;
	public static final int HTTP_IOEXCEPTION = HTTP_FAILURE
			+ 5;
	public static final int NETWORK_UNAVAILABLE = HTTP_FAILURE
			+ 6;
	public static final int HTTP_HOST_FAILURE = HTTP_FAILURE
			+ 7;
	public static final int HTTP_ECONNRESET = HTTP_FAILURE
			+ 8;
	public static final int HTTP_CONNECT_FAILURE = HTTP_FAILURE
			+ 9;
	public static final int HTTP_TIMEOUT = HTTP_FAILURE
			+ 10;
	/**
	 * The value 3100 lies just past the 3000~3099 band noted above. No method in this class reads
	 * it.
	 */
	public static final int HTTP_STATUS_OFFSET = 3100;

	// 本地异常：4000~4099
	public static final int INPUT_APPID_MISMATCH = 4000; // 输入的appid和SecurityCenter内部配置的信息不一致
	public static final int JSON_PARSE_FAILURE = 4001; // json解析错误
	public static final int SERVER_UNINSTALLED = 4002; // 应用没有安装到指定的服务器上
	public static final int SERVER_STARTUP_FAILURE = 4003; // 服务器启动错误
	public static final int ILLEGAL_APPID_CONFIGURATION = 4004; // 服务器安装的appId信息不合法
	public static final int RESPONSE_MISMATCH = 4005; // 返回数据与客户端要求数据不匹配
	public static final int RPC_FAILURE = 4006; // RPC异常
	public static final int ZIP_FAILURE = 4007; // Zip压缩错误
	public static final int UNZIP_FAILURE = 4008; // Zip解压缩错误
	public static final int USERID_REQUIRED = 4009; // userId不能为空
	public static final int GET_LOCAL_LOGININFO_FAILED = 4010; // 服务器获取本地登录信息失败

	public static final int REQ_UNSUPPORTED = 4011; // 不支持的API版本
	public static final int JSON_ENCODING_FAILURE = 4012; // Json编码错误
	public static final int INVALID_RESPONSE = 4013; // 不可知的应答结果
	public static final int RPC_CONNECT_TIMEOUT = 4014; // RPC连接超时
	public static final int RPC_NO_RESPONSE = 4015;// RPC无反应
	public static final int USER_UNLOGINED= 4016;// 用户未登录
	public static final int ILLEGAL_ARGUMENT= 4017;// 非法参数
	public static final int SEND_MESSAGE_FAILURE= 4018;// 消息发送失败
	public static final int ACTIVATE_NO_REPONSE= 4019;// 激活后无激活口令回复

	// 客户端异常：5000~5999
	public static final int ILLEGAL_USERNAME = 5000; // 无效的用户名
	public static final int ILLEGAL_AUTHCODE = 5001; // 无效的验证码
	public static final int ILLEGAL_CONFIRM_PASSWORD = 5002; // 无效的重复密码
	public static final int LOCAL_STORAGE_FAILURE = 5003; // 本地存储信息错误
	public static final int ILLEGAL_MAIL = 5004; // 无效的邮件地址
	public static final int ILLEGAL_SIMINFO = 5005; // 无法获取有效的sim卡信息
	public static final int ILLEGAL_CAPTCHA = 5006; // 无效的captcha
	public static final int ILLEGAL_CAPTCHA_NULL = 5007; // captcha为空
	
	
	// 第三方帐号绑定 7000
	public static final int ILLEGAL_TTOKEN = 7001; // 无效的Token
	public static final int ILLEGAL_TUID = 7002; // 无效的第三方uid
	public static final int ILLEGAL_TAPPID = 7003; // 无效的第三方appId
	public static final int UID_NOT_BIND = 7004;	// uid未绑定
	public static final int LOGIN_ACCOUNT_SYSTEM_FAILURE = 7005;	// 登录账号系统失败
	public static final int GET_TUID_FAILURE = 7006;	// 获取tuid失败
	public static final int BIND_ACCOUNT_FAILURE = 7007;	// 绑定失败
	public static final int OPERATE_SHADOW_ACCOUNT_FAILURE = 7008;	// 操作shadow account失败

	public static final int UPDATE_BIND_ERROR = 7009; // 更新绑定出错
	public static final int ILLEGALTHIRD_TAPPNAME = 7010; // 无效的第三方被绑定appId
	public static final int UAC_ALREADY_BINDED = 7011;
	public static final int THIRD_ALREADY_BINDED = 7012;
	public static final int ILLEGALTHIRD_USERINFO = 7013;
	public static final int UNBIND_THIRD_ERROR = 7014;
	public static final int GET_360SHADOW_ERROR = 7015; // 获取360shadow出错
	public static final int REFRESH_360TOKEN_ERROR = 7016; // 刷新360token错误
	public static final int NOTIFY_360_ERROR = 7017; // 通知360错误
	public static final int TRANLATE_TOKEN_BY_COOKIE_ERROR = 7018; // 通过cookie获取token出错
	public static final int ACCOUNT_NOT_BIND_QIHOO = 7019;//未绑定360帐号
	
	// android unique code
	public static final int EXTRAACTION_360LOGIN = 10001; // 见新增的UAC出错接管
	public static final int EASYACTIVATE_ERROR_MANUALLY = 10002; // 见新增的UAC手动激活出错
	public static final int CHECK360PASSWORD_ERROR = 10003; // 裸写的360密码
	public static final int FINGERVERIFY_ERROR = 10004; // 指纹验证
	public static final int GET360SECURITYINFO_ERROR = 10005; // 获取360安全信息错误
	
	// 通知应用升级
	public static final int UPGRADE_ERROR = 10007;
	
	/**
	 * 是否需要重新登录
	 */
	public static boolean isNeedRelogin(int rcode) {
		return SESSION_ABSENT == rcode || SESSION_EXPIRED == rcode
				|| ILLEGAL_SESSION == rcode || CHECK_SESSION_FAILURE == rcode;
	}
	
	/**
	 * 是否重新需要授权
	 */
	public static boolean isAckAuthronize(int rcode){
		return APP_APPLY_PERMISSIONS_REQUIRED == rcode || API_UNAUTHORIZED == rcode
				|| ACCESS_TOKEN_EXPIRED == rcode || ACCESS_TOKEN_ABOLISHED ==  rcode;
	}
	/**
	 * 设备被解绑
	 */
	public static boolean isUnbind(int rcode){
		return rcode == DEVICE_BINDED;
	}
	/**
	 * 是否可以logout掉
	 */
	public static boolean canLogout(int rcode){
		return OK == rcode || USER_ABSENT == rcode
				|| ILLEGAL_SESSION == rcode || SESSION_EXPIRED == rcode
				|| SESSION_ABSENT == rcode || CHECK_SESSION_FAILURE == rcode
				|| DEVICE_BINDED == rcode;
	}
	/**
	 * 下次尝试登录需要换验证码
	 */
	public static boolean needRefreshCaptcha(int rcode){
		return rcode == CAPTCHA_ERROR_NULL||CAPTCHA_ERROR == rcode || CAPTCHA_KEY_ERROR == rcode;
	}
}
