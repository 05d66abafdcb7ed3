/*
 * Runs each account job once down its success path against StubServer and checks what reaches the
 * listener. The jobs covered are login, captcha, e-mail and SMS registration, password, nickname
 * and head shot changes, refresh, CSAuth and a generic QucRpc call. Most tests first register a
 * fresh user through the base class helpers, so no two tests share an account. Two tests swap in a
 * one-reply server with answerWith to shape the reply exactly.
 */
package com.qihoo360.accounts.api.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.IDownSmsRegListener;
import com.qihoo360.accounts.api.auth.i.IEmailRegisterListener;
import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.i.IModifyPwdListener;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.i.IRegisterListener;
import com.qihoo360.accounts.api.auth.i.IRequestListener;
import com.qihoo360.accounts.api.auth.i.ISendActiveEmailListener;
import com.qihoo360.accounts.api.auth.i.IUploadHeadSheatListenser;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.model.CsAuthResult;
import com.qihoo360.accounts.api.auth.p.model.CsAuthServer;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One run of each 003 job against the account API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountApiJobsTest extends StubTestBase {

    @Test
    public void login() throws Exception {
        String email = newEmail();
        // The qid from registration must come back on login, tying both replies to the same
        // account.
        UserTokenInfo reg = registerEmail(email, "secret1");
        new Login(ctx, key, looper, listener(ILoginListener.class)).login(email, "secret1", null, null);
        UserTokenInfo info = (UserTokenInfo) await("onLoginSuccess")[0];
        assertEquals(reg.qid, info.qid);
        assertEquals(email, info.toQihooAccount().mAccount);
    }

    @Test
    public void loginTakesTheTokensOfTheCookies() throws Exception {
        // The body's q and t are empty strings while the Set-Cookie headers carry Q=cq and T=ct.
        // The test requires the listener to receive cq and ct.
        answerWith(200, "{\"errno\":0,\"user\":{\"qid\":\"7\",\"q\":\"\",\"t\":\"\",\"secmobile\":{}}}",
                "Q=cq", "T=ct");
        new Login(ctx, key, looper, listener(ILoginListener.class)).login(newEmail(), "secret1", null, null);
        UserTokenInfo info = (UserTokenInfo) await("onLoginSuccess")[0];
        assertEquals(Arrays.asList("cq", "ct"), Arrays.asList(info.q, info.t));
    }

    @Test
    public void captcha() throws Exception {
        new Captcha(ctx, key, looper, listener(ICaptchaListener.class)).getCaptcha();
        CaptchaData data = (CaptchaData) await("onCaptchaSuccess")[0];
        assertNotNull(data.sc);
        // Bytes 1 to 3 of a PNG file read "PNG", so this checks the captcha image is a PNG without
        // decoding it.
        assertEquals("PNG", new String(data.bytes, 1, 3, "US-ASCII"));
    }

    @Test
    public void emailRegisterBothFormsAndSendActiveEmail() throws Exception {
        String email = newEmail();
        UserTokenInfo info = registerEmail(email, "secret1");
        assertEquals(email, info.toQihooAccount().mAccount);

        String pending = newEmail();
        new EmailRegister(ctx, key, looper, listener(IEmailRegisterListener.class))
                .registerNeedActiveEmail(pending, "secret1", null, null);
        // With the need-activation form, the e-mail listener gets a mail host URL in place of a
        // token.
        assertEquals("http://mail.example.com", await("onRegSuccess")[0]);
        // a plain register listener learns of it too, with no token
        new EmailRegister(ctx, key, looper, listener(IRegisterListener.class))
                .registerNeedActiveEmail(newEmail(), "secret1", null, null);
        assertNull(await("onRegSuccess")[0]);
        // Resends the activation mail to the still pending address registered above, with a
        // destination URL.
        new SendActiveEmail(ctx, key, looper, listener(ISendActiveEmailListener.class))
                .request(pending, "http://example.com/done");
        await("onSendActiveEmail");
    }

    @Test
    public void downSmsRegister() throws Exception {
        String mobile = newMobile();
        UserTokenInfo info = registerMobile(mobile, "secret1");
        // For a mobile registration, both u and the secure phone number must hold the number
        // itself.
        assertEquals(mobile, info.u);
        assertEquals(mobile, info.mSecPhoneNumber);
        assertNotNull(info.toQihooAccount());
    }

    /**
     * Asks for the SMS twice for one number. After both requests exactly one SMS_RECEIVED receiver
     * must be registered, and destroy is called at the end.
     */
    @Test
    public void downSmsRegisterAskedTwiceWaitsWithOneReceiver() throws Exception {
        DownSmsRegister reg = new DownSmsRegister(ctx, key, listener(IDownSmsRegListener.class));
        String mobile = newMobile();
        for (int i = 0; i < 2; i++) {
            reg.register(mobile, "secret1");
            await("onSMSRequestSuccess");
        }
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        assertEquals(1, shadowOf((Application) ctx).getReceiversForIntent(sms).size());
        reg.destroy();
    }

    @Test
    public void modifyPwd() throws Exception {
        String email = newEmail();
        UserTokenInfo reg = registerEmail(email, "secret1");
        new ModifyPwd(ctx, key, looper, listener(IModifyPwdListener.class))
                .request(email, "secret1", "secret2");
        Object[] qt = await("onModifyPwdSuccess");
        assertNotNull(qt[1]);
        // A password change must give new tokens: qt[0] differs from the registered q and qt[1] is
        // set.
        assertNotEquals(reg.q, qt[0]);
    }

    @Test
    public void modifyNicknameThenRefreshUser() throws Exception {
        String email = newEmail();
        UserTokenInfo reg = registerEmail(email, "secret1");
        new ModifyNickname(ctx, key, looper, listener(IRequestListener.class))
                .request(reg.q, reg.t, " Bob ");
        await("onRequestSuccess");
        new RefreshUser(ctx, key, looper, listener(IRefreshListener.class))
                .refresh(email, reg.q, reg.t, null, null);
        UserTokenInfo info = (UserTokenInfo) await("onRefreshSuccess")[0];
        assertEquals("Bob", info.mNickname);
        assertEquals(reg.qid, info.qid);
        assertEquals(reg.t, info.t);
    }

    @Test
    public void modifyUserHeadShot() throws Exception {
        UserTokenInfo reg = registerEmail(newEmail(), "secret1");
        // The first four bytes open like a PNG signature and three arbitrary bytes follow. The
        // result string must contain the qid, and q and t must come back unchanged.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        new ModifyUserHeadShot(ctx, key, looper, listener(IUploadHeadSheatListenser.class))
                .request(reg.q, reg.t, "m", new DataInputStream(new ByteArrayInputStream(image)), "png");
        Object[] args = await("onRpcSuccess");
        assertTrue((String) args[0], ((String) args[0]).contains(reg.qid));
        assertEquals(Arrays.asList(reg.q, reg.t), Arrays.asList(args[1], args[2]));
    }

    @Test
    public void csAuth() throws Exception {
        List<CsAuthServer> apps = new ArrayList<CsAuthServer>();
        // Two apps are checked, the first with a 32-character hex sig and the second with an empty
        // one. Ids are the package names' hashCodes, as CsAuthResult ids are, so each result can
        // be matched back to its app.
        for (String sig : new String[] {"0123456789abcdef0123456789abcdef", ""}) {
            CsAuthServer app = new CsAuthServer();
            app.pkg = "com.example.app" + apps.size();
            app.id = app.pkg.hashCode();
            app.sig = sig;
            app.ver = "1.0";
            apps.add(app);
        }
        new CSAuth(ctx, key, listener(CSAuth.IAuthListener.class)).authServer(CsAuthServer.toJson(apps));
        @SuppressWarnings("unchecked")
        List<CsAuthResult> results = (List<CsAuthResult>) await("onAuthSuccess")[0];
        Map<Integer, Integer> flags = new HashMap<Integer, Integer>();
        for (CsAuthResult r : results) {
            flags.put(r.id, r.flags);
        }
        // 15 is 1|2|4|8, so all four flags are set for the first app. 0 means no flag at all for
        // the app with the empty sig.
        assertEquals(15, (int) flags.get(apps.get(0).id));
        assertEquals(0, (int) flags.get(apps.get(1).id));
    }

    @Test
    public void qucRpc() throws Exception {
        String mobile = newMobile();
        UserTokenInfo reg = registerMobile(mobile, "secret1");
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("qid", reg.qid));
        params.add(new BasicNameValuePair("fields", "sex"));
        Map<String, String> cookies = new HashMap<String, String>();
        cookies.put("Q", reg.q);
        cookies.put("T", reg.t);
        // Calls CommonAccount.getSecurityInfo with Q and T cookies and reads the reply's
        // "secmobile" key as a string, so getString must give the registered number. The reply's
        // errno must also arrive among the kept headers.
        new QucRpc(ctx, key, looper, listener(IQucRpcListener.class)).request(
                "CommonAccount.getSecurityInfo", params, cookies, null,
                CoreConstant.ResponseDataType.RESPONSE_STRING, "secmobile");
        RpcResponseInfo info = (RpcResponseInfo) await("onRpcSuccess")[0];
        assertEquals(mobile, info.getString());
        assertEquals("0", info.getHeaders().get("errno"));
    }
}
