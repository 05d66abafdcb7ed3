/*
 * Executes a GET with Apache HttpClient against the configured URI and feeds the 200 response
 * entity to the receiver set by setReceiver. Each execute builds a fresh client with optional
 * proxy and the stored timeouts, and adds the headers collected by addHttpHeader. It records
 * selected response headers, checks the status, copies the client's cookies into responseCookie,
 * then lets the receiver read the body. Failures surface as HttpRequestException carrying an
 * ErrorCode value or the HTTP status, and the connection manager is shut down whenever a client
 * was created. uri and receiver must be set before execute.
 */
package com.qihoo360.accounts.api.http;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.base.common.ErrorCode;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HTTP GET请求处理类
 *
 */
public class HttpGetRequest implements IHttpRequest {
	
	private static final String TAG = "ACCOUNT.HttpGetRequest";
	
	/**
	 * Set through setUri and passed to HttpGet as is, so it must be set before execute.
	 */
	protected URI uri;
	
    //连接超时的默认时间
    protected int connTimeout = 20000;
    //读取内容超时的默认时间
    protected int soTimeout = 20000;
    
    //字符编码
    private String encoding = "UTF-8";

	/**
	 * Receives the response entity; the client is shut down right after onReceive returns, so it
	 * must read the body there and not keep the stream.
	 */
	protected IHttpResponseReceiver receiver;
    
    //响应的Cookie
    private Map<String, String> responseCookie;
    //响应的公共头部信息
    private Map<String, String> responseHeaders;
    //请求的公共头部参数
    private Map<String, String> httpHeaders;
	//加载参数头部信息
	private List<String> paramHeaders = null;
	
	protected boolean mIsHttpsConnection = false;
	
	/**
	 * A non-null list selects which response headers setResponseHeaders records; the no-argument
	 * constructor leaves it null, which records only errno.
	 */
	public HttpGetRequest(List<String> paramHeaders) {
		this.paramHeaders = paramHeaders;
	}
	public HttpGetRequest() {
	}
	/**
	 * 执行HTTP GET请求
	 * @throws HttpRequestException 执行HTTP GET发生意外时抛此异常，此异常记录具体的异常信息
	 */
	@Override
	public void execute() throws HttpRequestException {
		// 失败时不改用http重发，以免Cookie和数据明文传输
		handleTransData();
	}

	private void handleTransData() throws HttpRequestException{
		HttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();
			//设置代理
			if(CoreConstant.PROXY_IP != null && CoreConstant.PROXY_PORT != 0) {
				// The proxy is applied only when CoreConstant gives a non-null PROXY_IP and a
				// non-zero PROXY_PORT.
				HttpHost httpHost = new HttpHost(CoreConstant.PROXY_IP,CoreConstant.PROXY_PORT);
				httpClient.getParams().setParameter("http.route.default-proxy", httpHost);
			}
			//设置连接超时
			httpClient.getParams().setParameter("http.connection.timeout", connTimeout);    
			//设置读取超时
			httpClient.getParams().setParameter("http.socket.timeout", soTimeout); 
			HttpGet request = new HttpGet(uri);
			setHttpHeaders(request);
			try {
				// Connect and read waits are bounded by connTimeout and soTimeout in milliseconds,
				// 20000 each by default.
				HttpResponse response = httpClient.execute(request);
				//获取服务器响应的公共信息
				setResponseHeaders(response);
				
				// Headers were recorded before this check, so getResponseHeaders holds values even
				// when the status is not 200.
				int statusCode = response.getStatusLine().getStatusCode();				
				if(statusCode != HttpStatus.SC_OK){
					// The HTTP status itself is passed as the exception's code, for example 500.
					throw new HttpRequestException(statusCode, RESPONSE_EXCE_MSG);
				}
				//获取服务器响应的Cookie
				setResponseCookie(httpClient);
				try {
					// Cookies are copied only after a 200 status; an IOException from the receiver
					// is reported as ERR_CODE_TRANS_DATA.
					receiver.onReceive(response.getEntity());
				} catch (IOException e) {
					
					throw new HttpRequestException(ErrorCode.ERR_CODE_TRANS_DATA,
							DECODE_EXCE_MSG, e);
				}
			} catch (ClientProtocolException e) {
				throw new HttpRequestException(ErrorCode.ERR_CODE_CLIENT_PROTOCOL,
						PROTOCOL_EXCE_MSG, e);
			} catch (ConnectTimeoutException e) {
				throw new HttpRequestException(ErrorCode.ERR_CODE_CONNECT_TIMEOUT,
						PROTOCOL_EXCE_MSG, e);
			} catch (SocketTimeoutException e) {
				throw new HttpRequestException(ErrorCode.ERR_CODE_TRANS_TIMEOUT,
						PROTOCOL_EXCE_MSG, e);
			} catch (HttpRequestException e) {
				// Rethrown unchanged so the status and receiver errors above are not rewrapped by
				// the generic catch as ERR_CODE_UNKNOWN.
				throw e;
			} catch (Exception e) {
				throw new HttpRequestException(ErrorCode.ERR_CODE_UNKNOWN, UNKNOWN_EXCE_MSG, e);
			}
		} finally {
			if(httpClient != null){
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
    
    /**
     * 设置请求头
     * @param request HTTPRequest对象
     */
    protected void setHttpHeaders(HttpRequestBase request){
    	if(httpHeaders == null){
    		return;
    	}
    	Set<java.util.Map.Entry<String, String>> entrySet = httpHeaders.entrySet();
    	for(java.util.Map.Entry<String, String> entry :entrySet){
    		request.addHeader(entry.getKey(), entry.getValue());
    	}
    }
    /**
     * https请求失败时，改用http重新请求
     */
    protected void changeHttpUri() {
    	try {
    		String host = uri.getHost();
    		String path = uri.getPath();
			URI newUri = URIUtils.createURI("http", host, -1, path, null, null);
			uri = newUri;
		} catch (URISyntaxException e) {
		}
    }
    
	/**
	 * 添加公共的请求头信息
	 * @param name
	 * @param value
	 */
    public void addHttpHeader(String name, String value){
    	// Null values are ignored, so addHttpHeader(name, null) neither adds nor removes a header;
    	// a repeated name replaces the earlier value.
    	if(value == null){
    		return;
    	}
    	if(httpHeaders == null){
    		httpHeaders = new HashMap<String, String>();
    	}
    	httpHeaders.put(name, value);    	
    }
    /**
     * 清除公共的请求头信息
     */
    public void clearHttpHeader(){
    	if(httpHeaders != null){
    		httpHeaders.clear();
    	}
    }
    /**
     * 设置请求的URI
     * @param uri 封装的URI
     */
	public void setUri(URI uri) {
		String scheme = uri.getScheme();
		if("https".equals(scheme)){
			mIsHttpsConnection = true;
		}
		this.uri = uri;
	}
	
	/**
	 * 设置连接超时
	 * @param connTimeout 毫秒数，不设置则默认20秒
	 */
	public void setConnTimeout(int connTimeout) {
		this.connTimeout = connTimeout;
	}
	
	/**
	 * 设置读取超时
	 * @param soTimeout 毫秒数，不设置则默认20秒
	 */
	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

    /**
     * 设置字符编码，默认UTF-8
     * @param encoding 字符编码
     */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * 获取字符编码
	 * @return
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * 设置服务器返回数据的解析类
	 * @param receiver 服务器返回数据的接收类对象
	 */
	public void setReceiver(IHttpResponseReceiver receiver) {
		this.receiver = receiver;
	}
	
	/**
	 * 获取服务器响应的Cookie
	 * @param httpClient 
	 */
	protected void setResponseCookie(HttpClient httpClient) {
		// The cast holds because handleTransData always creates a DefaultHttpClient; cookies are
		// merged by name, so values from earlier executes on this object remain unless
		// overwritten.
		CookieStore cookieStore = ((DefaultHttpClient)(httpClient)).getCookieStore();
		if(cookieStore == null){
		    return;    	
		}
		List<Cookie> cookieList = cookieStore.getCookies();
		if(cookieList != null) {
		    if(responseCookie == null) {
		        responseCookie = new HashMap<String, String>();
		    }
			for (Cookie cookie : cookieList) {
				responseCookie.put(cookie.getName(), cookie.getValue());
		    }
		}
	}
	
	/**
	 * 获取服务器返回的cookie
	 * @return cookie Map
	 */
	public Map<String, String> getResponseCookie(){
	    return responseCookie;
	}
	protected void setResponseHeaders(HttpResponse httpResp){
		// Created lazily and never cleared, so headers from earlier executes on this object remain
		// alongside new ones.
		if(responseHeaders == null){
			responseHeaders = new HashMap<String, String>();
		}
		if(paramHeaders != null){
			for (String key : paramHeaders) {
				// getFirstHeader keeps only the first value of a repeated header, stored under the
				// name the response gives it.
				Header header = httpResp.getFirstHeader(key);
				if(header != null){
					responseHeaders.put(header.getName(), header.getValue());
				}
			}
		}else{

			Header header = httpResp.getFirstHeader("errno");
			if(header != null){
				responseHeaders.put(header.getName(), header.getValue());
			}
		}
	}
	public Map<String, String> getResponseHeaders(){
		return responseHeaders;
	}
}
