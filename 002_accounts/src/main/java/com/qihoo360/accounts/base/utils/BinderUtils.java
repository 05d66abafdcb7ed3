package com.qihoo360.accounts.base.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * PackageManager调用封装，避免Binder调用失败导致异常
 */
public class BinderUtils {

    /**
     * A failing package manager call (it comes as a RuntimeException, e.g. when the binder died)
     * is reported as NameNotFoundException, the one exception callers handle.
     */
    public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        try {
            return pm.getPackageInfo(packageName, flags);
        } catch (RuntimeException e) {
            PackageManager.NameNotFoundException nnfe = new PackageManager.NameNotFoundException(
                    packageName);
            // The original failure is kept as the cause.
            nnfe.initCause(e);
            throw nnfe;
        }
    }

    /**
     * Never null: an empty list when the package manager call fails.
     */
    public static List<PackageInfo> getInstalledPackages(PackageManager pm, int flags) {
        List<PackageInfo> infos = null;
        try {
            infos = pm.getInstalledPackages(flags);
        } catch (RuntimeException e) {
        }
        // Covers both a failed call and a null return.
        if (infos == null) {
            infos = new ArrayList<PackageInfo>();
        }
        return infos;
    }
}
