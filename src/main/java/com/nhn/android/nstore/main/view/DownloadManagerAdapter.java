/*
 * Feeds a download-manager list from a database cursor by copying each row into an in-memory
 * SimpleAppInfo list. Installed items come first and the rest follow, each group with the newest
 * download start first. getView makes a MyAppsDownloadManagerListItem through newView when no
 * recycled view is given, then bindView fills it from appList. Callers set the activity, listeners
 * and refresh observer before rows are shown, call refresh to reload and re-sort, and call close
 * to release the cursor. Per-app download button state is kept in mVisibleStateMap and applied at
 * every bind.
 */
package com.nhn.android.nstore.main.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nhn.android.appstore.R;
import com.nhn.android.download.DownloadItemManagerInterface;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DownloadManagerAdapter extends BaseAdapter {
	/** 디버깅 태그 */
	final private static String TAG = "DownloadManagerAdapter";

	/**
	 * Context from the constructor, used only to create item views; thumbnail loading and the
	 * placeholder image use mContext from setActivity instead.
	 */
	private Context context;
	/**
	 * Rows in display order, rebuilt by makeAppInfoList; getCount, getItem and getView index into
	 * this list, not into the cursor.
	 */
	private List<SimpleAppInfo> appList;
	/**
	 * Cursor held by this adapter: refresh closes it when a different one replaces it, and close
	 * closes it and clears the field.
	 */
	private Cursor cursor;

	/**
	 * Set as the tag of each progress group when a view is created, so it must be set before the
	 * list first builds its rows.
	 */
	private Handler mRefreshObserver = null;
	private Context mContext = null;
	/**
	 * Maps appId to 1 (button enabled) or 0 (disabled); an app with no entry shows the button
	 * enabled.
	 */
	private Map<String, Integer> mVisibleStateMap = new HashMap<String, Integer>();
	private View.OnClickListener mButtonClickListener = null;
	private View.OnTouchListener mOnTouchListener = null;

	// 각 list item 마다 progress bar refresh를 위한 observer를 등록하기 위한 object
	public DownloadItemManagerInterface mDownloadItems = null;

	// 현재 다운로딩중인 아이템 개수
	public int mDownloadingItemCount = 0;

	// 생성자
	public DownloadManagerAdapter(Context ctx, Cursor cursor, DownloadItemManagerInterface mDownloadItems) {
		super();

		context = ctx;
		this.cursor = cursor;
		this.mDownloadItems = mDownloadItems;

		appList = new ArrayList<SimpleAppInfo>();
		// The cursor is read once here, so later changes to it don't appear until refresh is
		// called.
		makeAppInfoList();
	}

	public void refresh() {
		// Loads a fresh cursor from the data connector and goes through the same path as
		// refresh(Cursor).
		refresh(NStoreBaseDataConnector.getDownloadingListForDownloadManager());
	}

	public void refresh(Cursor cursor) {
		// The old cursor is closed only when a different instance arrives, so passing the current
		// cursor again keeps it open.
		if (this.cursor != null && this.cursor != cursor) {
			this.cursor.close();
		}
		this.cursor = cursor;

		makeAppInfoList();

		notifyDataSetChanged();
	}

	// 설치 완료된 항목을 앞에, 그 외 항목을 뒤에 두고 각각 다운로드 시작 시각 역순으로 정렬합니다.
	private void makeAppInfoList() {
		// A null cursor leaves appList untouched, so the previous rows stay visible.
		if (cursor != null) {
			appList.clear();
			if (cursor.getCount() > 0) {

				List<SimpleAppInfo> downloadedList = new ArrayList<DownloadManagerAdapter.SimpleAppInfo>();
				List<SimpleAppInfo> downloadingList = new ArrayList<DownloadManagerAdapter.SimpleAppInfo>();

				// moveToNext starts from the cursor's current position; a fresh cursor sits before
				// its first row, so each row is read once.
				while (cursor.moveToNext()) {
					SimpleAppInfo appInfo = new SimpleAppInfo(cursor);

					int pkgInstallStatusIndex = cursor.getColumnIndex("installStatus");

					// 설치 상태 4: 설치 완료
					if (cursor.getInt(pkgInstallStatusIndex) == 4) {
						downloadedList.add(appInfo);

					} else {
						downloadingList.add(appInfo);

					}

				}

				// Each group is sorted on its own, so an installed app stays ahead of a
				// non-installed one whatever their start times.
				sort(downloadedList);
				sort(downloadingList);

				appList.addAll(downloadedList);
				appList.addAll(downloadingList);

			}
		}

	}

	private void sort(List<SimpleAppInfo> downloadedList) {

		Collections.sort(downloadedList, getComparator());

	}

	private Comparator<? super SimpleAppInfo> getComparator() {

		Comparator<SimpleAppInfo> comparator = new Comparator<SimpleAppInfo>() {

			@Override
			public int compare(SimpleAppInfo lhs, SimpleAppInfo rhs) {
				// Start times are strings in yyyy-MM-dd HH:mm:ss.SSS form; a null on either side,
				// or a string that fails to parse, makes the pair compare as equal.
				if (lhs.downloadStartTime != null && rhs.downloadStartTime != null) {
					SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
					Date lDate;
					Date rDate;

					try {
						lDate = timeformat.parse(lhs.downloadStartTime);
						rDate = timeformat.parse(rhs.downloadStartTime);
					} catch (ParseException e) {
						e.printStackTrace();
						return 0;
					}

					// The order is reversed: if lhs started later than rhs it returns -1 and lhs
					// goes first, so the newest download heads its group; equal instants give 0.
					return lDate.after(rDate) ? -1 : ((lDate.before(rDate)) ? 1 : 0);
				} else {
					return 0;
				}

			}
		};

		return comparator;
	}

	@Override
	public int getCount() {
		return appList != null ? appList.size() : 0;
	}

	@Override
	public SimpleAppInfo getItem(int position) {
		// A position at or past the end gives null instead of an exception, which getView checks
		// before binding.
		return (appList != null && appList.size() > position) ? appList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled view is reused as it is; its listeners and observer were fixed in newView, so
		// setter calls made later reach only newly created views.
		View v = convertView;

		// 뷰가 없다면 생성합니다.
		if (v == null) {
			v = newView(context, parent);
		}

		// 현 포지션의 아이템 정보를 표시합니다.
		SimpleAppInfo appInfo = getItem(position);
		if (appInfo != null) {
			bindView(v, context, appList.get(position));
		}

		return v;
	}

	private View newView(Context context, ViewGroup parent) {

		// Each created view registers its progress group with mDownloadItems, which must be
		// non-null by then; recycled views are not registered again.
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

	private void bindView(View view, Context context, SimpleAppInfo appInfo) {
		NLogger.i(TAG, "bindView");

		((MyAppsDownloadManagerListItem) view).setContents(appInfo.title, appInfo.fileSize, appInfo.thumnailPath, appInfo.appId);

		boolean bDownloladButtonEnable = true; // 기본값 : enabled

		// mVisibleStateMap안에 값이 등록돼 있을 경우는 설정된 값을 가져옴
		if (mVisibleStateMap.get(appInfo.appId) != null) {
			int value = mVisibleStateMap.get(appInfo.appId);
			bDownloladButtonEnable = (value == 1) ? true : false;
		}

		((MyAppsDownloadManagerListItem) view).setProgressProductId(appInfo.appId);
		((MyAppsDownloadManagerListItem) view).setProgressRefreshState(mDownloadItems, bDownloladButtonEnable);

		// Both branches use mContext, so setActivity must have been called; a null thumbnail path
		// falls back to the bundled no-image drawable.
		if (appInfo.thumnailPath != null) {
			((MyAppsDownloadManagerListItem) view).setThumbIcon(mContext, appInfo.thumnailPath);
		} else {
			Bitmap thumnail = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.noimage_mypage)).getBitmap();
			((MyAppsDownloadManagerListItem) view).setThumnailImage(thumnail);
			NLogger.d("MYAPPS", "Thumb URL is NULL");
		}

	}

	public void setRefreshObserver(Handler listener) {
		this.mRefreshObserver = listener;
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

	public boolean setDownloadButtonEnable(String appId, boolean enable) {

		// Takes effect only when the row is next bound, for example after notifyDataSetChanged;
		// always returns true.
		this.mVisibleStateMap.put(appId, (enable == true) ? 1 : 0);

		return true;
	}

	public void close() {
		// After close the adapter reports zero rows until refresh supplies a new cursor.
		if (appList != null) {
			appList.clear();
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	/**
	 * Snapshot of the row the cursor currently points at, so the displayed list no longer depends
	 * on where the cursor is positioned.
	 */
	class SimpleAppInfo {

		public SimpleAppInfo(Cursor cursor) {
			int titleIndex = cursor.getColumnIndex("productName");
			int thumUrlIndex = cursor.getColumnIndex("thumbUrl");
			int appIdIndex = cursor.getColumnIndex("originalProductId");
			int fileSizeIndex = cursor.getColumnIndex("fileSize");

			// Kept as the raw string; only the comparator parses it.
			int downloadStartTimeIndex = cursor.getColumnIndex("downloadStartTime");

			title = cursor.getString(titleIndex);
			this.appId = cursor.getString(appIdIndex);
			fileSize = cursor.getString(fileSizeIndex);
			thumnailPath = cursor.getString(thumUrlIndex);

			downloadStartTime = cursor.getString(downloadStartTimeIndex);

		}

		private String title;
		private String appId;
		private String fileSize;
		private String thumnailPath;
		private String downloadStartTime;
	}

}
