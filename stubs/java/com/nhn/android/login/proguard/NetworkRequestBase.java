/*
 * Stand-in for the sign-in library's request base, which can't be had here: sends GET requests to
 * the accounts server with Apache HttpClient. There is no accounts server here, so nothing on the
 * device sign-in path depends on these requests.
 */
package com.nhn.android.login.proguard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.data.ResponseData;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.util.CookieUtil;
import com.nhn.android.login.util.DeviceAppInfo;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 서버 요청 공통.
 */
public class NetworkRequestBase {
    private static final String TAG = "NetworkRequestBase";

    /**
     * TLS sockets from the platform's default SSLSocketFactory, checked with the platform's
     * default host name verifier. The client's own SSL factory is not used, since it needs a
     * newer host name verifier class than the one the Android framework carries.
     */
    static class PlatformSslSocketFactory implements LayeredConnectionSocketFactory {

        @Override
        public Socket createSocket(HttpContext context) throws IOException {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                InetSocketAddress localAddress, HttpContext context) throws IOException {
            Socket sock = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                sock.bind(localAddress);
            }
            sock.connect(remoteAddress, connectTimeout);
            if (sock instanceof SSLSocket) {
                verify((SSLSocket) sock, host.getHostName());
                return sock;
            }
            return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException {
            SSLSocket sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket,
                    target, port, true);
            verify(sslSocket, target);
            return sslSocket;
        }

        private void verify(SSLSocket socket, String hostName) throws IOException {
            socket.startHandshake();
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, socket.getSession())) {
                socket.close();
                throw new SSLPeerUnverifiedException("host name does not match the certificate: " + hostName);
            }
        }
    }

    /**
     * A client with the library's timeout and user agent. Cookies are sent by hand, so the client
     * keeps none.
     */
    public static HttpClient createHttpClient(Context context) {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(LoginConfig.timeoutMillis)
                .setSocketTimeout(LoginConfig.timeoutMillis)
                .setConnectionRequestTimeout(LoginConfig.timeoutMillis)
                .setCookieSpec(CookieSpecs.IGNORE_COOKIES)
                .build();
        Registry<ConnectionSocketFactory> socketFactories = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", new PlatformSslSocketFactory())
                .build();
        return HttpClientBuilder.create()
                .setConnectionManager(new BasicHttpClientConnectionManager(socketFactories))
                .setDefaultRequestConfig(config)
                .setUserAgent(DeviceAppInfo.getUserAgent(context))
                .build();
    }

    /**
     * The Cookie header: the given cookie; without one, the sign-in cookie when userId is the
     * signed-in id; with allCookies, every cookie the library keeps.
     */
    private static String cookieFor(String userId, String cookie, boolean allCookies) {
        if (allCookies) {
            return CookieUtil.getAllNidCookie();
        }
        if (!TextUtils.isEmpty(cookie)) {
            return cookie;
        }
        if (userId != null && userId.equals(NLoginManager.getEffectiveId())) {
            return NLoginManager.getCookie();
        }
        return null;
    }

    private static ResponseData execute(Context context, String url, String userId, String cookie, boolean allCookies)
            throws Exception {
        HttpGet request = new HttpGet(url);
        String cookieHeader = cookieFor(userId, cookie, allCookies);
        if (!TextUtils.isEmpty(cookieHeader)) {
            request.setHeader("Cookie", cookieHeader);
        }
        if (LoginConfig.verboseLogging) {
            Logger.c(TAG, "request url:" + url);
        }

        HttpResponse response = createHttpClient(context).execute(request);
        ResponseData res = new ResponseData();
        res.mStatusCode = response.getStatusLine().getStatusCode();

        StringBuilder cookies = new StringBuilder();
        for (Header header : response.getHeaders("Set-Cookie")) {
            String value = header.getValue();
            int end = value.indexOf(';');
            if (cookies.length() > 0) {
                cookies.append("; ");
            }
            cookies.append(end >= 0 ? value.substring(0, end) : value);
        }
        res.mCookie = cookies.length() > 0 ? cookies.toString() : null;

        HttpEntity entity = response.getEntity();
        String content = entity == null ? "" : EntityUtils.toString(entity, LoginConfig.charsetName);
        boolean ok = res.mStatusCode >= 200 && res.mStatusCode < 300;
        res.setResultCode(ok ? ResponseData.ResponseDataStat.SUCCESS : ResponseData.ResponseDataStat.CONNECTION_FAIL,
                content);
        return res;
    }

    /**
     * Sends the request and waits for the answer. A failure comes back as EXCEPTION_FAIL.
     */
    public static ResponseData sendRequest(Context context, String url, String userId, String cookie) {
        return sendRequest(context, url, userId, cookie, false);
    }

    public static ResponseData sendRequest(Context context, String url, String userId, String cookie,
            boolean allCookies) {
        try {
            return execute(context, url, userId, cookie, allCookies);
        } catch (Exception e) {
            Logger.a(e);
            ResponseData res = new ResponseData();
            res.setResultCode(ResponseData.ResponseDataStat.EXCEPTION_FAIL, "exception occurs : " + e.getMessage());
            return res;
        }
    }

    /**
     * Sends the request on the library's executor. The callback hears onRequestStart at once, then
     * onResult or onException on the main thread.
     */
    public static void sendRequest(Context context, String url, String userId, String cookie,
            CommonConnectionCallback callback) {
        sendRequest(context, url, userId, cookie, callback, false);
    }

    public static void sendRequest(final Context context, final String url, final String userId, final String cookie,
            final CommonConnectionCallback callback, final boolean allCookies) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        if (callback != null) {
            callback.onRequestStart();
        }
        DeferredActions.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResponseData res = execute(context, url, userId, cookie, allCookies);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(res);
                            }
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onException(e);
                            }
                        }
                    });
                }
            }
        });
    }
}
