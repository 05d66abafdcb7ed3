/*
 * Sends one multipart/form-data POST that carries a single in-memory image, and returns the
 * response body decoded as UTF-8. Callers first use the setters to supply the URI, an optional
 * cookie, the query parameters, the image bytes and the file type, then call execute, which hands
 * off to exec. exec puts the encoded parameters into the URL, opens an HttpURLConnection with the
 * configured timeouts and has fillImgFromData write the body. It then requires HTTP 200, copies
 * any Set-Cookie values into responseCookie and reads the body. Every failure reaches the caller
 * as an HttpRequestException carrying an ErrorCode.
 */
package com.qihoo360.accounts.api.http;

import com.qihoo360.accounts.api.util.DataTypeConverUtil;
import com.qihoo360.accounts.base.common.ErrorCode;

import java.io.ByteArrayOutputStream;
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
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.ConnectTimeoutException;

public class HttpUploadFileRequest {
    private static final String TAG = "ACCOUNT.HttpUploadFileRequest";
    private String FORM_END = "\r\n";
    String TWOHYPHENS = "--";
    /**
     * The same BOUNDARY field feeds the Content-Type header and every delimiter line in the body,
     * so the two always match when it is changed.
     */
    private String BOUNDARY = "-----------------------quc360";
    /**
     * mNewName and mUploadName go into the Content-Disposition line as the filename and the form
     * field name.
     */
    private String mNewName = "image.png";
    private String mUploadName = "head_shot";
    private String mFileType = "png";
    /**
     * Holds the image bytes and must be set before execute, because fillImgFromData reads it
     * without a null check.
     */
    private ByteArrayOutputStream mBaos;

    protected URI uri;
    /**
     * Created once in the constructor, so cookies from later executions are added to it, and a
     * repeated name overwrites the earlier value.
     */
    private Map<String, String> responseCookie;
    private String requestCookie;
    /**
     * Both timeouts are in milliseconds: 20 s to connect and 30 s to read.
     */
    protected int connTimeout = 20000;
    protected int soTimeout = 30000;
    private String mPostParameters = null;
    protected boolean mIsHttpsConnection = false;
    String RESPONSE_EXCE_MSG = "server response exception";
    String DECODE_EXCE_MSG = "receive response data exception";
    String PROTOCOL_EXCE_MSG = "client protocol exception";
    String ENCODE_EXCE_MSG = "sned request data exception";
    String UNKNOWN_EXCE_MSG = "unknow exception";

    public HttpUploadFileRequest() {
        responseCookie = new HashMap<String, String>();
    }

    public String execute() throws HttpRequestException {
        // A failure over https is not retried over plain http, which would send the cookie and data
        // in clear
        return exec();
    }

    private String exec() throws HttpRequestException {
        HttpURLConnection httpCon = null;
        try {
            URL requestUrl = null;
            if (mPostParameters != null) {
                // The parameters travel in the query string because the body is taken by the
                // multipart image.
                requestUrl = new URL(uri.toString() + "?" + mPostParameters);
            } else {
                requestUrl = new URL(uri.toString());
            }

            httpCon = (HttpURLConnection) requestUrl.openConnection();
            httpCon.setConnectTimeout(connTimeout);
            httpCon.setReadTimeout(soTimeout);
            httpCon.setDoInput(true);
            // Output must be enabled before fillImgFromData calls getOutputStream.
            httpCon.setDoOutput(true);
            httpCon.setUseCaches(false);
            httpCon.setRequestMethod("POST");
            // The Cookie header is set before the body is written, since HttpURLConnection rejects
            // new request properties once the connection is open.
            if (requestCookie != null) {
                httpCon.setRequestProperty("Cookie", requestCookie);
            }
            fillImgFromData(httpCon);
            InputStream is = null;

            int statusCode = httpCon.getResponseCode();
            // Only status 200 counts as success, so 201 or 204 also raise an exception that
            // carries the status code.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new HttpRequestException(statusCode, RESPONSE_EXCE_MSG);
            }

            try {
                is = httpCon.getInputStream();
            } catch (IOException e) {
                throw new HttpRequestException(
                        ErrorCode.ERR_CODE_TRANS_DATA, DECODE_EXCE_MSG, e);
            }

            if (responseCookie != null) {
                Map<String, List<String>> headers = httpCon.getHeaderFields();
                // Only values stored under the exact key "set-cookie" are read.
                List<String> retCookies = headers.get("set-cookie");

                if (retCookies != null) {
                    for (String cookieString : retCookies) {
                        // For example, "sid=abc; Path=/" gives the name "sid", the semicolon sits
                        // at index 7, and the value is "abc". Without a semicolon, the value runs
                        // to the end of the string.
                        String cookieName = cookieString.substring(0, cookieString.indexOf("="));
                        int valueEnd = cookieString.indexOf(";");
                        if (valueEnd < 0) {
                            valueEnd = cookieString.length();
                        }
                        String cookieValue = cookieString.substring(
                                cookieString.indexOf("=") + 1, valueEnd);
                        responseCookie.put(cookieName, cookieValue);
                    }
                }
            }
            String body = DataTypeConverUtil.streamToString(is, "UTF-8");
            httpCon.disconnect();
            return body;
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
            throw e;
        } catch (Exception e) {
            throw new HttpRequestException(ErrorCode.ERR_CODE_UNKNOWN,
                    UNKNOWN_EXCE_MSG, e);
        } finally {
            if (httpCon != null) {
                httpCon.disconnect();
            }
        }
    }

    /**
     * Writes exactly one part: an opening boundary, the Content-Disposition and Content-Type
     * lines, a blank line, the raw bytes, a CRLF and the closing boundary ending in "--".
     * writeBytes keeps only the low byte of each char, so the names and type must be ASCII.
     */
    private void fillImgFromData(HttpURLConnection httpCon) throws IOException {
        httpCon.setRequestProperty("Connection", "Keep-Alive");
        httpCon.setRequestProperty("Charset", "UTF-8");
        httpCon.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
        DataOutputStream ds = new DataOutputStream(httpCon.getOutputStream());
        ds.writeBytes(TWOHYPHENS + BOUNDARY + FORM_END);
        ds.writeBytes("Content-Disposition: form-data; name=\"" + mUploadName + "\";filename=\""
                + mNewName + "\"" + FORM_END);
        ds.writeBytes("Content-Type: image/" + mFileType + FORM_END);
        ds.writeBytes(FORM_END);

        ds.write(mBaos.toByteArray());
        ds.writeBytes(FORM_END);
        ds.writeBytes(TWOHYPHENS + BOUNDARY + TWOHYPHENS + FORM_END);
        // The stream is flushed but not closed; getResponseCode in exec then completes the
        // request.
        ds.flush();
    }

    /**
     * Rebuilds uri with the http scheme, the same host and path, the default port, and no query or
     * fragment. On a URISyntaxException uri stays unchanged.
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

    public void setFileType(String type) {
        this.mFileType = type;
    }

    public void setByteArrayOutputStream(ByteArrayOutputStream baos) {
        this.mBaos = baos;
    }

    public void setUri(URI uri) {
        String scheme = uri.getScheme();
        if ("https".equals(scheme)) {
            mIsHttpsConnection = true;
        }
        this.uri = uri;
    }

    public void setConnTimeout(int connTimeout) {
        this.connTimeout = connTimeout;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public void setRequestCookie(String cookie) {
        this.requestCookie = cookie;
    }

    public Map<String, String> getResponseCookie() {
        return this.responseCookie;
    }

    /**
     * Each value is URL-encoded as UTF-8 but names are not, so "a b" becomes "a+b". A HashMap
     * holds the pairs, so a duplicate name keeps its last value and pair order is not kept. If
     * encoding fails, mPostParameters keeps its earlier value.
     */
    public void setPostParameters(List<NameValuePair> parameter) {
        HashMap<String, String> hm = new HashMap<String, String>();
        try {
            for (int i = 0; i < parameter.size(); i++) {
                String value = URLEncoder.encode(parameter.get(i).getValue(), "UTF-8");
                hm.put(parameter.get(i).getName(), value);
            }
            mPostParameters = DataTypeConverUtil.mapToString(hm, "=", "&");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
