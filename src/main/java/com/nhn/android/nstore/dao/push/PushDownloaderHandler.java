/*
 * Callbacks for push image downloads: a result code per item, and new-item notices.
 */
package com.nhn.android.nstore.dao.push;

public interface PushDownloaderHandler {

	void onResult(int code, PushImageDownloader.ListDownloadItem item);
	
	void onNewItem(PushImageDownloader.ListDownloadItem item);
	
}
