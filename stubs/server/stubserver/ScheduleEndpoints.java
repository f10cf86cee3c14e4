/*
 * Part of the stand-in store server: the endpoints of the background jobs. The daily installed-app
 * list (installed-api, /pcinfo) and the device id of a signed-in id (sendDeviceId), kept below per
 * device and per id; and the store's own release for its self-update: appId 1 of getDownloadUrl
 * names the latest version that the update notices of the notice board (NoticeEventEndpoints)
 * announce for the store, and its APK is served on the download host.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubStoreServer.Reply;

class ScheduleEndpoints {

	/** The app id the store gives itself (DevCenterBaseDataConnector.NSTORE_APP_ID). */
	static final String STORE_APP_ID = "1";
	static final String STORE_PACKAGE = "com.nhn.android.appstore";
	/** The notice library's app code of the store (SchedulingAppstoreAppWrapper, NStoreActivity). */
	static final String STORE_NOTICE_APP = "appstore";

	/** The installed-app list each device (ni) reported last: one map a record. */
	static final Map<String, List<Map<String, String>>> installedApps = new ConcurrentHashMap<String, List<Map<String, String>>>();
	/** The device id each signed-in id sent last. */
	static final Map<String, String> deviceIds = new ConcurrentHashMap<String, String>();

	static void register(final StubStoreServer server) {

		// SendUserAppListConnector: POST installed-api, form body name=appstore_report&format=csv
		// &type=applist&ni=<device id>&data=<"package,firstInstallTime,versionName,label" records
		// joined by "|">. The app stops its service on any answer and reads none of it.
		server.on("/pcinfo", request -> {
			String device = request.param("ni");
			String data = request.param("data");
			if (!"appstore_report".equals(request.param("name")) || !"csv".equals(request.param("format"))
					|| !"applist".equals(request.param("type")) || device == null || device.isEmpty() || data == null) {
				return Reply.json(400, StubStoreServer.error(400, "name, format, type, ni and data required"));
			}
			List<Map<String, String>> apps = new ArrayList<Map<String, String>>();
			for (String record : data.isEmpty() ? new String[0] : data.split("\\|")) {
				String[] fields = record.split(",", 4);
				if (fields.length < 4) {
					return Reply.json(400, StubStoreServer.error(400, "bad record: " + record));
				}
				Map<String, String> app = new LinkedHashMap<String, String>();
				app.put("packageName", fields[0]);
				app.put("firstInstallTime", fields[1]);
				app.put("versionName", fields[2]);
				app.put("label", fields[3]);
				apps.add(app);
			}
			installedApps.put(device, apps);
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("ni", device);
			result.put("count", apps.size());
			return Reply.json(200, StubStoreServer.ok(result));
		});

		// SEND_DEVICE_ID (SendDeviceIdApiBO): GET deviceId, with the sign-in cookie; no callback
		// reads the answer.
		server.on("/appStoreApp/appStore/sendDeviceId.json", request -> {
			String userId = request.userId();
			if (userId == null) {
				return Reply.json(401, StubStoreServer.error(401, "login required"));
			}
			String deviceId = request.param("deviceId");
			if (deviceId == null || deviceId.isEmpty()) {
				return Reply.json(400, StubStoreServer.error(400, "deviceId required"));
			}
			deviceIds.put(userId, deviceId);
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("userId", userId);
			result.put("deviceId", deviceId);
			return Reply.json(200, StubStoreServer.ok(result));
		});
	}

	/** The latest store version the update notices announce, or 0 when none does. */
	static int latestStoreVersion() {
		int latest = 0;
		for (NoticeEventEndpoints.Notice notice : NoticeEventEndpoints.notices) {
			if (notice.type == NoticeEventEndpoints.TYPE_UPDATE && STORE_NOTICE_APP.equals(notice.app)) {
				latest = Math.max(latest, notice.updateVersion);
			}
		}
		return latest;
	}

	/**
	 * APP_DOWNLOAD_URL for appId 1 (DetailDownloadEndpoints passes it here): the store's latest
	 * release on the download host (download-cdn-host /apk/1_<versionCode>/AppStore.apk), for anyone:
	 * signed out, the app asks as "appstore". The APK is served from the moment it is handed out.
	 */
	static Reply storeDownloadUrl(StubStoreServer server) {
		final int version = latestStoreVersion();
		if (version == 0) {
			return Reply.json(404, StubStoreServer.error(404, "no release of the store"));
		}
		String path = "/apk/" + STORE_APP_ID + "_" + version + "/AppStore.apk";
		server.on(path, request -> new Reply(200, "application/vnd.android.package-archive", Catalog.apk(STORE_PACKAGE, version)));
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("appDownloadUrl", server.url(path));
		result.put("appVersionCode", version);
		return Reply.json(200, StubStoreServer.ok(result));
	}

}
