/*
 * A product row for the download and update lists, built by inflating a layout into this
 * LinearLayout and keeping references to its title, date, version, thumbnail, progress button and
 * delete button. initUI runs from every constructor and has to come first, because every other
 * method uses the views it looks up. setContents and setProgressProductId tag the content layout
 * and the delete button with the product id. setProgressOnClickListener gives one listener to the
 * progress button, the content layout and the delete button, so the listener tells rows apart by
 * tag. setProgressRefreshState asks the progress button for its state and switches between a
 * narrow button with a delete button and a wider button alone.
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
import com.nhn.android.download.DownloadItemManagerInterface;
import com.nhn.android.nstore.main.MyAppsDownloadActivity;
import com.nhn.android.nstore.main.MyAppsUpdateActivity;
import com.nhn.android.thumbnail.SimpeThumbnailDownloader;
import com.nhn.android.widget.ProgressButton;

public class MyAppsDownloadListItem extends LinearLayout {
    
    View mMainView = null;
    View mContentLayout = null;
    private ProgressButton mProgress = null;
    private TextView mTitle = null;
    private TextView mReleasedDate = null;
    private TextView mVersionName = null;
    private ImageView mThumnail = null;
    
    private String mThumnailPath = "";
    private View mDeleteButton = null;
    
    public MyAppsDownloadListItem(Context context) {
        
        super(context);
        initUI(context);
    }
    
    public MyAppsDownloadListItem(Context context, AttributeSet attrs) {
        
        super(context, attrs);
        initUI(context);
    }
    
    public MyAppsDownloadListItem(Context context, AttributeSet attrs, int defStyle) {
        
        super(context, attrs, defStyle);
        initUI(context);
    }
    
    public void initUI(Context context) {
        
        // With a non-null root the inflater attaches the layout to this view and returns the root,
        // so mMainView is this row itself and the lookups below search its inflated children.
        mMainView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nstore_myapps_download_listitem, this);
        mContentLayout = mMainView.findViewById(R.id.downloadlist_item);
        mProgress = (ProgressButton)mMainView.findViewById(R.id.downloadlist_progress);    
        mTitle = (TextView)mMainView.findViewById(R.id.downloadlist_title);    
        mReleasedDate = (TextView)mMainView.findViewById(R.id.downloadlist_released_date);    
        mVersionName = (TextView)mMainView.findViewById(R.id.downloadlist_version_name);    
        mThumnail = (ImageView)mMainView.findViewById(R.id.downloadlist_thumnail);    
        
        // Each button state gets a background drawable, a label and a text color. Only the run and
        // disable states pass an explicit color; the others pass -1.
        mProgress.setButtonStateRes(ProgressButton.PROGRESS_DOWNLOAD, R.drawable.special_update_btn_selector, "다운로드", -1);
        mProgress.setButtonStateRes(ProgressButton.PROGRESS_UPDATE, R.drawable.install_btn_selector, "업데이트", -1);
        mProgress.setButtonStateRes(ProgressButton.PROGRESS_INSTALL, R.drawable.btn_blue, "설치", -1);
        mProgress.setButtonStateRes(ProgressButton.PROGRESS_WAIT, R.drawable.btn_gray, "취소", -1);
        mProgress.setButtonStateRes(ProgressButton.PROGRESS_INSTALLING, R.drawable.btn_gray, "설치중", -1);
        mProgress.setButtonStateRes(ProgressButton.PROGRESS_RUN, R.drawable.btn_white, "실행", Color.BLACK);
        mProgress.setButtonStateRes(ProgressButton.PROGRESS_DISABLE, R.drawable.btn_white_disable, "판매중지", 0xFFa3a3a3);

        // The downloading and paused states take two drawables instead of one, along with their
        // own labels.
        mProgress.setDownloadingRes(ProgressButton.DOWNLOADING, R.drawable.btn_gray, R.drawable.btn_green, "중지", -1);
        mProgress.setDownloadingRes(ProgressButton.DOWNLOAD_PAUSED, R.drawable.btn_gray, R.drawable.btn_green, "이어받기", -1);
        
        mDeleteButton = mMainView.findViewById(R.id.downloadlist_deletebutton); 
    }
    
    public void setContents(String title, String releasedDate, String versionName, String thumnailPath, String productId) {
        
        mTitle.setText(title);
        // A null date is shown as empty text, while the title and version are passed through
        // unchanged.
        mReleasedDate.setText((releasedDate == null ? "" : releasedDate));
        mVersionName.setText(versionName);
        mThumnailPath = thumnailPath;
        
        // The product id on the content layout lets the shared click listener identify which row's
        // body was tapped.
        mContentLayout.setTag(productId);
    }
    
    public void setProgressState(int downloadState) {
        
        mProgress.setButtonState(downloadState);
    }
    
    public void setProgressOnClickListener(OnClickListener listener) {
        
        // All three views get the same listener, so the handler has to tell them apart by the view
        // or its tag.
        mProgress.setOnClickListener(listener);
        mContentLayout.setOnClickListener(listener);
        mDeleteButton.setOnClickListener(listener);
    }
    
    public void setProgressOnTouchListener(OnTouchListener listener) {
        
        mProgress.setOnTouchListener(listener);
    }
    
    public void setProgressProductId(String pId) {
        
        // The progress button holds the product key in a field, while the delete button carries it
        // as a tag for the shared click listener.
        mProgress.mAppKey = pId;
        mDeleteButton.setTag(pId);
    }
    
    public int setProgressRefreshState(DownloadItemManagerInterface downloadItemManager, boolean bDownloladButtonEnable) {
        
        // The enable flag is set before refreshProgress reads the manager. The returned state
        // decides the delete button and the width below, and it is also handed back to the caller.
        mProgress.setButtonEnable(bDownloladButtonEnable);
        int retval = mProgress.refreshProgress(downloadItemManager);
        
        // -3: show the delete button next to a narrower progress button
        if(retval == ProgressButton.PROGRESS_BUTTON_STATE_RUN) {
            mDeleteButton.setVisibility(View.VISIBLE);
            // The narrower minimum width leaves room for the visible delete button. The units are
            // those ProgressButton's setMinWidth uses.
            mProgress.setMinWidth(45.0f);
        }
        else {
            mDeleteButton.setVisibility(View.GONE);
            mProgress.setMinWidth(67.0f);
        }
        
        return retval;
    }
    
    
    public ProgressButton getProgressButton() {
    	return mProgress;
    }
    
    public void setThumnailImage(Bitmap icon) {
        
        mThumnail.setImageBitmap(icon);
    }
    
    /**
     * The image worker comes from the hosting activity's type. Any other Context, or a null
     * worker, falls back to the noimage drawable instead of a download.
     */
    public void setThumbIcon(Context activity, String thumbUrl) {

    	SimpeThumbnailDownloader imageDownloader = null;

    	if (activity instanceof MyAppsUpdateActivity) {
    		imageDownloader = ((MyAppsUpdateActivity) activity).getImageWorker();
    	}else if (activity instanceof MyAppsDownloadActivity){
    		imageDownloader = ((MyAppsDownloadActivity) activity).getImageWorker();
    	}
    	
    	if(imageDownloader != null){
        	imageDownloader.loadImage(thumbUrl, mThumnail);
    	}else{
    		mThumnail.setImageResource(R.drawable.noimage);
    	}
    }
	 
}
