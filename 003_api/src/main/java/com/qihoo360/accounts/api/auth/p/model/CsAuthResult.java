package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

/**
 * The server's answer for one app: {"id", "flags", "values", "body"}. id is the package name's
 * hashCode; flags: 1 server, 2 client, 4 read, 8 write.
 */
public class CsAuthResult {
    public int id;
    public int flags;
    public int values;
    public String body;

    /**
     * Missing keys leave id, flags and values at 0 and body null. flags 15 is all four bits
     * (1+2+4+8); 0 is none.
     */
    public void from(JSONObject jo) {
        id = jo.optInt("id");
        flags = jo.optInt("flags");
        values = jo.optInt("values");
        body = jo.optString("body", null);
    }
}
