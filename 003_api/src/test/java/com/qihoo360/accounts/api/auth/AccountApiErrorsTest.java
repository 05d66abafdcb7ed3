/*
 * Drives the login, register, password, refresh and upload jobs into their failure callbacks and
 * checks the error type and code each one reports. The server is either StubServer or a one-reply
 * server from answerWith. Each await takes the oldest recorded callback and checks its name, so a
 * job that reports twice or under another name fails the test.
 */
package com.qihoo360.accounts.api.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.i.IModifyPwdListener;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.i.IRegisterListener;
import com.qihoo360.accounts.api.auth.i.IUploadHeadSheatListenser;
import com.qihoo360.accounts.api.auth.model.CaptchaData;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** The error paths the jobs rest on, against the account API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountApiErrorsTest extends StubTestBase {

    /**
     * Compares the first two callback arguments, the error type and the error code, as one list so
     * a failure shows both, e.g. [10000, 1101].
     */
    private static void assertCodes(Object[] args, int type, int code) {
        assertEquals(Arrays.asList(type, code), Arrays.asList(args[0], args[1]));
    }

    @Test
    public void wrongPasswordThenNeedAndWrongCaptcha() throws Exception {
        String email = newEmail();
        registerEmail(email, "secret1");
        Login login = new Login(ctx, key, looper, listener(ILoginListener.class));
        // Three wrong passwords each give 10000/1101 and a non-null third argument. After them the
        // server asks for a captcha even with the right password.
        for (int i = 0; i < 3; i++) {
            login.login(email, "wrong", null, null);
            Object[] args = await("onLoginError");
            assertCodes(args, 10000, 1101);
            assertNotNull(args[2]);
        }
        login.login(email, "secret1", null, null);
        await("onRegNeedCaptcha");

        new Captcha(ctx, key, looper, listener(ICaptchaListener.class)).getCaptcha();
        CaptchaData captcha = (CaptchaData) await("onCaptchaSuccess")[0];
        // The captcha's sc is genuine but the answer "wrong" is not, so the reply is
        // onRegWrongCaptcha and not a login.
        login.login(email, "secret1", captcha.sc, "wrong");
        await("onRegWrongCaptcha");
    }

    @Test
    public void emptyInput() throws Exception {
        // A blank email, an empty password and an empty new password are each rejected with the
        // same pair, 10002/20015, by three different jobs.
        new Login(ctx, key, looper, listener(ILoginListener.class)).login(" ", "secret1", null, null);
        assertCodes(await("onLoginError"), 10002, 20015);
        new EmailRegister(ctx, key, looper, listener(IRegisterListener.class))
                .register(newEmail(), "", null, null);
        assertCodes(await("onRegError"), 10002, 20015);
        new ModifyPwd(ctx, key, looper, listener(IModifyPwdListener.class))
                .request(newEmail(), "secret1", "");
        assertCodes(await("onModifyPwdError"), 10002, 20015);
    }

    @Test
    public void invalidQT() throws Exception {
        new RefreshUser(ctx, key, looper, listener(IRefreshListener.class))
                .refresh(newEmail(), "noq", "not", null, null);
        assertNotNull(await("onInvalidQT")[0]);
    }

    @Test
    public void noReplyIsTransportError() throws Exception {
        // With the server stopped nothing accepts the connection, and the job reports type 10001
        // with the catch-all code 20107. The finally block restarts the server for the later tests
        // in the class.
        server.stop();
        try {
            new Login(ctx, key, looper, listener(ILoginListener.class))
                    .login(newEmail(), "secret1", null, null);
            assertCodes(await("onLoginError"), 10001, 20107);
        } finally {
            server.start();
        }
    }

    @Test
    public void failuresKeepTheirCodesAndHttpsStaysHttps() throws Exception {
        answerWith(503, "{}");
        new Login(ctx, key, looper, listener(ILoginListener.class)).login(newEmail(), "secret1", null, null);
        assertCodes(await("onLoginError"), 10001, 503);
        // On the first pass the 503 server from answerWith answers, so the upload reports 503. The
        // loop then switches to https on the plain host, and on the second pass nothing answers,
        // giving 20107. pointAtStub resets the protocol before the next test.
        for (int https = 0; https < 2; https++) {
            new ModifyUserHeadShot(ctx, key, looper, listener(IUploadHeadSheatListenser.class)).request("q", "t",
                    "m", new DataInputStream(new ByteArrayInputStream(new byte[] {1})), "png");
            assertCodes(await("onRpcError"), 10001, https == 0 ? 503 : 20107);
            // nothing answers https here; the stand-in answers plain http
            CoreConstant.TEST_PROTOCOL = "https";
            CoreConstant.TEST_HOST = StubServer.HOST;
        }
    }
}
