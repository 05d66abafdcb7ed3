/*
 * Starts the class's StubServer once before its tests and stops it after them. Before each test it
 * resets CoreConstant's protocol and host to that server, and answerWith can swap in a one-reply
 * server. Listeners are dynamic proxies that append each call to mCalls. await idles the main
 * looper until a call is queued, so tests must await callbacks in the order the jobs make them.
 */
package com.qihoo360.accounts.api.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.i.IDownSmsRegListener;
import com.qihoo360.accounts.api.auth.i.IRegisterListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.base.utils.DesUtil;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/**
 * Runs the jobs against the account API stand-in: starts it for the test class, records the
 * callbacks a job makes and idles the main looper (the one the jobs are given) until one comes.
 */
public abstract class StubTestBase {

    /**
     * Shared by newEmail and newMobile across all tests, so no two calls give the same address or
     * number within one run.
     */
    private static final AtomicInteger sNext = new AtomicInteger();

    protected static StubServer server;

    protected final Context ctx = RuntimeEnvironment.getApplication();
    protected final Looper looper = Looper.getMainLooper();
    protected final ClientAuthKey key =
            new ClientAuthKey(StubServer.FROM, StubServer.SIGN_KEY, StubServer.CRYPT_KEY);
    /**
     * Filled by the listener proxies and emptied by await, oldest first.
     */
    private final ArrayDeque<Object[]> mCalls = new ArrayDeque<Object[]>();
    private HttpServer mOwnServer;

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
        CoreConstant.TEST_PROTOCOL = "http";
        CoreConstant.TEST_HOST = StubServer.HOST;
    }

    /**
     * Points the jobs at a server of the test's own, on a free port, that answers every call with
     * the status, the json encrypted as the stand-in does, and the cookies.
     */
    protected void answerWith(int status, String json, String... cookies) throws Exception {
        stopOwnServer();
        // Port 0 lets the system pick a free port, which is then appended to TEST_HOST.
        mOwnServer = HttpServer.create(new InetSocketAddress(StubServer.HOST, 0), 0);
        mOwnServer.createContext("/", exchange -> {
            // The body is encrypted with the same CRYPT_KEY the test's key holds, so the job
            // decrypts it like any reply. The same status, json and cookies answer every path.
            byte[] body = DesUtil.encryptDES(json, StubServer.CRYPT_KEY).getBytes(StandardCharsets.UTF_8);
            for (String cookie : cookies) {
                exchange.getResponseHeaders().add("Set-Cookie", cookie);
            }
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mOwnServer.start();
        CoreConstant.TEST_HOST = StubServer.HOST + ":" + mOwnServer.getAddress().getPort();
    }

    @After
    public void stopOwnServer() {
        // Runs after every test and also inside answerWith, so at most one such server runs at a
        // time.
        if (mOwnServer != null) {
            mOwnServer.stop(0);
        }
    }

    /** A listener that records each call as {name, args}. */
    @SuppressWarnings("unchecked")
    protected <T> T listener(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    // equals, hashCode and toString are answered directly, by identity and with
                    // the interface name, so they are never recorded as callbacks.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode")
                                ? System.identityHashCode(proxy) : type.getName();
                    }
                    // A call with no arguments arrives with null args, so an empty array is stored
                    // and await can always cast and print it.
                    mCalls.add(new Object[] {method.getName(), args != null ? args : new Object[0]});
                    return null;
                });
    }

    /** Waits (10 s at most) for the next callback, checks its name and returns its arguments. */
    protected Object[] await(String callback) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // Each round runs what is posted to the main looper, then sleeps briefly. After 10 s the
        // poll below gives null and the assertion fails.
        while (mCalls.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(looper).idle();
            Thread.sleep(5);
        }
        Object[] call = mCalls.poll();
        assertNotNull("no callback, waiting for " + callback, call);
        Object[] args = (Object[]) call[1];
        // The arguments form the failure message, so a wrong callback shows what it carried, e.g.
        // an error code.
        assertEquals(Arrays.toString(args), callback, call[0]);
        return args;
    }

    protected static String newEmail() {
        return "user" + sNext.incrementAndGet() + "@example.com";
    }

    protected UserTokenInfo registerEmail(String email, String password) throws Exception {
        new EmailRegister(ctx, key, looper, listener(IRegisterListener.class))
                .register(email, password, null, null);
        return (UserTokenInfo) await("onRegSuccess")[0];
    }

    /** Registers by downlink SMS, reading the code from the stand-in's SMS outbox. */
    protected UserTokenInfo registerMobile(String mobile, String password) throws Exception {
        DownSmsRegister reg = new DownSmsRegister(ctx, key, listener(IDownSmsRegListener.class));
        reg.requestRegisterSms(mobile, password);
        assertEquals(true, await("onSMSRequestSuccess")[0]);
        // The first run of six digits in the last SMS sent to the number is taken as the code.
        Matcher code = Pattern.compile("\\d{6}").matcher(server.lastSms(mobile));
        code.find();
        reg.register(code.group());
        return (UserTokenInfo) await("onRegSuccess")[0];
    }

    protected static String newMobile() {
        // Gives 138 plus the counter padded to eight digits, e.g. counter 42 gives 13800000042.
        return String.format("138%08d", sNext.incrementAndGet());
    }
}
