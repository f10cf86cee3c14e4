/*
 * Measures how long each app screen takes to finish loading and reports it as a beacon GET
 * request. setCurPage stamps a start time and arms a 2000 ms startup timer. The will/did load
 * calls count outstanding requests per key in mPageData. When the count reaches zero,
 * didLoadPageData stamps an end time and posts addBeacon 500 ms later. addBeacon queues a t/u/r
 * query string in mSPLogs. logBeacon sends the head of the queue through SPLogTask, and
 * onPostExecute removes it and schedules the next one, so only one request is in flight at a time.
 * Timers and callbacks all go through mHandler.
 */
package com.nhn.android.nstore.stats;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.shared.StorePreferenceManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SPLogManager {
	private static final String TAG = "appstore/SPLogManager";
	private static final String SP_LOG_HOST = AppstoreAppConfig.getInstance().getValue("splog", "sp.naver.com");
	private static final String SP_LOG_VERSION = "t1";
	private final static int PAGE_DATA_MAX_COUNT = 50;
	private final static int LOADED_PAGE_TIMEOUT = 500;
	private final static int START_PAGE_TIMEOUT = 2000;
	private final static String SP_LOG_PAGE_URL = "client://appstore.android/";

	/**
	 * Created lazily on the first getInstance call. Its Handler binds to the Looper of that
	 * calling thread, so the first call must come from a thread that has one.
	 */
	private static volatile SPLogManager sInstance = null;

	/**
	 * Queue of query strings waiting to be sent. The head stays in place while its request runs
	 * and is removed in onPostExecute.
	 */
	private final ArrayList<String> mSPLogs = new ArrayList<String>();
	/**
	 * Maps a request key to the number of loads started under it and not yet finished; a page
	 * counts as loaded when this is empty.
	 */
	private final SparseIntArray mPageData = new SparseIntArray();

	private String mUserAgent;
	private String mCookie;
	private long mTimeStampStart;
	private long mTimeStampEnd;
	private String mPrevPage;
	private String mCurPage;
	private String mPrevUrl;
	private String mCurUrl;
	private SPLogTask mLogTask;
	private Handler mHandler;
	private boolean mSPLogDisabled;
	private boolean mStartTimer;

	private final Runnable sendBeacon = new Runnable() {
		@Override
		public void run() {
			logBeacon();
		}
	};
	/**
	 * Runs 500 ms after the last outstanding load finishes. It turns the measured interval into
	 * one queued beacon and then resets the page state. For example, start 1000 and end 1850 give
	 * t=850, and tag Home gives u=client%3A%2F%2Fappstore.android%2FHome.
	 */
	private final Runnable addBeacon = new Runnable() {
		@Override
		public void run() {
			if (mTimeStampStart > 0 && mTimeStampEnd > 0 && mCurPage != null) {
				int timeElapsed = (int) (mTimeStampEnd - mTimeStampStart);
				NLogger.d(TAG, "addBeacon: timeElapsed=" + timeElapsed + ", curPage=" + mCurPage + ", prevPage="
						+ mPrevPage);
				String curPage = getURLStringForPage(mCurPage);
				curPage = getEncodedUrl(curPage);
				String prevPage = mPrevPage != null ? getURLStringForPage(mPrevPage) : "";
				prevPage = getEncodedUrl(prevPage);
				String strParams = getStringForParams(timeElapsed, curPage, prevPage);
				mSPLogs.add(strParams);

				logBeacon();

				NLogger.i(TAG, "clear data by addBeacon");
				clearPageData();
				// Clearing the previous page lets setPrevPage accept a new one for the next
				// screen.
				mPrevPage = null;
			} else {
				NLogger.d(TAG, "return addBeacon: timeElapsed=" + mTimeStampStart + ", mTimeStampEnd=" + mTimeStampEnd
						+ ", mCurPage=" + mCurPage);
			}
		}
	};

	/**
	 * Fires when no load event has arrived within 2000 ms of setCurPage. Clearing the timestamps
	 * makes isPageStarted false, so later load events for this page are ignored and no beacon is
	 * sent.
	 */
	private final Runnable startTimeoutHandler = new Runnable() {
		@Override
		public void run() {
			if (mStartTimer) {
				NLogger.d(TAG, "startTimeoutHandler");
				mStartTimer = false;
				clearPageData();
			}
		}
	};

	private SPLogManager() {
		mUserAgent = null;
		mCookie = null;
		mTimeStampStart = 0;
		mTimeStampEnd = 0;
		mPrevPage = null;
		mCurPage = null;
		mLogTask = null;
		mHandler = new Handler();
		mSPLogDisabled = false;
	}

	public static SPLogManager getInstance() {
		if (sInstance == null) {
			sInstance = new SPLogManager();
		}

		return sInstance;
	}

	public void setSPLogDisabled(boolean disabled) {
		mSPLogDisabled = disabled;
	}

	public void setUserAgent(String userAgent) {
		mUserAgent = userAgent;
	}

	/**
	 * A value that already holds NNB= is stored unchanged; otherwise it is wrapped, so abc becomes
	 * NNB=abc;. A null argument throws NullPointerException.
	 */
	public void setBCookie(String nnbCookie) {
		checkNotNull(nnbCookie);

		if (nnbCookie.contains("NNB=")) {
			mCookie = new String(nnbCookie);
		} else {
			mCookie = "NNB=" + nnbCookie + ";";
		}
	}

	public void setPrevPage(Class<?> clazz) {
	}

	/**
	 * Only fills an empty previous page. Once set, it is kept until addBeacon clears it after
	 * sending.
	 */
	private void setPrevPage(String logTag, String url) {
		if (mSPLogDisabled) {
			return;
		}

		if (TextUtils.isEmpty(logTag)) {
			NLogger.d(TAG, "curPage is null, not set prevPage");
		} else if (!TextUtils.isEmpty(mPrevPage)) {
			NLogger.d(TAG, "prevPage not empty: " + mPrevPage);
		} else {
			mPrevPage = logTag;
			mPrevUrl = url;

			NLogger.d(TAG, "setPrevPage: " + mPrevPage);
		}
	}

	public void setCurPage(Class<?> clazz) {
	}

	/**
	 * With needPrevPage, the page being left becomes the referrer before the new page replaces it.
	 */
	public void setCurPage(String logTag, boolean needPrevPage, String url) {
		if (needPrevPage) {
			setPrevPage(mCurPage, mCurUrl);
		}

		setCurPage(logTag, url);
	}

	private void setCurPage(String logTag, String url) {
		if (mSPLogDisabled) {
			return;
		}

		if (TextUtils.isEmpty(logTag)) {
			NLogger.d(TAG, "curPage not empty: " + logTag);
		} else if (isPageStarted() && !mStartTimer && mCurPage.equals(logTag)) {
			NLogger.d(TAG, "mCurPage: curPage" + mCurPage + " : " + logTag);
		} else {
			// Any other tag restarts the measurement and drops counts left from the previous page.
			clearPageData();
			mTimeStampStart = Calendar.getInstance().getTime().getTime();
			mCurPage = logTag;
			mCurUrl = url;
			startStartupTimer();

			NLogger.d(TAG, "setCurPage: " + mCurPage + ", curUrl = " + mCurUrl);
		}
	}

	/**
	 * Resets all outstanding counts before a fresh load sequence.
	 */
	public void willLoadData() {
		if (checkPageStarted()) {
			mPageData.clear();
		}
	}

	public void didLoadData(Context context, String url) {
		if (checkPageStarted()) {
			// User agent and cookie are filled lazily here. requestWithParams requires a user
			// agent.
			if (mUserAgent == null) {
				setUserAgent(Lcs.getUserAgentAppsData(context));
			}

			if (mCookie == null) {
				mCookie = StorePreferenceManager.getStringValue("keyLCSBCookieData", null);
			}

			NLogger.d(TAG, "didLoadData, url = " + url);
			didLoadPageData();
		}
	}

	/**
	 * Zero is rejected as a request id, so it can never become a key.
	 */
	public void willLoadDataWith(int requestId) {
		if (requestId == 0) {
			return;
		}

		if (checkPageStarted()) {
			NLogger.d(TAG, "willLoadDataWith: key=" + requestId);
			addLoadingDataWithKey(requestId);
		}
	}

	public void willLoadDataWith(String url) {
		checkNotNull(url);

		if (checkPageStarted()) {
			NLogger.d(TAG, "willLoadDataWith: url=" + url);
			// The URL's hash is the key, so the matching did or cancel call must pass the same
			// string to reach the same count.
			int key = url.hashCode();
			addLoadingDataWithKey(key);
		}
	}

	public void didLoadDataWith(int requestId) {
		if (requestId == 0) {
			return;
		}

		if (checkPageStarted()) {
			NLogger.d(TAG, "didLoadDataWith: key=" + requestId);
			removeLoadingDataWithKey(requestId);
		}
	}

	public void didLoadDataWith(String url) {
		checkNotNull(url);

		if (checkPageStarted()) {
			NLogger.d(TAG, "didLoadDataWith: url=" + url);
			int key = url.hashCode();
			removeLoadingDataWithKey(key);
		}
	}

	public void willCancelDataWith(int requestId) {
		if (requestId == 0) {
			return;
		}

		if (checkPageStarted()) {
			NLogger.d(TAG, "willCancelDataWith: key=" + requestId);
			cancelLoadingDataWithKey(requestId);
		}
	}

	public void willCancelDataWith(String url) {
		checkNotNull(url);

		if (checkPageStarted()) {
			NLogger.d(TAG, "willCancelDataWith: url=" + url);
			int key = url.hashCode();
			cancelLoadingDataWithKey(key);
		}
	}

	public void willCancelAllData() {
		if (checkPageStarted()) {
			NLogger.d(TAG, "willCancelAllData");
			mPageData.clear();
		}
	}

	private void addLoadingDataWithKey(int requestId) {
		// Once more than 50 keys are tracked, all of them are discarded before the new one is
		// added.
		if (mPageData.size() > PAGE_DATA_MAX_COUNT) {
			mPageData.clear();
		}

		Integer key = requestId;
		Integer value = null;
		// SparseIntArray.get() returns 0 for a missing key, so check presence explicitly
		if (mPageData.size() > 0 && mPageData.indexOfKey(key) >= 0) {
			value = mPageData.get(key);
		}

		// Each start for a key adds one to its count, and each finish takes one away.
		if (value == null) {
			value = 1;
		} else {
			value = value + 1;
		}
		mPageData.put(key, value);
	}

	/**
	 * An unknown key is ignored. When the last pending load for a key finishes, the key is removed
	 * and completion is checked. For example, counts 2 → 1 → removed, then didLoadPageData runs.
	 */
	private void removeLoadingDataWithKey(int requestId) {
		Integer key = requestId;
		Integer value = mPageData.indexOfKey(key) >= 0 ? mPageData.get(key) : null;

		if (value != null) {
			int temp = value.intValue();
			if (temp > 1) {
				value = temp - 1;
				mPageData.put(key, value);
			} else {
				mPageData.delete(key);
				didLoadPageData();
			}
		}
	}

	/**
	 * Drops the key at once, whatever its count, and never calls didLoadPageData, so a cancel by
	 * itself does not end the page measurement.
	 */
	private void cancelLoadingDataWithKey(int requestId) {
		Integer key = requestId;
		Integer value = mPageData.get(key);
		if (value != null) {
			mPageData.delete(key);
		}
	}

	public void checkNotNull(Object reference) {
		if (reference == null) {
			throw new NullPointerException();
		}
	}

	/**
	 * Any load event on a started page stops the startup timer, so the 2000 ms limit applies only
	 * to the first event.
	 */
	private boolean checkPageStarted() {
		if (!isPageStarted()) {
			return false;
		} else {
			stopStartTimer();
			return true;
		}
	}

	private String getURLStringWithParams(String strParams) {
		return "http://" + SP_LOG_HOST + "/sp" + "?v=" + SP_LOG_VERSION + "&" + strParams;
	}

	/**
	 * Throws NullPointerException when no user agent has been set, before any task is created.
	 */
	private void requestWithParams(String strParams) {
		String requestUrl = getURLStringWithParams(strParams);
		checkNotNull(mUserAgent);
		mLogTask = new SPLogTask();
		mLogTask.execute(requestUrl);

		NLogger.d(TAG, "requestWithParams: " + requestUrl);
	}

	/**
	 * A non-null mLogTask means a request is still running. The queue then waits and onPostExecute
	 * resumes it.
	 */
	private void logBeacon() {
		if (mLogTask != null) {
			return;
		}

		if (mSPLogs.size() > 0) {
			requestWithParams(mSPLogs.get(0));
		}
	}

	private class SPLogTask extends AsyncTask<String, Integer, Long> {
		private static final int CONNECTION_TIMEOUT = 4000;
		private static final int SOCKET_TIMEOUT = 4000;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Returns 1 on a 200 or 204 response and -1 on any other status or on a protocol or I/O
		 * error. The connection manager is shut down either way.
		 */
		@Override
		protected Long doInBackground(String... params) {
			long result = 1L;
			DefaultHttpClient httpClient = null;
			try {
				String requestUrl = params[0];
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
				httpClient = new DefaultHttpClient(httpParams);
				HttpRequestBase method = new HttpGet(requestUrl);

				// mUserAgent and mCookie are read on the background thread.
				method.setHeader("User-Agent", mUserAgent);
				if (mCookie != null) {
					method.setHeader("Cookie", mCookie);
				}

				NLogger.d(TAG, "HTTP Headers for requestURL: " + method.getURI());
				Header[] headers = method.getAllHeaders();
				for (Header header : headers) {
					NLogger.d(TAG, header.getName() + "=" + header.getValue());
				}

				HttpResponse response = httpClient.execute(method);

				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != 200 && statusCode != 204)// HTTP NO CONTENT is
															// OK
				{
					NLogger.e(TAG, (String.format("http error : %d", statusCode)));
					result = -1L;
				}
			} catch (ClientProtocolException e) {
				NLogger.e(TAG, "ClientProtocolException: " + e.getMessage());
				result = -1L;
			} catch (IOException e) {
				NLogger.e(TAG, "IOException: " + e.getMessage());
				result = -1L;
			} finally {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Runs on the main thread. The head entry is removed whatever the result was, so failed
		 * beacons are not retried. The next one is posted rather than sent inline.
		 */
		@Override
		protected void onPostExecute(Long result) {
			NLogger.d(TAG, "onPostExecute: result=" + result);
			mLogTask = null;
			if (mSPLogs.size() > 0) {
				mSPLogs.remove(0);
				if (mSPLogs.size() > 0) {
					mHandler.postDelayed(sendBeacon, 0);
				}
			}
		}
	}

	/**
	 * A null URL, or a failed encoding, yields an empty string, so the parameter is sent empty.
	 */
	private String getEncodedUrl(String url) {
		String encodedUrl = "";
		if (url == null) {
			return encodedUrl;
		}

		try {
			encodedUrl = URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			encodedUrl = "";
		}
		return encodedUrl;
	}

	private String getURLStringForPage(String logTag) {
		return SP_LOG_PAGE_URL + logTag;
	}

	private String getStringForParams(int timeElapsed, String curPage, String prevPage) {
		return "t=" + timeElapsed + "&u=" + curPage + "&r=" + prevPage;
	}

	/**
	 * Each completion while nothing is pending re-stamps the end time and restarts the 500 ms
	 * delay. Only the last one within that window produces the beacon.
	 */
	private void didLoadPageData() {
		if (mPageData.size() == 0 && isPageStarted()) {
			mTimeStampEnd = Calendar.getInstance().getTime().getTime();
			mHandler.removeCallbacks(addBeacon);
			mHandler.postDelayed(addBeacon, LOADED_PAGE_TIMEOUT);
		}
	}

	private boolean isPageStarted() {
		if (mTimeStampStart <= 0 || mCurPage == null) {
			NLogger.i(TAG, "page not started, startTime = " + mTimeStampStart + ", curPage = " + mCurPage);
			return false;
		}

		return true;
	}

	/**
	 * Zeroing the start time is what marks the page as not started.
	 */
	private void clearPageData() {
		stopStartTimer();
		mTimeStampStart = 0;
		mTimeStampEnd = 0;
		mPageData.clear();
	}

	/**
	 * Any earlier timer is cancelled first, so only one startup timeout is ever pending.
	 */
	private void startStartupTimer() {
		stopStartTimer();
		mStartTimer = true;
		mHandler.postDelayed(startTimeoutHandler, START_PAGE_TIMEOUT);
	}

	private void stopStartTimer() {
		if (mStartTimer) {
			mStartTimer = false;
			mHandler.removeCallbacks(startTimeoutHandler);
		}
	}

	/**
	 * Builds the full URL straight from the given times and starts a task without using the
	 * mSPLogs queue. It then records curPage as the next referrer.
	 */
	private synchronized void sendSpLog(long startTime, long endTime, String url, String curPage) {
		if (startTime > 0 && endTime > 0 && curPage != null) {
			int timeElapsed = (int) (endTime - startTime);
			NLogger.d(TAG, "sendSpLog: url = " + url + ", timeElapsed=" + timeElapsed + ", startTime = " + startTime
					+ ", endTime = " + endTime + ", curPage=" + curPage + ", prevPage=" + mPrevPage);
			String encodedCurPage = getURLStringForPage(curPage);
			encodedCurPage = getEncodedUrl(encodedCurPage);
			String encodedPrevPage = mPrevPage != null ? getURLStringForPage(mPrevPage) : "";
			encodedPrevPage = getEncodedUrl(encodedPrevPage);
			String strParams = getStringForParams(timeElapsed, encodedCurPage, encodedPrevPage);
			String spLoggingUrl = getURLStringWithParams(strParams);

			mLogTask = new SPLogTask();
			mLogTask.execute(spLoggingUrl);

			mPrevPage = curPage;
		}
	}
}
