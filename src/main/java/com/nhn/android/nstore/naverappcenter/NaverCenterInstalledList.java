/*
 * Fragment for the installed-apps tab. On creation it obtains the download item manager, filters
 * it to installed items, starts its service, registers refreshObserver and builds a layout holding
 * an empty-state view and the list. onActivityCreated loads the installed list into a
 * NaverCenterAdapter or shows the empty-state message, and requests detail info for apps not
 * marked as purchased. refreshObserver and onResume call refreshList, which swaps a fresh cursor
 * into the adapter and toggles between the list and the empty state. Tapping a row opens the app's
 * detail page, and a progress button in the run state launches the installed app.
 */
package com.nhn.android.nstore.naverappcenter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.appstore.R;
import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.download.DownloadItemManagerInterface;
import com.nhn.android.download.DownloadItemManagerSelector;
import com.nhn.android.download.PrepareCallback;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.common.WebViewUrlUtils;
import com.nhn.android.nstore.common.ui.AppEndPageLauncher;
import com.nhn.android.nstore.common.ui.NStoreFragment;
import com.nhn.android.nstore.dao.AppDetailInfoConnector;
import com.nhn.android.nstore.dao.AppInfo;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.widget.ProgressButton;

public class NaverCenterInstalledList extends NStoreFragment {
	private static String TAG = "NaverCenterInstalledList";
	NaverCenterAdapter adapter;

	NaverAppListConnector mNaverAppListConnector;
	ListView mListView = null;
	public DownloadItemManagerInterface mDownloadItemManager = null;
	private View noItemView = null;
	private View listView = null;
	public boolean isDownloadStarted = false;
	public boolean isServiceStarted = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// This must run before onActivityCreated, which hands this manager to the adapter.
		mDownloadItemManager = DownloadItemManagerSelector
				.getInstance(getActivity());
		// 설치된 앱만 표시
		mDownloadItemManager.setDownloadStateFilter(3);
		// 서비스 실행
		mDownloadItemManager.serviceStart(mPrepareCallback);

		mDownloadItemManager.setRefreshObserver(refreshObserver);

		mDownloadItemManager.setFragment(this);

		// 수신자 등록
		mDownloadItemManager.registerReceiver();

		// Both children are MATCH_PARENT in a vertical layout, and the visibility changes
		// elsewhere decide which one is actually seen.
		LinearLayout frameContainer = new LinearLayout(container.getContext());
		frameContainer.setOrientation(LinearLayout.VERTICAL);

		noItemView = inflater.inflate(
				R.layout.nstore_navercenter_no_item_view, null);

		frameContainer.addView(noItemView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		listView = inflater.inflate(R.layout.nstore_myapps_update_listview,
				null);
		mListView = (ListView) listView.findViewById(R.id.listView);
		View actionbar = (View) listView.findViewById(R.id.action_bar);
		// The layout's own action bar is hidden in this tab.
		actionbar.setVisibility(View.GONE);
		frameContainer.addView(listView,
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		return frameContainer;
	}

	/**
	 * Each row runs one asynchronous request, and each request closes its own connector in the
	 * callback. The cursor must hold at least one row, because the do-while reads the first row
	 * before any test. Moving the shared cursor does no harm, since the adapter seeks to each row
	 * before binding.
	 */
	private void setNaverAppsDetailInfo(Cursor cursor) {
		cursor.moveToFirst();
		do {

			int colProductId = cursor.getColumnIndex("originalProductId");
			String productId = cursor.getString(colProductId);

			boolean bIsPurchased = NStoreBaseDataConnector
					.isPurchasedApp(productId);

			if (!bIsPurchased) {

				AppDetailInfoConnector mAppDetailInfoConnector = new AppDetailInfoConnector();
				AppKey appkey = new AppKey();
				appkey.mOriginalProductId = productId;

				mAppDetailInfoConnector.mAppKey = appkey;
				if (mAppDetailInfoConnector.mAppKey == null) {
					mAppDetailInfoConnector.close();

					return;
				}

				mAppDetailInfoConnector.open(new JSONDataConnectorListener() {

					@Override
					public void onResult(int httpStatus,
							HttpJsonDataConnector mConnector) {
						// Only HTTP 200 stores the info; any other status just closes the
						// connector.
						if (httpStatus == 200) {
							setAppDetailInfo(((AppDetailInfoConnector) mConnector)
									.getAppInfo());
						}
						mConnector.close();
					}
				});
			}
		} while (cursor.moveToNext());
	}

	/**
	 * A null AppInfo, e.g. from a response that could not be parsed, is ignored.
	 */
	private void setAppDetailInfo(AppInfo appInfo) {
		if (appInfo != null) {
			appInfo.commitNaverAppIntoTable();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		NaverCenterManager manager = new NaverCenterManager();
		Cursor cursor = manager.getInstalledList();

		try {
			if (cursor != null && cursor.getCount() > 0) {
				// 리스트 화면
				noItemView.setVisibility(View.GONE);
				// FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch the cursor for content
				// changes.
				adapter = new NaverCenterAdapter(getActivity(), cursor,
						CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

				adapter.setActivity(getActivity());
				adapter.setRefreshObserver(refreshObserver);
				adapter.mTabKind = NaverCenterAdapter.TAB_INSTALLED;
				adapter.setButtonClickListener(mProgressButtonClickListener);
				adapter.mDownloadItems = mDownloadItemManager;
				mListView.setAdapter(adapter);

				setNaverAppsDetailInfo(cursor);
			} else {
				noItemView.setVisibility(View.VISIBLE);
				noItemView.findViewById(R.id.navercenter_no_item).setVisibility(
						View.VISIBLE);
				((NaverCenterActivity) getActivity()).setTabBarVisibility(false);

				((ImageView) noItemView
						.findViewById(R.id.navercenter_no_item_image))
						.setBackgroundResource(R.drawable.icon_nothing);
				((TextView) noItemView
						.findViewById(R.id.navercenter_no_item_text))
						.setText("설치한 앱이 없습니다.\n'새로 설치' 탭에서 네이버의\n다양한 앱들을 설치해 보세요.");
			}
		} catch (Exception e) {
			NLogger.e(TAG, "onCreateView Error", e);
		} finally {
			if (cursor != null) {
				cursor.deactivate();
				cursor.close();
			}
		}
	}

	/**
	 * Does nothing before an adapter exists, since the empty branch of onActivityCreated never
	 * creates one, or while the fragment is detached from its activity.
	 */
	public void refreshList() {
		if (adapter == null || getActivity() == null) {
			return;
		}
		Cursor cursor = NaverCenterManager.getInstalledAppList();
		if (cursor != null && cursor.getCount() > 0) {
			listView.setVisibility(View.VISIBLE);
			noItemView.setVisibility(View.GONE);
			// changeCursor closes the previous cursor, so nothing else may still be reading it.
			adapter.changeCursor(cursor);
			adapter.notifyDataSetChanged();
		} else {
			listView.setVisibility(View.GONE);
			noItemView.setVisibility(View.VISIBLE);
			noItemView.findViewById(R.id.navercenter_no_item).setVisibility(
					View.VISIBLE);
			((NaverCenterActivity) getActivity())
					.setTabBarVisibility(false);
			((ImageView) noItemView
					.findViewById(R.id.navercenter_no_item_image))
					.setBackgroundResource(R.drawable.icon_nothing);
			((TextView) noItemView.findViewById(R.id.navercenter_no_item_text))
					.setText("설치한 앱이 없습니다.\n'새로 설치' 탭에서 네이버의\n다양한 앱들을 설치해 보세요.");
			// The adapter takes the empty (or null) result in place of its previous cursor.
			adapter.changeCursor(cursor);
			adapter.notifyDataSetChanged();

		}

	}

	/**
	 * When the service starts, isServiceStarted is set and the progress thread is restarted; both
	 * callbacks hide the progress indicator.
	 */
	public PrepareCallback mPrepareCallback = new PrepareCallback() {
		@Override
		public void onStart() {

			isServiceStarted = true;

			// 스레드 생성
			mDownloadItemManager.restartProgressThread();
			hideProgress();
		}

		@Override
		public void onStop() {
			hideProgress();
		}
	};

	/**
	 * 다운로드 매니저의 목록 업데이트를 통해 이 Handler가 호출되면 이 핸들러를 포함하고 있는 리스트 조절자가 스스로
	 * 리스트를 업데이트한다.
	 */
	public Handler refreshObserver = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Any message, whatever its what value, triggers a full refresh.
			refreshList();

			super.handleMessage(msg);
		}

	};

	public View.OnClickListener mProgressButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Two view ids share this listener: the progress button and the row itself, whose tag
			// carries the product id.
			switch (view.getId()) {
			case R.id.applist_progress:
				ProgressButton clickedBtn = (ProgressButton) view;
				int buttonState = clickedBtn.getButtonState();
				// Only the run state does anything here; every other button state is ignored.
				switch (buttonState) {
				case ProgressButton.PROGRESS_BUTTON_STATE_RUN: // 실행
					startActivity(clickedBtn.mAppKey);
					NClicks.send("nac*h.open");
					break;

				default:
					break;
				}
				break;
			case R.id.applist_item:
				String productId = (String) view.getTag();
				processGoAppEnd(productId);
				break;
			}
		}
	};

	/**
	 * Resolves the package name from the product id and asks the package manager for its launch
	 * intent; a null intent and an ActivityNotFoundException show the same toast.
	 */
	private void startActivity(String productId) {

		AppKey appkey = new AppKey();
		appkey.mOriginalProductId = productId;

		String pkgName = NStoreBaseDataConnector.getPackageName(appkey);
		Intent intent = getActivity().getPackageManager()
				.getLaunchIntentForPackage(pkgName);
		if (intent != null) {
			try {
				getActivity().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getActivity(),
						"존재하지 않는 앱 또는 바로 실행할 수 없는 앱입니다.",
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(getActivity(), "존재하지 않는 앱 또는 바로 실행할 수 없는 앱입니다.",
					Toast.LENGTH_LONG).show();
		}
	}

	private void processGoAppEnd(String productId) {

		String appendUrl = WebViewUrlUtils.format(productId);

		// The detail page is requested only when both the product id and the formatted URL are
		// non-null.
		if (appendUrl != null && productId != null) {
			AppEndPageLauncher.requestAppEndInfo(getActivity(), appendUrl,
					"go_home");
		}
	}

	/**
	 * Closes the adapter's current cursor when the fragment stops; the refreshList in onResume
	 * supplies a new one.
	 */
	@Override
	public void onStop() {
		if (adapter != null) {
			Cursor cursor = adapter.getCursor();
			if (cursor != null) {
				cursor.close();
			}
		}
		super.onStop();
	}

	/**
	 * Set true in onPause and cleared in onResume and onDestroy.
	 */
	public boolean onpause = false;

	@Override
	public void onPause() {
		NLogger.i(TAG, "설치한앱 리스트 onPause");
		onpause = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		NLogger.i(TAG, "설치한앱 리스트 onPause");
		// Refreshes before the superclass call, so the list is current each time the fragment
		// returns.
		isDownloadStarted = false;
		onpause = false;

		if (mDownloadItemManager != null) {
			refreshList();
		}

		super.onResume();
	}

	@Override
	public void onDestroy() {
		// If unregistering or finalizing throws, the manager reference is dropped, which also
		// skips the timer cancel below.
		try {
			mDownloadItemManager.unregisterReceiver();
			mDownloadItemManager.finalize();
		} catch (Throwable e) {
			mDownloadItemManager = null;
			e.printStackTrace();
		}
		if (mDownloadItemManager != null && mDownloadItemManager.getTimer() != null) {
			mDownloadItemManager.getTimer().cancel();
		}
		if (adapter != null) {
			adapter.setOnTouchListener(null);
		}
		onpause = false;
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 3001: // 앱 상세 화면에서 복귀
			AppEndPageLauncher.requestAppEndInfoByCallBack(getActivity());
			break;
		}
		// Runs after every result, whatever the request code; adapter must already exist here, or
		// the next line fails.
		mDownloadItemManager.setFragment(this);
		adapter.setOnTouchListener(null);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Forwards resume and pause notifications to the manager; a resume first restarts the progress
	 * thread.
	 */
	public void notiOnResume() {
		if (mDownloadItemManager != null) {
			mDownloadItemManager.restartProgressThread();
			mDownloadItemManager.notiOnResume();

		}
	}

	public void notiOnPause() {
		if (mDownloadItemManager != null) {
			mDownloadItemManager.notiOnPause();

		}
	}

}
