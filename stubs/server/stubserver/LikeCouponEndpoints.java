/*
 * Part of the stand-in store server: the endpoints of likes and coupons (the like list on the like
 * host, the coupon count, the download of coupon packs and the coupon box page). The likes are the
 * ones the detail page's like toggle stored (DetailDownloadEndpoints); the coupons are the packs
 * issued to each id, kept below.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubStoreServer.Reply;
import stubserver.StubStoreServer.Request;

class LikeCouponEndpoints {

	static final String LIKE_SERVICE_ID = "APPSTORE";

	/** A coupon pack issued to an id. */
	static class Coupon {
		final String coupackNo;
		final String appId;
		final String issued;

		Coupon(String coupackNo, String appId, String issued) {
			this.coupackNo = coupackNo;
			this.appId = appId;
			this.issued = issued;
		}
	}

	/** The coupons issued per id, coupackNo to coupon, oldest first. */
	static final Map<String, Map<String, Coupon>> coupons = new ConcurrentHashMap<String, Map<String, Coupon>>();
	/** When this server first listed a like, per "id productNo" (the toggle keeps no time). */
	static final Map<String, String> likedAt = new ConcurrentHashMap<String, String>();

	static void register(final StubStoreServer server) {
		final Catalog catalog = server.catalog;

		// LikeApiBO: like host /likeIt/v1/userLikeItContentListWithMetaInfo.json?serviceId=APPSTORE
		// &start=..&display=..&sortType=DESC&sortName=regYmdt, with the sign-in cookie. MyLikeActivity
		// reads /result resultStatusCode and count, LikeListFragment each likeItList row (all keys
		// read with getString; the detail page is opened from fetchedUrl's originalProductId).
		server.on("/likeIt/v1/userLikeItContentListWithMetaInfo.json", request -> {
			String userId = request.userId();
			if (userId == null) {
				return Reply.json(401, StubStoreServer.error(401, "login required"));
			}
			if (!LIKE_SERVICE_ID.equals(request.param("serviceId"))) {
				Map<String, Object> result = new LinkedHashMap<String, Object>();
				result.put("resultStatusCode", 400);
				result.put("count", 0);
				result.put("likeItList", new ArrayList<Object>());
				return Reply.json(200, StubStoreServer.ok(result));
			}
			List<String> liked = new ArrayList<String>(DetailDownloadEndpoints.likedProductNos(userId));
			for (String productNo : liked) {
				String key = userId + " " + productNo;
				if (!likedAt.containsKey(key)) {
					likedAt.put(key, DetailDownloadEndpoints.now());
				}
			}
			// regYmdt DESC: the latest like first; ASC the other way round
			if (!"ASC".equals(request.param("sortType"))) {
				Collections.reverse(liked);
			}
			int start = DetailDownloadEndpoints.intParam(request, "start", 1);
			int display = DetailDownloadEndpoints.intParam(request, "display", liked.size());
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (int i = Math.max(start, 1) - 1; i < liked.size() && rows.size() < display; i++) {
				Catalog.App app = catalog.byProductNo(liked.get(i));
				int likers = 0;
				for (String id : DetailDownloadEndpoints.likes.keySet()) {
					if (DetailDownloadEndpoints.likedProductNos(id).contains(app.productNo)) {
						likers++;
					}
				}
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("serviceId", LIKE_SERVICE_ID);
				row.put("contentsId", app.productNo);
				row.put("regYmdt", likedAt.get(userId + " " + app.productNo));
				row.put("likeItCount", String.valueOf(likers));
				row.put("title", app.appName);
				row.put("imageUrl", server.url(DetailDownloadEndpoints.iconPath(app)));
				row.put("fetchedUrl", server.url("/appstore/web/detail.nhn?originalProductId=" + app.productNo));
				row.put("description1", app.categoryName);
				row.put("description2", app.developer);
				rows.add(row);
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("resultStatusCode", 0);
			result.put("count", liked.size());
			result.put("likeItList", rows);
			return Reply.json(200, StubStoreServer.ok(result));
		});

		// CouponApiBO: POST /appStoreApp/appStore/myAggregateCouponInfo.json with the sign-in cookie;
		// CouponBO reads /result couponCount.
		server.on("/appStoreApp/appStore/myAggregateCouponInfo.json", request -> {
			String userId = request.userId();
			if (userId == null) {
				return Reply.json(401, StubStoreServer.error(401, "login required"));
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("couponCount", couponsOf(userId).size());
			return Reply.json(200, StubStoreServer.ok(result));
		});

		// DownloadCouponApiBO: GET /appStoreApp/ncoupon/downloadCouponList?coupackNoList=a,b
		// &giveObjectId=<appId>&userId=<id> (no cookie: the id is a parameter). Each pack not yet
		// held is issued once to the id; the app reads no answer.
		server.on("/appStoreApp/ncoupon/downloadCouponList", request -> {
			String userId = request.param("userId");
			String packs = request.param("coupackNoList");
			String appId = request.param("giveObjectId");
			if (userId == null || userId.isEmpty()) {
				return Reply.json(401, StubStoreServer.error(401, "login required"));
			}
			if (packs == null || packs.isEmpty() || appId == null || catalog.byProductNo(appId) == null) {
				return Reply.json(400, StubStoreServer.error(400, "coupackNoList and giveObjectId expected"));
			}
			Map<String, Coupon> held = couponsOf(userId);
			List<String> issued = new ArrayList<String>();
			synchronized (held) {
				for (String pack : packs.split(",")) {
					pack = pack.trim();
					if (!pack.isEmpty() && !held.containsKey(pack)) {
						held.put(pack, new Coupon(pack, appId, DetailDownloadEndpoints.now()));
						issued.add(pack);
					}
				}
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("issuedCoupackNoList", issued);
			result.put("couponCount", held.size());
			return Reply.json(200, StubStoreServer.ok(result));
		});

		// MyCouponFragment: nstore-host /my/coupon/couponList.nhn, the coupon box page of the id in
		// the cookie.
		server.on("/my/coupon/couponList.nhn", request -> {
			String userId = request.userId();
			if (userId == null) {
				return DetailDownloadEndpoints.page("로그인이 필요합니다.");
			}
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>쿠폰함</title></head><body>");
			List<Coupon> held;
			Map<String, Coupon> map = couponsOf(userId);
			synchronized (map) {
				held = new ArrayList<Coupon>(map.values());
			}
			html.append("<h1>쿠폰함</h1><p>쿠폰 ").append(held.size()).append("장</p>");
			if (held.isEmpty()) {
				html.append("<p>보유한 쿠폰이 없습니다.</p>");
			} else {
				html.append("<ul>");
				for (Coupon coupon : held) {
					Catalog.App app = catalog.byProductNo(coupon.appId);
					html.append("<li id=\"coupack-").append(escape(coupon.coupackNo)).append("\">")
							.append(escape(app == null ? coupon.appId : app.appName)).append(" 쿠폰 (")
							.append(escape(coupon.coupackNo)).append(") ").append(coupon.issued).append("</li>");
				}
				html.append("</ul>");
			}
			html.append("</body></html>");
			return Reply.text(200, "text/html; charset=UTF-8", html.toString());
		});
	}

	static Map<String, Coupon> couponsOf(String userId) {
		Map<String, Coupon> held = coupons.get(userId);
		if (held == null) {
			coupons.putIfAbsent(userId, new LinkedHashMap<String, Coupon>());
			held = coupons.get(userId);
		}
		return held;
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
