/*
 * A single process-wide Provider that sends each per-app ticket call (get, put, remove by appId)
 * to the local store, and the account-level reads (RTKT and user info) to the system store.
 * Callers obtain it through get, which builds it once and binds both stores to the application
 * context; every method only delegates.
 */
package com.zalrelor.uac.android.api.provider;

import android.content.Context;
import android.os.Bundle;

import com.zalrelor.uac.android.common.provider.BasicProvider;
import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.provider.TKTEntity;

/**
 * The store the SDK reads and writes: the app's own tickets (TKT) live in LocalSqlite3Provider,
 * the system account (RTKT) and its user info come from QikuSystemProvider.
 */
public class LocalComplexProvider extends BasicProvider {

	private static Provider provider = null;

	private Provider local = null;
	private Provider system = null;

	private LocalComplexProvider(Context appctx) {
		local = LocalSqlite3Provider.get(appctx);
		system = QikuSystemProvider.get(appctx);
	}

	/**
	 * Synchronized so that two first calls on different threads cannot build two instances. The
	 * application context is stored rather than the caller's, so an Activity passed in is not held
	 * by the static field.
	 */
	public static synchronized Provider get(Context context) {
		if (null == provider) {
			Context appctx = context.getApplicationContext();
			provider = new LocalComplexProvider(appctx);
		}
		return provider;
	}

	@Override
	public TKTEntity getTKT(String appId) {
		return local.getTKT(appId);
	}

	@Override
	public boolean putTKT(String appId, TKTEntity tktEntity) {
		return local.putTKT(appId, tktEntity);
	}

	@Override
	public boolean removeTKT(String appId) {
		return local.removeTKT(appId);
	}

	@Override
	public RTKTEntity getRTKT() {
		return system.getRTKT();
	}

	@Override
	public Bundle getUserInfo(String uid) {
		return system.getUserInfo(uid);
	}
}
