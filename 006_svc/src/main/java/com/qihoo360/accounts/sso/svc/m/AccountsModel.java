/*
 * Keeps the in-memory list of signed-in accounts and the app packages holding each one, mirrors
 * every change to an encrypted file through JsonStore, and announces it with a broadcast.
 * Construction loads the file and, only if that yields nothing, seeds the list from the host
 * callback's saved accounts, all credited to the host package. Each public method is synchronized
 * and follows the same order: change mAccounts through a *Locked helper, rewrite the whole list
 * with storeAccountsLocked, then broadcast. Removing an account also drops the host's saved copy,
 * and updating one refreshes that copy only if the host already holds it.
 */
package com.qihoo360.accounts.sso.svc.m;

import android.content.Context;
import android.content.Intent;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.base.common.Constant;
import com.qihoo360.accounts.sso.svc.QihooServiceController;

import java.util.ArrayList;

/**
 * 管理全体账号, 包括读/写磁盘
 */
public class AccountsModel {

    private static final String TAG = "ACCOUNT.AccountsModel";

    private final Context mContext;
    /**
     * One entry per distinct account, since JsonAccount equality compares only the wrapped
     * account; an entry is deleted once its last holding package is removed.
     */
    private final ArrayList<JsonAccount> mAccounts = new ArrayList<JsonAccount>();

    public AccountsModel(Context context) {
        mContext = context;

        // Load Database
        JsonStore.loadAccounts(mContext, mAccounts);

        // merge callback accounts to cache
        if (mAccounts.size() <= 0) {
            // get callback accounts
            QihooAccount[] callbackAccounts = null;
            // Any error from the host callback is swallowed, leaving callbackAccounts null so
            // nothing is seeded.
            try {
                if(QihooServiceController.sServiceHostCallback != null) {
                    callbackAccounts = QihooServiceController.sServiceHostCallback.getSavedAccounts(mContext);
                }
            } catch (Throwable t) {

            }

            // Inserts skip accounts already listed, so duplicates in the callback array collapse
            // to one entry; the file is written once after the loop.
            if (callbackAccounts != null && callbackAccounts.length > 0) {
                String hostPkg = mContext.getPackageName();
                // insert
                for (int i=0; i<callbackAccounts.length; i++) {
                    this.insertAccountIntoCacheLocked(callbackAccounts[i], hostPkg);
                }

                // write Database
                this.storeAccountsLocked();
            }
        }
    }

    /**
     * Index i fills slot i despite the reverse loop, so the result keeps list order. mOwned is set
     * on a new object, so this per-caller flag never reaches the cached account; an empty
     * packageName gives false for all, since lookup rejects empty names.
     */
    public synchronized QihooAccount[] getAccounts(String packageName) {
        // return accounts
        QihooAccount[] array = new QihooAccount[mAccounts.size()];
        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);

            QihooAccount account = new QihooAccount(acc.getAccount());
            account.mOwned = acc.lookup(packageName);

            array[i] = account;
        }
        return array;
    }

    /**
     * Returns false only for a null account; otherwise it always stores and broadcasts, with
     * reason ADDED for a new account and UPDATED when the account existed and packageName joined
     * its holders.
     */
    public synchronized boolean attachAccount(QihooAccount account, String packageName) {
        boolean added;

        if (account == null) {
            return false;
        }

        if (!lookupAccountCacheLocked(account)) {
            // We don't have this account. Add
            insertAccountIntoCacheLocked(account, packageName);

            added = true;
        } else {
            // We have this account. Update
            updateAccountFromCacheLocked(account, packageName);
            // The host copy is rewritten only if the host already saved this account; a newly
            // added account is not backed up here.
            updateBackupAccount(account);

            added = false;
        }

        storeAccountsLocked();
        sendAccountsChangedBroadcast(added ? Constant.REASON_ACCOUNTS_UPDATE_ADDED
                : Constant.REASON_ACCOUNTS_UPDATE_UPDATED, account.hashCode());
        return true;
    }

    /**
     * Succeeds only when the account exists and packageName is one of its holders; dropping the
     * last holder deletes the account, which the broadcast reports as REMOVED instead of UPDATED.
     */
    public synchronized boolean detachAccount(QihooAccount account, String packageName) {
        if (account == null) {
            return false;
        }

        if (!lookupAccountCacheLocked(account, packageName)) {
            return false;
        }

        // The size comparison tells whether the entry itself was deleted, because the helper's
        // result only says the account was found.
        final int oldAccountsCount = mAccounts.size();
        removeAccountRefFromCacheLocked(account, packageName);
        final int newAccountsCount = mAccounts.size();
        final boolean accountsRemoved = newAccountsCount != oldAccountsCount;

        storeAccountsLocked();
        sendAccountsChangedBroadcast(accountsRemoved ? Constant.REASON_ACCOUNTS_UPDATE_REMOVED
                : Constant.REASON_ACCOUNTS_UPDATE_UPDATED, account.hashCode());
        return true;
    }

    /**
     * Strips packageName from every account and deletes accounts left with no holder. The file is
     * written only if packageName held at least one account; the REMOVED broadcast carries hash 0
     * because no single account identifies the change.
     */
    public synchronized boolean detachAccount(String packageName) {
        final int oldAccountsCount = mAccounts.size();

        boolean rc = removeAccountRefFromCacheLocked(packageName);

        final int newAccountsCount = mAccounts.size();
        final boolean accountsRemoved = newAccountsCount != oldAccountsCount;

        if (!rc) {
            return false;
        }

        storeAccountsLocked();
        if (accountsRemoved) {
            sendAccountsChangedBroadcast(Constant.REASON_ACCOUNTS_UPDATE_REMOVED, 0);
        }
        return true;
    }

    /**
     * Deletes the account whatever packages hold it; the host copy is cleared only after the local
     * file has been rewritten.
     */
    public synchronized boolean removeAccount(QihooAccount account) {
        // Check Parameter
        if (account == null) {
            return false;
        }

        if (!lookupAccountCacheLocked(account)) {
            return false;
        }

        boolean rc = removeAccountFromCacheLocked(account);
        if (!rc) {
            return false;
        }

        // Write Database
        storeAccountsLocked();

        this.removeFromBackup(account);

        sendAccountsChangedBroadcast(Constant.REASON_ACCOUNTS_UPDATE_REMOVED, account.hashCode());
        return true;
    }

    /**
     * A repeated key replaces its old value, and beyond 64 keys the least recently used one is
     * dropped (see JsonAccount.addUserData). A null or unknown account does nothing and sends no
     * broadcast.
     */
    public synchronized void setUserData(QihooAccount account, String key, String value) {
        if (account == null) {
            return;
        }

        JsonAccount jAccount = lookupAccountCacheLooked(account);
        if (jAccount == null) {
            return;
        }

        jAccount.addUserData(key, value);

        storeAccountsLocked();

        sendAccountsChangedBroadcast(Constant.REASON_ACCOUNTS_UPDATE_USERDATA_UPDATE, account.hashCode());
    }

    /**
     * Reading refreshes the entry's timestamp so it becomes the newest for eviction, but that
     * change stays in memory until a later write stores the list.
     */
    public synchronized String getUserData(QihooAccount account, String key) {
        if (account == null) {
            return null;
        }

        JsonAccount jAccount = lookupAccountCacheLooked(account);
        if (jAccount == null) {
            return null;
        }

        return jAccount.getUserData(key);
    }

    /**
     * Matching relies on JsonAccount.equals accepting a QihooAccount. These helpers run from the
     * synchronized public methods and from the constructor.
     */
    private final boolean lookupAccountCacheLocked(QihooAccount account) {
        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);
            if (acc.equals(account)) {
                return true;
            }
        }

        return false;
    }

    private final boolean lookupAccountCacheLocked(QihooAccount account, String packageName) {
        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);
            if (acc.equals(account) && acc.lookup(packageName)) {
                return true;
            }
        }

        return false;
    }

    private final JsonAccount lookupAccountCacheLooked(QihooAccount account) {
        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);
            if (acc.equals(account)) {
                return acc;
            }
        }

        return null;
    }

    /**
     * 添加账号，已有的账号不会再追加
     */
    private final void insertAccountIntoCacheLocked(QihooAccount account, String packageName) {
        // An existing account is left untouched, holders included, which is why attachAccount uses
        // updateAccountFromCacheLocked for known accounts.
        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);
            if (acc.equals(account)) {
                return; // already exist
            }
        }

        JsonAccount acc = new JsonAccount(account, packageName);
        mAccounts.add(acc);
    }

    /**
     * 更新账号
     */
    private final boolean updateAccountFromCacheLocked(QihooAccount account, String packageName) {
        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);
            if (acc.equals(account)) {
                acc.update(account);
                acc.add(packageName);
                return true;
            }
        }
        return false;
    }

    /**
     * 从缓存中删除某账号
     */
    private final boolean removeAccountFromCacheLocked(QihooAccount account) {
        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);
            if (acc.equals(account)) {
                mAccounts.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * 删除某应用持有的指定账号
     */
    private final boolean removeAccountRefFromCacheLocked(QihooAccount account, String packageName) {
        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);
            if (acc.equals(account)) {
                acc.remove(packageName);
                if (acc.getPackages() <= 0) {
                    mAccounts.remove(i);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 删除某应用所有
     */
    private final boolean removeAccountRefFromCacheLocked(String packageName) {
        // Walking from the end lets remove(i) run without skipping entries. anyRemoved only
        // reports whether packageName was found; entries with no holders are deleted even if this
        // call did not touch them.
        boolean rc, anyRemoved = false;
        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);
            rc = acc.remove(packageName);
            if (rc) {
                anyRemoved = true;
            }

            if (acc.getPackages() <= 0) {
                mAccounts.remove(i);
            }
        }
        return anyRemoved;
    }

    private final void storeAccountsLocked() {
        JsonStore.storeAccounts(mContext, mAccounts);
    }

    /**
     * Receivers read the reason code under "reason" and the changed account's hashCode under
     * "key_accounts_changed_account"; zero is sent when no single account applies.
     */
    private final void sendAccountsChangedBroadcast(int reason, int changedAccountHashcode) {
        Intent i = new Intent("com.qihoo360.accounts.action.ACCOUNTS_UPDATED");
        i.putExtra("reason", reason);
        i.putExtra("key_accounts_changed_account", changedAccountHashcode);

        mContext.sendBroadcast(i);
    }

    /**
     * Does nothing without a registered callback, and calls removeAccount only for accounts the
     * host reports as saved.
     */
    private void removeFromBackup(QihooAccount account) {
        if(QihooServiceController.sServiceHostCallback == null) {
            return ;
        }

        if(QihooServiceController.sServiceHostCallback.isAccountSaved(mContext, account)) {
            QihooServiceController.sServiceHostCallback.removeAccount(mContext, account);
        }
    }

    private void updateBackupAccount(QihooAccount account) {
        if(QihooServiceController.sServiceHostCallback == null) {
            return ;
        }

        // add account backup
        if(QihooServiceController.sServiceHostCallback.isAccountSaved(mContext, account)) {
            QihooServiceController.sServiceHostCallback.addAccount(mContext, account);
        }
    }
}
