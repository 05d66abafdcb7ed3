package com.qihoo360.accounts.sso.cli.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The services that answer an action, each with the attributes the subclass reads from it. The
 * package manager is asked anew on every call, so nothing is cached.
 */
public abstract class RegisteredServicesCache<V> {

    protected final Context mContext;

    private final String mInterfaceName;

    public static class ServiceInfo<V> {

        public final V type;

        public final ComponentName componentName;

        public ServiceInfo(V type, ComponentName componentName) {
            this.type = type;
            this.componentName = componentName;
        }

        @Override
        public String toString() {
            return "ServiceInfo: " + type + ", " + componentName;
        }
    }

    public RegisteredServicesCache(Context context, String interfaceName) {
        mContext = context;
        mInterfaceName = interfaceName;
    }

    /**
     * @return the attributes of the service, or null to leave it out
     */
    public abstract V parseServiceAttributes(PackageManager pm, ResolveInfo service, String packageName);

    /**
     * The services that answer the action and that parseServiceAttributes accepts, this app's own
     * included; an empty list when there are none.
     */
    public List<ServiceInfo<V>> getAllServices() {
        // The list is built anew on every call and handed to the caller.
        final List<ServiceInfo<V>> services = new ArrayList<ServiceInfo<V>>();
        final PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> resolveInfos = null;
        try {
            // GET_META_DATA fills serviceInfo.metaData, which parseServiceAttributes reads.
            resolveInfos = pm.queryIntentServices(new Intent(mInterfaceName),
                    PackageManager.GET_META_DATA);
        } catch (RuntimeException e) {
        }
        // When the query throws a RuntimeException or gives null, the answer is an empty list,
        // never null.
        if (resolveInfos == null) {
            return services;
        }
        for (ResolveInfo resolveInfo : resolveInfos) {
            final android.content.pm.ServiceInfo si = resolveInfo.serviceInfo;
            // The service's own package is passed, not this app's.
            final V v = parseServiceAttributes(pm, resolveInfo, si.packageName);
            if (v != null) {
                // The package and class name together name exactly this service, even when one
                // package declares several.
                services.add(new ServiceInfo<V>(v, new ComponentName(si.packageName, si.name)));
            }
        }
        return services;
    }

    /**
     * Nothing is held between calls, so there is nothing to release.
     */
    public void close() {
    }
}
