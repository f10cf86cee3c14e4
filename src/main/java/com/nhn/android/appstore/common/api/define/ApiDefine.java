package com.nhn.android.appstore.common.api.define;

import com.nhn.android.appstore.common.api.DefaultConstant;
import com.nhn.android.appstore.common.api.result.ApiResult;
import com.nhn.android.appstore.common.api.result.DefaultResultBindingHandler;
import com.nhn.android.appstore.common.api.result.ResponseFilter;
import com.nhn.android.appstore.common.api.result.ResultBindingHandler;

/**
 * API를 추상화한 Definition object
 */
public class ApiDefine {

    // 로그인이 무조건 필요한 API 설정
    private boolean isEssentiallyNeedLoggedIn = false;

    // ERROR 발생시 DEFAULT ERROR 메시지 유무
    private boolean defaultRetry = false;

    // API 서버
    protected ApiServer apiServer;
    // API URL
    protected String url;
    // Http Method
    protected DefaultConstant.HttpMethod method;
    // Response Format
    protected ResponseFormat format;
    // API Get Parameter Enc설정
    protected String encoding;
    // 네이버 쿠키 포함 유무
    private boolean naverCookieRequired;
    // Connection Timeout
    protected int connectionTimeout;
    // Socket Timeout
    protected int socketTimeout;

    // Response Filter (optional) (결과 데이터 Binding 전 처리)
    private ResponseFilter responseFilter;
    // Binding Class
    private Class<? extends ApiResult> bindingClass;
    // 결과 데이터 Binding Handler (API 수행 후 처리)
    private ResultBindingHandler resultBindingHandler;

    /**
     * API Definition 생성. 서버, URL, 응답포맷, ApiResult Type을 기본값으로 가지고 있는다.
     * 
     * @param apiServer
     *            API SERVER 정의
     * @param url
     *            API URL 정의
     * @param format
     *            응답 포맷 정의
     * @param bindingClass
     *            응답 포맷을 바인딩할 JavaBean class 정의
     * @return API Definition Object
     */
    public static ApiDefine get(ApiServer apiServer, String url, ResponseFormat format,
            Class<? extends ApiResult> bindingClass) {
        ApiDefine apiDefine = new ApiDefine();
        apiDefine.apiServer = apiServer;
        apiDefine.url = url;
        apiDefine.format = format;

        // Every definition starts as GET; only subclasses can change it through setHttpMethod.
        apiDefine.method = DefaultConstant.HttpMethod.HTTP_GET;

        apiDefine.bindingClass = bindingClass;
        return apiDefine;
    }

    /**
     * Instances are made only through get(), so server, url, format and binding class are always
     * set together.
     */
    private ApiDefine() {
    }

    /**
     * Setters return this so options can be chained after get().
     */
    public ApiDefine setNaverCookieRequired(boolean requirement) {
        this.naverCookieRequired = requirement;
        return this;
    }

    protected ApiDefine setTimeout(int connectionTimeout, int socketTimeout) {
        this.connectionTimeout = connectionTimeout;
        this.socketTimeout = socketTimeout;
        return this;
    }

    protected ApiDefine setHttpMethod(DefaultConstant.HttpMethod method) {
        this.method = method;
        return this;
    }

    public ApiDefine setResponseFilter(ResponseFilter responseFilter) {
        this.responseFilter = responseFilter;

        return this;
    }

    public ApiServer getApiServer() {
        return this.apiServer;
    }

    public DefaultConstant.HttpMethod getMethod() {
        return this.method;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * @return API Response Format
     */
    public ResponseFormat getFormat() {
        return this.format;
    }

    /**
     * @return API Socket Connection 대기 제한 시간(ms).
     */
    public int getConnectionTimeout() {
        // A value of zero or less counts as unset: this API's own timeout wins, then the server
        // default, then the global constant. apiServer must be non-null here.
        return connectionTimeout > 0 ? connectionTimeout : (apiServer.getDefaultConnectionTimeout() > 0 ? apiServer
                .getDefaultConnectionTimeout() : DefaultConstant.HTTP_TIME_OUT_CONNECTION);
    }

    /**
     * @return API 응답을 기다리는 Socket Connection 대기 제한 시간(ms).
     */
    public int getSocketTimeout() {
        // Same three-step fallback as the connection timeout, so a zero socket timeout never
        // reaches the connection itself.
        return socketTimeout > 0 ? socketTimeout : (apiServer.getDefaultSocketTimeout() > 0 ? apiServer
                .getDefaultSocketTimeout() : DefaultConstant.HTTP_TIME_OUT_SOCKET);
    }

    /**
     * @return 사용자 API Parameter 인코딩 방식
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * 
     * @return 네이버 쿠키 포함 유무
     */
    public boolean getNaverCookieRequired() {
        return naverCookieRequired;
    }

    /**
     * 
     * @return 네이버 쿠키 포함 유무
     */
    public boolean isNaverCookieRequired() {
        return naverCookieRequired;
    }

    public ResponseFilter getResponseFilter() {
        if (responseFilter == null) {
            // With no filter set, a new pass-through filter is returned on each call, so callers
            // never get null and the body is bound unchanged.
            return new ResponseFilter() {
                @Override
                public String beforeObjectBinding(String value) {
                    return value;
                }
            };
        } else {
            return responseFilter;
        }
    }

    public Class<? extends ApiResult> getBindingClass() {
        return this.bindingClass;
    }

    /** 디폴트 에러 메시지 사용 여부 **/
    public boolean isDefaultRetry() {
        return defaultRetry;
    }

    /** 디폴트 에러 메시지 사용 여부 설정 **/
    public ApiDefine setDefaultRetry(boolean defaultRetry) {
        this.defaultRetry = defaultRetry;
        return this;
    }

    /**
     * 로그인해야 하는 API 설정
     */
    public ApiDefine setEssentiallyNeedLoggedIn(boolean isEssentiallyNeedLoggedIn) {
        this.isEssentiallyNeedLoggedIn = isEssentiallyNeedLoggedIn;
        return this;
    }

    public boolean getEssentiallyNeedLoggedIn() {
        return this.isEssentiallyNeedLoggedIn;
    }

    public ResultBindingHandler getResultBindingHandler() {
        if (resultBindingHandler == null) {
            // A new default handler is created on each call while none is set, so callers can
            // always use the result without a null check.
            return new DefaultResultBindingHandler();
        }
        return resultBindingHandler;
    }

    public ApiDefine setResultBindingHandler(ResultBindingHandler resultBindingHandler) {
        this.resultBindingHandler = resultBindingHandler;
        return this;
    }

    public String fullUrl() {
        return apiServer.getProtocol() + "://" + apiServer.getHost().getValue() + url;
    }
}
