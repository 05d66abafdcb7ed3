package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

/**
 * Register and refresh reply: the common part plus the user in "data".
 */
public class RegisterInfo extends GeneralInfo {
    public UserInfo data;

    @Override
    protected void fromJson(JSONObject jo) {
        // A reply without a "data" object leaves data null.
        data = UserInfo.from(jo.optJSONObject("data"));
    }
}
