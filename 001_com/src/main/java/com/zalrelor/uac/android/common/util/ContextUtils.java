/*
 * Keeps the application context in a static weak reference so code without a Context, such as
 * StatHelper's device queries, can reach one. setContext stores getApplicationContext() of the
 * context it is given, initializes PreferenceUtil only on the first call, and swaps the reference
 * when a different object arrives. getContext returns null and logs the process id if nothing was
 * set or the context was collected.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Context;

import java.lang.ref.WeakReference;

public class ContextUtils {
	private static final String TAG = "ContextUtils";
	private static WeakReference<Context> reference = null;

	public static Context getContext() {
		Context context = null;
		if(null!=reference){
			context = reference.get();
		}else{
			context=null;
		}
		if (null == context) {
			int pid = android.os.Process.myPid();
			LOG.w(TAG, "[pid:" + pid + "] get applicaton context failed");
		}
		return context;
	}

	public synchronized static void setContext(Context context) {
		if(null!=context){
			if(null==reference){
				Context appctx = context.getApplicationContext();
				PreferenceUtil.getInstance().init(appctx);
				LOG.i(TAG, "[appctx:" + appctx + "][old:null] set application context");
				reference = new WeakReference<Context>(appctx);
			}else{
				Context oldctx = reference.get();
				Context appctx = context.getApplicationContext();
				if(oldctx!=appctx){
					LOG.i(TAG, "[appctx:" + appctx + "][old:" + oldctx + "] replace application context");
					reference = new WeakReference<Context>(appctx);
				}
			}
		}
	}
}
