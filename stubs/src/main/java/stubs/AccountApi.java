package stubs;

import com.qihoo360.accounts.base.utils.DesUtil;
import com.qihoo360.accounts.base.utils.MD5Util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * A stand-in for the account sign-in service's web API (/api/), for local runs and tests: it
 * answers what 003_api's UserCenterXxx helpers send, following the wire scheme written at the top
 * of ClientAuthKey (clear {@code from}, {@code data} = the DES-encrypted form, {@code sig} = MD5
 * of the sorted fields + sign key; text replies DES-encrypted; Q/T as plain cookies). No answer is
 * canned: users and tokens live in memory and the requests fill them.
 * <ul>
 * <li>Register (regEmail, regMobile) creates a user and issues Q/T, except an e-mail account that
 * needs activation, which gets no token and can't log in (20000; no activation is played).
 * regMobile needs the code that sendSmsCode put in the SMS outbox for that number.</li>
 * <li>Login checks the password. Three wrong passwords in a row make the account ask for the
 * image captcha (5010 without one, 5011 for a wrong one) unless ignore_captcha=1; a right password
 * clears the count. A user with a secure mobile who logs in through another client ({@code from})
 * than the one it registered with needs a dynamic password (155000).</li>
 * <li>Calls that carry Q/T must name a pair the stand-in issued (else 1042). A new password
 * revokes the user's pairs and issues a new one.</li>
 * <li>csAuth grants every app that shows a signing key the four rights (1 server, 2 client,
 * 4 read, 8 write), and none to an app without one.</li>
 * <li>Data the stand-in can't decrypt gets {"errno":"1021001","errmsg":"RSA解密错误"}.</li>
 * </ul>
 * errno values the code doesn't name are the stand-in's own: 1001 unknown method, 1002 unknown
 * client or bad sig, 1003 missing field, 1101 wrong account or password, 1102 account exists,
 * 1103 no such account, 1104 wrong SMS code.
 */
class AccountApi {

    private static final int NEED_CAPTCHA_AFTER = 3;

    private final Map<String, String[]> mClients;
    private final SecureRandom mRandom = new SecureRandom();
    private int mNextQid = 100000001;

    /** by e-mail or mobile number */
    private final Map<String, User> mUsers = new HashMap<String, User>();
    /** "Q T" -> user */
    private final Map<String, User> mTokens = new HashMap<String, User>();
    /** captcha session (sc) -> code */
    private final Map<String, String> mCaptchas = new HashMap<String, String>();
    /** mobile -> pending SMS code; mobile -> text of the last SMS sent */
    private final Map<String, String> mSmsCodes = new HashMap<String, String>();
    private final Map<String, String> mSmsOutbox = new HashMap<String, String>();

    private static class User {
        String qid;
        String email;
        String mobile;
        String password;
        String nickname = "";
        String headPic = "";
        boolean active = true;
        int failures;
        final Set<String> clients = new HashSet<String>();
    }

    /** One request: its fields, cookies and uploaded files, and the token the reply sets. */
    private static class Call {
        String from;
        Map<String, String> fields;
        String q;
        String t;
        Map<String, String> files;
        String[] setToken;
    }

    AccountApi(Map<String, String[]> clients) {
        mClients = clients;
    }

    synchronized String lastSms(String mobile) {
        return mSmsOutbox.get(mobile);
    }

    synchronized Response serve(IHTTPSession session) {
        Call call = new Call();
        call.files = new HashMap<String, String>();
        try {
            session.parseBody(call.files);
            call.from = param(session, "from");
            String[] keys = call.from == null ? null : mClients.get(call.from);
            if (keys == null) {
                return text(null, error(1002, "unknown client"), call);
            }
            String form = DesUtil.decryptDES(param(session, "data"), keys[1]);
            if (form == null || form.isEmpty()) {
                JSONObject jo = new JSONObject().put("errno", "1021001").put("errmsg", "RSA解密错误");
                return text(keys[1], jo, call);
            }
            List<String[]> pairs = parseForm(form);
            if (!signed(pairs, keys[0])) {
                return text(keys[1], error(1002, "bad sig"), call);
            }
            call.fields = new HashMap<String, String>();
            for (String[] pair : pairs) {
                if (!call.fields.containsKey(pair[0])) {
                    call.fields.put(pair[0], pair[1]);
                }
            }
            call.q = session.getCookies().read("Q");
            call.t = session.getCookies().read("T");
            String method = call.fields.get("method");
            if ("UserIntf.getCaptcha".equals(method)) {
                return captcha();
            }
            return text(keys[1], dispatch(method, call), call);
        } catch (Exception e) {
            return StubServer.reply("text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject dispatch(String method, Call c) throws Exception {
        if ("UserIntf.login".equals(method)) {
            return login(c);
        } else if ("UserIntf.regEmail".equals(method)) {
            return regEmail(c);
        } else if ("UserIntf.sendSmsCode".equals(method)) {
            return sendSmsCode(c);
        } else if ("UserIntf.regMobile".equals(method)) {
            return regMobile(c);
        } else if ("UserIntf.modifyPwd".equals(method)) {
            return modifyPwd(c);
        } else if ("UserIntf.sendActiveEmail".equals(method)) {
            User u = mUsers.get(c.fields.get("account"));
            return u == null || u.email == null ? error(1103, "no such account") : ok();
        } else if ("UserIntf.csAuth".equals(method)) {
            return csAuth(c);
        }
        // the rest act for the user the Q/T cookies name
        User u = mTokens.get(c.q + " " + c.t);
        if (u == null) {
            return error(1042, "Q/T invalid");
        }
        if ("UserIntf.getUserInfo".equals(method)) {
            c.setToken = new String[] {c.q, c.t};
            return ok().put("data", userJson(u, c.setToken));
        } else if ("UserIntf.modifyNickname".equals(method)) {
            u.nickname = field(c, "nickname");
            return ok();
        } else if ("UserIntf.modifyUserHeadShot".equals(method)) {
            String file = c.files.get("head_shot");
            if (file == null || Files.size(Paths.get(file)) == 0) {
                return error(1003, "no head_shot");
            }
            u.headPic = "http://" + StubServer.HOST + "/head/" + u.qid + "_"
                    + field(c, "head_type") + ".png";
            c.setToken = new String[] {c.q, c.t};
            return ok().put("head_shot", u.headPic);
        } else if ("CommonAccount.getSecurityInfo".equals(method)) {
            return ok().put("secmobile", u.mobile != null ? u.mobile : "");
        } else if ("CommonAccount.checkAccountPwd".equals(method)) {
            return u.password.equals(c.fields.get("password")) ? ok()
                    : error(1101, "wrong password");
        }
        return error(1001, "unknown method " + method);
    }

    private JSONObject login(Call c) throws JSONException {
        User u = mUsers.get(field(c, "account"));
        if (u != null && u.failures >= NEED_CAPTCHA_AFTER && !"1".equals(c.fields.get("ignore_captcha"))) {
            if (c.fields.get("sc") == null) {
                return error(5010, "need captcha");
            }
            if (!captchaRight(c)) {
                return error(5011, "wrong captcha");
            }
        }
        if (u == null || !u.password.equals(c.fields.get("password"))) {
            if (u != null) {
                u.failures++;
            }
            return error(1101, "wrong account or password");
        }
        u.failures = 0;
        if (!u.active) {
            JSONObject detail = new JSONObject().put("loginEmail", u.email)
                    .put("mailHostUrl", mailHost(u.email));
            return error(20000, "e-mail not activated").put("errDetail", detail);
        }
        if (u.mobile != null && !u.clients.contains(c.from)) {
            return error(155000, "dynamic password needed");
        }
        c.setToken = issue(u);
        return ok().put("user", userJson(u, c.setToken));
    }

    private JSONObject regEmail(Call c) throws JSONException {
        String email = field(c, "email");
        if (email.isEmpty() || field(c, "password").isEmpty()) {
            return error(1003, "email and password needed");
        }
        if (c.fields.get("sc") != null && !captchaRight(c)) {
            return error(5011, "wrong captcha");
        }
        if (mUsers.containsKey(email)) {
            return error(1102, "account exists");
        }
        User u = newUser(c);
        u.email = email;
        mUsers.put(email, u);
        if ("1".equals(c.fields.get("active"))) {
            u.active = false;
            return ok().put("mailHostUrl", mailHost(email));
        }
        c.setToken = issue(u);
        return ok().put("data", userJson(u, c.setToken));
    }

    private JSONObject sendSmsCode(Call c) throws JSONException {
        String mobile = field(c, "mobile");
        if (mobile.isEmpty()) {
            return error(1003, "mobile needed");
        }
        if (mUsers.containsKey(mobile)) {
            return error(1102, "account exists");
        }
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mSmsCodes.put(mobile, code);
        mSmsOutbox.put(mobile, "注册验证码：" + code);
        return ok();
    }

    private JSONObject regMobile(Call c) throws JSONException {
        String mobile = field(c, "mobile");
        String code = mSmsCodes.get(mobile);
        if (code == null || !code.equals(c.fields.get("sms_code"))) {
            return error(1104, "wrong sms code");
        }
        if (mUsers.containsKey(mobile)) {
            return error(1102, "account exists");
        }
        mSmsCodes.remove(mobile);
        User u = newUser(c);
        u.mobile = mobile;
        mUsers.put(mobile, u);
        c.setToken = issue(u);
        return ok().put("data", userJson(u, c.setToken));
    }

    private JSONObject modifyPwd(Call c) throws JSONException {
        User u = mUsers.get(field(c, "account"));
        if (u == null || !u.password.equals(c.fields.get("password"))) {
            return error(1101, "wrong account or password");
        }
        u.password = field(c, "new_password");
        for (Iterator<User> it = mTokens.values().iterator(); it.hasNext();) {
            if (it.next() == u) {
                it.remove();
            }
        }
        c.setToken = issue(u);
        return ok();
    }

    private JSONObject csAuth(Call c) throws JSONException {
        JSONArray apps = new JSONArray(field(c, "apps"));
        JSONObject data = new JSONObject();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            JSONObject result = new JSONObject().put("id", app.optInt("id"))
                    .put("flags", app.optString("sig").isEmpty() ? 0 : 1 | 2 | 4 | 8)
                    .put("values", 0).put("body", "");
            data.put(app.optString("pkg"), result);
        }
        return ok().put("data", data);
    }

    private User newUser(Call c) {
        User u = new User();
        u.qid = String.valueOf(mNextQid++);
        u.password = field(c, "password");
        u.clients.add(c.from);
        return u;
    }

    private String[] issue(User u) {
        String[] token = {hex(), hex()};
        mTokens.put(token[0] + " " + token[1], u);
        return token;
    }

    private boolean captchaRight(Call c) {
        String code = mCaptchas.remove(field(c, "sc"));
        return code != null && code.equals(c.fields.get("uc"));
    }

    private JSONObject userJson(User u, String[] token) throws JSONException {
        JSONObject secmobile = new JSONObject().put("zone", u.mobile != null ? "+86" : "")
                .put("number", u.mobile != null ? u.mobile : "");
        return new JSONObject().put("qid", u.qid)
                .put("username", u.email != null ? u.email : u.mobile)
                .put("loginemail", u.email != null ? u.email : "")
                .put("nickname", u.nickname).put("head_pic", u.headPic)
                .put("head_flag", u.headPic.isEmpty() ? 0 : 1).put("secemail", "")
                .put("secmobile", secmobile).put("q", token[0]).put("t", token[1]);
    }

    /** A captcha of four digits, drawn as a PNG from a 3x5 pixel font. */
    private Response captcha() throws IOException {
        int[] font = {075557, 022222, 071747, 071717, 055711, 074717, 074757, 071111, 075757, 075717};
        String code = String.format("%04d", mRandom.nextInt(10000));
        String sc = hex();
        mCaptchas.put(sc, code);
        BufferedImage img = new BufferedImage(72, 28, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 72; x++) {
            for (int y = 0; y < 28; y++) {
                img.setRGB(x, y, 0xffffff);
            }
        }
        for (int i = 0; i < 4; i++) {
            int bits = font[code.charAt(i) - '0'];
            for (int p = 0; p < 15; p++) {
                if ((bits >> (14 - p) & 1) != 0) {
                    int x0 = 4 + i * 17 + p % 3 * 4;
                    int y0 = 4 + p / 3 * 4;
                    for (int d = 0; d < 16; d++) {
                        img.setRGB(x0 + d % 4, y0 + d / 4, 0);
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        Response r = StubServer.reply("image/png", png.toByteArray());
        r.addHeader("sc", sc);
        return r;
    }

    private Response text(String cryptKey, JSONObject jo, Call c) {
        String json = jo.toString();
        String body = cryptKey != null ? DesUtil.encryptDES(json, cryptKey) : json;
        Response r = StubServer.reply("text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        r.addHeader("errno", jo.optString("errno"));
        if (c.setToken != null) {
            r.addHeader("set-cookie", "Q=" + c.setToken[0] + "\nT=" + c.setToken[1]);
        }
        return r;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("errno", 0).put("errmsg", "");
    }

    private static JSONObject error(int errno, String errmsg) throws JSONException {
        return new JSONObject().put("errno", errno).put("errmsg", errmsg);
    }

    private static String mailHost(String email) {
        return "http://mail." + email.substring(email.indexOf('@') + 1);
    }

    private static String field(Call c, String name) {
        String value = c.fields.get(name);
        return value != null ? value : "";
    }

    private static String param(IHTTPSession session, String name) {
        List<String> values = session.getParameters().get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private String hex() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** "k=v&k" as URLEncodedUtils.format writes it (a null value has no '='; it signs as ""). */
    private static List<String[]> parseForm(String form) throws UnsupportedEncodingException {
        List<String[]> pairs = new ArrayList<String[]>();
        for (String part : form.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String name = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            pairs.add(new String[] {URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8")});
        }
        return pairs;
    }

    /** sig = MD5 of every other field, sorted by name then value, as "k=v&..." + sign key. */
    private static boolean signed(List<String[]> pairs, String signKey) {
        String sig = null;
        List<String[]> rest = new ArrayList<String[]>();
        for (String[] pair : pairs) {
            if ("sig".equals(pair[0])) {
                sig = pair[1];
            } else {
                rest.add(pair);
            }
        }
        Collections.sort(rest, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                int c = a[0].compareTo(b[0]);
                return c != 0 ? c : a[1].compareTo(b[1]);
            }
        });
        StringBuilder sb = new StringBuilder();
        for (String[] pair : rest) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(pair[0]).append('=').append(pair[1]);
        }
        return MD5Util.getMD5code(sb.toString() + signKey).equals(sig);
    }
}
