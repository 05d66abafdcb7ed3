/*
 * Shows a small draggable floating icon in an overlay window. It inflates its layout from an XML
 * file in assets, starts at a position saved in preferences (screen centre by default), and loads
 * the user's avatar in the background. Touch events drive it: dragging moves the window through
 * WindowManager.updateViewLayout, and a short tap is forwarded to the OnFloatWindowTouchEvent
 * listener. Letting go after a drag snaps the window to a screen edge through hideHalf, which
 * saves the spot. setParams and setOnTouchEventSmall must be called before the user touches the
 * view, because the touch paths use both without a null check.
 */
package com.zalrelor.uac.android.gameassistplug;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.ResultFutureHandler;
import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.api.view.basic.CustomResourceMgmt;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.PhotoUtil;
import com.zalrelor.uac.android.common.util.PreferenceUtil;
import com.zalrelor.uac.android.common.util.SDKUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws.BasicWsApi;

import java.lang.reflect.Field;

public class FloatWindowSmallView extends LinearLayout {

	private static final String TAG = "FloatWindowSmallView";
	private CustomResourceMgmt mCustomResourceMgmt;
	private ImageView uac_gameassist_small_photo;
	/**
	 * Container behind the avatar; its background swaps between the plain, left and right
	 * variants.
	 */
	private View uac_gameassist_small_photo_ly;
	private View rootView;
	private XmlResourceParser mXmlResourceParser = null;
	private AssetManager mAssetManager;
	/**
	 * Layout params of the window this view sits in, supplied by setParams; changed in place and
	 * passed back to updateViewLayout.
	 */
	private WindowManager.LayoutParams mParams;

	/**
	 * Natural size of the content from the last refeshSmallFloat, in pixels; hideHalf writes it
	 * into the window params.
	 */
	int viewWidth;
	int viewHeight;
	int smallWidth = 0;

	/**
	 * Touch offset inside the view at ACTION_DOWN, subtracted from screen positions so the
	 * window's top-left corner follows the finger without jumping.
	 */
	private float xInView;
	private float yInView;
	/**
	 * Screen position at ACTION_DOWN, compared with the last position on ACTION_UP to tell a tap
	 * from a drag.
	 */
	private float xDownInScreen;
	private float yDownInScreen;
	/**
	 * Latest finger position in screen coordinates less the status bar; seeded from the saved
	 * location in init and used by hideHalf to pick the edge.
	 */
	private float xInScreen;
	private float yInScreen;
	long lastClickTime;

	/**
	 * Cached status bar height; 0 means not yet read or the lookup failed, so getStatusBarHeight
	 * tries again on the next call.
	 */
	private int statusBarHeight;
	private WindowManager windowManager;

	private Activity mActivity;
	private TKTResolver resolver;
	private String appId;
	/**
	 * Vertical offset subtracted from raw touch Y: 0 for a fullscreen window, otherwise the status
	 * bar height.
	 */
	private int mBarHeight;
	private OnFloatWindowTouchEvent mOnFloatWindowTouchEvent;

	public FloatWindowSmallView(Activity mActivity, TKTResolver resolver, String appId) {
		super(mActivity);
		this.mActivity = mActivity;
		this.resolver = resolver;
		this.appId = appId;

		mCustomResourceMgmt = CustomResourceMgmt.get(mActivity);
		
		init();
	}

	private void init() {
		windowManager = (WindowManager) mActivity.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		try {
			LOG.d(TAG, "orientation : " + mActivity.getResources().getConfiguration().orientation);

			// 布局从 assets 中的 XML 加载
			mAssetManager = mActivity.getResources().getAssets();

			// The parser is closed in the finally block whether or not inflation succeeds; with
			// this layout as root, the inflated views are added as its children.
			mXmlResourceParser = mAssetManager
					.openXmlResourceParser("assets/layout/uac_gameassist_float_small.xml");

			rootView = LayoutInflater.from(mActivity).inflate(
					mXmlResourceParser, this);
		} catch (Exception e) {
			LOG.e(TAG, "" + e);
		} finally {

			if (mXmlResourceParser != null) {
				mXmlResourceParser.close();
				mXmlResourceParser = null;
			}
		}

		int flags = mActivity.getWindow().getAttributes().flags;
		
		
		// A fullscreen activity has no status bar above its content, so no offset is taken from
		// touch Y.
		if((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN){
			
			mBarHeight = 0;
			
		}else{
			mBarHeight = getStatusBarHeight();

		}
	
		LOG.d(TAG, "mBarHeight : " + mBarHeight);
		
		// Start from the position saved by hideHalf or setFloatWindowLocation, or else the screen
		// centre, e.g. 540 x 960 on a 1080 x 1920 screen.
		xInScreen = PreferenceUtil.getInstance().getInt("LAST_LOCATION_X",
				GameAssistContant.screenWidth / 2);
		yInScreen = PreferenceUtil.getInstance().getInt("LAST_LOCATION_Y",
				GameAssistContant.screenHeight / 2);

		initView();
	}

	private void initView() {
		uac_gameassist_small_photo_ly = rootView
				.findViewWithTag("uac_gameassist_small_float_center_ly");

		uac_gameassist_small_photo = (ImageView) rootView
				.findViewWithTag("uac_gameassist_small_float_center_iv");

		// Both backgrounds use the xhigh density bucket; the default avatar stays until getPhoto
		// finds a real one.
		SDKUtils.setBackground(uac_gameassist_small_photo, mCustomResourceMgmt.getDrawable(
				"uac_gameassist_photo_default",
				false, DisplayMetrics.DENSITY_XHIGH));
		
		SDKUtils.setBackground(uac_gameassist_small_photo_ly, mCustomResourceMgmt.getDrawable(
				"uac_gameassist_photo_bg", false,
				DisplayMetrics.DENSITY_XHIGH));

		// Measuring here gives viewWidth and viewHeight valid values before the first drag or
		// snap.
		refeshSmallFloat();
		getPhoto();
	}

	/**
	 * 浮动视图的移动交给触屏事件来处理
	 */
	public boolean onTouchEvent(MotionEvent event) {
		lastClickTime = System.currentTimeMillis();
		// Raw coordinates are screen-relative; subtracting mBarHeight puts Y in the same space as
		// the window position.
		float touchX = event.getRawX();
		float touchY = event.getRawY() - mBarHeight;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// getX and getY are relative to this view, so they record where inside the icon the
			// finger landed.
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = touchX;
			yDownInScreen = touchY;
			xInScreen = touchX;
			yInScreen = touchY;
			break;
		case MotionEvent.ACTION_MOVE:
			xInScreen = touchX;
			yInScreen = touchY;
			// 手指移动的时候更新小悬浮窗的位置
			updateViewPosition();
			break;
		// Example with a touch slop of 8 px: down at (100, 200) and up at (105, 203) moves 5 and
		// 3, both within 8, so it is a tap; up at (100, 215) is a drag and snaps to an edge.
		case MotionEvent.ACTION_UP:
			// 如果手指离开屏幕时，按下位置与当前位置的偏移都不超过触摸阈值，则视为触发了单击事件。
			if (Math.abs(xDownInScreen - xInScreen) <= ViewConfiguration.get(
					mActivity).getScaledTouchSlop()
					&& Math.abs(yDownInScreen - yInScreen) <= ViewConfiguration
							.get(mActivity).getScaledTouchSlop()) {

				// Passes the window's top-left corner, e.g. a finger at (300, 500) that landed 20,
				// 30 inside the view gives (280, 470).
				mOnFloatWindowTouchEvent.onTouchEventSmall(touchX - xInView,
						touchY - yInView);
			}
            else {

				// After a drag, the window snaps to a side and the position is saved.
				hideHalf();
			}
			
			break;
		default:
			break;
		}
		// Every event is consumed, so this view receives the rest of each gesture.
		return true;
	}

	/**
	 * 将小悬浮窗的参数传入，用于更新小悬浮窗的位置。
	 * 
	 * @param params
	 *            小悬浮窗的参数
	 */
	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	/**
	 * 更新小悬浮窗在屏幕中的位置。
	 */
	private void updateViewPosition() {
		LOG.d(TAG, "small float is Moving...");
		// Only x and y change here; updateViewLayout needs this view to be already added to the
		// window manager.
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);

		refeshSmallFloat();
		LOG.d(TAG, "mParams.x : " + mParams.x + "mParams.y" + mParams.y);
		windowManager.updateViewLayout(this, mParams);

	}

	private int getStatusBarHeight() {
		if (statusBarHeight == 0) {
			try {
				// Reads the platform's internal status_bar_height dimension id by reflection and
				// converts it to pixels; any failure leaves the cache at 0, which means no offset.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int resId = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(resId);
			} catch (Exception e) {
				LOG.w(TAG, "get StatusBar Height error :", e);
			}
		}
		LOG.d(TAG, " the Height of status Bar is: " + statusBarHeight);
		return statusBarHeight;
	}

	/**
	 * Restores the plain background, re-measures, then pins the window to an edge and saves where
	 * it ended up.
	 */
	public void hideHalf() {
		LOG.d(TAG, "hide half the small float View");
		SDKUtils.setBackground(uac_gameassist_small_photo_ly, mCustomResourceMgmt.getDrawable(
				"uac_gameassist_photo_bg", false,
				DisplayMetrics.DENSITY_XHIGH));

		refeshSmallFloat();
		// 判断小浮窗x位置是否超过屏幕一半
		mParams.width = viewWidth;
		mParams.height = viewHeight;
		// Example on a 1080-wide screen with a 120-wide view: a release at x 700 lies past 540, so
		// x becomes 1080 - 60 = 1020 and half the view hangs off the right edge; a release at x
		// 300 gives 0. y keeps the value the drag set.
		mParams.x = xInScreen > GameAssistContant.screenWidth / 2 ? GameAssistContant.screenWidth
				- viewWidth / 2
				: 0;
		windowManager.updateViewLayout(this, mParams);
		// These keys are read back in init as the start position of the next view built.
		PreferenceUtil.getInstance().putInt("LAST_LOCATION_X", mParams.x);
		PreferenceUtil.getInstance().putInt("LAST_LOCATION_Y", mParams.y);
	}

	/**
	 * Must be set before the first ACTION_UP that counts as a tap.
	 */
	public void setOnTouchEventSmall(OnFloatWindowTouchEvent mOnFloatWindowTouchEvent) {
		LOG.d(TAG, "touch the View out of the Small Float View");
		this.mOnFloatWindowTouchEvent = mOnFloatWindowTouchEvent;

	}

	/**
	 * Re-measures after a background change so the new background's size shows up in viewWidth and
	 * viewHeight.
	 */
	public void refeshSmallFloat() {
		invalidate();

		// UNSPECIFIED specs of size 0 measure the content at its natural size.
		rootView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		viewWidth = rootView.getMeasuredWidth();
		viewHeight = rootView.getMeasuredHeight();

		LOG.d(TAG, "Small View Width: " + viewWidth + " Height : " + viewHeight);
	}

	/**
	 * A window on the right half gets the left background and one on the left half gets the right
	 * background, then the view is re-measured; mParams must already be set.
	 */
	public void showFloat() {

		if (mParams.x > GameAssistContant.screenWidth / 2) {

		SDKUtils.setBackground(uac_gameassist_small_photo_ly, mCustomResourceMgmt.getDrawable(
						"uac_gameassist_photo_left_bg",
						false, DisplayMetrics.DENSITY_XHIGH));
		} else {

			SDKUtils.setBackground(uac_gameassist_small_photo_ly, mCustomResourceMgmt.getDrawable(
						"uac_gameassist_photo_right_bg",
						false, DisplayMetrics.DENSITY_XHIGH));
		}
		refeshSmallFloat();
	}

	/**从本地获取用户信息(头像)**/
	protected void getPhoto() {
		// The prefix only labels log lines from this background task.
		final String prefix = "[VERSION : 2.2.1]" + "[appId : " + appId + "][getTKTCached]";
		final Bundle input = new Bundle();

		KVUtils.put(input, "appId", appId);
		// The account lookup runs on a worker thread; errors and cancellation are ignored, so the
		// default avatar stays.
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				try {
					resolver.getLocalAccountInfo(mActivity, input, new ResultFutureHandler(null, null, null) {
								@Override
								public void onResult(Bundle result) {
									if (result != null) {
										LOG.d(TAG,"getLocalAccountInfo onResult: "+ result.toString());
										String localPhotoPath = KVUtils.get(result, "localAvatarUrl");
										String netPhotoPath = KVUtils.get(result, "headimage");
										String uid = KVUtils.get(result, "uid");
										String tkt = KVUtils.get(result, "tkt");
										
										updatePhoto(uid, tkt, localPhotoPath, netPhotoPath);
									}
								}

								@Override
								public void onError(ErrInfo error) {
								}

								@Override
								public void onCancel() {
								}
							});
				} catch (Throwable e) {
					LOG.e(TAG, prefix + " login failed(Throwable)", e);
				}

			}
		});
	}
	
	/**
	 * Decoding and masking run on a worker thread; only setImageBitmap is posted to the main
	 * looper, as views may only be changed there. A null result leaves the current image.
	 */
	private void doShowPhoto(final String localPhotoPath){
		Executor.execute(new Executor.RunNoThrowable("photoPath") {

			@Override
			public void rundo() {
				Bitmap bitmap = BitmapFactory.decodeFile(localPhotoPath);
				Drawable maskDrawable = mCustomResourceMgmt.getDrawable(
						"uac_photo_mask", false,
						DisplayMetrics.DENSITY_XHIGH);
				Drawable edgeDrawable = mCustomResourceMgmt.getDrawable(
						"uac_photo_edge", false,
						DisplayMetrics.DENSITY_XHIGH);

				Bitmap maskBitmap = PhotoUtil.drawableToBitmap(maskDrawable);
				Bitmap edgeBitmap = PhotoUtil.drawableToBitmap(edgeDrawable);

				bitmap = PhotoUtil.createMaskBitmap(maskBitmap, edgeBitmap,
						bitmap);

				final Bitmap maskedBitmap = bitmap;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						if (maskedBitmap != null) {
							uac_gameassist_small_photo.setImageBitmap(maskedBitmap);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Tries sources in order: a local file path, then a download of the known avatar URL, then a
	 * user-info request for the avatar URL followed by its download. Each path ends in
	 * doShowPhoto; a non-zero rcode is only logged.
	 */
	private void updatePhoto(final String uid, final String tkt, String localPhotoPath, String netPhotoPath){
		LOG.d(TAG, "updatePhoto localPhotoPath : " + localPhotoPath);
		if (!TextUtils.isEmpty(localPhotoPath)) {
			doShowPhoto(localPhotoPath);
		}else if(!TextUtils.isEmpty(netPhotoPath)){
			BasicWsApi basic = new BasicWsApi(mActivity, null);
			basic.getUserLogo(uid, netPhotoPath, new BasicWsApi.OnGetUserLogoListener() {

				@Override
				public void onDone(int rcode, String photoPath) {
					if (rcode == 0) {
						doShowPhoto(photoPath);
					} else {
						LOG.e(TAG, "down load netPhoto error rcode:" + rcode);
					}
				}
			});
		}else{
			BasicWsApi basic = new BasicWsApi(mActivity, null);
			// uid, tkt and appId identify the account; the returned headimage is downloaded the
			// same way as netPhotoPath.
			basic.getBasicUserInfo(uid, tkt, appId, new BasicWsApi.OnBundleListener() {
				
				@Override
				public void onDone(int rcode, Bundle bundle) {
					
					if (rcode == 0) {
						String photoPath = KVUtils.get(bundle, "headimage");
						if (!TextUtils.isEmpty(photoPath)) {
						   BasicWsApi basic = new BasicWsApi(mActivity, null);
							basic.getUserLogo(uid, photoPath, new BasicWsApi.OnGetUserLogoListener() {

								@Override
								public void onDone(int rcode, String photoPath) {
									if (rcode == 0) {
										doShowPhoto(photoPath);
									} else {
										LOG.e(TAG, "down load netPhoto error rcode:" + rcode);
									}
								}
							});
						}
					} else {
						LOG.e(TAG, "get basic user info error rcode:" + rcode);
					}
				}
			});
			LOG.e(TAG, "localPhotoPath && netPhotoPath null");
		}
	}
	

}
