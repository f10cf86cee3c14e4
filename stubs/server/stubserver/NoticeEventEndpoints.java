/*
 * Part of the stand-in store server: the endpoints of the notices (the notice library's list), of
 * the invite promotion (in progress, acceptable user, code accept) and of the recommended-apps
 * popup. The notice board and the running promotion are kept below; tests post notices and start a
 * promotion through the public methods, as the store's operators would. Each answer is computed
 * from the request, that state, the catalog and the ids the server has seen signed in.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubStoreServer.Reply;
import stubserver.StubStoreServer.Request;

public class NoticeEventEndpoints {

	/** Notice types of the notice library: 1 notice, 2 app update, 3 event popup, 4 event page. */
	public static final int TYPE_NOTICE = 1;
	public static final int TYPE_UPDATE = 2;
	public static final int TYPE_EVENT_POPUP = 3;
	public static final int TYPE_EVENT_PAGE = 4;

	/** One notice on the board, for the app code it was posted for. */
	static class Notice {
		int seq;
		String app;
		int type;
		String title;
		String content;
		String link;
		String required;
		int updateVersion;
		String updateVersionName;
	}

	/** The running invite promotion. */
	static class Promotion {
		String menuTitle;
		String benefit;
	}

	/** The server these endpoints were registered on. */
	private static StubStoreServer registeredOn;
	private static final AtomicInteger lastSeq = new AtomicInteger(1000);
	/** The notice board, oldest first. */
	static final List<Notice> notices = new CopyOnWriteArrayList<Notice>();
	/** The running invite promotion, or null. */
	static volatile Promotion promotion;
	/** The invite code each signed-in id registered. */
	static final Map<String, String> acceptedCodes = new ConcurrentHashMap<String, String>();
	/** The id that registered an invite code on each device (hashed device id). */
	static final Map<String, String> acceptedDevices = new ConcurrentHashMap<String, String>();

	/** Posts a notice (type 1, 3 or 4) for the app code; link may be null. Returns its seq. */
	public static int postNotice(String app, int type, String title, String content, String link) {
		Notice notice = new Notice();
		notice.app = app;
		notice.type = type;
		notice.title = title;
		notice.content = content;
		notice.link = link;
		return post(notice);
	}

	/**
	 * Posts the update notice of a new release of the store app; listed to older versions only, with
	 * the release's APK (download-cdn-host /apk/1_<versionCode>/AppStore.apk) as its link. Returns
	 * its seq.
	 */
	public static int postUpdateNotice(String app, int versionCode, String versionName, boolean required,
			String title, String content) {
		Notice notice = new Notice();
		notice.app = app;
		notice.type = TYPE_UPDATE;
		notice.title = title;
		notice.content = content;
		notice.required = required ? "Y" : "N";
		notice.updateVersion = versionCode;
		notice.updateVersionName = versionName;
		notice.link = registeredOn.url("/apk/1_" + versionCode + "/AppStore.apk");
		return post(notice);
	}

	/** Takes every notice off the board. */
	public static void clearNotices() {
		notices.clear();
	}

	/** Starts the invite promotion: its menu title and the benefit the popup announces. */
	public static void startInvitePromotion(String menuTitle, String benefit) {
		Promotion running = new Promotion();
		running.menuTitle = menuTitle;
		running.benefit = benefit;
		promotion = running;
	}

	public static void endInvitePromotion() {
		promotion = null;
	}

	/** The landing page of the invite promotion. */
	public static String promotionUrl(StubStoreServer server) {
		return server.url("/appstore/web/event/invitePromotion.nhn");
	}

	private static int post(Notice notice) {
		notice.seq = lastSeq.incrementAndGet();
		notices.add(notice);
		return notice.seq;
	}

	static void register(final StubStoreServer server) {
		final Catalog catalog = server.catalog;
		registeredOn = server;

		// NaverNoticeRequestHandler / NewNoticeCountHandler (cfg notice-host): GET
		// /notice/list.nhn?os=android[&br=test]&app=<code>&ver=3.0&appVer=<versionCode>. Answers the
		// tab-separated list the stand-in parses: the notices posted for that app code (for every OS
		// version), an update notice only to versions older than its release.
		server.on("/notice/list.nhn", request -> {
			String app = request.param("app");
			int appVer = number(request.param("appVer"));
			StringBuilder list = new StringBuilder();
			for (Notice notice : notices) {
				if (!notice.app.equals(app)) {
					continue;
				}
				if (notice.type == TYPE_UPDATE && appVer >= notice.updateVersion) {
					continue;
				}
				list.append(notice.seq).append('\t').append(notice.type)
						.append('\t').append(field(notice.title))
						.append('\t').append(field(notice.content))
						.append('\t').append(field(notice.link))
						.append('\t') // no close option
						.append('\t') // every OS version
						.append('\t').append(field(notice.required))
						.append('\t').append(notice.type == TYPE_UPDATE ? String.valueOf(notice.updateVersion) : "")
						.append('\t').append(field(notice.updateVersionName))
						.append('\n');
			}
			return Reply.text(200, "text/plain; charset=UTF-8", list.toString());
		});

		// INVITEPROGRESS (AppstoreEventHelper.requestAppStoreEvent): /result inProgress and menuTitle,
		// and while a promotion runs eventUrl and eventBenefit.
		server.on("/appStoreApp/nstore/isInvitePromotionInProgess.json", request -> {
			Promotion running = promotion;
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("inProgress", running != null);
			result.put("menuTitle", running != null ? running.menuTitle : "초대 코드 입력");
			if (running != null) {
				result.put("eventUrl", promotionUrl(server));
				result.put("eventBenefit", running.benefit);
			}
			return Reply.json(200, StubStoreServer.ok(result));
		});

		// ISINVITE_PROMOTION_ACCEPT (requestAppstoreEventInviteEnable): /result isAcceptableUser (no
		// code registered yet), inviteCode (the code registered) and myInviteCode (the id's own).
		server.on("/appStoreApp/nstore/isInvitePromotionAcceptableUser.json", request -> {
			String userId = request.userId();
			if (userId == null) {
				return Reply.json(401, StubStoreServer.error(401, "login required"));
			}
			String accepted = acceptedCodes.get(userId);
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("isAcceptableUser", accepted == null);
			result.put("inviteCode", accepted == null ? "" : accepted);
			result.put("myInviteCode", DetailDownloadEndpoints.inviteCode(userId));
			return Reply.json(200, StubStoreServer.ok(result));
		});

		// INVITE_PROMOTION (requestAppstoreEventInviteLottery): GET inviteCode, deviceId; /result code
		// ("success" or "fail") and message, which the code input shows as they are. A code is valid
		// when the server issued it to another id (every id seen signed in has its own).
		server.on("/appStoreApp/nstore/invitePromotionAccept.json", request -> {
			String userId = request.userId();
			if (userId == null) {
				return Reply.json(401, StubStoreServer.error(401, "login required"));
			}
			String code = request.param("inviteCode") == null ? "" : request.param("inviteCode");
			String deviceId = request.param("deviceId");
			String message;
			synchronized (acceptedCodes) {
				String owner = ownerOf(server, code);
				String deviceUser = deviceId == null ? null : acceptedDevices.get(deviceId);
				if (acceptedCodes.containsKey(userId)) {
					message = "이미 초대 코드를 등록했습니다.";
				} else if (deviceUser != null && !deviceUser.equals(userId)) {
					message = "이 기기에서는 다른 아이디로 이미 초대 코드를 등록했습니다.";
				} else if (userId.equals(owner)) {
					message = "자신의 초대 코드는 등록할 수 없습니다.";
				} else if (owner == null) {
					message = "올바른 초대 코드가 아닙니다. 다시 확인해 주세요.";
				} else {
					acceptedCodes.put(userId, code);
					if (deviceId != null) {
						acceptedDevices.put(deviceId, userId);
					}
					return Reply.json(200, StubStoreServer.ok(answer("success",
							"초대 코드가 등록되었습니다. 쿠폰함에서 혜택을 확인하세요.")));
				}
			}
			return Reply.json(200, StubStoreServer.ok(answer("fail", message)));
		});

		// APP_RECOMMENDATION (AppRecommendationApiBO): /result an array of packageName,
		// originalProductId, appName, categoryName, starScore, iconUrl, fileSize; the popup keeps the
		// first five not installed. The catalog, best rated first.
		server.on("/appStoreApp/nstore/getPopupRecommendAppList.json", request -> {
			List<Catalog.App> apps = new ArrayList<Catalog.App>(catalog.apps);
			Collections.sort(apps, new Comparator<Catalog.App>() {
				@Override
				public int compare(Catalog.App a, Catalog.App b) {
					return Float.compare(b.starScore, a.starScore);
				}
			});
			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			for (Catalog.App app : apps) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("originalProductId", app.productNo);
				row.put("packageName", app.packageName);
				row.put("appName", app.appName);
				row.put("categoryName", app.categoryName);
				row.put("starScore", app.starScore);
				row.put("iconUrl", server.url(DetailDownloadEndpoints.iconPath(app)));
				row.put("fileSize", catalog.apk(app).length);
				result.add(row);
			}
			return Reply.json(200, StubStoreServer.ok(result));
		});
	}

	/** The id whose invite code this is, among the ids the server has seen signed in; or null. */
	static String ownerOf(StubStoreServer server, String code) {
		for (Request r : server.requests) {
			String id = r.userId();
			if (id != null && DetailDownloadEndpoints.inviteCode(id).equals(code)) {
				return id;
			}
		}
		return null;
	}

	private static Map<String, Object> answer(String code, String message) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("code", code);
		result.put("message", message);
		return result;
	}

	/** A field of the notice list: escaped as the list format reads it, empty for none. */
	private static String field(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n");
	}

	private static int number(String value) {
		try {
			return Integer.parseInt(value);
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
