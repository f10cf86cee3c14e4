/*
 * Downloads one URL to a local file on its own thread and reports the outcome to an Android
 * Handler. start spawns a thread that executes run. run opens the connection with 15-second
 * connect and read timeouts and copies the response into the file in 1 KB chunks while mRunning
 * stays true. At end of stream it sends RESULT_SUCCESS with the file path. An IOException sends
 * RESULT_FAILURE instead, while stop clears mRunning and interrupts the thread, ending the loop
 * without sending any message.
 */
package com.nhn.android.network;

import android.os.Handler;

import com.nhn.android.log.NLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class HttpFileDownload implements Runnable {

	private static final String TAG = "appstore/HttpFileDownload";
	/**
	 * Used as Message.what; the values look like HTTP codes but carry no server status.
	 */
	public static final int RESULT_SUCCESS = 200;
	public static final int RESULT_FAILURE = 400;

	String mUrl;
	/**
	 * Kept when the constructor receives a null or empty path.
	 */
	public String mPathName = "/sdcard/albumimage.jpg";
	/**
	 * Volatile so that the false written by stop on another thread is seen by the copy loop.
	 */
	volatile boolean mRunning = false;
	Handler mHandler = null;
	Thread mThread = null;

	public HttpFileDownload(String url, String pathName, Handler handler) {
		mUrl = url;
		mHandler = handler;

		if (pathName != null && pathName.length() > 0) {
			mPathName = pathName;
		}
	}

	/**
	 * For "dir/photo.jpg?v=2" the text after the last slash is "photo.jpg?v=2", cut at '?' to
	 * "photo.jpg"; with no slash the whole string is used.
	 */
	public static String getFileNameFromURL(String itemURL) {
		int start = itemURL.lastIndexOf('/');
		String filename = itemURL.substring(start + 1);
		filename = filename.trim();
		
		// remove query string
		int p = filename.indexOf('?');
		// Only p > 0 cuts, so a name that begins with '?' is kept whole.
		if (p > 0) {
			filename = filename.substring(0, p);
		}

		return filename;
	}

	public boolean start() {
		// Each call starts a new thread, and true is returned whatever happens later.
		mThread = new Thread(this);
		mThread.start();
		return true;
	}

	public void stop() {
		mRunning = false;
		if (mThread != null)
			mThread.interrupt();
	}

	@Override
	public void run() {
		URL request;
		InputStream input = null;
		FileOutputStream fs = null;
		
		try {
			request = new URL(mUrl);
			URLConnection connection = request.openConnection();
			
			/**
			 * 이 부분에서 download가 받을 위치를 지정한다.
			 */
			File f = new File(mPathName);

			// The file is created or truncated before connecting, so a failed download can leave
			// an empty or partial file.
			fs = new FileOutputStream(f);

			byte[] buffer = new byte[1024];
			int length = 0;
			
			// http request and reply
			if (connection != null) {
				connection.setConnectTimeout(15 * 1000);
				connection.setReadTimeout(15 * 1000); // timeout
				input = connection.getInputStream();

				// Set only once the stream is open.
				mRunning = true;
				while (mRunning) {
					length = input.read(buffer); // number of bytes read
					if (length > 0) {
						fs.write(buffer, 0, length); // save to file
					} else if (length == -1) {
						if (mHandler != null) {
							mHandler.sendMessage(mHandler.obtainMessage(RESULT_SUCCESS, mPathName));
						}

						mRunning = false;
						break;
					}else{
						NLogger.e(TAG,"HttpFileDownload에서 예측하지 못한 오류가 발생하였습니다. length : " + length);
					}
				}
			}
		} catch (IOException e) {
			mRunning = false;
			e.printStackTrace();
			if (mHandler != null){
				mHandler.sendMessage(mHandler.obtainMessage(RESULT_FAILURE,
						null));
			}

		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (fs != null) {
					fs.close();
				}
			} catch (IOException ioe) {
				NLogger.e(TAG, "stream을 닫는 도중 오류가 발생하였습니다.", ioe);
			}
		}
	}

}
