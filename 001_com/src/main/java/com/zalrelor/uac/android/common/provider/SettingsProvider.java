/*
 * Keeps one login record as a JSON string in device settings through SettingsUtils under two keys
 * and exposes it as an RTKTEntity through a single shared instance. Reads prefer the first key and
 * fall back to the second when the first is empty; writes set both keys and return only the first
 * key's result. fromJson and toJson map only user, pwd, uid and rtkt, passing pwd through
 * DESEncoder with the user name as the second argument. putRTKT and updatePwd store nothing and
 * return true, clearRTKT writes an empty string, and updateUser rewrites the record with a new
 * user.
 */
package com.zalrelor.uac.android.common.provider;

import android.content.Context;

import com.zalrelor.uac.android.common.util.DESEncoder;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SettingsUtils;
import com.zalrelor.uac.android.common.util.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * provider that keeps the login ticket in the settings store
 */
public class SettingsProvider extends BasicProvider {

    private static final String TAG = "SettingsProvider";
    
    private static final String KEY_LOGIN = "persist.zalrelor.login";

    private static final String  COLUMN_UID = "uid";
    private static final String  COLUMN_USER = "user";
    private static final String  COLUMN_PWD = "pwd";
    private static final String  COLUMN_RTKT = "rtkt";
    /**
     * Shared instance created on the first get() call; later calls ignore their context argument.
     */
    private static Provider provider = null;
    private Context context = null;

    private SettingsProvider(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so concurrent first calls build only one instance, which keeps the application
     * context rather than the caller's.
     */
    public static synchronized Provider get(Context context) {
        if (null == provider) {
            Context appctx = context.getApplicationContext();
            provider = new SettingsProvider(appctx);
        }
        return provider;
    }
    @Override
    public RTKTEntity getRTKT() {
        RTKTEntity entity = null;
        try {
            String json = getLoginString();
            // fromJson returns null for an empty stored string, so after clearRTKT this method
            // returns null.
            entity = fromJson(json);
            LOG.i(TAG, "get rtkt (" + entity + ")");
        } catch (Throwable t){
            LOG.e(TAG, "get rtkt failed(Throwable)", t);
        }
        return entity;
    }

    @Override
    public boolean putRTKT(RTKTEntity entity) {
        LOG.w(TAG, "[method:clearRTKT] unsupported, nothing to do");
       return true;
    }
    @Override
    public boolean clearRTKT() {
        boolean ok = false;
        try {
            // Writes an empty string to both keys, so getLoginString then finds nothing under
            // either of them.
            ok = putLoginString("");
            LOG.i(TAG, "clear rtkt " + (ok ? "ok" : "failed"));
        } catch (Throwable t){
            LOG.e(TAG, "clear rtkt failed(Throwable)", t);
        }
        return ok;
    }

    @Override
    public boolean updatePwd(String user, String pwd) {
        LOG.w(TAG, "[method:updatePwd] unsupported, nothing to do");
        return true;
    }
    
    private boolean putLoginString(String value) {
    	boolean ok = false;
    	ok = SettingsUtils.putString(context, KEY_LOGIN, value);
        // also written under the misspelled "persit" key
        SettingsUtils.putString(context, "persit"+KEY_LOGIN.substring(7), value);
        
        return ok;
    }
    
    private String toJson(RTKTEntity entity){
    	if (null == entity) {
    		LOG.e(TAG, "to json failed(illegal paramter)");
    		return null;
    	}

        String user = entity.getUser();
        try {
            JSONObject jo = new JSONObject();
            KVUtils.put(jo, COLUMN_USER, user);
            // The pwd is stored only in the form encB64 returns for this user, so fromJson must be
            // given the same user name to read it back.
            KVUtils.put(jo, COLUMN_PWD, DESEncoder.encB64(entity.getPwd(), user));
            KVUtils.put(jo, COLUMN_UID, entity.getUID());
            KVUtils.put(jo, COLUMN_RTKT, entity.getRTKT());
            return jo.toString();
        }catch (JSONException e){
            LOG.e(TAG, "[user: " + user + "] to json failed(JSONException)", e);
        } catch (Throwable e){
            LOG.e(TAG, "[user: " + user + "] to json failed(Throwable)", e);
        }
        return null;
    }

    @Override
    public boolean updateUser(String oldUser, String newUser) {
        boolean result = false;
        try {
            String json = getLoginString();
			RTKTEntity rtkt = fromJson(json);
			// With no stored record fromJson returns null and this call throws; the catch below
			// logs it and the method returns false.
			rtkt.setUser(newUser);
			// Rewriting through toJson keeps only user, pwd, uid and rtkt, and the pwd is
			// re-encoded with the new user name.
			result = putLoginString(toJson(rtkt));
			if (result){
	            LOG.i(TAG, "[oldUser:" + oldUser + "][newUser:" + newUser + "] update user ok");
			} else {
	            LOG.e(TAG, "[oldUser:" + oldUser + "][newUser:" + newUser + "] update user failed");
			}
	    }catch (Throwable t){
	        LOG.e(TAG, "[oldUser:" + oldUser + "][newUser:" + newUser + "] update user failed(Throwable)", t);
	    }
		
		return result;
    }

    private String getLoginString(){
    	String json = SettingsUtils.getString(context, KEY_LOGIN, "");
    	String misspelledKeyJson = SettingsUtils.getString(context, "persit"+KEY_LOGIN.substring(7), "");
        // A non-empty first key wins even when the second key holds a different record.
        if (TextUtils.empty(json)) {
			json = misspelledKeyJson ;
		}
        return json;
    }
    
    /*
     * {
     *    "user" : ".....",
     *    "pwd"   : "......",
     *    "uid"   : ".....",
     *    "rtkt"  : "......"
     * }
     */
    private RTKTEntity fromJson(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }

            JSONObject jo = new JSONObject(json);
            String user = KVUtils.get(jo, COLUMN_USER);
            String cipher = KVUtils.get(jo, COLUMN_PWD);
            String pwd = DESEncoder.decB64(cipher, user);
            String uid = KVUtils.get(jo, COLUMN_UID);
            String rtkt = KVUtils.get(jo, COLUMN_RTKT);
            // Stored records carry only four fields, so loginsource gets the fixed default,
            // inputaccount copies user and the last three arguments are empty.
            return new RTKTEntity(user, pwd, uid, rtkt, "qiku", user, "", "","");
        } catch (JSONException e){
            LOG.e(TAG, "[json: " + json + "] from json failed(JSONException)", e);
            return null;
        } catch (Throwable t){
            LOG.e(TAG, "[json: " + json + "] from json failed(Throwable)", t);
            return  null;
        }
    }
}
