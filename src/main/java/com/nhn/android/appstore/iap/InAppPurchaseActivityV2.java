/*
 * Runs the version 2 in-app purchase screen on top of the shared base activity, filling in its
 * steps with asynchronous billing API calls. On start it reads the package name, product code and
 * developer payload from the launching intent. It then requests a payment sequence number and the
 * order details, and stores both in mProductBundle for later steps. Reservation, product lookup
 * and receipt retrieval each call the billing API and hand their results to callbacks defined by
 * the base class. Results go back to the calling app through respondSuccess, respondError or
 * respondCancel, as a bundle keyed by RESULT_CODE. A single progress dialog is shared and reused
 * across requests.
 */
package com.nhn.android.appstore.iap;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nhn.android.appstore.common.util.ScreenOrientationLocker;
import com.nhn.android.appstore.iap.error.NIAPAppErrorType;
import com.nhn.android.appstore.iap.v2.api.NIAPBillingV2Api;
import com.nhn.android.appstore.iap.v2.api.PurchaseResult;
import com.nhn.android.inappwebview.webbrowser.MiniBrowser;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.appcore.RequestAuthorizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Version 2.0 In App Purchase API
 */
public class InAppPurchaseActivityV2 extends InAppPurchaseBaseActivity {
    /**
     * Orientation value returned when the screen is locked in onCreate. It is passed to the mini
     * browser as callingOrientation and to requestAuthorityByIAPV2.
     */
    private int lockedOrientation;

    /**
     * 작업완료코드
     */
    public static final int RESULT_SUCCESS_CODE = 0;
    /**
     * Created lazily by showLoadingProgressDialog and reused afterwards, so at most one loading
     * dialog exists per activity. It stays null until the first request.
     */
    private ProgressDialog loadingProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base onCreate runs.
        // Price validity checking is turned off for this version.
        needCheckingValidPrice = false;
        super.onCreate(savedInstanceState);
        NLogger.d("NIAP", "[IAP_2.0] now start In-App-Purchase Version 2.0 Activity..");
        // The returned orientation value is kept so child screens can be opened with it.
        lockedOrientation = ScreenOrientationLocker.lock(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only dismisses the dialog and keeps the object, so showLoadingProgressDialog can show it
     * again. Does nothing if no dialog was ever created.
     */
    private void dismissLoadingDialog() {
        if (loadingProgressDialog != null) {
            loadingProgressDialog.dismiss();
        }
    }

    /**
     * 결제진행 미니브라우저 실행.
     */
    @Override
    protected void openBillingBrowser(String paymentUrl) {
        // Request code 4001 lets the billing browser's result be told apart from other screens
        // started for a result.
        openBrowser(0, "상품 결제", paymentUrl, 4001);
    }

    /**
     * 청약철회 약관정보 url 미니브라우저 실행.
     */
    @Override
    protected void openContractInfoUrl() {
        String url = "http://m.appstore.example/inapp/contractInformation.nhn";
        // Request code 0 still delivers a result, because startActivityForResult only skips
        // results for negative codes.
        openBrowser(3, "청약철회 규정안내", url, 0);

    }

    /**
     * Opens the mini browser on url with the given title. type and requestCode are passed through
     * unchanged, along with the caller's package and the locked orientation.
     */
    private void openBrowser(int type, String title, String url, int requestCode) {
        Intent intent = new Intent(this, MiniBrowser.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("progressType", 1);
        intent.putExtra("callerPackage", getCallingPackage());
        intent.putExtra("callingOrientation", lockedOrientation);
        intent.setData(Uri.parse(url));
        intent.putExtra("canOpenBrowser", true);
        // With SINGLE_TOP and CLEAR_TOP, an existing browser instance in the task is brought to
        // the front and the activities above it are cleared, instead of a second instance being
        // stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivityForResult(intent, requestCode);
    }

    /**
     * 상품 상세정보 초기화/상품정보 api 호출 및 결제버튼 클릭 처리 등을 한다. 넘어온 인텐트에서 패키지명, 상품 코드 등의 정보를 추출한다.
     */
    @Override
    protected void initializeAndShowProductDetails() {
        NLogger.d("NIAP", "show product details..");

        // Expects the launching intent to carry extras, because getExtras returns null when there
        // are none and the next line dereferences the result. Missing keys read as null.
        Bundle extraBundle = getIntent().getExtras();
        final String packageName = extraBundle.getString("packageName");
        String productCode = extraBundle.getString("productCode");
        String developerPayload = extraBundle.getString("developerPayload");
        // A fresh bundle holds the state that later steps read: extra (the developer payload) and
        // productCode, then paymentSeq and productDetail once their callbacks arrive.
        mProductBundle = new Bundle();
        mProductBundle.putString("extra", developerPayload);
        mProductBundle.putString("productCode", productCode);

        NLogger.d("NIAP", "* calling package name : " + packageName);

        showLoadingProgressDialog();
        // This request only records paymentSeq. It never dismisses the loading dialog; the order
        // details callback does that.
        NIAPBillingV2Api.getInstance().callPaymentSeqAsync(packageName, this, new NIAPBillingV2Api.NIAPBillingApiCallback() {

            @Override
            public void onSuccess(String resultTextAsJson) {
                try {
                    NLogger.d("NIAP", "calling payment seq api's json result : " + resultTextAsJson);
                    JSONObject paymentJsonObj = new JSONObject(resultTextAsJson);
                    String paymentSeq = paymentJsonObj.getString("paymentSeq");
                    // getPurchaseAsync later reads this value, so a receipt can only be requested
                    // after this callback has stored it.
                    mProductBundle.putString("paymentSeq", paymentSeq);
                } catch (JSONException ex) {
                    IAPLogV2.error("initializeAndShowProductDetails", "json parse exception, text : "
                            + resultTextAsJson, ex, packageName);
                    // A response without a paymentSeq key also throws JSONException from
                    // getString, so it ends as DATA_PARSE as well.
                    respondError(NIAPAppErrorType.DATA_PARSE);
                }

            }

            @Override
            public void onFailure(int errorCode, String errorDetails) {
                IAPLogV2.error("initializeAndShowProductDetails", "callPaymentSeqAsync onFilure", packageName, errorCode,
                        errorDetails);
                // 3002 is the code InAppPurchasePaymentResultType gives NOT_EXIST_APP. Any other
                // failure is reported as a generic API error.
                if (errorCode == 3002) {
                    respondError(NIAPAppErrorType.NOT_FOUND_APP);
                } else {
                    respondError(NIAPAppErrorType.API_EXECUTE);
                }
            }
        });

        // Started right after the sequence request is issued rather than from its callback, so
        // nothing here orders the two responses.
        drawOrderDetails(packageName, productCode);
    }

    private void showLoadingProgressDialog() {
        if (loadingProgressDialog == null) {
            // ProgressDialog.show already displays the new dialog. Making it cancelable lets the
            // back key dismiss it.
            loadingProgressDialog = ProgressDialog.show(this, "", "로딩중입니다...", true);
            loadingProgressDialog.setCancelable(true);
        }

        // Shows the reused dialog again after an earlier dismiss.
        if ((loadingProgressDialog != null) && !loadingProgressDialog.isShowing()) {
            loadingProgressDialog.show();
        }
    }

    /**
     * Only on success does this store the raw JSON as productDetail, render it and reveal the
     * purchase layout. On failure the activity ends with a mapped error.
     */
    private void drawOrderDetails(final String packageName, final String productCode) {
        showLoadingProgressDialog();
        NIAPBillingV2Api.getInstance().callOrderDetailsAsync(packageName, productCode, this, new NIAPBillingV2Api.NIAPBillingApiCallback() {

            @Override
            public void onSuccess(String resultTextAsJson) {
                NLogger.d("NIAP", "[IAP_2.0] callOrderDetailsAsync api's json result : " + resultTextAsJson);
                mProductBundle.putString("productDetail", resultTextAsJson);
                dismissLoadingDialog();
                showDetailInfo(resultTextAsJson);
                setVisibleTrue();
            }

            @Override
            public void onFailure(int errorCode, String errorDetails) {
                IAPLogV2.error("drawOrderDetails", "callOrderDetailsAsync onFilure", packageName, productCode, errorCode,
                        errorDetails);
                // 1001 and 1002 match NOT_ON_SALE and NOT_EXIST_PRODUCT in
                // InAppPurchasePaymentResultType, and both are reported as a non-existent product.
                if (errorCode == 1001 || errorCode == 1002) {
                    respondError(NIAPAppErrorType.NON_EXISTENT_PRODUCT);
                } else if (errorCode == 3002) {
                    respondError(NIAPAppErrorType.NOT_FOUND_APP);
                } else {
                    respondError(NIAPAppErrorType.API_EXECUTE);
                }
            }

        });
    }

    /**
     * 로그인 여부와 환경(TEST 여부)에 따라 실구매/테스트구매 레이아웃을 표시한다.
     */
    @Override
    protected void settingViewByEnvironment(String environment) {
        // A logged-out user always sees the real purchase layout, whatever the environment.
        // environment is only read when the user is logged in, and there it must be non-null
        // because equals is called on it.
        if (!LoginManager.getInstance().isLoggedIn()) {
            mRealPurchaseLayout.setVisibility(View.VISIBLE);
            mTestPurchaseLayout.setVisibility(View.GONE);
        } else {
            // The match is exact and case-sensitive: only "TEST" shows the test layout, while
            // "test" shows the real one.
            if (environment.equals("TEST")) {
                mRealPurchaseLayout.setVisibility(View.GONE);
                mTestPurchaseLayout.setVisibility(View.VISIBLE);
            } else {
                mRealPurchaseLayout.setVisibility(View.VISIBLE);
                mTestPurchaseLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 쿠폰 적용 후 해당 금액으로 재조정
     */
    @Override
    protected void refreshOrderDetails() {
        // Both containers are emptied before drawOrderDetails fetches and renders the details
        // again. The package comes from getCallingPackage, not from the intent extras.
        couponListView.removeAllViews();
        mDeveloperInfoLayout.removeAllViews();
        drawOrderDetails(getCallingPackage(), mProductBundle.getString("productCode"));
    }

    /**
     * Skipped while iapLayout is null.
     */
    private void setVisibleTrue() {
        if (iapLayout != null) {
            iapLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 결제 성공후 별도로 상세정보를 확인할 수 있는 API를 통해, 결제정보를 확보하고, 해당 정보를 전달한다.
     */
    @Override
    protected void getReceiptAndVerifyPaymentResultWhenPaymentSuccess() {
        // Fetches the receipt for the paymentSeq stored earlier and returns its JSON and signature
        // to the caller through respondSuccess.
        NIAPBillingV2Api.getInstance().getPurchaseAsync(getCallingPackage(), mProductBundle.getString("paymentSeq"),
                this, new NIAPBillingV2Api.NIAPBillingPurchaseApiCallback() {

                    @Override
                    public void onSuccess(PurchaseResult receiptResult) {
                        respondSuccess(receiptResult.getPurchaseAsJsonText(), receiptResult.getSignature());
                    }

                    @Override
                    public void onFailure(int errorCode, String errorDetails) {

                        IAPLogV2.error("getReceiptAndVerifyPaymentResultWhenPaymentSuccess", "getPurchaseAsync onFilure",
                                mProductBundle.getString("paymentSeq"), errorCode, errorDetails);
                        if (errorCode == 3002) {
                            respondError(NIAPAppErrorType.NOT_FOUND_APP);
                        } else {
                            respondError(NIAPAppErrorType.API_EXECUTE);
                        }
                    }

                });
    }

    /**
     * 구매요청을 위해 해당 상품에 대한 상세 정보를 조회한다.
     */
    @Override
    protected void getProductDetails(final ApiCallback apiCallback) {
        // Unlike drawOrderDetails, this shows no loading dialog and redraws nothing. The fresh
        // JSON replaces productDetail and is passed to apiCallback.
        NIAPBillingV2Api.getInstance().callOrderDetailsAsync(getCallingPackage(), mProductBundle.getString("productCode"),
                this, new NIAPBillingV2Api.NIAPBillingApiCallback() {
                    @Override
                    public void onSuccess(String resultTextAsJson) {
                        NLogger.d("NIAP", "[IAP_2.0] getProductDetails api's json result : " + resultTextAsJson);
                        mProductBundle.putString("productDetail", resultTextAsJson);
                        apiCallback.onResult(resultTextAsJson);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorDetails) {
                        IAPLogV2.error("getProductDetails", "callOrderDetailsAsync onFailure", mProductBundle.getString("productCode"),
                                errorCode, errorDetails);
                        if (errorCode == 1001 || errorCode == 1002) {
                            respondError(NIAPAppErrorType.NON_EXISTENT_PRODUCT);
                        } else if (errorCode == 3002) {
                            respondError(NIAPAppErrorType.NOT_FOUND_APP);
                        } else {
                            respondError(NIAPAppErrorType.API_EXECUTE);
                        }
                    }
                });
    }

    /**
     * 결제를 예약한다.(reservePayment API 호출)
     */
    @Override
    protected void reservePayment(final ApiCallbackWithCode apiCallbackWithCode) {
        // The dialog is dismissed in both the success and the failure callbacks below. The price
        // sent with the reservation comes from getDiscountedPrice.
        showLoadingProgressDialog();
        NIAPBillingV2Api.getInstance().reservePayment(getCallingPackage(), coupon, mItemInfo, getDiscountedPrice(), mProductBundle, this,
                new NIAPBillingV2Api.NIAPBillingReserveApiCallback() {

                    @Override
                    public void onSuccess(int resultCode, String jsonReservePaymentSeq) {
                        // The server's result code is forwarded with the JSON, and
                        // apiCallbackWithCode decides what it means.
                        dismissLoadingDialog();
                        apiCallbackWithCode.onResult(resultCode, jsonReservePaymentSeq);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorDetails) {
                        dismissLoadingDialog();
                        IAPLogV2.error("reservePayment", "reservePayment onFailure", mProductBundle.getString("productCode"), errorCode,
                                errorDetails);
                        // Only 3002 and failures with an empty message end the activity here. Any
                        // other failure, for example 1003 with a text, reaches apiCallbackWithCode
                        // unchanged as a code and message.
                        if (errorCode == 3002) {
                            respondError(NIAPAppErrorType.NOT_FOUND_APP);
                        } else if (TextUtils.isEmpty(errorDetails)) {
                            IAPLogV2.error("reservePayment", "API 오류 response message가 비어 있습니다.", mProductBundle.getString("productCode"));
                            respondError(NIAPAppErrorType.API_EXECUTE);
                        } else {
                            apiCallbackWithCode.onResult(errorCode, errorDetails);
                        }
                    }
                });
    }

    /**
     * With a coupon, its discountedPrice is used; otherwise sellPrice is used. For example, with
     * no coupon and sellPrice 1000, the reservation is made for 1000.
     */
    private int getDiscountedPrice() {
        return coupon != null ? coupon.getDiscountedPrice() : sellPrice;
    }

    @Override
    protected void requestAuthority() {
        mRequestAuthorizer = new RequestAuthorizer(this, mAuthrityHandler);
        // The calling package and the locked orientation are passed along with the fixed
        // arguments.
        mRequestAuthorizer.requestAuthorityByIAPV2(4, 2205, getCallingPackage(), lockedOrientation);
    }

    @Override
    protected void processBillingFail(String msg) {
        NLogger.i("NIAP", "[IAP_2.0] billing fail message : " + msg);
        // Shows msg in a dialog. The activity ends with USER_WRONG_PURCHASE only when the confirm
        // button is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                respondError(NIAPAppErrorType.USER_WRONG_PURCHASE);
            }
        });
        builder.show();
    }

    @Override
    public void respondSuccess(String jsonReceipt, String signature) {
        // The calling app receives the receipt JSON and signature from getPurchaseAsync under
        // RESULT_CODE 0.
        Bundle resultBundle = new Bundle();
        resultBundle.putInt("RESULT_CODE", RESULT_SUCCESS_CODE);
        resultBundle.putString("PURCHASE_DATA", jsonReceipt);
        resultBundle.putString("SIGNATURE", signature);
        setResultAndFinishActivity(resultBundle);
    }

    @Override
    public void respondError(NIAPAppErrorType errorType) {
        Bundle resultBundle = new Bundle();
        // The internal error type is translated to its version 2 code, which is the only value put
        // in the result bundle.
        resultBundle.putInt("RESULT_CODE", errorType.getV2ErrorType().getV2Code());
        setResultAndFinishActivity(resultBundle);
    }

    @Override
    public void respondCancel() {
        // Unlike the other responders, this sets RESULT_CANCELED itself and calls finish directly
        // instead of going through setResultAndFinishActivity.
        Bundle resultBundle = new Bundle();
        resultBundle.putInt("RESULT_CODE",
                NIAPAppErrorType.USER_CANCELED.getV2ErrorType().getV2Code());

        Intent result = new Intent();
        result.putExtras(resultBundle);

        setResult(RESULT_CANCELED, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog when the activity is destroyed, so it is not left attached
        // to a window that is gone.
        dismissLoadingDialog();
    }

}
