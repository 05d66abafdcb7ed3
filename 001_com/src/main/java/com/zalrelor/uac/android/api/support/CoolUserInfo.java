/*
 * Implements UserInfo by posting JSON requests to the passport hosts to read and change user info.
 * getBasicUserInfo, getDetailUserInfo and the three change paths all end in doPostHttp. doPostHttp
 * checks the credentials and stamps the Bundle with an eventId and access_token. It then
 * serializes the whole Bundle through buildDoPostHttp on an Executor task and hands the response
 * Bundle to the listener. changeUserInfo picks the change endpoint from the changetype value, and
 * createEventId derives a per-request id from app, user, device and time.
 */
package com.zalrelor.uac.android.api.support;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.ResultFuture;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.http.HTTPAgent;
import com.zalrelor.uac.android.common.http.Host;
import com.zalrelor.uac.android.common.http.PostAgent;
import com.zalrelor.uac.android.common.http.ProtocolBuilder;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.DESEncoder;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.util.TextUtils;

import java.text.SimpleDateFormat;

import org.json.JSONException;

public class CoolUserInfo extends ProtocolBuilder implements UserInfo {
	private static final String TAG = "CoolUserInfo";
	public CoolUserInfo(Context context) {
		super(context);
	}

	@Override
	public int getBasicUserInfo(Bundle params, OnUserInfoListener l) {
		// Returns whatever doPostHttp returns: 0 once the request is handed off, or
		// ILLEGAL_ARGUMENT when credentials are empty and a listener is given.
		return doPostHttp(UserParams.API_GETBASICUSERINFO, params, l);
	}

	@Override
	public int getDetailUserInfo(Bundle params, OnUserInfoListener l) {
		return doPostHttp(UserParams.API_GETDETAILUSERINFO, params, l);
	}

	@Override
	public int getUserPhoto(Bundle params, OnUserInfoListener l) {
		// The listener is never called on this path, so callers must check the returned code.
		return Rcode.REQ_UNSUPPORTED;
	}

	@Override
	public int changeUserInfo(Bundle params, OnUserInfoListener l) {
		final String openId = KVUtils.get(params, "openId");
		final String accessToken = KVUtils.get(params,
				"accessToken");
		final String appId = KVUtils.get(params, "appId");
		final String changeType =KVUtils.get(params, "changetype");
		// changetype is required on top of the three credentials; when a listener is given, the
		// error reaches it on the caller's thread before any request is made.
		if (TextUtils.isEmpty(openId, accessToken, appId,changeType) && null != l) {
			LOG.e(TAG, ("changeUserInfo " + "failed"+"(Throwable)"+" illegal argument"));
			l.onError(new ErrInfo(Rcode.ILLEGAL_ARGUMENT));
			return Rcode.ILLEGAL_ARGUMENT;
		}
		// This eventId only tags the log prefix here, because doPostHttp creates its own and
		// overwrites the eventId key before sending.
		final String eventId = createEventId(appId, openId);
		KVUtils.put(params, "eventId", eventId);
		final String prefix = "[changeUserInfo]" + "[eventId:" + eventId +"]" + "[openId:" + openId + "]"
				+ "[appId:" + appId + "]"+ "[changeType:" + changeType + "]";
		LOG.e(TAG, prefix + "do change user info");
		
		// Each branch passes the same Bundle on, so changetype and any other extra keys are in the
		// Bundle that buildDoPostHttp hands to bundle2JSON.
		if(TextUtils.equal(changeType, "nickname")){
			doChangeNickName(params, l);
		}else if(TextUtils.equal(changeType, "headimage")){
			doChangeHeadImage(params, l);
		}else if(TextUtils.equal(changeType, "basic")){
			// copy the value under its own key so it is sent with the request
			String change_key = KVUtils.get(params, "change_key");
			String change_value = KVUtils.get(params, "change_value");
			KVUtils.put(params, change_key, change_value);
			doChangeBasicInfo(params, l);
		}
		else{
			// Any other changetype ends here without a request, including a null changetype when
			// no listener was given.
			LOG.w(TAG, prefix + " Change BasicInfo" +"failed"+ "( illegal argument)");
			if (null != l) {
				l.onError(new ErrInfo(Rcode.ILLEGAL_ARGUMENT));
			}
			return Rcode.ILLEGAL_ARGUMENT;
		}
		return 0;
	}

	/**
	 * 修改个人信息
	 */
	private int doChangeBasicInfo(Bundle params, OnUserInfoListener l) {
		return doPostHttp(UserParams.API_CHNAGEUSERINFO, params, l);
	}

	/**
	 * 修改头像
	 */
	private int doChangeHeadImage(Bundle params, OnUserInfoListener l) {

		return doPostHttp(UserParams.API_CHNAGEHEADIMAGE, params, l);
	}

	/**
	 * 修改昵称
	 */
	private int doChangeNickName(Bundle params, OnUserInfoListener l) {
		return doPostHttp(UserParams.API_CHNAGENICKNAME, params, l);
	}

	/**
	 * 获取用户绑定设置
	 */
	@Override
	public int getBindDevice(Bundle params, com.zalrelor.uac.android.api.support.UserInfo.OnGetBindListener l) {
		return Rcode.REQ_UNSUPPORTED;
	}

	/**
	 * 获取免费接口
	 */
	@Override
	public void getFreeCall(Context mContext, String appId, String confId,
			OnUserInfoListener callback) {
	}

	/**
	 * 同步获取基本信息
	 */
	@Override
	public ResultFuture<Bundle> getBasicUserInfoSync(Bundle params,
			Handler handler, OnResultListener callback) {
		return null;
	}

	@Override
	public int getUserInfoAnd360Bind(Context context, String providerId,
			OnUserInfoListener l) {
		return Rcode.REQ_UNSUPPORTED;
	}

	@Override
	public int doPostHttp(final String method, Bundle params, final OnUserInfoListener l) {
		final String openId = KVUtils.get(params, "openId");
		final String accessToken = KVUtils.get(params,
				"accessToken");
		final String appId = KVUtils.get(params, "appId");
		if (TextUtils.isEmpty(openId, accessToken, appId) && null != l) {
			LOG.e(TAG, (method + "failed"+"(Throwable)"+" illegal argument"));
			l.onError(new ErrInfo(Rcode.ILLEGAL_ARGUMENT));
			return Rcode.ILLEGAL_ARGUMENT;
		}
		final String eventId = createEventId(appId, openId);
		// Both keys are written into the caller's Bundle, so they remain in params after the call
		// and become part of the request body.
		KVUtils.put(params, "eventId", eventId);
		KVUtils.put(params, "access_token", accessToken);
		final String prefix = "[" + method + "]" + "[eventId:" + eventId +"]" + "[openId:" + openId + "]" 
				+ "[appId:" + appId + "] ";
		// input is the same object as params, and serialization happens inside the task, so
		// changes the caller makes to params before the task runs reach the request.
		final Bundle input = params;
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				// 1 is the code reported when an exception skips both assignments below.
				int rcode = 1;
				Bundle ret = null;
				long start = System.currentTimeMillis();
				long millis = 0L;
				try {
					LOG.d(TAG, prefix + "do post start ...");
					HTTPAgent ha = buildDoPostHttp(method, input);
					ha.execute();
					millis = System.currentTimeMillis() - start;
					if (!ha.ok()) {
						rcode = ha.getRcode();
						LOG.e(TAG, prefix+"[millis:" + millis + "]" + " "
								+ (" info failed(" + rcode + ")")+ "do post end...");
					} else {
						// rcode 0 is added to the response Bundle so the listener can read the
						// outcome from the Bundle itself.
						ret = ha.getBundle();
						rcode = 0;
						KVUtils.put(ret, "rcode", rcode);
						LOG.i(TAG, prefix + "[millis:" + millis + "]"+ " " +" info ok(" + ret+ ")"+"do post end...");
					}
				} catch (Exception ex) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix  +"[millis:" + millis + "]" + " " + " failed(Exception)", ex);
				} finally {
					if (null != l) {
						if (0 == rcode) {
							l.onResult(ret);
						} else {
							l.onError(new ErrInfo(rcode));
						}
					}
				}
			}
		});
		return 0;
	}
	@Override
	public int doThirdPostHttp(String method, Bundle params,
			OnUserInfoListener l) {
		return Rcode.REQ_UNSUPPORTED;
	}
    /**
     * Uses method as the request path and the whole input Bundle as the JSON body; if
     * serialization fails, it logs the error and still builds the post with the empty string as
     * its body.
     */
    private HTTPAgent buildDoPostHttp(String method, Bundle input) {
		Uri.Builder ub = getBuilder(method);
		String reqb = "";
		try {
			reqb = KVUtils.bundle2JSON(input);
		} catch (JSONException e) {
			LOG.e(TAG, "buildDoGetHttp [method : "+method+"] JSONException ",e);
		}catch(Throwable t){
			LOG.e(TAG, "buildDoGetHttp [method : "+method+"] Throwable ",t);
		}
		return new PostAgent(ub.build(), Host.Passport.getHosts(), reqb);
	}
	@Override
	public int getQihooToken(Bundle params, OnUserInfoListener l) {
		return Rcode.REQ_UNSUPPORTED;
	}
	@Override
	public int refreshQihooToken(Bundle params, OnUserInfoListener l) {
		return Rcode.REQ_UNSUPPORTED;
	}
	@Override
	public int updateDeviceId(Context mContext, Bundle input, OnUserInfoListener l) {
		return Rcode.REQ_UNSUPPORTED;
	}
	/**
	 * The seed joins appId, uid, the device id and the millisecond time, and DESEncoder.encB64
	 * encodes it with that same millisecond value, as a string, as its second argument.
	 */
	private String createEventId(String appId, String uid){
        // The formatted time only appears in the log prefix; the seed uses the millisecond value
        // instead.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date date = new java.util.Date();
        String systemTime = df.format(date); 
        long systemTimeMs = System.currentTimeMillis() ;
        // Without a Context, the device id falls back to a separate reading of the current millis,
        // so the seed then carries the time twice.
        String deviceId = System.currentTimeMillis() + "";
        Context context = ContextUtils.getContext();
        if(context != null){
			deviceId = SystemUtils.getDeviceId(context);            	
        }
		final String prefix = "[2.2.1]" + "[createEventId]" + "[appId:" + appId + "]"
				+"[uid:" + uid + "]" + "[deviceId:" +  deviceId+ "]" + "[systemTime:" + systemTime + "]";
		LOG.d(TAG, prefix  + "do createEventId");
        String seed = "appId : " + appId + "][uid:" + uid + "deviceId : " + deviceId + "systemTime :" + systemTimeMs ;
        // falls back to the plain timestamp if encryption fails
        String eventId = systemTimeMs + "";
		try {
			eventId = DESEncoder.encB64(seed, systemTimeMs + "");
		} catch (Exception ex) {
			LOG.e(TAG, prefix  + "[createEventId failed(Throwable)", ex);
		}
		return eventId;
	}

}
