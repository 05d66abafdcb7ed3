package com.zalrelor.uac.android.gameassistplug;

/**
 * Float window touch listener
 */
public interface OnFloatWindowTouchEvent{
    /**
     * Big float window touch listen
     */
	public void onTouchEventBig(float x, float y);
	
	/**
	 * Small float window touch listen
	 */
	public void onTouchEventSmall(float x, float y);
	
	/**
	 * Touch change user listen
	 */
	public void changeuserListen();
}
