/*
 * Reads device and app details and keeps them in static fields so later calls skip the system
 * lookups. The device ID tries the telephony ID, then the app uid, then the Wi-Fi MAC address, and
 * is stored only as the result of MD5Util.getMD5code. The last three methods compare
 * Build.MANUFACTURER and Build.MODEL with fixed strings.
 */
package com.qihoo360.accounts.base.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * @description 获取设备信息帮助类
 *
 */
public class DeviceUtils {

    public static String sVersion;
    public static String sAppName;

    /**
     * Caches the package version name in a public static field; while that value is null or empty,
     * the lookup repeats on every call.
     */
    public final static String getAppVersion(Context context) {
        if (TextUtils.isEmpty(sVersion)) {
            sVersion = PackageUtils.getPackageVersionName(context, context.getPackageName());
        }
        return sVersion;
    }

    public final static String getAppName(Context context) {
        if (TextUtils.isEmpty(sAppName)) {
            sAppName = PackageUtils.getPackageAppName(context, context.getPackageName());
        }
        return sAppName;
    }

    /**
     * 缓存的设备 ID
     */
    private static String sDEVID = null;

    public static String getDeviceId(Context ctx) {
        // An empty result is stored as "" but still counts as unset here, so a device with no
        // usable ID redoes the lookups on every call.
        if (sDEVID == null || "".equals(sDEVID)) {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String devid = null;
            try {
                // The uid fallback runs only when this call throws; a null return skips it and
                // goes straight to the Wi-Fi step below.
                devid = tm.getDeviceId();
            } catch (Throwable tr) {
                try {
                    // 获取不到则取应用程序标识符
                    devid = Integer.toString(ctx.getApplicationInfo().uid);
                } catch (Throwable e) {
                }
            }

            if (TextUtils.isEmpty(devid)) {
                WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wm.getConnectionInfo();
                if (info != null) {
                    devid = info.getMacAddress();
                }
            }

            if (TextUtils.isEmpty(devid)) {
                devid = "";
            } else {
                devid = MD5Util.getMD5code(devid);
            }
            sDEVID = devid;
        }
        return sDEVID;
    }



    /**
     * Case-sensitive checks: here MODEL must contain the text, while the two methods below require
     * exact MANUFACTURER and MODEL matches.
     */
    public static boolean isDeovoV5() {
        return Build.MODEL.contains("deovo v5");
    }

    public static boolean isBOVO() {
        return Build.MANUFACTURER.equals("bovo") && Build.MODEL.equals("s-f16");
    }

    public static boolean isXT702() {
        return Build.MANUFACTURER.equals("motorola") && Build.MODEL.equals("XT702");
    }
}
