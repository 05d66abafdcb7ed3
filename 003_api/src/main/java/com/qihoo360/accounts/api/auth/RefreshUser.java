/*
 * Refreshes a signed-in user's profile and login cookies from the user center and reports the
 * result to an IRefreshListener on the constructor's looper. refresh checks the network, the
 * account and the device clock. It then posts a UserCenterUpdate built from the caller's Q and T,
 * the requested fields and the avatar size, plus the SSO tag if setSsoTag was called first. A
 * successful response becomes a UserTokenInfo, errno 1042 goes to a separate invalid-Q/T callback,
 * and every other outcome becomes a refresh error. All results travel as Messages through
 * LocalHandler.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterUpdate;
import com.qihoo360.accounts.api.auth.p.model.RegisterInfo;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.DateCheckUtil;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.common.ErrorCode;

import java.util.Map;
import java.util.Set;

public class RefreshUser {
    private static final String TAG = "ACCOUNT.RefreshUser";

    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final LocalHandler mHandler;
    private final IRefreshListener mListener;
    /**
     * Optional tag that only affects refresh calls started after it is set; an empty value behaves
     * the same as null.
     */
    private String mSsoTag = null;

    private static final int MSG_REFRESH_SUCCESS = 0;

    private static final int MSG_REFRESH_FAIL = 1;

    //t值无效
    private static final int MSG_REFRESH_INVALID_QT = 2;

    public RefreshUser(final Context context, final ClientAuthKey authKey, final Looper looper, final IRefreshListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mHandler = new LocalHandler(looper);
        mListener = listener;
    }

    public void setSsoTag(String ssoTag) {
        this.mSsoTag = ssoTag;
    }

    private class LocalHandler extends Handler {
        LocalHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_SUCCESS:
                    mListener.onRefreshSuccess((UserTokenInfo) msg.obj);
                    break;

                case MSG_REFRESH_INVALID_QT:
                    mListener.onInvalidQT((String)msg.obj);
                    break;

                case MSG_REFRESH_FAIL:
                    String errMsg = null;
                    if (msg.obj != null && msg.obj instanceof String) {
                        errMsg = (String) msg.obj;
                    }
                    mListener.onRefreshError(msg.arg1, msg.arg2, errMsg);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    public final void refresh(String account, String q, String t, Set<String> fields, String avatorSize) {
        // account must be non-null. It is trimmed, so the token info stores the account without
        // surrounding spaces.
        account = account.trim();
        boolean connect = NetCheckUtil.isNetworkAvailable(mContext);
        if (!connect) {
            mHandler.obtainMessage(MSG_REFRESH_FAIL, ErrorCode.ERR_TYPE_NETWORK,
                    ErrorCode.ERR_CODE_NETWORK_UNAVAILABLE).sendToTarget();
            return;
        }

        if (TextUtils.isEmpty(account)) {
            mHandler.obtainMessage(MSG_REFRESH_FAIL, ErrorCode.ERR_TYPE_APP_ERROR,
                    ErrorCode.ERR_CODE_INVALID_PARAMETER).sendToTarget();
            return;
        }

        boolean inCertTime = DateCheckUtil.isInCertifacateValidTime();
        if (!inCertTime) {
            // The clock failure is posted only when a listener exists, using the literal values
            // 10002 and 20012 and no message.
            if (mListener != null) {
                mHandler.obtainMessage(MSG_REFRESH_FAIL, 10002, 20012).sendToTarget();
            }
            return;
        }

        UserCenterUpdate update;
        // The constructor that takes the SSO tag is chosen only when the tag is non-empty.
        if (!TextUtils.isEmpty(mSsoTag)) {
            update = new UserCenterUpdate(mContext, mAuthKey, q, t, fields, avatorSize, mSsoTag);
        } else {
            update = new UserCenterUpdate(mContext, mAuthKey, q, t, fields, avatorSize);
        }
        // Final copies let the response callback use the trimmed account and the caller's original
        // Q and T.
        final String trimmedAccount = account;
        final String callerQ = q;
        final String callerT = t;

        new AsyncStringPostRequestWrapper(mContext, update) {
            @Override
            protected void dataArrival(final String data) {
                final RegisterInfo userInfo = new RegisterInfo();
                if (userInfo.from(data) && userInfo.errno == 0) {
                    Map<String, String> cookies = getCookie();
                    // Q and T are first taken from the response cookies, defaulting to empty
                    // strings when the map or the key is missing.
                    String okQ = (cookies != null && cookies.containsKey("Q")) ? cookies.get("Q") : "";
                    String okT = (cookies != null && cookies.containsKey("T")) ? cookies.get("T") : "";

                    // When the body data is present, the new Q and T fall back in order: response
                    // cookies, then q and t from the response body, then the caller's values. For
                    // example, cookies without T plus a body holding both q and t use the body
                    // pair. A body missing either value falls back to callerQ and callerT. Both
                    // values are always replaced together, never one alone.
                    if ((TextUtils.isEmpty(okQ) || TextUtils.isEmpty(okT)) && userInfo.data != null) {
                        okQ = userInfo.data.q;
                        okT = userInfo.data.t;
                        if (TextUtils.isEmpty(okQ) || TextUtils.isEmpty(okT)) {
                            okQ = callerQ;
                            okT = callerT;
                        }
                    }

                    // A response with errno 0 but no qid is reported as bad server data rather
                    // than success.
                    if (userInfo.data == null || TextUtils.isEmpty(userInfo.data.qid)) {
                        mHandler.obtainMessage(MSG_REFRESH_FAIL, ErrorCode.ERR_TYPE_APP_ERROR
                                , ErrorCode.ERR_CODE_BAD_SERVER_DATA, null).sendToTarget();
                        return;
                    }
                    // Profile fields are copied from the parsed data. u is the trimmed account the
                    // caller passed, not a server value.
                    final UserTokenInfo info = new UserTokenInfo();

                    info.mUsername = userInfo.data.username;
                    info.mLoginEmail = userInfo.data.loginemail;
                    info.u = trimmedAccount;
                    info.qid = userInfo.data.qid;

                    info.q = okQ;
                    info.t = okT;

                    // user info
                    info.mNickname = userInfo.data.nickname;
                    info.mLoginEmail = userInfo.data.loginemail;

                    // Any non-zero headFlag sets the avatar flag.
                    info.mAvatorFlag = (userInfo.data.headFlag != 0);
                    info.mAvatorUrl = userInfo.data.headPic;

                    info.mSecPhoneZone = userInfo.data.secmobile.zone;
                    info.mSecPhoneNumber = userInfo.data.secmobile.number;
                    info.mSecEmail = userInfo.data.secemail;
                    info.orgInfo = userInfo.data.orgInfo;
                    mHandler.obtainMessage(MSG_REFRESH_SUCCESS, info).sendToTarget();
                } else if (userInfo != null && userInfo.errno == 1042) {
                    String errMsg = null;
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.errmsg)) {
                        errMsg = userInfo.errmsg;
                    }
                    mHandler.obtainMessage(MSG_REFRESH_INVALID_QT, errMsg).sendToTarget();
                } else {
                    // Any other errno, or a parse failure, reports ERR_TYPE_USER_CENTER with the
                    // parsed errno and either a non-empty errmsg or null.
                    final int ec = userInfo != null ? userInfo.errno : 0;
                    String errMsg = null;
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.errmsg)) {
                        errMsg = userInfo.errmsg;
                    }
                    mHandler.obtainMessage(MSG_REFRESH_FAIL, ErrorCode.ERR_TYPE_USER_CENTER,
                            ec, errMsg).sendToTarget();
                }
            }

            @Override
            public void exceptionCaught(final int errorCode) {
                mHandler.obtainMessage(MSG_REFRESH_FAIL, ErrorCode.ERR_TYPE_NETWORK,
                        errorCode, null).sendToTarget();
            }
        }.execute();
    }
}
