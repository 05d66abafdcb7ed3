/*
 * A login screen built entirely in code. onCreate takes the response callback, the app id and any
 * pre-filled account and password from the extras. A click validates locally, disables the button
 * and calls WsApi.login; its callback is moved to the UI thread. There, success builds the result
 * bundle and responds, while failure re-enables the button and shows the prompt for the rcode.
 * mResponded lets only the first of result or cancel reach the caller, and both paths finish the
 * activity.
 */
package com.zalrelor.uac.android.api.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
 * 帐号登录: account and password, logged in through WsApi.login. Hands back {uid, rtkt, username,
 * loginsource, inputaccount, password} through the activityResponse extra and finishes; a failed
 * try shows the prompt of its rcode and stays open; back hands back a cancel.
 */
public class LoginActivity extends Activity {
    private static final String TAG = "LoginActivity";

    /** tags of the views, as the SDK finds its views */
    public static final String TAG_ACCOUNT = "uac_login_account";
    public static final String TAG_PASSWORD = "uac_login_password";
    public static final String TAG_PROMPT = "uac_login_prompt";
    public static final String TAG_LOGIN = "uac_login_submit";

    private EditText mAccount;
    private EditText mPassword;
    private TextView mPrompt;
    private Button mLogin;

    private ActivityResponse mResponse;
    private WsApi mWsApi;
    private String mAppId;
    /**
     * Set by whichever of respondResult or onBackPressed runs first; later calls skip the callback
     * but still finish.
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
        // May be null when the caller passed no callback; every respond path checks for null, so
        // the screen still works without one.
        mResponse = intent.getParcelableExtra(Constants.KEY_ACTIVITY_RESPONSE);
        mAppId = KVUtils.get(extras, Constants.KEY_APP_ID);
        mWsApi = WsApi.get(this, null, null);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(L10NString.getString("umgr_please_login"));
        root.addView(title);

        mAccount = new EditText(this);
        mAccount.setTag(TAG_ACCOUNT);
        mAccount.setSingleLine();
        mAccount.setHint(L10NString.getString("umgr_please_input_username"));
        mAccount.setText(KVUtils.get(extras, Constants.KEY_ACCOUNT, ""));
        root.addView(mAccount);

        mPassword = new EditText(this);
        mPassword.setTag(TAG_PASSWORD);
        mPassword.setSingleLine();
        // The text class combined with the password variation hides the typed characters.
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPassword.setHint(L10NString.getString("umgr_please_input_password"));
        mPassword.setText(KVUtils.get(extras, Constants.KEY_PASSWORD, ""));
        root.addView(mPassword);

        mPrompt = new TextView(this);
        mPrompt.setTag(TAG_PROMPT);
        mPrompt.setVisibility(View.GONE);
        root.addView(mPrompt);

        mLogin = new Button(this);
        mLogin.setTag(TAG_LOGIN);
        mLogin.setText(L10NString.getString("umgr_login"));
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        root.addView(mLogin);
        setContentView(root);
    }

    private void doLogin() {
        // Only the account is trimmed; the password is sent exactly as typed. For example, " bob "
        // logs in as "bob", but a trailing space in the password is kept.
        final String account = mAccount.getText().toString().trim();
        final String password = mPassword.getText().toString();
        // Account is checked first, so with both fields empty only the ILLEGAL_USERNAME prompt
        // appears.
        if (TextUtils.isEmpty(account)) {
            showPrompt(Rcode.ILLEGAL_USERNAME);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showPrompt(Rcode.ILLEGAL_PASSWORD);
            return;
        }
        // Hides any earlier prompt and blocks a second tap while the request is pending. Only the
        // failure branch re-enables the button, because success finishes the screen.
        mPrompt.setVisibility(View.GONE);
        mLogin.setEnabled(false);
        // Log prefix only; it holds the account and app id, not the password.
        final String prefix = "[account:" + account + "][appId:" + mAppId + "]";
        mWsApi.login(account, password, mAppId, new BasicWsApi.OnLoginListener() {
            @Override
            public void onDone(final int rcode, final String uid, final String rtkt) {
                LOG.i(TAG, prefix + " login callback(" + rcode + ")");
                // the web service answers on a worker thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // rcode 0 is success. Any other code is shown through PromptResource and
                        // leaves the form open for another try.
                        if (0 == rcode) {
                            Bundle result = new Bundle();
                            KVUtils.put(result, Constants.KEY_UID, uid);
                            KVUtils.put(result, Constants.KEY_RTKT, rtkt);
                            KVUtils.put(result, Constants.KEY_ACCOUNT, account);
                            // The typed account is returned under both KEY_ACCOUNT and
                            // KEY_INPUTACCOUNT, alongside the password as entered and a fixed
                            // login-source constant.
                            KVUtils.put(result, Constants.KEY_LOGINSOURCE, Constants.KEY_LOGINSOURCE_QIKU);
                            KVUtils.put(result, Constants.KEY_INPUTACCOUNT, account);
                            KVUtils.put(result, Constants.KEY_PASSWORD, password);
                            respondResult(result);
                        } else {
                            mLogin.setEnabled(true);
                            showPrompt(rcode);
                        }
                    }
                });
            }
        });
    }

    private void showPrompt(int rcode) {
        // The same lookup serves both local validation codes and codes returned by the web
        // service.
        mPrompt.setText(PromptResource.getResId(rcode));
        mPrompt.setVisibility(View.VISIBLE);
    }

    /**
     * finish runs even when a response was already sent, so a second call just closes the screen.
     */
    private void respondResult(Bundle result) {
        if (!mResponded) {
            mResponded = true;
            if (null != mResponse) {
                mResponse.onResult(result);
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
