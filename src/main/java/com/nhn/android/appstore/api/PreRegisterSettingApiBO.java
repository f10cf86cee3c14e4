/*
 * Reads and changes the logged-in user's pre-registration setting through the shared API layer.
 * checkMyPreRegisterSetting sends an asynchronous request with the user id and turns the JSON
 * answer into a listener call. It falls back to onUnregistered when the user is logged out, the
 * request fails, parsing fails, or the server reports UNREGISTERED. changeMyPreRegisterSetting
 * sends the new Y/N value and only logs the outcome, so its caller never learns of a failure. Both
 * methods skip the network entirely when no user is logged in.
 */
package com.nhn.android.appstore.api;

import android.content.Context;

import com.nhn.android.appstore.common.api.ApiCallback;
import com.nhn.android.appstore.common.api.ApiParams;
import com.nhn.android.appstore.common.api.ApiRequestor;
import com.nhn.android.appstore.common.api.define.ApiDefines;
import com.nhn.android.appstore.common.api.result.ApiFailure;
import com.nhn.android.appstore.common.api.result.ApiSuccess;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;

import org.json.JSONObject;

public class PreRegisterSettingApiBO {
	private final static String TAG = "appstore/SettingApiBO";
	/**
	 * Created on first use inside getInstance, under the class lock, and shared from then on.
	 */
	private static PreRegisterSettingApiBO instance;

	public interface PreRegisterSettingListener {
		public void onUnregistered();
		void onRegistered();
		void onRegisterCanceled();
	}
	
	/**
	 * Matched by name against the server string through valueOf, so each constant must be spelled
	 * exactly as the server sends it, including case.
	 */
	enum PreRegisterType{
		UNREGISTERED,RETGISTER_CANCELED,REGISTERED
	}
	
	public static PreRegisterSettingApiBO getInstance() {
		synchronized (PreRegisterSettingApiBO.class) {
			if (instance == null) {
				instance = new PreRegisterSettingApiBO();
			}
			return instance;
		}
	}
	
	/**
	 * When logged out, the listener is called synchronously before this method returns; otherwise
	 * it is called later from the request callback.
	 */
	public void checkMyPreRegisterSetting(Context context, final PreRegisterSettingListener preRegisterSettingListener){
		if(LoginManager.getInstance().isLoggedIn() == false){
			NLogger.d(TAG, "로그인 되어 있지 않아서 default값으로 설정합니다.");
			getDefaultCallback(preRegisterSettingListener);
			return;
		}
		ApiRequestor loader = ApiRequestor.getInstance(ApiDefines.CHECK_MY_PRE_REGISTER,context);
		ApiParams params = new ApiParams();
		params.addParameter("userId", LoginManager.getInstance().getNaverId());
		loader.setParams(params);
		
		ApiCallback apiCallback = new ApiCallback() {
			
			@Override
			public void onSucceed(ApiSuccess result) {
				try {
					JSONObject jsonResult = new JSONObject(result.getResult());
					
					NLogger.d(TAG, "checkMyPreRegisterSetting json result : " + jsonResult);
					
					// A missing key or a value with no matching constant throws here or in
					// valueOf. Either one goes to the catch below, which logs it and reports
					// the default state to the listener.
					String preRegisterType = jsonResult.getString("preRegisterType");
					
					// Example: {"preRegisterType":"REGISTERED"} calls onRegistered, while
					// "registered" in lower case makes valueOf throw IllegalArgumentException,
					// which the catch turns into onUnregistered.
					switch(PreRegisterType.valueOf(preRegisterType)){
					case UNREGISTERED:     //아직 등록 하지 않음
						getDefaultCallback(preRegisterSettingListener);
						break;
					case RETGISTER_CANCELED: //등록 한 후 취소함 
						preRegisterSettingListener.onRegisterCanceled();
						break;
					case REGISTERED: //등록됨
						preRegisterSettingListener.onRegistered();
						break;
					// Reachable only if a constant is added to the enum without a matching case
					// here.
					default:
						NLogger.e(TAG, "preRegisterType이 정상적이지 않아서 default값으로 설정합니다. : " + preRegisterType);
						getDefaultCallback(preRegisterSettingListener);
					}
					
				} catch (Exception e) {
					NLogger.e(TAG,"사전등록 찜하기 설정 정보 의 결과 json data를 파싱하는 중 오류 발생",e);
					getDefaultCallback(preRegisterSettingListener);
				}
				
				// Runs after both the normal path and the parse-error path, so every successful
				// response is logged.
				NLogger.d(TAG, "사전등록 찜하기 설정 정보 가져오기 성공 : "+result.toString());
			}

			@Override
			public void onFailed(ApiFailure result) {
				NLogger.e(TAG, "사전등록 찜하기 설정 정보 가져오는 도중 오류가 발생하여 default값으로 설정합니다. 오류 정보 : " + result.toString());
				getDefaultCallback(preRegisterSettingListener);
			}
		};
		
		loader.setApiCallback(apiCallback);
		loader.execute();
		
	}

	/**
	 * The single fallback for "not registered"; every default path in this class goes through
	 * here.
	 */
	private void getDefaultCallback(final PreRegisterSettingListener preRegisterSettingListener) {
		preRegisterSettingListener.onUnregistered();
	}
	
	
	public void changeMyPreRegisterSetting(Context context,boolean isChecked){
		if(LoginManager.getInstance().isLoggedIn() == false){
			NLogger.d(TAG, "로그인 되어 있지 않아서 변경 작업을 skip합니다.");
			return;
		}
		ApiRequestor loader = ApiRequestor.getInstance(ApiDefines.CHANGE_MY_PRE_REGISTER,context);
		ApiParams params = new ApiParams();
		params.addParameter("userId", LoginManager.getInstance().getNaverId());
		// true is sent as "Y" and false as "N".
		params.addParameter("checkRegisterYn", isChecked ? "Y" : "N");
		loader.setParams(params);
		
		// Both branches only log, so a failed change leaves the server and the local switch out of
		// step without any notice.
		ApiCallback apiCallback = new ApiCallback() {
			
			@Override
			public void onSucceed(ApiSuccess result) {
				NLogger.d(TAG, "사전등록 찜하기 설정 변경 성공 : "+result.toString());
			}

			@Override
			public void onFailed(ApiFailure result) {
				NLogger.e(TAG, "사전등록 찜하기 설정 변경 도중 오류 발생함 : " + result.toString());
			}
		};
		
		loader.setApiCallback(apiCallback);
		loader.execute();
	}
	
}
