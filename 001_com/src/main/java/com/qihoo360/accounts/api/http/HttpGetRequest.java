/*
 * Performs one GET through Apache HttpClient. The caller first sets a URI, optional request
 * headers, timeouts, encoding and a response receiver, then calls execute. execute builds a fresh
 * client and routes it through CoreConstant's proxy when one is configured. It then sends the
 * request from getRequest, records chosen response headers and cookies, and hands the entity to
 * the receiver. Subclasses change the HTTP method by overriding getRequest. Failures surface as
 * HttpRequestException with an ErrorCode or HTTP status, and the client's connection manager is
 * shut down in every case.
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
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HttpGetRequest implements IHttpRequest
{
	//debug info
	private static final String TAG = "ACCOUNT.HttpGetRequest";
	
	//http request base info
	protected URI uri = null;
	/**
	 * Timeouts are in milliseconds, so 20000 allows 20 seconds each for connecting and for socket
	 * reads.
	 */
	protected int connTimeout = 20000;
	protected int soTimeout = 20000;
	private String encoding = "UTF-8";
	
	/**
	 * Must be set before execute; it receives the entity only on a 200 response.
	 */
	protected IHttpResponseReceiver receiver;
	
	//cookie
	private Map<String, String> responseCookie;
	
	/**
	 * Filled by setResponseHeaders and kept across executions, so values from earlier calls stay
	 * unless overwritten.
	 */
	private Map<String, String> responseHeaders;
	
	/**
	 * Created lazily by addHttpHeader and applied to every request built by execute.
	 */
	private Map<String, String> httpHeaders;
	
	//names of response headers to capture
	private List<String> paramHeaders = null;
	
	/**
	 * Only ever set to true here, by setUri; a later http URI does not clear it.
	 */
	protected boolean mIsHttpsConnection = false;
	
	public HttpGetRequest()
	{
	}
	
	/**
	 * aParams names the response headers to capture; without it only "errno" is captured.
	 */
	public HttpGetRequest(List<String> aParams)
	{
		paramHeaders = aParams;
	}

	@Override
	public void execute() throws HttpRequestException
	{
		handleTransData();
	}
	
	private void handleTransData() throws HttpRequestException
	{
		HttpClient httpClient = null;
		try
		{
			httpClient = new DefaultHttpClient();
			// The proxy is used only when both an IP and a non-zero port are configured.
			if(com.qihoo360.accounts.api.CoreConstant.PROXY_IP != null && com.qihoo360.accounts.api.CoreConstant.PROXY_PORT != 0)
			{
				HttpHost httpHost = new HttpHost(com.qihoo360.accounts.api.CoreConstant.PROXY_IP, com.qihoo360.accounts.api.CoreConstant.PROXY_PORT);
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
			}
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connTimeout);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, soTimeout);
			
			try
			{
				HttpRequestBase request = this.getRequest();
				this.setHttpHeaders(request);
				HttpResponse httpResponse = httpClient.execute(request);
				
				// Headers are recorded before the status check, so they are available even when a
				// non-200 status throws below.
				this.setResponseHeaders(httpResponse);
				
				StatusLine statusLine = httpResponse.getStatusLine();
				int code = statusLine.getStatusCode();
				// Only exactly 200 passes. For example, a 204 throws an HttpRequestException whose
				// code is 204.
				if(code != HttpStatus.SC_OK)
				{
					throw new HttpRequestException(code, "server response exception");
				}
				
				// Cookies are read only after a 200 response.
				this.setResponseCookie(httpClient);
				
				try
				{
					receiver.onReceive(httpResponse.getEntity());
				}
				catch(IOException e)
				{
					throw new HttpRequestException(ErrorCode.ERR_CODE_TRANS_DATA,
							"receive response data exception", e);
				}
			}
			catch(ClientProtocolException ce)
			{
				throw new HttpRequestException(ErrorCode.ERR_CODE_CLIENT_PROTOCOL,
						"client protocol exception", ce);
			}
			catch(ConnectTimeoutException cte)
			{
				throw new HttpRequestException(ErrorCode.ERR_CODE_CONNECT_TIMEOUT,
						"client protocol exception", cte);
			}
			catch(SocketTimeoutException ste)
			{
				throw new HttpRequestException(ErrorCode.ERR_CODE_TRANS_TIMEOUT,
						"client protocol exception", ste);
			}
			catch(HttpRequestException hre)
			{
				throw hre;
			}
			catch(Exception exception)
			{
				throw new HttpRequestException(ErrorCode.ERR_CODE_UNKNOWN,
						"unknow exception", exception);
			}
		}
		finally
		{
			// Each execute uses its own client, so no cookies or connections carry over from one
			// call to the next.
			if(httpClient != null)
			{
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
	
	
	
	protected HttpRequestBase getRequest() throws IOException
	{
		return new HttpGet(uri);
	}
	
	protected void setHttpHeaders(HttpRequestBase aRequest)
	{
		if(httpHeaders == null)return;
		
		Set<Entry<String, String>> set = httpHeaders.entrySet();
		for(Entry<String, String> entry : set)
		{
			aRequest.addHeader(entry.getKey(), entry.getValue());
		}
	}
	
	protected void changeHttpUri()
	{
		try
		{
			String host = uri.getHost();
			String path = uri.getPath();
			
			URI newUri = URIUtils.createURI("http", host, -1, path, null, null);
			uri = newUri;
		}
		catch(URISyntaxException e)
		{
		}
	}
	
	/**
	 * Null values are ignored, and a repeated key replaces the earlier value.
	 */
	public void addHttpHeader(String aKey, String aValue)
	{
		if(aValue == null)return;
		
		if(httpHeaders == null)
		{
			httpHeaders = new HashMap<String, String>();
		}
		
		httpHeaders.put(aKey, aValue);
	}
	
	public void clearHttpHeader()
	{
		if(httpHeaders != null)
		{
			httpHeaders.clear();
		}
	}
	
	/**
	 * Records whether the scheme is https before storing the URI.
	 */
	public void setUri(URI aUri)
	{
		String scheme = aUri.getScheme();
		if("https".equals(scheme))
		{
			mIsHttpsConnection = true;
		}
		
		uri = aUri;
	}

	@Override
	public void setConnTimeout(int aTimeout)
	{
		connTimeout = aTimeout;
	}
	
	@Override
	public void setSoTimeout(int aTimeout)
	{
		soTimeout = aTimeout;
	}
	
	@Override
	public void setEncoding(String aEncoding)
	{
		encoding = aEncoding;
	}
	
	@Override
	public String getEncoding()
	{
		return encoding;
	}

	@Override
	public void setReceiver(IHttpResponseReceiver aReceiver)
	{
		receiver = aReceiver;
	}
	
	/**
	 * The cast holds because handleTransData always creates a DefaultHttpClient. Cookies are keyed
	 * by name, so a later cookie with the same name overwrites an earlier one.
	 */
	protected void setResponseCookie(HttpClient aHttpClient)
	{
		CookieStore cookieStore = ((DefaultHttpClient)aHttpClient).getCookieStore();
		if(cookieStore == null)return;
		List<Cookie> cookies = cookieStore.getCookies();
		if(cookies != null)
		{
			if(responseCookie == null)
			{
				responseCookie = new HashMap<String, String>();
			}
			for(Cookie cookie : cookies)
			{
				responseCookie.put(cookie.getName(), cookie.getValue());
			}
		}
	}
	
	@Override
	public Map<String, String> getResponseCookie()
	{
		return responseCookie;
	}
	
	/**
	 * Stores the first matching header under the name the server sent, since Apache's
	 * getFirstHeader matches names case-insensitively.
	 */
	protected void setResponseHeaders(HttpResponse aHttpResponse)
	{
		if(responseHeaders == null)
		{
			responseHeaders = new HashMap<String, String>();
		}
		
		if(paramHeaders != null)
		{
			for(String param : paramHeaders)
			{
				Header header = aHttpResponse.getFirstHeader(param);
				if(header != null)
				{
					responseHeaders.put(header.getName(), header.getValue());
				}
			}
		}
		else
		{
			Header header = aHttpResponse.getFirstHeader("errno");
			if(header != null)
			{
				responseHeaders.put(header.getName(), header.getValue());
			}
		}
	}
	
	@Override
	public Map<String, String> getResponseHeaders()
	{
		return responseHeaders;
	}
}
