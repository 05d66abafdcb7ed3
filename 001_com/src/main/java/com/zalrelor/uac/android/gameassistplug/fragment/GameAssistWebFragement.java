/*
 * Builds a bare WebView in code and returns it as the fragment's view. It loads the URL stored
 * under the forum key when type is the forum type, and under the message key for any other type.
 */
package com.zalrelor.uac.android.gameassistplug.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.gameassistplug.GameAssistContant;

/**
 * The message (type 0) or forum (type 1) page: the message_url or forum_url of the activity's
 * extras in a web view.
 */
public class GameAssistWebFragement extends BaseGameAssistFragment {

	private WebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mWebView = new WebView(mContext);
		// With a WebViewClient set, links followed in the page load inside this view instead of
		// being handed to another app.
		mWebView.setWebViewClient(new WebViewClient());
		String url = KVUtils.get(mBundle, type == GameAssistContant.GAMEASSIST_TYPE_FORUM
				? GameAssistContant.KEY_FORUM_URL : GameAssistContant.KEY_MESSAGE_URL);
		// A missing or empty URL leaves the view blank.
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
		return mWebView;
	}
}
