/*
 * Drives the SDK's Zalrelor entry as an app would. The web service is served by a StubServer
 * started once for the class, with Host.STANDIN_PROPERTY set beforehand. The tests cover the
 * manifest check in get, logout ending the ticket both locally and on the server, isSSOEnabled
 * when the SSO service can't be bound, and the parameter check of the user-info calls.
 */
package com.zalrelor.uac.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import com.zalrelor.uac.android.api.provider.LocalComplexProvider;
import com.zalrelor.uac.android.api.support.UserInfo;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.http.Host;
import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.provider.TKTEntity;
import com.zalrelor.uac.android.common.ws.WsApi;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;
import stubs.WebService;

/** The SDK's entry as an app calls it, with the web service at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ZalrelorTest {
    private static final String APP = WebService.APP_ID;

    private static StubServer server;

    @BeforeClass
    public static void startStub() throws Exception {
        System.setProperty(Host.STANDIN_PROPERTY, "true");
        server = new StubServer();
        server.start();
    }

    @AfterClass
    public static void stopStub() {
        server.stop();
    }

    @Test
    public void getAnswersOnlyWhenTheManifestDeclaresTheActivities() {
        Application app = RuntimeEnvironment.getApplication();
        // With the default test manifest, get returns an instance; removing one declared activity
        // must make it return null.
        assertNotNull(Zalrelor.get(app, APP));

        shadowOf(app.getPackageManager()).removeActivity(
                new ComponentName(app, "com.zalrelor.uac.android.api.view.RegisterActivity"));
        assertNull(Zalrelor.get(app, APP));
        // The toast naming the missing activity only appears once the main looper has run its
        // posted work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("RegisterActivity"));
    }

    @Test
    public void logoutEndsTheAppsTicket() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Zalrelor zalrelor = Zalrelor.get(app, APP);
        // Builds a real session first. login gives a uid and an rtkt, login4app turns them into
        // this app's ticket, and that ticket is stored locally as if the app had signed in.
        server.webService().addUser("alice", "secret");
        final BlockingQueue<Object[]> done = new LinkedBlockingQueue<Object[]>();
        WsApi api = WsApi.get(app, null, null);
        api.login("alice", "secret", APP, (rcode, uid, rtkt) -> done.add(new Object[] {uid, rtkt}));
        Object[] login = done.poll(10, TimeUnit.SECONDS);
        String uid = (String) login[0];
        api.login4app(uid, (String) login[1], APP, (rcode, tkt) -> done.add(new Object[] {tkt}));
        String tkt = (String) done.poll(10, TimeUnit.SECONDS)[0];
        Provider provider = LocalComplexProvider.get(app);
        provider.putTKT(APP, new TKTEntity(uid, tkt, "alice", "qiku", "alice", "", "", ""));

        // logout returns before the ticket is gone, so the loop polls up to 200 times at 50 ms,
        // about 10 seconds.
        zalrelor.logout(app);
        for (int i = 0; i < 200 && null != provider.getTKT(APP); i++) {
            Thread.sleep(50);
        }
        assertNull(provider.getTKT(APP));
        // ended on the server too
        api.checkTKT(uid, "alice", tkt, APP, rcode -> done.add(new Object[] {rcode}));
        assertEquals(Rcode.SESSION_ABSENT, done.poll(10, TimeUnit.SECONDS)[0]);
    }

    @Test
    public void ssoIsOffWithoutTheSystemService() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Zalrelor zalrelor = Zalrelor.get(app, APP);
        // as on a phone without the system SSO app: the bind fails
        shadowOf(app).declareActionUnbindable("com.zalrelor.uac.ACCESS_SSO");
        // Starts as true, so a false can only come from the call itself. If the thread has not
        // finished within 10 seconds, the value stays true and the assertion fails.
        final boolean[] enabled = {true};
        // off the main thread, so that the bind is really tried
        Thread thread = new Thread(new Runnable() {
            public void run() {
                enabled[0] = zalrelor.isSSOEnabled(app, new Bundle());
            }
        });
        thread.start();
        thread.join(10000);
        assertFalse(enabled[0]);
    }

    @Test
    public void userInfoRefusesAMissingToken() {
        UserInfo info = Zalrelor.get(RuntimeEnvironment.getApplication(), APP).getUserInfo();
        Bundle params = new Bundle();
        params.putString("openId", "u1");
        params.putString("appId", APP);
        final ErrInfo[] error = {null};
        // Without accessToken, getBasicUserInfo both returns 4017 and reports it to onError, along
        // with the message checked below.
        assertEquals(4017, info.getBasicUserInfo(params, new UserInfo.OnUserInfoListener() {
            public void onResult(Bundle outParams) {
            }

            public void onError(ErrInfo errInfo) {
                error[0] = errInfo;
            }
        }));
        assertEquals(4017, error[0].getError());
        assertEquals("参数不合法", error[0].getMessage());

        // With a token present, an unrecognised changetype is still refused with 4017, even with
        // no listener.
        params.putString("accessToken", "t1");
        params.putString("changetype", "unknown");
        assertEquals(4017, info.changeUserInfo(params, null));
    }
}
