/*
 * Test screen that sends in-app purchase API requests and prints each result into
 * `result_textview`. `onCreate` starts a login if the user is logged out, fills in the device
 * fields, shows an intro dialog and attaches one click handler to each of the seven buttons. Each
 * handler builds an `ApiRequestor` for one `ApiDefines` entry and passes it to
 * `callSyncApiAndGetResponse` or `callASyncApiAndGetResponse`. Both helpers add the IAP_KEY
 * header, turn off the network error dialog and set a retry policy. `deviceId` is shared state:
 * `setDeviceInfo` writes it and the reservation handler reads it. The receipt handler verifies the
 * signature and hands the verdict to `onCreateDialog` through a Bundle.
 */
package com.nhn.android.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.common.api.ApiCallback;
import com.nhn.android.appstore.common.api.ApiParams;
import com.nhn.android.appstore.common.api.ApiRequestor;
import com.nhn.android.appstore.common.api.TryPolicy;
import com.nhn.android.appstore.common.api.define.ApiDefines;
import com.nhn.android.appstore.common.api.exception.ApiExecutionException;
import com.nhn.android.appstore.common.api.result.ApiFailure;
import com.nhn.android.appstore.common.api.result.ApiResult;
import com.nhn.android.appstore.common.api.result.ApiSuccess;
import com.nhn.android.appstore.common.security.AppstoreSecurity;
import com.nhn.android.appstore.common.security.NonceGenerator;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * api 테스트를 위한 activity
 */
public class ApiTestActivity extends Activity {
    private static final String TAG = "appstore/apitest";

    /**
     * IDs passed to `showDialog`; `onCreateDialog` selects which dialog to build by comparing
     * against them.
     */
    private static final int DEFAULT_DIALOG_ID = 0;
    private static final int VERIFY_SIGNATURE_RESULT_DIALOG_ID = 1;

    /**
     * Sent as the `appCode` parameter in the product info, product detail and reservation
     * requests.
     */
    private static final String APP_CODE = "YOUR_APP_CODE";
    /**
     * Sent as the IAP_KEY header on every request made through the two helper methods.
     */
    private static final String IAP_SIGN_KEY = "YOUR_IAP_KEY";

    /**
     * Each row is {product code, product price, payment price}, going by how the handlers read it.
     * Row 0 feeds the detail and reservation requests, and both rows' codes feed the product list
     * request.
     */
    private static final String[][] PRODUCT_INFOS = {
            { "1000000001", "1000", "500" },
            { "1000000002", "2500", "2500" }
    };

    /**
     * Filled from ANDROID_ID in `setDeviceInfo` and sent as the `deviceId` parameter of the
     * reservation request.
     */
    private String deviceId;

    /**
     * Public key that `AppstoreSecurity.verify` uses to check the receipt signature against the
     * signed data.
     */
    private static final String base64PublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFq3ds0bUyk1eyhR8rZKojNwzLDWadrXgIYE1qtX9+BKtSv/qE1mZyCU1aPyrG5mZlXIRYc3dK4Lhw8eg5yLipNpaY9eFSCzLvpBo48Vns7G9QFwfv3eJBzGINK2hqveAT9OuDxniP1s6qURh5F/S/WpFSKNUw1OClYepqxMhnywIDAQAB";
    /**
     * Payment sequence whose receipt the receipt button requests.
     */
    private static final String PAYMENT_SEQ_TO_VERIFY = "1000000710";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.support_test_api);

        if (LoginManager.getInstance().isLoggedOut()) {
            LoginManager.getInstance().login(this, 6000);
        }

        // 버튼 종류 7개
        Button sequenceApiButton = (Button) findViewById(R.id.request_sequence_button);
        Button productDetailButton = (Button) findViewById(R.id.request_product_detail_button);
        Button orderDetailButton = (Button) findViewById(R.id.request_order_detail_button);
        Button reservePaymentButton = (Button) findViewById(R.id.reserve_payment_button);
        Button getReceiptButton = (Button) findViewById(R.id.get_receipt_button);
        Button getUserAgreeButton = (Button) findViewById(R.id.get_user_agree_button);
        Button signUserAgreeButton = (Button) findViewById(R.id.sign_user_agree_button);

        // Runs before any handler can fire, so `deviceId` is already set when the reservation
        // button is pressed.
        setDeviceInfo(this);

        // 최초로 로그인 하고 나서 로그인 정보 보여줌.
        showDialog(DEFAULT_DIALOG_ID);

        // sequence api 요청전송
        sequenceApiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asynchronous path: both the success and the failure callback write the result
                // text to the screen.
                ApiRequestor requestor = ApiRequestor.getInstance(ApiDefines.IAP_NEW_SEQUENCE, ApiTestActivity.this);

                callASyncApiAndGetResponse(requestor, new ApiCallback() {

                    @Override
                    public void onSucceed(ApiSuccess result) {
                        TextView resultTextView = (TextView) ApiTestActivity.this.findViewById(R.id.result_textview);
                        resultTextView.setText(result.toString());
                    }

                    @Override
                    public void onFailed(ApiFailure result) {
                        TextView resultTextView = (TextView) ApiTestActivity.this.findViewById(R.id.result_textview);
                        resultTextView.setText(result.toString());
                    }
                });
            }
        });

        // 상품정보 목록 API 요청전송
        productDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApiRequestor requestor = ApiRequestor.getInstance(ApiDefines.IAP_GET_PRODUCT_INFO, ApiTestActivity.this);

                // `productCodes` is added twice, once with each row's product code, to request
                // both products in one call.
                requestor.setParams(new ApiParams().addParameter("appCode", APP_CODE).addParameter("productCodes", PRODUCT_INFOS[0][0])
                        .addParameter("productCodes", PRODUCT_INFOS[1][0]));

                ApiResult result = callSyncApiAndGetResponse(requestor);

                TextView resultTextView = (TextView) ApiTestActivity.this.findViewById(R.id.result_textview);
                resultTextView.setText(result.toString());
            }

        });

        // 상품정보 상세 API 요청전송
        orderDetailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ApiRequestor requestor = ApiRequestor.getInstance(ApiDefines.IAP_GET_PRODUCT_DETAIL, ApiTestActivity.this);

                requestor.setParams(new ApiParams().addParameter("appCode", APP_CODE).addParameter("productCode", PRODUCT_INFOS[0][0]));

                ApiResult result = callSyncApiAndGetResponse(requestor);

                TextView resultTextView = (TextView) ApiTestActivity.this.findViewById(R.id.result_textview);
                resultTextView.setText(result.toString());
            }

        });

        // 결제 예약 API 요청전송
        reservePaymentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // sequence api 먼저 호출
                ApiRequestor sequenceRequestor = ApiRequestor.getInstance(ApiDefines.IAP_NEW_SEQUENCE, ApiTestActivity.this);
                // Reservation needs a fresh payment sequence, so the sequence API is called
                // synchronously first. If its result is not JSON holding `paymentSeq`, the handler
                // stops by throwing and no reservation is sent.
                ApiResult sequenceApiResult = callSyncApiAndGetResponse(sequenceRequestor);

                String data = sequenceApiResult.getResult();
                String paymentSeq;
                try {
                    paymentSeq = new JSONObject(data).getString("paymentSeq");
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }

                NLogger.d(TAG, "payment sequence : " + paymentSeq);

                // 결제예약 API 전송
                ApiRequestor reserveRequestor = ApiRequestor.getInstance(ApiDefines.IAP_RESERVE_ORDER, ApiTestActivity.this);

                // Product code and prices come from row 0 of PRODUCT_INFOS, and the device fields
                // come from `setDeviceInfo` and `Build.MODEL`. `extra` is passed as a JSON text.
                ApiParams apiParams = new ApiParams();
                apiParams.addParameter("paymentSeq", paymentSeq).addParameter("appCode", APP_CODE)
                        .addParameter("productCode", PRODUCT_INFOS[0][0]).addParameter("deviceId", deviceId)
                        .addParameter("modelName", Build.MODEL).addParameter("productPrice", PRODUCT_INFOS[0][1])
                        .addParameter("paymentPrice", PRODUCT_INFOS[0][2]).addParameter("orderInfoOfferYN", "N")
                        .addParameter("extra", "{\"name\":\"soso\"}");

                reserveRequestor.setParams(apiParams);

                ApiResult result = callSyncApiAndGetResponse(reserveRequestor);

                TextView resultTextView = (TextView) ApiTestActivity.this.findViewById(R.id.result_textview);
                resultTextView.setText(result.toString());
            }

        });

        // 영수증data, 서명 받기
        getReceiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 영수증 API 전송. ApiCallback을 설정하지 않고 동기 호출한 결과값을 직접 화면에 출력한다.

                ApiRequestor requestor = ApiRequestor.getInstance(ApiDefines.IAP_GET_RECEIPT, ApiTestActivity.this);

                // A new nonce is generated on each press and sent as a decimal string through
                // `Long.toString`.
                requestor.setParams(new ApiParams().addParameter("paymentSeq", PAYMENT_SEQ_TO_VERIFY).addParameter("nonce",
                        Long.valueOf(NonceGenerator.generate()).toString()));

                ApiResult result = callSyncApiAndGetResponse(requestor);

                // Verification runs only for a successful result; otherwise just the result text
                // is shown.
                if (result.isSuccess()) {
                    TextView resultTextView = (TextView) ApiTestActivity.this.findViewById(R.id.result_textview);
                    resultTextView.setText(result.toString());

                    // If the extra data cannot be parsed, the error is logged, `signature` keeps
                    // its initial value and verification still runs.
                    String signature = "";
                    try {
                        signature = new JSONObject(result.getExtraData()).getString("signature");
                    } catch (JSONException e) {
                        NLogger.e(TAG, "signature를 가져오기 위해 json을 파싱하는 도중 오류 발생함", e);
                    }

                    NLogger.d(TAG, "signature : " + signature);
                    NLogger.d(TAG, "result data(signed data) : " + result.getResult());

                    // 받은 signature와 signed data를 publicKey를 이용해서 검증한다.
                    boolean isSuccessVerify = AppstoreSecurity.verify(base64PublicKey, result.getResult(), signature);

                    // The verification result reaches onCreateDialog through this Bundle. The dialog
                    // of an earlier press is removed first, so it is built again with this result.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isSuccessVerify", isSuccessVerify);
                    ApiTestActivity.this.removeDialog(VERIFY_SIGNATURE_RESULT_DIALOG_ID);
                    ApiTestActivity.this.showDialog(VERIFY_SIGNATURE_RESULT_DIALOG_ID, bundle);

                } else {
                    TextView resultTextView = (TextView) ApiTestActivity.this.findViewById(R.id.result_textview);
                    resultTextView.setText(result.toString());
                }

            }

        });

        // 주문자정보 수집 동의 여부 받기
        getUserAgreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // No parameters are set beyond the header and options the helper adds.
                ApiRequestor requestor = ApiRequestor.getInstance(ApiDefines.GET_ORDER_INFO_AGREE, ApiTestActivity.this);

                ApiResult result = callSyncApiAndGetResponse(requestor);

                TextView resultTextView = (TextView) ApiTestActivity.this.findViewById(R.id.result_textview);
                resultTextView.setText(result.toString());
            }
        });

        // 주문자정보 수집 동의 여부 저장
        signUserAgreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Like the agree-status request, this sends no parameters beyond what the helper
                // adds.
                ApiRequestor requestor = ApiRequestor.getInstance(ApiDefines.SIGN_ORDER_INFO_AGREE, ApiTestActivity.this);

                ApiResult result = callSyncApiAndGetResponse(requestor);

                TextView resultTextView = (TextView) ApiTestActivity.this.findViewById(R.id.result_textview);
                resultTextView.setText(result.toString());
            }
        });

    }

    /**
     * Stores ANDROID_ID for later requests and shows it, along with the model, device and product
     * names joined by ", ", in the two edit fields.
     */
    private void setDeviceInfo(Context context) {
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        EditText deviceIdEdit = (EditText) findViewById(R.id.device_id_edit);
        deviceIdEdit.setText(deviceId);

        EditText modelInfoEdit = (EditText) findViewById(R.id.model_info_edit);
        modelInfoEdit.setText(Build.MODEL + ", " + Build.DEVICE + ", " + Build.PRODUCT);
    }

    /**
     * Runs the request through `submit()` and returns its ApiResult, which can also report a
     * server failure (`isSuccess()` false). Only an `ApiExecutionException` is turned into a
     * RuntimeException, after being logged under the tag "temp".
     */
    public static ApiResult callSyncApiAndGetResponse(ApiRequestor baseRequestor) {
        baseRequestor.addHeader("IAP_KEY", IAP_SIGN_KEY);

        // 네트워크 오류 다이얼로그 표시 안함
        baseRequestor.getOption().setAllowNetworkErrorDialog(false);

        // 재시도 정책 설정
        baseRequestor.getOption().setTryPolicy(TryPolicy.getInstance(3, 3 * 1000));

        ApiResult result;
        try {
            result = baseRequestor.submit();
        } catch (ApiExecutionException e) {
            NLogger.e("temp", "API 실행시 오류 발생", e);
            throw new RuntimeException("api 실행시 오류 발생", e);
        }

        return result;
    }

    /**
     * Sets the same header, error-dialog and retry options as the synchronous helper. The callback
     * is set before `execute()` so it is in place when the result arrives, and this method returns
     * without a result.
     */
    public static void callASyncApiAndGetResponse(ApiRequestor baseRequestor, ApiCallback apiCallback) {
        baseRequestor.addHeader("IAP_KEY", IAP_SIGN_KEY);

        // 네트워크 오류 다이얼로그 표시 안함
        baseRequestor.getOption().setAllowNetworkErrorDialog(false);

        // 재시도 정책 설정
        baseRequestor.getOption().setTryPolicy(TryPolicy.getInstance(3, 3 * 1000));

        baseRequestor.setApiCallback(apiCallback);

        baseRequestor.execute();
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        Dialog dialog = null;
        if (id == DEFAULT_DIALOG_ID) {
            dialog = new AlertDialog.Builder(this).setTitle("API TEST").setMessage("API 테스트를 진행합니다. 로그인 내역을 확인합니다.")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(ApiTestActivity.this, LoginManager.getInstance().getNaverId() + "로 로그인 되었습니다.", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }).create();

        } else if (id == VERIFY_SIGNATURE_RESULT_DIALOG_ID) {
            // The Bundle always comes from the receipt handler, and the boolean is appended as
            // text, so the message ends in "true" or "false".
            dialog = new AlertDialog.Builder(this).setTitle("SIGNATURE 검증").setMessage("SIGNATURE 검증 결과" + bundle.getBoolean("isSuccessVerify"))
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The OK button shows the same logged-in toast as the intro dialog.
                            Toast.makeText(ApiTestActivity.this, LoginManager.getInstance().getNaverId() + "로 로그인 되었습니다.", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }).create();
        } else {
            NLogger.e(TAG, "정의되지 않은 DIALOG ID 입니다.");
        }
        return dialog;
    }
}
