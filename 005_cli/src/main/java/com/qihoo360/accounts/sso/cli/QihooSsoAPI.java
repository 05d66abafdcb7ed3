/*
 * Keeps one process-wide, long-lived connection to the account service and runs account operations
 * on it without waiting. getInstance creates the singleton once and stores the context and keys so
 * LocalAm can be rebuilt later. LocalAm keeps the latest connection state in volatile flags that
 * the service callbacks set. Each operation runs only if the connection is currently up.
 * Afterwards, if the attempt has ended without success, it closes LocalAm and creates a new one so
 * a later call can find it connected. An exception during an operation closes the connection
 * instead and yields null or false.
 */
package com.qihoo360.accounts.sso.cli;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;

public class QihooSsoAPI {
	private final String TAG = "ACCOUNT.QihooSsoAPI";

	/**
	 * Created by the first getInstance call; the arguments of later calls are ignored.
	 */
	private static QihooSsoAPI instance = null;

	private LocalAm mLocalAm = null;
	private Context mContext;
	private String mFrom;
	private String mSignKey;
	private String mCryptKey;

	private class LocalAm implements IQihooAmListener {

		private final QihooAccountManager mAm;
		/**
		 * Volatile so threads calling the API methods see the values the service callbacks write.
		 */
		private volatile boolean mDone;
		private volatile boolean mSuccess;

		LocalAm(Context context, String from, String signKey, String cryptKey) {
			mAm = new QihooAccountManager(context, this, context
					.getMainLooper(), from, signKey, cryptKey);
		}

		public boolean isConnected() {
			return mSuccess;
		}

		/**
		 * Marks the attempt as finished and failed, so disconnected() reports true and the next
		 * operation rebuilds the connection.
		 */
		public void disConnect() {
			mSuccess = false;
			mDone = true;
		}

		public boolean isDone() {
			return mDone;
		}

		QihooAccountManager getAm() {
			return mAm;
		}

		public void onServiceError(int errorCode) {
			mDone = true;
			mSuccess = false;
		}

		public void onServiceDisconnected() {
			mDone = true;
			mSuccess = false;
		}

		public void onServiceConnected() {
			mDone = true;
			mSuccess = true;
		}
	}

	/**
	 * Rejects a null context, or an empty from, signKey or cryptKey, with IllegalArgumentException
	 * before any connection is attempted.
	 */
	private QihooSsoAPI(Context context, String from, String signKey,
			String cryptKey) {
		if (context == null) {
			throw new IllegalArgumentException("Invalid parameters!");
		}
		if (TextUtils.isEmpty(from)) {
			throw new IllegalArgumentException("Invalid parameters!");
		}
		if (TextUtils.isEmpty(signKey)) {
			throw new IllegalArgumentException("Invalid parameters!");
		}
		if (TextUtils.isEmpty(cryptKey)) {
			throw new IllegalArgumentException("Invalid parameters!");
		}
		mContext = context;
		mFrom = from;
		mSignKey = signKey;
		mCryptKey = cryptKey;
		mLocalAm = createAm(context, from, signKey, cryptKey);
	}

	public static synchronized QihooSsoAPI getInstance(Context context, String from,
			String signKey, String cryptKey) {
		if (instance == null) {
			instance = new QihooSsoAPI(context, from, signKey, cryptKey);
		}
		return instance;
	}

	/**
	 * Returns null if building the manager throws. The other methods then treat the API as
	 * disconnected, and the next operation tries to build it again.
	 */
	private final LocalAm createAm(Context context, String from,
			String signKey, String cryptKey) {
		LocalAm localAm = null;
		try {
			localAm = new LocalAm(context, from, signKey, cryptKey);
		} catch (Exception e) {
			localAm = null;
		}
		return localAm;
	}

	private final boolean isConnected() {
		boolean connected = false;
		if (mLocalAm != null) {
			connected = mLocalAm.isConnected();
		}
		return connected;
	}

	/**
	 * True when there is no LocalAm, or when a callback has ended the attempt without success.
	 * False while an attempt is still pending, so a connection that is still being set up is not
	 * torn down.
	 */
	private final boolean disconnected() {
		boolean disconnect = true;
		if (mLocalAm != null) {
			disconnect = mLocalAm.isDone() && !mLocalAm.isConnected();
		}
		return disconnect;
	}

	/**
	 * Closes the manager and marks LocalAm failed. The object stays usable: the next operation
	 * sees disconnected() as true and recreates the connection.
	 */
	public final void close() {
		if (mLocalAm != null && mLocalAm.getAm() != null) {
			mLocalAm.getAm().close();
			mLocalAm.disConnect();
		}
	}

	/**
	 * Returns null while not connected. Nothing waits for the connection, so a call made right
	 * after getInstance, before onServiceConnected arrives, returns null.
	 */
	public final QihooAccount[] getAccounts() {
		QihooAccount[] accounts = null;
		try {
			if (isConnected()) {
				accounts = mLocalAm.getAm().getAccounts();
			}
			// Checked after the operation, so a dropped connection is rebuilt for the next call,
			// not this one.
			if (disconnected()) {
				close();
				mLocalAm = createAm(mContext, mFrom, mSignKey, mCryptKey);
			}
		} catch (Exception e) {
			// Closing also marks LocalAm failed, so the next call rebuilds the connection through
			// disconnected().
			accounts = null;
			close();
		}
		return accounts;
	}

	/**
	 * True only if removeAccount was invoked on a connected manager; false when not connected or
	 * on exception.
	 */
	public final boolean removeAccount(QihooAccount account) {
		boolean rc = false;
		try {

			if (isConnected()) {
				mLocalAm.getAm().removeAccount(account);
				rc = true;
			}

			if (disconnected()) {
				close();
				mLocalAm = createAm(mContext, mFrom, mSignKey, mCryptKey);
			}
		} catch (Exception e) {
			close();
			rc = false;
		}
		return rc;
	}

	/**
	 * True only if attachAccount was invoked on a connected manager; false when not connected or
	 * on exception.
	 */
	public final boolean attachAccount(QihooAccount account) {
		boolean rc = false;
		try {
			if (isConnected()) {
				mLocalAm.getAm().attachAccount(account);
				rc = true;
			}

			if (disconnected()) {
				close();
				mLocalAm = createAm(mContext, mFrom, mSignKey, mCryptKey);
			}
		} catch (Exception e) {
			close();
			rc = false;
		}
		return rc;
	}

	/**
	 * True only if detachAccount was invoked on a connected manager; false when not connected or
	 * on exception.
	 */
	public final boolean detachAccount(QihooAccount account) {
		boolean rc = false;
		try {

			if (isConnected()) {
				mLocalAm.getAm().detachAccount(account);
				rc = true;
			}
			if (disconnected()) {
				close();
				mLocalAm = createAm(mContext, mFrom, mSignKey, mCryptKey);
			}
		} catch (Exception e) {
			close();
			rc = false;
		}

		return rc;
	}
}
