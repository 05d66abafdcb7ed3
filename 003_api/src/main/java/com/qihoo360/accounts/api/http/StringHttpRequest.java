/*
 * Decodes the byte response with the service's getEncoding charset; a null byte array gives an
 * empty string rather than null.
 */
package com.qihoo360.accounts.api.http;

import java.io.IOException;

public abstract class StringHttpRequest extends BytesHttpRequest {
	private static final String TAG = "ACCOUNT.StringHttpRequest";
	public String requestString() throws IOException, HttpRequestException {
        byte[] bytes = super.request();    //获取服务器返回数据
        // The empty default means callers never get null from this method.
        String response = "";
        try {
		    if (bytes != null) {
		        response = new String(bytes, this.getHttpService().getEncoding());  //按getHttpService().getEncoding()编码将数据转换成字符串
		    }
		} catch(OutOfMemoryError e) {
        	
        }
		return response;
    }
}
