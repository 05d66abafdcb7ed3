/*
 * Refreshes a signed-in user's profile and Q/T token pair by posting a UserCenterUpdate request
 * asynchronously, then builds a UserTokenInfo from the reply. Every outcome is posted as a message
 * to LocalHandler, including the up-front checks for network, account and device clock. As a
 * result, IRefreshListener callbacks run on the Looper given to the constructor, not on the
 * caller's thread. The two public refresh overloads differ only in whether a non-empty account is
 * required and copied into the result. setSsoTag must be called before refresh for the tag to
 * reach the request.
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

    private static final int MSG_REFRESH_SUCCESS = 0;
    private static final int MSG_REFRESH_FAIL = 1;
    private static final int MSG_REFRESH_INVALID_QT = 2;

    /**
     * Turns message codes back into listener calls; for failures arg1 carries the error type and
     * arg2 the error code.
     */
    private class LocalHandler extends Handler {

        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_SUCCESS:
                    mListener.onRefreshSuccess((UserTokenInfo) msg.obj);
                    break;

                case MSG_REFRESH_FAIL:
                    String message = null;
                    // Failures from the pre-request checks are posted without an obj, so their
                    // message reaches the listener as null.
                    if (msg.obj != null && msg.obj instanceof String) {
                        message = (String) msg.obj;
                    }
                    mListener.onRefreshError(msg.arg1, msg.arg2, message);
                    break;

                case MSG_REFRESH_INVALID_QT:
                    mListener.onInvalidQT((String) msg.obj);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 网络刷新登录结果监控
     * 
     * @param context
     */

    public RefreshUser(Context context, ClientAuthKey key, Looper looper,
            IRefreshListener listener) {

        mContext = context;
        mAuthKey = key;
        mHandler = new LocalHandler(looper);
        mListener = listener;
    }

    /**
     * Read on each refresh call; null or empty selects the UserCenterUpdate constructor without a
     * tag.
     */
    private String mSsoTag = null;

    public void setSsoTag(String ssoTag) {
        mSsoTag = ssoTag;
    }

    /**
     * Passes an empty account with isNeedCheck false, so the account check is skipped and info.u
     * stays unset.
     */
    public final void refresh(String q, String t, Set<String> fields, String avatorSize) {
        refresh("", q, t, fields, avatorSize, false);
    }

    /**
     * The account must be non-empty after trimming, or the listener gets an invalid-parameter
     * error and no request is sent.
     */
    public final void refresh(String account, String q, String t, Set<String> fields,
            String avatorSize) {
        refresh(account, q, t, fields, avatorSize, true);
    }

    private final void refresh(String account, String q, String t, Set<String> fields,
            String avatorSize, boolean isNeedCheck) {
        // account must not be null, because it is trimmed before any check.
        account = account.trim();
        // Captured because the callback's own q and t locals shadow these parameters; they are the
        // last fallback for the returned tokens.
        final String callerQ = q;
        final String callerT = t;
        // The network check runs first, so an offline device reports a network error even when the
        // account is also empty.
        boolean connect = NetCheckUtil.isNetworkAvailable(mContext);
        if (!connect) {
            mHandler.obtainMessage(MSG_REFRESH_FAIL, ErrorCode.ERR_TYPE_NETWORK,
                    ErrorCode.ERR_CODE_NETWORK_UNAVAILABLE).sendToTarget();
            return;
        }
        if (isNeedCheck && TextUtils.isEmpty(account)) {
            mHandler.obtainMessage(MSG_REFRESH_FAIL, ErrorCode.ERR_TYPE_APP_ERROR,
                    ErrorCode.ERR_CODE_INVALID_PARAMETER).sendToTarget();
            return;
        }
        final String trimmedAccount = account;

        // 检查系统时间是否在证书的有效时间范围内
        if (!DateCheckUtil.isInCertifacateValidTime()) {
            // This failure is posted only when a listener is set, but the method returns without a
            // request in either case.
            if (mListener != null) {
                mHandler.obtainMessage(MSG_REFRESH_FAIL, 10002,
                        20012).sendToTarget();
            }
            return;
        }
        UserCenterUpdate update = null;
        if (!TextUtils.isEmpty(mSsoTag)) {
            update = new UserCenterUpdate(mContext, mAuthKey, q, t, fields, avatorSize, mSsoTag);
        } else {
            update = new UserCenterUpdate(mContext, mAuthKey, q, t, fields, avatorSize);
        }

        new AsyncStringPostRequestWrapper(mContext, update) {

            @Override
            protected void dataArrival(String data) {
                RegisterInfo userInfo = new RegisterInfo();
                // Success needs both a parseable reply and errno 0; anything else falls to the
                // branches below.
                if (userInfo.from(data) && userInfo.errno == 0) {
                    Map<String, String> cookies = getCookie();

                    String q = "";
                    String t = "";

                    // Token precedence is cookies first, then the reply body, then the caller's
                    // values. For example, if the cookies hold Q but not T, both are replaced by
                    // data.q and data.t. If either of those is empty, both revert to callerQ and
                    // callerT. If data is null, the cookie values are kept as found.
                    if (cookies != null && cookies.containsKey("Q")) {
                        q = cookies.get("Q");
                    }
                    if (cookies != null && cookies.containsKey("T")) {
                        t = cookies.get("T");
                    }

                    if ((TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) && userInfo.data != null) {
                        q = userInfo.data.q;
                        t = userInfo.data.t;
                        if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
                            q = callerQ;
                            t = callerT;
                        }
                    }

                    // A reply without a qid is rejected as bad server data even though errno was
                    // 0.
                    if (userInfo.data == null || TextUtils.isEmpty(userInfo.data.qid)) {
                        mHandler.obtainMessage(MSG_REFRESH_FAIL,
                                ErrorCode.ERR_TYPE_APP_ERROR,
                                ErrorCode.ERR_CODE_BAD_SERVER_DATA, null).sendToTarget();
                        return;
                    }
                    UserTokenInfo info = new UserTokenInfo();
                    info.mUsername = userInfo.data.username;
                    info.mLoginEmail = userInfo.data.loginemail;
                    // info.u is set only on the account overload, using the trimmed account.
                    if (isNeedCheck) {
                        info.u = trimmedAccount;
                    }
                    info.qid = userInfo.data.qid;
                    info.q = q;
                    info.t = t;
                    info.mNickname = userInfo.data.nickname;
                    info.mLoginEmail = userInfo.data.loginemail;
                    // Any non-zero headFlag counts as having an avatar.
                    info.mAvatorFlag = userInfo.data.headFlag == 0 ? false : true;
                    info.mAvatorUrl = userInfo.data.headPic;

                    info.mSecPhoneZone = userInfo.data.secmobile.zone;
                    info.mSecPhoneNumber = userInfo.data.secmobile.number;
                    info.mSecEmail = userInfo.data.secemail;
                    info.orgInfo = userInfo.data.orgInfo;
                    mHandler.obtainMessage(MSG_REFRESH_SUCCESS, info).sendToTarget();
                } else if (userInfo != null && userInfo.errno == 1042) {
                    String msg = (userInfo == null || TextUtils.isEmpty(userInfo.errmsg)) ? null
                            : userInfo.errmsg;

                    mHandler.obtainMessage(MSG_REFRESH_INVALID_QT, msg).sendToTarget();
                } else {
                    // Parse failures and other non-zero errno values are reported as user-center
                    // errors, with errno as the code.
                    int ec = userInfo != null ? userInfo.errno : 0;
                    String msg = (userInfo == null || TextUtils.isEmpty(userInfo.errmsg)) ? null
                            : userInfo.errmsg;
                    mHandler.obtainMessage(MSG_REFRESH_FAIL, ErrorCode.ERR_TYPE_USER_CENTER, ec,
                            msg).sendToTarget();
                }

            }

            @Override
            public void exceptionCaught(int code) {
                mHandler.obtainMessage(MSG_REFRESH_FAIL, ErrorCode.ERR_TYPE_NETWORK,
                        code, null).sendToTarget();
            }

        }.execute();
    }
}
