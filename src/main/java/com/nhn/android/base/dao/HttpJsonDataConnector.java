/*
 * Fetches JSON over HTTP and turns it into name/value pairs and table rows. A caller fills the
 * request fields, then open or openPost creates an HttpSession with this object as its handler; a
 * 200 reply reaches onResult, whose body goes to parseJSONData. The JSONListParser then calls
 * onStartItem, onElement and onEndItem: node-filter matches are appended to mJNodeList, while
 * root-path elements fill mDbRow and each finished row goes to the updateRow hook. After parsing,
 * onUpdateTable runs and the listener hears success; any other status reports failure.
 */
package com.nhn.android.base.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.baseapi.NameValuePair;
import com.nhn.android.log.NLogger;
import com.nhn.android.network.HttpMessage;
import com.nhn.android.network.HttpRequestParam;
import com.nhn.android.network.HttpSession;
import com.nhn.android.network.HttpSessionHandler;

import java.io.File;
import java.io.FileInputStream;
import java.util.StringTokenizer;
import java.util.Vector;

public class HttpJsonDataConnector implements HttpSessionHandler,
		JSONListParser.JListParserHandler {
	public static final int TYPE_LIST = 0;
	public static final int TYPE_FILE = 1;
	public static final int TYPE_DB = 2;
	/**
	 * Handed to HttpSession.create; only METHOD_POST makes open and openPost set a request body.
	 */
	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;
	public static final int METHOD_DELETE = 2;
	boolean mUseTransaction = true;
	String mPathName = null;
	protected boolean mUseDB = true;
	protected int mMethod = METHOD_GET;
	/**
	 * Copied onto each new session in open and openPost, so it must be set before those calls.
	 */
	public String mCookie;
	static final int STATE_UNKNOWN = -1;
	static final int STATE_INITIAL = 0;
	static final int STATE_SENT_REQUEST = 1;
	static final int STATE_RECV_RESPONSE = 2;
	static final int STATE_STOPPING = 3;
	static final int STATE_STOPPED = 4;
	int mState = STATE_UNKNOWN;
	/**
	 * Assigned only by setJPathFilter, and only when mTableName is non-empty.
	 */
	protected DbManager mDbManager = null;
	protected JSONDataConnectorListener mHandler = null;
	protected HttpSession mHttpSession;
	/**
	 * Holds the parser from its creation in parseJSONData until doParse returns; close cancels it
	 * while it is set.
	 */
	JSONListParser mParser = null;
	public int retryCount = 0;
	/**
	 * Passed to setRootJPath by both parseJSONData and openFile.
	 */
	protected String mRootJPath = "";
	protected String[] mRootJPathNodeList = null;
	protected String mTableName = "";
	protected String mRequestURL = "";
	protected String mRequestContent = "";
	protected String mRequestContentType = "";
	protected String[] mColumnNames = null;
	/**
	 * Given to the parser as sub-filters in parseJSONData only; openFile does not apply them.
	 */
	protected String mNodeFilters[] = null;
	/**
	 * Column definitions used when setJPathFilter creates mTableName.
	 */
	protected ContentValues mColumns = new ContentValues();
	/**
	 * Nothing in this class clears it, so pairs from successive parses on one connector
	 * accumulate.
	 */
	protected Vector<NameValuePair> mJNodeList = new Vector<NameValuePair>();
	/**
	 * Replaced at each onStartItem; onElement adds to it and onEndItem hands it to updateRow.
	 */
	protected DbRow mDbRow = null;

	/**
	 * Does nothing for an empty table name; otherwise creates the table from mColumns. Both open
	 * methods call it before the session starts.
	 */
	protected void setJPathFilter() {
		if (TextUtils.isEmpty(mTableName))
			return;
		mDbManager = DbManager.getInstance();
		mDbManager.createTable(mTableName, mColumns);
	}

	protected void setNodeFilters(String filterList[]) {
		mNodeFilters = filterList;
	}

	protected void setJPathNodeList(String rootJPath, String[] rootJPathNodeList) {
		mRootJPath = rootJPath;
		mRootJPathNodeList = rootJPathNodeList;
	}

	public void setHttpMethod(int method) {
		mMethod = method;
	}

	/**
	 * Returns false for a null or empty URL before any session or handler is set; otherwise
	 * returns what HttpSession.open returns.
	 */
	public boolean open(JSONDataConnectorListener handler) {
		if (mRequestURL == null || mRequestURL.length() == 0)
			return false;
		NLogger.d("HTTP", "open " + mRequestURL);
		setJPathFilter();
		mHandler = handler;

		mHttpSession = new HttpSession(this);
		mHttpSession.create(mMethod);
		mHttpSession.mCookie = mCookie;

		if (mMethod == METHOD_POST) {
			// An explicit content type sends mRequestContent as the raw body; without one, form
			// fields are taken from the URL's query string.
			if (!TextUtils.isEmpty(mRequestContentType)) {
				mHttpSession.setRequestContent(mRequestContentType,
						mRequestContent);
			} else {
				// x-www-form-urlencoded
				HttpRequestParam param = mHttpSession.getRequestParam();
				// With no request-param object, no form fields are added.
				if (param != null) {
					// A '?' at position 0, or no '?', means no form parameters. Each pair split on
					// '&' is split at its first '=': "a=1&b=2" gives (a,1) and (b,2). The
					// full URL is still passed to open unchanged.
					int nIndex = mRequestURL.indexOf('?');
					if (nIndex > 0) {
						String paramString = mRequestURL.substring(nIndex + 1);
						StringTokenizer st = new StringTokenizer(paramString,
								"&");
						while (st.hasMoreTokens()) {
							String pair = st.nextToken();
							int eq = pair.indexOf('=');
							// A pair with no '=' such as "flag" becomes (flag, ""); names and
							// values are added without URL decoding.
							String strName = eq >= 0 ? pair.substring(0, eq) : pair;
							String strValue = eq >= 0 ? pair.substring(eq + 1) : "";
							param.add(strName, strValue);
						}
					}
				}
			}
		}
		return mHttpSession.open(mRequestURL);
	}

	/**
	 * Same as open except that a POST always sends mRequestContent with the fixed form content
	 * type, ignoring mRequestContentType and never reading the URL's query string.
	 */
	public boolean openPost(JSONDataConnectorListener handler) {
		if (mRequestURL == null || mRequestURL.length() == 0)
			return false;
		NLogger.d("HTTP", "open " + mRequestURL);
		setJPathFilter();
		mHandler = handler;

		mHttpSession = new HttpSession(this);
		mHttpSession.create(mMethod);
		mHttpSession.mCookie = mCookie;

		if (mMethod == METHOD_POST) {
			mHttpSession.setRequestContent("application/x-www-form-urlencoded",
					mRequestContent);
		}
		return mHttpSession.open(mRequestURL);
	}

	/**
	 * Builds a fresh parser on each call; the return value is always 0, and results arrive only
	 * through the parser callbacks.
	 */
	public int parseJSONData(String inputStream) {
		mParser = new JSONListParser(this);
		if (mNodeFilters != null)
			mParser.setSubFilterList(mNodeFilters);
		NLogger.d("HTTP", inputStream);
		mParser.setRootJPath(mRootJPath);
		mParser.doParse(inputStream);
		mParser = null;
		return 0;
	}

	/**
	 * Parses a local file through the same callbacks; returns false when the path is not a regular
	 * file or when opening or parsing throws, and true after a full parse. The listener is not
	 * notified.
	 */
	public boolean openFile(String pathName, JSONDataConnectorListener handler) {
		boolean ret = false;
		File file = new File(pathName);
		if (!file.isFile() || !file.exists())
			return ret;

		JSONListParser parser = new JSONListParser(this);
		parser.setRootJPath(mRootJPath);
		try {
			FileInputStream fin = new FileInputStream(file);
			try {
				parser.doParse(fin);
			} finally {
				// Closed in finally so a parse exception still releases the file.
				fin.close();
			}
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Hooks for subclasses; the base versions store nothing and return false.
	 */
	protected boolean updateNode(NameValuePair node) {
		return false;
	}

	protected boolean updateRow(DbRow dbRow, DbRow subRow) {
		return false;
	}

	/**
	 * Called after a successful parse, and only when a listener is set.
	 */
	public void onUpdateTable() {
	}

	public void setEventHandler(JSONDataConnectorListener handler) {
		mHandler = handler;
	}

	/**
	 * Nulls the session after closing it, so a second close skips it.
	 */
	public void close() {
		if (mHttpSession != null) {
			mHttpSession.close();
			mHttpSession = null;
		}
		if (mParser != null) {
			mParser.cancel();
		}
	}

	public Vector<NameValuePair> getJNodeList() {
		return mJNodeList;
	}

	public void fireOnResultSuccess() {
	}

	/**
	 * On 200 the message content is decoded with the platform default charset and parsed; an empty
	 * body produces no callback at all. Any other code reports RESULT_FAIURE.
	 */
	@Override
	public void onResult(int resultCode, Object param) {
		if (resultCode == 200) {
			HttpMessage aMessage = (HttpMessage) param;
			String data = new String(aMessage.getContent().getBytes());
			if (null != data && data.length() > 0) {
				parseJSONData(data);
				// Without a listener the body is still parsed, but onUpdateTable is skipped.
				if (mHandler != null) {
					onUpdateTable();
					mHandler.onResult(JSONDataConnectorListener.RESULT_SUCCESS, this);
				}
			}
		} else {
			if (mHandler != null) {
				mHandler.onResult(JSONDataConnectorListener.RESULT_FAIURE, this);
			}
		}
	}

	public void onJSONResult(int resultCode, Object param) {

	}

	@Override
	public void onElement(String jNodePath, String value, Object param,
			JSONListParser.FilterType type) {

		// Node-filter matches keep their full JSON path as the name.
		if (type == JSONListParser.FilterType.JNodeFilter) {
			NameValuePair node = new NameValuePair(jNodePath, value);
			mJNodeList.add(node);
		} else if (type == JSONListParser.FilterType.RootJPathFilter) {
			// Relies on onStartItem having created mDbRow for the current item.
			mDbRow.add(jNodePath, value);
		}
	}

	@Override
	public void onStartItem(String name, Object param, JSONListParser.FilterType type) {
		// Every item start, whatever its filter type, begins a new row and drops the previous one.
		mDbRow = new DbRow();
	}

	@Override
	public void onEndItem(String name, Object param, JSONListParser.FilterType type) {

		// Only root-path rows reach updateRow, always with a null sub-row.
		if (type == JSONListParser.FilterType.RootJPathFilter) {
			updateRow(mDbRow, null);
		}
	}

	@Override
	public void onProgress(int resultCode, Object param) {

	}

	@Override
	public void onStartParse() {

	}

	@Override
	public void onEndParse() {

	}

}
