package com.zalrelor.uac.android.common.ws;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalrelor.uac.android.common.http.HTTPAgent;
import com.zalrelor.uac.android.common.util.EncryptUtils;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.LOG;

/**
 * The web-service client the SDK uses: BasicWsApi plus the per-app logout and the forward of a
 * temporary account to a phone.
 */
public class WsApi extends BasicWsApi {
	private static final String TAG = "WsApi";

	public WsApi(Context context, Handler handler) {
		super(context, handler);
	}

	/**
	 * handler, else a Handler on looper, else none; callers pass (context, null, null).
	 */
	public static WsApi get(Context context, Handler handler, Looper looper) {
		// An explicit handler wins; looper is used only when handler is null. With both null,
		// there is no handler.
		if (null == handler && null != looper) {
			handler = new Handler(looper);
		}
		return new WsApi(context, handler);
	}

	/**
	 * Ends the app's ticket on the server, the counterpart of login4app; no password.
	 */
	public boolean logout4app(final String uid, final String tkt, final String appId,
			final OnCommonListener listener) {
		final String prefix = "[logout4app][uid:" + uid + "][tkt:" + tkt + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " logout4app ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				// Stays 1 if anything throws before a code is read, so a failure never reaches the
				// listener as 0.
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildLogout4app(uid, tkt, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] logout4app failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] logout4app ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] logout4app failed(Exception)", e);
				} finally {
					// In finally, so the listener gets exactly one onDone on every path, called on
					// the thread that runs rundo.
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});
		// true only says the work was handed to Executor; the outcome comes through listener.
		return true;
	}

	/**
	 * Forwards the temporary account (account, uid, tkt) to phone, proven by the SMS
	 * activateCode, with password as its new password.
	 */
	public boolean forwardPhone(final String account, final String phone, final String tkt,
			final String activateCode, final String uid, String password, final String appId,
			final OnCommonListener listener) {
		// Hashed before the task is queued, so the task holds and sends only the MD5 hex, never
		// the plain password.
		final String md5 = EncryptUtils.getMD5String(password);
		final String prefix = "[account:" + account + "][phone:" + phone + "][activateCode:" + activateCode
				+ "][uid:" + uid + "][pwd:..." + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " forward phone ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					// The seven-argument builder, which also sends account and tkt to name the
					// temporary account.
					HTTPAgent agent = requestBuilder.buildForwardPhone(account, phone, tkt,
							activateCode, uid, md5, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] forward phone failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] forward phone ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] forward phone failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});
		return true;
	}
}
