/*
 * Keeps accounts in a SharedPreferences file, one entry per account, named by its QID and holding
 * its JSON form encrypted with DES. A single static key serves every instance; it is derived once
 * from the device ID and app UID. The preferences name can differ per instance through setSpName.
 * getSavedAccounts and addAccount build the key before use, while removeAccount and isAccountSaved
 * only touch entry names and need no key.
 */
package com.qihoo360.accounts.base.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.base.utils.DesUtil;
import com.qihoo360.accounts.base.utils.DeviceUtils;
import com.qihoo360.accounts.base.utils.MD5Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 保存帐号与加载帐号的默认实现
 *
 */
public class DefaultLocalAccounts implements ILocalAccountsCallback {

    private static final String TAG = "ACCOUNT.LocalAccounts";

    /**
     * Same value as the platform's Context.MODE_MULTI_PROCESS flag, so a file changed by another
     * process is re-read.
     */
    private static final int MODE_MULTI_PROCESS = 0x4;

    private String mSpName = Constant.LOCAL_SP_NAME;

    public DefaultLocalAccounts() {
    }

    /**
     * Call this before the other methods; they only see entries in the named file.
     */
    public void setSpName(String sp) {
        mSpName = sp;
    }

    @Override
    public QihooAccount[] getSavedAccounts(Context context) {
        buildKey(context);

        SharedPreferences sp;
        sp = context.getSharedPreferences(mSpName, MODE_MULTI_PROCESS);

        Map<String, ?> all = sp.getAll();
        if (all == null)
            return null;

        Set<String> keys = all.keySet();
        if (keys == null)
            return null;

        ArrayList<QihooAccount> accounts;
        String str, key;
        accounts = new ArrayList<QihooAccount>();

        QihooAccount acc;
        JSONObject jo;
        for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
            key = iterator.next();
            // Entries that are empty, fail to decrypt, or fail to build a valid account are
            // skipped without error.
            str = all.get(key).toString();
            if (TextUtils.isEmpty(str))
                continue;

            str = DesUtil.decryptDES(str, sKey);
            if (TextUtils.isEmpty(str))
                continue;

            try {
                jo = new JSONObject(str);
                acc = new QihooAccount(jo);
                accounts.add(acc);
            } catch (Throwable t) {
                ;
            }
        }

        // Returns null rather than an empty array when no usable entry is stored.
        if (accounts.size() <= 0)
            return null;

        QihooAccount[] array = new QihooAccount[accounts.size()];
        accounts.toArray(array);

        return array;
    }

    /**
     * 加密密钥.
     */
    private static String sKey = null;

    @Override
    public void addAccount(Context context, QihooAccount account) {
        buildKey(context);

        if (account == null)
            return;
        if (TextUtils.isEmpty(account.mQID))
            return;

        JSONObject jo = account.toJSONObject();
        if (jo == null)
            return;

        String str = jo.toString();
        if (TextUtils.isEmpty(str))
            return;

        str = DesUtil.encryptDES(str, sKey);
        if (TextUtils.isEmpty(str))
            return;

        SharedPreferences sp;
        sp = context.getSharedPreferences(mSpName, MODE_MULTI_PROCESS);

        // The QID is the entry name, so saving an account with an existing QID replaces the
        // earlier entry; commit writes synchronously.
        sp.edit().putString(account.mQID, str).commit();
    }

    @Override
    public void removeAccount(Context context, QihooAccount account) {
        if (account == null)
            return;
        if (TextUtils.isEmpty(account.mQID))
            return;

        SharedPreferences sp;
        sp = context.getSharedPreferences(mSpName, MODE_MULTI_PROCESS);

        sp.edit().remove(account.mQID).commit();
    }

    @Override
    public boolean isAccountSaved(Context context, QihooAccount account) {
        if (account == null)
            return false;

        SharedPreferences sp = context.getSharedPreferences(mSpName, MODE_MULTI_PROCESS);
        return sp.contains(account.mQID);
    }

    private static final void buildKey(Context context) {
        // The key is built once per process and reused afterwards, even when a different Context
        // is passed.
        if (!TextUtils.isEmpty(sKey))
            return;

        String devID = DeviceUtils.getDeviceId(context);
        int uid = context.getApplicationInfo().uid;
        // The first 8 characters of the digest string become the key; the fixed fallback is used
        // only if the digest is shorter than that.
        String md5 = MD5Util.getMD5code("" + devID + uid);
        if (md5.length() >= 8)
            sKey = md5.substring(0, 8);
        else
            sKey = "qihoo360";
    }
}
