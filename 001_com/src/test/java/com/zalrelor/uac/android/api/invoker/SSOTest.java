/*
 * Tests the SSO paths against SSOService, a service installed as the phone's system SSO app. Every
 * call's result lands in the done queue through one OnResultListener, and next takes the results
 * out one at a time. The service connection is delivered on the main looper, so blocking calls go
 * through offMain, which runs them on another thread while idling that looper. connMgrOfNewProcess
 * clears SSOConnMgr's static connection before and after each test.
 */
package com.zalrelor.uac.android.api.invoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.RemoteException;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.Zalrelor;
import com.zalrelor.uac.android.api.provider.LocalComplexProvider;
import com.zalrelor.uac.android.api.provider.QikuSystemProvider;
import com.zalrelor.uac.android.common.aidl.OnInvokeListener;
import com.zalrelor.uac.android.common.aidl.SSOInvoker;
import com.zalrelor.uac.android.common.http.Host;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.ws.WsApi;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.SSOService;
import stubs.StubServer;
import stubs.WebService;

/**
 * The SSO paths (J3): Zalrelor.isSSOEnabled, TKTResolver's SSO branch and SSOClient, against the
 * stand-in of the phone's system SSO service installed as that system app.
 */
@RunWith(RobolectricTestRunner.class)
public class SSOTest {
    private static final String APP = WebService.APP_ID;

    private final Application ctx = RuntimeEnvironment.getApplication();
    /**
     * Filled by listener and emptied by next, in callback order.
     */
    private final BlockingQueue<Object> done = new LinkedBlockingQueue<Object>();
    private Zalrelor zalrelor;

    private final OnResultListener listener = new OnResultListener() {
        public void onResult(Bundle result) {
            // LinkedBlockingQueue rejects null elements, so a null result is queued as the string
            // "null".
            done.add(null == result ? "null" : result);
        }

        public void onCancel() {
            // A cancel is queued as the string "cancel", which the login test waits for.
            done.add("cancel");
        }

        public void onError(ErrInfo error) {
            done.add(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Set again before each test, ahead of Zalrelor.get.
        System.setProperty(Host.STANDIN_PROPERTY, "true");
        connMgrOfNewProcess();
        // sets the brand "coolpad", so SSOConnMgr binds SSOService.PACKAGE
        zalrelor = Zalrelor.get(ctx, APP);
    }

    @After
    public void tearDown() throws Exception {
        // no binding of this test's service is left for the tests that follow
        connMgrOfNewProcess();
    }

    @Test
    public void isSSOEnabledAsksTheSystemService() throws Exception {
        // Passes null extras; the same Callable is called both off and on the main thread.
        Callable<Boolean> enabled = new Callable<Boolean>() {
            public Boolean call() {
                return zalrelor.isSSOEnabled(ctx, null);
            }
        };
        // (without the system app it is false: ZalrelorTest.ssoIsOffWithoutTheSystemService)
        SSOService.install(ctx);
        // Off the main thread the call waits for the binding, so true shows that the installed
        // service answered.
        assertTrue(offMain(enabled));

        connMgrOfNewProcess();
        // on the main thread the code won't wait for the binding: false until it is there
        assertFalse(enabled.call());
        // Idling delivers the connection, and the same call then returns true.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(enabled.call());
    }

    @Test
    public void getDefaultAccountAndShowUserInfoGoThroughTheService() throws Exception {
        SSOService.install(ctx);
        final TKTResolver resolver = TKTResolver.get(ctx);
        final Bundle input = new Bundle();
        // an app with no ticket here, on a phone with no system account: LocalClient answers 4016
        input.putString("appId", "1000000002");

        // Each call runs off the main thread and must queue exactly one ErrInfo with 4016.
        offMain(new Callable<Object>() {
            public Object call() {
                resolver.getDefaultAccount(ctx, input, listener);
                return null;
            }
        });
        assertEquals(4016, ((ErrInfo) next()).getError());
        offMain(new Callable<Object>() {
            public Object call() {
                resolver.showUserInfo(ctx, input, listener);
                return null;
            }
        });
        assertEquals(4016, ((ErrInfo) next()).getError());

        // both came back through SSOClient's OnInvokeListener, which logs each callback
        int viaService = 0;
        // Only log lines under the SSOClient tag that contain this callback text are counted; the
        // two calls above should give exactly two.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SSOClient")) {
            if (item.msg.contains(" invoke callback(4016,")) {
                viaService++;
            }
        }
        assertEquals(2, viaService);
    }

    @Test
    public void theSystemAccountSignsTheAppInWithoutLoginActivity() throws Exception {
        // This test needs real logins, so it runs its own StubServer and stops it in finally.
        StubServer server = new StubServer();
        server.start();
        try {
            SSOService.install(ctx);
            server.webService().addUser("erin", "secret");
            BlockingQueue<String[]> login = new LinkedBlockingQueue<String[]>();
            // The system account's uid and rtkt come from a real login as erin.
            WsApi.get(ctx, null, null).login("erin", "secret", APP,
                    (rcode, uid, rtkt) -> login.add(new String[] {uid, rtkt}));
            String[] system = login.poll(10, TimeUnit.SECONDS);
            // stored as the phone's account app stores it
            QikuSystemProvider.get(ctx).putRTKT(
                    new RTKTEntity("erin", "secret", system[0], system[1], "qiku", "erin", "", "", ""));

            final TKTResolver resolver = TKTResolver.get(ctx);
            // asked to choose, the user backs out of the account dialog
            LocalComplexProvider.get(ctx).removeTKT(APP);
            Bundle choice = new Bundle();
            choice.putString("appId", APP);
            choice.putString("loginType", "uesr");
            resolver.login(Robolectric.buildActivity(Activity.class).setup().get(), choice, listener);
            // Waits up to 1000 rounds of 10 ms for the account dialog, idling the main looper each
            // round.
            for (int i = 0; i < 1000 && null == ShadowAlertDialog.getLatestAlertDialog(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Cancelling the dialog must reach onCancel, which queues "cancel".
            ShadowAlertDialog.getLatestAlertDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("cancel", next());

            // local asks with sso set to false, while input leaves sso unset; both must return the
            // system account's uid.
            final Bundle local = new Bundle();
            local.putString("appId", APP);
            local.putBoolean("sso", false);
            final Bundle input = new Bundle();
            input.putString("appId", APP);
            for (final Bundle in : new Bundle[] {local, input}) {
                offMain(new Callable<Object>() {
                    public Object call() {
                        resolver.getDefaultAccount(ctx, in, listener);
                        return null;
                    }
                });
                assertEquals(system[0], ((Bundle) next()).getString("uid"));
            }
            // relogin must return a ticket for that uid and store the same tkt locally for APP.
            offMain(new Callable<Object>() {
                public Object call() {
                    resolver.relogin(ctx, input, listener);
                    return null;
                }
            });
            Bundle ticket = (Bundle) next();
            assertEquals(system[0], ticket.getString("uid"));
            assertEquals(LocalComplexProvider.get(ctx).getTKT(APP).getTKT(), ticket.getString("tkt"));
            // No activity was started, so the login screen was never shown.
            assertNull(shadowOf(ctx).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    @Test
    public void deadServiceIsRetriedOnceThen4015() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        // Both binder methods count the call and then throw DeadObjectException, as a service
        // whose process has died does.
        SSOInvoker.Stub dead = new SSOInvoker.Stub() {
            public int version() throws RemoteException {
                calls.incrementAndGet();
                throw new DeadObjectException();
            }

            public void invoke(String method, Bundle input, OnInvokeListener l) throws RemoteException {
                calls.incrementAndGet();
                throw new DeadObjectException();
            }
        };
        // Binding an intent with the service's action and package now hands back this stub instead
        // of SSOService.
        Intent intent = new Intent(SSOService.ACTION).setPackage(SSOService.PACKAGE);
        shadowOf(ctx).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(SSOService.PACKAGE, SSOService.class.getName()), dead);

        offMain(new Callable<Object>() {
            public Object call() throws Exception {
                return new SSOClient(ctx).invoke("getDefaultAccount", null, listener);
            }
        });
        // 4015 comes after exactly two binder calls in all: the first try and one retry.
        assertEquals(4015, ((ErrInfo) next()).getError());
        assertEquals(2, calls.get());
    }

    @Test
    public void failedBindIsReported() throws Exception {
        // a phone without the system SSO app
        shadowOf(ctx).declareActionUnbindable(SSOService.ACTION);
        offMain(new Callable<Object>() {
            public Object call() throws Exception {
                return new SSOClient(ctx).invoke("getDefaultAccount", null, listener);
            }
        });
        assertEquals(4003, ((ErrInfo) next()).getError());
    }

    /** SSOConnMgr keeps one binding per process: this starts it afresh, as a new process does */
    private static void connMgrOfNewProcess() throws Exception {
        // Reflection clears the private static connMgr, so the next use of SSOConnMgr builds a new
        // one.
        Field connMgr = SSOConnMgr.class.getDeclaredField("connMgr");
        connMgr.setAccessible(true);
        connMgr.set(null, null);
    }

    /** runs job on another thread while the main looper delivers the service connection */
    private static <T> T offMain(Callable<T> job) throws Exception {
        // Polls every 10 ms, idling the main looper so that the connection callback can run while
        // job blocks. get then returns job's result, or rethrows its exception wrapped in
        // ExecutionException.
        FutureTask<T> task = new FutureTask<T>(job);
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return task.get();
    }

    private Object next() throws InterruptedException {
        // Waits up to 10 seconds for the next callback result and fails with "no callback" if none
        // arrives.
        Object o = done.poll(10, TimeUnit.SECONDS);
        assertNotNull("no callback", o);
        return o;
    }
}
