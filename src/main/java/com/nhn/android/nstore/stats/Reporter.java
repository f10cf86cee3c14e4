/*
 * Static entry points for reporting. sendLCS runs a fresh Lcs per call, sendUrlInput sends a query
 * built on URL_INPUT_URL through a new ReportConnection, and sendNCLK records tags in a static
 * list.
 */
package com.nhn.android.nstore.stats;

import android.content.Context;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class Reporter {
	final static int TYPE_NCLICKS = 0;
	static Reporter mInstance = null;

	public static final String URL_INPUT_URL = "http://ec.naver.com/ec";

	static ReportManager mReportManager = null;
	static List<String> mNClicksList = new LinkedList<String>();

	public static Reporter getInstance() {
		if (mInstance == null)
			mInstance = new Reporter();
		return mInstance;
	}

	public static void init() {

	}

	public static void finish() {

	}

	public static void sendLCS(Context context, int duration) {
		Lcs lcsReport = new Lcs();
		lcsReport.sendLCS(context, duration);
	}

	public static void sendNCLK(String tag) {
		// Each tag is stored with a leading '?', so "abc" becomes "?abc".
		mNClicksList.add("?"+tag);
		checkSender();
	}

	public static void checkSender() {

	}

	public static void sendUrlInput(String ek, String url) {
		ReportConnection ecReporter = new ReportConnection();
		// ek is inserted as given, while url is form-encoded, so "a b" becomes "a+b". Each %% in
		// the pattern yields a single % in the output.
		String requestURL = String.format("%s?ek=%s&ev=%s&u=client%%3A%%2F%%2Fnaver.android", URL_INPUT_URL,ek,URLEncoder.encode(url));
		ecReporter.sendReport(requestURL);
	}

	class ReportRecord {
		int mType;
		String mUrl;
	}

	class ReportManager implements Runnable {
		Queue<ReportRecord> mReportRecords = new LinkedList<ReportRecord>();
		long mTimeout = 0;

		public void start() {

		}

		public void stop() {

		}

		public void run() {
			// Drains the queue, then sleeps 500 ms per pass while records remain or mTimeout is
			// positive.
			while (mReportRecords.size() > 0 || mTimeout > 0) {
				while (mReportRecords.size() > 0) {
					ReportRecord record = mReportRecords.poll();
					if (record == null)
						continue;

					if (record.mType == TYPE_NCLICKS) {

						continue;
					}
				}

				try {
					Thread.sleep(500);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public static final int START_PAGE_LOADING 	= 0;
	public static final int END_PAGE_LOADING 	= 1;
}
