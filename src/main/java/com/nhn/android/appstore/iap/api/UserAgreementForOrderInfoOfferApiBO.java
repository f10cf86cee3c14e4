/*
 * Static helpers that check and record a user's agreement to offer order information. Each has
 * three variants: identified by an IAP_KEY header, by the calling package name (V2), or by an
 * appId parameter, each against its own endpoint. Every method builds a fresh ApiRequestor,
 * disables the network error dialog, sets TryPolicy.getInstance(3, 3000), submits and treats code
 * 0 as success. Check methods return true only when the result JSON's userAgreement is exactly
 * "Y", and sign methods return true on code 0. Every exception is logged under the IAP tag and
 * turned into false, so a false result does not separate "not agreed" from a failed call.
 */
package com.nhn.android.appstore.iap.api;

import android.content.Context;

import com.nhn.android.appstore.common.api.ApiParams;
import com.nhn.android.appstore.common.api.ApiRequestor;
import com.nhn.android.appstore.common.api.TryPolicy;
import com.nhn.android.appstore.common.api.define.ApiDefines;
import com.nhn.android.appstore.common.api.exception.ApiExecutionException;
import com.nhn.android.appstore.common.api.result.ApiResult;
import com.nhn.android.log.NLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAgreementForOrderInfoOfferApiBO {

    /**
     * Log tag shared by all error logs in this class.
     */
    private static final String TAG = "IAP";

    /**
     * Identifies the user to the server only through the IAP_KEY header and sends no parameters.
     */
    public static boolean isUserAgreementForOrderInfoOffer(Context activity, String iapKey) {
        boolean isAgreedUser = false;

        try {
            ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.IAP_GET_ORDER_INFO_AGREE, activity);

            apiRequestor.addHeader("IAP_KEY", iapKey);
            apiRequestor.getOption().setAllowNetworkErrorDialog(false);
            apiRequestor.getOption().setTryPolicy(TryPolicy.getInstance(3, 3000));

            ApiResult apiResult = apiRequestor.submit();
            // A non-zero code leaves the result false without logging anything.
            if (apiResult.getCode() == 0) {
                JSONObject jsonObject = new JSONObject(apiResult.getResult());
                // getString throws JSONException when userAgreement is missing, which is logged
                // and gives false. The comparison is case-sensitive, so "y" also gives false.
                isAgreedUser = jsonObject.getString("userAgreement").equals("Y");
            }
        } catch (JSONException e) {
            NLogger.e(TAG, "API 결과 파싱오류 발생", e);
        } catch (ApiExecutionException e) {
            NLogger.e(TAG, "API 실행시 오류 발생", e);
        } catch (Exception e) {
            NLogger.e(TAG, "알수없는 오류 발생", e);
        }

        return isAgreedUser;
    }

    /**
     * Sends no IAP_KEY header; the server gets the caller's package name as the packageName
     * parameter.
     */
    public static boolean isUserAgreementForOrderInfoOfferV2(Context activity, String callingPackageName) {
        boolean isAgreedUser = false;

        try {
            ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.IAP_GET_ORDER_INFO_AGREE_V2, activity);

            ApiParams apiParams = new ApiParams();
            apiParams.addParameter("packageName", callingPackageName);
            apiRequestor.setParams(apiParams);

            apiRequestor.getOption().setAllowNetworkErrorDialog(false);
            apiRequestor.getOption().setTryPolicy(TryPolicy.getInstance(3, 3000));

            ApiResult apiResult = apiRequestor.submit();
            if (apiResult.getCode() == 0) {
                JSONObject jsonObject = new JSONObject(apiResult.getResult());
                isAgreedUser = jsonObject.getString("userAgreement").equals("Y");
            }
        } catch (JSONException e) {
            NLogger.e(TAG, "API 결과 파싱오류 발생", e);
        } catch (ApiExecutionException e) {
            NLogger.e(TAG, "API 실행시 오류 발생", e);
        } catch (Exception e) {
            NLogger.e(TAG, "알수없는 오류 발생", e);
        }

        return isAgreedUser;
    }

    /**
     * Uses a different endpoint keyed by appId; addParameter returns the ApiParams, which lets it
     * be passed straight to setParams.
     */
    public static boolean isUserAgreementForOrderInfoOfferByAppId(Context activity, String appId) {
        boolean isAgreedUser = false;

        try {
            ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.GET_ORDER_INFO_AGREE, activity);
            apiRequestor.setParams(new ApiParams().addParameter("appId", appId));
            apiRequestor.getOption().setAllowNetworkErrorDialog(false);
            apiRequestor.getOption().setTryPolicy(TryPolicy.getInstance(3, 3000));

            ApiResult apiResult = apiRequestor.submit();
            if (apiResult.getCode() == 0) {
                JSONObject jsonObject = new JSONObject(apiResult.getResult());
                isAgreedUser = jsonObject.getString("userAgreement").equals("Y");
            }
        } catch (JSONException e) {
            NLogger.e(TAG, "API 결과 파싱오류 발생", e);
        } catch (ApiExecutionException e) {
            NLogger.e(TAG, "API 실행시 오류 발생", e);
        } catch (Exception e) {
            NLogger.e(TAG, "알수없는 오류 발생", e);
        }

        return isAgreedUser;
    }

    /**
     * Success depends only on code 0; the response body is never parsed, so no JSONException
     * handling is needed.
     */
    public static boolean signToUserAgreementForOrderInfoOffer(Context activity, String iapKey) {

        boolean isSigned = false;
        try {
            ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.IAP_SIGN_ORDER_INFO_AGREE, activity);
            apiRequestor.addHeader("IAP_KEY", iapKey);

            apiRequestor.getOption().setAllowNetworkErrorDialog(false);
            apiRequestor.getOption().setTryPolicy(TryPolicy.getInstance(3, 3000));

            ApiResult apiResult = apiRequestor.submit();
            if (apiResult.getCode() == 0) {
                isSigned = true;
            }
        } catch (ApiExecutionException e) {
            NLogger.e(TAG, "API 실행시 오류 발생", e);
        } catch (Exception e) {
            NLogger.e(TAG, "알수없는 오류 발생", e);
        }

        return isSigned;
    }

    /**
     * Signs agreement for the package passed as packageName, with no IAP_KEY header.
     */
    public static boolean signToUserAgreementForOrderInfoOfferV2(Context activity, String callingPackageName) {

        boolean isSigned = false;
        try {
            ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.IAP_SIGN_ORDER_INFO_AGREE_V2, activity);

            ApiParams apiParams = new ApiParams();
            apiParams.addParameter("packageName", callingPackageName);
            apiRequestor.setParams(apiParams);

            apiRequestor.getOption().setAllowNetworkErrorDialog(false);
            apiRequestor.getOption().setTryPolicy(TryPolicy.getInstance(3, 3000));

            ApiResult apiResult = apiRequestor.submit();
            if (apiResult.getCode() == 0) {
                isSigned = true;
            }
        } catch (ApiExecutionException e) {
            NLogger.e(TAG, "API 실행시 오류 발생", e);
        } catch (Exception e) {
            NLogger.e(TAG, "알수없는 오류 발생", e);
        }

        return isSigned;
    }

    /**
     * Signs agreement for the given appId through its own endpoint, with the same retry and dialog
     * settings as the other methods.
     */
    public static boolean signToUserAgreementForOrderInfoOfferByAppId(Context activity, String appId) {

        boolean isSigned = false;
        try {
            ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.SIGN_ORDER_INFO_AGREE, activity);
            apiRequestor.setParams(new ApiParams().addParameter("appId", appId));
            apiRequestor.getOption().setAllowNetworkErrorDialog(false);
            apiRequestor.getOption().setTryPolicy(TryPolicy.getInstance(3, 3000));

            ApiResult apiResult = apiRequestor.submit();
            if (apiResult.getCode() == 0) {
                isSigned = true;
            }
        } catch (ApiExecutionException e) {
            NLogger.e(TAG, "API 실행시 오류 발생", e);
        } catch (Exception e) {
            NLogger.e(TAG, "알수없는 오류 발생", e);
        }

        return isSigned;
    }
}
