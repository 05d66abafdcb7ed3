/*
 * Asks the user center to send an account activation email and reports the result to an
 * ISendActiveEmailListener on the constructor's looper. request checks the network, a non-empty
 * account and the device clock, in that order. It then posts a UserCenterSendActiveEmail through
 * an AsyncStringPostRequestWrapper. Responses and errors become Messages on LocalHandler, which
 * calls onSendActiveEmail on success and onSendActiveEmailError otherwise.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.i.ISendActiveEmailListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterSendActiveEmail;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.DateCheckUtil;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.common.ErrorCode;

import java.util.Map;

public class SendActiveEmail {
    private static final String TAG = "ACCOUNT.SendActiveEmail";

    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final LocalHandler mHandler;
    private final ISendActiveEmailListener mListener;

    private static final int MSG_REQUEST_SUCCESS = 0;

    private static final int MSG_REQUEST_FAIL = 1;

    private class LocalHandler extends Handler {
        LocalHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            // Success passes no data to the listener. Failures pass the error type in arg1, the
            // code in arg2, and a message only when obj is a String.
            switch (msg.what) {
                case MSG_REQUEST_SUCCESS:
                    mListener.onSendActiveEmail();
                    break;
                case MSG_REQUEST_FAIL:
                    String errMsg = null;
                    if (msg.obj != null && msg.obj instanceof String) {
                        errMsg = (String) msg.obj;
                    }
                    mListener.onSendActiveEmailError(msg.arg1, msg.arg2, errMsg);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    public SendActiveEmail(final Context context, final ClientAuthKey authKey,
            final Looper looper, final ISendActiveEmailListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mHandler = new LocalHandler(looper);
        mListener = listener;
    }

    public final void request(final String account, final String destUrl) {
        // account must be non-null because it is trimmed. Only the account is validated; destUrl
        // is passed on as given.
        final String acc = account.trim();
        boolean connect = NetCheckUtil.isNetworkAvailable(mContext);
        if (!connect) {
            mHandler.obtainMessage(MSG_REQUEST_FAIL, ErrorCode.ERR_TYPE_NETWORK,
                    ErrorCode.ERR_CODE_NETWORK_UNAVAILABLE).sendToTarget();
            return;
        }

        // A whitespace-only account is empty after trimming and is rejected as an invalid
        // parameter.
        if (TextUtils.isEmpty(acc)) {
            mHandler.obtainMessage(MSG_REQUEST_FAIL, ErrorCode.ERR_TYPE_APP_ERROR,
                    ErrorCode.ERR_CODE_INVALID_PARAMETER).sendToTarget();
            return;
        }
        // A clock outside the certificate window fails with the literal values 10002 and 20012 and
        // no message.
        boolean inCertTime = DateCheckUtil.isInCertifacateValidTime();
        if (!inCertTime) {
            mHandler.obtainMessage(MSG_REQUEST_FAIL, 10002,
                    20012).sendToTarget();
            return;
        }

        // Built with the trimmed account and the caller's destUrl.
        final UserCenterSendActiveEmail helper = new UserCenterSendActiveEmail(mContext, mAuthKey,
                acc, "", destUrl);
        new AsyncStringPostRequestWrapper(mContext, helper) {
            @Override
            protected void dataArrival(final String data) {
                final GeneralInfo info = new GeneralInfo();
                // Success requires a parseable response with errno 0; the success message also
                // carries the response cookies in obj.
                if (info.from(data) && info.errno == 0) {
                    Map<String, String> cookisMap = getCookie();
                    mHandler.obtainMessage(MSG_REQUEST_SUCCESS, cookisMap).sendToTarget();
                } else {
                    final int ec = info != null ? info.errno : 0;
                    String errMsg = null;
                    // Empty server messages become null before reaching the listener.
                    if (info != null && !TextUtils.isEmpty(info.errmsg)) {
                        errMsg = info.errmsg;
                    }
                    mHandler.obtainMessage(MSG_REQUEST_FAIL, ErrorCode.ERR_TYPE_USER_CENTER,
                            ec, errMsg).sendToTarget();
                }
            }

            @Override
            public void exceptionCaught(final int errorCode) {
                mHandler.obtainMessage(MSG_REQUEST_FAIL, ErrorCode.ERR_TYPE_NETWORK,
                        errorCode).sendToTarget();
            }
        }.execute();

    }
}
