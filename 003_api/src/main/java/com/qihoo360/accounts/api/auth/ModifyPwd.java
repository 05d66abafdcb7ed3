/*
 * Changes an account password through the user center and reports the outcome to an
 * IModifyPwdListener on the looper given to the constructor. request runs three local checks in
 * order: network, non-empty fields, and the device clock being within the certificate window. If
 * all pass, it posts a UserCenterModifyPwd request through an AsyncStringPostRequestWrapper. Every
 * outcome, including the early failures, becomes a Message sent to LocalHandler, so the listener
 * runs when the looper processes that message rather than inside request.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.i.IModifyPwdListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterModifyPwd;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.DateCheckUtil;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.common.ErrorCode;

import java.util.Map;

public class ModifyPwd {
    private static final String TAG = "ACCOUNT.ModifyPwd";

    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final LocalHandler mHandler;
    private final IModifyPwdListener mListener;

    private static final int MSG_REQUEST_SUCCESS = 0;

    private static final int MSG_REQUEST_FAIL = 1;

    /**
     * Turns messages into listener calls. MSG_REQUEST_SUCCESS carries a cookie map in obj.
     * MSG_REQUEST_FAIL carries the error type in arg1, the code in arg2 and an optional message
     * string in obj.
     */
    private class LocalHandler extends Handler {
        LocalHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            String okQ = null;
            String okT = null;

            switch (msg.what) {
                case MSG_REQUEST_SUCCESS:
                    @SuppressWarnings("unchecked")
                    final Map<String, String> cookisMap = (Map<String, String>) msg.obj;
                    // Q and T stay null when the map is null or lacks the key, so the listener may
                    // receive null for either value.
                    if (cookisMap != null && cookisMap.containsKey("Q")) {
                        okQ = cookisMap.get("Q");
                    }
                    if (cookisMap != null && cookisMap.containsKey("T")) {
                        okT = cookisMap.get("T");
                    }
                    mListener.onModifyPwdSuccess(okQ, okT);
                    break;
                case MSG_REQUEST_FAIL:
                    String errMsg = null;
                    // Failures posted without an obj, such as the three local checks, reach the
                    // listener with a null message.
                    if (msg.obj != null && msg.obj instanceof String) {
                        errMsg = (String) msg.obj;
                    }
                    mListener.onModifyPwdError(msg.arg1, msg.arg2, errMsg);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    public ModifyPwd(final Context context, final ClientAuthKey authKey, final Looper looper,
            final IModifyPwdListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mHandler = new LocalHandler(looper);
        mListener = listener;
    }

    public final void request(final String account, final String oldPassword,
            final String newPassword) {
        // account must be non-null because trim is called before any check. Surrounding whitespace
        // is dropped, so "  a  " is sent as "a", and a whitespace-only account fails the emptiness
        // check below.
        String acc = account.trim();
        boolean connect = NetCheckUtil.isNetworkAvailable(mContext);
        // Network is checked before the parameters, so with no network an empty password still
        // reports a network error rather than an invalid parameter.
        if (!connect) {
            mHandler.obtainMessage(MSG_REQUEST_FAIL, ErrorCode.ERR_TYPE_NETWORK,
                    ErrorCode.ERR_CODE_NETWORK_UNAVAILABLE).sendToTarget();
            return;
        }

        if (TextUtils.isEmpty(acc) || TextUtils.isEmpty(oldPassword)
                || TextUtils.isEmpty(newPassword)) {
            mHandler.obtainMessage(MSG_REQUEST_FAIL, ErrorCode.ERR_TYPE_APP_ERROR,
                    ErrorCode.ERR_CODE_INVALID_PARAMETER).sendToTarget();
            return;
        }
        // When the clock check fails, the literal values 10002 and 20012 are posted as error type
        // and code, with no message text.
        boolean inCertTime = DateCheckUtil.isInCertifacateValidTime();
        if (!inCertTime) {
            mHandler.obtainMessage(MSG_REQUEST_FAIL, 10002, 20012).sendToTarget();
            return;
        }

        // Built with the trimmed account but with both passwords exactly as given; passwords are
        // not trimmed.
        final UserCenterModifyPwd helper = new UserCenterModifyPwd(mContext, mAuthKey, acc, oldPassword,
                newPassword);
        new AsyncStringPostRequestWrapper(mContext, helper) {
            @Override
            protected void dataArrival(final String data) {
                final GeneralInfo info = new GeneralInfo();
                // Success needs both a parseable response and errno 0. A non-zero errno or data
                // that fails to parse falls into the error branch with whatever errno and errmsg
                // the info holds.
                if (info.from(data) && info.errno == 0) {
                    // Cookies returned with the response are forwarded so the listener can receive
                    // fresh Q and T values.
                    Map<String, String> cookisMap = getCookie();
                    mHandler.obtainMessage(MSG_REQUEST_SUCCESS, cookisMap).sendToTarget();
                } else {
                    final int ec = info != null ? info.errno : 0;
                    String errMsg = null;
                    // An empty errmsg becomes null, so listeners see either a real message or
                    // none.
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
                        errorCode, null).sendToTarget();
            }
        }.execute();

    }
}
