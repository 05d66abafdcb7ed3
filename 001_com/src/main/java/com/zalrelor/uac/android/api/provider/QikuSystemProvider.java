/*
 * Reads and writes the default account and per-user info through two content providers instead of
 * a local database. getRTKT and putRTKT map RTKTEntity fields to columns of the account provider,
 * encoding the password with DESEncoder keyed by the user name. getUserInfo and putUserInfo
 * exchange name/value data with a separate user-info provider. Each call gets a ContentResolver
 * from the stored application context, catches every Throwable, logs it and falls back to null or
 * false.
 */
package com.zalrelor.uac.android.api.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.zalrelor.uac.android.common.provider.BasicProvider;
import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.util.DESEncoder;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;

import java.util.Iterator;
import java.util.Set;

/**
 * 360系统平台级数据处理实现类
 *
 */
public class QikuSystemProvider extends BasicProvider {

	/**
	 * Column names of the account provider, used both when reading rows in getRTKT and when
	 * building the insert in putRTKT.
	 */
	public final static String COLUMN_USER = "user";
	public final static String COLUMN_PWD = "pwd";
	public final static String COLUMN_RTKT = "rtkt";	
	public final static String COLUMN_LOGINSOURCE = "loginsource";
	public final static String COLUMN_INPUTACCOUNT = "inputaccount";
	public final static String COLUMN_360Q = "Q";
	public final static String COLUMN_360T = "T";
	public final static String COLUMN_360QID = "qid";

	/**
	 * uid appears in both providers; name, value and preferred are read or written by the
	 * user-info and account calls below.
	 */
	public final static String COLUMN_UID = "uid";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_VALUE = "value";
	public static final String COLUMN_PREFERRED = "preferred";
	
	private static final String TAG = "QikuSystemProvider";

	/**
	 * Set on the first get() call and returned by every later one.
	 */
	private static Provider provider = null;
	/**
	 * Source of the ContentResolver for each query and insert.
	 */
	private Context mContext = null;

	/**
	 * Public, so instances can also be made outside get(); get() only caches the one it builds
	 * itself.
	 */
	public QikuSystemProvider(Context appctx) {
		mContext = appctx;
	}

	/**
	 * Converts to the application context before caching, so the shared instance does not keep a
	 * short-lived context.
	 */
	public static Provider get(Context context) {
		if (null == provider) {
			Context appctx = context.getApplicationContext();
			provider = new QikuSystemProvider(appctx);
		}
		return provider;
	}
	
	/**
	 * @Description:获取平台ContentProvider中的默认的账户存储信息
	 */
	@Override
	public RTKTEntity getRTKT() {
		// Queries with no projection or selection and builds the entity from the first row only.
		// It returns null when the cursor is null, empty or the query throws.
		RTKTEntity entity = null;
		ContentResolver resolver = mContext.getContentResolver();
		Uri uri = null;
		Cursor cursor = null;
		try {
			uri = Uri
					.parse("content://com.qiku.uac.android.systemaccount");
			cursor = resolver.query(uri, null, null, null,null);
			
			if(null != cursor) { 
				if(cursor.getCount() > 1) {
					LOG.w(TAG, "there're " + cursor.getCount() + " ContentProvider rtkts");
				}
				if(cursor.moveToFirst()) {
					String user = cursor.getString(cursor.getColumnIndex(QikuSystemProvider.COLUMN_USER));
					String cipher = cursor.getString(cursor.getColumnIndex(QikuSystemProvider.COLUMN_PWD));
					// The stored user name is the decoding key, so it must equal the user that
					// putRTKT passed to encB64 for this row.
					String password = DESEncoder.decB64(cipher, user);
					String uid = cursor.getString(cursor.getColumnIndex(QikuSystemProvider.COLUMN_UID));
					String rtkt = cursor.getString(cursor.getColumnIndex(QikuSystemProvider.COLUMN_RTKT));
					String loginsource = cursor.getString(cursor.getColumnIndex(QikuSystemProvider.COLUMN_LOGINSOURCE));
					String inputaccount = cursor.getString(cursor.getColumnIndex(QikuSystemProvider.COLUMN_INPUTACCOUNT));
					String Q = cursor.getString(cursor.getColumnIndex(QikuSystemProvider.COLUMN_360Q));
					String T = cursor.getString(cursor.getColumnIndex(QikuSystemProvider.COLUMN_360T));				
					String qid = cursor.getString(cursor.getColumnIndex(QikuSystemProvider.COLUMN_360QID));
					entity = new RTKTEntity(user, password, uid, rtkt, loginsource,inputaccount, Q,T,qid);
					LOG.i(TAG,"get rtkt ("+entity+")");
				} else {
					LOG.w(TAG, "there's no rtkt from ContentProvider");
				}
			}
		} catch(Throwable e) {
			LOG.e(TAG, "[db:" + resolver.hashCode() + "] get  rtkt from ContentProvider failed(Throwable)"+ e);
		} finally {
			if(null!=cursor) {
				cursor.close();
				cursor = null;
			}
		}
		
		return entity;
	}
	
	/**
	 * @Description:把默认的账户存储信息中的默认账户存储到平台对应的ContentProvider中
	 */
	@Override
	public boolean putRTKT(RTKTEntity entity) {
		ContentResolver resolver = mContext.getContentResolver();
		Uri uri = null;
		ContentValues values = new ContentValues();
		try {
			uri = Uri
					.parse("content://com.qiku.uac.android.systemaccount");
			values.put(QikuSystemProvider.COLUMN_UID, entity.getUID());
			// The inserted row is flagged preferred with the value 1.
			values.put(QikuSystemProvider.COLUMN_PREFERRED, 1);
			values.put(QikuSystemProvider.COLUMN_USER, entity.getUser());
			// Mirrors getRTKT: the password is encoded with the user name as key before leaving
			// the process.
			values.put(QikuSystemProvider.COLUMN_PWD, DESEncoder.encB64(entity.getPwd(), entity.getUser()));
			values.put(QikuSystemProvider.COLUMN_RTKT, entity.getRTKT());
			values.put(QikuSystemProvider.COLUMN_LOGINSOURCE,entity.getLoginSource());			
			values.put(QikuSystemProvider.COLUMN_INPUTACCOUNT,entity.getInputAccount());
			values.put(QikuSystemProvider.COLUMN_360Q,entity.getQ());
			values.put(QikuSystemProvider.COLUMN_360T,entity.getT());
			values.put(QikuSystemProvider.COLUMN_360QID,entity.getqid());
			// The Uri returned by insert is not examined, so true here means only that no
			// exception was thrown.
			resolver.insert(uri, values);
			
		} catch (Throwable e) {
			LOG.e(TAG, "[db:" + resolver.hashCode() + "][entity："+ entity.toString() +"] put  rtkt to ContentProvider failed(Throwable)"+ e);
			return false;
		}
		return true;
	}
	
	
	/**
	 * @Description:获取配置好的用户信息
	 */
	@Override
	public Bundle getUserInfo(String uid) {
		Bundle userInfo = null;
		ContentResolver resolver = mContext.getContentResolver();
		Uri uri = null;
		Cursor cursor = null;
		try {
			uri = Uri
					.parse("content://com.zalrelor.android.uac.provider.userinfo");
			// uid is passed as the whole selection string, with no selection arguments; how it is
			// matched is up to the provider.
			cursor = resolver.query(uri, null, uid, null,null);
			
			// The Bundle stays null when there are no rows, so callers get null rather than an
			// empty Bundle.
			if(null != cursor && cursor.moveToFirst()) {
				userInfo = new Bundle();
				do {
					String name = cursor.getString(cursor.getColumnIndex(QikuSystemProvider.COLUMN_NAME));
					String cipher = cursor.getString(cursor.getColumnIndex(QikuSystemProvider.COLUMN_VALUE));
					// Each value is decoded with uid as key. For example, rows (nick, c1) and
					// (city, c2) give a Bundle of nick → decB64(c1, uid) and city → decB64(c2,
					// uid).
					String value = DESEncoder.decB64(cipher, uid);
					userInfo.putString(name, value);
				} while(cursor.moveToNext());
			}
		} catch(Throwable e) {
			LOG.e(TAG, "[db:" + resolver.hashCode() + "] get  userinfo from ContentProvider failed(Throwable)" + e);
		} finally {
			if(null!=cursor) {
				cursor.close();
				cursor = null;
			}
		}
		return userInfo;
	}
	
	/**
	 * @Description:把配置好的用户信息插入到ContentProvider对应的表字段中
	 */
	@Override
	public boolean putUserInfo(String uid, Bundle userInfo) {
		// Turns every Bundle key into a column of one inserted row, with values read through
		// KVUtils.get. It returns false only if building the values or the insert throws.
		ContentValues values = new ContentValues();
		ContentResolver resolver = mContext.getContentResolver();
		Uri uri = null;
		try {
			Set<String> keySet = userInfo.keySet();
			Iterator<String> it = keySet.iterator();
			while(it.hasNext()) {
				String userInfoKey = it.next();
				String userInfoValue = KVUtils.get(userInfo, userInfoKey);
				values.put(userInfoKey, userInfoValue);
			}
			// Put after the loop, so this uid replaces any Bundle entry that is also named "uid".
			values.put(QikuSystemProvider.COLUMN_UID, uid);
			uri = Uri
					.parse("content://com.zalrelor.android.uac.provider.userinfo");
			resolver.insert(uri, values);
			
		} catch (Throwable e) {
			LOG.e(TAG, "[uid:" + uid + "][userInfo:" + userInfo +  "] putUserInfo user info failed(Throwable)" + e);
			return false;
		}
		return true;
	}
	
}
