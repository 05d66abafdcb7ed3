/*
 * Saves a list of service package names as a JSON array in one file under the service directory
 * and reads it back into a map. saveBlackList turns each cached service entry into an
 * SSOServerInfo holding the package name and its hash code. loadBlackList parses each array
 * element back into an SSOServerInfo keyed by package name. Both methods use the same file path
 * and give up silently on I/O or JSON errors.
 */
package com.qihoo360.accounts.sso.cli.impl;

import android.content.Context;

import com.qihoo360.accounts.base.utils.IoStreamUtils;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CsStore {

    private static final String TAG = "ACCOUNT.CsStore";

    
	/**
	 * Adds to the caller's map rather than replacing it. A missing file leaves the map unchanged,
	 * and a later entry with the same package name overwrites an earlier one.
	 */
	public static final void loadBlackList(Context context, Map<String, SSOServerInfo> blackListMap) {
		File f = new File(ServiceFileUtils.getPath(context) + "/" + "qihoo360_accounts_cs_auth" + ".dat");
		
		if (!f.exists()) {
			return;
		}
		
		FileInputStream fis;
		try {
			fis = new FileInputStream(f);
			final int len = fis.available();
			byte []buffer = new byte[len];
			fis.read(buffer);
			fis.close();
			// Decodes with the platform default charset, the same one getBytes() uses when
			// saveBlackList writes the file.
			final String jsonString = new String(buffer);
			final JSONArray ja = new JSONArray(jsonString);
			for (int i = 0; i < ja.length(); i++) {
			    final JSONObject jsonObj = ja.optJSONObject(i);
			    final SSOServerInfo info = SSOServerInfo.fromJsonObject(jsonObj);
			    blackListMap.put(info.packageName, info);
			}
		} catch (IOException e) {
		} catch (JSONException e) {
        }
		
	}
	
	/**
	 * Replaces the file with the entries from list. A null list leaves the file untouched, while
	 * an empty list writes [].
	 */
	public static final void saveBlackList(Context context, ArrayList<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> list) {
		if (list == null) {
			return;
		}
		
		final List<SSOServerInfo> blackList = new ArrayList<SSOServerInfo>();
		RegisteredServicesCache.ServiceInfo<QihooServiceDescription> item = null;
		 
        for (int i = 0; i < list.size(); i++) {
            item = list.get(i);
    		SSOServerInfo info = new SSOServerInfo();
    		info.packageName = item.type.packageName;
    		// The id is String.hashCode of the package name, which is fixed for a given name, so
    		// the same package always gets the same id.
    		info.id = item.type.packageName.hashCode();
    		blackList.add(info);            
        }
        
		final JSONArray ja = new JSONArray();
		    
		for (SSOServerInfo as : blackList) {
			// sig and version stay null here, and JSONObject.put with a null value stores nothing,
			// so each saved object holds only id and pkg.
			JSONObject jo = as.toJsonObject();
			ja.put(jo);
		}
		File f = new File(ServiceFileUtils.getPath(context) + "/" + "qihoo360_accounts_cs_auth" + ".dat");
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			fos.write(ja.toString().getBytes());
			fos.flush();
		} catch (IOException e) {
			return;
		}
		finally {
			// Closes the stream on every path, including the early return after a write failure.
			IoStreamUtils.closeSilently(fos);
		}
	}

	
}
