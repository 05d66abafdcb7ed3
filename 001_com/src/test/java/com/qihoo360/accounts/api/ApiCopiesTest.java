/*
 * Exercises the account api classes end to end over HTTP: SMS registration and login, the
 * synchronous post wrapper's retry, login and refresh replies, and error codes. One StubServer
 * serves the whole class, while answerWith swaps in a per-test HttpServer that gives one fixed
 * reply. Callback interfaces are replaced by dynamic proxies that push each call into a queue. The
 * api objects are given the main looper for their callbacks, so await idles that looper until a
 * call arrives.
 */
package com.qihoo360.accounts.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.qihoo360.accounts.api.auth.DownSmsRegister;
import com.qihoo360.accounts.api.auth.Login;
import com.qihoo360.accounts.api.auth.ModifyUserHeadShot;
import com.qihoo360.accounts.api.auth.RefreshUser;
import com.qihoo360.accounts.api.auth.i.IDownSmsRegListener;
import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.i.IUploadHeadSheatListenser;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRegister;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.p.SyncStringPostRequestWrapper;
import com.qihoo360.accounts.base.utils.DesUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/** What 001's copies of the api classes add over 003's, against the account API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiCopiesTest {

    /**
     * Shared by every test; started once before the first test and stopped after the last.
     */
    private static StubServer server;

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ClientAuthKey key =
            new ClientAuthKey(StubServer.FROM, StubServer.SIGN_KEY, StubServer.CRYPT_KEY);
    /**
     * Each entry holds a callback's method name and its argument array, in arrival order.
     */
    private final ArrayDeque<Object[]> calls = new ArrayDeque<Object[]>();
    private HttpServer ownServer;

    @BeforeClass
    public static void startStub() throws Exception {
        server = new StubServer();
        server.start();
    }

    @AfterClass
    public static void stopStub() {
        server.stop();
    }

    @Before
    public void pointAtStub() {
        // Tests change these static settings, so each test starts again from plain http to the
        // StubServer host.
        CoreConstant.TEST_PROTOCOL = "http";
        CoreConstant.TEST_HOST = StubServer.HOST;
    }

    /** Points the api at a server of the test's own that answers every call as given. */
    private void answerWith(int status, String json, String... cookies) throws Exception {
        // A server left from an earlier call in the same test is stopped first.
        stopOwnServer();
        // Port 0 lets the system choose a free port, which is then appended to TEST_HOST so that
        // requests reach this server.
        ownServer = HttpServer.create(new InetSocketAddress(StubServer.HOST, 0), 0);
        ownServer.createContext("/", exchange -> {
            // The reply is the JSON encrypted with the same crypt key the test's ClientAuthKey
            // holds, so the api can decrypt it the way it decrypts any reply.
            byte[] body = DesUtil.encryptDES(json, StubServer.CRYPT_KEY).getBytes(StandardCharsets.UTF_8);
            for (String cookie : cookies) {
                exchange.getResponseHeaders().add("Set-Cookie", cookie);
            }
            // The status goes out as given, so a 503 still arrives with a body of the stated
            // length.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        ownServer.start();
        CoreConstant.TEST_HOST = StubServer.HOST + ":" + ownServer.getAddress().getPort();
    }

    @After
    public void stopOwnServer() {
        if (ownServer != null) {
            ownServer.stop(0);
        }
    }

    /**
     * Returns the first two callback arguments; for example, onLoginError(10001, 503, ...) gives
     * [10001, 503].
     */
    private List<Object> codes(String callback) throws InterruptedException {
        return Arrays.asList(await(callback)).subList(0, 2);
    }

    @SuppressWarnings("unchecked")
    private <T> T listener(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    calls.add(new Object[] {method.getName(), args});
                    return null;
                });
    }

    private Object[] await(String callback) throws InterruptedException {
        // Waits at most 10 seconds, idling the main looper every 5 ms so that posted callbacks
        // run. If nothing arrives, the name check fails against null.
        long deadline = System.currentTimeMillis() + 10000;
        while (calls.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        Object[] call = calls.poll();
        assertEquals(callback, call != null ? call[0] : null);
        return (Object[]) call[1];
    }

    @Test
    public void loginNeedsDynamicPasswordOnlyThroughAnotherClient() throws Exception {
        // The number is registered by SMS first; the six-digit code is read from the last SMS the
        // StubServer recorded for it.
        String mobile = "13900000001";
        DownSmsRegister reg = new DownSmsRegister(ctx, key, listener(IDownSmsRegListener.class));
        reg.requestRegisterSms(mobile, "secret1");
        await("onSMSRequestSuccess");
        Matcher code = Pattern.compile("\\d{6}").matcher(server.lastSms(mobile));
        code.find();
        reg.register(code.group());
        await("onRegSuccess");

        // A second client registered on the server. Logging in through it is expected to need a
        // dynamic password, code 155000, while the registering client logs in directly.
        server.addClient("mpc_other", "other-sign-key", "other8ky");
        new Login(ctx, new ClientAuthKey("mpc_other", "other-sign-key", "other8ky"),
                Looper.getMainLooper(), listener(ILoginListener.class))
                .login(mobile, "secret1", null, null);
        assertEquals(155000, await("onLoginNeedDynaminPwd")[0]);

        new Login(ctx, key, Looper.getMainLooper(), listener(ILoginListener.class))
                .login(mobile, "secret1", null, null);
        UserTokenInfo info = (UserTokenInfo) await("onLoginSuccess")[0];
        assertEquals(mobile, info.toQihooAccount().mAccount);
    }

    @Test
    public void syncRequestRetriesOnceWhenTheServerCantDecrypt() throws Exception {
        // The helper delegates every step to a real UserCenterRegister but replaces the second
        // parameter, data, on the first request only. The counter then shows that the wrapper
        // asked for parameters twice, and the second reply has errno 0.
        final UserCenterRegister reg = new UserCenterRegister(ctx, key, null);
        reg.setEmail("retry@example.com", "secret1", false, "");
        final int[] sent = {0};
        IHttpPostHelper helper = new IHttpPostHelper() {
            public URI getUri() {
                return reg.getUri();
            }

            public List<NameValuePair> getCryptedParams() {
                List<NameValuePair> params = reg.getCryptedParams();
                if (sent[0]++ == 0) {
                    // the first copy reaches the server garbled
                    params.set(1, new BasicNameValuePair("data", "garbled"));
                }
                return params;
            }

            public String getCookie(Map<String, String> params) {
                return reg.getCookie(params);
            }

            public String deCryptResult(String result) {
                return reg.deCryptResult(result);
            }
        };
        String reply = new SyncStringPostRequestWrapper(ctx, helper).requestString();
        assertEquals(2, sent[0]);
        assertEquals(0, new JSONObject(reply).getInt("errno"));
    }

    @Test
    public void loginAndRefreshTakeWhatTheReplyHas() throws Exception {
        // The user block has empty q and t, while the Q and T cookies carry cq and ct; the
        // assertion shows that the token info takes both from the cookies.
        answerWith(200, "{\"errno\":0,\"user\":{\"qid\":\"7\",\"q\":\"\",\"t\":\"\",\"secmobile\":{}}}",
                "Q=cq", "T=ct");
        new Login(ctx, key, Looper.getMainLooper(), listener(ILoginListener.class))
                .login("a@example.com", "secret1", null, null);
        UserTokenInfo info = (UserTokenInfo) await("onLoginSuccess")[0];
        assertEquals(Arrays.asList("cq", "ct"), Arrays.asList(info.q, info.t));

        // A reply with errno 0 but no user block is expected to end in onRefreshError with 10002
        // and 20002.
        answerWith(200, "{\"errno\":0}");
        new RefreshUser(ctx, key, Looper.getMainLooper(), listener(IRefreshListener.class))
                .refresh("a@example.com", "q", "t", null, null);
        assertEquals(Arrays.asList(10002, 20002), codes("onRefreshError"));
    }

    @Test
    public void failuresKeepTheirCodesAndHttpsStaysHttps() throws Exception {
        // An HTTP 503 reaches the listener as 10001, with the status itself as the second code.
        answerWith(503, "{}");
        new Login(ctx, key, Looper.getMainLooper(), listener(ILoginListener.class))
                .login("a@example.com", "secret1", null, null);
        assertEquals(Arrays.asList(10001, 503), codes("onLoginError"));
        // The first pass uploads over http to the 503 server and expects 503. The loop then
        // switches to https at the StubServer host, and the second pass expects 20107 instead of a
        // status.
        for (int https = 0; https < 2; https++) {
            new ModifyUserHeadShot(ctx, key, Looper.getMainLooper(), listener(IUploadHeadSheatListenser.class))
                    .request("q", "t", "m", new DataInputStream(new ByteArrayInputStream(new byte[] {1})), "png");
            assertEquals(Arrays.asList(10001, https == 0 ? 503 : 20107), codes("onRpcError"));
            // nothing answers https here; the stand-in answers plain http
            CoreConstant.TEST_PROTOCOL = "https";
            CoreConstant.TEST_HOST = StubServer.HOST;
        }
    }
}
