/*
 * Holds the switches and page URLs that configure the assistant window: seven hide flags, all
 * false by default, and forum and message URLs, empty by default. The getters and setters store
 * values without checks, and toString renders them as a JSON object string.
 */
package com.zalrelor.uac.android.gameassistplug;

import com.zalrelor.uac.android.common.util.LOG;

import org.json.JSONException;
import org.json.JSONObject;

public class GameAssistConfig {
	
	private final String TAG= "GameAssistConfig";

	/**
	 * false means the feature is not hidden; this class only stores the flags.
	 */
	private boolean hideMessage = false;
	private boolean hideInfo = false;
	private boolean hideForum = false;
	private boolean hideGift = false;
	private boolean hideStitchUser = false;
	private boolean hideUpgrade = false;
	private boolean hidePay = false;

	/**
	 * Empty rather than null by default, so a reader always gets a string unless a setter stores
	 * null.
	 */
	private String mGameForumUrl = "";
	private String mGameMessageUrl = "";

	public boolean isHideMessage() {
		return hideMessage;
	}

	public void setHideMessage(boolean hideMessage) {
		this.hideMessage = hideMessage;
	}

	public boolean isHidePay() {
		return hidePay;
	}

	public void setHidePay(boolean hidePay) {
		this.hidePay = hidePay;
	}

	public boolean isHideInfo() {
		return hideInfo;
	}

	public void setHideInfo(boolean hideInfo) {
		this.hideInfo = hideInfo;
	}

	public boolean isHideForum() {
		return hideForum;
	}

	public void setHideForum(boolean hideForum) {
		this.hideForum = hideForum;
	}

	public boolean isHideGift() {
		return hideGift;
	}

	public void setHideGift(boolean hideGift) {
		this.hideGift = hideGift;
	}

	public boolean isHideStitchUser() {
		return hideStitchUser;
	}

	public void setHideStitchUser(boolean hideStitchUser) {
		this.hideStitchUser = hideStitchUser;
	}

	public boolean isHideUpgrade() {
		return hideUpgrade;
	}

	public void setHideUpgrade(boolean hideUpgrade) {
		this.hideUpgrade = hideUpgrade;
	}

	public String getmGameForumUrl() {
		return mGameForumUrl;
	}

	public void setmGameForumUrl(String mGameForumUrl) {
		this.mGameForumUrl = mGameForumUrl;
	}

	public String getmGameMessageUrl() {
		return mGameMessageUrl;
	}

	public void setmGameMessageUrl(String mGameMessageUrl) {
		this.mGameMessageUrl = mGameMessageUrl;
	}

	@Override
	public String toString() {

		// The output has eight keys: six of the hide flags, named as their fields, and both URLs.
		// Each put has its own try, so a failing key is logged and the others are still written.
		JSONObject jo = new JSONObject();

		try {
			jo.put("hideMessage", hideMessage);
		} catch (JSONException e) {
			LOG.e(TAG, "put hideMessage("+hideMessage+") failed(JSONException)", e);
		}
                
		try {
			jo.put("hidePay", hidePay);
		} catch (JSONException e) {
			LOG.e(TAG, "put hidePay("+hidePay+") failed(JSONException)", e);
		}
                
		try {
					jo.put("hideInfo", hideInfo);
		} catch (JSONException e) {
			LOG.e(TAG, "put hideInfo("+hideInfo+") failed(JSONException)", e);
		}
                
		try {
			jo.put("hideForum", hideForum);
		} catch (JSONException e) {
			LOG.e(TAG, "put hideForum("+hideForum+") failed(JSONException)", e);
		}
                
		 try {
			jo.put("hideGift", hideGift);
		} catch (JSONException e) {
			LOG.e(TAG, "put hideGift("+hideGift+") failed(JSONException)", e);
		}
                
		 try {
			jo.put("hideStitchUser", hideStitchUser);
		} catch (JSONException e) {
			LOG.e(TAG, "put hideStitchUser("+hideStitchUser+") failed(JSONException)", e);
		}
                
		 try {
			jo.put("mGameForumUrl", mGameForumUrl);
		} catch (JSONException e) {
			LOG.e(TAG, "put mGameForumUrl("+mGameForumUrl+") failed(JSONException)", e);
		}
                
		try {
			jo.put("mGameMessageUrl", mGameMessageUrl);
		} catch (JSONException e) {
			LOG.e(TAG, "put mGameMessageUrl("+mGameMessageUrl+") failed(JSONException)", e);
		}

		// A null URL does not appear, because JSONObject.put with a null value removes the key.
		return jo.toString();
	}

}
