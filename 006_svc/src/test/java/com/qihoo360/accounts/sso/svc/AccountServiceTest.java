/*
 * Exercises QihooAccountManager, QihooAmMonitor, QihooSsoAPI and QihooAmAPI against AccountService
 * under Robolectric: attach, detach and remove, user data, change broadcasts, the store across a
 * restart, package removal, switching the service off and on, caller uid checks and the blocking
 * API's wait time. Each test gets a fresh manager from connect(), which runs the main looper until
 * the service reports its state. Manager calls return their results directly, while broadcasts and
 * connection callbacks wait for the main looper, which idle() and idleUntil() run.
 */
package com.qihoo360.accounts.sso.svc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.sso.cli.IQihooAmListener;
import com.qihoo360.accounts.sso.cli.IQihooAmMonitorListener;
import com.qihoo360.accounts.sso.cli.QihooAccountManager;
import com.qihoo360.accounts.sso.cli.QihooAmAPI;
import com.qihoo360.accounts.sso.cli.QihooAmMonitor;
import com.qihoo360.accounts.sso.cli.QihooSsoAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The SSO client (005) bound to AccountService as this part's manifest declares it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

    /**
     * Client credentials passed to every manager here and to QihooSsoAPI and QihooAmAPI alike.
     */
    private static final String FROM = "mpc_test";
    private static final String SIGN = "sign-key";
    private static final String CRYPT = "cryptkey";

    private Application ctx;

    /**
     * Holds the last connection callback as "connected", "disconnected" or "error <code>"; null
     * means none has come yet, which is what the waits test for.
     */
    private static class Listener implements IQihooAmListener {
        String state;

        @Override
        public void onServiceConnected() {
            state = "connected";
        }

        @Override
        public void onServiceDisconnected() {
            state = "disconnected";
        }

        @Override
        public void onServiceError(int errorCode) {
            state = "error " + errorCode;
        }
    }

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // getAccounts() refreshes every account over the network; without a network the refresh
        // ends at once (the refresh is checked against the stand-in on its own).
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    @Test
    public void connectsAndListsAttachedAccounts() {
        QihooAccountManager am = connect();
        // True for an account not attached before; account() builds mQ and mT as "q" and "t" plus
        // the qid, which the asserts read back.
        assertTrue(am.attachAccount(account("1001")));

        QihooAccount[] accounts = am.getAccounts();
        assertEquals(1, accounts.length);
        assertEquals("1001", accounts[0].mQID);
        assertEquals("q1001", accounts[0].mQ);
        // Attached without a package name, so this app holds it.
        assertTrue(accounts[0].mOwned);
    }

    @Test
    public void detachDropsAnAccountNoPackageHoldsAndRemoveDropsIt() {
        QihooAccountManager am = connect();
        QihooAccount a = account("1001");
        QihooAccount b = account("1002");
        am.attachAccount(a);
        am.attachAccount(b);

        assertTrue(am.detachAccount(a));
        // False the second time, since a is no longer attached; b stays listed.
        assertFalse(am.detachAccount(a));
        assertEquals(1, am.getAccounts().length);

        // removeAccount gives nothing to check, so the empty list is what shows b is gone.
        am.removeAccount(b);
        assertEquals(0, am.getAccounts().length);
    }

    @Test
    public void keepsUserDataRefusesAnEmptyKeyAndDropsAnOverlongValue() {
        QihooAccountManager am = connect();
        QihooAccount a = account("1001");
        am.attachAccount(a);

        am.setUserData(a, "k", "v");
        assertEquals("v", am.getUserData(a, "k"));

        assertThrows(IllegalArgumentException.class, () -> am.setUserData(a, "", "v"));

        // A 129-character value is dropped without an exception, and the key keeps "v".
        am.setUserData(a, "k", new String(new char[129]).replace('\0', 'x'));
        assertEquals("v", am.getUserData(a, "k"));
        // A key that was never set reads null.
        assertNull(am.getUserData(a, "other"));
    }

    @Test
    public void monitorHearsTheChanges() {
        final List<String> heard = new ArrayList<String>();
        QihooAmMonitor monitor = new QihooAmMonitor(ctx, new IQihooAmMonitorListener() {
            @Override
            public void onAccountsChanged(int reason, int accountHashCode) {
                heard.add(reason + ":" + accountHashCode);
            }

            @Override
            public void onOperationCanceled(long requestSn) {
                heard.add("canceled:" + requestSn);
            }
        });
        QihooAccountManager am = connect();
        QihooAccount a = account("1001");
        int h = a.hashCode();

        am.attachAccount(a);
        // Attaching the same account again is reported as an update (3), not a second add (1).
        am.attachAccount(a);
        am.setUserData(a, "k", "v");
        am.detachAccount(a);
        QihooAccountManager.notifyAddAccountFail(ctx, 7L);
        // Broadcasts are delivered only when the main looper runs, so all five are heard in this
        // one idle, in the order they were sent; the canceled one carries serial number 7.
        idle();
        monitor.close();

        assertEquals(List.of("1:" + h, "3:" + h, "4:" + h, "2:" + h, "canceled:7"), heard);
    }

    @Test
    public void storeSurvivesAServiceRestart() throws Exception {
        QihooAccountManager am = connect();
        QihooAccount a = account("1001");
        am.attachAccount(a);
        am.setUserData(a, "k", "v");
        // Closing and idling end the binding, so the connect below binds anew and reads the
        // account, its token "t1001" and its user data back from the store.
        am.close();
        idle();

        QihooAccountManager again = connect();
        QihooAccount[] accounts = again.getAccounts();
        assertEquals(1, accounts.length);
        assertEquals("t1001", accounts[0].mT);
        assertEquals("v", again.getUserData(a, "k"));
    }

    @Test
    public void removalOfAPackageDetachesItsAccounts() {
        PackageInfo other = installOther();

        QihooAccountManager am = connect();
        am.attachAccount(account("1001"));
        am.attachAccount(account("1002"), other.packageName);

        // A package-removed broadcast for the other package detaches the account held in its name;
        // the one attached by this app stays.
        ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:" + other.packageName)));
        idle();

        QihooAccount[] accounts = am.getAccounts();
        assertEquals(1, accounts.length);
        assertEquals("1001", accounts[0].mQID);
    }

    @Test
    public void stoppedServiceRefusesAndComesBackWhenEnabled() {
        QihooAccountManager am = connect();
        am.attachAccount(account("1001"));

        // The manager stays connected, but once the service is switched off its calls throw
        // IllegalStateException.
        QihooServiceController.controlServiceStatus(ctx, false);
        assertFalse(QihooServiceController.isServiceEnabled(ctx));
        assertThrows(IllegalStateException.class, am::getAccounts);
        am.close();
        idle();

        QihooServiceController.controlServiceStatus(ctx, true);
        QihooAccountManager again = connect();
        // switching the service deletes its store
        assertEquals(0, again.getAccounts().length);
        // After switching back on, the service takes new accounts again.
        assertTrue(again.attachAccount(account("1002")));
    }

    @Test
    public void ssoApiAndBlockingAmApiGiveTheSameList() throws Exception {
        QihooAccountManager am = connect();
        am.attachAccount(account("1001"));
        am.attachAccount(account("1002"));

        final QihooSsoAPI sso = QihooSsoAPI.getInstance(ctx, FROM, SIGN, CRYPT);
        final QihooAccount[][] fromSso = new QihooAccount[1][];
        // Polled until it gives a non-null array, the main looper running between tries.
        idleUntil(() -> (fromSso[0] = sso.getAccounts()) != null);
        sso.close();

        // QihooAmAPI waits for callbacks on the main looper, so it is called off the main thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        final Future<QihooAccount[]> fromAm = executor.submit(
                () -> QihooAmAPI.getAccounts(ctx, FROM, SIGN, CRYPT));
        // The worker's call completes only while this thread keeps running the main looper.
        idleUntil(fromAm::isDone);
        executor.shutdown();

        // Both APIs list the same QIDs in the same order, two of them.
        assertArrayEquals(qids(fromSso[0]), qids(fromAm.get()));
        assertEquals(2, fromSso[0].length);
    }

    @Test
    public void callerFromAForeignUidIsRefused() {
        QihooAccountManager am = connect();

        // Any uid other than the app's own is refused: getAccounts throws, and a new manager is
        // told onServiceError with code 20013 instead of onServiceConnected.
        ShadowBinder.setCallingUid(ctx.getApplicationInfo().uid + 1);
        assertThrows(SecurityException.class, am::getAccounts);

        Listener listener = new Listener();
        new QihooAccountManager(ctx, listener, Looper.getMainLooper(), FROM, SIGN, CRYPT);
        idleUntil(() -> listener.state != null);
        assertEquals("error 20013", listener.state);

        // a package of the caller's uid named in another letter case is not the caller's
        ShadowBinder.setCallingUid(installOther().applicationInfo.uid);
        // The uid now matches the installed package's 10099, and the exact message is checked.
        SecurityException e = assertThrows(SecurityException.class,
                () -> am.attachAccount(account("1001"), "COM.EXAMPLE.OTHER"));
        assertEquals("Invalid package", e.getMessage());
    }

    @Test
    public void closeBeforeTheBindLeavesNothingBound() {
        // the auth task, after which the bind is asked for, runs on the main looper here
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // close() comes before the main looper has run anything, so the bind request that follows
        // the auth task must not leave a connection behind.
        new QihooAccountManager(ctx, new Listener(), Looper.getMainLooper(), FROM, SIGN, CRYPT)
                .close();
        idle();
        assertTrue(shadowOf(ctx).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void blockingAmApiGivesUpAfterItsWaitTime() throws Exception {
        // the main looper is not run here, so the service never connects
        QihooAmAPI.setWaitTime(100);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            assertNull(executor.submit(() -> QihooAmAPI.getAccounts(ctx, FROM, SIGN, CRYPT))
                    .get(5, TimeUnit.SECONDS));
        } finally {
            QihooAmAPI.setWaitTime(30 * 1000);
            executor.shutdownNow();
        }
    }

    /**
     * Installs com.example.other with uid 10099, which attachAccount and the caller-uid test use
     * as a second package.
     */
    private PackageInfo installOther() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.uid = 10099;
        shadowOf(ctx.getPackageManager()).installPackage(other);
        return other;
    }

    private QihooAccountManager connect() {
        Listener listener = new Listener();
        // Fails unless the first callback heard is onServiceConnected.
        QihooAccountManager am = new QihooAccountManager(ctx, listener, Looper.getMainLooper(),
                FROM, SIGN, CRYPT);
        idleUntil(() -> listener.state != null);
        assertEquals("connected", listener.state);
        return am;
    }

    private static QihooAccount account(String qid) {
        // For example, "1001" gives account "user1001", mQ "q1001" and mT "t1001".
        return new QihooAccount("user" + qid, qid, "q" + qid, "t" + qid, false, null);
    }

    /**
     * The QIDs in list order, so two arrays can be compared element by element.
     */
    private static String[] qids(QihooAccount[] accounts) {
        String[] qids = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            qids[i] = accounts[i].mQID;
        }
        return qids;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background work posts to it meanwhile. */
    private static void idleUntil(BooleanSupplier condition) {
        // The deadline is checked only after the condition, so a condition that comes true on the
        // last pass still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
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
