/*
 * Tests PostAgent's handling of a request body and of replies without any network. zip and
 * ZipUtils.inflater must round-trip the JSON built by HTTPAgent.Builder, and unzip followed by
 * parse must read a reply deflated by ZipUtils. parse sets the state that ok, getRcode, getString
 * and getBundles read, and each later parse replaces it, so one agent serves every reply here.
 */
package com.zalrelor.uac.android.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.zalrelor.uac.android.common.util.ZipUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostAgentTest {

    /** the server's side: inflate the request, deflate the reply */
    private static byte[] reply(String json) {
        return ZipUtils.deflater(json);
    }

    @Test
    public void requestAndReplyRoundTripThroughZipAndParse() {
        String reqb = new HTTPAgent.Builder().put("username", "a").put("password", "x").buildJSON();
        PostAgent agent = new PostAgent(Uri.parse("/uac/m/login"), new String[] { "127.0.0.1" }, reqb);
        // zip's output inflates back to exactly the request JSON.
        assertEquals(reqb, ZipUtils.inflater(agent.zip(reqb)));

        // a server error code becomes rcode, and the body stays readable
        agent.parse(agent.unzip(reply("{\"error\":7004,\"message\":\"unbound\",\"tuid\":\"t1\"}")));
        assertFalse(agent.ok());
        assertEquals(7004, agent.getRcode());
        assertEquals("t1", agent.getString("tuid"));

        agent.parse(agent.unzip(reply("{\"error\":0,\"uid\":\"u1\",\"list\":[{\"id\":\"d1\"}]}")));
        assertTrue(agent.ok());
        assertEquals("u1", agent.getString("uid"));
        // A key missing from the reply reads as null.
        assertNull(agent.getString("rtkt"));
        // The list array becomes bundles, one for each object, in array order.
        assertEquals("d1", agent.getBundles().get(0).getString("id"));

        // no JSON, or no result code, is no success
        agent.parse("<html>");
        // 4001 for text that isn't JSON and 4013 for JSON with no error field. These codes are set
        // by the agent, not taken from the reply.
        assertEquals(4001, agent.getRcode());
        agent.parse("{\"uid\":\"u1\"}");
        assertEquals(4013, agent.getRcode());
    }
}
