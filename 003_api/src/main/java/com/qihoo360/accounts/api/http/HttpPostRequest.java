/*
 * Sends a POST through Apache HttpClient, reusing HttpGetRequest's URI, timeouts, headers and
 * receiver, along with its response header and cookie bookkeeping. execute runs this class's own
 * private handleTransData, which adds an optional URL-encoded form body. It then follows the same
 * status check, cookie capture, receiver hand-off, error mapping and client shutdown as the GET
 * path.
 */
package com.qihoo360.accounts.api.http;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.base.common.ErrorCode;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HTTP Post请求处理类
 *
 */
public class HttpPostRequest extends HttpGetRequest{
	
	private static final String TAG = "ACCOUNT.HttpPostRequest";
	
	/**
	 * Null means the POST is sent with no body; setPostParameters stores the list as given.
	 */
	private List<NameValuePair> mPostParameters = null;

	public HttpPostRequest() {
	}

	public HttpPostRequest(List<String> paramHeaders) {
		super(paramHeaders);
	}

	/**
	 * Overridden because the parent's handleTransData is private; without this, execute would send
	 * a GET.
	 */
	@Override
	public void execute() throws HttpRequestException{
		// 失败时不改用http重发，以免Cookie和数据明文传输
		handleTransData();
	}


	/**
	 * 设置请求数据
	 *
	 * @param parameter 请求数据列表
	 */
	public void setPostParameters(List<NameValuePair> parameter) {
		mPostParameters = parameter;
	}

	/**
	 * 执行HTTP POST请求
	 * @throws HttpRequestException 执行HTTP POST发生意外时抛此异常，此异常记录具体的异常信息
	 */
	private void handleTransData() throws HttpRequestException {
		HttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();
			//设置代理
			if(CoreConstant.PROXY_IP != null && CoreConstant.PROXY_PORT != 0) {
				HttpHost httpHost = new HttpHost(CoreConstant.PROXY_IP,CoreConstant.PROXY_PORT);
				httpClient.getParams().setParameter("http.route.default-proxy", httpHost);
			}

			//设置连接超时
			httpClient.getParams().setParameter("http.connection.timeout", connTimeout);
			//设置读取超时
			httpClient.getParams().setParameter("http.socket.timeout", soTimeout);

			HttpPost request = new HttpPost(uri);
			//设置请求头
			setHttpHeaders(request);

			//设置请求数据
			if (mPostParameters != null){
				// Encoded as application/x-www-form-urlencoded in UTF-8 regardless of getEncoding;
				// pairs (a, 1) and (b, x y) become a=1&b=x+y.
				request.setEntity(new UrlEncodedFormEntity(mPostParameters, "utf-8"));
			}
			
			HttpResponse response = httpClient.execute(request);
			//获取服务器响应头的header信息
			setResponseHeaders(response);

			// setResponseHeaders ran first, so headers are kept even when this check throws; the
			// status becomes the exception code.
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode != HttpStatus.SC_OK){
				throw new HttpRequestException(statusCode, RESPONSE_EXCE_MSG);
			}
			//获取服务器响应的Cookie
			setResponseCookie(httpClient);
			try {
				// Cookies are copied only for a 200 response, and the receiver must consume the
				// entity here before finally shuts the client down.
				receiver.onReceive(response.getEntity());
			} catch (IOException e) {
				throw new HttpRequestException(ErrorCode.ERR_CODE_TRANS_DATA, DECODE_EXCE_MSG, e);
			}
		} catch (ClientProtocolException e) {
			throw new HttpRequestException(ErrorCode.ERR_CODE_CLIENT_PROTOCOL,
					PROTOCOL_EXCE_MSG, e);
		} catch (ConnectTimeoutException e) {
			throw new HttpRequestException(ErrorCode.ERR_CODE_CONNECT_TIMEOUT,
					PROTOCOL_EXCE_MSG, e);
		} catch (SocketTimeoutException e) {
			throw new HttpRequestException(ErrorCode.ERR_CODE_TRANS_TIMEOUT, PROTOCOL_EXCE_MSG, e);
		} catch (HttpRequestException e) {
			// Keeps the status exception from being rewrapped as ERR_CODE_UNKNOWN by the catch
			// below.
			throw e;
		} catch (Exception e) {
			throw new HttpRequestException(ErrorCode.ERR_CODE_UNKNOWN, UNKNOWN_EXCE_MSG, e);
		} finally {
			if(httpClient != null){
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
}
