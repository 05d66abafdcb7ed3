/*
 * Turns system package broadcasts into one of three event codes, passed with the package name to a
 * single listener. registerReceiver must be called before any event arrives; unregisterReceiver
 * undoes it and tolerates a receiver that isn't registered.
 */
package com.qihoo360.accounts.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * 应用安装、更新、卸载事件监听
 * <p>
 * Events: 1 added, 2 replaced (updated), 3 removed. An update also sends ADDED and REMOVED with
 * EXTRA_REPLACING; those are left out, so an update gives only event 2.
 */
public class PmEventReceiver extends BroadcastReceiver {

    public interface IPmEventListener {
        /**
         * Called on the thread that delivers the broadcast, the main thread here, as no handler is
         * given at registration.
         */
        void onPackageEvent(int event, String pkgName);
    }

    private static final int EVENT_PACKAGE_ADDED = 1;

    private static final int EVENT_PACKAGE_REPLACED = 2;

    private static final int EVENT_PACKAGE_REMOVED = 3;

    /**
     * Must not be null, since onReceive calls it without a check.
     */
    private final IPmEventListener mListener;

    public PmEventReceiver(IPmEventListener listener) {
        mListener = listener;
    }

    public void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // These broadcasts carry package: URIs, so the filter matches them only with this scheme.
        filter.addDataScheme("package");
        context.registerReceiver(this, filter);
    }

    /**
     * Does nothing if the receiver is not registered.
     */
    public void unregisterReceiver(Context context) {
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        // The scheme-specific part of "package:name" is the bare package name.
        String pkgName = data.getSchemeSpecificPart();
        String action = intent.getAction();
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

        int event;
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
            event = EVENT_PACKAGE_ADDED;
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            event = EVENT_PACKAGE_REPLACED;
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
            event = EVENT_PACKAGE_REMOVED;
        } else {
            // Any other action, or an ADDED or REMOVED broadcast that is part of a replacement,
            // reaches no listener.
            return;
        }

        mListener.onPackageEvent(event, pkgName);
    }
}
