/*
 * Keeps one ticket per app in a local SQLite table of appId/name/value rows, and answers every
 * other Provider call with a logged, fixed reply. get() hands out a single instance built on the
 * application context. getTKT, putTKT and removeTKT each lock on that instance, open the database
 * and work through the private meta helpers (isMetaPresent, getMeta, putMeta, removeMeta). Each
 * then closes the database before returning, so no connection stays open between calls. The ticket
 * is stored as the string form of TKTEntity under one fixed name and is read back through
 * TKTEntity.parse.
 */
package com.zalrelor.uac.android.api.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.provider.TKTEntity;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import java.util.List;
import java.util.Set;

public class LocalSqlite3Provider extends SQLiteOpenHelper implements Provider {
	private static final String TAG = "LocalSqlite3Provider";
    
	/**
	 * Any change to this number makes onUpgrade drop and recreate the table, which discards every
	 * stored ticket.
	 */
	private static final int DATABASE_VERSION = 1;  
    
	private static final String DATABASE_NAME = "uac4app.db"; 
	
	/**
	 * The schema does not make (appId, name) unique; putTKT's delete-then-insert is what keeps at
	 * most one ticket row per appId.
	 */
	private static final String TABLE_METADATA = "user_online";
	
	private static final String COLUMN_ID = "_id";
	
	private static final String COLUMN_APPID = "appId";
	
	private static final String COLUMN_NAME = "name";

	private static final String COLUMN_VALUE = "value";
	
	/**
	 * Paired with an appId in the WHERE clauses, this fixed name picks the ticket row for that
	 * app.
	 */
	private static final String KEY_TKT = "user.tkt";

	/**
	 * Holds the one instance handed out by get(); it is set on the first call and reused
	 * afterwards.
	 */
	private static Provider provider = null;

	/**
	 * Private so that get() is the only way to build an instance.
	 */
	private LocalSqlite3Provider(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Synchronized so two threads making the first call cannot build two helpers. It uses the
	 * application context so the cached instance does not keep a short-lived context alive.
	 */
	public static synchronized Provider get(Context context) {
		if (null == provider) {
			Context appctx = context.getApplicationContext();
			provider = new LocalSqlite3Provider(appctx);
		}
		return provider;
	}

	/**
	 * Drops any existing table first, so every stored row is lost. _id is INTEGER PRIMARY KEY and
	 * so aliases the rowid, which lets putMeta read a positive id back from insert. It always
	 * returns true; SQL errors surface as exceptions instead.
	 */
	private boolean recreateTables(SQLiteDatabase db) {

		db.execSQL("DROP TABLE IF EXISTS " + TABLE_METADATA);

		StringBuffer metaData = new StringBuffer();
		metaData.append("CREATE TABLE ").append(TABLE_METADATA).append(" (")
				.append(COLUMN_ID).append(" INTEGER PRIMARY KEY, ")
				.append(COLUMN_APPID).append(" TEXT, ")
				.append(COLUMN_NAME).append(" TEXT, ")
				.append(COLUMN_VALUE).append(" TEXT").append(");");

		db.execSQL(metaData.toString());
		return true;
	}

	@Override	
	public void onCreate(SQLiteDatabase db) {  
		recreateTables(db);
	}  
	
	@Override  
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// For example, moving DATABASE_VERSION from 1 to 2 reaches this branch and wipes all
		// tickets instead of migrating them.
		if (newVersion != oldVersion) {
			recreateTables(db);
		}
	}
	
	/**
	 * Returns null when no row exists for appId. Otherwise it reads the stored string and parses
	 * it back into a TKTEntity, making two queries under the same lock.
	 */
	@Override
	public TKTEntity getTKT(String appId) {
		// The helper returns one shared database object, so this lock keeps one TKT method from
		// closing it while another is still querying.
		synchronized (this) {
			SQLiteDatabase db = getReadableDatabase();
			try {

				if (!isMetaPresent(db, appId, KEY_TKT)) {
					return null;
				}
				String json = getMeta(db, appId, KEY_TKT);
				return TKTEntity.parse(json);

			} finally {
				close(db);
			}
		}
	}
	
	/**
	 * Rejects an empty appId or a null entity before opening the database. For appId "a" it
	 * deletes every "a" ticket row and then inserts one. The result therefore comes only from the
	 * insert, and the delete's outcome is ignored.
	 */
	@Override
	public boolean putTKT(String appId, TKTEntity tktEntity) {
		if (TextUtils.empty(appId) || null == tktEntity) {
			LOG.e(TAG, "put tkt failed(illegal paramter)");
			return false;
		}
		synchronized (this) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				
				removeMeta(db, appId, KEY_TKT);
				return putMeta(db, appId, KEY_TKT, tktEntity.toString());
				
			} finally {
				close(db);
			}
		}
	}

	/**
	 * Reports true even when there was no ticket to delete; false comes back only if the delete
	 * threw.
	 */
	@Override
	public boolean removeTKT(String appId) {
		synchronized (this) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				
				return removeMeta(db, appId, KEY_TKT);
				
			} finally {
				close(db);
			}
		}
	}
	
	/**
	 * Returns the value column of the first matching row. It returns null when there is no match
	 * or the query throws, with the failure logged rather than rethrown.
	 */
	private String getMeta(SQLiteDatabase db, String appId, String name) {
		String value = null;
		Cursor cursor = null;
		try {
			
			cursor = db.query(TABLE_METADATA, new String[] { COLUMN_VALUE },
					COLUMN_APPID + "=? AND " + COLUMN_NAME + "=?",
					new String[] { appId, name }, null, null, null);
			if (null != cursor) {
				// With no ORDER BY, which duplicate row comes first is up to SQLite.
				if (cursor.getCount() > 1) {					
					LOG.w(TAG, "[appId:" + appId + "][name:" + name
							+ "] there're " + cursor.getCount() + " meta datas");
				}
				if (cursor.moveToFirst()) {
					value = cursor.getString(cursor.getColumnIndex(COLUMN_VALUE));
					
				} else {
					LOG.w(TAG, "[appId:" + appId + "][name:" + name
							+ "] there's no meta data");
				}
			}
			
		} catch (Throwable e) {
			LOG.e(TAG, "[db:" + db.hashCode() + "][appId:" + appId + "][name:"
					+ name + "] get meta data failed(Throwable)", e);
		} finally {
			if (null != cursor) {
				cursor.close();
				cursor = null;
			}
		}
		return value;
	}
	
	/**
	 * Selects every column but only counts the rows. A query failure is reported as "not present".
	 */
	private boolean isMetaPresent(SQLiteDatabase db, String appId,
			String name) {
		Cursor cursor = null;
		try {

			cursor = db.query(TABLE_METADATA, null, COLUMN_APPID + "=? AND "
					+ COLUMN_NAME + "=?", new String[] { appId, name }, null,
					null, null);
			if (null != cursor && cursor.getCount() > 0) {
				return true;
			}
			return false;

		} catch (Throwable e) {
			LOG.e(TAG, "[db:" + db.hashCode() + "][appId:" + appId + "][name:"
					+ name + "] query meta data failed(Throwable)", e);
			return false;
		} finally {
			if (null != cursor) {
				cursor.close();
				cursor = null;
			}
		}
	}
	
	/**
	 * SQLiteDatabase.insert returns -1 on failure and rowids start at 1, so a positive id means
	 * the row was written.
	 */
	private boolean putMeta(SQLiteDatabase db, String appId,
			String name, String value) {
		ContentValues values = new ContentValues();
		try {
			values.put(COLUMN_APPID, appId);
			values.put(COLUMN_NAME, name);
			values.put(COLUMN_VALUE, value);
			long rid = db.insert(TABLE_METADATA, null, values);
			if (rid > 0) {
				return true;
			}
			LOG.e(TAG, "[appId:" + appId + "][name:" + name
					+ "] put meta failed");
			return false;
				
		} catch (Throwable e) {
			LOG.e(TAG, "[db:" + db.hashCode() + "][appId:" + appId + "][name:"
					+ name + "] put meta failed(Throwable)",
					e);
			return false;
		}
	}
	
	/**
	 * Deleting zero rows still counts as success; only an exception yields false.
	 */
	private boolean removeMeta(SQLiteDatabase db, String appId,
			String name) {
		try {

			db.delete(TABLE_METADATA, COLUMN_APPID + "=? AND " + COLUMN_NAME +"=?", 
					new String[] { appId, name });
			return true;

		} catch (Throwable e) {
			LOG.e(TAG, "[db:" + db.hashCode() + "][appId:" + appId + "][name:"
					+ name + "] remove meta failed(Throwable)", e);
			return false;
		}
	}

	/**
	 * Swallows close errors so that a failure here cannot replace the result the calling method is
	 * returning from its finally block.
	 */
	private void close(SQLiteDatabase db) {
		try {
			if (null != db) {
				db.close();
				db = null;
			}
		} catch (Throwable e) {
			LOG.e(TAG, "[db:" + db.hashCode() + "] close failed(Throwable)", e);
		}
	}

	/**
	 * Delegates to getRTKT, which this class does not support, so the result is null.
	 */
	@Override
	public RTKTEntity getDefaultRTKT() {
		return getRTKT();
	}

	/**
	 * From here on, each method logs a warning and returns a fixed value without touching the
	 * database: null for lookups, true for writes and removals.
	 */
	@Override
	public RTKTEntity syncRTKT() {
		LOG.w(TAG, "[method:syncRTKT] unsupported, nothing to do");
		return null;
	}

	@Override
	public RTKTEntity getRTKT() {
		LOG.w(TAG, "[method:getRTKT] unsupported, nothing to do");
		return null;
	}

	@Override
	public boolean putRTKT(RTKTEntity entity) {
		LOG.w(TAG, "[method:putRTKT] unsupported, nothing to do");
		return true;
	}
	
	@Override
	public boolean clearRTKT() {
		LOG.w(TAG, "[method:clearRTKT] unsupported, nothing to do");
		return true;
	}
	
	@Override
	public boolean updatePwd(String user, String pwd) {
		LOG.w(TAG, "[method:updatePwd] unsupported, nothing to do");
		return true;
	}

	@Override
	public boolean updateUser(String oldUser, String newUser) {
		LOG.w(TAG, "[method:updateUser] unsupported, nothing to do");
		return true;
	}

	/**
	 * Hands back the caller's default unchanged, since no boolean metadata is stored here.
	 */
	@Override
	public boolean getMetaBoolean(String name, boolean defaultValue) {
		LOG.w(TAG, "[method:getMetaBoolean] unsupported, nothing to do");
		return defaultValue;
	}

	@Override
	public boolean putMetaBoolean(String name, boolean value) {
		LOG.w(TAG, "[method:putMetaBoolean] unsupported, nothing to do");
		return true;
	}

	@Override
	public boolean removeMetaBoolean(String name) {
		LOG.w(TAG, "[method:removeMetaBoolean] unsupported, nothing to do");
		return true;
	}
	
	@Override
	public String getUserItem(String uid, String name) {
		LOG.w(TAG, "[method:getUserItem] unsupported, nothing to do");
		return null;
	}

	@Override
	public boolean putUserItem(String uid, String name, String value) {
		LOG.w(TAG, "[method:putUserItem] unsupported, nothing to do");
		return true;
	}

	@Override
	public boolean removeUserItem(String uid, String name) {
		LOG.w(TAG, "[method:removeUserItem] unsupported, nothing to do");
		return true;
	}

	@Override
	public Bundle getUserInfo(String uid) {
		LOG.w(TAG, "[method:getUserInfo] unsupported, nothing to do");
		return null;
	}

	@Override
	public boolean putUserInfo(String uid, Bundle userInfo) {
		LOG.w(TAG, "[method:putUserInfo] unsupported, nothing to do");
		return true;
	}

	@Override
	public boolean removeUserInfo(String uid) {
		LOG.w(TAG, "[method:removeUserInfo] unsupported, nothing to do");
		return true;
	}
	
	@Override
	public boolean putAccountHistory(String inputAccount, Bundle userInfo) {
		LOG.w(TAG, "[method:putAccountHistory] unsupported, nothing to do");
		return true;
	}
	
	@Override
	public List<Bundle> getAccountHistory() {
		LOG.w(TAG, "[method:getAccountHistory] unsupported, nothing to do");
		return null;
	}
	
	@Override
	public Set<String> getHistoryInputAccount() {
		LOG.w(TAG, "[method:getHistoryInputAccount] unsupported, nothing to do");
		return null;
	}

}
