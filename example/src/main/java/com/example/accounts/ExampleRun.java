package com.example.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.sso.cli.IQihooAmListener;
import com.qihoo360.accounts.sso.cli.QihooAccountManager;
import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.ResultFutureHandler;
import com.zalrelor.uac.android.api.Zalrelor;
import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.api.support.ScoreInfo;
import com.zalrelor.uac.android.api.support.UserInfo;
import com.zalrelor.uac.android.api.view.LoginActivity;
import com.zalrelor.uac.android.api.view.OAuth2Activity;
import com.zalrelor.uac.android.common.http.Host;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.gameassistplug.FloatWindowBigView;
import com.zalrelor.uac.android.gameassistplug.FloatWindowSmallView;
import com.zalrelor.uac.android.gameassistplug.GameAssistApi;
import com.zalrelor.uac.android.gameassistplug.GameAssistContentActivity;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.SSOService;
import stubs.StubServer;

/** Opens ExampleActivity, runs the command of example.args on it and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // The command and its arguments come split on whitespace. The default "screen" only prints
        // the screen.
        String[] args = System.getProperty("example.args", "screen").trim().split("\\s+");
        // setup() takes the activity through create, start and resume, so mScreen exists before
        // any command writes to it.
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
                SSOService.install(RuntimeEnvironment.getApplication());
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
            // login and loginNew share one method, which picks the SDK call by args[0].
            case "loginNew":
                login(activity, args);
                break;
            default:
                activity.show("unknown command: " + args[0]);
        }
        // The screen is printed whatever the command did. It is the command's only output.
        System.out.println(activity.getScreen());
    }

    /**
     * accounts [&lt;account&gt; &lt;qid&gt; &lt;q&gt; &lt;t&gt;]: connects a QihooAccountManager to the
     * AccountService of this app, attaches the account if one is given and shows every account.
     */
    private void accounts(ExampleActivity activity, String[] args) {
        // the token refresh that getAccounts starts for each account goes to the stand-in
        CoreConstant.TEST_PROTOCOL = "http";
        // These statics stay set for the rest of the process.
        CoreConstant.TEST_HOST = StubServer.HOST;
        final String[] state = new String[1];
        QihooAccountManager am = new QihooAccountManager(activity, new IQihooAmListener() {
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
        }, Looper.getMainLooper(), StubServer.FROM, StubServer.SIGN_KEY, StubServer.CRYPT_KEY);
        // Waits up to 10 s for a connection callback. If none comes, "service: null" is shown and
        // nothing more is done.
        long end = System.currentTimeMillis() + 10000;
        while (state[0] == null && System.currentTimeMillis() < end) {
            idleMainLooper();
        }
        activity.show("service: " + state[0]);
        if (!"connected".equals(state[0])) {
            return;
        }
        // All four account values are needed. With fewer, nothing is attached and only the list is
        // shown.
        if (args.length >= 5) {
            QihooAccount account = new QihooAccount(
                    args[1], args[2], args[3], args[4], false, null);
            activity.show("attach " + args[1] + ": " + am.attachAccount(account));
        }
        QihooAccount[] accounts = am.getAccounts();
        activity.show(accounts.length + " account(s)");
        for (QihooAccount account : accounts) {
            activity.show(account.mAccount + " qid=" + account.mQID + " owned=" + account.mOwned);
        }
        // Releases the connection the manager made.
        am.close();
    }

    /** Runs what is due on the main looper, then gives background work a moment. */
    private static void idleMainLooper() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, so the caller's loop can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /** The appId this app was given for the SDK (001_com); the stand-in knows it from the start. */
    private static final String APPID = "1000000001";

    /**
     * Zalrelor.get as an app calls it, with the SDK's web service at the local stand-in; null when
     * the manifest lacks one of the SDK's activities (the SDK then shows a toast).
     */
    private static Zalrelor zalrelor(ExampleActivity activity) {
        // Set before Zalrelor.get, so the SDK's Host already points at the local server. The
        // property stays set process-wide.
        System.setProperty(Host.STANDIN_PROPERTY, "true");
        Zalrelor zalrelor = Zalrelor.get(activity, APPID);
        if (null == zalrelor) {
            activity.show("Zalrelor.get: null, an SDK activity is missing from the manifest");
        }
        return zalrelor;
    }

    /** The app's stored ticket as the SDK holds it, or null. */
    private static Bundle ticket(ExampleActivity activity) {
        Bundle input = new Bundle();
        input.putString("appId", APPID);
        ResultFutureHandler future = new ResultFutureHandler("ticket", null, null);
        TKTResolver.get(activity).getTKTCached(activity, input, future);
        return future.getResult();
    }

    /**
     * logout &lt;account&gt; &lt;password&gt;: logs in, then ends the app's ticket. The SDK calls nothing
     * back, so the stored ticket is shown before and after.
     */
    private void logout(ExampleActivity activity, String[] args) throws Exception {
        Zalrelor zalrelor = zalrelor(activity);
        // login runs only when Zalrelor.get succeeded. A failed login ends the command with its
        // own message.
        if (null == zalrelor || null == login(activity, "logout", args)) {
            return;
        }
        Bundle ticket = ticket(activity);
        activity.show("ticket: " + (null == ticket ? "none" : ticket.getString("username")));
        zalrelor.logout(activity);
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s until the stored ticket is gone. With no ticket before logout there
        // is nothing to wait for.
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
        final Zalrelor zalrelor = zalrelor(activity);
        if (null != zalrelor) {
            // asked from a worker thread, as an app asks it: on the main thread the SDK won't wait
            // for the service and says false until the binding is there
            FutureTask<Boolean> enabled = new FutureTask<Boolean>(new Callable<Boolean>() {
                public Boolean call() {
                    return zalrelor.isSSOEnabled(activity, new Bundle());
                }
            });
            new Thread(enabled).start();
            // There is no deadline here. The worker's answer may depend on work posted to the main
            // looper, so the looper is idled until it arrives.
            while (!enabled.isDone()) {
                idleMainLooper();
            }
            activity.show("isSSOEnabled: " + enabled.get());
        }
    }

    /** The openId and accessToken of a login's result, with the appId. */
    private static Bundle tokenParams(Bundle token) {
        Bundle params = new Bundle();
        params.putString("appId", APPID);
        params.putString("openId", token.getString("openId"));
        params.putString("accessToken", token.getString("accessToken"));
        return params;
    }

    /** Logs in with the account and password of a command for a token; null when it failed. */
    private Bundle login(ExampleActivity activity, String command, String[] args)
            throws IOException {
        if (args.length < 3) {
            activity.show("usage: " + command + " <account> <password> ...");
            return null;
        }
        // Always asks for a token, since the token's openId and accessToken feed tokenParams.
        return login(activity, new String[] {"login", args[1], args[2], "token"});
    }

    private static String error(ErrInfo error) {
        return "error " + error.getError() + " " + error.getMessage();
    }

    /**
     * login|loginNew &lt;account&gt; &lt;password&gt; [token|code|360token]: Zalrelor.login (for a
     * token by default) or loginNew (for a code); fills the SDK's LoginActivity and presses its
     * button as a user would, allows on the consent screen when it shows, and shows the result.
     */
    private Bundle login(ExampleActivity activity, String[] args) throws IOException {
        if (args.length < 3) {
            activity.show("usage: " + args[0] + " <account> <password> [token|code|360token]");
            return null;
        }
        // Runs before Zalrelor.get, so a server with this user is answering when the SDK first
        // calls it.
        startStandIn(args[1], args[2]);
        Zalrelor zalrelor = zalrelor(activity);
        if (null == zalrelor) {
            return null;
        }
        final AtomicReference<String> outcome = new AtomicReference<String>();
        final Bundle[] bundle = new Bundle[1];
        OnResultListener listener = new OnResultListener() {
            public void onResult(Bundle result) {
                bundle[0] = result;
                outcome.set("result " + KVUtils.toString(result));
            }

            public void onCancel() {
                outcome.set("cancel");
            }

            public void onError(ErrInfo errInfo) {
                outcome.set(error(errInfo));
            }
        };
        Bundle input = new Bundle();
        if ("login".equals(args[0])) {
            // responseType defaults to "token". loginNew gets an empty input.
            input.putString("responseType", args.length > 3 ? args[3] : "token");
            zalrelor.login(activity, input, null, listener);
        } else {
            zalrelor.loginNew(activity, input, null, listener);
        }
        Activity screen = null;
        long end = System.currentTimeMillis() + 20000;
        // 20 s overall. Each round idles the looper, then drives whichever SDK screen was started.
        while (null == outcome.get() && System.currentTimeMillis() < end) {
            idleMainLooper();
            // getNextStartedActivity consumes the intent, so each started screen is built and
            // driven only once.
            Intent intent = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
            if (null == intent) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            if (name.equals(LoginActivity.class.getName())) {
                // Built from the started intent, so the screen gets the extras the SDK put in it.
                screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
                ((TextView) find(screen, LoginActivity.TAG_ACCOUNT)).setText(args[1]);
                ((TextView) find(screen, LoginActivity.TAG_PASSWORD)).setText(args[2]);
                // The click starts the login. Its result reaches the listener in a later round.
                find(screen, LoginActivity.TAG_LOGIN).performClick();
                activity.show("LoginActivity: log in as " + args[1]);
            } else if (name.equals(OAuth2Activity.class.getName())) {
                screen = Robolectric.buildActivity(OAuth2Activity.class, intent).setup().get();
                find(screen, OAuth2Activity.TAG_ALLOW).performClick();
                activity.show("OAuth2Activity: allow");
            }
        }
        // Only when time ran out and the login screen was the last one driven.
        if (null == outcome.get() && screen instanceof LoginActivity) {
            // a failed try leaves the login screen open with its prompt
            activity.show("LoginActivity shows: "
                    + ((TextView) find(screen, LoginActivity.TAG_PROMPT)).getText());
        }
        activity.show(args[0] + ": " + outcome.get());
        // null unless onResult was called.
        return bundle[0];
    }

    private static View find(Activity activity, String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    /**
     * Starts the stand-in in this process, with the user in it, when nothing answers on port 80
     * (the stand-in has no register path for an account of one's choosing).
     */
    private static void startStandIn(String account, String password) throws IOException {
        // If a connection succeeds, a server is already up and gets no user from here. The account
        // must then already exist on it.
        try (Socket socket = new Socket(StubServer.HOST, StubServer.PORT)) {
            return;
        } catch (IOException e) {
            // nothing answers: start one here
        }
        // This server is never stopped and lives on for the rest of the process.
        StubServer server = new StubServer();
        server.start();
        server.webService().addUser(account, password);
    }

    /** score &lt;account&gt; &lt;password&gt;: logs in for a token, then the three ScoreInfo calls. */
    private void score(ExampleActivity activity, String[] args) throws Exception {
        Zalrelor zalrelor = zalrelor(activity);
        Bundle token = null == zalrelor ? null : login(activity, "score", args);
        if (null == token) {
            return;
        }
        ScoreInfo info = zalrelor.getScoreInfo();
        // Each callback writes its own slot, so the lines keep this order whatever order the
        // answers arrive in.
        final String[] lines = new String[3];
        // One count per call below.
        final CountDownLatch done = new CountDownLatch(3);
        info.getTotalScore(tokenParams(token),
                new ScoreInfo.OnTotalScoreListener() {
                    public void onResult(int totalScore) {
                        lines[0] = "total score: " + totalScore;
                        done.countDown();
                    }

                    public void onError(ErrInfo errInfo) {
                        lines[0] = "total score: " + error(errInfo);
                        done.countDown();
                    }
                });
        info.getDetailScoreInfo(tokenParams(token),
                new ScoreInfo.OnDetailScoreInfoListener() {
                    public void onResult(int totalScore, int exchangedScore, int exchangableScore) {
                        lines[1] = "detail score: total " + totalScore + ", exchanged " + exchangedScore
                                + ", exchangable " + exchangableScore;
                        done.countDown();
                    }

                    public void onError(ErrInfo errInfo) {
                        lines[1] = "detail score: " + error(errInfo);
                        done.countDown();
                    }
                });
        info.getExchangeRate(tokenParams(token),
                new ScoreInfo.OnExchangeRateListener() {
                    public void onResult(int exchangeRate) {
                        lines[2] = "exchange rate: " + exchangeRate;
                        done.countDown();
                    }

                    public void onError(ErrInfo errInfo) {
                        lines[2] = "exchange rate: " + error(errInfo);
                        done.countDown();
                    }
                });
        // The result of await is ignored. A slot whose answer did not come within 10 s stays null
        // and is shown as "null".
        done.await(10, TimeUnit.SECONDS);
        for (String line : lines) {
            activity.show(line);
        }
    }

    /**
     * userinfo &lt;account&gt; &lt;password&gt; [&lt;nickname&gt;]: logs in for a token, then basic and
     * detail user info, and the nickname change when a nickname is given.
     */
    private void userinfo(ExampleActivity activity, String[] args) throws Exception {
        Zalrelor zalrelor = zalrelor(activity);
        Bundle token = null == zalrelor ? null : login(activity, "userinfo", args);
        if (null == token) {
            return;
        }
        UserInfo info = zalrelor.getUserInfo();
        UserInfoLine basic = new UserInfoLine("basic");
        // Basic and detail are asked one after the other, each awaited before the next.
        info.getBasicUserInfo(tokenParams(token), basic);
        activity.show(basic.await());
        UserInfoLine detail = new UserInfoLine("detail");
        info.getDetailUserInfo(tokenParams(token), detail);
        activity.show(detail.await());
        if (args.length >= 4) {
            activity.show(changeUserInfo(info, token, "changetype", "nickname", "nickname", args[3]));
        }
    }

    /** UserInfo.changeUserInfo with a login's token and these keys and values, as a line. */
    private static String changeUserInfo(UserInfo info, Bundle token, String... keyValues)
            throws InterruptedException {
        Bundle params = tokenParams(token);
        // keyValues alternates key and value. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.putString(keyValues[i], keyValues[i + 1]);
        }
        // Named after the first value. "changetype", "nickname" gives "change nickname".
        UserInfoLine change = new UserInfoLine("change " + keyValues[1]);
        info.changeUserInfo(params, change);
        return change.await();
    }

    /** One UserInfo answer as a line of the screen. */
    private static class UserInfoLine implements UserInfo.OnUserInfoListener {
        private final String name;
        private final CountDownLatch done = new CountDownLatch(1);
        private String line;

        UserInfoLine(String name) {
            this.name = name;
            // This line stands when no answer comes before await gives up.
            this.line = name + ": no answer";
        }

        public void onResult(Bundle outParams) {
            line = name + ": " + outParams;
            done.countDown();
        }

        public void onError(ErrInfo errInfo) {
            line = name + ": " + error(errInfo);
            done.countDown();
        }

        String await() throws InterruptedException {
            // The result of await is ignored. On timeout the line stays at "no answer".
            done.await(10, TimeUnit.SECONDS);
            return line;
        }
    }

    /**
     * gameassist [&lt;phone&gt; [&lt;nickname&gt;]]: starts the stand-in with that user, logs in as
     * login does, sets the user's nickname and phone, opens the game assist over this activity,
     * taps its floating window, takes the info entry and shows what they show.
     */
    private void gameassist(ExampleActivity activity, String[] args) throws Exception {
        String phone = args.length > 1 ? args[1] : "13800000001";
        String nickname = args.length > 2 ? args[2] : "Player";
        StubServer server = new StubServer();
        // This command starts its own server and stops if the port is taken, unlike startStandIn,
        // which reuses a running one.
        try {
            server.start();
        } catch (IOException e) {
            activity.show("the stand-in can't start here (is one running on port 80?): " + e);
            return;
        }
        try {
            // The user is added before login. login's startStandIn then finds this server
            // answering and adds nothing.
            server.webService().addUser(phone, "secret1");
            Bundle token = login(activity, new String[] {"login", phone, "secret1"});
            if (null == token) {
                return;
            }
            // Not null here: login returned a token only after Zalrelor.get had succeeded.
            Zalrelor zalrelor = zalrelor(activity);
            UserInfo userInfo = zalrelor.getUserInfo();
            // The answers to both changes are not checked. The info page below shows what took.
            changeUserInfo(userInfo, token, "changetype", "nickname", "nickname", nickname);
            changeUserInfo(userInfo, token, "changetype", "basic", "change_key", "phone",
                    "change_value", phone);

            GameAssistApi assist = (GameAssistApi) zalrelor.getGameAssistApi(activity);
            View small = floatWindow(activity, FloatWindowSmallView.class);
            WindowManager.LayoutParams params =
                    (WindowManager.LayoutParams) small.getLayoutParams();
            activity.show("small window: " + params.width + "x" + params.height + " at " + params.x + ","
                    + params.y + " over the app's window: " + (params.token == activity.getWindow().getDecorView().getWindowToken()));

            // a tap on it opens the big window with its entries
            tap(small);
            ViewGroup big = (ViewGroup) floatWindow(activity, FloatWindowBigView.class);
            StringBuilder entries = new StringBuilder();
            for (String entry : new String[] {"forum", "info", "message", "pay", "gift"}) {
                // Only entries whose layout is visible are listed, each by the text of its label.
                if (big.findViewWithTag("uac_float_big_" + entry + "_ly").getVisibility() == View.VISIBLE) {
                    entries.append(" ").append(((TextView) big.findViewWithTag(
                            "uac_float_big_" + entry + "_tv")).getText());
                }
            }
            activity.show("big window:" + entries);

            // the info entry, once the window has read the account, starts the info page
            Intent info = null;
            long end = System.currentTimeMillis() + 10000;
            while (null == info && System.currentTimeMillis() < end) {
                // The click is repeated each round, because it starts the page only after the
                // window has read the account. It gives up after 10 s.
                big.findViewWithTag("uac_float_big_info_ly").performClick();
                idleMainLooper();
                info = Shadows.shadowOf(activity).getNextStartedActivity();
            }
            Activity page =
                    Robolectric.buildActivity(GameAssistContentActivity.class, info).setup().get();
            View root = page.getWindow().getDecorView();
            TextView name = root.findViewWithTag("uac_gameassist_info_username");
            end = System.currentTimeMillis() + 10000;
            // The page loads the user in the background, so the test waits up to 10 s for the
            // nickname set above.
            while (!nickname.contentEquals(name.getText()) && System.currentTimeMillis() < end) {
                idleMainLooper();
            }
            activity.show("info page:");
            for (String tag : new String[] {"uac_gameassist_info_tv", "uac_gameassist_info_username",
                    "uac_gameassist_account_tip", "uac_gameassist_info_phone", "uac_gameassist_info_phone_tip",
                    "uac_gameassist_pwd_tip", "uac_gameassist_info_pwd_tip", "uac_gameassist_info_pwd_url",
                    "uac_gameassist_info_switch_user"}) {
                activity.show("  " + ((TextView) root.findViewWithTag(tag)).getText().toString().trim());
            }
            assist.onPause();
        } finally {
            // The server stops even when the command returns early.
            server.stop();
        }
    }

    /** The floating window of that type the app shows, or null. */
    private static View floatWindow(ExampleActivity activity, Class<?> type) {
        // Idling first lets pending window additions finish before the views are listed.
        idleMainLooper();
        ShadowWindowManagerImpl windowManager = Shadow.extract(
                activity.getSystemService(Context.WINDOW_SERVICE));
        // The shadow lists every view added through this window manager.
        for (View view : windowManager.getViews()) {
            if (type.isInstance(view)) {
                return view;
            }
        }
        return null;
    }

    /** A finger down and up in the middle of the view. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // The centre of the view: a 200x100 view is tapped at 100,50.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share one down time, so together they form one tap. recycle() hands each
            // event back to the pool.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
