/*
 * Fetches a resource by HTTP GET through HTTPTransporter and keeps the raw response bytes on the
 * agent, without the unzip and parse steps that PostAgent applies. execute() builds fixed headers,
 * calls reset() and then hands the request to the transporter with a listener. The listener copies
 * the transport's result code into the inherited rcode field and keeps the body only when that
 * code is 0 and a buffer arrived. A false return from get() sets rcode to Rcode.HTTP_FAILURE.
 */
package com.zalrelor.uac.android.common.http;

import android.net.Uri;

import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.util.LOG;

import java.util.HashMap;
import java.util.Map;

public class ImageAgent extends HTTPAgent{
    private static final String TAG = "GetAgent";
    public ImageAgent(Uri uri, String[] hosts) {
        super(uri, hosts);
    }

	@Override
	public void execute() {
		// send to http transporter to handle
        final HTTPTransporter transporter = HTTPTransporter.createTransporter();

        // set http header
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Encoding", "gzip");
        headers.put("Content-Type", "application/octet-stream");
        headers.put("Charset", "UTF-8");

        // reset before send
        reset();

        // final send
        final String url = this.uri.toString();
        boolean ok = transporter.get(this.hosts, this.uri.toString(),headers,
                new HTTPTransporter.OnRequestListener() {

            @Override
            public void onRequest(int rcode, byte[] responseBuf) {
                // The transport's code is stored first, so any non-zero code stays as the final
                // result and the body is ignored.
                ImageAgent.this.rcode = rcode;
                if (0 == ImageAgent.this.rcode
                        && null != responseBuf) {
                    // The bytes are kept as delivered; nothing here decodes or unzips them.
                    ImageAgent.this.responseByte = responseBuf;
                    if(null != ImageAgent.this.responseByte){
                        LOG.d(TAG, "[url:" + url + "] http(get) body:\n"
                                + ImageAgent.this.responseByte);
                    } else {
                        LOG.e(TAG, "[url:" + url
                                + "] http(get) unzip body failed");
                        ImageAgent.this.rcode = Rcode.UNZIP_FAILURE;
                    }

                }
            }

        });

        // Checked after get() returns, so a failed send overwrites any code the listener set with
        // HTTP_FAILURE.
        if (ok == false) {
            // request failed
            this.rcode = Rcode.HTTP_FAILURE;
        }
	}

}
