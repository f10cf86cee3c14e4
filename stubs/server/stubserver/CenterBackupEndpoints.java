/*
 * Part of the stand-in store server: the endpoints of the maker's apps centre (the list of the
 * maker's own apps) and of backup and restore of the app list (the backup kept per signed-in id,
 * the multipart upload with the icons, and the icons it holds). Each answer is computed from the
 * request, the catalog and the backups kept below.
 */
package stubserver;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubStoreServer.Reply;
import stubserver.StubStoreServer.Request;

class CenterBackupEndpoints {

	static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	/** One app of a backup, as the app sent it. */
	static class BackedUp {
		final String packageName;
		/** The name as sent: URL-encoded, which the app decodes when it lists the backup. */
		final String appName;
		final long installYmdt;
		final byte[] icon;

		BackedUp(String packageName, String appName, long installYmdt, byte[] icon) {
			this.packageName = packageName;
			this.appName = appName;
			this.installYmdt = installYmdt;
			this.icon = icon;
		}
	}

	/** The last backup of an id: its apps, when it was made and on which device. */
	static class Backup {
		final List<BackedUp> apps = new ArrayList<BackedUp>();
		long ymdt;
		String deviceModelName;
	}

	/** The backup each signed-in id made last. */
	static final Map<String, Backup> backups = new ConcurrentHashMap<String, Backup>();

	static void register(final StubStoreServer server) {
		final Catalog catalog = server.catalog;

		// NaverAppListConnector: apigw-host/appStoreApp/appStore/getAppListByNaver.json (no
		// parameters); code/message nodes and each /result row: appId, appVerCd, appNm, pkgNm,
		// appThmnlImgUrl, verNm, modYmdt (the table's date form), fileSize, appPrc, appDigest, appType.
		// The app sets the installed version and the tab of each row itself.
		server.on("/appStoreApp/appStore/getAppListByNaver.json", request -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Catalog.App app : catalog.apps) {
				if (!app.naverApp) {
					continue;
				}
				byte[] apk = catalog.apk(app);
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("appId", app.productNo);
				row.put("appVerCd", app.versionCode);
				row.put("appNm", app.appName);
				row.put("pkgNm", app.packageName);
				row.put("appThmnlImgUrl", server.url(DetailDownloadEndpoints.iconPath(app)));
				row.put("verNm", app.versionName);
				row.put("modYmdt", DetailDownloadEndpoints.format(DetailDownloadEndpoints.DISTRIBUTED));
				row.put("fileSize", apk.length);
				row.put("appPrc", app.price);
				row.put("appDigest", md5(apk));
				row.put("appType", app.game ? "GAME" : "APP");
				rows.add(row);
			}
			return Reply.json(200, StubStoreServer.ok(rows));
		});

		// BACK_RESTORE_LIST (BackUpListApiBO): GET memberId; the result binds to BackUpRestoreList
		// {appList: [BackUpRestore], ymdt, deviceModelName}. An id without a backup gets code 201,
		// which the backup screen reads as a first-time user.
		server.on("/appStoreApp/appStore/getBackupInfo.json", request -> {
			String userId = request.userId();
			if (userId == null) {
				return Reply.json(401, StubStoreServer.error(401, "login required"));
			}
			Backup backup = backups.get(userId);
			if (backup == null) {
				return Reply.json(200, StubStoreServer.error(201, "no backup"));
			}
			List<Map<String, Object>> appList = new ArrayList<Map<String, Object>>();
			synchronized (backup) {
				for (BackedUp backedUp : backup.apps) {
					appList.add(restoreRow(server, userId, backedUp));
				}
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("appList", appList);
			result.put("ymdt", backup.ymdt);
			result.put("deviceModelName", backup.deviceModelName);
			return Reply.json(200, StubStoreServer.ok(result));
		});

		// DO_BACK_UP (ImageUploader, MAC-signed URL): a multipart/form-data POST with the text parts
		// packageName, appName (each URL-encoded) and installYmdt as comma-joined lists, memberId and
		// deviceModelName, and one file part per icon named by its package. The new backup replaces
		// the id's last one. ImageUploader reads code, message and result {backupSucceedCount,
		// backupFailedPackageNames}.
		server.on("/appStoreApp/appStore/backup.json", request -> {
			String userId = request.userId();
			if (userId == null) {
				return Reply.json(401, StubStoreServer.error(401, "login required"));
			}
			Map<String, byte[]> parts = multipart(request);
			if (parts == null) {
				return Reply.json(400, StubStoreServer.error(400, "multipart/form-data expected"));
			}
			String[] packageNames = split(text(parts, "packageName"));
			String[] appNames = split(text(parts, "appName"));
			String[] installYmdts = split(text(parts, "installYmdt"));
			Backup backup = new Backup();
			List<String> failed = new ArrayList<String>();
			for (int i = 0; i < packageNames.length; i++) {
				String packageName = packageNames[i];
				long installYmdt;
				try {
					installYmdt = Long.parseLong(installYmdts[i]);
				} catch (RuntimeException e) {
					installYmdt = -1;
				}
				if (packageName.isEmpty() || i >= appNames.length || installYmdt < 0) {
					failed.add(packageName);
					continue;
				}
				backup.apps.add(new BackedUp(packageName, appNames[i], installYmdt, parts.get("file:" + packageName)));
			}
			backup.ymdt = System.currentTimeMillis();
			backup.deviceModelName = text(parts, "deviceModelName");
			backups.put(userId, backup);
			for (final BackedUp backedUp : backup.apps) {
				if (backedUp.icon != null) {
					server.on(iconPath(userId, backedUp.packageName), iconRequest -> {
						BackedUp held = held(iconRequest.path);
						return held == null || held.icon == null
								? Reply.json(404, StubStoreServer.error(404, "no such icon"))
								: new Reply(200, "image/png", held.icon);
					});
				}
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("backupSucceedCount", backup.apps.size());
			result.put("backupFailedPackageNames", join(failed));
			return Reply.json(200, StubStoreServer.ok(result));
		});
	}

	/** A backed-up app as BackUpRestore reads it: a catalogued app with its store state, any other as crawled. */
	static Map<String, Object> restoreRow(StubStoreServer server, String userId, BackedUp backedUp) throws Exception {
		Catalog.App app = server.catalog.byPackage(backedUp.packageName);
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("packageName", backedUp.packageName);
		row.put("appName", backedUp.appName);
		row.put("installYmdt", backedUp.installYmdt);
		if (backedUp.icon != null) {
			row.put("appIconFullFilePath", server.url(iconPath(userId, backedUp.packageName)));
		} else if (app != null) {
			row.put("appIconFullFilePath", server.url(DetailDownloadEndpoints.iconPath(app)));
		}
		row.put("crawling", app == null);
		if (app != null) {
			row.put("appId", app.productNo);
			row.put("fileSize", server.catalog.apk(app).length);
			row.put("feeChargeYn", app.price == 0 ? "N" : "Y");
			row.put("ageGradeTypeCode", "all");
			row.put("purchased", DetailDownloadEndpoints.owns(userId, app));
		}
		return row;
	}

	static String iconPath(String userId, String packageName) {
		return "/backup/icon/" + userId + "/" + packageName + ".png";
	}

	/** The backed-up app whose icon path this is, from the id's last backup. */
	static BackedUp held(String path) {
		String[] parts = path.split("/");
		if (parts.length != 5) {
			return null;
		}
		Backup backup = backups.get(parts[3]);
		if (backup == null) {
			return null;
		}
		String packageName = parts[4].substring(0, parts[4].length() - ".png".length());
		synchronized (backup) {
			for (BackedUp backedUp : backup.apps) {
				if (backedUp.packageName.equals(packageName)) {
					return backedUp;
				}
			}
		}
		return null;
	}

	/**
	 * The parts of a multipart/form-data body: text parts by their name, file parts as
	 * "file:" + name. Null when the request is not multipart.
	 */
	static Map<String, byte[]> multipart(Request request) {
		String type = request.header("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0 || !type.startsWith("multipart/form-data")) {
			return null;
		}
		String delimiter = "--" + type.substring(at + "boundary=".length()).trim();
		String body = new String(request.body, LATIN1);
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		int from = body.indexOf(delimiter);
		while (from >= 0) {
			int start = from + delimiter.length();
			if (body.startsWith("--", start)) {
				break; // the closing delimiter
			}
			int next = body.indexOf("\r\n" + delimiter, start);
			if (next < 0) {
				return null;
			}
			String part = body.substring(start + 2, next); // after the CRLF that ends the delimiter line
			int blank = part.indexOf("\r\n\r\n");
			if (blank >= 0) {
				String headers = part.substring(0, blank);
				String name = attribute(headers, "name");
				if (name != null) {
					byte[] content = part.substring(blank + 4).getBytes(LATIN1);
					parts.put(attribute(headers, "filename") != null ? "file:" + name : name, content);
				}
			}
			from = next + 2;
		}
		return parts;
	}

	/** The quoted value of a Content-Disposition attribute, or null. */
	static String attribute(String headers, String name) {
		String key = " " + name + "=\"";
		int at = headers.indexOf(key);
		if (at < 0) {
			key = ";" + name + "=\"";
			at = headers.indexOf(key);
		}
		if (at < 0) {
			return null;
		}
		int end = headers.indexOf('"', at + key.length());
		return end < 0 ? null : headers.substring(at + key.length(), end);
	}

	static String text(Map<String, byte[]> parts, String name) {
		byte[] value = parts.get(name);
		return value == null ? "" : new String(value, StubStoreServer.UTF8);
	}

	/** The items of a comma-joined list; none for an empty one. */
	static String[] split(String list) {
		return list.isEmpty() ? new String[0] : list.split(",", -1);
	}

	static String join(List<String> items) {
		StringBuilder joined = new StringBuilder();
		for (String item : items) {
			if (joined.length() > 0) {
				joined.append(',');
			}
			joined.append(item);
		}
		return joined.toString();
	}

	static String md5(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
