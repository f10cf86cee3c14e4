/*
 * Ties a progress bar, a size label and a clickable button (which may be the same view as the bar)
 * to one download, as a progress observer of the download manager. On each refreshProgress call,
 * the button works out the current progress from the manager and the bar receives that number as
 * its button state. The label then shows the downloaded size over the total size, both derived
 * from the string given to setFileSize. App id, completion and button state go to both views,
 * while listeners and the tag go only to the button.
 */
package com.nhn.android.widget;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.nhn.android.download.AbstractDownloadItemManager;
import com.nhn.android.download.DownloadFileUtils;
import com.nhn.android.download.DownloadItemManagerInterface;
import com.nhn.android.nstore.AppContextHolder;

public class ProgressGroup implements AbstractDownloadItemManager.ProgressChangeObserver {

	private static final String TAG = "appstore/"
			+ ProgressGroup.class.getSimpleName();


	/**
	 * Gets the numeric progress as its button state on every refresh, and is the only view
	 * getAppId reads the id from.
	 */
	private ProgressButton mProgressBar;
	private TextView mFileSizeView;

	private String mFileSize;

	/**
	 * Computes progress and receives the listeners and tag. It is the same object as mProgressBar
	 * after the two-argument constructor, so calls forwarded to both views reach that one view
	 * twice.
	 */
	private ProgressButton mProgressButton;

	/**
	 * Without a separate button, the bar also serves as the button.
	 */
	public ProgressGroup(ProgressButton progressBar, TextView fileSize) {
		mProgressBar = progressBar;
		mFileSizeView = fileSize;
		mProgressButton = progressBar;
	}

	public ProgressGroup(ProgressButton progressBar, TextView fileSize, ProgressButton progressButton) {
		mProgressBar = progressBar;
		mFileSizeView = fileSize;
		mProgressButton = progressButton;
	}

	public void setFileSize(String fileSize) {
		this.mFileSize = fileSize;
	}

	@Override
	public int refreshProgress(DownloadItemManagerInterface manager) {
		int progress = mProgressButton.refreshProgress(manager);
		mProgressBar.setButtonState(progress);

		mFileSizeView.setText(String.format("%s / %s",
				getDownloadedSize(progress), DownloadFileUtils.getFormattedFileSize(mFileSize, AppContextHolder.get())));
		return progress;

	}

	/**
	 * A negative progress is shown as the whole file. The product is taken in long and divided by
	 * 100 as an integer before it is widened, so it truncates: progress 37 and size 2000 give
	 * 74000 / 100 = 740. If mFileSize is null or not a number, the parse throws and the
	 * unformatted "0" is returned.
	 */
	private String getDownloadedSize(int progress) {
		String s = "0";
		try {
			if (progress < 0) {
				progress = 100;
			}
			long ts = Long.parseLong(mFileSize);
			double downloadedSize = progress * ts / 100;
			s = DownloadFileUtils.getFormattedFileSize((long) downloadedSize, AppContextHolder.get());
		} catch (Exception e) {
		}
		return s;

	}

	@Override
	public void setDownloadComplete(String appId) {
		mProgressBar.setDownloadComplete(appId);
		mProgressButton.setDownloadComplete(appId);

	}

	@Override
	public String getAppId() {
		return mProgressBar != null ? mProgressBar.mAppKey : null;
	}

	/**
	 * Sets the id on both views so that getAppId, which reads only the bar, agrees with the
	 * button.
	 */
	public void setAppId(String appId) {
		mProgressBar.mAppKey = appId;
		mProgressButton.mAppKey = appId;
	}

	public void setOnTouchListener(View.OnTouchListener listener) {
		mProgressButton.setOnTouchListener(listener);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mProgressButton.setOnClickListener(listener);
	}

	public void setButtonState(int state) {
		mProgressButton.setButtonState(state);
		mProgressBar.setButtonState(state);
	}

	public void setTag(Handler mRefreshObserver) {
		mProgressButton.setTag(mRefreshObserver);

	}

}
