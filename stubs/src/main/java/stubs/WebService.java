package stubs;

import com.qihoo360.accounts.base.utils.MD5Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.json.JSONException;
import org.json.JSONObject;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * A stand-in for the web service that 001_com's BasicWsApi/WsApi (through RequestBuilder and
 * PostAgent), CoolScoreInfo and CoolUserInfo call, for local runs and tests; it is no rebuild of
 * it. It follows the wire written at the top of RequestBuilder: POST /uac/m/&lt;name&gt;, the body
 * one zlib-deflated JSON object; the reply a zlib-deflated JSON object with "error" (0 = ok) and
 * "message" and the data at the top level. CoolScoreInfo posts the same way to /api/score/...
 * and CoolUserInfo to /uac/api/user/..., both naming the user by openId and accessToken. No answer
 * is canned: users, apps, tickets and tokens live in memory and the requests fill them.
 * <ul>
 * <li>Users: quick_register creates one (a generated account and password), or a test adds one
 * with addUser. login checks the MD5 of the password and issues uid and rtkt; login4app(uid,
 * rtkt, appId) issues a tkt for a known app, which check_tkt accepts until logout4app. An rtkt or
 * tkt the stand-in never issued (or ended) gives 1042 (Rcode.SESSION_ABSENT, a relogin code).</li>
 * <li>Apps: APP_ID is known from the start, others through addApp; an unknown one gives 2008.</li>
 * <li>Consent: check_authorized answers 2028 (API_UNAUTHORIZED, which sends QikuAuth to the
 * consent screen) until the user granted the app that scope. The grant is the request the consent
 * screen sends once the user allowed: get_token_implicit or get_auth_code with a valid tkt
 * records it, and check_authorized answers 0 from then on.</li>
 * <li>get_token_implicit issues openid (the uid), access_token, refresh_token and expires_in (the
 * lifetime in milliseconds, which the client keeps as expireTimeMillis); check_token and the
 * /api/score/ and /uac/api/user/ calls accept that token (2013 for one never issued, 2014 once
 * expired). qihoo/get_token answers with the user's bound 360 id (User.tuid) and fresh 360
 * tokens, 7019 when the user has none.</li>
 * <li>User info: nickname, phone, email, headimage and any item the change calls set; the basic
 * info is those four, the detail info all. Scores are User.totalScore / exchangedScore (set by a
 * test), exchangable = total - exchanged, at EXCHANGE_RATE.</li>
 * <li>forward_phone_get_activate_code puts a code in the SMS outbox (lastSms); forward_phone with
 * that code moves the user to the phone as account, with the new password.</li>
 * <li>Avatars: POST /rest/2.0/upload/headimg?access_token=&lt;tkt&gt;&amp;uid=.. stores the bytes and
 * answers plain {"code":200,"detail":"&lt;url&gt;"}; GET of that url gives them back.</li>
 * </ul>
 * Start: through StubServer, whose webService() reaches this for addUser / addApp / lastSms.
 */
public class WebService {

    /** the app the stand-in knows from the start */
    public static final String APP_ID = "1000000001";
    public static final String APP_NAME = "Local app";
    /** score points per unit of exchange */
    public static final int EXCHANGE_RATE = 100;
    /** lifetime of an access token */
    public static final long TOKEN_MILLIS = 30L * 24 * 3600 * 1000;

    private static final String AVATAR_PATH = "/uac/headimg/";

    /** A user; a test may set tuid and the scores before its calls. */
    public static class User {
        public final String uid;
        String account;
        String password;
        /** nickname, phone, email, headimage and the other items */
        final Map<String, String> info = new HashMap<String, String>();
        public volatile String tuid;
        public volatile int totalScore;
        public volatile int exchangedScore;

        User(String uid) {
            this.uid = uid;
        }
    }

    private static class Ticket {
        User user;
        String appId;
    }

    private static class Token {
        User user;
        String appId;
        long expiresAt;
    }

    private int mNextUid = 10000001;
    private final Map<String, User> mByUid = new HashMap<String, User>();
    private final Map<String, User> mByAccount = new HashMap<String, User>();
    private final Map<String, String> mApps = new HashMap<String, String>();
    /** rtkt -> user; tkt -> ticket; access token -> token */
    private final Map<String, User> mRtkts = new HashMap<String, User>();
    private final Map<String, Ticket> mTkts = new HashMap<String, Ticket>();
    private final Map<String, Token> mTokens = new HashMap<String, Token>();
    /** "uid appId scope" the user granted */
    private final Set<String> mGrants = new HashSet<String>();
    /** phone -> pending code; phone -> text of the last SMS sent */
    private final Map<String, String> mSmsCodes = new HashMap<String, String>();
    private final Map<String, String> mSmsOutbox = new HashMap<String, String>();
    /** avatar file name -> bytes */
    private final Map<String, byte[]> mAvatars = new HashMap<String, byte[]>();

    public WebService() {
        mApps.put(APP_ID, APP_NAME);
    }

    public synchronized User addUser(String account, String password) {
        User u = new User(String.valueOf(mNextUid++));
        u.account = account;
        u.password = MD5Util.getMD5code(password);
        mByUid.put(u.uid, u);
        mByAccount.put(account, u);
        return u;
    }

    public synchronized void addApp(String appId, String appName) {
        mApps.put(appId, appName);
    }

    /**
     * @return the text of the last SMS the stand-in "sent" to the phone, or null
     */
    public synchronized String lastSms(String phone) {
        return mSmsOutbox.get(phone);
    }

    synchronized Response serve(IHTTPSession session) {
        String path = session.getUri();
        try {
            byte[] body = readBody(session);
            if (path.startsWith(AVATAR_PATH) && NanoHTTPD.Method.GET == session.getMethod()) {
                byte[] image = mAvatars.get(path.substring(AVATAR_PATH.length()));
                return image == null ? notFound() : bytes("image/jpeg", image);
            }
            if ("/rest/2.0/upload/headimg".equals(path)) {
                return upload(session, body);
            }
            JSONObject in = body.length == 0 ? new JSONObject() : new JSONObject(inflate(body));
            JSONObject out = dispatch(path, in);
            return out == null ? notFound() : bytes("application/octet-stream", deflate(out.toString()));
        } catch (Exception e) {
            try {
                return bytes("application/octet-stream", deflate(error(4, String.valueOf(e)).toString()));
            } catch (JSONException je) {
                return notFound();
            }
        }
    }

    private JSONObject dispatch(String path, JSONObject in) throws JSONException {
        if (path.startsWith("/api/score/")) {
            return score(path.substring("/api/score/".length()), in, true);
        } else if (path.startsWith("/uac/api/user/")) {
            return userByToken(path.substring("/uac/api/user/".length()), in);
        } else if (!path.startsWith("/uac/m/")) {
            return null;
        }
        String name = path.substring("/uac/m/".length());
        if ("login".equals(name)) {
            return login(in);
        } else if ("quick_register".equals(name)) {
            return quickRegister();
        } else if ("login4app".equals(name)) {
            return login4app(in);
        } else if ("check_password".equals(name)) {
            return checkPassword(in);
        } else if ("check_token".equals(name)) {
            Object t = token(in);
            return t instanceof Token ? ok() : (JSONObject) t;
        } else if ("check_authorized".equals(name)) {
            return checkAuthorized(in);
        } else if ("get_app_info".equals(name)) {
            String appName = mApps.get(in.optString("appId"));
            return appName == null ? error(2008, "no such app")
                    : ok().put("appId", in.optString("appId")).put("appname", appName);
        } else if ("forward_phone_get_activate_code".equals(name)) {
            return forwardPhoneGetActivateCode(in);
        } else if ("forward_phone".equals(name)) {
            return forwardPhone(in);
        } else if (name.startsWith("score/")) {
            return score(name.substring("score/".length()), in, false);
        }
        // the rest act for the user of a ticket
        Object t = ticket(in);
        if (!(t instanceof Ticket)) {
            return (JSONObject) t;
        }
        Ticket ticket = (Ticket) t;
        User u = ticket.user;
        if ("check_tkt".equals(name)) {
            return ok();
        } else if ("logout4app".equals(name)) {
            mTkts.remove(in.optString("tkt"));
            return ok();
        } else if ("get_token_implicit".equals(name)) {
            grant(ticket, in);
            Token token = new Token();
            token.user = u;
            token.appId = ticket.appId;
            token.expiresAt = System.currentTimeMillis() + TOKEN_MILLIS;
            String accessToken = hex();
            mTokens.put(accessToken, token);
            return ok().put("openid", u.uid).put("access_token", accessToken)
                    .put("refresh_token", hex()).put("expires_in", String.valueOf(TOKEN_MILLIS));
        } else if ("get_auth_code".equals(name)) {
            grant(ticket, in);
            return ok().put("code", hex());
        } else if ("qihoo/get_token".equals(name)) {
            if (u.tuid == null) {
                return error(7019, "no 360 account bound");
            }
            return ok().put("rtnmsg", "ok").put("tuid", u.tuid).put("taccesstoken", hex())
                    .put("tcookie", hex()).put("qcookie", hex());
        } else if ("get_basic_user_info".equals(name)) {
            return userJson(u, false);
        } else if ("get_detail_user_info".equals(name)) {
            return userJson(u, true);
        } else if ("change_nickname".equals(name)) {
            return change(u, "nickname", in.optString("nickname"));
        } else if ("update_user_item".equals(name)) {
            return change(u, in.optString("userinfo_key"), in.optString("userinfo_value"));
        } else if ("update_head_image".equals(name)) {
            return change(u, in.optString("change_key"), in.optString("change_value"));
        }
        return null;
    }

    private JSONObject login(JSONObject in) throws JSONException {
        User u = mByAccount.get(in.optString("username"));
        if (u == null) {
            return error(1012, "no such user");
        }
        if (!u.password.equals(in.optString("password"))) {
            return error(1013, "wrong password");
        }
        String rtkt = hex();
        mRtkts.put(rtkt, u);
        return ok().put("uid", u.uid).put("rtkt", rtkt);
    }

    private JSONObject quickRegister() throws JSONException {
        String account = "u" + mNextUid;
        String password = hex().substring(0, 8);
        User u = addUser(account, password);
        u.info.put("nickname", account);
        return ok().put("accountid", u.uid).put("account", account).put("pwd", password)
                .put("nickname", account);
    }

    private JSONObject login4app(JSONObject in) throws JSONException {
        User u = mRtkts.get(in.optString("rtkt"));
        if (u == null || !u.uid.equals(in.optString("uid"))) {
            return error(1042, "no such rtkt");
        }
        String appId = in.optString("appId");
        if (!mApps.containsKey(appId)) {
            return error(2008, "no such app");
        }
        Ticket ticket = new Ticket();
        ticket.user = u;
        ticket.appId = appId;
        String tkt = hex();
        mTkts.put(tkt, ticket);
        return ok().put("tkt", tkt);
    }

    private JSONObject checkPassword(JSONObject in) throws JSONException {
        User u = mByUid.get(in.optString("uid"));
        if (u == null || (in.has("username") && !u.account.equals(in.optString("username")))) {
            return error(1012, "no such user");
        }
        return u.password.equals(in.optString("password")) ? ok() : error(1013, "wrong password");
    }

    private JSONObject checkAuthorized(JSONObject in) throws JSONException {
        String uid = in.optString("uid");
        String appId = in.optString("appId");
        if (!mByUid.containsKey(uid)) {
            return error(1012, "no such user");
        }
        if (!mApps.containsKey(appId)) {
            return error(2008, "no such app");
        }
        if (!mGrants.contains(uid + " " + appId + " " + in.optString("scope"))) {
            return error(2028, "the user has not granted the app this scope");
        }
        return ok();
    }

    private void grant(Ticket ticket, JSONObject in) {
        mGrants.add(ticket.user.uid + " " + ticket.appId + " " + in.optString("scope"));
    }

    private JSONObject forwardPhoneGetActivateCode(JSONObject in) throws JSONException {
        String phone = in.optString("phone");
        if (phone.isEmpty()) {
            return error(1000, "phone needed");
        }
        if (mByAccount.containsKey(phone)) {
            return error(1002, "phone registered");
        }
        String code = String.format("%06d", (int) (Math.random() * 1000000));
        mSmsCodes.put(phone, code);
        mSmsOutbox.put(phone, "activate code: " + code);
        return ok();
    }

    private JSONObject forwardPhone(JSONObject in) throws JSONException {
        String phone = in.optString("phone");
        String code = mSmsCodes.get(phone);
        if (code == null || !code.equals(in.optString("activateCode"))) {
            return error(1005, "wrong activate code");
        }
        User u;
        if (in.has("tkt")) {
            Object t = ticket(in);
            if (!(t instanceof Ticket)) {
                return (JSONObject) t;
            }
            u = ((Ticket) t).user;
        } else {
            u = mByUid.get(in.optString("uid"));
        }
        if (u == null || (in.has("username") && !u.account.equals(in.optString("username")))) {
            return error(1012, "no such user");
        }
        if (mByAccount.containsKey(phone)) {
            return error(1002, "phone registered");
        }
        mSmsCodes.remove(phone);
        mByAccount.remove(u.account);
        u.account = phone;
        mByAccount.put(phone, u);
        u.info.put("phone", phone);
        u.password = in.optString("password");
        return ok();
    }

    /** total, detail or rate, for the user of a token (byToken) or of a ticket */
    private JSONObject score(String name, JSONObject in, boolean byToken) throws JSONException {
        Object who = byToken ? token(in) : ticket(in);
        User u;
        if (who instanceof Token) {
            u = ((Token) who).user;
        } else if (who instanceof Ticket) {
            u = ((Ticket) who).user;
        } else {
            return (JSONObject) who;
        }
        if ("get_total_score".equals(name)) {
            return ok().put("total_score", u.totalScore);
        } else if ("get_detail_score_info".equals(name)) {
            return ok().put("total_score", u.totalScore).put("exchanged_score", u.exchangedScore)
                    .put("exchangable_score", u.totalScore - u.exchangedScore);
        } else if ("get_exchange_rate".equals(name)) {
            return ok().put("exchange_rate", EXCHANGE_RATE);
        }
        return null;
    }

    private JSONObject userByToken(String name, JSONObject in) throws JSONException {
        Object t = token(in);
        if (!(t instanceof Token)) {
            return (JSONObject) t;
        }
        User u = ((Token) t).user;
        if ("get_basic_user_info".equals(name)) {
            return userJson(u, false);
        } else if ("get_detail_user_info".equals(name)) {
            return userJson(u, true);
        } else if ("change_nickname_by_token".equals(name)) {
            return change(u, "nickname", in.optString("nickname"));
        } else if ("change_headimg_by_token".equals(name)) {
            return change(u, "headimage", in.optString("headimage"));
        } else if ("change_userinfo_by_token".equals(name)) {
            return change(u, in.optString("change_key"), in.optString("change_value"));
        }
        return null;
    }

    private JSONObject change(User u, String key, String value) throws JSONException {
        if (key.isEmpty()) {
            return error(4, "no item named");
        }
        if ("nickname".equals(key) && value.isEmpty()) {
            return error(1024, "empty nickname");
        }
        u.info.put(key, value);
        return userJson(u, false);
    }

    private JSONObject userJson(User u, boolean detail) throws JSONException {
        JSONObject jo = ok().put("uid", u.uid).put("username", u.account);
        for (String key : new String[] {"nickname", "phone", "email", "headimage"}) {
            jo.put(key, u.info.containsKey(key) ? u.info.get(key) : "");
        }
        if (detail) {
            for (Map.Entry<String, String> e : u.info.entrySet()) {
                jo.put(e.getKey(), e.getValue());
            }
        }
        return jo;
    }

    /** the ticket that uid, tkt and appId name, else the error reply */
    private Object ticket(JSONObject in) throws JSONException {
        Ticket ticket = mTkts.get(in.optString("tkt"));
        if (ticket == null || !ticket.user.uid.equals(in.optString("uid"))
                || !ticket.appId.equals(in.optString("appId"))) {
            return error(1042, "no such tkt");
        }
        if (in.has("username") && !ticket.user.account.equals(in.optString("username"))) {
            return error(1011, "account is not the ticket's");
        }
        return ticket;
    }

    /** the token that openId, accessToken and appId name, else the error reply */
    private Object token(JSONObject in) throws JSONException {
        Token token = mTokens.get(in.optString("accessToken"));
        if (token == null || !token.user.uid.equals(in.optString("openId"))
                || !token.appId.equals(in.optString("appId"))) {
            return error(2013, "no such access token");
        }
        if (System.currentTimeMillis() > token.expiresAt) {
            return error(2014, "access token expired");
        }
        return token;
    }

    private Response upload(IHTTPSession session, byte[] body) throws JSONException {
        JSONObject jo = new JSONObject();
        Ticket ticket = mTkts.get(param(session, "access_token"));
        if (ticket == null || !ticket.user.uid.equals(param(session, "uid"))) {
            jo.put("code", 401).put("detail", "no such tkt");
        } else if (body.length == 0) {
            jo.put("code", 400).put("detail", "no file");
        } else {
            String name = hex() + ".jpg";
            mAvatars.put(name, body);
            jo.put("code", 200).put("detail", "http://" + StubServer.HOST + AVATAR_PATH + name);
        }
        return bytes("application/octet-stream", jo.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("error", 0).put("message", "");
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("error", code).put("message", message);
    }

    private static Response bytes(String mime, byte[] body) {
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, mime,
                new ByteArrayInputStream(body), body.length);
    }

    private static Response notFound() {
        return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT,
                "no such path");
    }

    private static String param(IHTTPSession session, String name) {
        List<String> values = session.getParameters().get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static byte[] readBody(IHTTPSession session) throws IOException {
        String length = session.getHeaders().get("content-length");
        int n = length == null ? 0 : Integer.parseInt(length.trim());
        byte[] body = new byte[n];
        InputStream is = session.getInputStream();
        for (int off = 0; off < n;) {
            int r = is.read(body, off, n - off);
            if (r < 0) {
                throw new IOException("body ends early");
            }
            off += r;
        }
        return body;
    }

    private static String inflate(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                throw new DataFormatException("truncated body");
            }
            bos.write(buf, 0, n);
        }
        inflater.end();
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] deflate(String text) {
        Deflater deflater = new Deflater();
        deflater.setInput(text.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) {
            bos.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return bos.toByteArray();
    }

    private static String hex() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
