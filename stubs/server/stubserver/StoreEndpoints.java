/*
 * Part of the stand-in store server: the endpoints that the application start and the sign-in use.
 * Later jobs add theirs beside it.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubStoreServer.Reply;

class StoreEndpoints {

	/** Push tokens registered, per device id. */
	static final Map<String, String> pushTokens = new ConcurrentHashMap<String, String>();

	static void register(final StubStoreServer server) {
		// SetPushDeviceToken: jsondata={deviceId, userId, pushTokenList:[{pushType, pushKey, ...}]}
		server.on("/appStoreApp/appStore/registerPushToken.json", request -> {
			String json = request.param("jsondata");
			if (json == null) {
				return Reply.json(400, StubStoreServer.error(400, "jsondata missing"));
			}
			Map<?, ?> data = StubStoreServer.MAPPER.readValue(json, Map.class);
			List<?> tokens = (List<?>) data.get("pushTokenList");
			for (Object token : tokens == null ? new ArrayList<Object>() : tokens) {
				pushTokens.put(String.valueOf(data.get("deviceId")), String.valueOf(((Map<?, ?>) token).get("pushKey")));
			}
			return Reply.json(200, StubStoreServer.ok(new ConcurrentHashMap<String, Object>()));
		});

		// appDetail.json (AppStoreApiBO): the latest version of the app asked for by appId
		server.on("/appStoreApp/appStore/appDetail.json", request -> {
			Catalog.App app = request.param("appId") == null ? null : server.catalog.byProductNo(request.param("appId"));
			if (app == null) {
				return Reply.json(404, StubStoreServer.error(404, "no such app"));
			}
			Map<String, Object> result = Catalog.summary(app);
			result.put("appId", Integer.valueOf(app.productNo));
			result.put("appVersionCode", app.versionCode);
			result.put("newVersionFeatureContent", app.appName + " " + app.versionName);
			return Reply.json(200, StubStoreServer.ok(result));
		});
	}
}
