package com.example.accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Opens ExampleActivity, runs the command of example.args on it and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("example.args", "screen").trim().split("\\s+");
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        switch (args[0]) {
            case "screen":
                break;
            case "accounts":
                accounts(activity, args);
                break;
            case "logout":
                logout(activity, args);
                break;
            case "sso-on":
                // a phone that has the system SSO service: its stand-in installed as that system app
                stubs.SSOService.install(org.robolectric.RuntimeEnvironment.getApplication());
                sso(activity);
                break;
            case "sso":
                sso(activity);
                break;
            case "score":
                score(activity, args);
                break;
            case "userinfo":
                userinfo(activity, args);
                break;
            case "gameassist":
                gameassist(activity, args);
                break;
            case "login":
            case "loginNew":
                login(activity, args);
                break;
            default:
                activity.show("unknown command: " + args[0]);
        }
        System.out.println(activity.getScreen());
    }

    /**
     * accounts [&lt;account&gt; &lt;qid&gt; &lt;q&gt; &lt;t&gt;]: connects a QihooAccountManager to the
     * AccountService of this app, attaches the account if one is given and shows every account.
     */
    private void accounts(ExampleActivity activity, String[] args) {
        // the token refresh that getAccounts starts for each account goes to the stand-in
        com.qihoo360.accounts.api.CoreConstant.TEST_PROTOCOL = "http";
        com.qihoo360.accounts.api.CoreConstant.TEST_HOST = "127.0.0.1";
        final String[] state = new String[1];
        com.qihoo360.accounts.sso.cli.QihooAccountManager am =
                new com.qihoo360.accounts.sso.cli.QihooAccountManager(activity,
                        new com.qihoo360.accounts.sso.cli.IQihooAmListener() {
                            @Override
                            public void onServiceConnected() {
                                state[0] = "connected";
                            }

                            @Override
                            public void onServiceDisconnected() {
                                state[0] = "disconnected";
                            }

                            @Override
                            public void onServiceError(int errorCode) {
                                state[0] = "error " + errorCode;
                            }
                        }, android.os.Looper.getMainLooper(),
                        // the keys the stand-in knows (stubs.StubServer)
                        "mpc_local", "local-sign-key", "lc8key01");
        long end = System.currentTimeMillis() + 10000;
        while (state[0] == null && System.currentTimeMillis() < end) {
            idleMainLooper();
        }
        activity.show("service: " + state[0]);
        if (!"connected".equals(state[0])) {
            return;
        }
        if (args.length >= 5) {
            com.qihoo360.accounts.QihooAccount account = new com.qihoo360.accounts.QihooAccount(
                    args[1], args[2], args[3], args[4], false, null);
            activity.show("attach " + args[1] + ": " + am.attachAccount(account));
        }
        com.qihoo360.accounts.QihooAccount[] accounts = am.getAccounts();
        activity.show(accounts.length + " account(s)");
        for (com.qihoo360.accounts.QihooAccount account : accounts) {
            activity.show(account.mAccount + " qid=" + account.mQID + " owned=" + account.mOwned);
        }
        am.close();
    }

    /** Runs what is due on the main looper, then gives background work a moment. */
    private static void idleMainLooper() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The appId this app was given for the SDK (001_com); the stand-in knows it from the start. */
    private static final String APPID = "1000000001";

    /**
     * Zalrelor.get as an app calls it, with the SDK's web service at the local stand-in; null when
     * the manifest lacks one of the SDK's activities (the SDK then shows a toast).
     */
    private static com.zalrelor.uac.android.api.Zalrelor zalrelor(ExampleActivity activity) {
        System.setProperty(com.zalrelor.uac.android.common.http.Host.STANDIN_PROPERTY, "true");
        com.zalrelor.uac.android.api.Zalrelor zalrelor =
                com.zalrelor.uac.android.api.Zalrelor.get(activity, APPID);
        if (null == zalrelor) {
            activity.show("Zalrelor.get: null, an SDK activity is missing from the manifest");
        }
        return zalrelor;
    }

    /** The app's stored ticket as the SDK holds it, or null. */
    private static android.os.Bundle ticket(ExampleActivity activity) {
        android.os.Bundle input = new android.os.Bundle();
        input.putString("appId", APPID);
        com.zalrelor.uac.android.api.ResultFutureHandler future =
                new com.zalrelor.uac.android.api.ResultFutureHandler("ticket", null, null);
        com.zalrelor.uac.android.api.invoker.TKTResolver.get(activity).getTKTCached(activity, input, future);
        return future.getResult();
    }

    /**
     * logout &lt;account&gt; &lt;password&gt;: logs in, then ends the app's ticket. The SDK calls nothing
     * back, so the stored ticket is shown before and after.
     */
    private void logout(ExampleActivity activity, String[] args) throws Exception {
        com.zalrelor.uac.android.api.Zalrelor zalrelor = zalrelor(activity);
        if (null == zalrelor || null == login(activity, "logout", args)) {
            return;
        }
        android.os.Bundle ticket = ticket(activity);
        activity.show("ticket: " + (null == ticket ? "none" : ticket.getString("username")));
        zalrelor.logout(activity);
        long end = System.currentTimeMillis() + 10000;
        while (null != ticket && null != ticket(activity) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        ticket = ticket(activity);
        activity.show("after logout, ticket: " + (null == ticket ? "none" : ticket.getString("username")));
    }

    /**
     * sso: whether the SDK signs in through the phone's SSO service; sso-on asks it on a phone that
     * has that service.
     */
    private void sso(final ExampleActivity activity) throws Exception {
        final com.zalrelor.uac.android.api.Zalrelor zalrelor = zalrelor(activity);
        if (null != zalrelor) {
            // asked from a worker thread, as an app asks it: on the main thread the SDK won't wait
            // for the service and says false until the binding is there
            java.util.concurrent.FutureTask<Boolean> enabled = new java.util.concurrent.FutureTask<Boolean>(
                    new java.util.concurrent.Callable<Boolean>() {
                        public Boolean call() {
                            return zalrelor.isSSOEnabled(activity, new android.os.Bundle());
                        }
                    });
            new Thread(enabled).start();
            while (!enabled.isDone()) {
                idleMainLooper();
            }
            activity.show("isSSOEnabled: " + enabled.get());
        }
    }

    /** The openId and accessToken of a login's result, with the appId. */
    private static android.os.Bundle tokenParams(android.os.Bundle token) {
        android.os.Bundle params = new android.os.Bundle();
        params.putString("appId", APPID);
        params.putString("openId", token.getString("openId"));
        params.putString("accessToken", token.getString("accessToken"));
        return params;
    }

    /** Logs in with the account and password of a command for a token; null when it failed. */
    private android.os.Bundle login(ExampleActivity activity, String command, String[] args)
            throws java.io.IOException {
        if (args.length < 3) {
            activity.show("usage: " + command + " <account> <password> ...");
            return null;
        }
        return login(activity, new String[] {"login", args[1], args[2], "token"});
    }

    private static String error(com.zalrelor.uac.android.api.ErrInfo error) {
        return "error " + error.getError() + " " + error.getMessage();
    }

    /**
     * login|loginNew &lt;account&gt; &lt;password&gt; [token|code|360token]: Zalrelor.login (for a
     * token by default) or loginNew (for a code); fills the SDK's LoginActivity and presses its
     * button as a user would, allows on the consent screen when it shows, and shows the result.
     */
    private android.os.Bundle login(ExampleActivity activity, String[] args) throws java.io.IOException {
        if (args.length < 3) {
            activity.show("usage: " + args[0] + " <account> <password> [token|code|360token]");
            return null;
        }
        startStandIn(args[1], args[2]);
        com.zalrelor.uac.android.api.Zalrelor zalrelor = zalrelor(activity);
        if (null == zalrelor) {
            return null;
        }
        final java.util.concurrent.atomic.AtomicReference<String> outcome =
                new java.util.concurrent.atomic.AtomicReference<String>();
        final android.os.Bundle[] bundle = new android.os.Bundle[1];
        com.zalrelor.uac.android.api.OnResultListener listener =
                new com.zalrelor.uac.android.api.OnResultListener() {
                    public void onResult(android.os.Bundle result) {
                        bundle[0] = result;
                        outcome.set("result " + com.zalrelor.uac.android.common.util.KVUtils.toString(result));
                    }

                    public void onCancel() {
                        outcome.set("cancel");
                    }

                    public void onError(com.zalrelor.uac.android.api.ErrInfo errInfo) {
                        outcome.set(error(errInfo));
                    }
                };
        android.os.Bundle input = new android.os.Bundle();
        if ("login".equals(args[0])) {
            input.putString("responseType", args.length > 3 ? args[3] : "token");
            zalrelor.login(activity, input, null, listener);
        } else {
            zalrelor.loginNew(activity, input, null, listener);
        }
        android.app.Activity screen = null;
        long end = System.currentTimeMillis() + 20000;
        while (null == outcome.get() && System.currentTimeMillis() < end) {
            idleMainLooper();
            android.content.Intent intent =
                    org.robolectric.Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
            if (null == intent) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            if (name.equals(com.zalrelor.uac.android.api.view.LoginActivity.class.getName())) {
                screen = Robolectric.buildActivity(
                        com.zalrelor.uac.android.api.view.LoginActivity.class, intent).setup().get();
                ((android.widget.TextView) find(screen, com.zalrelor.uac.android.api.view.LoginActivity.TAG_ACCOUNT))
                        .setText(args[1]);
                ((android.widget.TextView) find(screen, com.zalrelor.uac.android.api.view.LoginActivity.TAG_PASSWORD))
                        .setText(args[2]);
                find(screen, com.zalrelor.uac.android.api.view.LoginActivity.TAG_LOGIN).performClick();
                activity.show("LoginActivity: log in as " + args[1]);
            } else if (name.equals(com.zalrelor.uac.android.api.view.OAuth2Activity.class.getName())) {
                screen = Robolectric.buildActivity(
                        com.zalrelor.uac.android.api.view.OAuth2Activity.class, intent).setup().get();
                find(screen, com.zalrelor.uac.android.api.view.OAuth2Activity.TAG_ALLOW).performClick();
                activity.show("OAuth2Activity: allow");
            }
        }
        if (null == outcome.get() && screen instanceof com.zalrelor.uac.android.api.view.LoginActivity) {
            // a failed try leaves the login screen open with its prompt
            activity.show("LoginActivity shows: " + ((android.widget.TextView) find(screen,
                    com.zalrelor.uac.android.api.view.LoginActivity.TAG_PROMPT)).getText());
        }
        activity.show(args[0] + ": " + outcome.get());
        return bundle[0];
    }

    private static android.view.View find(android.app.Activity activity, String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    /**
     * Starts the stand-in in this process, with the user in it, when nothing answers on port 80
     * (the stand-in has no register path for an account of one's choosing).
     */
    private static void startStandIn(String account, String password) throws java.io.IOException {
        try (java.net.Socket socket = new java.net.Socket(stubs.StubServer.HOST, stubs.StubServer.PORT)) {
            return;
        } catch (java.io.IOException e) {
            // nothing answers: start one here
        }
        stubs.StubServer server = new stubs.StubServer();
        server.start();
        server.webService().addUser(account, password);
    }

    /** score &lt;account&gt; &lt;password&gt;: logs in for a token, then the three ScoreInfo calls. */
    private void score(ExampleActivity activity, String[] args) throws Exception {
        com.zalrelor.uac.android.api.Zalrelor zalrelor = zalrelor(activity);
        android.os.Bundle token = null == zalrelor ? null : login(activity, "score", args);
        if (null == token) {
            return;
        }
        com.zalrelor.uac.android.api.support.ScoreInfo info = zalrelor.getScoreInfo();
        final String[] lines = new String[3];
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(3);
        info.getTotalScore(tokenParams(token),
                new com.zalrelor.uac.android.api.support.ScoreInfo.OnTotalScoreListener() {
                    public void onResult(int totalScore) {
                        lines[0] = "total score: " + totalScore;
                        done.countDown();
                    }

                    public void onError(com.zalrelor.uac.android.api.ErrInfo errInfo) {
                        lines[0] = "total score: " + error(errInfo);
                        done.countDown();
                    }
                });
        info.getDetailScoreInfo(tokenParams(token),
                new com.zalrelor.uac.android.api.support.ScoreInfo.OnDetailScoreInfoListener() {
                    public void onResult(int totalScore, int exchangedScore, int exchangableScore) {
                        lines[1] = "detail score: total " + totalScore + ", exchanged " + exchangedScore
                                + ", exchangable " + exchangableScore;
                        done.countDown();
                    }

                    public void onError(com.zalrelor.uac.android.api.ErrInfo errInfo) {
                        lines[1] = "detail score: " + error(errInfo);
                        done.countDown();
                    }
                });
        info.getExchangeRate(tokenParams(token),
                new com.zalrelor.uac.android.api.support.ScoreInfo.OnExchangeRateListener() {
                    public void onResult(int exchangeRate) {
                        lines[2] = "exchange rate: " + exchangeRate;
                        done.countDown();
                    }

                    public void onError(com.zalrelor.uac.android.api.ErrInfo errInfo) {
                        lines[2] = "exchange rate: " + error(errInfo);
                        done.countDown();
                    }
                });
        done.await(10, java.util.concurrent.TimeUnit.SECONDS);
        for (String line : lines) {
            activity.show(line);
        }
    }

    /**
     * userinfo &lt;account&gt; &lt;password&gt; [&lt;nickname&gt;]: logs in for a token, then basic and
     * detail user info, and the nickname change when a nickname is given.
     */
    private void userinfo(ExampleActivity activity, String[] args) throws Exception {
        com.zalrelor.uac.android.api.Zalrelor zalrelor = zalrelor(activity);
        android.os.Bundle token = null == zalrelor ? null : login(activity, "userinfo", args);
        if (null == token) {
            return;
        }
        com.zalrelor.uac.android.api.support.UserInfo info = zalrelor.getUserInfo();
        UserInfoLine basic = new UserInfoLine("basic");
        info.getBasicUserInfo(tokenParams(token), basic);
        activity.show(basic.await());
        UserInfoLine detail = new UserInfoLine("detail");
        info.getDetailUserInfo(tokenParams(token), detail);
        activity.show(detail.await());
        if (args.length >= 4) {
            android.os.Bundle params = tokenParams(token);
            params.putString("changetype", "nickname");
            params.putString("nickname", args[3]);
            UserInfoLine change = new UserInfoLine("change nickname");
            info.changeUserInfo(params, change);
            activity.show(change.await());
        }
    }

    /** One UserInfo answer as a line of the screen. */
    private static class UserInfoLine
            implements com.zalrelor.uac.android.api.support.UserInfo.OnUserInfoListener {
        private final String name;
        private final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        private String line;

        UserInfoLine(String name) {
            this.name = name;
            this.line = name + ": no answer";
        }

        public void onResult(android.os.Bundle outParams) {
            line = name + ": " + outParams;
            done.countDown();
        }

        public void onError(com.zalrelor.uac.android.api.ErrInfo errInfo) {
            line = name + ": " + error(errInfo);
            done.countDown();
        }

        String await() throws InterruptedException {
            done.await(10, java.util.concurrent.TimeUnit.SECONDS);
            return line;
        }
    }

    /**
     * gameassist [&lt;phone&gt; [&lt;nickname&gt;]]: starts the stand-in with that user, logs in (the
     * app's ticket stored as the SDK's login4app stores it), opens the game assist over this
     * activity, taps its floating window, takes the info entry and shows what they show.
     */
    private void gameassist(ExampleActivity activity, String[] args) throws Exception {
        String phone = args.length > 1 ? args[1] : "13800000001";
        String nickname = args.length > 2 ? args[2] : "Player";
        String appId = stubs.WebService.APP_ID;
        System.setProperty(com.zalrelor.uac.android.common.http.Host.STANDIN_PROPERTY, "true");
        stubs.StubServer server = new stubs.StubServer();
        try {
            server.start();
        } catch (java.io.IOException e) {
            activity.show("the stand-in can't start here (is one running on port 80?): " + e);
            return;
        }
        try {
            server.webService().addUser(phone, "secret1");
            com.zalrelor.uac.android.common.ws.WsApi api =
                    com.zalrelor.uac.android.common.ws.WsApi.get(activity, null, null);
            final java.util.concurrent.BlockingQueue<Object[]> replies =
                    new java.util.concurrent.LinkedBlockingQueue<Object[]>();
            api.login(phone, "secret1", appId, (rcode, uid, rtkt) -> replies.add(new Object[] {rcode, uid, rtkt}));
            Object[] login = replies.poll(10, java.util.concurrent.TimeUnit.SECONDS);
            api.login4app((String) login[1], (String) login[2], appId, (rcode, tkt) -> replies.add(new Object[] {rcode, tkt}));
            String tkt = (String) replies.poll(10, java.util.concurrent.TimeUnit.SECONDS)[1];
            api.updateUserItem((String) login[1], tkt, "nickname", nickname, appId, rcode -> replies.add(new Object[] {rcode}));
            api.updateUserItem((String) login[1], tkt, "phone", phone, appId, rcode -> replies.add(new Object[] {rcode}));
            replies.poll(10, java.util.concurrent.TimeUnit.SECONDS);
            replies.poll(10, java.util.concurrent.TimeUnit.SECONDS);
            com.zalrelor.uac.android.api.provider.LocalComplexProvider.get(activity).putTKT(appId,
                    new com.zalrelor.uac.android.common.provider.TKTEntity((String) login[1], tkt, phone,
                            "qiku", phone, "", "", ""));
            activity.show("logged in: " + phone + " uid " + login[1]);

            com.zalrelor.uac.android.gameassistplug.GameAssistApi assist =
                    (com.zalrelor.uac.android.gameassistplug.GameAssistApi)
                            com.zalrelor.uac.android.api.Zalrelor.get(activity, appId).getGameAssistApi(activity);
            android.view.View small = floatWindow(activity,
                    com.zalrelor.uac.android.gameassistplug.FloatWindowSmallView.class);
            android.view.WindowManager.LayoutParams params =
                    (android.view.WindowManager.LayoutParams) small.getLayoutParams();
            activity.show("small window: " + params.width + "x" + params.height + " at " + params.x + ","
                    + params.y + " over the app's window: " + (params.token == activity.getWindow().getDecorView().getWindowToken()));

            // a tap on it opens the big window with its entries
            tap(small);
            android.view.ViewGroup big = (android.view.ViewGroup) floatWindow(activity,
                    com.zalrelor.uac.android.gameassistplug.FloatWindowBigView.class);
            StringBuilder entries = new StringBuilder();
            for (String entry : new String[] {"forum", "info", "message", "pay", "gift"}) {
                if (big.findViewWithTag("uac_float_big_" + entry + "_ly").getVisibility() == android.view.View.VISIBLE) {
                    entries.append(" ").append(((android.widget.TextView) big.findViewWithTag(
                            "uac_float_big_" + entry + "_tv")).getText());
                }
            }
            activity.show("big window:" + entries);

            // the info entry, once the window has read the account, starts the info page
            android.content.Intent info = null;
            long end = System.currentTimeMillis() + 10000;
            while (null == info && System.currentTimeMillis() < end) {
                big.findViewWithTag("uac_float_big_info_ly").performClick();
                idleMainLooper();
                info = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            }
            android.app.Activity page = org.robolectric.Robolectric.buildActivity(
                    com.zalrelor.uac.android.gameassistplug.GameAssistContentActivity.class, info).setup().get();
            android.view.View root = page.getWindow().getDecorView();
            android.widget.TextView name = root.findViewWithTag("uac_gameassist_info_username");
            end = System.currentTimeMillis() + 10000;
            while (!nickname.contentEquals(name.getText()) && System.currentTimeMillis() < end) {
                idleMainLooper();
            }
            activity.show("info page:");
            for (String tag : new String[] {"uac_gameassist_info_tv", "uac_gameassist_info_username",
                    "uac_gameassist_account_tip", "uac_gameassist_info_phone", "uac_gameassist_info_phone_tip",
                    "uac_gameassist_pwd_tip", "uac_gameassist_info_pwd_tip", "uac_gameassist_info_pwd_url",
                    "uac_gameassist_info_switch_user"}) {
                activity.show("  " + ((android.widget.TextView) root.findViewWithTag(tag)).getText().toString().trim());
            }
            assist.onPause();
        } finally {
            server.stop();
        }
    }

    /** The floating window of that type the app shows, or null. */
    private static android.view.View floatWindow(ExampleActivity activity, Class<?> type) {
        idleMainLooper();
        org.robolectric.shadows.ShadowWindowManagerImpl windowManager = org.robolectric.shadow.api.Shadow.extract(
                activity.getSystemService(android.content.Context.WINDOW_SERVICE));
        for (android.view.View view : windowManager.getViews()) {
            if (type.isInstance(view)) {
                return view;
            }
        }
        return null;
    }

    /** A finger down and up in the middle of the view. */
    private static void tap(android.view.View view) {
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
