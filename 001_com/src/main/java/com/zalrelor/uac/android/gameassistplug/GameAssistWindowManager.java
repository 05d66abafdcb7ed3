package com.zalrelor.uac.android.gameassistplug;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.PreferenceUtil;

/**
 * Adds and removes the small and the big floating window over the game's activity. Both are
 * panels of the activity's window (no overlay permission needed), added through the application
 * context's WindowManager, which the small window also moves itself through.
 */
public class GameAssistWindowManager implements OnFloatWindowTouchEvent {

    private static final String TAG = "GameAssistWindowManager";

    private Activity mActivity;
    private TKTResolver resolver;
    private String appId;
    private GameAssistConfig mGameAssistConfig;
    private WindowManager mWindowManager;
    private Handler mHandler;

    private FloatWindowSmallView mSmallWindow;
    private WindowManager.LayoutParams mSmallParams;
    private FloatWindowBigView mBigWindow;
    private WindowManager.LayoutParams mBigParams;

    public GameAssistWindowManager(Activity mActivity, TKTResolver resolver, String appId, GameAssistConfig mGameAssistConfig) {
        this.mActivity = mActivity;
        this.resolver = resolver;
        this.appId = appId;
        this.mGameAssistConfig = mGameAssistConfig;
        // Though this WindowManager comes from the application context, the panels still attach to
        // the activity through params.token, set in addWindow.
        mWindowManager = (WindowManager) mActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Main-looper handler for changeuserListen, which arrives on a worker thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Shows the small window where it was last left (the screen centre at first), with the
     * transparency set through GameAssistApi.setTransparency.
     */
    public void createSmallWindow(String appId) {
        // Only one small window. A second call keeps the first one and its appId.
        if (mSmallWindow != null) {
            return;
        }
        this.appId = appId;
        // the small window starts from and docks against the screen size
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        GameAssistContant.screenWidth = dm.widthPixels;
        GameAssistContant.screenHeight = dm.heightPixels;

        mSmallWindow = new FloatWindowSmallView(mActivity, resolver, appId);
        mSmallWindow.setOnTouchEventSmall(this);

        mSmallParams = newParams();
        mSmallParams.width = mSmallWindow.viewWidth;
        mSmallParams.height = mSmallWindow.viewHeight;
        // Defaults to the screen centre, e.g. x=540 and y=960 on a 1080x1920 screen.
        mSmallParams.x = PreferenceUtil.getInstance().getInt(GameAssistContant.LAST_LOCATION_X,
                GameAssistContant.screenWidth / 2);
        mSmallParams.y = PreferenceUtil.getInstance().getInt(GameAssistContant.LAST_LOCATION_Y,
                GameAssistContant.screenHeight / 2);
        // Stored as 0..255, while window alpha is 0..1. For example, 128 gives about 0.5, and the
        // default 255 is opaque.
        mSmallParams.alpha = PreferenceUtil.getInstance().getInt(GameAssistContant.SMALL_FLOAT_TRANSPARENCY, 255) / 255f;
        // The view keeps these params so it can move itself through the same WindowManager.
        mSmallWindow.setParams(mSmallParams);

        LOG.d(TAG, "createSmallWindow [x:" + mSmallParams.x + "][y:" + mSmallParams.y + "]");
        addWindow(mSmallWindow, mSmallParams);
    }

    public boolean isWindowShowing() {
        return mSmallWindow != null || mBigWindow != null;
    }

    public void removeBigWindow() {
        if (mBigWindow != null) {
            removeWindow(mBigWindow);
            mBigWindow = null;
        }
    }

    public void removeSmallWindow() {
        if (mSmallWindow != null) {
            removeWindow(mSmallWindow);
            mSmallWindow = null;
        }
    }

    /**
     * A tap on the small window opens the big one beside it, towards the middle of the screen.
     */
    @Override
    public void onTouchEventSmall(float x, float y) {
        LOG.d(TAG, "onTouchEventSmall [x:" + x + "][y:" + y + "]");
        // A second tap replaces a big window that is already shown rather than stacking another.
        removeBigWindow();
        mBigWindow = new FloatWindowBigView(mActivity, resolver, appId, mGameAssistConfig, this);
        // isLeft means the small window is on the right half, so the big one opens to its left.
        boolean isLeft = mSmallParams.x > GameAssistContant.screenWidth / 2;
        mBigWindow.changeBg(isLeft);

        mBigParams = newParams();
        // a touch outside the big window reaches it as ACTION_OUTSIDE and closes it
        mBigParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        mBigParams.width = mBigWindow.viewWidth;
        mBigParams.height = mBigWindow.viewHeight;
        // With width 1080, small at x=900 and big 600 wide, the big window goes to x=300. With
        // small at x=0 and 100 wide, it goes to x=100.
        mBigParams.x = isLeft ? mSmallParams.x - mBigWindow.viewWidth : mSmallParams.x + mSmallWindow.viewWidth;
        mBigParams.y = mSmallParams.y;
        addWindow(mBigWindow, mBigParams);

        mSmallWindow.showFloat();
    }

    /**
     * The big window closes and the small one docks to its edge again.
     */
    @Override
    public void onTouchEventBig(float x, float y) {
        LOG.d(TAG, "onTouchEventBig");
        removeBigWindow();
        // The small window may already have been removed.
        if (mSmallWindow != null) {
            mSmallWindow.hideHalf();
        }
    }

    /**
     * Comes from a worker thread once the big window has read the account: the small window
     * fetches that account's photo again.
     */
    @Override
    public void changeuserListen() {
        // The window views must be touched on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSmallWindow != null) {
                    mSmallWindow.getPhoto();
                }
            }
        });
    }

    private WindowManager.LayoutParams newParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A panel rides on the activity's window token: no overlay permission, and it cannot
        // outlive that window.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the panel reach the game. FLAG_NOT_FOCUSABLE
        // keeps key input with the game.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // LEFT|TOP makes x and y offsets from the top-left corner, which the placement math above
        // assumes.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        return params;
    }

    /**
     * A panel needs the token of the activity's window; before that window is up (a call from
     * onCreate) the window is added as soon as it is.
     */
    private void addWindow(final View view, final WindowManager.LayoutParams params) {
        final View decorView = mActivity.getWindow().getDecorView();
        if (decorView.getWindowToken() != null) {
            params.token = decorView.getWindowToken();
            mWindowManager.addView(view, params);
        } else {
            // View.post on a view that is not yet attached waits until it is, so the token is
            // there when this runs.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    // it may have been removed meanwhile
                    if (view == mSmallWindow || view == mBigWindow) {
                        params.token = decorView.getWindowToken();
                        mWindowManager.addView(view, params);
                    }
                }
            });
        }
    }

    private void removeWindow(View view) {
        // not yet added while it waits for the activity's window
        if (view.getParent() != null) {
            mWindowManager.removeView(view);
        }
    }
}
