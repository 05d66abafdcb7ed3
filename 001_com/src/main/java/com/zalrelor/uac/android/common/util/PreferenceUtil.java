/*
 * Keeps one lazily created instance whose SharedPreferences handle is set by init. Until then,
 * getInt logs and returns the default, and putInt logs and drops the value.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own shared preferences (window position, transparency). Until init is called reads
 * give the default and writes are dropped.
 */
public class PreferenceUtil {
    private static final String TAG = "PreferenceUtil";
    private static final String NAME = "uac_preferences";
    private static PreferenceUtil instance = null;
    private SharedPreferences preferences = null;

    private PreferenceUtil() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized PreferenceUtil getInstance() {
        if (null == instance) {
            instance = new PreferenceUtil();
        }
        return instance;
    }

    /**
     * Uses the application context so the handle holds no Activity. A null context leaves any
     * earlier handle in place, and a later call replaces it.
     */
    public void init(Context context) {
        if (null != context) {
            preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
    }

    public int getInt(String key, int defaultValue) {
        if (null == preferences) {
            LOG.w(TAG, "[key:" + key + "] get int before init");
            return defaultValue;
        }
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        if (null == preferences) {
            LOG.w(TAG, "[key:" + key + "] put int before init");
            return;
        }
        // commit writes synchronously on the calling thread.
        preferences.edit().putInt(key, value).commit();
    }
}
