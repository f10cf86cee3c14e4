/*
 * Runs one API request, described by an ApiRequestor, as a Callable. call() counts the attempt in
 * the try policy, checks connectivity, merges headers and parameters, and sends the request
 * through an HttpServiceHelper. It then parses the JSON body and binds it into an ApiResult. Any
 * ApiRunException becomes an ApiFailure; retryable failure types sleep and then call call() again
 * on this same object, reusing the headers and parameters collected on the first attempt. cancel()
 * aborts the in-flight helper and sets a flag that blocks retries and makes fail() return null.
 */
package com.nhn.android.appstore.common.api;

import android.content.Context;

import com.nhn.android.appstore.common.api.define.ApiDefine;
import com.nhn.android.appstore.common.api.define.ApiServer;
import com.nhn.android.appstore.common.api.exception.ApiResultBindingException;
import com.nhn.android.appstore.common.api.exception.ApiRunException;
import com.nhn.android.appstore.common.api.result.ApiFailure;
import com.nhn.android.appstore.common.api.result.ApiResult;
import com.nhn.android.appstore.common.api.result.ApiSuccess;
import com.nhn.android.appstore.common.api.result.ResultHandler;
import com.nhn.android.appstore.common.jsonparser.JacksonParser;
import com.nhn.android.appstore.common.jsonparser.JsonParserException;
import com.nhn.android.appstore.common.security.AppStoreMACManager;
import com.nhn.android.appstore.common.util.NetworkUtil;
import com.nhn.android.appstore.common.util.StopWatch;
import com.nhn.android.appstore.common.util.StringUtils;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * API 실행을 담당하는 클래스
 */
public class ApiRun implements Callable<ApiResult>, Cancelable {

    public static final String TAG = "ApiRun";

    public static final String TAG_TRACE = TAG + ".TRACE";

    final Context context;

    final ApiRequestor apiRequestor;

    final ApiDefine apiDefine;

    final ApiServer apiServer;

    /**
     * Result of the current attempt. call() resets it, and the failure path reads it to copy the
     * server's code, message and body into the ApiFailure.
     */
    ApiResult apiResult = null;

    /**
     * Volatile because cancel() may run on another thread. It stays null until executeRequest has
     * built its helper.
     */
    volatile Cancelable apiCancelable = null;

    /**
     * Last response received. The failure path reads its status line for httpCode.
     */
    HttpResponse httpResponse = null;

    final String requestUrl;

    /**
     * Filled only on the first attempt and kept across retries. GET sends these in the query
     * string; other methods hand them to the helper.
     */
    List<NameValuePair> requestParameter = new ArrayList<NameValuePair>();

    /**
     * Merged once on the first attempt like the parameters. Only the cookie entry is rewritten on
     * later attempts.
     */
    Map<String, String> requestHeader = new HashMap<String, String>();

    String resultString = null;

    StopWatch stopWatch = null;

    /**
     * Set by cancel(). Once true, failures are not retried and fail() returns null.
     */
    volatile boolean shutdownGracefully = false;
    
    /**
     * Becomes true before the first retry, so prepareRequest does not add default headers and
     * parameters a second time.
     */
    boolean isRetry = false;

    public ApiRun(final Context context, final ApiRequestor apiMethod) {
        this.context = context;
        apiRequestor = apiMethod;
        apiDefine = apiMethod.getApiDefine();
        apiServer = apiMethod.getApiDefine().getApiServer();
        requestUrl = apiDefine.getUrl();
    }

    @Override
    public ApiResult call() {

        try {
            // 요청 시작
            apiResult = null;
            // The attempt state is cleared because a retry re-enters call() on this object and
            // must not see the previous attempt's response or body.
            httpResponse = null;
            resultString = null;
            // The attempt is counted before anything can fail, so being offline or not logged in
            // also uses up a try. With the default policy, the first call leaves 3 - 1 = 2 tries.
            apiRequestor.getOption().getTryPolicy().triedOnce();
            checkOnline();

            prepareRequest();

            executeRequest();

            return processResponse();

        } catch (ApiRunException exception) {
            NLogger.e(TAG_TRACE, "api run exception occured! failType: " + exception.getFailureType(), exception);
            ApiFailure apiFailure = new ApiFailure(exception.getFailureType());
            
            // The retry returns its own outcome. This failure object is returned only if the retry
            // sleep is interrupted, and it then carries no throwable or causes.
            if(!shutdownGracefully && needToRetry(apiFailure.failType)) {
                return retry(apiFailure);
            }
            
            apiFailure.errorThrowable = exception;
            apiFailure.errorCauses = exception.getMessage();
           
            // apiResult is set here when a non-200 body was bound, or when processResponse
            // attached the raw body. That passes the server's code, message and body on to the
            // caller.
            if (apiResult != null) {
                apiFailure.setCode(apiResult.getCode());
                apiFailure.setMessage(apiResult.getMessage());
                apiFailure.setResponseBody(apiResult.getResponseBody());
            }

            // httpCode stays unset when no response arrived, for example when the device is
            // offline or the network call threw.
            if((httpResponse != null) && (httpResponse.getStatusLine() != null)) {
                apiFailure.httpCode = httpResponse.getStatusLine().getStatusCode();
            }
            
            return fail(apiFailure);
        } catch (Exception e) {
            NLogger.e(TAG_TRACE, "unknown exception occured!", e);
            ApiFailure apiFailure = new ApiFailure(ApiFailure.FAIL_APPLICATION_ERROR);
            apiFailure.errorThrowable = e;
            return fail(apiFailure);
        } 

    }

    /**
     * Waits for the policy's interval, then runs call() again on this object with isRetry set. The
     * remaining try count bounds the recursion. If the sleep is interrupted, the interrupt flag is
     * restored and the given failure goes through fail().
     */
    private ApiResult retry(ApiFailure fail) {
        try {
            Thread.sleep(apiRequestor.getOption().getTryPolicy().getRetryIntervalMillisecs());
        } catch (InterruptedException e) {
            NLogger.e(TAG, "interrupted exception occured!", e);
            Thread.currentThread().interrupt();
            return fail(fail);
        }
        
        if(AppstoreAppConfig.getInstance().isTestMode()) {
            StringBuffer sb = new StringBuffer();
            sb.append("\n.");
            // The attempt number is triedCount + 1 because triedOnce() for the coming attempt has
            // not run yet. After the first failure it prints 2.
            sb.append("\n--- API Fail & Retry : " + fail.failType + " (" + ApiFailure.getFailTypeName(fail.failType) + ")  " + (apiRequestor.getOption().getTryPolicy().getTriedCount() + 1) + "th try going on.");
            // Logs only the requestor's own parameters, without the server defaults merged into
            // requestParameter.
            sb.append("\n| " + requestUrl + "?" + getParameterString(apiRequestor.getParams().getRequestParameter()) + "\n");
            sb.append("\n| " + NetworkUtil.getDataNetworkStatus());
            if (StringUtils.isNotEmpty(fail.errorCauses)) {
            sb.append("\n| " + fail.errorCauses);
            }
            NLogger.w(TAG_TRACE, sb.toString());
        }
        
        isRetry = true;
        return call();
    }

    /**
     * Throws before any network work when a login-required API runs while logged out. On the first
     * attempt, headers are merged with server defaults first and the requestor's addon headers
     * after, so an addon header replaces a default of the same name. Parameter lists are appended,
     * so duplicate names are all kept.
     */
    private void prepareRequest() throws ApiRunException {
        NLogger.d(TAG, "start loggedInCheck");

        //앱 다운로드에 연계된 API가 아니고, essentiallyNeedLoggedIn (로그인이 필수인 API)임에도 불구하고 로그아웃이면, 미로그인 예외를 던진다.
        if (apiDefine.getEssentiallyNeedLoggedIn() && LoginManager.getInstance().isLoggedOut()) {
            // A logged-out user may still call a login-required API when the requestor's
            // parameters carry appId=1.
            if(!isAppStoreDownload()) {
                NLogger.d(TAG_TRACE, "api tried : " + apiDefine.getUrl() + " by : " + context.getClass()
                        .getSimpleName() + "but, isLoggedIn() and isAutoLogin() returned false");
                throw new ApiRunException(ApiFailure.FAIL_ESSENTIALLY_NEED_LOGGEDIN_BUT_NOT_LOGGED_IN);    
            }
            
        }

        //최초 시도일 경우에 헤더 세팅
        if (!isRetry && requestHeader.isEmpty()) {
            //디폴트 헤더 추가
            requestHeader.putAll(apiServer.getDefaultHeader());
            //addon header 추가
            requestHeader.putAll(apiRequestor.getAddonHeaders());
        }

        //최초 시도일 경우에 파라미터 세팅
        if (!isRetry && requestParameter.isEmpty()) {
            //디폴트 파라미터 추가
            requestParameter.addAll(apiServer.getDefaultParameter());
            //요청 파라미터 추가
            requestParameter.addAll(apiRequestor.getParams().getRequestParameter());
        }

        //Cookie 관련 헤더를 붙여야 하는 경우, 쿠키 정보를 헤더에 넣는다.
        if (apiDefine.isNaverCookieRequired() && LoginManager.getInstance().isLoggedIn()) {
            NLogger.d(TAG_TRACE, context.getClass().getSimpleName() + ", requestHeader set cookie");
            // The cookie is read fresh and put on each attempt that takes this branch, replacing
            // the earlier value. The other branch leaves any cookie already in the map untouched.
            requestHeader.put(DefaultConstant.REQUEST_COOKIE, LoginManager.getInstance().getCookie());
        } else {
            NLogger.d(TAG_TRACE, context.getClass().getSimpleName() + ", navercookieRequired:" + apiServer.isNaverCookieRequired()
                    + ", isLoggendIn:" + LoginManager.getInstance().getNaverId() + ",cookie:"
                    + (LoginManager.getInstance().getCookie() != null));
        }
    }

    /**
     * Builds the helper from the merged state and runs the blocking HTTP call. The cookie checks
     * around the call only write log lines.
     */
    private void executeRequest() throws ApiRunException, IOException, URISyntaxException, Exception {
        // 네트웍 요청 처리
        HttpServiceHelper httpServiceHelper = getHttpServiceHelper();
        httpServiceHelper.setRequestHeader(requestHeader);
        httpServiceHelper.setHttpMethod(apiDefine.getMethod());
        httpServiceHelper.setSocketTimeout(apiDefine.getSocketTimeout());
        httpServiceHelper.setConnectionTimeout(apiDefine.getConnectionTimeout());

        // HTTP POST 이고 Content-Type 과 body 가 있으면 요청 body 를 세팅한다.
        if (apiDefine.getMethod() == DefaultConstant.HttpMethod.HTTP_POST
                && !"".equals(apiRequestor.getRequestContentType())
                && !"".equals(apiRequestor.getRequestBodyContent())) {
            // The body is set only for POST, and only when neither the content type nor the body
            // equals the empty string. A null value passes this check.
            httpServiceHelper.setRequestBodyContent(apiRequestor.getRequestContentType(), apiRequestor.getRequestBodyContent());
        }

        // The helper is stored before execute() so that cancel() from another thread can abort the
        // blocking call.
        apiCancelable = httpServiceHelper;

        try {

            //쿠키 세션키 확인 (개발용 로그)
            if (LoginManager.getInstance().getCookie() == null
                    || (LoginManager.getInstance().getCookie() != null
                    && (!(LoginManager.getInstance().getCookie().contains("NID_SES"))))) {
                NLogger.d(TAG_TRACE, "invalid cookie before execute");
            }

            // 실질적 네트웍 호출하는 구간
            NLogger.d(TAG_TRACE, "execute API : " + apiDefine.getUrl());
            httpResponse = httpServiceHelper.execute();

            //쿠키 세션키 확인(개발용 로그)
            if (LoginManager.getInstance().getCookie() == null
                    || (LoginManager.getInstance().getCookie() != null
                    && (!(LoginManager.getInstance().getCookie().contains("NID_SES"))))) {
                NLogger.d(TAG_TRACE, "invalid cookie after execute");
            }

        } catch (Exception e) {
            // Every failure of the call, including one caused by cancel(), becomes
            // FAIL_NETWORK_OPERATING_ERROR. That type is retried unless shutdownGracefully is set.
            throw new ApiRunException(e, ApiFailure.FAIL_NETWORK_OPERATING_ERROR);
        }
    }

    private ApiResult processResponse() throws ApiRunException, IOException {

        try {

            // With no entity, resultString stays null.
            if (httpResponse != null && httpResponse.getEntity() != null) {
                //결과 문자열 처리
                InputStream is = httpResponse.getEntity().getContent();
                // Reading consumes the entity stream, so the body is read once and kept in
                // resultString for binding, logging and failure reporting.
                resultString = StringUtils.convertStreamToString(is);
            }
            NLogger.d(TAG_TRACE, "result : " + resultString);

            //HTTP 응답 코드 처리
            if (httpResponse.getStatusLine() == null) {
                throw new ApiRunException(ApiFailure.FAIL_HTTP_CODE_ERROR);
            }
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // For a non-200 status, the error body is still bound so that the server's code and
            // message reach the failure. CALL_API_SUCCESS_WITH_ERROR_RESULT is then thrown and
            // never retried. If the body is not valid JSON, FAIL_ILLEGAL_RESPONSE_BODY_ERROR is
            // thrown instead, which may be retried.
            if (statusCode != 200) {
                try { // 200이 아닌 경우 resultString을 json오브젝트로 파싱하여 해당 오브젝트를 ApiResult로 바인딩한다.
                    apiResult = parseAndBindResult();
                    NLogger.e(TAG, "응답 코드(" + statusCode + ")" + resultString);
                    throw new ApiRunException(ApiFailure.CALL_API_SUCCESS_WITH_ERROR_RESULT);
                } catch (JsonParserException e) {
                    NLogger.e(TAG, "응답 코드(" + statusCode + "), 오류 응답에 대한 파싱이 실패하였습니다."
                            + resultString, e);
                    throw new ApiRunException(ApiFailure.FAIL_ILLEGAL_RESPONSE_BODY_ERROR);
                }

            }

            // APIResponse filter 수행
            if (apiDefine.getResponseFilter() != null) {
                // The filter runs after the status check and before binding, so it only rewrites
                // 200 bodies. The test-mode log then shows the filtered text.
                resultString = apiDefine.getResponseFilter().beforeObjectBinding(resultString);
            }

            // TEST 모드일 경우에 한해 API 수행 결과 문자열 로그로 그대로 출력
            if (AppstoreAppConfig.getInstance().isTestMode()) {
                NLogger.v(TAG, requestUrl + ":" + StringUtils.nullToEmpty(resultString));
            }

            // 바인딩 작업
            try {
                apiResult = parseAndBindResult();
            } catch (JsonParserException e) {
                NLogger.e(TAG, "응답 parsing시 오류가 발생하였습니다." + resultString, e);
                throw new ApiRunException(e, ApiFailure.FAIL_RECOGNIZE_API_RESULT);
            }

            if (apiRequestor.isNeedApiCallback()) {
                // The bound result goes to ResultHandler as an ApiSuccess only when the requestor
                // wants a callback. It is returned either way.
                ResultHandler.success((ApiSuccess) apiResult, apiRequestor, context);
            }

        } catch (ApiRunException e) {
            // On any failure the raw body is attached, creating an empty ApiResult if none was
            // bound, so call() can copy it into the ApiFailure.
            if (apiResult == null) {
                apiResult = new ApiResult();
            }
            apiResult.setResponseBody(resultString);
            throw e;
        }
        return apiResult;

    }

    /**
     * Network 로 불러온 String을 결과 객체로 바인딩
     * 
     * @return
     * @throws JsonParserException
     * @throws ApiResultBindingException
     */
    private ApiResult parseAndBindResult() throws JsonParserException, ApiResultBindingException {
        Map<String, Object> resultMap = parseResultStringUsingParser();

        // The body is first parsed into a generic map, then the API definition's binding handler
        // turns that map into the typed result.
        return apiDefine.getResultBindingHandler().bind(resultMap);
    }

    private Map<String, Object> parseResultStringUsingParser() throws JsonParserException {
        return JacksonParser.getInstance().readValue(resultString, HashMap.class);
    }

    /**
     * A cancelled run returns null and skips the callback. Otherwise the failure is tagged with
     * the API definition and reported to ResultHandler when the requestor asks for it.
     */
    public ApiFailure fail(ApiFailure apiFailure) {
        if (apiFailure.failType == ApiFailure.FAIL_LOGIN_SESSION_EXPIRED) {
            // Logs whether a Cookie header was sent, to tell an expired session apart from a
            // request sent without a cookie.
            NLogger.w(TAG_TRACE, "FAIL_LOGIN_SESSION_EXPIRED!! cookie sent : " + requestHeader.containsKey(DefaultConstant.REQUEST_COOKIE));
        }

        if (shutdownGracefully) {
            NLogger.d(TAG, "Api Execution shutdowned gracefully by cancel()");
            return null;
        } else {
            apiFailure.apiDefine = apiDefine;
        }
        if (apiRequestor.isNeedApiCallback()) {
            ResultHandler.fail(apiFailure, apiRequestor, context);
        }

        return apiFailure;
    }

    @Override
    public void cancel(boolean mayInterruptIfRunning) {
        // Does nothing until an attempt has built its helper. The flag is set before the helper is
        // cancelled, so the exception from the aborted request is not retried. The argument is
        // ignored and true is always passed on.
        if (apiCancelable != null) {
            shutdownGracefully = true;
            apiCancelable.cancel(true);
        }
    }

    private HttpServiceHelper getHttpServiceHelper() throws Exception {
        NLogger.d(TAG, "host information : host(" + apiServer.getHost().getValue() + "), request url(" + requestUrl + "), parameters : "
                + requestParameter.toString());

        URI uri = null;
        // GET encodes the parameters as UTF-8 into the query. Other methods build a URI with an
        // empty query and give the parameters to the helper. Port -1 keeps the protocol's default
        // port.
        if (apiDefine.getMethod().equals(DefaultConstant.HttpMethod.HTTP_GET)) {
            uri = URIUtils.createURI(apiServer.getProtocol(), apiServer.getHost().getValue(), -1, requestUrl, "",
                    URLEncodedUtils.format(requestParameter, "UTF-8"));
        } else {
            uri = URIUtils.createURI(apiServer.getProtocol(), apiServer.getHost().getValue(), -1, requestUrl, "", "");
        }

        // Every '#' left in the assembled string, for example one in the request URL, is removed
        // before signing. Parameter values are already percent-encoded at this point.
        HttpServiceHelper httpService = new HttpServiceHelper(makeEncryptURI(uri.toString().replaceAll("#", "")));
        if (!apiDefine.getMethod().equals(DefaultConstant.HttpMethod.HTTP_GET)) {
            httpService.setRequestParameter(requestParameter);
        }

        return httpService;
    }

    private URI makeEncryptURI(String uriString) throws Exception {
        // The request goes to the URL returned by AppStoreMACManager, not to the assembled one.
        String encryptUrl = AppStoreMACManager.getEncryptUrl(uriString);
        NLogger.d(TAG_TRACE, "hmac encrypt url : " + encryptUrl);
        return new URI(encryptUrl);
    }

    public boolean needToRetry(int failType) {
        boolean result = false;
        
        // 성공, 알 수 없는 예외, 미로그인, 200이 아닌 응답은 재시도 대상으로 하지 않는다.
        if (failType == 0 || (ApiFailure.FAIL_APPLICATION_ERROR == failType)
                || (ApiFailure.FAIL_ESSENTIALLY_NEED_LOGGEDIN_BUT_NOT_LOGGED_IN == failType)
                || (ApiFailure.CALL_API_SUCCESS_WITH_ERROR_RESULT == failType)) {
            result = false;
        }
        // 남은 시도 횟수가 있으면 재시도한다.
        else {
            int remainTryCount = 0;
            // A missing policy counts as zero tries left, so no retry.
            if(apiRequestor.getOption().getTryPolicy() != null) {
                remainTryCount =  apiRequestor.getOption().getTryPolicy().getRemainTryCount();
            }

            if(remainTryCount > 0) {
                result = true;    
            } 
            else {
                result = false;
            }
        }
        return result;

    }

    /**
     * Joins raw name=value pairs with a trailing '&' and no encoding, for logging. For example,
     * [a=1, b=2] gives "a=1&b=2&", and an empty list gives an empty string.
     */
    protected static String getParameterString(List<NameValuePair> remoteParameter) {
        String requestParameterString = "";
        for (NameValuePair pair : remoteParameter) {
            requestParameterString += pair.getName() + "=" + pair.getValue() + "&";
        }
        return requestParameterString;
    }

    protected static URI getRequestUrl(String apiUrlString) {

        URI requestUrl = null;
        // Returns null when the string is not a valid URI or is null, because every exception is
        // swallowed.
        try {
            requestUrl = new URI(apiUrlString);
        } catch (Exception e) {

        }
        return requestUrl;
    }

    private void checkOnline() throws ApiRunException {
        // Runs before any header or request work. FAIL_NETWORK_UNAVAILABLE is retryable, so an
        // offline device spends its tries with the sleep between each.
        if (!NetworkUtil.isOnline()) {
            throw new ApiRunException(ApiFailure.FAIL_NETWORK_UNAVAILABLE);
        }
    }

    // 앱스토어 다운로드에 연계되는 api 인지 판별한다. (appId=1 파라미터가 있는지)
    private boolean isAppStoreDownload() {
        ApiParams apiParm = apiRequestor.getParams();
        List<NameValuePair> parmList = apiParm.getRequestParameter();
        
        boolean isAppstore = false;
        // Scans only the requestor's own parameters, not the server defaults. It matches the name
        // "appId" with exactly the string "1", which is APPSTORE_APP_ID.
        for(NameValuePair pair : parmList) {
            String name = pair.getName();
            String value = pair.getValue();
            
            if(name.equals("appId")) {
                if(value.equals("1")) {
                    isAppstore = true;
                    break;
                }
            }
        }
        return isAppstore;
    }
}
