/*
 * Logs a user in with account and password and reports the outcome to an ILoginListener. login
 * runs cheap checks on the calling thread, then starts a new thread that runs doLogin. doLogin
 * posts the user-center request, parses the reply into LoginInfo and turns specific errno values
 * into captcha, email-activation or dynamic-password messages. On success it takes the Q and T
 * tokens from the response cookies or the reply body, and handleLoginResult packs them into a
 * UserTokenInfo. Every listener call happens in LocalHandler.handleMessage, so it runs on the
 * Looper given to the constructor and never on the worker thread.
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

/**
 * 用户登陆类
 * 
 */
public class Login {


    private final static String TAG = "ACCOUNT.Login";


    /**
     * Used both for the network check in login and for building the HTTP request in doLogin.
     */
    private final Context mContext;
    private final ClientAuthKey mAuthKey;

    private Map<String, String> cookies;

    /**
     * Required: the constructor rejects null, and every callback goes through it from the handler.
     */
    private final ILoginListener mListener;

    private static final int MSG_LOGIN_SUCCESS = 0;
    /**
     * For a failure message, arg1 is the error type, arg2 is the error code, and obj is a
     * GeneralInfo, a message string or null.
     */
    private static final int MSG_LOGIN_FAIL = 1;
    // 需要验证码
    private static final int MSG_LOGIN_NEED_CAPTCHA = 11;
    // 验证码错误
    private static final int MSG_LOGIN_WRONG_CAPTCHA = 12;
    // 邮箱未激活
    private static final int MSG_LOGIN_EMAIL_NOT_ACTIVED = 13;
    // 需要动态密码
    private static final int MSG_LOGIN_DYNAMIC_PWD = 14;
    /**
     * Handles each message posted by login, doLogin and handleLoginResult on the constructor's
     * Looper, which moves the worker thread's results onto that thread.
     */
    @SuppressLint("HandlerLeak")
    private class LocalHandler extends Handler {
        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOGIN_SUCCESS:
                    // obj is the UserTokenInfo built in handleLoginResult.
                    mListener.onLoginSuccess((UserTokenInfo) msg.obj);
                    break;
                case MSG_LOGIN_FAIL:
                    // A server-reported error from doLogin passes its parsed reply, so errmsg and
                    // errDetail come from the server; the earlier checks and exception handling
                    // pass a string or null instead.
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
                    // obj is the errDetail of the parsed reply; optString returns an empty string
                    // for a missing key instead of throwing.
                    JSONObject jo = (JSONObject) msg.obj;
                    mListener.onLoginNeedEmailActive(jo.optString("loginEmail"),jo.optString("mailHostUrl"));
                    break;
                case MSG_LOGIN_DYNAMIC_PWD:
                    GeneralInfo dynaminPwdGi = (GeneralInfo) msg.obj;
                    mListener.onLoginNeedDynaminPwd(dynaminPwdGi.errno, dynaminPwdGi.errmsg, dynaminPwdGi.errDetail);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * The handler is created before the null check, but a null listener still throws, so no
     * instance is ever returned without a listener.
     */
    public Login(Context context, ClientAuthKey authKey, Looper looper, ILoginListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mHandler = new LocalHandler(looper);
        mListener = listener;
        if (mListener == null) {
            throw new NullPointerException("listener is Null!");
        }
    }

    private final LocalHandler mHandler;

    /**
     * Convenience overload: captcha is not ignored and the head type is always "s".
     */
    public final void login(String account, String passwd, String sc, String uc) {
        login(account, passwd, sc, uc, false, "s");
    }

    /**
     * 登录
     * 
     * @param account
     *            账号
     * @param passwd
     *            登录密码
     * @param sc
     *            验证码参数，与 uc 同时非空时随登录提交
     * @param uc
     *            验证码参数
     * @param ignoreCaptcha
     *            登录是否忽略验证码
     */
    public final void login(String account, String passwd, String sc, String uc, final boolean ignoreCaptcha, final String headType) {
        // Only the account is trimmed, and a null account throws here on the caller's thread; the
        // password is sent as given.
        final String user = account.trim();
        // Each check in order (network, required fields, captcha pair, certificate date) posts one
        // failure and returns before any thread is started.
        boolean connect = NetCheckUtil.isNetworkAvailable(mContext);
        if (!connect) {
            mHandler.obtainMessage(MSG_LOGIN_FAIL, ErrorCode.ERR_TYPE_NETWORK,
                    ErrorCode.ERR_CODE_NETWORK_UNAVAILABLE).sendToTarget();
            return;
        }

        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(passwd) || TextUtils.isEmpty(headType)) {
            mHandler.obtainMessage(MSG_LOGIN_FAIL, ErrorCode.ERR_TYPE_APP_ERROR,
                    ErrorCode.ERR_CODE_INVALID_PARAMETER)
                    .sendToTarget();
            return;
        }
        
        // A uc without an sc is rejected, but an sc without a uc passes; doLogin then simply sends
        // no captcha.
        if ((sc == null || "".equals(sc)) && (uc != null && !uc.equals(""))) {
            mHandler.obtainMessage(MSG_LOGIN_FAIL, ErrorCode.ERR_TYPE_APP_ERROR,
                    ErrorCode.ERR_CODE_EMPTY_CAPTCHA).sendToTarget();
            return;
        }

        // 证书有效期控制
        if (!DateCheckUtil.isInCertifacateValidTime()) {
            if (mListener != null) {
                mHandler.obtainMessage(MSG_LOGIN_FAIL, 10002,
                        20012).sendToTarget();
            }
            return;
        }

        // Each call starts its own thread. Any Throwable thrown by doLogin, whether from the
        // request or from parsing, becomes a network-type failure, so the listener always hears
        // back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    doLogin(user, passwd, sc, uc, ignoreCaptcha, headType);
                } catch (Throwable e) {
                    if (e instanceof HttpRequestException) {
                        HttpRequestException hre = (HttpRequestException) e;
                        final int errorCode = hre.getErrorCode();
                        final Throwable cause = hre.getCause();
                        // An SSL cause gets its own error code. Other HTTP failures keep the
                        // exception's own code, with the cause's message when there is one.
                        if(cause instanceof SSLException){
                            mHandler.obtainMessage(MSG_LOGIN_FAIL, ErrorCode.ERR_TYPE_NETWORK, 
                                    ErrorCode.ERR_CODE_SSL_EXCEPTION,
                                    cause.getMessage()).sendToTarget();
                            return;
                        }
                        mHandler.obtainMessage(MSG_LOGIN_FAIL, ErrorCode.ERR_TYPE_NETWORK, 
                                errorCode, cause != null ? cause.getMessage() : null).sendToTarget();
                    } else {
                        mHandler.obtainMessage(MSG_LOGIN_FAIL, ErrorCode.ERR_TYPE_NETWORK, 
                                ErrorCode.ERR_CODE_NETWORK_UNKNOWN, e.getMessage()).sendToTarget();
                    }
                }
            }
        }).start();
    }

    private void doLogin(String username, String secret, String sc, String uc,
            boolean ignoreCaptcha, String headType) throws IOException,
            HttpRequestException {
        // A captcha goes with the request only when both sc and uc are non-empty.
        CaptchaInfo cinfo = null;
        if (!TextUtils.isEmpty(sc)) {
            if (!TextUtils.isEmpty(uc)) {
                cinfo = new CaptchaInfo(sc, uc);
            }
        }

        IHttpPostHelper helper = new UserCenterLogin(mContext, mAuthKey, cinfo, username, secret,
                ignoreCaptcha, headType);
        SyncStringPostRequestWrapper request = new SyncStringPostRequestWrapper(mContext, helper);
        // Blocks until the reply arrives, which is why this method runs on the worker thread.
        String centerData = request.requestString();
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

        // The errno checks run in a fixed order: need captcha, wrong captcha, email not active or
        // not verified, dynamic password, any other non-zero value. Only errno 0 reaches the token
        // handling.
        if (user.errno == CoreConstant.UC_ERROR_CODE_NEED_CAPTCH) {
            mHandler.obtainMessage(MSG_LOGIN_NEED_CAPTCHA).sendToTarget();
            return;
        }

        if (user.errno == CoreConstant.UC_ERROR_CODE_CAPTCH_ERROR) {
            mHandler.obtainMessage(MSG_LOGIN_WRONG_CAPTCHA).sendToTarget();
            return;
        }
        if (user.errno == CoreConstant.UC_ERROR_LOGIN_EMAIL_NO_ACTIVE
                || user.errno == CoreConstant.UC_ERROR_LOGIN_EMAIL_NO_VERIFIED){
            // errDetail is posted as obj, and the handler reads the login email and mail host URL
            // from it.
            mHandler.obtainMessage(MSG_LOGIN_EMAIL_NOT_ACTIVED, user.errDetail).sendToTarget();
            return;
        }
        // 动态密码
        if (user.errno == ErrorCode.ERR_CODE_LOGIN_NEED_DYNAMIC_PWD) {
            mHandler.obtainMessage(MSG_LOGIN_DYNAMIC_PWD, user).sendToTarget();
            return;
        }
        // The server errno is passed as arg2 under the user-center error type.
        if (user.errno != 0) {
            mHandler.obtainMessage(MSG_LOGIN_FAIL, ErrorCode.ERR_TYPE_USER_CENTER, 
                    user.errno, user).sendToTarget();
            return;
        }
        if (user.user == null) {
            mHandler.obtainMessage(MSG_LOGIN_FAIL, ErrorCode.ERR_TYPE_APP_ERROR, 
                    ErrorCode.ERR_CODE_BAD_JSON_DATA, null).sendToTarget();
            return;
        }

        // get cookies
        Map<String, String> cookies = request.getCookie();
        // The cookies come from the same request object, so this read must follow requestString.
        if (cookies == null) {
            mHandler.obtainMessage(MSG_LOGIN_FAIL, ErrorCode.ERR_TYPE_APP_ERROR, 
                    ErrorCode.ERR_CODE_BAD_SERVER_DATA, null).sendToTarget();
            return;
        }

        // Cookie values take priority. A missing key gives an empty string, which triggers the
        // fallback below.
        String q = cookies == null ? "" : cookies.containsKey("Q") ? cookies.get("Q") : "";
        String t = cookies == null ? "" : cookies.containsKey("T") ? cookies.get("T") : "";

        // Both tokens are replaced together. For example, a cookie Q of "abc" with a missing T
        // leaves q and t both taken from the reply body, and the cookie Q is dropped.
        if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
            q = user.user.q;
            t = user.user.t;
            if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
                mHandler.obtainMessage(MSG_LOGIN_FAIL, ErrorCode.ERR_TYPE_APP_ERROR, 
                        ErrorCode.ERR_CODE_BAD_SERVER_DATA, null).sendToTarget();
                return;
            }
        }

        handleLoginResult(username, user, q, t);
    }

    /**
     * Runs on the worker thread and only builds the result; the listener gets it through
     * MSG_LOGIN_SUCCESS. u holds the trimmed account the user typed, not the server's username,
     * and any non-zero headFlag counts as having an avatar.
     */
    private final void handleLoginResult(String username, LoginInfo user, String q, String t) {
        UserTokenInfo info = new UserTokenInfo();
        info.u = username;
        info.qid = user.user.qid;
        info.mUsername = user.user.username;
        info.mLoginEmail = user.user.loginemail;
        info.q = q;
        info.t = t;
        info.mNickname = user.user.nickname;
        info.mAvatorFlag = (user.user.headFlag == 0) ? false : true;
        info.mAvatorUrl = user.user.headPic;
        info.mSecPhoneZone = user.user.secmobile.zone;
        info.mSecPhoneNumber = user.user.secmobile.number;
        info.mSecEmail = user.user.secemail;
        info.orgInfo = user.user.orgInfo;

        mHandler.obtainMessage(MSG_LOGIN_SUCCESS, info).sendToTarget();
    }

}
