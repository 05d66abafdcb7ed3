/*
 * Changes the signed-in user's nickname with the user center and reports success or failure to an
 * IRequestListener on the Looper chosen by the caller. request validates its input on the calling
 * thread, then sends the change through AsyncStringPostRequestWrapper. Both the checks and the
 * reply callbacks post messages, which LocalHandler turns into listener calls on the Looper's
 * thread.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.i.IRequestListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterModifyNickname;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.DateCheckUtil;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.common.ErrorCode;

public class ModifyNickname {

	private static final String TAG = "ACCOUNT.ModifyNickname";

	private static final int MSG_REQUEST_SUCCESS = 0;
	private static final int MSG_REQUEST_FAIL = 1;

	private class LocalHandler extends Handler {

		LocalHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REQUEST_SUCCESS:
				mListener.onRequestSuccess();
				break;
			case MSG_REQUEST_FAIL:
				// Only a String obj is passed on; validation and network failures carry null.
				String errorMsg = null;
				if (msg.obj != null && (msg.obj instanceof String)) {
					errorMsg = (String) msg.obj;
				}
				mListener.onRequestError(msg.arg1, msg.arg2, errorMsg);
				break;

			}
			super.handleMessage(msg);
		}
	}

	private final IRequestListener mListener;
	private final Context mContext;
	private final ClientAuthKey mAuthKey;
	private final LocalHandler mHandler;

	public ModifyNickname(Context context, ClientAuthKey authKey,
			Looper looper, IRequestListener listener) {
		mContext = context;
		mAuthKey = authKey;
		mHandler = new LocalHandler(looper);
		mListener = listener;
	}

	public final void request(String q, String t, String nickname) {
		// nickname must be non-null, and a nickname of only spaces is rejected below as invalid; q
		// and t are passed on without checks.
		nickname = nickname.trim();

		boolean connect = NetCheckUtil.isNetworkAvailable(mContext);
		if (!connect) {
			mHandler.obtainMessage(MSG_REQUEST_FAIL, ErrorCode.ERR_TYPE_NETWORK,
					ErrorCode.ERR_CODE_NETWORK_UNAVAILABLE).sendToTarget();
			return;
		}
		if (TextUtils.isEmpty(nickname)) {
			mHandler.obtainMessage(MSG_REQUEST_FAIL, ErrorCode.ERR_TYPE_APP_ERROR,
					ErrorCode.ERR_CODE_INVALID_PARAMETER).sendToTarget();
			return;
		}

		// Fails with arg1 10002 and arg2 20012 when the date check does not pass.
		if (!DateCheckUtil.isInCertifacateValidTime()) {
			mHandler.obtainMessage(MSG_REQUEST_FAIL, 10002,
					20012).sendToTarget();
			return;
		}

		UserCenterModifyNickname helper = new UserCenterModifyNickname(
				mContext, mAuthKey, q, t, nickname);
		new AsyncStringPostRequestWrapper(mContext, helper) {
			@Override
			protected void dataArrival(String data) {
				GeneralInfo info = new GeneralInfo();
				if (info.from(data) && info.errno == 0) {
					// LocalHandler never reads the GeneralInfo sent with success; it calls
					// onRequestSuccess with no arguments.
					mHandler.obtainMessage(MSG_REQUEST_SUCCESS, info)
						.sendToTarget();
				} else {
					int ec = info != null ? info.errno : 0;
					// Unlike the registration paths, an empty errmsg is sent as null here, so the
					// listener gets a null message.
					String msg = info != null &&
							!TextUtils.isEmpty(info.errmsg) ?
							info.errmsg :null;
					mHandler.obtainMessage(MSG_REQUEST_FAIL, ErrorCode.ERR_TYPE_USER_CENTER,
							ec, msg)
					.sendToTarget();
				}
				
			}

			@Override
			public void exceptionCaught(int errorCode) {
				mHandler.obtainMessage(MSG_REQUEST_FAIL,
						ErrorCode.ERR_TYPE_NETWORK, errorCode, null).sendToTarget();
			}
		}.execute();

	}

}
