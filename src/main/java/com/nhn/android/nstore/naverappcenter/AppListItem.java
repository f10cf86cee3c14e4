/*
 * Row view for an app in the download and update lists. It inflates its layout into itself, caches
 * the child views, and gives a ProgressButton a drawable and label for each install and download
 * state. Callers fill the row with setContents, bind the app with setProgressProductId, and
 * refresh the button from the download service through setProgressRefreshState, which returns the
 * install status. Thumbnails load through the hosting screen's image worker.
 */
package com.nhn.android.nstore.naverappcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.download.DownloadFileUtils;
import com.nhn.android.download.DownloadItemManagerInterface;
import com.nhn.android.nstore.main.MyAppsUpdateActivity;
import com.nhn.android.thumbnail.SimpeThumbnailDownloader;
import com.nhn.android.widget.ProgressButton;

@SuppressLint("NewApi")
public class AppListItem extends LinearLayout {

    View mMainView = null;
    /**
     * Public so callers can read the product ID that setContents stores as this view's tag, for
     * example inside a shared click listener.
     */
    public View mContentLayout = null;
    private ProgressButton mProgress = null;
    private TextView mTitle = null;
    private TextView mSize = null;
    private TextView mReleasedDate = null;
    private TextView mVersionName = null;
    private ImageView mThumnail = null;
    private ImageView mSpecialUpdateGift = null;

    private String mThumnailPath = "";

    /**
     * Section bar found inside the item layout and exposed to callers.
     */
    public AppListBar mMultiBar = null;

    public AppListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI(context);
    }

    public AppListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public AppListItem(Context context) {
        super(context);
        initUI(context);
    }

    /**
     * Runs from each constructor. Each button state gets a background and a label, and the two
     * downloading states also get a second drawable.
     */
    public void initUI(Context context) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMainView = inflate.inflate(R.layout.nstore_applist_download_listitem, this);

        mContentLayout = findViewById(R.id.applist_item);

        mProgress = (ProgressButton) findViewById(R.id.applist_progress);
        mTitle = (TextView) findViewById(R.id.applist_title);
        mSize = (TextView) findViewById(R.id.applist_size);
        mReleasedDate = (TextView) findViewById(R.id.applist_released_date);
        mVersionName = (TextView) findViewById(R.id.applist_version_name);
        mThumnail = (ImageView) findViewById(R.id.applist_thumnail);

        mSpecialUpdateGift = (ImageView)findViewById(R.id.special_update_gift);

        mMultiBar = (AppListBar) findViewById(R.id.applist_multi_bar);

        mProgress.setButtonStateRes(ProgressButton.PROGRESS_DOWNLOAD, R.drawable.install_btn_selector, "다운로드", -1);
        mProgress.setButtonStateRes(ProgressButton.PROGRESS_UPDATE, R.drawable.install_btn_selector, "업데이트", -1);
        mProgress.setButtonStateRes(ProgressButton.PROGRESS_INSTALL, R.drawable.btn_blue, "설치", -1);
        mProgress.setButtonStateRes(ProgressButton.PROGRESS_WAIT, R.drawable.btn_gray, "취소", -1);
        mProgress.setButtonStateRes(ProgressButton.PROGRESS_INSTALLING, R.drawable.btn_gray, "설치중", -1);
        mProgress.setButtonStateRes(ProgressButton.PROGRESS_RUN, R.drawable.btn_white, "실행", 0xff000000);
        mProgress.setButtonStateRes(ProgressButton.PROGRESS_DISABLE, R.drawable.btn_white_disable, "판매중지" , 0xffA3A3A3);
        mProgress.setDownloadingRes(ProgressButton.DOWNLOADING, R.drawable.btn_gray, R.drawable.btn_green ,"중지", -1);
        mProgress.setDownloadingRes(ProgressButton.DOWNLOAD_PAUSED, R.drawable.btn_gray, R.drawable.btn_green, "이어받기", -1);

    }

    /*
     * 컨텐츠 세팅.
     */
    public void setContents(String title, String size, String releasedDate, String versionName,
            String thumnailPath, String productId) {
        mTitle.setText(title);
        mSize.setText(DownloadFileUtils.getFormattedFileSize(size,getContext()));
        mReleasedDate.setText(releasedDate);
        // A null version name leaves the label empty; otherwise "1.2" becomes "Version 1.2 / ".
        mVersionName.setText(versionName != null ? "Version " + versionName + " / " : "");
        mThumnailPath = thumnailPath;
        mContentLayout.setTag(productId);
    }

    /*
     * 프로그래스 버튼 상태값 세팅
     */
    public void setProgressState(int state) {
        mProgress.setButtonState(state);
    }

    /*
     * 프로그래스 버튼 클릭 리스너 / 컨텐츠 클릭 리스너
     */
    public void setProgressOnClickListener(OnClickListener listener) {
        // One listener receives clicks on both the button and the content area. It must tell them
        // apart by the clicked view; only the content area carries the product ID as its tag.
        mProgress.setOnClickListener(listener);
        mContentLayout.setOnClickListener(listener);
    }

    public void setProgressOnTouchListener(OnTouchListener listener) {
        mProgress.setOnTouchListener(listener);
    }

    public void setProgressProductId(String pId) {
        mProgress.mAppKey = pId;
    }

    public String getProgressProductId() {
        // Returns null when the button was not found; otherwise it returns the key stored by
        // setProgressProductId.
        return mProgress == null ? null : mProgress.mAppKey;
    }

    public int setProgressRefreshState(DownloadItemManagerInterface mBinderObj, boolean isFileCopy) {

        // isFileCopy sets the button's enabled state before refreshProgress queries the download
        // service, and the install status it returns is passed back unchanged.
        mProgress.setButtonEnable(isFileCopy);

        int installStatus = mProgress.refreshProgress(mBinderObj);
        return installStatus;
    }

    public ProgressButton getProgressButton() {
        return mProgress;
    }

    public void setThumnailImage(Bitmap thumnail) {
        mThumnail.setImageBitmap(thumnail);
    }

    public void setSpecialUpdateGiftIconVisibility(int visibility) {
        mSpecialUpdateGift.setVisibility(visibility);
    }

    public void setThumbIcon(Context activity, String url){
        SimpeThumbnailDownloader mImageWorker = null;
        // Only NaverCenterActivity and MyAppsUpdateActivity supply an image worker. Any other
        // context, or a null worker, shows the noimage placeholder instead of loading the URL.
        if (activity instanceof NaverCenterActivity)
            mImageWorker = ((NaverCenterActivity)activity).getImageWorker();
        else if (activity instanceof MyAppsUpdateActivity)
            mImageWorker = ((MyAppsUpdateActivity)activity).getImageWorker();

        if (mImageWorker != null)
            mImageWorker.loadImage(url, mThumnail);
        else
            mThumnail.setImageResource(R.drawable.noimage);
    }

}
