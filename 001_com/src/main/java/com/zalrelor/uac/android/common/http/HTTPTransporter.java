/*
 * Sends HTTP and HTTPS requests through Apache HttpClient and reports each outcome to a listener
 * as an integer result code plus the response bytes. The clients are built lazily and cached in
 * static fields, so every instance shares them: one direct client per scheme, plus one client per
 * APN name that routes through that APN's proxy. A post, https post or get walks the given host
 * list in order. For each host it first tries the direct client and, on a connect failure or
 * timeout, retries once through the current APN proxy; it moves on to the next host only after an
 * unknown host or a connection reset. Download and the single-url upload skip both of these steps
 * and use the proxy client whenever an APN is present. Status codes and exceptions are folded into
 * Rcode values, where 0 means a 2xx reply whose body was read.
 */
package com.zalrelor.uac.android.common.http;

import android.os.Build;

import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.http.APNManager.APNEntry;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ZipUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Instances hold only the APN manager and a log switch. Every HttpClient lives in the static
 * fields below, so two transporters share the same pools and connections.
 */
public class HTTPTransporter {
    private static final String TAG = "HTTPTransporter";

    /**
     * Lazily created direct client, used for plain requests and for download and upload when no
     * APN is present. It is guarded by the class lock through the synchronized getters.
     */
    private static HttpClient defaultHttpClient = null;
    private static HttpClient defaultHttpsClient = null;
    /**
     * Proxy clients are keyed by APN name only, so a later entry with the same name but a
     * different proxy or port gets the client that was created first. These plain HashMaps are
     * touched only inside the synchronized static getters.
     */
    private static Map<String, HttpClient> proxyHttpClients = new HashMap<String, HttpClient>();
    private static Map<String, HttpClient> proxyHttpsClients = new HashMap<String, HttpClient>();

    /**
     * Set once in the constructor. Each call of getAPN() decides whether a proxy retry happens or
     * which client download and upload use.
     */
    private APNManager apnm = null;

    private boolean logEnabled = true;

    /**
     * ContextUtils must already hold a context, because the APN manager is looked up from it here.
     */
    private HTTPTransporter() {
        apnm = APNManager.getAPNManager(ContextUtils.getContext());
    }

    /**
     * Each call returns a new instance, but all instances share the static clients.
     */
    public static HTTPTransporter createTransporter() {
        return new HTTPTransporter();
    }

    /**
     * Synchronized on the class, so concurrent first calls build a single client and every later
     * call returns the cached one.
     */
    private static synchronized HttpClient getDefaultHttpClient() {
        if (null == defaultHttpClient) {
            LOG.i(TAG, "create default instance of http client");
            defaultHttpClient = createHttpClient(null);
        }

        return defaultHttpClient;
    }
    
    /**
     * Same lazy pattern as the plain client, but built by createHttpsClient, so https uses the
     * custom socket factory whenever that factory can be created.
     */
    private static synchronized HttpClient getDefaultHttpsClient() {
    	
        if (null == defaultHttpsClient) {
            LOG.i(TAG, "create default instance of https client");
            defaultHttpsClient = createHttpsClient(null);
        }
        
        return defaultHttpsClient;
        
    }

    /**
     * Returns the cached client for this APN name, or builds one whose default route goes through
     * the entry's proxy host and port. The lookup and the insert both run under the class lock, so
     * two threads cannot create two clients for one name.
     */
    private static synchronized HttpClient getProxyHttpClient(APNEntry apnEntry) {
        String apn = apnEntry.getApn();
        if (proxyHttpClients.containsKey(apn)) {
            return proxyHttpClients.get(apn);
        }
        String proxy = apnEntry.getProxy();
        int port = apnEntry.getPort();
        HttpHost httpHost = new HttpHost(proxy, port);

        LOG.i(TAG, "[apn:" + apn + "][proxy:" + proxy + "][port:" + port + "] create proxy instance of http client");

        HttpClient proxyHttpClient = createHttpClient(httpHost);
        proxyHttpClients.put(apn, proxyHttpClient);
        return proxyHttpClient;
    }
    
    /**
     * Https counterpart of getProxyHttpClient with its own map, so one APN name can have both an
     * http and an https proxy client at the same time.
     */
    private static synchronized HttpClient getProxyHttpsClient(APNEntry apnEntry) {
    	
    	String apn = apnEntry.getApn();
    	if (proxyHttpsClients.containsKey(apn)) {
            return proxyHttpsClients.get(apn);
        }
    	String proxy = apnEntry.getProxy();
        int port = apnEntry.getPort();
        HttpHost httpHost = new HttpHost(proxy, port);
        LOG.i(TAG, "[apn:" + apn + "][proxy:" + proxy + "][port:" + port + "] create proxy instance of http clients");
        HttpClient proxyHttpClient = createHttpsClient(httpHost);
        proxyHttpsClients.put(apn, proxyHttpClient);
        
        
        return proxyHttpClient;
        
    }

    /**
     * Builds a pooled client. The plain scheme is registered on port 80 and the library's default
     * TLS factory on 443, so a HttpHost without a port falls back to its scheme's default.
     */
    private static HttpClient createHttpClient(HttpHost proxy) {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        HttpParams httpParams = new BasicHttpParams();
        // The Android release is read from the running device when the client is created, and it
        // stays fixed for the life of the cached client.
        String userAgent = "UAC/1.0.0 (Android " + Build.VERSION.RELEASE + "; Linux)";
        HttpProtocolParams.setUserAgent(httpParams, userAgent);
        // This timeout is the wait for a free pooled connection, not a network timeout. With 5
        // connections per route, a sixth concurrent request to the same host waits up to 5000 ms.
        // Connecting may then take up to 10000 ms, and each read may block up to 20000 ms.
        ConnManagerParams.setTimeout(httpParams, 5000);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(5));
        ConnManagerParams.setMaxTotalConnections(httpParams, 20);
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);//连接超时
        HttpConnectionParams.setSoTimeout(httpParams, 20000);//响应超时

        // The thread-safe manager lets one cached client serve concurrent requests from many
        // transporters.
        ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

        // create default http client
        HttpClient httpClient = new DefaultHttpClient(clientConnectionManager, httpParams);

        // DEFAULT_PROXY on the client params routes every request of this client through the proxy
        // host; a null proxy leaves routing direct.
        if (null != proxy) {
            // try to set proxy
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }

        return httpClient;
    }
    
    /**
     * Uses the same settings as createHttpClient and differs only in the https scheme. That scheme
     * uses the custom factory, falling back to the library default when the factory comes back
     * null.
     */
    private static HttpClient createHttpsClient(HttpHost proxy) {
    	
    	SchemeRegistry schemeRegistry = new SchemeRegistry();
    	schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    	// A new factory is built for each https client, so the default client and every proxy
    	// https client get their own instance.
    	SocketFactory ssl = createCoolYunSSLSocketFactory();
    	if(ssl == null){
    		
    		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    		
    	}else{
    		schemeRegistry.register(new Scheme("https", ssl, 443));
    		
    	}
    	
    	HttpParams httpParams = new BasicHttpParams();
        String userAgent = "UAC/1.0.0 (Android " + Build.VERSION.RELEASE + "; Linux)";
        HttpProtocolParams.setUserAgent(httpParams, userAgent);
        ConnManagerParams.setTimeout(httpParams, 5000);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(5));
        ConnManagerParams.setMaxTotalConnections(httpParams, 20);
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);//连接超时
        HttpConnectionParams.setSoTimeout(httpParams, 20000);//响应超时

        ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

        // create default http client
        HttpClient httpClient = new DefaultHttpClient(clientConnectionManager, httpParams);

        if (null != proxy) {
            // try to set proxy
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }

        return httpClient;
    	
    	
    }
    
    /**
     * Creates the custom factory over an empty trust store. Every failure, Errors included, is
     * logged and turns into a null return, which createHttpsClient takes as the signal to use the
     * default factory.
     */
    private static SSLSocketFactory createCoolYunSSLSocketFactory(){
    	
    	
    	KeyStore trustKeyStore = null;
		SSLSocketFactory coolYunSSLSocketFactory = null;
	   	try {
	   		
	   		trustKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
	   		// A KeyStore must be loaded before use. Loading from a null stream with a null
	   		// password gives an empty store, which the superclass constructor then receives.
	   		trustKeyStore.load(null, null);
	   		
	   		coolYunSSLSocketFactory = new CoolYunSSLSocketFactory(trustKeyStore);
	    	// The subclass's layered createSocket calls this verifier after the handshake. A
	    	// certificate name that does not match the host therefore fails the connection with an
	    	// exception.
	    	coolYunSSLSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			
    	} catch (KeyStoreException e) {
    		
    		LOG.e(TAG,"create CoolYun SSLSocket Factory(KeyStoreException)" + e);
		} catch (CertificateException e) {
			
    		LOG.e(TAG,"create CoolYun SSLSocket Factory(CertificateException)" + e);
		} catch (NoSuchAlgorithmException e) {
			
    		LOG.e(TAG,"create CoolYun SSLSocket Factory(NoSuchAlgorithmException)" + e);
		} catch (IOException e) {
			
    		LOG.e(TAG,"create CoolYun SSLSocket Factory(IOException)" + e);
		} catch (UnrecoverableKeyException e) {
			
    		LOG.e(TAG,"create CoolYun SSLSocket Factory(UnrecoverableKeyException)" + e);
		} catch (KeyManagementException e) {
			
    		LOG.e(TAG,"create CoolYun SSLSocket Factory(KeyManagementException)" + e);
			
		} catch(Exception e){
			
    		LOG.e(TAG,"create CoolYun SSLSocket Factory(Exception)" + e);
			
		}catch (Throwable e) {
			
    		LOG.e(TAG,"create CoolYun SSLSocket Factory(Throwable)" + e);
		}
	    
        return coolYunSSLSocketFactory;
    }

    public void setLogEnabled(boolean enable) {
        logEnabled = enable;
    }

    /**
     * Called once per post, https post, get or host-list upload with the final rcode. resb is
     * non-null only when rcode is 0, and it can still be null then if gzip decoding of a proxied
     * reply failed.
     */
    public interface OnRequestListener {
        public void onRequest(int rcode, byte[] resb);
    }

    /**
     * Blocks the calling thread for the whole host loop and delivers the outcome through the
     * listener before returning. It returns true whenever it returns at all.
     */
    public boolean post(String[] hosts, String url, Map<String, String> headers, byte[] reqb, OnRequestListener listener) {
        return doPost(hosts, url, headers, reqb, listener);
    }
    
    /**
     * Like post, but each host is reached over https on port 443 using the https client set.
     */
    public boolean httpspost(String[] hosts, String url, Map<String, String> headers, byte[] reqb, OnRequestListener listener) {
        return doHttpsPost(hosts, url, headers, reqb, listener);
    }

    /**
     * GET over the same host loop. Non-2xx statuses are offset by Rcode.HTTP_FAILURE here rather
     * than by HTTP_STATUS_OFFSET.
     */
    public boolean get(String[] hosts, String url, Map<String, String> headers, OnRequestListener listener) {
        return doGet(hosts, url, headers, listener);
    }

    /**
     * Receives the rcode and whatever bytes were read. That can be a partial body when a read
     * fails midway, or an empty array when nothing was read.
     */
    public interface OnDownloadListener {
        public void onDownload(int rcode, byte[] resb);
    }

    /**
     * bytesTransferred is cumulative. totalBytes is the entity's content length, which is negative
     * when the server sends none.
     */
    public interface OnTransListener {
        public void onTransfer(long bytesTransferred, long totalBytes);
    }

    /**
     * Takes a single url, with no host list and no direct-then-proxy retry: getHttpClient picks
     * the client once from the current APN.
     */
    public boolean download(String url, OnDownloadListener downloadListener, OnTransListener transListener) {
        return doDownload(url, downloadListener, transListener);
    }

    public interface OnUploadListener {
        public void onUpload(int rcode);
    }

    /**
     * Follows the same path as post, only with reqb and headers in a different parameter order.
     */
    public boolean upload(String[] hosts, String url, byte[] reqb, Map<String, String> headers, OnRequestListener listener) {
        return doPost(hosts, url, headers, reqb, listener);
    }

    /**
     * Runs doUpload, which issues a GET on url, reads the body while reporting progress, and
     * passes only the rcode to uploadListener.
     */
    public boolean uplaod(String url, Map<String, String> headers, OnUploadListener uploadListener, OnTransListener transListener) {
        return doUpload(url, uploadListener, transListener);
    }
    
    /**
     * The Result is replaced for each host, so the listener sees only the last host's outcome.
     * Example with hosts {a, b, c}: a ends with HTTP_HOST_FAILURE and b returns 0, so c is never
     * tried and the listener gets b's rcode and body. An empty array skips the loop and reports
     * the initial rcode 1 with a null body.
     */
    private boolean doHttpsPost(String[] hosts, String url, Map<String, String> headers, byte[] reqb, OnRequestListener listener) {
        Result result = new Result();

        try {
            for (String host : hosts) {
                result = new Result();
                doHttpsPostSync(host, url, headers, reqb, result);
                // Every other code, success included, ends the loop at the current host.
                if (Rcode.HTTP_HOST_FAILURE != result.getRcode()       // UnknownHost
                        && Rcode.HTTP_ECONNRESET != result.getRcode()  // ECONNRESET
                        ) {
                    // only these two errors are worth trying the next host
                    break;
                }
            }
        } catch (Throwable t) {
            // Reached only by Throwables raised outside the per-request handlers, such as a null
            // hosts array or a failure in getAPN or in the client lookup. The current result is
            // overwritten with EXCEPTION and no further host is tried.
            E("[url:" + url + "][hosts:" + hosts + "] do post sync failed(Throwable)", t);
            result.setRcode(Rcode.EXCEPTION);
        } finally {
            // Runs on every path, so the listener is called exactly once per call; an exception it
            // throws propagates out of this method.
            if (null != listener) {
                listener.onRequest(result.getRcode(), result.getResb());
            }
        }

        return true;
    }

    /**
     * Same host loop as doHttpsPost, over plain HTTP.
     */
    private boolean doPost(String[] hosts, String url, Map<String, String> headers, byte[] reqb, OnRequestListener listener) {
        Result result = new Result();

        try {
            for (String host : hosts) {
                result = new Result();
                doPostSync(host, url, headers, reqb, result);
                if (Rcode.HTTP_HOST_FAILURE != result.getRcode()       // UnknownHost
                        && Rcode.HTTP_ECONNRESET != result.getRcode()  // ECONNRESET
                        ) {
                    // only these two errors are worth trying the next host
                    break;
                }
            }
        } catch (Throwable t) {
            E("[url:" + url + "][hosts:" + hosts + "] do post sync failed(Throwable)", t);
            result.setRcode(Rcode.EXCEPTION);
        } finally {
            if (null != listener) {
                listener.onRequest(result.getRcode(), result.getResb());
            }
        }
        return true;
    }
    
    /**
     * Same host loop as doPost, without a request body.
     */
    private boolean doGet(String[] hosts, String url, Map<String, String> headers, OnRequestListener listener) {
        Result result = new Result();

        try {
            for (String host : hosts) {
                result = new Result();
                doGetSync(host, url, headers, result);
                if (Rcode.HTTP_HOST_FAILURE != result.getRcode()       // UnknownHost
                        && Rcode.HTTP_ECONNRESET != result.getRcode()  // ECONNRESET
                        ) {
                    // only these two errors are worth trying the next host
                    break;
                }
            }
        } catch (Throwable t) {
            E("[url:" + url + "][hosts:" + hosts + "] do get sync failed(Throwable)", t);
            result.setRcode(Rcode.EXCEPTION);
        } finally {
            if (null != listener) {
                listener.onRequest(result.getRcode(), result.getResb());
            }
        }
        return true;
    }

    /**
     * The proxy attempt reuses result and replaces the direct attempt's code and body. A proxy
     * attempt that ends in HTTP_HOST_FAILURE or HTTP_ECONNRESET still lets the host loop move on
     * to the next host.
     */
    private void doPostSync(String host, String url, Map<String, String> headers, byte[] reqb, Result result) {
        // try to post request using default http client
    	doPost4Result(null, host, url, headers, reqb, result);
    	// on connect failure or timeout retry through the APN proxy
        if (Rcode.HTTP_CONNECT_FAILURE == result.getRcode()  // ConnectException
                || Rcode.HTTP_TIMEOUT == result.getRcode()   // SocketTimeoutException
                ) {
            // A null entry means no proxy retry, so the direct failure is what the host loop sees.
            APNEntry apnEntry = apnm.getAPN();
            if (null != apnEntry) {
            	// use proxy like wap cmnet etc.
                doPost4Result(apnEntry, host, url, headers, reqb, result);
            }
        }
       
    }
    
    /**
     * Https counterpart of doPostSync. The retry goes through the APN's https client, which is
     * cached separately from its http client.
     */
    private void doHttpsPostSync(String host, String url, Map<String, String> headers, byte[] reqb, Result result) {
        // try to post request using default https client
    	doHttpsPost4Result(null, host, url, headers, reqb, result);
    	// on connect failure or timeout retry through the APN proxy
        if (Rcode.HTTP_CONNECT_FAILURE == result.getRcode()  // ConnectException
                || Rcode.HTTP_TIMEOUT == result.getRcode()   // SocketTimeoutException
                ) {
            APNEntry apnEntry = apnm.getAPN();
            if (null != apnEntry) {
            	// use proxy like wap cmnet etc.
                doHttpsPost4Result(apnEntry, host, url, headers, reqb, result);
            }
        }
       
    }
    
    /**
     * GET counterpart of doPostSync, with the same retry rule.
     */
    private void doGetSync(String host, String url, Map<String, String> headers, Result result) {
        // try to get request using default http client
    	doGet4Result(null, host, url, headers, result);
    	// on connect failure or timeout retry through the APN proxy
        if (Rcode.HTTP_CONNECT_FAILURE == result.getRcode()  // ConnectException
                || Rcode.HTTP_TIMEOUT == result.getRcode()   // SocketTimeoutException
                ) {
            APNEntry apnEntry = apnm.getAPN();
            if (null != apnEntry) {
            	// use proxy like wap cmnet etc.
                doGet4Result(apnEntry, host, url, headers, result);
            }
        }
       
    }
    
    /**
     * Performs one https POST and stores exactly one rcode and body into result. rcode starts at 1
     * and is replaced by the HTTP status, then by 0, by an Rcode failure value, or by the status
     * plus HTTP_STATUS_OFFSET. Example: a 503 reply yields HTTP_STATUS_OFFSET + 503 with a null
     * body, and a 200 reply with no entity yields HTTP_RECV_FAILURE.
     */
    private void doHttpsPost4Result(APNEntry apn, String hostname, String url, Map<String, String> headers, byte[] reqb, Result result) {
        HttpPost post = null;
        HttpHost host = null;
        HttpResponse response = null;
        long start = 0;
        long respMillis = 0;
        long recvMillis = 0;
        int rcode = 1;
        byte[] resb = null;
        StatusLine statusLine = null;
        boolean proxy = false;
        HttpClient httpClient = null;

        if (null != apn) {
            // can be used as proxy
            proxy = true;
            // The client lookup happens before the try, so a failure here reaches the host loop's
            // Throwable handler instead of being mapped below.
            httpClient = getProxyHttpsClient(apn);
        } else {
            // can be used as normal
            proxy = false;
            httpClient = getDefaultHttpsClient();
        }

        try {

        	// The target is fixed to port 443 and scheme https, so the https scheme's socket
        	// factory always handles this request.
        	host = new HttpHost(hostname, 443,"https");
            post = new HttpPost(url);
            post.setHeaders(map2Header(headers));

            if (null != reqb) {
                ByteArrayEntity entity = new ByteArrayEntity(reqb);
                post.setEntity(entity);
            }

            // start is reset once the response arrives. respMillis therefore covers sending and
            // waiting for the status line, and recvMillis covers reading the body.
            start = System.currentTimeMillis();
            response = httpClient.execute(host, post);
            respMillis = System.currentTimeMillis() - start;

            start = System.currentTimeMillis();

            statusLine = response.getStatusLine();
            rcode = statusLine.getStatusCode();
            if (rcode < 300 && rcode >= 200) {
                HttpEntity res = response.getEntity();
                if (res != null) {
                    // Only proxied replies are checked for gzip; direct replies are returned as
                    // received.
                    if (proxy && isCompressed(res)) {
                        D("[host:" + hostname + "][url:" + url + "] decompress response compressed by proxy server");

                        // If gunzip fails, decompress returns null, so resb stays null while rcode
                        // is still set to 0 below.
                        resb = decompress(EntityUtils.toByteArray(res));
                    } else {
                        resb = EntityUtils.toByteArray(res);
                    }

                    recvMillis = System.currentTimeMillis() - start;

                    // 0 is the success code that the host loop and the listeners test for.
                    rcode = 0;
                    I("[host:" + hostname + "][url:" + url + "][respMillis:" + respMillis
                            + "][recvMillis:" + recvMillis + "][rcode:" + rcode + "] do post ok(" + statusLine + ")");
                } else {
                    rcode = Rcode.HTTP_RECV_FAILURE;

                    E("[host:" + hostname + "][url:" + url + "][respMillis:" + respMillis
                            + "][recvMillis:" + recvMillis + "][rcode:" + rcode + "] do post error(empty reponse)\n"
                            + statusLine + "\n" + responseHeader(response));
                }
            } else {
                // Folding the status into the code lets callers recover it; for example, 404
                // becomes HTTP_STATUS_OFFSET + 404.
                rcode = Rcode.HTTP_STATUS_OFFSET + rcode;

                E("[host:" + hostname + "][url:" + url + "][respMillis:" + respMillis
                        + "][recvMillis:" + recvMillis + "][rcode:" + rcode + "] do post error(error code)\n"
                        + statusLine + "\n" + responseHeader(response));
                // the body is not read, so give the connection back to the pool
                post.abort();
            }
        } catch (ConnectException e) {
            // ConnectException, SocketTimeoutException, UnknownHostException and
            // ClientProtocolException are all IOExceptions. They must be caught before the
            // IOException handler below, or they would all become HTTP_IOEXCEPTION. millis counts
            // from the last checkpoint, which is either the request start or the end of the
            // response phase.
            long millis = System.currentTimeMillis() - start;

            // This code and HTTP_TIMEOUT are the two that trigger the proxy retry in
            // doHttpsPostSync.
            rcode = Rcode.HTTP_CONNECT_FAILURE;

            E("[host:" + hostname + "][url:" + url + "][millis:" + millis + "] do post failed(ConnectException)", e);
        } catch (SocketTimeoutException e) {
            long millis = System.currentTimeMillis() - start;

            rcode = Rcode.HTTP_TIMEOUT;

            E("[host:" + hostname + "][url:" + url + "][millis:" + millis + "] do post failed(SocketTimeoutException)", e);
        } catch (UnknownHostException e) {
            long millis = System.currentTimeMillis() - start;

            // This code and HTTP_ECONNRESET are the two that make the host loop try the next host.
            rcode = Rcode.HTTP_HOST_FAILURE;

            E("[host:" + hostname + "][url:" + url + "][millis:" + millis + "] do post failed(UnknownHostException)", e);
        } catch (ClientProtocolException e) {
            long millis = System.currentTimeMillis() - start;

            rcode = Rcode.HTTP_CLIENT_PROTOCOL_FAILURE;

            E("[host:" + hostname + "][url:" + url + "][millis:" + millis + "] do post failed(ClientProtocolException)", e);
        } catch (IOException e) {
            long millis = System.currentTimeMillis() - start;

            // A reset is recognised only by the text ECONNRESET in the message. Any other
            // IOException becomes HTTP_IOEXCEPTION and ends the host loop.
            if (TextUtils.contains(e.getMessage(), "ECONNRESET")) {
                rcode = Rcode.HTTP_ECONNRESET;
            } else {
                rcode = Rcode.HTTP_IOEXCEPTION;
            }

            E("[host:" + hostname + "][url:" + url + "][millis:" + millis + "] do post failed(IOException)", e);
        } catch (Exception e) {
            long millis = System.currentTimeMillis() - start;

            // Runtime failures land here, such as a null headers map in map2Header.
            rcode = Rcode.EXCEPTION;

            E("[host:" + hostname + "][url:" + url + "][millis:" + millis + "] do post failed(Exception)", e);
        } catch (Throwable t) {
            long millis = System.currentTimeMillis() - start;

            rcode = Rcode.EXCEPTION;

            E("[host:" + hostname + "][url:" + url + "][millis:" + millis + "] do post failed(Throwable)", t);
        }

        // Written only at the end, so a retry into the same Result fully replaces the earlier
        // attempt's code and body.
        result.setRcode(rcode);
        result.setResb(resb);
    }
    
    /**
     * Plain-HTTP twin of doHttpsPost4Result. It differs only in the client set and in the target
     * host, which carries no port or scheme.
     */
    private void doPost4Result(APNEntry apn, String hostname, String url, Map<String, String> headers, byte[] reqb, Result result) {
    	HttpPost post = null;
    	HttpHost host = null;
    	HttpResponse response = null;
    	long start = 0;
    	long respMillis = 0;
    	long recvMillis = 0;
    	int rcode = 1;
    	byte[] resb = null;
    	StatusLine statusLine = null;
    	boolean proxy = false;
    	HttpClient httpClient = null;
    	
    	if (null != apn) {
    		// can be used as proxy
    		proxy = true;
    		httpClient = getProxyHttpClient(apn);
    	} else {
    		// can be used as normal
    		proxy = false;
    		httpClient = getDefaultHttpClient();
    	}
    	
    	try {
    		
    		// No port is given, so the http scheme's default port 80 is used.
    		host = new HttpHost(hostname);
    		post = new HttpPost(url);
    		post.setHeaders(map2Header(headers));
    		
    		if (null != reqb) {
    			ByteArrayEntity entity = new ByteArrayEntity(reqb);
    			post.setEntity(entity);
    		}
    		
    		start = System.currentTimeMillis();
    		response = httpClient.execute(host, post);
    		respMillis = System.currentTimeMillis() - start;
    		
    		start = System.currentTimeMillis();
    		
    		statusLine = response.getStatusLine();
    		rcode = statusLine.getStatusCode();
    		if (rcode < 300 && rcode >= 200) {
    			HttpEntity res = response.getEntity();
    			if (res != null) {
    				if (proxy && isCompressed(res)) {
    					D("[host:" + hostname + "][url:" + url + "] decompress response compressed by proxy server");
    					
    					resb = decompress(EntityUtils.toByteArray(res));
    				} else {
    					resb = EntityUtils.toByteArray(res);
    				}
    				
    				recvMillis = System.currentTimeMillis() - start;
    				
    				rcode = 0;
    				I("[host:" + hostname + "][url:" + url + "][respMillis:" + respMillis
    						+ "][recvMillis:" + recvMillis + "][rcode:" + rcode + "] do post ok(" + statusLine + ")");
    			} else {
    				rcode = Rcode.HTTP_RECV_FAILURE;
    				
    				E("[host:" + hostname + "][url:" + url + "][respMillis:" + respMillis
    						+ "][recvMillis:" + recvMillis + "][rcode:" + rcode + "] do post error(empty reponse)\n"
    						+ statusLine + "\n" + responseHeader(response));
    			}
    		} else {
    			rcode = Rcode.HTTP_STATUS_OFFSET + rcode;
    			
    			E("[host:" + hostname + "][url:" + url + "][respMillis:" + respMillis
    					+ "][recvMillis:" + recvMillis + "][rcode:" + rcode + "] do post error(error code)\n"
    					+ statusLine + "\n" + responseHeader(response));
    			// the body is not read, so give the connection back to the pool
    			post.abort();
    		}
    	} catch (ConnectException e) {
    		long millis = System.currentTimeMillis() - start;
    		
    		rcode = Rcode.HTTP_CONNECT_FAILURE;
    		
    		E("[host:" + hostname + "][url:" + url + "][millis:" + millis + "] do post failed(ConnectException)", e);
    	} catch (SocketTimeoutException e) {
    		long millis = System.currentTimeMillis() - start;
    		
    		rcode = Rcode.HTTP_TIMEOUT;
    		
    		E("[host:" + hostname + "][url:" + url + "][millis:" + millis + "] do post failed(SocketTimeoutException)", e);
    	} catch (UnknownHostException e) {
    		long millis = System.currentTimeMillis() - start;
    		
    		rcode = Rcode.HTTP_HOST_FAILURE;
    		
    		E("[host:" + hostname + "][url:" + url + "][millis:" + millis + "] do post failed(UnknownHostException)", e);
    	} catch (ClientProtocolException e) {
    		long millis = System.currentTimeMillis() - start;
    		
    		rcode = Rcode.HTTP_CLIENT_PROTOCOL_FAILURE;
    		
    		E("[host:" + hostname + "][url:" + url + "][millis:" + millis + "] do post failed(ClientProtocolException)", e);
    	} catch (IOException e) {
    		long millis = System.currentTimeMillis() - start;
    		
    		if (TextUtils.contains(e.getMessage(), "ECONNRESET")) {
    			rcode = Rcode.HTTP_ECONNRESET;
    		} else {
    			rcode = Rcode.HTTP_IOEXCEPTION;
    		}
    		
    		E("[host:" + hostname + "][url:" + url + "][millis:" + millis + "] do post failed(IOException)", e);
    	} catch (Exception e) {
    		long millis = System.currentTimeMillis() - start;
    		
    		rcode = Rcode.EXCEPTION;
    		
    		E("[host:" + hostname + "][url:" + url + "][millis:" + millis + "] do post failed(Exception)", e);
    	} catch (Throwable t) {
    		long millis = System.currentTimeMillis() - start;
    		
    		rcode = Rcode.EXCEPTION;
    		
    		E("[host:" + hostname + "][url:" + url + "][millis:" + millis + "] do post failed(Throwable)", t);
    	}
    	
    	result.setRcode(rcode);
    	result.setResb(resb);
    }
    
    /**
     * GET twin of doPost4Result. It starts rcode at HTTP_FAILURE and offsets non-2xx statuses by
     * HTTP_FAILURE.
     */
    private void doGet4Result(APNEntry apn, String hostname, String url, Map<String, String> headers, Result result) {
    	HttpGet get = null;
    	HttpHost host = null;
    	HttpResponse response = null;
    	long start = 0;
    	long respMillis = 0;
    	long recvMillis = 0;
    	int rcode = Rcode.HTTP_FAILURE;
    	byte[] resb = null;
    	StatusLine statusLine = null;
    	boolean proxy = false;
    	HttpClient httpClient = null;
    	
    	if (null != apn) {
    		// can be used as proxy
    		proxy = true;
    		httpClient = getProxyHttpClient(apn);
    	} else {
    		// can be used as normal
    		proxy = false;
    		httpClient = getDefaultHttpClient();
    	}
    	
    	try {
    		
    		host = new HttpHost(hostname);
    		get = new HttpGet(url);
    		get.setHeaders(map2Header(headers));
    		
    		start = System.currentTimeMillis();
    		response = httpClient.execute(host, get);
    		respMillis = System.currentTimeMillis() - start;
    		
    		start = System.currentTimeMillis();
    		
    		statusLine = response.getStatusLine();
    		rcode = statusLine.getStatusCode();
    		if (rcode < 300 && rcode >= 200) {
    			HttpEntity res = response.getEntity();
    			if (res != null) {
    				if (proxy && isCompressed(res)) {
    					D("[host:" + hostname + "][url:" + url + "] decompress response compressed by proxy server");
    					
    					resb = decompress(EntityUtils.toByteArray(res));
    				} else {
    					resb = EntityUtils.toByteArray(res);
    				}
    				
    				recvMillis = System.currentTimeMillis() - start;
    				
    				rcode = 0;
    				I("[host:" + hostname + "][url:" + url + "][respMillis:" + respMillis
    						+ "][recvMillis:" + recvMillis + "][rcode:" + rcode + "] do get ok(" + statusLine + ")");
    			} else {
    				rcode = Rcode.HTTP_RECV_FAILURE;
    				
    				E("[host:" + hostname + "][url:" + url + "][respMillis:" + respMillis
    						+ "][recvMillis:" + recvMillis + "][rcode:" + rcode + "] do get error(empty reponse)\n"
    						+ statusLine + "\n" + responseHeader(response));
    			}
    		} else {
    			// Example: a 500 status becomes HTTP_FAILURE + 500, which differs from the offset
    			// the post methods use.
    			rcode = Rcode.HTTP_FAILURE + rcode;
    			
    			E("[host:" + hostname + "][url:" + url + "][respMillis:" + respMillis
    					+ "][recvMillis:" + recvMillis + "][rcode:" + rcode + "] do get error(error code)\n"
    					+ statusLine + "\n" + responseHeader(response));
    			// the body is not read, so give the connection back to the pool
    			get.abort();
    		}
    	} catch (ConnectException e) {
    		long millis = System.currentTimeMillis() - start;
    		
    		rcode = Rcode.HTTP_CONNECT_FAILURE;
    		
    		E("[host:" + hostname + "][url:" + url + "][millis:" + millis + "] do get failed(ConnectException)", e);
    	} catch (SocketTimeoutException e) {
    		long millis = System.currentTimeMillis() - start;
    		
    		rcode = Rcode.HTTP_TIMEOUT;
    		
    		E("[host:" + hostname + "][url:" + url + "][millis:" + millis + "] do get failed(SocketTimeoutException)", e);
    	} catch (UnknownHostException e) {
    		long millis = System.currentTimeMillis() - start;
    		
    		rcode = Rcode.HTTP_HOST_FAILURE;
    		
    		E("[host:" + hostname + "][url:" + url + "][millis:" + millis + "] do get failed(UnknownHostException)", e);
    	} catch (ClientProtocolException e) {
    		long millis = System.currentTimeMillis() - start;
    		
    		rcode = Rcode.HTTP_CLIENT_PROTOCOL_FAILURE;
    		
    		E("[host:" + hostname + "][url:" + url + "][millis:" + millis + "] do get failed(ClientProtocolException)", e);
    	} catch (IOException e) {
    		long millis = System.currentTimeMillis() - start;
    		
    		if (TextUtils.contains(e.getMessage(), "ECONNRESET")) {
    			rcode = Rcode.HTTP_ECONNRESET;
    		} else {
    			rcode = Rcode.HTTP_IOEXCEPTION;
    		}
    		
    		E("[host:" + hostname + "][url:" + url + "][millis:" + millis + "] do get failed(IOException)", e);
    	} catch (Exception e) {
    		long millis = System.currentTimeMillis() - start;
    		
    		rcode = Rcode.EXCEPTION;
    		
    		E("[host:" + hostname + "][url:" + url + "][millis:" + millis + "] do get failed(Exception)", e);
    	} catch (Throwable t) {
    		long millis = System.currentTimeMillis() - start;
    		
    		rcode = Rcode.EXCEPTION;
    		
    		E("[host:" + hostname + "][url:" + url + "][millis:" + millis + "] do get failed(Throwable)", t);
    	}
    	
    	result.setRcode(rcode);
    	result.setResb(resb);
    }

    /**
     * Reads the whole body into memory in chunks of up to 4096 bytes and reports progress after
     * each chunk. ConnectException and SocketTimeoutException have no handler of their own, so
     * they map through the IOException branch. No proxy retry follows either of them.
     */
    private boolean doDownload(String url, OnDownloadListener downloadListener, OnTransListener transListener) {
        HttpGet get = null;
        HttpResponse response = null;
        long start = 0;
        long respMillis = 0;
        long recvMillis = 0;
        int rcode = Rcode.HTTP_FAILURE;
        StatusLine statusLine = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int num = 0;
        InputStream is = null;
        long total = 0;
        long transferred = 0;

        try {
            get = new HttpGet(url);

            start = System.currentTimeMillis();
            // Without an explicit target, the client takes the host from url itself.
            response = getHttpClient().execute(get);
            respMillis = System.currentTimeMillis() - start;

            start = System.currentTimeMillis();

            statusLine = response.getStatusLine();
            rcode = statusLine.getStatusCode();
            if (rcode < 300 && rcode >= 200) {
                HttpEntity res = response.getEntity();
                if (res != null) {
                    // getContentLength is negative when the length is unknown, and listeners
                    // receive that value unchanged as totalBytes.
                    total = res.getContentLength();

                    is = res.getContent();
                    // Example: a 10000-byte body read in full chunks reports 4096, 8192 and 10000.
                    // read may return fewer bytes, which gives more and smaller steps.
                    while (-1 != (num = is.read(buffer))) {
                        baos.write(buffer, 0, num);

                        transferred += num;

                        if (null != transListener) {
                            transListener.onTransfer(transferred, total);
                        }
                    }

                    recvMillis = System.currentTimeMillis() - start;

                    // rcode 0 also tells the finally block not to abort, since the stream was read
                    // to its end.
                    rcode = 0;

                    I("[url:" + url + "][respMillis:" + respMillis
                            + "][recvMillis:" + recvMillis + "][rcode:" + rcode + "] do download ok(" + statusLine + ")");
                } else {
                    rcode = Rcode.HTTP_RECV_FAILURE;

                    E("[url:" + url + "][respMillis:" + respMillis
                            + "][recvMillis:" + recvMillis + "][rcode:" + rcode + "] do download error(empty reponse)\n"
                            + statusLine + "\n" + responseHeader(response));
                }
            } else {
                rcode = Rcode.HTTP_FAILURE + rcode;

                E("[url:" + url + "][respMillis:" + respMillis
                        + "][recvMillis:" + recvMillis + "][rcode:" + rcode + "] do download error(error code)\n"
                        + statusLine + "\n" + responseHeader(response));
            }
        } catch (UnknownHostException e) {
            long millis = System.currentTimeMillis() - start;

            rcode = Rcode.HTTP_HOST_FAILURE;

            E("[url:" + url + "][millis:" + millis + "] do download failed(UnknownHostException)", e);
            // This return does not skip finally, which still aborts the request and calls the
            // listener with this rcode.
            return true;
        } catch (ClientProtocolException e) {
            long millis = System.currentTimeMillis() - start;

            rcode = Rcode.HTTP_CLIENT_PROTOCOL_FAILURE;

            E("[url:" + url + "][millis:" + millis + "] do download failed(ClientProtocolException)", e);
            return true;
        } catch (IOException e) {
            long millis = System.currentTimeMillis() - start;

            if (TextUtils.contains(e.getMessage(), "ECONNRESET")) {
                rcode = Rcode.HTTP_ECONNRESET;
            } else {
                rcode = Rcode.HTTP_IOEXCEPTION;
            }

            E("[url:" + url + "][millis:" + millis + "] do download failed(IOException)", e);
            return true;
        } catch (Exception e) {
            // This handler and the Throwable one leave rcode unchanged. The listener therefore
            // gets HTTP_FAILURE if the failure came before the status line, or the raw status if
            // it came after.
            long millis = System.currentTimeMillis() - start;

            E("[url:" + url + "][millis:" + millis + "] do download failed(Exception)", e);
            return true;
        } catch (Throwable t) {
            long millis = System.currentTimeMillis() - start;

            E("[url:" + url + "][millis:" + millis + "] do download failed(Throwable)", t);
            return true;
        } finally {
            // unless the body was read to its end, give the connection back to the pool
            if (null != get && 0 != rcode) {
                get.abort();
            }
            if (null != downloadListener) {
                // baos holds every byte read so far, so on a failure the listener may get a
                // partial body.
                downloadListener.onDownload(rcode, baos.toByteArray());
            }
        }

        return true;
    }

    /**
     * Follows the same flow as doDownload, with the same client choice and error mapping. The
     * bytes are collected but never handed on: uploadListener gets only the rcode.
     */
    private boolean doUpload(String url, OnUploadListener uploadListener, OnTransListener transListener) {
        HttpGet get = null;
        HttpResponse response = null;
        long start = 0;
        long respMillis = 0;
        long recvMillis = 0;
        int rcode = Rcode.HTTP_FAILURE;
        StatusLine statusLine = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int num = 0;
        InputStream is = null;
        long total = 0;
        long transferred = 0;

        try {
            get = new HttpGet(url);

            start = System.currentTimeMillis();
            response = getHttpClient().execute(get);
            respMillis = System.currentTimeMillis() - start;

            start = System.currentTimeMillis();

            statusLine = response.getStatusLine();
            rcode = statusLine.getStatusCode();
            if (rcode < 300 && rcode >= 200) {
                HttpEntity res = response.getEntity();
                if (res != null) {
                    total = res.getContentLength();

                    is = res.getContent();
                    while (-1 != (num = is.read(buffer))) {
                        baos.write(buffer, 0, num);

                        transferred += num;

                        if (null != transListener) {
                            transListener.onTransfer(transferred, total);
                        }
                    }

                    recvMillis = System.currentTimeMillis() - start;

                    rcode = 0;

                    I("[url:" + url + "][respMillis:" + respMillis
                            + "][recvMillis:" + recvMillis + "][rcode:" + rcode + "] do upload ok(" + statusLine + ")");
                } else {
                    rcode = Rcode.HTTP_RECV_FAILURE;

                    E("[url:" + url + "][respMillis:" + respMillis
                            + "][recvMillis:" + recvMillis + "][rcode:" + rcode + "] do upload error(empty reponse)\n"
                            + statusLine + "\n" + responseHeader(response));
                }
            } else {
                rcode = Rcode.HTTP_FAILURE + rcode;

                E("[url:" + url + "][respMillis:" + respMillis
                        + "][recvMillis:" + recvMillis + "][rcode:" + rcode + "] do upload error(error code)\n"
                        + statusLine + "\n" + responseHeader(response));
            }
        } catch (UnknownHostException e) {
            long millis = System.currentTimeMillis() - start;

            rcode = Rcode.HTTP_HOST_FAILURE;

            E("[url:" + url + "][millis:" + millis + "] do upload failed(UnknownHostException)", e);
            return true;
        } catch (ClientProtocolException e) {
            long millis = System.currentTimeMillis() - start;

            rcode = Rcode.HTTP_CLIENT_PROTOCOL_FAILURE;

            E("[url:" + url + "][millis:" + millis + "] do upload failed(ClientProtocolException)", e);
            return true;
        } catch (IOException e) {
            long millis = System.currentTimeMillis() - start;

            if (TextUtils.contains(e.getMessage(), "ECONNRESET")) {
                rcode = Rcode.HTTP_ECONNRESET;
            } else {
                rcode = Rcode.HTTP_IOEXCEPTION;
            }

            E("[url:" + url + "][millis:" + millis + "] do upload failed(IOException)", e);
            return true;
        } catch (Exception e) {
            long millis = System.currentTimeMillis() - start;

            E("[url:" + url + "][millis:" + millis + "] do upload failed(Exception)", e);
            return true;
        } catch (Throwable t) {
            long millis = System.currentTimeMillis() - start;

            E("[url:" + url + "][millis:" + millis + "] do upload failed(Throwable)", t);
            return true;
        } finally {
            // unless the body was read to its end, give the connection back to the pool
            if (null != get && 0 != rcode) {
                get.abort();
            }
            if (null != uploadListener) {
                uploadListener.onUpload(rcode);
            }
        }

        return true;
    }

    /**
     * Joins all headers with newlines, with none after the last; a response without headers gives
     * an empty string.
     */
    public String responseHeader(HttpResponse response) {
        StringBuffer sb = new StringBuffer();

        boolean first = true;
        Header[] headers = response.getAllHeaders();
        for (Header header : headers) {
            if (first) {
                first = false;
            } else {
                sb.append("\n");
            }

            sb.append(header);
        }

        return sb.toString();
    }

    /**
     * Matches any Content-Encoding that contains gzip after lower-casing in Locale.US, so GZIP and
     * x-gzip both count. A missing or empty header means the entity is not compressed.
     */
    private boolean isCompressed(HttpEntity respEntity) {
        Header header = respEntity.getContentEncoding();
        if (null != header) {
            String value = header.getValue();
            if (!TextUtils.isEmpty(value)) {
                if (value.toLowerCase(Locale.US).contains("gzip")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Any exception from ZipUtils.ungz is logged and swallowed, and null is returned to the
     * caller.
     */
    private byte[] decompress(byte[] zip) {
        try {
            return ZipUtils.ungz(zip);
        } catch (Exception e) {
            E("ungzip failed(Exception)", e);

            return null;
        }

    }

    /**
     * Chooses once per call with no fallback: when an APN entry exists, every request goes through
     * its proxy client.
     */
    private HttpClient getHttpClient() {
        APNEntry apnEntry = apnm.getAPN();
        if (null != apnEntry) {
            return getProxyHttpClient(apnEntry);
        } else {
            return getDefaultHttpClient();
        }
    }

    /**
     * Array order follows the map's iteration order. An empty map gives no headers, and a null map
     * throws, which the request methods catch as EXCEPTION.
     */
    private Header[] map2Header(Map<String, String> headerMap) {
        int num = 0;
        Header[] headers = new Header[headerMap.size()];
        Set<Entry<String, String>> entries = headerMap.entrySet();
        for (Entry<String, String> entry : entries) {
            headers[num++] = new BasicHeader(entry.getKey(), entry.getValue());
        }

        return headers;
    }

    public void D(String msg) {
        if (logEnabled) {
            LOG.d(TAG, msg);
        }
    }

    public void I(String msg) {
        if (logEnabled) {
            LOG.i(TAG, msg);
        }
    }

    public void E(String msg) {
        if (logEnabled) {
            LOG.e(TAG, msg);
        }
    }

    /**
     * Passes the Throwable on to LOG along with the message, but only while logEnabled is set.
     */
    public void E(String msg, Throwable t) {
        if (logEnabled) {
            LOG.e(TAG, msg, t);
        }
    }
    
    
    /**
     * TLS socket factory that builds its sockets from its own TLS context rather than from the
     * trust store handed to the superclass. It uses the hostname verifier set on the superclass.
     */
    private static class CoolYunSSLSocketFactory extends SSLSocketFactory {
    	
        /**
         * Field initializers run after super(truststore), so this context already exists when the
         * constructor body initialises it.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public CoolYunSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // use the platform's default trust managers
            sslContext.init(null, null, null);
        }

        /**
         * Wraps an already connected socket in TLS for the given host and port, then checks the
         * host name before returning the socket.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            // A mismatch throws here, so the caller does not receive the socket.
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        /**
         * Returns an unconnected socket from the same TLS context; HttpClient connects it
         * afterwards.
         */
        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }
    
    

    /**
     * Mutable holder filled by the 4Result methods. The initial rcode 1 is what callers see when
     * no request was made, as with an empty host list.
     */
    private class Result {
        private int rcode = 1;
        private byte[] resb = null;

        public Result() {
        }

        public int getRcode() {
            return rcode;
        }

        public void setRcode(int rcode) {
            this.rcode = rcode;
        }

        public byte[] getResb() {
            return resb;
        }

        public void setResb(byte[] resb) {
            this.resb = resb;
        }
    }
}
