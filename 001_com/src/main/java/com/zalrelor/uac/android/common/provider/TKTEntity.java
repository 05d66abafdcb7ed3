/*
 * Holds the uid, tkt, account, login source, input account, Q, T and qid strings for one account
 * and converts them to and from JSON text. parse builds an entity from JSON and returns null
 * instead of throwing when anything goes wrong. toString writes the reverse form, which parse can
 * read back as long as uid, tkt and account were non-empty. valid reports whether those three
 * required fields are filled.
 */
package com.zalrelor.uac.android.common.provider;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TKTEntity {
    private static final String TAG = "TKTEntity";

    private String uid = null;
    private String tkt = null;
    private String account = null;
    private String loginsource = null;
    private String inputaccount = null;
    private String q = null;
    private String t = null;

    private String qid = null;

    public TKTEntity(String uid, String tkt, String account, String loginsource, String inputaccount, String q, String t, String qid) {
        this.uid = uid;
        this.tkt = tkt;
        this.account = account;
        this.loginsource=loginsource;
        this.inputaccount=inputaccount;
        this.q=q;
        this.t=t;
        this.qid=qid;
    }

    /**
     * Returns null when the text is empty by TextUtils.isEmpty, when it is not valid JSON, or when
     * uid, tkt or account is absent, because getString throws JSONException for a missing key.
     * Every other key is optional. A missing loginsource becomes "qiku", a missing inputaccount
     * copies account, and a missing Q, T or qid becomes an empty string.
     */
    public static TKTEntity parse(String json){
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }

            JSONObject jo = new JSONObject(json);
            String uid= jo.getString("uid");
            String tkt= jo.getString("tkt");
            String account= jo.getString("account");
            String loginsource="";
            if (jo.has("loginsource")) {
                loginsource = jo.getString("loginsource");
            }else{
                loginsource = "qiku";
            }
            String inputaccount="";
            if (jo.has("inputaccount")) {
                inputaccount = jo.getString("inputaccount");
            }else{
                inputaccount = account;
            }
            String q="";
            // The JSON keys for q and t are upper-case "Q" and "T", the same keys toString writes.
            if (jo.has("Q")) {
                q = jo.getString("Q");
            }
            String t="";
            if (jo.has("T")) {
                t = jo.getString("T");
            }

            String qid="";
            if (jo.has("qid")) {
                qid = jo.getString("qid");
            }
            return new TKTEntity(uid, tkt, account, loginsource, inputaccount, q, t,qid);
        }catch (JSONException e) {
            LOG.e(TAG, "parse json failed(JSONException)", e);
        } catch (Throwable e) {
            LOG.e(TAG, "parse json failed(Throwable)", e);
        }
        return null;
    }
    
	/**
	 * Passes only a non-null entity with non-empty tkt, account and uid. The optional fields are
	 * not checked, so an entity with empty Q, T or qid still counts as valid.
	 */
	public static boolean valid(TKTEntity entity) {
		if (null != entity
						&& !TextUtils.empty(entity.getTKT())
						&& !TextUtils.empty(entity.getACCOUNT())
						&& !TextUtils.empty(entity.getUID())) {
			return true;
		}
		return false;
    }
    

    public String getACCOUNT() {
        return account;
    }

    public void setACCOUNT(String account) {
        this.account = account;
    }

    public String getUID() {
        return uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public String getTKT() {
        return tkt;
    }

    public void setTKT(String tkt) {
        this.tkt = tkt;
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
        return q;
    }
    public void setQ(String q) {
        this.q = q;
    }
    public String getT() {
        return t;
    }
    public void setT(String t) {
        this.t = t;
    }
    public void setqid(String qid) {
        this.qid = qid;
    }
    public String getqid() {
        return qid;
    }

    @Override
    public String toString() {
        JSONObject jo = new JSONObject();
        
        // Each put has its own try, so a failure on one key does not stop the remaining keys from
        // being written.
        try {
            // uid, tkt and account are left out when empty, so parsing this output back returns
            // null if any of them was empty.
            if (!TextUtils.isEmpty(uid)) jo.put("uid", uid);
        }catch (JSONException e) {
            LOG.e(TAG, "put uid("+uid+") failed(JSONException)", e);
        }
        
        try {
            if (!TextUtils.isEmpty(tkt)) jo.put("tkt", tkt);
        }catch (JSONException e) {
            LOG.e(TAG, "put tkt failed(JSONException)", e);
        }
        
        try {
            if (!TextUtils.isEmpty(account)) jo.put("account", account);
        }catch (JSONException e) {
            LOG.e(TAG, "put account("+account+") failed(JSONException)", e);
        }
        // empty values are stored as a single space
        try {
            // For example, with q empty the output holds "Q":" ", and parse then reads q back as a
            // single space rather than an empty string.
            jo.put("Q", TextUtils.isEmpty(q) ? " " : q);
        } catch (JSONException e) {
            LOG.e(TAG, "put Q(" + q + ") failed(JSONException)", e);
        }

        try {
            jo.put("T", TextUtils.isEmpty(t) ? " " : t);
        } catch (JSONException e) {
            LOG.e(TAG, "put T(" + t + ") failed(JSONException)", e);
        }

        try {
            jo.put("loginsource", TextUtils.isEmpty(loginsource) ? " " : loginsource);
        } catch (JSONException e) {
            LOG.e(TAG, "put loginsource(" + loginsource + ") failed(JSONException)", e);
        }

        try {
            jo.put("inputaccount", TextUtils.isEmpty(inputaccount) ? " " : inputaccount);
        } catch (JSONException e) {
            LOG.e(TAG, "put inputaccount(" + inputaccount + ") failed(JSONException)", e);
        }

        try {
            // qid is written on every call, so output from an entity built without a qid still
            // carries a "qid" key holding a space.
            jo.put("qid", TextUtils.isEmpty(qid) ? " " : qid);
        } catch (JSONException e) {
            LOG.e(TAG, "put qid(" + qid + ") failed(JSONException)", e);
        }

        return jo.toString();
    }

}
