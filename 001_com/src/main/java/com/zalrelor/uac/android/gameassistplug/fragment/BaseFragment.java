/*
 * Base support-library fragment that logs each lifecycle callback under the runtime class name and
 * keeps the host activity in mContext for subclasses. It also has two toast helpers: one turns a
 * numeric prompt code into text through PromptResource, the other looks up a localized string key
 * and shows it for a duration the caller chooses, using a generic failure key when the key is
 * empty. A private helper builds a send intent for text with an optional image file and opens a
 * chooser.
 */
package com.zalrelor.uac.android.gameassistplug.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.api.view.basic.PromptResource;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ToastHelper;

import java.io.File;

public class BaseFragment extends Fragment {
	
	/**
	 * Built from the runtime class, so subclasses that don't hide it log under their own name, in
	 * the form "class " followed by the fully qualified name.
	 */
	protected final String TAG = this.getClass().toString();

	/**
	 * Set in onAttach from getActivity() rather than from the parameter; subclasses use it for
	 * toasts and resource lookups once attached.
	 */
	protected Context mContext;

	@Override
	public void onAttach(Activity activity) {
		if (activity != null) {
			LOG.d(TAG, "onAttach Activity : "+activity.getClass().toString());
		}
		mContext = getActivity();
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			LOG.d(TAG, "onCreate Bundle : "+savedInstanceState.toString());
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			LOG.d(TAG, "onCreateView Bundle : "+savedInstanceState.toString());
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			LOG.d(TAG, "onActivityCreated Bundle : "+savedInstanceState.toString());
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {		
		LOG.d(TAG, "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {		
		LOG.d(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onPause() {		
		LOG.d(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onStop() {		
		LOG.d(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {		
		LOG.d(TAG, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {		
		LOG.d(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {		
		LOG.d(TAG, "onDetach");
		super.onDetach();
	}

	/**
	 * The int is a prompt code, not an Android resource id; PromptResource maps it to the prompt
	 * text, which is shown as it is.
	 */
	public void showLongToast(final int promptId) {
		ToastHelper.getInstance().shortOrLongToast(getActivity(), PromptResource.getResId(promptId), Toast.LENGTH_LONG);
	}

	public void showToast(String promptId, final int showWay) {
		String prompt = null;

		// Empty keys fall back to the generic failure prompt, so a toast is still attempted.
		if (TextUtils.empty(promptId)) {
			promptId = "umgr_rcode_fail";
		}

		// A lookup failure is only logged; prompt stays null and the emptiness check below then
		// skips the toast.
		try {
			prompt = L10NString.getString(promptId);
		} catch (Resources.NotFoundException e) {
			LOG.e(TAG, "[resId:"+promptId+"] get string failed(NotFoundException)", e);
		}

		try {
			if (!TextUtils.empty(prompt)) {
				// showWay is passed straight through as the toast duration, for example
				// Toast.LENGTH_LONG.
				ToastHelper.getInstance().shortOrLongToast(getActivity(), prompt, showWay);
			}
		} catch (Resources.NotFoundException e) {
			LOG.e(TAG, "[resId:"+promptId+"] show toast failed(NotFoundException)", e);
		}
	}
	
	private void share2Other(String message, File shareImageFile) {
		try {
			Intent sendIntent = new Intent();

			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, message);

			if (shareImageFile != null) {
				sendIntent.setType("image/" + "*");
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareImageFile));
			}

			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The chooser title is a localized string; any exception thrown while building the
			// intent or starting the chooser is caught and logged below.
			startActivity(Intent.createChooser(sendIntent,
					L10NString.getString("zalrelor_setting_recommend")));
		} catch (Exception e) {
			LOG.e(TAG, "recommend2Other, e", e);
		}
	}
}
