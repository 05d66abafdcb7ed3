/*
 * Mirrors log calls to logcat through LOG and, once initialize has run, to a file logger reached
 * only by reflection. initialize makes a "log" folder beside the app's external files folder and
 * builds the FileAppender there, passing MAX_FILE_SIZE to its setMaxFileSize. It then creates
 * LogImpl, binds the two with initLog at Log.DEBUG, and caches the info, debug, warn and error
 * Methods. Each of i, d, w and e then tries to write "[tag] msg" to the file under the shared
 * stag, and always forwards the plain message to LOG.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FLOG {
	/**
	 * Set only after every reflective step succeeds, so a failed initialize can be retried by a
	 * later call.
	 */
	private static boolean inited = false;
	private static final String FILE_NAME = "UAC";
	private static final long MAX_FILE_SIZE = 1 * 1024 * 1024;
	private static String stag = "UACF";
	private static Object logImpl = null;
	private static Method debug = null;
	private static Method info = null;
	private static Method warn = null;
	private static Method error = null;
	
	/**
	 * Synchronized so two callers cannot both build an appender; it returns at once after a
	 * success.
	 */
	public synchronized static void initialize(Context context) {
		if(inited){
			return ;
		}
		String filePath = null;
		try {
			// getExternalFilesDir can return null when storage is unavailable, and the resulting
			// exception is caught below. With a files folder "<ext>/files", the log folder becomes
			// "<ext>/log".
			filePath = context.getExternalFilesDir(null).getParent().toString();
			filePath = filePath + File.separator + "log";
			File file = new File(filePath);
			// An existing folder passes; a failed mkdirs logs and returns with inited still false.
			if (!file.exists() && !file.mkdirs()) {
				LOG.w("FLOG", "[path:" + filePath + "] mkdirs failed");
				return;
			}
			Class<?> fapdClazz = Class
					.forName("com.zalrelor.android.common.log.FileAppender");
			Constructor<?> constructor = fapdClazz.getConstructor(
					String.class, String.class);
			Object fileAppender = constructor.newInstance(filePath, FILE_NAME);
			Method setMaxFileSize = fapdClazz.getMethod("setMaxFileSize",
					long.class);
			setMaxFileSize.invoke(fileAppender, MAX_FILE_SIZE);
			Class<?> logClazz = Class
					.forName("com.zalrelor.android.common.log.LogImpl");
			// Assigned before initLog and the getMethod calls, so a failure after this point can
			// leave logImpl and some Methods set while inited stays false.
			logImpl = logClazz.newInstance();
			Class<?> apdClazz = Class
					.forName("com.zalrelor.android.common.log.Appender");
			Method initLog = logClazz.getMethod("initLog", apdClazz, int.class);
			initLog.invoke(logImpl, fileAppender, Log.DEBUG);
			info = logClazz.getMethod("info", String.class, String.class);
			debug = logClazz.getMethod("debug", String.class, String.class);
			warn = logClazz.getMethod("warn", String.class, String.class);
			error = logClazz.getMethod("error", String.class, String.class);
			inited = true;
			LOG.i("FLOG", "[path:" + filePath + "] initialize file logger ok");
		} catch (ClassNotFoundException e) {
			LOG.w("FLOG", "[path:" + filePath+ "] initialize file logger failed(ClassNotFoundException): " + e.getMessage());
		} catch (NoSuchMethodException e) {
			LOG.w("FLOG", "[path:" + filePath+ "] initialize file logger failed(NoSuchMethodException): " + e.getMessage());
		} catch (InstantiationException e) {
			LOG.w("FLOG", "[path:" + filePath+ "] initialize file logger failed(InstantiationException): "+ e.getMessage());
		} catch (IllegalAccessException e) {
			LOG.w("FLOG", "[path:" + filePath+ "] initialize file logger failed(IllegalAccessException): "+ e.getMessage());
		} catch (IllegalArgumentException e) {
			LOG.w("FLOG", "[path:" + filePath+ "] initialize file logger failed(IllegalArgumentException): "+ e.getMessage());
		} catch (InvocationTargetException e) {
			LOG.w("FLOG", "[path:" + filePath+ "] initialize file logger failed(InvocationTargetException): " + e.getMessage());
		} catch (Exception e) {
			LOG.w("FLOG", "[path:" + filePath+ "] initialize file logger failed(Exception): "+ e.getMessage());
		} catch (Throwable t) {
			LOG.w("FLOG", "[path:" + filePath+ "] initialize file logger failed(Throwable): "+ t.getMessage());
		}
	}
	
	/**
	 * Changes only the tag of file lines; logcat lines keep the caller's tag.
	 */
	public static void setTag(String tag){
		Log.w("LOG", "log tag [" + stag + "] be replaced to [" + tag + "]");
		stag = tag;
	}
	
	public static void i(String tag, String msg){
		// File output needs both logImpl and the matching Method, and its errors are swallowed so
		// the LOG call still runs. For example, i("Net", "ok") writes "[Net] ok" under file tag
		// "UACF" by default.
		if(null!=logImpl && null!=info){
			try{
				info.invoke(logImpl, stag, "[" + tag + "] " + msg);
			}catch(Throwable t){}
		}
		LOG.i(tag, msg);
	}
	
	public static void d(String tag, String msg){
		if(null!=logImpl && null!=debug){
			try{
				debug.invoke(logImpl, stag, "[" + tag + "] " + msg);
			}catch(Throwable t){}
		}
		LOG.d(tag, msg);
	}
	
	public static void w(String tag, String msg){
		if(null!=logImpl && null!=warn){
			try{
				warn.invoke(logImpl, stag, "[" + tag + "] " + msg);
			}catch(Throwable t){}
		}
		LOG.w(tag, msg);
	}
	
	public static void e(String tag, String msg){
		if(null!=logImpl && null!=error){
			try{
				error.invoke(logImpl, stag, "[" + tag + "] " + msg);
			}catch(Throwable t){}
		}
		LOG.e(tag, msg);
	}
	
	public static void e(String tag, String msg, Throwable t){
		if(null!=logImpl && null!=error){
			try{
				// The Throwable is joined by string concatenation, so only its toString reaches
				// the file, while LOG gets the object itself.
				error.invoke(logImpl, stag, "[" + tag + "] " + msg + "(Throwable)"+t);
			}catch(Throwable e){}
		}
		LOG.e(tag, msg, t);
	}
}
