/*
 * Part of the stand-in store server: the endpoints of the background reports that no other part
 * serves: the expiry of the device's push id on sign-out (ExpireUserId). The expiries are kept
 * below per device. (The installed-app list, the device id and the store's own release are in
 * ScheduleEndpoints; the update lists and the app status reports in DetailDownloadEndpoints.)
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubStoreServer.Reply;

class BackgroundEndpoints {

	/** Devices whose push id was expired on sign-out: hashed device id to the push keys sent, the last each. */
	static final Map<String, List<String>> expiredDevices = new ConcurrentHashMap<String, List<String>>();

	static void register(final StubStoreServer server) {
		// ExpireUserId (LoginManager on sign-out; apigw-host, MAC-signed POST):
		// jsondata={deviceId, pushTokenList:[{pushType, pushKey}]} (an empty list without a push
		// token); code/message/result nodes, only logged. The sign-in cookie may already be gone,
		// so none is asked for.
		server.on("/appStoreApp/appStore/expireUserId.json", request -> {
			String json = request.param("jsondata");
			if (json == null) {
				return Reply.json(400, StubStoreServer.error(400, "jsondata missing"));
			}
			Map<?, ?> data = StubStoreServer.MAPPER.readValue(json, Map.class);
			Object deviceId = data.get("deviceId");
			if (deviceId == null) {
				return Reply.json(400, StubStoreServer.error(400, "deviceId missing"));
			}
			List<String> pushKeys = new ArrayList<String>();
			Object tokens = data.get("pushTokenList");
			if (tokens instanceof List) {
				for (Object token : (List<?>) tokens) {
					pushKeys.add(String.valueOf(((Map<?, ?>) token).get("pushKey")));
				}
			}
			expiredDevices.put(String.valueOf(deviceId), Collections.unmodifiableList(pushKeys));
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("deviceId", String.valueOf(deviceId));
			result.put("expiredPushKeys", pushKeys.size());
			return Reply.json(200, StubStoreServer.ok(result));
		});
	}
}
