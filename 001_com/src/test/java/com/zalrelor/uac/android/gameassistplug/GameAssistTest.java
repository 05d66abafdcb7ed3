/*
 * Runs Robolectric tests of the game assist floating windows and the pages they open, against a
 * StubServer started once for the whole class with Host.STANDIN_PROPERTY set to true beforehand.
 * Each test registers a user at the server's web service, logs in through WsApi with login and
 * login4app, and stores the resulting ticket with LocalComplexProvider. It then builds a
 * GameAssistApi over a plain Activity and drives its views by tag, through touch events and
 * clicks. WsApi callbacks reach the test thread through the shared done queue, taken in arrival
 * order by next(). UI work advances by idling the main looper, and waitFor polls for results that
 * come from worker threads.
 */
package com.zalrelor.uac.android.gameassistplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrelor.uac.android.api.Zalrelor;
import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.api.provider.LocalComplexProvider;
import com.zalrelor.uac.android.api.view.AssistActivity;
import com.zalrelor.uac.android.common.http.Host;
import com.zalrelor.uac.android.common.provider.TKTEntity;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.ws.WsApi;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.StubServer;
import stubs.WebService;

/**
 * The floating window over a game activity and the pages it opens, for a user logged in at the
 * stand-in whose ticket is stored for the app as login4app stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameAssistTest {
    /**
     * The app id used for every WsApi call, for the ticket stored by login and for the assist
     * itself.
     */
    private static final String APP = WebService.APP_ID;

    /**
     * Shared by all tests; each test adds its own account number so users don't collide between
     * tests.
     */
    private static StubServer server;

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Each WsApi callback puts its arguments here as one array with rcode first, and next() takes
     * them in order; a test must take each result before starting a call whose result it waits
     * for, or it would read the wrong array.
     */
    private final BlockingQueue<Object[]> done = new LinkedBlockingQueue<Object[]>();
    private WsApi api;
    private Activity game;
    /**
     * Set by a test or by openBigWindow; stays null if a test fails before building one.
     */
    private GameAssistApi assist;

    @BeforeClass
    public static void startStub() throws Exception {
        // Set once, ahead of the server start and of every setUp that builds a WsApi.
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
        // setup() takes the activity through create, start and resume, and the small window's
        // layout params are expected to carry this activity's decor-view window token.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (assist != null) {
            // Pausing the assist removes its windows from the window manager, so they don't remain
            // listed when the next test looks for windows.
            assist.onPause();
        }
    }

    @Test
    public void smallWindowShowsOverTheGameAndDocksToAnEdgeAfterADrag() throws Exception {
        server.webService().addUser("13800000001", "secret");
        login("13800000001", "secret");
        // Built through Zalrelor here, while openBigWindow builds a GameAssistApi directly.
        assist = (GameAssistApi) Zalrelor.get(game, APP).getGameAssistApi(game);

        // window() idles the looper first, so the small window posted by the new assist is already
        // added.
        FloatWindowSmallView small = window(FloatWindowSmallView.class);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) small.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, params.type);
        assertEquals(game.getWindow().getDecorView().getWindowToken(), params.token);
        assertNotNull(small.findViewWithTag("uac_gameassist_small_float_center_iv").getBackground());

        // dragged to the right half, it docks half out of the screen at the right edge
        touch(small, MotionEvent.ACTION_DOWN, 20, 200);
        // Down, move and up form one drag; each touch idles the looper so the view's position is
        // updated before the next event.
        touch(small, MotionEvent.ACTION_MOVE, 250, 220);
        touch(small, MotionEvent.ACTION_UP, 250, 220);
        params = (WindowManager.LayoutParams) small.getLayoutParams();
        // Half the view stays off-screen: with screenWidth 320 and viewWidth 60, for example, x
        // would be 290.
        assertEquals(GameAssistContant.screenWidth - small.viewWidth / 2, params.x);
        // and to the left half, at the left edge
        touch(small, MotionEvent.ACTION_DOWN, 250, 220);
        touch(small, MotionEvent.ACTION_MOVE, 60, 100);
        touch(small, MotionEvent.ACTION_UP, 60, 100);
        // At the left edge the window is placed at x 0, with no half-width offset.
        assertEquals(0, ((WindowManager.LayoutParams) small.getLayoutParams()).x);
    }

    @Test
    public void tapOpensTheBigWindowWhoseForumEntryOpensTheForumPage() throws Exception {
        server.webService().addUser("13800000002", "secret");
        // login returns {uid, tkt}; the uid is expected inside the forum URL.
        String uid = login("13800000002", "secret")[0];
        FloatWindowBigView big = openBigWindow();

        assertEquals("论坛", text(big, "uac_float_big_forum_tv"));
        assertEquals("个人信息", text(big, "uac_float_big_info_tv"));
        assertEquals("消息", text(big, "uac_float_big_message_tv"));
        assertEquals("礼包", text(big, "uac_float_big_gift_tv"));
        // no pay app on this phone
        assertEquals(View.GONE, big.findViewWithTag("uac_float_big_pay_ly").getVisibility());

        // click repeats until the big window has closed, because before the account is read an
        // entry only answers with a toast.
        click(big, "uac_float_big_forum_ly");
        Intent forum = shadowOf(game).getNextStartedActivity();
        assertEquals(AssistActivity.class.getName(), forum.getComponent().getClassName());
        assertEquals("umgr_gameassist_forum", forum.getStringExtra(AssistActivity.KEY_TITLE));
        // The forum URL carries the app id and the logged-in uid as query parameters.
        assertEquals("http://openapi.gamecloud.example/oauth2/gamebbs?appid=" + APP + "&uid=" + uid,
                forum.getStringExtra(AssistActivity.KEY_URL));
    }

    @Test
    public void infoPageShowsTheUserAndLeadsToFindPasswordAndSwitchAccount() throws Exception {
        server.webService().addUser("13800000003", "secret");
        String[] s = login("13800000003", "secret");
        // Each update's rcode is taken before the next call starts, keeping results in step with
        // the done queue.
        api.updateUserItem(s[0], s[1], "nickname", "Nick", APP, rcode -> put(rcode));
        assertEquals(0, next()[0]);
        api.updateUserItem(s[0], s[1], "phone", "13800000003", APP, rcode -> put(rcode));
        assertEquals(0, next()[0]);
        GameAssistContentActivity page = openInfo();
        final boolean[] switched = new boolean[1];
        // assist was set by openBigWindow inside openInfo; the flag records that switching
        // notified the listener.
        assist.addOnSwitchingAccountListen(() -> switched[0] = true);
        View root = page.getWindow().getDecorView();
        // The user info is loaded from the server, so the test waits for the nickname rather than
        // reading it at once.
        waitFor(() -> "Nick".equals(text(root, "uac_gameassist_info_username")));
        assertEquals("绑定手机号码:13800000003", text(root, "uac_gameassist_info_phone"));

        root.findViewWithTag("uac_gameassist_info_pwd_url").performClick();
        Intent findpwd = shadowOf(page).getNextStartedActivity();
        assertEquals(AssistActivity.class.getName(), findpwd.getComponent().getClassName());
        assertEquals("umgr_findpwd", findpwd.getStringExtra(AssistActivity.KEY_TITLE));
        assertEquals("https://passport.qiku.com/mobile/forget/?titlebar=0",
                findpwd.getStringExtra(AssistActivity.KEY_URL));
        // The find-password page is marked as opened from the game assist through the "from"
        // extra.
        assertEquals("gameassist", findpwd.getStringExtra("from"));

        root.findViewWithTag("uac_gameassist_info_switch_user").performClick();
        assertTrue(switched[0]);
        // Switching account notifies the listener synchronously during the click and finishes the
        // content page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void infoPageSwitchesToTheUpgradePageAndBack() throws Exception {
        server.webService().addUser("13800000005", "secret");
        login("13800000005", "secret");
        GameAssistContentActivity page = openInfo();
        Fragment info = page.getSupportFragmentManager().findFragmentByTag("GameAssistUserInfoFragement");
        // The fragment transaction only takes effect after the main looper runs, hence idle()
        // before the hidden states are checked.
        page.changeFragment(GameAssistContant.GAMEASSIST_TYPE_UPGRADE, null);
        idle();
        Fragment upgrade = page.getSupportFragmentManager().findFragmentByTag("GameAssistUpgradeFragement");
        assertTrue(info.isHidden());
        assertFalse(upgrade.isHidden());
        // back with the page's extras: the info page is shown again, the upgrade page hidden
        page.changeFragment(GameAssistContant.GAMEASSIST_TYPE_INFO, page.getIntent().getExtras());
        idle();
        assertFalse(info.isHidden());
        assertTrue(upgrade.isHidden());
    }

    @Test
    public void temporaryAccountUpgradesToAPhoneWithItsCode() throws Exception {
        // A quick registration makes a temporary account; its account and password come back as
        // elements 1 and 2 of the callback array.
        api.registerQuickly(APP, (rcode, accountId, account, password, nickname) -> put(rcode, account, password));
        Object[] temp = next();
        assertEquals(0, temp[0]);
        login((String) temp[1], (String) temp[2]);

        GameAssistContentActivity page = openInfo();
        View root = page.getWindow().getDecorView();
        // For a temporary account the info page shows the upgrade form.
        assertNotNull(root.findViewWithTag("uac_gameassist_upgrade_submit"));
        // no phone yet: the prompt of an illegal user name
        root.findViewWithTag("uac_gameassist_upgrade_code_bt").performClick();
        // The toast is posted on the main looper and can be read only after idling.
        idle();
        assertEquals("用户不合法", ShadowToast.getTextOfLatestToast());

        String phone = "13900000001";
        ((TextView) root.findViewWithTag("uac_gameassist_upgrade_input_phone")).setText(phone);
        root.findViewWithTag("uac_gameassist_upgrade_code_bt").performClick();
        // The code button becomes unclickable once the code request has gone out, so the SMS can
        // be read from the server only after that.
        waitFor(() -> !root.findViewWithTag("uac_gameassist_upgrade_code_bt").isClickable());
        // Only the digits of the last SMS to the phone are kept, which gives the code to type in.
        String code = server.webService().lastSms(phone).replaceAll("\\D", "");
        ((TextView) root.findViewWithTag("uac_gameassist_upgrade_input_code")).setText(code);
        ((TextView) root.findViewWithTag("uac_gameassist_upgrade_input_pwd")).setText("newpass1");
        ((TextView) root.findViewWithTag("uac_gameassist_upgrade_input_confirm_pwd")).setText("newpass1");
        root.findViewWithTag("uac_gameassist_upgrade_submit").performClick();
        // The page finishes on a successful upgrade; idle() then lets the success toast be shown.
        waitFor(page::isFinishing);
        idle();
        assertEquals("临时帐号升级成功", ShadowToast.getTextOfLatestToast());

        // the phone is now the account, with the new password
        api.login(phone, "newpass1", APP, (rcode, uid, rtkt) -> put(rcode, uid));
        // rcode 0 means the phone and new password are accepted at login.
        assertEquals(0, next()[0]);
    }

    @Test
    public void pauseRemovesTheWindowsAndResumeBringsTheSmallOneBack() throws Exception {
        server.webService().addUser("13800000004", "secret");
        login("13800000004", "secret");
        openBigWindow();

        // onPause removes both windows, the big one included.
        assist.onPause();
        assertNull(window(FloatWindowSmallView.class));
        assertNull(window(FloatWindowBigView.class));
        // onResume brings back only the small window; the big one must be opened again by a tap.
        assist.onResume();
        assertNotNull(window(FloatWindowSmallView.class));
        assertNull(window(FloatWindowBigView.class));
    }

    /** login and login4app at the stand-in, the ticket stored for APP: {uid, tkt} */
    private String[] login(String account, String password) throws InterruptedException {
        // The login callback gives {rcode, uid, rtkt}; login4app then uses uid and rtkt to get the
        // app ticket tkt.
        api.login(account, password, APP, (rcode, uid, rtkt) -> put(rcode, uid, rtkt));
        Object[] login = next();
        assertEquals(0, login[0]);
        api.login4app((String) login[1], (String) login[2], APP, (rcode, tkt) -> put(rcode, tkt));
        Object[] app = next();
        assertEquals(0, app[0]);
        String uid = (String) login[1];
        String tkt = (String) app[1];
        // The entity keeps uid and tkt for APP, with the account name in two fields and fixed
        // values for the rest; putTKT must report success.
        assertTrue(LocalComplexProvider.get(ctx).putTKT(APP,
                new TKTEntity(uid, tkt, account, "qiku", account, "", "", "")));
        return new String[] {uid, tkt};
    }

    /** the game assist over the game, its small window tapped */
    private FloatWindowBigView openBigWindow() throws InterruptedException {
        // A new assist replaces any earlier one in the field, so tearDown pauses only the latest.
        assist = new GameAssistApi(game, TKTResolver.get(game), APP, null);
        FloatWindowSmallView small = window(FloatWindowSmallView.class);
        // Down and up at the same point, with no move between, count as a tap that opens the big
        // window.
        touch(small, MotionEvent.ACTION_DOWN, 100, 100);
        touch(small, MotionEvent.ACTION_UP, 100, 100);
        return window(FloatWindowBigView.class);
    }

    /** the page the info entry starts */
    private GameAssistContentActivity openInfo() throws InterruptedException {
        // The info entry starts an activity from the game; Robolectric only records the intent, so
        // the page is built from it below.
        click(openBigWindow(), "uac_float_big_info_ly");
        Intent info = shadowOf(game).getNextStartedActivity();
        assertEquals(GameAssistContentActivity.class.getName(), info.getComponent().getClassName());
        GameAssistContentActivity page =
                Robolectric.buildActivity(GameAssistContentActivity.class, info).setup().get();
        // Idling lets the page's fragments and posted work run before the test reads its views.
        idle();
        return page;
    }

    /**
     * Clicks an entry of the big window; until it has read the account it only answers with a
     * toast, and an entry it takes closes it.
     */
    private void click(FloatWindowBigView big, String tag) throws InterruptedException {
        // The click is repeated on each poll, so an entry that only toasted is tried again after
        // the looper runs; the loop ends when the big window is gone from the window manager.
        waitFor(() -> {
            big.findViewWithTag(tag).performClick();
            return !windows().contains(big);
        });
    }

    private List<View> windows() {
        // Robolectric's shadow of the window manager lists the views added to it, which is how
        // floating windows are found.
        ShadowWindowManagerImpl wm = Shadow.extract(ctx.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    private <T extends View> T window(Class<T> type) {
        idle();
        for (View view : windows()) {
            // Returns the first view of the given type, or null when none is added, which the
            // pause test relies on.
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same; the meta state is 0.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool only after dispatch has finished with it.
        event.recycle();
        idle();
    }

    private static String text(View root, String tag) {
        // Throws if the tag is missing or the view is not a TextView.
        return ((TextView) root.findViewWithTag(tag)).getText().toString();
    }

    /** runs the main looper until the condition holds (callbacks come from worker threads) */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 seconds with the "timed out" assertion.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep lets worker threads progress; idle() then runs the callbacks they posted
            // to the main looper.
            Thread.sleep(20);
            idle();
        }
    }

    private static void idle() {
        // Runs the tasks that are due now on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object[] next() throws InterruptedException {
        // Waits up to 10 seconds; no callback in that time fails with "no callback".
        Object[] args = done.poll(10, TimeUnit.SECONDS);
        assertNotNull("no callback", args);
        return args;
    }

    private void put(Object... args) {
        // Called from worker threads; the queue has no bound, so add never blocks.
        done.add(args);
    }
}
