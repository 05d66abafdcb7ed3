/*
 * Fetches a captcha image from the user center and delivers it on a Looper the caller chooses.
 * getCaptcha runs a byte POST request that captures the "sc" response header. On arrival the bytes
 * and that header go into CaptchaData. Success and failure are both posted as messages to
 * LocalHandler, which calls ICaptchaListener on the looper's thread.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterCaptcha;
import com.qihoo360.accounts.api.http.p.AsyncBytesPostRequestWrapper;
import com.qihoo360.accounts.base.common.ErrorCode;

import java.util.ArrayList;

public class Captcha {
    private static final String TAG = "ACCOUNT.Captcha";

    private static final int MSG_CAPTCHA_SUCCESS = 0;
    private static final int MSG_CAPTCHA_FAIL = 1;

    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final LocalHandler mHandler;
    private final ICaptchaListener mListener;

    private class LocalHandler extends Handler {
        LocalHandler(Looper looper) {
            super (looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CAPTCHA_SUCCESS:
                    // msg.obj carries the CaptchaData built in dataArrival.
                    mListener.onCaptchaSuccess((CaptchaData) msg.obj);
                    break;
                case MSG_CAPTCHA_FAIL:
                    // Only arg2, the error code, reaches the listener; arg1 holds the error type
                    // set in exceptionCaught and is not forwarded.
                    mListener.onCaptchaError(msg.arg2);
                    break;
            }

            super.handleMessage(msg);
        }
    }

    public Captcha(Context context,
            ClientAuthKey authKey,
            Looper looper,
            ICaptchaListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mHandler = new LocalHandler(looper);
        mListener = listener;
    }

    /**
     * 请求验证码
     */
    public final void getCaptcha() {
        UserCenterCaptcha helper = new UserCenterCaptcha(mContext, mAuthKey);
        // Names the response headers the request keeps; "sc" is read back from getResponseHeaders
        // in dataArrival.
        ArrayList<String> list = new ArrayList<String>();
        list.add("sc");

        new AsyncBytesPostRequestWrapper(mContext, null, helper, list) {
            @Override
            protected void dataArrival(byte[] bytes) {
                CaptchaData info = new CaptchaData();
                info.bytes = bytes;
                info.sc = getResponseHeaders().get("sc");
                // Posting instead of calling the listener directly moves the callback onto the
                // handler's looper, whatever thread the request finishes on.
                mHandler.obtainMessage(MSG_CAPTCHA_SUCCESS, info).sendToTarget();
            }

            @Override
            public void exceptionCaught(int code) {
                mHandler.obtainMessage(MSG_CAPTCHA_FAIL, ErrorCode.ERR_TYPE_USER_CENTER,
                        code).sendToTarget();
            }
        }.execute();
    }
}
