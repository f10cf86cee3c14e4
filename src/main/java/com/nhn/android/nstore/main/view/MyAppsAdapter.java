/*
 * Shows purchased apps from a cursor through CursorAdapter, one MyAppsDownloadListItem per row
 * with name, formatted purchase date, price label, thumbnail and a download progress button.
 * bindView works out the price label from the service status and purchased price, then applies the
 * per-app button state kept in mVisibleStateMap. newView wires the listeners and refresh observer
 * into the progress button and registers that button with mDownloadItems. The setters and
 * mDownloadItems must be in place before the list builds its rows.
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
import com.nhn.android.appstore.common.util.AppstoreSimpleDateUtils;
import com.nhn.android.download.DownloadItemManagerInterface;
import com.nhn.android.log.NLogger;

import java.util.HashMap;
import java.util.Map;

public class MyAppsAdapter extends CursorAdapter {
	/** 디버깅 태그 */
	final private static String TAG = "MyAppsAdapter";

	/**
	 * Package-private, so other classes in this package can read and change these fields directly.
	 */
	Handler mRefreshObserver = null;
	Context mContext = null;
	/**
	 * Maps originalProductId to 1 (button enabled) or 0 (disabled); ids with no entry are shown
	 * enabled.
	 */
	Map<String, Integer> mVisibleStateMap = new HashMap<String, Integer>();
	View.OnClickListener mButtonClickListener = null;
	View.OnTouchListener mOnTouchListener = null;

	// 각 list item 마다 progress bar refresh를 위한 observer를 등록하기 위한 object
	public DownloadItemManagerInterface mDownloadItems = null;

	// 현재 다운로딩중인 아이템 개수
	public int mDownloadingItemCount = 0;

	public MyAppsAdapter(Context context, Cursor c, int flags) {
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

	public boolean setDownloadButtonEnable(String productID, boolean enable) {

		// Read when the row with this product id is next bound; always returns true.
		this.mVisibleStateMap.put(productID, (enable == true) ? 1 : 0);

		return true;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		NLogger.i(TAG, "bind view");
		int titleIndex = cursor.getColumnIndex("productName");
		int pur_dateIndex = cursor.getColumnIndex("purchaseDate");
		int thumUrlIndex = cursor.getColumnIndex("thumbUrl");
		int appIdIndex = cursor.getColumnIndex("originalProductId");
		int priceIndex = cursor.getColumnIndex("purchasedPrice");
		int serviceStatusIndex = cursor.getColumnIndex("serviceStatusCode");

		String title = cursor.getString(titleIndex);
		String pur_date = cursor.getString(pur_dateIndex);
		String appId_str = cursor.getString(appIdIndex);
		String price = cursor.getString(priceIndex);
		// serviceStatusCode is read as an int and decides whether the app is shown as no longer on
		// sale.
		int serviceStatus = cursor.getInt(serviceStatusIndex);

		String priceText;
		// A stopped-sale status takes precedence, so the price column is not even parsed for such
		// rows.
		if (ServiceTypeCode.isStopService(serviceStatus)) {
			priceText = "판매 중지됨";
		} else {
			// price must be a decimal integer string or null: "12000" gives "12,000원" using the
			// default locale's grouping separator, while "0" or null gives "무료"; any other text
			// makes Integer.valueOf throw NumberFormatException.
			if (price != null && Integer.valueOf(price) > 0) {
				priceText = String.format("%,d원", Integer.valueOf(price));
			} else {
				priceText = "무료";
			}
		}
		// The raw purchaseDate string is reformatted by
		// AppstoreSimpleDateUtils.toMyAppListDateFormat only when it is passed to setContents
		// below.
		String thumnailPath = cursor.getString(thumUrlIndex);

		((MyAppsDownloadListItem) view).setContents(title, AppstoreSimpleDateUtils.toMyAppListDateFormat(pur_date), priceText,
				thumnailPath, appId_str);

		boolean bDownloladButtonEnable = true; // 기본값 : enabled

		// mVisibleStateMap안에 값이 등록돼 있을 경우는 설정된 값을 가져옴
		if (mVisibleStateMap.get(appId_str) != null) {
			int value = mVisibleStateMap.get(appId_str);
			bDownloladButtonEnable = (value == 1) ? true : false;
		}

		((MyAppsDownloadListItem) view).setProgressProductId(appId_str);
		((MyAppsDownloadListItem) view).setProgressRefreshState(mDownloadItems, bDownloladButtonEnable);

		// Both branches use mContext, so setActivity must come first; a null thumbnail path shows
		// the bundled no-image drawable.
		if (thumnailPath != null) {
			((MyAppsDownloadListItem) view).setThumbIcon(mContext, thumnailPath);
		} else {
			Bitmap thumnail = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.noimage_mypage)).getBitmap();
			((MyAppsDownloadListItem) view).setThumnailImage(thumnail);
			NLogger.d("MYAPPS", "Thumb URL is NULL");
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

		// Here the observer tag and the registration target the progress button itself, and
		// mDownloadItems must be assigned before the first view is made.
		MyAppsDownloadListItem itemView = new MyAppsDownloadListItem(context);

		// 리프레쉬 옵저버를 세팅합니다.
		if (mRefreshObserver != null)
			itemView.getProgressButton().setTag(mRefreshObserver);

		// 버튼 클릭 이벤트 리스너를 세팅합니다.
		if (mButtonClickListener != null)
			itemView.setProgressOnClickListener(mButtonClickListener);

		// 아이템 터치 이벤트 리스너를 세팅합니다.
		if (mOnTouchListener != null)
			itemView.setProgressOnTouchListener(mOnTouchListener);

		// 진행 뷰를 다운로드 아이템 관리자에 등록합니다.
		mDownloadItems.addProgressView(itemView.getProgressButton());

		return itemView;
	}

	public void setRefreshObserver(Handler listener) {
		this.mRefreshObserver = listener;
	}

}
