/*
 * Sends one HTTP request to a fixed URI and returns the raw response. Callers set the method,
 * headers, form parameters or a string body, and the timeouts through the setters, then call
 * execute(). execute() builds a new DefaultHttpClient, applies the timeouts, creates the request
 * for the chosen method and attaches the headers. The client and request are kept in fields so
 * that cancel(), which may run on another thread, can abort the request and shut the connection
 * manager down. The volatile canceled flag makes a cancel that lands before sending end execute()
 * with an IOException.
 */
package com.nhn.android.appstore.common.api;

import com.nhn.android.log.NLogger;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * ApiRun 이 만든 URI 로 HTTP 요청을 한 번 수행한다. 헤더, 폼 파라미터(POST), body, timeout 을 설정한 뒤
 * execute() 를 부르며, cancel() 은 진행 중인 요청을 중단시킨다.
 */
public class HttpServiceHelper implements Cancelable {

    private static final String TAG = "HttpServiceHelper";

    private static final String CHARSET = "UTF-8";

    private final URI uri;

    private DefaultConstant.HttpMethod httpMethod = DefaultConstant.HttpMethod.HTTP_GET;

    private Map<String, String> requestHeader;

    private List<NameValuePair> requestParameter;

    private String requestContentType;

    private String requestBodyContent;

    private int socketTimeout = DefaultConstant.HTTP_TIME_OUT_SOCKET;

    private int connectionTimeout = DefaultConstant.HTTP_TIME_OUT_CONNECTION;

    private DefaultHttpClient httpClient;

    private HttpRequestBase httpRequest;

    /**
     * Volatile so that a cancel() made on another thread is seen by execute() when it checks the
     * flag.
     */
    private volatile boolean canceled = false;

    public HttpServiceHelper(URI uri) {
        this.uri = uri;
    }

    public void setHttpMethod(DefaultConstant.HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setRequestHeader(Map<String, String> requestHeader) {
        this.requestHeader = requestHeader;
    }

    /**
     * Sent as a form-encoded body. A body set by setRequestBodyContent takes its place.
     */
    public void setRequestParameter(List<NameValuePair> requestParameter) {
        this.requestParameter = requestParameter;
    }

    public void setRequestBodyContent(String contentType, String body) {
        this.requestContentType = contentType;
        this.requestBodyContent = body;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    /**
     * The response entity is left open for the caller to read.
     */
    public HttpResponse execute() throws IOException {
        // A new client is made for each call and kept in a field, so cancel() can shut down this
        // client's connection manager.
        httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        params.setIntParameter(DefaultConstant.HTTP_SOCKET_TIME_OUT_PARAM, socketTimeout);
        params.setIntParameter(DefaultConstant.HTTP_CONNECTION_TIME_OUT_PARAM, connectionTimeout);

        httpRequest = createRequest();

        if (requestHeader != null) {
            for (Map.Entry<String, String> header : requestHeader.entrySet()) {
                httpRequest.setHeader(header.getKey(), header.getValue());
            }
        }

        // The check comes after httpRequest is assigned. A cancel before this point stops the call
        // here. A cancel after it finds httpRequest set and aborts the request that is running.
        if (canceled) {
            throw new IOException("request canceled : " + uri);
        }

        NLogger.d(TAG, httpMethod + " " + uri);
        return httpClient.execute(httpRequest);
    }

    private HttpRequestBase createRequest() throws IOException {
        switch (httpMethod) {
        case HTTP_POST:
            HttpPost post = new HttpPost(uri);
            // A non-empty body takes priority over form parameters, and an empty string counts as
            // no body. For example, body "" with parameters a=1 sends a=1 form-encoded.
            if (requestBodyContent != null && requestBodyContent.length() > 0) {
                StringEntity entity = new StringEntity(requestBodyContent, CHARSET);
                entity.setContentType(requestContentType);
                post.setEntity(entity);
            } else if (requestParameter != null) {
                post.setEntity(new UrlEncodedFormEntity(requestParameter, CHARSET));
            }
            return post;
        // DELETE and GET are built with no entity, so parameters and body are dropped for them;
        // any query has to be in the URI already.
        case HTTP_DELETE:
            return new HttpDelete(uri);
        case HTTP_GET:
        // Any method value other than POST and DELETE is sent as GET.
        default:
            return new HttpGet(uri);
        }
    }

    @Override
    public void cancel(boolean interrupted) {
        canceled = true;
        // Either field may still be null when cancel() comes before execute(). Then only the flag
        // is set, and execute() throws once it reaches its check.
        if (httpRequest != null) {
            httpRequest.abort();
        }
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
