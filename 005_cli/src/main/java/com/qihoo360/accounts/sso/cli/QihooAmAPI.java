/*
 * Runs blocking, one-shot account operations. Each call builds a fresh QihooAccountManager and
 * waits for its connection callback. If the connection succeeded, it performs one operation, and
 * it closes the manager in finally. LocalAm is both the listener handed to the manager and the
 * monitor the calling thread waits on. Any of the three callbacks sets mDone and wakes the waiter,
 * but only onServiceConnected sets mSuccess. The wait is bounded by the shared static mWaitTime,
 * so a timeout leaves success false and the operation is skipped.
 */
package com.qihoo360.accounts.sso.cli;

import android.content.Context;

import com.qihoo360.accounts.QihooAccount;

public class QihooAmAPI {
	private final static String TAG = "ACCOUNT.QihooAmAPI";	

	/**
	 * Upper bound in milliseconds on each waitReady call; it is static, so setWaitTime changes it
	 * for every later call in the process.
	 */
	private static int mWaitTime = 30 * 1000;
	
	private static class LocalAm implements IQihooAmListener {

		private final QihooAccountManager mAm;
		private boolean mDone;
		private boolean mSuccess;

		LocalAm(Context context, String from, String signKey, String cryptKey) {
			mAm = new QihooAccountManager(context, this, context
					.getMainLooper(), from, signKey, cryptKey);
		}

		/**
		 * Waits until a callback sets mDone or the deadline passes. The remaining time is
		 * recomputed after each wakeup, so early wakeups do not stretch the total: with 30000 ms,
		 * a wakeup at 12000 ms leaves 18000 ms for the next wait.
		 */
		void waitReady() {
			synchronized (this) {
				final long end = System.currentTimeMillis() + mWaitTime;
				long left;
				while (!mDone && (left = end - System.currentTimeMillis()) > 0) {
					try {
						this.wait(left);
					} catch (InterruptedException e) {
						// Restores the interrupt flag and returns early; isSuccess then reflects
						// whichever callback, if any, has already arrived.
						Thread.currentThread().interrupt();
						return;
					}
				}
			}
		}

		boolean isSuccess() {
			return mSuccess;
		}

		QihooAccountManager getAm() {
			return mAm;
		}

		/**
		 * Ends the wait but leaves mSuccess false, so the caller skips its operation and returns
		 * its failure value.
		 */
		public void onServiceError(int errorCode) {
			mDone = true;
			synchronized (this) {
				notifyAll();
			}
		}

		public void onServiceDisconnected() {
			mDone = true;
			synchronized (this) {
				notifyAll();
			}
		}

		public void onServiceConnected() {
			mDone = true;
			mSuccess = true;
			synchronized (this) {
				notifyAll();
			}
		}
	}
    
	public final static void setWaitTime(int ms) {
		mWaitTime = ms;
	}
	
	/**
	 * Returns null when no successful connection arrives within mWaitTime; otherwise it returns
	 * whatever the manager's getAccounts returns.
	 */
	public final static QihooAccount[] getAccounts(Context context, String from, String signKey, String cryptKey) {
		QihooAccount[] accounts = null;
		
		LocalAm am = new LocalAm(context, from, signKey, cryptKey);
		try {
			am.waitReady();
			if (am.isSuccess()) {
				accounts = am.getAm().getAccounts();
			} 
		} finally {
			// Runs on success, timeout or exception, so every manager built here is closed.
			am.getAm().close();
		}		

		return accounts;
	}
	
	/**
	 * True means removeAccount was invoked on a connected manager. False means the connection was
	 * not ready in time, not that the removal itself failed.
	 */
	public final static boolean removeAccount(Context context, String from, String signKey, String cryptKey, QihooAccount account) {
		boolean rc = false;
		
		LocalAm am = new LocalAm(context, from, signKey, cryptKey);
		try {
			am.waitReady();
			if (am.isSuccess()) {
				am.getAm().removeAccount(account);
				rc = true;
			} 
		} finally {
			am.getAm().close();
		}		

		return rc;
	}
	
	
	/**
	 * Same pattern as removeAccount: true only when attachAccount was invoked on a connected
	 * manager.
	 */
	public final static boolean attachAccount(Context context, String from, String signKey, String cryptKey, QihooAccount account) {
		boolean rc = false;
		
		LocalAm am = new LocalAm(context, from, signKey, cryptKey);
		try {
			am.waitReady();
			if (am.isSuccess()) {
				am.getAm().attachAccount(account);
				rc = true;
			} 
		} finally {
			am.getAm().close();
		}		

		return rc;
	}

	/**
	 * Same pattern as removeAccount: true only when detachAccount was invoked on a connected
	 * manager.
	 */
	public final static boolean detachAccount(Context context, String from, String signKey, String cryptKey, QihooAccount account) {
		boolean rc = false;
		
		LocalAm am = new LocalAm(context, from, signKey, cryptKey);
		try {
			am.waitReady();
			if (am.isSuccess()) {
				am.getAm().detachAccount(account);
				rc = true;
			} 
		} finally {
			am.getAm().close();
		}		

		return rc;
	}
}
