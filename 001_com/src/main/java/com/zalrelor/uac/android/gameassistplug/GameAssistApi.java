/*
 * Controls the lifetime of the floating game-assistant window for one activity. The constructor
 * shows the small window at once, onPause and setIsShowAssist(false) tear down the timer and
 * windows, and onResume and setIsShowAssist(true) rebuild whatever is missing. A Timer task polls
 * the show flag every 2 seconds and posts window removal to the main thread when it is off. A
 * static listener list relays account-switch notices, and the small window's transparency and
 * start position are kept in PreferenceUtil.
 */
package com.zalrelor.uac.android.gameassistplug;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GameAssistApi {

    public final String TAG = "GameAssistApi";

    private Activity mActivity;
    private String appId;

    /**
     * Static, so it is shared by every instance; addOnSwitchingAccountListen clears it first, so
     * it holds at most one listener.
     */
    public static List<SwitchingAccount> mSwitchingAccountList = new ArrayList<SwitchingAccount>();
    private GameAssistWindowManager mGameAssistWindowManager;
    private TKTResolver resolver;
    private GameAssistConfig mGameAssistConfig;
    private Timer timer;

    /**
     * The first check runs at once, then the task repeats every 2000 ms at a fixed rate.
     */
    private final long PERIOD = 2000;
    private final long DELAY = 0;

    private RefreshTask mRefreshTask;
    private Handler handler;

    /**
     * Starts true, so the constructor always builds and shows the small window.
     */
    private boolean isShowAssist = true;

    public interface SwitchingAccount {

		public abstract void onSwitchingAccounts();

    }

    /**
     * Calls each registered listener on the caller's thread.
     */
    public static void noticeSwitchAccountListen() {

        for (SwitchingAccount mSwitchingAccount : mSwitchingAccountList) {
            mSwitchingAccount.onSwitchingAccounts();
        }

    }

    public void addOnSwitchingAccountListen(SwitchingAccount mSwitchingAccount) {

        // Clearing before adding means a new listener replaces the previous one, whichever
        // instance added it.
        mSwitchingAccountList.clear();

        if (!mSwitchingAccountList.contains(mSwitchingAccount)) {
            mSwitchingAccountList.add(mSwitchingAccount);
        }
    }

    /**
     * 暂停
     */
    public void onPause() {
        LOG.i(TAG, " onPause...");

        // A cancelled Timer or TimerTask cannot be scheduled again, so both are dropped and
        // onResume creates new ones.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (mRefreshTask != null) {
            mRefreshTask.cancel();
            mRefreshTask = null;
        }

        if (mGameAssistWindowManager != null) {

            // Both windows are removed and the manager is dropped; onResume builds a new one.
            mGameAssistWindowManager.removeBigWindow();
            mGameAssistWindowManager.removeSmallWindow();
            mGameAssistWindowManager = null;
        }

        System.gc();
    }

    /**
     * 恢复
     */
    public void onResume() {
        LOG.i(TAG, " onResume...");

        // Nothing is rebuilt while the assistant is switched off.
        if (isShowAssist) {
            if (mRefreshTask == null) {
                mRefreshTask = new RefreshTask();
            }

            if (timer == null) {
                timer = new Timer();
                timer.scheduleAtFixedRate(mRefreshTask, DELAY, PERIOD);
            }

            if (mGameAssistWindowManager == null) {
                mGameAssistWindowManager = new GameAssistWindowManager(mActivity, resolver, appId, mGameAssistConfig);
            }

            // createSmallWindow is skipped when isWindowShowing reports true, so repeated resumes
            // build no second window.
            if (!mGameAssistWindowManager.isWindowShowing()) {
                mGameAssistWindowManager.createSmallWindow(appId);
            }
        }
    }

    public GameAssistApi(Activity mActivity, TKTResolver resolver, String appId, GameAssistConfig mGameAssistConfig) {
        LOG.i(TAG, " start...");
        this.mActivity = mActivity;
        this.appId = appId;
        this.resolver = resolver;
        this.mGameAssistConfig = mGameAssistConfig;

        handler = new Handler(Looper.getMainLooper());

        PreferenceUtil.getInstance().init(mActivity);

        LOG.i(TAG, " isShowAssist : " + isShowAssist);

        // All four checks hold on a fresh instance; this does the same setup as onResume.
        if (isShowAssist && timer == null && mGameAssistWindowManager == null && mRefreshTask == null) {
            timer = new Timer();
            mGameAssistWindowManager = new GameAssistWindowManager(mActivity, resolver, appId, mGameAssistConfig);
            mGameAssistWindowManager.createSmallWindow(appId);

            mRefreshTask = new RefreshTask();
            timer.scheduleAtFixedRate(mRefreshTask, DELAY, PERIOD);
        }
    }

    private class RefreshTask extends TimerTask {

        @Override
        public void run() {
            // This runs on the Timer thread every PERIOD ms. Window removal is posted to the main
            // thread because views may only be touched there. The field is read once, as the main
            // thread may clear it meanwhile.
            GameAssistWindowManager manager = mGameAssistWindowManager;
            if (manager != null) {

                if (!getIsShowAssist() && manager.isWindowShowing()) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            // Checked again on the main thread because onPause or setIsShowAssist
                            // may have cleared the field after the post.
                            if (mGameAssistWindowManager != null) {
                                mGameAssistWindowManager.removeBigWindow();
                                mGameAssistWindowManager.removeSmallWindow();
                            }
                        }
                    });

                }
            }
        }
    }

    private boolean getIsShowAssist() {
        return isShowAssist;
    }

    // 暴露给其他用户，处理是否显示
    public void setIsShowAssist(boolean isShow) {
        // Turning the assistant on recreates any missing pieces; turning it off does the same
        // teardown as onPause.
        this.isShowAssist = isShow;

        if (isShowAssist) {
            if (mRefreshTask == null) {
                mRefreshTask = new RefreshTask();
            }

            if (timer == null) {
                timer = new Timer();
            }

            if (mGameAssistWindowManager == null) {
                mGameAssistWindowManager = new GameAssistWindowManager(mActivity, resolver, appId, mGameAssistConfig);
            }

            if (!mGameAssistWindowManager.isWindowShowing()) {
                mGameAssistWindowManager.createSmallWindow(appId);
                // The task is scheduled only together with a newly created small window.
                timer.scheduleAtFixedRate(mRefreshTask, DELAY, PERIOD);
            }
        } else {

            if (mRefreshTask != null) {
                mRefreshTask.cancel();
                mRefreshTask = null;
            }

            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            if (mGameAssistWindowManager != null) {

                mGameAssistWindowManager.removeBigWindow();
                mGameAssistWindowManager.removeSmallWindow();
                mGameAssistWindowManager = null;
            }

            System.gc();

        }
    }

    /**
     * @Note：setTransparency(double transparency)是控制进入游戏辅助后显示于界面上的小悬浮窗的透明度。
     * @param transparency
     *            取值范围在0-1之间。不合法的值会自动做归正。如：1.1归正为1；-1归正为0。
     *            int alpha = (int) (transparency * 255); 0表示完全透明，255表示不透明。
     */

    public double getTransparency() {
        // Stored as an alpha from 0 to 255, default 255; e.g. a stored 127 reads back as 0.498, so
        // 0.5 does not round-trip exactly.
        return PreferenceUtil.getInstance().getInt("SMALL_FLOAT_TRANSPARENCY", 255) / 255.0;
    }

    public void setTransparency(double transparency) {

        if (transparency < 0) {
            transparency = 0;
        }

        if (transparency > 1) {
            transparency = 1;
        }

        // The input is clamped to 0..1 first, so alpha always falls in 0..255. For example, 0.5 →
        // 127 (truncated).
        int alpha = (int) (transparency * 255);

        PreferenceUtil.getInstance().putInt("SMALL_FLOAT_TRANSPARENCY", alpha);
    }

    // setFloatWindowLocation(int x,int y)是控制进入游戏辅助后显示于界面上的小悬浮窗的初始位置。
    public void setFloatWindowLocation(int x, int y) {

        // These are the keys the small view reads when it is created and that hideHalf overwrites
        // after each drag.
        PreferenceUtil.getInstance().putInt("LAST_LOCATION_X", x);
        PreferenceUtil.getInstance().putInt("LAST_LOCATION_Y", y);
    }
}
