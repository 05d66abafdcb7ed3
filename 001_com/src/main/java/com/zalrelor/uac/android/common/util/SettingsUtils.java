/*
 * Wraps reads and writes of Settings.System strings, checking the context and name first and
 * catching every Throwable, so callers get a boolean or a value and never an exception.
 */
package com.zalrelor.uac.android.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * Settings util...
 */
public class SettingsUtils{

    private static final String TAG = "SettingsUtils";


    /**
     * A null value is stored as "". A write that throws, for example one refused for lack of
     * permission, returns false.
     */
    public static boolean putString(Context context, String name, String value){
        boolean result = false;
        if(null == context || empty(name)){
            LOG.w(TAG, "[name:"+name+"][value:"+value+"] put string failed(illegal paramter)");
            return result;
        }
        try{
            value = (null == value)?"":value;
            ContentResolver resolver = context.getContentResolver();
            result = Settings.System.putString(resolver, name, value);
        }catch (Throwable e) {
            LOG.w(TAG, "[name:"+name+"][value:"+value+"] put string failed(Throwable): "+e.getMessage());
        }
        return result;
    }

    /**
     * Invalid arguments return "", not defaultValue. A successful read replaces defaultValue even
     * when the setting is missing and yields null, so defaultValue is returned only when the read
     * throws.
     */
    public static String getString(Context context, String name, String defaultValue){
        String value = defaultValue;
        if(null == context || empty(name)){
            LOG.w(TAG, "[name:"+name+"][defaultValue:"+defaultValue+"] get string failed(illegal paramter)");
            return "";
        }
        try{
            ContentResolver resolver = context.getContentResolver();
            value = Settings.System.getString(resolver, name);
        }catch (Throwable e) {
            LOG.w(TAG, "[name:"+name+"][defaultValue:"+defaultValue+"] put string failed(Throwable): "+e.getMessage());
        }
        return value;
    }

    private static boolean empty(String s){
        return null == s || s.length() <= 0;
    }

}
