/*
 * Decides whether the account service runs, and holds its runtime state. If a stop-flag file
 * exists at creation, nothing is initialized. Binds are refused with null while that file exists
 * or while the intent's sdk_version extra is below 1. Initialization calls initInuseFlagFile,
 * builds the accounts model and the binder around it, and registers for package events; release
 * unregisters and closes the binder. mInitialized keeps either step from running twice, and a
 * removed-package event detaches that package from the model.
 */
package com.qihoo360.accounts.sso.svc.impl;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo360.accounts.base.utils.PmEventReceiver;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;
import com.qihoo360.accounts.sso.svc.m.AccountsModel;

import java.io.File;

public class AccountServiceImplement {

    private static final String TAG = "ACCOUNT.AccountServiceImplement";

    private final Context mContext;

    private QihooServiceManagerService mBinder;

    private AccountsModel mModel;

    private boolean mInitialized;

    public AccountServiceImplement(Context context) {
        mContext = context;
    }

    public void onCreate() {

        final File flagFile = ServiceFileUtils.getStopFlagFile(mContext);
        if ((null == flagFile) || !flagFile.exists()) {

            if (!mInitialized) {

                mInitialized = true;

                doInitialize();
            }
        }
    }

    public void onDestroy() {

        if (mInitialized) {

            mInitialized = false;

            doRelease();
        }
    }

    public IBinder onBind(Intent intent) {

        if (null == intent) {
            return null;
        }

        final File flagFile = ServiceFileUtils.getStopFlagFile(mContext);
        if ((null != flagFile) && flagFile.exists()) {

            return null;

        } else {

            final int ver = intent.getIntExtra("sdk_version", 0);
            if (ver < 1) {

                return null;
            }

            // mBinder stays null when onCreate skipped initialization because the stop file
            // existed, so a later bind gets null even if the file is gone by then.
            return mBinder;
        }
    }

    private final void doInitialize() {

        ServiceFileUtils.initInuseFlagFile(mContext);
        mModel = new AccountsModel(mContext);
        mBinder = new QihooServiceManagerService(mContext, mModel);

        mPmEventReceiver.registerReceiver(mContext);
    }

    private final void doRelease() {

        mPmEventReceiver.unregisterReceiver(mContext);

        mBinder.close();
    }

    private final PmEventReceiver.IPmEventListener mPmEventListener = new PmEventReceiver.IPmEventListener() {

        @Override
        public void onPackageEvent(final int event, final String pkgName) {

            handlePackageEvent(event, pkgName);
        }

    };

    /**
     * Java initializes fields in text order, so mPmEventListener must stay declared above this
     * line or a null listener would be passed in.
     */
    private final PmEventReceiver mPmEventReceiver = new PmEventReceiver(mPmEventListener);

    private final void handlePackageEvent(final int event, final String pkgName) {

        // 3: package removed
        if (event == 3) {

            mModel.detachAccount(pkgName);
        }
    }

}
