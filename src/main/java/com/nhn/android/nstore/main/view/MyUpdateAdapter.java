/*
 * Binds rows of an update-list cursor to UpdateListItem views. The first mSpecialItemCount rows
 * are treated as special updates, with their own button look and gift icon. Header bars appear
 * above the first special row and the first ordinary row. Per-app notes come from mUpdateInfoList,
 * and mOpenedAppId marks which note is expanded. Download-button enabling and progress refresh
 * rely on state held by the parent adapter, and newView registers each new row's button with
 * mDownloadItems.
 */
package com.nhn.android.nstore.main.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.common.util.AppstoreSimpleDateUtils;
import com.nhn.android.log.NLogger;
import com.nhn.android.widget.ProgressButton;

import java.util.Map;

public class MyUpdateAdapter extends MyAppsAdapter {

	private static final String TAG = "MyUpdateAdapter";

	/**
	 * Number of leading cursor rows that are special updates; zero turns off both header bars and
	 * all special styling.
	 */
	public int mSpecialItemCount = 0;
	public Map<String, String> mUpdateInfoList = null;
	public String mOpenedAppId = null;

	public MyUpdateAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		NLogger.i(TAG, "bind view");
		int titleIndex = cursor.getColumnIndex("productName");
		int rel_dateIndex = cursor.getColumnIndex("lasUpdateDate");
		int thumUrlIndex = cursor.getColumnIndex("thumbUrl");
		int appIdIndex = cursor.getColumnIndex("originalProductId");
		int versionIndex = cursor.getColumnIndex("verNm");
		int sizeIndex = cursor.getColumnIndex("fileSize");

		final String title = cursor.getString(titleIndex);
		final String releasedDate = cursor.getString(rel_dateIndex);
		final String originalProductId = cursor.getString(appIdIndex);
		final String version = cursor.getString(versionIndex);
		final String size = cursor.getString(sizeIndex);

		String thumnailPath = cursor.getString(thumUrlIndex);

		((UpdateListItem) view).setContents(title, size, AppstoreSimpleDateUtils.toMyAppListDateFormat(releasedDate), version, thumnailPath, originalProductId);

		// my update header view
		int index = cursor.getPosition();
		// With mSpecialItemCount 2 and 5 rows, position 0 shows the special bar with 2, position 2
		// shows the update bar with 5 - 2 = 3, and every other position hides the bar. Both
		// branches below also reset the button resources and gift icon, because a view may be
		// rebound to a row of the other kind.
		if (index == mSpecialItemCount && mSpecialItemCount > 0) {
			((UpdateListItem) view).mMultiBar.showMyUpdateBar(cursor.getCount() - mSpecialItemCount);

		} else if (index == 0 && mSpecialItemCount > 0) {
			((UpdateListItem) view).mMultiBar.showMySpecialUpdateBar(mSpecialItemCount);

		} else {
			((UpdateListItem) view).mMultiBar.setVisibility(View.GONE);
		}

		// update info
		if (index < mSpecialItemCount) {
			// special update
			((UpdateListItem) view).setUpdateInfo(null, false);
			((UpdateListItem) view).getProgressButton().setButtonStateRes(ProgressButton.PROGRESS_DOWNLOAD, R.drawable.special_update_btn_selector, "다운로드", -1);
			((UpdateListItem) view).getProgressButton().setButtonStateRes(ProgressButton.PROGRESS_INSTALL, R.drawable.special_update_btn_install, "설치", 0xff2abd6f);
			((UpdateListItem) view).setSpecialUpdateGiftIconVisibility(View.VISIBLE);

		} else {
			// For ordinary rows, a null mUpdateInfoList leaves the update info as it was before;
			// otherwise the row's note is shown, and it is expanded only for the app matching
			// mOpenedAppId.
			if (mUpdateInfoList != null) {
				String info = mUpdateInfoList.get(originalProductId);
				if (info != null) {

					boolean bOpened = false;
					if (mOpenedAppId != null) {
						bOpened = originalProductId.equals(mOpenedAppId);
					}
					((UpdateListItem) view).setUpdateInfo(info, bOpened);

				} else
					((UpdateListItem) view).setUpdateInfo(null, false);
			}
			((UpdateListItem) view).getProgressButton().setButtonStateRes(ProgressButton.PROGRESS_DOWNLOAD, R.drawable.install_btn_selector, "다운로드", -1);
			((UpdateListItem) view).getProgressButton().setButtonStateRes(ProgressButton.PROGRESS_INSTALL, R.drawable.update_btn_install, "설치", 0xff3e89dd);

			((UpdateListItem) view).setSpecialUpdateGiftIconVisibility(View.GONE);

		}

		// Button enable
		boolean bDownloadButtonEnable = true;
		// The download button stays enabled unless mVisibleStateMap holds a value other than 1 for
		// this app; an absent entry keeps it enabled.
		if (mVisibleStateMap.get(originalProductId) != null) {
			int bConnect = mVisibleStateMap.get(originalProductId);
			if (bConnect == 1)
				bDownloadButtonEnable = true;
			else
				bDownloadButtonEnable = false;
		}

		((UpdateListItem) view).setProgressProductId(originalProductId);
		((UpdateListItem) view).setProgressRefreshState(mDownloadItems, bDownloadButtonEnable);

		// A null thumbnail URL uses the bundled noimage_mypage bitmap instead of a download.
		if (thumnailPath != null) {
			((UpdateListItem) view).setThumbIcon(mContext, thumnailPath);
		} else {
			final Bitmap thumnail = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.noimage_mypage)).getBitmap();
			((UpdateListItem) view).setThumnailImage(thumnail);
			NLogger.d("MYAPPS", "Thumb URL is NULL");
		}

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

		// The refresh-observer tag and the listeners are attached only once, here, and only if
		// they are already set on the adapter when the view is created; bindView does not attach
		// them again.
		UpdateListItem view = new UpdateListItem(context);
		if (mRefreshObserver != null) {
			view.getProgressButton().setTag(mRefreshObserver);
		}
		if (mButtonClickListener != null) {
			view.setProgressOnClickListener(mButtonClickListener);
		}
		if (mOnTouchListener != null) {
			view.setProgressOnTouchListener(mOnTouchListener);
		}
		// Each new row's button is added to mDownloadItems, the same object bindView later passes
		// to setProgressRefreshState.
		mDownloadItems.addProgressView(view.getProgressButton());
		return view;
	}

}
