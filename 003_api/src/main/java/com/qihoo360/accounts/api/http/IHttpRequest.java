/*
 * Contract that BytesHttpRequest drives: it sets a receiver, calls execute, then reads getEncoding
 * to decode the bytes; callers may read the collected response cookies and headers afterwards.
 * HttpGetRequest and HttpPostRequest use these message strings when they raise
 * HttpRequestException.
 */
package com.qihoo360.accounts.api.http;

import java.io.IOException;
import java.util.Map;

public interface IHttpRequest {

    public static final int NET_EXCE_CODE = -1;//网络连接失败

    public static final int DECODE_EXCE_CODE = -2;//接收响应数据失败

    public static final int PROTOCOL_EXCE_CODE = -3;//客户端协议错误

    public static final int ENCODE_EXCE_CODE = -4; //请求数据的unicode转换错误

    public static final int UNKNOWN_EXCE_CODE = - 5; //未知错误

    String RESPONSE_EXCE_MSG = "server response exception"; //服务器响应错误

    String DECODE_EXCE_MSG = "receive response data exception";

    String PROTOCOL_EXCE_MSG = "client protocol exception";

    String ENCODE_EXCE_MSG = "sned request data exception";

    String UNKNOWN_EXCE_MSG = "unknow exception";

    /**
     * 执行HTTP请求，必要设置去:
     * <pre><code>
     * 		uri、receiver
     * </code></pre>
     * @throws IOException
     * @throws HttpRequestException 执行请求发生意外时抛此异常，此异常记录具体的异常信息
     */
    void execute() throws IOException, HttpRequestException;

    /**
     * 设置读取超时时间（毫秒数）
     * @param soTimeout
     */
    void setSoTimeout(int soTimeout);

    /**
     * 获取字符编码
     * @return
     */
    String getEncoding();

    /**
     * 设置服务器返回数据的接收（转换）类
     * @param receiver
     */
    void setReceiver(IHttpResponseReceiver receiver);

    void setConnTimeout(int connTimeout);

    void setEncoding(String encoding);

    /**
     * In HttpGetRequest both maps stay null until an execute reaches them; response headers are
     * created before the status check, cookies only after a 200.
     */
    Map<String, String> getResponseCookie();

    Map<String, String> getResponseHeaders();

}
