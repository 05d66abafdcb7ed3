/*
 * Checks that an account refresh started by getAccounts() against a local StubServer updates each
 * attached account while leaving which package holds it unchanged and taking nothing from the
 * installed service host. Two users are registered through EmailRegister on the stub server and
 * attached without a profile, one by this app and one in the name of a second installed package. A
 * QihooAmMonitor collects the hashes of accounts reported as updated, and the test waits until
 * both have been heard. The server is shared by the whole class, and the host is reset after each
 * test; every callback lands on the main looper, which idleUntil runs.
 */
package com.qihoo360.accounts.sso.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.EmailRegister;
import com.qihoo360.accounts.api.auth.i.IRegisterListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.base.common.DefaultLocalAccounts;
import com.qihoo360.accounts.sso.cli.IQihooAmListener;
import com.qihoo360.accounts.sso.cli.IQihooAmMonitorListener;
import com.qihoo360.accounts.sso.cli.QihooAccountManager;
import com.qihoo360.accounts.sso.cli.QihooAmMonitor;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * getAccounts() refreshes each account against the account API stand-in; a refresh that brings
 * new data updates the account and leaves who holds it as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRefreshTest {

    /**
     * Shared by all tests of the class; started once in startStub before any test runs and stopped
     * in stopStub after the last one.
     */
    private static StubServer server;

    private final Application ctx = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startStub() throws Exception {
        server = new StubServer();
        server.start();
    }

    @AfterClass
    public static void stopStub() {
        server.stop();
    }

    @After
    public void dropHost() {
        // installServiceHost is static, so the host a test installs would otherwise stay in place
        // for the tests that follow.
        QihooServiceController.installServiceHost(null);
    }

    @Test
    public void refreshKeepsTheAccountAndItsHolders() {
        // Points the account API, the refresh included, at the local StubServer over plain http;
        // these are static fields, so they stay set for the rest of the process.
        CoreConstant.TEST_PROTOCOL = "http";
        CoreConstant.TEST_HOST = StubServer.HOST;
        // A second package with uid 10099, known to the package manager, so that an account can be
        // attached in its name.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.uid = 10099;
        shadowOf(ctx.getPackageManager()).installPackage(other);

        // Attached without their profile, so the refresh finds them changed.
        QihooAccount own = withoutProfile(register("own@example.com"));
        QihooAccount others = withoutProfile(register("other@example.com"));
        // Hashes of the accounts the monitor reports with reason 3 (updated); the other reasons,
        // such as the 1 an attach sends, are ignored.
        final List<Integer> updated = new ArrayList<Integer>();
        QihooAmMonitor monitor = new QihooAmMonitor(ctx, new IQihooAmMonitorListener() {
            @Override
            public void onAccountsChanged(int reason, int accountHashCode) {
                if (reason == 3) {
                    updated.add(accountHashCode);
                }
            }

            @Override
            public void onOperationCanceled(long requestSn) {
            }
        });
        // the host keeps its copy of every account; a refresh takes none from it
        final List<String> removedFromHost = new ArrayList<String>();
        QihooServiceController.installServiceHost(new DefaultLocalAccounts() {
            @Override
            public void removeAccount(Context context, QihooAccount account) {
                removedFromHost.add(account.mQID);
            }
        });
        QihooAccountManager am = connect();
        am.attachAccount(own);
        // Held in the name of the other package, so from this app its mOwned reads false while own
        // reads true, as the loop below checks.
        am.attachAccount(others, other.packageName);

        // Its return value is not used: this call starts the refresh, whose outcome arrives
        // through the monitor.
        am.getAccounts();
        // The monitor reports QihooAccount.hashCode(), so the hashes of the two local objects tell
        // when each account has been refreshed.
        idleUntil(() -> updated.contains(own.hashCode()) && updated.contains(others.hashCode()));
        monitor.close();
        assertEquals(List.of(), removedFromHost);

        // Read again after the refresh: mAccount now equals the login email the refresh filled in,
        // and mOwned still follows which package attached each account.
        QihooAccount[] accounts = am.getAccounts();
        assertEquals(2, accounts.length);
        for (QihooAccount account : accounts) {
            assertEquals(account.mAccount, account.getLoginEmail());
            assertEquals(account.mQID.equals(own.mQID), account.mOwned);
        }
        am.close();
    }

    /**
     * Registers a new email user on StubServer with the password "secret1" and returns its token
     * info. The listener runs on the main looper, so idleUntil drives it until onRegSuccess has
     * filled the slot; on an error or captcha the slot stays null and idleUntil fails with "timed
     * out" after 10 seconds.
     */
    private UserTokenInfo register(String email) {
        final UserTokenInfo[] info = new UserTokenInfo[1];
        new EmailRegister(ctx, new ClientAuthKey(StubServer.FROM, StubServer.SIGN_KEY,
                StubServer.CRYPT_KEY), Looper.getMainLooper(), new IRegisterListener() {
                    @Override
                    public void onRegSuccess(UserTokenInfo i) {
                        info[0] = i;
                    }

                    @Override
                    public void onRegError(int errorType, int errorCode, String errorMessage) {
                    }

                    @Override
                    public void onRegNeedCaptcha() {
                    }

                    @Override
                    public void onRegWrongCaptcha(int errorType, int errorCode, String errorMessage) {
                    }
                }).register(email, "secret1", null, null);
        idleUntil(() -> info[0] != null);
        return info[0];
    }

    /**
     * Builds the account from the register result's u, qid, q and t, with false and null for the
     * last two arguments; fails at once when the register gave no qid.
     */
    private static QihooAccount withoutProfile(UserTokenInfo info) {
        assertNotNull(info.qid);
        return new QihooAccount(info.u, info.qid, info.q, info.t, false, null);
    }

    /**
     * Creates a manager with StubServer's from, sign key and crypt key and fails unless the first
     * callback heard is onServiceConnected.
     */
    private QihooAccountManager connect() {
        final String[] state = new String[1];
        QihooAccountManager am = new QihooAccountManager(ctx, new IQihooAmListener() {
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
        idleUntil(() -> state[0] != null);
        assertEquals("connected", state[0]);
        return am;
    }

    /**
     * Alternates running due main-looper messages with 10 ms sleeps so background threads can post
     * their results. The condition is checked after each idle, so one that already holds returns
     * after a single pass; once 10 seconds have gone by without it, the test fails with "timed
     * out".
     */
    private static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
