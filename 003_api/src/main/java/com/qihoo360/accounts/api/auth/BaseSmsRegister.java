/*
 * Holds the state shared by SMS registration flows: the context, the client auth key, a Handler,
 * and the phone number and password that a subclass checks before it registers with a code. The
 * setters only store values. A subclass throws ParameterNotSetException when either field is still
 * null.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;

import com.qihoo360.accounts.api.auth.p.ClientAuthKey;

/* package */ abstract class BaseSmsRegister {
    protected static final boolean DEBUG = false;

    protected Context mContext;
    protected ClientAuthKey mAuthKey;
    /**
     * Created on the thread that constructs the object, so that thread needs a Looper; subclasses
     * post delayed work such as timeouts on it.
     */
    protected Handler mHandler = new Handler();

    protected String mPhoneNumber;
    protected String mPassword;

    public BaseSmsRegister(Context context, ClientAuthKey authKey) {
        mContext = context;
        mAuthKey = authKey;
    }

    /**
     * Set the phone number
     * @param number
     */
    public void setPhoneNumber(final String number) {
        mPhoneNumber = number;
    }

    /**
     * Set the password
     * @param password
     */
    public void setPassword(final String password) {
        mPassword = password;
    }

    /**
     * Set the phone number and the password
     * @param number
     * @param password
     */
    public void setPhoneNumberAndPassword(final String number,
            final String password) {
        mPhoneNumber = number;
        mPassword = password;
    }

    public static final class ParameterNotSetException extends RuntimeException {
        private static final long serialVersionUID = 3393988522223117682L;

        public ParameterNotSetException() {
            super();
        }

        public ParameterNotSetException(String msg) {
            super(msg);
        }

        /**
         * The message is fixed, so a msg passed to the one-argument constructor is never returned
         * by getMessage.
         */
        @Override
        public String getMessage() {
            return "Parameter 'PhoneNumber' or 'Password' not set before call register";
        }
    }

}
