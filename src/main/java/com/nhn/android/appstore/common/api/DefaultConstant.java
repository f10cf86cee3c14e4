/*
 * Shared constants for the API layer: log collector settings, the default app id, HTTP methods,
 * the cookie header name and timeouts.
 */
package com.nhn.android.appstore.common.api;

public class DefaultConstant {

    public static final String NELO_APP_NAME = "AppStore";
    public static final String NELO_HOST = "log-collector.example";
    public static final int NELO_PORT = 10007 ;    

    //기본값
    public static final int APPSTORE_APP_ID = 1;

    /**
     * ApiRun checks for HTTP_GET to choose a query string over helper parameters, and for
     * HTTP_POST to send a body.
     */
    public enum HttpMethod {
        HTTP_GET, HTTP_POST, HTTP_DELETE
    }

    public static final String REQUEST_COOKIE = "Cookie";

    // 기타 network 관련
    public static final String HTTP_SOCKET_TIME_OUT_PARAM = "http.socket.timeout";
    public static final String HTTP_CONNECTION_TIME_OUT_PARAM =  "http.connection.timeout";
    
    /**
     * Both timeouts are 60 × 1000 = 60000 ms.
     */
    public static final Integer HTTP_TIME_OUT_SOCKET = 60 * 1000;
    public static final Integer HTTP_TIME_OUT_CONNECTION = 60 * 1000;
    
}
