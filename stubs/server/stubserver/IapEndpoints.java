/*
 * Part of the stand-in store server: the endpoints of the in-app purchase services that other apps
 * bind to (v1 by IAP_KEY header and appCode, v2 by the calling package name): product infos, order
 * details, payment sequences, the order-info agreement, payment reservation and its payment page,
 * receipts, purchases and consumption. The in-app products of each app are read from iap.json
 * beside this file. Billing answers unpaid: a reserved order is never recorded as paid here, so a
 * receipt is refused and the purchase lists stay empty; only a test may mark an order paid.
 */
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.codehaus.jackson.type.TypeReference;

import stubserver.StubStoreServer.Reply;
import stubserver.StubStoreServer.Request;

public class IapEndpoints {

	/** An app that sells in-app products, as iap.json lists it. */
	public static class IapApp {
		public String packageName;
		public String appCode;
		public String iapKey;
		public Map<String, String> seller;
		public List<Product> products;

		Product product(String productCode) {
			for (Product product : products) {
				if (product.productCode.equals(productCode)) {
					return product;
				}
			}
			return null;
		}
	}

	/** One in-app product. */
	public static class Product {
		public String productCode;
		public String productName;
		public String productType;
		public int productPrice;
		public int sellPrice;
		public int mileage;
		public String offerCancelable;
	}

	/** An order from the payment sequence on: reserved by payment(V2).json, paid only by a test. */
	public static class Order {
		public final String paymentSeq;
		public final String packageName;
		public volatile String userId;
		public volatile String productCode;
		public volatile String developerPayload;
		public volatile int paymentPrice;
		public volatile boolean reserved;
		/** Set by nothing in this server: the stand-in's billing records no payment. */
		public volatile boolean paid;
		public volatile boolean consumed;
		public volatile long purchaseTime;

		Order(String paymentSeq, String packageName) {
			this.paymentSeq = paymentSeq;
			this.packageName = packageName;
		}
	}

	/** Server answer codes the app tells apart (NIAPBillingV2Api, InAppPurchasePaymentResultType). */
	static final int NOT_EXIST_PRODUCT = 1002;
	static final int DIFFERENT_PRICE = 1003;
	static final int NOT_FOUND_PAYMENT_SEQ = 2002;
	static final int NOT_EXIST_APP = 3002;
	static final int NEED_AGREE = 4001;
	static final int ALREADY_OWNED_LICENSE = 7001;
	static final int NOT_OWNED_PRODUCT = 7101;

	static final List<IapApp> apps = load();
	/** Every order by payment sequence. */
	public static final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
	/** The order-info agreements signed: "<id> <package name>". */
	static final Set<String> agreements = ConcurrentHashMap.newKeySet();
	private static final AtomicLong sequence = new AtomicLong(System.currentTimeMillis() % 1000000L * 1000L);
	/** The key the receipts are signed with (SHA1withRSA, as AppstoreSecurity checks them). */
	static final KeyPair signingKey = newKey();

	static void register(final StubStoreServer server) {
		// v2 product infos (NIAPBillingV2Api.getProductInfos): GET packageName, productCodes (repeated);
		// result {"valid": [product...], "invalid": [{"productCode"}...]}, each element an object.
		server.on("/appStoreApp/appStore/productDetailV2.json", request -> {
			IapApp app = byPackage(request.param("packageName"));
			return app == null ? notExistApp() : productInfos(app, request);
		});

		// v1 product infos (NIAPApiRequestor REQ002): GET appCode, productCodes with the IAP_KEY header;
		// the result reaches the calling app as it is.
		server.on("/appStoreApp/appStore/productDetail.json", request -> {
			IapApp app = byKey(request);
			return app == null ? notExistApp() : productInfos(app, request);
		});

		// v2 payment sequence (callPaymentSeqAsync): packageName; result {"paymentSeq"}.
		server.on("/appStoreApp/appStore/newPaymentSequenceV2.json", request -> {
			IapApp app = byPackage(request.param("packageName"));
			return app == null ? notExistApp() : newPaymentSequence(app);
		});

		// v1 payment sequence (NIAPServiceImpl.getPaymentSeqAndSendCallback): IAP_KEY header only.
		server.on("/appStoreApp/appStore/newPaymentSequence.json", request -> {
			IapApp app = byKey(request);
			return app == null ? notExistApp() : newPaymentSequence(app);
		});

		// v2 order details (callOrderDetailsAsync, shown by InAppPurchaseBaseActivity.showDetailInfo):
		// GET packageName, productCode; result {"seller", "product", "environment"}.
		server.on("/appStoreApp/appStore/orderDetailV2.json", request -> {
			IapApp app = byPackage(request.param("packageName"));
			return app == null ? notExistApp() : orderDetail(server, app, request.param("productCode"));
		});

		// v1 order details (REQ003, and REQ004 before the payment screen): appCode, productCode, IAP_KEY.
		server.on("/appStoreApp/appStore/orderDetail.json", request -> {
			IapApp app = byKey(request);
			return app == null ? notExistApp() : orderDetail(server, app, request.param("productCode"));
		});

		// The order-info agreement of the signed-in id for the app (RequestAuthorizer before payment):
		// result {"userAgreement": "Y"|"N"}; signing records it.
		server.on("/appStoreApp/appStore/userAgreementForOrderInfoOfferV2.json", request -> {
			IapApp app = byPackage(request.param("packageName"));
			return app == null ? notExistApp() : agreement(request, app);
		});
		server.on("/appStoreApp/appStore/signToUserAgreementForOrderInfoOfferV2.json", request -> {
			IapApp app = byPackage(request.param("packageName"));
			return app == null ? notExistApp() : signAgreement(request, app);
		});

		// v2 reservation (NIAPBillingV2Api.reservePayment): POST paymentSeq, productCode, productPrice,
		// paymentPrice, extra, packageName, ...; result {"paymentResult": "RESERVED", "paymentURL"}. The
		// order waits for the payment page, which this stand-in never completes.
		server.on("/appStoreApp/appStore/paymentV2.json", request -> {
			String userId = request.userId();
			if (userId == null) {
				return Reply.json(401, StubStoreServer.error(401, "login required"));
			}
			IapApp app = byPackage(request.param("packageName"));
			if (app == null) {
				return notExistApp();
			}
			Order order = orders.get(String.valueOf(request.param("paymentSeq")));
			if (order == null || !order.packageName.equals(app.packageName) || order.reserved) {
				return Reply.json(400, StubStoreServer.error(NOT_FOUND_PAYMENT_SEQ, "no such payment sequence"));
			}
			Product product = app.product(request.param("productCode"));
			if (product == null) {
				return Reply.json(400, StubStoreServer.error(NOT_EXIST_PRODUCT, "no such product"));
			}
			if (!agreements.contains(userId + " " + app.packageName)) {
				return Reply.json(400, StubStoreServer.error(NEED_AGREE, "order-info agreement needed"));
			}
			if (DetailDownloadEndpoints.intParam(request, "productPrice", -1) != product.productPrice) {
				return Reply.json(400, StubStoreServer.error(DIFFERENT_PRICE, "the price has changed"));
			}
			return reserve(server, request, order, userId, app, product);
		});

		// The payment page the MiniBrowser opens: it leaves through nspcsp:// links, read by the
		// MiniBrowser and InAppPurchaseBaseActivity. No payment can be made here.
		server.on("/inapp/payment.nhn", request -> {
			Order order = orders.get(String.valueOf(request.param("paymentSeq")));
			if (order == null || !order.reserved) {
				return DetailDownloadEndpoints.page("<a href=\"nspcsp://billFail?message=no+such+order\">닫기</a>");
			}
			return DetailDownloadEndpoints.page(order.productCode + " " + order.paymentPrice + "원"
					+ "<br><a href=\"nspcsp://billFail?message=payment+unavailable\">결제</a>"
					+ " <a href=\"nspcsp://billCancel\">취소</a>");
		});

		// v2 receipt (getPurchaseSync/getPurchaseAsync): GET packageName, paymentSeq, nonce; result
		// {"appProductPurchase": purchase, "signature"}. Only a paid order has one.
		server.on("/appStoreApp/appStore/simpleReceiptV2.json", request -> {
			String userId = request.userId();
			Order order = orders.get(String.valueOf(request.param("paymentSeq")));
			if (order == null || !order.paid || userId == null || !userId.equals(order.userId)
					|| !order.packageName.equals(request.param("packageName"))) {
				return Reply.json(400, StubStoreServer.error(NOT_FOUND_PAYMENT_SEQ, "no purchase of this payment sequence"));
			}
			Map<String, Object> purchase = purchase(order);
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("appProductPurchase", purchase);
			result.put("signature", sign(StubStoreServer.toJson(purchase)));
			return Reply.json(200, StubStoreServer.ok(result));
		});

		// v2 purchases (NIAPBillingV2Api.getPurchases, GetPurchasesResult): GET packageName, nonce;
		// result {"productCodeList", "purchaseDataList", "signatureList"} of the id's paid, unconsumed orders.
		server.on("/appStoreApp/appStore/getPurchasesV2.json", request -> {
			String userId = request.userId();
			if (userId == null) {
				return Reply.json(401, StubStoreServer.error(401, "login required"));
			}
			IapApp app = byPackage(request.param("packageName"));
			if (app == null) {
				return notExistApp();
			}
			List<String> codes = new ArrayList<String>();
			List<Object> data = new ArrayList<Object>();
			List<String> signatures = new ArrayList<String>();
			for (Order order : purchases(userId, app.packageName, null)) {
				Map<String, Object> purchase = purchase(order);
				codes.add(order.productCode);
				data.add(purchase);
				signatures.add(sign(StubStoreServer.toJson(purchase)));
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("productCodeList", codes);
			result.put("purchaseDataList", data);
			result.put("signatureList", signatures);
			return Reply.json(200, StubStoreServer.ok(result));
		});

		// v2 consumption (NIAPBillingV2Api.consume): POST packageName, purchaseToken (the payment
		// sequence); a product the id does not own is refused with 7101.
		server.on("/appStoreApp/appStore/consumeV2.json", request -> {
			String userId = request.userId();
			Order order = orders.get(String.valueOf(request.param("purchaseToken")));
			if (userId == null || order == null || !order.paid || order.consumed || !userId.equals(order.userId)
					|| !order.packageName.equals(request.param("packageName"))) {
				return Reply.json(400, StubStoreServer.error(NOT_OWNED_PRODUCT, "not owned"));
			}
			order.consumed = true;
			return Reply.json(200, StubStoreServer.ok(new LinkedHashMap<String, Object>()));
		});
	}

	static Reply productInfos(IapApp app, Request request) {
		List<Object> valid = new ArrayList<Object>();
		List<Object> invalid = new ArrayList<Object>();
		for (String code : request.values("productCodes")) {
			Product product = app.product(code);
			if (product == null) {
				invalid.add(java.util.Collections.singletonMap("productCode", code));
			} else {
				Map<String, Object> info = new LinkedHashMap<String, Object>();
				info.put("productCode", product.productCode);
				info.put("productName", product.productName);
				info.put("productType", product.productType);
				info.put("productPrice", product.productPrice);
				info.put("sellPrice", product.sellPrice);
				valid.add(info);
			}
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("valid", valid);
		result.put("invalid", invalid);
		return Reply.json(200, StubStoreServer.ok(result));
	}

	static Reply newPaymentSequence(IapApp app) {
		String paymentSeq = String.valueOf(sequence.incrementAndGet());
		orders.put(paymentSeq, new Order(paymentSeq, app.packageName));
		return Reply.json(200, StubStoreServer.ok(java.util.Collections.singletonMap("paymentSeq", paymentSeq)));
	}

	static Reply orderDetail(StubStoreServer server, IapApp app, String productCode) {
		Product product = productCode == null ? null : app.product(productCode);
		if (product == null) {
			return Reply.json(400, StubStoreServer.error(NOT_EXIST_PRODUCT, "no such product"));
		}
		Catalog.App listed = server.catalog.byPackage(app.packageName);
		Map<String, Object> discount = new LinkedHashMap<String, Object>();
		if (product.productPrice > product.sellPrice) {
			discount.put("price", product.productPrice - product.sellPrice);
		}
		Map<String, Object> advantage = new LinkedHashMap<String, Object>();
		if (product.mileage > 0) {
			advantage.put("mileage", product.mileage);
		}
		Map<String, Object> detail = new LinkedHashMap<String, Object>();
		detail.put("appIcon", listed == null ? "" : server.url(DetailDownloadEndpoints.iconPath(listed)));
		detail.put("productCode", product.productCode);
		detail.put("productName", product.productName);
		detail.put("appName", listed == null ? app.packageName : listed.appName);
		detail.put("developerName", listed == null ? app.seller.get("name") : listed.developer);
		detail.put("productType", product.productType);
		detail.put("productPrice", product.productPrice);
		detail.put("sellPrice", product.sellPrice);
		detail.put("discount", discount);
		detail.put("advantage", advantage);
		detail.put("offerCancelable", product.offerCancelable);
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("seller", app.seller);
		result.put("product", detail);
		result.put("environment", "REAL");
		return Reply.json(200, StubStoreServer.ok(result));
	}

	static Reply agreement(Request request, IapApp app) {
		String userId = request.userId();
		if (userId == null) {
			return Reply.json(401, StubStoreServer.error(401, "login required"));
		}
		boolean agreed = agreements.contains(userId + " " + app.packageName);
		return Reply.json(200, StubStoreServer.ok(java.util.Collections.singletonMap("userAgreement", agreed ? "Y" : "N")));
	}

	static Reply signAgreement(Request request, IapApp app) {
		String userId = request.userId();
		if (userId == null) {
			return Reply.json(401, StubStoreServer.error(401, "login required"));
		}
		agreements.add(userId + " " + app.packageName);
		return Reply.json(200, StubStoreServer.ok(java.util.Collections.singletonMap("userAgreement", "Y")));
	}

	/** The id's paid, unconsumed orders of the app (of one product when productCode is not null). */
	static List<Order> purchases(String userId, String packageName, String productCode) {
		List<Order> found = new ArrayList<Order>();
		for (Order order : orders.values()) {
			if (order.paid && !order.consumed && userId.equals(order.userId) && packageName.equals(order.packageName)
					&& (productCode == null || productCode.equals(order.productCode))) {
				found.add(order);
			}
		}
		return found;
	}

	static Map<String, Object> purchase(Order order) {
		Map<String, Object> purchase = new LinkedHashMap<String, Object>();
		purchase.put("paymentSeq", order.paymentSeq);
		purchase.put("purchaseToken", order.paymentSeq);
		purchase.put("packageName", order.packageName);
		purchase.put("productCode", order.productCode);
		purchase.put("paymentPrice", order.paymentPrice);
		purchase.put("purchaseTime", order.purchaseTime);
		purchase.put("developerPayload", order.developerPayload);
		return purchase;
	}

	/**
	 * Reserves the order for the id (v1 and v2 payment): a permanent product is sold once. The
	 * payment page then decides; billing records no order as paid.
	 */
	static Reply reserve(StubStoreServer server, Request request, Order order, String userId, IapApp app, Product product) {
		if ("PERMANENCE".equals(product.productType) && !purchases(userId, app.packageName, product.productCode).isEmpty()) {
			Map<String, Object> owned = StubStoreServer.error(ALREADY_OWNED_LICENSE, "already owned");
			owned.put("result", java.util.Collections.singletonMap("message", "이미 구매한 상품입니다."));
			return Reply.json(400, owned);
		}
		order.userId = userId;
		order.productCode = product.productCode;
		order.developerPayload = request.param("extra");
		order.paymentPrice = DetailDownloadEndpoints.intParam(request, "paymentPrice", product.sellPrice);
		order.reserved = true;
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("paymentResult", "RESERVED");
		result.put("paymentURL", server.url("/inapp/payment.nhn?paymentSeq=" + order.paymentSeq));
		return Reply.json(200, StubStoreServer.ok(result));
	}

	static Reply notExistApp() {
		return Reply.json(400, StubStoreServer.error(NOT_EXIST_APP, "no such app"));
	}

	static IapApp byPackage(String packageName) {
		for (IapApp app : apps) {
			if (app.packageName.equals(packageName)) {
				return app;
			}
		}
		return null;
	}

	/** The app whose IAP_KEY the request carries; appCode, when sent, must name the same app. */
	static IapApp byKey(Request request) {
		String key = request.header("IAP_KEY");
		String appCode = request.param("appCode");
		for (IapApp app : apps) {
			if (app.iapKey.equals(key) && (appCode == null || app.appCode.equals(appCode))) {
				return app;
			}
		}
		return null;
	}

	static String sign(String data) {
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(signingKey.getPrivate());
			signature.update(data.getBytes(StubStoreServer.UTF8));
			return Base64.getEncoder().encodeToString(signature.sign());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static KeyPair newKey() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<IapApp> load() {
		try {
			InputStream in = IapEndpoints.class.getResourceAsStream("iap.json");
			try {
				return StubStoreServer.MAPPER.readValue(in, new TypeReference<List<IapApp>>() {
				});
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("iap.json", e);
		}
	}
}
