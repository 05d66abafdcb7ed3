package com.zalrelor.uac.android.common.util;

import java.util.regex.Pattern;

/**
 * Input checks of the game-assist forms. Accounts are phone numbers, e-mail addresses or the
 * names that quick registration hands out (temporary accounts).
 */
public class ValidUtils {
    /**
     * An optional leading + and then 5 to 20 digits, e.g. "+1234567"; spaces or dashes fail.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?\\d{5,20}$");
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    /**
     * Any 1 to 64 non-space characters, so phones and e-mail addresses pass as well.
     */
    private static final Pattern ACCOUNT = Pattern.compile("^\\S{1,64}$");
    private static final Pattern CODE = Pattern.compile("^\\d{4,8}$");
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,16}$");

    public static boolean isAccountValid(String account) {
        return null != account && ACCOUNT.matcher(account).matches();
    }

    /**
     * An SMS activate code: 4 to 8 digits.
     */
    public static boolean isCodeValid(String code) {
        return null != code && CODE.matcher(code).matches();
    }

    /**
     * 6 to 16 characters without white space.
     */
    public static boolean isPasswordValid(String password) {
        return null != password && PASSWORD.matcher(password).matches();
    }

    /**
     * A valid account that is neither a phone number nor an e-mail address, i.e. one made by
     * quick registration and not yet forwarded to a phone.
     */
    public static boolean isTemporaryAccount(String account) {
        // A name of 5 or more digits, e.g. "12345", matches PHONE and is never temporary.
        return isAccountValid(account) && !PHONE.matcher(account).matches()
                && !EMAIL.matcher(account).matches();
    }
}
