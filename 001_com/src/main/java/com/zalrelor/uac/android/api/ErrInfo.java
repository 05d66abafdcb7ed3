/*
 * Holds an integer error code with a message and detail text, and renders them as a JSON string.
 * Constructors given the placeholder "unknown" look up text for the code through PromptResource
 * instead of storing the placeholder. getMessage always recomputes the message from the current
 * code.
 */
package com.zalrelor.uac.android.api;

import com.zalrelor.uac.android.api.view.basic.PromptResource;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import org.json.JSONObject;

public class ErrInfo {
	private static final String TAG = "ErrInfo";
	private int error = 1;
	private String message = "unknown";
	private String detail = "unknown";
	public ErrInfo() {
		this(1, "unknown", "unknown");
	}
	public ErrInfo(int error) {
		this(error, "unknown", "unknown");
	}
	public ErrInfo(int error, String message) {
		this(error, message, "unknown");
	}
	public ErrInfo(int error, String message, String detail) {
		this.error = error;
        // Only the exact placeholder triggers the lookup; any other string, including an empty
        // one, is kept as given.
        if(TextUtils.equal(message, "unknown")) {
            this.message = PromptResource.getResId(error);
        } else {
            this.message = message;
        }
        if(TextUtils.equal(detail, "unknown")) {
            this.detail = PromptResource.getResId(error);
        } else {
            this.detail = detail;
        }
	}
	
	public int getError() {
		return error;
	}
	public void setError(int error) {
		this.error = error;
	}
	
	public String getMessage() {
		// The looked-up text replaces whatever setMessage or the constructor stored, so setError
		// followed by getMessage yields the new code's text; an empty lookup falls back to
		// "unknown".
		String prompt = PromptResource.getResId(this.error);
		if(TextUtils.isEmpty(prompt)) {
			prompt = "unknown";
		}
		this.message = prompt;
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	
	@Override
	public String toString() {
		// Each put sits in its own try, so one failing field is logged and the rest are still
		// written; empty message or detail is omitted, and message is read directly rather than
		// through getMessage.
		final JSONObject jo = new JSONObject();
		try {
			jo.put("error", error);
		} catch(Throwable e) {
			LOG.e(TAG, "put error(" + error + ") failed(Throwable)", e);
		}
		try {
			if(!TextUtils.isEmpty(message)) {
				jo.put("message", message);
			}
		} catch(Throwable e) {
			LOG.e(TAG, "put message(" + message + ") failed(Throwable)", e);
		}
		try {
			if(!TextUtils.isEmpty(detail)) {
				jo.put("detail", detail);
			}
		} catch(Throwable e) {
			LOG.e(TAG, "put detail(" + detail + ") failed(Throwable)", e);
		}
		return jo.toString();
	}
}
