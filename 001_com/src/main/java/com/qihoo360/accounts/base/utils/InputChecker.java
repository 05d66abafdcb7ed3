/*
 * Validates phone numbers, email addresses and passwords typed into input fields. Each method
 * returns an int status, where 0 means valid and each nonzero value names the first rule that
 * failed. Phone and email checks trim the text and then match a regular expression against the
 * whole string. Password checking runs a fixed sequence of tests: null, empty, length, Chinese
 * characters, repeated character, consecutive run, and weak-password list. Its private helpers
 * assume a non-empty string, which the length test guarantees.
 */
package com.qihoo360.accounts.base.utils;

import android.text.TextUtils;

/**
 *
 * @description 输入框输入检测类
 */

public class InputChecker {

    /**
     * 手机号有效性的返回状态
     */
    /** 手机有效性使用手机号验证成功 */
    public final static int VALUE_PHONE_SUCCESS = 0;    
    
    /** 手机号为空 */
    public final static int VALUE_PHONE_ERROR_NULL = 1;    
    
    /** 手机号为空格或空字符等 */
    public final static int VALUE_PHONE_ERROR_BLANKSPACE = 2;   
    
    /** 输入内容不是手机号 */
    public final static int VALUE_PHONE_ERROR_NO_NUMBER = 3;    
    
    
    
    /**
     * 邮箱有效性的返回状态
     */
    /**邮箱验证有效*/
    public final static int VALUE_EMAIL_SUCCESS = 0;    
    
    /**邮箱输入为空*/
    public final static int VALUE_EMAIL_ERROR_NULL = 1; 
    
    /**空格或空字符*/
    public final static int VALUE_EMAIL_ERROR_BLANKSPACE = 2;   
    
    /**不是邮箱*/
    public final static int VALUE_EMAIL_ERROR_NO_EMAIL = 3; 
    
    
    
    /**
     * 密码有效性返回状态
     */
    public final static int VALUE_PASSWORD_SUCCESS = 0;   
    
    /**
     * Password statuses are tested in ascending order, so a password that breaks several rules
     * gets the lowest failing number. For example, a 3-character all-same string returns 3, not 6.
     */
    public final static int VALUE_PASSWORD_ERROR_NULL = 1;    
    
    public final static int VALUE_PASSWORD_ERROR_BLANKSPACE = 2;    
    
    public final static int VALUE_PASSWORD_ERROR_LENTH_SHORT= 3;    
    
    public final static int VALUE_PASSWORD_ERROR_LENTH_LONG = 4;    
    
    public final static int VALUE_PASSWORD_ERROR_CHINESE = 5;   
    
    public final static int VALUE_PASSWORD_ERROR_SAMECHARS = 6; 
    
    public final static int VALUE_PASSWORD_ERROR_CONTINUOUS = 7;    
    
    public final static int VALUE_PASSWORD_ERROR_WEAK = 8;  
    

    
    /**
     * 验证手机号
     * 
     * @param text
     *            手机号
     * @return 详情见常量定义 (0表示有效，非0表示无效)
     */
    public final static int isPhoneNumberValid(String text) {
        // An empty pattern makes the two-argument form fall back to its default of eleven digits.
        return isPhoneNumberValid(text, "");
    }

    /**
     * 验证手机号
     * 
     * @param text
     *            手机号
     * @param pattern 自定义正则式
     * 
     * @return 详情见常量定义 (0表示有效，非0表示无效)
     */
    public final static int isPhoneNumberValid(String text, String pattern) {
        if (text == null) {
            return VALUE_PHONE_ERROR_NULL;
        }

        // Trimming first means surrounding spaces never fail the match, and a string of only
        // spaces reports BLANKSPACE rather than NULL.
        text = text.trim();
        if (TextUtils.isEmpty(text)) {
            return VALUE_PHONE_ERROR_BLANKSPACE;
        }

        if (TextUtils.isEmpty(pattern)) {
            // default pattern
            pattern = "\\s*[0-9]{11}";
        }

        // A pattern written between slashes, such as /[0-9]{11}/, is reduced to [0-9]{11} before
        // matching.
        if (pattern.startsWith("/")&& pattern.endsWith("/")) {
            pattern = pattern.substring(1, pattern.length()-1);
        }
        // String.matches needs the whole text to match, so with the default pattern 12345678901
        // passes, while 1234567890 (ten digits) and 123456789012 fail.
        if (!text.matches(pattern)) {
            return VALUE_PHONE_ERROR_NO_NUMBER;
        }

        return VALUE_PHONE_SUCCESS;
    }

    /**
     * 验证邮箱
     * 
     * @param text
     *            邮箱
     * @return 详情见常量定义 (0表示有效，非0表示无效)
     */
    public final static int isEmailValid(String text) {
        if (text == null) {
            return VALUE_EMAIL_ERROR_NULL;
        }

        text = text.trim();
        if (TextUtils.isEmpty(text)) {
            return VALUE_EMAIL_ERROR_BLANKSPACE;
        }

        if (!text.matches("[a-zA-Z0-9_\\.-]+@([a-zA-Z0-9]+\\.)*([a-zA-Z0-9]+\\.)[a-zA-Z0-9]{2,}")) {
            return VALUE_EMAIL_ERROR_NO_EMAIL;
        }

        return VALUE_EMAIL_SUCCESS;
    }

    /**
     * 验证用户密码
     * 
     * @param text
     *            密码
     * @return 详情见常量定义 (0表示有效，非0表示无效)
     */
    public final static int isPasswordValid(String text) {
        if (text == null) {
            return VALUE_PASSWORD_ERROR_NULL;
        }
        
        // The text is not trimmed here, so spaces count as characters. A string of six spaces
        // passes the empty and length checks and then returns SAMECHARS (6).
        if (TextUtils.isEmpty(text)) {
            return VALUE_PASSWORD_ERROR_BLANKSPACE;
        }
        
        if(text.length()<6) {
            return VALUE_PASSWORD_ERROR_LENTH_SHORT;
        }
        
        if(text.length()>20) {
            return VALUE_PASSWORD_ERROR_LENTH_LONG;
        }
        
        if(containsChinese(text)) {
            return VALUE_PASSWORD_ERROR_CHINESE;
        }
        
        //同样字符连续检查
        if (isSameChars(text)) {
            return VALUE_PASSWORD_ERROR_SAMECHARS;
        }
        
        //字母/数字组合
        //递增
        //递减
        if (isLetterOrDigit(text)) {
            // Only strings made wholly of letters and digits are tested for runs, where each
            // neighbouring char must differ by exactly +1 (or -1 in the second call). So 123456
            // and abcdef return 7. abc123 does not, because 'c' to '1' breaks the run, and it goes
            // on to the weak list, which returns 8.
            if (isContinuous(text, true)) {
                return VALUE_PASSWORD_ERROR_CONTINUOUS;
            }
            if (isContinuous(text, false)) {
                return VALUE_PASSWORD_ERROR_CONTINUOUS;
            }
        }
        
        // 弱密码
        for (int i = 0; i < WEAK_PASSWORDS.length; i++) {
            // equals is case-sensitive, so only exact spellings in WEAK_PASSWORDS are rejected:
            // Password is caught, but PASSWORD is not.
            if (WEAK_PASSWORDS[i].equals(text)) {
                return VALUE_PASSWORD_ERROR_WEAK;
            }
        }

        return VALUE_PASSWORD_SUCCESS;
    }

    /**
     * 是否全部为ASCII字符
     * 
     * @param s
     * @return
     */
    private final static boolean isAsciiChars(String s) {
        // An empty string returns true because the loop never runs.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x00 || c > 0x7f) {
                return false;
            }
        }
        return true;
    }

    /**
     * 弱密码列表
     */
    private final static String[] WEAK_PASSWORDS = {
        "asdasd",
        "asdfgh",
        "asdfghjkl",
        "Iloveyou",
        "qwerty",

        "Password",
        "Passwd",
        "Woaini",
        "Wodemima",
        "Woaiwojia",
        "zxcvbn",
        "tamade",
        "nimade",
        "123abc",

        "0123456",
        "0123456789",
        "100200",
        "102030",
        "121212",
        "111222",
        "115415",
        "123000",
        "123123",
        "123789",
        "12301230",
        "123321",
        "123456",
        "1234560",
        "123465",
        "1234567",
        "12345678",
        "123456789",
        "1234567890",
        "123123123",
        "1314520",
        "1314521",
        "147258369",
        "147852369",
        "159357",
        "168168",
        "201314",
        "211314",
        "321321",
        "456456",
        "4655321",
        "521521",
        "5201314",
        "520520",
        "741852",
        "741852963",
        "7758258",
        "7758521",

        "654321",
        "852963",
        "987654",
        "963852741",
        "000000",
        "111111",
        "11111111",
        "112233",
        "666666",
        "888888",
        "abcdef",
        "abcabc",

        "abc123",
        "a1b2c3",

        "aaa111",
        "123qwe",
        "qweasd",
        "admin",
        "password",

        "p@ssword",
        "passwd",
        "iloveyou",
        "1qaz2wsx",
        "qwertyuiop",
        "qq123456",
        "1q2w3e4r",

        "123456abc",
        "abc123456",
        "qazwsxedc",
        "1q2w3e4r5t",
        
    };
    /**
     * 判断字符串中若包含中文
     * 返回true
     * @param checkStr 需要检测的字符串
     * @return 包含中文返回true
     */
    private static boolean containsChinese(String checkStr) {
       // Returns on the first character in U+4E00 to U+9FA5; characters outside that range, such
       // as ASCII or full-width punctuation, do not count.
       for (int i = 0; i < checkStr.length(); i++) {
           if (isChinese(checkStr.charAt(i))) {
               return true;
           }
       }
       return false;
    }
    
   private static boolean isChinese(char c){
       return String.valueOf(c).matches("[\u4E00-\u9FA5]");
   }

    /**
     * 同一个字符连续<br>
     * 
     * @param s
     * @return
     */
    private final static boolean isSameChars(String s) {
        // Reads charAt(0) without a length check, so callers must pass a non-empty string;
        // isPasswordValid guarantees at least six chars.
        char c = s.charAt(0);
        for (int i = 1; i < s.length(); i++) {
            if (s.charAt(i) != c) {
                return false;
            }
        }
        return true;
    }

    /**
     * 字母数字组合
     * 
     * @param s
     * @return
     */
    private final static boolean isLetterOrDigit(String s) {
        // Character.isLetterOrDigit accepts Unicode letters and digits, not only ASCII ones, so
        // any symbol or space makes this false.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!Character.isLetterOrDigit(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 字符是否逐个连续递增或递减
     */
    private final static boolean isContinuous(String s, boolean isIncrement) {
        // Compares raw char codes, so runs follow Unicode order: 'a' to 'b' and '8' to '9' each
        // step by one, but '9' to 'a' does not.
        char prev = s.charAt(0);
        for (int i = 1; i < s.length(); i++) {
            char curr = s.charAt(i);
            if (isIncrement) {
                if (curr - prev != 1) {
                    return false;
                }
            } else {
                if (prev - curr != 1) {
                    return false;
                }
            }
            prev = curr;
        }
        return true;
    }
}
