/*
 * Sends an HTTP or HTTPS POST whose body is the request string zipped to bytes, then unzips the
 * reply into text and hands it to parse(). execute() zips first and returns early with
 * Rcode.ZIP_FAILURE if zipping yields null; otherwise it resets, picks transporter.httpspost or
 * transporter.post from the isHttps flag and lets the listener set rcode. In the listener a code
 * of 0 with a body stores the raw bytes and the unzipped text, and a null unzip result turns rcode
 * into Rcode.UNZIP_FAILURE. A false return from the transporter sets Rcode.HTTP_FAILURE.
 */
package com.zalrelor.uac.android.common.http;

import android.net.Uri;
import android.text.TextUtils;

import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.util.LOG;

import java.util.HashMap;
import java.util.Map;

public class PostAgent extends HTTPAgent {
    private static final String TAG = "PostAgent";
    /**
     * Request text that execute() zips into the POST body; null or empty sends a null body.
     */
    private String reqb = null;
    /**
     * Chooses httpspost over post; it stays false unless the four-argument constructor sets it.
     */
    private boolean isHttps = false ;

    public PostAgent(Uri uri, String[] hosts, String reqb) {
        super(uri, hosts);
        this.reqb = reqb;
    }
    
    public PostAgent(Uri uri, String[] hosts, String reqb,boolean ishttps) {
        super(uri, hosts);
        this.reqb = reqb;
        this.isHttps = ishttps;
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
       
        // zip the reqb if not empty
        byte[] reqbyte = null;
        // A null or empty reqb skips zipping and leaves reqbyte null, so the request goes out
        // without a body instead of failing.
        if (false == TextUtils.isEmpty(reqb)) {
            reqbyte = zip(reqb);
            if(null == reqbyte){
                LOG.e(TAG, "[reqb:" + reqb + "] zip failed");
                // zip failed
                rcode = Rcode.ZIP_FAILURE;
                // Returns before reset() and before any send, so the transporter is never called
                // for this request.
                return;
            }
        }

        // reset before send
        reset();

        // final send
        final String url = this.uri.toString();
        boolean ok = false;
        // Both branches pass an identical listener; only the transporter method and the log label
        // differ.
        if(isHttps == true){
            ok = transporter.httpspost(this.hosts, this.uri.toString(), headers,
                    reqbyte, new HTTPTransporter.OnRequestListener() {

                @Override
                public void onRequest(int rcode, byte[] responseBuf) {
                    PostAgent.this.rcode = rcode;
                    if (0 == PostAgent.this.rcode
                            && null != responseBuf) {
                        /**
                         * determine the rcode by the unzip result
                         * 1. if unzip success, the rcode is 0
                         * 2. else if unzip failed, the rcode is 4008
                         */

                        PostAgent.this.responseByte = responseBuf;
                        PostAgent.this.response = unzip(responseBuf);
                        if(null != PostAgent.this.response){
                            LOG.d(TAG, "[url:" + url + "] https(post) body:\n"
                                    + PostAgent.this.response);
                            // parse() is reached only after unzip succeeded; on unzip failure
                            // responseByte still holds the raw bytes but parse() is skipped.
                            parse(response);
                        } else {
                            LOG.e(TAG, "[url:" + url
                                    + "] https(post) unzip body failed");
                            // unzip failed, e.g. data may be error.
                            PostAgent.this.rcode = Rcode.UNZIP_FAILURE;
                        }

                    }
                }

            });
        }
        else {
            ok = transporter.post(this.hosts, this.uri.toString(), headers,
                    reqbyte, new HTTPTransporter.OnRequestListener() {

                @Override
                public void onRequest(int rcode, byte[] responseBuf) {
                    PostAgent.this.rcode = rcode;
                    if (0 == PostAgent.this.rcode
                            && null != responseBuf) {
                        /**
                         * determine the rcode by the unzip result
                         * 1. if unzip success, the rcode is 0
                         * 2. else if unzip failed, the rcode is 4008
                         */

                        PostAgent.this.responseByte = responseBuf;
                        PostAgent.this.response = unzip(responseBuf);
                        if(null != PostAgent.this.response){
                            LOG.d(TAG, "[url:" + url + "] http(post) body:\n"
                                    + PostAgent.this.response);
                            // Same flow as the HTTPS branch: store raw bytes, unzip, then parse()
                            // only on a non-null result.
                            parse(response);
                        } else {
                            LOG.e(TAG, "[url:" + url
                                    + "] http(post) unzip body failed");
                            // unzip failed, e.g. data may be error.
                            PostAgent.this.rcode = Rcode.UNZIP_FAILURE;
                        }

                    }
                }

            });
        }

        // Checked after post returns, so a failed send overwrites any code the listener set with
        // HTTP_FAILURE.
        if (ok == false) {
            // request failed
            this.rcode = Rcode.HTTP_FAILURE;
        }
    }
}
