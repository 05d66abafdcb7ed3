/*
 * Signs a user in with account and password against the user center and reports the result to an
 * ILoginListener on the Looper chosen by the caller. login validates its inputs on the calling
 * thread, then starts a new thread that runs doLogin. doLogin sends a blocking request, parses the
 * reply into LoginInfo, and either posts a specific failure or hands the parsed user to
 * handleLoginResult. Every outcome travels as a message to LocalHandler, the only code that calls
 * the listener; this includes validation failures and exceptions thrown on the worker thread.
 */
package com.qihoo360.accounts.api.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.CaptchaInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterLogin;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.auth.p.model.LoginInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.p.SyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.DateCheckUtil;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.common.ErrorCode;

import java.io.IOException;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

public class Login {

    private static final int MSG_LOGIN_SUCCESS = 0;
    private static final int MSG_LOGIN_FAIL = 1;
    private static final int MSG_LOGIN_NEED_CAPTCHA = 11;
    private static final int MSG_LOGIN_WRONG_CAPTCHA = 12;
    private static final int MSG_LOGIN_EMAIL_NOT_ACTIVED = 13;

    private static final String TAG = "ACCOUNT.Login";

    @SuppressLint("HandlerLeak")
    private class LocalHandler extends Handler {

        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // On each failure message arg1 is an ErrorCode type and arg2 a code.
            switch (msg.what) {
                case MSG_LOGIN_SUCCESS:
                    mListener.onLoginSuccess((UserTokenInfo) msg.obj);
                    break;
                case MSG_LOGIN_FAIL:
                    // The user-center error path posts the parsed LoginInfo as obj, so its errmsg
                    // and errDetail are read from it; other failures post a String or null, and
                    // errDetail is then null.
                    if (msg.obj instanceof GeneralInfo) {
                        GeneralInfo gi = (GeneralInfo) msg.obj;
                        mListener.onLoginError(msg.arg1, msg.arg2, gi.errmsg, gi.errDetail);
                    } else {
                        mListener.onLoginError(msg.arg1, msg.arg2, (String) msg.obj, null);
                    }
                    break;
                case MSG_LOGIN_NEED_CAPTCHA:
                    mListener.onRegNeedCaptcha();
                    break;
                case MSG_LOGIN_WRONG_CAPTCHA:
                    mListener.onRegWrongCaptcha();
                    break;
                case MSG_LOGIN_EMAIL_NOT_ACTIVED:
                    // obj is the errDetail from the reply; optString returns "" for a missing key,
                    // so an absent loginEmail or mailHostUrl arrives as an empty string.
                    JSONObject jo = (JSONObject) msg.obj;
                    mListener.onLoginNeedEmailActive(jo.optString("loginEmail"), jo.optString("mailHostUrl"));
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private final ILoginListener mListener;
    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final LocalHandler mHandler;
    private Map<String, String> cookies;

    public Login(Context context, ClientAuthKey authKey, Looper looper, ILoginListener listener) {
        mContext = context;
        mAuthKey = authKey;
        // The handler is built before the listener check, and the check throws
        // NullPointerException, so no Login is ever constructed with a null listener.
        mHandler = new LocalHandler(looper);
        mListener = listener;

        if (mListener == null) {
            throw new NullPointerException("listener is Null!");
        }
    }

    public final void login(final String account, final String passwd, final String sc, final String uc) {
        // Defaults: the captcha is not ignored and the avatar size type is "s".
        login(account, passwd, sc, uc, false, "s");
    }

    /**
     * @param account       帐号
     * @param passwd        密码（明文）
     * @param sc            captcha value
     * @param uc            get the captcha value by this uc
     * @param ignoreCaptcha 是否忽略验证码
     * @param headType      头像尺寸类型
     */
    public final void login(final String account, final String passwd, final String sc, final String uc, final boolean ignoreCaptcha, final String headType) {

        // account must be non-null, because trim() would throw here before any error callback; the
        // checks below use the trimmed value, so an account of only spaces is rejected as invalid.
        final String user = account.trim();

        boolean connect = NetCheckUtil.isNetworkAvailable(mContext);
        if (!connect) {
            mHandler.obtainMessage(MSG_LOGIN_FAIL, ErrorCode.ERR_TYPE_NETWORK,
                    ErrorCode.ERR_CODE_NETWORK_UNAVAILABLE).sendToTarget();
            return;
        }
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(passwd)
                || TextUtils.isEmpty(headType)) {
            mHandler.obtainMessage(MSG_LOGIN_FAIL, ErrorCode.ERR_TYPE_APP_ERROR,
                    ErrorCode.ERR_CODE_INVALID_PARAMETER).sendToTarget();
            return;
        }

        //有sc为空,uc有值的情况
        if ((null == sc || "".equals(sc)) && (uc != null && !uc.equals(""))) {
        	mHandler.obtainMessage(MSG_LOGIN_FAIL, ErrorCode.ERR_TYPE_APP_ERROR,
        			ErrorCode.ERR_CODE_EMPTY_CAPTCHA).sendToTarget();
        	return;
        }

        // Fails with arg1 10002 and arg2 20012 when the date check does not pass.
        if (!DateCheckUtil.isInCertifacateValidTime()) {
            if (mListener != null) {
                mHandler.obtainMessage(MSG_LOGIN_FAIL, 10002, 20012).sendToTarget();
            }
            return;
        }

        // The request is synchronous, so it runs on a fresh thread, and results go back only
        // through mHandler.
        new Thread(new Runnable(){
            public void run(){
                try {
                    doLogin(user, passwd, sc, uc, ignoreCaptcha, headType);
                } catch (Throwable e) {
                    if (e instanceof HttpRequestException) {
                        HttpRequestException hre = (HttpRequestException) e;
                        int errorCode = hre.getErrorCode();
                        Throwable cause = hre.getCause();
                        // An SSL cause is reported as ERR_CODE_SSL_EXCEPTION, whatever code the
                        // exception carries, with the cause's message as the text.
                        if (cause instanceof SSLException) {
                            mHandler.obtainMessage(MSG_LOGIN_FAIL, ErrorCode.ERR_TYPE_NETWORK,
                                    ErrorCode.ERR_CODE_SSL_EXCEPTION,
                                    cause.getMessage()).sendToTarget();
                        } else {
                            mHandler.obtainMessage(MSG_LOGIN_FAIL, ErrorCode.ERR_TYPE_NETWORK,
                                    errorCode,
                                    cause != null ? cause.getMessage() : null).sendToTarget();
                        }
                    } else {
                        // Any other Throwable, including a runtime error raised while building the
                        // result, becomes ERR_CODE_NETWORK_UNKNOWN with its message.
                        mHandler.obtainMessage(MSG_LOGIN_FAIL, ErrorCode.ERR_TYPE_NETWORK,
                                ErrorCode.ERR_CODE_NETWORK_UNKNOWN, e.getMessage()).sendToTarget();
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on the worker thread and posts one message on each path that returns normally;
     * IOException and HttpRequestException propagate to the catch in login.
     */
    private void doLogin(String username, String secret, String sc, String uc, boolean ignoreCaptcha, String headType) throws IOException, HttpRequestException {
        CaptchaInfo cinfo = null;
        // A captcha is sent only when both sc and uc are non-empty.
        if (!TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc)) {
            cinfo = new CaptchaInfo(sc, uc);
        }
        IHttpPostHelper helper =
                new UserCenterLogin(mContext, mAuthKey, cinfo, username, secret, ignoreCaptcha, headType);
        SyncStringPostRequestWrapper request = new SyncStringPostRequestWrapper(mContext, helper);

        String centerData = request.requestString();
        // An empty body and an unparsable one are both reported as ERR_CODE_BAD_JSON_DATA.
        if (TextUtils.isEmpty(centerData)) {
            mHandler.obtainMessage(MSG_LOGIN_FAIL, ErrorCode.ERR_TYPE_APP_ERROR,
                    ErrorCode.ERR_CODE_BAD_JSON_DATA, null).sendToTarget();
            return;
        }

        LoginInfo user = new LoginInfo();
        if (!user.from(centerData)) {
            mHandler.obtainMessage(MSG_LOGIN_FAIL, ErrorCode.ERR_TYPE_APP_ERROR,
                    ErrorCode.ERR_CODE_BAD_JSON_DATA, null).sendToTarget();
            return;
        }

        // errno is checked in a fixed order: captcha needed, captcha wrong, e-mail not activated
        // or not verified, any other nonzero code, and finally success with errno 0.
        if (user.errno == CoreConstant.UC_ERROR_CODE_NEED_CAPTCH) {
            mHandler.obtainMessage(MSG_LOGIN_NEED_CAPTCHA).sendToTarget();
            return;
        } else if (user.errno == CoreConstant.UC_ERROR_CODE_CAPTCH_ERROR) {
            mHandler.obtainMessage(MSG_LOGIN_WRONG_CAPTCHA).sendToTarget();
            return;
        } else if (user.errno == CoreConstant.UC_ERROR_LOGIN_EMAIL_NO_ACTIVE
                || user.errno == CoreConstant.UC_ERROR_LOGIN_EMAIL_NO_VERIFIED) {
            // Both e-mail states post errDetail, which LocalHandler casts to JSONObject.
            mHandler.obtainMessage(MSG_LOGIN_EMAIL_NOT_ACTIVED, user.errDetail).sendToTarget();
            return;
        } else if (user.errno != 0) {
            mHandler.obtainMessage(MSG_LOGIN_FAIL, ErrorCode.ERR_TYPE_USER_CENTER,
                    user.errno, user).sendToTarget();
            return;
        } else {
            if (user.user == null) {
                mHandler.obtainMessage(MSG_LOGIN_FAIL, ErrorCode.ERR_TYPE_APP_ERROR,
                        ErrorCode.ERR_CODE_BAD_JSON_DATA, null).sendToTarget();
                return;
            }
            // The cookies are read from the completed request, so this call must come after
            // requestString.
            Map<String, String> cookies = request.getCookie();
            if (cookies == null) {
                mHandler.obtainMessage(MSG_LOGIN_FAIL,
                        ErrorCode.ERR_TYPE_APP_ERROR, ErrorCode.ERR_CODE_BAD_SERVER_DATA,
                        null).sendToTarget();
                return;
            }
            
        	String q = "";
        	String t = "";
            if (cookies != null && cookies.containsKey("Q")) {
                q = cookies.get("Q");
            }
            if (cookies != null && cookies.containsKey("T")) {
                t = cookies.get("T");
            }
            // The cookies' q and t are taken when both are there, else the response body's.
            if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
                q = user.user.q;
                t = user.user.t;
                // Example: with cookie Q present and T missing, the cookie Q is dropped too and
                // the body's q and t are used as a pair.
                if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
                    mHandler.obtainMessage(MSG_LOGIN_FAIL,
                            ErrorCode.ERR_TYPE_APP_ERROR, ErrorCode.ERR_CODE_BAD_SERVER_DATA,
                            null).sendToTarget();
                    return;
                }
            }

            handleLoginResult(username, user, q, t);
            return;
        }
    }
    /**
     * Runs on the worker thread and only builds the token info; u is the trimmed account the user
     * typed, while mUsername is the name the server returned.
     */
    private final void handleLoginResult(String username, LoginInfo user, String q, String t) {

        // 登录成功
        UserTokenInfo info = new UserTokenInfo();
        info.u = username;
        info.qid = user.user.qid;
        info.mUsername = user.user.username;
        info.mLoginEmail = user.user.loginemail;
        info.q = q;
        info.t = t;
        info.mNickname = user.user.nickname;
        info.mAvatorFlag = user.user.headFlag != 0;
        info.mAvatorUrl = user.user.headPic;
        // secmobile's fields are read directly, so the reply must include a secmobile object; if
        // it is null, the NullPointerException is caught in login and reported as
        // ERR_CODE_NETWORK_UNKNOWN.
        info.mSecPhoneZone = user.user.secmobile.zone;
        info.mSecPhoneNumber = user.user.secmobile.number;
        info.mSecEmail = user.user.secemail;
        info.orgInfo = user.user.orgInfo;
        mHandler.obtainMessage(MSG_LOGIN_SUCCESS, info).sendToTarget();
    }

}
