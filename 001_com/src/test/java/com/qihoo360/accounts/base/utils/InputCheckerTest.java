/*
 * Pins which result code InputChecker returns for phone numbers, emails and passwords, one input
 * per rule, so each assertion marks one boundary of a check.
 */
package com.qihoo360.accounts.base.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputCheckerTest {

    @Test
    public void phoneNumbers() {
        // Surrounding spaces are accepted, while ten digits ("1380013800") fail the default check.
        assertEquals(InputChecker.VALUE_PHONE_SUCCESS, InputChecker.isPhoneNumberValid(" 13800138000 "));
        assertEquals(InputChecker.VALUE_PHONE_ERROR_NULL, InputChecker.isPhoneNumberValid(null));
        assertEquals(InputChecker.VALUE_PHONE_ERROR_BLANKSPACE, InputChecker.isPhoneNumberValid("  "));
        assertEquals(InputChecker.VALUE_PHONE_ERROR_NO_NUMBER, InputChecker.isPhoneNumberValid("1380013800"));
        // a "/regex/" pattern replaces the 11-digit default
        assertEquals(InputChecker.VALUE_PHONE_SUCCESS, InputChecker.isPhoneNumberValid("12345", "/[0-9]{5}/"));
        // The custom pattern must match the whole number: it fits the first six of these eleven
        // digits, yet the check still fails.
        assertEquals(InputChecker.VALUE_PHONE_ERROR_NO_NUMBER, InputChecker.isPhoneNumberValid("13800138000", "/1[0-9]{5}/"));
    }

    @Test
    public void emails() {
        assertEquals(InputChecker.VALUE_EMAIL_SUCCESS, InputChecker.isEmailValid("bob.x@mail.example.com"));
        assertEquals(InputChecker.VALUE_EMAIL_ERROR_NULL, InputChecker.isEmailValid(null));
        assertEquals(InputChecker.VALUE_EMAIL_ERROR_BLANKSPACE, InputChecker.isEmailValid(" "));
        // A domain without a dot and a domain with "!" in it both fail.
        assertEquals(InputChecker.VALUE_EMAIL_ERROR_NO_EMAIL, InputChecker.isEmailValid("bob@localhost"));
        assertEquals(InputChecker.VALUE_EMAIL_ERROR_NO_EMAIL, InputChecker.isEmailValid("bob@mail!example.com"));
    }

    @Test
    public void passwords() {
        assertEquals(InputChecker.VALUE_PASSWORD_SUCCESS, InputChecker.isPasswordValid("k9-Tx7q"));
        assertEquals(InputChecker.VALUE_PASSWORD_ERROR_NULL, InputChecker.isPasswordValid(null));
        // An empty string reports blank, not null.
        assertEquals(InputChecker.VALUE_PASSWORD_ERROR_BLANKSPACE, InputChecker.isPasswordValid(""));
        // Five characters are too short; six ("zzzzzz") get past the length check to the
        // repetition check; twenty-one are too long.
        assertEquals(InputChecker.VALUE_PASSWORD_ERROR_LENTH_SHORT, InputChecker.isPasswordValid("k9Tx7"));
        assertEquals(InputChecker.VALUE_PASSWORD_ERROR_LENTH_LONG, InputChecker.isPasswordValid("k9Tx7qk9Tx7qk9Tx7qk9T"));
        // Eight characters, within range, fail only because two of them are Chinese.
        assertEquals(InputChecker.VALUE_PASSWORD_ERROR_CHINESE, InputChecker.isPasswordValid("k9Tx7q密码"));
        assertEquals(InputChecker.VALUE_PASSWORD_ERROR_SAMECHARS, InputChecker.isPasswordValid("zzzzzz"));
        // Runs count in both directions: ascending letters and descending digits.
        assertEquals(InputChecker.VALUE_PASSWORD_ERROR_CONTINUOUS, InputChecker.isPasswordValid("lmnopq"));
        assertEquals(InputChecker.VALUE_PASSWORD_ERROR_CONTINUOUS, InputChecker.isPasswordValid("765432"));
        // sequences count only when every character is a letter or digit
        assertEquals(InputChecker.VALUE_PASSWORD_SUCCESS, InputChecker.isPasswordValid("lmn-opq"));
        // Passes every earlier rule, yet is rejected as weak.
        assertEquals(InputChecker.VALUE_PASSWORD_ERROR_WEAK, InputChecker.isPasswordValid("Password"));
    }
}
