/*
 * Declares the user-info API: asynchronous calls that take a Bundle of request values and report
 * through a listener, plus one call that returns a ResultFuture. The int results are status codes
 * chosen by the implementation, while the data or an ErrInfo reaches the caller through the
 * listener. The nested UserParams holds the endpoint paths that CoolUserInfo passes to doPostHttp,
 * along with Bundle key names for profile fields.
 */
package com.zalrelor.uac.android.api.support;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.ResultFuture;

import java.util.List;

public interface UserInfo {

	/**
	 * 获取基本信息
	 * @param params
	 * @param l
	 */
	public int getBasicUserInfo(Bundle params, OnUserInfoListener l);
	/**
	 * Takes a Handler as well as a listener and returns a ResultFuture<Bundle>; CoolUserInfo
	 * returns null from it.
	 */
	public ResultFuture<Bundle> getBasicUserInfoSync(Bundle params, Handler h, OnResultListener l);
	/**
	 * 获取高级信息
	 * @param params
	 * @param l
	 */
	public int getDetailUserInfo(Bundle params, OnUserInfoListener l);
	/**
	 * 获取头像
	 * @param params
	 * @param l
	 */
	public int getUserPhoto(Bundle params, OnUserInfoListener l);
	/**
	 * 修改信息
	 * @param params
	 * @param l
	 */
	public int changeUserInfo(Bundle params, OnUserInfoListener l);
	/**
	 * 获取免流量信息
	 * @param context
	 * @param plmn
	 * @param telNo
	 * @param l
	 */
	public void getFreeCall(Context context, String plmn, String telNo, OnUserInfoListener l);
	
	
	/**
	 * 绑定信息
	 * @param params
	 * @param l
	 */
	public int getBindDevice(Bundle params, OnGetBindListener l);
	
	public int getQihooToken(Bundle params, OnUserInfoListener l);
    
	public int refreshQihooToken(Bundle params, OnUserInfoListener l);
	
	/**
	 * 获取用户信息并360绑定
	 * @param context
	 * @param proviver
	 * @param l
	 */
	public int getUserInfoAnd360Bind(Context context, String proviver, OnUserInfoListener l);
	/**
	 * post请求接口，以json格式返回
	 * @param params
	 * @param l
	 */
	public int doPostHttp(String url, Bundle params, OnUserInfoListener l);
	/**
	 * post请求接口，以json格式返回
	 * @param params
	 * @param l
	 */
	public int doThirdPostHttp(String url, Bundle params, OnUserInfoListener l);
	public int updateDeviceId(Context context, Bundle params, OnUserInfoListener l);
	/**
	 * A bind result comes as a summary Bundle plus a separate List of Bundles.
	 */
	public interface OnGetBindListener{
		public void onResult(Bundle outParams, List<Bundle> list);
		public void onError(ErrInfo errInfo);
	}
	/**
	 * In CoolUserInfo, onResult receives the parsed response Bundle with rcode 0 added, and
	 * onError receives the HTTP agent's rcode, or 1 after an exception.
	 */
	public interface OnUserInfoListener{
		public void onResult(Bundle outParams);
		public void onError(ErrInfo errInfo);
	}
	public static class UserParams{
		/**
		 * These paths are relative; CoolUserInfo passes them as method, and getBuilder turns them
		 * into the request Uri.
		 */
		public static final String API_GETBASICUSERINFO = "uac/api/user/get_basic_user_info";
		public static final String API_GETDETAILUSERINFO = "uac/api/user/get_detail_user_info";
	    public static final String API_CHNAGENICKNAME = "uac/api/user/change_nickname_by_token";
	    public static final String API_CHNAGEHEADIMAGE = "uac/api/user/change_headimg_by_token";
	    public static final String API_CHNAGEUSERINFO = "uac/api/user/change_userinfo_by_token";


		public static final String KEY_NICKNAME = "nickname";
		public static final String KEY_GENDER = "gender";
		public static final String KEY_BIRTHDAY = "birthday";
		public static final String KEY_FULLNAME = "fullname";
		public static final String KEY_AGE = "age";
		/**
		 * Here the constant name and the key string differ: KEY_SIGNATURE is the key mood, and
		 * KEY_AVATAR_URL below is headimage.
		 */
		public static final String KEY_SIGNATURE = "mood";
		public static final String KEY_AVATAR_URL ="headimage";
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
		public static final String KEY_BIND_EMAIL = "email";
		public static final String KEY_BIND_QQ = "qqBinded";
		public static final String KEY_BIND_SINAWEIBO = "sinaWeiboBinded";
		public static final String KEY_BIND_MSN = "msnBinded";
	}
}
