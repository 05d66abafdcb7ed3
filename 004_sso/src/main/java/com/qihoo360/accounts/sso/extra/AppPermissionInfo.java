package com.qihoo360.accounts.sso.extra;

/**
 * Manifest flags (mFlag) and signature state (mState) are separate bit sets; the PERMISSION_* bits
 * are tested only against mFlag, never against mState.
 */
public class AppPermissionInfo {
	/**
	 * 服务器清单权限:允许向服务端注册sso帐号
	 */
	public static final int PERMISSION_SERVER = 1;
	/**
	 * 服务器清单权限:允许注册客户端帐号
	 */
	public static final int PERMISSION_CLIENT = 1 << 1;
	/**
	 * 客户端清单权限:允许读帐号
	 */
	public static final int PERMISSION_READABLE = 1 << 2;
	/**
	 * 客户端清单权限:允许写帐号
	 */
	public static final int PERMISSION_WRITEABLE = 1 << 3;
	
	/**
	 * 无效签名帐号
	 */
	private static final int INVALID_PERMISSION = 1; //0x01 
	/**
	 * debug签名帐号注册
	 */
	private static final int DEBUG_PERMISSION = INVALID_PERMISSION << 1;
	
	/**
	 * 客户端包名hash
	 */
	private final int mId;
	/**
	 * 客户端签名清单权限信息
	 */
	private final int mFlag;
	/**
	 * 客户端附加权限信息
	 */
	private final int mValues;
	/**
	 * 客户端附加权限信息
	 */
	private final String mBody;
	/**
	 * 客户端签名状态
	 */
	private int mState = 0;
	
	/**
	 * 创建一个debug签名权限对象
	 * @param packageName 包名
	 * @return AppPermissionInfo实例 或者 null
	 */
	public static AppPermissionInfo createDebugPermission(String packageName){
		if(packageName == null)
			return null;
		// Every manifest flag is granted at once, so a debug-signed package passes all four
		// hasXxxPermission checks.
		AppPermissionInfo info = new AppPermissionInfo(packageName.hashCode(),
				PERMISSION_SERVER|PERMISSION_CLIENT|PERMISSION_READABLE|PERMISSION_WRITEABLE, 0, "");
		// State is set after construction because the constructor leaves it at 0;
		// isDebugPermission reads only this bit.
		info.mState = DEBUG_PERMISSION;
		return info;
	}
	
	/**
	 * 创建一个无效权限对象
	 * @param packageName 包名
	 * @return AppPermissionInfo实例 或者 null
	 */
	public static AppPermissionInfo createInvalidPermission(String packageName){
		if(packageName == null)
			return null;
		// Flag 0 makes every hasXxxPermission check return false; the state bit marks the object
		// as an invalid signature.
		AppPermissionInfo info = new AppPermissionInfo(packageName.hashCode(), 0, 0, "");
		info.mState = INVALID_PERMISSION;
		return info;
	}
	
	/**
	 * Objects built directly keep state 0, so they report neither invalid nor debug.
	 */
	public AppPermissionInfo(int id,int flag,int values,String body){
		this.mId = id;
		this.mFlag = flag;
		this.mValues = values;
		this.mBody = body;
	}
	
	public int getId() {
		return mId;
	}
	public int getFlag() {
		return mFlag;
	}
	public int getValues() {
		return mValues;
	}
	public String getBody() {
		return mBody;
	}
	
	/**
	 * 是否有权限向服务器注册sso帐号
	 * @return true:有权限; false:无权限
	 */
	public boolean hasServerPermission(){
		return (mFlag & PERMISSION_SERVER) != 0;
	}
	/**
	 * 是否有权限注册客户端帐号
	 * @return true:有权限; false:无权限
	 */
	public boolean hasClientPermission(){
		return (mFlag & PERMISSION_CLIENT) != 0;
	}
	/**
	 * 是否有权限读取帐号
	 * @return true:有权限; false:无权限
	 */
	public boolean hasReadPermission(){
		return (mFlag & PERMISSION_READABLE) != 0;
	}
	/**
	 * 是否有权限写入帐号
	 * @return true:有权限; false:无权限
	 */
	public boolean hasWritePermission(){
		return (mFlag & PERMISSION_WRITEABLE) != 0;
	}
	
	/**
	 * 是否无效签名帐号
	 * @return boolean
	 */
	public boolean isInvalidPermission(){
		return (mState & INVALID_PERMISSION) != 0;
	}
	/**
	 * 是否debug签名
	 * @return boolean
	 */
	public boolean isDebugPermission(){
		return (mState & DEBUG_PERMISSION) != 0;
	}
	
	/**
	 * 是否有权限向服务器注册sso帐号
	 * @param permissions 权限信息
	 * @return boolean
	 */
	public static final boolean hasServerPermission(int permissions){
		// This tests a raw flag word, for callers that hold only the int and no object.
		return (permissions & PERMISSION_SERVER) != 0;
	}
	
}
