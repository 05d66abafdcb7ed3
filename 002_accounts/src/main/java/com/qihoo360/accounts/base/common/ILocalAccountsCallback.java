/*
 * Storage contract for saved accounts, each call taking the Context used to reach storage;
 * DefaultLocalAccounts implements it with SharedPreferences.
 */
package com.qihoo360.accounts.base.common;

import android.content.Context;

import com.qihoo360.accounts.QihooAccount;

/**
 * Accounts管理器回调.
 */
public interface ILocalAccountsCallback {

    QihooAccount[] getSavedAccounts(Context context);

    void addAccount(Context context, QihooAccount account);

    void removeAccount(Context context, QihooAccount account);

    boolean isAccountSaved(Context context, QihooAccount account);
}
