package stubs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

/**
 * A local stand-in for the sign-in services the SDK talks to, for local runs and tests; it is no
 * rebuild of them. One small HTTP server on 127.0.0.1 port 80 (the SDK's http clients use port
 * 80), dispatching on the path:
 * <ul>
 * <li>{@code /api/}: the account web API of 003_api's UserCenterXxx helpers (see AccountApi).</li>
 * <li>{@code /uac/}, {@code /api/score/}, {@code /rest/}: the web service of 001_com's WsApi,
 * CoolScoreInfo and CoolUserInfo (see WebService; webService() seeds it).</li>
 * </ul>
 * It knows the callers by their {@code from} and keys: FROM / SIGN_KEY / CRYPT_KEY from the start,
 * others through addClient. Header names go out in the case they are given (lower case where the
 * code reads them so).
 * <p>
 * Start: {@code new StubServer().start()} and {@code stop()} from a test, or main.
 */
public class StubServer extends NanoHTTPD {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 80;

    /** the caller the stand-in knows from the start; the crypt key has the 8 bytes DES takes */
    public static final String FROM = "mpc_local";
    public static final String SIGN_KEY = "local-sign-key";
    public static final String CRYPT_KEY = "lc8key01";

    /** from -> {sign key, crypt key} */
    private final Map<String, String[]> mClients = new ConcurrentHashMap<String, String[]>();
    private final AccountApi mAccountApi = new AccountApi(mClients);
    private final WebService mWebService = new WebService();

    public StubServer() {
        super(HOST, PORT);
        addClient(FROM, SIGN_KEY, CRYPT_KEY);
    }

    public void addClient(String from, String signKey, String cryptKey) {
        mClients.put(from, new String[] {signKey, cryptKey});
    }

    /**
     * @return the text of the last SMS the stand-in "sent" to the number, or null
     */
    public String lastSms(String mobile) {
        return mAccountApi.lastSms(mobile);
    }

    public WebService webService() {
        return mWebService;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        if (path.startsWith("/uac/") || path.startsWith("/api/score/") || path.startsWith("/rest/")) {
            return mWebService.serve(session);
        }
        if (path.startsWith("/api/")) {
            return mAccountApi.serve(session);
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no such path");
    }

    /**
     * A 200 reply. NanoHTTPD keeps one value per header name, so several set-cookie values are
     * given joined by '\n' and printed here one header each.
     */
    static Response reply(String mime, byte[] body) {
        return new Response(Response.Status.OK, mime, new ByteArrayInputStream(body), body.length) {
            @Override
            protected void printHeader(PrintWriter pw, String key, String value) {
                for (String one : value.split("\n")) {
                    super.printHeader(pw, key, one);
                }
            }
        };
    }

    public static void main(String[] args) throws IOException {
        new StubServer().start(SOCKET_READ_TIMEOUT, false);
        System.out.println("stand-in listening on http://" + HOST + ":" + PORT
                + "/ (account API at /api/; from=" + FROM + ", sign key=" + SIGN_KEY
                + ", crypt key=" + CRYPT_KEY + ")");
    }
}
