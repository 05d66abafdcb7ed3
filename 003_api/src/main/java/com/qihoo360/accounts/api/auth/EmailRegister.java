/*
 * Registers an account by e-mail address with the user center and reports the outcome to an
 * IRegisterListener on the Looper chosen by the caller. Both register and registerNeedActiveEmail
 * first call getUserCenterRegister. That method checks the network, the inputs and the date, and
 * posts a failure itself when a check fails. Otherwise each method sends the request through
 * AsyncStringPostRequestWrapper and turns the parsed reply or the transport error into a Handler
 * message. LocalHandler is the only code that calls the listener, so every callback arrives later
 * on the Looper's thread, including early validation failures, and never inside the register call.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.i.IEmailRegisterListener;
import com.qihoo360.accounts.api.auth.i.IRegisterListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.CaptchaInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRegister;
import com.qihoo360.accounts.api.auth.p.model.EmailActiveRegisterInfo;
import com.qihoo360.accounts.api.auth.p.model.RegisterInfo;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.DateCheckUtil;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.common.ErrorCode;

import java.util.Map;

public class EmailRegister {

    /**
     * Message codes shared by the request callbacks and LocalHandler.handleMessage; a posted what
     * value with no matching case there reaches no listener method.
     */
    private static final int MSG_REGISTER_SUCCESS = 0;
    private static final int MSG_REGISTER_FAIL = 1;
    //需要激活邮件的注册成功，无 token
    private static final int MSG_REGISTER_NEED_ACTIVE_EMAIL = 2;
    
    /**
     * 11 and 12 are sent by both request paths when the user center's errno asks for a captcha or
     * rejects the one given.
     */
    private static final int MSG_REGISTER_NEED_CAPTCHA = 11;
    private static final int MSG_LOGIN_WRONG_CAPTCHA = 12;

    private static final String TAG = "ACCOUNT.EmailRegister";

    /**
     * Delivers results to mListener on the Looper passed to the constructor; on every failure
     * message arg1 carries an ErrorCode type and arg2 the specific code.
     */
    private class LocalHandler extends Handler {

        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_SUCCESS:
                    mListener.onRegSuccess((UserTokenInfo) msg.obj);
                    break;
                case MSG_REGISTER_FAIL:
                    // obj is used only when it is a String; validation and network failures post
                    // null, so the listener then gets a null message.
                    String errorMsg = null;
                    if (msg.obj != null && (msg.obj instanceof String)) {
                        errorMsg = (String) msg.obj;
                    }
                    mListener.onRegError(msg.arg1, msg.arg2, errorMsg);
                    break;
                case MSG_REGISTER_NEED_ACTIVE_EMAIL:
                    // obj holds the mailHostUrl read from the activation reply, forwarded as it
                    // came.
                    String res = null;
                    if (msg.obj != null && (msg.obj instanceof String)) {
                        res = (String) msg.obj;
                    }
                    // A plain register listener is told of the success with no token info.
                    if (mListener instanceof IEmailRegisterListener) {
                        ((IEmailRegisterListener) mListener).onRegSuccess(res);
                    } else {
                        mListener.onRegSuccess((UserTokenInfo) null);
                    }
                    break;
                case MSG_REGISTER_NEED_CAPTCHA:
                    mListener.onRegNeedCaptcha();
                    break;
                case MSG_LOGIN_WRONG_CAPTCHA:
                    String errorStr = null;
                    if (msg.obj != null && (msg.obj instanceof String)) {
                        errorStr = (String) msg.obj;
                    }
                    mListener.onRegWrongCaptcha(msg.arg1, msg.arg2, errorStr);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Not final and not checked for null; handleMessage calls it on every message.
     */
    private IRegisterListener mListener;
    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final LocalHandler mHandler;

    public EmailRegister(Context context, ClientAuthKey authKey, Looper looper,
                         IRegisterListener listener) {
        mContext = context;
        mAuthKey = authKey;
        // The handler is bound to the supplied looper, which decides the thread every listener
        // callback runs on.
        mHandler = new LocalHandler(looper);
        mListener = listener;
    }

    /**
     * mailName must be non-null: trim() runs before any check, so a null throws here instead of
     * producing an error callback.
     */
    public final void register(String mailName, String password, String sc, String uc) {
        mailName = mailName.trim();
        final String user = mailName;
        UserCenterRegister userCenterRegister = getUserCenterRegister(mailName,
                password, sc, uc, false);
        // A null result means a failure message has already been posted, so returning is all that
        // is left.
        if (userCenterRegister == null)
            return;
        new AsyncStringPostRequestWrapper(mContext, userCenterRegister) {
            @Override
            protected void dataArrival(String data) {
                RegisterInfo userInfo = new RegisterInfo();
                // Success needs both a parsable reply and errno 0; a reply that fails to parse
                // falls through to the generic failure branch with whatever errno RegisterInfo
                // holds.
                if (userInfo.from(data) && userInfo.errno == 0) {
                    String q = "";
                    String t = "";
                    // The Q and T session values come only from response cookies here, not from
                    // the body; if either is missing the reply counts as bad server data even when
                    // errno is 0.
                    Map<String, String> cookies = getCookie();
                    if (cookies != null && cookies.containsKey("Q")) {
                        q = cookies.get("Q");
                    }
                    if (cookies != null && cookies.containsKey("T")) {
                        t = cookies.get("T");
                    }
                    if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
                        mHandler.obtainMessage(MSG_REGISTER_FAIL, ErrorCode.ERR_TYPE_APP_ERROR,
                                ErrorCode.ERR_CODE_BAD_SERVER_DATA, null).sendToTarget();
                    } else {
                        // A reply without data, or with an empty qid, is rejected as bad server
                        // data.
                        if (userInfo.data == null
                            || TextUtils.isEmpty(userInfo.data.qid)) {
                            mHandler
                            .obtainMessage(MSG_REGISTER_FAIL,
                                    ErrorCode.ERR_TYPE_APP_ERROR,
                                    ErrorCode.ERR_CODE_BAD_SERVER_DATA, null).sendToTarget();
                        } else {
                            String qid = userInfo.data.qid;

                            UserTokenInfo info = new UserTokenInfo();
                            info.u = user;
                            info.mUsername = userInfo.data.username;
                            info.mLoginEmail = userInfo.data.loginemail;
                            info.qid = qid;
                            info.q = q;
                            info.t = t;
                            info.mNickname = userInfo.data.nickname;
                            // Any nonzero headFlag counts as having an avatar, so 1 and 2 both
                            // give true.
                            info.mAvatorFlag = userInfo.data.headFlag != 0;
                            info.mAvatorUrl = userInfo.data.headPic;
                            info.orgInfo = userInfo.data.orgInfo;
                            mHandler.obtainMessage(MSG_REGISTER_SUCCESS, info).sendToTarget();
                        }
                    }
                } else if(user != null && userInfo.errno == CoreConstant.UC_ERROR_CODE_NEED_CAPTCH){
                    mHandler.obtainMessage(MSG_REGISTER_NEED_CAPTCHA).sendToTarget();
                } else if(user != null && userInfo.errno == CoreConstant.UC_ERROR_CODE_CAPTCH_ERROR){
                    mHandler.obtainMessage(MSG_LOGIN_WRONG_CAPTCHA, ErrorCode.ERR_TYPE_USER_CENTER,
                            userInfo.errno, userInfo.errmsg).sendToTarget();
                } else {
                    // An empty errmsg is sent as "" rather than null, so on this path the
                    // listener's message is never null.
                    int ec = user != null ? userInfo.errno : 0;
                    String msg = user != null &&
                            !TextUtils.isEmpty(userInfo.errmsg) ?
                            userInfo.errmsg :"";
                    mHandler.obtainMessage(MSG_REGISTER_FAIL, ErrorCode.ERR_TYPE_USER_CENTER,
                    		ec, msg).sendToTarget();
                }
            }

            @Override
            public void exceptionCaught(int errorCode) {
                // Transport failures report the wrapper's code under ERR_TYPE_NETWORK with no
                // message.
                mHandler.obtainMessage(MSG_REGISTER_FAIL,
                        ErrorCode.ERR_TYPE_NETWORK, errorCode, null)
                        .sendToTarget();
            }
        }.execute();
    }

    /*
     * 需要邮件注册
     */
    public final void registerNeedActiveEmail(String mailName, String password, String sc, String uc) {
        // Same precondition on mailName as register; this path builds the request with
        // needActiveEmail set to true.
        mailName = mailName.trim();
        final String user = mailName;
        UserCenterRegister userCenterRegister = 
                getUserCenterRegister(mailName, password, sc, uc, true);
        if (userCenterRegister == null)
            return;
        new AsyncStringPostRequestWrapper(mContext, userCenterRegister) {
            @Override
            protected void dataArrival(String data) {
            	EmailActiveRegisterInfo emailActiveRegisterInfo = new EmailActiveRegisterInfo();
                // Success here yields no token or cookies: only the reply's mailHostUrl is
                // forwarded, and LocalHandler decides how the listener receives it.
                if (emailActiveRegisterInfo.from(data) && emailActiveRegisterInfo.errno == 0) {
                    String mailHostUrl = emailActiveRegisterInfo.mailHostUrl;
                    mHandler.obtainMessage(MSG_REGISTER_NEED_ACTIVE_EMAIL, mailHostUrl).sendToTarget();
                } else if(user != null
                        && emailActiveRegisterInfo.errno == CoreConstant.UC_ERROR_CODE_NEED_CAPTCH){
                    mHandler.obtainMessage(MSG_REGISTER_NEED_CAPTCHA).sendToTarget();
                } else if(user != null
                        && emailActiveRegisterInfo.errno == CoreConstant.UC_ERROR_CODE_CAPTCH_ERROR){
                    mHandler.obtainMessage(MSG_LOGIN_WRONG_CAPTCHA, ErrorCode.ERR_TYPE_USER_CENTER,
                            emailActiveRegisterInfo.errno,
                            emailActiveRegisterInfo.errmsg).sendToTarget();
                } else {
                    // As in register, a failure with an empty errmsg carries "" to the listener.
                    int ec = user != null ? emailActiveRegisterInfo.errno : 0;
                    String msg = user != null &&
                            !TextUtils.isEmpty(emailActiveRegisterInfo.errmsg) ?
                            emailActiveRegisterInfo.errmsg :"";
                    mHandler.obtainMessage(MSG_REGISTER_FAIL, ErrorCode.ERR_TYPE_USER_CENTER,
                    		ec, msg).sendToTarget();
                }
            }

            @Override
            public void exceptionCaught(int errorCode) {
                mHandler.obtainMessage(MSG_REGISTER_FAIL,
                        ErrorCode.ERR_TYPE_NETWORK, errorCode, null)
                        .sendToTarget();
            }
        }.execute();
    }

    /**
     * Checks run in a fixed order: network first, then an empty address or password, then
     * DateCheckUtil. Only the first failure is posted, so being offline with an empty password
     * reports ERR_CODE_NETWORK_UNAVAILABLE.
     */
    private final UserCenterRegister getUserCenterRegister(String mailName, String password, String sc, String uc, boolean needActiveEmail) {

        boolean connect = NetCheckUtil.isNetworkAvailable(mContext);
        if (!connect) {
            mHandler.obtainMessage(MSG_REGISTER_FAIL,
                    ErrorCode.ERR_TYPE_NETWORK, ErrorCode.ERR_CODE_NETWORK_UNAVAILABLE)
                    .sendToTarget();
            return null;
        }
        if (TextUtils.isEmpty(mailName) || TextUtils.isEmpty(password)) {
            mHandler.obtainMessage(MSG_REGISTER_FAIL,
                    ErrorCode.ERR_TYPE_APP_ERROR, ErrorCode.ERR_CODE_INVALID_PARAMETER)
                    .sendToTarget();
            return null;
        }

        // Fails with arg1 10002 and arg2 20012 when the date check does not pass.
        if (!DateCheckUtil.isInCertifacateValidTime()) {
            mHandler.obtainMessage(MSG_REGISTER_FAIL,
                    10002,
                    20012).sendToTarget();
            return null;
        }

        CaptchaInfo cinfo = null;
        // A captcha is attached only when both sc and uc are non-empty; a single value is ignored
        // and the request goes out without one.
        if(!TextUtils.isEmpty(sc)&&!TextUtils.isEmpty(uc)) {
            cinfo = new CaptchaInfo(sc, uc);
        }

        UserCenterRegister userCenterRegister = new UserCenterRegister(mContext, mAuthKey, cinfo);
        // needActiveEmail is what separates the two public methods' requests, whose replies are
        // parsed as RegisterInfo and EmailActiveRegisterInfo respectively.
        userCenterRegister.setEmail(mailName, password, needActiveEmail, "");
        return userCenterRegister;
    }
}
