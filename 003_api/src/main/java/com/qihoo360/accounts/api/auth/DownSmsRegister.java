/*
 * Registers an account with a phone number and password, using a code the server sends by SMS. The
 * three-argument register checks the network, the inputs and the certificate time, then requests
 * the SMS. On success it notifies the listener and, unless only the SMS was wanted, registers an
 * SMS receiver plus a 30-second timeout on the shared Handler. A six-digit code from the expected
 * sender, or one passed to register(captcha), starts the registration request, whose reply becomes
 * a UserTokenInfo carrying the Q and T cookies. destroy releases the receiver and the timeout.
 */
package com.qihoo360.accounts.api.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.i.IDownSmsRegListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterDownSms;
import com.qihoo360.accounts.api.auth.p.UserCenterRegister;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.api.auth.p.model.RegisterInfo;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.DateCheckUtil;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.common.ErrorCode;
import com.qihoo360.accounts.base.utils.QihooTextUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownSmsRegister extends BaseSmsRegister {
    private static final String TAG = "ACCOUNT.DownSmsRegister";

    /**
     * Condition type sent with every SMS request made here.
     */
    private static final int CONDITION_TYPE_REG_AND_BIND = 2;
    /**
     * Milliseconds to wait for the SMS before onRegWaitSmsTimtout tells the listener the user must
     * type the code.
     */
    private static final int LISTENING_TIME_OUT = 30000; //30s

    /**
     * Only messages whose originating address equals this exact string are examined.
     */
    private static final String SMS_SENDER = "1069013360";
    private static final boolean CONFIG_ABORT_BROADCASE = false;

    private SMSBroadcastReceiver mSMSBroadcastReceiver = null;
    /**
     * Set on each register call; read when the SMS request succeeds, both to skip listening and as
     * the flag passed to onSMSRequestSuccess.
     */
    private boolean mRequestSmsOnly = false;

    private IDownSmsRegListener mListener;

    /**
     * 构造
     *
     * @param context
     * @param authKey
     */
    public DownSmsRegister(Context context, ClientAuthKey authKey,
            IDownSmsRegListener listener) {
        super(context, authKey);
        mListener = listener;
    }

    /**
     * 设置监听器
     *
     * @param listener
     */
    public void setRegisterListener(IDownSmsRegListener listener) {
        // Replaces the listener for every later callback, including those from requests already
        // running, since the wrappers read mListener only when they report.
        mListener = listener;
    }

    /**
     * 仅请求下行短信, 不会等待短信和注册
     *
     * @param phoneNumber
     * @param password
     */
    public void requestRegisterSms(final String phoneNumber,
            final String password) {
        // Sends the SMS but skips the receiver and timeout; the caller later supplies the code
        // through register(captcha), which uses the number and password stored by this call.
        register(phoneNumber, password, true);
    }

    /**
     * 下行短信 注册
     *
     * @param phoneNumber
     * @param password
     */
    public void register(final String phoneNumber, final String password) {
        register(phoneNumber, password, false);
    }

    /**
     * 下行短信 注册
     *
     * @param phoneNumber
     * @param password
     * @param requestSmsOnly
     */
    public void register(final String phoneNumber, final String password,
            boolean requestSmsOnly) {
        // Checks run in the order network, inputs, certificate time; the first failure reports
        // once and returns before any field changes, so values stored by an earlier call stay.
        boolean connect = NetCheckUtil.isNetworkAvailable(mContext);

        if (!connect) {
            if (mListener != null) {
                mListener.onRegError(ErrorCode.ERR_TYPE_APP_ERROR,
                        ErrorCode.ERR_CODE_NETWORK_UNAVAILABLE, null);
            }
            return;
        }

        // 没有手机则返回错误
        if (QihooTextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(password)) {
            if (mListener != null) {
                mListener.onRegError(ErrorCode.ERR_TYPE_APP_ERROR,
                        ErrorCode.ERR_CODE_INVALID_PARAMETER, null);
            }
            return;
        }

        // When the time check fails, the error uses the literal type 10002 and code 20012 instead
        // of ErrorCode constants.
        boolean valid = DateCheckUtil.isInCertifacateValidTime();

        if (!valid) {
            if (mListener != null) {
                mListener.onRegError(10002, 20012, null);
            }
            return;
        }

        // Only the phone number is trimmed, so a number with surrounding spaces is sent and later
        // stored in info.u without them; the password is kept as given.
        mPhoneNumber = phoneNumber.trim();
        mPassword = password;
        mRequestSmsOnly = requestSmsOnly;
        UserCenterDownSms httpHelper = new UserCenterDownSms(mContext, mAuthKey, mPhoneNumber,CONDITION_TYPE_REG_AND_BIND);
        RequestSmsWrapper wrapper = new RequestSmsWrapper(mContext, httpHelper);
        wrapper.execute();
    }

    /**
     * 使用短信验证码注册
     * @param captcha
     */
    public void register(String captcha) {
        // Throws instead of reporting through the listener when neither an earlier register nor a
        // setter stored both values; this check comes before the network check.
        if (mPhoneNumber == null || mPassword == null) {
            throw new ParameterNotSetException();
        }
        boolean connect = NetCheckUtil.isNetworkAvailable(mContext);

        if (!connect) {
            if (mListener != null) {
                mListener.onRegError(ErrorCode.ERR_TYPE_APP_ERROR,
                        ErrorCode.ERR_CODE_NETWORK_UNAVAILABLE, null);
            }
            return;
        }

        // 验证码为空
        if (QihooTextUtils.isEmpty(captcha)) {
            if (mListener != null) {
                mListener.onRegError(ErrorCode.ERR_TYPE_APP_ERROR,
                        ErrorCode.ERR_CODE_INVALID_PARAMETER, null);
            }
            return;
        }

        UserCenterRegister reg = new UserCenterRegister(mContext, mAuthKey, null);
        reg.setMobile(mPhoneNumber, mPassword, captcha, null);
        RegisterWrapper wrapper = new RegisterWrapper(mContext, reg);
        wrapper.execute();
    }

    /**
     * 反注册资源
     */
    public void destroy() {
        // Nulling the field after unregistering keeps a second destroy or the timeout from
        // unregistering the same receiver again, which Android rejects with
        // IllegalArgumentException.
        if (mSMSBroadcastReceiver != null) {
            mContext.unregisterReceiver(mSMSBroadcastReceiver);
            mSMSBroadcastReceiver = null;
        }

        // Removing a runnable that is not pending does nothing, so destroy works whether or not
        // listening ever started.
        mHandler.removeCallbacks(mCheckTimeOutRunnable);
    }

    private class RequestSmsWrapper extends AsyncStringPostRequestWrapper {
        public RequestSmsWrapper(Context context, IHttpPostHelper httpHelper) {
            super(context, httpHelper);
        }

        @Override
        protected void dataArrival(String data) {
            DownSmsResultInfo resultInfo = new DownSmsResultInfo();

            // A false return from from is reported as bad JSON before errno is read.
            if (!resultInfo.from(data)) {
                if (mListener != null) {
                    mListener.onRegError(ErrorCode.ERR_TYPE_APP_ERROR,
                            ErrorCode.ERR_CODE_BAD_JSON_DATA, null);
                }

                return;
            }

            if (resultInfo.errno == 0) {
                if (mListener != null) {
                    // The listener hears of success before listening starts; startListenSMS then
                    // returns at once when only the SMS was requested.
                    mListener.onSMSRequestSuccess(mRequestSmsOnly);
                }
                startListenSMS();
            } else {
                if (mListener != null) {
                    mListener.onRegError(ErrorCode.ERR_TYPE_USER_CENTER,
                            resultInfo.errno, resultInfo.errmsg);
                }
            }
        }

        @Override
        public void exceptionCaught(int code) {
            if (mListener != null) {
                mListener.onRegError(ErrorCode.ERR_TYPE_NETWORK, code, null);
            }
        }
    }

    private void startListenSMS() {
        if (mRequestSmsOnly) {
            // 此state设置下 没有监听短信 也无须等待。
            return;
        }

        // Each successful SMS request registers a new receiver. The receiver and timeout left from
        // an earlier call are released first.
        destroy();
        mSMSBroadcastReceiver = new SMSBroadcastReceiver();
        mContext.registerReceiver(mSMSBroadcastReceiver, mSMSBroadcastReceiver.getIntentFilter());
        // The timeout fires after 30000 ms unless onCaptchaSMSReceived or destroy removes it
        // first.
        mHandler.postDelayed(mCheckTimeOutRunnable, LISTENING_TIME_OUT);
    }

    private final Runnable mCheckTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // Unregistering before calling the listener stops a code that arrives after the
            // timeout from starting registration.
            if (mSMSBroadcastReceiver != null) {
                mContext.unregisterReceiver(mSMSBroadcastReceiver);
                mSMSBroadcastReceiver = null;
            }

            if (mListener != null) {
                //短信接收 服务器超时，需要用户输入验证码
                mListener.onRegWaitSmsTimtout();
            }
        }
    };

    private class SMSBroadcastReceiver extends BroadcastReceiver {
        private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
        /**
         * Finds the first run of six digits anywhere in the body; in "code 1234567" it matches
         * "123456", since a longer run also contains six digits.
         */
        private final Pattern pattern = Pattern.compile("(\\d{6})");

        public IntentFilter getIntentFilter() {
            IntentFilter filter = new IntentFilter(ACTION);
            // A high priority places this receiver ahead of lower-priority receivers of the same
            // broadcast.
            filter.setPriority(10000);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            return filter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (!ACTION.equals(action)) {
                return;
            }

            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }

            // "pdus" holds one raw PDU per message part; each is decoded separately, so the parts
            // of a long message are searched one by one, not joined.
            Object[] pdus = (Object[]) bundle.get("pdus");
            SmsMessage[] messages = new SmsMessage[pdus.length];
            for (int i = 0; i < messages.length; i++) {
                byte[] pdu = (byte[]) pdus[i];
                messages[i] = SmsMessage.createFromPdu(pdu);
            }

            for (SmsMessage msg : messages) {
                String content = msg.getMessageBody();
                String sender = msg.getOriginatingAddress();

                // Messages from any other sender are skipped without a callback.
                if (SMS_SENDER.equals(sender)) {
                    // 注册的时候只接收验证码，所以可以直接用正则取第一个6个数字
                    Matcher matcher = pattern.matcher(content);
                    if (matcher.find()) {
                        String value = matcher.group();
                        if (value != null) {
                            // The first matching message from SMS_SENDER triggers the one
                            // registration; the broadcast's other PDUs are left alone.
                            onCaptchaSMSReceived(value);
                            return;
                        }
                    } else {
                        // A message from the expected sender without a six-digit run reports an
                        // error, but the receiver and timeout stay in place, so a later message
                        // can still succeed.
                        if (mListener != null) {
                            mListener.onRegError(ErrorCode.ERR_TYPE_APP_ERROR,
                                    ErrorCode.ERR_CODE_CANNOT_GET_CHPTCHA_FROM_DOWN_SMS, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops listening and cancels the timeout before registering, so the same code cannot start a
     * second registration and the timeout cannot fire while the request runs.
     */
    private void onCaptchaSMSReceived(String captcha) {
        if (mSMSBroadcastReceiver != null) {
            mContext.unregisterReceiver(mSMSBroadcastReceiver);
            mSMSBroadcastReceiver = null;
        }
        mHandler.removeCallbacks(mCheckTimeOutRunnable);

        // register(captcha) repeats the network and empty-code checks and throws if the number or
        // password is unset.
        register(captcha);
    }

    private class RegisterWrapper extends AsyncStringPostRequestWrapper {
        public RegisterWrapper(Context context, IHttpPostHelper httpHelper) {
            super(context, httpHelper);
        }

        @Override
        protected void dataArrival(String data) {
            RegisterInfo user = new RegisterInfo();
            // Only a parsed reply with errno 0 counts as success; every other reply goes to the
            // branches below.
            if (user.from(data) && user.errno == 0) {
                // A success reply without a data object is reported as bad server data.
                if (user.data == null) {
                    if (mListener != null) {
                        mListener.onRegError(ErrorCode.ERR_TYPE_APP_ERROR,
                                ErrorCode.ERR_CODE_BAD_SERVER_DATA, null);
                    }
                    return;
                }

                // 解析注册信息
                UserTokenInfo info = new UserTokenInfo();
                info.u = mPhoneNumber;
                info.qid = user.data.qid;
                info.mUsername = user.data.username;
                info.mLoginEmail = user.data.loginemail;
                info.mSecPhoneNumber = user.data.secmobile.number;
                info.mSecPhoneZone = user.data.secmobile.zone;
                info.mNickname = user.data.nickname;
                // headFlag 0 means no avatar; any other value sets mAvatorFlag to true.
                info.mAvatorFlag = user.data.headFlag != 0;
                info.mAvatorUrl = user.data.headPic;
                info.orgInfo  = user.data.orgInfo;

                Map<String, String> cookies = getCookie();
                // A missing cookie map or key yields "", which the check below turns into bad
                // server data, as does an empty qid.
                String q = ((cookies != null) && cookies.containsKey(CoreConstant.PARAM_Q)) ? cookies
                        .get(CoreConstant.PARAM_Q) : "";
                String t = ((cookies != null) && cookies.containsKey(CoreConstant.PARAM_T)) ? cookies
                        .get(CoreConstant.PARAM_T) : "";

                // cookies信息缺失
                if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t)
                        || TextUtils.isEmpty(info.qid)) {
                    if (mListener != null) {
                        mListener.onRegError(ErrorCode.ERR_TYPE_APP_ERROR,
                                ErrorCode.ERR_CODE_BAD_SERVER_DATA, null);
                    }
                    return;
                }
                info.q = q;
                info.t = t;
                if (mListener != null) {
                    mListener.onRegSuccess(info);
                }
            } else if (user != null
                    && (user.errno == CoreConstant.UC_ERROR_CODE_NEED_CAPTCH
                            || user.errno == CoreConstant.UC_ERROR_CODE_CAPTCH_ERROR)) {
                // Codes 5010 and 5011 go to onRegNeedCaptcha instead of onRegError; a reply that
                // from could not read also lands here if its errno holds one of these values.
                if (mListener != null) {
                    mListener.onRegNeedCaptcha();
                }
            } else {
                // error
                int ec = (user != null) ? user.errno : 0;
                String msg = (user != null && !TextUtils.isEmpty(user.errmsg)) ? user.errmsg
                        : "";
                if (mListener != null) {
                    mListener.onRegError(ErrorCode.ERR_TYPE_USER_CENTER, ec, msg);
                }
            }
        }

        @Override
        public void exceptionCaught(int code) {
            if (mListener != null) {
                mListener.onRegError(ErrorCode.ERR_TYPE_NETWORK, code, null);
            }
        }
    }
}
