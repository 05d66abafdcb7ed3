/*
 * Sends repeated requests for a path the StubServer doesn't serve, through each of
 * HTTPTransporter's post, get, download and uplaod. Every callback writes its code into rcode, and
 * the code is asserted straight after the call returns, so each of these calls delivers its
 * callback before it returns. Six rounds of four calls go past the pool size the test's comment
 * names.
 */
package com.zalrelor.uac.android.common.http;

import static org.junit.Assert.assertEquals;

import com.zalrelor.uac.android.common.util.ContextUtils;

import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HTTPTransporterTest {
    private static StubServer server;

    @BeforeClass
    public static void startStub() throws Exception {
        server = new StubServer();
        server.start();
    }

    @AfterClass
    public static void stopStub() {
        server.stop();
    }

    /** more error replies than the 5 pooled connections per route: each gives its connection back */
    @Test
    public void errorRepliesReleaseTheirConnections() {
        ContextUtils.setContext(RuntimeEnvironment.getApplication());
        HTTPTransporter transporter = HTTPTransporter.createTransporter();
        String[] hosts = { StubServer.HOST };
        String url = "http://" + StubServer.HOST + "/none";
        // A one-element array, so the lambdas can write the code the test reads back.
        final int[] rcode = new int[1];
        for (int i = 0; i < 6; i++) {
            transporter.post(hosts, "/none", new HashMap<String, String>(), null, (code, resb) -> rcode[0] = code);
            // post reports 3504 for the missing path, while get, download and uplaod report 3404;
            // the assertions pin these values.
            assertEquals(3504, rcode[0]);
            transporter.get(hosts, "/none", new HashMap<String, String>(), (code, resb) -> rcode[0] = code);
            assertEquals(3404, rcode[0]);
            // download and uplaod take a full URL rather than the host list and path.
            transporter.download(url, (code, resb) -> rcode[0] = code, null);
            assertEquals(3404, rcode[0]);
            transporter.uplaod(url, null, code -> rcode[0] = code, null);
            assertEquals(3404, rcode[0]);
        }
    }
}
