/*
 * Drives the SDK's login screens under Robolectric. Zalrelor.login or loginNew starts
 * LoginActivity; the test fills in and clicks its views, found by tag; then the next activity is
 * built from the intent the SDK recorded, and OAuth2Activity's allow button is clicked. The shared
 * listener puts each callback into done as a tagged array. next and result take from it while
 * waitFor keeps idling the main looper, because the SDK's worker threads post their results there.
 * Each test opens its own app id, so tickets one test stores don't serve another.
 */
package com.zalrelor.uac.android.api.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.Zalrelor;
import com.zalrelor.uac.android.api.view.basic.PromptResource;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.http.Host;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;
import stubs.WebService;

/**
 * Zalrelor.login / loginNew as an app calls them, with no system account: the SDK's LoginActivity
 * and OAuth2Activity are driven as a user would, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Upper bound for every waitFor loop; a condition still false after ten seconds fails with
     * "timed out".
     */
    private static final long DEADLINE_MILLIS = 10000;

    private static StubServer server;

    /**
     * Filled by the listener and drained by next. Entries are {"result", Bundle}, {"cancel"} or
     * {"error", ErrInfo}.
     */
    private final BlockingQueue<Object[]> done = new LinkedBlockingQueue<Object[]>();
    private final OnResultListener listener = new OnResultListener() {
        @Override
        public void onResult(Bundle result) {
            done.add(new Object[] {"result", result});
        }

        @Override
        public void onCancel() {
            done.add(new Object[] {"cancel"});
        }

        @Override
        public void onError(ErrInfo error) {
            done.add(new Object[] {"error", error});
        }
    };
    private Activity app;
    private Zalrelor zalrelor;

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

    @Before
    public void setUp() {
        // A fresh, fully created activity for each test serves as the caller the SDK starts its
        // screens from, and its application records the started intents.
        app = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** the SDK for an app of its own: the tickets the SDK keeps are per app */
    private void open(String appId) {
        // Registers the app id under WebService.APP_NAME, the name the consent screen is later
        // expected to show.
        server.webService().addApp(appId, WebService.APP_NAME);
        zalrelor = Zalrelor.get(app, appId);
        // Checked non-null so that a failed lookup stops the test here.
        assertNotNull(zalrelor);
    }

    @Test
    public void tokenThenCodeAsksConsentOnce() {
        open("1000000101");
        WebService.User alice = server.webService().addUser("alice", "secret");
        // Asks for a token. With no system account and no stored ticket, the SDK shows
        // LoginActivity, which started() waits for.
        zalrelor.login(app, input("token"), null, listener);
        logIn(started(LoginActivity.class), "alice", "secret");

        // first use: the consent screen names the app, allowing hands back the token
        OAuth2Activity consent = started(OAuth2Activity.class);
        final TextView appText = view(consent, OAuth2Activity.TAG_APP);
        // Polled rather than read once, so the app name may be filled in after the activity is set
        // up.
        waitFor(() -> appText.getText().toString().contains(WebService.APP_NAME));
        view(consent, OAuth2Activity.TAG_ALLOW).performClick();
        Bundle token = result();
        assertEquals(alice.uid, token.getString("openId"));
        assertNotNull(token.getString("accessToken"));
        assertNotNull(token.getString("refreshToken"));
        assertTrue(token.getLong("expireTimeMillis") > 0);
        assertEquals("qiku", token.getString("loginsource"));

        // allowed: the stored ticket and the grant serve the next login, no screen shows
        zalrelor.login(app, input("code"), null, listener);
        assertNotNull(result().getString("code"));
        assertNull(shadowOf(app.getApplication()).getNextStartedActivity());
    }

    @Test
    public void loginNewReturnsCode() {
        // loginNew with null input still leads through LoginActivity and OAuth2Activity, and
        // allowing yields a code.
        open("1000000102");
        server.webService().addUser("bob", "secret");
        // no input of its own: loginNew's settings make the request
        zalrelor.loginNew(app, null, null, listener);
        logIn(started(LoginActivity.class), "bob", "secret");
        view(started(OAuth2Activity.class), OAuth2Activity.TAG_ALLOW).performClick();
        assertNotNull(result().getString("code"));
    }

    @Test
    public void wrongPasswordStaysOpenAndBackCancels() {
        open("1000000103");
        server.webService().addUser("carol", "secret");
        zalrelor.login(app, input("token"), null, listener);
        final LoginActivity login = started(LoginActivity.class);

        logIn(login, "carol", "");
        // An empty password is rejected at once: the prompt is checked right after the click, with
        // no waiting.
        assertEquals(PromptResource.getResId(Rcode.ILLEGAL_PASSWORD), prompt(login));

        logIn(login, "carol", "wrong");
        // The wrong password has to go to the server, so the prompt is polled until the mismatch
        // text shows. The activity stays open and the listener hasn't been called.
        waitFor(() -> PromptResource.getResId(Rcode.PASSWORD_MISMATCH).equals(prompt(login)));
        assertFalse(login.isFinishing());
        assertTrue(done.isEmpty());

        // Backing out of the login screen ends the request with onCancel.
        login.onBackPressed();
        assertEquals("cancel", next()[0]);
    }

    /**
     * scope is always getuserinfo; responseType is added only when it is non-null.
     */
    private Bundle input(String responseType) {
        Bundle input = new Bundle();
        input.putString("scope", "getuserinfo");
        if (null != responseType) {
            input.putString("responseType", responseType);
        }
        return input;
    }

    private void logIn(LoginActivity login, String account, String password) {
        ((TextView) view(login, LoginActivity.TAG_ACCOUNT)).setText(account);
        ((TextView) view(login, LoginActivity.TAG_PASSWORD)).setText(password);
        view(login, LoginActivity.TAG_LOGIN).performClick();
    }

    private static String prompt(Activity login) {
        View prompt = view(login, LoginActivity.TAG_PROMPT);
        // Returns the prompt text only while the view is VISIBLE and null otherwise, so text left
        // in a hidden prompt doesn't count.
        return View.VISIBLE == prompt.getVisibility() ? ((TextView) prompt).getText().toString() : null;
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V view(Activity activity, String tag) {
        // Looks the view up by tag in the decor view. The cast is unchecked, so a wrong V fails
        // with ClassCastException in the caller.
        return (V) activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** the activity the SDK started next, created as the system would */
    private <A extends Activity> A started(Class<A> cls) {
        final Intent[] intent = new Intent[1];
        // getNextStartedActivity takes one recorded intent per call and returns null while none is
        // pending, so this loops until the SDK has started something.
        waitFor(() -> null != (intent[0] = shadowOf(app.getApplication()).getNextStartedActivity()));
        // Fails if the SDK started a different activity class than the one expected.
        assertEquals(cls.getName(), intent[0].getComponent().getClassName());
        // Built from the SDK's own intent, so the activity gets the extras it would get on a
        // device.
        return Robolectric.buildActivity(cls, intent[0]).setup().get();
    }

    private Bundle result() {
        Object[] args = next();
        // On a cancel or error, the failure message shows what arrived in place of a result.
        assertEquals("result " + (args.length > 1 ? args[1] : ""), "result", args[0]);
        return (Bundle) args[1];
    }

    /** the next listener call, while the main looper runs what the worker threads post */
    private Object[] next() {
        final Object[][] args = new Object[1][];
        // poll doesn't block; waitFor idles the main looper between tries so that posted callbacks
        // can run.
        waitFor(() -> null != (args[0] = done.poll()));
        return args[0];
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + DEADLINE_MILLIS;
        while (!condition.getAsBoolean()) {
            // Checked before each idle, so a condition still false after DEADLINE_MILLIS fails the
            // test.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, then sleeps 10 ms so worker threads can
        // progress. An interrupt is flagged again rather than swallowed.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
