/*
 * Registers one BroadcastReceiver at a time on the application context for incoming SMS. onReceive
 * joins the bodies of all the message's parts, findCode takes the code, and on a hit the receiver
 * unregisters itself before calling the listener. The receiver field, guarded by the object's
 * lock, lets either a later call or a hit end the current registration.
 */
package com.zalrelor.uac.android.common.ws;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.zalrelor.uac.android.common.util.LOG;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Picks the activate code out of the next incoming SMS: the first run of 4 to 8 digits. Each
 * recvAuthCode waits for one code, then stops listening.
 */
public class SMSHelper {
	private static final String TAG = "SMSHelper";
	/**
	 * The lookarounds stop a match from being a slice of a longer number: in "ref 1234567890 code
	 * 52817" the ten-digit run fails, so "52817" is returned.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

	private Context context = null;
	private BroadcastReceiver receiver = null;

	public SMSHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public interface OnRecvListener {
		void onReceived(String code);
	}

	/**
	 * Listens for SMS_RECEIVED; listener gets the code on the main thread. A new call replaces
	 * the listener of an earlier one.
	 */
	public synchronized void recvAuthCode(final OnRecvListener listener) {
		unregister();
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				String code = null;
				try {
					SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
					StringBuilder body = new StringBuilder();
					if (null != messages) {
						for (SmsMessage message : messages) {
							if (null != message && null != message.getMessageBody()) {
								body.append(message.getMessageBody());
							}
						}
					}
					// With no parts or no bodies this is "", findCode returns null, and the
					// receiver keeps listening.
					code = findCode(body.toString());
				} catch (Throwable t) {
					LOG.e(TAG, "read sms failed(Throwable)", t);
				}
				if (null != code) {
					unregister(this);
					listener.onReceived(code);
				}
			}
		};
		try {
			context.registerReceiver(receiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
		} catch (Throwable t) {
			LOG.e(TAG, "register sms receiver failed(Throwable)", t);
			receiver = null;
		}
	}

	static String findCode(String body) {
		Matcher m = CODE.matcher(body);
		return m.find() ? m.group() : null;
	}

	private synchronized void unregister(BroadcastReceiver which) {
		// Identity check: a receiver already replaced by a newer recvAuthCode leaves the newer one
		// registered.
		if (which == receiver) {
			unregister();
		}
	}

	private synchronized void unregister() {
		if (null != receiver) {
			try {
				context.unregisterReceiver(receiver);
			} catch (Throwable t) {
				LOG.w(TAG, "unregister sms receiver failed(Throwable): " + t.getMessage());
			}
			receiver = null;
		}
	}
}
