/*
 * Part of the stand-in store server: the endpoints of the member's real-name certification, which
 * the sign-in and the checks before a star score (RequestAuthorizer) read. There is no accounts
 * server here: every signed-in id counts as a certified adult member, and its details are made
 * from the id itself. The member profile is made from the id too.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import stubserver.StubStoreServer.Reply;

class CertificationEndpoints {

	static void register(final StubStoreServer server) {
		// REAL_NAME_CERT (LoginCertificationApiBO): GET code=AAC_checklogin_04 with the sign-in cookie;
		// /result resultCode ("00" found, "01" not a member), realNameYn Y/N, nidNo, sex, birthday
		// ("yyyy-MM-dd", read by the age checks).
		server.on("/appStoreApp/appStore/checkNaverMember.json", request -> {
			String userId = request.userId();
			if (userId == null) {
				return Reply.json(401, StubStoreServer.error(401, "login required"));
			}
			int hash = userId.hashCode() & 0x7fffffff;
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("resultCode", "00");
			result.put("realNameYn", "Y");
			result.put("nidNo", String.valueOf(hash));
			result.put("sex", hash % 2 == 0 ? "M" : "F");
			result.put("birthday", String.format(Locale.ROOT, "%04d-%02d-%02d", 1960 + hash % 40, 1 + hash % 12, 1 + hash % 28));
			return Reply.json(200, StubStoreServer.ok(result));
		});

		// MyProfileConnector (setting my-profile): the profile of the id the cookie names, as XML
		// message/userinfo with id, nickname and photo_url.
		server.on("/nidapi/getUserProfileByCookie.nhn", request -> {
			String userId = request.userId();
			if (userId == null) {
				return Reply.text(401, "text/xml; charset=UTF-8", "<message/>");
			}
			return Reply.text(200, "text/xml; charset=UTF-8", "<message><userinfo><id>" + userId + "</id><nickname>"
					+ userId + "</nickname><photo_url></photo_url></userinfo></message>");
		});
	}
}
