package com.qihoo360.accounts;

import android.os.Bundle;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.IQihooAmResponse;

/**
 * 帐号服务接口.
 */
interface IQihooAccountManager {

    void authClient(String packageName, IQihooAmResponse response);

    QihooAccount[] getAccounts(String packageName, IQihooAmResponse response);

    void addAccount(in Bundle optionsIn, String packageName, IQihooAmResponse response);

    void removeAccount(in QihooAccount account, String packageName, IQihooAmResponse response);

    boolean attachAccount(in QihooAccount account, String packageName, IQihooAmResponse response);

    boolean detachAccount(in QihooAccount account, String packageName, IQihooAmResponse response);

    String getUserData(in QihooAccount account, String key, String packageName, IQihooAmResponse response);

    void setUserData(in QihooAccount account, String key, String value, String packageName,
            IQihooAmResponse response);
}
