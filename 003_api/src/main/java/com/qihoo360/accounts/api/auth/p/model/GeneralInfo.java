package com.qihoo360.accounts.api.auth.p.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The part every reply carries: {"errno":..., "errmsg":"...", "errDetail":{...}}.
 * errno may come as a number or as a numeric string. It stays -1 until a reply is parsed, so a
 * reply that fails to parse never reads as success (0).
 */
public class GeneralInfo {
    public int errno = -1;
    public String errmsg;
    public JSONObject errDetail;

    /**
     * @return false for null, empty or invalid JSON
     */
    public boolean from(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        try {
            JSONObject jo = new JSONObject(data);
            // A reply without errno, or with one that is not numeric, keeps -1.
            errno = jo.optInt("errno", -1);
            errmsg = jo.optString("errmsg", null);
            errDetail = jo.optJSONObject("errDetail");
            // Subclass fields are read only after the common part, and only from a reply that
            // parsed as a JSON object.
            fromJson(jo);
            return true;
        } catch (JSONException e) {
            // If a subclass's fromJson throws, the common fields are already set, yet false is
            // returned.
            return false;
        }
    }

    /**
     * Reads what a subclass adds to the reply.
     */
    protected void fromJson(JSONObject jo) throws JSONException {
    }
}
