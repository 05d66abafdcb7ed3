/*
 * Performs a request through the subclass's IHttpRequest and returns the whole response body as
 * bytes. request installs an inner receiver, runs execute, and returns whatever that receiver
 * stored in the shared response field, which stays null if it never wrote.
 */
package com.qihoo360.accounts.api.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public abstract class BytesHttpRequest {

    private IHttpRequest httpService;
    private  byte[] response = null;

    public byte[] request() throws IOException, HttpRequestException {
        httpService = getHttpService();
        httpService.setReceiver(new BytesHttpResponseReceiver());
        httpService.execute();
        return response;
    }

    public abstract IHttpRequest getHttpService();

    private class BytesHttpResponseReceiver implements IHttpResponseReceiver {
        @Override
        public void onReceive(HttpEntity entity) throws IOException {
            InputStream is = entity.getContent();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int readLength = 0;
            try {
                // Copies in 1024-byte chunks until read returns -1; a 2500-byte body takes three
                // reads of 1024, 1024 and 452 bytes.
                while ((readLength = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, readLength);
                }
                BytesHttpRequest.this.response = bos.toByteArray();
            } catch (OutOfMemoryError e) {
            }
        }
    }
}
