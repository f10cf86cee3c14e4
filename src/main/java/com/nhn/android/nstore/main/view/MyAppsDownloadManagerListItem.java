/*
 * A list row for the download manager screen that shows an app's title, icon and size, together
 * with an action button and a progress bar. initUI inflates the row layout and builds a
 * ProgressGroup over the progress bar, the downloading-size text and the action button. Later
 * calls such as setProgressState, setProgressProductId and setProgressRefreshState act on all
 * three through that group. setContents fills in the text and picks either the plain size label or
 * the progress area, based on the package's install status. The listener and tag setters route
 * clicks back to the owner.
 */
package com.nhn.android.nstore.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.download.DownloadFileUtils;
import com.nhn.android.download.DownloadItemManagerInterface;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.main.MyAppsDownloadActivity;
import com.nhn.android.nstore.main.MyAppsUpdateActivity;
import com.nhn.android.thumbnail.SimpeThumbnailDownloader;
import com.nhn.android.widget.ProgressButton;
import com.nhn.android.widget.ProgressGroup;

public class MyAppsDownloadManagerListItem extends LinearLayout {
	View mMainView = null;
	View mContentLayout = null;
	private ProgressButton mProgress = null;
	private TextView mTitle = null;
	private ImageView mThumnail = null;
	private View mDeleteButton = null;
	private TextView mSize = null;
	private ProgressGroup progressGroup; 
	
	private View mProgressArea;
	private TextView mProgressSize;
	private ProgressButton mProgressBar;

	public MyAppsDownloadManagerListItem(Context context) {
		super(context);
		initUI(context);
	}

	public MyAppsDownloadManagerListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	public MyAppsDownloadManagerListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	/**
	 * Called from every constructor. Inflating with this as root attaches the layout's views
	 * directly to this row, and every findViewById lookup below depends on that layout containing
	 * these ids.
	 */
	public void initUI(Context context) {
		mMainView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.appstore_download_manager_listitem, this);

		mContentLayout = mMainView.findViewById(R.id.download_manager_item);
		mProgress = (ProgressButton) mMainView.findViewById(R.id.download_manager_progress);
		mTitle = (TextView) mMainView.findViewById(R.id.download_manager_title);
		mThumnail = (ImageView) mMainView.findViewById(R.id.download_manager_thumnail);
		mSize = (TextView) mMainView.findViewById(R.id.download_manager_size);
		mProgressArea = mMainView.findViewById(R.id.download_manager_downloading_info_area);
		mProgressSize = (TextView) mMainView.findViewById(R.id.download_manager_downloading_size);
		mProgressBar = (ProgressButton) mMainView.findViewById(R.id.download_manager_downloading_progress);
		mDeleteButton = mMainView.findViewById(R.id.download_manager_deletebutton);
		
		// The group is built before the button resources below are configured, and both buttons
		// are configured with the same ProgressButton state constants.
		progressGroup = new ProgressGroup(mProgressBar, mProgressSize,mProgress);
		
		// Each state of the visible action button gets its own background, Korean label and text
		// colour; the two downloading states also take a second drawable.
		mProgress.setButtonStateRes(ProgressButton.PROGRESS_INSTALL, R.drawable.btn_blue,"설치", -1);
		mProgress.setButtonStateRes(ProgressButton.PROGRESS_WAIT, R.drawable.btn_gray,"취소", -1);
		mProgress.setButtonStateRes(ProgressButton.PROGRESS_INSTALLING, R.drawable.btn_gray,"설치중", -1);
		mProgress.setButtonStateRes(ProgressButton.PROGRESS_RUN, R.drawable.btn_white, "실행", Color.BLACK);
		mProgress.setButtonStateRes(ProgressButton.PROGRESS_DISABLE, R.drawable.btn_white_disable,"판매중지", 0xffa3a3a3);
		mProgress.setDownloadingRes(ProgressButton.DOWNLOADING, R.drawable.btn_gray, R.drawable.btn_gray,"중지", -1);
		mProgress.setDownloadingRes(ProgressButton.DOWNLOAD_PAUSED, R.drawable.btn_gray, R.drawable.btn_gray,"이어받기", -1);
		
		
		// The progress bar uses the same states but with empty labels, and its downloading states
		// use the green drawable as their second resource, unlike the action button.
		mProgressBar.setButtonStateRes(ProgressButton.PROGRESS_INSTALL, R.drawable.btn_blue,"", -1);
		mProgressBar.setButtonStateRes(ProgressButton.PROGRESS_WAIT, R.drawable.btn_gray,"", -1);
		mProgressBar.setButtonStateRes(ProgressButton.PROGRESS_INSTALLING, R.drawable.btn_gray,"", -1);
		mProgressBar.setButtonStateRes(ProgressButton.PROGRESS_RUN, R.drawable.btn_white,"", Color.BLACK);
		mProgressBar.setButtonStateRes(ProgressButton.PROGRESS_DISABLE, R.drawable.btn_white_disable,"", 0xffa3a3a3);
		mProgressBar.setDownloadingRes(ProgressButton.DOWNLOADING, R.drawable.btn_gray, R.drawable.btn_green,"", -1);
		mProgressBar.setDownloadingRes(ProgressButton.DOWNLOAD_PAUSED, R.drawable.btn_gray, R.drawable.btn_green,"", -1);
	}

	public void setContents(String title, String size, String thumnailPath, String appId) {
		mTitle.setText(title);
		// This tag, and the tag set on the delete button in setProgressProductId, carry the app id
		// on views that share one click listener.
		mContentLayout.setTag(appId);
		this.progressGroup.setFileSize(size);
		
		// Install status codes 10 and 5 show the live progress area and hide the static size
		// label; any other status shows the size formatted by DownloadFileUtils.
		int nowState = StorePackageManager.getInstance().getPkgInstallStatus(appId);
		if(nowState == 10  || nowState == 5){
			this.mProgressArea.setVisibility(View.VISIBLE);
			this.mSize.setVisibility(View.GONE);
		} else {
			this.mProgressArea.setVisibility(View.GONE);
			this.mSize.setVisibility(View.VISIBLE);
			this.mSize.setText(DownloadFileUtils.getFormattedFileSize(size,getContext()));
		}
	}

	public void setProgressState(int state) {
		this.progressGroup.setButtonState(state);
	}

	/**
	 * A single listener receives clicks from the progress group, the content area and the delete
	 * button, so it has to tell them apart by the view or its tag.
	 */
	public void setProgressOnClickListener(OnClickListener listener) {
		this.progressGroup.setOnClickListener(listener);
		mContentLayout.setOnClickListener(listener);
		mDeleteButton.setOnClickListener(listener);
	}
	
	public void setProgressOnTouchListener(OnTouchListener listener) {
		this.progressGroup.setOnTouchListener(listener);
	}

	public void setProgressProductId(String appId) {
		this.progressGroup.setAppId(appId);
		mDeleteButton.setTag(appId);
	}

	/**
	 * Returns the button state the group computes from the download manager, or -1 if any step
	 * throws. The action button gets a minimum width of 45 in the run state and 67 otherwise.
	 */
	public int setProgressRefreshState(DownloadItemManagerInterface manager,boolean bDownloladButtonEnable) {
		try {
			mProgress.setButtonEnable(bDownloladButtonEnable);
			int buttonState = this.progressGroup.refreshProgress(manager);
			if(buttonState == ProgressButton.PROGRESS_BUTTON_STATE_RUN)
				mProgress.setMinWidth(45.0f);
			else
				mProgress.setMinWidth(67.0f);
			
			return buttonState;
			
		} catch (Exception e) {
		}
		return -1;
	}
	
	public ProgressGroup getProgressGroup() {
		return progressGroup;
	}
	
	public void setThumnailImage(Bitmap icon) {
		mThumnail.setImageBitmap(icon);
	}
	
	/**
	 * The image worker is taken from the hosting activity only when it is one of the two my-apps
	 * screens; any other context gets the noimage placeholder instead of a download.
	 */
	public void setThumbIcon(Context activity, String thumbUrl) {
		SimpeThumbnailDownloader imageDownloader = null; 
		if(activity instanceof MyAppsUpdateActivity){
			imageDownloader = ((MyAppsUpdateActivity)activity).getImageWorker();
		} else if(activity instanceof MyAppsDownloadActivity){
			imageDownloader = ((MyAppsDownloadActivity)activity).getImageWorker();
		}
		
		if(imageDownloader!=null){
			imageDownloader.loadImage(thumbUrl, mThumnail);
		} else {
			mThumnail.setImageResource(R.drawable.noimage);
		}
	}

}
