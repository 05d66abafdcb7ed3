/*
 * Reads and writes the whole account list as one JSON array, encrypted with DesUtil under a key
 * derived once per process from the device id and the app's uid. storeAccounts serialises every
 * JsonAccount, encrypts the text and replaces the file by writing a temporary file and renaming
 * it. loadAccounts reverses these steps and appends the decoded entries to the caller's list. Any
 * failure while loading leaves that list unchanged.
 */
package com.qihoo360.accounts.sso.svc.m;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.qihoo360.accounts.base.utils.BinderUtils;
import com.qihoo360.accounts.base.utils.DesUtil;
import com.qihoo360.accounts.base.utils.DeviceUtils;
import com.qihoo360.accounts.base.utils.MD5Util;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账号数据的加密读写
 */
class JsonStore {
    private static final String TAG = "ACCOUNT.JsonStore";

    /**
     * Cached for the life of the process; buildKey fills it on the first load or store and returns
     * early afterwards.
     */
    private static String sKey;

    public static void loadAccounts(Context context, ArrayList<JsonAccount> accounts) {
        buildKey(context);

        String content = fromFile(context);
        if (TextUtils.isEmpty(content)) {
            return;
        }

        content = DesUtil.decryptDES(content, sKey);

        if (TextUtils.isEmpty(content)) {
            return;
        }

        JSONArray ja = null;
        try {
            ja = new JSONArray(content);
        } catch (Throwable t) {
        }

        if (ja == null || ja.length() <= 0) {
            return;
        }

        // Installed packages are fetched so JsonAccount can drop holders no longer installed under
        // the same uid.
        List<PackageInfo> infos = BinderUtils.getInstalledPackages(context.getPackageManager(), 0);

        fromJSON(accounts, infos, ja);
    }

    public static final void storeAccounts(Context context, ArrayList<JsonAccount> accounts) {
        buildKey(context);

        JSONArray ja = toJSON(context, accounts);

        // An empty list still serialises to non-empty array text, so removing the last account
        // rewrites the file instead of leaving old accounts on disk.
        String plain = ja.toString();
        if (TextUtils.isEmpty(plain)) {
            return;
        }

        // *Security*
        String encoded = DesUtil.encryptDES(plain, sKey);

        if (TextUtils.isEmpty(encoded)) {
            return;
        }

        toFile(context, encoded);
    }

    private static final void toFile(Context context, String content) {
        // Create New File
        String tempName = "qihoo360_accounts_db.new";
        File fNew = new File(ServiceFileUtils.getPath(context) + "/" + tempName);
        if (fNew.exists()) {
            fNew.delete();
        }

        context.deleteFile(tempName);

        OutputStream os = null;
        try {
            os = context.openFileOutput(tempName, Context.MODE_PRIVATE);
            os.write(content.getBytes("UTF-8"));
        } catch (Throwable t) {
            // Returning here skips the rename, so a failed write leaves the existing main file as
            // the current data.
            return; // keep the old database
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Throwable t) {
                }
            }
        }

        if (!fNew.exists()) {
            return;
        }

        // Rename

        File f = new File(ServiceFileUtils.getPath(context) + "/" + "qihoo360_accounts_db.dat");
        // Between this delete and the rename only the temporary file exists; fromFile falls back
        // to it when the main file is missing, so the new data can still be read.
        if (f.exists()) {
            f.delete();
        }

        fNew.renameTo(f);
    }

    /**
     * Prefers the main file and falls back to the temporary one, opening either by bare name
     * through openFileInput. Returns null when neither exists or reading fails, which loadAccounts
     * treats as no data.
     */
    private static final String fromFile(Context context) {
        File f = new File(ServiceFileUtils.getPath(context) + "/" + "qihoo360_accounts_db.dat");
        if (!f.exists()) {
            f = new File(ServiceFileUtils.getPath(context) + "/" + "qihoo360_accounts_db.new");
            if (!f.exists()) {
                return null;
            }
        }

        InputStream is = null;
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            is = context.openFileInput(f.getName());
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (Throwable t) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable t) {
                }
            }
        }
        return writer.toString();
    }

    private static final JSONArray toJSON(Context context, ArrayList<JsonAccount> accounts) {
        JSONArray ja = new JSONArray();

        if (accounts != null) {
            List<PackageInfo> infos = BinderUtils.getInstalledPackages(context.getPackageManager(), 0);

            for (int i = 0; i < accounts.size(); i++) {
                JsonAccount acc = accounts.get(i);
                ja.put(acc.buildJSON(infos));
            }
        }

        return ja;
    }

    private static final void fromJSON(ArrayList<JsonAccount> accounts, List<PackageInfo> infos, JSONArray ja) {
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.optJSONObject(i);
            if (jo == null) {
                continue;
            }

            JsonAccount acc = new JsonAccount(infos, jo);
            // An account whose holders all failed the installed-package check is not loaded at
            // all.
            if (acc.getPackages() > 0) {
                accounts.add(acc);
            }
        }
    }

    /**
     * The key is the first eight characters of MD5Util's digest of the device id followed by the
     * uid; for example, device id "abc" with uid 10057 hashes "abc10057". A shorter digest falls
     * back to a fixed literal key.
     */
    private static final void buildKey(Context context) {
        if (!TextUtils.isEmpty(sKey)) {
            return; // only build once
        }

        String devID = DeviceUtils.getDeviceId(context);
        int uid = context.getApplicationInfo().uid;

        String md5 = MD5Util.getMD5code("" + devID + uid);
        if (md5.length() >= 8) {
            sKey = md5.substring(0, 8);
        } else {
            sKey = "qihoo360";
        }
    }
}
