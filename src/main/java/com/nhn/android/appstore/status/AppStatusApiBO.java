/*
 * Reports an app's install status to the server through ApiRequestor with the SEND_APP_STATUS
 * definition. Each register call builds a requestor, sets its try policy and a callback that only
 * logs the outcome, attaches the parameters, then executes. registerStatus describes an app
 * through its AppKey, while registerAppStoreStatus describes the store itself with the fixed appId
 * "1". Both parameter builders add the same user, device, status and network fields, then the
 * report fields taken from stored preferences.
 */
package com.nhn.android.appstore.status;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.nhn.android.appstore.common.api.ApiCallback;
import com.nhn.android.appstore.common.api.ApiParams;
import com.nhn.android.appstore.common.api.ApiRequestor;
import com.nhn.android.appstore.common.api.TryPolicy;
import com.nhn.android.appstore.common.api.define.ApiDefines;
import com.nhn.android.appstore.common.api.result.ApiFailure;
import com.nhn.android.appstore.common.api.result.ApiSuccess;
import com.nhn.android.appstore.common.util.AppBuild;
import com.nhn.android.appstore.common.util.NetworkUtil;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.appcore.DeviceInfo;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.dao.devcenter.PackageInstallStatus;
import com.nhn.android.nstore.shared.StorePreferenceManager;

import java.net.URLEncoder;
import java.util.Date;

/**
 * 
 * API : 설치 상태 전송 API
 * 
 */
public class AppStatusApiBO {
    protected static final String TAG = "appstore/AppStatusBO";
    
    private static final int DEFAULT_USER_AGE = 0;
    /**
     * This is the birth value used when no preference is stored; getUserAge treats it as unknown
     * and returns 0 instead of parsing it.
     */
    private static final String DEFAULT_USER_BIRTH = "1900-00-00";
    private static final int RETRY_COUNT_REGISTER_STATUS = 5;

    /**
     * The shared instance is created lazily, and getInstance does this under the class lock so
     * concurrent first calls all get one object.
     */
    private static AppStatusApiBO instance;
    
    public static AppStatusApiBO getInstance() {
        synchronized (AppStatusApiBO.class) {
            if (instance == null) {
                instance = new AppStatusApiBO();
            }
            return instance;
        }
    }
    
    public void registerStatus(Context context, PackageInstallStatus status, AppKey appKey) {
    	// A null referer makes generateParams leave out the referer parameter.
    	registerStatus(context, status, appKey, null);
    }
    
    public void registerStatus(Context context, PackageInstallStatus status, AppKey appKey, String referer) {

        ApiRequestor apiRequestor =
                ApiRequestor.getInstance(ApiDefines.SEND_APP_STATUS, context);
        // The try policy is set on the requestor's option before execute, so it applies to this
        // request; both register methods use the same values.
        apiRequestor.getOption().setTryPolicy(TryPolicy.getInstance(RETRY_COUNT_REGISTER_STATUS, 1000));
        apiRequestor.setApiCallback(new ApiCallback() {

            @Override
            public void onSucceed(ApiSuccess result) {
                NLogger.i(TAG, "status 전송에 성공하였습니다. result code : " + result.getCode() + 
                		", message : " + result.getMessage());
            }

            @Override
            public void onFailed(ApiFailure result) {
                // A failure is only logged, with the app id and package name taken from appKey;
                // the caller learns nothing, since the register methods return void.
                NLogger.f(TAG, "앱 상태정보를 등록하는 중에 오류가 발생하였습니다. message : " + result.getMessage()
                        + ",  appId : " + appKey.getAppId(context) + ", packageName : " + appKey.getPkgName());
            }
        });
        apiRequestor.setParams(generateParams(context, appKey, status, referer));
        apiRequestor.execute();
    }
    
    public void registerAppStoreStatus(Context context, PackageInstallStatus status, int appVersionCode, String versionName) {

        ApiRequestor apiRequestor =
                ApiRequestor.getInstance(ApiDefines.SEND_APP_STATUS, context);
        apiRequestor.getOption().setTryPolicy(TryPolicy.getInstance(RETRY_COUNT_REGISTER_STATUS, 1000));
        apiRequestor.setApiCallback(new ApiCallback() {

            @Override
            public void onSucceed(ApiSuccess result) {
                NLogger.i(TAG, "status 전송에 성공하였습니다. result code : " + result.getCode() + 
                		", message : " + result.getMessage());
            }

            @Override
            public void onFailed(ApiFailure result) {
                NLogger.f(TAG, "앱 상태정보를 등록하는 중에 오류가 발생하였습니다. message : " + result.getMessage()
                        + ",  appId : 1, packageName : com.nhn.android.appstore");
            }
        });
        // This uses the public overload, which sends the fixed appId "1" together with the given
        // version code.
        apiRequestor.setParams(generateParams(appVersionCode, versionName, status));
        apiRequestor.execute();
    }

    private ApiParams generateParams(Context context, AppKey appKey, PackageInstallStatus status, String referer) {
        ApiParams params = new ApiParams();
        params.addParameter("appId", appKey.getOriginalProductId());
        params.addParameter("appVerCd", String.valueOf(appKey.getPkgVerCode(context)));
        params.addParameter("userId", LoginManager.getInstance().getNaverId());
        params.addParameter("deviceId", DeviceInfo.getHashedDeviceID());
        params.addParameter("status", String.valueOf(status.getStatusCode()));
        params.addParameter("storeVerCd", AppBuild.getInstance().getVersionName());
        params.addParameter("connectionType", NetworkUtil.getNetworkType().getType());
        // The referer is added only when it is non-empty, so null or "" leaves the parameter out
        // entirely.
        if(!TextUtils.isEmpty(referer)) {
        	params.addParameter("referer", referer);
        }
        
        attachReportParams(params);
        return params;
    }
    
    public ApiParams generateParams(int appVersionCode, String versionName, PackageInstallStatus status) {
        ApiParams params = new ApiParams();
        params.addParameter("appId", "1");
        params.addParameter("appVerCd", String.valueOf(appVersionCode));
        params.addParameter("userId", LoginManager.getInstance().getNaverId());
        params.addParameter("deviceId", DeviceInfo.getHashedDeviceID());
        params.addParameter("status", String.valueOf(status.getStatusCode()));
        params.addParameter("storeVerCd", AppBuild.getInstance().getVersionName());
        params.addParameter("connectionType", NetworkUtil.getNetworkType().getType());
        attachReportParams(params);
        
        return params;
    }
    
    @SuppressWarnings("deprecation")
	private void attachReportParams(ApiParams params) {
    	// Gender falls back to "u" and birth to DEFAULT_USER_BIRTH when the preferences hold no
    	// value, so every report field is always sent.
    	String gender = StorePreferenceManager.getStringValue("keyGender", "u");
    	String birth = StorePreferenceManager.getStringValue("keyBirthDay", DEFAULT_USER_BIRTH);
    	    	
    	// The single-argument URLEncoder.encode is deprecated and uses the platform default
    	// charset, hence the suppressed warning; spaces in the model name become '+'.
    	params.addParameter("report.model", URLEncoder.encode(Build.MODEL));
    	params.addParameter("report.age", String.valueOf(getUserAge(birth)));
    	params.addParameter("report.sex", gender);
    	params.addParameter("report.os", Build.VERSION.RELEASE);
    }
    
    @SuppressWarnings("deprecation")
	private int getUserAge(String birth) {
    	int age = DEFAULT_USER_AGE;
    	
    	// An empty or default birth value means the age is unknown, so 0 is reported.
    	if(TextUtils.isEmpty(birth) || DEFAULT_USER_BIRTH.equals(birth)) {
    		return DEFAULT_USER_AGE;
    	}
    	
    	try {
    		// birth 형식은 "yyyy-..." 이므로 첫 '-' 앞부분을 연도로 사용
    		int yearEnd = birth.indexOf("-");
    		String birthYear = birth.substring(0, yearEnd);
    		Date now = new Date();
    		// Date.getYear returns years since 1900, so adding 1900 back gives the current year
    		// minus the birth year. For a birth string starting "1990-" the result is the current
    		// year minus 1990, ignoring month and day.
    		age = now.getYear() - Integer.valueOf(birthYear) + 1900;
    	} catch(Exception e) {
    		NLogger.e(TAG, "유저 나이 정보를 계산하는 도중 오류가 발생하였습니다.", e);
    	}
    	
    	return age;
    }
}
