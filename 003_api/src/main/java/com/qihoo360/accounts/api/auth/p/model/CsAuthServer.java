package com.qihoo360.accounts.api.auth.p.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One app to have checked by the server: id (the package name's hashCode), package, signing key
 * and version.
 */
public class CsAuthServer {
    public int id;
    public String pkg;
    public String sig;
    public String ver;

    /**
     * @return a JSON array [{"id", "pkg", "sig", "ver"}, ...]; a null member is left out
     */
    public static String toJson(List<CsAuthServer> list) {
        // An empty list gives "[]". A null list or a null element throws NullPointerException.
        JSONArray ja = new JSONArray();
        try {
            for (CsAuthServer server : list) {
                JSONObject jo = new JSONObject();
                jo.put("id", server.id);
                jo.put("pkg", server.pkg);
                jo.put("sig", server.sig);
                jo.put("ver", server.ver);
                // Entries keep the list's order.
                ja.put(jo);
            }
        } catch (JSONException e) {
            // put with a String key and an int or String value does not throw
        }
        return ja.toString();
    }
}
