package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.Locale;

/**
 * Device facts sent with requests and statistics. Every method copes with a null Context.
 */
public class SystemUtils {
    private static final String TAG = "SystemUtils";

    public static String getDeviceType() {
        // A fixed value, sent as the clientype parameter.
        return "android";
    }

    /**
     * The telephony device id, or ANDROID_ID where the platform refuses it; "" without Context.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        if (null == context) {
            return "";
        }
        String devid = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw without the phone-state permission. The catch lets control
            // fall through to ANDROID_ID.
            devid = null != tm ? tm.getDeviceId() : null;
        } catch (Throwable t) {
            LOG.w(TAG, "get telephony device id failed(Throwable): " + t.getMessage());
        }
        if (TextUtils.isEmpty(devid)) {
            // ANDROID_ID can still be null, and that becomes "", so the devid parameter is
            // dropped.
            devid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return null == devid ? "" : devid;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * "wifi", "mobile", ... as the active network names its type; "" when offline or unknown.
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        if (null == context) {
            return "";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = null != cm ? cm.getActiveNetworkInfo() : null;
            if (null != info && null != info.getTypeName()) {
                // Locale.US keeps the lower-casing stable, so "WIFI" becomes "wifi" even under a
                // Turkish locale, where "I" would otherwise lower to a dotless i.
                return info.getTypeName().toLowerCase(Locale.US);
            }
        } catch (Throwable t) {
            LOG.w(TAG, "get network type failed(Throwable): " + t.getMessage());
        }
        return "";
    }

    /**
     * The app's external cache directory, else its internal one; null without Context.
     */
    public static String getExtCacheDirectory() {
        Context context = ContextUtils.getContext();
        if (null == context) {
            return null;
        }
        // getExternalCacheDir is null when external storage is unavailable, and then the internal
        // cache is used.
        File dir = context.getExternalCacheDir();
        if (null == dir) {
            dir = context.getCacheDir();
        }
        return null == dir ? null : dir.getAbsolutePath();
    }

    /**
     * The SIM in the default slot, or null when there is none or it can't be read.
     */
    @SuppressWarnings("deprecation")
    public static SimInfo getDefaultSimInfo(Context context) {
        if (null == context) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Only a SIM in the ready state is read. Absent, locked or not-ready states give null.
            if (null == tm || TelephonyManager.SIM_STATE_READY != tm.getSimState()) {
                return null;
            }
            // Either value may be null when the platform withholds it, and the SimInfo is returned
            // regardless.
            return new SimInfo(tm.getSimSerialNumber(), tm.getSubscriberId());
        } catch (Throwable t) {
            LOG.w(TAG, "get default sim info failed(Throwable): " + t.getMessage());
            return null;
        }
    }

    /**
     * Holds the values as they were read. Either one may be null.
     */
    public static class SimInfo {
        private String ccid = null;
        private String imsi = null;

        public SimInfo(String ccid, String imsi) {
            this.ccid = ccid;
            this.imsi = imsi;
        }

        public String getCCID() {
            return ccid;
        }

        public String getIMSI() {
            return imsi;
        }
    }
}
