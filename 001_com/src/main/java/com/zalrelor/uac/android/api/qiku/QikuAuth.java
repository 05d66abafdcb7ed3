/*
 * Runs a login followed by an OAuth2-style authorization, reporting the outcome through the
 * caller's OnResultListener as a result, an error or a cancel. Each public login entry point goes
 * through the TKTResolver first. The returned uid, ticket and account are checked and packed into
 * a TKTEntity. A web-service check then either fetches a code or token at once, or first opens
 * OAuth2Activity so the user can grant access. Server codes that ask for a relogin restart the
 * chain through the resolver, and "360token" chains two web calls into one result bundle.
 */
package com.zalrelor.uac.android.api.qiku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.ResultFutureHandler;
import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.api.view.OAuth2Activity;
import com.zalrelor.uac.android.common.Constants;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.callback.IActivityResponse;
import com.zalrelor.uac.android.common.provider.TKTEntity;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws.BasicWsApi;
import com.zalrelor.uac.android.common.ws.WsApi;

public class QikuAuth {

	private static final String TAG = "QikuAuth";
	
	/**
	 * Does the actual login, relogin and logout work; every flow that succeeds here continues in
	 * handleLoginResult4OAuth2.
	 */
	private TKTResolver resolver = null;
	/**
	 * Created once in the constructor and shared by the authorization check and every code or
	 * token request.
	 */
	private WsApi wsApi = null;
	
	public QikuAuth(Context context, TKTResolver resolver) {
		this.resolver = resolver;
		this.wsApi = WsApi.get(context, null, null);
	}
	
	public boolean isSSOEnabled(Context mContext, Bundle input) {
		return this.resolver.isSSOEnabled(mContext, input);
	}
	
	/**
	 * 账户登录
	 * 
	 * @param mActivity
	 * @param input 入参: screenOrientation; responseType(string)[token, code, 360token]; 
	 * 			 loginType(string); scope(string); appId(string); from; sso; uacbrand(string)
	 * @param listener 事件回调
	 */
	public void login(final Activity mActivity, final Bundle input,
			final ResultFutureHandler listener) {
		
		// Only these eight keys are copied, so any other entries in the caller's bundle never
		// reach the resolver.
		final Bundle bundle = new Bundle();
		KVUtils.put(bundle, input, "screenOrientation"); 
		KVUtils.put(bundle, input, "responseType"); 
		KVUtils.put(bundle, input, "loginType");
		KVUtils.put(bundle, input, "scope");
		KVUtils.put(bundle, input, "appId");
		KVUtils.put(bundle, input, "from");
		KVUtils.put(bundle, input, "sso");
		KVUtils.put(bundle, input, "uacbrand");
		// the filtered bundle goes to the resolver, the original input is kept for the OAuth2 steps
		resolver.login(mActivity, bundle, new BasicResultHandler("login", listener) {
			@Override
			protected void handleResult(Bundle bundle) {
				handleLoginResult4OAuth2(mActivity, "login", input, bundle, listener);
			}	
		});
	}
	
	/**
	 * Checks uid, then tkt, then account, and the first empty one ends the flow with its own
	 * Rcode; a result missing both uid and tkt therefore reports ILLEGAL_UID. loginsource,
	 * inputaccount, the Q and T values and qid are not checked and go into the entity as they are.
	 */
	private void handleLoginResult4OAuth2(Activity mActivity, String prefix, 
			Bundle input, Bundle bundle, OnResultListener listener) {
		String uid = KVUtils.get(bundle, "uid");
		String tkt = KVUtils.get(bundle, "tkt");
		String account = KVUtils.get(bundle, "username");
		String loginsource = KVUtils.get(bundle, "loginsource");
		String inputaccount = KVUtils.get(bundle, "inputaccount");
		String qcookie = KVUtils.get(bundle, "Q");
		String tcookie = KVUtils.get(bundle, "T");
		String qid = KVUtils.get(bundle, "qid");
		
		if (TextUtils.empty(uid)) {
			callbackError(prefix, new ErrInfo(Rcode.ILLEGAL_UID), listener);
			return;
		} 
		
		if (TextUtils.empty(tkt)) {
			callbackError(prefix, new ErrInfo(Rcode.ILLEGAL_SESSION), listener);
			return;
		}
		
		if (TextUtils.empty(account)) {
			callbackError(prefix, new ErrInfo(Rcode.ILLEGAL_ACCOUNT), listener);
			return;
		}
		TKTEntity entity = new TKTEntity(uid, tkt, account, loginsource, inputaccount, qcookie, tcookie, qid);
		doCheckAuthorize4OAuth2(mActivity, input, entity, listener);
	}	
	
	/**
	 * Opens OAuth2Activity for an explicit grant, passing display and response settings from input
	 * plus the login identity. The activity answers through the binder-backed ActivityResponse
	 * placed in the intent, not through onActivityResult, so no request code is used.
	 */
	private void doAuthorize4OAuth2(final Activity mActivity,
			final Bundle input, final TKTEntity entity, 
			final OnResultListener listener) {
		String appId = KVUtils.get(input, "appId");
		final String uid = entity.getUID();
		final String tkt = entity.getTKT();
		final String inputaccount = entity.getInputAccount();
		final String loginsource = entity.getLoginSource();
		// Used only for the error callback; the log line in the catch block builds its own shorter
		// tag.
		final String prefix = "[uid" + uid + "][loginsource" +loginsource + "][inputaccount" + inputaccount +"][appId:" + appId + "]";
		
		try {
			Intent intent = new Intent(mActivity, OAuth2Activity.class);
			KVUtils.put(intent, input, "screenOrientation");			
			KVUtils.put(intent, input, "responseType");
			KVUtils.put(intent, input, "from");
			KVUtils.put(intent, input, "scope");
			KVUtils.put(intent, "uid", uid);
			KVUtils.put(intent, "tkt", tkt);
			KVUtils.put(intent, "loginsource", loginsource);
			KVUtils.put(intent, "inputaccount", inputaccount);
			KVUtils.put(intent, "appId", appId);
			// The anonymous subclass overrides only onResult; errors and cancels from the activity
			// go straight to the listener through the inherited methods.
			intent.putExtra("activityResponse", new ActivityResponse(new BasicActivityResponse(listener) {
				
				@Override
				public void onResult(Bundle value) {
					// Reads -1 when the activity sent no responseCode.
					int resultCode = KVUtils.getInt(value, "responseCode", -1);
					
					if (Constants.RES_CODE_SWITCH_ACCOUNT == resultCode) {
						// A switch-account answer restarts the login with loginType "new", and the
						// whole check-and-authorize chain runs again for the new account.
						doLoginByNewAccount(mActivity, input, listener);
					} else {
						// Added to the activity's bundle so that handleOAuth2Result can copy it
						// into the final result.
						KVUtils.put(value, "loginsource", loginsource);
						handleOAuth2Result(value, listener);
					}
				}
				
			}));
			
			// Any Throwable from starting the activity, such as ActivityNotFoundException, is
			// caught below and reported as Rcode.EXCEPTION.
			mActivity.startActivity(intent);
		} catch (Throwable e) {
			LOG.e(TAG, "[appId:" + appId + "][uid:" + uid + "] start oauth2 activity failed(Throwable)", e);
			callbackError(prefix, new ErrInfo(Rcode.EXCEPTION), listener);
		}
	}
	
	/**
	 * Copies only these eight keys into a fresh bundle, so any other extras the activity returned
	 * are dropped before the listener sees them.
	 */
	private void handleOAuth2Result(Bundle bundle, OnResultListener listener) {
		Bundle result = new Bundle();
		KVUtils.put(result, bundle, "code");
		KVUtils.put(result, bundle, "openId");
		KVUtils.put(result, bundle, "accessToken");
		KVUtils.put(result, bundle, "refreshToken");
		KVUtils.put(result, bundle, "expireTimeMillis");
		KVUtils.put(result, bundle, "taccesstoken");
		KVUtils.put(result, bundle, "tuid");
		KVUtils.put(result, bundle, "loginsource");
		callbackResult("oauth2", result, listener);
	}
	
	private void doLoginByNewAccount(final Activity mActivity,
			final Bundle input, final OnResultListener listener) {
		// Writes into the caller's input bundle itself, so loginType stays "new" for any later use
		// of that same bundle.
		KVUtils.put(input, "loginType", "new");
		resolver.login(mActivity, input, new BasicResultHandler("login", listener) {
			@Override
			protected void handleResult(Bundle bundle) {
				handleLoginResult4OAuth2(mActivity, "login", input, bundle, listener);
			}	
		});
	}
	
	/**
	 * When loginsource is "360" and appId is exactly "5000000640", the server check is skipped and
	 * the code or token is fetched at once. Otherwise checkAuthorized decides: rcode 0 fetches,
	 * one of the four codes in isAckAuthronize opens OAuth2Activity, and any other code ends the
	 * flow as an error carrying that code.
	 */
	private void doCheckAuthorize4OAuth2(final Activity mActivity, 
			final Bundle input, final TKTEntity entity, final OnResultListener listener) {
		String uid = entity.getUID();
		String loginsource = entity.getLoginSource();
		final String appId = KVUtils.get(input, "appId");
		final String scope = KVUtils.get(input, "scope");
		if(TextUtils.equal(loginsource, "360") && TextUtils.equal(appId, "5000000640")) {
			doGetTokenOrAuthCode(mActivity, input, entity, listener);
		} else {
			final String prefix = "[uid:" + uid + "][appId:" + appId +
					"][scope:" + scope + "]";
			wsApi.checkAuthorized(uid, appId, scope, new BasicWsApi.OnCommonListener() {
				
				@Override
				public void onDone(int rcode) {
					LOG.i(TAG, prefix + " check authorized callback(" + rcode + ")");
					if (0 == rcode) {
						doGetTokenOrAuthCode(mActivity, input, entity, listener);
					} else if (isAckAuthronize(rcode)) {
						doAuthorize4OAuth2(mActivity, input, entity, listener);
					} else {
						callbackError(prefix, new ErrInfo(rcode), listener);
					}
				}
			});
		}
		
	}
	
	/**
	 * True for the four codes that send the user to the grant screen instead of failing.
	 */
	private boolean isAckAuthronize(int rcode) {
		return ((Rcode.APP_APPLY_PERMISSIONS_REQUIRED == rcode) || 
				(Rcode.API_UNAUTHORIZED == rcode) ||  
				(Rcode.ACCESS_TOKEN_EXPIRED == rcode) ||
				(Rcode.ACCESS_TOKEN_ABOLISHED == rcode));
	}
	
	/**
	 * Runs the resolver's relogin and sends its result through the same checks, so a successful
	 * relogin repeats the authorization check with the new ticket.
	 */
	private void doRelogin(final Activity mActivity, final Bundle input, 
			final TKTEntity entity, final OnResultListener listener) {
		resolver.relogin(mActivity, input, new BasicResultHandler("relogin", listener) {
			@Override
			protected void handleResult(Bundle bundle) {
				handleLoginResult4OAuth2(mActivity, "logout", input, bundle, listener);
			}
		});
	}
	
	/**
	 * Dispatches on responseType being exactly "code", "token" or "360token"; any other value, an
	 * absent one included, ends with ILLEGAL_ARGUMENT.
	 */
	private void doGetTokenOrAuthCode(final Activity mActivity, 
			 Bundle input, TKTEntity entity, final OnResultListener listener) {
		String responseType = KVUtils.get(input, "responseType");
		
		if (TextUtils.equal(responseType, "code")) {
			doGetAuthCode(mActivity, input, entity, listener);
		} else if (TextUtils.equal(responseType, "token")) {
			doGetTokenImplicit(mActivity, input, entity, listener);
		} else if(TextUtils.equal(responseType, "360token")) {
			doGetqiku360TokenImplicit(mActivity, input, entity, listener);
		} else {
			LOG.e(TAG, "responseType error : " + responseType);
			callbackError("doGetTokenOrAuthCode", new ErrInfo(Rcode.ILLEGAL_ARGUMENT), listener);
		}
	}
	
	/**
	 * First of two steps. On success it builds the result but does not call the listener;
	 * doGet360Token finishes the bundle and delivers it.
	 */
	private void doGetqiku360TokenImplicit(final Activity mActivity, 
			final Bundle input, final TKTEntity entity, final OnResultListener listener) {
		final String uid = entity.getUID();
		String tkt = entity.getTKT();
		final String loginSource = entity.getLoginSource();
		final String appId = KVUtils.get(input, "appId");
		final String scope = KVUtils.get(input, "scope");
		final String prefix = "[uid:" + uid + "][appId:" + appId +
				"][scope:" + scope + "]";
		
		wsApi.getTokenImplicit(uid, tkt, appId, scope, new BasicWsApi.OnTokenListener() {
						@Override
						public void onDone(int rcode, String openId,
								String accessToken, String refreshToken,
								long expiresin) {
							LOG.i(TAG, prefix + " doGet qiku 360 Token implicit one step(get qiku token) " + 
									"callback(" + rcode + "," + openId + "," + expiresin + ")");
							if (0 == rcode) {
								Bundle result = new Bundle();
								// Copied straight from the caller's input, not from the server
								// reply.
								KVUtils.put(result,input,"360_user_plan");
								KVUtils.put(result, "openId", openId);
								KVUtils.put(result, "accessToken", accessToken);
								KVUtils.put(result, "refreshToken", refreshToken);
								// expiresin is stored under expireTimeMillis as received, with no
								// unit conversion here.
								KVUtils.put(result, "expireTimeMillis", expiresin);
								KVUtils.put(result, "loginsource", loginSource);
								
								doGet360Token(input,result,entity,listener);
								
							} else if (Rcode.isNeedRelogin(rcode) || Rcode.isUnbind(rcode)) {
								doRelogin(mActivity, input, entity, listener);
							} else {
								callbackError(prefix, new ErrInfo(rcode), listener);
							}
						}
					});
	}
	
	/**
	 * Second step, called with an empty string and "360" as fixed arguments. On success tuid and
	 * taccesstoken are added to the step-one bundle. The listener then gets openId, accessToken,
	 * refreshToken, expireTimeMillis, loginsource, 360_user_plan, tuid and taccesstoken together.
	 * Any nonzero code here is reported as an error, with no relogin, even though step one
	 * succeeded.
	 */
	private void doGet360Token(final Bundle input,final Bundle result, TKTEntity entity, final OnResultListener listener) {
		final String uid = entity.getUID();
		String tkt = entity.getTKT();
		final String appId = KVUtils.get(input, "appId");
		final String scope = KVUtils.get(input, "scope");
		final String prefix = "[uid:" + uid + "][appId:" + appId +
				"][scope:" + scope + "]";
		
		wsApi.getQihooToken(appId, uid, tkt, "", "360", new BasicWsApi.OnGetQihooTokenListener() {
			@Override
			public void onDone(int rcode, String rtnmsg, String taccesstoken,
					String tuid, String tcookie, String qcookie) {
				LOG.i(TAG, prefix + " doGet qiku 360 Token implicit two step(get 360 token) " + 
						"callback(" + rcode + "," + rtnmsg + "," + tuid + ")");
	
				if (0 == rcode) {
					KVUtils.put(result, "tuid", tuid);
					KVUtils.put(result, "taccesstoken", taccesstoken);
	
					callbackResult(prefix, result, listener);
				} else {
					callbackError(prefix, new ErrInfo(rcode), listener);
				}
			}
		});
	}
	
	/**
	 * Delivers a bundle holding only "code" on success; relogin and unbind codes restart the login
	 * as in the token paths.
	 */
	private void doGetAuthCode(final Activity mActivity, final Bundle input, 
			final TKTEntity entity, final OnResultListener listener) {
		final String uid = entity.getUID();
		String tkt = entity.getTKT();
		final String appId = KVUtils.get(input, "appId");
		final String scope = KVUtils.get(input, "scope");
		final String prefix = "[uid:" + uid + "][appId:" + appId +
				"][scope:" + scope + "]";
		wsApi.getAuthCode(uid, tkt, appId, scope, new BasicWsApi.OnAuthCodeListener() {
			
			@Override
			public void onDone(int rcode, String code) {
				LOG.i(TAG, prefix + " get auth code callback(" + rcode + ")");
				
				if (0 == rcode) {
					Bundle result = new Bundle();
					KVUtils.put(result, "code", code);

					callbackResult(prefix, result, listener);
				} else if (Rcode.isNeedRelogin(rcode) || Rcode.isUnbind(rcode)) {
					doRelogin(mActivity, input, entity, listener);
				} else {
					callbackError(prefix, new ErrInfo(rcode), listener);
				}
			}
		});
	}
	
	/**
	 * Makes the same web call as the first "360token" step, but delivers right away, without
	 * loginsource or any 360 fields.
	 */
	private void doGetTokenImplicit(final Activity mActivity, final Bundle input, 
			final TKTEntity entity, final OnResultListener listener) {
		final String uid = entity.getUID();
		String tkt = entity.getTKT();
		final String appId = KVUtils.get(input, "appId");
		final String scope = KVUtils.get(input, "scope");
		final String prefix = "[uid:" + uid + "][appId:" + appId +
				"][scope:" + scope + "]";
		wsApi.getTokenImplicit(uid, tkt, appId, scope, new BasicWsApi.OnTokenListener() {
			
			@Override
			public void onDone(int rcode, String openId,
					String accessToken, String refreshToken, long expiresin) {
				LOG.i(TAG, prefix + " get token implicit callback(" + rcode + "," + openId + "," +
						expiresin + ")");
				
				if (0 == rcode) {
					Bundle result = new Bundle();
					KVUtils.put(result, "openId", openId);
					KVUtils.put(result, "accessToken", accessToken);
					KVUtils.put(result, "refreshToken", refreshToken);
					KVUtils.put(result, "expireTimeMillis", expiresin);
					
					callbackResult(prefix, result, listener);
				} else if (Rcode.isNeedRelogin(rcode) || Rcode.isUnbind(rcode)) {
					doRelogin(mActivity, input, entity, listener);
				} else {
					callbackError(prefix, new ErrInfo(rcode), listener);
				}
			}
		});
	}	

	/**
	 * Passed straight to the resolver; no OAuth2 step follows a logout.
	 */
	public void logout(Context context, Bundle params, ResultFutureHandler future) {
		resolver.logout(context, params, future);
	}
	
	/**
	 * A null listener is ignored, and any Throwable the listener throws is logged and swallowed so
	 * it does not reach the resolver or web-service callback code.
	 */
	private void callbackResult(String prefix, Bundle data, OnResultListener listener) {
		try {
			if (null != listener) {
				listener.onResult(data);
			}
		} catch (Throwable e) {
			LOG.e(TAG, prefix + " callback result failed(Throwable)", e);
		}
	}
	
	/**
	 * Same guard as callbackResult; the error is included in the log line so it is not lost if the
	 * listener fails.
	 */
	private void callbackError(String prefix, ErrInfo error, OnResultListener listener) {
		try {
			if (null != listener) {
				listener.onError(error);
			}
		} catch (Throwable e) {
			LOG.e(TAG, prefix + "[error:" + error + "] callback error failed(Throwable)", e);
		}
	}
	
	/**
	 * Same guard as callbackResult, for cancellation.
	 */
	private void callbackCancel(String prefix, OnResultListener listener) {
		try {
			if (null != listener) {
				listener.onCancel();
			}
		} catch (Throwable e) {
			LOG.e(TAG, prefix + " callback cancel failed(Throwable)", e);
		}
	}
	
	/**
	 * Unlike login, the whole input bundle goes to the resolver unfiltered.
	 */
	public void relogin(final Activity mActivity, final Bundle input, final ResultFutureHandler listener) {
		resolver.relogin(mActivity, input, new BasicResultHandler("login", listener) {
			@Override
			protected void handleResult(Bundle bundle) {
				handleLoginResult4OAuth2(mActivity, "login", input, bundle, listener);
			}	
		});
	}

	/**
	 * Same chain as login, with the resolver's system login as the first step and the input passed
	 * unfiltered.
	 */
	public void loginBySystem(final Activity mActivity, final Bundle input, final ResultFutureHandler listener) {
		resolver.loginBySystem(mActivity, input, new BasicResultHandler("loginBySystem", listener) {
			@Override
			protected void handleResult(Bundle bundle) {
				handleLoginResult4OAuth2(mActivity, "loginBySystem", input, bundle, listener);
			}	
		});
	}
	
	/**
	 * Same chain as loginBySystem, using the resolver's user-driven login instead.
	 */
	public void loginByUser(final Activity mActivity, final Bundle input, final ResultFutureHandler listener) {
		resolver.loginByUser(mActivity, input, new BasicResultHandler("loginByUser", listener) {
			@Override
			protected void handleResult(Bundle bundle) {
				handleLoginResult4OAuth2(mActivity, "loginByUser", input, bundle, listener);
			}	
		});
	}
	
	/**
	 * Adapter between the resolver and the caller's listener; subclasses override handleResult to
	 * continue the chain. Any Throwable from handleResult becomes an Rcode.EXCEPTION error, so a
	 * failure during checks or when starting the next call still ends with a callback. Cancels and
	 * errors are logged and passed on unchanged.
	 */
	private class BasicResultHandler implements OnResultListener {

		private OnResultListener listener = null;
		private String prefix = null;
		
		public BasicResultHandler(String prefix, OnResultListener listener) {
			this.prefix = prefix;
			this.listener = listener;
		}
		
		@Override
		public void onResult(Bundle bundle) {
			try {
				handleResult(bundle);
			} catch (Throwable e) {
				LOG.e(TAG, prefix + " handle result failed(Throwable)", e);
				callbackError(prefix, new ErrInfo(Rcode.EXCEPTION), listener);
			}
		}
		
		@Override
		public void onCancel() {
			LOG.i(TAG, prefix + " on cancel ...");
			callbackCancel(prefix, listener);			
		}

		@Override
		public void onError(ErrInfo error) {
			LOG.e(TAG, prefix + " on error(" + error + ") ...");
			callbackError(prefix, error, listener);
		}
		
		/**
		 * Default passes the bundle through unchanged; every use in this class overrides it.
		 */
		protected void handleResult(Bundle bundle) {
			LOG.d(TAG, prefix + " nothing to do on handle result ...");
			callbackResult(prefix, bundle, listener);
		}
	}
	
	/**
	 * Extends IActivityResponse.Stub, which makes it a Binder object that can travel inside an
	 * Intent via ActivityResponse. It forwards each event to the listener with an empty log
	 * prefix.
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
			// Wraps the activity's numeric code and message into one ErrInfo for the listener.
			callbackError("", new ErrInfo(error, message), listener);			
		}

		@Override
		public void onCancel() {
			callbackCancel("", listener);
		}
		
	}
}
