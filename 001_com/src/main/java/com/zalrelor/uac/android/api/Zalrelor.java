/*
 * Acts as the process-wide entry point for login, logout and an optional plug-in helper, with one
 * instance per appId. get creates or replaces that instance, then checks that the host manifest
 * declares the required activities. Construction sets up shared context, DNS, brand and a
 * TKTResolver feeding QikuAuth. login, loginNew and logout build a parameter Bundle on an Executor
 * thread and pass it to QikuAuth; the login methods report back through a ResultFutureHandler. The
 * plug-in API is built by reflection and cached per appId in a static map.
 */
package com.zalrelor.uac.android.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.api.qiku.QikuAuth;
import com.zalrelor.uac.android.api.support.CoolScoreInfo;
import com.zalrelor.uac.android.api.support.CoolUserInfo;
import com.zalrelor.uac.android.api.support.ScoreInfo;
import com.zalrelor.uac.android.api.support.UserInfo;
import com.zalrelor.uac.android.common.Config;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.http.DDNS;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ToastHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class Zalrelor {
	private static final String TAG = "ZalreLor";
	private static final String plugGameAssistClassName = "com.zalrelor.uac.android.gameassistplug.GameAssistContentActivity";
	private static final String plugGameAssistApiClassName = "com.zalrelor.uac.android.gameassistplug.GameAssistApi";
	private static final String plugGameAssistApiConfigClassName = "com.zalrelor.uac.android.gameassistplug.GameAssistConfig";
	private static Zalrelor sInstance = null;
	private static String[] manifestConfigActivity = new String[] {"com.zalrelor.uac.android.api.view.AssistActivity"
		, "com.zalrelor.uac.android.api.view.FindpwdActivity"
		, "com.zalrelor.uac.android.api.view.RegisterActivity"
		, "com.zalrelor.uac.android.api.view.LoginActivity"
		, "com.zalrelor.uac.android.api.view.OAuth2Activity"};
	/**
	 * Static, so entries outlive instance replacement; keyed by appId, and a failed creation
	 * stores null under its key.
	 */
	private static Map<String, Object> mGaneAssists = new HashMap<String, Object>();	
	
	private Context mContext = null;
	private String appId = null;
	private String uacbrand = null;
	private QikuAuth mQikuAuth = null;
	private TKTResolver resolver = null;
	/**
	 * Each new instance re-runs the process-wide setup (ContextUtils, DDNS, Config brand), so
	 * replacing the instance repeats these steps with the new context.
	 */
	private Zalrelor(Context appctx, String appId) {
		this.mContext = appctx;
		this.appId = appId;
		int pid = android.os.Process.myPid();
		int tid = android.os.Process.myTid();
		LOG.i(TAG, "[pid:" + pid + "][tid:" + tid + "][appId:" + appId + "]" + " initialize ...");
		
		ContextUtils.setContext(mContext);
		
		DDNS.initialize();
		
		uacbrand = "coolpad";
		Config.setUacBrand(uacbrand);
		
		resolver = TKTResolver.get(mContext);
		this.mQikuAuth = new QikuAuth(mContext, resolver);
	}

	public static synchronized Zalrelor get(Context context, String appId) {
		LOG.d(TAG, "get()  -- start");
		if(null == sInstance) {
			sInstance = new Zalrelor(context, appId);
		} else if(!TextUtils.equal(appId, sInstance.getAppId())) {
			sInstance.logout(context);
			sInstance = new Zalrelor(context, appId);
		}
		// The manifest check runs on every call, after sInstance is stored, so a failed check
		// returns null while the instance stays set; the next call repeats the check.
		if(!checkManifestConfig(context)) {
			return null;
		}
		LOG.d(TAG, "get()  -- end");
		return sInstance;
	}
	private static boolean checkManifestConfig(Context context) {
		String err = "没有在AndroidManifest.xml中检测到";
		String act = null;
		// Stops at the first activity that getActivityInfo cannot find, then logs and toasts a
		// message naming it; err is local, so each call starts from the base text.
		for(int i = 0, length = manifestConfigActivity.length; i < length; i++) {
			act = manifestConfigActivity[i];
			try {
				ComponentName componentName = new ComponentName(context.getPackageName(), act);
				PackageManager pm = context.getPackageManager();
				pm.getActivityInfo(componentName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				err += act;
				err += ",请加上,详细信息请查看官网文档.";
				LOG.e(TAG, err);
				ToastHelper.getInstance().shortToast(context, err);
				return false;
			}
		}
		// the game assist activity is only required when its plugin jar is present
		if(isJarLoaded(plugGameAssistClassName)) {
			try {
				ComponentName componentName = new ComponentName(context.getPackageName(), plugGameAssistClassName);
				PackageManager pm = context.getPackageManager();
				pm.getActivityInfo(componentName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				err += ("游戏飘浮窗插件" + plugGameAssistClassName + ",请加上,详细信息请查看官网文档.");
				LOG.e(TAG, err);
				ToastHelper.getInstance().shortToast(context, err);
				return false;
			}
		}
		return true;
	}
	/**
	 * Any Throwable while loading, not only a missing class, counts as not loaded.
	 */
	private static boolean isJarLoaded(String className) {
		boolean isLoad = false;
		try {
			Class.forName(className);
			isLoad = true;
		} catch (ClassNotFoundException e) {
			LOG.w(TAG, "[Class:" + className + "] invoke failed(ClassNotFoundException)" + e);
		} catch (Throwable e) {
			LOG.w(TAG, "[Class:" + className + "] invoke failed(Throwable)" + e);
		}
		return isLoad;
	}
	
	@SuppressWarnings("rawtypes")
	public synchronized Object getGameAssistApi(Activity activity) {
		// containsKey rather than a null test, so a null stored by an earlier failed attempt is
		// returned again without retrying; the config argument is passed as null here.
		if(!mGaneAssists.containsKey(appId)) {
			Object gameAssistApi = null;
			Class mGameAssistApiClass = null;
			Class mGameAssistConfigClass = null;
			Constructor con = null;
			try {
				mGameAssistApiClass = Class.forName(plugGameAssistApiClassName);
				mGameAssistConfigClass = Class.forName(plugGameAssistApiConfigClassName);
				con = mGameAssistApiClass.getConstructor(new Class[]{Activity.class, TKTResolver.class, String.class, mGameAssistConfigClass});
				gameAssistApi = con.newInstance(new Object[]{activity, resolver, appId, null});
			} catch (InstantiationException e) {
				LOG.e(TAG, "getGameAssistApi init failed(InstantiationException)", e);
			} catch (IllegalAccessException e) {
				LOG.e(TAG, "getGameAssistApi init failed(IllegalAccessException)", e);
			} catch (InvocationTargetException e) {
				LOG.e(TAG, "getGameAssistApi init failed(InvocationTargetException)", e);
			} catch (NoSuchMethodException e) {
				LOG.e(TAG, "getGameAssistApi init failed(NoSuchMethodException)", e);
			} catch (ClassNotFoundException e) {
				LOG.e(TAG, "getGameAssistApi init failed(ClassNotFoundException)", e);
			} catch (Throwable e) {
				LOG.e(TAG, "getGameAssistApi init failed(Throwable)", e);
			}
			
			mGaneAssists.put(appId, gameAssistApi);
		}
		
		return mGaneAssists.get(appId);
	}
	@SuppressWarnings("rawtypes")
	public synchronized Object getGameAssistApi(Activity activity, Object gameAssistConfig) {
		if(!mGaneAssists.containsKey(appId)) {
			Object gameAssistApi = null;
			Class mGameAssistApiClass = null;
			Class mGameAssistConfigClass = null;
			Constructor con = null;
			try {
				mGameAssistConfigClass = Class.forName(plugGameAssistApiConfigClassName);
				// A config of another class is rejected before anything is cached, so a later call
				// with the right class can still succeed; a null config throws in getClass, is
				// caught, and caches null for this appId.
				if(!TextUtils.equal(gameAssistConfig.getClass().getName(), mGameAssistConfigClass.getName())) {
					ToastHelper.getInstance().shortToast(activity, "游戏助手配置类错误 详细见文档");
					return null;
				}
				mGameAssistApiClass = Class.forName(plugGameAssistApiClassName);
				con = mGameAssistApiClass.getConstructor(new Class[]{Activity.class, TKTResolver.class, String.class, mGameAssistConfigClass});
				gameAssistApi = con.newInstance(new Object[]{activity, resolver, appId, gameAssistConfig});
			} catch (InstantiationException e) {
				LOG.e(TAG, "getGameAssistApi init failed(InstantiationException)", e);
			} catch (IllegalAccessException e) {
				LOG.e(TAG, "getGameAssistApi init failed(IllegalAccessException)", e);
			} catch (InvocationTargetException e) {
				LOG.e(TAG, "getGameAssistApi init failed(InvocationTargetException)", e);
			} catch (NoSuchMethodException e) {
				LOG.e(TAG, "getGameAssistApi init failed(NoSuchMethodException)", e);
			} catch (ClassNotFoundException e) {
				LOG.e(TAG, "getGameAssistApi init failed(ClassNotFoundException)", e);
			} catch (Throwable e) {
				LOG.e(TAG, "getGameAssistApi init failed(Throwable)", e);
			}
			
			mGaneAssists.put(appId, gameAssistApi);
		}
		
		return mGaneAssists.get(appId);
	}

	private String getAppId() {
		return this.appId;
	}
	public ScoreInfo getScoreInfo() {
		return new CoolScoreInfo(mContext);
	}
	public UserInfo getUserInfo() {
		return new CoolUserInfo(mContext);
	}

	public boolean isSSOEnabled(Context context, Bundle input) {
		return mQikuAuth.isSSOEnabled(context, input);
	}
	/**
	 * Returns the future at once; the Bundle is built and QikuAuth.login invoked on an Executor
	 * thread, and any throw there completes the future through onError with Rcode.EXCEPTION.
	 */
	public ResultFuture<Bundle> login(final Activity mActivity
                                    , final Bundle input
                                    , Handler handler
                                    , OnResultListener listener) {
		final String prefix = "[2.2.1][login][appId:" + appId + "][input:" + input + "]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix, handler, listener);
		LOG.d(TAG, prefix + " login ...");
		Executor.execute(new Executor.RunNoThrowable(prefix){
			public void rundo() {
				try {
					// putParameter returns the caller's own Bundle object when it is non-null, and
					// the keys below are put into that object.
					Bundle params = Zalrelor.this.putParameter(input, "appId", appId);
					KVUtils.put(params, "sso", false);
					KVUtils.put(params, "uacbrand", uacbrand);
					Zalrelor.this.mQikuAuth.login(mActivity, params, future);
				} catch(Throwable e) {
					LOG.e(TAG, prefix + " login failed(Throwable)", e);
					future.onError(new ErrInfo(Rcode.EXCEPTION));
				}
			}
		});
		return future;
	}
	
	public ResultFuture<Bundle> loginNew(final Activity mActivity
			                             , final Bundle input
			                             , Handler handler
			                             , OnResultListener listener) {
		final String prefix = "[2.2.1][login][appId:" + appId + "][input:" + input + "]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix, handler, listener);
		LOG.d(TAG, prefix + " loginNew ...");
		Executor.execute(new Executor.RunNoThrowable(prefix){
			public void rundo() {
				try {
					Bundle params = Zalrelor.this.putParameter(input, "appId", appId);
					KVUtils.put(params, "sso", false);
					KVUtils.put(params, "uacbrand", uacbrand);
					// Differs from login only by these two extra keys and the log wording; the
					// prefix still carries the login tag.
					KVUtils.put(params, "loginType", "new");
					KVUtils.put(params, "responseType", "code");
					Zalrelor.this.mQikuAuth.login(mActivity, params, future);
				} catch(Throwable e) {
					LOG.e(TAG, prefix + " loginNew failed(Throwable)", e);
					future.onError(new ErrInfo(Rcode.EXCEPTION));
				}
			}
		});
		return future;
	}

	/**
	 * Has no future or listener: QikuAuth.logout gets null for its third argument, and failures
	 * are only logged.
	 */
	public void logout(final Context context) {
		final String prefix = "[2.2.1][logout][appId:" + appId + "]";
		 LOG.d(TAG, prefix + " logout ...");
		Executor.execute(new Executor.RunNoThrowable(prefix){
			public void rundo() {
				try {
					Bundle input = Zalrelor.this.putParameter(null, "appId", appId);
					KVUtils.put(input, "uacbrand", uacbrand);
					Zalrelor.this.mQikuAuth.logout(context, input, null);
				} catch(Throwable e) {
					LOG.e(TAG, prefix + " logout failed(Throwable)", e);
				}
			}
		});
	}

	/**
	 * A null input yields a fresh Bundle, which is how logout starts its parameters from nothing.
	 */
	private Bundle putParameter(Bundle input, String key, String value) {
		if(null == input) {
			input = new Bundle();
		}
		KVUtils.put(input, key, value);
		return input;
	}
}
