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
                logout(activity);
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
     * logout: ends the app's ticket. The SDK calls nothing back, so the stored ticket is shown
     * before and after.
     */
    private void logout(ExampleActivity activity) throws InterruptedException {
        com.zalrelor.uac.android.api.Zalrelor zalrelor = zalrelor(activity);
        if (null == zalrelor) {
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

    /** sso: whether the SDK signs in through the phone's SSO service. */
    private void sso(ExampleActivity activity) {
        com.zalrelor.uac.android.api.Zalrelor zalrelor = zalrelor(activity);
        if (null != zalrelor) {
            activity.show("isSSOEnabled: " + zalrelor.isSSOEnabled(activity, new android.os.Bundle()));
        }
    }

    /** The openId and accessToken given on the command line, with the appId. */
    private static android.os.Bundle tokenParams(String[] args) {
        android.os.Bundle params = new android.os.Bundle();
        params.putString("appId", APPID);
        if (args.length >= 3) {
            params.putString("openId", args[1]);
            params.putString("accessToken", args[2]);
        }
        return params;
    }

    private static String error(com.zalrelor.uac.android.api.ErrInfo error) {
        return "error " + error.getError() + " " + error.getMessage();
    }

    /** score &lt;openId&gt; &lt;accessToken&gt;: the three ScoreInfo calls. */
    private void score(ExampleActivity activity, String[] args) throws InterruptedException {
        com.zalrelor.uac.android.api.Zalrelor zalrelor = zalrelor(activity);
        if (null == zalrelor) {
            return;
        }
        com.zalrelor.uac.android.api.support.ScoreInfo info = zalrelor.getScoreInfo();
        final String[] lines = new String[3];
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(3);
        info.getTotalScore(tokenParams(args),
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
        info.getDetailScoreInfo(tokenParams(args),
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
        info.getExchangeRate(tokenParams(args),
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
     * userinfo &lt;openId&gt; &lt;accessToken&gt; [&lt;nickname&gt;]: basic and detail user info, and the
     * nickname change when a nickname is given.
     */
    private void userinfo(ExampleActivity activity, String[] args) throws InterruptedException {
        com.zalrelor.uac.android.api.Zalrelor zalrelor = zalrelor(activity);
        if (null == zalrelor) {
            return;
        }
        com.zalrelor.uac.android.api.support.UserInfo info = zalrelor.getUserInfo();
        UserInfoLine basic = new UserInfoLine("basic");
        info.getBasicUserInfo(tokenParams(args), basic);
        activity.show(basic.await());
        UserInfoLine detail = new UserInfoLine("detail");
        info.getDetailUserInfo(tokenParams(args), detail);
        activity.show(detail.await());
        if (args.length >= 4) {
            android.os.Bundle params = tokenParams(args);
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
}
