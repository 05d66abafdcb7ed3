/*
 * Runs WsApi, CoolScoreInfo and CoolUserInfo against the StubServer's WebService, with a new WsApi
 * for each test. Every callback puts its arguments into done as an Object array, and next takes
 * one within ten seconds, so each call is followed by its next() before the following call is
 * made. The helpers chain the calls a session needs: login gives uid and rtkt, login4app trades
 * them for the app ticket, and getTokenImplicit turns that ticket into the openId, accessToken and
 * appId bundle that the score and user-info calls take. Test users are added through WebService,
 * and their fields are set on the returned User before the calls that read them.
 */
package com.zalrelor.uac.android.common.ws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.support.CoolScoreInfo;
import com.zalrelor.uac.android.api.support.CoolUserInfo;
import com.zalrelor.uac.android.api.support.ScoreInfo;
import com.zalrelor.uac.android.api.support.UserInfo;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.http.Host;
import com.zalrelor.uac.android.common.util.ContextUtils;

import java.io.File;
import java.nio.file.Files;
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

/**
 * The web-service calls through the real WsApi / CoolScoreInfo / CoolUserInfo, PostAgent and
 * HTTPTransporter, with Host pointed at the stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class WsApiTest {
    private static final String APP = WebService.APP_ID;
    /**
     * The one scope used for checkAuthorized, getTokenImplicit and getAuthCode alike.
     */
    private static final String SCOPE = "userinfo";

    private static StubServer server;

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Holds callback arguments in arrival order. int codes are boxed to Integer, so they compare
     * equal to int literals through assertEquals(Object, Object).
     */
    private final BlockingQueue<Object[]> done = new LinkedBlockingQueue<Object[]>();
    private WsApi api;

    @BeforeClass
    public static void startStub() throws Exception {
        // Set before the server starts and before any WsApi call is made.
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
        ContextUtils.setContext(ctx);
        api = WsApi.get(ctx, null, null);
    }

    /** the arguments of the next listener call */
    private Object[] next() throws InterruptedException {
        // Blocks for up to ten seconds; a null from a timeout fails with "no callback".
        Object[] args = done.poll(10, TimeUnit.SECONDS);
        assertNotNull("no callback", args);
        return args;
    }

    private void put(Object... args) {
        done.add(args);
    }

    /** login and login4app: {uid, tkt} */
    private String[] login(String account, String password) throws InterruptedException {
        // login answers with rcode, uid and rtkt; any rcode other than 0 stops the helper at the
        // assertion.
        api.login(account, password, APP, (rcode, uid, rtkt) -> put(rcode, uid, rtkt));
        Object[] login = next();
        assertEquals(0, login[0]);
        // login4app takes the uid and rtkt and answers with the app ticket.
        api.login4app((String) login[1], (String) login[2], APP, (rcode, tkt) -> put(rcode, tkt));
        Object[] app = next();
        assertEquals(0, app[0]);
        return new String[] {(String) login[1], (String) app[1]};
    }

    /** login, login4app and getTokenImplicit: {openId, accessToken} */
    private Bundle token(String account, String password) throws InterruptedException {
        String[] s = login(account, password);
        // Only rcode, openId and accessToken are kept; refreshToken and expiresin are dropped.
        api.getTokenImplicit(s[0], s[1], APP, SCOPE, (rcode, openId, accessToken, refreshToken,
                expiresin) -> put(rcode, openId, accessToken));
        Object[] token = next();
        assertEquals(0, token[0]);
        // Holds the three keys these tests pass to CoolScoreInfo and CoolUserInfo.
        Bundle params = new Bundle();
        params.putString("openId", (String) token[1]);
        params.putString("accessToken", (String) token[2]);
        params.putString("appId", APP);
        return params;
    }

    @Test
    public void loginChainIssuesTicketThenConsentGivesTokenCodeAnd360Token() throws Exception {
        WebService.User user = server.webService().addUser("alice", "secret");
        // Set before login so that the third-party token call near the end returns this tuid.
        user.tuid = "360-alice";
        String[] s = login("alice", "secret");
        String uid = s[0];
        String tkt = s[1];
        assertEquals(user.uid, uid);
        // The ticket from login4app checks out with rcode 0 before anything else is tried.
        api.checkTKT(uid, "alice", tkt, APP, rcode -> put(rcode));
        assertEquals(0, next()[0]);

        // before the consent: a code that sends QikuAuth to the consent screen
        api.checkAuthorized(uid, APP, SCOPE, rcode -> put(rcode));
        assertTrue(Rcode.isAckAuthronize((Integer) next()[0]));

        // what the consent screen sends once the user allowed
        api.getTokenImplicit(uid, tkt, APP, SCOPE, (rcode, openId, accessToken, refreshToken,
                expiresin) -> put(rcode, openId, accessToken, refreshToken, expiresin));
        Object[] token = next();
        assertEquals(0, token[0]);
        assertEquals(uid, token[1]);
        assertFalse(((String) token[2]).isEmpty());
        // expiresin arrives as a Long and must be positive.
        assertTrue((Long) token[4] > 0);
        // After the grant, the same scope check returns 0 instead of a consent code.
        api.checkAuthorized(uid, APP, SCOPE, rcode -> put(rcode));
        assertEquals(0, next()[0]);

        // With consent given, getAuthCode issues a non-empty code for the same ticket.
        api.getAuthCode(uid, tkt, APP, SCOPE, (rcode, code) -> put(rcode, code));
        Object[] code = next();
        assertEquals(0, code[0]);
        assertFalse(((String) code[1]).isEmpty());

        api.getQihooToken(APP, uid, tkt, "", "360", (rcode, rtnmsg, taccesstoken, tuid, tcookie,
                qcookie) -> put(rcode, taccesstoken, tuid));
        Object[] qihoo = next();
        assertEquals(0, qihoo[0]);
        assertFalse(((String) qihoo[1]).isEmpty());
        assertEquals("360-alice", qihoo[2]);

        // the ticket holds until logout4app
        api.logout4app(uid, tkt, APP, rcode -> put(rcode));
        assertEquals(0, next()[0]);
        // The ticket that was logged out now gets SESSION_ABSENT.
        api.checkTKT(uid, "alice", tkt, APP, rcode -> put(rcode));
        assertEquals(Rcode.SESSION_ABSENT, next()[0]);
    }

    @Test
    public void wrongPasswordAndTicketsNeverIssuedAreRefused() throws Exception {
        WebService.User user = server.webService().addUser("bob", "secret");
        api.login("bob", "guess", APP, (rcode, uid, rtkt) -> put(rcode, uid, rtkt));
        // A wrong password fails with PASSWORD_MISMATCH, and no ticket is issued.
        assertEquals(Rcode.PASSWORD_MISMATCH, next()[0]);

        // A ticket the server never issued makes both login4app and checkTKT return codes that
        // Rcode.isNeedRelogin accepts.
        api.login4app(user.uid, "f00d", APP, (rcode, tkt) -> put(rcode, tkt));
        assertTrue(Rcode.isNeedRelogin((Integer) next()[0]));
        api.checkTKT(user.uid, "bob", "f00d", APP, rcode -> put(rcode));
        assertTrue(Rcode.isNeedRelogin((Integer) next()[0]));
    }

    @Test
    public void scoreInfoThroughCoolScoreInfo() throws Exception {
        WebService.User user = server.webService().addUser("carol", "secret");
        // A total of 120 with 20 exchanged, so the detail call's third value should be 120 - 20 =
        // 100.
        user.totalScore = 120;
        user.exchangedScore = 20;
        Bundle params = token("carol", "secret");
        CoolScoreInfo score = new CoolScoreInfo(ctx);

        score.getTotalScore(params, new ScoreInfo.OnTotalScoreListener() {
            public void onResult(int totalScore) {
                put(totalScore);
            }

            public void onError(ErrInfo errInfo) {
                put("error", errInfo.getError());
            }
        });
        // Each score call is awaited before the next one starts, so next() pairs with the call
        // just made.
        assertArrayEquals(new Object[] {120}, next());
        score.getDetailScoreInfo(params, new ScoreInfo.OnDetailScoreInfoListener() {
            public void onResult(int total, int exchanged, int exchangable) {
                put(total, exchanged, exchangable);
            }

            public void onError(ErrInfo errInfo) {
                put("error", errInfo.getError());
            }
        });
        assertArrayEquals(new Object[] {120, 20, 100}, next());
        score.getExchangeRate(params, new ScoreInfo.OnExchangeRateListener() {
            public void onResult(int rate) {
                put(rate);
            }

            public void onError(ErrInfo errInfo) {
                put("error", errInfo.getError());
            }
        });
        // The rate comes back as WebService.EXCHANGE_RATE; it is not derived from the user's
        // scores.
        assertArrayEquals(new Object[] {WebService.EXCHANGE_RATE}, next());
    }

    @Test
    public void userInfoThroughCoolUserInfoAndNicknameChange() throws Exception {
        server.webService().addUser("dave", "secret");
        Bundle token = token("dave", "secret");
        CoolUserInfo info = new CoolUserInfo(ctx);
        UserInfo.OnUserInfoListener l = new UserInfo.OnUserInfoListener() {
            public void onResult(Bundle outParams) {
                put(outParams);
            }

            public void onError(ErrInfo errInfo) {
                put("error", errInfo.getError());
            }
        };

        // Each call gets its own copy of the token bundle, so the keys added for the change stay
        // out of the other calls.
        info.getBasicUserInfo(new Bundle(token), l);
        assertEquals("dave", ((Bundle) next()[0]).getString("username"));

        Bundle change = new Bundle(token);
        change.putString("changetype", "nickname");
        change.putString("nickname", "Dave D");
        info.changeUserInfo(change, l);
        // The change reply already carries the new nickname.
        assertEquals("Dave D", ((Bundle) next()[0]).getString("nickname"));

        // A later detail fetch shows that the change was kept on the server.
        info.getDetailUserInfo(new Bundle(token), l);
        Bundle detail = (Bundle) next()[0];
        assertEquals("Dave D", detail.getString("nickname"));
    }

    @Test
    public void uploadedLogoComesBackThroughGetUserLogo() throws Exception {
        server.webService().addUser("erin", "secret");
        String[] s = login("erin", "secret");
        // A short byte array; the test checks only that the same bytes come back.
        byte[] image = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 4, 5};
        File file = File.createTempFile("face", ".jpg");
        Files.write(file.toPath(), image);
        // uploadLogo answers with a file URL, which getUserLogo then uses to fetch the image to a
        // local path.
        api.uploadLogo(s[0], s[1], file.getPath(), (rcode, fileUrl) -> put(rcode, fileUrl));
        Object[] upload = next();
        assertEquals(0, upload[0]);

        api.getUserLogo(s[0], (String) upload[1], (rcode, photoPath) -> put(rcode, photoPath));
        Object[] logo = next();
        assertEquals(0, logo[0]);
        // PhotoUtil.savePhoto writes the file on an Executor thread
        File photo = new File((String) logo[1]);
        // Waits up to 100 polls of 50 ms for the file to reach the uploaded length, since it can
        // still be written after the callback.
        for (int i = 0; i < 100 && photo.length() < image.length; i++) {
            Thread.sleep(50);
        }
        assertArrayEquals(image, Files.readAllBytes(photo.toPath()));
    }
}
