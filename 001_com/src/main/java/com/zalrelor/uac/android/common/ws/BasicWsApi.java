/*
 * Wraps the account, login, binding, profile, score, device and token web calls behind methods
 * that return at once and report later through a listener. Most methods follow one path. They
 * build an HTTPAgent from the shared RequestBuilder and run it inside a task given to
 * Executor.execute. When agent.ok() is true they read named response fields, and a finally block
 * hands a result code and those fields to the listener. Code 0 means success, while failures carry
 * the agent's code or the starting value 1. The logo methods use HTTPTransporter directly.
 */
package com.zalrelor.uac.android.common.ws;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.http.HTTPAgent;
import com.zalrelor.uac.android.common.http.HTTPTransporter;
import com.zalrelor.uac.android.common.http.Host;
import com.zalrelor.uac.android.common.util.Base64;
import com.zalrelor.uac.android.common.util.EncryptUtils;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.PhotoUtil;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.util.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The request methods never write to the three fields, and each call captures its own arguments as
 * final locals. One instance can therefore start several requests that overlap, each reporting to
 * its own listener. Whether requestBuilder tolerates overlapping use is decided by its own code.
 */
public class BasicWsApi {

	private static final String TAG = "BasicWsApi";

	/**
	 * The request methods below call their listeners directly inside the scheduled task rather
	 * than posting them through this handler. Listener code therefore runs on whatever thread
	 * Executor uses.
	 */
	public Handler handler = null;

	/**
	 * Every request method asks this builder for a fresh HTTPAgent, one per call. Agents are never
	 * reused between calls, so a failed request leaves nothing behind for the next one.
	 */
	public RequestBuilder requestBuilder = null;
	/**
	 * Besides seeding requestBuilder, the context is read again by getSMSChannels to look up the
	 * default SIM.
	 */
	public Context context = null;

	/**
	 * Both fields must be set before any request method is called, because the tasks read context
	 * and requestBuilder when they run, not when they are scheduled.
	 */
	public BasicWsApi(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;

		this.requestBuilder = RequestBuilder.create(context);
	}

	/**
	 * Sends the default SIM's CCID and IMSI together with appId and returns the channels parsed
	 * from the "smschannel" response field. On a server failure the listener gets the agent's code
	 * and a null array. After an exception it gets 1 and a null array.
	 */
	public boolean getSMSChannels(final String appId, final OnArrayListener<String> listener) {
		final String prefix = "[getSMSChannels][appId:" + appId + "]";
		LOG.d(TAG, prefix + " get sms channels ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				// Starts at 1 as the generic failure value and becomes 0 only after the response
				// has been parsed. Any exception thrown before that point is reported to the
				// listener as 1.
				int rcode = 1;
				long millis = 0;
				// Taken at the top of the task, so millis covers building the request as well as
				// the network round trip. For example, start 1000 and 1250 after execute give 250.
				// The value is only written to the log.
				long start = System.currentTimeMillis();
				String[] smschannels=null;
				try {
					String ccid = null;
					String imsi = null;
					SystemUtils.SimInfo simInfo = SystemUtils.getDefaultSimInfo(context);
					
					// With no default SIM both values become empty strings rather than null, so
					// the request is still built and sent and the server decides how to answer.
					ccid = null != simInfo ? simInfo.getCCID() : "";
					imsi = null != simInfo ? simInfo.getIMSI() : "";
					
					HTTPAgent agent = requestBuilder.buildGetSMSChannels(ccid,imsi,appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG,prefix + "[millis:" + millis + "] get sms channels failed(" + rcode + ")");
					} else {
						String smschannelsStr = agent.getString("smschannel");
						// Spaces are removed before splitting on semicolons. For example "a; b;c"
						// becomes "a;b;c" and then {"a","b","c"}. A trailing ";" adds no empty
						// entry, because String.split drops trailing empty strings. An empty field
						// gives a one-element array holding "".
						smschannels = smschannelsStr.replace(" ","").split(";");
						// Set only after the split succeeds. An exception while reading or
						// splitting the field therefore leaves rcode at 1 and smschannels null.
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] get sms channels ok(" + smschannelsStr + ")");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG,prefix + "[millis:" + millis + "] get sms channels failed(Exception)",e);
				} finally {
					// The finally block runs on success, on a server failure and after an
					// exception, so the listener hears once from each call. The null check lets
					// callers pass no listener and fire the request anyway.
					if (null != listener) {
						listener.onDone(rcode, smschannels);
					}
				}
			}
		});
		// The return value only says the task was handed to Executor. It is true even if the
		// request later fails, so callers must wait for the listener to learn the outcome.
		return true;
	}

	/**
	 * Signs in with an account name and password and returns uid and rtkt. On any failure both
	 * reach the listener as null, together with the agent's code or 1.
	 */
	public boolean login(final String account, String password, final String appId, final OnLoginListener listener) {
		// The password parameter is not final, so the anonymous task cannot capture it. Hashing
		// here, on the calling thread, means only the MD5 string travels into the task and on to
		// buildLogin.
		final String md5 = EncryptUtils.getMD5String(password);
		// The log prefix shows a placeholder in place of the password. The account and appId are
		// written as given.
		final String prefix = "[login][account:" + account + "][pwd:..." + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " login ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				String uid = null;
				String rtkt = null;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildLogin(account, md5, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG,prefix + "[millis:" + millis + "] login failed(" + rcode + ")");
					} else {
						// Both fields are read only on the ok() branch. A failed login leaves uid
						// and rtkt null, so callers should test rcode before using them.
						uid = agent.getString("uid");
						rtkt = agent.getString("rtkt");
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] login ok(" + uid + "," + rtkt + ")");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] login failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, uid, rtkt);
					}
				}
			}
		});
		return true;
	}

	/**
	 * Renews the rtkt for a known uid by sending the MD5 of the password with appId. It returns
	 * only the new rtkt, which is null unless rcode is 0.
	 */
	public boolean relogin(final String uid, String password, final String appId, final OnReloginListener listener) {
		// Hashed before scheduling for the same reason as in login: the non-final password
		// parameter cannot be captured by the task, while the final digest can.
		final String md5 = EncryptUtils.getMD5String(password);
		final String prefix = "[relogin][uid:" + uid + "][pwd:..." + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " relogin ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				String rtkt = null;

				try {
					HTTPAgent agent = requestBuilder.buildRelogin(uid, md5, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] relogin failed(" + rcode + ")");
					} else {
						rtkt = agent.getString("rtkt");
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] relogin ok(" + rtkt + ")");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] relogin failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, rtkt);
					}
				}
			}
		});
		return true;
	}

	/**
	 * Trades a uid and its rtkt for an app-level tkt taken from the "tkt" response field. The rtkt
	 * is passed to the builder unchanged, with no hashing, and also shows up in the log prefix.
	 */
	public boolean login4app(final String uid, String rtkt, final String appId, final OnLogin4appListener listener) {
		final String prefix = "[login4app][uid:" + uid + "][rtkt:" + rtkt + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " login4app ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				String tkt = null;

				try {
					HTTPAgent agent = requestBuilder.buildLogin4app(uid, rtkt, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] login4app failed(" + rcode + ")");
					} else {
						tkt = agent.getString("tkt");
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] login4app ok(" + uid + "," + tkt + ")");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] login4app failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, tkt);
					}
				}
			}
		});
		return true;
	}

	/**
	 * Signs in through a third-party account and returns four response fields. "thirdid" reaches
	 * the listener as tid, "access_token" as srcHash, and "uid" and "account" under their own
	 * names. Callers read them by position in onDone, not by response key.
	 */
	public boolean loginThird(final String account, String password, final String appId, final OnLoginThirdListener listener) {
		final String prefix = "[loginThird][account:" + account + "][pwd:..." + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " login third ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				String tid = null;
				String srcHash = null;
				String uid = null;
				String accountName = null;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildLoginThird(account, password, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG,prefix + "[millis:" + millis + "] login third failed(" + rcode + ")");
					} else {
						// All four fields are read before rcode becomes 0. An exception while
						// reading one of them reports 1, although the fields read before it have
						// already been assigned.
						tid = agent.getString("thirdid");
						uid = agent.getString("uid");
						srcHash = agent.getString("access_token");
						accountName = agent.getString("account");
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] login third ok(" + tid + "," + srcHash + "," + uid + "," + accountName + ")");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] login third failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, tid, srcHash, uid, accountName);
					}
				}
			}
		});
		return true;
	}

	/**
	 * Asks the server to verify the password for a uid and account pair. Only the code comes back:
	 * 0 means the server accepted the digest, and anything else is the agent's code or 1.
	 */
	public boolean checkPassword(final String uid, final String account, String password, final String appId,
			final OnCommonListener listener) {
		// The digest is computed before scheduling, the same way as in login and relogin, so the
		// plain password is never captured by the task.
		final String md5 = EncryptUtils.getMD5String(password);
		final String prefix = "[checkPassword][uid:" + uid + "][account:" + account + "][pwd:..." + "][appId:" + appId
				+ "]";
		LOG.d(TAG, prefix + " check password ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildCheckPassword(uid, account, md5, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] check password failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] check password ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] check password failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});
		return true;
	}

	/**
	 * Validates a tkt for a uid and account pair through the four-argument buildCheckTKT. The
	 * listener only gets a code.
	 */
	public boolean checkTKT(final String uid, final String account, String tkt, final String appId, final OnCommonListener listener) {
		final String prefix = "[checkTKT][uid:" + uid + "][account:" + account + "][tkt:" + tkt + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " check tkt ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildCheckTKT(uid, account, tkt, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] check tkt failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] check tkt ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG,prefix + "[millis:" + millis + "] check tkt failed(Exception)",e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});
		return true;
	}

	/**
	 * Checks an openid and access_token pair by calling the three-argument buildCheckTKT overload,
	 * not the four-argument one used by checkTKT. The result is only a code.
	 */
	public boolean checkToken(final String openid,final String access_token,final String appId, final OnCommonListener listener) {
		final String prefix = "[checkToken][openid:" + openid + "][access_token:" + access_token + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " check token ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildCheckTKT(openid, access_token, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] check token failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] check token ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG,prefix + "[millis:" + millis + "] check token failed(Exception)",e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});
		return true;
	}
	
	/**
	 * Ends a session by sending uid, tkt and the password digest with appId. The listener receives
	 * 0 only when agent.ok() is true.
	 */
	public boolean logout(final String uid, String tkt, String password, final String appId, final OnCommonListener listener) {
		final String md5 = EncryptUtils.getMD5String(password);
		final String prefix = "[logout][uid:" + uid + "][tkt:" + tkt + "][pwd:..." + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " logout ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildLogout(uid, tkt, md5, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] logout failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] logout ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG,prefix + "[millis:" + millis + "] logout failed(Exception)",e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});
		return true;
	}

	/**
	 * Fetches application information for appId. On success the whole response Bundle goes to the
	 * listener; on any failure the bundle is null.
	 */
	public boolean getAppInfo(final String appId,final OnBundleListener listener) {
		final String prefix = "[getAppInfo][appId:" + appId + "]";
		LOG.d(TAG, prefix + " get appInfo ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				Bundle bundle = null;

				try {
					HTTPAgent agent = requestBuilder.buildGetAppInfo(appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get app info failed(" + rcode + ")");
					} else {
						// The Bundle comes from the agent as a whole, so which keys it holds is
						// set by the server reply, not by this method.
						bundle = agent.getBundle();
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] get app info ok(" + bundle + ")");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get app info failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, bundle);
					}
				}
			}
		});
		return true;
	}

	/**
	 * Fetches basic user data for uid and tkt. Like getAppInfo, it returns the agent's Bundle on
	 * success and null otherwise.
	 */
	public boolean getBasicUserInfo(final String uid, final String tkt, final String appId, final OnBundleListener listener) {
		final String prefix = "[getBasicUserInfo][uid:" + uid + "][tkt:" + tkt + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " get basic user info ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				Bundle bundle = null;

				try {
					HTTPAgent agent = requestBuilder.buildGetBasicUserInfo(uid, tkt, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get basic user info failed(" + rcode + ")");
					} else {
						bundle = agent.getBundle();
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] get basic user info ok(" + bundle + ")");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get basic user info failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, bundle);
					}
				}
			}
		});
		return true;
	}

	/**
	 * Has the same shape as getBasicUserInfo but uses buildGetDetailUserInfo, so only the request,
	 * and therefore the returned Bundle contents, differ.
	 */
	public boolean getDetailUserInfo(final String uid, final String tkt, final String appId, final OnBundleListener listener) {
		final String prefix = "[getDetailUserInfo][uid:" + uid + "][tkt:" + tkt + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " get detail user info ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				Bundle bundle = null;

				try {
					HTTPAgent agent = requestBuilder.buildGetDetailUserInfo(uid, tkt, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get detail user info failed(" + rcode + ")");
					} else {
						bundle = agent.getBundle();
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] get detail user info ok(" + bundle + ")");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get detail user info failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, bundle);
					}
				}
			}
		});
		return true;
	}

	/**
	 * Encodes a string's UTF-8 bytes as Base64 and returns the encoded bytes as a UTF-8 string.
	 * uploadLogo uses it to put file names into a header as plain ASCII.
	 */
	private String b64(String s) {
		try {
			byte[] b64 = Base64.encodeBase64(s.getBytes("UTF-8"));
			return new String(b64, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LOG.e(TAG, "[source:" + s + "] base64 failed(UnsupportedEncodingException)", e);
		}
		return "";
	}

	/**
	 * Reads a local image into memory and uploads it to the file-upload hosts. It reports the URL
	 * the server returns in the "detail" field. A transport failure passes the transport code and
	 * "". A bad reply passes 1 and "". An exception before or during the upload call passes 1 and
	 * null.
	 */
	public boolean uploadLogo(final String uid,final String tkt,final String logoUrl,final OnUploadLogoListener listener) {
		final String prefix = "[uid:" + uid + "][tkt:" + tkt + "][logoUrl:" + logoUrl + "]";
		LOG.d(TAG, prefix + " upload logo ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				long start = System.currentTimeMillis();
				RandomAccessFile randomAccessFile = null;
				// A relative path with tkt and uid put straight into the query. The hosts it is
				// sent to come from Host.FileUpload.getHosts() in the upload call.
				String turl= "/rest/2.0/upload/headimg?method=upload&access_token=" + tkt + "&uid=" + uid + "&channel=uac";
				try {
					File file = new File(logoUrl);
					// File.length() returns a long and is cast to int to size the buffer. The
					// whole file is held in one array, so it must fit in memory. A missing file
					// gives length 0, and the RandomAccessFile constructor then throws.
					int length = (int) file.length();
					randomAccessFile = new RandomAccessFile(file, "r");
					byte[] dataContent = new byte[length];
					// readFully throws if the file holds fewer bytes than length, for example when
					// it shrank after length() was read. The outer catch turns that into onDone(1,
					// null).
					randomAccessFile.readFully(dataContent);
					  
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Accept-Encoding", "deflate");
					// The file name is Base64-encoded through b64 so that names with non-ASCII
					// characters still fit in a header value.
					headers.put("Content-Disposition", "attachment, filename=\"" + b64(file.getName()) + "\"");
					// Declares the whole file as one range from byte 0 to length - 1. A 1000-byte
					// file gives "bytes 0-999/1000", and an empty file gives "bytes 0--1/0".
					headers.put("Content-Range", "bytes 0-" + (file.length() - 1) + "/" + file.length());
					headers.put("Content-Type", "application/octet-stream");
					headers.put("Charset", "UTF-8");
					// The current time in milliseconds, turned into a string, serves as the
					// session id. Two uploads started in the same millisecond would therefore
					// share it.
					headers.put("Session-ID", System.currentTimeMillis() + "");

					HTTPTransporter transport = HTTPTransporter.createTransporter();
					transport.upload(Host.FileUpload.getHosts(), turl, dataContent, headers,
							new HTTPTransporter.OnRequestListener() {
								@Override
								public void onRequest(int rcode, byte[] content) {
									if (null != listener) {
										String fileUrl = "";
										// The body is parsed only when the transport reports 0.
										// Other transport codes go straight to the listener with
										// an empty fileUrl.
										if (rcode == 0) {// 请求成功
											try {
												String body = new String(content,
														"UTF-8");

												// 返回的json
												JSONObject topJson = new JSONObject(
														body);
												// getInt throws if "code" is missing or not a
												// number. The catch below then turns the call into a
												// failure with code 1.
												int rtnCode = topJson
														.getInt("code");
												// Only a JSON code of 200 counts as success, and
												// then "detail" holds the uploaded file's URL. Any
												// other code is logged and reported as 1.
												if (200 == rtnCode) {// 上传图片成功
													fileUrl = topJson
															.getString("detail");
												} else {
													rcode = 1;
													LOG.e(TAG,prefix+ "upload file failed! file server rtncode:"+ rtnCode);
												}

											} catch (Exception e) {
												rcode = 1;
												LOG.e(TAG,prefix+ "upload file failed! ",e);
											} finally {
												// The finally block makes sure the listener is
												// called on this branch even when decoding or JSON
												// parsing throws. In that case fileUrl is still ""
												// and rcode is 1.
												listener.onDone(rcode, fileUrl);
											}
										} else {
											listener.onDone(rcode, fileUrl);
										}

									}

								}
							});
				} catch (Throwable e) {
					// Catching Throwable also covers errors such as running out of memory for a
					// large buffer. Here the listener gets null for the URL, while the failures
					// inside the callback give "".
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get logo failed(Throwable)", e);
					
					if (null != listener) {
						listener.onDone(1, null);
					}
				}finally {
					// Closing here is harmless to the upload, because dataContent already holds a
					// full copy of the file bytes before transport.upload is called.
					try {
						if (null != randomAccessFile) {
							randomAccessFile.close();
							randomAccessFile=null;
						}
					} catch (IOException e) {
						LOG.e(TAG, prefix + "] close file failed(Throwable)", e);
					}
				}

			}
		});
		return true;
		
	}
	/**
	 * Sends a key and value for the head image and returns the response Bundle. Unlike most
	 * methods it schedules a plain Runnable rather than an Executor.RunNoThrowable, but it uses
	 * the same try/catch/finally steps and listener call.
	 */
	public boolean updateHeadImage(final String uid, final String tkt,
			final String key, final String value, final String appId, final OnBundleListener listener) {
		final String prefix = "[updateHeadImage][uid:"
				+ uid + "][tkt:"
				+ tkt + "][key:"
				+ key + "][value:"
				+ value + "][appId:"
				+ appId + "]";
		LOG.d(TAG, prefix + "update user head image...");
		Executor.execute(new Runnable() {

			@Override
			public void run() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				Bundle bundle = null;

				try {
					HTTPAgent agent = requestBuilder.buildUpdateHeadImage(uid,
							tkt, key, value, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] update head image failed(" + rcode + ")");
					} else {
						rcode = 0;
						// The response Bundle is returned only on success. On a failure the
						// listener gets the agent's code or 1 with a null bundle.
						bundle = agent.getBundle();
						LOG.i(TAG, prefix + "[millis:" + millis + "] update head image ok!");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] update head image failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, bundle);
					}
				}
			}
		});
		return true;
	}

	
	/**
	 * Updates one user field named by key to value. Only a code is returned, so callers that need
	 * the stored result must fetch user info again.
	 */
	public boolean updateUserItem(final String uid, final String tkt,
			final String key, final String value, final String appId,
			final OnCommonListener listener) {
		final String prefix = "[updateUserItem][uid:"
				+ uid + "][tkt:"
				+ tkt + "][key:"
				+ key + "][value:"
				+ value + "][appId:"
				+ appId + "]";
		LOG.d(TAG, prefix + "] update user item ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				
				try {
					HTTPAgent agent = requestBuilder.buildUpdateUserItem(uid,
							tkt, key, value, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] update user item failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] update user item ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] update user item failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});
		return true;
	}
	
	/**
	 * Asks whether uid has already authorized appId for the given scope. The answer is carried
	 * entirely by the code: 0 for authorized, otherwise the agent's code or 1.
	 */
	public boolean checkAuthorized(final String uid,final String appId, final String scope,final OnCommonListener listener) {
		final String prefix = "[checkAuthorized][uid:"+ uid + "][appId:"+ appId + "][scope:"+ scope + "]";
		LOG.d(TAG, prefix + "] check authorized ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				
				try {
					HTTPAgent agent = requestBuilder.buildCheckAuthorized(uid,appId,scope);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] check authorized failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] check authorized ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] check authorized failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});
		return true;
	}
	
	/**
	 * Requests an implicit token for uid and tkt. It returns openid, access_token, refresh_token
	 * and the expiry in seconds as parsed from "expires_in". The response counts as valid only
	 * when openid and access_token are both non-empty.
	 */
	public boolean getTokenImplicit(final String uid,final String tkt,final String appId, final String scope, final OnTokenListener listener) {
		final String prefix = "[uid:" + uid +"][tkt:"+tkt+ "][appId:"+ appId + "][scope:"+scope+"]";
		LOG.d(TAG, prefix + " get token ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				String openId = null;
				String accessToken = null;
				String refreshToken = null;
				// Stays 0 unless parsing succeeds. Callers can see 0 here together with a failure
				// code, so expiresin alone says nothing about success.
				long expiresin = 0;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildGetTokenImplicit(uid, tkt, appId, scope);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get token implicit failed(" + rcode + ")");
					} else {
						openId = agent.getString("openid");
						accessToken = agent.getString("access_token");
						refreshToken = agent.getString("refresh_token");
						String expire = agent.getString("expires_in");
						// Long.valueOf throws NumberFormatException on a missing or non-numeric
						// value. The catch then leaves rcode at 1, but openId, accessToken and
						// refreshToken were already assigned. The listener can therefore get
						// strings together with code 1.
						expiresin = Long.valueOf(expire);
						// openId is tested first and then accessToken, and either being empty
						// reports the literal code 1007. An empty refresh token is accepted. For
						// example openid "", token "x" gives 1007, and openid "a", token "x",
						// refresh "" gives 0.
						if(TextUtils.isEmpty(openId)){
							rcode = 1007;
							LOG.e(TAG, prefix + "[millis:" + millis + "] get token implicit invalid(" + openId + "," + accessToken + ","
									+ refreshToken + "," + expiresin + ")");
						}else if(TextUtils.isEmpty(accessToken)){
							rcode = 1007;
							LOG.e(TAG, prefix + "[millis:" + millis + "] get token implicit invalid(" + openId + "," + accessToken + ","
									+ refreshToken + "," + expiresin + ")");
						}else{
							rcode = 0;
							LOG.i(TAG, prefix + "[millis:" + millis + "] get token implicit ok(" + openId + "," + accessToken + "," + refreshToken + ","
									+ expiresin + ")");
						}
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					// This catch recomputes millis but does not put it in the message, unlike the
					// other log lines in this method.
					LOG.e(TAG, prefix + "] get token implicit failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, openId, accessToken, refreshToken, expiresin);
					}
				}
			}
		});
		return true;
	}
	
	
	/**
	 * Requests an authorization code for uid, tkt, appId and scope. An ok response with an empty
	 * "code" field becomes Rcode.ILLEGAL_AUTHCODE, so a code of 0 always comes with a non-empty
	 * authCode.
	 */
	public boolean getAuthCode(final String uid,final String tkt,final String appId, final String scope, final OnAuthCodeListener listener) {
		final String prefix = "[uid:" + uid +"][tkt:"+tkt+ "][appId:"+ appId + "][scope:"+scope+"]";
		LOG.d(TAG, prefix + " get auth code ...");
		// Scheduled as a plain Runnable, not an Executor.RunNoThrowable. The try/finally still
		// delivers the listener call on every path.
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = 1;
				String authCode = null;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildGetAuthCode(uid, tkt, appId, scope);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get auth code failed(" + rcode + ")");
					} else {
						authCode = agent.getString("code");
						if(TextUtils.isEmpty(authCode)){
							rcode = Rcode.ILLEGAL_AUTHCODE;
							LOG.e(TAG, prefix + "[millis:" + millis + "] get auth code invalid(" + authCode + ")");
						}else{
							rcode = 0;
							LOG.i(TAG, prefix + "[millis:" + millis + "] get auth code ok(" + authCode + ")");
						}
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "] get auth code failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, authCode);
					}
				}
			}
		});
		return true;
	}
	
	/**
	 * Asks whether the SIM given by ccid and imsi is registered for appId and returns the phone
	 * number the server reports. Only ccid, imsi and appId are given to the request builder; the
	 * device fields appear in the log prefix.
	 */
	public boolean checkPresentOnActivate(final String ccid,final String imsi,final String deviceId,final String deviceModel,
			final String appId,final OnCheckActivateListener listener) {
		final String prefix = "[ccid:" + ccid + "][imsi:" + imsi + "][deviceId:" + deviceId + "][deviceModel:" + deviceModel + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " check present on activate ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				String phone = null;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildCheckPresentOnActivate(ccid,imsi, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						// The phone field is read even when agent.ok() is false. The server can
						// therefore return a number alongside a failure code, and the listener
						// receives both.
						phone = agent.getString("phone");
						LOG.e(TAG, prefix + "[millis:" + millis + "] check present on activate failed(" + rcode + "," + phone + ")");
					} else {
						rcode = 0;
						phone = agent.getString("phone");
						LOG.i(TAG, prefix + "[millis:" + millis + "] check present on activate code ok(" + phone + ")");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] check present on activate failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, phone);
					}
				}
			}
		});

		return true;
	}

	/**
	 * Makes one request keyed by simId and appId. Repeating it is left to the caller, who calls
	 * again until the code is 0. Success returns phone, uid and tkt, while a failure can still
	 * carry a phone.
	 */
	public boolean pollingOnActivate(final String simId,final String deviceId,final String deviceModel,final String appId,final OnActivateListener listener) {
		final String prefix = "[simId:" + simId + "][deviceId:" + deviceId + "][deviceModel:" + deviceModel + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " polling on activate ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				String phone = null;
				String uid = null;
				String tkt = null;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildPollingOnActivate(simId, appId);
					agent.execute();
					
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						// As in checkPresentOnActivate, the phone is read on the failure branch
						// too, so callers can show it while they keep polling.
						phone = agent.getString("phone");
						LOG.e(TAG, prefix + "[millis:" + millis + "] polling on activate failed(" + rcode + "," + phone + ")");
					} else {
						phone = agent.getString("phone");
						uid = agent.getString("uid");
						tkt = agent.getString("tkt");
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] polling on activate code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] polling on activate failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, phone, uid, tkt);
					}
				}
			}
		});

		return true;
	}
	

	/**
	 * Asks the server to send an activation code to phone for registration. The matching
	 * registerPhone call needs that code. The listener only gets a code.
	 */
	public boolean registerPhoneGetActivateCode(final String phone, final String appId,final OnCommonListener listener) {
		final String prefix = "[phone:" + phone + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " register phone get activate code ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildRegisterPhoneGetActivateCode(phone, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] register phone get activate code failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] register phone get activate code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] register phone get activate code failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});

		return true;
	}

	/**
	 * Completes a phone registration with the activation code, a password digest and a nickname.
	 * It returns the new account id from "accountid", which is null unless rcode is 0.
	 */
	public boolean registerPhone(final String phone,final String code,final String password,
			final String nickname,final String appId, final OnRegisterListener listener) {
		final String md5 = EncryptUtils.getMD5String(password);
		// The activation code and nickname are logged as given, while the password appears only as
		// a placeholder.
		final String prefix = "[phone:" + phone + "][code:" + code + "][pwd:..." + "][nickname:" + nickname + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " register phone ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				String accountId = null;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildRegisterPhone(phone, code, md5, nickname, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] register phone failed(" + rcode + ")");
					} else {
						rcode = 0;
						accountId = agent.getString("accountid");
						LOG.i(TAG, prefix + "[millis:" + millis + "] register phone ok(" + accountId + ")");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] register phone failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, accountId);
					}
				}
			}
		});

		return true;
	}

	/**
	 * Requests an activation code for the forwardPhone step. It has the same shape as
	 * registerPhoneGetActivateCode but a different builder call.
	 */
	public boolean forwardPhoneGetActivateCode(final String phone, final String appId,final OnCommonListener listener) {
		final String prefix = "[phone:" + phone + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " forward phone get activate code ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildForwardPhoneGetActivateCode(phone, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] forward phone get activate code failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] forward phone get activate code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] forward phone get activate code failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});

		return true;
	}

	/**
	 * Sends phone, activation code, uid and password digest to buildForwardPhone. The listener
	 * only gets a code.
	 */
	public boolean forwardPhone(final String phone,final String activateCode,final String uid,final String password,final String appId,
			final OnCommonListener listener) {
		final String md5 = EncryptUtils.getMD5String(password);
		final String prefix = "[phone:" + phone + "][activateCode:" + activateCode + "][uid:" + uid + "][pwd:..." + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " forward phone ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildForwardPhone(phone, activateCode, uid, md5, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] forward phone failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] forward phone code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] bind phone failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});

		return true;
	}

	/**
	 * Links a third-party id tid to an account by sending the account name and the MD5 of its
	 * password. Only a code is returned.
	 */
	public boolean forwardThird(final String tid, final String account, final String password, final String appId,
			final OnCommonListener listener) {
		final String md5 = EncryptUtils.getMD5String(password);
		final String prefix = "[tid:" + tid + "][account:" + account + "][pwd:..." + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " forward third ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildForwardThird(tid, account, md5, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG,prefix + "[millis:" + millis + "] forward third failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] forward third code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG,prefix + "[millis:" + millis + "] forward third failed(Exception)",e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});

		return true;
	}

	/**
	 * Requests the activation code that bindPhone later sends back together with phone, rtkt, uid
	 * and the password digest.
	 */
	public boolean bindPhoneGetActivateCode(final String phone,final String appId,final OnCommonListener listener) {
		final String prefix = "[phone:" + phone + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " bind phone get activate code ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildBindPhoneGetActivateCode(phone, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] bind phone get activate code failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] bind phone get activate code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] bind phone get activate code failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});

		return true;
	}
	

	/**
	 * Binds phone to uid. It needs rtkt, the activation code from bindPhoneGetActivateCode and the
	 * password digest. The rtkt is passed to the builder but left out of the log prefix.
	 */
	public boolean bindPhone(final String phone,final String rtkt,final String activateCode,final String uid,final String password,final String appId,
			final OnCommonListener listener) {
		final String md5 = EncryptUtils.getMD5String(password);
		final String prefix = "[phone:" + phone + "][activateCode:" + activateCode + "][uid:" + uid + "][pwd:..." + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " bind phone ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildBindPhone(phone,rtkt,activateCode, uid, md5, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] bind phone failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] bind phone code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] bind phone failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});
		return true;
	}

	/**
	 * Binds an email address to uid. It sends tkt and the password digest with appId, and reports
	 * only a code.
	 */
	public boolean bindEmail(final String email,final String uid, final String tkt,final String password,final String appId,
			final OnCommonListener listener) {
		final String md5 = EncryptUtils.getMD5String(password);
		final String prefix = "[email:" + email + "][uid:" + uid + "][pwd:..." + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " bind email ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					// The builder takes tkt before uid here, while the method signature lists uid
					// first. The argument order must match buildBindEmail, not this signature.
					HTTPAgent agent = requestBuilder.buildBindEmail(email,tkt, uid, md5, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] bind email failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] bind email code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] bind email failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});

		return true;
	}

	/**
	 * First step of password recovery by phone: asks the server to send an activation code to
	 * phone.
	 */
	public boolean findpwdPhoneGetActivateCode(final String phone,final String appId,final OnCommonListener listener) {
		final String prefix = "[phone:" + phone + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " findpwd phone get activate code ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildFindpwdPhoneGetActivateCode(phone, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] findpwd phone get activate code failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] findpwd phone get activate code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] findpwd phone get activate code failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});

		return true;
	}

	/**
	 * Second step of phone password recovery: sends phone, the activation code and the MD5 of the
	 * new password. The listener learns only whether the server accepted them.
	 */
	public boolean findpwdPhoneSetPwd(final String phone,final String activateCode,final String password,final String appId,
			final OnCommonListener listener) {
		final String md5 = EncryptUtils.getMD5String(password);
		final String prefix = "[phone:" + phone + "][activateCode:" + activateCode + "][pwd:..." + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " findpwd phone set pwd ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildFindpwdPhoneSetPwd(phone, activateCode, md5, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] findpwd phone set pwd failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] findpwd phone set pwd ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] findpwd phone set pwd failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});

		return true;
	}

	/**
	 * Starts password recovery by email for appId. The server does the rest, and the listener only
	 * gets a code.
	 */
	public boolean findpwdEmail(final String email,final String appId,final OnCommonListener listener) {
		final String prefix = "[email:" + email + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " findpwd email ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildFindpwdEmail(email, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] findpwd email failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] findpwd email ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] findpwd email failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});

		return true;
	}

	/**
	 * Asks the server to create an account for appId and returns its accountid, account name,
	 * password and nickname. The password arrives in the "pwd" field as the server sends it and is
	 * passed to the listener unchanged.
	 */
	public boolean registerQuickly(final String appId,final OnRegisterQuicklyListener listener) {
		final String prefix = "[appId:" + appId + "]";
		LOG.d(TAG, prefix + " register quickly ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				String accountId = null;
				String account = null;
				String password = null;
				String nickname = null;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildQuickRegister(appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] register quickly failed(" + rcode + ")");
					} else {
						accountId = agent.getString("accountid");
						account = agent.getString("account");
						password = agent.getString("pwd");
						nickname = agent.getString("nickname");
						rcode = 0;
						// The password is replaced by "..." in the log line, while the id, account
						// and nickname are logged as received.
						LOG.i(TAG, prefix + "[millis:" + millis + "] register quickly ok(" + accountId + "," + account + ",..." + "," + nickname + ")");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] register quickly failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, accountId, account, password, nickname);
					}
				}
			}
		});

		return true;
	}

	/**
	 * Changes the password for uid and tkt by sending MD5 digests of the old and new passwords.
	 * Only a code is returned.
	 */
	public boolean changePassword(final String uid,final String tkt,String oldPassword, String newPassword,
			final String appId, final OnCommonListener listener) {
		// Both digests are computed on the calling thread, because neither password parameter is
		// final and so neither can be captured by the task.
		final String oldmd5 = EncryptUtils.getMD5String(oldPassword);
		final String newmd5 = EncryptUtils.getMD5String(newPassword);
		final String prefix = "[uid:" + uid + "][oldpwd:..." + "][newpwd:..." + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " change password ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildSetPwd(uid,tkt,oldmd5,newmd5,appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] change password failed(" + rcode + ")");
					} else {
						rcode = 0;
						// Logged at info level on the success branch, where rcode has just been
						// set to 0.
						LOG.i(TAG, prefix + "[millis:" + millis + "] change password result(" + rcode + ")");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] change password failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});

		return true;
	}

	/**
	 * Downloads the raw bytes at logoUrl through HTTPTransporter.download. The listener receives
	 * the transport's code and content from the download callback. If starting the download
	 * throws, it receives 1 and null.
	 */
	public boolean downLogo(final String logoUrl, final OnDownLogoListener listener) {
		final String prefix = "[logoUrl:" + logoUrl + "]";
		LOG.d(TAG, prefix + " download logo ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				long start = System.currentTimeMillis();
				
				try {
					HTTPTransporter transport = HTTPTransporter.createTransporter();
					transport.download(logoUrl, new HTTPTransporter.OnDownloadListener() {
						@Override
						public void onDownload(int rcode, byte[] content) {
							// millis is measured from the start of the task to the download
							// callback, so it includes the transfer time if the callback runs
							// later.
							long millis = System.currentTimeMillis() - start;
							LOG.i(TAG, prefix + "[millis:" + millis + "] download logo result(" + rcode + ")");
							if (null != listener) {
								listener.onDone(rcode, content);
							}
						}
					}, null);
				} catch (Throwable e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] download logo failed(Throwable)", e);
					if (null != listener) {
						listener.onDone(1, null);
					}
				}
			}
		});
		return true;
	}
	
	/**
	 * Returns a local path for the user's photo. If the cache file for PhotoUrl already exists, it
	 * reports 0 and that file's absolute path with no network access. Otherwise it downloads
	 * through downLogo, saves the bytes and reports the path that PhotoUtil.savePhoto returns.
	 */
	public boolean getUserLogo(final String uid,final String PhotoUrl, final OnGetUserLogoListener listener) {
		final String prefix = "[logoUrl:" + PhotoUrl + "][uid:" + uid + "]";
		LOG.d(TAG, prefix + " get User Logo ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				long start = System.currentTimeMillis();
				// The cache path is derived from the URL alone, so the same URL maps to the same
				// file and later calls hit the cache. The uid only appears in the log prefix.
				final String filePath=PhotoUtil.createCacheFilepath(PhotoUrl);
				final File photoFile = new File(filePath);
				if (!photoFile.exists()) {
					// downLogo schedules another task, so this path runs two tasks in turn, and
					// the listener runs inside the download callback.
					downLogo(PhotoUrl,new OnDownLogoListener() {
						@Override
						public void onDone(int rcode, byte[] content) {
							long millis = System.currentTimeMillis() - start;
							LOG.i(TAG, prefix + "[millis:" + millis + "] get User Logo  result(" + rcode + ")");
							if(null != listener){
								if (0 == rcode){
									// The bytes are written to the cache path before the listener
									// is told. A later call with the same URL then finds the file
									// and skips the download.
									String photoPath= PhotoUtil.savePhoto(photoFile,content);
									listener.onDone(rcode,photoPath);
								}else{
									listener.onDone(rcode,null);
								}
								
							}
						}
					});
				}else{
					listener.onDone(0,photoFile.getAbsolutePath());
				}
			}
		});
		return true;
	}

	/**
	 * Reads the user's total score from "total_score". On failure totalScore stays 0, which is
	 * also a valid score, so callers must check rcode first.
	 */
	public boolean getTotalScore(final String uid, final String tkt, final String appId, final OnTotalScoreListener listener) {
		final String prefix = "[uid:" + uid + "][tkt:" + tkt + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " get total score ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				int totalScore = 0;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildGetTotalScore(uid, tkt, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get total score failed(" + rcode + ")");
					} else {
						totalScore = agent.getInt("total_score");
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] get total score ok(" + totalScore + ")");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get total score failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, totalScore);
					}
				}
			}
		});

		return true;
	}

	/**
	 * Reads total, exchanged and exchangeable scores in one request. The three values are read in
	 * order, and an exception on a later one reports 1 while the earlier ones keep what was read.
	 */
	public boolean getDetailScoreInfo(final String uid, final String tkt, final String appId, final OnDetailScoreInfoListener listener) {
		final String prefix = "[uid:" + uid + "][tkt:" + tkt + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " get detail score info ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				int total = 0;
				int exchanged = 0;
				int exchangable = 0;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildGetDetailScoreInfo(uid, tkt, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get detail score info failed(" + rcode + ")");
					} else {
						total = agent.getInt("total_score");
						exchanged = agent.getInt("exchanged_score");
						exchangable = agent.getInt("exchangable_score");
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] get detail score info ok(" + total + "," + exchanged + "," + exchangable + ")");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get detail score info failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, total, exchanged, exchangable);
					}
				}
			}
		});

		return true;
	}

	/**
	 * Reads the exchange rate as an int from "exchange_rate". It is 0 on failure, so the rate only
	 * counts when rcode is 0.
	 */
	public boolean getExchangeRate(final String uid, final String tkt, final String appId, final OnExchangeRateListener listener) {
		final String prefix = "[uid:" + uid + "][tkt:" + tkt + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + " get exchange rate ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				int rate = 0;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildGetExchangeRate(uid, tkt, appId);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get exchange rate failed(" + rcode + ")");
					} else {
						rate = agent.getInt("exchange_rate");
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] get exchange rate ok(" + rate + ")");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get exchange rate failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, rate);
					}
				}
			}
		});

		return true;
	}

	/**
	 * Fetches one page of exchange records as a list of Bundles. The page arguments are passed to
	 * the builder untouched, and an empty string fills the argument between appId and pageOffset.
	 */
	public boolean getExchangeRecords(final String uid, final String tkt, final String appId, final int pageOffset, final int pageSize, final int pageNum,
			final OnBundlesListener listener) {
		final String prefix = "[uid:" + uid + "][tkt:" + tkt + "][appId:" + appId + "][pageOffset:" + pageOffset + "][pageSize:"
				+ pageSize + "][pageNum:" + pageNum + "]";
		LOG.d(TAG, prefix + " get exchange records ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				List<Bundle> bundles = null;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildGetExchangeRecords(uid, tkt, appId, "", pageOffset, pageSize, pageNum);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get exchange records failed(" + rcode + ")");
					} else {
						// On success the list comes straight from the agent, and its size is
						// logged. On failure the listener gets null, not an empty list.
						bundles = agent.getBundles();
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] get exchange records ok(" + bundles.size() + ")");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get exchange records failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, bundles);
					}
				}
			}
		});

		return true;
	}

	/**
	 * Has the same shape as getExchangeRecords but uses buildGetConsumeRecords, with the same
	 * paging arguments and the same empty-string slot.
	 */
	public boolean getConsumeRecords(final String uid, final String tkt, final String appId, final int pageOffset, final int pageSize, final int pageNum,
			final OnBundlesListener listener) {
		final String prefix = "[uid:" + uid + "][tkt:" + tkt + "][appId:" + appId + "][pageOffset:" + pageOffset + "][pageSize:"
				+ pageSize + "][pageNum:" + pageNum + "]";
		LOG.d(TAG, prefix + " get consume records ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				List<Bundle> bundles = null;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildGetConsumeRecords(uid, tkt, appId, "", pageOffset, pageSize, pageNum);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get consume records failed(" + rcode + ")");
					} else {
						bundles = agent.getBundles();
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] get consume records ok(" + bundles.size() + ")");
					}
				} catch (Exception e) {
					// This catch logs millis as it stood when the exception was thrown, so after
					// an early exception it logs 0.
					LOG.e(TAG, prefix + "[millis:" + millis + "] get consume records failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, bundles);
					}
				}
			}
		});

		return true;
	}

	/**
	 * Authenticates through a third-party app token. Unlike the other methods it reads the
	 * response fields both on success and when the code equals Rcode.UID_NOT_BIND. Callers can
	 * then learn the third-party tuid and nickname for an account that is not yet bound and go on
	 * to a bind or create step.
	 */
	public boolean thirdOauth(final String inputaccount, final String appid,final String tappname,final String tappid,final String ttoken, final OnThirdLoginOauthListener listener) {
		final String prefix = "[appid:" + appid + "][tappname:" + tappname + "][tappid:" + tappid + "][ttoken:" + ttoken + "]";
		LOG.d(TAG, prefix + " third Oauth...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				String ruid=null;
				String raccount=null;
				String rrtkt=null;
				String rtuid=null;
				String rnickname=null;
				try {
					HTTPAgent agent = requestBuilder.buildThidOauth(appid, tappname, tappid, ttoken);
					agent.execute();
					millis = System.currentTimeMillis() - start;
					// The agent's code is kept whatever happens, instead of being forced to 0. The
					// listener therefore receives 0, Rcode.UID_NOT_BIND or another failure code
					// exactly as reported.
					rcode = agent.getRcode();
					// Any other code leaves all five fields null. The listener then gets only the
					// failure code.
					if (rcode==Rcode.UID_NOT_BIND||rcode==0) {
						ruid = agent.getString("uid");
						raccount = agent.getString("account");
				 		rrtkt = agent.getString("rtkt");
						rtuid = agent.getString("tuid");
						rnickname = agent.getString("tnickname");
						LOG.i(TAG, prefix + "[millis:" + millis + "] third Oauth code ok");
					} else {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] third Oauth failed(" + rcode + ")");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG,prefix + "[millis:" + millis + "] third Login Qihoo failed(Exception)",e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, ruid, raccount, rrtkt, rtuid, rnickname);
					}
				}
			}
		});
		return true;
	}
	
	/**
	 * Creates a temporary account tied to the third-party user identified by tuid and tnickname.
	 * It returns uid, account and rtkt. The inputaccount parameter is not passed to the builder.
	 */
	public boolean thirdLoginAndCreateTemp(String inputaccount, final String appid,final String tappname,final String tappid,final String tuid,final String tnickname,final String ttoken, final OnThirdLoginAndCreateTempListener listener) {
		final String prefix = "[appid:" + appid + "][tappname:" + tappname + "][tappid:" + tappid + "][tuid:" + tuid + "][tnickname:" + tnickname + "][ttoken:" + ttoken + "]";
		LOG.d(TAG, prefix + " third Login And Create Temp Account ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				String ruid=null;
				String raccount=null;
				String rrtkt=null;
				try {
					HTTPAgent agent = requestBuilder.buildThirdLoginAndCreateTemp(appid, tappname, tappid,tuid,tnickname,ttoken);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] third Login And Create Temp Account failed(" + rcode + ")");
					} else {
						rcode = 0;
						ruid = agent.getString("uid");
						raccount = agent.getString("account");
						rrtkt = agent.getString("rtkt");
						LOG.i(TAG, prefix + "[millis:" + millis + "] third Login And Create Temp Account code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] third Login And Create Temp Account failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, ruid, raccount, rrtkt);
					}
				}
			}
		});
		return true;
	}
	
	/**
	 * Signs in to an existing account with account and password digest and binds it to the
	 * third-party identity in the same request. It returns uid and rtkt.
	 */
	public boolean thirdLoginAndBind(String inputaccount, final String appid,final String account,final String password, 
			final String tappname,final String tappid,final String tuid,final String tnickname,final String ttoken, final OnThirdLoginAndBindListener listener) {
		final String md5 = EncryptUtils.getMD5String(password);
		final String prefix = "[appid:" + appid + "][account:" + account + "][password:" + "..." + "][tappname:" + tappname + "][tappid:" + tappid + "][tuid:" + tuid + "][tnickname:" + tnickname + "][ttoken:" + ttoken + "]";
		LOG.d(TAG, prefix + " third Login And Bind  ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				String ruid=null;
				String rrtkt=null;
				try {
					HTTPAgent agent = requestBuilder.buildThidLoginAndBind(appid,account,md5, tappname, tappid,tuid,tnickname,ttoken);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] third Login And Bind failed(" + rcode + ")");
					} else {
						rcode = 0;
						ruid = agent.getString("uid");
				 		rrtkt = agent.getString("rtkt");
						LOG.i(TAG, prefix + "[millis:" + millis + "]third Login And Bind code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] third Login And Bind failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, ruid, rrtkt);
					}
				}
			}
		});
		return true;
	}
	

	/**
	 * Binds the third-party app identity described by tappname, tappid and ttoken to the signed-in
	 * uid. It returns tuid, tnickname and the raw "istmp" string as isSupportUnbind.
	 */
	public boolean thirdBind(final String appid,final String uid,final String tkt,
			final String tappname,final String tappid,final String ttoken, final OnThirdBindListener listener) {
		final String prefix = "[appid:" + appid + "][uid:" + uid + "][tkt:" + tkt + "][tappname:" + tappname + "][tappid:" + tappid +"][ttoken:" + ttoken + "]";
		LOG.d(TAG, prefix + " third Bind  ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				String tuid=null;
				String tnickname=null;
				String isSupportUnbind=null;//是否是第三方创建的临时号
				try {
					HTTPAgent agent = requestBuilder.buildThidBind(appid,uid,tkt, tappname, tappid, ttoken);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] third Bind failed(" + rcode + ")");
					} else {
						rcode = 0;
						tuid = agent.getString("tuid");
				 		tnickname = agent.getString("tnickname");
				 		// The value is passed on as a string, not parsed, so callers compare it
				 		// against whatever the server sends.
				 		isSupportUnbind = agent.getString("istmp");
						LOG.i(TAG, prefix + "[millis:" + millis + "]third Bind code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] third Bind failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, tuid, tnickname,isSupportUnbind);
					}
				}
			}
		});
		return true;
	}
	
	
	/**
	 * Lists the bindings of uid as Bundles. The list is null on failure.
	 */
	public boolean getBindInfo(final String appid,final String uid,final String tkt,final OnGetBindInfoListener listener) {
		final String prefix = "[appid:" + appid + "][uid:" + uid + "][tkt:" + tkt + "]";
		LOG.d(TAG, prefix + " get Bind Info  ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				List<Bundle> mBindList=null;
				try {
					HTTPAgent agent = requestBuilder.buildGetBindInfo(appid,uid,tkt);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get Bind Info(" + rcode + ")");
					} else {
						// Unlike most methods, the success branch passes on the agent's own code
						// instead of setting 0, so the listener sees whatever code came with an
						// ok() response.
						rcode = agent.getRcode();
						mBindList = agent.getBundles();
						LOG.i(TAG, prefix + "[millis:" + millis + "]get Bind Info code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get Bind Info failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, mBindList);
					}
				}
			}
		});
		return true;
	}
	
	/**
	 * Signs in through a third-party identity given as tappname, tappid and tuseinfo, together
	 * with the isSkip flag. It returns uid, account and rtkt. The two leading account and password
	 * parameters are not passed to the builder.
	 */
	public boolean LoginByQihoo(final String qihooAccount,final String qihooPassword,final String appid,final String tappname,final String tappid,final String tuseinfo,
			final String isSkip, final OnQihooLoginListener listener) {
		final String prefix = "[appid:" + appid + "][tappname:" + tappname + "][tappid:" + tappid + "][tuseinfo:" + tuseinfo + "]";
		LOG.d(TAG, prefix + " Login By Qihoo  ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				String ruid=null;
				String raccount=null;
				String rrtkt=null;

				try {
					HTTPAgent agent = requestBuilder.buildQihooLogin(appid,tappname,tappid,tuseinfo,isSkip);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] Login By Qihoo failed(" + rcode + ")");
					} else {
						rcode = 0;
						ruid = agent.getString("uid");
						raccount = agent.getString("account");
						rrtkt = agent.getString("rtkt");
						LOG.i(TAG, prefix + "[millis:" + millis + "] Login By Qihoo code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] Login By Qihoo failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, ruid, raccount, rrtkt);
					}
				}
			}
		});
		return true;		
	}

	/**
	 * Has the same result shape as thirdBind but sends tuserinfo instead of a token, through
	 * buildQihooBind. isSupportUnbind again carries the raw "istmp" string.
	 */
	public boolean bindQihoo(final String appid,final String uid,final String tkt,
			final String tappname,final String tappid,final String tuserinfo, final OnThirdBindListener listener) {
		final String prefix = "[appid:" + appid + "][uid:" + uid + "][tkt:" + tkt + "][tappname:" + tappname + "][tappid:" + tappid +"][tuserinfo:" + tuserinfo + "]";
		LOG.d(TAG, prefix + " bind Qihoo  ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				String tuid=null;
				String tnickname=null;
				String isSupportUnbind=null;//是否是第三方创建的临时号
				try {
					HTTPAgent agent = requestBuilder.buildQihooBind(appid, uid, tkt, tappname, tappid, tuserinfo);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] bind Qihoo failed(" + rcode + ")");
					} else {
						rcode = 0;
						tuid = agent.getString("tuid");
				 		tnickname = agent.getString("tnickname");
				 		isSupportUnbind = agent.getString("istmp");
						LOG.i(TAG, prefix + "[millis:" + millis + "]bind Qihoo code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] bind Qihoo failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, tuid, tnickname, isSupportUnbind);
					}
				}
			}
		});
		return true;
	}
	
	/**
	 * Requests call details for uid and phone, using type and loginSource, and returns uid, phone,
	 * jid and pwd from the response. All four are null unless rcode is 0.
	 */
	public boolean getFreeCallInfo(final String appid,final String uid,final String tkt,final String type,
			final String phone,final String loginSource,final OnGetFreeCallListener listener) {
		final String prefix = "[appid:" + appid + "][uid:" + uid + "][tkt:" + tkt + "][phone:" + phone + "][loginSource:" + loginSource + "][type:" + type + "]";
		LOG.d(TAG, prefix + " get Free Call Info...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				String tuid=null;
				String tphone=null;
				String tjid=null;
				String tpwd=null;
				try {
					HTTPAgent agent = requestBuilder.buildGetFreeCall(appid,uid,tkt, type, phone, loginSource);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get Free Call Info(" + rcode + ")");
					} else {
						rcode = 0;
						tuid = agent.getString("uid");
				 		tphone = agent.getString("phone");
				 		tjid= agent.getString("jid");
				 		tpwd= agent.getString("pwd");
						LOG.i(TAG, prefix + "[millis:" + millis + "]get Free Call Info ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					// The exception message here reuses text from bindQihoo, so log searches for
					// this method's failures should match on the prefix, not on this text.
					LOG.e(TAG, prefix + "[millis:" + millis + "] bind Qihoo failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, tuid, tphone, tjid, tpwd);
					}
				}
			}
		});
		return true;
	}
	/**
	 * Has the same shape as thirdLoginAndBind but sends tuserinfo instead of tuid, tnickname and
	 * ttoken. It returns uid and rtkt.
	 */
	public boolean loginAndBindQihoo(final String appid,final String account,final String pwd,final String tappname,final String tappid,final String tuserinfo, final OnThirdLoginAndBindListener listener) {
		// The digest is taken before scheduling, so only the MD5 string reaches the task and the
		// log prefix shows "...".
		final String md5 = EncryptUtils.getMD5String(pwd);
		final String prefix = "[appid:" + appid + "][account:" + account + "][password:" + "..." + "][tappname:" + tappname +  "][tuserinfo:" + tuserinfo + "][tappid:" + tappid + "]";
		LOG.d(TAG, prefix + " third Login And Bind  ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				String ruid=null;
				String rrtkt=null;
				try {
					HTTPAgent agent = requestBuilder.buildloginAndBindQihoo(appid,account,md5, tappname, tappid,tuserinfo);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] third Login And Bind failed(" + rcode + ")");
					} else {
						rcode = 0;
						ruid = agent.getString("uid");
				 		rrtkt = agent.getString("rtkt");
						LOG.i(TAG, prefix + "[millis:" + millis + "]third Login And Bind code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] third Login And Bind failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, ruid, rrtkt);
					}
				}
			}
		});
		return true;
	}
	
	
	/**
	 * Lists devices bound to uid for the given version as Bundles. The list is null on failure.
	 */
	public boolean getBindDevice(final String appid,final String uid,final String tkt,final String version,final OnGetBindDeviceListener listener) {
		final String prefix = "[appid:" + appid + "][uid:" + uid + "][tkt:" + tkt + "][version:" + version + "]";
		LOG.d(TAG, prefix + " get Bind Device  ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				List<Bundle> rList = null;
				try {
					HTTPAgent agent = requestBuilder.buildGetBindDevice(appid,uid,tkt,version);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get Bind Device(" + rcode + ")");
					} else {
						rcode = 0;
						rList = agent.getBundles();
						LOG.i(TAG, prefix + "[millis:" + millis + "] get Bind Device code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "]  get Bind Device failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, rList);
					}
				}
			}
		});
		return true;
	}
	
	/**
	 * Unbinds the devices named in devlist. The string is passed to the builder as given, so its
	 * format is whatever the server expects. Only a code comes back.
	 */
	public boolean unbindDevice(final String appid,final String uid,final String tkt,final String devlist,
			final String version,final OnUnBindDeviceListener listener) {
		final String prefix = "[appid:" + appid + "][uid:" + uid + "][tkt:" + tkt + "][devlist:" + devlist + "][version:" + version + "]";
		LOG.d(TAG, prefix + " unbind Device  ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				try {
					HTTPAgent agent = requestBuilder.buildUnBindDevice(appid, uid, tkt, devlist, version);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] unbind Device(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] unbind Device code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "]  unbind Device failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});
		return true;
	}
	
	/**
	 * Lists the apps uid has signed in to, as Bundles. The list is null on failure.
	 */
	public boolean getLoginApp(final String appid,final String uid,final String tkt,
			final OnGetLoginAppListener listener) {
		final String prefix = "[appid:" + appid + "][uid:" + uid + "][tkt:" + tkt + "]";
		LOG.d(TAG, prefix + " get Login App  ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				List<Bundle> rList = null;
				try {
					HTTPAgent agent = requestBuilder.buildGetLoginApp(appid,uid,tkt);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get Login App(" + rcode + ")");
					} else {
						rcode = 0;
						rList = agent.getBundles();
						LOG.i(TAG, prefix + "[millis:" + millis + "] get Login App code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "]  get Login App failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, rList);
					}
				}
			}
		});
		return true;
	}
	
	/**
	 * Sets a new nickname for uid. The nickname is sent to the server but not written into the log
	 * prefix.
	 */
	public boolean changNickname(final String appid, final String uid, final String tkt,final String nickname,
			final OnCommonListener listener) {
		final String prefix = "[changNickname][uid:" + uid + "][tkt:" + tkt + "][appid:" + appid + "]";
		LOG.d(TAG, prefix + "] chang Nickname ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				
				try {
					HTTPAgent agent = requestBuilder.buildChangeNickname(appid,uid,tkt,nickname);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] chang Nickname failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] chang Nickname ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] chang Nickname failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});
		return true;
	}
	
	/**
	 * Removes the binding between uid and the third-party app given by tappname and tappid. The
	 * listener only gets a code.
	 */
	public boolean UnBindThird(final String appid,final String uid,final String tkt,final String tappname,
			final String tappid, final OnCommonListener listener) {
		final String prefix = "[appid:" + appid + "][uid:" + uid + "][tkt:" + tkt + "][tappname:" + tappname + "][tappid:" + tappid +"]";
		LOG.d(TAG, prefix + " UnBind Third   ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				try {
					HTTPAgent agent = requestBuilder.buildUnBindThird(appid,uid,tkt, tappname, tappid);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] UnBind Third failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] UnBind Third code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] UnBind Third failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});
		return true;
	}
	
	/**
	 * Exchanges the given access_token for third-party token data: rtnmsg, taccesstoken, tuid,
	 * tcookie and qcookie. The fields start as empty strings rather than null, so on failure the
	 * listener gets "" for each.
	 */
	public boolean getQihooToken(final String appid,final String uid,final String tkt,final String access_token,final String tappname,
			final OnGetQihooTokenListener listener) {
		final String prefix = "[appid:" + appid + "][uid:" + uid + "][tkt:" + tkt + "][access_token:" + access_token + "][tappname:" + tappname +"]";
		LOG.d(TAG, prefix + " getQihooToken...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				String rtnmsg = "";
				String taccesstoken = "";
				String tuid = "";
				String tcookie = "";
				String qcookie = "";
				try {
					HTTPAgent agent = requestBuilder.buildGetQihooToken(appid, uid, tkt, access_token, tappname);
					agent.execute();
					millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] getQihooToken failed(" + rcode + ")");
					} else {
						rcode = 0;
						rtnmsg = agent.getString("rtnmsg");
						taccesstoken = agent.getString("taccesstoken");
						tuid = agent.getString("tuid");
						tcookie = agent.getString("tcookie");
						qcookie = agent.getString("qcookie");
						LOG.i(TAG, prefix + "[millis:" + millis + "] getQihooToken code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] getQihooToken failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, rtnmsg, taccesstoken, tuid, tcookie, qcookie);
					}
				}
			}
		});
		return true;
	}
	
	/**
	 * Has the same shape and default values as getQihooToken, but uses buildRefreshQihooToken, so
	 * callers can share one OnGetQihooTokenListener between the two.
	 */
	public boolean refreshQihooToken(final String appid,final String uid,final String tkt,final String access_token,final String tappname,
			final OnGetQihooTokenListener listener) {
		final String prefix = "[appid:" + appid + "][uid:" + uid + "][tkt:" + tkt + "][access_token:" + access_token + "][tappname:" + tappname +"]";
		LOG.d(TAG, prefix + " refreshQihooToken...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				String rtnmsg = "";
				String taccesstoken = "";
				String tuid = "";
				String tcookie = "";
				String qcookie = "";
				try {
					HTTPAgent agent = requestBuilder.buildRefreshQihooToken(appid, uid, tkt, access_token, tappname);
					agent.execute();
					millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] refreshQihooToken failed(" + rcode + ")");
					} else {
						rcode = 0;
						rtnmsg = agent.getString("rtnmsg");
						taccesstoken = agent.getString("taccesstoken");
						tuid = agent.getString("tuid");
						tcookie = agent.getString("tcookie");
						qcookie = agent.getString("qcookie");
						LOG.i(TAG, prefix + "[millis:" + millis + "] refreshQihooToken code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] refreshQihooToken failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, rtnmsg, taccesstoken, tuid, tcookie, qcookie);
					}
				}
			}
		});
		return true;
	}
	
	/**
	 * Sends an arbitrary method name and input Bundle through buildDoPostHttp. On success it
	 * returns the response Bundle. A server failure gives a new empty Bundle, while an exception
	 * gives null, so callers can tell the two apart.
	 */
	public boolean doPostHttp(final String method,final Bundle input, final OnBundleListener listener) {
		final String prefix = "doPostHttp [method:" + method + "][input:"+input+"]";
		LOG.d(TAG, prefix + " start...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				Bundle ret=null;
				try {
					HTTPAgent agent = requestBuilder.buildDoPostHttp(method,input);
					agent.execute();
					millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						// An empty Bundle rather than null, so listeners can read keys without a
						// null check after a server-side failure.
						ret=new Bundle();
						LOG.e(TAG, prefix + "[millis:" + millis + "] doPostHttp failed(" + rcode + ")");
					} else {
						rcode = 0;
						ret=agent.getBundle();
						LOG.i(TAG, prefix + "[millis:" + millis + "] doPostHttp code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] doPostHttp failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, ret);
					}
				}
			}
		});
		return true;
	}
	
	/**
	 * Has the same shape as doPostHttp but uses buildDoThirdPostHttp: an empty Bundle after a
	 * server failure and null after an exception.
	 */
	public boolean doPostThirdHttp(final String method,final Bundle input, final OnBundleListener listener) {
		final String prefix = "doPostThirdHttp [method:" + method + "][input:"+input+"]";
		LOG.d(TAG, prefix + " start...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				Bundle ret=null;
				try {
					HTTPAgent agent = requestBuilder.buildDoThirdPostHttp(method,input);
					agent.execute();
					millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						ret=new Bundle();
						LOG.e(TAG, prefix + "[millis:" + millis + "] doPostThirdHttp failed(" + rcode + ")");
					} else {
						rcode = 0;
						ret=agent.getBundle();
						LOG.i(TAG, prefix + "[millis:" + millis + "] doPostThirdHttp code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] doPostThirdHttp failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, ret);
					}
				}
			}
		});
		return true;
	}
	
	/**
	 * Fetches a captcha image for captchaKey with the given width, height and length. All three
	 * are passed as strings. The raw response bytes go to the listener, or null on failure.
	 */
	public boolean getCaptchaImg(final String appid,final String captchaKey, final String width, 
			final String height, final String length,final OnCaptchaListener listener) {
		final String prefix = "[appid:" + appid + "][captchaKey:" + captchaKey + "][width:" + width + "][height:"+height+ "][length:" + length + "]";
		LOG.d(TAG, prefix + " getCaptchaImg...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				byte[] img=null;
				try {
					HTTPAgent agent = requestBuilder.buildGetCaptchaImg(appid,captchaKey,width,height,length);
					agent.execute();
					millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] getCaptchaImg failed(" + rcode + ")");
					} else {
						rcode = 0;
						// The image is taken as the raw response bytes rather than from named
						// fields, so no JSON parsing happens on this path.
						img=agent.getResponseByte();
						LOG.i(TAG, prefix + "[millis:" + millis + "] getCaptchaImg code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] getCaptchaImg failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, img);
					}
				}
			}
		});
		return true;
	}
	
	/**
	 * Variant of registerPhoneGetActivateCode that also sends a captcha key and the code the user
	 * typed. The key is the one used with getCaptchaImg.
	 */
	public boolean registerPhoneGetActivateCodeSafe(final String phone, final String appId,
			final String captchakey, final String captchacode,final OnCommonListener listener) {
		final String prefix = "[phone:" + phone + "][appId:" + appId + "][captchakey:" + captchakey + "][captchacode:" + captchacode + "]";
		LOG.d(TAG, prefix + " register phone get activate code Safe...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildRegisterPhoneGetActivateCodeSafe(phone, appId,captchakey,captchacode);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] register phone get activate Safe code failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] register phone get activate Safe code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] register phone get activate code Safe failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});

		return true;
	}
	
	/**
	 * Replaces olddevid with newdevid for uid and tkt. Only a code is returned.
	 */
	public boolean updateDeviceId(final String uid, final String tkt,
			final String newdevid, final String olddevid,final String appid,final OnCommonListener listener) {
		final String prefix = "[uid:" + uid + "][appid:" + appid + "][tkt:" + tkt + "][newdevid:" + newdevid + "][olddevid:" + olddevid + "]";
		LOG.d(TAG, prefix + " update DeviceId...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();
				
				try {
					HTTPAgent agent = requestBuilder.buildupdateDeviceId(uid, tkt,newdevid,olddevid,appid);
					agent.execute();
					millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] update DeviceId code failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] update DeviceId code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] update DeviceId failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});
		return true;
	}
	
	/**
	 * Captcha-checked variant of forwardPhoneGetActivateCode, with the same result handling.
	 */
	public boolean forwardPhoneGetActivateCodeSafe(final String phone, final String appId,
			final String captchakey, final String captchacode,final OnCommonListener listener) {
		final String prefix = "[phone:" + phone + "][appId:" + appId + "][captchakey:" + captchakey + "][captchacode:" + captchacode + "]";
		LOG.d(TAG, prefix + " forward phone get activate code Safe...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildForwardPhoneGetActivateCodeSafe(phone, appId,captchakey,captchacode);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] forward phone get activate Safe code failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] forward phone get activate Safe code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] forward phone get activate code Safe failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});

		return true;
	}
	
	/**
	 * Captcha-checked variant of findpwdPhoneGetActivateCode. The captcha key and code are passed
	 * through to the builder unchanged.
	 */
	public boolean findpwdPhoneGetActivateCodeSafe(final String phone, final String appId,final String captchakey,final String captchacode,
			final OnCommonListener listener) {
		final String prefix = "[phone:" + phone + "][appId:" + appId + "][captchakey:" + captchakey + "][captchacode:" + captchacode + "]";
		LOG.d(TAG, prefix + " findpwd phone get activate code Safe...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildFindpwdPhoneGetActivateCodeSafe(phone, appId,captchakey,captchacode);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] findpwd phone get activate Safe code failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] findpwd phone get activate Safe code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] findpwd phone get activate code Safe failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});

		return true;
	}
	
	/**
	 * Captcha-checked variant of bindPhoneGetActivateCode. The listener gets only the code.
	 */
	public boolean bindPhoneGetActivateCodeSafe(final String phone, final String appId,final String captchakey,final String captchacode,
			final OnCommonListener listener) {
		final String prefix = "[phone:" + phone + "][appId:" + appId + "][captchakey:" + captchakey + "][captchacode:" + captchacode + "]";
		LOG.d(TAG, prefix + " bind phone get activate code Safe...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long millis = 0;
				long start = System.currentTimeMillis();

				try {
					HTTPAgent agent = requestBuilder.buildBindPhoneGetActivateCodeSafe(phone, appId,captchakey,captchacode);
					agent.execute();
					millis = System.currentTimeMillis() - start;

					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] bind phone get activate Safe code failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] bind phone get activate Safe code ok");
					}
				} catch (Exception e) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] bind phone get activate code Safe failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});

		return true;
	}
	
	/**
	 * Base for delivering a result. Subclasses store their own values and implement callback, and
	 * exec decides where callback runs. If callback needs the listener in its typed form, the
	 * subclass must keep its own reference, because this field is private.
	 */
	public static abstract class CallbackHandler {
		private String prefix = null;

		private Handler handler = null;
		private OnListener listener = null;

		public CallbackHandler(String prefix, Handler handler, OnListener listener) {
			this.handler = handler;
			this.prefix = prefix;
			this.listener = listener;
		}

		protected abstract void callback();

		/**
		 * With no handler, callback runs at once on the calling thread. With a handler, it is
		 * posted as a task and runs later on the handler's thread. In both cases it is skipped
		 * when the listener is null.
		 */
		public void exec() {
			if (null == handler) {
				if (null != listener) {
					callback();
				}
			} else {
				handler.post(new Executor.RunNoThrowable(prefix) {
					@Override
					public void rundo() {
						// The listener is checked again inside the posted task. The field is
						// private and set only in the constructor, so this gives the same answer
						// as at post time.
						if (null != listener) {
							callback();
						}
					}
				});
			}
		}
	}

	/**
	 * An empty marker interface, so CallbackHandler can hold any of the listener types below.
	 */
	public static interface OnListener {
	}

	public static interface OnCommonListener extends OnListener {
		void onDone(int rcode);
	}
	
	public static interface OnCaptchaListener extends OnListener {
		void onDone(int rcode, byte[] captchaImg);
	}

	/**
	 * Generic over the element type. getSMSChannels uses it with String, and values is null
	 * whenever rcode is not 0.
	 */
	public static interface OnArrayListener<V> extends OnListener {
		void onDone(int rcode, V[] values);
	}

	public static interface OnBundleListener extends OnListener {
		void onDone(int rcode, Bundle bundle);
	}

	public static interface OnLoginListener extends OnListener {
		void onDone(int rcode, String uid, String rtkt);
	}

	public static interface OnReloginListener extends OnListener {
		void onDone(int rcode, String rtkt);
	}

	public static interface OnLogin4appListener extends OnListener {
		void onDone(int rcode, String tkt);
	}

	public static interface OnLoginThirdListener extends OnListener {
		void onDone(int rcode, String tid, String srcHash, String uid, String account);
	}

	public static interface OnBindAndAuthListener extends OnListener {
		void onDone(int rcode, String openId, String accessToken, String refreshToken, long expiresIn);
	}

	public static interface OnCheckActivateListener extends OnListener {
		void onDone(int rcode, String phone);
	}

	public static interface OnActivateListener extends OnListener {
		void onDone(int rcode, String phone, String uid, String tkt);
	}

	public static interface OnRegisterListener extends OnListener {
		void onDone(int rcode, String accountId);
	}

	public static interface OnRegisterQuicklyListener extends OnListener {
		void onDone(int rcode, String accountId, String account, String password, String nickname);
	}

	/**
	 * Callers of getTokenImplicit should check rcode before the strings. After a failed expires_in
	 * parse the strings can be filled while rcode is 1.
	 */
	public static interface OnTokenListener extends OnListener {
		void onDone(int rcode, String openId, String accessToken, String refreshToken, long expiresin);
	}

	public static interface OnAuthCodeListener extends OnListener {
		void onDone(int rcode, String code);
	}

	public static interface OnTotalScoreListener extends OnListener {
		void onDone(int rcode, int totalScore);
	}

	public static interface OnDetailScoreInfoListener extends OnListener {
		void onDone(int rcode, int total, int exchanged, int exchangable);
	}

	public static interface OnExchangeRateListener extends OnListener {
		void onDone(int rcode, int rate);
	}

	public static interface OnBundlesListener extends OnListener {
		void onDone(int rcode, List<Bundle> bundles);
	}

	public static interface OnDownLogoListener extends OnListener {
		void onDone(int rcode, byte[] content);
	}

	/**
	 * photoPath is an absolute path to the cached file on a cache hit, and the value returned by
	 * PhotoUtil.savePhoto after a download.
	 */
	public static interface OnGetUserLogoListener extends OnListener {
		void onDone(int rcode, String photoPath);
	}
	
	/**
	 * fileUrl is "" when the transport or the reply failed, and null when an exception stopped the
	 * upload before it started.
	 */
	public static interface OnUploadLogoListener extends OnListener {
		void onDone(int rcode,String fileUrl);
	}

	/**
	 * Receives rcode as reported by the server, so Rcode.UID_NOT_BIND arrives here with the fields
	 * filled in.
	 */
	public static interface OnThirdLoginOauthListener extends OnListener{
		void onDone(int rcode, String ruid, String raccount, String rrtkt,
				String rtuid, String rname);
	}

	public static interface OnThirdLoginAndCreateTempListener extends OnListener{
		void onDone(int rcode, String ruid, String raccount, String rrtkt);
	}

	public static interface OnThirdLoginAndBindListener extends OnListener{
		void onDone(int rcode, String ruid, String rrtkt);
	}

	public static interface OnThirdBindListener extends OnListener{
		void onDone(int rcode, String ruid, String rname,String isSupportUnbind);
	}

	public static interface OnGetBindInfoListener extends OnListener{
		void onDone(int rcode, List<Bundle> lists);
	}

	public interface OnQihooLoginListener extends OnListener{
		void onDone(int rcode,String uid,String account,String rtkt);
	}

	public interface OnGetFreeCallListener extends OnListener{
		void onDone(int rcode, String uid, String phone,String jid,String pwd);
	}

	public interface OnGetBindDeviceListener extends OnListener{
		void onDone(int rcode, List<Bundle> list);
	}

	public interface OnUnBindDeviceListener extends OnListener{
		void onDone(int rcode);
	}

	public interface OnGetLoginAppListener extends OnListener{
		void onDone(int rcode, List<Bundle> list);
	}

	/**
	 * On any failure every string argument is "" rather than null, because both methods that use
	 * it start each field as an empty string.
	 */
	public interface OnGetQihooTokenListener extends OnListener{
		void onDone(int rcode, String rtnmsg, String taccesstoken, String tuid,String tcookie,String qcookie);
	}

}
