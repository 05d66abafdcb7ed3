package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

/**
 * A user as login, register and refresh replies carry it:
 * {"qid", "username", "loginemail", "nickname", "head_pic", "head_flag", "secemail", "q", "t",
 * "secmobile":{"zone", "number"}}. secmobile is null when the reply has none.
 */
public class UserInfo {
    public String qid;
    public String username;
    public String loginemail;
    public String nickname;
    public String headPic;
    public int headFlag;
    public String secemail;
    public String q;
    public String t;
    public SecMobile secmobile;
    /** the user object as sent */
    public JSONObject orgInfo;

    public static class SecMobile {
        public String zone;
        public String number;
    }

    /**
     * @return the user, or null if jo is null
     */
    public static UserInfo from(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        UserInfo user = new UserInfo();
        // Absent string fields become null, not "".
        user.qid = jo.optString("qid", null);
        user.username = jo.optString("username", null);
        user.loginemail = jo.optString("loginemail", null);
        user.nickname = jo.optString("nickname", null);
        user.headPic = jo.optString("head_pic", null);
        // An absent head_flag gives 0.
        user.headFlag = jo.optInt("head_flag");
        user.secemail = jo.optString("secemail", null);
        user.q = jo.optString("q", null);
        user.t = jo.optString("t", null);
        JSONObject sm = jo.optJSONObject("secmobile");
        // A present but empty "secmobile":{} still yields a SecMobile, with zone and number null.
        if (sm != null) {
            user.secmobile = new SecMobile();
            user.secmobile.zone = sm.optString("zone", null);
            user.secmobile.number = sm.optString("number", null);
        }
        // The same object is kept, not a copy, so later changes to jo show through.
        user.orgInfo = jo;
        return user;
    }
}
