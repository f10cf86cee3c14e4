/*
 * Part of the stand-in store server: the endpoints of the app manager (job 11): the store
 * categories of the installed packages sent, the popular apps of a category, and the list of major
 * apps whose store pages were crawled from other markets.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubStoreServer.Reply;

class AppManagerEndpoints {

	/** The store's code for apps it has no category for; the app lists that group last. */
	static final String NO_CATEGORY = "ANDROID0024";
	static final String NO_CATEGORY_NAME = "기타";
	/** The code that asks for the apps of every game category. */
	static final String ALL_GAMES = "ANDROID1000";

	static void register(final StubStoreServer server) {
		// MyPhoneManagerApiBO.sendPhoneInfo: POST, JSON body {"packageNames":[...]}; /result is a JSON
		// array of {categoryCode, categoryName, packageNames:[...]} naming the packages sent. The app
		// reads the number after the ninth character of each code (ANDROID1001..1007 are games).
		server.on("/appStoreApp/nstore/getAppCategoryName.json", request -> {
			Map<?, ?> body = StubStoreServer.MAPPER.readValue(request.bodyText(), Map.class);
			List<?> packageNames = (List<?>) body.get("packageNames");
			Map<String, Map<String, Object>> groups = new LinkedHashMap<String, Map<String, Object>>();
			for (Object name : packageNames == null ? new ArrayList<Object>() : packageNames) {
				Catalog.App app = server.catalog.byPackage(String.valueOf(name));
				String code = app == null ? NO_CATEGORY : categoryCode(server.catalog, app);
				Map<String, Object> group = groups.get(code);
				if (group == null) {
					group = new LinkedHashMap<String, Object>();
					group.put("categoryCode", code);
					group.put("categoryName", app == null ? NO_CATEGORY_NAME : app.categoryName);
					group.put("packageNames", new ArrayList<String>());
					groups.put(code, group);
				}
				@SuppressWarnings("unchecked")
				List<String> names = (List<String>) group.get("packageNames");
				names.add(String.valueOf(name));
			}
			return Reply.json(200, StubStoreServer.ok(new ArrayList<Map<String, Object>>(groups.values())));
		});

		// MyPhoneManagerApiBO.getAppRecommendAppInfoList: GET categoryCode, orderType=POPULAR, count;
		// /result is a JSON array of {starScore, productNo, detailUrl, thumbnailUrl, productName}.
		server.on("/appStoreApp/nstore/getCategoryAppList.json", request -> {
			String code = request.param("categoryCode");
			List<Catalog.App> apps = new ArrayList<Catalog.App>();
			for (Catalog.App app : server.catalog.apps) {
				if (ALL_GAMES.equals(code) ? app.game : categoryCode(server.catalog, app).equals(code)) {
					apps.add(app);
				}
			}
			if ("POPULAR".equals(request.param("orderType"))) {
				Collections.sort(apps, BY_STAR_SCORE);
			}
			int count = request.param("count") == null ? apps.size() : Integer.parseInt(request.param("count"));
			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			for (Catalog.App app : apps.subList(0, Math.min(count, apps.size()))) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("productNo", app.productNo);
				item.put("productName", app.appName);
				item.put("starScore", app.starScore);
				item.put("thumbnailUrl", server.url(DetailDownloadEndpoints.iconPath(app)));
				item.put("detailUrl", server.url("/appstore/inapp/detail.nhn?productNo=" + app.productNo));
				result.add(item);
			}
			return Reply.json(200, StubStoreServer.ok(result));
		});

		// PopularCrawlingAppListApiBO: GET, no parameters; /result is read with Jackson as a List of
		// Maps. The app manager looks an installed package up among the values of each map and opens
		// the store page by the map's productNo, which it unboxes as an Integer.
		server.on("/appStoreApp/nstore/getCrawlingMajorAppList.json", request -> {
			List<Catalog.App> apps = new ArrayList<Catalog.App>(server.catalog.apps);
			Collections.sort(apps, BY_STAR_SCORE);
			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			for (Catalog.App app : apps) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("productNo", Integer.valueOf(app.productNo));
				item.put("packageName", app.packageName);
				item.put("productName", app.appName);
				result.add(item);
			}
			return Reply.json(200, StubStoreServer.ok(result));
		});
	}

	static final Comparator<Catalog.App> BY_STAR_SCORE = new Comparator<Catalog.App>() {
		@Override
		public int compare(Catalog.App a, Catalog.App b) {
			return Float.compare(b.starScore, a.starScore);
		}
	};

	/**
	 * The store's code for the catalogue category of the app: the game categories are numbered
	 * ANDROID1001 to ANDROID1007, the others ANDROID0001 on (leaving out the no-category code), in
	 * the order the catalogue first names them.
	 */
	static String categoryCode(Catalog catalog, Catalog.App app) {
		List<String> games = new ArrayList<String>();
		List<String> others = new ArrayList<String>();
		for (Catalog.App each : catalog.apps) {
			List<String> kind = each.game ? games : others;
			if (!kind.contains(each.category)) {
				kind.add(each.category);
			}
		}
		if (app.game) {
			return "ANDROID10" + String.format("%02d", Math.min(games.indexOf(app.category) + 1, 7));
		}
		int number = others.indexOf(app.category) + 1;
		if (number >= 24) {
			number++;
		}
		return String.format("ANDROID%04d", number);
	}
}
