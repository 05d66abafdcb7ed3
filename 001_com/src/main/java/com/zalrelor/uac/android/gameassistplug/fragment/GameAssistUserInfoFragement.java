/*
 * Shows the current user's profile inside a game-assistant panel. onCreateView inflates a layout
 * by name, and initView finds each view by its tag, styles it in beautyView and registers this
 * fragment as the click listener. getUserInfo then fetches basic user info through mWsApi.
 * dealUser chooses the avatar source and decides, from the inherited loginSorce, which details
 * showUserInfo displays. onClick dispatches on the clicked view's tag to close the panel, switch
 * account or open a password-recovery page.
 */
package com.zalrelor.uac.android.gameassistplug.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelor.uac.android.api.view.AssistActivity;
import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SDKUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws.BasicWsApi;
import com.zalrelor.uac.android.gameassistplug.GameAssistApi;

import java.io.FileInputStream;
import java.io.IOException;

public class GameAssistUserInfoFragement extends BaseGameAssistFragment
		implements View.OnClickListener {

	private static final String TAG = "GameAssistUserInfoFragement";
	private View mRootView;
	private TextView mHeadTv;
	private ImageView mHeadIv;
	private ImageView mPhotoIv;
	private TextView mUserTv;
	private TextView mAccountTipTv;
	private TextView mPhoneTv;
	private TextView mPhoneTipTv;
	private Button mSwitchUserBt;
	private TextView mPwdTipTv;
    private TextView mUrlTipTv;
	private TextView mUrlTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs the base setup before inflating; the base class provides the inherited fields used
		// below, such as crMgmt, mWsApi, uid and loginSorce.
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = inflater.inflate(
				getmXmlResourceParser("uac_gameassist_userinfo"), container,
				false);
		// Views must be found before getUserInfo, because its callback writes into them.
		initView();
		getUserInfo();
		return mRootView;
	}

	/**
	 * Phone takes priority over email. A blank nickname leaves the user label unchanged and is
	 * only logged.
	 */
	private void showUserInfo(String loginSorce, String inputAccount,
			String nickName, String phone, String email) {
		if (!TextUtils.isEmpty(nickName)) {
			mUserTv.setText(nickName);
		} else {
			LOG.e(TAG, "there is on nickname");
		}
		// Any non-blank source other than the excluded value takes this branch; only one source
		// value shows a fixed account tip, and the tip label is left untouched there.
		if (!TextUtils.isEmpty(loginSorce) && !TextUtils.isEmpty(loginSorce.trim())
				&& !TextUtils.equal(loginSorce, "qiku")) {
			if (TextUtils.equal(loginSorce, "360")) {
				mPhoneTv.setText(L10NString.getString("umgr_gameassist_360account_tip"));
			} else {
				LOG.e(TAG, "unknown loginSorce : " + loginSorce);
			}
		} else if (!TextUtils.isEmpty(phone)) {
			mPhoneTv.setText(L10NString
					.getString("umgr_gameassist_phone", phone));
			mPhoneTipTv.setText(L10NString.getString("umgr_gameassist_phone_tip"));
		} else if (!TextUtils.isEmpty(email)) {
			mPhoneTv.setText(L10NString
					.getString("umgr_gameassist_mail", email));
			mPhoneTipTv.setText(L10NString.getString("umgr_gameassist_email_tip"));
		} else {
			LOG.e(TAG, "there is on email phone");
		}
	}
	/**
	 * Reads loginSorce to choose the password-link text, so that field must be set before the view
	 * is created.
	 */
	private void beautyView() {
		mHeadTv.setText(L10NString.getString("umgr_gameassist_info"));
		// The DENSITY_XHIGH passed to crMgmt.getDrawable is applied to every image on this screen.
		mHeadIv.setImageDrawable(crMgmt.getDrawable("uac_gameassist_close", false, DisplayMetrics.DENSITY_XHIGH));
		mAccountTipTv.setText(L10NString.getString("umgr_gameassist_account_tip"));
		mPwdTipTv.setText(L10NString.getString("umgr_gameassist_pwd_manage_tip"));
		mUrlTipTv.setText(L10NString.getString("umgr_gameassist_pwd_url_tip"));
		if(TextUtils.equal(loginSorce, "360")) {
		    mUrlTv.setText(L10NString.getString("umgr_gameassist_360pwd_url"));
		}else {
		    mUrlTv.setText(L10NString.getString("umgr_gameassist_pwd_url"));
		}
		mSwitchUserBt.setText(L10NString.getString("umgr_gameassist_switch_account"));
		SDKUtils.setBackground(mRootView, crMgmt.getDrawable("uac_gameassist_bg", true, DisplayMetrics.DENSITY_XHIGH));
		SDKUtils.setBackground(mPhotoIv, crMgmt.getDrawable("uac_gameassist_photo_default", false, DisplayMetrics.DENSITY_XHIGH));
		SDKUtils.setBackground(mSwitchUserBt, crMgmt.getStatusDrawable("uac_gameassist_button_normal", "uac_gameassist_button_press", true));
	}

	/**
	 * Each tag must exist in the inflated layout, since every view found here is used without a
	 * null check.
	 */
	private void initView() {
		mHeadTv = (TextView) mRootView.findViewWithTag("uac_gameassist_info_tv");
		mHeadIv = (ImageView) mRootView.findViewWithTag("uac_gameassist_info_iv");
		mPhotoIv = (ImageView) mRootView.findViewWithTag("uac_gameassist_info_photo_iv");
		mUserTv = (TextView) mRootView.findViewWithTag("uac_gameassist_info_username");
		mAccountTipTv = (TextView) mRootView.findViewWithTag("uac_gameassist_account_tip");
		mPhoneTv = (TextView) mRootView.findViewWithTag("uac_gameassist_info_phone");
		mPhoneTipTv = (TextView) mRootView.findViewWithTag("uac_gameassist_info_phone_tip");
		mPwdTipTv = (TextView) mRootView.findViewWithTag("uac_gameassist_pwd_tip");
		mUrlTipTv = (TextView) mRootView.findViewWithTag("uac_gameassist_info_pwd_tip");
		mUrlTv = (TextView) mRootView.findViewWithTag("uac_gameassist_info_pwd_url");
		// Adds the underline flag to the existing paint flags.
		mUrlTv.getPaint().setFlags(mUrlTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		mSwitchUserBt = (Button) mRootView.findViewWithTag("uac_gameassist_info_switch_user");
		// Styling runs after all views are found and before the click listeners are attached.
		beautyView();
		mHeadIv.setOnClickListener(this);
		mSwitchUserBt.setOnClickListener(this);
		mUrlTv.setOnClickListener(this);
	}

	private void getUserInfo() {
		// An rcode of 0 means success; any other value is shown to the user as a long toast.
		mWsApi.getBasicUserInfo(uid, tkt, appId,
				new BasicWsApi.OnBundleListener() {
					@Override
					public void onDone(int rcode, Bundle bundle) {
						LOG.d(TAG, "getBasicUserInfo bundle : " + bundle);
						if (rcode == 0) {
							dealUser(bundle);
						} else {
							showLongToast(rcode);
						}
					}
				});
	}

	/**
	 * A local avatar path wins over the remote URL. For example, if both are set but the file
	 * cannot be decoded, the default photo stays and no download is tried.
	 */
	private void dealUser(Bundle bundle) {
		String nickName = KVUtils.get(bundle, "nickname");
		String phone = KVUtils.get(bundle, "phone");
		String email = KVUtils.get(bundle, "email");
		String userLogoUrl = KVUtils.get(bundle, "headimage");
		String photoPath = KVUtils.get(bundle, "localAvatarUrl");
		if(!TextUtils.isEmpty(photoPath)) {
			Bitmap photo = getLoacalBitmap(photoPath);
			if(photo != null) {
				mPhotoIv.setImageBitmap(photo);
			}
		} else if(!TextUtils.isEmpty(userLogoUrl)) {
			doGetUserLogo(userLogoUrl);
		}
		LOG.d(TAG, "loginSorce : " + loginSorce);
		// For the recognised non-default source, the typed account is shown as the name, and phone
		// and email are passed empty, so no contact line is set.
		if (!TextUtils.isEmpty(loginSorce) && !TextUtils.isEmpty(loginSorce.trim())
				&& !TextUtils.equal(loginSorce, "qiku")) {
			if (TextUtils.equal(loginSorce, "360")) {
				showUserInfo(loginSorce, inputAccount, inputAccount, "", "");
			} else {
				LOG.e(TAG, "unknown loginSorce : " + loginSorce);
			}
		} else {
			showUserInfo(loginSorce, inputAccount, nickName, phone, email);
		}
	}

	/**
	 * Asks mWsApi to fetch the avatar. On success the callback decodes the saved file; on any
	 * failure it shows a toast with rcode.
	 */
	private void doGetUserLogo(String userLogoUrl) {
		mWsApi.getUserLogo(uid, userLogoUrl, new BasicWsApi.OnGetUserLogoListener(){

			@Override
			public void onDone(int rcode, String photoPath) {
				if(0 == rcode && !TextUtils.isEmpty(photoPath)) {
					Bitmap photo = getLoacalBitmap(photoPath);
					if(photo != null) {
						mPhotoIv.setImageBitmap(photo);
					}
				} else {
					showLongToast(rcode);
				}
			}});
	}

	/**
	 * Returns null when the file is missing. The stream is closed after decoding.
	 */
	private Bitmap getLoacalBitmap(String path) {
		try (FileInputStream fis = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(fis);
		} catch (IOException e) {
			LOG.e(TAG, "getLoacalBitmap error ", e);
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		// String.valueOf turns a null tag into "null", which matches no branch, so the click is
		// ignored.
		String tag = String.valueOf(v.getTag());
		if(TextUtils.equal(tag, "uac_gameassist_info_iv")) {
			mGetObjectFromActivityListener.finishActivity();
		} else if(TextUtils.equal(tag, "uac_gameassist_info_switch_user")) {
			mGetObjectFromActivityListener.finishActivity();
			GameAssistApi.noticeSwitchAccountListen();
		} else if(TextUtils.equal(tag, "uac_gameassist_info_pwd_url")) {
		    // Which recovery page opens depends on loginSorce. Both intents are marked as coming
		    // from the game assistant and carry the current screen orientation.
		    Intent mIntent = null;
		    if(TextUtils.equal(loginSorce, "360")) {
		        // The typed account is URL-encoded into the query string.
		        String url = String.format("http://i.360.cn/findpwdwap?client=app&account=%s", Uri.encode(inputAccount));
		        mIntent = AssistActivity.getIntent(mContext, "umgr_title_findpwd_360", url);
		    } else {
		        mIntent = AssistActivity.getIntent(mContext, "umgr_findpwd", "https://passport.qiku.com/mobile/forget/?titlebar=0");
		    }
		    KVUtils.put(mIntent, "from", "gameassist");
		    KVUtils.put(mIntent, "screenOrientation", screenOrientation);
			// The page opens in a new task, started from the inherited mContext.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(mIntent);
		}
	}

}
