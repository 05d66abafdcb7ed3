/*
 * A consent screen for handing a grant to an app. onCreate reads responseType, scope, uid, tkt and
 * appId from the extras, shows the account and scope text, and starts loadAppInfo to name the app
 * once the web service answers. Allow disables both buttons and branches on responseType: code
 * calls getAuthCode; token calls getTokenImplicit; RESPONSE_TYPE_360TOKEN calls getTokenImplicit
 * and then doGet360Token; anything else fails at once. Web service answers are posted to the UI
 * thread before responding. mResponded lets only the first of result, error or cancel through, and
 * every ending finishes.
 */
package com.zalrelor.uac.android.api.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.api.view.basic.PromptResource;
import com.zalrelor.uac.android.common.Constants;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws.BasicWsApi;
import com.zalrelor.uac.android.common.ws.WsApi;

/**
 * 帐号授权: shows the app and the scope it asks for. Allowing gets the grant that responseType asks
 * for (code, token, or token plus the 360 token) and hands it back through the activityResponse
 * extra; "switch account" hands back responseCode 111; back is a cancel; a failed grant an error.
 */
public class OAuth2Activity extends Activity {
    private static final String TAG = "OAuth2Activity";

    /** tags of the views, as the SDK finds its views */
    public static final String TAG_APP = "uac_oauth2_app";
    public static final String TAG_SCOPE = "uac_oauth2_scope";
    public static final String TAG_ALLOW = "uac_oauth2_allow";
    public static final String TAG_SWITCH = "uac_oauth2_switch";

    private TextView mApp;
    private Button mAllow;
    private Button mSwitch;

    private ActivityResponse mResponse;
    private WsApi mWsApi;
    private String mResponseType;
    private String mScope;
    private String mUid;
    private String mTkt;
    private String mAppId;
    /**
     * Guards the single response; it is read and set only on the UI thread, which is why the
     * worker-thread callbacks go through the OnUi helpers.
     */
    private boolean mResponded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra(Constants.KEY_SCREEN_ORIENTATION)) {
            setRequestedOrientation(intent.getIntExtra(Constants.KEY_SCREEN_ORIENTATION, 0));
        }
        Bundle extras = intent.getExtras();
        // May be null; each respond method checks for it before calling back.
        mResponse = intent.getParcelableExtra(Constants.KEY_ACTIVITY_RESPONSE);
        mResponseType = KVUtils.get(extras, Constants.KEY_RESPONSE_TYPE);
        mScope = KVUtils.get(extras, Constants.KEY_SCOPE);
        mUid = KVUtils.get(extras, Constants.KEY_UID);
        mTkt = KVUtils.get(extras, Constants.KEY_TKT);
        mAppId = KVUtils.get(extras, Constants.KEY_APP_ID);
        mWsApi = WsApi.get(this, null, null);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(L10NString.getString("umgr_title_auth"));
        root.addView(title);

        TextView account = new TextView(this);
        account.setText(KVUtils.get(extras, Constants.KEY_INPUTACCOUNT, ""));
        root.addView(account);

        mApp = new TextView(this);
        mApp.setTag(TAG_APP);
        mApp.setText(L10NString.getString("umgr_allow_3th_access"));
        root.addView(mApp);

        TextView scope = new TextView(this);
        scope.setTag(TAG_SCOPE);
        // The key is built from the scope: scope "basic" looks up "umgr_scope_basic", and a
        // missing scope looks up "umgr_scope_null". An empty lookup result shows the unknown-scope
        // text instead.
        String scopeText = L10NString.getString("umgr_scope_" + mScope);
        scope.setText(TextUtils.isEmpty(scopeText) ? L10NString.getString("umgr_scope_unknown") : scopeText);
        root.addView(scope);

        mAllow = new Button(this);
        mAllow.setTag(TAG_ALLOW);
        mAllow.setText(L10NString.getString("umgr_use_current"));
        mAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAllow();
            }
        });
        root.addView(mAllow);

        mSwitch = new Button(this);
        mSwitch.setTag(TAG_SWITCH);
        mSwitch.setText(L10NString.getString("umgr_switch_user"));
        mSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle result = new Bundle();
                // Switching account is reported as a normal result carrying a response code, not
                // as a cancel or an error; the caller decides what follows.
                KVUtils.put(result, Constants.KEY_RES_CODE, Constants.RES_CODE_SWITCH_ACCOUNT);
                respondResult(result);
            }
        });
        root.addView(mSwitch);
        setContentView(root);

        // Runs after setContentView, so mApp exists whenever the callback posts its text.
        loadAppInfo();
    }

    /** names the app in the consent text once the web service answered */
    private void loadAppInfo() {
        // A failed call or an empty app name leaves the generic consent text in place. Nothing is
        // reported to the caller, so the screen stays usable.
        mWsApi.getAppInfo(mAppId, new BasicWsApi.OnBundleListener() {
            @Override
            public void onDone(final int rcode, final Bundle bundle) {
                LOG.i(TAG, "[appId:" + mAppId + "] get app info callback(" + rcode + ")");
                final String appName = KVUtils.get(bundle, Constants.KEY_APP_NAME);
                if (0 == rcode && !TextUtils.isEmpty(appName)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mApp.setText(L10NString.getString("umgr_allow_3th_access_format", appName));
                        }
                    });
                }
            }
        });
    }

    private void doAllow() {
        // Both buttons stay disabled for good, since every outcome of the request ends the
        // activity.
        mAllow.setEnabled(false);
        mSwitch.setEnabled(false);
        final String prefix = "[uid:" + mUid + "][appId:" + mAppId + "][scope:" + mScope
                + "][responseType:" + mResponseType + "]";
        // Any responseType that matches none of the three constants ends in ILLEGAL_RESPONSE_TYPE
        // without a web service call.
        if (TextUtils.equal(mResponseType, Constants.RESPONSE_TYPE_CODE)) {
            mWsApi.getAuthCode(mUid, mTkt, mAppId, mScope, new BasicWsApi.OnAuthCodeListener() {
                @Override
                public void onDone(int rcode, String code) {
                    LOG.i(TAG, prefix + " get auth code callback(" + rcode + ")");
                    if (0 == rcode) {
                        Bundle result = new Bundle();
                        KVUtils.put(result, Constants.KEY_AUTHCODE, code);
                        respondResultOnUi(result);
                    } else {
                        respondErrorOnUi(rcode);
                    }
                }
            });
        } else if (TextUtils.equal(mResponseType, Constants.RESPONSE_TYPE_TOKEN)
                || TextUtils.equal(mResponseType, Constants.RESPONSE_TYPE_360TOKEN)) {
            mWsApi.getTokenImplicit(mUid, mTkt, mAppId, mScope, new BasicWsApi.OnTokenListener() {
                @Override
                public void onDone(int rcode, String openId, String accessToken, String refreshToken,
                        long expiresin) {
                    LOG.i(TAG, prefix + " get token implicit callback(" + rcode + ")");
                    if (0 == rcode) {
                        Bundle result = new Bundle();
                        KVUtils.put(result, Constants.KEY_OPEN_ID, openId);
                        KVUtils.put(result, Constants.KEY_ACCESS_TOKEN, accessToken);
                        KVUtils.put(result, Constants.KEY_REFRESH_TOKEN, refreshToken);
                        // expiresin is stored under this key as received; no unit conversion
                        // happens here.
                        KVUtils.put(result, Constants.KEY_EXPIRE_IN_MILLIS, expiresin);
                        // For RESPONSE_TYPE_360TOKEN the token bundle is held back rather than
                        // sent. doGet360Token adds to the same bundle and responds itself, so if
                        // the second step fails the caller gets an error and no token.
                        if (TextUtils.equal(mResponseType, Constants.RESPONSE_TYPE_360TOKEN)) {
                            doGet360Token(prefix, result);
                        } else {
                            respondResultOnUi(result);
                        }
                    } else {
                        respondErrorOnUi(rcode);
                    }
                }
            });
        } else {
            LOG.e(TAG, prefix + " responseType error");
            // Called directly because this branch runs on the UI thread, straight from the click.
            respondError(Rcode.ILLEGAL_RESPONSE_TYPE);
        }
    }

    /** the second step of 360token: the 360 token of the same user, as QikuAuth asks for it */
    private void doGet360Token(final String prefix, final Bundle result) {
        // Of the answer, only tuid and taccesstoken are added to the result. rtnmsg goes only to
        // the log, and the two cookies are dropped.
        mWsApi.getQihooToken(mAppId, mUid, mTkt, "", Constants.KEY_LOGINSOURCE_360,
                new BasicWsApi.OnGetQihooTokenListener() {
            @Override
            public void onDone(int rcode, String rtnmsg, String taccesstoken, String tuid,
                    String tcookie, String qcookie) {
                LOG.i(TAG, prefix + " get 360 token callback(" + rcode + "," + rtnmsg + ")");
                if (0 == rcode) {
                    KVUtils.put(result, Constants.KEY_TUID, tuid);
                    KVUtils.put(result, Constants.KEY_TACCESS_TOKEN, taccesstoken);
                    respondResultOnUi(result);
                } else {
                    respondErrorOnUi(rcode);
                }
            }
        });
    }

    /**
     * Callbacks arrive off the UI thread. Posting here keeps the mResponded check and finish on
     * the main thread, so they cannot race onBackPressed.
     */
    private void respondResultOnUi(final Bundle result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                respondResult(result);
            }
        });
    }

    private void respondErrorOnUi(final int rcode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                respondError(rcode);
            }
        });
    }

    private void respondResult(Bundle result) {
        if (!mResponded) {
            mResponded = true;
            if (null != mResponse) {
                mResponse.onResult(result);
            }
        }
        finish();
    }

    /**
     * Passes both the rcode and the prompt text for that code, so the caller can show the same
     * message this screen would.
     */
    private void respondError(int rcode) {
        if (!mResponded) {
            mResponded = true;
            if (null != mResponse) {
                mResponse.onError(rcode, PromptResource.getResId(rcode));
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (!mResponded) {
            mResponded = true;
            if (null != mResponse) {
                mResponse.onCancel();
            }
        }
        finish();
    }
}
