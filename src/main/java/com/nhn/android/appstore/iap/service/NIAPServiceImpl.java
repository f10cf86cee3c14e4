/*
 * Answers in-app purchase requests that arrive as Bundles keyed by REQUEST_CODE through the binder
 * returned from onBind. sendRequest answers login-status, account-match, product and receipt
 * requests synchronously. sendRequestWithCallback handles payment and license requests, whose
 * outcomes are also posted to handler. Handler then registers the last stored client callback in
 * the static list, broadcasts to it and unregisters it. When a license request arrives while
 * logged out, the service registers a LoginBroadcastReceiver and starts the login activity. On the
 * first login broadcast the receiver either replays the request or reports an error, then removes
 * itself.
 */
package com.nhn.android.appstore.iap.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.nhn.android.appstore.common.api.define.ApiDefines;
import com.nhn.android.appstore.common.api.result.ApiResult;
import com.nhn.android.appstore.common.util.StringUtils;
import com.nhn.android.appstore.iap.IAPLoginActivity;
import com.nhn.android.appstore.iap.InAppPurchaseActivity;
import com.nhn.android.appstore.iap.api.NIAPApiRequestor;
import com.nhn.android.appstore.iap.code.NIAPRequestType;
import com.nhn.android.appstore.iap.code.NIAPResultType;
import com.nhn.android.appstore.iap.error.NIAPAppErrorType;
import com.nhn.android.appstore.iap.error.NIAPAppException;
import com.nhn.android.appstore.iap.error.NIAPServerError;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.NLoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NIAPServiceImpl extends Service {
    private static final String TAG = "appstore/NIAPService";

    /**
     * Guards removeReceiver so the receiver is unregistered at most once per addReceiver.
     */
    private boolean isReceiverRegistered;

    /**
     * Holds only the receiver from the latest addReceiver call; it is null after removeReceiver.
     */
    private LoginBroadcastReceiver receiver;

    /**
     * Shared by all instances of the service, but handleMessage adds the callback only for the
     * duration of one broadcast.
     */
    private static RemoteCallbackList<NIAPServiceCallback> mCallbacks = new RemoteCallbackList<>();

    /**
     * Overwritten on every sendRequestWithCallback call and read when handler processes a message.
     * Results therefore go to whichever client called most recently at delivery time.
     */
    private NIAPServiceCallback mServiceCallback = null;

    NIAPService.Stub mBinder = new NIAPService.Stub() {
        public Bundle sendRequest(Bundle params) throws RemoteException {

            // getObjFromCode maps the string to an enum, and null means an unknown code. The
            // caller then gets a NOT_SUPPORTED_API error bundle instead of an exception.
            String requestCode = params.getString("REQUEST_CODE");
            NIAPRequestType requestType = NIAPRequestType.getObjFromCode(requestCode);

            Bundle result;
            if (requestType == null) {
                result = makeErrorBundle(requestCode, NIAPAppErrorType.NOT_SUPPORTED_API.toJSONString());
                return result;
            }

            switch (requestType) {
                case REQUEST_NAVER_ID_INFOS:
                    result = processNaverIdInfos(params.getString("REQUEST_CODE"), params.getString("naverId"));
                    break;

                case REQUEST_IS_LOGGEDIN:
                    result = processAppstoreLoggedInResult(params.getString("REQUEST_CODE"));
                    break;

                // These three share one path, in which the requestor built from the caller's own
                // params performs the call and forms the bundle. NIAPAppException keeps its error
                // JSON, and any other exception becomes UNKNOWN, so requestor failures come back
                // as error bundles.
                case REQUEST_PRODUCT_INFOS:
                case REQUEST_PRODUCT_DETAIL:
                case REQUEST_RECEIPT:
                    try {

                        NIAPApiRequestor apiConnector = new NIAPApiRequestor(params, NIAPServiceImpl.this);
                        apiConnector.submit();

                        result = apiConnector.getResultBundle();
                    } catch (NIAPAppException e) {
                        result = makeErrorBundle(params.getString("REQUEST_CODE"), e.getErrorResult());
                    } catch (Exception e) {
                        result = makeErrorBundle(params.getString("REQUEST_CODE"), NIAPAppErrorType.UNKNOWN.toJSONString());
                    }
                    break;
                default:
                    result = makeErrorBundle(requestCode, NIAPAppErrorType.NOT_SUPPORTED_API.toJSONString());
            }
            return result;
        }

        public Bundle sendRequestWithCallback(Bundle params, NIAPServiceCallback callback) throws RemoteException {
            // The callback is stored before the request code is checked, so even an unsupported
            // request replaces the previous client's callback.
            mServiceCallback = callback;

            Bundle result;

            String requestCode = params.getString("REQUEST_CODE");
            NIAPRequestType requestType = NIAPRequestType.getObjFromCode(requestCode);

            if (requestType == null) {
                result = makeErrorBundle(requestCode, NIAPAppErrorType.NOT_SUPPORTED_API.toJSONString());
                return result;
            }

            switch (requestType) {
                // The reply to the caller is a PendingIntent bundle. The payment-sequence result
                // additionally reaches the callback through handler.
                case REQUEST_PAYMENT:
                    result = processReserveOrder(params, callback, requestCode);
                    break;

                // When logged in, getLicenses runs now and posts its result; otherwise the request
                // is parked until a login broadcast arrives. In both cases the immediate reply
                // carries only USE_ONLY_CALLBACK, telling the client the real data comes through
                // the callback.
                case REQUEST_GET_LICENSES:
                    if (NLoginManager.isLoggedIn()) {
                        getLicenses(params);
                    } else {
                        addReceiver(requestType, params);
                        startLogin();
                    }
                    result = makeEmptyBundle(requestCode, NIAPResultType.USE_ONLY_CALLBACK.getCode());
                    break;

                default:
                    result = makeErrorBundle(requestCode, NIAPAppErrorType.NOT_SUPPORTED_API.toJSONString());
            }

            return result;
        }
    };

    // Delivers a result bundle to the most recently supplied client callback
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Built with no explicit Looper, this Handler uses the looper of the thread that
            // creates the service. Delivery therefore leaves the binder thread that posted the
            // message.
            Bundle message = msg.getData();

            mCallbacks.register(mServiceCallback);
            // beginBroadcast snapshots the list, and finishBroadcast must run before the next
            // beginBroadcast. That is why both calls bracket the loop.
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {

                    NIAPServiceCallback callback = mCallbacks.getBroadcastItem(i);
                    callback.onReceiveResult(message);
                } catch (RemoteException e) {
                    NLogger.e(TAG, "IAP callback 처리 중 예외 상황 발생.", e);
                }
            }
            mCallbacks.finishBroadcast();
            mCallbacks.unregister(mServiceCallback);
            return true;
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private Bundle processAppstoreLoggedInResult(String requestCode) {
        Bundle result = new Bundle();

        result.putString("REQUEST_CODE", requestCode);
        result.putString("RESULT_CODE", NIAPResultType.APPSTORE_LOGGEDIN_RESULT.getCode());
        // RESULT_VALUE is the string "true" or "false", not a boolean extra.
        result.putString("RESULT_VALUE", String.valueOf(NLoginManager.isLoggedIn()));

        return result;
    }

    private Bundle processNaverIdInfos(String requestCode, String naverId) {
        Bundle result = new Bundle();

        result.putString("REQUEST_CODE", requestCode);
        result.putString("RESULT_CODE", NIAPResultType.NAVER_ID_INFOS_RESULT.getCode());
        String resultValue = null;
        try {
            resultValue = getNaverIdInfos(naverId);
            result.putString("RESULT_VALUE", resultValue);
        } catch (JSONException e) {
            // A JSON build failure replaces the whole bundle with a DATA_PARSE error, dropping the
            // result code set above.
            result = makeErrorBundle(requestCode, NIAPAppErrorType.DATA_PARSE.toJSONString());
        }

        return result;
    }

    /**
     * Builds a JSON object with the passed naverId, the login state and whether it matches the
     * logged-in id. For example, naverId "abc" while logged in as "abc" gives naverId "abc",
     * isLoggedIn true and isEquals true. The login state and id here come from
     * LoginManager.getInstance(), not NLoginManager.
     */
    private String getNaverIdInfos(String naverId) throws JSONException {
        JSONObject result = new JSONObject();

        result.put("naverId", naverId);

        boolean isLoggedIn = false;
        if (LoginManager.getInstance().isLoggedIn()) {
            isLoggedIn = true;
        }

        result.put("isLoggedIn", isLoggedIn);

        boolean isNaverIdEquals = false;
        if (StringUtils.equalsSame(naverId, LoginManager.getInstance().getNaverId())) {
            isNaverIdEquals = true;
        }
        result.put("isEquals", isNaverIdEquals);

        return result.toString();
    }

    private Bundle processReserveOrder(Bundle params, NIAPServiceCallback callback, String requestCode) {
        Bundle resultBundle = new Bundle();

        try {
            // Order matters here. A product-detail failure throws before any payment sequence is
            // requested, and both values are stored into the caller's params before those params
            // become the activity's extras.
            String jsonProductDetail = getProductDetailJson(params);
            params.putString("productDetail", jsonProductDetail);

            String paymentSeq = getPaymentSeqAndSendCallback(params);
            params.putString("paymentSeq", paymentSeq);

            Intent intent = new Intent(this, InAppPurchaseActivity.class);
            intent.putExtras(params);

            // FLAG_ONE_SHOT lets the returned intent be sent only once.
            PendingIntent iapIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            resultBundle.putParcelable("iapIntent", iapIntent);
            resultBundle.putString("REQUEST_CODE", NIAPRequestType.REQUEST_PAYMENT.getCode());
            resultBundle.putString("RESULT_CODE", NIAPResultType.PAYMENT_INTENT_RESULT.getCode());
            // The payload is iapIntent, so RESULT_VALUE and EXTRA_VALUE are left as empty strings.
            resultBundle.putString("RESULT_VALUE", "");
            resultBundle.putString("EXTRA_VALUE", "");
        } catch (NIAPAppException e) {
            // Exceptions from either lookup become error bundles tagged with the caller's request
            // code, not REQUEST_PAYMENT.
            resultBundle = makeErrorBundle(requestCode, e.getErrorResult());
        } catch (Exception e) {
            resultBundle = makeErrorBundle(requestCode, NIAPAppErrorType.UNKNOWN.toJSONString());
        }

        return resultBundle;
    }

    /**
     * Requests a new payment sequence using only IAP_KEY. A PAYMENT_SEQ_RESULT is parsed for
     * paymentSeq. ERROR_RESULT leaves paymentSeq null, and any other type, or unparsable JSON,
     * throws API_EXECUTE before anything is posted.
     */
    private String getPaymentSeqAndSendCallback(Bundle params) throws NIAPAppException {
        String iapKey = params.getString("IAP_KEY");

        Bundle paymentSeqRequestParams = new Bundle();
        paymentSeqRequestParams.putString("REQUEST_CODE", NIAPRequestType.REQUEST_PAYMENT_SEQ.getCode());
        paymentSeqRequestParams.putString("IAP_KEY", iapKey);

        String paymentSeq = null;

        NIAPApiRequestor apiConnector = new NIAPApiRequestor(ApiDefines.IAP_NEW_SEQUENCE, paymentSeqRequestParams, NIAPServiceImpl.this);
        apiConnector.submit();

        try {
            switch (apiConnector.getResultType()) {
                case PAYMENT_SEQ_RESULT:
                    String result = apiConnector.getJsonResult();
                    JSONObject paymentObj = new JSONObject(result);
                    // getString throws JSONException when the key is missing, which the catch
                    // below turns into API_EXECUTE.
                    paymentSeq = paymentObj.getString("paymentSeq");
                    break;
                case ERROR_RESULT:
                    break;
                default:
                    throw new NIAPAppException(NIAPRequestType.REQUEST_PAYMENT_SEQ, NIAPAppErrorType.API_EXECUTE);
            }
        } catch (JSONException e) {
            throw new NIAPAppException(NIAPRequestType.REQUEST_PAYMENT_SEQ, NIAPAppErrorType.API_EXECUTE);
        }

        // The requestor's bundle, success or server error, is posted before the emptiness check.
        // The client callback therefore learns the outcome even when this method then throws.
        Message message = new Message();
        message.setData(apiConnector.getResultBundle());
        handler.sendMessage(message);

        // This check covers both the null left by ERROR_RESULT and an empty string from the
        // server.
        if (TextUtils.isEmpty(paymentSeq)) {
            throw new NIAPAppException(NIAPRequestType.REQUEST_PAYMENT_SEQ, NIAPAppErrorType.API_EXECUTE);
        }

        return paymentSeq;
    }

    /**
     * Sends a separate product-detail request holding only IAP_KEY, appCode and productCode. It
     * returns the JSON on PRODUCT_DETAIL_RESULT and converts a server ApiResult to error JSON on
     * ERROR_RESULT. Other exception types propagate and end up as UNKNOWN in processReserveOrder.
     */
    private String getProductDetailJson(Bundle params) throws NIAPAppException {
        String iapKey = params.getString("IAP_KEY");

        String appCode = params.getString("appCode");
        String productCode = params.getString("productCode");

        Bundle productDetailParams = new Bundle();
        productDetailParams.putString("REQUEST_CODE", NIAPRequestType.REQUEST_PRODUCT_DETAIL.getCode());
        productDetailParams.putString("IAP_KEY", iapKey);
        productDetailParams.putString("appCode", appCode);
        productDetailParams.putString("productCode", productCode);

        String productDetailJson;

        try {
            NIAPApiRequestor apiConnector = new NIAPApiRequestor(ApiDefines.IAP_GET_PRODUCT_DETAIL, productDetailParams, NIAPServiceImpl.this);
            apiConnector.submit();

            switch (apiConnector.getResultType()) {

                case PRODUCT_DETAIL_RESULT:
                    productDetailJson = apiConnector.getJsonResult();
                    break;

                case ERROR_RESULT:
                    ApiResult apiResult = apiConnector.getApiResult();
                    throw new NIAPAppException(NIAPRequestType.REQUEST_PRODUCT_DETAIL, NIAPServerError
                                    .toJSONString(apiResult));

                default:
                    throw new NIAPAppException(NIAPRequestType.REQUEST_PRODUCT_DETAIL, NIAPAppErrorType.API_EXECUTE);
            }
        } catch (NIAPAppException e) {
            // Every NIAPAppException, whether thrown by submit or by the cases above, is rewrapped
            // under REQUEST_PRODUCT_DETAIL with its error JSON kept.
            throw new NIAPAppException(NIAPRequestType.REQUEST_PRODUCT_DETAIL, e.getErrorResult());
        }

        return productDetailJson;
    }

    /**
     * Has no RESULT_VALUE, so clients must rely on RESULT_CODE alone.
     */
    private Bundle makeEmptyBundle(String requestCode, String resultCode) {
        Bundle result = new Bundle();

        result.putString("REQUEST_CODE", requestCode);
        result.putString("RESULT_CODE", resultCode);

        return result;
    }

    /**
     * Keeps the same keys as success bundles, so clients tell errors apart by RESULT_CODE and read
     * the error JSON from RESULT_VALUE.
     */
    private Bundle makeErrorBundle(String requestCode, String errorResult) {
        Bundle result = new Bundle();

        result.putString("REQUEST_CODE", requestCode);
        result.putString("RESULT_CODE", NIAPResultType.ERROR_RESULT.getCode());
        result.putString("RESULT_VALUE", errorResult);

        return result;
    }

    /**
     * Posting via handler means the target is whatever mServiceCallback holds when the message is
     * handled, not when it was posted.
     */
    private void sendResultToCallback(Bundle result) {
        Message message = new Message();
        message.setData(result);
        handler.sendMessage(message);
    }

    private void startLogin() {
        Intent intent = new Intent(this, IAPLoginActivity.class);
        // A Service is not an Activity context, so FLAG_ACTIVITY_NEW_TASK is needed for
        // startActivity to launch from here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Uses the same error mapping as sendRequest and always ends in one sendResultToCallback, so
     * each call yields exactly one callback delivery.
     */
    private void getLicenses(Bundle params) {
        Bundle result;

        try {
            NIAPApiRequestor apiConnector = new NIAPApiRequestor(params, NIAPServiceImpl.this);
            apiConnector.submit();

            result = apiConnector.getResultBundle();
        } catch (NIAPAppException e) {
            result = makeErrorBundle(NIAPRequestType.REQUEST_GET_LICENSES.getCode(), e.getErrorResult());
        } catch (Exception e) {
            result = makeErrorBundle(NIAPRequestType.REQUEST_GET_LICENSES.getCode(), NIAPAppErrorType.UNKNOWN
                    .toJSONString());
        }

        sendResultToCallback(result);
    }

    /**
     * requestType and bundle are set by addReceiver before registration, and onReceive depends on
     * both.
     */
    private class LoginBroadcastReceiver extends BroadcastReceiver {

        private NIAPRequestType requestType;
        private Bundle bundle;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The cancel action yields LOGIN_CANCELED. Any other action the filter admits (login
            // finished) is judged by the current login state.
            if (TextUtils.equals(action, "com.nhn.android.appstore.iap.login.canceled")) {
                Bundle result = makeErrorBundle(requestType.getCode(),
                        NIAPAppErrorType.LOGIN_CANCELED.toJSONString());
                sendResultToCallback(result);
            } else {

                if (NLoginManager.isLoggedIn()) {

                    switch (requestType) {
                        case REQUEST_GET_LICENSES:
                            getLicenses(bundle);
                            break;

                        default:
                            // Only REQUEST_GET_LICENSES is replayed. Other request types are only
                            // logged, and no callback is sent.
                            NLogger.e(TAG, "IAP 로그인 중 예외 상황 발생. intent : " + action);
                    }

                } else {
                    Bundle result = makeErrorBundle(requestType.getCode(),
                            NIAPAppErrorType.LOGIN_FAILED.toJSONString());
                    sendResultToCallback(result);
                }
            }

            // Unregistering after the first broadcast means one login attempt resumes at most one
            // parked request.
            removeReceiver();
        }

        public void setRequestType(NIAPRequestType requestType) {
            this.requestType = requestType;
        }

        public void setBundle(Bundle bundle) {
            this.bundle = bundle;
        }
    }

    /**
     * The flag is set before registration. Because LocalBroadcastManager is used, only broadcasts
     * sent through the same manager in this process reach the receiver.
     */
    private void addReceiver(NIAPRequestType requestType, Bundle params) {

        isReceiverRegistered = true;

        receiver = new LoginBroadcastReceiver();
        receiver.setRequestType(requestType);
        receiver.setBundle(params);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nhn.android.nid.login.finished");
        filter.addAction("com.nhn.android.appstore.iap.login.canceled");

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, filter);
    }

    /**
     * Repeated calls do nothing once the flag is cleared, and dropping the reference ends this
     * receiver's use.
     */
    private void removeReceiver() {

        if (isReceiverRegistered) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
            isReceiverRegistered = false;
            receiver = null;
        }
    }
}
