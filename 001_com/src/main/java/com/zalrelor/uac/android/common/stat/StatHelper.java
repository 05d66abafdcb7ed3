/*
 * Collects statistic records as JSON text and posts them over HTTP from one background thread.
 * Records come from the i and e overloads or from Builder, and empty keys or values are dropped
 * before they reach the JSON. Error records are posted directly. Info records first pass through
 * addAndPatch, which appends to a shared buffer under a lock and drains it in the same call. On
 * the executor thread doSubmit zips the text, builds the request path with device fields from
 * getBuilder, and posts it to the Host.Passport hosts, only logging the response code.
 */
package com.zalrelor.uac.android.common.stat;

import android.net.Uri;
import android.text.TextUtils;

import com.zalrelor.uac.android.common.http.HTTPTransporter;
import com.zalrelor.uac.android.common.http.Host;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.util.TimeUtils;
import com.zalrelor.uac.android.common.util.ZipUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class StatHelper {
	private static final String TAG = "StatHelper";
	private static final String INFO_URL = "uac/m/statreport/info";
	private static final String ERROR_URL = "uac/m/statreport/error";
	private static final int MAX_BUFFER_SIZE = 4 * 1024;
	/**
	 * A single worker thread, so posts run one at a time in the order they were submitted and
	 * never block the caller.
	 */
	private static ScheduledExecutorService executor = Executors
			.newSingleThreadScheduledExecutor();
	/**
	 * Pending info text. It is touched only inside the synchronized addAndPatch, and is null again
	 * after each drain.
	 */
	private static StringBuffer buffer = null;

	/**
	 * Omits the "ms" key. For example, i("u1", "a", "p", 0, 5) yields keys uid, acc, puv, err and
	 * t with values "u1", "a", "p", "0" and "5"; a null or empty uid leaves that key out.
	 */
	public static void i(String uid, String acc, String pv, int err, long time) {
		submit("info", toJson(uid, acc, pv, err, time));
	}

	public static void i(String uid, String acc, String uv, int err,
			long time, long millis) {
		submit("info", toJson(uid, acc, uv, err, time, millis));
	}

	/**
	 * Error records skip the buffer and go to ERROR_URL.
	 */
	public static void e(String uid, String acc, String uv, int err, long time,long millis) {
		submit("error", toJson(uid, acc, uv, err, time, millis));
	}

	public static Builder build() {
		return new Builder();
	}

	/**
	 * Any level other than "error", including null, takes the info path. Empty stat text posts
	 * nothing.
	 */
	private static void submit(String level, String stat) {
		if (empty(stat)) {
			return;
		}
		if ("error".equals(level)) {
			executor.execute(new Runnable() {
				public void run() {
					doSubmit(getBuilder(ERROR_URL).toString(), stat);
				}
			});
		} else {
			// The drained text is captured here, under the lock, so the task posts exactly what
			// was taken out of the buffer.
			final String stats = addAndPatch(stat);
			if (null != stats) {
				executor.execute(new Runnable() {
					public void run() {
						doSubmit(getBuilder(INFO_URL).toString(), stats);
					}
				});
			}
		}
	}

	/**
	 * Encodes the text as UTF-8 and passes it to ZipUtils.gz. Any exception is logged and null is
	 * returned, which makes doSubmit drop the record.
	 */
	protected static byte[] zip(String text) {
		try {
			byte[] data = text.getBytes("UTF-8");
			return ZipUtils.gz(data);
		} catch (UnsupportedEncodingException e) {
			LOG.e(TAG, "gzip failed(UnsupportedEncodingException)" ,e);
		} catch (Exception e) {
			LOG.e(TAG, "gzip failed(Exception)", e);
		}
		return null;
	}

	// appends the stat to the pending buffer, then takes out everything buffered
	private synchronized static String addAndPatch(String stat) {
		if (!empty(stat)) {
			if (null == buffer) {
				buffer = new StringBuffer(MAX_BUFFER_SIZE);
			} else if (buffer.length() > 0) {
				buffer.append("\n");
			}
			buffer.append(stat);
		}
		if (buffer.length() > 0) {
			String stats = buffer.toString();
			// Dropping the buffer resets it, so the next call starts a new one with no leading
			// newline.
			buffer = null;
			return stats;
		}
		return null;
	}

	private static void doSubmit(String url, final String stat) {
		HTTPTransporter transporter = HTTPTransporter.createTransporter();
		transporter.setLogEnabled(false);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Accept-Encoding", "gzip");
		headers.put("Content-Type", "application/octet-stream");
		headers.put("Charset", "UTF-8");
		// Zip before posting; if it fails, the record is logged and not sent.
		byte[] reqb = zip(stat);
		if (null == reqb) {
			LOG.e(TAG, "[stat:" + stat + "] zip failed");
			return;
		}
		// The path from getBuilder is relative, and the transporter pairs it with the
		// Host.Passport hosts. The callback only logs rcode, so a failed post is not retried.
		transporter.post(Host.Passport.getHosts(),url, headers, reqb, new HTTPTransporter.OnRequestListener() {
					public void onRequest(int rcode, byte[] response) {
						LOG.i(TAG, "[stat:" + stat+ "] post stat done(" + rcode + ")");
					}
				});
	}

	public static class Builder {
		private JSONObject jo;

		public Builder() {
			jo = new JSONObject();
		}

		/**
		 * An empty key or value is skipped, and a repeated key replaces the earlier value, as
		 * JSONObject.put does.
		 */
		public Builder append(String key, String value) {
			put(jo, key, value);
			return this;
		}

		/**
		 * An empty builder still submits "{}", which is not empty text, so it gets posted.
		 */
		public void submit(String level) {
			StatHelper.submit(level, jo.toString());
		}

		public void i() {
			submit("info");
		}

		public void e() {
			submit("error");
		}
	}

	/**
	 * Built per post, so the query "t" is the send time, while the record's own "t" is the time
	 * the caller passed in. Empty device values are left out of the query.
	 */
	protected static Uri.Builder getBuilder(String path) {
		Uri.Builder builder = new Uri.Builder();
		builder.appendEncodedPath(path);
		append(builder, "clientype", SystemUtils.getDeviceType());
		append(builder, "devid", SystemUtils.getDeviceId(ContextUtils.getContext()));
		append(builder, "devmodel", SystemUtils.getDeviceModel());
		append(builder, "netype",SystemUtils.getNetworkType(ContextUtils.getContext()));
		append (builder, "gz", "1");
		append(builder, "prov", "1");
		append(builder, "t", TimeUtils.nowTime());
		return builder;
	}
	

	protected static Uri.Builder append (Uri.Builder builder, String key, String value){
		if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)){
			return builder;
		}
		return builder.appendQueryParameter(key, value);
	}

	private static String toJson(String uid, String acc, String pv, int err,long time) {
		JSONObject jo = new JSONObject();
		put(jo, "uid", uid);
		put(jo, "acc", acc);
		put(jo, "puv", pv);
		// Numbers go in as decimal strings, for example err -3 becomes "-3", so they are never
		// empty and always kept.
		put(jo, "err", ""+err);
		put(jo, "t", "" + time);
		return jo.toString();
	}

	private static String toJson(String uid, String acc, String uv, int err,
			long time, long millis) {
		JSONObject jo = new JSONObject();
		put(jo, "uid", uid);
		put(jo, "acc", acc);
		put(jo, "puv", uv);
		put(jo, "err", "" + err);
		put(jo, "t", "" + time);
		put(jo, "ms", "" + millis);
		return jo.toString();
	}

	private static JSONObject put(JSONObject jo, String key, String value) {
		try {
			if (!empty(key) && !empty(value)) {
				jo.put(key, value);
			}
		} catch (JSONException e) {
			LOG.w(TAG, "[" + key + ":" + value + ""+ "] put to json failed(JSONException): " + e.getMessage());
		}
		return jo;
	}

	private static boolean empty(String s) {
		return null == s || s.length() <= 0;
	}
}
