/*
 * Uploads one image as a multipart/form-data POST over HttpURLConnection and returns the response
 * body decoded as UTF-8. Callers set the URI and the DataInputStream holding the file, plus
 * optionally a cookie, query parameters and timeouts. execute then opens the connection, writes
 * the multipart body through fillImgFromData, checks for status 200, parses Set-Cookie headers
 * into responseCookie and reads the body. It keeps its own error strings and maps failures to
 * HttpRequestException codes the same way the HttpClient requests do.
 */
package com.qihoo360.accounts.api.http;

import com.qihoo360.accounts.api.util.DataTypeConverUtil;
import com.qihoo360.accounts.base.common.ErrorCode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 上传图片处理类
 *
 */
public class HttpUploadFileRequest {
    
    private static final String TAG = "ACCOUNT.HttpUploadFileRequest";
    //文件传输从流中读取缓冲区的大小
    private int mBufferSize = 1024;
    //FORM_END 自定义，和服务器保持一致即可
    private String FORM_END = "\r\n";
    /**
     * Multipart delimiter prefix; a boundary line is this plus BOUNDARY, and the closing line
     * appends it once more.
     */
    String TWOHYPHENS = "--";
    //BOUNDARY 自定义，和服务器保持一致即可
    private String BOUNDARY = "-----------------------quc360";
    /**
     * Filename, form field name and image subtype written into the part headers; only mFileType
     * has a setter.
     */
    private String mNewName = "image.png";
    private String mUploadName = "head_shot";
    private String mFileType = "png";
    /**
     * Source of the file bytes; it must be set before execute and is closed after writing, so each
     * upload needs a fresh stream.
     */
    private DataInputStream mdis;

    //链接超时默认时间
    protected int connTimeout = 20000;
    //读取内容超时默认时间
    protected int soTimeout = 30000;
    //cookie
    private String requestCookie;
    /**
     * Created in the constructor and merged by cookie name across executes.
     */
    private Map<String, String> responseCookie;
    //上传文件的地址
    protected URI uri;
    //post请求数据
    private String mPostParameters = null;
    protected boolean mIsHttpsConnection = false;
    
    /**
     * Same texts as the IHttpRequest constants, declared here because this class does not
     * implement that interface.
     */
    String RESPONSE_EXCE_MSG = "server response exception";
    String DECODE_EXCE_MSG = "receive response data exception";
    String PROTOCOL_EXCE_MSG = "client protocol exception";
    String ENCODE_EXCE_MSG = "sned request data exception";
    String UNKNOWN_EXCE_MSG = "unknow exception";
    
    public HttpUploadFileRequest() {
    	responseCookie = new HashMap<String, String>();
    }
    /**
     * 执行上传图片请求
     * @throws HttpRequestException 执行请求发生意外时抛此异常，此异常记录具体的异常信息
     */
    public String execute() throws HttpRequestException{
        // 失败时不改用http重发，以免Cookie和数据明文传输
        return exec();
    }
    private String exec() throws HttpRequestException {
    	HttpURLConnection httpCon = null;
        try {
            URL requestUrl = null;
            if(mPostParameters != null){
                // Parameters prepared by setPostParameters travel in the query string after "?",
                // since the body holds only the file part.
                requestUrl = new URL(uri.toString() + "?" + mPostParameters);
            }else{
                requestUrl = new URL(uri.toString());
            }
            httpCon = (HttpURLConnection) requestUrl.openConnection();
            //设置连接超时
            httpCon.setConnectTimeout(connTimeout);
            //设置读取超时
            httpCon.setReadTimeout(soTimeout);
            
            httpCon.setDoInput(true);
            httpCon.setDoOutput(true);
            httpCon.setUseCaches(false);
            httpCon.setRequestMethod("POST");
            //设置请求的Cookie
            if(requestCookie != null) {
                httpCon.setRequestProperty("Cookie", requestCookie);
            }
            fillImgFromData(httpCon);
            InputStream is = null;
            // Reading the status sends the written multipart body and waits for the reply, bounded
            // by soTimeout (30000 ms by default).
            int statusCode = httpCon.getResponseCode();                
            if(statusCode != HttpStatus.SC_OK){
                throw new HttpRequestException(statusCode, RESPONSE_EXCE_MSG);
            }
            //获取服务器响应信息
            try {
                is = httpCon.getInputStream();
            } catch (IOException e) {
                throw new HttpRequestException(ErrorCode.ERR_CODE_TRANS_DATA, DECODE_EXCE_MSG, e);
            }
            //获取服务器响应的Cookie
            if(responseCookie != null) {
                Map<String, List<String>> headers = httpCon.getHeaderFields();
                // Each Set-Cookie value is split at its first "=" and first ";": "sid=abc; Path=/"
                // stores sid -> abc, and a bare "sid=abc" reads to the end for the same result.
                List<String> retCookies = headers.get("set-cookie");
                if(retCookies != null) {
                    for (Iterator<String> iterator = retCookies.iterator(); iterator.hasNext();) {
                        String cookie = iterator.next();
                        String name = cookie.substring(0, cookie.indexOf("="));
                        //没有属性的cookie不含";"，取到末尾
                        int valueEnd = cookie.indexOf(";");
                        if (valueEnd < 0) {
                            valueEnd = cookie.length();
                        }
                        String value = cookie.substring(cookie.indexOf("=") + 1, valueEnd);
                        responseCookie.put(name, value);
                    }
                }
            }
            String body = DataTypeConverUtil.streamToString(is, "UTF-8") ;
            httpCon.disconnect();
            return body;
        } catch (ClientProtocolException e) {
            throw new HttpRequestException(ErrorCode.ERR_CODE_CLIENT_PROTOCOL,
                    PROTOCOL_EXCE_MSG, e);
        } catch (ConnectTimeoutException e) {
            throw new HttpRequestException(ErrorCode.ERR_CODE_CONNECT_TIMEOUT,
                    PROTOCOL_EXCE_MSG, e);
        } catch (SocketTimeoutException e) {
            throw new HttpRequestException(ErrorCode.ERR_CODE_TRANS_TIMEOUT, PROTOCOL_EXCE_MSG, e);
        } catch (HttpRequestException e) {
            // Rethrown as is so the status error keeps its code instead of becoming
            // ERR_CODE_UNKNOWN.
            throw e;
        } catch (Exception e) {
            throw new HttpRequestException(ErrorCode.ERR_CODE_UNKNOWN, UNKNOWN_EXCE_MSG, e);
        } finally {
            if(httpCon != null){
                httpCon.disconnect();
            }
        }
    }
    /**
     * 写入文件到流中
     *
     * @param httpCon  URLConnection连接对象
     * @throws IOException
     */
    private void fillImgFromData(HttpURLConnection httpCon) throws IOException{
        
        httpCon.setRequestProperty("Connection", "Keep-Alive");
        httpCon.setRequestProperty("Charset", "UTF-8");
        // The boundary declared here must match the one written in the body lines below, or the
        // server cannot split the parts.
        httpCon.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
        DataOutputStream ds = new DataOutputStream(httpCon.getOutputStream());
        // With defaults, each line ending in CRLF, the body reads: --BOUNDARY, then
        // Content-Disposition with name head_shot and filename image.png, then Content-Type
        // image/png, a blank line, the file bytes, a line break, and finally --BOUNDARY-- closing
        // the form.
        ds.writeBytes(TWOHYPHENS + BOUNDARY + FORM_END);
        //此处参数可改，为了和服务器字段相匹配
        ds.writeBytes("Content-Disposition: form-data; name=\"" + mUploadName + "\";filename=\"" + mNewName + "\"" + FORM_END);
        ds.writeBytes("Content-Type: image/" + mFileType + FORM_END);
        ds.writeBytes(FORM_END);
        byte[] buffer = new byte[mBufferSize];
        int length = -1;
        // Copies the file in mBufferSize (1024-byte) chunks until the stream is exhausted; the
        // stream is closed afterwards.
        while((length = mdis.read(buffer)) != -1){
            ds.write(buffer, 0, length);
        }
        ds.writeBytes(FORM_END);
        ds.writeBytes(TWOHYPHENS + BOUNDARY + TWOHYPHENS + FORM_END);
        mdis.close();
        ds.flush();
    }
    /**
     * httpsUrl发生异常时，需重置httpUrl
     */
    protected void changeHttpUri() {
    	try {
    		String host = uri.getHost();
    		String path = uri.getPath();
			// Rebuilds the URI as http with the same host and path, dropping port and query; a
			// URISyntaxException leaves uri unchanged.
			URI newUri = URIUtils.createURI("http", host, -1, path, null, null);
			uri = newUri;
		} catch (URISyntaxException e) {
		}
    }
    /**
     * 设置文件在流中以什么类型传输
     *
     * @param fileType 自定义
     */
    public void setFileType(String fileType){
        
        // Becomes the subtype in the part's Content-Type, so "jpeg" yields image/jpeg.
        this.mFileType = fileType;
    }
    
    /**
     * 需要把文件写入到这中
     *
     * @param dis  DataInputStream对象
     */
    public void setDataInputStream(DataInputStream dis){
        
        this.mdis = dis;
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
     *
     * @param connTimeout 毫秒数，不设置则默认20秒
     */
    public void setConnTimeout(int connTimeout) {
        
        this.connTimeout = connTimeout;
    }
    
    /**
     * 设置读取超时
     *
     * @param soTimeout 毫秒数，不设置则默认30秒
     */
    public void setSoTimeout(int soTimeout) {
        
        this.soTimeout = soTimeout;
    }
    
    /**
     * 设置请求的Cookie
     *
     * @param cookie 字符串
     */
    public void setRequestCookie(String cookie) {
        // Sent verbatim as the Cookie request header when non-null.
        requestCookie = cookie;
    }
    
    /**
     * 获取服务器响应的cookie
     */
    public Map<String, String> getResponseCookie() {
        return responseCookie;
    }
	public void setPostParameters(List<NameValuePair> parameter) {
		// Values are URL-encoded as UTF-8 while names are not, so (name, "a b") becomes name=a+b;
		// duplicate names keep only the last value because they are collected in a HashMap.
		HashMap<String, String> hm = new HashMap<String, String>();
		try {
			for (int i = 0; i < parameter.size(); i++) {
				String value = URLEncoder.encode(parameter.get(i).getValue(), "UTF-8");
				hm.put(parameter.get(i).getName(), value);
			}
			this.mPostParameters = DataTypeConverUtil.mapToString(hm, "=", "&");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
