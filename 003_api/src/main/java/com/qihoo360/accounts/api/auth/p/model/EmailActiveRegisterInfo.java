package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

/**
 * Reply to an e-mail registration that needs activation: the common part plus "mailHostUrl".
 */
public class EmailActiveRegisterInfo extends GeneralInfo {
    public String mailHostUrl;

    @Override
    protected void fromJson(JSONObject jo) {
        // An absent key leaves mailHostUrl null, not "".
        mailHostUrl = jo.optString("mailHostUrl", null);
    }
}
