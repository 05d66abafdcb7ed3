package com.zalrelor.uac.android.gameassistplug;

import android.os.Bundle;

import com.zalrelor.uac.android.common.ws.SMSHelper;
import com.zalrelor.uac.android.common.ws.WsApi;

/**
 * What a game-assist fragment takes from the activity that hosts it.
 */
public interface GetFromActivityListener {

    /**
     * Fragments get the web-service client and SMS reader from the host activity instead of
     * building their own.
     */
    public WsApi getWsApi();

    public SMSHelper getSMSAgent();

    /**
     * The account and page extras the activity was started with.
     */
    public Bundle getBundle();

    public void finishActivity();
}
