package com.qihoo360.accounts.base.utils;

import android.content.Context;
import android.content.pm.ResolveInfo;

import com.qihoo360.accounts.base.common.Constant;

import java.io.File;
import java.io.IOException;

/**
 * 帐号服务的标记文件与数据文件
 * <p>
 * All of them live in the app's files dir. Other packages read a host's flag files there, so the
 * flags are created readable by all.
 */
public class ServiceFileUtils {

    public static String getPath(Context context) {
        return context.getFilesDir().getPath();
    }

    /**
     * Never null; the file may not exist.
     */
    public static File getStopFlagFile(Context context) {
        return new File(getPath(context), Constant.STOP_FLAG_FILE_NAME);
    }

    /**
     * The stop flag of the package that hosts the service.
     */
    public static File getStopFlagFile(Context context, ResolveInfo service) {
        return new File(getHostPath(context, service), Constant.STOP_FLAG_FILE_NAME);
    }

    /**
     * The in-use flag of the package that hosts the service.
     */
    public static File getInuseFlagFile(Context context, ResolveInfo service) {
        return new File(getHostPath(context, service), Constant.INUSE_FLAG_FILE_NAME);
    }

    public static void initStopFlagFile(Context context) {
        createFlagFile(getStopFlagFile(context));
    }

    /**
     * Created once; its modification time tells when the service was first used.
     */
    public static void initInuseFlagFile(Context context) {
        File f = new File(getPath(context), Constant.INUSE_FLAG_FILE_NAME);
        // Skipped when present, so the modification time keeps the first use.
        if (!f.exists()) {
            createFlagFile(f);
        }
    }

    public static void deleteStopFlagFile(Context context) {
        // delete returns false when the file is absent; the result is ignored.
        getStopFlagFile(context).delete();
    }

    public static void deleteInuseFlagFile(Context context) {
        new File(getPath(context), Constant.INUSE_FLAG_FILE_NAME).delete();
    }

    public static void deleteAccountsFile(Context context) {
        // Each file is removed on its own; a missing one does not stop the other.
        new File(getPath(context), Constant.DATABASE_FILE_NAME).delete();
        new File(getPath(context), Constant.TEMP_DATABASE_FILE_NAME).delete();
    }

    /**
     * The own package's files dir comes from the context; another package's is built from its data
     * dir.
     */
    private static String getHostPath(Context context, ResolveInfo service) {
        if (context.getPackageName().equals(service.serviceInfo.packageName)) {
            return getPath(context);
        }
        // Relies on the host keeping its files in the platform's default files folder under its
        // data dir.
        return service.serviceInfo.applicationInfo.dataDir + "/files";
    }

    private static void createFlagFile(File f) {
        try {
            // createNewFile leaves an existing file as it is and returns false; the readable flag
            // is still set.
            f.createNewFile();
            // ownerOnly false makes the file readable by all, so other packages can see the flag.
            // An IOException leaves the flag missing.
            f.setReadable(true, false);
        } catch (IOException e) {
        }
    }
}
