/*
 * Wraps one in-app-purchase server call described by a Bundle. The constructors read REQUEST_CODE
 * into a request type, pick or accept an ApiDefines endpoint, and build a shared ApiRequestor with
 * the IAP_KEY header, fixed options and endpoint-specific parameters taken from the same Bundle.
 * submit() runs that requestor and stores the outcome in resultType, jsonResult and jsonExtraData.
 * Server-reported failures become ERROR_RESULT with serialized error JSON, while local or network
 * failures are thrown as NIAPAppException. Call order is construct, optionally setOverrideParams,
 * submit, then the getters; getResultBundle reads resultType, so it needs a submit that returned
 * normally.
 */
package com.nhn.android.appstore.iap.api;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.nhn.android.appstore.common.api.ApiParams;
import com.nhn.android.appstore.common.api.ApiRequestor;
import com.nhn.android.appstore.common.api.TryPolicy;
import com.nhn.android.appstore.common.api.define.ApiDefines;
import com.nhn.android.appstore.common.api.exception.ApiExecutionException;
import com.nhn.android.appstore.common.api.result.ApiResult;
import com.nhn.android.appstore.common.security.NonceGenerator;
import com.nhn.android.appstore.iap.code.NIAPRequestType;
import com.nhn.android.appstore.iap.code.NIAPResultType;
import com.nhn.android.appstore.iap.error.NIAPAppErrorType;
import com.nhn.android.appstore.iap.error.NIAPAppException;
import com.nhn.android.appstore.iap.error.NIAPServerError;
import com.nhn.android.nstore.appcore.DeviceInfo;

import java.util.List;

public class NIAPApiRequestor {

    /**
     * ApiResult code 0 means success; any other code is stored as a server-reported error.
     */
    private static final int NIAP_API_SUCCESS_CODE = 0;
    private ApiRequestor requestor;
    private ApiDefines apiDefines;
    /**
     * Supplies both the request code and every endpoint parameter; the keys read differ per
     * endpoint.
     */
    private Bundle paramBundle;
    private Context mContext;

    private ApiResult apiResult;
    private NIAPRequestType requestType;
    private NIAPResultType resultType;
    private String jsonResult;
    private String jsonExtraData;

    /**
     * The caller picks the endpoint, but requestType still comes from REQUEST_CODE, so the two can
     * differ; the result type follows apiDefines. This is the only way to reach
     * IAP_COMPARE_LOGIN_USER, since getApiDefinesByRequestType never returns it.
     */
    public NIAPApiRequestor(ApiDefines apiDefines, Bundle paramBundle, Context context) throws NIAPAppException {

        this.apiDefines = apiDefines;
        this.paramBundle = paramBundle;
        this.mContext = context;

        this.requestType = NIAPRequestType.getObjFromCode(paramBundle.getString("REQUEST_CODE"));

        // getApiRequestor also assigns this field itself, and every builder returns that same
        // instance.
        this.requestor = getApiRequestor();
    }

    public NIAPApiRequestor(Bundle paramBundle, Context context) throws NIAPAppException {
        this.paramBundle = paramBundle;
        this.mContext = context;

        this.requestType = NIAPRequestType.getObjFromCode(paramBundle.getString("REQUEST_CODE"));
        // requestType must be set first because getApiDefinesByRequestType switches on it.
        this.apiDefines = getApiDefinesByRequestType();

        this.requestor = getApiRequestor();
    }

    /**
     * Any request type not listed here, REQUEST_UNKNOWN included, falls through to the
     * NOT_SUPPORTED_API exception.
     */
    private ApiDefines getApiDefinesByRequestType() throws NIAPAppException {
        switch(requestType) {
            case REQUEST_PRODUCT_INFOS:
                return ApiDefines.IAP_GET_PRODUCT_INFO;
            case REQUEST_PAYMENT_SEQ:
                return ApiDefines.IAP_NEW_SEQUENCE;
            case REQUEST_RECEIPT:
                return ApiDefines.IAP_GET_RECEIPT;
            case REQUEST_PRODUCT_DETAIL:
                return ApiDefines.IAP_GET_PRODUCT_DETAIL;
            case REQUEST_PAYMENT:
                return  ApiDefines.IAP_RESERVE_ORDER;
            case REQUEST_GET_LICENSES:
                return ApiDefines.IAP_GET_LICENSES;
        }
        // The exception carries REQUEST_UNKNOWN, not the request type that was actually read.
        throw new NIAPAppException(NIAPRequestType.REQUEST_UNKNOWN, NIAPAppErrorType.NOT_SUPPORTED_API);
    }

    /**
     * The header and options are set before the switch, so they apply to every endpoint; the
     * builders only replace parameters. For example, REQUEST_PAYMENT maps to IAP_RESERVE_ORDER,
     * hits the default branch and gets no parameters here unless setOverrideParams supplies them.
     */
    private ApiRequestor getApiRequestor() throws NIAPAppException {

        requestor = ApiRequestor.getInstance(apiDefines, mContext);

        requestor.addHeader("IAP_KEY", paramBundle.getString("IAP_KEY"));

        setIAPRequestorOption();

        ApiRequestor r;
        switch (apiDefines) {
            case IAP_GET_PRODUCT_INFO: r = makeGetProductInfosRequestor(); break;
            // This builder adds no parameters, so the request carries only the IAP_KEY header.
            case IAP_NEW_SEQUENCE: r = makeGetPaymentSeqRequestor(); break;
            case IAP_GET_RECEIPT: r = makeVerifyReceiptRequestor(); break;
            case IAP_GET_PRODUCT_DETAIL: r = makeProductDetailRequestor(); break;
            case IAP_COMPARE_LOGIN_USER: r = makeGameChannelingRequestor(); break;
            case IAP_GET_LICENSES: r = makeGetLicensesRequestor(); break;
            default: r = requestor;
        }
        return r;
    }

    /**
     * Chooses the result type used only on a successful submit; IAP_RESERVE_ORDER and
     * IAP_COMPARE_LOGIN_USER yield UNKNOWN_RESULT.
     */
    private NIAPResultType getApiResultType() {

        NIAPResultType rt;
        switch(apiDefines) {
            case IAP_GET_PRODUCT_INFO: rt = NIAPResultType.PRODUCT_INFOS_RESULT; break;
            case IAP_NEW_SEQUENCE: rt = NIAPResultType.PAYMENT_SEQ_RESULT; break;
            case IAP_GET_RECEIPT: rt = NIAPResultType.RECEIPT_RESULT; break;
            case IAP_GET_PRODUCT_DETAIL: rt = NIAPResultType.PRODUCT_DETAIL_RESULT; break;
            case IAP_GET_LICENSES: rt = NIAPResultType.GET_LICENSES_RESULT; break;
            default: rt = NIAPResultType.UNKNOWN_RESULT;
        }

        return rt;
    }

    private void setIAPRequestorOption() {
        // Turns off the library's network error dialog and sets the try policy for every endpoint
        // this class builds.
        requestor.getOption().setAllowNetworkErrorDialog(false);
        requestor.getOption().setTryPolicy(TryPolicy.getInstance(2, 1000));
    }

    public void submit() throws NIAPAppException {

        if (requestor == null) {
            throw new NIAPAppException(NIAPRequestType.REQUEST_UNKNOWN, NIAPAppErrorType.NOT_SUPPORTED_API);
        }

        try {
            apiResult = requestor.submit();
            // On success the endpoint's result type and the raw result and extra data are stored
            // as returned.
            if (apiResult.getCode() == NIAP_API_SUCCESS_CODE) {
                resultType = getApiResultType();
                jsonResult = apiResult.getResult();
                jsonExtraData = apiResult.getExtraData();
            } else {
                resultType = NIAPResultType.ERROR_RESULT;
                // The non-zero result is turned into error JSON, and extra data is set to an empty
                // string rather than null.
                jsonResult = NIAPServerError.toJSONString(apiResult);
                jsonExtraData = "";
            }
        } catch (ApiExecutionException e) {
            // Fail type 601 is thrown as NETWORK instead of being stored, so the result fields
            // keep their earlier values, which are null on a first submit.
            if (e.getApiFailure().failType == 601 ||
                e.getApiFailure().failType == 601) {
                throw new NIAPAppException(requestType, NIAPAppErrorType.NETWORK);
            }
            // 서버가 실패 코드 처리했는데 그 정보를 파싱하지 못한 경우를 서버 오류라고 함.
            else if (e.getApiFailure().getCode() == null || e.getApiFailure().getMessage() == null) {
                throw new NIAPAppException(requestType, NIAPAppErrorType.API_EXECUTE);
            } else {
                // A failure that carries both a code and a message is handled like a non-zero
                // result, and apiResult is replaced by the failure object.
                apiResult = e.getApiFailure();
                resultType = NIAPResultType.ERROR_RESULT;
                jsonResult = NIAPServerError.toJSONString(apiResult);
                jsonExtraData = "";
            }
        } catch (Exception e) {
            throw new NIAPAppException(requestType, NIAPAppErrorType.API_EXECUTE);
        }
    }

    /**
     * Expects an appCode and a productCodes list in the bundle. Each code is added under the same
     * key, so the list ["a","b"] becomes two productCodes parameters.
     */
    private ApiRequestor makeGetProductInfosRequestor() {
        ApiParams apiParams = new ApiParams();
        apiParams.addParameter("appCode", paramBundle.getString("appCode"));

        List<String> productCodes = paramBundle.getStringArrayList("productCodes");
        for(String pc : productCodes) {
            apiParams.addParameter("productCodes", pc);
        }

        requestor.setParams(apiParams);
        return requestor;
    }

    private ApiRequestor makeProductDetailRequestor() {
        ApiParams apiParams = new ApiParams();
        apiParams.addParameter("appCode", paramBundle.getString("appCode"));
        apiParams.addParameter("productCode", paramBundle.getString("productCode"));

        requestor.setParams(apiParams);
        return requestor;
    }

    private ApiRequestor makeGameChannelingRequestor() {

        ApiParams apiParams = new ApiParams();
        apiParams.addParameter("appCode", paramBundle.getString("appCode"));
        apiParams.addParameter("productCode", paramBundle.getString("productCode"));
        apiParams.addParameter("memberNo", paramBundle.getString("memberNo"));

        requestor.setParams(apiParams);
        return requestor;
    }

    /**
     * A new nonce is generated each time this builder runs and is sent as the decimal string of
     * the long.
     */
    private ApiRequestor makeVerifyReceiptRequestor() {
        ApiParams apiParams = new ApiParams();
        apiParams.addParameter("paymentSeq", paramBundle.getString("paymentSeq"));
        apiParams.addParameter("nonce", Long.valueOf(NonceGenerator.generate()).toString());
        requestor.setParams(apiParams);

        return requestor;
    }

    /**
     * Sends appCode, a fresh nonce, each product code, the hashed device id and the device model.
     * filter is added only when it is neither null nor empty.
     */
    private ApiRequestor makeGetLicensesRequestor() {

        ApiParams apiParams = new ApiParams();
        apiParams.addParameter("appCode", paramBundle.getString("appCode"));
        apiParams.addParameter("nonce", Long.valueOf(NonceGenerator.generate()).toString());

        String filter = paramBundle.getString("filter");
        if (!TextUtils.isEmpty(filter)) {
            apiParams.addParameter("filter", filter);
        }

        List<String> productCodes = paramBundle.getStringArrayList("productCodes");
        for(String pc : productCodes) {
            apiParams.addParameter("productCodes", pc);
        }

        apiParams.addParameter("deviceId",  DeviceInfo.getHashedDeviceID());
        apiParams.addParameter("modelName",  Build.MODEL);
        requestor.setParams(apiParams);
        return requestor;
    }

    private ApiRequestor makeGetPaymentSeqRequestor() {
        return requestor;
    }

    public NIAPRequestType getRequestType() {
        return requestType;
    }

    public String getJsonResult() {
        return jsonResult;
    }

    /**
     * Replaces whatever parameters the builder set, so it has to be called before submit to take
     * effect.
     */
    public void setOverrideParams(ApiParams apiParams) {
        requestor.setParams(apiParams);
    }

    /**
     * Packs request code, result code, result JSON and extra data under fixed keys for the caller.
     */
    public Bundle getResultBundle() {

        Bundle resultBundle = new Bundle();

        resultBundle.putString("REQUEST_CODE", requestType.getCode());
        resultBundle.putString("RESULT_CODE", resultType.getCode());
        resultBundle.putString("RESULT_VALUE", this.jsonResult);
        resultBundle.putString("EXTRA_VALUE", jsonExtraData);
        return resultBundle;
    }

    public NIAPResultType getResultType() {
        return resultType;
    }

    public String getJsonExtraData() {
        return jsonExtraData;
    }

    public ApiResult getApiResult() {
        return apiResult;
    }
}
