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
}
