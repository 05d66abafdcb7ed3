/*
 * Screen that binds a phone number and a new password to the current account. The layout is
 * inflated from an asset XML file, its views are found by tag and styled from the custom resource
 * manager, and the three clickable views all route to onClick, which dispatches on the tag. The
 * code button checks the number and asks the web service to send an SMS code; on success it starts
 * a one-second countdown on the button while an SMS listener waits to fill in the code field.
 * Submit checks the inputs in order, then calls forwardPhone with the session values from the base
 * class and closes the activity on success.
 */
package com.zalrelor.uac.android.gameassistplug.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.common.Constants;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SDKUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ToastHelper;
import com.zalrelor.uac.android.common.util.ValidUtils;
import com.zalrelor.uac.android.common.ws.BasicWsApi;
import com.zalrelor.uac.android.common.ws.SMSHelper;

public class GameAssistUpgradeFragement extends BaseGameAssistFragment implements View.OnClickListener {
	/**
	 * Static and fixed, hiding the inherited instance TAG, so logs written in this class use this
	 * string while inherited lifecycle logs use the class name.
	 */
	private static final String TAG = "GameAssistUpgradeFragement";

	private View mRootView;
	// title
	private TextView mHeadTv;
	private ImageView mHeadIv;
	// phone number
	private TextView mPhoneTipTv;
	private EditText mInputPhone;
	// code
	private TextView mCodeTipTv;
	private EditText mInputCode;
	private Button  mCodeBtn;
	// password
	private TextView mPwdTipTv;
	private EditText mInputPwd;
	private TextView mConfirmPwdTipTv;
	private EditText mInputConfirmPwd;
	
	private Button mSubmit;
	
	/**
	 * Starts true and is cleared only after a code request succeeds; setting it again stops the
	 * countdown at its next tick.
	 */
	private boolean abortCountdown = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The parser is kept by the base class and closed in onDestroyView.
		mRootView = inflater.inflate(getmXmlResourceParser("uac_gameassist_upgrade"), container,false);
		initView();
		return mRootView;
	}
	
	private void initView() {
		// Every tag below must exist in the asset layout, since these views are used later without
		// null checks.
		mHeadTv = (TextView) mRootView.findViewWithTag("uac_gameassist_upgrade_head_tv");
		mHeadIv = (ImageView) mRootView.findViewWithTag("uac_gameassist_upgrade_head_iv");
		// phone number
		mPhoneTipTv = (TextView) mRootView.findViewWithTag("uac_gameassist_upgrade_phone_tip");
		mInputPhone = (EditText) mRootView.findViewWithTag("uac_gameassist_upgrade_input_phone");
		// code
		mCodeTipTv = (TextView) mRootView.findViewWithTag("uac_gameassist_upgrade_code_tip");
		mInputCode = (EditText) mRootView.findViewWithTag("uac_gameassist_upgrade_input_code");
		mCodeBtn = (Button) mRootView.findViewWithTag("uac_gameassist_upgrade_code_bt");
		// password
		mPwdTipTv = (TextView) mRootView.findViewWithTag("uac_gameassist_upgrade_pwd_tip");
		mInputPwd = (EditText) mRootView.findViewWithTag("uac_gameassist_upgrade_input_pwd");
		mConfirmPwdTipTv = (TextView) mRootView.findViewWithTag("uac_gameassist_upgrade_confirm_pwd_tip");
		mInputConfirmPwd = (EditText) mRootView.findViewWithTag("uac_gameassist_upgrade_input_confirm_pwd");
		
		//submit
		mSubmit = (Button) mRootView.findViewWithTag("uac_gameassist_upgrade_submit");
		
		beautyView();
		
		// All three share this listener; onClick tells them apart by the same tag strings used
		// above.
		mSubmit.setOnClickListener(this);
		mCodeBtn.setOnClickListener(this);
		mHeadIv.setOnClickListener(this);
	}

	private void beautyView() {
		SDKUtils.setBackground(mRootView, crMgmt.getDrawable("uac_gameassist_bg", true, DisplayMetrics.DENSITY_XHIGH));
		// title
		mHeadTv.setText(L10NString.getString("umgr_gameassist_upgrade"));
		mHeadIv.setImageDrawable(crMgmt.getDrawable("uac_gameassist_close",false, DisplayMetrics.DENSITY_XHIGH));
		// phone number
		mPhoneTipTv.setText(L10NString.getString("umgr_gameassist_input_phone"));
		SDKUtils.setBackground(mInputPhone, crMgmt.getDrawable("uac_gameassist_input_bg",true, DisplayMetrics.DENSITY_XHIGH));
		// code
		mCodeTipTv.setText(L10NString.getString("umgr_gameassist_code_tip"));
		SDKUtils.setBackground(mInputCode, crMgmt.getDrawable("uac_gameassist_input_bg",true, DisplayMetrics.DENSITY_XHIGH));
		SDKUtils.setBackground(mCodeBtn, crMgmt.getStatusDrawable("uac_gameassist_button_normal","uac_gameassist_button_press", true));
		mCodeBtn.setText(L10NString.getString("umgr_gameassist_get_code"));
		// password
		mPwdTipTv.setText(L10NString.getString("umgr_gameassist_pwd_tip"));
		SDKUtils.setBackground(mInputPwd, crMgmt.getDrawable("uac_gameassist_input_bg",true, DisplayMetrics.DENSITY_XHIGH));
		mConfirmPwdTipTv.setText(L10NString.getString("umgr_gameassist_confirm_pwd_tip"));
		SDKUtils.setBackground(mInputConfirmPwd, crMgmt.getDrawable("uac_gameassist_input_bg",true, DisplayMetrics.DENSITY_XHIGH));
		
		SDKUtils.setBackground(mSubmit, crMgmt.getStatusDrawable("uac_gameassist_button_normal","uac_gameassist_button_press", true));
		mSubmit.setText(L10NString.getString("umgr_gameassist_submi"));
		// Shown each time the view is created, before the user has typed anything.
		ToastHelper.getInstance().shortToast(mContext,L10NString.getString("umgr_gameassist_bind_phone_tip"));
	}
	
	/**
	 * operate:get auth code.
	 * @param phoneNum
	 */
	private void doRequestAuthCode(final String phoneNum) {
		// The result arrives through onDone; rcode 0 means the code was sent.
		mWsApi.forwardPhoneGetActivateCode(phoneNum, appId,
		        new BasicWsApi.OnCommonListener() {

					@Override
					public void onDone(int rcode) {
						LOG.i(TAG, "[account:" + account + "][appId:" + appId
								+ "] forward Phone Get ActivateCode callback("
								+ rcode + ")");

						handleRequestAuthCode(rcode);
					}

				});
	}
	
	private void handleRequestAuthCode(int rcode) {
		if (0 == rcode) {
			// The shared event map is cleared first so fields from an earlier event are not
			// reported again.
			mapDataEye.clear();
			dataEyeOnEvent("TmpUparadeGecCodeSucceed", mapDataEye);
			
			// Clearing the flag before starting lets the countdown run; the button stays
			// unclickable until it ends.
			abortCountdown = false;
			mCodeBtn.setClickable(false);
			// A delay of 0 shows the first value at once.
			doCountDown(Constants.KEY_MMS_COUNTDOWN,0);
			mSMSHelper.recvAuthCode(new SMSHelper.OnRecvListener() {

				@Override
				public void onReceived(String code) {
					handleSMSAuthCodeCallback(code);
				}

			});
		} else {
			mapDataEye.clear();
			mapDataEye.put("rcode", "" + rcode);
			dataEyeOnEvent("TmpUparadeGecCodeFail", mapDataEye);
			// The nonzero rcode is shown as a prompt code through PromptResource.
			showLongToast(rcode);
		}
	}
	
	 private void doCountDown(final int countdown, long delayMillis){
		 // With no activity or looper the fragment is detached, so no further tick is scheduled.
		 if(getActivity() == null || getActivity().getMainLooper() == null){
			 return;
		 }
		 new Handler(getActivity().getMainLooper()).postDelayed(new Runnable() {
             @Override
             public void run() {
                       // Traced with a start of 3: the button shows 3 at once, 2 after one second,
                       // 1 after two, and at three seconds countdown is 0, so the text resets and
                       // the button is clickable again. An abort set by the SMS callback ends it
                       // the same way at the next tick.
                       if(abortCountdown||countdown <= 0){
                             LOG.i(TAG, "[abortCountdown:"+ abortCountdown +"][count:" + countdown + "] countdown over ...");
							 mCodeBtn.setText(L10NString.getString("umgr_get_authcode"));
							 mCodeBtn.setClickable(true);
                       }else{
							 // The format string receives the remaining seconds as its single
							 // argument.
							 mCodeBtn.setText(String.format(L10NString.getString("umgr_countdown_format"), countdown));
							 doCountDown(countdown-1, 1000);
                       }
             }
		 }, delayMillis);
    }
	
	private void handleSMSAuthCodeCallback(final String code) {
		// Ends the countdown at its next tick so the code button becomes usable again.
		abortCountdown = true;
		// Posting to the main looper keeps the EditText update on the UI thread, whichever thread
		// delivers the code.
		new Handler(getActivity().getMainLooper()).post(new Runnable() {
	             @Override
	             public void run() {
					 mInputCode.setText(code);
	             }
			 });
	}
	
	private void doValidateAuthCode(final String phoneNum, String authCode, String inputPwd, String confirmPwd) {
		// Checks run in this order and the first failure shows its prompt and returns, so only one
		// error is reported per submit.
		boolean accountOk =ValidUtils.isAccountValid(phoneNum);
		if(!accountOk){// verify user name 
			showLongToast(Rcode.ILLEGAL_USERNAME);
			return;
		}
		// The session account from the bundle must also pass the same check as the typed number.
		accountOk =ValidUtils.isAccountValid(account);
		if(!accountOk){// verify user name
			showLongToast(Rcode.ILLEGAL_USERNAME);
			return;
		}
		
		boolean codeOk = ValidUtils.isCodeValid(authCode);
		if(!codeOk){// verify code
			showLongToast(Rcode.ILLEGAL_AUTHCODE);
			return;
		}
		
		boolean passwordOk = ValidUtils.isPasswordValid(inputPwd);
		if(!passwordOk){//verify password
			showLongToast(Rcode.ILLEGAL_PASSWORD);
			return;
		}
		passwordOk = ValidUtils.isPasswordValid(confirmPwd);
		if(!passwordOk){//verify password
			showLongToast(Rcode.ILLEGAL_PASSWORD);
			return;
		}
		// A mismatch reuses the illegal-password prompt; there is no separate code for it.
		if(!TextUtils.equal(inputPwd, confirmPwd)){
			showLongToast(Rcode.ILLEGAL_PASSWORD);
			return;
		}
		// The bundle's account, ticket and uid are sent along with the typed values; rcode 0 means
		// success.
		mWsApi.forwardPhone(account, phoneNum, tkt,
				authCode, uid, inputPwd, appId,
		        new BasicWsApi.OnCommonListener() {
					
					@Override
					public void onDone(int rcode) {
						LOG.i(TAG, "[rcode:"+ rcode + "][phoneNum:" + phoneNum + "] bindPhoneNo callback");
						if (0 == rcode) {
							ToastHelper.getInstance().shortToast(mContext, L10NString.getString("umgr_gameassist_tempuser_forward_succeed"));
							// The host activity is closed after a successful bind.
							mGetObjectFromActivityListener.finishActivity();
						} else {
							showLongToast(rcode);
						}
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		// String.valueOf turns a missing tag into "null", which matches no branch, so such views
		// do nothing.
		String tag = String.valueOf(v.getTag());
		if(TextUtils.equal(tag, "uac_gameassist_upgrade_code_bt")){
			String phoneNum = mInputPhone.getText().toString();
			boolean ok = ValidUtils.isAccountValid(phoneNum);
			if (!ok) {
				showLongToast(Rcode.ILLEGAL_USERNAME);
				return;
			}
			doRequestAuthCode(phoneNum);
		}else if(TextUtils.equal(tag, "uac_gameassist_upgrade_submit")){
			String phoneNum = mInputPhone.getText().toString();
			String code = mInputCode.getText().toString();
			String inputPwd = mInputPwd.getText().toString();
			String confirmPwd = mInputConfirmPwd.getText().toString();
			doValidateAuthCode(phoneNum, code, inputPwd,confirmPwd);;
		}else if(TextUtils.equal(tag, "uac_gameassist_upgrade_head_iv")){
			// The close icon ends the host activity without sending anything.
			mGetObjectFromActivityListener.finishActivity();
		}
		
	}
}
