package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

/**
 * Login reply: the common part plus "user".
 */
public class LoginInfo extends GeneralInfo {
    public UserInfo user;

    @Override
    protected void fromJson(JSONObject jo) {
        // A reply without a "user" object leaves user null.
        user = UserInfo.from(jo.optJSONObject("user"));
    }
}
