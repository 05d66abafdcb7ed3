/*
 * Base for the game-assist fragments. On attach it requires the host activity to implement
 * GetFromActivityListener and copies from it the web-service API, the SMS helper and a Bundle of
 * session values: app id, uid, ticket, account names, login source, screen orientation and screen
 * type. Subclasses inflate their layouts from XML files under assets/layout through
 * getmXmlResourceParser, which keeps the opened parser so that onDestroyView can close it.
 * dataEyeOnEvent adds common device and session fields to an event map before handing it to the
 * statistics reporter.
 */
package com.zalrelor.uac.android.gameassistplug.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrelor.uac.android.api.view.basic.CustomResourceMgmt;
import com.zalrelor.uac.android.common.stat.DataEyeUtils;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.TimeUtils;
import com.zalrelor.uac.android.common.ws.SMSHelper;
import com.zalrelor.uac.android.common.ws.WsApi;
import com.zalrelor.uac.android.gameassistplug.GameAssistContant;
import com.zalrelor.uac.android.gameassistplug.GetFromActivityListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BaseGameAssistFragment extends BaseFragment {
	
	protected GetFromActivityListener mGetObjectFromActivityListener;	
	
	protected WsApi mWsApi;
	protected SMSHelper mSMSHelper;
	protected Bundle mBundle;
	protected int type = 0;
	protected String account;
	protected String inputAccount;
	protected String uid;
	protected String tkt;
	protected String appId;
	protected int screenOrientation;
	protected String loginSorce;
	 
	// resource
	protected XmlResourceParser mXmlResourceParser;
	protected AssetManager mAssetManager;
	
	protected CustomResourceMgmt crMgmt;
	
	protected Map<String, String> mapDataEye = new HashMap<String, String>();
	
	@Override
	public void onAttach(Activity activity) {
		// super runs first so that mContext is set before the resource manager below is built from
		// it.
		super.onAttach(activity);
		
		try {
			// A host that does not implement the listener fails here, and the ClassCastException
			// is rethrown with the activity's name.
			mGetObjectFromActivityListener = (GetFromActivityListener) activity;
			
			// Created once and reused if the fragment is attached again.
			if (crMgmt == null) {
				crMgmt =CustomResourceMgmt.get(mContext.getApplicationContext());
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement GetObjectFromActivityListener");
		}
		
		mWsApi = mGetObjectFromActivityListener.getWsApi();
		mSMSHelper = mGetObjectFromActivityListener.getSMSAgent();
		
		mBundle = mGetObjectFromActivityListener.getBundle();
		appId = KVUtils.get(mBundle, "appId");
		// Defaults to portrait when the bundle has no orientation.
		screenOrientation = KVUtils.getInt(mBundle, 
				"screenOrientation",
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		uid = KVUtils.get(mBundle, "uid");
		tkt = KVUtils.get(mBundle, "tkt");
		account = KVUtils.get(mBundle, "username");
		
		loginSorce = KVUtils.get(mBundle, "loginsource");
		// The username read above is passed as the fallback when no "inputaccount" value is
		// present.
		inputAccount = KVUtils.get(mBundle, 
				"inputaccount", account);
		account = KVUtils.get(mBundle, "username");
		// The screen type defaults to the info type when ACTIVITY_TYPE is absent.
		type = KVUtils.getInt(mBundle, "ACTIVITY_TYPE", GameAssistContant.GAMEASSIST_TYPE_INFO);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			LOG.d(TAG, "onCreateView Bundle : "+savedInstanceState.toString());
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Releases the layout parser opened for this view.
		if (mXmlResourceParser != null) {
			mXmlResourceParser.close();
			mXmlResourceParser = null;
		}
		super.onDestroyView();
	}
	
	protected XmlResourceParser getmXmlResourceParser(String mXmlFileName){
        if(mAssetManager == null){
        	mAssetManager =getResources().getAssets();
        }

        // Each call replaces the stored parser; for "uac_gameassist_upgrade" the asset path is
        // "assets/layout/uac_gameassist_upgrade.xml". On IOException the field keeps its previous
        // value, which is null on first use.
        try {
        	mXmlResourceParser = mAssetManager.openXmlResourceParser("assets/layout/"+ mXmlFileName + ".xml");
		} catch (IOException e) {
			LOG.e(TAG, "Parser [mXmlFileName : "+mXmlFileName+".xml ]+                                                           error : ", e);
		}
        return mXmlResourceParser;
    }
	
	protected void dataEyeOnEvent(String event, Map<String, String> args) {
		// The caller's map is changed in place, and these keys overwrite any entries of the same
		// name it already held.
		args.put("appId", appId);
		args.put("uid", uid);
		args.put("clientype", "android");
		args.put("devmodel", getDeviceModel());
		args.put("netype", getNetworkType());
		args.put("time", TimeUtils.nowTime());

		// The event name and map are passed with their parameter types; any Throwable from the
		// report call is caught here, so a failed report does not reach the caller.
		try {
			DataEyeUtils.report2Param("com.dataeye.DCEvent", "onEvent",
					String.class, event,
					Map.class, args);
		} catch (Throwable thr) {
		}
	}

	protected String getDeviceModel() {
		String devicemodel = SystemUtils.getDeviceModel();
		// An empty result is replaced by "unknown" before it is placed in the event.
		if (TextUtils.isEmpty(devicemodel)) {
			devicemodel = "unknown";
		}

		return devicemodel;
	}

	protected String getNetworkType() {
		String nettype = SystemUtils.getNetworkType(ContextUtils.getContext());
		// Same fallback as the device model: an empty network type becomes "unknown".
		if (TextUtils.isEmpty(nettype)) {
			nettype = "unknown";
		}

		return nettype;
	}
}
