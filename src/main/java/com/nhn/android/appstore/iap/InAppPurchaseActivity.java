/*
 * Runs one in-app purchase by filling in the hooks of InAppPurchaseBaseActivity. It shows the
 * product detail passed in the intent, refreshes the details and coupon info, reserves a payment,
 * opens the payment page in MiniBrowser, fetches the receipt after a successful payment, and
 * requests authority. The intent extras, kept in mProductBundle, hold the keys and codes that each
 * API call reads, and getProductDetails writes the latest detail JSON back into them. Each outcome
 * becomes a result bundle tagged with the payment request code and passed to
 * setResultAndFinishActivity.
 */
package com.nhn.android.appstore.iap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.nhn.android.appstore.common.api.ApiParams;
import com.nhn.android.appstore.common.api.define.ApiDefines;
import com.nhn.android.appstore.iap.api.NIAPApiRequestor;
import com.nhn.android.appstore.iap.code.NIAPRequestType;
import com.nhn.android.appstore.iap.code.NIAPResultType;
import com.nhn.android.appstore.iap.error.NIAPAppErrorType;
import com.nhn.android.appstore.iap.error.NIAPAppException;
import com.nhn.android.inappwebview.webbrowser.MiniBrowser;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.appcore.DeviceInfo;
import com.nhn.android.nstore.appcore.RequestAuthorizer;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseActivity extends InAppPurchaseBaseActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag already holds while the base class sets itself up.
        needCheckingValidPrice = true; 
        super.onCreate(savedInstanceState);
        
        iapLayout.setVisibility(View.VISIBLE);
        
        NLogger.d("NIAP", "now start In-App-Purchase Version 1.0 Activity..");
    }
    
    @Override
    protected void initializeAndShowProductDetails() {
        // The launching intent must carry extras that include productDetail; getExtras returns
        // null when there are none, and the next line would then throw.
        mProductBundle = getIntent().getExtras();
        String productDetail = mProductBundle.getString("productDetail");
        showDetailInfo(productDetail);   
    }
    
    @Override
    protected void openContractInfoUrl() {
        openMiniBrowser(InAppPurchaseActivity.this,
                "http://m.appstore.example/inapp/contractInformation.nhn",
                0, true, 3, "청약철회 규정안내");
    }
    
    /**
     * The title extra is added only when it is non-empty, and callerPackage comes from
     * getCallingPackage, which is null unless this activity was started for a result. CLEAR_TOP
     * with SINGLE_TOP reuses a MiniBrowser already in the task, clearing whatever sits above it,
     * and the browser's result comes back under reqCode.
     */
    private void openMiniBrowser(Activity context, String url, int reqCode, boolean isShowToolbar,
            int type, String title) {
        Intent intent = new Intent(context, MiniBrowser.class);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        intent.putExtra("type", type);
        intent.putExtra("progressType", 1);
        intent.putExtra("callerPackage", getCallingPackage());
        intent.setData(Uri.parse(url));

        intent.putExtra("canOpenBrowser", isShowToolbar);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        context.startActivityForResult(intent, reqCode);
    }
    
    @Override
    protected void openBillingBrowser(String paymentUrl) {
        // The payment page uses request code 4001 and no title, so no title extra is sent.
        openMiniBrowser(InAppPurchaseActivity.this, paymentUrl,
                4001, true, 1, null);
    }
    
    @Override
    protected void settingViewByEnvironment(String environment) {
        // Only the exact string TEST shows the test layout. Any other value, such as test in lower
        // case, shows the real one, and a null environment would throw.
        if (environment.equals("TEST")) {
            mRealPurchaseLayout.setVisibility(View.GONE);
            mTestPurchaseLayout.setVisibility(View.VISIBLE);
        } else {
            mRealPurchaseLayout.setVisibility(View.VISIBLE);
            mTestPurchaseLayout.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void refreshOrderDetails() {
        // Reuses the product detail call. Its callback runs only on success, after the new JSON
        // has been stored in mProductBundle, and then passes it to showCouponInfo.
        getProductDetails(new ApiCallback() {
            @Override
            public void onResult(String jsonProductDetails) {
                showCouponInfo(jsonProductDetails);
            }
        });
    }

    @Override
    protected void getReceiptAndVerifyPaymentResultWhenPaymentSuccess() {
        Bundle bundle = new Bundle();
        bundle.putString("REQUEST_CODE", NIAPRequestType.REQUEST_PAYMENT.getCode());
        bundle.putString("IAP_KEY", mProductBundle.getString("IAP_KEY"));
        bundle.putString("paymentSeq", mProductBundle.getString("paymentSeq"));

        try {
            NIAPApiRequestor getReceiptApiReq =
                    new NIAPApiRequestor(ApiDefines.IAP_GET_RECEIPT, bundle, this);
            getReceiptApiReq.submit();

            // The result is read right after submit, so submit is treated as finished when it
            // returns. TextUtils.equals accepts nulls, and any result other than RECEIPT_RESULT
            // counts as an API failure.
            if (TextUtils.equals(getReceiptApiReq.getResultType().getCode(),
                    NIAPResultType.RECEIPT_RESULT.getCode())) {
                respondSuccess(getReceiptApiReq.getJsonResult(), getReceiptApiReq.getJsonExtraData());
            } else {
                NLogger.e("NIAP", "receipt 정보를 가져오는 도중 오류 발생 (코드값 불일치), api result code : "
                        + getReceiptApiReq.getResultType().getCode());
                respondError(NIAPAppErrorType.API_EXECUTE);
            }
        } catch (NIAPAppException e) {
            // The code mismatch and a thrown NIAPAppException both end in respondError with
            // API_EXECUTE, which closes the activity.
            NLogger.e("NIAP", "doRecipt error", e);
            respondError(NIAPAppErrorType.API_EXECUTE);
        }
    }
    
    @Override
    protected void getProductDetails(ApiCallback apiCallback) {
        
        Bundle bundle = new Bundle();
        bundle.putString("REQUEST_CODE", NIAPRequestType.REQUEST_PRODUCT_DETAIL.getCode());
        bundle.putString("IAP_KEY", mProductBundle.getString("IAP_KEY"));
        bundle.putString("appCode", mProductBundle.getString("appCode"));
        bundle.putString("productCode", mProductBundle.getString("productCode"));

        try {
            NIAPApiRequestor getProductDetailApiRequestor =
                    new NIAPApiRequestor(ApiDefines.IAP_GET_PRODUCT_DETAIL, bundle, this);
            getProductDetailApiRequestor.submit();

            NIAPResultType resultType = getProductDetailApiRequestor.getResultType();
            // Only PRODUCT_DETAIL_RESULT reaches the callback. Any other type throws inside the
            // try, is caught below and becomes respondError, so the callback never runs on
            // failure.
            switch (resultType) {
                case PRODUCT_DETAIL_RESULT:
                    String jsonProductDetails = getProductDetailApiRequestor.getJsonResult();
                    // Stored before the callback, so code that reads mProductBundle during or
                    // after the callback sees the fresh detail.
                    mProductBundle.putString("productDetail", jsonProductDetails);
                    apiCallback.onResult(jsonProductDetails);
                    break;

                default:
                    NLogger.e("NIAP", "상품 정보를 가져오는 API의 result type이 잘못되었습니다. : "
                            + getProductDetailApiRequestor.getResultType());
                    throw new NIAPAppException(NIAPRequestType.REQUEST_PAYMENT,
                            NIAPAppErrorType.API_EXECUTE);
            }
        } catch (NIAPAppException e) {
            NLogger.e("NIAP", "getProductDetails api error", e);
            respondError(NIAPAppErrorType.API_EXECUTE);
        }
    }
    
    @Override
    protected void reservePayment(ApiCallbackWithCode apiCallbackWithCode) {
        // Both prices are sent as decimal strings: the item's original price, and the price after
        // any coupon, which is sellPrice when no coupon is set.
        ApiParams apiParameter = new ApiParams();
        apiParameter.addParameter("appCode", mProductBundle.getString("appCode"));
        apiParameter.addParameter("paymentSeq", mProductBundle.getString("paymentSeq"));
        apiParameter.addParameter("productCode", mProductBundle.getString("productCode"));
        apiParameter.addParameter("productPrice", String.valueOf(mItemInfo.getOriginalPrice()));
        apiParameter.addParameter("paymentPrice", String.valueOf(getDiscountedPrice()));
        apiParameter.addParameter("extra", mProductBundle.getString("extra"));

        apiParameter.addParameter("deviceId", DeviceInfo.getHashedDeviceID());
        apiParameter.addParameter("modelName", Build.MODEL);
        // Any exception while reading ANDROID_ID is only logged as a warning, and the androidId
        // parameter is left out, so the reservation still goes ahead.
        try {
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            apiParameter.addParameter("androidId", androidId);
        } catch (Exception e) {
            NLogger.w("NIAP", "error has occured! : " + e.getMessage());
        }

        // couponNo is sent only when a coupon has been chosen.
        if (coupon != null) {
            apiParameter.addParameter("couponNo", String.valueOf(coupon.getCouponNo()));
        }
        try {
            // Built from the whole mProductBundle, then given apiParameter through
            // setOverrideParams before submit.
            NIAPApiRequestor reservePaymentApiRequestor =
                    new NIAPApiRequestor(ApiDefines.IAP_RESERVE_ORDER, mProductBundle, this);
            reservePaymentApiRequestor.setOverrideParams(apiParameter);
            reservePaymentApiRequestor.submit();
            
            // The raw result code and JSON go to the callback whatever the code is; unlike the
            // other calls, no result type is checked here.
            int resultCode = reservePaymentApiRequestor.getApiResult().getCode();
            String resultTextAsJson = reservePaymentApiRequestor.getJsonResult();
            
            apiCallbackWithCode.onResult(resultCode, resultTextAsJson);

        } catch (NIAPAppException e) {
            NLogger.e("NIAP", "reservePayment api를 호출하는 도중 오류 발생. ", e);
            respondError(NIAPAppErrorType.API_EXECUTE);
        }
    }
    
    private int getDiscountedPrice() {
        return coupon != null ? coupon.getDiscountedPrice() : sellPrice;
    }
    
    @Override
    protected void processBillingFail(String failMessage) {

        // Builds a JSON object holding the BILL_FAIL code and the given failure message. If
        // building it fails, the generic DATA_PARSE error is sent instead.
        JSONObject errorMessageDetails = new JSONObject();
        try {
            errorMessageDetails.put("code", NIAPAppErrorType.BILL_FAIL.getCode());
            errorMessageDetails.put("message", failMessage);
            respondErrorWithMessage(errorMessageDetails.toString());
        } catch (JSONException e) {
            NLogger.e("NIAP", "빌링 실패 처리 결과 데이터를 만드는 도중 오류 발생", e);
            respondError(NIAPAppErrorType.DATA_PARSE);
        }
    }
    
    /**
     * Like respondError, but RESULT_VALUE carries the caller's prepared JSON instead of an error
     * type's own JSON.
     */
    private void respondErrorWithMessage(String jsonErrorMessageDetails) {
        Bundle bundle = new Bundle();
        bundle.putString("REQUEST_CODE", NIAPRequestType.REQUEST_PAYMENT.getCode());
        bundle.putString("RESULT_CODE", NIAPResultType.ERROR_RESULT.getCode());
        bundle.putString("RESULT_VALUE", jsonErrorMessageDetails);

        setResultAndFinishActivity(bundle);
    }
    
    @Override
    protected void respondSuccess(String receiptTextAsJson, String extras) {
        Bundle bundle = new Bundle();
        bundle.putString("REQUEST_CODE", NIAPRequestType.REQUEST_PAYMENT.getCode());
        bundle.putString("RESULT_CODE", NIAPResultType.PAYMENT_SUCCESS_RESULT.getCode());
        bundle.putString("RESULT_VALUE", receiptTextAsJson);
        // EXTRA_VALUE is left out entirely, rather than set to an empty value, when there are no
        // extras.
        if (!TextUtils.isEmpty(extras)) {
            bundle.putString("EXTRA_VALUE", extras);
        }

        setResultAndFinishActivity(bundle);
    }
    
    @Override
    protected void respondError(NIAPAppErrorType errorType) {
        Bundle bundle = new Bundle();
        bundle.putString("REQUEST_CODE", NIAPRequestType.REQUEST_PAYMENT.getCode());
        bundle.putString("RESULT_CODE", NIAPResultType.ERROR_RESULT.getCode());
        bundle.putString("RESULT_VALUE", errorType.toJSONString());

        setResultAndFinishActivity(bundle);
    }
    
    @Override
    protected void respondCancel() {
        Bundle bundle = new Bundle();
        bundle.putString("REQUEST_CODE", NIAPRequestType.REQUEST_PAYMENT.getCode());
        bundle.putString("RESULT_CODE", NIAPResultType.PAYMENT_CANCEL_RESULT.getCode());
        // A cancel carries an empty RESULT_VALUE rather than JSON.
        bundle.putString("RESULT_VALUE", "");

        setResultAndFinishActivity(bundle);
    }
    
    @Override
    protected void requestAuthority() {
        // The authorizer is kept in mRequestAuthorizer and reports back through mAuthrityHandler;
        // the request passes 4, 1181 and the IAP_KEY from the intent extras.
        mRequestAuthorizer = new RequestAuthorizer(this, mAuthrityHandler);
        mRequestAuthorizer.requestAuthorityByIAP(4,
                1181, mProductBundle.getString("IAP_KEY"));
    }
}
