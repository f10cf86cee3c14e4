/*
 * Describes one API call: endpoint definition, parameters, retry option, extra headers and
 * optional body. It hands itself to ApiExecutor to run. Callers get one from getInstance, set
 * params, a callback and headers through the chaining setters, then call execute to run in the
 * background and report to the callback. submit instead blocks and returns an ApiSuccess or
 * throws. The endpoint's isDefaultRetry flag chooses the retry policy at construction.
 */
package com.nhn.android.appstore.common.api;

import android.content.Context;

import com.nhn.android.appstore.common.api.define.ApiDefine;
import com.nhn.android.appstore.common.api.define.ApiDefines;
import com.nhn.android.appstore.common.api.exception.ApiExecutionException;
import com.nhn.android.appstore.common.api.result.ApiFailure;
import com.nhn.android.appstore.common.api.result.ApiResult;
import com.nhn.android.appstore.common.api.result.ApiSuccess;

import java.util.HashMap;
import java.util.Map;

public class ApiRequestor {

	public static class Option {

		private TryPolicy tryPolicy;

		private boolean allowNetworkErrorDialog;

		/**
		 * true takes the default TryPolicy; false uses the policy built by getInstance(1, 0)
		 * instead.
		 */
		public Option(boolean isDefaultRetry) {
			allowNetworkErrorDialog = false;
			if (isDefaultRetry) {
				tryPolicy = TryPolicy.getDefault();
			} else {
				tryPolicy = TryPolicy.getInstance(1, 0);
			}
		}

		public Option() {
			tryPolicy = TryPolicy.getDefault();
			allowNetworkErrorDialog = false;
		}

		public TryPolicy getTryPolicy() {
			return tryPolicy;
		}

		public void setTryPolicy(TryPolicy tryPolicy) {
			this.tryPolicy = tryPolicy;
		}

		public void setAllowNetworkErrorDialog(boolean enableDefaultNetworkErrorDialog) {
			this.allowNetworkErrorDialog = enableDefaultNetworkErrorDialog;
		}

		public boolean isAllowNetworkErrorDialog() {
			return allowNetworkErrorDialog;
		}
	}
	
	private ApiCallback apiCallback;

	private final ApiDefine apiDefine;

	private ApiParams params;

	private Option option;

	/**
	 * Becomes true only through setApiCallback; submit resets it to false.
	 */
	private boolean needApiCallback;
	private Context context;
	
	/**
	 * Extra headers from addHeader; adding an existing key replaces its earlier value.
	 */
	private Map<String,String> addonHeaders = new HashMap<String,String>();
	
	/**
	 * Both stay empty until setRequestBodyContent sets them together.
	 */
	private String requestBodyContent = "";
	private String requestContentType = "";


	ApiRequestor(ApiDefine apiDefine, ApiParams params, Option option, Context context) {
		this.apiDefine = apiDefine;
		this.params = params;
		this.option = option;
		this.context = context;
		this.needApiCallback = false;

	}
	
	/**
	 * Starts with an empty ApiParams, which setParams may replace.
	 */
	public static ApiRequestor getInstance(ApiDefines apiDefines,Context context) {
		return new ApiRequestor(apiDefines.getApiDefine(), new ApiParams(), new Option(apiDefines.getApiDefine()
				.isDefaultRetry()),context);
	}
	
	public static ApiRequestor getInstance(ApiDefines apiDefines, ApiParams params,Context context) {
		return new ApiRequestor(apiDefines.getApiDefine(), params, new Option(apiDefines.getApiDefine()
				.isDefaultRetry()),context);
	}
	
	public void execute() {
		//비동기 실행
		ApiExecutor.execute(context, this);
	}

	/**
	 * Throws both when execution itself fails and when the result is an ApiFailure; the casts rely
	 * on isSuccess agreeing with the result's concrete type.
	 */
	public ApiSuccess submit() throws ApiExecutionException {
		needApiCallback = false;
		//동기형 실행
		ApiResult apiResult = ApiExecutor.submit(context, this); 
		if (apiResult.isSuccess() == false) {
			throw new ApiExecutionException((ApiFailure) apiResult);			
		} 		
		return (ApiSuccess) apiResult;
	}

	public Context getContext() {
		return context;
	}

	public ApiParams getParams() {
		return params;
	}

	public ApiRequestor setParams(ApiParams params) {
		this.params = params;
		return this;
	}

	public Option getOption() {
		return option;
	}

	public ApiDefine getApiDefine() {
		return apiDefine;
	}

	public ApiRequestor addHeader(String key,String value){
		addonHeaders.put(key, value);
		return this;
	}
	
	public Map<String,String> getAddonHeaders(){
		return addonHeaders;
	}
	
	/**
	 * Example: after setApiCallback(null), needApiCallback is true, so a do-nothing callback is
	 * returned instead of null. Without setApiCallback, or after submit, the stored field is
	 * returned as is and may be null.
	 */
	public ApiCallback getApiCallback() {
		if (apiCallback == null && needApiCallback ) {
			return new ApiCallback() {
				@Override
				public void onSucceed(ApiSuccess success) {}
				@Override
				public void onFailed(ApiFailure failure) {}
			};
		} else {
			return apiCallback;
		}
	}
	
	/**
	 * Marks a callback as wanted even when the argument is null.
	 */
	public ApiRequestor setApiCallback(ApiCallback apiCallback) {
		this.apiCallback = apiCallback;
		
		needApiCallback = true;
		
		return this;
	}

	public boolean isNeedApiCallback() {
		return needApiCallback;
	}
	

	public String getRequestBodyContent() {
		return requestBodyContent;
	}
	
	public String getRequestContentType() {
		return requestContentType;
	}
	
	public void setRequestBodyContent(String contentType,String requestBodyContent){
		this.requestContentType = contentType;
		this.requestBodyContent = requestBodyContent;
	}

}
