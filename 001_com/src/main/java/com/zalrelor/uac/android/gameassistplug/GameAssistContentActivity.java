/*
 * Shows game-assist content in one frame, choosing a fragment from the ACTIVITY_TYPE extra, which
 * defaults to the user-info type. onCreate pins the orientation, inflates the layout and opens a
 * transaction, then getPreData shows the first fragment through changeFragment. Each later
 * changeFragment call goes through turnToFragment, which finds fragments by their class's simple
 * name, hides the current one and adds or shows the target. getBundle gives listener callers the
 * intent extras plus the pinned orientation.
 */
package com.zalrelor.uac.android.gameassistplug;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.gameassistplug.fragment.BasicFragmentActivity;
import com.zalrelor.uac.android.gameassistplug.fragment.GameAssistUpgradeFragement;
import com.zalrelor.uac.android.gameassistplug.fragment.GameAssistUserInfoFragement;
import com.zalrelor.uac.android.gameassistplug.fragment.GameAssistWebFragement;

@SuppressWarnings("deprecation")
public class GameAssistContentActivity extends BasicFragmentActivity implements GetFromActivityListener {

  	private static final String TAG = "GameAssistFragementActivity";
    
    private FragmentManager mFragmentManager;
    /**
     * Opened in onCreate for the first add and set to null after each commit, so turnToFragment
     * always begins a fresh transaction.
     */
    private FragmentTransaction mFragmentTransaction;
    private Fragment mNextFragment;
    private Fragment mCurrentFragment;
  // current content type (GameAssistContant.GAMEASSIST_TYPE_*)
    private int type = 0; 
    private Bundle mInput;
    private View mContent;
    /**
     * Holds an ActivityInfo orientation constant fixed once in onCreate; getBundle passes it on.
     */
    private int screenOrientation = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pins the orientation the activity starts in; any configuration other than landscape,
        // undefined included, maps to portrait.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            setRequestedOrientation(screenOrientation);
        }else{
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            setRequestedOrientation(screenOrientation);
        }
        super.onCreateNoTitle(savedInstanceState, "uac_gameassist_content");
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mContent = mRootView.findViewWithTag("uac_gameassist_content_frame");
        getPreData();
    }
    
    private void getPreData() {
        mInput = getIntent().getExtras();
        // With no ACTIVITY_TYPE extra, type 2 (INFO) is used, which yields the user-info fragment.
        type = getIntent().getIntExtra(GameAssistContant.ACTIVITY_TYPE, GameAssistContant.GAMEASSIST_TYPE_INFO);
            changeFragment(type, mInput);
    }
    
    public void changeFragment(int type, Bundle mBundle){
    	LOG.i(TAG, "changeFragment "+" [type : "+type+"][mBundle : "+mBundle+"]");
    	this.type = type;
    	switch(type){
	    	// MESSAGE and FORUM both build the web fragment class, so they share one tag, and
	    	// switching between them reuses the same instance.
	    	case GameAssistContant.GAMEASSIST_TYPE_MESSAGE:
	    	    mNextFragment = new GameAssistWebFragement();
	    	    break;
	    	case GameAssistContant.GAMEASSIST_TYPE_FORUM:
                mNextFragment = new GameAssistWebFragement();
	    		break;
	    	case GameAssistContant.GAMEASSIST_TYPE_INFO: 
                mNextFragment = new GameAssistUserInfoFragement();
                break;
	    	case GameAssistContant.GAMEASSIST_TYPE_UPGRADE: 
	            mNextFragment = new GameAssistUpgradeFragement();
	            break;
    	}
    	// The first fragment is added with its bundle as arguments, tagged like the rest with its
    	// class's simple name. Every later switch goes through turnToFragment, which finds
    	// fragments by that tag.
    	if(mCurrentFragment == null){
    	    mNextFragment.setArguments(mBundle);
    	    mFragmentTransaction.add(mContent.getId(), mNextFragment, mNextFragment.getClass().getSimpleName()).commit();
    	    mFragmentTransaction = null;
    	    mCurrentFragment = mNextFragment;
    	}else{
    	    // Only the classes are passed on; turnToFragment finds or creates its own instance by
    	    // tag, so the object built above is not added, and mCurrentFragment is read later only
    	    // for its class.
    	    turnToFragment(mCurrentFragment.getClass(), mNextFragment.getClass(), mBundle);
    	    mCurrentFragment = mNextFragment;
    	}
    }

    public void turnToFragment(Class<? extends Fragment> from,
            Class<? extends Fragment> to, Bundle args) {
        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
        }
        String fromTag = from.getSimpleName();
        String toTag = to.getSimpleName();
        Fragment fromFragment = mFragmentManager.findFragmentByTag(fromTag);
        Fragment toFragment = mFragmentManager.findFragmentByTag(toTag);
        // A first visit to a class builds it through its no-arg constructor, with args as its
        // arguments.
        if (toFragment == null) {
            try {
                toFragment = to.newInstance();
                toFragment.setArguments(args);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // An existing fragment gets non-empty args merged into its current arguments, so a
        // repeated key such as forum_url overwrites the old value.
        if (args != null && !args.isEmpty()) {
            toFragment.getArguments().putAll(args);
        }
        if (mFragmentTransaction == null) {
            mFragmentTransaction = mFragmentManager.beginTransaction();
        }
        mFragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        // A fragment not yet added is added under its tag; one added before is only shown again
        // and keeps its state.
        if (!toFragment.isAdded()) {
            mFragmentTransaction.hide(fromFragment).add(mContent.getId(),toFragment,toTag);
        } else {
            mFragmentTransaction.hide(fromFragment).show(toFragment);
        }
        // The back-stack entry is named after the source tag, so Back reverses this hide and
        // add/show.
        mFragmentTransaction.addToBackStack(fromTag);
        // Lets the switch go through even after state has been saved, at the cost of the change
        // being lost if the activity is restored.
        mFragmentTransaction.commitAllowingStateLoss();
        mFragmentTransaction = null;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public Bundle getBundle() {
        // With no extras, an empty bundle is returned without screenOrientation; otherwise the
        // intent's own extras bundle gets the orientation put into it.
        Bundle mBundle = getIntent().getExtras();
        if(mBundle == null){
            return new Bundle();
        }
        KVUtils.put(mBundle, "screenOrientation", screenOrientation);
        return mBundle;
    }

    @Override
    public void finishActivity() {
        finish();
    }
}
