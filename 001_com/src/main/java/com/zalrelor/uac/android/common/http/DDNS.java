/*
 * A name-to-address cache. initialize queues one background task that resolves each Host hostname
 * in turn and stores the addresses it gets. getAddresses returns a copy of the last stored list. A
 * failed lookup leaves the earlier entry in place, and every access to the map locks DDNS.class.
 */
package com.zalrelor.uac.android.common.http;

import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.LOG;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the addresses each Host name last resolved to, so that Host can offer them as fallbacks
 * when a later lookup fails. initialize resolves in the background and never blocks its caller.
 */
public class DDNS {
    private static final String TAG = "DDNS";
    /**
     * Guarded by DDNS.class, which both the synchronized getAddresses and resolve's synchronized
     * block lock.
     */
    private static final Map<String, List<String>> addresses = new HashMap<String, List<String>>();

    public static void initialize() {
        // When Host.isStandin() is true, nothing is queued and the cache stays empty.
        if (Host.isStandin()) {
            return;
        }
        Executor.execute(new Executor.RunNoThrowable("[DDNS]") {
            @Override
            public void rundo() {
                for (Host host : Host.values()) {
                    resolve(host.getHostname());
                }
            }
        });
    }

    static synchronized List<String> getAddresses(String hostname) {
        List<String> list = addresses.get(hostname);
        // Returns a copy, so callers cannot change the cache. A name never resolved, or one that
        // has only failed, gives an empty list rather than null.
        return null == list ? Collections.<String>emptyList() : new ArrayList<String>(list);
    }

    private static void resolve(String hostname) {
        try {
            // The lookup runs outside the lock, so a slow DNS answer never holds up getAddresses.
            InetAddress[] all = InetAddress.getAllByName(hostname);
            List<String> list = new ArrayList<String>();
            for (InetAddress address : all) {
                list.add(address.getHostAddress());
            }
            synchronized (DDNS.class) {
                addresses.put(hostname, list);
            }
            LOG.i(TAG, "[host:" + hostname + "] resolved " + list);
        } catch (Throwable t) {
            LOG.w(TAG, "[host:" + hostname + "] resolve failed(Throwable): " + t.getMessage());
        }
    }
}
