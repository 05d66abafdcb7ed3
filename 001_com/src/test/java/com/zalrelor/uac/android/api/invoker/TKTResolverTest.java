/*
 * Exercises TKTResolver under Robolectric against a StubServer that is started once for the class,
 * with Host.STANDIN_PROPERTY set first. Each test begins with no ticket stored for APP, so results
 * depend only on what the test stores or logs in. loggedIn runs WsApi's login, login4app and
 * getTokenImplicit in turn, feeding each callback's uid and tickets into the next call, and then
 * stores the ticket through LocalComplexProvider so the resolver finds it. Resolver calls that
 * reach the server finish on other threads, so their futures are polled by await; getTKTCached and
 * getLocalAccountInfo are read straight after the call.
 */
package com.zalrelor.uac.android.api.invoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.zalrelor.uac.android.api.ResultFutureHandler;
import com.zalrelor.uac.android.api.provider.LocalComplexProvider;
import com.zalrelor.uac.android.api.provider.LocalSqlite3Provider;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.http.Host;
import com.zalrelor.uac.android.common.provider.TKTEntity;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.ws.WsApi;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;
import stubs.WebService;

/** TKTResolver's public calls that no SDK class makes yet, on the app's stored ticket. */
@RunWith(RobolectricTestRunner.class)
public class TKTResolverTest {
    /**
     * App id the stub WebService knows; every input bundle and every stored ticket in these tests
     * uses it.
     */
    private static final String APP = WebService.APP_ID;

    /**
     * Started once in startStub and stopped once in stopStub, so every test in the class talks to
     * the same server instance.
     */
    private static StubServer server;

    private final Application app = RuntimeEnvironment.getApplication();
    private TKTResolver resolver;

    @BeforeClass
    public static void startStub() throws Exception {
        // Set before the server starts and before any SDK call in the class is made.
        System.setProperty(Host.STANDIN_PROPERTY, "true");
        server = new StubServer();
        server.start();
    }

    @AfterClass
    public static void stopStub() {
        server.stop();
    }

    @Before
    public void setUp() {
        // ContextUtils gets the Robolectric application before TKTResolver or any provider is
        // looked up.
        ContextUtils.setContext(app);
        resolver = TKTResolver.get(app);
        // Clears any ticket an earlier test stored for APP, so each test starts with nothing
        // stored.
        LocalComplexProvider.get(app).removeTKT(APP);
    }

    /**
     * Builds a bundle that always holds appId=APP, plus the remaining strings taken as key/value
     * pairs. keyValues must have an even length, because an odd one makes keyValues[i + 1] throw
     * ArrayIndexOutOfBoundsException. Example: input("uid", "u1") gives {appId=APP, uid=u1}.
     */
    private static Bundle input(String... keyValues) {
        Bundle input = new Bundle();
        input.putString("appId", APP);
        for (int i = 0; i < keyValues.length; i += 2) {
            input.putString(keyValues[i], keyValues[i + 1]);
        }
        return input;
    }

    /** the future once the SDK completed it (on its own threads) */
    private static ResultFutureHandler await(ResultFutureHandler future) throws InterruptedException {
        // Polls at most 200 times at 50 ms each, about ten seconds, and stops as soon as the
        // future is done.
        for (int i = 0; i < 200 && !future.isDone(); i++) {
            Thread.sleep(50);
        }
        assertTrue("no callback", future.isDone());
        return future;
    }

    /** a user logged in to the stand-in, its ticket stored for the app: {uid, tkt, accessToken} */
    private String[] loggedIn(String account, String password) throws InterruptedException {
        // Registers the account with the stub WebService so that the login below can succeed.
        server.webService().addUser(account, password);
        // One queue carries each step's callback values back to this thread. The calls are made
        // one at a time, so each poll takes the reply to the call just made.
        final BlockingQueue<String[]> done = new LinkedBlockingQueue<String[]>();
        WsApi api = WsApi.get(app, null, null);
        api.login(account, password, APP, (rcode, uid, rtkt) -> done.add(new String[] {uid, rtkt}));
        // poll returns null after 10 seconds without a reply, and login[0] then throws
        // NullPointerException, which fails the test.
        String[] login = done.poll(10, TimeUnit.SECONDS);
        // login answers with a uid and an rtkt; login4app trades them for the app's tkt.
        api.login4app(login[0], login[1], APP, (rcode, tkt) -> done.add(new String[] {tkt}));
        String tkt = done.poll(10, TimeUnit.SECONDS)[0];
        // Uses the app tkt from login4app, with scope userinfo, to get an access token.
        api.getTokenImplicit(login[0], tkt, APP, "userinfo",
                (rcode, openId, accessToken, refreshToken, expiresin) -> done.add(new String[] {accessToken}));
        String accessToken = done.poll(10, TimeUnit.SECONDS)[0];
        // Stores the tkt from login4app as the entity's second field, so the resolver now sees
        // this account as logged in to APP.
        LocalComplexProvider.get(app).putTKT(APP,
                new TKTEntity(login[0], tkt, account, "qiku", "13800138000", "", "", ""));
        return new String[] {login[0], tkt, accessToken};
    }

    /**
     * With nothing stored, getTKTCached is already done when it returns and its result is null.
     * After putTKT it returns the stored tkt and username.
     */
    @Test
    public void cachedTicketAndLocalAccountComeFromTheStoredTicket() throws Exception {
        ResultFutureHandler none = new ResultFutureHandler("none", null, null);
        resolver.getTKTCached(app, input(), none);
        assertTrue(none.isDone());
        assertNull(none.getResult());

        LocalComplexProvider.get(app).putTKT(APP,
                new TKTEntity("u1", "tkt1", "bob", "qiku", "13800138000", "", "", ""));
        ResultFutureHandler cached = new ResultFutureHandler("cached", null, null);
        resolver.getTKTCached(app, input(), cached);
        assertEquals("tkt1", cached.getResult().getString("tkt"));
        assertEquals("bob", cached.getResult().getString("username"));

        // no user info provider on this phone: the account is what the ticket holds
        ResultFutureHandler local = new ResultFutureHandler("local", null, null);
        resolver.getLocalAccountInfo(app, input(), local);
        // openId comes from the entity's first field and inputaccount from its fifth.
        assertEquals("u1", local.getResult().getString("openId"));
        assertEquals("13800138000", local.getResult().getString("inputaccount"));
        // the store keeps no flags: the caller's default comes back
        assertFalse(LocalSqlite3Provider.get(app).getMetaBoolean("flag", false));
    }

    @Test
    public void authenticateChecksTicketTokenOrPasswordWithTheServer() throws Exception {
        ResultFutureHandler noTicket = new ResultFutureHandler("no tkt", null, null);
        resolver.authenticate(app, input("authenticateType", "pwd", "password", "secret"), noTicket);
        // With no stored ticket, even the password path fails with USER_UNLOGINED.
        assertEquals(Rcode.USER_UNLOGINED, await(noTicket).getError().getError());

        // From here on a real ticket is stored for APP; s holds the uid, tkt and accessToken.
        String[] s = loggedIn("carol", "secret");

        ResultFutureHandler ticket = new ResultFutureHandler("tkt", null, null);
        resolver.authenticate(app, input("uid", s[0], "username", "carol", "tkt", s[1]), ticket);
        assertEquals(0, await(ticket).getResult().getInt("rcode"));
        ResultFutureHandler badTicket = new ResultFutureHandler("bad tkt", null, null);
        resolver.authenticate(app, input("uid", s[0], "username", "carol", "tkt", "f00d"), badTicket);
        // A ticket the server never issued is refused with SESSION_ABSENT.
        assertEquals(Rcode.SESSION_ABSENT, await(badTicket).getError().getError());

        ResultFutureHandler token = new ResultFutureHandler("token", null, null);
        // The accessToken type sends openId and accessToken, and the token from loggedIn comes
        // back in the result.
        resolver.authenticate(app, input("authenticateType", "accessToken", "openId", s[0],
                "accessToken", s[2]), token);
        assertEquals(s[2], await(token).getResult().getString("accessToken"));

        // the password of the stored ticket's account
        ResultFutureHandler pwd = new ResultFutureHandler("pwd", null, null);
        resolver.authenticate(app, input("authenticateType", "pwd", "password", "secret"), pwd);
        // The password that was checked is returned in the result.
        assertEquals("secret", await(pwd).getResult().getString("password"));
        ResultFutureHandler badPwd = new ResultFutureHandler("bad pwd", null, null);
        resolver.authenticate(app, input("authenticateType", "pwd", "password", "guess"), badPwd);
        assertEquals(Rcode.PASSWORD_MISMATCH, await(badPwd).getError().getError());
        // the caller's ticket, none kept here
        LocalComplexProvider.get(app).removeTKT(APP);
        ResultFutureHandler notKept = new ResultFutureHandler("not kept", null, null);
        resolver.authenticate(app, input("uid", s[0], "username", "carol", "tkt", s[1]), notKept);
        // An explicit uid and tkt are still checked with the server and pass, even though none is
        // stored.
        assertEquals(0, await(notKept).getResult().getInt("rcode"));
    }

    /**
     * A valid stored ticket passes with rcode 0. A stored ticket the server doesn't know makes the
     * resolver try the system account instead, and the call ends with USER_UNLOGINED.
     */
    @Test
    public void authenticateAccountNeedsAValidTicketOrTheSystemAccount() throws Exception {
        loggedIn("dave", "secret");
        ResultFutureHandler valid = new ResultFutureHandler("valid", null, null);
        resolver.authenticateAccount(app, input(), valid);
        assertEquals(0, await(valid).getResult().getInt("rcode"));

        // an ended ticket falls back to the system account, which this phone doesn't have
        LocalComplexProvider.get(app).putTKT(APP,
                new TKTEntity("u9", "f00d", "dave", "qiku", "dave", "", "", ""));
        ResultFutureHandler ended = new ResultFutureHandler("ended", null, null);
        resolver.authenticateAccount(app, input(), ended);
        assertEquals(Rcode.USER_UNLOGINED, await(ended).getError().getError());
    }
}
