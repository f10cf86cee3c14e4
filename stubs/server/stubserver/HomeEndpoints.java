/*
 * Part of the stand-in store server: the endpoints of the search screen (autocomplete words).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubStoreServer.Reply;

class HomeEndpoints {

	/** The prefix AutoCompletetionConnector puts before the typed word. */
	private static final String WORD_PREFIX = "app_a_";

	static void register(final StubStoreServer server) {
		// AutoCompletetionConnector (cfg nstore-ac): ?st=1&r_lt=1&r_format=json&q=app_a_<word>.
		// Answers {"query":[word], "items":[[[name], [name], ...]]}: the names of the apps that hold the word.
		server.on("/ac", request -> {
			String q = request.param("q") == null ? "" : request.param("q");
			String word = (q.startsWith(WORD_PREFIX) ? q.substring(WORD_PREFIX.length()) : q).trim();
			List<List<String>> entries = new ArrayList<List<String>>();
			if (word.length() > 0) {
				String lower = word.toLowerCase(Locale.ROOT);
				for (Catalog.App app : server.catalog.apps) {
					if (app.appName.toLowerCase(Locale.ROOT).contains(lower)) {
						entries.add(Collections.singletonList(app.appName));
					}
				}
			}
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("query", Collections.singletonList(word));
			answer.put("items", Collections.singletonList(entries));
			return Reply.json(200, answer);
		});
	}
}
