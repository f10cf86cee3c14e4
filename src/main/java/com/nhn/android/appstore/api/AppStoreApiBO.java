/*
 * Wraps three app store server calls behind a lazily created singleton. getAppLastVersionSearch
 * and isIncludeMyApps run asynchronously through ApiRequestor.execute and report through the
 * shared NStoreDataSendListener, so setSendListener must be called first or their results are
 * dropped. getDownloadUrl instead blocks on ApiRequestor.submit and returns its parsed result
 * directly. Each call puts the app id into an ApiParams, hands it to a requestor obtained for one
 * ApiDefines endpoint, and turns the JSON reply into an App, a Boolean or an AppDownloadUrlResult.
 */
package com.nhn.android.appstore.api;

import android.content.Context;

import com.nhn.android.appstore.api.model.App;
import com.nhn.android.appstore.api.model.AppDownloadUrlResult;
import com.nhn.android.appstore.common.api.ApiCallback;
import com.nhn.android.appstore.common.api.ApiParams;
import com.nhn.android.appstore.common.api.ApiRequestor;
import com.nhn.android.appstore.common.api.DefaultConstant;
import com.nhn.android.appstore.common.api.NStoreDataSendListener;
import com.nhn.android.appstore.common.api.define.ApiDefines;
import com.nhn.android.appstore.common.api.exception.ApiExecutionException;
import com.nhn.android.appstore.common.api.result.ApiFailure;
import com.nhn.android.appstore.common.api.result.ApiResult;
import com.nhn.android.appstore.common.api.result.ApiSuccess;
import com.nhn.android.appstore.common.jsonparser.JacksonParser;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStoreApiBO {
    /**
     * Created on the first getInstance call; the class lock makes concurrent first calls share one
     * object.
     */
    private static AppStoreApiBO instance;
    private static final String TAG = "appstore/AppStoreApiBO";
    /**
     * Shared by every asynchronous call on the singleton and read only when a reply arrives, so a
     * later setSendListener also receives replies still pending; while it is null, success and
     * failure results are discarded.
     */
    private NStoreDataSendListener sendListener = null;

    public static AppStoreApiBO getInstance() {
        synchronized (AppStoreApiBO.class) {
            if (instance == null) {
                instance = new AppStoreApiBO();
            }
            return instance;
        }
    }

    public void setSendListener(NStoreDataSendListener sendListener) {
        this.sendListener = sendListener;
    }

    /**
     * Asks the APP_DETAIL endpoint for an app's latest version and reports an App holding name,
     * version code and new-version notes, or App.emptyObject() when parsing fails or the reply is
     * for another app.
     */
    public void getAppLastVersionSearch(Context context, final int appId) {
        ApiRequestor appLastVersionRequestor = ApiRequestor.getInstance(ApiDefines.APP_DETAIL, context);
        ApiParams updateParams = new ApiParams();
        updateParams.addParameter("appId", String.valueOf(appId));
        appLastVersionRequestor.setParams(updateParams);
        appLastVersionRequestor.execute();
        appLastVersionRequestor.setApiCallback(new ApiCallback() {
            @Override
            public void onSucceed(ApiSuccess apiResult) {
                try {
                    // A missing key makes the JSON calls throw, which is logged and reported to
                    // the listener as a failure.
                    JSONObject jsonResult = new JSONObject(apiResult.getResult());
                    // The App takes its id from the request, not the reply; the reply's appId is
                    // used only for the match check below.
                    App versionApp = new App(appId);
                    versionApp.appName = jsonResult.getString("appName");
                    versionApp.appVersionCode = jsonResult.getInt("appVersionCode");
                    versionApp.newVersionFeatureContent = jsonResult.getString("newVersionFeatureContent");
                    if (sendListener != null) {
                        // For example, a request for appId 7 answered with appId 5 is passed on as
                        // a success carrying App.emptyObject(), not as a failure.
                        if (jsonResult.getInt("appId") != appId) {
                            sendListener.sendSuccessApiData(App.emptyObject());
                        } else {
                            sendListener.sendSuccessApiData(versionApp);
                        }
                    }
                } catch (JSONException e) {
                    NLogger.e(TAG, "JSONException Parsing Error = ", e);
                    if (sendListener != null) {
                        sendListener.sendFailApiData(App.emptyObject());
                    }
                }
            }

            @Override
            public void onFailed(ApiFailure result) {
                // A failure whose code is 0 is not reported, so in that case the listener hears
                // nothing at all.
                if ((sendListener != null) && (result.getCode() != 0)) {
                    sendListener.sendFailApiData(App.emptyObject());
                }
            }
        });
    }

    /**
     * 앱의 다운로드 url
     */
    public AppDownloadUrlResult getDownloadUrl(Context context, int appId) {
        // Blocks until submit() returns and gives null for a non-zero result code, a null body or
        // any thrown exception, which is logged; callers must therefore null-check the result.
        try {
            String userId = LoginManager.getInstance().getNaverId();
            // 로그인하지 않은 상태에서 앱스토어(appId 1) 요청시 appstore 계정으로 대체
            if (userId.equals("") && appId == DefaultConstant.APPSTORE_APP_ID) {
                userId = "appstore";
            }

            ApiParams params = new ApiParams();
            params.addParameter("appId", String.valueOf(appId));
            params.addParameter("userId", userId);

            ApiRequestor requestor = ApiRequestor.getInstance(ApiDefines.APP_DOWNLOAD_URL, context);
            requestor.setParams(params);

            ApiResult result =  requestor.submit();

            // Any non-zero code counts as failure before the body is looked at.
            if(result.getCode() != 0){
                return null;                
            }
            
            if(result.getResult() != null){
                // Jackson maps the JSON body onto AppDownloadUrlResult; a mapping error lands in
                // the generic catch below and becomes null.
                return JacksonParser.getInstance().readValue(result.getResult(), AppDownloadUrlResult.class);
            }
    
            return null;
        } catch (ApiExecutionException e) {
            NLogger.e(TAG, "API 실행시 오류 발생", e);
            return null;
        } catch (Exception e) {
            NLogger.e(TAG, "알수없는 오류 발생", e);
            return null;
        }
    }
    
    /**
     * 사용자가 해당 앱을 구매했는지 조회
     */
    public void isIncludeMyApps(Context context, final String appId) {
        // Reports whether the logged-in user has bought the app: the isPurchased boolean through
        // sendSuccessApiData, or false through sendFailApiData on any request failure. A reply
        // without isPurchased is only logged, so the listener gets no call then.
        try {
            ApiParams params = new ApiParams();
            params.addParameter("appId", appId);
            // The user id is read once, when the request is built.
            params.addParameter("userId", LoginManager.getInstance().getNaverId());
    
            ApiRequestor requestor = ApiRequestor.getInstance(ApiDefines.GET_APP_INSTALL_YN, context);
    
            requestor.setParams(params);
            requestor.execute();
    
            requestor.setApiCallback(new ApiCallback() {
                @Override
                public void onSucceed(ApiSuccess result) {
                    try {
                        JSONObject jsonResult = new JSONObject(result.getResult());
                        if (sendListener != null) {
                            if (jsonResult != null) {
                                sendListener.sendSuccessApiData((jsonResult.getBoolean("isPurchased")));
                            }
                        }
                    } catch (JSONException e) {
                        NLogger.e(TAG, "JSON Pasing Error", e);
                    }
                }
    
                @Override
                public void onFailed(ApiFailure result) {
                    if (sendListener != null) {
                        // The failure code is not inspected, so every failed request reports
                        // false; the listener can tell it from a "not purchased" reply only by
                        // which listener method was called.
                        sendListener.sendFailApiData(false);
                    }
                }
    
            });
        } catch (Exception e) {
            NLogger.e(TAG, "알수없는 오류 발생", e);
        }
    }
}
