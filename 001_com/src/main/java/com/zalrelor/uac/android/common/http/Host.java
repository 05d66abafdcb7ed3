package com.zalrelor.uac.android.common.http;

import java.util.List;

/**
 * The web-service hosts. HTTPTransporter tries the entries in order (bare host names or IPs, port
 * 80 for http) and moves on only when a name can't be resolved or the connection is reset; the
 * addresses DDNS last resolved follow the name as fallbacks.
 *
 * The one setting: the system property "uac.standin" set to "true" (-Duac.standin=true) makes
 * every host return {"127.0.0.1"} alone, so that all requests go to a local stand-in on port 80.
 */
public enum Host {
    Passport("passport.vendor.example"),
    FileUpload("upload.vendor.example");

    public static final String STANDIN_PROPERTY = "uac.standin";
    private static final String LOCAL = "127.0.0.1";

    private final String hostname;

    Host(String hostname) {
        this.hostname = hostname;
    }

    String getHostname() {
        return hostname;
    }

    /**
     * The name comes first, then the addresses DDNS last resolved, in try order. For example, a
     * name with two known IPs gives three entries.
     */
    public String[] getHosts() {
        if (isStandin()) {
            return new String[] { LOCAL };
        }
        List<String> addresses = DDNS.getAddresses(hostname);
        String[] hosts = new String[1 + addresses.size()];
        hosts[0] = hostname;
        for (int i = 0; i < addresses.size(); i++) {
            hosts[i + 1] = addresses.get(i);
        }
        return hosts;
    }

    static boolean isStandin() {
        // Boolean.getBoolean is true only for the text "true" in any case. When the property is
        // unset or holds anything else, the normal hosts are used.
        return Boolean.getBoolean(STANDIN_PROPERTY);
    }
}
