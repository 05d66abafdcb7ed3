/*
 * Constants shared by the game-assist screens: keys for stored values and intent extras, URL
 * format strings, content-type codes that choose what the content activity shows, and screen
 * dimensions kept as mutable statics.
 */
package com.zalrelor.uac.android.gameassistplug;

public class GameAssistContant {

    public static final String LAST_LOCATION_X = "LAST_LOCATION_X";
    public static final String LAST_LOCATION_Y = "LAST_LOCATION_Y";
	public static final String ACTIVITY_TYPE="ACTIVITY_TYPE";
	/**
	 * Format string with two %s slots, filled in order with an app id and then a user id, as its
	 * query names show.
	 */
	public static final String CP_GAMEASSIST_FORUMURL = "http://openapi.vendor.example/oauth2/gamebbs?appid=%s&uid=%s";
	public static final String SMALL_FLOAT_TRANSPARENCY = "SMALL_FLOAT_TRANSPARENCY";
	public static final String PASSPORT_ZALRELOR_URL = "https://passport.vendor.example/mobile/forget/?titlebar=0";
	public static final String PASSPORT_360_URL = "http://account.portal.example/findpwdwap?client=app&account=%s";
	
	/**
	 * Values for the ACTIVITY_TYPE extra; GameAssistContentActivity builds a fragment only for
	 * MESSAGE, FORUM, INFO and UPGRADE.
	 */
	public static final int GAMEASSIST_TYPE_MESSAGE = 0;
	public static final int GAMEASSIST_TYPE_FORUM = 1;
	public static final int GAMEASSIST_TYPE_INFO = 2;
	public static final int GAMEASSIST_TYPE_MORE_INFO = 3;
    public static final int GAMEASSIST_TYPE_CHANGEPWD = 4;
    public static final int GAMEASSIST_TYPE_GIFT = 5;
    public static final int GAMEASSIST_TYPE_CHANGEUSER = 6;
    public static final int GAMEASSIST_TYPE_UPGRADE = 7;
	
	public static final String KEY_MESSAGE_URL="message_url";
	public static final String KEY_FORUM_URL="forum_url";

    /**
     * Mutable process-wide values that start at 0; nothing in this class assigns them.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
}
