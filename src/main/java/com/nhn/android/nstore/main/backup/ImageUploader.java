package com.nhn.android.nstore.main.backup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nhn.android.appstore.common.security.AppStoreMACManager;
import com.nhn.android.log.NLogger;
import com.nhn.android.network.FilePart;
import com.nhn.android.network.HttpClientMultipartSender;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends a whole backup list as one multipart upload to a URL that is transformed once in the
 * constructor. The HTTP response is parsed from JSON into a Message bundle and posted to the
 * optional result handler, and the raw response text is also returned to the caller. cancel aborts
 * the shared client, which was built with the cancel handler.
 */
public class ImageUploader {
	HttpClientMultipartSender client;
	private String encryptedUrl;
	private List<BackUpInfo> backupList;
	private Handler responseHandler;
	private static final String TAG = "appstore/ImageUploader";

	/**
	 * @param responseHandler - result
	 * @param cancelHandler - 요청 중지 요청을 받는 핸들러
	 */
	public ImageUploader(String url, List<BackUpInfo> backupList, Handler responseHandler, Handler cancelHandler) {
		super();
		this.encryptedUrl = AppStoreMACManager.getEncryptUrlByDefault(url);
		this.backupList = backupList;
		this.responseHandler = responseHandler;
		client = new HttpClientMultipartSender(cancelHandler);
	}

	/**
	 * Runs the request on the calling thread and returns only after the response arrives; the
	 * handler message is sent before the return.
	 */
	public String upload() {
		List<NameValuePair> post = BackUpApiParamGenerator.getPostData(backupList);
		List<FilePart> filePart = BackUpApiParamGenerator.getFileData(backupList);
		String response = client.upload(encryptedUrl, post, filePart);

		if (responseHandler != null) {
			responseHandler.sendMessage(getMessage(response));
		}

		return response;
	}

	private Message getMessage(String response) {
		Message msg;
		// Defaults used as they stand if the result object parses but its own keys are absent from
		// the message below.
		int result = 0;
		int backupSucceedCount = 0;
		String message = "";
		String failed = null;

		// A null response yields a bundle with only code -1, so backupSucceedCount, message and
		// backupFailedPackageNames are absent.
		if (response == null) {
			msg = getErrorMessage();
		} else {
			try {
				// Expected shape:
				// {"code":..,"message":..,"result":{"backupSucceedCount":..,"backupFailedPackageNames":..}};
				// a missing key throws and lands in the catch block.
				JSONObject resultJson = new JSONObject(response);
				result = resultJson.getInt("code");
				message = resultJson.getString("message");
				JSONObject resultJsonData = resultJson.getJSONObject("result");
				if (resultJsonData != null) {
					backupSucceedCount = resultJsonData.getInt("backupSucceedCount");
					failed = resultJsonData.getString("backupFailedPackageNames");
				}
			} catch (Exception e) {
				// Any parse failure is reported like a null response code (-1) but with an empty
				// message and failed list, and a zero succeed count.
				e.printStackTrace();
				result = -1;
				backupSucceedCount = 0;
				message = "";
				failed = "";
			}
			msg = new Message();
			Bundle bu = new Bundle();
			bu.putInt("code", result);
			bu.putInt("backupSucceedCount", backupSucceedCount);
			bu.putCharSequence("message", message);
			bu.putCharSequence("backupFailedPackageNames", failed);
			msg.setData(bu);
		}

		return msg;
	}

	private Message getErrorMessage() {
		Bundle bu = new Bundle();
		bu.putInt("code", -1);
		Message msg = new Message();
		msg.setData(bu);
		return msg;
	}

	/**
	 * Aborts the in-flight request on the shared client; upload then returns whatever the client
	 * gives after the abort.
	 */
	public void cancel() {
		if (client != null) {
			NLogger.i(TAG, "전송 취소");
			client.abort();
		}
	}
}
