/*
 * Answers questions about the device: reads system properties and vendor parameters through
 * reflection on classes that are not public API, checks the manufacturer and a fingerprint feature
 * flag, and asks PackageManager about installed packages, activities and intent handlers.
 * Reflection failures are logged and turned into null or into the caller's default.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.List;

public class SystemPropertiesUtil {

    private static final String TAG = "SystemPropertiesUtil";

    private static final String TAG_YULONG = "yulong";

    private static final String TAG_COOLPAD = "coolpad";

    private static final String TAG_IVVI = "IVVI";

    /**
     * get a system property by java reflect!
     */
    public static Object get(Object... parameter) {
        Object value = null;
        try {
            Class mSystemProperties = Class.forName("android.os.SystemProperties");
            Method mMethod = mSystemProperties.getMethod("get", String.class);
            value = mMethod.invoke(null, parameter);
        } catch (Throwable e) {
            LOG.e(TAG, "get android.os.SystemProperties parameter : " + parameter + " (Throwable): ", e);
            return null;
        }
        return value;
    }

    public static String getYLParam(String key, String defaultValue) {
        String value = defaultValue;
        try{
            Class<?> clazz = Class.forName("com.yulong.android.server.systeminterface.util.SystemUtil");
            Method method = clazz.getMethod("getYLParam", String.class);
            // The static method is invoked with a null receiver. A null result replaces
            // defaultValue, which is returned only when the reflection throws.
            value = (String)method.invoke(null, key);
        }catch(Throwable t){
            LOG.e(TAG, "[key:"+key+"][default:"+defaultValue+"] get ylparam failed(Throwable)"+t);
        }
        return value;
    }

    public static boolean isTheftMode() {
        String value = getYLParam("GUARD", "");
        LOG.d(TAG, "get guard param: " + value);
        // Only the first character counts: "1..." or "2..." means theft mode, so "10" gives true
        // while "0", "" or null give false.
        return (null != value && (value.startsWith("1") || value.startsWith("2")));
    }

    /**
     * APK installed?
     */
    public static boolean isAPKInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // A package that is absent makes getPackageInfo throw, and a null context fails inside
            // the same try, so both end as false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Throwable e) {
            packageInfo = null;
            LOG.w(TAG, " [packageName :" + packageName + "] isAPKInstalled error (Throwable)" + e);
        }
        if (packageInfo == null) {
            LOG.w(TAG, "[packageName :" + packageName + "] isAPKInstalled not installed");
            return false;
        } else {
            LOG.w(TAG, "[packageName :" + packageName + "] isAPKInstalled installed");
            return true;
        }

    }

    /**
     * is 360OS?
     *
     * @return Boolean
     */
    public static boolean is360OS() {
        String mOS = (String) get("ro.build.uiversion");
        // A null or empty property gives false; any value that contains "360" anywhere gives true.
        return !TextUtils.isEmpty(mOS) && mOS.contains("360");
    }

    /**
     * is zalrelorOS?
     */
    public static boolean isZalreLorOS() {
        String phoneTAG = Build.MANUFACTURER;

        // Build.MANUFACTURER is compared without regard to case against the three fixed names.
        return (phoneTAG.equalsIgnoreCase(TAG_YULONG) || phoneTAG.equalsIgnoreCase(TAG_COOLPAD) || (phoneTAG.equalsIgnoreCase(TAG_IVVI)));
    }

    /**
     * is support fingerEnable?
     */
    public static boolean isSupprotFingerEnable() {
        // Queries the flag afresh on each call, unlike the value cached in
        // Feature.IS_SUPPORT_FINGER_PRINT.
        return Feature.getBooleanValue(Feature.IS_SUPPORT_FINGERPRINTS);
    }

    /**
     * is fingerEnable?
     */
    public static boolean isFingerEnable() {
        String fingerUnlock = (String) get("persist.yulong.fp.unlock");
        // Only the exact value "1" counts as enabled; an unset property or a failed read gives
        // false.
        return com.zalrelor.uac.android.common.util.TextUtils.equal(fingerUnlock, "1");
    }

    /**
     * is action has listening app?
     */
    public static boolean isActionInstalled(Context context, String action) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY counts only activities whose filters include CATEGORY_DEFAULT, so a
        // handler without that category is not found.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * is the activity installed?
     */
    public static boolean isActivityInstalled(Context context, String pkgName, String activityName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent();
        // An explicit component intent, so the result is true only when that exact activity
        // resolves.
        intent.setClassName(pkgName, activityName);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

}
