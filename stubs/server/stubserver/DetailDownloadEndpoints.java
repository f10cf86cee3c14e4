/*
 * Part of the stand-in store server: the endpoints of the app detail page (detail, like toggle,
 * star score), of download and install (download URL, the APK, purchase state, order page, device
 * profile, terms state, status reports), of my updates and my apps, and of the game-channelling
 * profile. Each answer is computed from the request, the catalog and the state kept below per
 * signed-in id. Billing answers unpaid: a paid app is never purchased, so it gets no download URL.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import stubserver.StubStoreServer.Reply;
import stubserver.StubStoreServer.Request;

class DetailDownloadEndpoints {

	/** Product type of an app sold in the store; the app reads "APP_A" (or none) as a crawled app. */
	static final String PRODUCT_TYPE_APP = "APP";
	/** Upper category that marks a game-centre app on the detail page. */
	static final String UPPER_CATEGORY_GAME = "ANDROID1000";
	static final String DB_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** When the catalog's versions count as distributed: the time this server class was loaded. */
	static final long DISTRIBUTED = System.currentTimeMillis();

	/** Phone screenshots each app shows on its detail page. */
	static final int SCREENSHOTS = 2;

	/** An app a signed-in id took through getDownloadUrl. */
	static class Acquired {
		final String productNo;
		final String date;
		final int versionCode;
		final String versionName;

		Acquired(String productNo, String date, int versionCode, String versionName) {
			this.productNo = productNo;
			this.date = date;
			this.versionCode = versionCode;
			this.versionName = versionName;
		}
	}

	/** Likes per signed-in id: the productNos liked, in the order they were liked. */
	static final Map<String, Set<String>> likes = new ConcurrentHashMap<String, Set<String>>();
	/** Star scores per signed-in id: productNo to score. */
	static final Map<String, Map<String, Float>> starScores = new ConcurrentHashMap<String, Map<String, Float>>();
	/** The apps each signed-in id downloaded, productNo to what it took, oldest first. */
	static final Map<String, Map<String, Acquired>> myApps = new ConcurrentHashMap<String, Map<String, Acquired>>();
	/** Every app status report received (registerAppStatusV2), with the signed-in id as "signedInId". */
	static final List<Map<String, String>> appStatusReports = new CopyOnWriteArrayList<Map<String, String>>();
	/** Channelling member numbers seen, to the id they belong to. */
	static final Map<String, String> channelingMembers = new ConcurrentHashMap<String, String>();

	/** The productNos the given id likes (read by the like list). */
	static Set<String> likedProductNos(String userId) {
		Set<String> liked = userId == null ? null : likes.get(userId);
		if (liked == null) {
			return Collections.emptySet();
		}
		synchronized (liked) {
			return Collections.unmodifiableSet(new LinkedHashSet<String>(liked));
		}
	}

	/** The channelling member number of an id: a positive int, as the game apps pass it. */
	static int memberNo(String userId) {
		return (userId.hashCode() & 0x7fffffff) % 100000000 + 1;
	}

	/** The invite code of an id, shown on the profile. */
	static String inviteCode(String userId) {
		String code = Integer.toString(userId.hashCode() & 0x7fffffff, 36).toUpperCase(Locale.ROOT);
		while (code.length() < 6) {
			code = "0" + code;
		}
		return code;
	}

	static void register(final StubStoreServer server) {
		final Catalog catalog = server.catalog;

		// AppDetailInfoConnector: apigw-host/appStoreApp/nstore/appDetail.json?userId=..&productNo=|pkgName=|originalProductId=
		// parsed from /result into AppInfo; "success"/"error" are node filters. An app outside the
		// catalogue answers 200 without a result, which the launcher reads as "no store page".
		server.on("/appStoreApp/nstore/appDetail.json", request -> {
			Catalog.App app = findApp(catalog, request);
			if (app == null) {
				return Reply.json(200, failure(404, "상품 정보가 없습니다."));
			}
			return Reply.json(200, StubStoreServer.ok(detail(server, app, request.userId())));
		});

		// FavoriteConnector: nstore-api/addFavoriteProduct.json | removeFavoriteProduct.json
		// ?memberId=..&productTypeCode=..&originalProductId=..; only /error {errorCode, message} is read,
		// and errorCode 3 (already so) still flips the like button.
		server.on("/appStoreApp/nstore/addFavoriteProduct.json", request -> favorite(catalog, request, true));
		server.on("/appStoreApp/nstore/removeFavoriteProduct.json", request -> favorite(catalog, request, false));

		// StarScoreConnector.requestStarScore: nstore-api/addStarScore.json?memberId=..&productNo=..
		// &productTypeCode=..&starScore=..; /error is read, none means success. StarScoreActivity sends
		// the score as a count of half stars (1 to 10: 3.5 stars is "7").
		server.on("/appStoreApp/nstore/addStarScore.json", request -> {
			String userId = request.userId();
			if (userId == null) {
				return Reply.json(200, failure(401, "로그인이 필요합니다."));
			}
			Catalog.App app = catalog.byProductNo(String.valueOf(request.param("productNo")));
			if (app == null) {
				return Reply.json(200, failure(404, "상품 정보가 없습니다."));
			}
			float score;
			try {
				score = Integer.parseInt(request.param("starScore")) / 2f;
			} catch (RuntimeException e) {
				return Reply.json(200, failure(400, "별점이 올바르지 않습니다."));
			}
			if (score < 0.5f || score > 5f) {
				return Reply.json(200, failure(400, "별점이 올바르지 않습니다."));
			}
			scoresOf(userId).put(app.productNo, score);
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("productNo", app.productNo);
			result.put("starScore", score);
			return Reply.json(200, StubStoreServer.ok(result));
		});

		// StarScoreConnector.checkStarScore: nstore-host/appstore/inapp/checkStarScore.nhn
		// ?productNo=..&originalProductId=..&productTypeCode=..; /result hasAppStarScore.
		server.on("/appstore/inapp/checkStarScore.nhn", request -> {
			String userId = request.userId();
			String productNo = request.param("productNo");
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("hasAppStarScore", userId != null && productNo != null && scoresOf(userId).containsKey(productNo));
			return Reply.json(200, StubStoreServer.ok(result));
		});

		// ChannelingApiBO (CHANNELING_GET_PROFILE): GET naverId=..; the settings screen reads inviteCode.
		server.on("/appStoreApp/NMobileGame/getProfile.json", request -> {
			String userId = request.userId();
			if (userId == null) {
				return Reply.json(401, StubStoreServer.error(401, "login required"));
			}
			channelingMembers.put(String.valueOf(memberNo(userId)), userId);
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("naverId", userId);
			result.put("nickname", userId);
			result.put("memberNo", memberNo(userId));
			result.put("inviteCode", inviteCode(userId));
			return Reply.json(200, StubStoreServer.ok(result));
		});

		// IAP_COMPARE_LOGIN_USER: GET appCode, productCode, memberNo; the caller compares result.naverId
		// with the signed-in id. The signed-in id's own member number names that id.
		server.on("/appStoreApp/NMobileGame/getMyId.json", request -> {
			String userId = request.userId();
			if (userId != null) {
				channelingMembers.put(String.valueOf(memberNo(userId)), userId);
			}
			String naverId = request.param("memberNo") == null ? null : channelingMembers.get(request.param("memberNo"));
			if (naverId == null) {
				return Reply.json(200, StubStoreServer.error(404, "no such member"));
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("naverId", naverId);
			return Reply.json(200, StubStoreServer.ok(result));
		});

		// APP_DOWNLOAD_URL (AppStoreApiBO.getDownloadUrl): POST appId, userId; the result binds to
		// AppDownloadUrlResult {appDownloadUrl, appVersionCode}. Only a free app is handed out, and it
		// joins the id's purchased list.
		server.on("/appStoreApp/appStore/getDownloadUrl.json", request -> {
			if (ScheduleEndpoints.STORE_APP_ID.equals(request.param("appId"))) {
				return ScheduleEndpoints.storeDownloadUrl(server); // the store's own release
			}
			String userId = request.userId();
			if (userId == null) {
				return Reply.json(401, StubStoreServer.error(401, "login required"));
			}
			Catalog.App app = catalog.byProductNo(String.valueOf(request.param("appId")));
			if (app == null) {
				return Reply.json(404, StubStoreServer.error(404, "no such app"));
			}
			if (app.price > 0) {
				return Reply.json(403, StubStoreServer.error(403, "not purchased"));
			}
			Map<String, Acquired> owned = appsOf(userId);
			synchronized (owned) {
				if (!owned.containsKey(app.productNo)) {
					owned.put(app.productNo, new Acquired(app.productNo, now(), app.versionCode, app.versionName));
				}
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("appDownloadUrl", apkUrl(server, app));
			result.put("appVersionCode", app.versionCode);
			return Reply.json(200, StubStoreServer.ok(result));
		});

		// The APK of each app (HttpUrlDownload: 200 whole, 206 from a "range: bytes=N-" resume,
		// 403 fails the download). A paid app is never purchased, so its APK is refused.
		for (final Catalog.App app : catalog.apps) {
			server.on(apkPath(app), request -> {
				if (app.price > 0) {
					return Reply.text(403, "text/plain; charset=UTF-8", "not purchased");
				}
				byte[] apk = catalog.apk(app);
				long from = rangeStart(request.header("Range"));
				if (from <= 0) {
					return new Reply(200, "application/vnd.android.package-archive", apk);
				}
				if (from >= apk.length) {
					return Reply.text(416, "text/plain; charset=UTF-8", "range not satisfiable");
				}
				byte[] rest = new byte[apk.length - (int) from];
				System.arraycopy(apk, (int) from, rest, 0, rest.length);
				Reply partial = new Reply(206, "application/vnd.android.package-archive", rest);
				partial.headers.put("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
				return partial;
			});
			// the thumbnail the detail and the lists name
			server.on(iconPath(app), request -> new Reply(200, "image/png", icon(app)));
			// the phone screenshots the detail lists
			for (int n = 1; n <= SCREENSHOTS; n++) {
				final int shot = n;
				server.on(screenshotPath(app, shot), request -> new Reply(200, "image/png", screenshot(app, shot)));
			}
		}

		// GET_APP_INSTALL_YN (AppStoreApiBO.isIncludeMyApps: result.isPurchased) and GetPurchaseItemStatus
		// (checkAppPurchaseStatus key: /result isPurchased "true"): userId, appId. A paid app is never
		// purchased; a free one is once the id has downloaded it.
		server.on("/appStoreApp/appStore/checkAppPurchaseStatus.json", request -> {
			String userId = request.userId();
			Catalog.App app = catalog.byProductNo(String.valueOf(request.param("appId")));
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("isPurchased", app != null && userId != null && owns(userId, app));
			return Reply.json(200, StubStoreServer.ok(result));
		});

		// SEND_APP_STATUS (AppStatusApiBO): POST appId, appVerCd, userId, deviceId, status, storeVerCd,
		// connectionType, [referer], report.*; only the code is logged by the app.
		server.on("/appStoreApp/appStore/registerAppStatusV2.json", request -> {
			if (request.param("appId") == null || request.param("status") == null) {
				return Reply.json(400, StubStoreServer.error(400, "appId and status required"));
			}
			Map<String, String> report = new LinkedHashMap<String, String>(request.params);
			report.put("signedInId", String.valueOf(request.userId()));
			appStatusReports.add(report);
			return Reply.json(200, StubStoreServer.ok(new LinkedHashMap<String, Object>()));
		});

		// AppDeviceProfileConnector (dev-devprofile): appIds=a[,b..]&appVerCd=..&userId=..&deviceId=..;
		// each /result row: status "sale", isSupportedTerminal/isSupportedTelecom "true", isPurchased Y/N,
		// fileSize, appDownloadUrl, permissions (a JSON array).
		server.on("/appStoreApp/appStore/getAppProfiles.json", request -> {
			String userId = request.userId();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			String appIds = request.param("appIds");
			for (String appId : appIds == null ? new String[0] : appIds.split(",")) {
				Catalog.App app = catalog.byProductNo(appId.trim());
				if (app == null) {
					continue;
				}
				Acquired acquired = userId == null ? null : acquired(userId, app);
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("appId", app.productNo);
				row.put("permissions", new ArrayList<String>());
				row.put("versionName", app.versionName);
				row.put("versionCode", app.versionCode);
				row.put("packageName", app.packageName);
				row.put("appDownloadUrl", apkUrl(server, app));
				row.put("fileSize", catalog.apk(app).length);
				row.put("status", "sale");
				row.put("price", app.price);
				row.put("isSupportedTerminal", "true");
				row.put("isSupportedTelecom", "true");
				row.put("isPurchased", acquired != null && app.price == 0 ? "Y" : "N");
				row.put("appThumbnailImageUrl", server.url(iconPath(app)));
				if (acquired != null) {
					row.put("appPurchaseYmd", acquired.date.substring(0, 10).replace("-", ""));
				}
				rows.add(row);
			}
			return Reply.json(200, StubStoreServer.ok(rows));
		});

		// ContractAgreementConnector (dev-contract): memberId=..; /result/ provisionAgreementYn,
		// feeChargingProvisionAgreementYn, mileageUsageProvisionAgreementYn ("Y" only counts).
		// A signed-in id has agreed to the store terms; no one has joined the mileage service.
		server.on("/appStoreApp/appStore/checkProvisionAgreement.json", request -> {
			boolean signedIn = request.userId() != null;
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("provisionAgreementYn", signedIn ? "Y" : "N");
			result.put("feeChargingProvisionAgreementYn", signedIn ? "Y" : "N");
			result.put("mileageUsageProvisionAgreementYn", "N");
			return Reply.json(200, StubStoreServer.ok(result));
		});

		// RequestAuthorizer billing step: nstore-host/purchase/apps/order.nhn?productNo=..; the app reads
		// where the redirect ends (success.nhn, fail.nhn, fail.nhn#ERROR_122 for no such product).
		// A free app is ordered at no cost; a paid one is never paid.
		server.on("/purchase/apps/order.nhn", request -> {
			Catalog.App app = catalog.byProductNo(String.valueOf(request.param("productNo")));
			if (app == null) {
				return redirect(server.url("/purchase/apps/fail.nhn#ERROR_122"));
			}
			if (request.userId() == null || app.price > 0) {
				return redirect(server.url("/purchase/apps/fail.nhn?productNo=" + app.productNo));
			}
			return redirect(server.url("/purchase/apps/success.nhn?productNo=" + app.productNo));
		});
		server.on("/purchase/apps/success.nhn", request -> page("구매가 완료되었습니다."));
		server.on("/purchase/apps/fail.nhn", request -> page("구매하지 못했습니다."));

		// InstalledAppInfoConnector (version all_with_new_cnts) and UpdateAppListConnector (dev-myupdate,
		// version simple): POST JSON {packageNames:[..], memberId:[id], version:[..]}. Only package names
		// are sent, so the answer is the latest release of each catalogued package sent; the app
		// compares it with the installed version. The simple rows are written to the app's table as
		// they are, so they hold just appId, packageName and appVersionCode.
		server.on("/appStoreApp/appStore/getLatestAppInfo.json", request -> latestAppInfo(server, request));
		server.on("/appStoreApp/appStore/getOurLatestAppInfo.json", request -> latestAppInfo(server, request));

		// PurchasedListConnector (dev-myapps): ?&userId=..&deviceId=..&sortType=date&start=..&display=..;
		// code/message/totalCount nodes and /result/appList rows, every field present.
		server.on("/appStoreApp/appStore/getMyAppListV2.json", request -> {
			String userId = request.userId();
			if (userId == null) {
				return Reply.json(401, StubStoreServer.error(401, "login required"));
			}
			List<Acquired> owned = new ArrayList<Acquired>();
			Map<String, Acquired> map = appsOf(userId);
			synchronized (map) {
				owned.addAll(map.values());
			}
			Collections.reverse(owned); // sortType=date: the latest first
			int start = intParam(request, "start", 1);
			int display = intParam(request, "display", owned.size());
			List<Map<String, Object>> appList = new ArrayList<Map<String, Object>>();
			for (int i = Math.max(start, 1) - 1; i < owned.size() && appList.size() < display; i++) {
				Acquired acquired = owned.get(i);
				Catalog.App app = catalog.byProductNo(acquired.productNo);
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("productId", app.productNo);
				row.put("packageName", app.packageName);
				row.put("appName", app.appName);
				row.put("productName", app.appName);
				row.put("developerName", app.developer);
				row.put("productTypeCode", PRODUCT_TYPE_APP);
				row.put("verNm", acquired.versionName);
				row.put("purchaseDate", acquired.date);
				row.put("price", app.price);
				row.put("serviceStatusCode", 2);
				row.put("recentThumbnailUrl", server.url(iconPath(app)));
				row.put("recentDownloadUrl", apkUrl(server, app));
				row.put("recentAppVersionCode", app.versionCode);
				row.put("lastDistributionDate", format(DISTRIBUTED));
				appList.add(row);
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("totalCount", owned.size());
			result.put("appList", appList);
			return Reply.json(200, StubStoreServer.ok(result));
		});
	}

	static Reply latestAppInfo(StubStoreServer server, Request request) throws Exception {
		Map<?, ?> body;
		try {
			body = StubStoreServer.MAPPER.readValue(request.bodyText(), Map.class);
		} catch (Exception e) {
			return Reply.json(400, StubStoreServer.error(400, "JSON body expected"));
		}
		Object names = body.get("packageNames");
		Object version = body.get("version");
		boolean simple = version instanceof List && ((List<?>) version).contains("simple");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (names instanceof List) {
			for (Object name : (List<?>) names) {
				Catalog.App app = name == null ? null : server.catalog.byPackage(String.valueOf(name));
				if (app == null) {
					continue;
				}
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("appId", app.productNo);
				if (!simple) {
					row.put("appName", app.appName);
					row.put("ageGradeTypeCode", "all");
					row.put("appThumbnailImageUrl", server.url(iconPath(app)));
					row.put("fileSize", server.catalog.apk(app).length);
					row.put("distributionYmdt", String.valueOf(DISTRIBUTED));
					row.put("appVersionName", app.versionName);
				}
				row.put("appVersionCode", app.versionCode);
				if (!simple) {
					row.put("appDownloadUrl", apkUrl(server, app));
				}
				row.put("packageName", app.packageName);
				if (!simple) {
					row.put("requestedPackageName", String.valueOf(name));
					row.put("coupackNo", new ArrayList<Object>());
					row.put("unescapedNewVersionFeatureContents", "");
				}
				rows.add(row);
			}
		}
		return Reply.json(200, StubStoreServer.ok(rows));
	}

	static Reply favorite(Catalog catalog, Request request, boolean add) {
		String userId = request.userId();
		if (userId == null) {
			return Reply.json(200, failure(401, "로그인이 필요합니다."));
		}
		Catalog.App app = catalog.byProductNo(String.valueOf(request.param("originalProductId")));
		if (app == null) {
			return Reply.json(200, failure(404, "상품 정보가 없습니다."));
		}
		Set<String> liked = likes.get(userId);
		if (liked == null) {
			likes.putIfAbsent(userId, new LinkedHashSet<String>());
			liked = likes.get(userId);
		}
		boolean changed;
		synchronized (liked) {
			changed = add ? liked.add(app.productNo) : liked.remove(app.productNo);
		}
		if (!changed) {
			return Reply.json(200, failure(3, add ? "이미 관심목록에 있는 앱입니다." : "관심목록에 없는 앱입니다."));
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("originalProductId", app.productNo);
		result.put("favorite", add);
		return Reply.json(200, StubStoreServer.ok(result));
	}

	/** The detail row AppInfo reads, for the id that asks (its like state). */
	static Map<String, Object> detail(StubStoreServer server, Catalog.App app, String userId) throws Exception {
		int scores = 0;
		float total = app.starScore;
		for (Map<String, Float> byProduct : starScores.values()) {
			Float score = byProduct.get(app.productNo);
			if (score != null) {
				scores++;
				total += score;
			}
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("productNo", app.productNo);
		row.put("originalProductId", app.productNo);
		row.put("productName", app.appName);
		row.put("pkgName", app.packageName);
		row.put("productTypeCode", PRODUCT_TYPE_APP);
		row.put("appDeveloperName", app.developer);
		row.put("categoryName", app.categoryName);
		row.put("categoryCode", app.category);
		if (app.game) {
			row.put("upperCategoryCode", UPPER_CATEGORY_GAME);
		}
		row.put("categoryAppListUrl", server.url((app.game ? "/appstore/gamecenter" : "/appstore/appcenter")
				+ "/inapp/categoryList.nhn?orderType=POPULAR&categoryCode=" + app.category));
		row.put("thumbUrl", server.url(iconPath(app)));
		List<String> screenshots = new ArrayList<String>();
		for (int n = 1; n <= SCREENSHOTS; n++) {
			screenshots.add(server.url(screenshotPath(app, n)));
		}
		row.put("phoneScreenshotList", screenshots);
		row.put("starScore", Math.round(total / (scores + 1) * 10) / 10f);
		row.put("evaluatorCount", scores);
		row.put("favorite", String.valueOf(userId != null && likedProductNos(userId).contains(app.productNo)));
		row.put("appVersionCode", app.versionCode);
		row.put("appVersionName", app.versionName);
		row.put("verNm", app.versionName);
		row.put("downloadUrl", apkUrl(server, app));
		row.put("fileSize", server.catalog.apk(app).length);
		row.put("salePrice", app.price);
		row.put("saleDiscountPrice", app.price);
		row.put("saleDiscountRate", 0);
		row.put("freeAppYn", app.price == 0 ? "Y" : "N");
		row.put("ageGrade", "all");
		row.put("iapSupportYn", "N");
		row.put("mileageSavingAmount", 0);
		row.put("mileagePromotionSavingAmount", 0);
		return row;
	}

	static Catalog.App findApp(Catalog catalog, Request request) {
		String productNo = request.param("productNo");
		if (productNo != null && !productNo.isEmpty()) {
			return catalog.byProductNo(productNo);
		}
		String pkgName = request.param("pkgName");
		if (pkgName != null && !pkgName.isEmpty()) {
			return catalog.byPackage(pkgName);
		}
		String originalProductId = request.param("originalProductId");
		return originalProductId == null ? null : catalog.byProductNo(originalProductId);
	}

	/** The old connectors' error shape: the /error object they parse. */
	static Map<String, Object> failure(int code, String message) {
		Map<String, Object> error = new LinkedHashMap<String, Object>();
		error.put("errorCode", code);
		error.put("message", message);
		Map<String, Object> map = StubStoreServer.error(code, message);
		map.put("error", error);
		return map;
	}

	static Map<String, Float> scoresOf(String userId) {
		Map<String, Float> scores = starScores.get(userId);
		if (scores == null) {
			starScores.putIfAbsent(userId, new ConcurrentHashMap<String, Float>());
			scores = starScores.get(userId);
		}
		return scores;
	}

	static Map<String, Acquired> appsOf(String userId) {
		Map<String, Acquired> apps = myApps.get(userId);
		if (apps == null) {
			myApps.putIfAbsent(userId, new LinkedHashMap<String, Acquired>());
			apps = myApps.get(userId);
		}
		return apps;
	}

	static Acquired acquired(String userId, Catalog.App app) {
		Map<String, Acquired> apps = appsOf(userId);
		synchronized (apps) {
			return apps.get(app.productNo);
		}
	}

	static boolean owns(String userId, Catalog.App app) {
		return app.price == 0 && acquired(userId, app) != null;
	}

	static String apkPath(Catalog.App app) {
		return "/apk/" + app.productNo + ".apk";
	}

	static String apkUrl(StubStoreServer server, Catalog.App app) {
		return server.url(apkPath(app));
	}

	static String iconPath(Catalog.App app) {
		return "/icon/" + app.productNo + ".png";
	}

	static String screenshotPath(Catalog.App app, int n) {
		return "/screenshot/" + app.productNo + "/" + n + ".png";
	}

	/** A plain square in a colour taken from the package name. */
	static byte[] icon(Catalog.App app) throws Exception {
		return image(72, 72, app.packageName.hashCode() & 0xffffff);
	}

	/** A phone-shaped picture in a colour taken from the package name and the shot's number. */
	static byte[] screenshot(Catalog.App app, int n) throws Exception {
		return image(120, 200, (app.packageName.hashCode() * 31 + n) & 0xffffff);
	}

	static byte[] image(int width, int height, int colour) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(colour).getRGB();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The N of "bytes=N-", or 0. */
	static long rangeStart(String range) {
		if (range == null || !range.startsWith("bytes=")) {
			return 0;
		}
		String from = range.substring("bytes=".length());
		int dash = from.indexOf('-');
		try {
			return Long.parseLong(dash < 0 ? from : from.substring(0, dash));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Reply redirect(String location) {
		Reply reply = new Reply(302, "text/html; charset=UTF-8", new byte[0]);
		reply.headers.put("Location", location);
		return reply;
	}

	static Reply page(String text) {
		return Reply.text(200, "text/html; charset=UTF-8", "<html><body><p>" + text + "</p></body></html>");
	}

	static int intParam(Request request, String name, int defaultValue) {
		try {
			return Integer.parseInt(request.param(name));
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	static String now() {
		return format(System.currentTimeMillis());
	}

	static String format(long millis) {
		return new SimpleDateFormat(DB_DATE_FORMAT, Locale.ROOT).format(new Date(millis));
	}
}
