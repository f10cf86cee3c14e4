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
import com.nhn.android.nstore.main.MyAppsUpdateActivity;
import com.nhn.android.nstore.naverappcenter.AppListBar;
import com.nhn.android.thumbnail.SimpeThumbnailDownloader;
import com.nhn.android.widget.ProgressButton;

/**
 * 업데이트 list item
 * 
 */
public class UpdateListItem extends LinearLayout {
    /**
     * Version names longer than this are cut to this many characters plus "...". For example,
     * "1.2.3.4567890" (13 characters) is shown as "Version 1.2.3.4567...".
     */
    static final int MAX_LENGTH_VERSION = 10;
    View mMainView = null;

    private View mItemLayout = null;
	private ProgressButton mProgress = null;
	private TextView mTitle = null;
	private TextView mSize = null;
	private TextView mReleasedDate = null;
	private TextView mVersionName = null;
	private ImageView mThumnail = null;
    private ImageView mSpecialUpdateGift = null;// 스페셜 업데이트 기프트 아이콘
    private LinearLayout mUpdateInfoButton = null;// 업데이트 정보 보기 버튼
    private LinearLayout mUpdateInfoLayout = null;
    private TextView mUpdateInfoContent = null;
	
	private String mThumnailPath = "";
	
	public AppListBar mMultiBar = null;
	
	public UpdateListItem(Context context)
	{
		super(context);
        initUI(context);
	}

    public UpdateListItem(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        initUI(context);
    }
    
    public UpdateListItem(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        initUI(context);
    }

    /**
     * 업데이트 list item의 view를 생성한다.
     * 
     */
    public void initUI(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Inflating with this view as root attaches the layout as its child and returns this view.
        // All later lookups therefore search this item's own children.
        mMainView = inflater.inflate(R.layout.nstore_updatelist_listitem, this);
        
        mItemLayout = (View)mMainView.findViewById(R.id.updatelist_item_layout);
        // 프로그레스 버튼
        mProgress = (ProgressButton)mMainView.findViewById(R.id.updatelist_progress);
        // 타이틀
        mTitle = (TextView)mMainView.findViewById(R.id.updatelist_title);
        // 크기
        mSize = (TextView)mMainView.findViewById(R.id.updatelist_size);
        // 업데이트 적용일
        mReleasedDate = (TextView)mMainView.findViewById(R.id.updatelist_released_date);
        // 버전 이름
        mVersionName = (TextView)mMainView.findViewById(R.id.updatelist_version_name);
        // 썸네일 이미지
        mThumnail = (ImageView)mMainView.findViewById(R.id.updatelist_thumnail);
        // 스페셜 업데이트 기프트 아이콘
        mSpecialUpdateGift = (ImageView)mMainView.findViewById(R.id.special_update_gift);
        // 업데이트 변경내역 버튼
        mUpdateInfoButton = (LinearLayout)mMainView.findViewById(R.id.updatelist_update_info);
        mUpdateInfoLayout = (LinearLayout)mMainView.findViewById(R.id.updatelist_update_info_layout);
		mUpdateInfoContent = (TextView)mMainView.findViewById(R.id.updatelist_update_info_content);
        
        mMultiBar = (AppListBar)mMainView.findViewById(R.id.updatelist_multi_bar);

        // 버튼 색상 표시
        mProgress.setButtonStateRes(ProgressButton.PROGRESS_DOWNLOAD, R.drawable.install_btn_selector, "다운로드", -1);
        mProgress.setButtonStateRes(ProgressButton.PROGRESS_UPDATE, R.drawable.install_btn_selector, "업데이트", -1);
        mProgress.setButtonStateRes(ProgressButton.PROGRESS_INSTALL, R.drawable.btn_blue,"설치", -1);
        mProgress.setButtonStateRes(ProgressButton.PROGRESS_WAIT, R.drawable.btn_gray, "취소", -1);
        mProgress.setButtonStateRes(ProgressButton.PROGRESS_INSTALLING, R.drawable.btn_gray, "설치중", -1);
        mProgress.setButtonStateRes(ProgressButton.PROGRESS_RUN, R.drawable.btn_white, "실행", Color.BLACK);
        mProgress.setButtonStateRes(ProgressButton.PROGRESS_DISABLE, R.drawable.btn_white_disable,"판매중지", 0xffa3a3a3);
        
        mProgress.setDownloadingRes(ProgressButton.DOWNLOADING, R.drawable.btn_gray, R.drawable.btn_green, "중지", -1);
        mProgress.setDownloadingRes(ProgressButton.DOWNLOAD_PAUSED, R.drawable.btn_gray, R.drawable.btn_green, "이어받기", -1);        
    }
    
    /**
     * list item 에 정보를 표시한다.
     * 
     * @param title 타이틀
     * @param size 크기
     * @param releasedDate 업데이트 적용일
     * @param versionName 버전 이름
     * @param thumnailPath 썸네일 이미지 path
     * @param appId 어플 ID
     */
    public void setContents(
            String title, 
            String size, 
            String releasedDate, 
            String versionName, 
            String thumnailPath, 
            String appId)
    {
        // 타이틀
        mTitle.setText(title);
        // 크기
        mSize.setText(DownloadFileUtils.getFormattedFileSize(size, getContext()));
        // 업데이트 적용일
        mReleasedDate.setText(releasedDate);
		// 버전 이름. 앞자리 Version 삽입. 너무 길 경우 버전 string 10자 이후에는 “...” 로 표시 
		if (versionName != null) {
			// A null versionName clears the field, so a reused row does not keep the text it
			// showed before.
			if (versionName.length() > MAX_LENGTH_VERSION) {
				mVersionName.setText("Version " + versionName.substring(0, MAX_LENGTH_VERSION) + "...");
			} else {
				mVersionName.setText("Version " + versionName);
			}
		} else {
			mVersionName.setText("");
		}
        // 썸네일 이미지 path 저장
        mThumnailPath = thumnailPath;

		// The app id is kept as the row layout's tag. The click listener set below is registered
		// on this same layout.
		mItemLayout.setTag(appId);		
    }
    
    /**
     * 진행 상태를 설정한다.
     * 
     * @param state 진행 상태
     */
    public void setProgressState(int state)
    {
        mProgress.setButtonState(state);
    }
    
    /**
     * 진행 상태 버튼 onclick이벤트 설정
     * 
     * @param listener onclick listener
     */
    public void setProgressOnClickListener(View.OnClickListener listener)
    {
        mProgress.setOnClickListener(listener);
        // One listener handles both the button and the whole row, so it has to tell them apart by
        // the view it receives.
        mItemLayout.setOnClickListener(listener);
    }
    
    /**
     * 진행 상태 버튼 onTouch이벤트 설정
     * 
     * @param listener onTouch listener
     */
    public void setProgressOnTouchListener(View.OnTouchListener listener)
    {
        mProgress.setOnTouchListener(listener);
    }
    
    /**
     * 진행 상태 버튼에 app id를 설정한다.
     * 
     * @param pId app id
     */
    public void setProgressProductId(String pId)
    {
        // This writes straight into the button's field, which getProgressProductId reads back.
        mProgress.mAppKey = pId;
    }
    
    /**
     * 진행 상태 버튼에 app id를 반환한다.
     * 
     */
    public String getProgressProductId()
    {
        // mProgress is assigned in every constructor, so it is null only when the layout has no
        // updatelist_progress view.
        return (mProgress == null) ? null : mProgress.mAppKey;
    }
    
    /**
     * 진행 상태 버튼 및 progress를 갱신한다.
     *  
     * @param item 다운로드 item manager
     * @param enable 버튼 활성화 여부
     * @return 진행 상태
     */
    public int setProgressRefreshState(DownloadItemManagerInterface item, boolean enable)
    {
        // The enabled flag is applied before the refresh, so the state returned reflects the new
        // flag.
        mProgress.setButtonEnable(enable);
        return mProgress.refreshProgress(item);
    }

    /**
     * 진행 상태 버튼을 반환한다.
     */
    public ProgressButton getProgressButton()
    {
        return mProgress;
    }
    
    /**
     * 썸네일 이미지 설정
     * 
     * @param icon 이미지
     */
    public void setThumnailImage(Bitmap icon)
    {   
        mThumnail.setImageBitmap(icon);
    }

    /**
     * 스페셜 업데이트 기프트 아이콘 visibility 설정
     * 
     * @param visibility 아이콘 visibility
     */
    public void setSpecialUpdateGiftIconVisibility(int visibility)
    {
        mSpecialUpdateGift.setVisibility(visibility);
    }

    /**
     * 업데이트 변경내역 설정
     *
     * @param updateInfo 업데이트 변경내역 text
     * @param isUpdateInfoOpen 변경내역창 open여부
     */
    public void setUpdateInfo(String updateInfo, boolean isUpdateInfoOpen) {
        // 변경내역이 있을 경우만 변경내역버튼/업데이트날짜/변경내역창 표시
        if(updateInfo != null) {
            // Open: the button is hidden and the date and change text are shown. Closed: only the
            // button is shown. The button and the date are never visible together here.
            mUpdateInfoButton.setVisibility(isUpdateInfoOpen ? View.GONE : View.VISIBLE);
            mReleasedDate.setVisibility(isUpdateInfoOpen ? View.VISIBLE : View.GONE);
            mUpdateInfoLayout.setVisibility(!isUpdateInfoOpen ? View.GONE : View.VISIBLE);
            mUpdateInfoContent.setText(updateInfo);
        }
        // 변경내역 없을 경우 업데이트날짜만 표시
        else {
            // The old change text stays in mUpdateInfoContent, but its layout is hidden.
            mUpdateInfoButton.setVisibility(View.GONE);
            mReleasedDate.setVisibility(View.VISIBLE);
            mUpdateInfoLayout.setVisibility(View.GONE);
        }
    }

	/**
	 * 아이콘 지연로딩 적용
	 * 
	 * @param context	액티비티
	 * @param strThumbUrl 아이콘 url
	 * 
	 */
	public void setThumbIcon(Context context, String strThumbUrl) {
		SimpeThumbnailDownloader thumbImageworker = null;
		// Only MyAppsUpdateActivity supplies an image worker. Any other context, or a null worker,
		// gets the noimage placeholder instead of a load.
		if (context instanceof MyAppsUpdateActivity) {
			thumbImageworker = ((MyAppsUpdateActivity) context).getImageWorker();
		}
		if (thumbImageworker != null) {
			thumbImageworker.loadImage(strThumbUrl, mThumnail);
		} else {
			mThumnail.setImageResource(R.drawable.noimage);
		}
	}
}
