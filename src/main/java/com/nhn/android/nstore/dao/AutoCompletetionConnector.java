/*
 * Two jobs share this class: static helpers that keep a local table of past search keywords, and
 * instances that request keyword suggestions over HTTP. The history helpers create, clear, add to
 * and read that table, newest first, up to HISTORY_LIMIT entries. An instance is driven by
 * request, which builds the suggestion URL, starts the base connector and registers with the
 * message window; onElement collects suggestion strings into mWordList as the response is parsed,
 * and onResult clears the progress flag. close reverses the registration.
 */
package com.nhn.android.nstore.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.base.dao.JSONListParser;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoCompletetionConnector extends HttpJsonDataConnector {

	/**
	 * Read from config once, when the class is loaded.
	 */
	public static String URL = AppstoreAppConfig.getInstance().getValue("nstore-ac", "http://ac.nstore.naver.com/ac");

	static final int HISTORY_LIMIT = 100;

	/**
	 * _id holds the insert time in milliseconds, which is what lets getHistoryList order newest
	 * first.
	 */
	static String SEARCH_KEYWORD_HISTORY = "SearhHistory_TBL_1";

	public static boolean createHistoryTable() {
		ContentValues columns = new ContentValues();
		columns.put("_id", "INTEGER PRIMARY KEY");
		columns.put("Keyword", "STRING");
		columns.put("TimeStamp", "DATETIME");
		return DbManager.getInstance().createTable(SEARCH_KEYWORD_HISTORY, columns);
	}

	/**
	 * Drops and recreates the table, so all history is lost and the table exists again afterwards.
	 */
	public static void clearAll() {
		DbManager.getInstance().dropTable(SEARCH_KEYWORD_HISTORY);
		createHistoryTable();
	}

	public static void addKeywordIntoHistory(String keyword) {
		Date today = new Date();
		// 작은따옴표는 SQL 리터럴 규칙대로 이스케이프한다.
		Cursor r = DbManager.getInstance().select(SEARCH_KEYWORD_HISTORY, new String[] { "Keyword" }, "Keyword='" + String.valueOf(keyword).replace("'", "''") + "'");

		// A keyword already in the table is left as it is, so its _id and TimeStamp keep their
		// first values and it does not move to the top of the list.
		if (r != null && r.getCount() > 0) {
			r.close();
		} else {
			if (r != null) {
				r.close();
			}
			DbRow row = new DbRow();
			// The current time in milliseconds becomes the primary key; two inserts within the
			// same millisecond would share an _id.
			row.add("_id", Long.toString(today.getTime()));
			row.add("Keyword", keyword);
			row.add("TimeStamp", today.toString());

			DbManager.getInstance().insertOrReplace(SEARCH_KEYWORD_HISTORY,
					row);
		}

	}

	public static Vector<String> getHistoryList() {

		// Sorting by _id descending with LIMIT returns at most the 100 most recent keywords.
		Cursor r = DbManager.getInstance().selectByOrder(
				SEARCH_KEYWORD_HISTORY, new String[] { "_id", "Keyword" },
				null, "_id DESC LIMIT " + Integer.toString(HISTORY_LIMIT));

		Vector<String> ret = null;

		if (r != null) {
			int historyCount = r.getCount();
			// Returns null instead of an empty Vector when there is no cursor or no rows, so
			// callers must check for null.
			if (historyCount > 0 && !r.isLast()) {
				ret = new Vector<String>(historyCount);
				// If reading fails partway, the keywords collected so far are still returned.
				try {
					r.moveToFirst();
					for (int i = 0; i < historyCount; ++i) {
						int col = r.getColumnIndex("Keyword");
						String keyword = r.getString(col);
						ret.add(keyword);
						r.moveToNext();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			r.close();
		}

		return ret;
	}

	boolean mProgress = false;

	/**
	 * Only ever appended to in this class, so suggestions from an earlier request stay in the list
	 * when an instance is reused.
	 */
	Vector<String> mWordList = new Vector<String>(16);

	public String mKeyword = "";

	public Vector<String> getWorList() {
		return mWordList;
	}

	public boolean isProgress() {
		return mProgress;
	}

	@Override
	public void close() {
		AppCoreService.getInstance().unregisterToMsgWnd(this);
		super.close();
	}

	public boolean request(String keyword, JSONDataConnectorListener client) {
		final String[] NODE_LIST = { "query", "items" };

		mKeyword = keyword;
		try {
			// The keyword is UTF-8 URL-encoded and prefixed with "app_a_"; for example "photo
			// editor" is sent as q=app_a_photo+editor. If encoding throws, mRequestURL keeps its
			// previous value.
			mRequestURL = URL + "?&st=1&r_lt=1&r_format=json&q=app_a_"
					+ URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		setJPathNodeList("/", NODE_LIST);

		boolean ret = super.open(client);

		// Set only after super.open returns, and cleared again in onResult.
		mProgress = true;

		AppCoreService.getInstance().registerToMsgWnd(this, client);

		return ret;
	}

	@Override
	public void onElement(String name, String data, Object source,
			JSONListParser.FilterType ft) {
		super.onElement(name, data, source, ft);

		// Expects items to hold a nested array whose first element is a list of entries, each an
		// array starting with the suggestion text; {"items":[[["camera"],["calendar"]]]} adds
		// "camera" and "calendar". Only items[0] is read.
		if (name.equalsIgnoreCase("items")) {
			JSONObject obj = (JSONObject) source;
			try {
				JSONArray jsonList = obj.getJSONArray("items");
				if (jsonList.length() == 0) {
					NLogger.d("AutoComplete", "No data0");

				} else {
					jsonList = (JSONArray) jsonList.get(0);

					int length = jsonList.length();
					if (length == 0) {
						NLogger.d("AutoComplete", "No data");
					} else {
						for (int i = 0; i < length; ++i) {
							// A bad entry is logged and skipped, so one malformed item does not
							// drop the rest.
							try {
								JSONArray entry = (JSONArray) jsonList.get(i);
								String title = entry.getString(0);
								mWordList.add(title);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResult(int resultCode, Object extra) {
		super.onResult(resultCode, extra);
		// Cleared after the base handling, so isProgress stays true while super.onResult runs.
		mProgress = false;
	}
}
