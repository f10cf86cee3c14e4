/*
 * Exposes in-app purchase operations to other apps as a bound service: onBind hands out one Stub,
 * and each of its methods first checks that the claimed package name belongs to the Binder
 * caller's UID. Purchase lookups and consumption also require a logged-in user, then call the
 * NIAPBillingV2Api singleton with the service as context. Results come back as Bundles keyed by
 * "RESULT_CODE" plus data, or as a bare int for consumption, where 0 means success;
 * NIAPAppException maps to its own V2 code and any other exception to PURCHASE_PROCESS_NOT_WORKED.
 * Buy requests make no API call and return a one-shot PendingIntent for InAppPurchaseActivityV2.
 * The WithMemberNo variants first compare the account found for a member number with the logged-in
 * ID, then fall through to the plain methods.
 */
package com.nhn.android.appstore.iap.service.v2;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.nhn.android.appstore.common.api.define.ApiDefines;
import com.nhn.android.appstore.common.util.StringUtils;
import com.nhn.android.appstore.iap.IAPLogV2;
import com.nhn.android.appstore.iap.InAppPurchaseActivityV2;
import com.nhn.android.appstore.iap.api.NIAPApiRequestor;
import com.nhn.android.appstore.iap.error.NIAPAppException;
import com.nhn.android.appstore.iap.error.NIAPErrorTypeV2;
import com.nhn.android.appstore.iap.service.v2.response.GetBuyIntentResponse;
import com.nhn.android.appstore.iap.v2.api.GetPurchasesResult;
import com.nhn.android.appstore.iap.v2.api.NIAPBillingV2Api;
import com.nhn.android.appstore.iap.v2.api.ProductInfosResult;
import com.nhn.android.appstore.iap.v2.api.PurchaseResult;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NIAPServiceV2Impl extends Service {
    private static final String TAG = "appstore/NIAPServiceV2Impl";
    /**
     * One Stub instance serves every client; its methods run for remote callers, so
     * Binder.getCallingUid inside them identifies the app that made the call.
     */
    NIAPServiceV2.Stub mBinder = new NIAPServiceV2.Stub() {

        // Looks up which requested product codes exist for the caller's package; the order is
        // package check, non-empty code list, then the API call.
        @Override
        public Bundle getProductDetails(String packageName, Bundle querySkus) throws RemoteException {
            Bundle result = new Bundle();

            if (!isValidPackageName(packageName)) {
                result.putInt("RESULT_CODE", NIAPErrorTypeV2.DEVELOPER_ILLEGAL_PARAMETERS.getV2Code());
                return result;
            }

            // Codes come only from the "PRODUCT_CODE_LIST" string list; a missing or empty list is
            // rejected here without any request being made.
            ArrayList<String> skuList = querySkus.getStringArrayList("PRODUCT_CODE_LIST");
            if (skuList == null || skuList.size() == 0) {
                NLogger.w(TAG, "non empty product code expected. check 'PRODUCT_CODE_LIST' on bundle.");
                result.putInt("RESULT_CODE", NIAPErrorTypeV2.DEVELOPER_ILLEGAL_PARAMETERS.getV2Code());
                return result;
            }

            try {

                // The API splits the requested codes into valid and invalid ones, and both lists
                // go back to the caller under separate keys.
                ProductInfosResult productInfosResult = NIAPBillingV2Api.getInstance().getProductInfos(packageName, skuList, NIAPServiceV2Impl.this);
                // The success code is written before the lists, but if getProductInfos throws,
                // neither this code nor any list is written, only the error code from a catch.
                result.putInt("RESULT_CODE", 0);
                result.putStringArrayList("VALID_LIST", productInfosResult.getValidProducts());
                result.putStringArrayList("INVALID_LIST", productInfosResult.getInvalidProducts());

            } catch (NIAPAppException e) {
                IAPLogV2.serviceError("getProductDetails", "error has occured", e, packageName);
                // The app error type is translated in two steps, to its V2 error type and then to
                // the numeric V2 code the client sees.
                result.putInt("RESULT_CODE", e.getErrorType().getV2ErrorType().getV2Code());

            } catch (Exception e) {
                IAPLogV2.serviceError("getProductDetails", "fatal(unknown) error has occured", e, packageName);
                result.putInt("RESULT_CODE", NIAPErrorTypeV2.PURCHASE_PROCESS_NOT_WORKED.getV2Code());
            }

            return result;
        }

        // retrieve package names from calling uid, compare them with the given package name.
        private boolean isValidPackageName(String packageName) {

            // An empty or null name fails before the UID lookup, so the package manager is never
            // queried for it.
            if (TextUtils.isEmpty(packageName)) {
                IAPLogV2.error("isValidPackageName", "empty(or null) 'packageName' parameter.", "");
                return false;
            }

            // This is the UID of the process that sent the current incoming transaction, not this
            // service's own UID.
            int uid = Binder.getCallingUid();
            NLogger.d(TAG, "calling uid : " + uid);
            PackageManager packageManager = getPackageManager();
            // Several packages can share one UID, so a match with any of them is accepted; for
            // example, a UID mapping to ["com.example.game"] passes for "com.example.game" and
            // fails for "com.example.other".
            String[] packages = packageManager.getPackagesForUid(uid);
            for (int i = 0; i < packages.length; i++) {
                if (packages[i].equals(packageName)) {
                    return true;
                }
            }
            IAPLogV2.error("isValidPackageName", "packageName(" + packageName + ") does not match UID : " + uid, packageName);
            return false;
        }

        // Produces a PendingIntent the client fires to run the purchase screen; developerPayload
        // is not checked and is passed on as given, and no login check happens here.
        @Override
        public Bundle getBuyIntent(String packageName, String productCode, String developerPayload)
                throws RemoteException {
            Bundle bundle;

            // 전달받은 미들웨어의 패키지명에 대한 유효성 검사
            if (!isValidPackageName(packageName)) {
                bundle = GetBuyIntentResponse.error(NIAPErrorTypeV2.DEVELOPER_ILLEGAL_PARAMETERS).toBundle();
            }

            // 유효하지 않은 상품 코드인 경우 에러 응답
            else if (TextUtils.isEmpty(productCode)) {
                IAPLogV2.error("getBuyIntent", "empty(or null) 'productCode' parameter.", packageName, productCode, developerPayload);
                bundle = GetBuyIntentResponse.error(NIAPErrorTypeV2.DEVELOPER_ILLEGAL_PARAMETERS).toBundle();
            }

            // 그외
            else {
                try {
                    // These three keys carry the request to InAppPurchaseActivityV2 through the
                    // intent extras.
                    Bundle extra = new Bundle();
                    extra.putString("packageName", packageName);
                    extra.putString("productCode", productCode);
                    extra.putString("developerPayload", developerPayload);

                    // 구매 진행 액티비티를 실행하는 PendingIntent를 만든다.
                    Intent intent = new Intent(NIAPServiceV2Impl.this, InAppPurchaseActivityV2.class);
                    intent.putExtras(extra);
                    // Extras are ignored when Android matches PendingIntents, so a random UUID in
                    // the data URI makes each intent distinct; without it, a later request could
                    // get back an existing PendingIntent carrying an earlier product's extras.
                    intent.setData(Uri.fromParts("niap", UUID.randomUUID().toString(), null));

                    // FLAG_ONE_SHOT lets the returned PendingIntent be sent only once, so the
                    // client needs a new buy intent for each purchase attempt.
                    PendingIntent pendingIntent = PendingIntent.getActivity(NIAPServiceV2Impl.this, 0, intent,
                            PendingIntent.FLAG_ONE_SHOT);

                    bundle = GetBuyIntentResponse.success(pendingIntent).toBundle();
                } catch (Exception e) {
                    IAPLogV2.serviceError("getBuyIntent", "fatal(unknown) error has occured", e, packageName, productCode, developerPayload);
                    bundle = GetBuyIntentResponse.error(NIAPErrorTypeV2.PURCHASE_PROCESS_NOT_WORKED).toBundle();
                }
            }

            return bundle;
        }

        // Returns the user's purchases for the caller's package; checks run as package, then
        // login, then the API call.
        @Override
        public Bundle getPurchases(String packageName) throws RemoteException {
            Bundle result = new Bundle();

            if (!isValidPackageName(packageName)) {
                result.putInt("RESULT_CODE", NIAPErrorTypeV2.DEVELOPER_ILLEGAL_PARAMETERS.getV2Code());
                return result;
            }

            if (!isLoggedIn()) {
                NLogger.w(TAG, "user is not logged in, cannot get all purchases. packageName : " +
                        packageName);
                result.putInt("RESULT_CODE", NIAPErrorTypeV2.USER_NOT_LOGGED_IN.getV2Code());
                return result;
            }

            try {
                GetPurchasesResult getPurchasesResult = NIAPBillingV2Api.getInstance().getPurchases(packageName,
                        NIAPServiceV2Impl.this);
                // All three lists are taken from the same GetPurchasesResult and are only written
                // when the call succeeds.
                result.putInt("RESULT_CODE", 0);
                result.putStringArrayList("PURCHASE_PRODUCT_CODE_LIST",
                        getPurchasesResult.getProductCodeList());
                result.putStringArrayList("PURCHASE_DATA_LIST",
                        getPurchasesResult.getPurchaseDataList());
                result.putStringArrayList("SIGNATURE_LIST", getPurchasesResult.getSignatureList());

            } catch (NIAPAppException e) {
                IAPLogV2.serviceError("getPurchases", "error has occured", e, packageName);
                result.putInt("RESULT_CODE", e.getErrorType().getV2ErrorType().getV2Code());

            } catch (Exception e) {
                IAPLogV2.serviceError("getPurchases", "fatal(unknown) error has occured", e, packageName);
                result.putInt("RESULT_CODE", NIAPErrorTypeV2.PURCHASE_PROCESS_NOT_WORKED.getV2Code());
            }
            return result;
        }

        // Returns a plain int code rather than a Bundle; checks run as package, then login, then
        // consume.
        @Override
        public int consumePurchase(String packageName, String purchaseToken) throws RemoteException {

            // Starting at 0 means success is reported only when no check fails and consume returns
            // without throwing.
            int result = 0;

            if (!isValidPackageName(packageName)) {
                result = NIAPErrorTypeV2.DEVELOPER_ILLEGAL_PARAMETERS.getV2Code();
                return result;
            }

            if (!isLoggedIn()) {
                NLogger.w(TAG, "user is not logged in, cannot consume the product. packageName : " +
                        packageName + ", token : " + purchaseToken);
                result = NIAPErrorTypeV2.USER_NOT_LOGGED_IN.getV2Code();
                return result;
            }

            try {
                // Nothing is read from the call; success is signalled only by the absence of an
                // exception.
                NIAPBillingV2Api.getInstance().consume(packageName, purchaseToken, NIAPServiceV2Impl.this);
            } catch (NIAPAppException e) {
                IAPLogV2.serviceError("consumePurchase", "error has occured", e, packageName, purchaseToken);
                result = e.getErrorType().getV2ErrorType().getV2Code();
            } catch (Exception e) {
                IAPLogV2.serviceError("consumePurchase", "fatal(unknown) error has occured", e, packageName, purchaseToken);
                result = NIAPErrorTypeV2.PURCHASE_PROCESS_NOT_WORKED.getV2Code();
            }
            return result;
        }

        // Reads LoginManager's state at each call, so a logout between calls is seen by the next
        // request.
        private boolean isLoggedIn() {
            return LoginManager.getInstance().isLoggedIn();
        }

        // Fetches one purchase by paymentSeq; the checks run as package, non-empty paymentSeq,
        // then login, so an invalid package is reported before a missing sequence.
        @Override
        public Bundle getSinglePurchase(String packageName, String paymentSeq) throws RemoteException {
            Bundle result = new Bundle();

            if (!isValidPackageName(packageName)) {
                result.putInt("RESULT_CODE", NIAPErrorTypeV2.DEVELOPER_ILLEGAL_PARAMETERS.getV2Code());
                return result;
            }

            if (TextUtils.isEmpty(paymentSeq)) {
                NLogger.w(TAG, "empty(or null) 'paymentSeq' parameter.");
                result.putInt("RESULT_CODE", NIAPErrorTypeV2.DEVELOPER_ILLEGAL_PARAMETERS.getV2Code());
                return result;
            }

            if (!isLoggedIn()) {
                NLogger.w(TAG, "user is not logged in, cannot get purchase. packageName : " +
                        packageName);
                result.putInt("RESULT_CODE", NIAPErrorTypeV2.USER_NOT_LOGGED_IN.getV2Code());
                return result;
            }

            try {
                PurchaseResult receipt = NIAPBillingV2Api.getInstance().getPurchaseSync(packageName, paymentSeq, NIAPServiceV2Impl.this);
                result.putInt("RESULT_CODE", 0);
                // The purchase goes back as JSON text with its signature under a separate key, so
                // the client gets both the data and the signature in one bundle.
                result.putString("PURCHASE_DATA", receipt.getPurchaseAsJsonText());
                result.putString("SIGNATURE", receipt.getSignature());

            } catch (NIAPAppException e) {
                IAPLogV2.serviceError("getSinglePurchase", "error has occured", e, packageName, paymentSeq);
                result.putInt("RESULT_CODE", e.getErrorType().getV2ErrorType().getV2Code());

            } catch (Exception e) {
                IAPLogV2.serviceError("getSinglePurchase", "fatal(unknown) error has occured", e, packageName, paymentSeq);
                result.putInt("RESULT_CODE", NIAPErrorTypeV2.PURCHASE_PROCESS_NOT_WORKED.getV2Code());
            }
            return result;
        }

        // Same flow as getBuyIntent with memberNo added to the extras; unlike the other
        // WithMemberNo methods, no member-number lookup is made here.
        @Override
        public Bundle getBuyIntentWithMemberNo(String packageName, String productCode, String developerPayload, int memberNo)
                throws RemoteException {
            Bundle bundle;

            // 전달받은 미들웨어의 패키지명에 대한 유효성 검사
            if (!isValidPackageName(packageName)) {
                bundle = GetBuyIntentResponse.error(NIAPErrorTypeV2.DEVELOPER_ILLEGAL_PARAMETERS).toBundle();
            }

            // 유효하지 않은 상품 코드인 경우 에러 응답
            else if (TextUtils.isEmpty(productCode)) {
                IAPLogV2.error("getBuyIntent", "empty(or null) 'productCode' parameter.", packageName, productCode, developerPayload);
                bundle = GetBuyIntentResponse.error(NIAPErrorTypeV2.DEVELOPER_ILLEGAL_PARAMETERS).toBundle();
            }

            // 그외
            else {
                try {
                    Bundle extra = new Bundle();
                    extra.putString("packageName", packageName);
                    extra.putString("productCode", productCode);
                    extra.putString("developerPayload", developerPayload);
                    // memberNo is stored as an int, next to the three string keys getBuyIntent
                    // also sends.
                    extra.putInt("memberNo", memberNo);

                    // 구매 진행 액티비티를 실행하는 PendingIntent를 만든다.
                    Intent intent = new Intent(NIAPServiceV2Impl.this, InAppPurchaseActivityV2.class);
                    intent.putExtras(extra);
                    // The random data URI again keeps this PendingIntent from matching one made
                    // for an earlier request.
                    intent.setData(Uri.fromParts("niap", UUID.randomUUID().toString(), null));

                    PendingIntent pendingIntent = PendingIntent.getActivity(NIAPServiceV2Impl.this, 0, intent,
                            PendingIntent.FLAG_ONE_SHOT);

                    bundle = GetBuyIntentResponse.success(pendingIntent).toBundle();
                } catch (Exception e) {
                    IAPLogV2.serviceError("getBuyIntent", "fatal(unknown) error has occured", e, packageName, productCode, developerPayload);
                    bundle = GetBuyIntentResponse.error(NIAPErrorTypeV2.PURCHASE_PROCESS_NOT_WORKED).toBundle();
                }
            }

            return bundle;
        }

        // The member-number comparison runs before any package or login check, so a mismatch or
        // lookup failure is reported even for an invalid package.
        @Override
        public Bundle getSinglePurchaseWithMemberNo(String packageName, String paymentSeq, int memberNo)
                throws RemoteException {
            Bundle result = new Bundle();

            try {
                // 멤버번호로 조회한 아이디가 로그인한 아이디와 다를 경우 오류 리턴
                if (!isChannelingIdMatchesWithAppstoreId(memberNo)) {
                    result.putInt("RESULT_CODE", NIAPErrorTypeV2.CHANNELING_ID_NOT_MATCHED.getV2Code());
                    return result;
                }
            } catch (Exception e) {
                // Any exception during the lookup, including NIAPAppException and JSONException,
                // is reported as CHANNELING_API_ERROR rather than through the usual V2 error
                // mapping.
                IAPLogV2.serviceError("getSinglePurchaseWithMemberNo", "fatal channeling API error has occured", e, packageName, memberNo,
                        paymentSeq);
                result.putInt("RESULT_CODE", NIAPErrorTypeV2.CHANNELING_API_ERROR.getV2Code());
                return result;
            }

            // The plain method then repeats its own package, paymentSeq and login checks and
            // builds a fresh bundle, replacing the empty one created above.
            result = getSinglePurchase(packageName, paymentSeq);
            return result;
        }

        // Member-number gate in front of getPurchases, with the same error handling as
        // getSinglePurchaseWithMemberNo.
        @Override
        public Bundle getPurchasesWithMemberNo(String packageName, int memberNo) throws RemoteException {
            Bundle result = new Bundle();

            try {
                // 멤버번호로 조회한 아이디가 로그인한 아이디와 다를 경우 오류 리턴
                if (!isChannelingIdMatchesWithAppstoreId(memberNo)) {
                    result.putInt("RESULT_CODE", NIAPErrorTypeV2.CHANNELING_ID_NOT_MATCHED.getV2Code());
                    return result;
                }
            } catch (Exception e) {
                IAPLogV2.serviceError("getPurchasesWithMemberNo", "fatal channeling API error has occured", e, packageName, memberNo);
                result.putInt("RESULT_CODE", NIAPErrorTypeV2.CHANNELING_API_ERROR.getV2Code());
                return result;
            }

            // Only reached when the member's ID matched; the package and login checks happen
            // inside getPurchases.
            result = getPurchases(packageName);
            return result;
        }

        // Returns the int code directly from each branch instead of building a result, since
        // consumption reports no data.
        @Override
        public int consumePurchaseWithMemberNo(String packageName, String purchaseToken, int memberNo) throws RemoteException {
            try {
                // 멤버번호로 조회한 아이디가 로그인한 아이디와 다를 경우 오류 리턴
                if (!isChannelingIdMatchesWithAppstoreId(memberNo)) {
                    return NIAPErrorTypeV2.CHANNELING_ID_NOT_MATCHED.getV2Code();                    
                }
            } catch (Exception e) {
                IAPLogV2.serviceError("consumePurchaseWithMemberNo", "fatal channeling API error has occured", e, packageName, memberNo);
                return NIAPErrorTypeV2.CHANNELING_API_ERROR.getV2Code();
            }
            
            // Package validation and the login check happen only here, after the member number has
            // matched.
            return consumePurchase(packageName, purchaseToken);
        }

        // Sends the member number to the IAP_COMPARE_LOGIN_USER API and returns true only when the
        // request code is 0 and the ID field in the JSON reply equals the logged-in user's ID from
        // LoginManager; a non-zero code gives false, so callers report CHANNELING_ID_NOT_MATCHED
        // rather than an API error.
        private boolean isChannelingIdMatchesWithAppstoreId(int memberNo) throws NIAPAppException, JSONException {
            boolean isChannelingIdMatchesWithAppstoreId = false;
            Bundle paramBundle = new Bundle();
            // The member number travels as a decimal string, so 12345 is sent as "12345".
            paramBundle.putString("memberNo", Integer.toString(memberNo));
            
            // 멤버번호에 해당하는 아이디를 조회한다.
            NIAPApiRequestor iapRequestor = new NIAPApiRequestor(ApiDefines.IAP_COMPARE_LOGIN_USER, paramBundle,
                    getApplicationContext());
            iapRequestor.submit();

            // 요청 성공
            if (iapRequestor.getApiResult().getCode().intValue() == 0) {
                // A reply without the ID field makes getString throw JSONException, which callers
                // turn into CHANNELING_API_ERROR.
                JSONObject jsonResult = new JSONObject(iapRequestor.getJsonResult());
                String channelingUserId = jsonResult.getString("naverId");
                
                if (StringUtils.equalsSame(LoginManager.getInstance().getNaverId(), channelingUserId)) {
                    isChannelingIdMatchesWithAppstoreId = true;
                }
            }
            return isChannelingIdMatchesWithAppstoreId;
        }

    };

    /**
     * Every bind, whatever the intent's action or extras, gets the same binder, so all clients
     * share the one Stub above.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

}
