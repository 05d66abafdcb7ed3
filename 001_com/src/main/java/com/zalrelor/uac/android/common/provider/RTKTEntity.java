/*
 * Holds one login record of nine string fields, reads it from a JSON string and writes it back to
 * JSON. parse() requires user, pwd, uid and rtkt and fills the optional keys with defaults; an
 * empty input or any error is logged and gives null. valid() checks only that uid, rtkt and user
 * are non-empty. toString() emits only non-empty fields, each in its own try block so one failed
 * put does not drop the others, and writes a placeholder instead of the pwd value.
 */
package com.zalrelor.uac.android.common.provider;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RTKTEntity {

    private static final String TAG = "RTKTEntity";

    private String user = null;
    private String pwd = null;
    private String uid = null;
    private String rtkt = null;
    private String loginsource= null;
    private String inputaccount = null;
    private String Q = null;
    private String T = null;
    private String qid = null;

    public RTKTEntity(String user, String pwd, String uid, String rtkt, String loginsource, String inputaccount, String Q , String T, String qid) {
        this.user = user;
        this.pwd = pwd;
        this.uid = uid;
        this.rtkt = rtkt;
        this.loginsource = loginsource;
        this.inputaccount = inputaccount;
        this.Q = Q;
        this.T = T;
        this.qid = qid;
    }

    public static RTKTEntity parse(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }

            JSONObject jo = new JSONObject(json);
            // getString throws JSONException when a key is missing, so a record without any one of
            // user, pwd, uid or rtkt is logged and gives null rather than an entity with a null
            // field.
            String user = jo.getString("user");
            String pwd = jo.getString("pwd");
            String uid = jo.getString("uid");
            String rtkt = jo.getString("rtkt");
            String loginsource = "";
            if(jo.has("loginsource")){
                loginsource = jo.getString("loginsource");
            }
            else{
                // Without a loginsource key the source falls back to a fixed default string, the
                // same one SettingsProvider.fromJson passes.
                loginsource = "qiku";
            }
            
            String inputaccount = "";
            if(jo.has("inputaccount")){
                inputaccount = jo.getString("inputaccount");
            }
            else{
                // A missing inputaccount copies user, so
                // {"user":"a","pwd":"p","uid":"1","rtkt":"r"} yields inputaccount "a".
                inputaccount = user;
            }
            
            // Q, T and qid default to an empty string, not null, when absent, so their getters
            // return "" for records that lack them.
            String Q = "";
            if(jo.has("Q")){
                Q = jo.getString("Q");
            }
            String T = "";
            if(jo.has("T")){
                T = jo.getString("T");
            }
            
            String qid = "";
            if(jo.has("qid")){
            	qid = jo.getString("qid");
            }
            
            return new RTKTEntity(user, pwd, uid, rtkt, loginsource, inputaccount, Q, T,qid);
        } catch (JSONException e){
            LOG.e(TAG, "parse json failed(JSONException)", e);
            return null;
        } catch (Throwable t){
            LOG.e(TAG, "parse json failed(Throwable)", t);
            return  null;
        }
    }

    /**
     * A null rt gives false; pwd, loginsource, inputaccount and the remaining fields do not affect
     * the result.
     */
    public static boolean valid(RTKTEntity rt){
        if(null != rt){
            return   !TextUtils.empty(rt.getUID())
                  && !TextUtils.empty(rt.getRTKT())
                  && !TextUtils.empty(rt.getUser());
        }
        return false;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getUID() {
        return uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public String getRTKT() {
        return rtkt;
    }

    public void setRTKT(String rtkt) {
        this.rtkt = rtkt;
    }
    
    public String getLoginSource() {
        return loginsource;
    }

    public void setLoginSource(String loginsource) {
        this.loginsource = loginsource;
    }
    
    public String getInputAccount() {
        return inputaccount;
    }

    public void setInputAccount(String inputaccount) {
        this.inputaccount = inputaccount;
    }
    
    public String getQ() {
        return Q;
    }

    public void setQ(String Q) {
        this.Q = Q;
    }
    
    public String getqid() {
        return qid;
    }

    public void setqid(String qid) {
        this.qid = qid;
    }
    
    public String getT() {
        return T;
    }

    public void setT(String T) {
        this.T = T;
    }

    
    @Override
    public String toString() {
        JSONObject jo = new JSONObject();
        try {
            // Empty fields are left out, so feeding this output back to parse() gives null
            // whenever user, pwd, uid or rtkt was empty, since those keys are required there.
            if (!TextUtils.isEmpty(user)) {
                jo.put("user", user);
            }
        } catch (JSONException e) {
            LOG.e("RTKTEntity", "put user(" + user + ") failed(JSONException)",
                    e);
        }

        try {
            if (!TextUtils.isEmpty(pwd)) {
                // Only a placeholder is written for a non-empty pwd, so parsing this string back
                // yields pwd "..." rather than the stored value.
                jo.put("pwd", "...");
            }
        } catch (JSONException e) {
            LOG.e("RTKTEntity", "put pwd(...) failed(JSONException)", e);
        }

        try {
            if (!TextUtils.isEmpty(uid)) {
                jo.put("uid", uid);
            }
        } catch (JSONException e) {
            LOG.e("RTKTEntity", "put uid(" + uid + ") failed(JSONException)", e);
        }

        try {
            if (!TextUtils.isEmpty(rtkt)) {
                jo.put("rtkt", rtkt);
            }
        } catch (JSONException e) {
            LOG.e("RTKTEntity", "put rtkt(" + rtkt + ") failed(JSONException)",
                    e);
        }
        
        try {
            if (!TextUtils.isEmpty(loginsource)) {
                jo.put("loginsource", loginsource);
            }
        } catch (JSONException e) {
            LOG.e("RTKTEntity", "put loginsource(" + loginsource + ") failed(JSONException)",
                    e);
        }
        
        try {
            if (!TextUtils.isEmpty(inputaccount)) {
                jo.put("inputaccount", inputaccount);
            }
        } catch (JSONException e) {
            LOG.e("RTKTEntity", "put inputaccount(" + inputaccount + ") failed(JSONException)",
                    e);
        }

        try {
            if (!TextUtils.isEmpty(Q)) {
                jo.put("Q", Q);
            }
        } catch (JSONException e) {
            LOG.e("RTKTEntity", "put Q(" + Q + ") failed(JSONException)",
                    e);
        }
        
        try {
            if (!TextUtils.isEmpty(T)) {
                jo.put("T", T);
            }
        } catch (JSONException e) {
            LOG.e("RTKTEntity", "put T(" + T + ") failed(JSONException)",
                    e);
        }
        
        try {
            if (!TextUtils.isEmpty(qid)) {
                jo.put("qid", qid);
            }
        } catch (JSONException e) {
            LOG.e("RTKTEntity", "put qid(" + qid + ") failed(JSONException)",
                    e);
        }

        return jo.toString();
    }
}
