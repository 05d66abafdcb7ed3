/*
 * Builds the expanded panel of the game assistant: forum, info, message, gift and pay entries
 * inflated from an asset layout, each opening a page, showing a toast or launching an external
 * payment app. The constructor starts an asynchronous local-account lookup through the resolver
 * and then builds the views. The lookup's result Bundle becomes mInput, which later click handlers
 * read for username, uid and login source. isReady holds clicks back until one of that lookup's
 * callbacks has arrived. Touches outside the panel, and clicks that pass the ready and login
 * checks, are reported to the OnFloatWindowTouchEvent callback as onTouchEventBig(-1, -1); payment
 * runs as a chain of account lookup, ticket authentication, token exchange and an explicit intent.
 */
package com.zalrelor.uac.android.gameassistplug;

import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.ResultFutureHandler;
import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.api.view.AssistActivity;
import com.zalrelor.uac.android.api.view.basic.CustomResourceMgmt;
import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.api.view.basic.PromptResource;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SDKUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ToastHelper;
import com.zalrelor.uac.android.common.util.ValidUtils;
import com.zalrelor.uac.android.common.ws.BasicWsApi;

/**
 * The view is its own OnClickListener, so every entry row shares one handler that dispatches on
 * the clicked view's tag string.
 */
public class FloatWindowBigView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "FloatWindowBigView";

    /**
     * Natural size of the inflated layout, measured without constraints at the end of initView and
     * left package-visible.
     */
    int viewWidth;
    int viewHeight;

    private View rootView;
    private Context mContext;

    private RelativeLayout gift_ly;
    private ImageView gift_iv;
    private TextView gift_tv;
    private RelativeLayout message_ly;
    private ImageView message_iv;
    private TextView message_tv;
    private RelativeLayout forum_ly;
    private ImageView forum_iv;
    private TextView forum_tv;
    private RelativeLayout info_ly;
    private ImageView info_iv;
    private TextView info_tv;
    private RelativeLayout pay_ly;
    private ImageView pay_iv;
    private TextView pay_tv;

    /**
     * Receives onTouchEventBig(-1, -1) when the panel should give way, and changeuserListen once a
     * logged-in account is found; setOnTouchEventBig can replace it later.
     */
    private OnFloatWindowTouchEvent mOnFloatWindowTouchEvent;
    private CustomResourceMgmt mCustomResourceMgmt;
    private XmlResourceParser mXmlResourceParser = null;
    private AssetManager mAssetManager;
    private String appId;
    private TKTResolver resolver;
    private GameAssistConfig mGameAssistConfig;
    private AnimatorSet mShowAnimatorSet;
    private AnimatorSet mHideAnimatorSet;
    private PropertyValuesHolder move_left;
    private PropertyValuesHolder alpha_ani;
    /**
     * Account Bundle from the local lookup; checkLogin, stratInfo and startForm read it, and
     * configGameAssist may add URL keys to it.
     */
    private Bundle mInput;
    /**
     * Volatile because the lookup callbacks set it while onClick reads it, possibly on different
     * threads.
     */
    private volatile boolean isReady = false;
    private int screen_w;

    public FloatWindowBigView(Context context, TKTResolver resolver, String appId, GameAssistConfig mGameAssistConfig, OnFloatWindowTouchEvent recoverView) {
        super(context);
        this.appId = appId;
        mContext = context;
        this.resolver = resolver;
        this.mGameAssistConfig = mGameAssistConfig;
        this.mOnFloatWindowTouchEvent = recoverView;
        mCustomResourceMgmt = CustomResourceMgmt.get(mContext);
        // The lookup is only started here; its result comes back through callbacks, and clicks
        // stay blocked by isReady until then.
        getUserInfo();
        initView();
    }

    private void initView() {
        LOG.d(TAG, "initView");
        try {
            mAssetManager = getResources().getAssets();
            // The layout is parsed as compiled XML from the package assets rather than from
            // generated resource ids; inflating with this as the root attaches the content and
            // returns this, so rootView is this view.
            mXmlResourceParser = mAssetManager.openXmlResourceParser("assets/layout/uac_gameassist_float_big.xml");
            rootView = LayoutInflater.from(mContext).inflate(mXmlResourceParser, this);
        } catch (Exception e) {
            // A failed inflation is only logged and leaves rootView null, so the tag lookups below
            // depend on inflation having succeeded.
            LOG.e(TAG, "init Big Float View error : ", e);
        } finally {
            // The finally block closes the parser on success and failure alike, and clearing the
            // field stops a closed parser from being reused.
            if (mXmlResourceParser != null) {
                mXmlResourceParser.close();
                mXmlResourceParser = null;
            }
        }

        // Views are found by tag because the asset layout carries no generated ids; these tag
        // strings must match both the XML and the comparisons in onClick.
        forum_ly = (RelativeLayout) rootView.findViewWithTag("uac_float_big_forum_ly");
        forum_iv = (ImageView) rootView.findViewWithTag("uac_float_big_forum_iv");
        forum_tv = (TextView) rootView.findViewWithTag("uac_float_big_forum_tv");
        // Every icon drawable is requested at DENSITY_XHIGH, and every label text comes from
        // L10NString by key.
        SDKUtils.setBackground(forum_iv, mCustomResourceMgmt.getDrawable("uac_gameassist_forum", false, DisplayMetrics.DENSITY_XHIGH));
        forum_tv.setText(L10NString.getString("umgr_gameassist_forum"));

        info_ly = (RelativeLayout) rootView.findViewWithTag("uac_float_big_info_ly");
        info_iv = (ImageView) rootView.findViewWithTag("uac_float_big_info_iv");
        info_tv = (TextView) rootView.findViewWithTag("uac_float_big_info_tv");
        SDKUtils.setBackground(info_iv, mCustomResourceMgmt.getDrawable("uac_gameassist_info", false, DisplayMetrics.DENSITY_XHIGH));
        info_tv.setText(L10NString.getString("umgr_gameassist_info"));

        message_ly = (RelativeLayout) rootView.findViewWithTag("uac_float_big_message_ly");
        message_iv = (ImageView) rootView.findViewWithTag("uac_float_big_message_iv");
        message_tv = (TextView) rootView.findViewWithTag("uac_float_big_message_tv");
        SDKUtils.setBackground(message_iv, mCustomResourceMgmt.getDrawable("uac_gameassist_message", false, DisplayMetrics.DENSITY_XHIGH));
        message_tv.setText(L10NString.getString("umgr_gameassist_message"));

        pay_ly = (RelativeLayout) rootView.findViewWithTag("uac_float_big_pay_ly");
        pay_iv = (ImageView) rootView.findViewWithTag("uac_float_big_pay_iv");
        pay_tv = (TextView) rootView.findViewWithTag("uac_float_big_pay_tv");
        SDKUtils.setBackground(pay_iv, mCustomResourceMgmt.getDrawable("uac_gameassist_pay", false, DisplayMetrics.DENSITY_XHIGH));
        pay_tv.setText(L10NString.getString("umgr_gameassist_pay"));

        gift_ly = (RelativeLayout) rootView.findViewWithTag("uac_float_big_gift_ly");
        gift_iv = (ImageView) rootView.findViewWithTag("uac_float_big_gift_iv");
        gift_tv = (TextView) rootView.findViewWithTag("uac_float_big_gift_tv");
        SDKUtils.setBackground(gift_iv, mCustomResourceMgmt.getDrawable("uac_gameassist_gift", false, DisplayMetrics.DENSITY_XHIGH));
        gift_tv.setText(L10NString.getString("umgr_gameassist_gift"));

        forum_ly.setOnClickListener(this);
        info_ly.setOnClickListener(this);
        message_ly.setOnClickListener(this);
        gift_ly.setOnClickListener(this);
        pay_ly.setOnClickListener(this);
        // The pay row is hidden whenever the payment package check fails, even when no config is
        // supplied.
        if (!checkQiKuPay()) {
            pay_ly.setVisibility(GONE);
        }

        if (mGameAssistConfig != null) {
            configGameAssist();
        }

        // 刷新layout
        this.invalidate();
        // 主动的调用rootview的Measure进行计算
        rootView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // Both measure specs are UNSPECIFIED, so the layout reports its natural size, and rows set
        // to GONE take no space in it.
        viewWidth = rootView.getMeasuredWidth();
        viewHeight = rootView.getMeasuredHeight();

        LOG.i(TAG, " rootView Width : " + viewWidth + "Height : " + viewHeight);

    }

    /**
     * Runs only when a config exists; each hide flag removes one row, so any mix of rows can
     * disappear.
     */
    private void configGameAssist() {
        LOG.d(TAG, "[mGameAssistConfig:" + mGameAssistConfig.toString() + "] configGameAssist...");
        if (mGameAssistConfig.isHideForum()) {
            forum_ly.setVisibility(GONE);
        }
        if (mGameAssistConfig.isHideInfo()) {
            info_ly.setVisibility(GONE);
        }
        if (mGameAssistConfig.isHideGift()) {
            gift_ly.setVisibility(GONE);
        }
        if (mGameAssistConfig.isHideMessage()) {
            message_ly.setVisibility(GONE);
        }
        // This repeats the package check from initView, so pay stays hidden even when the config
        // allows it.
        if (mGameAssistConfig.isHidePay() || !checkQiKuPay()) {
            pay_ly.setVisibility(GONE);
        }
        // Each URL is stored only when the config supplies one.
        if (!TextUtils.isEmpty(mGameAssistConfig.getmGameForumUrl())) {
            KVUtils.put(mInput, "forum_url", mGameAssistConfig.getmGameForumUrl());
        }
        if (!TextUtils.isEmpty(mGameAssistConfig.getmGameMessageUrl())) {
            KVUtils.put(mInput, "message_url", mGameAssistConfig.getmGameMessageUrl());
        }
    }

    public void setOnTouchEventBig(OnFloatWindowTouchEvent recoverView) {
        LOG.d(TAG, "touch the View out of the Big Float View");
        mOnFloatWindowTouchEvent = recoverView;
    }

    /**
     * A touch inside the root bounds returns false so it is not consumed here; a touch outside
     * notifies the callback and is consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (inRangeOfView(rootView, event)) {
            LOG.d(TAG, "touch the View in of the Big Float View");
            return false;
        }
        mOnFloatWindowTouchEvent.onTouchEventBig(-1, -1);
        return true;
    }

    /**
     * Returning false never intercepts, so child rows receive their touches and clicks first.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Asks the resolver for the locally stored account of appId; every callback path ends with
     * isReady set, so clicks are never held back once a callback arrives.
     */
    private void getUserInfo() {
        final Bundle input = new Bundle();
        // The prefix combines appId and an empty Bundle and only labels log lines.
        final String prefix = "[2.2.1][getAccountInfo][appId:" + appId + "][input:" + input + "]";

        Executor.execute(new Executor.RunNoThrowable(prefix) {
            public void rundo() {
                try {
                    Bundle input = new Bundle();
                    KVUtils.put(input, "appId", appId);
                    resolver.getLocalAccountInfo(mContext, input, new ResultFutureHandler(null, null, null) {
                        @Override
                        public void onResult(Bundle result) {
                            if (result != null) {
                                LOG.i(TAG, prefix + " getLocalAccountInfo onResult : " + result.keySet());
                                // The whole result replaces mInput, even when it holds no
                                // username.
                                mInput = result;
                                // A non-empty username counts as logged in; appId is then added to
                                // the account data and the callback is told that the user changed.
                                if (checkLogin()) {
                                    KVUtils.put(mInput, "appId", appId);
                                    LOG.d(TAG, prefix + " succeed : result " + result.keySet());
                                    mOnFloatWindowTouchEvent.changeuserListen();
                                } else {
                                    ToastHelper.getInstance().shortToast(mContext, L10NString.getString("umgr_rcode_user_unlogined"));
                                }
                            } else {
                                ToastHelper.getInstance().shortToast(mContext, L10NString.getString("umgr_rcode_user_unlogined"));
                            }
                            // Set last, so a click that sees it also sees the account in mInput.
                            isReady = true;
                        }

                        @Override
                        public void onError(ErrInfo error) {
                            // Errors and cancellations also set isReady, so clicks then reach the
                            // login check instead of the loading toast.
                            isReady = true;
                            ToastHelper.getInstance().shortToast(mContext, PromptResource.getResId(error.getError()));
                            LOG.i(TAG, prefix + " getLocalAccountInfo error : " + error.toString());
                        }

                        @Override
                        public void onCancel() {
                            isReady = true;
                            LOG.i(TAG, prefix + " getLocalAccountInfo cancel");
                        }
                    });
                } catch (Throwable e) {
                    LOG.e(TAG, prefix + " login failed(Throwable)", e);
                }
            }
        });


    }

    /**
     * Compares the event's screen position (getRawX/getRawY) against the view's screen bounds.
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // Edges count as inside because the comparisons are strict; a view at screen (100, 200)
        // sized 300x400 accepts raw x from 100 to 400 and raw y from 200 to 600.
        if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y || ev.getRawY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }

    /**
     * Logged in means mInput has a non-empty "username" entry.
     */
    private boolean checkLogin() {
        String username = KVUtils.get(mInput, "username");
        return !TextUtils.isEmpty(username);
    }

    @Override
    public void onClick(View v) {
        // A click before any lookup callback only shows the loading toast and leaves the panel
        // open.
        if (!isReady) {
            ToastHelper.getInstance().shortToast(mContext, L10NString.getString("uac_gameassist_loading"));
            return;
        }
        // After a callback, a missing username shows the not-logged-in toast and also leaves the
        // panel open.
        if (!checkLogin()) {
            ToastHelper.getInstance().shortToast(mContext, L10NString.getString("umgr_rcode_user_unlogined"));
            return;
        }
        // Appending "" turns a missing tag into the text "null", which matches no branch, so that
        // click only reaches the callback below.
        String tag = v.getTag() + "";
        if (TextUtils.equal(tag, "uac_float_big_message_ly")) {
            ToastHelper.getInstance().shortToast(mContext, L10NString.getString("umgr_gameassist_developing"));
        } else if (TextUtils.equal(tag, "uac_float_big_forum_ly")) {
            startForm();
        } else if (TextUtils.equal(tag, "uac_float_big_info_ly")) {
            stratInfo();
        } else if (TextUtils.equal(tag, "uac_float_big_gift_ly")) {
            ToastHelper.getInstance().shortToast(mContext, L10NString.getString("umgr_gameassist_developing"));
        } else if (TextUtils.equal(tag, "uac_float_big_pay_ly")) {
            doStartQiKuPay1();
        }

        // Every click that gets past both checks notifies the callback, including the message and
        // gift entries that only show a toast.
        mOnFloatWindowTouchEvent.onTouchEventBig(-1, -1);

    }

    /**
     * getPackageInfo throws when the package is not installed, and the catch turns that into
     * false; for example, versionCode 1000 gives false and 1001 gives true.
     */
    public boolean checkQiKuPay() {
        boolean isSupportQikuPay = false;
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo("com.android.qikupay.apk", 0);
            if (pInfo != null && pInfo.versionCode > 1000) {
                isSupportQikuPay = true;
            }
        } catch (Throwable t) {
            isSupportQikuPay = false;
            LOG.w(TAG, "checkQiKuPay (Throwable)" + t);
        }
        return isSupportQikuPay;
    }

    /**
     * First payment step: it fetches the account again instead of reusing mInput, and passes uid,
     * tkt and username on to doStartQiKuPay2.
     */
    public void doStartQiKuPay1() {
        final Bundle input = new Bundle();
        final String prefix = "[2.2.1][doStartQiKuPay1][appId:" + appId + "][input:" + input + "]";

        Executor.execute(new Executor.RunNoThrowable(prefix) {
            public void rundo() {
                try {
                    Bundle input = new Bundle();
                    KVUtils.put(input, "appId", appId);
                    resolver.getLocalAccountInfo(mContext, input, new ResultFutureHandler(null, null, null) {
                        @Override
                        public void onResult(Bundle result) {
                            if (result != null) {
                                String uid = KVUtils.get(result, "uid");
                                String tkt = KVUtils.get(result, "tkt");
                                String account = KVUtils.get(result, "username");
                                // The chain stops with the not-logged-in toast when
                                // TextUtils.isEmpty reports uid and tkt as empty.
                                if (TextUtils.isEmpty(uid, tkt)) {
                                    ToastHelper.getInstance().shortToast(mContext, L10NString.getString("umgr_rcode_user_unlogined"));
                                } else {
                                    doStartQiKuPay2(uid, tkt, account);
                                }
                            } else {
                                ToastHelper.getInstance().shortToast(mContext, L10NString.getString("umgr_rcode_user_unlogined"));
                            }
                        }

                        @Override
                        public void onError(ErrInfo error) {
                            isReady = true;
                            ToastHelper.getInstance().shortToast(mContext, PromptResource.getResId(error.getError()));
                            LOG.w(TAG, prefix + " doStartQiKuPay1 error : " + error.toString());
                        }

                        @Override
                        public void onCancel() {
                            isReady = true;
                            ToastHelper.getInstance().shortToast(mContext, "支付取消.");
                            LOG.i(TAG, prefix + " doStartQiKuPay1 cancel");
                        }
                    });
                } catch (Throwable e) {
                    LOG.e(TAG, prefix + " doStartQiKuPay1 failed(Throwable)", e);
                }
            }
        });
    }

    /**
     * Second payment step: it authenticates the stored ticket with authenticateType "tkt", and any
     * non-null result moves on to the token exchange.
     */
    public void doStartQiKuPay2(final String uid, final String tkt, final String account) {
        final Bundle input = new Bundle();
        final String prefix = "[2.2.1][doStartQiKuPay2][appId:" + appId + "][uid:" + uid + "][account:" + account + "][input:" + input + "]";

        Executor.execute(new Executor.RunNoThrowable(prefix) {
            public void rundo() {
                try {
                    Bundle input = new Bundle();
                    KVUtils.put(input, "appId", appId);
                    KVUtils.put(input, "authenticateType", "tkt");
                    KVUtils.put(input, "uid", uid);
                    KVUtils.put(input, "tkt", tkt);
                    KVUtils.put(input, "username", account);
                    resolver.authenticate(mContext, input, new ResultFutureHandler(null, null, null) {
                        @Override
                        public void onResult(Bundle result) {
                            if (result != null) {
                                // Only uid and tkt go forward; the username is used only for this
                                // authentication.
                                doStartQiKuPay3(uid, tkt);
                            } else {
                                ToastHelper.getInstance().shortToast(mContext, L10NString.getString("umgr_rcode_user_unlogined"));
                            }
                        }

                        @Override
                        public void onError(ErrInfo error) {
                            ToastHelper.getInstance().shortToast(mContext, PromptResource.getResId(error.getError()));
                            LOG.i(TAG, prefix + " doStartQiKuPay2 error : " + error.toString());
                        }

                        @Override
                        public void onCancel() {
                            ToastHelper.getInstance().shortToast(mContext, "校验Session取消.");
                            LOG.i(TAG, prefix + " doStartQiKuPay2 cancel");
                        }
                    });
                } catch (Throwable e) {
                    LOG.e(TAG, prefix + " doStartQiKuPay2 failed(Throwable)", e);
                }
            }
        });
    }

    /**
     * Third payment step: it exchanges uid and tkt for an openid and an access token through
     * BasicWsApi; a non-zero rcode is shown through PromptResource.
     */
    private void doStartQiKuPay3(String uid, String tkt) {
        new BasicWsApi(mContext, null).getTokenImplicit(
                uid,
                tkt,
                "YOUR_APP_ID", "", new BasicWsApi.OnTokenListener() {
                    public void onDone(int rcode, String openid, String accesstoken, String refreshToken, long expiresin) {
                        if (rcode == 0) {
                            // The token step fails if TextUtils.isEmpty reports any of the four
                            // returned values as empty; otherwise only openid and the access token
                            // go forward.
                            if (TextUtils.isEmpty(openid, accesstoken, refreshToken, expiresin + "")) {
                                ToastHelper.getInstance().shortToast(mContext, L10NString.getString("umgr_rcode_user_unlogined"));
                            } else {
                                doStartQiKuPay4(openid, accesstoken);
                            }

                        } else {
                            ToastHelper.getInstance().shortToast(mContext, PromptResource.getResId(rcode));
                        }
                    }
                }
        );
    }

    /**
     * Final step: it checks the package version again before launching, since the package may have
     * changed after the panel was built.
     */
    private void doStartQiKuPay4(String openid, String accesstoken) {
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo("com.android.qikupay.apk", 0);
            if (pInfo != null && pInfo.versionCode > 1000) {
                Intent intent = new Intent();
                // An explicit component plus the External* extras call the payment app's charge
                // screen with the new openid and token.
                intent.setClassName("com.android.qikupay.apk", "com.android.qikupay.apk.ExternalActivity");
                intent.putExtra("ExternalType", "ActivityCharge");
                intent.putExtra("ExternalAppId", "YOUR_APP_ID");
                intent.putExtra("ExternalOpenId", openid);
                intent.putExtra("ExternalTokenId", accesstoken);
                mContext.startActivity(intent);
            }
        } catch (Throwable t) {
            LOG.w(TAG, "doStartQiKuPay4 (Throwable)" + t);
        }

    }

    /**
     * Opens GameAssistContentActivity with every mInput entry copied into the intent, and
     * ACTIVITY_TYPE chosen from the account type and login source.
     */
    private void stratInfo() {
        Intent mIntent = new Intent(mContext, GameAssistContentActivity.class);
        // NEW_TASK is needed because mContext need not be an Activity.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        KVUtils.put(mIntent, mInput);
        String account = KVUtils.get(mInput, "username", "");
        // A missing login source defaults to "qiku", so a temporary account with no source takes
        // the upgrade branch.
        String loginSource = KVUtils.get(mInput, "loginsource", "qiku");
        LOG.d(TAG, "loginSource : " + loginSource);
        // A temporary account whose source is empty, blank or "qiku" gets the upgrade type; for
        // example, a temporary account with source "360" falls through to the info branch.
        if(ValidUtils.isTemporaryAccount(account) 
        		&& (TextUtils.isEmpty(loginSource) || TextUtils.isEmpty(loginSource.trim()) || TextUtils.equal(loginSource, "qiku"))) {
        	KVUtils.put(mIntent, "ACTIVITY_TYPE", GameAssistContant.GAMEASSIST_TYPE_UPGRADE);
        } else if(TextUtils.equal(loginSource, "360")) {
        	KVUtils.put(mIntent, "ACTIVITY_TYPE", GameAssistContant.GAMEASSIST_TYPE_INFO);
        } else {
        	// Unknown sources are only logged; the activity still starts, without an ACTIVITY_TYPE
        	// extra.
        	LOG.e(TAG, "unknown loginSorce : " + loginSource);
        }
        // This runs on every path, so the content activity opens whatever the account type.
        mContext.startActivity(mIntent);
    }

    /**
     * Opens the forum page in AssistActivity, titled by the string key, with a URL built from
     * appId and the account uid.
     */
    private void startForm() {
        String mUrl = "";
        // A null uid becomes an empty string, so the query ends with "uid=" instead of "uid=null".
        mUrl = String.format("http://openapi.gamecloud.example/oauth2/gamebbs?appid=%s&uid=%s",
                appId, KVUtils.get(mInput, "uid") == null ? "" : KVUtils.get(mInput, "uid"));
        
        Intent mIntent = AssistActivity.getIntent(mContext, "umgr_gameassist_forum", mUrl);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(mIntent);
        
    }

    /**
     * Swaps the whole panel background between left and right variants, which also differ from the
     * icon lookups in passing true as the second argument.
     */
    public void changeBg(boolean isLeft) {
        if (isLeft) {
            SDKUtils.setBackground(rootView, mCustomResourceMgmt.getDrawable("uac_gameassist_left_bg", true, DisplayMetrics.DENSITY_XHIGH));
        } else {
            SDKUtils.setBackground(rootView, mCustomResourceMgmt.getDrawable("uac_gameassist_right_bg", true, DisplayMetrics.DENSITY_XHIGH));
        }
    }

    
}
