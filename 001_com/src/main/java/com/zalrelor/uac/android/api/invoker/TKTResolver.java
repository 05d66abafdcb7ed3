/*
 * Serves app account requests from one shared instance. It reads each app's stored ticket
 * (TKTEntity) and the system-level RTKTEntity from the local provider. It checks them against the
 * web service (checkTKT, checkPassword, checkToken) and, when the login source is "360", with an
 * extra RPC; if a check fails, it starts a login flow. Most requests choose SSOClient when the
 * bundle's "sso" flag is on and the SSO service reports version 2 or later, and LocalClient
 * otherwise. A successful login stores a fresh TKTEntity under the appId, and answers reach the
 * caller's listener through callbackResult, callbackError and callbackCancel. Input bundles are
 * changed along the way ("loginType", "uid", "appname").
 */
package com.zalrelor.uac.android.api.invoker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.ResultFutureHandler;
import com.zalrelor.uac.android.api.provider.LocalComplexProvider;
import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.callback.IActivityResponse;
import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.provider.TKTEntity;
import com.zalrelor.uac.android.common.util.ContextUtils;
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
import com.qihoo360.accounts.base.utils.MD5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TKTResolver {
	
	private final static String TAG = "TKTResolver";
	
	/**
	 * The one shared instance. get creates it lazily, and nothing in this class resets it.
	 */
	private static TKTResolver resolver = null;
	
	/**
	 * Built from the application context in the constructor. The provider holds the per-app
	 * tickets, the system RTKT and stored user info.
	 */
	private Provider provider = null;
	/**
	 * Web-service client for every ticket, password, token and app-info check; its answers come
	 * back via listener callbacks.
	 */
	private WsApi wsApi = null;
	
	/**
	 * Private, so the only way in is get, which always passes the application context.
	 */
	private TKTResolver(Context context) {
		provider = LocalComplexProvider.get(context);
		wsApi = WsApi.get(context, null, null);
	}
	
	/**
	 * Synchronized so two first calls racing on different threads still build a single instance.
	 * The application context is stored, so an Activity passed here is not kept alive; once the
	 * instance exists, later context arguments are ignored.
	 */
	public synchronized static TKTResolver get(Context context) {
		if(null == resolver) {
			Context appctx = context.getApplicationContext();
			resolver = new TKTResolver(appctx); 
		}
		return resolver;
	}
	
	/**
	 * "sso" defaults to true when absent, and even then SSO is used only if the SSO service
	 * version is at least 2. Example: no "sso" key and the service reports version 1 gives false,
	 * so callers take the LocalClient path.
	 */
	public boolean isSSOEnabled(final Context mContext,final Bundle mBundle) {
		boolean isSSO = KVUtils.getBoolean(mBundle, "sso", true);
		return isSSO ? isSSOSupported(mContext, 2) : false;
	}
	
	/**
	 * The raw listener goes to the client here, not a BasicResultHandler. Any Throwable, including
	 * one from building the client, becomes a Rcode.EXCEPTION error.
	 */
	public void getDefaultAccount(final Context mContext, final Bundle input, final OnResultListener listener) {
		try {
			
			if(isSSOEnabled(mContext, input)) {
				SSOClient client = new SSOClient(mContext);
				client.invoke("getDefaultAccount", input, listener);
			} else {
				LocalClient client = new LocalClient(mContext);
				client.invoke("getDefaultAccount", input, listener);
				
			}
		} catch(Throwable e) {
			LOG.e(TAG, "[input:"+input+"] get default account failed(Throwable)", e);
			callbackError("getDefaultAccount", new ErrInfo(Rcode.EXCEPTION), listener);
		}
	}
	
	/**
	 * Reads only local storage, with no server check. A missing or invalid ticket is reported as
	 * onResult(null) rather than as an error.
	 */
	public void getTKTCached(final Context mContext, final Bundle input, final OnResultListener listener) {
		String appId = KVUtils.get(input, "appId");
		TKTEntity entity = provider.getTKT(appId);
		if(TKTEntity.valid(entity)) {
			Bundle bundle = new Bundle();
			KVUtils.put(bundle, "uid", entity.getUID());
			KVUtils.put(bundle, "tkt", entity.getTKT());
			KVUtils.put(bundle, "loginsource", entity.getLoginSource());
			KVUtils.put(bundle, "username", entity.getACCOUNT());
			KVUtils.put(bundle, "inputaccount", entity.getInputAccount());
			KVUtils.put(bundle, "Q", entity.getQ());
			KVUtils.put(bundle, "T", entity.getT());
			KVUtils.put(bundle, "qid", entity.getqid());
			
			callbackResult("getTKTCached", bundle, listener);
		} else {
			callbackResult("getTKTCached", null, listener);
		}
	}
	
	/**
	 * Three routes: loginType "new" forces a fresh login; the user-choice type may ask the user
	 * which account to use; anything else first verifies the cached ticket with the server and
	 * logs in only if that fails.
	 */
	public void login(Activity mActivity, final Bundle input, final OnResultListener listener) {
		if(isSwitchAccount(input)) {
			KVUtils.put(input, "loginType", "new");
			doLogin4app(mActivity, input, listener);
		}else if(isUserChoice(input)) {
			
			// User choice: a valid app ticket means a system login with no prompt. Only a valid
			// system RTKT leads to the choice dialog, and neither leads to a system login.
			String appid = KVUtils.get(input, "appId");
			RTKTEntity mRTKTEntity  = provider.getRTKT();
			TKTEntity mTKTEntity =  provider.getTKT(appid);
			
			if(mTKTEntity != null && TKTEntity.valid(mTKTEntity)) {
				KVUtils.put(input, "loginType", "system");
				doLogin4app(mActivity, input, listener);
			}else if(mRTKTEntity != null && RTKTEntity.valid(mRTKTEntity)) {
				getAppInfo4doUserChoiceAccount(mActivity, input, mRTKTEntity, listener);
			}else {
				KVUtils.put(input, "loginType", "system");
				doLogin4app(mActivity, input, listener);
			}
		}else {
			// Default route: without a valid cached ticket, go straight to login4app.
			String appId = KVUtils.get(input, "appId");
			
			TKTEntity entity = provider.getTKT(appId);
			if(TKTEntity.valid(entity)) {
				
				final String uid = entity.getUID();
				final String tkt = entity.getTKT();
				final String account = entity.getACCOUNT();
				final String loginsource = entity.getLoginSource();
				final String inputaccount = entity.getInputAccount();
				final String Q = entity.getQ();
				final String T = entity.getT();
				final String qid = entity.getqid();
				
				// Used only to label log lines and callbacks.
				final String prefix = "[uid:"+uid+"][tkt:"+tkt+"]"
						+"[loginsource:"+loginsource+"][inputaccount:"+inputaccount+"]"
								+"[Q:"+Q+"][T:"+T+"][qid:"+qid+"][appId:"+appId+"]";
				
				wsApi.checkTKT(uid, account, tkt, appId, new BasicWsApi.OnCommonListener() {
					
					@Override
					public void onDone(int rcode) {
						LOG.i(TAG, prefix+" check tkt callback("+rcode+")");
						// rcode 0 means the server accepted the ticket. check360QT can still
						// reject it when the login source is "360".
						if(0 == rcode) {
							
							Bundle bundle = new Bundle();
							KVUtils.put(bundle, "uid", uid);
							KVUtils.put(bundle, "tkt", tkt);
							KVUtils.put(bundle, "username", account);
							KVUtils.put(bundle, "loginsource", loginsource);
							KVUtils.put(bundle, "inputaccount", inputaccount);
							KVUtils.put(bundle, "Q", Q);
							KVUtils.put(bundle, "T", T);
							KVUtils.put(bundle, "qid", qid);
							
							check360QT(appId, uid, input, bundle, listener);
						} else if(Rcode.isNeedRelogin(rcode) || Rcode.isUnbind(rcode)) {
							KVUtils.put(input, "loginType", "new");
							doLogin4app(mActivity, input, listener);
						} else if(rcode == Rcode.HTTP_FAILURE){
							callbackError(prefix, new ErrInfo(Rcode.HTTP_FAILURE), listener);
						} else {
							doLogin4app(mActivity, input, listener);
							
						}
					}
				});
			} else {
				doLogin4app(mActivity, input, listener);
			}
		}
	}
	
    /**
     * The themed Builder constructor needs API 11. Any Throwable is logged and null is returned.
     */
    @TargetApi(11)
    protected AlertDialog.Builder buildAlertDialog(Activity mActivity) {
        AlertDialog.Builder builder = null;
        try {
        	builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        } catch (Throwable e) {
            LOG.w(TAG, "build alert dialog failed(Throwable): " + e.getMessage());
        }
        return builder;
    }
    
    /**
     * The negative button carries the "use new" choice and the positive button the "use old" one.
     * The cancel listener runs when the dialog is dismissed without a button.
     */
    private void CreateDailog(Activity mActivity , String title,String msg,String neativeStr,String positiveStr,DialogInterface.OnClickListener mNegativeClick,DialogInterface.OnClickListener mPositiveClick,DialogInterface.OnCancelListener mCancel) {
        AlertDialog.Builder builder = buildAlertDialog(mActivity);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setNegativeButton(neativeStr, mNegativeClick);
        builder.setPositiveButton(positiveStr, mPositiveClick);
        builder.setOnCancelListener(mCancel);
        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();
    }
	
	/**
	 * The app name shown in the choice dialog comes from the server, so the dialog can only be
	 * built once getAppInfo answers.
	 */
	private void getAppInfo4doUserChoiceAccount(final Activity mActivity ,final Bundle input , final RTKTEntity entity ,final OnResultListener listener) {
		final String appId = KVUtils.get(input, "appId");
		final String prefix = "[appId:"+appId+"]";
		
		wsApi.getAppInfo(appId, new BasicWsApi.OnBundleListener() {
			
			@Override
			public void onDone(int rcode, Bundle bundle) {
				LOG.d(TAG, prefix+"[rcode:"+rcode+"][bundle:"+bundle+"] get appInfo 4 UserChoiceAccount dialog");
				// Both rcode 0 and a non-null bundle are required. Any other answer, whatever its
				// rcode, is reported as HTTP_FAILURE.
				if(rcode == 0 && bundle != null) {
					String appname = KVUtils.get(bundle, "appname");
					KVUtils.put(input, "appname", appname);
					
					// Posted to the main Looper so the dialog is built on the UI thread, whichever
					// thread delivers onDone.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							LOG.d(TAG, "create UserChoiceAccount dialog");
							doUserChoiceAccount(mActivity,input, entity,listener);
						}
					});
				}else {
					callbackError("getAppInfo4doUserChoiceAccount", new ErrInfo(Rcode.HTTP_FAILURE), listener);
				}
			}
		});
	}
	
	/**
	 * The dialog text names the system account: its localized login source, the input account and
	 * the app name. Choosing new sets loginType "new"; choosing old sets "system" and runs
	 * login4app.
	 */
	private void doUserChoiceAccount(final Activity mActivity ,final Bundle input,final RTKTEntity entity, final OnResultListener listener) {
		
	    final String uid = entity.getUID();
		final String account = entity.getUser();
		final String loginsource =  entity.getLoginSource();
		final String inputaccount = entity.getInputAccount();
		final String Q = entity.getQ();
		final String T = entity.getT();
		
		final String appId = KVUtils.get(input, "appId");
		// Empty when getAppInfo gave no "appname".
		final String appName = KVUtils.get(input, "appname", "");
		
		final String prefix = "[uid:"+uid+"][account:"+account+"]"
				+"[loginsource:"+loginsource+"][appName:"+appName+"][appId:"+appId+"]";
		   
		 // The login source string is itself used as a localization key for its display name.
		 String msg = L10NString.getString("umgr_change_account_msg", L10NString.getString(loginsource), inputaccount, appName);
		   
		 // Any exception while building or showing the dialog is reported to the listener as
		 // Rcode.EXCEPTION.
		 try {
			 CreateDailog(mActivity, 
					 L10NString.getString("umgr_change_account_tip"), 
					 msg, 
					 L10NString.getString("umgr_change_use_new"), 
					 L10NString.getString("umgr_change_use_old"), 
					 new DialogInterface.OnClickListener() { 
					 public void onClick(DialogInterface dialog, int which) { 
						 LOG.d(TAG, prefix + "login New Account");
						 dialog.dismiss(); 
						 KVUtils.put(input, "loginType", "new");
						 doLogin4app(mActivity, input, listener);
					 } 
				   } ,
				 new DialogInterface.OnClickListener() { 
					 public void onClick(DialogInterface dialog, int which) { 
						 LOG.d(TAG, prefix + "login System Account");
						 dialog.dismiss(); 
						 KVUtils.put(input, "loginType", "system");
						 doLogin4app(mActivity, input, listener);
					 } 
			 },
				 new DialogInterface.OnCancelListener() {
					 public void onCancel(DialogInterface dialog) {
						 // Back press or outside touch ends the flow with onCancel instead of a
						 // result.
						 callbackCancel(prefix, listener);
					 }
			 }); 
		} catch (Exception e) {
			LOG.e(TAG, prefix+" user choice account (Exception)", e);
			callbackError(prefix, new ErrInfo(Rcode.EXCEPTION), listener);
		}
	}
	
	/**
	 * loginType defaults to "system", so a missing key never counts as user choice; only an exact
	 * match with the literal below does.
	 */
	private boolean isUserChoice(final Bundle input) {
		String loginType = KVUtils.get(input, "loginType", "system");
		return TextUtils.equal(loginType, "uesr");
	}
	
	/**
	 * Local only, with no server check. The ticket's uid is written into input, and stored user
	 * info for that uid is merged into the answer.
	 */
	public void getLocalAccountInfo(Context mContext, final Bundle input, final ResultFutureHandler listener) {
		String appId = KVUtils.get(input, "appId");
		TKTEntity entity = provider.getTKT(appId);
		if(TKTEntity.valid(entity)) {
			KVUtils.put(input, "uid", entity.getUID());
			Bundle userinfo = provider.getUserInfo(entity.getUID());
			handleGetUserInfo("getLocalAccountInfo", input, userinfo, entity, listener);
			
		} else {
			callbackResult("getSystemAccountInfo", null, listener);
		}
	}
	
	/**
	 * Without SSO, returns the local account if this app has a valid ticket. With SSO, it returns
	 * the local account only if its uid equals the system account's uid. Otherwise it deletes the
	 * app's ticket and returns null. Example: local "a" and system "b" give removeTKT and null,
	 * and so do empty strings on both sides, because systemUid must be non-empty.
	 */
	public void getSystemAccountInfo(Context mContext,final Bundle input, final ResultFutureHandler listener) {
		boolean isSSO  = isSSOEnabled(mContext, input);
		String appId = KVUtils.get(input,  "appId");
		
		final TKTEntity entity = provider.getTKT(appId);
		RTKTEntity mRTKTEntity = provider.getRTKT();
		// Empty means "no valid ticket" for the comparisons below.
		String localUid = "";
		String systemUid = "";
		
		if(entity != null && TKTEntity.valid(entity)) localUid = entity.getUID();
		if(mRTKTEntity != null && RTKTEntity.valid(mRTKTEntity)) systemUid = mRTKTEntity.getUID();
		String prefix = "getSystemAccountInfo [localUid:"+localUid+"][systemUid"+systemUid+"][appId" +appId+"]";
		
		if(!isSSO) {
			if(!TextUtils.isEmpty(localUid)) {
				LOG.d(TAG, prefix+"SSO enable false && logined");
				KVUtils.put(input, "uid", entity.getUID());
				Bundle userinfo = provider.getUserInfo(entity.getUID());
				handleGetUserInfo("getLocalAccountInfo", input, userinfo, entity, listener);
			} else{
				LOG.w(TAG, prefix+"SSO unable && unlogined");
				callbackResult("getSystemAccountInfo", null, listener);
			}
		} else {
			if(!TextUtils.isEmpty(systemUid) && TextUtils.equal(localUid, systemUid)) {
				LOG.d(TAG, prefix+"SSO enable && systemAccount equal LocalAccount");
				KVUtils.put(input, "uid", mRTKTEntity.getUID());
				Bundle userinfo = provider.getUserInfo(entity.getUID());
				// Safe to read entity here: localUid equals a non-empty systemUid, so entity was
				// non-null and valid.
				handleGetUserInfo("getLocalAccountInfo", input, userinfo, entity, listener);
			} else {
				LOG.w(TAG, prefix+"SSO enable && systemAccount not equal LocalAccount");
				provider.removeTKT(appId);
				callbackResult("getSystemAccountInfo", null, listener);
			}
		}
	}
	
	/**
	 * Builds the answer from the ticket fields, with openId set to the same value as uid. Every
	 * key of the stored user info is then added on top with KVUtils.put, and the listener is
	 * called only if non-null.
	 */
	private void handleGetUserInfo(final String prefix,final Bundle input,final Bundle result,final TKTEntity entity, final OnResultListener listener) {
		
		Bundle resultBunlder = new Bundle();
		KVUtils.put(resultBunlder, "uid", entity.getUID());
		KVUtils.put(resultBunlder, "openId", entity.getUID());
		KVUtils.put(resultBunlder, "tkt", entity.getTKT());
		KVUtils.put(resultBunlder, "loginsource", entity.getLoginSource());
		KVUtils.put(resultBunlder, "username", entity.getACCOUNT());
		KVUtils.put(resultBunlder, "inputaccount", entity.getInputAccount());
		KVUtils.put(resultBunlder, "Q", entity.getQ());
		KVUtils.put(resultBunlder, "T", entity.getT());
		KVUtils.put(resultBunlder, "qid", entity.getqid());
		
		if(result != null) {
			Set<String> mResultKeySet = result.keySet();
			Iterator<String> mResultKeySetIt = mResultKeySet.iterator();
			while(mResultKeySetIt.hasNext()) {
				KVUtils.put(resultBunlder, result, mResultKeySetIt.next());
			}
		}
		
		if(listener != null ) {
			callbackResult(prefix, resultBunlder, listener);
		}
	}
	
	/**
	 * Skips any cached-ticket check and goes straight to login4app.
	 */
	public void relogin(final Context mContext, final Bundle input, final OnResultListener listener) {
		doLogin4app(mContext, input, listener);
	}

	/**
	 * With SSO it logs in directly via relogin. Without SSO it uses login, which first checks the
	 * cached ticket.
	 */
	public void loginBySystem(Activity mActivity, final Bundle input, final OnResultListener listener) {
		String appId = KVUtils.get(input, "appId");
		String prefix = "[appId:"+appId+"]";
		
		if(isSSOEnabled(mActivity, input)) {
			LOG.d(TAG, prefix+"sso enable InvokeDispatcher relogin");
			relogin(mActivity, input, listener);
		} else {
			LOG.d(TAG, prefix+"sso unable InvokeDispatcher login");
			login(mActivity, input, listener);
		}
	}
	
	/**
	 * authenticateType chooses the check: "pwd" verifies a password, "accessToken" verifies an
	 * access token, and any other value (including none) verifies a ticket.
	 */
	public void authenticate(Context mContext, final Bundle input, final OnResultListener listener) {
		
		String appId = KVUtils.get(input, "appId");
		String authenticateType = KVUtils.get(input, "authenticateType");
		String uid = KVUtils.get(input, "uid");
		String account = KVUtils.get(input, "username");
		String tkt = KVUtils.get(input, "tkt");
		
		String Q = KVUtils.get(input, "Q");
		String T = KVUtils.get(input, "T");
		String loginsource = KVUtils.get(input, "loginsource");
		
		if (TextUtils.equal(authenticateType, "pwd")) {
			// When TextUtils.isEmpty judges the given credentials empty, they come from the app's
			// stored ticket instead. Only null is rejected here (USER_UNLOGINED); the stored
			// ticket is not passed through TKTEntity.valid.
			if (TextUtils.isEmpty(uid, account, tkt, loginsource, Q, T)) {
				TKTEntity entity = provider.getTKT(appId);
				if (null == entity) {
					callbackError("authenticate", new ErrInfo(Rcode.USER_UNLOGINED), listener);
					return;
				}
				uid = entity.getUID();
				account = entity.getACCOUNT();
				tkt = entity.getTKT();
				Q = entity.getQ();
				T = entity.getT();
				loginsource = entity.getLoginSource();
			}
			
			final String pwd = KVUtils.get(input, "password");
			
			final String prefix = "[uid:" + uid + "][account:" + account
					+ "][loginsource:" + loginsource + "][appId:" + appId
					+ "]";
			//loginsource 为空时默认为qiku
			if(TextUtils.isEmpty(loginsource) || TextUtils.isEmpty(loginsource.trim())){
				loginsource = "qiku";
			}

			// "360" is checked by RPC, "qiku" by the web service, and any other source fails with
			// ILLEGAL_ARGUMENT.
			if (TextUtils.equal(loginsource, "360")) {
				LOG.i(TAG, prefix + "[Q : " + Q + " ][T : " + T + "]"
						+ " start check 360 password ");
				doCheck360PWD(mContext, pwd, Q, T,
						new IQucRpcListener() {

							@Override
							public void onRpcSuccess(
									RpcResponseInfo rpcResponseInfo) {
								LOG.i(TAG, prefix
										+ " check 360 password callback( succeed )");

								if (listener != null) {
									// On success the caller gets back its own input bundle rather
									// than a new result.
									callbackResult(prefix, input, listener);
								}
							}

							@Override
							public void onRpcError(int errorCode,
									int subCode,
									String message,
									RpcResponseInfo rpcResponseInfo) {
								LOG.i(TAG, prefix + "]"
										+ " check 360 password error ");
								if (listener != null) {
									// Every RPC error becomes CHECK360PASSWORD_ERROR; errorCode,
									// subCode and message are not passed on.
									callbackError(
											prefix,
											new ErrInfo(Rcode.CHECK360PASSWORD_ERROR),
											listener);
								}

							}
						});

			} else if(TextUtils.equal(loginsource, "qiku")){
				wsApi.checkPassword(uid, account, pwd, appId,
						new BasicWsApi.OnCommonListener() {

							@Override
							public void onDone(int rcode) {
								LOG.i(TAG, prefix + " check password callback("
										+ rcode + ")");
								// A non-zero rcode is passed through unchanged inside ErrInfo.
								if (0 == rcode) {
									callbackResult(prefix, input, listener);
								} else {
									callbackError(prefix, new ErrInfo(rcode),
											listener);
								}

							}
						});
			}else{
				LOG.e(TAG, prefix + " check  password error (loginsource invalid)");
				callbackError(prefix, new ErrInfo(Rcode.ILLEGAL_ARGUMENT), listener);
			}
			
		} else if (TextUtils.equal(authenticateType, "accessToken")) {
			// The token is checked against the "openId" key; uid appears only in the log prefix.
			String access_token = KVUtils.get(input, "accessToken");
			final String openid = KVUtils.get(input, "openId");
			final String prefix = "[uid:"+uid+"][access_token:"+access_token+"][appId:"+appId+"]";
			
			wsApi.checkToken(openid, access_token, appId, new BasicWsApi.OnCommonListener() {
				@Override
				public void onDone(int rcode) {
					LOG.i(TAG, prefix+" check token callback("+rcode+")");
					if(0 == rcode) {
						callbackResult(prefix, input, listener);
					} else {
						callbackError(prefix, new ErrInfo(rcode), listener);
					}
				}
			});
		} else {
			// Ticket mode takes uid, account and ticket from input alone; the fallback to the
			// stored ticket happens only in the "pwd" branch.
			final String inputUid = KVUtils.get(input, "uid");
			final String prefix = "[uid:"+inputUid+"][account:"+account+"][tkt:"+tkt+"][appId:"+appId+"]";
			
			wsApi.checkTKT(inputUid, account, tkt, appId, new BasicWsApi.OnCommonListener() {
				
				@Override
				public void onDone(int rcode) {
					LOG.i(TAG, prefix+" check tkt callback("+rcode+")");
					if(0 == rcode) {
						
						// A fresh bundle, so a success carries only the "rcode" key that
						// check360QT adds.
						check360QT(appId, inputUid, input, new Bundle(), listener);
						
					} else {
						callbackError(prefix, new ErrInfo(rcode), listener);
					}
				}
			});
		}
	}
	
	/**
	 * The last step after a good ticket check. A stored ticket for appId takes priority over the
	 * Q, T, qid and loginsource in input. "qiku" passes at once, "360" needs the RPC check, and
	 * any other source fails.
	 */
	private void check360QT(final String appId,final String uid,final Bundle input,final Bundle result, final OnResultListener listener) {
		TKTEntity entity = provider.getTKT(appId);
		if (null == entity) {
			// no ticket kept for the app: the login the caller gave
			entity = new TKTEntity(uid, null, null, KVUtils.get(input, "loginsource"), null, KVUtils.get(input, "Q"), KVUtils.get(input, "T"), KVUtils.get(input, "qid"));
		}
		
		String loginSource = entity.getLoginSource();
		final String Q = entity.getQ();
		final String T = entity.getT();
		final String qid = entity.getqid();
		
		final String prefix = "[Q:"+Q+"][T:"+T+"][qid:"+qid+"]"
				+"[loginSource:"+loginSource+"]"+"[appId:"+appId+"]";
		
		//loginsource 为空时默认为qiku
		if(TextUtils.isEmpty(loginSource) || TextUtils.isEmpty(loginSource.trim())){
			loginSource = "qiku";
		}
		
		// No network call for "qiku": the result gets rcode 0 at once.
		if(TextUtils.equal(loginSource, "qiku")){
			KVUtils.put(result, "rcode", 0);
			callbackResult(prefix, result, listener);
			return;
		}else if(TextUtils.equal(loginSource, "360")){
			// Used only to log how long the RPC took.
			final long start = System.currentTimeMillis();
			doCheck360QT(ContextUtils.getContext(), Q, T, qid, new IQucRpcListener() {
				@Override
				public void onRpcSuccess(RpcResponseInfo rpcResponseInfo) {
					long millis = System.currentTimeMillis() - start;
					LOG.d(TAG, prefix+"check360QT [millis:"+millis+"] succeed");
					KVUtils.put(result, "rcode", 0);
					callbackResult(prefix, result, listener);
				}
				
				@Override
				public void onRpcError(int errorCode, int subCode, String message, RpcResponseInfo rpcResponseInfo) {
					long millis = System.currentTimeMillis() - start;
					// Only the two subCodes the code logs as an overdue QT fail the check, with
					// CHECK_SESSION_FAILURE. Every other RPC error is logged and answered as
					// success with rcode 0.
					if(subCode == 1051 || subCode == 1042) {
						LOG.e(TAG, prefix+"check360QT [millis:"+millis+"] error QT overdue");
						callbackError(prefix, new ErrInfo(Rcode.CHECK_SESSION_FAILURE), listener);
					} else {
						LOG.w(TAG, prefix+"check360QT [millis:"+millis+"] other wrong ignore");
						KVUtils.put(result, "rcode", 0);
						callbackResult(prefix, result, listener);
					}
				}
			});
				
		}else {
			// The error callback runs before the log line, so a listener exception is already
			// caught by callbackError.
			callbackError(prefix, new ErrInfo(Rcode.CHECK_SESSION_FAILURE), listener);
			LOG.e(TAG, prefix+"check360QT (error) unknown login source");
		}
	}
	
	/**
	 * Runs the request on Executor rather than the caller's thread. QucRpc is given the main
	 * Looper, and the listener only separates success from failure; the returned fields are not
	 * read here.
	 */
	private void doCheck360QT(final Context mContext,final String Q,final String T,final String qid,final IQucRpcListener listener) {
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("qid", qid));
				params.add(new BasicNameValuePair("fields", "sex"));
				
				Map<String, String> cookie = new HashMap<String, String>();
				cookie.put("Q", Q);
				cookie.put("T", T);
				
				ClientAuthKey mAuthKey = new ClientAuthKey("YOUR_CLIENT_FROM","YOUR_SIGN_KEY","YOUR_CRYPT_KEY");
				QucRpc getSecurityInfo = new QucRpc(mContext,mAuthKey,Looper.getMainLooper(),listener);
				getSecurityInfo.request("CommonAccount.getSecurityInfo", params, cookie, null, CoreConstant.ResponseDataType.RESPONSE_STRING, "secmobile");
			}
		});
		
	}
	
	/**
	 * Runs on the caller's thread, with no Executor. The password is sent as MD5Util's hash, and Q
	 * and T go as cookies.
	 */
	private void doCheck360PWD(Context context, String password, String Q, String T, IQucRpcListener mCheckPasswordListener){
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("password", MD5Util.getMD5code(password)));
		
		Map<String, String> cookie = new HashMap<String, String>();
		cookie.put("Q", Q);
		cookie.put("T", T);
		
		ClientAuthKey mAuthKey = new ClientAuthKey("YOUR_CLIENT_FROM","YOUR_SIGN_KEY","YOUR_CRYPT_KEY");
		QucRpc checkPassword = new QucRpc(ContextUtils.getContext().getApplicationContext(), mAuthKey, Looper.getMainLooper(), mCheckPasswordListener);
		
		checkPassword.request("CommonAccount.checkAccountPwd", params, cookie, null);
    }
	
	public void logout(Context mContext, Bundle input, OnResultListener listener) {
		try {
			boolean isLogoutSystemAccount = KVUtils.get(input, "is_logout\uff3fsystem_account", false);
			// The SSO client is used only when the caller asks to log out the system account and
			// SSO is enabled.
			if(!isLogoutSystemAccount || !isSSOEnabled(mContext, input)) {
				LocalClient client = new LocalClient(mContext);
				// BasicResultHandler turns an exception thrown while handling the result into an
				// EXCEPTION error instead of letting it escape into the client.
				client.invoke("logout", input, new BasicResultHandler("logout", listener));
			} else {
				SSOClient client = new SSOClient(mContext);
				client.invoke("logout", input,  new BasicResultHandler("logout", listener));
			}
		} catch(Throwable e) {
			LOG.e(TAG, "[input:"+input+"] logout failed(Throwable)", e);
			callbackError("logout", new ErrInfo(Rcode.EXCEPTION), listener);
		}
	}
	
	/**
	 * Same SSO/local dispatch as showUpgrade and showOnlineDeviceInfo; only the method name sent
	 * to the client differs.
	 */
	public void showUserInfo(Context mContext, Bundle input, OnResultListener listener) {
		try {
			if(isSSOEnabled(mContext, input)) {
				SSOClient client = new SSOClient(mContext);
				client.invoke("showUserInfo", input, new BasicResultHandler("showUserInfo", listener));
			} else {
				LocalClient client = new LocalClient(mContext);
				client.invoke("showUserInfo", input, new BasicResultHandler("showUserInfo", listener));
			}
		} catch(Throwable e) {
			LOG.e(TAG, "[input:"+input+"] show user info failed(Throwable)", e);
			callbackError("showUserInfo", new ErrInfo(Rcode.EXCEPTION), listener);
		}
	}
	
	public void showUpgrade(Context mContext, final Bundle input, final OnResultListener listener) {
		try {
			if(isSSOEnabled(mContext, input)) {
				SSOClient client = new SSOClient(mContext);
				client.invoke("showUpgrade", input, new BasicResultHandler("showUpgrade", listener));
			} else {
				LocalClient client = new LocalClient(mContext);
				client.invoke("showUpgrade", input, new BasicResultHandler("showUpgrade", listener));
			}
		} catch(Throwable e) {
			LOG.e(TAG, "[input:"+input+"] show upgrade failed(Throwable)", e);
			callbackError("showUpgrade", new ErrInfo(Rcode.EXCEPTION), listener);
		}
	}
	
	/**
	 * Both paths pass the returned bundle to handleLogin4appResult, which checks and stores the
	 * ticket. The local path first copies "appId" from input into that bundle.
	 */
	private void doLogin4app(Context context, final Bundle input, final OnResultListener listener) {
		try {
			if(isSSOEnabled(context, input)) {
				SSOClient client = new SSOClient(context);
				client.invoke("login4app", input, new BasicResultHandler("login4app", listener) {
					@Override
					protected void handleResult(Bundle bundle) {
						handleLogin4appResult("login4app", input, bundle, listener);
					}
				});
			} else {
				LocalClient client = new LocalClient(context);
				client.invoke("login4app", input, new BasicResultHandler("login4app", listener) {
					@Override
					protected void handleResult(Bundle bundle) {
						KVUtils.put(bundle, input, "appId");
						handleLogin4appResult("login4app", input, bundle, listener);
					}
				});
			}
		} catch(Throwable e) {
			LOG.e(TAG, "[input:"+input+"] login4app failed(Throwable)", e);
			callbackError("login4app", new ErrInfo(Rcode.EXCEPTION), listener);
		}
	}
	
	/**
	 * A login result counts only if its fields form a valid TKTEntity and storing it under appId
	 * succeeds. An invalid result gives INVALID_RESPONSE and a failed write gives
	 * LOCAL_STORAGE_FAILURE. The answer bundle is always built from the entity, but the listener
	 * gets it only when rcode is 0.
	 */
	private void handleLogin4appResult(final String prefix, final Bundle input, final Bundle bundle, final OnResultListener listener) {
	
		String uid = KVUtils.get(bundle, "uid");
		String tkt = KVUtils.get(bundle, "tkt");
		String account = KVUtils.get(bundle, "username");
		String loginsource = KVUtils.get(bundle, "loginsource");
		String inputaccount = KVUtils.get(bundle, "inputaccount");
		String Q = KVUtils.get(bundle, "Q");
		String T = KVUtils.get(bundle, "T");
		String qid = KVUtils.get(bundle, "qid");
		
		// Placeholder only; both branches below overwrite it.
		int rcode = 1;
		final TKTEntity entity = new TKTEntity(uid, tkt, account, loginsource, inputaccount, Q, T, qid);
		if(!TKTEntity.valid(entity)) {
			LOG.e(TAG, "[entity:"+entity+"] invalid login result(tkt)");
			rcode = Rcode.INVALID_RESPONSE;
		} else{
			String appId = KVUtils.get(input, "appId");
			boolean result = provider.putTKT(appId, entity);
			rcode = result ? 0 : Rcode.LOCAL_STORAGE_FAILURE;
			LOG.d(TAG, "[entity:"+entity+"] handleLogin4appResult put to sql (rcode):"+rcode);
		}
		
		Bundle resultBunlder = new Bundle();
		KVUtils.put(resultBunlder, "uid", entity.getUID());
		KVUtils.put(resultBunlder, "openId", entity.getUID());
		KVUtils.put(resultBunlder, "tkt", entity.getTKT());
		KVUtils.put(resultBunlder, "loginsource", entity.getLoginSource());
		KVUtils.put(resultBunlder, "username", entity.getACCOUNT());
		KVUtils.put(resultBunlder, "inputaccount", entity.getInputAccount());
		KVUtils.put(resultBunlder, "Q", entity.getQ());
		KVUtils.put(resultBunlder, "T", entity.getT());
		KVUtils.put(resultBunlder, "qid", entity.getqid());
		
		if(0 == rcode) {
			callbackResult(prefix, resultBunlder, listener);
		} else {
			callbackError(prefix, new ErrInfo(rcode), listener);
		}
	}
	
	/**
	 * Same validation and storage as handleLogin4appResult, but the answer is copied from the raw
	 * bundle rather than from the entity, and "loginsource" is not included.
	 */
	private void handleLogin4appNoViewResult(final String prefix, final Bundle input, final Bundle bundle, final OnResultListener listener) {
		
		String uid = KVUtils.get(bundle, "uid");
		String tkt = KVUtils.get(bundle, "tkt");
		String account = KVUtils.get(bundle, "username");
		String loginsource = KVUtils.get(bundle, "loginsource");
		String inputaccount = KVUtils.get(bundle, "inputaccount");
		String Q = KVUtils.get(bundle, "Q");
		String T = KVUtils.get(bundle, "T");
		String qid = KVUtils.get(bundle, "qid");
		
		int rcode = Rcode.INVALID_RESPONSE;
		final TKTEntity entity = new TKTEntity(uid, tkt, account, loginsource, inputaccount, Q, T, qid);
		if(!TKTEntity.valid(entity)) {
			LOG.e(TAG, "[tkt:"+entity+"] invalid login4appNoView result(tkt)");
		} else{
			String appId = KVUtils.get(input, "appId");	
			boolean result = provider.putTKT(appId, entity);
			rcode = result ? 0 : Rcode.LOCAL_STORAGE_FAILURE;
			LOG.d(TAG, "[entity:"+entity+"] login4appNoView put to sql (rcode):"+rcode);
		}
		
		Bundle resultBunlder = new Bundle();
		// openId is first set to uid; the next put then copies the bundle's own "openId" key.
		KVUtils.put(resultBunlder, "uid", uid);
		KVUtils.put(resultBunlder, "openId", uid);
		KVUtils.put(resultBunlder, bundle, "openId");
		KVUtils.put(resultBunlder, bundle, "tkt");
		KVUtils.put(resultBunlder, bundle, "username");
		KVUtils.put(resultBunlder, bundle, "inputaccount");
		KVUtils.put(resultBunlder, bundle, "Q");
		KVUtils.put(resultBunlder, bundle, "T");
		KVUtils.put(resultBunlder, bundle, "qid");
		
		if(0 == rcode) {
			callbackResult(prefix, resultBunlder, listener);
		} else {
			callbackError(prefix, new ErrInfo(rcode), listener);
		}
	}
	
	/**
	 * Only loginType "new" counts; a missing key defaults to "system" and gives false.
	 */
	private boolean isSwitchAccount(final Bundle input) {
		String loginType = KVUtils.get(input, "loginType", "system");
		return TextUtils.equal(loginType, "new");
	}
	
	/**
	 * A new SSOClient is built and asked for its version on every call; nothing is cached. Any
	 * Throwable, such as an unreachable SSO service, gives false, so callers fall back to
	 * LocalClient.
	 */
	private boolean isSSOSupported(Context mContext, final int versionRequired) {
		try {
			SSOClient client = new SSOClient(mContext);
			int version = client.version();
			if(version>= versionRequired) {
				LOG.d(TAG, "[version:"+version+"] >= [versionRequired:"+versionRequired+"] sso api supported ...");
				return true;
			} else {
				LOG.i(TAG, "[version:"+version+"] < [versionRequired:"+versionRequired+"] sso api unsupported  ...");
			}
		} catch(Throwable e) {
			LOG.e(TAG, "[versionRequired:"+versionRequired+"] get version failed(Throwable): "+e.getMessage());
		}
		return false;
	}
	
	/**
	 * A null listener is skipped. A listener exception is logged and not rethrown, so it never
	 * reaches the web-service or RPC callback that called here.
	 */
	private void callbackResult(String prefix, final Bundle data, final OnResultListener listener) {
		try {
			if(null != listener) {
				listener.onResult(data);
			}
		} catch(Throwable e) {
			LOG.e(TAG, prefix+"[data:"+data+"] callback result failed(Throwable)", e);
		}
	}
	
	/**
	 * Same guard as callbackResult, for errors.
	 */
	private void callbackError(String prefix, final ErrInfo errInfo, final OnResultListener listener) {
		try {
			if(null != listener) {
				listener.onError(errInfo);
			}
		} catch(Throwable e) {
			LOG.e(TAG, prefix+"[errInfo:"+errInfo+"] callback error failed(Throwable)", e);
		}
	}
	
	private void callbackCancel(String prefix, OnResultListener listener) {
		try {
			if(null != listener) {
				listener.onCancel();
			}
		} catch(Throwable e) {
			LOG.e(TAG, prefix+" callback cancel failed(Throwable)", e);
		}
	}
	
	/**
	 * A ResultFutureHandler is passed where an OnResultListener is expected, so it must implement
	 * that interface.
	 */
	public void showOnlineDeviceInfo(Context context, Bundle input, ResultFutureHandler listener) {
		try {
			if(isSSOEnabled(context, input)) {
				SSOClient client = new SSOClient(context);
				client.invoke("showOnlineDeviceInfo", input, new BasicResultHandler("showOnlineDeviceInfo", listener));
			} else {
				LocalClient client = new LocalClient(context);
				client.invoke("showOnlineDeviceInfo", input, new BasicResultHandler("showOnlineDeviceInfo", listener));
			}
		} catch(Throwable e) {
			LOG.e(TAG, "[input:"+input+"] show show Online Device Info  failed(Throwable)", e);
			callbackError("showOnlineDeviceInfo", new ErrInfo(Rcode.EXCEPTION), listener);
		}
	}
	
	/**
	 * Checks the stored ticket like login, but without UI. Any non-zero checkTKT code, including
	 * HTTP_FAILURE, falls back to login4appNoView. A success returns only rcode via check360QT.
	 */
	public void authenticateAccount(final Context context, final Bundle input, final ResultFutureHandler listener) {
		final String appId = KVUtils.get(input, "appId");
		
		final TKTEntity entity = provider.getTKT(appId);
		if(TKTEntity.valid(entity)) {
			final String uid = entity.getUID();
			final String tkt = entity.getTKT();
			final String account = entity.getACCOUNT();
			
			final String prefix = "[uid:"+uid+"][tkt:"+tkt+"][appId:"+appId+"]";
			wsApi.checkTKT(uid, account, tkt, appId, new BasicWsApi.OnCommonListener() {
				@Override
				public void onDone(int rcode) {
					LOG.i(TAG, prefix+" check tkt callback("+rcode+")");
					if(0 == rcode) {
						check360QT(appId, uid, input, new Bundle(), listener);
					} else {
						login4appNoView(context, input, listener);
					}
				}
			});
		} else {
			login4appNoView(context, input, listener);
		}
	}
	
	/**
	 * Both clients get identical handlers; only the client type depends on SSO.
	 */
	private void login4appNoView(Context mContext, final Bundle input, final ResultFutureHandler listener) {
		try {
			if(isSSOEnabled(mContext, input)) {
				SSOClient client = new SSOClient(mContext);
				client.invoke("login4appNoView", input, new BasicResultHandler("login4appNoView", listener) {
					@Override
					protected void handleResult(Bundle bundle) {
						handleLogin4appNoViewResult("login4appNoView", input, bundle, listener);
					}
				});
			} else {
				LocalClient client = new LocalClient(mContext);
				client.invoke("login4appNoView", input, new BasicResultHandler("login4appNoView", listener) {
					@Override
					protected void handleResult(Bundle bundle) {
						handleLogin4appNoViewResult("login4appNoView", input, bundle, listener);
					}
				});
			}
		} catch(Throwable e) {
			LOG.e(TAG, "[input:"+input+"] login4appNoView failed(Throwable)", e);
			callbackError("login4appNoView", new ErrInfo(Rcode.EXCEPTION), listener);
		}
	}

	/**
	 * With SSO, the authenticate screen is launched directly; otherwise the request goes to
	 * LocalClient.
	 */
	public void checkSystemAccountPwd(Activity mActivity, final Bundle input, final ResultFutureHandler listener) {
		try {
			if(isSSOEnabled(mActivity, input)) {
				doCheckSystemAccountPwd(mActivity, input, listener);
			} else {
				LocalClient client = new LocalClient(mActivity);
				client.invoke("checkSystemAccountPwd", input, new BasicResultHandler("checkSystemAccountPwd", listener));
			}
		} catch(Throwable e) {
			LOG.e(TAG, "[input:"+input+"] check System Account Pwd failed(Throwable)", e);
			callbackError("checkSystemAccountPwd", new ErrInfo(Rcode.EXCEPTION), listener);
		}
	}
	
	/**
	 * Uses the default system RTKT, with a null check only. The screen is started by explicit
	 * class name and gets the uid and username, with fingerprint support off. Its answer comes
	 * back through the ActivityResponse Binder in the extras, not through onActivityResult.
	 */
	public void doCheckSystemAccountPwd(final Activity mActivity, final Bundle input, final ResultFutureHandler listener){
		RTKTEntity entity = 	provider.getDefaultRTKT();
		
		if(null == entity) {
			callbackError("", new ErrInfo(Rcode.USER_UNLOGINED), listener);
		} else {
			final String uid = entity.getUID();
			final String account = entity.getUser();
			final String appId = KVUtils.get(input, "appId");
			
			final String prefix = "[uid:"+uid+"][account:"+account+"][appId:"+appId+"]";
			
			try {
				Intent intent = new Intent();
				intent.setClassName("com.qiku.android.cloudsync", "com.zalrelor.uac.android.view.login.AuthenticateActivity");
				intent.setAction("com.zalrelor.uac.AUTHENTICATE");
				KVUtils.put(intent, input, "screenOrientation");
				KVUtils.put(intent, input, "from");
				KVUtils.put(intent, "appId", appId);
				KVUtils.put(intent, "support_finger_this", false);
				KVUtils.put(intent, "uid", uid);
				KVUtils.put(intent, "username", account);
				intent.putExtra("activityResponse", new ActivityResponse(new BasicActivityResponse(listener) {
					@Override
					public void onResult(Bundle result) {
						// Overridden so a successful result is logged with this request's prefix;
						// errors and cancels use BasicActivityResponse's empty prefix.
						callbackResult(prefix, result, listener);
					}
				}));
				mActivity.startActivity(intent);
			} catch(Exception e) {
				LOG.e(TAG, prefix+" authenticate for login4app failed(Exception)", e);
				callbackError(prefix, new ErrInfo(Rcode.EXCEPTION), listener);
			}
		}
	}
	
	/**
	 * User choice follows the same decision tree as login. Any other type is set to "system" and
	 * handed to login, which then always takes the cached-ticket check route.
	 */
	public void loginByUser(Activity mActivity, final Bundle input, final OnResultListener listener) { 
		if(isUserChoice(input)) {
			String appid = KVUtils.get(input, "appId");
			RTKTEntity mRTKTEntity  = provider.getRTKT();
			TKTEntity mTKTEntity =  provider.getTKT(appid);
			
			if(mTKTEntity != null && TKTEntity.valid(mTKTEntity)) {
				KVUtils.put(input, "loginType", "system");
				doLogin4app(mActivity, input, listener);
			}else if(mRTKTEntity != null && RTKTEntity.valid(mRTKTEntity)) {
				getAppInfo4doUserChoiceAccount(mActivity, input, mRTKTEntity, listener);
			}else {
				KVUtils.put(input, "loginType", "system");
				doLogin4app(mActivity, input, listener);
			}
		}else {
			KVUtils.put(input, "loginType", "system");
			login(mActivity, input, listener);
		}
	}
	
	/**
	 * Wraps the caller's listener for client invocations. Cancel and error are forwarded
	 * unchanged. Subclasses override handleResult to store a login result before the caller hears
	 * of it.
	 */
	private class BasicResultHandler implements OnResultListener {

		private OnResultListener listener = null;
		private String prefix = null;

		public BasicResultHandler(String prefix, OnResultListener listener) {
			this.prefix = prefix;
			this.listener = listener;
		}

		public void onResult(Bundle bundle) {
			try {
				handleResult(bundle);
			} catch (Throwable e) {
				LOG.e(TAG, prefix+" handle result failed(Throwable)",e);
				callbackError(prefix, new ErrInfo(Rcode.EXCEPTION), listener);
			}
		}
		
		public void onCancel() {
			LOG.i(TAG, prefix+" on cancel ...");
			callbackCancel(prefix, listener);
		}
		
		public void onError(ErrInfo error) {
			LOG.e(TAG, prefix+" on error("+error+") ...");
			callbackError(prefix, error, listener);
		}
		
		/**
		 * Default: forward the bundle unchanged.
		 */
		protected void handleResult(Bundle bundle) {
			LOG.d(TAG, prefix+" nothing to do on handle result ...");
			callbackResult(prefix, bundle, listener);
		}
	}
	
	/**
	 * A Binder stub, so it can travel inside ActivityResponse to another component and report
	 * back. Each callback is forwarded with an empty log prefix, and the error code and message
	 * are wrapped in ErrInfo.
	 */
	private class BasicActivityResponse extends IActivityResponse.Stub {
    	private OnResultListener listener = null;
    	public BasicActivityResponse(OnResultListener listener) {
    		this.listener = listener;
    	}
    	
    	public void onResult(Bundle value) {
    		callbackResult("", value, listener);
    	}
    	
    	public void onError(int error, String message) {
    		callbackError("", new ErrInfo(error, message),listener);
    	}
    	
    	public void onCancel() {
    		callbackCancel("", listener);
    	}
    }
}
