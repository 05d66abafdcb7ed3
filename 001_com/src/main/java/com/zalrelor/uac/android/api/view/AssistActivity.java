/*
 * Shows a titled web page. The static getIntent puts a title key and a URL into the start intent.
 * onCreate reads them back, looks the title up through L10NString, places it above a WebView that
 * fills the rest of the screen, and loads the URL.
 */
package com.zalrelor.uac.android.api.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.common.Params;

/**
 * 帐号中心等网页: shows the page at url under the L10NString title. Reports nothing back.
 */
public class AssistActivity extends Activity {

    public static final String KEY_TITLE = "title";

    public static final String KEY_URL = "url";

    /**
     * titleKey is a lookup key for L10NString, not display text. This static overload only writes
     * the extras; the no-argument getIntent() used in onCreate is the Activity's own and reads
     * them back.
     */
    public static Intent getIntent(Context context, String titleKey, String url) {
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra(KEY_TITLE, titleKey);
        intent.putExtra(KEY_URL, url);
        return intent;
    }

    private TextView mTitle;

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before any content is set; the window feature cannot be changed once
        // setContentView has been called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The orientation is applied only when the caller passed one, so the default orientation
        // stays otherwise.
        if (intent.hasExtra(Params.KEY_SCREEN_ORIENTATION)) {
            setRequestedOrientation(intent.getIntExtra(Params.KEY_SCREEN_ORIENTATION, 0));
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mTitle = new TextView(this);
        mTitle.setText(L10NString.getString(intent.getStringExtra(KEY_TITLE)));
        root.addView(mTitle);
        mWebView = new WebView(this);
        // With a WebViewClient set, links followed on the page load inside this WebView instead of
        // being handed to another app.
        mWebView.setWebViewClient(new WebViewClient());
        root.addView(mWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        mWebView.loadUrl(intent.getStringExtra(KEY_URL));
    }

}
