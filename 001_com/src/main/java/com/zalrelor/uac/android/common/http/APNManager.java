/*
 * Decides whether traffic should go through a mobile proxy. getAPNManager keeps only the
 * application context, and getAPN checks the active network on every call without caching. Only an
 * active mobile network with a system default proxy host and a positive port yields an APNEntry;
 * every other case, including any Throwable, yields null.
 */
package com.zalrelor.uac.android.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

/**
 * Reports the HTTP proxy of the current mobile APN (e.g. a WAP gateway), which HTTPTransporter
 * retries through. Without a Context, off mobile data, or without a proxy there is none (null).
 */
public class APNManager {
    private static final String TAG = "APNManager";
    private Context context = null;

    private APNManager(Context context) {
        this.context = context;
    }

    public static APNManager getAPNManager(Context context) {
        // Keeps the application context so an Activity is not held. A null context is allowed and
        // makes getAPN return null.
        return new APNManager(null == context ? null : context.getApplicationContext());
    }

    @SuppressWarnings("deprecation")
    public APNEntry getAPN() {
        if (null == context) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = null != cm ? cm.getActiveNetworkInfo() : null;
            // Wi-Fi, no connection or any other non-mobile type means no proxy.
            if (null == info || ConnectivityManager.TYPE_MOBILE != info.getType()) {
                return null;
            }
            // These static getters are deprecated (hence the SuppressWarnings) and return the
            // system-wide default proxy, not one read from the APN table.
            String proxy = android.net.Proxy.getDefaultHost();
            int port = android.net.Proxy.getDefaultPort();
            // When no proxy is set, the port is -1, so either an empty host or such a port yields
            // null.
            if (TextUtils.isEmpty(proxy) || port <= 0) {
                return null;
            }
            String apn = info.getExtraInfo();
            // The network's extra info may be null; it is stored as "" so getApn never returns
            // null.
            return new APNEntry(null == apn ? "" : apn, proxy, port);
        } catch (Throwable t) {
            LOG.w(TAG, "get apn failed(Throwable): " + t.getMessage());
            return null;
        }
    }

    /**
     * An immutable value holder, filled once by the constructor.
     */
    public static class APNEntry {
        private String apn = null;
        private String proxy = null;
        private int port = 0;

        public APNEntry(String apn, String proxy, int port) {
            this.apn = apn;
            this.proxy = proxy;
            this.port = port;
        }

        public String getApn() {
            return apn;
        }

        public String getProxy() {
            return proxy;
        }

        public int getPort() {
            return port;
        }
    }
}
