/*
 * Part of the stand-in store server: the endpoints of the settings screen (second password,
 * pre-registration alerts) and of the push messages (feedback, the banners of image pushes).
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import stubserver.StubStoreServer.Reply;

public class SettingEndpoints {

	/** The ids that have a second password (set on the sign-in site's pages the app opens). */
	static final Map<String, Boolean> dualPasswords = new ConcurrentHashMap<String, Boolean>();
	/** The ids whose purchases ask for the second password. */
	static final Map<String, Boolean> dualLocks = new ConcurrentHashMap<String, Boolean>();
	/** The dual-lock session token last issued to each id; the confirmation hands it back once. */
	static final Map<String, String> dualLockSessions = new ConcurrentHashMap<String, String>();
	/** The pre-registration alert of each id that pre-registered an app: REGISTERED or RETGISTER_CANCELED. */
	static final Map<String, String> preRegisters = new ConcurrentHashMap<String, String>();
	/** Push feedback received: each jsondata map (pushSendLogId, resultCode, userId). */
	static final List<Map<?, ?>> pushFeedbacks = new CopyOnWriteArrayList<Map<?, ?>>();

	/**
	 * What pre-registering an upcoming app on the store's web pages (outside the app) leaves: the
	 * id's pre-registration alert is on.
	 */
	public static void preRegistered(String userId) {
		preRegisters.put(userId, "REGISTERED");
	}

	/** The event banner of an app, which image pushes show. */
	static String bannerPath(Catalog.App app) {
		return "/push/banner/" + app.productNo + ".png";
	}

	static void register(final StubStoreServer server) {
		// PUSH_FEEDBACK (FeedbackMessage): jsondata={pushSendLogId, resultCode, userId?}; the app only logs the answer
		server.on("/appStoreApp/appStore/feedbackMessage.json", request -> {
			String json = request.param("jsondata");
			Map<?, ?> data = json == null ? null : StubStoreServer.MAPPER.readValue(json, Map.class);
			if (data == null || data.get("pushSendLogId") == null || data.get("resultCode") == null) {
				return Reply.json(400, StubStoreServer.error(400, "pushSendLogId and resultCode needed"));
			}
			pushFeedbacks.add(data);
			return Reply.json(200, StubStoreServer.ok(new ConcurrentHashMap<String, Object>()));
		});

		// PushDialogActivity (IMAGE shape) downloads the payload's imageUrl into its image folder
		for (final Catalog.App app : server.catalog.apps) {
			server.on(bannerPath(app), request -> new Reply(200, "image/png", banner(app.packageName)));
		}

		// GetDuallockStateYN: ?userId; reads "result" (N = off, anything else = on) from the top level
		server.on("/appStoreApp/appStore/getDualPasswordYn.json", request -> {
			String user = signedInUser(request);
			if (user == null) {
				return Reply.json(401, StubStoreServer.error(401, "sign-in needed"));
			}
			return Reply.json(200, StubStoreServer.ok(yn(dualLocks.get(user))));
		});

		// SetDuallockStateYN: ?userId&dualPasswordYn=Y|N; "result" is the state now held. The lock
		// goes on only for an id that has a second password.
		server.on("/appStoreApp/appStore/setDualPasswordYn.json", request -> {
			String user = signedInUser(request);
			String yn = request.param("dualPasswordYn");
			if (user == null) {
				return Reply.json(401, StubStoreServer.error(401, "sign-in needed"));
			}
			if (!"Y".equals(yn) && !"N".equals(yn)) {
				return Reply.json(400, StubStoreServer.error(400, "dualPasswordYn must be Y or N"));
			}
			dualLocks.put(user, "Y".equals(yn) && Boolean.TRUE.equals(dualPasswords.get(user)));
			return Reply.json(200, StubStoreServer.ok(yn(dualLocks.get(user))));
		});

		// GetDuallockSessionKey: ?userId; /result holds sessionKey and dualPassword, each {code, data}
		// ("00" = found): a new session token, and whether the id has a second password
		server.on("/appStoreApp/appStore/getDualLockSessionToken.json", request -> {
			String user = signedInUser(request);
			if (user == null) {
				return Reply.json(401, StubStoreServer.error(401, "sign-in needed"));
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			dualLockSessions.put(user, token);
			Map<String, Object> result = new java.util.LinkedHashMap<String, Object>();
			result.put("sessionKey", codeAndData(token));
			result.put("dualPassword", codeAndData(yn(dualPasswords.get(user))));
			return Reply.json(200, StubStoreServer.ok(result));
		});

		// GetDuallockCorrect: ?userId&token; /result "data" is DUALLOCK_SUCCESS when the token is the
		// id's open session (used once). The confirmation popup only hands it back once the second
		// password was entered, so the id has one from then on.
		server.on("/appStoreApp/appStore/checkDualLockSessionToken.json", request -> {
			String user = signedInUser(request);
			String token = request.param("token");
			if (user == null) {
				return Reply.json(401, StubStoreServer.error(401, "sign-in needed"));
			}
			boolean correct = token != null && dualLockSessions.remove(user, token);
			if (correct) {
				dualPasswords.put(user, Boolean.TRUE);
			}
			Map<String, Object> result = new java.util.LinkedHashMap<String, Object>();
			result.put("code", correct ? "00" : "01");
			result.put("message", correct ? "success" : "no such session");
			result.put("data", correct ? "DUALLOCK_SUCCESS" : "DUALLOCK_FAIL");
			return Reply.json(200, StubStoreServer.ok(result));
		});

		// CHECK_MY_PRE_REGISTER (no cookie): ?userId; result.preRegisterType
		server.on("/appStoreApp/appStore/getMyPreRegisterSetting.json", request -> {
			String user = request.param("userId");
			if (user == null || user.isEmpty()) {
				return Reply.json(400, StubStoreServer.error(400, "userId needed"));
			}
			return Reply.json(200, StubStoreServer.ok(preRegisterType(user)));
		});

		// CHANGE_MY_PRE_REGISTER (no cookie): ?userId&checkRegisterYn=Y|N; an id that never
		// pre-registered has no alert to change
		server.on("/appStoreApp/appStore/changeMyPreRegisterSetting.json", request -> {
			String user = request.param("userId");
			String yn = request.param("checkRegisterYn");
			if (user == null || user.isEmpty() || (!"Y".equals(yn) && !"N".equals(yn))) {
				return Reply.json(400, StubStoreServer.error(400, "userId and checkRegisterYn needed"));
			}
			if (!preRegisters.containsKey(user)) {
				return Reply.json(404, StubStoreServer.error(404, "nothing pre-registered"));
			}
			preRegisters.put(user, "Y".equals(yn) ? "REGISTERED" : "RETGISTER_CANCELED");
			return Reply.json(200, StubStoreServer.ok(preRegisterType(user)));
		});
	}

	/** The userId the request names, when it is the id the sign-in cookie carries. */
	static String signedInUser(StubStoreServer.Request request) {
		String user = request.param("userId");
		return user != null && !user.isEmpty() && user.equals(request.userId()) ? user : null;
	}

	static String yn(Boolean value) {
		return Boolean.TRUE.equals(value) ? "Y" : "N";
	}

	static Map<String, Object> codeAndData(String data) {
		Map<String, Object> map = new java.util.LinkedHashMap<String, Object>();
		map.put("code", "00");
		map.put("data", data);
		return map;
	}

	static Map<String, Object> preRegisterType(String user) {
		String type = preRegisters.get(user);
		Map<String, Object> result = new java.util.LinkedHashMap<String, Object>();
		result.put("preRegisterType", type == null ? "UNREGISTERED" : type);
		return result;
	}

	/** A 320x160 banner in a colour taken from the package name. */
	static byte[] banner(String name) throws Exception {
		BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(name.hashCode() & 0xffffff).getRGB();
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
