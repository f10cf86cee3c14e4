/*
 * Part of the stand-in store server: the endpoints of the member services that no other part
 * serves: the starter package event and its landing page, the invite-code benefit a detail page
 * sends for a friend's code, the cash and mileage balance of the drawer, the in-app purchase v1
 * calls that IapEndpoints leaves out (order-info agreement by IAP key and by app id, reservation,
 * receipt, licences) and the licence server (the licence disuse list and the licence agent's
 * server). Each answer is computed from the request, the catalog, the state kept below per
 * signed-in id and the orders of IapEndpoints. Billing answers unpaid: no order is ever recorded as
 * paid here; the licence server always refuses.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubStoreServer.Reply;

public class ServiceEndpoints {

	/** Answer codes of these endpoints (the app checks only for 0 or a failure). */
	static final int NO_STARTER_EVENT = 5001;
	static final int NO_STARTER_PACKAGE = 5002;
	static final int UNKNOWN_INVITE_CODE = 8001;
	static final int OWN_INVITE_CODE = 8002;
	static final int BENEFIT_ALREADY_GIVEN = 8003;
	/** The licence server's refusal: the id holds no licence of the products asked for. */
	static final int NO_LICENSE = IapEndpoints.NOT_OWNED_PRODUCT;
	/** InAppPurchasePaymentResultType.NOT_AVAILABLE_COUPON: no in-app coupon is ever issued here. */
	static final int NOT_AVAILABLE_COUPON = 6001;
	/** Success codes of the balance answer that SlidePersonalView checks. */
	static final int MILEAGE_OK = 1000;
	static final int CASH_OK = 1;

	/** One invite benefit granted: the id that sent the code, the app, and the owner of the code. */
	static class Benefit {
		final String userId;
		final String appId;
		final String codeOwner;

		Benefit(String userId, String appId, String codeOwner) {
			this.userId = userId;
			this.appId = appId;
			this.codeOwner = codeOwner;
		}
	}

	/** The productNos whose coupon packs the running starter package gives, or null when none runs. */
	static volatile List<String> starterApps;
	/** The coupon packs each id got from the starter package. */
	static final Map<String, List<String>> starterGiven = new ConcurrentHashMap<String, List<String>>();
	/** The invite benefits granted (checkRefererBenefit). */
	static final List<Benefit> benefits = new CopyOnWriteArrayList<Benefit>();
	/** Cash and mileage per id: {cash, mileage}; an id not listed has nothing. */
	static final Map<String, int[]> balances = new ConcurrentHashMap<String, int[]>();

	/** Starts the starter package event: each id that asks gets a coupon pack for each app given. */
	public static void startStarterPackage(String... productNos) {
		starterApps = Collections.unmodifiableList(new ArrayList<String>(Arrays.asList(productNos)));
	}

	public static void endStarterPackage() {
		starterApps = null;
	}

	/** Sets the cash and mileage the id holds, as the wallet and the mileage service would. */
	public static void setBalance(String userId, int cash, int mileage) {
		balances.put(userId, new int[] { cash, mileage });
	}

	/** The landing page of the starter package. */
	static String starterPageUrl(StubStoreServer server) {
		return server.url("/appstore/web/event/starterPackage.nhn");
	}

	static String starterPack(String productNo) {
		return "STARTER-" + productNo;
	}

	static void register(final StubStoreServer server) {
		final Catalog catalog = server.catalog;

		// STARTER_PACKAGE (AppstoreEventHelper.requestAppStoreStarterPackage, at each sign-in until
		// it gets code 0): no parameters, the sign-in cookie. While the event runs the id is given
		// its coupon packs once (code 0, also when already given); with no event the code is not 0,
		// so the app asks again at the next sign-in.
		server.on("/appStoreApp/appStore/requestStarterPackage.json", request -> {
			String userId = request.userId();
			if (userId == null) {
				return Reply.json(401, StubStoreServer.error(401, "login required"));
			}
			List<String> given;
			synchronized (starterGiven) {
				given = starterGiven.get(userId);
				if (given == null) {
					List<String> apps = starterApps;
					if (apps == null) {
						return Reply.json(200, StubStoreServer.error(NO_STARTER_EVENT, "진행 중인 스타터 패키지 이벤트가 없습니다."));
					}
					given = new ArrayList<String>();
					Map<String, LikeCouponEndpoints.Coupon> held = LikeCouponEndpoints.couponsOf(userId);
					synchronized (held) {
						for (String productNo : apps) {
							String pack = starterPack(productNo);
							if (!held.containsKey(pack)) {
								held.put(pack, new LikeCouponEndpoints.Coupon(pack, productNo, DetailDownloadEndpoints.now()));
							}
							given.add(pack);
						}
					}
					starterGiven.put(userId, given);
				}
			}
			return Reply.json(200, StubStoreServer.ok(Collections.singletonMap("coupackNoList", given)));
		});

		// MY_STARTER_PACKAGE (getMyStarterPackageInfo, the drawer's event banner): code 0 and /result
		// linkUrl (opened with "?__load=_app_end&_title=..." appended) for an id that got the package;
		// any other code hides the banner.
		server.on("/appStoreApp/appStore/getMyStarterPackageInfo.json", request -> {
			String userId = request.userId();
			if (userId == null) {
				return Reply.json(401, StubStoreServer.error(401, "login required"));
			}
			List<String> given = starterGiven.get(userId);
			if (given == null) {
				return Reply.json(200, StubStoreServer.error(NO_STARTER_PACKAGE, "받은 스타터 패키지가 없습니다."));
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("linkUrl", starterPageUrl(server));
			result.put("coupackNoList", given);
			return Reply.json(200, StubStoreServer.ok(result));
		});

		// The starter package's landing page: the coupon packs of the id in the cookie.
		server.on("/appstore/web/event/starterPackage.nhn", request -> {
			String userId = request.userId();
			List<String> given = userId == null ? null : starterGiven.get(userId);
			if (given == null) {
				return DetailDownloadEndpoints.page("받은 스타터 패키지가 없습니다.");
			}
			StringBuilder text = new StringBuilder("스타터 패키지 쿠폰:");
			for (String pack : given) {
				Catalog.App app = catalog.byProductNo(pack.substring(pack.indexOf('-') + 1));
				text.append("<br>").append(LikeCouponEndpoints.escape(app == null ? pack : app.appName + " (" + pack + ")"));
			}
			return DetailDownloadEndpoints.page(text.toString());
		});

		// SEND_FRIEND_INVITE_CODE (FriendInviteApiBO.sendInviteCode from the detail page of an
		// installed app opened with a referer): GET userId, appId, deviceId, referer. The referer is
		// a friend's invite code: one the server issued to another id is credited once per id and
		// app; an unknown code, one's own code or a second time is refused (the app ignores both).
		server.on("/appStoreApp/appStore/checkRefererBenefit.json", request -> {
			String userId = request.userId();
			if (userId == null) {
				return Reply.json(401, StubStoreServer.error(401, "login required"));
			}
			String appId = request.param("appId");
			if (appId == null || catalog.byProductNo(appId) == null) {
				return IapEndpoints.notExistApp();
			}
			String code = request.param("referer") == null ? "" : request.param("referer");
			String owner = NoticeEventEndpoints.ownerOf(server, code);
			if (owner == null) {
				return Reply.json(400, StubStoreServer.error(UNKNOWN_INVITE_CODE, "올바른 초대 코드가 아닙니다."));
			}
			if (owner.equals(userId)) {
				return Reply.json(400, StubStoreServer.error(OWN_INVITE_CODE, "자신의 초대 코드는 사용할 수 없습니다."));
			}
			synchronized (benefits) {
				for (Benefit benefit : benefits) {
					if (benefit.userId.equals(userId) && benefit.appId.equals(appId)) {
						return Reply.json(400, StubStoreServer.error(BENEFIT_ALREADY_GIVEN, "이미 혜택을 받은 앱입니다."));
					}
				}
				benefits.add(new Benefit(userId, appId, owner));
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("appId", appId);
			result.put("referer", code);
			return Reply.json(200, StubStoreServer.ok(result));
		});

		// MY_BALANCE_PROFILE (SlidePersonalView): GET userId with the sign-in cookie; /result
		// mileageResultCode (1000 = ok) with mileageBalance, cashResultCode (1 = ok) with cashBalance.
		server.on("/appStoreApp/appStore/getMyBalance.json", request -> {
			String userId = request.userId();
			if (userId == null) {
				return Reply.json(401, StubStoreServer.error(401, "login required"));
			}
			int[] balance = balances.get(userId);
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("mileageResultCode", MILEAGE_OK);
			result.put("mileageBalance", balance == null ? 0 : balance[1]);
			result.put("cashResultCode", CASH_OK);
			result.put("cashBalance", balance == null ? 0 : balance[0]);
			return Reply.json(200, StubStoreServer.ok(result));
		});

		// v1 order-info agreement (RequestAuthorizer.requestAuthorityByIAP): the app by the IAP_KEY
		// header, no parameters; /result userAgreement "Y"|"N". Kept with the v2 agreements.
		server.on("/appStoreApp/appStore/userAgreementForOrderInfoOffer.json", request -> {
			IapEndpoints.IapApp app = IapEndpoints.byKey(request);
			return app == null ? IapEndpoints.notExistApp() : IapEndpoints.agreement(request, app);
		});
		server.on("/appStoreApp/appStore/signToUserAgreementForOrderInfoOffer.json", request -> {
			IapEndpoints.IapApp app = IapEndpoints.byKey(request);
			return app == null ? IapEndpoints.notExistApp() : IapEndpoints.signAgreement(request, app);
		});

		// The order-info agreement by app id (RequestAuthorizer before the order of a paid app, and
		// RequestBackgroundAuthorizer): GET appId = the catalog productNo; the same records, by the
		// app's package name.
		server.on("/appStoreApp/appStore/userAgreementForOrderInfoOfferByAppId.json", request -> {
			Catalog.App app = request.param("appId") == null ? null : catalog.byProductNo(request.param("appId"));
			if (app == null) {
				return IapEndpoints.notExistApp();
			}
			String userId = request.userId();
			if (userId == null) {
				return Reply.json(401, StubStoreServer.error(401, "login required"));
			}
			boolean agreed = IapEndpoints.agreements.contains(userId + " " + app.packageName);
			return Reply.json(200, StubStoreServer.ok(Collections.singletonMap("userAgreement", agreed ? "Y" : "N")));
		});
		server.on("/appStoreApp/appStore/signToUserAgreementForOrderInfoOfferByAppId.json", request -> {
			Catalog.App app = request.param("appId") == null ? null : catalog.byProductNo(request.param("appId"));
			if (app == null) {
				return IapEndpoints.notExistApp();
			}
			String userId = request.userId();
			if (userId == null) {
				return Reply.json(401, StubStoreServer.error(401, "login required"));
			}
			IapEndpoints.agreements.add(userId + " " + app.packageName);
			return Reply.json(200, StubStoreServer.ok(Collections.singletonMap("userAgreement", "Y")));
		});

		// v1 reservation (InAppPurchaseActivity.reservePayment): POST appCode, paymentSeq, productCode,
		// productPrice, paymentPrice, extra, deviceId, modelName, androidId[, couponNo] with the IAP_KEY
		// header. The code picks InAppPurchasePaymentResultType; 0 with /result paymentResult
		// "RESERVED" and paymentURL opens the payment page, which never completes a payment here.
		server.on("/appStoreApp/appStore/payment.json", request -> {
			String userId = request.userId();
			if (userId == null) {
				return Reply.json(401, StubStoreServer.error(401, "login required"));
			}
			IapEndpoints.IapApp app = IapEndpoints.byKey(request);
			if (app == null) {
				return IapEndpoints.notExistApp();
			}
			IapEndpoints.Order order = IapEndpoints.orders.get(String.valueOf(request.param("paymentSeq")));
			if (order == null || !order.packageName.equals(app.packageName) || order.reserved) {
				return Reply.json(400, StubStoreServer.error(IapEndpoints.NOT_FOUND_PAYMENT_SEQ, "no such payment sequence"));
			}
			IapEndpoints.Product product = app.product(request.param("productCode"));
			if (product == null) {
				return Reply.json(400, StubStoreServer.error(IapEndpoints.NOT_EXIST_PRODUCT, "no such product"));
			}
			if (!IapEndpoints.agreements.contains(userId + " " + app.packageName)) {
				return Reply.json(400, StubStoreServer.error(IapEndpoints.NEED_AGREE, "order-info agreement needed"));
			}
			if (DetailDownloadEndpoints.intParam(request, "productPrice", -1) != product.productPrice) {
				return Reply.json(400, StubStoreServer.error(IapEndpoints.DIFFERENT_PRICE, "the price has changed"));
			}
			if (request.param("couponNo") != null) {
				return Reply.json(400, StubStoreServer.error(NOT_AVAILABLE_COUPON, "사용할 수 없는 쿠폰입니다."));
			}
			return IapEndpoints.reserve(server, request, order, userId, app, product);
		});

		// v1 receipt (REQ005 and InAppPurchaseActivity after the payment page): GET paymentSeq, nonce
		// with the IAP_KEY header; SignatureResultBindingHandler reads /result and a top-level
		// signature. Only a paid order of the id has one, and billing records none as paid.
		server.on("/appStoreApp/appStore/simpleReceipt.json", request -> {
			String userId = request.userId();
			IapEndpoints.IapApp app = IapEndpoints.byKey(request);
			if (app == null) {
				return IapEndpoints.notExistApp();
			}
			IapEndpoints.Order order = IapEndpoints.orders.get(String.valueOf(request.param("paymentSeq")));
			if (order == null || !order.paid || userId == null || !userId.equals(order.userId)
					|| !order.packageName.equals(app.packageName)) {
				return Reply.json(400, StubStoreServer.error(IapEndpoints.NOT_FOUND_PAYMENT_SEQ, "no purchase of this payment sequence"));
			}
			Map<String, Object> purchase = IapEndpoints.purchase(order);
			Map<String, Object> answer = StubStoreServer.ok(purchase);
			answer.put("signature", IapEndpoints.sign(StubStoreServer.toJson(purchase)));
			return Reply.json(200, answer);
		});

		// v1 licences (REQ007): GET appCode, nonce, productCodes, deviceId, modelName[, filter] with
		// the IAP_KEY header. The licence server always refuses.
		server.on("/appStoreApp/appStore/getProductLicenses.json", request -> {
			if (request.userId() == null) {
				return Reply.json(401, StubStoreServer.error(401, "login required"));
			}
			IapEndpoints.IapApp app = IapEndpoints.byKey(request);
			if (app == null) {
				return IapEndpoints.notExistApp();
			}
			return Reply.json(403, StubStoreServer.error(NO_LICENSE, "라이선스를 발급할 수 없습니다."));
		});

		// DiscardLicConnector (dev-invalidatelic, after each sign-in): GET userId; node code and /result
		// rows userId, appCode, appId, disuseAllLicense. The licence server honours no licence, so
		// every licence of the id is listed as disused (disuseAllLicense "true").
		server.on("/appStoreApp/appStore/getLicenseDisuseInfo.json", request -> {
			String userId = request.param("userId");
			if (userId == null || userId.isEmpty() || "null".equals(userId)) {
				userId = request.userId();
			}
			if (userId == null) {
				return Reply.json(401, StubStoreServer.error(401, "login required"));
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("userId", userId);
			row.put("appCode", "");
			row.put("appId", "");
			row.put("disuseAllLicense", "true");
			List<Object> rows = new ArrayList<Object>();
			rows.add(row);
			return Reply.json(200, StubStoreServer.ok(rows));
		});

		// The licence agent's server (cfg arm-license, set by ArmBroadcastReceiver on the agent, whose
		// native part can't be had here): always refuses.
		server.on("/ARM/appdrm/license", request -> Reply.json(403, StubStoreServer.error(NO_LICENSE, "license refused")));
	}
}
