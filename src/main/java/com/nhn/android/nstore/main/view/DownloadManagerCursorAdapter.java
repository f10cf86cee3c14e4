/*
 * Binds download-manager rows straight from a cursor through the support CursorAdapter, which
 * calls newView when no view can be recycled and then bindView with the cursor moved to that row.
 * Each row is a MyAppsDownloadManagerListItem showing product name, file size, thumbnail and
 * download progress for its originalProductId. Rows keep the cursor's own order, with no grouping
 * or sorting. The listeners, the refresh observer, the activity and mDownloadItems have to be set
 * before rows are created or bound.
 */
package com.nhn.android.nstore.main.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.appstore.R;
import com.nhn.android.download.DownloadItemManagerInterface;
import com.nhn.android.log.NLogger;

import java.util.HashMap;
import java.util.Map;

public class DownloadManagerCursorAdapter extends CursorAdapter {
	/** 디버깅 태그 */
	final private static String TAG = "DownloadManagerAdapter";

	private Handler mRefreshObserver = null;
	private Context mContext = null;
	/**
	 * Maps an id to 1 (button enabled) or 0 (disabled); ids with no entry are shown enabled.
	 */
	private Map<String, Integer> mVisibleStateMap = new HashMap<String, Integer>();
	private View.OnClickListener mButtonClickListener = null;
	private View.OnTouchListener mOnTouchListener = null;

	// 각 list item 마다 progress bar refresh를 위한 observer를 등록하기 위한 object
	public DownloadItemManagerInterface mDownloadItems = null;

	// 현재 다운로딩중인 아이템 개수
	public int mDownloadingItemCount = 0;

	// 생성자
	public DownloadManagerCursorAdapter(Context context, Cursor c, int flags) {
		// flags go to CursorAdapter unchanged, for example FLAG_REGISTER_CONTENT_OBSERVER to react
		// when the cursor's data changes.
		super(context, c, flags);
	}

	public void setDownloadingBarString(String text, int downloadingCount) {
	}

	public void setWaitBarString(String text, int waitCount) {
	}

	public void setOnTouchListener(View.OnTouchListener mOnTouchListener) {
		this.mOnTouchListener = mOnTouchListener;
	}

	public void setActivity(FragmentActivity context) {
		this.mContext = context;
	}

	public void setButtonClickListener(View.OnClickListener listener) {
		this.mButtonClickListener = listener;
	}

	public boolean setDownloadButtonEnable(String spoId, boolean enable) {

		// Read when the row with this id is next bound; always returns true.
		this.mVisibleStateMap.put(spoId, (enable == true) ? 1 : 0);

		return true;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		NLogger.i(TAG, "bindView");
		// Columns are looked up by name on every bind; CursorAdapter has already moved the cursor
		// to this row.
		int titleIndex = cursor.getColumnIndex("productName");
		int thumUrlIndex = cursor.getColumnIndex("thumbUrl");
		int appIdIndex = cursor.getColumnIndex("originalProductId");
		int fileSizeIndex = cursor.getColumnIndex("fileSize");

		String title = cursor.getString(titleIndex);
		String appId_str = cursor.getString(appIdIndex);
		String fileSize = cursor.getString(fileSizeIndex);
		String thumnailPath = cursor.getString(thumUrlIndex);

		((MyAppsDownloadManagerListItem) view).setContents(title, fileSize, thumnailPath, appId_str);

		boolean bDownloladButtonEnable = true; // 기본값 : enabled

		// mVisibleStateMap안에 값이 등록돼 있을 경우는 설정된 값을 가져옴
		if (mVisibleStateMap.get(appId_str) != null) {
			int value = mVisibleStateMap.get(appId_str);
			bDownloladButtonEnable = (value == 1) ? true : false;
		}

		((MyAppsDownloadManagerListItem) view).setProgressProductId(appId_str);
		((MyAppsDownloadManagerListItem) view).setProgressRefreshState(mDownloadItems, bDownloladButtonEnable);

		// Both branches use mContext, so setActivity must come first; a null thumbnail path shows
		// the bundled no-image drawable.
		if (thumnailPath != null) {
			((MyAppsDownloadManagerListItem) view).setThumbIcon(mContext, thumnailPath);
		} else {
			Bitmap thumnail = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.noimage_mypage)).getBitmap();
			((MyAppsDownloadManagerListItem) view).setThumnailImage(thumnail);
			NLogger.d("MYAPPS", "Thumb URL is NULL");
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

		// Runs only for rows without a recycled view, so the listeners and observer set here stay
		// with the view for its whole life; the new progress group is registered with
		// mDownloadItems, which must already be assigned.
		MyAppsDownloadManagerListItem itemView = new MyAppsDownloadManagerListItem(context);

		// 리프레쉬 옵저버를 세팅합니다.
		if (mRefreshObserver != null)
			itemView.getProgressGroup().setTag(mRefreshObserver);

		// 버튼 클릭 이벤트 리스너를 세팅합니다.
		if (mButtonClickListener != null)
			itemView.setProgressOnClickListener(mButtonClickListener);

		// 아이템 터치 이벤트 리스너를 세팅합니다.
		if (mOnTouchListener != null)
			itemView.setProgressOnTouchListener(mOnTouchListener);

		// 진행 뷰를 다운로드 아이템 관리자에 등록합니다.
		mDownloadItems.addProgressView(itemView.getProgressGroup());

		return itemView;
	}

	public void setRefreshObserver(Handler listener) {
		this.mRefreshObserver = listener;
	}
}
