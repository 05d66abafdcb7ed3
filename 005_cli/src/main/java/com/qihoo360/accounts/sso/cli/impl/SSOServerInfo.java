/*
 * Plain holder for one service entry, converted to and from a JSON object with the keys id, pkg,
 * sig and ver.
 */
package com.qihoo360.accounts.sso.cli.impl;

import org.json.JSONException;
import org.json.JSONObject;

public final class SSOServerInfo {
	public int id;
	public String packageName;
	public String sig;
	public String version;
	public JSONObject toJsonObject() {
		final JSONObject jo = new JSONObject();
		try {
			jo.put("id", id);
			jo.put("sig", sig);
			jo.put("pkg", packageName);
			jo.put("ver", version);
		} catch (JSONException e) {
			
		}
		return jo;
	}
	
	/**
	 * Absent keys read as 0 for id and as an empty string for the others, because the opt getters
	 * supply those defaults.
	 */
	public static SSOServerInfo fromJsonObject(final JSONObject jsonObj) {
	    final SSOServerInfo info = new SSOServerInfo();
	    info.id = jsonObj.optInt("id");
	    info.packageName = jsonObj.optString("pkg");
	    info.sig = jsonObj.optString("sig");
	    info.version = jsonObj.optString("ver");
	    return info;
	}
}
