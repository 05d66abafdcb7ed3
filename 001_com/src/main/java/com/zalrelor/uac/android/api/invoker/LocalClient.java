/*
 * Serves account requests by method name for an Android app. invoke finds a public method of this
 * class taking (Bundle, OnResultListener) by reflection and calls it; results and errors go to
 * that listener, not to the return value. Login state lives in the Provider: one RTKT record for
 * the device account and TKT records keyed by appId. WsApi makes the server calls. login4app
 * either exchanges a valid RTKT for a per-app ticket, or opens a login activity whose returned
 * account goes through the same exchange. A successful exchange passes through check360QT, which
 * may run a QucRpc session check on a background thread before the result is delivered.
 */
package com.zalrelor.uac.android.api.invoker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.provider.LocalComplexProvider;
import com.zalrelor.uac.android.api.view.AssistActivity;
import com.zalrelor.uac.android.common.Config;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.callback.IActivityResponse;
import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.provider.TKTEntity;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.DESEncoder;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws.BasicWsApi;
import com.zalrelor.uac.android.common.ws.WsApi;
import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Keeps no login state in its own fields; each call reads tickets from the provider again, so a
 * removeTKT done by one call is seen by the next.
 */
public class LocalClient {
	
	private static final String TAG = "LocalClient";
	
	private Context context = null;
	/**
	 * Store of the device-wide RTKT record and of the TKT records keyed by appId.
	 */
	private Provider provider = null;
	/**
	 * Client for the ticket exchange, ticket check and logout calls; each asynchronous flow
	 * resumes in the listener passed to it.
	 */
	private WsApi wsApi = null;
	
	/**
	 * The same context later starts activities with FLAG_ACTIVITY_NEW_TASK, which Android requires
	 * when the context is not an Activity.
	 */
	public LocalClient(Context context) {
		this.context = context;
		this.provider = LocalComplexProvider.get(context);
		this.wsApi = WsApi.get(context, null, null);
	}
	
	/**
	 * 执行 api 调用
	 * @param method api方法
	 * @param input  api调用入参
	 * @param listener api调用回调函数
	 * @throws Exception 调用失败异常
	 */
	public int invoke(String method, Bundle input, OnResultListener listener) throws Exception {
		// Built once and reused by every log line and callback of this dispatch; Bundle.toString
		// puts the input's contents into the tag.
		String prefix = "[method:" + method + "][input:" + input + "]";
		long start = System.currentTimeMillis();
		long millis = 0;
		try {
			@SuppressWarnings("rawtypes")
			Method caller = getClass().getMethod(method, new Class[]{Bundle.class, OnResultListener.class});
			// Runs the target on the caller's thread; the millis logged below cover only this
			// call, not results that arrive later through a listener.
			caller.invoke(this, input, listener);
			millis = System.currentTimeMillis() - start;
			LOG.i(TAG, prefix + "[millis:" + millis + "] do invoke done");
		} catch(NoSuchMethodException e) {
			millis = System.currentTimeMillis() - start;
			LOG.e(TAG, prefix + "[millis:" + millis + "][methods:" + getMethods() + "] invoke failed(NoSuchMethodException)", e);
			// An unknown method name maps to REQ_UNSUPPORTED, and the log lists this class's
			// declared method names for comparison.
			callbackError(prefix, new ErrInfo(Rcode.REQ_UNSUPPORTED), listener);
		} catch(IllegalAccessException e) {
			millis = System.currentTimeMillis() - start;
			LOG.e(TAG, prefix + "[millis:" + millis + "] invoke failed(IllegalAccessException)", e);
			callbackError(prefix, new ErrInfo(Rcode.FAIL), listener);
		} catch(IllegalArgumentException e) {
			millis = System.currentTimeMillis() - start;
			LOG.e(TAG, prefix + "[millis:" + millis + "] invoke failed(IllegalArgumentException)", e);
			callbackError(prefix, new ErrInfo(Rcode.ILLEGAL_ARGUMENT), listener);
		} catch(InvocationTargetException e) {
			millis = System.currentTimeMillis() - start;
			LOG.e(TAG, prefix + "[millis:" + millis + "] invoke failed(InvocationTargetException)", e);
			// Exceptions thrown inside the target method arrive wrapped in this type and are
			// reported as FAIL, not EXCEPTION.
			callbackError(prefix, new ErrInfo(Rcode.FAIL), listener);
		} catch(Exception e) {
			millis = System.currentTimeMillis() - start;
			LOG.e(TAG, prefix + "[millis:" + millis + "] invoke failed(Exception)", e);
			callbackError(prefix, new ErrInfo(Rcode.EXCEPTION), listener);
		} catch(Throwable e) {
			millis = System.currentTimeMillis() - start;
			LOG.e(TAG, prefix + "[millis:" + millis + "] invoke failed(Throwable)", e);
			callbackError(prefix, new ErrInfo(Rcode.EXCEPTION), listener);
		}
		// Returns 0 on every path shown, success or not; callers must read the outcome from the
		// listener.
		return 0;
	}

	/**
	 * 读取本地默认账号
	 * @param input 入參
	 * @param listener 回調接口
	 */
	public void getDefaultAccount(Bundle input, OnResultListener listener) {
		// Reads only the RTKT record and does not call RTKTEntity.valid, unlike login4app, so a
		// stored but invalid record is still reported.
		RTKTEntity mRTKTEntity = provider.getRTKT();
		if(null == mRTKTEntity) {
			callbackError("", new ErrInfo(Rcode.USER_UNLOGINED), listener);
		} else {
			Bundle output = new Bundle();
			String username = mRTKTEntity.getUser();
			String inputaccount = mRTKTEntity.getInputAccount();
			String uid = mRTKTEntity.getUID();
			String loginsource = mRTKTEntity.getLoginSource();
			
			String Q = mRTKTEntity.getQ();
			String T = mRTKTEntity.getT();
			
			// Output keys are uid, username, loginsource, inputaccount, Q and T; no ticket or
			// password is included.
			KVUtils.put(output, "uid", uid);
			KVUtils.put(output, "username", username);
			KVUtils.put(output, "loginsource", loginsource);
			KVUtils.put(output, "inputaccount", inputaccount);
			KVUtils.put(output, "Q", Q);
			KVUtils.put(output, "T", T);
			
			callbackResult("", output, listener);
		}
	}

	/**
	 * 为应用登录
	 * @param input 输入参数
	 * @param listener 返回的接口
	 */
	public void login4app(Bundle input, final OnResultListener listener) {
		// appId selects which TKT record getLocalInfo and removeTKT use.
		String appId = KVUtils.get(input, "appId");
		
		/* 1.读取本地 rtkt */
		RTKTEntity mRTKTEntity = provider.getRTKT();
		// With no RTKT or an invalid one, the login screen opens empty whatever loginType says.
		if(mRTKTEntity == null || !RTKTEntity.valid(mRTKTEntity)) {
			doLogin4Login4app(input, null, listener);
		} else {
			/* 判断是否需要重登 */
			if(isSwitchAccount(input)) {
				Bundle localInfo = getLocalInfo(appId);
				doLogin4Login4app(input, localInfo, listener);
			} else if(isForce(input)) {
				// Only this app's TKT is removed; the RTKT record stays in the provider.
				provider.removeTKT(appId);
				doLogin4Login4app(input, null, listener);
			}else {
				doLogin4app(input, mRTKTEntity, listener);
			}
		}
	}

	/**
	 * 无界面为应用登录
	 * @param input 输入参数
	 * @param listener 返回的接口
	 */
	public void login4appNoView(Bundle input, final OnResultListener listener) {
		
		/* 1.读取本地 rtkt */
		RTKTEntity mRTKTEntity = provider.getRTKT();
		// Unlike login4app, a missing or invalid RTKT never opens a screen: the caller gets
		// USER_UNLOGINED, and loginType is not read.
		if(mRTKTEntity == null || !RTKTEntity.valid(mRTKTEntity)) {
			callbackError("doLogin4appNoView", new ErrInfo(Rcode.USER_UNLOGINED), listener);
		} else {
			doLogin4appNoView(input, mRTKTEntity, listener);
		}
	}
	
	/**
	 * Builds prefill extras for the login screen. RTKT values are written first and TKT values
	 * overwrite them, so an RTKT account "a" with a TKT account "b" yields username "b". Only
	 * username and loginsource are set, and the bundle is empty when neither record exists.
	 */
	private Bundle getLocalInfo(String appId) {
		Bundle localInfo = new Bundle();
		TKTEntity tktEntity = provider.getTKT(appId);
		RTKTEntity mRTKTEntity = provider.getRTKT();
		
		if(mRTKTEntity != null) {
			String account = mRTKTEntity.getInputAccount();
			String loginsource = mRTKTEntity.getLoginSource();
			KVUtils.put(localInfo, "username", account);
			KVUtils.put(localInfo, "loginsource", loginsource);
		}
		
		if(tktEntity != null) {
			String account = tktEntity.getInputAccount();
			String loginsource = tktEntity.getLoginSource();
			KVUtils.put(localInfo, "username", account);
			KVUtils.put(localInfo, "loginsource", loginsource);
		}
		
		return localInfo;
	}

	/**
	 * 根据rtkt请求tkt接口
	 * @param input 输入参数
	 * @param entity 本地 rtkt 实体
	 * @param listener 请求借口回调
	 */
	private void doLogin4app(final Bundle input, final RTKTEntity entity , final OnResultListener listener) {
		
		// Copied into finals so the anonymous listener below can capture them.
		final String uid = entity.getUID();
		final String rtkt = entity.getRTKT();
		final String account = entity.getUser();
		final String loginsource = entity.getLoginSource();
		final String inputaccount = entity.getInputAccount();
		final String Q = entity.getQ();
		final String T = entity.getT();
		final String inputpwd = entity.getPwd();
		
		String tmpPwd = null;
		// If encoding throws, pwd stays null and the flow continues, so decpassword is put with a
		// null value.
		try {
			tmpPwd = DESEncoder.encB64(inputpwd, account);
		} catch (Throwable e) {
			LOG.e(TAG, "DESEncoder pwd (Throwable)", e);
		}
		
		final String pwd = tmpPwd;
		final String qid = entity.getqid();
		
		final String appId = KVUtils.get(input, "appId");
		
		// Exchanges the RTKT for a ticket scoped to appId; everything after this runs in onDone.
		wsApi.login4app(uid, rtkt, appId, new BasicWsApi.OnLogin4appListener() {
			@Override
			public void onDone(int rcode, String tkt) {
				String prefix = "[uid:" + uid + "][appId: " + appId + "]";
				LOG.i(TAG, prefix + " login4app callback(" + rcode + ")");
				
				// On success the result holds the new tkt plus the RTKT fields, including rtkt and
				// the encoded password. It is still withheld until check360QT lets it through.
				if(0 == rcode) {					
					Bundle result = new Bundle();
					KVUtils.put(result, "uid", uid);
					KVUtils.put(result, "tkt", tkt);
					KVUtils.put(result, "rtkt", rtkt);
					KVUtils.put(result, "username", account);
					KVUtils.put(result, "decpassword", pwd);
					KVUtils.put(result, "loginsource", loginsource);
					KVUtils.put(result, "inputaccount", inputaccount);
					KVUtils.put(result, "Q", Q);
					KVUtils.put(result, "T", T);
					KVUtils.put(result, "qid", qid);
					check360QT(input, entity, result, listener);
				} else if(Rcode.isUnbind(rcode) || Rcode.isNeedRelogin(rcode)){
					provider.removeTKT(appId);
					KVUtils.put(input, "loginType", "new");
					login4app(input, listener);
				} else {
					callbackError(prefix, new ErrInfo(rcode), listener);
				}
			}
		});
	}
	
	/**
	 * 根据rtkt请求tkt接口（无界面）
	 * @param input 输入参数
	 * @param entity 本地 rtkt 实体
	 * @param listener 请求借口回调
	 */
	private void doLogin4appNoView(final Bundle input, final RTKTEntity entity , final OnResultListener listener) {
		
		// Same exchange as doLogin4app, but the result leaves out rtkt and the password. Every
		// nonzero code, including unbind or relogin, goes straight to the listener, since this
		// path opens no screen.
		final String uid = entity.getUID();
		final String rtkt = entity.getRTKT();
		final String account = entity.getUser();
		final String loginsource = entity.getLoginSource();
		final String inputaccount = entity.getInputAccount();
		final String Q = entity.getQ();
		final String T = entity.getT();
		final String qid = entity.getqid();
		
		final String appId = KVUtils.get(input, "appId");
		
		wsApi.login4app(uid, rtkt, appId, new BasicWsApi.OnLogin4appListener() {
			@Override
			public void onDone(int rcode, String tkt) {
				String prefix = "[uid:" + uid + "][appId: " + appId + "]";
				LOG.i(TAG, prefix + " doLogin4appNoView callback(" + rcode + ")");
				
				if(0 == rcode) {					
					Bundle result = new Bundle();
					KVUtils.put(result, "uid", uid);
					KVUtils.put(result, "tkt", tkt);
					KVUtils.put(result, "username", account);
					KVUtils.put(result, "loginsource", loginsource);
					KVUtils.put(result, "inputaccount", inputaccount);
					KVUtils.put(result, "Q", Q);
					KVUtils.put(result, "T", T);
					KVUtils.put(result, "qid", qid);
					check360QT(input, entity, result, listener);
				} else {
					callbackError(prefix, new ErrInfo(rcode), listener);
				}
			}
		});
	}

	/**
	 * 校验360接口
	 * @param input 输入的参数
	 * @param mRTKTEntity rtkt,q,t,qid 实体
	 * @param result 返回的信息
	 * @param listener 返回backbundle
	 */
	private void check360QT(Bundle input, RTKTEntity mRTKTEntity, final Bundle result, final OnResultListener listener) {
		String loginSource = mRTKTEntity.getLoginSource();
		final String Q = mRTKTEntity.getQ();
		final String T = mRTKTEntity.getT();
		final String qid = mRTKTEntity.getqid();
		
		final String appId = KVUtils.get(input, "appId");
		
		final String prefix = "[qid:" + qid + "][loginSource:" + loginSource + "][appId:" + appId + "]";
		
		// Dispatch on loginSource. A null, empty or whitespace-only value, or "qiku", delivers the
		// result at once; for example "  " trims to empty and passes. "360" runs a remote check
		// with the stored Q, T and qid. Any other source fails with CHECK_SESSION_FAILURE.
		if(TextUtils.isEmpty(loginSource) || TextUtils.isEmpty(loginSource.trim()) || TextUtils.equal(loginSource, "qiku")) {
			callbackResult(prefix, result, listener);
			return;
		}
		if(TextUtils.equal(loginSource, "360")) {
			// final so the callbacks can log how long the remote check took.
			final long start = System.currentTimeMillis();

			/* 请求 360 接口 */
			doCheck360QT(ContextUtils.getContext(), Q, T, qid,new IQucRpcListener() {
	    	@Override
	    	public void onRpcSuccess(RpcResponseInfo rpcResponseInfo) {
				long millis = System.currentTimeMillis() - start;
				LOG.d(TAG, prefix + "check360QT [millis:" + millis + "] succeed");
				callbackResult(prefix, result, listener);
	    	}

	    	@Override
	        public void onRpcError(int code, int rcode360, String message, RpcResponseInfo rpcResponseInfo) {
	    		long millis = System.currentTimeMillis() - start;
	    		// Only an rcode360 of 1051 or 1042 fails the login with CHECK_SESSION_FAILURE. Any
	    		// other value is logged as a warning, and the withheld result is delivered anyway.
	    		if(rcode360 == 1051 || rcode360 == 1042) {
	    			LOG.e(TAG, prefix+ "check360QT [millis:" + millis + "][360rcode" + rcode360 +"] error QT overdue");
	    			callbackError(prefix, new ErrInfo(Rcode.CHECK_SESSION_FAILURE), listener);
	    		} else {
	    			LOG.w(TAG, prefix+ "check360QT [millis:" + millis + "][360rcode" + rcode360 +"] other wrong ignore");
	    			callbackResult(prefix, result, listener);
	    		}
	    	}
		});
		} else {
			LOG.e(TAG, prefix + "check360QT (error) unknown login source");
			callbackError(prefix, new ErrInfo(Rcode.CHECK_SESSION_FAILURE), listener);
		} 
	}
	
	/**
	 * Builds and sends the QucRpc request on an Executor thread, so check360QT returns at once;
	 * QucRpc is given the main Looper together with the listener.
	 */
	private void doCheck360QT(final Context mContext ,final String Q, final String T, final String qid, final IQucRpcListener listener) {
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				  ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		          // The query carries qid and a fields value; the session itself is presented by Q
		          // and T sent as cookies.
		          params.add(new BasicNameValuePair("qid", qid));
		          params.add(new BasicNameValuePair("fields", "sex"));
		          
			      /*添加Cookie*/
			      Map<String, String>cookie = new HashMap<String, String>();
			      cookie.put("Q", Q);
			      cookie.put("T", T);

			      /*添加鉴权Key*/
			      ClientAuthKey mAuthKey = new ClientAuthKey("YOUR_CLIENT_ID", "YOUR_SIGN_KEY", "YOUR_CRYPT_KEY");

			      /*创建请求并发送*/
			      QucRpc getSecurityInfo = new QucRpc(mContext, mAuthKey, Looper.getMainLooper(), listener);
			      // Calls CommonAccount.getSecurityInfo with a string response type; check360QT
			      // reads only success or the error code, never the response body.
			      getSecurityInfo.request("CommonAccount.getSecurityInfo", params, cookie, null, CoreConstant.ResponseDataType.RESPONSE_STRING, "secmobile");
			}
		});
	}
	
	public void showUserInfo(Bundle input, final OnResultListener listener) {
		final String appid = KVUtils.get(input, "appId");
		// A missing or invalid TKT gives USER_UNLOGINED without any network call.
		TKTEntity mTKTEntity = provider.getTKT(appid);
		if((mTKTEntity != null) && TKTEntity.valid(mTKTEntity)) {
			final String uid = mTKTEntity.getUID();
			final String tkt = mTKTEntity.getTKT();

			wsApi.checkTKT(uid, "", tkt, appid, new BasicWsApi.OnCommonListener() {
				
				@Override
				public void onDone(int rcode) {
					// After the server accepts the ticket, an AssistActivity opens a page whose
					// URL carries uid and tkt as query parameters. On this path the listener is
					// not called; only failures reach it.
					if (0 == rcode) {
						String wapPersonCenetUrl = String.format(
								"https://passport.company.example/mobile/ucenter?uid=%s&tkt=%s", uid, tkt);
						Intent intent = AssistActivity.getIntent(context , "umgr_title_login" , wapPersonCenetUrl);
						
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(intent);
					} else {
						callbackError("", new ErrInfo(rcode), listener);
					}
				}
			});
		} else {
			callbackError("", new ErrInfo(Rcode.USER_UNLOGINED), listener);
		}	
	}

	/**
	 * With no TKT stored for appId, logout counts as done and the listener gets a null result.
	 */
	public void logout(Bundle inputMap, final OnResultListener listener) {
		final String appId = KVUtils.get(inputMap, "appId");
		TKTEntity entity = provider.getTKT(appId);
		if(null == entity) {
			callbackResult("logout", null, listener);
		} else {
			final String uid = entity.getUID();
			final String tkt = entity.getTKT();
			final String prefix = "[uid:" + uid + "][appId:" + appId + "]";
			wsApi.logout4app(uid, tkt, appId, new BasicWsApi.OnCommonListener() {
			        @Override
			        public void onDone(int rcode) {
				        LOG.i(TAG, prefix + " logout4app callback(" + rcode + ")");
				        // Codes accepted by Rcode.canLogout remove the local TKT and then report
				        // success; other codes keep it and report the error. The RTKT record is
				        // not touched here.
				        if (Rcode.canLogout(rcode)) {
					        provider.removeTKT(appId);
					        callbackResult(prefix, null, listener);
				        } else {
					        callbackError(prefix, new ErrInfo(rcode), listener);
				        }
			        }
			});
		}
	}
	
	/**
	 * True only when "logoutType" equals "dialog"; an absent entry defaults to empty and gives
	 * false.
	 */
	private boolean isShowLogoutDialog(Bundle input) {
		String loginType = KVUtils.get(input, "logoutType", "");
		return TextUtils.equal(loginType, "dialog");
	}
	
	public void readSystemAccount(Bundle inputMap, OnResultListener listener) {
		// These four requests are found by invoke but always answer REQ_UNSUPPORTED, the same code
		// the caller gets for an unknown method name.
		callbackError("readSystemAccount", new ErrInfo(Rcode.REQ_UNSUPPORTED), listener);
	}

	public void showOnlineDeviceInfo(Bundle inputMap, OnResultListener listener) {
		callbackError("showOnlineDeviceInfo", new ErrInfo(Rcode.REQ_UNSUPPORTED), listener);
	}

	public void showUpgrade(Bundle inputMap, OnResultListener listener) {
		callbackError("showUpgrade", new ErrInfo(Rcode.REQ_UNSUPPORTED), listener);
	}

	public void checkSystemAccountPwd(Bundle inputMap, OnResultListener listener) {
		callbackError("checkSystemAccountPwd", new ErrInfo(Rcode.REQ_UNSUPPORTED), listener);
	}
	
	/**
	 * Opens the login screen. appId and from come from input; username, password and loginsource
	 * come from localInfo, which getLocalInfo never fills with a password. screenOrientation and
	 * loginType are copied from input by key.
	 */
	private void doLogin4Login4app(final Bundle input, Bundle localInfo, final OnResultListener listener) {
		String appId = KVUtils.get(input, "appId");
		String from = KVUtils.get(input, "from");
		String account = KVUtils.get(localInfo, "username");
		String password = KVUtils.get(localInfo, "password");
		String loginsource = KVUtils.get(localInfo, "loginsource");
		
		/* 1.构建 */
		final String prefix = "[appId" + appId + "][account:" + account + "][loginsource:" + loginsource + "][from:" + from + "]";
		try {
			Intent intent = new Intent();
			
			// The plugin's activity is used only when its class loads and the configured brand is
			// "qiku"; otherwise the built-in LoginActivity is used.
			if(isPlugLoaded()&&TextUtils.equal("qiku",Config.getUacBrand())) {
				intent.setClassName(context, "com.zalrelor.uac.android.qihuplug.view.LoginActivity");
			} else {
				intent.setClassName(context, "com.zalrelor.uac.android.api.view.LoginActivity");			
			}
			
			KVUtils.put(intent, input, "screenOrientation");
			KVUtils.put(intent, input, "loginType");
		
			KVUtils.put(intent, "appId", appId);
			KVUtils.put(intent, "username", account);
			KVUtils.put(intent, "password", password);
			KVUtils.put(intent, "loginsource", loginsource);
			KVUtils.put(intent, "password", password);
			KVUtils.put(intent, "from", from);

			// The callback travels with the intent so the login activity can report back. onResult
			// is overridden to run the ticket exchange on the returned account instead of passing
			// the bundle straight on. Errors and cancel reach listener through
			// BasicActivityResponse.
			intent.putExtra("activityResponse", new ActivityResponse(new BasicActivityResponse(listener) {
				@Override
				public void onResult(Bundle result) {
					handleLoginResult4Login4app(input, result, listener);
				}
			}));
			// SINGLE_TOP reuses the screen if it is already on top rather than stacking a second
			// copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
		} catch(Exception e) {
			LOG.e(TAG, prefix + " start login activity failed(Exception)", e);
			callbackError(prefix, new ErrInfo(Rcode.EXCEPTION), listener);
		}
	}

	/**
	 * Probes for the plugin by loading its class. Any failure, including Errors caught as
	 * Throwable, yields false and is only logged.
	 */
	private boolean isPlugLoaded() {
		  
        boolean isLoad = false;
        try {
               Class.forName("com.zalrelor.uac.android.qihuplug.view.LoginActivity");
               isLoad = true;
        } catch (ClassNotFoundException e) {
               LOG.e(TAG, "[Class:com.zalrelor.uac.android.qihuplug.view.LoginActivity]" + " invoke failed(ClassNotFoundException)" + e);
        } catch(Throwable e) {
        	LOG.e(TAG, "[Class:com.zalrelor.uac.android.qihuplug.view.LoginActivity]" + " invoke failed(Throwable)" + e);
        }
        return isLoad;
	}
	
	/**
	 * Turns the login screen's result into a new RTKTEntity and reruns doLogin4app, so a manual
	 * login gets the same ticket exchange and session check as a stored one. This method does not
	 * write the entity to the provider.
	 */
	private void handleLoginResult4Login4app(Bundle input, Bundle result, OnResultListener listener) {
		String uid = KVUtils.get(result, "uid");
		String rtkt = KVUtils.get(result, "rtkt");
		String user = KVUtils.get(result, "username");
		String loginsource = KVUtils.get(result, "loginsource");
		String inputaccount = KVUtils.get(result, "inputaccount");
		String Q = KVUtils.get(result, "Q");
		String T = KVUtils.get(result, "T");
		String pwd = KVUtils.get(result, "password");
		
		String qid = KVUtils.get(result, "qid");
		
		// Constructor argument order is user, pwd, uid, rtkt, loginsource, inputaccount, Q, T,
		// qid; the values are all Strings, so swapping two would still compile.
		RTKTEntity entity = new RTKTEntity(user, pwd, uid, rtkt, loginsource, inputaccount, Q, T, qid);
		doLogin4app(input, entity, listener);
	}
	
	private boolean isSwitchAccount(Bundle input) {
		// loginType defaults to "system" when absent, so only an explicit "new" counts here.
		String loginType = KVUtils.get(input, "loginType", "system");
    	return TextUtils.equal(loginType, "new");
	}
	
	private boolean isUserChoice(Bundle input) {
		String loginType = KVUtils.get(input, "loginType", "system");
		// True only for the exact string "uesr"; any other value, "user" included, gives false.
		return TextUtils.equal(loginType, "uesr");
	}
	
	private boolean isForce(Bundle input) {
		// True only for an explicit "force"; the default "system" never matches.
		String loginType = KVUtils.get(input, "loginType", "system");
		return TextUtils.equal(loginType, "force");
	}
	
	/**
	 * Used only for the unknown-method log. Names are joined with ";" and no trailing separator,
	 * for example "invoke;logout". getDeclaredMethods also lists private methods that invoke
	 * cannot reach, and reflection gives no fixed order.
	 */
	private String getMethods() {
		StringBuffer sb = new StringBuffer(128);
		boolean first = true;
		@SuppressWarnings("rawtypes")
		Class clazz = getClass();
		Method[] methods = clazz.getDeclaredMethods();
		for(int i=0;i<methods.length;i++) {
			if(first) {
				first = false;
			} else {
				sb.append(";");
			}
			sb.append(methods[i].getName());
		}
		return sb.toString();
	}
	
	/**
	 * All three callback helpers skip a null listener and catch anything the listener throws, so a
	 * failing caller callback is only logged and cannot break a network or activity flow.
	 */
	private void callbackResult(String prefix, Bundle data, OnResultListener listener) {
		try {
			if(null != listener) {
				listener.onResult(data);
			}
		} catch(Throwable e) {
			LOG.e(TAG, prefix + " callback result failed(Throwable)", e);
		}
	}
	
	private void callbackError(String prefix, ErrInfo error, OnResultListener listener) {
		try {
			if(null != listener) {
				listener.onError(error);
			}
		} catch(Throwable e) {
			// The ErrInfo's string form goes into the log so an error that could not be delivered
			// is still recorded.
			LOG.e(TAG, prefix + "[error:" + error + "] callback error failed(Throwable)", e);
		}
	}
	
	private void callbackCancel(String prefix, OnResultListener listener) {
		try {
			if(null != listener) {
				listener.onCancel();
			}
		} catch(Throwable e) {
			LOG.e(TAG, prefix + " callback cancel failed(Throwable)", e);
		}
	}
	
	/**
	 * Bridges the login activity back to an OnResultListener: each of the three callbacks goes to
	 * the matching helper, and onError builds an ErrInfo from the code and message.
	 */
	private class BasicActivityResponse extends IActivityResponse.Stub {
	
		private OnResultListener listener = null;
		
		public BasicActivityResponse(OnResultListener listener) {
			this.listener = listener;
		}
		
		@Override
		public void onResult(Bundle value) {
			callbackResult("", value, listener);
		}

		@Override
		public void onError(int error, String message) {
			callbackError("", new ErrInfo(error, message), listener);
		}
		
		@Override
		public void onCancel() {
			callbackCancel("", listener);
		}
	}
}
