/*
 * Wraps the v2 in-app-purchase server calls. Each public method builds ApiParams through a private
 * helper and gets an ApiRequestor for one endpoint. It then either runs the request
 * asynchronously, routing the outcome into one of three nested callback interfaces, or submits it
 * synchronously and turns ApiExecutionException failure codes into NIAPAppErrorType values.
 * Synchronous reads parse the returned JSON text with Jackson or org.json into result objects,
 * while most asynchronous calls pass the raw JSON text through. One lazily created instance is
 * shared, and the class keeps no other mutable state, so calls do not depend on each other's
 * order.
 */
package com.nhn.android.appstore.iap.v2.api;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.nhn.android.appstore.common.api.ApiCallback;
import com.nhn.android.appstore.common.api.ApiParams;
import com.nhn.android.appstore.common.api.ApiRequestor;
import com.nhn.android.appstore.common.api.define.ApiDefines;
import com.nhn.android.appstore.common.api.exception.ApiExecutionException;
import com.nhn.android.appstore.common.api.result.ApiFailure;
import com.nhn.android.appstore.common.api.result.ApiResult;
import com.nhn.android.appstore.common.api.result.ApiSuccess;
import com.nhn.android.appstore.common.jsonparser.JacksonParser;
import com.nhn.android.appstore.common.jsonparser.JsonParserException;
import com.nhn.android.appstore.common.security.NonceGenerator;
import com.nhn.android.appstore.iap.IAPLogV2;
import com.nhn.android.appstore.iap.InAppPurchaseCoupon;
import com.nhn.android.appstore.iap.ItemInfo;
import com.nhn.android.appstore.iap.error.NIAPAppErrorType;
import com.nhn.android.appstore.iap.error.NIAPAppException;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.appcore.DeviceInfo;

import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request carries packageName, the calling app's package, so the server can scope the call
 * to that app.
 */
public class NIAPBillingV2Api {

	private static final String TAG = "appstore/NIAPBillingV2Api";

	/**
	 * Every path compares the response code with this value, so an ApiSuccess whose code is not 0
	 * is still treated as a failure.
	 */
	protected static final int NIAP_API_SUCCESS_CODE = 0;

	/**
	 * These server codes are turned into specific NIAPAppErrorType values in the synchronous
	 * methods: 3002 becomes NOT_FOUND_APP in getPurchaseSync, getProductInfos, getPurchases and
	 * consume.
	 */
	public static final int NOT_FOUND_APP_RESPONSE_CODE = 3002;
	public static final int PRODUCT_DETAIL_NOT_FOR_SALE_PRODUCT_RESPONSE_CODE = 1001;
	public static final int PRODUCT_DETAIL_NOT_EXIST_PRODUCT_RESPONSE_CODE = 1002;
	public static final int NOT_OWNED_PRODUCT_RESPONSE_CODE = 7101;
	public static final int NOT_SUPPORTED_PRODOCT_TYPE_CONSUMING_RESPONSE_CODE = 7102;

	/**
	 * 2002 and 7103 are mapped only in getPurchaseSync, and -1 is the code getPurchaseAsync
	 * reports when it cannot parse a response.
	 */
	private static final int NOT_FOUND_PAYMENT_SEQ = 2002;
	private static final int ALREADY_CONSUMED = 7103;
	private static final int NOT_DEFINED_ERROR_CODE = -1;

	private static NIAPBillingV2Api instance;

	/**
	 * Creation and return both happen under the class lock, so concurrent first calls still
	 * produce a single instance and every later call gets the same object.
	 */
	public static NIAPBillingV2Api getInstance() {
		synchronized (NIAPBillingV2Api.class) {
			if (instance == null) {
				instance = new NIAPBillingV2Api();
			}
			return instance;
		}
	}

	/**
	 * Sends only packageName to the new-sequence endpoint and hands the unparsed JSON text to
	 * callback.onSuccess, leaving the caller to read it.
	 */
	public void callPaymentSeqAsync(final String callingAppPackageName, Context context,
			final NIAPBillingApiCallback callback) {
		NLogger.d(TAG, "execute billing api of 'callPaymentSeq'");

		ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.IAP_NEW_SEQUENCE_V2, context);
		apiRequestor.setParams(getApiParamsWith(callingAppPackageName));

		apiRequestor.setApiCallback(new ApiCallback() {
			@Override
			public void onSucceed(ApiSuccess result) {
				// Any exception raised in this block, including one thrown by the caller's
				// callback, is caught below and discarded, so the caller gets no further notice.
				try {
					if (result == null) {
						callbackWhenResultIsNull("callPaymentSeqAsync", callingAppPackageName, callback);
						return;
					}

					// 결과값이 성공일 경우에도 응답 코드가 성공이 아닌 경우가 발생
					if (result.getCode() != NIAP_API_SUCCESS_CODE) {
						// The server message is passed on unchanged here, whereas onFailed builds
						// a "code : ..., message : ..." string.
						callback.onFailure(result.getCode(), result.getMessage());
						return;
					}

					String resultTextAsJson = result.getResult();
					callback.onSuccess(resultTextAsJson);
				} catch (Exception e) {
					// when exception has occured, suppress it.
				}
			}

			@Override
			public void onFailed(ApiFailure result) {
				try {
					if (result != null) {
						IAPLogV2.apiError("callPaymentSeqAsync", result.failType, result.errorCauses,
								result.getResponseBody(), callingAppPackageName);

						// For example, code 3002 with message "x" produces "code : 3002, message :
						// x".
						final String errorDetails = "code : " + result.getCode() + ", message : " + result.getMessage();
						if (callback != null) {
							callback.onFailure(result.getCode(), errorDetails);
						}
					} else {
						if (callback != null) {
							callbackWhenResultIsNull("callPaymentSeqAsync", callingAppPackageName, callback);
						}
					}
				} catch (Exception e) {
					// when exception has occured, suppress it.
				}
			}
		});
		// setParams and setApiCallback must be called before execute(), because the request is
		// built from whatever has been set at this point.
		apiRequestor.execute();
	}

	/**
	 * Blocks until submit() returns. A response code other than 0 becomes API_EXECUTE, and the
	 * JSON text is parsed into a Jackson tree that PurchaseResult wraps.
	 */
	public PurchaseResult getPurchaseSync(String callingAppPackageName, String paymentSeq, Context context)
			throws NIAPAppException {
		NLogger.d(TAG, "execute billing api of 'getPurchaseSync'");

		ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.IAP_GET_PURCHASE_V2, context);
		apiRequestor.setParams(getReceiptApiParams(callingAppPackageName, paymentSeq));

		// Declared outside the try block so the catch blocks can log it; it stays null if the
		// failure happens before the result is read, and the log then shows "text : null".
		String resultTextAsJson = null;
		try {
			ApiSuccess apiResult = apiRequestor.submit();
			if (apiResult.getCode() != NIAP_API_SUCCESS_CODE) {
				throw new NIAPAppException(NIAPAppErrorType.API_EXECUTE, "api error has occured!, code : "
						+ apiResult.getCode() + ", message : " + apiResult.getMessage());
			}

			resultTextAsJson = apiResult.getResult();
			JsonNode getPurchaseResultJsonNode = JacksonParser.getInstance().readValue(resultTextAsJson, JsonNode.class);
			PurchaseResult result = new PurchaseResult(getPurchaseResultJsonNode);
			return result;

		} catch (ApiExecutionException e) {
			ApiFailure apiFailure = e.getApiFailure();
			IAPLogV2.apiError("getPurchaseSync", apiFailure.failType, apiFailure.errorCauses,
					apiFailure.getResponseBody(), callingAppPackageName, paymentSeq);

			// Response code 2002 becomes NON_EXISTENT_PURCHASE, 3002 becomes NOT_FOUND_APP, 7103
			// becomes ALREADY_CONSUMED_V2, and any other code falls through to API_EXECUTE below.
			if (apiFailure.getCode() == NOT_FOUND_PAYMENT_SEQ) {
				throw new NIAPAppException(NIAPAppErrorType.NON_EXISTENT_PURCHASE, "code : " + apiFailure.getCode()
						+ ", message : " + apiFailure.getMessage());
			} else if (apiFailure.getCode() == NOT_FOUND_APP_RESPONSE_CODE) {
				throw new NIAPAppException(NIAPAppErrorType.NOT_FOUND_APP, "code : " + apiFailure.getCode()
						+ ", message : " + apiFailure.getMessage());
			} else if (apiFailure.getCode() == ALREADY_CONSUMED) {
				throw new NIAPAppException(NIAPAppErrorType.ALREADY_CONSUMED_V2, "code : " + apiFailure.getCode()
						+ ", message : " + apiFailure.getMessage());
			}

			throw new NIAPAppException(NIAPAppErrorType.API_EXECUTE, "code : " + apiFailure.getCode() + ", message : "
					+ apiFailure.getMessage());

		} catch (JsonParserException e) {
			IAPLogV2.error("getPurchaseSync", "json parsing error, text : " + resultTextAsJson, e, callingAppPackageName, paymentSeq);
			throw new NIAPAppException(NIAPAppErrorType.API_EXECUTE, "error occured when parse signature data!");
		} catch (Exception e) {
			IAPLogV2.error("getPurchaseSync", "unknown error, text : " + resultTextAsJson, e, callingAppPackageName, paymentSeq);
			throw new NIAPAppException(NIAPAppErrorType.API_EXECUTE, "error occured when parse signature data!");
		}
	}

	/**
	 * Calls the same endpoint with the same parameters as getPurchaseSync, including a fresh
	 * nonce, but parses inside the callback and delivers a PurchaseResult rather than text.
	 */
	public void getPurchaseAsync(final String callingAppPackageName, final String paymentSeq, Context context,
			final NIAPBillingPurchaseApiCallback callback) {
		NLogger.d(TAG, "execute billing api of 'getReceiptSync'");

		ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.IAP_GET_PURCHASE_V2, context);
		apiRequestor.setParams(getReceiptApiParams(callingAppPackageName, paymentSeq));

		apiRequestor.setApiCallback(new ApiCallback() {
			@Override
			public void onSucceed(ApiSuccess result) {
				try {
					if (result == null) {
						callbackWhenResultIsNull("getPurchaseAsync", callingAppPackageName, callback);
						return;
					}

					// 결과값이 성공일 경우에도 응답 코드가 성공이 아닌 경우가 발생
					if (result.getCode() != NIAP_API_SUCCESS_CODE) {
						callback.onFailure(result.getCode(), result.getMessage());
						return;
					}

					String resultTextAsJson = result.getResult();
					// This inner try catches only JsonParserException, which is reported with code
					// -1. Any other exception from the parse or from the PurchaseResult
					// constructor reaches the outer catch and is dropped without calling the
					// callback.
					try {
						JsonNode getPurchaseResultJsonNode = JacksonParser.getInstance().readValue(resultTextAsJson,
								JsonNode.class);
						callback.onSuccess(new PurchaseResult(getPurchaseResultJsonNode));
					} catch (JsonParserException e1) {
						IAPLogV2.error("getPurchaseAsync", "json parsing error, text : " + resultTextAsJson, e1,
								callingAppPackageName, paymentSeq);

						final String errorDetails = "getPurchaseAsync signature json parsing error has occured!";
						callback.onFailure(NOT_DEFINED_ERROR_CODE, errorDetails);
					}

				} catch (Exception e) {
					// suppress if exception has occured.
				}
			}

			@Override
			public void onFailed(ApiFailure result) {
				try {
					if (result != null) {
						IAPLogV2.apiError("getPurchaseAsync", result.failType, result.errorCauses,
								result.getResponseBody(), callingAppPackageName, paymentSeq);

						final String errorDetails = "code : " + result.getCode() + ", message : " + result.getMessage();
						if (callback != null) {
							callback.onFailure(result.getCode(), errorDetails);
						}
					} else {
						if (callback != null) {
							callbackWhenResultIsNull("getPurchaseAsync", callingAppPackageName, callback);
						}
					}

				} catch (Exception e) {
					// suppress if exception has occured.
				}
			}
		});
		apiRequestor.execute();
	}

	/**
	 * Request parameters made up of the package name alone.
	 */
	private ApiParams getApiParamsWith(String packageName) {
		ApiParams apiParams = new ApiParams();
		apiParams.addParameter("packageName", packageName);
		return apiParams;
	}

	/**
	 * NonceGenerator.generate() runs on every call, so each purchase lookup, synchronous or
	 * asynchronous, sends a new nonce as a decimal string next to packageName and paymentSeq.
	 */
	private ApiParams getReceiptApiParams(String packageName, String paymentSeq) {
		ApiParams apiParams = new ApiParams();
		apiParams.addParameter("packageName", packageName);
		apiParams.addParameter("paymentSeq", paymentSeq);
		apiParams.addParameter("nonce", Long.valueOf(NonceGenerator.generate()).toString());
		return apiParams;
	}

	/**
	 * Asks the product-detail endpoint about a single productCode and passes the raw JSON text to
	 * callback.onSuccess; failures follow the same pattern as callPaymentSeqAsync.
	 */
	public void callOrderDetailsAsync(final String callingAppPackageName, final String productCode, Context context,
			final NIAPBillingApiCallback callback) {
		NLogger.d(TAG, "execute billing api of 'callProductDetails'");

		ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.IAP_GET_PRODUCT_DETAIL_V2, context);
		apiRequestor.setParams(getProductDetailsApiParams(callingAppPackageName, productCode));

		apiRequestor.setApiCallback(new ApiCallback() {
			@Override
			public void onSucceed(ApiSuccess result) {
				try {
					if (result == null) {
						callbackWhenResultIsNull("callOrderDetailsAsync", callingAppPackageName, callback);
						return;
					}

					// 결과값이 성공일 경우에도 응답 코드가 성공이 아닌 경우가 발생
					if (result.getCode() != NIAP_API_SUCCESS_CODE) {
						callback.onFailure(result.getCode(), result.getMessage());
						return;
					}

					String resultTextAsJson = result.getResult();
					callback.onSuccess(resultTextAsJson);
				} catch (Exception e) {
					// when exception has occured, suppress it.
				}
			}

			@Override
			public void onFailed(ApiFailure result) {
				try {
					if (result != null) {
						IAPLogV2.apiError("callOrderDetailsAsync", result.failType, result.errorCauses,
								result.getResponseBody(), callingAppPackageName, productCode);

						final String errorDetails = "code : " + result.getCode() + ", message : " + result.getMessage();
						if (callback != null) {
							callback.onFailure(result.getCode(), errorDetails);
						}

					} else {
						if (callback != null) {
							callbackWhenResultIsNull("callOrderDetailsAsync", callingAppPackageName, callback);
						}
					}
				} catch (Exception e) {
					// when exception has occured, suppress it.
				}
			}
		});
		apiRequestor.execute();
	}

	private ApiParams getProductDetailsApiParams(String callingAppPackageName, String productCode) {
		ApiParams apiParams = new ApiParams();
		apiParams.addParameter("packageName", callingAppPackageName);
		apiParams.addParameter("productCode", productCode);
		return apiParams;
	}

	/**
	 * Looks up several products at once. The response is parsed with org.json, and its "valid" and
	 * "invalid" arrays each become a list of per-product JSON strings for ProductInfosResult.
	 */
	public ProductInfosResult getProductInfos(String callingAppPackageName, ArrayList<String> productCodes,
			Context context) throws NIAPAppException {
		NLogger.d(TAG, "execute billing api of 'callProductDetails'");

		ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.IAP_GET_PRODUCT_INFO_V2, context);
		apiRequestor.setParams(getProductInfosApiParams(callingAppPackageName, productCodes));

		String jsonResult = null;
		try {
			ApiSuccess apiResult = apiRequestor.submit();
			if (apiResult.getCode() != NIAP_API_SUCCESS_CODE) {
				throw new NIAPAppException(NIAPAppErrorType.API_EXECUTE, "api error has occured!, code : "
						+ apiResult.getCode() + ", message : " + apiResult.getMessage());
			}

			jsonResult = apiResult.getResult();

			JSONObject resultJsonObject = new JSONObject(jsonResult);

			ArrayList<String> validProductsAsJsonText = null;
			// org.json's getJSONArray throws JSONException when the key is missing or is not an
			// array, so a response without "valid" ends in the JSONException catch below instead
			// of leaving the list null.
			JSONArray validProductJsonArray = resultJsonObject.getJSONArray("valid");
			if (validProductJsonArray != null) {
				validProductsAsJsonText = convertJsonToList(validProductJsonArray);
			}

			ArrayList<String> invalidProductsAsJsonText = null;
			JSONArray invalidProductJsonArray = resultJsonObject.getJSONArray("invalid");
			if (invalidProductJsonArray != null) {
				invalidProductsAsJsonText = convertJsonToList(invalidProductJsonArray);
			}

			ProductInfosResult result = new ProductInfosResult(validProductsAsJsonText, invalidProductsAsJsonText);
			return result;

		} catch (ApiExecutionException e) {
			ApiFailure apiFailure = e.getApiFailure();
			IAPLogV2.apiError("getProductInfos", apiFailure.failType, apiFailure.errorCauses,
					apiFailure.getResponseBody(), callingAppPackageName, productCodes);

			// Only 3002 gets its own error type here; every other failure code becomes
			// API_EXECUTE.
			if (apiFailure.getCode() == NOT_FOUND_APP_RESPONSE_CODE) {
				throw new NIAPAppException(NIAPAppErrorType.NOT_FOUND_APP, "code : " + apiFailure.getCode() + ", message : "
						+ apiFailure.getMessage());
			}

			throw new NIAPAppException(NIAPAppErrorType.API_EXECUTE, "code : " + apiFailure.getCode() + ", message : "
					+ apiFailure.getMessage());
		} catch (JSONException e) {
			IAPLogV2.error("getProductInfos", "json parsing error, text : " + jsonResult, e, callingAppPackageName, productCodes);
			throw new NIAPAppException(NIAPAppErrorType.API_EXECUTE, "error occured when parse products data!");
		} catch (Exception e) {
			IAPLogV2.error("getProductInfos", "unknown error, text : " + jsonResult, e, callingAppPackageName, productCodes);
			throw new NIAPAppException(NIAPAppErrorType.API_EXECUTE, "error occured when parse products data!");
		}
	}

	/**
	 * addParameter is called once per code with the same "productCodes" name, so ["a", "b"]
	 * produces two productCodes entries. An empty list adds only packageName, and a null list
	 * throws at the for-each loop.
	 */
	private ApiParams getProductInfosApiParams(String callingAppPackageName, ArrayList<String> productCodes) {
		ApiParams apiParams = new ApiParams();
		apiParams.addParameter("packageName", callingAppPackageName);
		for (String productCode : productCodes) {
			apiParams.addParameter("productCodes", productCode);
		}

		return apiParams;
	}

	/**
	 * Re-serializes each element with toString(), keeping array order. getJSONObject throws
	 * JSONException if an element is not an object, and an empty array returns an empty list.
	 */
	private ArrayList<String> convertJsonToList(JSONArray jsonArray) throws JSONException {
		final ArrayList<String> convertedList = new ArrayList<String>();

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject row = jsonArray.getJSONObject(i);
			convertedList.add(row.toString());
		}

		return convertedList;
	}

	/**
	 * Reserves an order using the prices and the bundle fields gathered by
	 * getReservePaymentApiParams. Success reports the response code along with the raw JSON text.
	 */
	public void reservePayment(final String callingAppPackageName, final InAppPurchaseCoupon coupon, ItemInfo itemInfo,
			int discountedPrice, Bundle productBundle, Context context, final NIAPBillingReserveApiCallback callback) {
		NLogger.d(TAG, "execute billing api of 'reservePayment'");

		ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.IAP_RESERVE_ORDER_V2, context);
		ApiParams apiParams = getReservePaymentApiParams(callingAppPackageName, coupon, itemInfo, discountedPrice,
				productBundle, context);
		apiRequestor.setParams(apiParams);
		apiRequestor.setApiCallback(new ApiCallback() {
			@Override
			public void onSucceed(ApiSuccess result) {
				try {
					if (result == null) {
						callbackWhenResultIsNull("reservePayment", callingAppPackageName, callback);
						return;
					}

					// 결과값이 성공일 경우에도 응답 코드가 성공이 아닌 경우가 발생
					if (result.getCode() != NIAP_API_SUCCESS_CODE) {
						callback.onFailure(result.getCode(), result.getMessage());
						return;
					}

					String resultTextAsJson = result.getResult();
					// The code passed here is always 0, because any other code has already
					// returned through onFailure above.
					callback.onSuccess(result.getCode(), resultTextAsJson);
				} catch (Exception e) {
					// suppress if exception has occured.
				}
			}

			@Override
			public void onFailed(ApiFailure result) {
				try {
					if (result != null) {
						IAPLogV2.apiError("reservePayment", result.failType, result.errorCauses,
								result.getResponseBody(), callingAppPackageName);
						if (callback != null) {
							// Unlike the other asynchronous calls, the failure message here is the
							// raw response body instead of a formatted code and message string.
							callback.onFailure(result.getCode(), result.getResponseBody());
						}
					} else {
						if (callback != null) {
							callbackWhenResultIsNull("reservePayment", callingAppPackageName, callback);
						}
					}
				} catch (Exception e) {
					// suppress if exception has occured.
				}
			}
		});
		apiRequestor.execute();
	}

	/**
	 * Reads paymentSeq, productCode and extra from productBundle, takes productPrice from
	 * itemInfo's original price and paymentPrice from discountedPrice. For example, an original
	 * price of 1000 and a discountedPrice of 800 send "1000" and "800". productBundle, itemInfo
	 * and context must be non-null.
	 */
	private ApiParams getReservePaymentApiParams(String callingAppPackageName, InAppPurchaseCoupon coupon,
			ItemInfo itemInfo, int discountedPrice, Bundle productBundle, Context context) {
		ApiParams apiParams = new ApiParams();
		apiParams.addParameter("paymentSeq", productBundle.getString("paymentSeq"));
		apiParams.addParameter("productCode", productBundle.getString("productCode"));
		apiParams.addParameter("productPrice", String.valueOf(itemInfo.getOriginalPrice()));
		apiParams.addParameter("paymentPrice", String.valueOf(discountedPrice));
		apiParams.addParameter("extra", productBundle.getString("extra"));
		// The hashed device ID and Build.MODEL identify the device next to the androidId added
		// below.
		apiParams.addParameter("deviceId", DeviceInfo.getHashedDeviceID());
		apiParams.addParameter("modelName", Build.MODEL);
		apiParams.addParameter("packageName", callingAppPackageName);

		// If reading ANDROID_ID fails, the failure is only logged and the request is still sent
		// without an androidId parameter.
		try {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			apiParams.addParameter("androidId", androidId);
		} catch (Exception e) {
			NLogger.w(TAG, "error has occured! : " + e.getMessage());
		}

		// couponNo is sent only when a coupon is given, so a reservation without a coupon has no
		// such parameter.
		if (coupon != null) {
			apiParams.addParameter("couponNo", String.valueOf(coupon.getCouponNo()));
		}

		return apiParams;
	}

	/**
	 * Lists the app's purchases. It sends a fresh nonce with the package name and turns the
	 * Jackson-parsed JSON into a GetPurchasesResult.
	 */
	public GetPurchasesResult getPurchases(String callingPackageName, Context context) throws NIAPAppException {
		NLogger.d(TAG, "execute billing api of 'getPurchases'");

		ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.GET_PURCHASES_V2, context);
		ApiParams apiParams = new ApiParams();
		apiParams.addParameter("packageName", callingPackageName);
		// Same nonce format as getReceiptApiParams: a new long from NonceGenerator written as a
		// decimal string.
		apiParams.addParameter("nonce",  Long.valueOf(NonceGenerator.generate()).toString());
		apiRequestor.setParams(apiParams);

		String resultTextAsJson = null;
		try {
			ApiResult apiResult = apiRequestor.submit();
			if (apiResult.getCode() != NIAP_API_SUCCESS_CODE) {
				throw new NIAPAppException(NIAPAppErrorType.API_EXECUTE, "api error has occured!, code : "
						+ apiResult.getCode() + ", message : " + apiResult.getMessage());
			}

			resultTextAsJson = apiResult.getResult();
			JsonNode getPurchasesResultJsonNode = JacksonParser.getInstance().readValue(resultTextAsJson, JsonNode.class);
			GetPurchasesResult result = new GetPurchasesResult(getPurchasesResultJsonNode);
			return result;

		} catch (ApiExecutionException e) {
			ApiFailure apiFailure = e.getApiFailure();
			IAPLogV2.apiError("getPurchases", apiFailure.failType, apiFailure.errorCauses,
					apiFailure.getResponseBody(), callingPackageName);

			if (apiFailure.getCode() == NOT_FOUND_APP_RESPONSE_CODE) {
				throw new NIAPAppException(NIAPAppErrorType.NOT_FOUND_APP, "code : " + apiFailure.getCode()
						+ ", message : " + apiFailure.getMessage());
			}

			throw new NIAPAppException(NIAPAppErrorType.API_EXECUTE, "code : " + apiFailure.getCode() + ", message : "
					+ apiFailure.getMessage());

		} catch (JsonParserException e) {
			IAPLogV2.error("getPurchases", "json parsing error, text : " + resultTextAsJson, e, callingPackageName);
			throw new NIAPAppException(NIAPAppErrorType.API_EXECUTE, "error occured when parse getPurchases data!");
		} catch (Exception e) {
			IAPLogV2.error("getPurchases", "unknown error, text : " + resultTextAsJson, e, callingPackageName);
			throw new NIAPAppException(NIAPAppErrorType.API_EXECUTE, "error occured when parse getPurchases data!");
		}
	}

	/**
	 * Returns normally only when submit() succeeds with code 0, and any result body is ignored.
	 * Failure codes 3002, 7101 and 7102 each map to their own error type, and everything else
	 * becomes API_EXECUTE.
	 */
	public void consume(String callingPackageName, String purchaseToken, Context context) throws NIAPAppException {
		NLogger.d(TAG, "execute billing api of 'consume'");

		ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.CONSUME_PURCHASE_V2, context);
		ApiParams apiParams = new ApiParams();
		apiParams.addParameter("packageName", callingPackageName);
		apiParams.addParameter("purchaseToken", purchaseToken);
		apiRequestor.setParams(apiParams);

		// Only ApiExecutionException is caught here, so unlike the other synchronous methods, any
		// other exception from submit() propagates unwrapped.
		try {
			ApiResult apiResult = apiRequestor.submit();
			if (apiResult.getCode() != NIAP_API_SUCCESS_CODE) {
				throw new NIAPAppException(NIAPAppErrorType.API_EXECUTE, "api error has occured!, code : "
						+ apiResult.getCode() + ", message : " + apiResult.getMessage());
			}

		} catch (ApiExecutionException e) {
			ApiFailure apiFailure = e.getApiFailure();
			IAPLogV2.apiError("consume", apiFailure.failType, apiFailure.errorCauses,
					apiFailure.getResponseBody(), callingPackageName, purchaseToken);

			if (apiFailure.getCode() == NOT_FOUND_APP_RESPONSE_CODE) {
				throw new NIAPAppException(NIAPAppErrorType.NOT_FOUND_APP, "code : " + apiFailure.getCode()
						+ ", message : " + apiFailure.getMessage());
			} else if (apiFailure.getCode() == NOT_OWNED_PRODUCT_RESPONSE_CODE) {
				throw new NIAPAppException(NIAPAppErrorType.ITEM_NOT_OWNED, "code : " + apiFailure.getCode()
						+ ", message : " + apiFailure.getMessage());
			} else if (apiFailure.getCode() == NOT_SUPPORTED_PRODOCT_TYPE_CONSUMING_RESPONSE_CODE) {
				throw new NIAPAppException(NIAPAppErrorType.NOT_SUPPORTED_PRODOCT_TYPE_V2, "code : " + apiFailure.getCode()
						+ ", message : " + apiFailure.getMessage());
			}

			throw new NIAPAppException(NIAPAppErrorType.API_EXECUTE, "code : " + apiFailure.getCode() + ", message : "
					+ apiFailure.getMessage());
		}
	}

	/**
	 * There are three overloads with the same body because the three callback interfaces share no
	 * common type. Java picks the overload from the callback's declared type, and each reports
	 * code 605 with a fixed message.
	 */
	private void callbackWhenResultIsNull(String methodName, String callingAppPackageName, NIAPBillingApiCallback callback) {
		IAPLogV2.apiError(methodName, "result is null", callingAppPackageName);
		callback.onFailure(605, "API 처리중 오류 발생");
	}
	
	private void callbackWhenResultIsNull(String methodName, String callingAppPackageName, NIAPBillingPurchaseApiCallback callback) {
		IAPLogV2.apiError(methodName, "result is null", callingAppPackageName);
		callback.onFailure(605, "API 처리중 오류 발생");
	}
	
	private void callbackWhenResultIsNull(String methodName, String callingAppPackageName, NIAPBillingReserveApiCallback callback) {
		IAPLogV2.apiError(methodName, "result is null", callingAppPackageName);
		callback.onFailure(605, "API 처리중 오류 발생");
	}

	/**
	 * Used by the asynchronous calls that pass the server's JSON text through unparsed.
	 */
	public interface NIAPBillingApiCallback {
		public void onSuccess(String result);

		public void onFailure(int errorCode, String errorMessage);
	}

	/**
	 * Used by getPurchaseAsync, which parses the response before calling onSuccess.
	 */
	public interface NIAPBillingPurchaseApiCallback {
		public void onSuccess(PurchaseResult result);

		public void onFailure(int errorCode, String errorMessage);
	}

	/**
	 * Used by reservePayment. onSuccess also receives the response code, which is 0 on every path
	 * that reaches it.
	 */
	public interface NIAPBillingReserveApiCallback {
		public void onSuccess(int code, String result);

		public void onFailure(int errorCode, String errorMessage);
	}
}
