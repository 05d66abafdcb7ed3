package com.qihoo360.accounts.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用包信息工具类
 */
public class PackageUtils {

    /**
     * The package's versionName, or null if the package is unknown.
     */
    public static String getPackageVersionName(Context context, String packageName) {
        try {
            // Flags 0 are enough for versionName, and a failed binder call also ends as null here.
            PackageInfo pi = BinderUtils.getPackageInfo(context.getPackageManager(), packageName, 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The package's application label, or null if the package is unknown.
     */
    public static String getPackageAppName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            CharSequence label = pm.getApplicationLabel(ai);
            // A null label gives null instead of throwing.
            return label != null ? label.toString() : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
