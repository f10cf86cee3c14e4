/*
 * Catalogs the app's remote API calls as enum constants. Each constant wraps one ApiDefine built
 * at class load by ApiDefine.get, given a server, a path, the JSON response format and ApiResult
 * as the result type. Chained setters then adjust retry, HTTP method, timeouts, login need and
 * cookie need, and for two entries add a result binding handler. Callers pick a constant and read
 * its ApiDefine through getApiDefine, so each constant's ApiDefine is one instance shared for the
 * life of the process. Entries that skip a setter keep whatever default ApiDefine.get gives them.
 */
package com.nhn.android.appstore.common.api.define;

import static com.nhn.android.appstore.common.api.DefaultConstant.HttpMethod.HTTP_GET;
import static com.nhn.android.appstore.common.api.DefaultConstant.HttpMethod.HTTP_POST;

import com.nhn.android.appstore.common.api.result.ApiResult;
import com.nhn.android.appstore.common.api.result.SignatureResultBindingHandler;

/**
 * The constructor takes exactly one ApiDefine, so every constant must pass a single fully chained
 * ApiDefine expression.
 */
public enum ApiDefines {

	// 상세화면 정보 요청
	APP_DETAIL(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/appDetail.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(false)
				.setHttpMethod(HTTP_GET)
				.setTimeout(10000, 10000)
				.setNaverCookieRequired(true)),

	/**
	 * One of ten entries that call setEssentiallyNeedLoggedIn(true); it sets no timeout, so it
	 * keeps the defaults from ApiDefine.get.
	 */
	APP_DOWNLOAD_URL(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/getDownloadUrl.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(false)
				.setEssentiallyNeedLoggedIn(true)
				.setHttpMethod(HTTP_POST)
				.setNaverCookieRequired(true)),

	/**
	 * A POST with retry off and both timeouts at 10000.
	 */
	APP_UPDATE_LIST(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/queryUpdateListV2.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(false)
				.setHttpMethod(HTTP_POST)
				.setTimeout(10000, 10000)
				.setNaverCookieRequired(true)),

	/**
	 * Sets neither an HTTP method nor a timeout, so both come from ApiDefine.get's defaults;
	 * IAP_NEW_SEQUENCE_V2 below is built the same way.
	 */
	IAP_NEW_SEQUENCE(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/newPaymentSequence.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(true)
				.setNaverCookieRequired(true)),

	/**
	 * A POST with retry off that also requires a logged-in user.
	 */
	IAP_RESERVE_ORDER(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/payment.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(false)
				.setEssentiallyNeedLoggedIn(true)
				.setHttpMethod(HTTP_POST)
				.setNaverCookieRequired(true)),

	IAP_GET_PRODUCT_INFO(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/productDetail.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(true)
				.setHttpMethod(HTTP_GET)
				.setNaverCookieRequired(true)),

	IAP_GET_PRODUCT_DETAIL(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/orderDetail.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(true)
				.setHttpMethod(HTTP_GET)
				.setNaverCookieRequired(true)),

	/**
	 * One of only two entries, with IAP_GET_LICENSES, that set a result binding handler; each
	 * creates its own SignatureResultBindingHandler instance when the enum loads.
	 */
	IAP_GET_RECEIPT(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/simpleReceipt.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(true)
				.setHttpMethod(HTTP_GET)
				.setResultBindingHandler(new SignatureResultBindingHandler())
				.setNaverCookieRequired(true)),

	IAP_GET_ORDER_INFO_AGREE(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/userAgreementForOrderInfoOffer.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(true)
				.setEssentiallyNeedLoggedIn(true)
				.setHttpMethod(HTTP_GET)
				.setNaverCookieRequired(true)),

	/**
	 * One of three POST entries with retry on; the other two are SIGN_ORDER_INFO_AGREE and
	 * IAP_SIGN_ORDER_INFO_AGREE_V2.
	 */
	IAP_SIGN_ORDER_INFO_AGREE(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/signToUserAgreementForOrderInfoOffer.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(true)
				.setEssentiallyNeedLoggedIn(true)
				.setHttpMethod(HTTP_POST)
				.setNaverCookieRequired(true)),

	/**
	 * The second entry with the signature handler, and the only one that pairs it with the login
	 * requirement.
	 */
	IAP_GET_LICENSES(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "appStoreApp/appStore/getProductLicenses.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(true)
				.setEssentiallyNeedLoggedIn(true)
				.setHttpMethod(HTTP_GET)
				.setResultBindingHandler(new SignatureResultBindingHandler())
				.setNaverCookieRequired(true)),

	/**
	 * GET_ORDER_INFO_AGREE and SIGN_ORDER_INFO_AGREE use the ByAppId paths. Otherwise they carry
	 * the same settings as IAP_GET_ORDER_INFO_AGREE and IAP_SIGN_ORDER_INFO_AGREE above: retry on,
	 * login required, cookie required, and GET and POST respectively.
	 */
	GET_ORDER_INFO_AGREE(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/userAgreementForOrderInfoOfferByAppId.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(true)
				.setEssentiallyNeedLoggedIn(true)
				.setHttpMethod(HTTP_GET)
				.setNaverCookieRequired(true)),

	SIGN_ORDER_INFO_AGREE(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/signToUserAgreementForOrderInfoOfferByAppId.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(true)
				.setEssentiallyNeedLoggedIn(true)
				.setHttpMethod(HTTP_POST)
				.setNaverCookieRequired(true)),

	/**
	 * Each V2 entry has the same retry, method and login settings as the entry whose path is the
	 * same without V2. The one difference is IAP_GET_PURCHASE_V2, which has no signature handler,
	 * while IAP_GET_RECEIPT (simpleReceipt) has one.
	 */
	IAP_NEW_SEQUENCE_V2(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/newPaymentSequenceV2.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(true)
				.setNaverCookieRequired(true)),

	IAP_RESERVE_ORDER_V2(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/paymentV2.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(false)
				.setEssentiallyNeedLoggedIn(true)
				.setHttpMethod(HTTP_POST)
				.setNaverCookieRequired(true)),

	IAP_GET_PRODUCT_INFO_V2(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/productDetailV2.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(true)
				.setHttpMethod(HTTP_GET)
				.setNaverCookieRequired(true)),

	IAP_GET_PRODUCT_DETAIL_V2(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/orderDetailV2.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(true)
				.setHttpMethod(HTTP_GET)
				.setNaverCookieRequired(true)),

	IAP_GET_PURCHASE_V2(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/simpleReceiptV2.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(true)
				.setHttpMethod(HTTP_GET)
				.setNaverCookieRequired(true)),

	IAP_GET_ORDER_INFO_AGREE_V2(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/userAgreementForOrderInfoOfferV2.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(true)
				.setEssentiallyNeedLoggedIn(true)
				.setHttpMethod(HTTP_GET)
				.setNaverCookieRequired(true)),

	IAP_SIGN_ORDER_INFO_AGREE_V2(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/signToUserAgreementForOrderInfoOfferV2.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(true)
				.setEssentiallyNeedLoggedIn(true)
				.setHttpMethod(HTTP_POST)
				.setNaverCookieRequired(true)),

	/**
	 * A POST with retry off and no login requirement; GET_PURCHASES_V2 below is a GET with retry
	 * on.
	 */
	CONSUME_PURCHASE_V2(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/consumeV2.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(false)
				.setHttpMethod(HTTP_POST)
				.setNaverCookieRequired(true)),

	GET_PURCHASES_V2(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/getPurchasesV2.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(true)
				.setHttpMethod(HTTP_GET)
				.setNaverCookieRequired(true)),

	PUSH_FEEDBACK(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/feedbackMessage.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(false)
				.setHttpMethod(HTTP_POST)
				.setNaverCookieRequired(true)),

	SEND_APP_STATUS(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/registerAppStatusV2.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(false)
				.setHttpMethod(HTTP_POST)
				.setTimeout(10000, 10000)
				.setNaverCookieRequired(true)),

	STORE_APP_UPDATE_INFO(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/getCurrentAppStoreVersion.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(false)
				.setHttpMethod(HTTP_GET)
				.setTimeout(10000, 10000)
				.setNaverCookieRequired(true)),

	/**
	 * Goes to OUTSIDE_APIGW_SERVER, as does CHANNELING_GET_PROFILE. APPSTORE_LIKE uses
	 * APPSTORE_LIKE_API_SERVER, and every other entry uses APPSTORE_APIGW_SERVER.
	 */
	IAP_COMPARE_LOGIN_USER(
			ApiDefine.get(ApiServers.OUTSIDE_APIGW_SERVER, "/appStoreApp/NMobileGame/getMyId.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(true)
				.setHttpMethod(HTTP_GET)
				.setNaverCookieRequired(true)),

	COUPON_MY_COUNT(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/myAggregateCouponInfo.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(false)
				.setHttpMethod(HTTP_POST)
				.setTimeout(10000, 10000)
				.setNaverCookieRequired(true)),

	/**
	 * This entry and APP_RECOMMENDATION never call setNaverCookieRequired, so they keep
	 * ApiDefine.get's default. CHECK_MY_PRE_REGISTER, CHANGE_MY_PRE_REGISTER and
	 * POPULAR_CRAWLING_APP instead set it to false explicitly.
	 */
	DOWNLOAD_COUPON(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/ncoupon/downloadCouponList", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(false)
				.setHttpMethod(HTTP_GET)),

	APP_RECOMMENDATION(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/nstore/getPopupRecommendAppList.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(false)
				.setHttpMethod(HTTP_GET)),

	GET_APP_INSTALL_YN(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/checkAppPurchaseStatus.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(false)
				.setHttpMethod(HTTP_GET)
				.setNaverCookieRequired(true)),

	REAL_NAME_CERT(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/checkNaverMember.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(true)
				.setHttpMethod(HTTP_GET)
				.setNaverCookieRequired(true)),

	/**
	 * Retry is on while the cookie requirement is off.
	 */
	CHECK_MY_PRE_REGISTER(
		ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/getMyPreRegisterSetting.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(true)
				.setHttpMethod(HTTP_GET)
				.setTimeout(10000, 10000)
				.setNaverCookieRequired(false)),
				
	/**
	 * A GET with timeouts of 3000, as is CHANNELING_GET_PROFILE; these two are the only entries
	 * whose timeout values are not 10000.
	 */
	CHANGE_MY_PRE_REGISTER(
		ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/changeMyPreRegisterSetting.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(true)
				.setHttpMethod(HTTP_GET)
				.setTimeout(3000, 3000)
				.setNaverCookieRequired(false)),
				
	CHANNELING_GET_PROFILE(
			ApiDefine.get(ApiServers.OUTSIDE_APIGW_SERVER, "/appStoreApp/NMobileGame/getProfile.json", ResponseFormat.JSON, ApiResult.class)
					.setDefaultRetry(false)
					.setHttpMethod(HTTP_GET)
					.setTimeout(3000, 3000)
					.setNaverCookieRequired(true)),

	MY_BALANCE_PROFILE(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/getMyBalance.json", ResponseFormat.JSON, ApiResult.class)
					.setDefaultRetry(false)
					.setHttpMethod(HTTP_GET)
					.setTimeout(10000, 10000)
					.setNaverCookieRequired(true)),

	POPULAR_CRAWLING_APP(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/nstore/getCrawlingMajorAppList.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(false)
				.setHttpMethod(HTTP_GET)
				.setTimeout(10000, 10000)
				.setNaverCookieRequired(false)),

	INVITEPROGRESS(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/nstore/isInvitePromotionInProgess.json", ResponseFormat.JSON, ApiResult.class)
					.setDefaultRetry(false)
					.setHttpMethod(HTTP_GET)
					.setTimeout(10000, 10000)
					.setNaverCookieRequired(true)),

	ISINVITE_PROMOTION_ACCEPT(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/nstore/isInvitePromotionAcceptableUser.json", ResponseFormat.JSON, ApiResult.class)
					.setDefaultRetry(false)
					.setHttpMethod(HTTP_GET)
					.setTimeout(10000, 10000)
					.setNaverCookieRequired(true)),

	INVITE_PROMOTION(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/nstore/invitePromotionAccept.json", ResponseFormat.JSON, ApiResult.class)
					.setDefaultRetry(false)
					.setHttpMethod(HTTP_GET)
					.setTimeout(10000, 10000)
					.setNaverCookieRequired(true)),

	STARTER_PACKAGE(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "appStoreApp/appStore/requestStarterPackage.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(false)
				.setHttpMethod(HTTP_GET)
				.setTimeout(10000, 10000)
				.setNaverCookieRequired(true)),
				
	MY_STARTER_PACKAGE(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "appStoreApp/appStore/getMyStarterPackageInfo.json", ResponseFormat.JSON, ApiResult.class)
					.setDefaultRetry(false)
					.setHttpMethod(HTTP_GET)
					.setTimeout(10000, 10000)
					.setNaverCookieRequired(true)),

	/**
	 * The only entry on APPSTORE_LIKE_API_SERVER and the only path outside the appStoreApp prefix.
	 */
	APPSTORE_LIKE(
			ApiDefine.get(ApiServers.APPSTORE_LIKE_API_SERVER, "/likeIt/v1/userLikeItContentListWithMetaInfo.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(false)
				.setHttpMethod(HTTP_GET)
				.setTimeout(10000, 10000)
				.setNaverCookieRequired(true)),

	/**
	 * BACK_RESTORE_LIST and DO_BACK_UP have identical settings and differ only in path.
	 */
	BACK_RESTORE_LIST(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/getBackupInfo.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(false)
				.setHttpMethod(HTTP_GET)
				.setTimeout(10000, 10000)
				.setNaverCookieRequired(true)),

	DO_BACK_UP(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/backup.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(false)
				.setHttpMethod(HTTP_GET)
				.setTimeout(10000, 10000)
				.setNaverCookieRequired(true)),

	/**
	 * A POST with retry off, unlike the GET entries around it.
	 */
	SEND_PHONE_APP(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/nstore/getAppCategoryName.json", ResponseFormat.JSON, ApiResult.class)
				.setDefaultRetry(false)
				.setHttpMethod(HTTP_POST)
				.setTimeout(10000, 10000)
				.setNaverCookieRequired(true)),
	MY_RECOMMEND_APP(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "appStoreApp/nstore/getCategoryAppList.json", ResponseFormat.JSON, ApiResult.class)
					.setDefaultRetry(false)
					.setHttpMethod(HTTP_GET)
					.setTimeout(10000, 10000)
					.setNaverCookieRequired(true)),
	SEND_FRIEND_INVITE_CODE(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "appStoreApp/appStore/checkRefererBenefit.json", ResponseFormat.JSON, ApiResult.class)
					.setDefaultRetry(false)
					.setHttpMethod(HTTP_GET)
					.setTimeout(10000, 10000)
					.setNaverCookieRequired(true)),
	/**
	 * The last constant: a GET with retry off, 10000 timeouts and the cookie required.
	 */
	SEND_DEVICE_ID(
			ApiDefine.get(ApiServers.APPSTORE_APIGW_SERVER, "/appStoreApp/appStore/sendDeviceId.json", ResponseFormat.JSON, ApiResult.class)
					.setDefaultRetry(false)
					.setHttpMethod(HTTP_GET)
					.setTimeout(10000, 10000)
					.setNaverCookieRequired(true)),

/**
 * This lone semicolon ends the constant list; new entries go above it, each followed by a comma.
 */
;

	/**
	 * Set once by the constructor. Each constant holds one ApiDefine that every caller shares, so
	 * a setter called on it at runtime changes it for all later requests of that constant.
	 */
	ApiDefine apiDefine;

	/**
	 * Runs once per constant during class initialization; an exception thrown by any ApiDefine
	 * chain above makes loading of the whole enum fail.
	 */
	ApiDefines(ApiDefine apiDefine) {
		this.apiDefine = apiDefine;
	}

	/**
	 * Returns the stored instance itself, not a copy.
	 */
	public ApiDefine getApiDefine() {
		return apiDefine;
	}

}
