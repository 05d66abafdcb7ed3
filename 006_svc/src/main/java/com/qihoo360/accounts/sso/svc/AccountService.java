/*
 * Android service whose lifecycle is handed entirely to an AccountServiceImplement. onCreate
 * builds and starts the delegate before calling the superclass, onDestroy stops it, and onBind
 * returns whatever binder the delegate gives, which may be null.
 */
package com.qihoo360.accounts.sso.svc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo360.accounts.sso.svc.impl.AccountServiceImplement;

public class AccountService extends Service {

    private static final String TAG = "ACCOUNT.AccountService";

    private AccountServiceImplement mImplement;

    @Override
    public void onCreate() {

        mImplement = new AccountServiceImplement(this);
        mImplement.onCreate();

        super.onCreate();
    }

    @Override
    public void onDestroy() {

        mImplement.onDestroy();

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {

        return mImplement.onBind(intent);
    }

}
