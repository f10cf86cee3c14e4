/*
 * Binds rows of an app-list cursor into AppListItem views for one of three tabs, chosen by
 * mTabKind. Each bind copies the row's name, size, date, version, thumbnail URL and product id
 * into the item. It also re-fetches the update and new-download lists from NaverCenterManager to
 * refresh their counts, and only the first row shows a tab-specific summary bar. Download-button
 * state per product is stored by setDownloadButtonEnable and read back on every bind.
 * mDownloadItems must be set before newView runs and setActivity before bindView, and the update
 * and new-download tabs also need setFragment with the matching fragment type.
 */
package com.nhn.android.nstore.naverappcenter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.common.util.AppstoreSimpleDateUtils;
import com.nhn.android.download.DownloadItemManagerInterface;
import com.nhn.android.log.NLogger;

import java.util.HashMap;
import java.util.Map;

public class NaverCenterAdapter extends CursorAdapter {
	private static final String TAG = "NaverCenterAdapter";

	private Fragment mFragment;
	Handler mRefreshObserver = null;
	Context mContext = null;
	/**
	 * Maps a product id to 1 (download button enabled) or 0 (disabled); ids never put here default
	 * to enabled in bindView.
	 */
	Map<String, Integer> mVisibleStateMap = new HashMap<String, Integer>();

	View.OnClickListener mButtonClickListener = null;
	View.OnTouchListener mOnTouchListener = null;
	public DownloadItemManagerInterface mDownloadItems = null;
	public Cursor mUpdateItemList;
	public Cursor mDownloadItemList;
	public int mDownloadItemCount = 0;
	public int mUpdateItemCount = 0;
	/**
	 * Picks which summary bar the first row shows, compared against the three TAB_ constants in
	 * bindView.
	 */
	public int mTabKind = TAB_UPDATE;

	public static int TAB_UPDATE = 0;

	public static int TAB_NEWDOWNLOAD = 1;

	public static int TAB_INSTALLED = 2;

	public void setOnTouchListener(View.OnTouchListener l) {
		mOnTouchListener = l;
	}

	public NaverCenterAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);

	}

	public void setActivity(FragmentActivity parentActivity) {
		mContext = parentActivity;
	}

	public void setButtonClickListener(View.OnClickListener l) {
		mButtonClickListener = l;
	}

	/**
	 * Only records the state for the next bind of that product's row; no view is refreshed here,
	 * and the result is always true.
	 */
	public boolean setDownloadButtonEnable(String productId, boolean enable) {
		mVisibleStateMap.put(productId, enable ? 1 : 0);

		return true;
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		int productNameColumn = cursor.getColumnIndex("productName");
		int fileSizeColumn = cursor.getColumnIndex("fileSize");
		int releasedDateColumn = cursor.getColumnIndex("lasUpdateDate");
		int thumbUrlColumn = cursor.getColumnIndex("thumbUrl");
		int versionColumn = cursor.getColumnIndex("verNm");
		int originalProductIdColumn = cursor
				.getColumnIndex("originalProductId");

		String productName = cursor.getString(productNameColumn);
		String fileSize = cursor.getString(fileSizeColumn);
		String releasedDate = cursor.getString(releasedDateColumn);
		String version = cursor.getString(versionColumn);
		String productId = cursor.getString(originalProductIdColumn);
		String thumnailPath = cursor.getString(thumbUrlColumn);
		Bitmap thumnail = null;

		// newView always creates an AppListItem, so this cast holds for every view this adapter
		// produced.
		AppListItem listItem = (AppListItem) v;

		listItem.setContents(productName, fileSize,
				AppstoreSimpleDateUtils.toMyAppListDateFormat(releasedDate),
				version, thumnailPath, productId);

		int position = cursor.getPosition();

		// The previous cursors are kept so they can be closed after being replaced; one is closed
		// only when the manager returns a different instance, so a reused cursor stays open.
		Cursor oldUpdateList = mUpdateItemList;
		Cursor oldDownloadList = mDownloadItemList;
		mUpdateItemList = NaverCenterManager.getUpdateAppList();
		mDownloadItemList = NaverCenterManager.getNewDownloadAppList();
		if (oldUpdateList != null && oldUpdateList != mUpdateItemList)
			oldUpdateList.close();
		if (oldDownloadList != null && oldDownloadList != mDownloadItemList)
			oldDownloadList.close();
		// The summary bars use these counts, which come from the freshly fetched lists rather than
		// from the cursor being bound.
		mUpdateItemCount = mUpdateItemList.getCount();
		mDownloadItemCount = mDownloadItemList.getCount();

		if (position == 0) { // 첫번째게 업데이트 or 최신설치 or 설치 입니다. 
			// A non-empty in-progress list in the fragment switches to the downloading variant,
			// e.g. one entry in mUpdatingList with five updates shows showUpdateDownloadingBar(v,
			// 5); the casts require mFragment to be the matching fragment class.
			if (mTabKind == TAB_UPDATE) {
				if (((NaverCenterUpdateList) mFragment).mUpdatingList.size() > 0)
					showUpdateDownloadingBar(v, mUpdateItemCount);
				else
					showUpdateBar(v, mUpdateItemCount);
			} else if (mTabKind == TAB_NEWDOWNLOAD) {
				if (((NaverCenterNewDownloadList) mFragment).mDownloadingList
						.size() > 0)
					showNewDownloadingBar(v, mDownloadItemCount);
				else
					showNewDownloadBar(v, mDownloadItemCount);
			} else if (mTabKind == TAB_INSTALLED)
				showInstallBar(v, cursor.getCount());
		} else {
			// Other rows hide the bar explicitly because list views are recycled and may still
			// show it from an earlier first-row bind.
			listItem.mMultiBar.setVisibility(View.GONE);

		}

		boolean bDownloladButtonEnable = true;
		// An absent id leaves the button enabled; a stored 1 enables it and any other stored value
		// disables it.
		if (mVisibleStateMap.get(productId) != null) {
			int nVisibleState = mVisibleStateMap.get(productId);
			if (nVisibleState == 1) {
				bDownloladButtonEnable = true;
			} else {
				bDownloladButtonEnable = false;
			}
		}

		listItem.setProgressProductId(productId);

		listItem.setProgressRefreshState(mDownloadItems,
				bDownloladButtonEnable);

		// A null thumbnail URL falls back to the bundled noimage drawable, loaded through
		// mContext.
		if (thumnailPath != null) {

			listItem.setThumbIcon(mContext, thumnailPath);
		} else {
			thumnail = ((BitmapDrawable) mContext.getResources().getDrawable(
					R.drawable.noimage)).getBitmap();
			listItem.setThumnailImage(thumnail);
			NLogger.d(TAG, "Thumb URL is NULL");
		}

	}

	private void showUpdateBar(View v, int size) {
		((AppListItem) v).mMultiBar.showUpdateBar(size);
	}

	private void showUpdateDownloadingBar(View v, int size) {
		((AppListItem) v).mMultiBar.showUpdateDownloadingBar(size);

	}

	private void showInstallBar(View v, int size) {
		((AppListItem) v).mMultiBar.showInstallBar(size);
	}

	private void showNewDownloadBar(View v, int size) {
		((AppListItem) v).mMultiBar.showNewDownloadBar(size);
	}

	private void showNewDownloadingBar(View v, int size) {
		((AppListItem) v).mMultiBar.showNewDownloadingBar(size);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// The handler and listeners are attached only if they were set before this call, so later
		// setters don't reach views already created; every new progress button is registered with
		// mDownloadItems, which must not be null here.
		AppListItem itemView = new AppListItem(context);

		if (mRefreshObserver != null) {
			itemView.getProgressButton().setTag(mRefreshObserver);
		}

		if (mButtonClickListener != null) {
			itemView.setProgressOnClickListener(mButtonClickListener);
		}
		if (mOnTouchListener != null) {
			itemView.setProgressOnTouchListener(mOnTouchListener);
		}
		// 프로그레스뷰를 등록해줍니다.
		mDownloadItems.addProgressView(itemView.getProgressButton());

		return itemView;

	}

	public void setRefreshObserver(Handler observer) {
		mRefreshObserver = observer;
	}

	public void setFragment(Fragment fragment) {

		mFragment = fragment;

	}

}
