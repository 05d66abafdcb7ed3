/*
 * Base activity for the game-assist screens. onCreateNoTitle takes the place of onCreate: it drops
 * the title bar and shows a layout inflated from an XML file under assets/layout. The web-service
 * client and the SMS helper are each built on first use and handed to fragments through getWsApi
 * and getSMSAgent. The client is a WsApi subclass that sends the results of four calls through a
 * Handler on the main looper before the fragment's listener sees them.
 */
package com.zalrelor.uac.android.gameassistplug.fragment;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.ws.BasicWsApi;
import com.zalrelor.uac.android.common.ws.SMSHelper;
import com.zalrelor.uac.android.common.ws.WsApi;

import java.io.IOException;

/**
 * Base of the game-assist activities: a window without title whose content is a layout from
 * assets/layout, and the web-service client and SMS reader its fragments use.
 */
public class BasicFragmentActivity extends FragmentActivity {

	private static final String TAG = "BasicFragmentActivity";

	/**
	 * Set by onCreateNoTitle from the inflated asset; inflated with no parent view.
	 */
	protected View mRootView;

	/**
	 * Both are built on first use and then reused for the activity's lifetime.
	 */
	private WsApi mWsApi;
	private SMSHelper mSMSHelper;

	/**
	 * Instead of onCreate: shows assets/layout/&lt;layoutName&gt;.xml, kept in mRootView.
	 */
	protected void onCreateNoTitle(Bundle savedInstanceState, String layoutName) {
		// Must run before setContentView below, because a window feature requested after the
		// content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		XmlResourceParser parser = null;
		try {
			parser = getResources().getAssets().openXmlResourceParser("assets/layout/" + layoutName + ".xml");
			mRootView = LayoutInflater.from(this).inflate(parser, null);
		} catch (IOException e) {
			LOG.e(TAG, "[layout:" + layoutName + "] open failed(IOException)", e);
		} finally {
			if (parser != null) {
				parser.close();
			}
		}
		setContentView(mRootView);
	}

	/**
	 * The fragments fill their views in the callbacks, so these come on the main thread.
	 */
	public WsApi getWsApi() {
		// The first call builds the client on the main looper's Handler, whatever thread asks, and
		// every later call returns that same instance.
		if (mWsApi == null) {
			mWsApi = new MainThreadWsApi(this, new Handler(Looper.getMainLooper()));
		}
		return mWsApi;
	}

	public SMSHelper getSMSAgent() {
		// Same lazy pattern; the helper gets this activity as its context.
		if (mSMSHelper == null) {
			mSMSHelper = new SMSHelper(this);
		}
		return mSMSHelper;
	}

	/**
	 * WsApi whose calls the fragments make answer through its handler.
	 */
	private static class MainThreadWsApi extends WsApi {

		/**
		 * The class is static and passes only the application context on, so the client holds no
		 * reference to the activity that created it.
		 */
		MainThreadWsApi(BasicFragmentActivity activity, Handler handler) {
			super(activity.getApplicationContext(), handler);
		}

		/**
		 * Each override forwards to WsApi with a wrapper listener. The wrapper's onDone builds a
		 * CallbackHandler from the inherited handler field and the caller's listener, then calls
		 * exec. Its callback passes the result on unchanged.
		 */
		@Override
		public boolean getBasicUserInfo(String uid, String tkt, String appId, final OnBundleListener listener) {
			return super.getBasicUserInfo(uid, tkt, appId, new OnBundleListener() {
				@Override
				public void onDone(final int rcode, final Bundle bundle) {
					new BasicWsApi.CallbackHandler("getBasicUserInfo", handler, listener) {
						@Override
						protected void callback() {
							listener.onDone(rcode, bundle);
						}
					}.exec();
				}
			});
		}

		@Override
		public boolean getUserLogo(String uid, String photoUrl, final OnGetUserLogoListener listener) {
			return super.getUserLogo(uid, photoUrl, new OnGetUserLogoListener() {
				@Override
				public void onDone(final int rcode, final String photoPath) {
					new BasicWsApi.CallbackHandler("getUserLogo", handler, listener) {
						@Override
						protected void callback() {
							listener.onDone(rcode, photoPath);
						}
					}.exec();
				}
			});
		}

		/**
		 * Same wrapping; only rcode is passed on.
		 */
		@Override
		public boolean forwardPhoneGetActivateCode(String phone, String appId, final OnCommonListener listener) {
			return super.forwardPhoneGetActivateCode(phone, appId, new OnCommonListener() {
				@Override
				public void onDone(final int rcode) {
					new BasicWsApi.CallbackHandler("forwardPhoneGetActivateCode", handler, listener) {
						@Override
						protected void callback() {
							listener.onDone(rcode);
						}
					}.exec();
				}
			});
		}

		/**
		 * Same wrapping for the longer call; every argument goes to WsApi as given.
		 */
		@Override
		public boolean forwardPhone(String account, String phone, String tkt, String activateCode, String uid,
				String password, String appId, final OnCommonListener listener) {
			return super.forwardPhone(account, phone, tkt, activateCode, uid, password, appId, new OnCommonListener() {
				@Override
				public void onDone(final int rcode) {
					new BasicWsApi.CallbackHandler("forwardPhone", handler, listener) {
						@Override
						protected void callback() {
							listener.onDone(rcode);
						}
					}.exec();
				}
			});
		}
	}
}
