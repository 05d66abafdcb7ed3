/*
 * Builds a QihooServiceDescription for each service the base cache finds for the START_SERVICE
 * action, or returns null to reject it. parseServiceAttributes reads a version string from the
 * service meta-data and checks it. It rejects malformed or zero versions, services older than the
 * required service version, and services that require a newer SDK. It then rejects services with a
 * stop flag file and gathers the install time, the package-file modify time and the in-use flag
 * file time.
 */
package com.qihoo360.accounts.sso.cli.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo360.accounts.base.common.Constant;
import com.qihoo360.accounts.base.utils.BinderUtils;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;

import java.io.File;
import java.lang.reflect.Field;

public class QihooServicesCache extends RegisteredServicesCache<QihooServiceDescription> {

    private static final String TAG = "ACCOUNT.QihooServicesCache";

    public QihooServicesCache(final Context context) {
        super(context, "com.qihoo360.accounts.action.START_SERVICE");
    }

    @Override
    public QihooServiceDescription parseServiceAttributes(final PackageManager pm, final ResolveInfo service, final String packageName) {
    	String verStr = null;
    	try {
            // Any failure, such as missing meta-data, leaves verStr null, and the service is
            // rejected.
            verStr = service.serviceInfo.metaData.getString("com.qihoo360.accounts.service.VERSION");    		
    	} catch (Throwable e) {
    		
    	}
    	
    	if (TextUtils.isEmpty(verStr)) {
    		return null;
    	}
    	
        // Value has the form "<service version>-<required version>"
        String []versions = verStr.split("-");
        // E.g. "3-2" gives service version 3 and required version 2. "3", "3-" and "3-2-1" do not
        // split into exactly two parts and are rejected.
        if (versions == null || versions.length != 2) {
        	return null;
        }
        
        int svcVer = 0;
        int requiredVer = 0;
        
        try {
        	// A non-numeric part, such as "a-2", throws, and the service is rejected.
        	svcVer = Integer.valueOf(versions[0]);
        	requiredVer = Integer.valueOf(versions[1]);
        } catch (Throwable e) {
        	return null;
        }
        
        // Zero in either part is treated as missing.
        if (svcVer == 0 || requiredVer == 0) {
        	return null;
        }
        
        // Keeps only services at least as new as Constant.REQUIRED_SVC_VERSION whose required
        // version does not exceed Constant.SDK_VERSION; equal values pass both checks.
        if (svcVer < Constant.REQUIRED_SVC_VERSION) {
        	return null;
        }
        
        if (requiredVer > Constant.SDK_VERSION) {
        	return null;
        }
        
        PackageInfo pi = null;
        long firstInstallTime = 0;
        try {
            pi = BinderUtils.getPackageInfo(pm, packageName, 0);
            // On API levels below GINGERBREAD_MR1, firstInstallTime stays 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                firstInstallTime = getPackageInfoFirstInstallTime(pi);
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (Throwable e) {
            
        }
        
        // When package info could not be read, the stop-flag check and both file times are skipped
        // and the times stay 0, but the service is still accepted.
        if (pi != null) {
        	File f = ServiceFileUtils.getStopFlagFile(mContext, service);
        	if (f != null && f.exists()) {
        		return null;
        	}
        }
        
        long firstModifyTime = 0;
        long firstCreateTime = 0;
        if (pi != null) {
        	try {
        		File f = ServiceFileUtils.getInuseFlagFile(mContext, service);
        		// File.lastModified returns 0 for a missing file, so an absent in-use flag file
        		// gives a create time of 0.
        		firstCreateTime = f.lastModified();        		
        	} catch (Throwable e) {
        		
        	}
        	
        	try {
        		File f = new File(service.serviceInfo.applicationInfo.sourceDir);
        		firstModifyTime = f.lastModified();
        	} catch (Throwable e) {
        		
        	}
        }
        return new QihooServiceDescription(packageName, svcVer, requiredVer, firstInstallTime, firstModifyTime, firstCreateTime);
    }        

    /**
     * Reads the field by reflection. Returns 0 for a null PackageInfo, a missing field, or a value
     * that is not a Long.
     */
    private static final long getPackageInfoFirstInstallTime(PackageInfo pi) {
        if (pi == null) {
            return 0;
        }
        long firstInstallTime = 0;
        try {
            final Field field = pi.getClass().getField("firstInstallTime");
            Object result = field.get(pi);
            if (result instanceof Long) {
                firstInstallTime = ((Long) result);
            }
        } catch (Exception e) {
            
        }
        return firstInstallTime;
        
    }

}
