/*
 * Runs one HTTP GET or POST per open() call on a background thread and reports the outcome to an
 * HttpSessionHandler. Callers choose the method with create or createWithoutParams, then add form
 * fields through getRequestParam or a raw body through setRequestContent. They set the cookie or
 * user agent and then call open. HttpClientTask reads those fields when its thread runs, collects
 * the body into a fresh HttpMessage in mResponse, decoding gzip when the server says so, and calls
 * onResult. close waits briefly for the thread, stops the read loop and detaches the handler.
 */
package com.nhn.android.appwatcher.util;

import android.util.Log;

import com.nhn.android.appstore.common.api.define.ApiServers;
import com.nhn.android.log.NLogger;
import com.nhn.android.network.DataHandler;
import com.nhn.android.network.HttpContent;
import com.nhn.android.network.HttpMessage;
import com.nhn.android.network.HttpRequestParam;
import com.nhn.android.network.HttpSessionHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.channels.CancelledKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The DataHandler callbacks below are all empty; every network step happens in HttpClientTask
 * instead.
 */
public class HttpSession implements DataHandler {
    public static final int TIMERA_TIMEOUT = 5000;
    public static final int TIMERB_TIMEOUT = 5000;

    /**
     * Only METHOD_GET builds an HttpGet; any other value, METHOD_DELETE included, makes
     * HttpClientTask send an HttpPost.
     */
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    public static final int METHOD_DELETE = 2;

    URL mURL = null;
    /**
     * Holds the response stream while the task reads and is nulled once closed, so the finally
     * block does not close it a second time.
     */
    InputStream inStream = null;
    Thread mThread = null;
    /**
     * Set true when the task starts and cleared by close; the read loop checks it after each chunk
     * so it can stop early.
     */
    boolean mRunning = false;

    /**
     * Replaced by a new HttpMessage on each run just before the body is read; it stays at its
     * previous value if the request fails earlier.
     */
    HttpMessage mResponse;
    HttpRequestParam mRequestParams = null;
    int mMethod = METHOD_GET;
    /**
     * Sent verbatim as the Cookie header, but only when non-null and non-empty.
     */
    public String mCookie = null;
    public String mUserAgent = null;

    /**
     * Raw body from setRequestContent; for POST it takes precedence over mRequestParams.
     */
    HttpEntity mRequestContent = null;
    String mRequestContentType = null;

    /**
     * Receives onResult on the worker thread; close nulls it, so a result produced after close is
     * dropped.
     */
    HttpSessionHandler mHandler = null;

    // 생성자
    public HttpSession(HttpSessionHandler handler) {
        mHandler = handler;
    }

    /**
     * Leaves the method and any parameters as they are and always reports success.
     */
    public boolean create() {
        return true;
    }

    /**
     * For POST this starts a new empty parameter set, discarding fields added earlier; other
     * methods keep whatever parameters exist.
     */
    public boolean create(int method) {
        mMethod = method;

        if (mMethod == METHOD_POST) {
            mRequestParams = new HttpRequestParam();
        }

        return true;
    }

    /**
     * Drops any parameter set, for requests that send a raw body or no body.
     */
    public boolean createWithoutParams(int method) {
        mMethod = method;
        mRequestParams = null;

        return true;
    }

    /**
     * Returns true as soon as the worker thread starts; the actual result arrives later through
     * the handler.
     */
    public boolean open(String url) {
        try {
            mURL = new URL(url);
        } catch (Exception e) {
            return false;
        }

        int port = mURL.getPort();
        if (!((port != 0 && port != -1) || mURL.getProtocol().equalsIgnoreCase("http") || mURL.getProtocol().equalsIgnoreCase("https"))) {
            return false;
        }

        // Each call starts a new thread and overwrites mThread, so close only waits on the most
        // recent one.
        mThread = new Thread(new HttpClientTask(this));
        mThread.start();
        return true;
    }

    /**
     * Waits at most one second for the worker, then clears mRunning so a read still in progress
     * exits after its current chunk, detaches the handler and clears the stored response.
     */
    public void close() {
        if (mThread != null) {
            try {
                mThread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mRunning = false;
        mHandler = null;

        if (mResponse != null) {
            mResponse.clear();
        }
    }

    void closeSocket() {
        return;
    }

    @Override
    public void connectReady() throws IOException {
    }

    @Override
    public void writeReady() throws IOException {
    }

    @Override
    public void readReady() throws IOException {
    }

    @Override
    public void updateInterestOps() {
    }

    @Override
    public void handleException(IOException ioe) {
    }

    @Override
    public void handleException(CancelledKeyException cke) {
    }

    /**
     * Returns null until a run has created a message; because the request is asynchronous, it is
     * meaningful from onResult onward, and close clears its contents.
     */
    public HttpMessage getResponse() {
        return mResponse;
    }

    /**
     * Creates the parameter set on demand, so form fields can still be added after createWithoutParams or
     * setRequestContent cleared it.
     */
    public HttpRequestParam getRequestParam() {
        if (mRequestParams == null) {
            mRequestParams = new HttpRequestParam();
        }
        return mRequestParams;
    }

    // / JSON 컨텐츠나 기타 데이터를 전달하고자 할 때 사용하는 함수
    public void setRequestContent(String contentType, String content) {
        // Clearing the form parameters means a later getRequestParam call gets a new empty set,
        // yet run still sends this body instead of those fields.
        try {
            mRequestParams = null;
            mRequestContent = new StringEntity(content, "UTF-8");
            ((StringEntity) mRequestContent).setContentType(contentType);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    public void setUserAgent(String ua) {
        mUserAgent = ua;
    }

    /**
     * Performs one request using the enclosing session's URL, method, body, cookie and user agent,
     * read at the moment run executes.
     */
    public class HttpClientTask implements Runnable {
        Object mParent;
        int mCount = 0;

        HttpClientTask(Object parent) {
            mParent = parent;
            mCount = 0;
        }

        /**
         * Issues a plain GET with 10-second connect and read timeouts plus the cookie, leaving the
         * raw, non-decoded body stream in inStream; any failure is only printed and inStream keeps
         * its old value.
         */
        public void openResponseStream() {
            try {
                HttpGet httpRequest = new HttpGet(mURL.toURI());
                HttpClient httpClient = new DefaultHttpClient();
                HttpParams params = httpClient.getParams();
                HttpConnectionParams.setConnectionTimeout(params, 10000);
                HttpConnectionParams.setSoTimeout(params, 10000);

                // 쿠키를 설정함..
                if (mCookie != null && mCookie.length() > 0) {
                    httpRequest.setHeader("Cookie", mCookie);
                }

                HttpResponse httpResponse = httpClient.execute(httpRequest);
                HttpEntity entity = httpResponse.getEntity();

                inStream = entity.getContent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void run() {
            // Body chunks are read into this 4192-byte buffer.
            byte[] data = new byte[4192];
            HttpParams params;
            HttpClient httpClient = null;
            try {

                int tot = 0;
                mRunning = true;

                // These 10-second connect and socket timeouts apply only to the plain-HTTP client;
                // createSSLHttpClient builds its own params with the same values.
                params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params, 10000);
                HttpConnectionParams.setSoTimeout(params, 10000);

                HttpRequestBase httpRequest;

                // Non-GET requests become a POST whose body is the raw content if set, otherwise
                // the URL-encoded form parameters, otherwise empty.
                if (mMethod == METHOD_GET) {
                    httpRequest = new HttpGet(mURL.toURI());
                } else {
                    httpRequest = new HttpPost(mURL.toURI());
                    if (mRequestContent != null) {
                        // Nulling the params here makes the raw body win even over form fields
                        // added after setRequestContent.
                        mRequestParams = null;
                        ((HttpPost) httpRequest).setEntity(mRequestContent);
                    }

                    if (mRequestParams != null)
                        ((HttpPost) httpRequest).setEntity(mRequestParams.getUrnEncodedEntity());
                }

                // The client is chosen by URL string prefix, so any "https..." URL gets the
                // TLS-configured client.
                if (mURL.toString().startsWith("https")) {
                    httpClient = createSSLHttpClient();
                } else {
                    httpClient = new DefaultHttpClient(params);
                }

                // 쿠키를 설정함..
                if (mCookie != null && mCookie.length() > 0) {
                    httpRequest.setHeader("Cookie", mCookie);
                }

                // An explicit user agent overrides the default from ApiServers.
                if(mUserAgent != null) {
                    httpRequest.setHeader("User-Agent", mUserAgent);
                } else {
                    httpRequest.setHeader("User-Agent", ApiServers.getUserAgent());
                }

                // Gzip is always requested, but the body is decompressed below only when the
                // response's Content-Encoding is gzip.
                httpRequest.setHeader("Accept-Encoding", "gzip");

                HttpResponse httpResponse = httpClient.execute(httpRequest);
                HttpEntity entity = httpResponse.getEntity();

                Header header = httpResponse.getFirstHeader("Content-Encoding");

                if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
                    NLogger.i("Content-Encoding", "gzip, url = " + mURL.toString());
                    inStream = new GZIPInputStream(entity.getContent());
                } else {
                    NLogger.i("Content-Encoding", "empty, url = " + mURL.toString());
                    inStream = entity.getContent();
                }

                mResponse = new HttpMessage();
                HttpContent mContent = new HttpContent();

                // Reads until read returns 0 or -1 or close clears mRunning; tot counts bytes
                // appended, so reads of 4192 and then 100 bytes give tot 4292.
                if (inStream != null && mRunning) {
                    while (true) {
                        int len = inStream.read(data, 0, 4192);
                        if (len > 0) {
                            tot += len;
                            mContent.append(data, 0, len);
                            String s = new String(data);
                            Log.e("HttpSession", s);
                        }
                        if (len <= 0 || !mRunning) {
                            inStream.close();
                            inStream = null;
                            break;
                        }
                    }
                }

                mResponse.mContent = mContent; // 맵버 복사
                // This is the decoded byte count actually read, not the Content-Length header.
                mResponse.mContentLength = tot; // 컨텐츠길이 설정

                // The connection manager is shut down before the callback, releasing the
                // connections of this run's client.
                httpClient.getConnectionManager().shutdown();

                // A 2xx status with some body bytes reports 200 with the message; any other status
                // or an empty body reports 400 with null. An exception is logged and reported as
                // 400 with null.
                synchronized (this) {
                    if (mHandler != null) {
                        if (tot > 0 && httpResponse.getStatusLine().getStatusCode() / 100 == 2)
                            mHandler.onResult(200, mResponse);
                        else
                            mHandler.onResult(400, null);
                    }
                }
            } catch (Exception e) {
                // Any failure from URI conversion through reading lands here: the client is shut
                // down if one was built and the handler gets 400 with null.
                Log.e("HttpSession", "entity = " + e);
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
                synchronized (this) {
                    if (mHandler != null)
                        mHandler.onResult(400, null);
                }
            } finally {
                // Only a stream left open by an exception is closed here; the normal path has
                // already closed and nulled it.
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    inStream = null;
                }
            }
        }
    }

    /**
     * Builds a client on a ThreadSafeClientConnManager with HTTP/1.1, UTF-8 content charset,
     * Expect-continue disabled and 10-second timeouts, with plain http on port 80 and
     * CustomSSLSocketFactory for https on 443. If any step throws, a DefaultHttpClient is returned
     * without these settings.
     */
    public HttpClient createSSLHttpClient() {
        String mUsername = null;
        String mPassword = null;
        boolean useAuth = false;
        DefaultHttpClient client;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream initializes an empty key store, which is then passed to
            // the superclass constructor.
            trustStore.load(null, null);

            SSLSocketFactory sf = new CustomSSLSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "utf-8");
            params.setBooleanParameter("http.protocol.expect-continue", false);

            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 10000);


            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            client = new DefaultHttpClient(ccm, params);
            if (useAuth) {
                client.getCredentialsProvider().setCredentials(new AuthScope(null, AuthScope.ANY_PORT), new UsernamePasswordCredentials(mUsername, mPassword));
            }
        } catch (Exception e) {
            client = new DefaultHttpClient();
        }

        return client;
    }

    /**
     * Routes socket creation through its own TLS SSLContext rather than the superclass's
     * store-based setup; the four-argument override layers TLS over an already connected socket.
     */
    public class CustomSSLSocketFactory extends SSLSocketFactory {
        private SSLContext sslContext = SSLContext.getInstance("TLS");

        public CustomSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
                UnrecoverableKeyException {
            super(truststore);

            // the platform's default trust managers validate the server certificate
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

}
