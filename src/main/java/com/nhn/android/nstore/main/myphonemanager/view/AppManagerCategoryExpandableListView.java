/*
 * Shows the phone's installed apps grouped by category in an expandable list, under a header ring
 * chart that weights the first five groups and labels them, with an etc label for the rest.
 * setMediator stores the activity, binds the views and adapter through initColleague, hides the
 * list and sends phone info through MyPhoneManagerApiBO. Callers pass results in through the
 * doRequest methods. Each one cancels a running CategoryAsyncTask, then starts a new one. The task
 * parses JSON or re-sorts in the background, and onPostExecute applies the outcome to the
 * adapter's shared collection and redraws the header. The refresh paths remove apps and groups
 * from that same collection in place on the UI thread.
 */
package com.nhn.android.nstore.main.myphonemanager.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.nstore.main.like.WeakAsyncTask;
import com.nhn.android.nstore.main.model.MyAppInfo;
import com.nhn.android.nstore.main.myphonemanager.AppManagerMoreActivity;
import com.nhn.android.nstore.main.myphonemanager.CategoryExpandableListAdapter;
import com.nhn.android.nstore.main.myphonemanager.IAppManagerConstants;
import com.nhn.android.nstore.main.myphonemanager.IColleagueView;
import com.nhn.android.nstore.main.myphonemanager.api.bo.CategoryAppInfo;
import com.nhn.android.nstore.main.myphonemanager.api.bo.CategoryComParator;
import com.nhn.android.nstore.main.myphonemanager.api.bo.CategoryGroupInfo;
import com.nhn.android.nstore.main.myphonemanager.api.bo.MyPhoneManagerApiBO;
import com.nhn.android.nstore.main.myphonemanager.controller.AppPhoneData;
import com.nhn.android.nstore.main.myphonemanager.controller.PhoneDataController;
import com.nhn.android.nstore.main.view.mypage.CircleProgress;
import com.nhn.android.nstore.stats.NClicks;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Every method here uses mActivity or views bound in initColleague, so setMediator must run before
 * anything else is called.
 */
public class AppManagerCategoryExpandableListView extends
		BaseMyPhoneManagerView implements IColleagueView, IAppManagerConstants {

	public ExpandableListView mListView = null;
	private CategoryExpandableListAdapter mAdapter = null;
	private CircleProgress circleBar = null;
	private TextView phoneinstallCountTextView = null;
	public TextView emptyTextView;
	private LinearLayout headerView = null;
	/**
	 * The single task slot shared by all doRequest methods; each cancels a running task here
	 * before storing and executing its replacement.
	 */
	private CategoryAsyncTask task = null;

	private TextView firstText;
	private TextView secondText;
	private TextView thirdText;
	private TextView fourthText;
	private TextView fifithText;
	private TextView etcText;

	private LinearLayout firstTextLayout;
	private LinearLayout secondTextLayout;
	private LinearLayout thirdTextLayout;
	private LinearLayout fourthTextLayout;
	private LinearLayout fifithTextLayout;
	private LinearLayout etcTextLayoout;

	public static final int COLOR_FIRST_PROGRESS = Color.parseColor("#5793f3");
	public static final int COLOR_SECOND_PROGRESS = Color.parseColor("#feca58");
	public static final int COLOR_THRID_PROGRESS = Color.parseColor("#46d2b6");
	public static final int COLOR_FOUTH_PROGRESS = Color.parseColor("#ff5d6c");
	public static final int COLOR_FIFTH_PROGRESS = Color.parseColor("#6b82ae");
	public static final int COLOR_ETC_PROGRESS = Color.parseColor("#ccd2dc");
	private AppManagerMoreActivity mActivity;
	public WeakReference<ProgressBar> progressBar;
	/**
	 * Ring colours by header slot: indexes 0 to 4 for the first five groups, index 5 for the etc
	 * slot.
	 */
	int[] categoryCircleColor = { COLOR_FIRST_PROGRESS, COLOR_SECOND_PROGRESS,
			COLOR_THRID_PROGRESS, COLOR_FOUTH_PROGRESS, COLOR_FIFTH_PROGRESS,
			COLOR_ETC_PROGRESS };
	/**
	 * Group background drawables, indexed the same way as categoryCircleColor;
	 * getCategoryHeaderGraph gives groups 0 to 4 their own drawable and every later group bg_etc.
	 */
	int[] categoryCircleColorDrawable = { R.drawable.bg_first,
			R.drawable.bg_second, R.drawable.bg_third, R.drawable.bg_fourth,
			R.drawable.bg_fifth, R.drawable.bg_etc };

	/**
	 * Only the base view is built here; child views and the adapter stay null until setMediator
	 * calls initColleague.
	 */
	public AppManagerCategoryExpandableListView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initColleague() {
		mListView = (ExpandableListView) findViewById(R.id.ex_list_view);
		// The header is inflated without a parent because it is attached to the list as a header
		// view further down.
		headerView = (LinearLayout) mActivity.getLayoutInflater().inflate(
				R.layout.appmngr_category_header_graph_view, null, false);
		// showProgressBar reads this bar through get() on every call.
		progressBar = new WeakReference<ProgressBar>(
				(ProgressBar) findViewById(R.id.category_progress));

		circleBar = (CircleProgress) headerView
				.findViewById(R.id.circle_storage);
		circleBar.setCategoryType(true);
		phoneinstallCountTextView = (TextView) headerView
				.findViewById(R.id.circle_storage_count);
		// 가운데 보여지는 등록 어플 개수

		firstText = (TextView) headerView.findViewById(R.id.first_text);
		secondText = (TextView) headerView.findViewById(R.id.second_text);
		thirdText = (TextView) headerView.findViewById(R.id.third_text);
		fourthText = (TextView) headerView.findViewById(R.id.fourth_text);
		fifithText = (TextView) headerView.findViewById(R.id.fifith_text);
		etcText = (TextView) headerView.findViewById(R.id.etc_text);

		firstTextLayout = (LinearLayout) headerView
				.findViewById(R.id.first_text_layout);
		secondTextLayout = (LinearLayout) headerView
				.findViewById(R.id.second_text_layout);
		thirdTextLayout = (LinearLayout) headerView
				.findViewById(R.id.third_text_layout);
		fourthTextLayout = (LinearLayout) headerView
				.findViewById(R.id.fourth_text_layout);
		fifithTextLayout = (LinearLayout) headerView
				.findViewById(R.id.fifith_text_layout);
		etcTextLayoout = (LinearLayout) headerView
				.findViewById(R.id.etc_text_layout);

		emptyTextView = (TextView) findViewById(R.id.empty_view);
		// The centre count is read once here from PhoneDataController; other code can update it
		// through getPhoneinstallCountTextView.
		phoneinstallCountTextView.setText(String.format("%d", PhoneDataController.getInstance(mActivity).appInstallCount()));
		circleBar.setCategoryProgressColor(categoryCircleColor);
		circleBar.setProgressBackgroundColor(Color.parseColor("#d5d7e3"));
		circleBar.setStrokeWidth(ScreenInfo.dp2px(41.0F));

		// Added before setAdapter because older Android ListView versions reject addHeaderView
		// once an adapter is set.
		mListView.addHeaderView(headerView);
		// A null indicator removes the default expand arrow from group rows.
		mListView.setGroupIndicator(null);
		mAdapter = new CategoryExpandableListAdapter(mActivity, mListView,
				mActivity.getImageWorker());

		mListView.setAdapter(mAdapter);
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView listView, View view,
					int groupPosition, long id) {
				CategoryGroupInfo categoryGroupInfo = (CategoryGroupInfo) mAdapter
						.getGroup(groupPosition);
				if (categoryGroupInfo != null) {
					String categoryCode;
					// Game groups always request with the fixed game code rather than their own
					// key.
					if (categoryGroupInfo.isGame()) {
						categoryCode = "ANDROID1000";
					} else {
						categoryCode = categoryGroupInfo.getCategoryKey();
					}

					// The pair's second list holds recommendations; they are fetched only while it
					// is empty, so a group that already has recommendations sends no request when
					// clicked again.
					if (mAdapter.getCollection().get(groupPosition)
							.getChildData().second.size() == 0) {
						// 추천 앱 없는 카테고리에서 호출 되는 경우
						requestReccomendList(groupPosition, categoryCode);
					}
					// The statistics event uses a 1-based position, so the first group is sent as
					// 1.
					NClicks.send("mam*c.name", groupPosition + 1);
				}

				// Returning false lets ExpandableListView run its default expand or collapse on
				// the group.
				return false;
			}
		});
	}

	@Override
	public void clearColleague() {
	}

	public CircleProgress getProgressBar() {
		return circleBar;
	}

	@Override
	public void setMediator(Activity activity) {
		super.setMediator(activity);
		// The cast throws ClassCastException unless the mediator is an AppManagerMoreActivity.
		mActivity = (AppManagerMoreActivity) activity;
		// initColleague must come first because requestCategoryList touches mListView and
		// headerView.
		initColleague();
		requestCategoryList();
	}

	public void requestCategoryList() {
		// List and header stay hidden until the SORT_ORDER result arrives in onPostExecute, or
		// until the fallback in getCategorySorting shows them.
		mListView.setVisibility(View.GONE);
		mListView.setEnabled(false);
		headerView.setVisibility(View.GONE);
		MyPhoneManagerApiBO.getInstance().sendPhoneInfo(mActivity);
	}

	public void requestReccomendList(int groupPosition, String categoryCode) {
		MyPhoneManagerApiBO.getInstance().getAppRecommendAppInfoList(mActivity,
				groupPosition, categoryCode);
	}

	public CategoryExpandableListAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * ui 셋팅 function
	 * */
	public void setUiSettings() {
		// Recomputes both the ring weights and the header labels from the adapter's current
		// collection, so it is called after every change to that collection.
		circleBar.setProgressCategory(getCategoryHeaderGraph());
	}

	/**
	 * categor 헤더 graph data 리턴해줌
	 */
	private int[] getCategoryHeaderGraph() {
		// Six slots, but only indexes 0 to 4 are written; slot 5 is never filled and stays 0.
		int[] categoryWeight = new int[6];

		int topCount = 0;
		int totalCount = 0;
		List<CategoryGroupInfo> categoryList = mAdapter.getCollection();
		int size = categoryList.size();
		for (int i = 0; i < size; i++) {
			// Each group adds its installed-list size minus one, and an empty list adds 0. For
			// list sizes 4, 3 and 0 the ring maximum is 3 + 2 + 0 = 5, while the slot weights come
			// from getCategoryCount instead.
			if (categoryList.get(i).getChildData().first.size() > 0) {
				totalCount += categoryList.get(i).getChildData().first.size() - 1;
			} else {

				totalCount += categoryList.get(i).getChildData().first.size();
			}
			if (i < 5) {
				categoryList.get(i).setCategoryColor(
						categoryCircleColorDrawable[i]);
			} else {
				categoryList.get(i).setCategoryColor(
						categoryCircleColorDrawable[5]);
			}
		}

		List<CategoryGroupInfo> subCategory;
		// With five or more groups the first five get weights and labels and the etc label is
		// shown; exactly five groups also shows it.
		if (size >= 5) {

			subCategory = categoryList.subList(0, 5);
			for (int i = 0; i < subCategory.size(); i++) {
				int count = subCategory.get(i).getCategoryCount();
				String categoryName = subCategory.get(i).getCategoryName();
				categoryWeight[i] = count;
				topCount = topCount + count;
				setHeaderLabel(i, categoryName);
			}
			etcTextLayoout.setVisibility(View.VISIBLE);
			etcText.setText(R.string.category_etc);
			circleBar.setMax(totalCount);
		} else {
			// With fewer than five groups every group is labelled, and slots past the last group
			// keep whatever visibility and text they already had.
			subCategory = categoryList.subList(0, categoryList.size());
			for (int i = 0; i < subCategory.size(); i++) {
				int count = subCategory.get(i).getCategoryCount();
				String categoryName = subCategory.get(i).getCategoryName();
				categoryWeight[i] = count;
				topCount = topCount + count;
				setHeaderLabel(i, categoryName);
			}
			circleBar.setMax(totalCount);
		}

		return categoryWeight;

	}

	/**
	 * category 헤더 graph text 셋팅
	 * */
	public void setHeaderLabel(int i, String categoryName) {

		// Indexes 0 to 4 map to the five slot labels; any other index writes the etc label.
		switch (i) {
		case 0:
			firstTextLayout.setVisibility(View.VISIBLE);
			firstText.setText(categoryName);
			break;
		case 1:
			secondTextLayout.setVisibility(View.VISIBLE);
			secondText.setText(categoryName);
			break;
		case 2:
			thirdTextLayout.setVisibility(View.VISIBLE);
			thirdText.setText(categoryName);
			break;
		case 3:
			fourthTextLayout.setVisibility(View.VISIBLE);
			fourthText.setText(categoryName);
			break;
		case 4:
			fifithTextLayout.setVisibility(View.VISIBLE);
			fifithText.setText(categoryName);
			break;
		default:
			etcTextLayoout.setVisibility(View.VISIBLE);
			etcText.setText(categoryName);
			break;
		}

	}

	/**
	 * Synchronized so that concurrent callers cannot interleave the cancel-and-replace of the
	 * shared task.
	 */
	public synchronized void doRequestCategoryTask(int requestType,
			boolean isRefresh, Map<String, AppPhoneData> applicationMap,
			String result) {
		// After cancel(true) the slot is cleared, so the next check always passes and a fresh task
		// is built.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
			task = null;
		}
		if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {

			// Both branches build the same task. A type matching neither branch creates no new
			// task, so only these four types are expected here.
			if (requestType == REQUEST_CATEGORY_LIST_SUCCESS
					|| requestType == REQUEST_CATEGORY_FAIL
					|| requestType == REQUEST_CATEGORY_SORT_ORDER) {
				task = new CategoryAsyncTask(mActivity, isRefresh,
						applicationMap, result);
			} else if (requestType == REQUEST_CATEGORY_REFRESH) {
				task = new CategoryAsyncTask(mActivity, isRefresh,
						applicationMap, result);
			}
			// The type passed to execute becomes the task's requestType in doInBackground, because
			// this constructor does not store it.
			task.execute(requestType);
		}
	}

	public synchronized void doRequestCategoryRefreshTask(int requestType,
			boolean isRefresh, String packageName, int groupIndex,
			int childIndex) {
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
			task = null;

		}
		if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
			task = new CategoryAsyncTask(mActivity, isRefresh, packageName,
					groupIndex, childIndex);
			task.execute(requestType);
		}
	}

	public synchronized void doRequestCategoryRefreshTask(int requestType,
			boolean isRefresh, String packageName) {
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
			task = null;

		}
		if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
			task = new CategoryAsyncTask(mActivity, isRefresh, packageName);
			task.execute(requestType);
		}
	}

	public synchronized void doRequestRecommendTask(int requestType,
			boolean isRefresh, int groupIndex, String result) {

		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
			task = null;

		}
		if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
			task = new CategoryAsyncTask(mActivity, requestType, isRefresh,
					groupIndex, result);
			task.execute(requestType);
		}

	}

	// ----------------------------------------------------------------------
	// View update

	@Override
	protected void showProgressBar(boolean refresh) {
		// The bar becomes visible only when it is GONE and refresh is true; every other case hides
		// it. Calling with true while the bar is already visible therefore hides it.
		if (progressBar != null
				&& progressBar.get().getVisibility() == View.GONE && refresh) {
			progressBar.get().setVisibility(View.VISIBLE);
		} else {
			progressBar.get().setVisibility(View.GONE);
		}
	}

	@Override
	protected void setEmptyMsg() {
		// Only hides the empty message; setListUpdate and the sort paths show it again when there
		// are no groups.
		emptyTextView.setVisibility(View.GONE);
	}

	@Override
	public void refreshList(ListAdapter adapter) {
	}

	public TextView getPhoneinstallCountTextView() {
		return phoneinstallCountTextView;
	}

	// ----------------------------------------------------------------------
	// list setting and update

	public List<CategoryGroupInfo> getCategoryList(
			Map<String, AppPhoneData> phoneData, String results) {

		// Runs on the background thread. Null input or a JSONException yields null, which
		// setListUpdate treats like an empty result.
		List<CategoryGroupInfo> list = null;
		if (results != null) {
			try {
				JSONArray obj = new JSONArray(results);
				list = MyPhoneManagerApiBO.getInstance().parseCategoryObj(
						mActivity, obj, phoneData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 카테고리 추천앱 가져올 수 있는 리스트
	 * */
	public List<CategoryGroupInfo> getCategoryRecommendAppList(
			int groupPosition, String result) {
		// Also runs in the background; a null result or a parse failure returns null, and
		// setPopularUpdate tolerates that.
		List<CategoryGroupInfo> list = null;
		if (result != null) {
			try {
				JSONArray recommendArray = new JSONArray(result);
				list = MyPhoneManagerApiBO.getInstance()
						.paseRecommendAppInfoObj(mActivity, groupPosition,
								recommendArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 디테일 리퀘스트
	 * */
	public List<CategoryGroupInfo> getRefreshList(String packageName,
			int groupIndex, int childIndex) {
		// The collection is changed only when MyAppInfo.get returns non-null; otherwise it is
		// returned untouched.
		MyAppInfo info = MyAppInfo.get(mActivity, packageName, groupIndex,
				childIndex);
		List<CategoryAppInfo> refreshList = mAdapter.getCollection()
				.get(groupIndex).getChildData().first;
		if (info != null) {
			// delete app
			refreshList.remove(childIndex);
			// The size is reset to 0 and then setCategoryAppSize is called for every remaining
			// entry but the last. If at most one entry remains after the removal, the whole group
			// is dropped; for example, a list of 2 shrinks to 1 and removes the group.
			mAdapter.getCollection().get(groupIndex).categoryAppSize = 0;
			if (refreshList.size() > 1) {
				for (int i = 0; i < refreshList.size() - 1; i++) {
					mAdapter.getCollection().get(groupIndex)
							.setCategoryAppSize(refreshList.get(i).getAppSize());
				}
			} else {
				mAdapter.getCollection().remove(groupIndex);

			}
		}
		return mAdapter.getCollection();
	}

	/**
	 * 디테일 리퀘스트
	 * */
	public List<CategoryGroupInfo> getRefreshList(String packageName) {
		// Scans every group's installed list except its last entry for the package, removing only
		// the first match. A list [A, B, last] of size 3 checks A and B; lists of size 1 or less
		// are skipped.
		List<CategoryGroupInfo> refreshList = mAdapter.getCollection();
		int i = 0;
		int j = 0;

		int groupSize = refreshList.size();
		int childSize = 0;
		boolean isDelete = false;
		int deleteGroupIndex = 0;
		for (i = 0; i < groupSize; i++) {

			childSize = refreshList.get(i).getChildData().first.size() - 1;
			if (childSize > 0) {
				for (j = 0; j < childSize; j++) {

					if (refreshList.get(i).getChildData().first.get(j)
							.getPackageName().equals(packageName)) {
						refreshList.get(i).getChildData().first.remove(j);
						deleteGroupIndex = i;
						isDelete = true;
						break;
					}
				}
			}

			// A group left with one entry is removed from the collection.
			if (isDelete) {

				// child 한개만 있을때 고려
				// delete app
				if (refreshList.get(i).getChildData().first.size() == 1) {
					// 값이 하나남았으면 해당 카테고리를 지운다.
					mAdapter.getCollection().remove(i);
				}

				break;
			}
		}

		// The empty catch swallows any exception during the size update, so the collection is
		// still returned to setListUpdate.
		try {
			// group 앱 크기 업데이트
			if (isDelete) {
				List<CategoryAppInfo> appInfo = mAdapter.getCollection()
						.get(deleteGroupIndex).getChildData().first;
				mAdapter.getCollection().get(deleteGroupIndex).categoryAppSize = 0;
				if (appInfo.size() > 1) {
					for (int k = 0; k < appInfo.size() - 1; k++) {
						mAdapter.getCollection()
								.get(deleteGroupIndex)
								.setCategoryAppSize(appInfo.get(k).getAppSize());
					}
				}
			}

		} catch (Exception e) {
		}

		return mAdapter.getCollection();
	}

	/**
	 * Runs on the UI thread from onPostExecute.
	 */
	public void setListUpdate(int requestType, List<CategoryGroupInfo> list) {
		if (requestType == REQUEST_CATEGORY_LIST_SUCCESS) {
			if (list != null) {
				if (list.size() == 0) {
					showProgressBar(false);
					mListView.setVisibility(View.GONE);
					emptyTextView.setVisibility(View.VISIBLE);
					headerView.setVisibility(View.GONE);
				} else {
					// A non-empty list is handed to the adapter but leaves the list and header
					// hidden; they become visible only on the SORT_ORDER path or the sort
					// fallback.
					mAdapter.addCategoryInfo(list);
				}
			} else {
				showProgressBar(false);
				mListView.setVisibility(View.GONE);
				emptyTextView.setVisibility(View.VISIBLE);
				headerView.setVisibility(View.GONE);
			}

		} else if (requestType == REQUEST_CATEGORY_FAIL) {
			showProgressBar(false);
			mListView.setVisibility(View.GONE);
			emptyTextView.setVisibility(View.VISIBLE);
			headerView.setVisibility(View.GONE);
		} else if (requestType == REQUEST_CATEGORY_REFRESH
				|| requestType == REQUEST_CATEGORY_REFRESH_BY_PACAKGE_NAME) {

			// A null list is not handled here; both getRefreshList variants return the adapter
			// collection itself.
			if (list.size() == 0) {
				mListView.setVisibility(View.GONE);
				emptyTextView.setVisibility(View.VISIBLE);
				headerView.setVisibility(View.GONE);
			} else {
				mAdapter.notifyDataSetChanged();
				setUiSettings();
			}

		}
	}

	/**
	 * 로컬 정렬 함수
	 * */
	public List<CategoryGroupInfo> getCategorySorting(int requestType) {
		// Runs in doInBackground. It builds a new ordered list, and onPostExecute hands that list
		// to the adapter.
		List<CategoryGroupInfo> categoryList = new ArrayList<CategoryGroupInfo>();
		List<CategoryGroupInfo> noCategoryList = new ArrayList<CategoryGroupInfo>();
		try {

			List<CategoryGroupInfo> groupList = mAdapter.getCollection();
			for (CategoryGroupInfo categoryInfo : groupList) {
				// Groups keyed ANDROID0024 are kept out of the sort and appended after the sorted
				// groups. A null key throws here and lands in the catch.
				if (categoryInfo.getCategoryKey().equals("ANDROID0024")) {
					noCategoryList.add(categoryInfo);
				} else {
					categoryList.add(categoryInfo);
				}
			}

			// Sorted with CategoryComParator, then the excluded groups follow in their original
			// order.
			Collections.sort(categoryList, new CategoryComParator());
			categoryList.addAll(noCategoryList);

		} catch (Exception e) {
			// The fallback redraws on the UI thread with the adapter's existing collection in its
			// existing order, or shows the empty view when there are no groups.
			if (mAdapter != null) {
				if (mAdapter.getCollection().size() > 0) {
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							List<CategoryGroupInfo> groupList = mAdapter
									.getCollection();
							List<CategoryGroupInfo> categoryList = new ArrayList<CategoryGroupInfo>();
							List<CategoryGroupInfo> noCategoryList = new ArrayList<CategoryGroupInfo>();
							mListView.setEnabled(true);
							mListView.setVisibility(View.VISIBLE);
							emptyTextView.setVisibility(View.GONE);
							headerView.setVisibility(View.VISIBLE);
							for (CategoryGroupInfo categoryInfo : groupList) {
								if ("ANDROID0024".equals(categoryInfo.getCategoryKey())) {
									noCategoryList.add(categoryInfo);
								} else {
									categoryList.add(categoryInfo);
								}

							}
							// The adapter is given its own current collection, so groups keep
							// their order.
							mAdapter.addCategoryInfo(mAdapter.getCollection());
							setUiSettings();
							mAdapter.notifyDataSetChanged();

						}
					});

				} else {
					mListView.setVisibility(View.GONE);
					emptyTextView.setVisibility(View.VISIBLE);
					headerView.setVisibility(View.GONE);
				}
			} else {
				showProgressBar(false);
			}

		}
		// On the exception path this returns whatever categoryList held when the exception was
		// thrown.
		return categoryList;
	}

	/**
	 * 추천 앱 리스트 업데이트
	 * */
	public void setPopularUpdate(int requestType,
			List<CategoryGroupInfo> categoryList, int groupIndex) {
		// Flags the group's footer loading state; a null list or an out-of-range index is
		// swallowed, and the adapter is notified in every case.
		try {
			if (categoryList != null) {
				if (categoryList.get(groupIndex) != null) {
					categoryList.get(groupIndex).setIsfooterLoading(true);
				}
			}
		} catch (Exception e) {

		}

		mAdapter.notifyDataSetChanged();

	}

	public CategoryAsyncTask getTask() {
		return task;
	}

	/**
	 * Each constructor fills only the fields its request kind needs, leaving the rest null or 0.
	 * WeakAsyncTask passes the target activity to each hook.
	 */
	public class CategoryAsyncTask extends
			WeakAsyncTask<Integer, Void, List<CategoryGroupInfo>, FragmentActivity> {

		/**
		 * Only the recommendation constructor sets this before execution. For the other
		 * constructors onPreExecute sees the initial 0, until doInBackground assigns params[0].
		 */
		private int requestType = 0;
		private boolean isRefresh = false;
		private String packageName;
		private int groupIndex;
		private int childIndex;
		Map<String, AppPhoneData> applicationMap = null;
		String result = null;

		public CategoryAsyncTask(FragmentActivity target, int requestType,
				boolean isRefresh, int groupIndex, String result) {
			super(target);
			this.requestType = requestType;
			this.isRefresh = isRefresh;
			this.groupIndex = groupIndex;
			this.result = result;
		}

		public CategoryAsyncTask(FragmentActivity target, boolean isRefresh,
				String packageName) {
			super(target);
			this.isRefresh = isRefresh;
			this.packageName = packageName;
		}

		public CategoryAsyncTask(FragmentActivity target, boolean isRefresh,
				String packageName, int groupIndex, int childIndex) {
			super(target);
			this.isRefresh = isRefresh;
			this.packageName = packageName;
			this.groupIndex = groupIndex;
			this.childIndex = childIndex;
		}

		public CategoryAsyncTask(FragmentActivity target, boolean isRefresh,
				Map<String, AppPhoneData> applicationMap, String result) {
			super(target);
			this.isRefresh = isRefresh;
			this.applicationMap = applicationMap;
			this.result = result;
		}

		@Override
		protected void onPreExecute(FragmentActivity target) {
			// Recommendation requests never touch the progress bar; every other request shows or
			// hides it according to isRefresh.
			if (requestType != REQUEST_CATEGORY_POPULAR_SUCCESS && requestType != REQUEST_CATEGORY_POPULAR_FAIL) {
				showProgressBar(isRefresh);
			}
		}

		@Override
		protected List<CategoryGroupInfo> doInBackground(
				FragmentActivity target, Integer... params) {
			// params[0] replaces any constructor value, so the type given to execute decides both
			// the background work and the onPostExecute branch.
			requestType = params[0];

			// Types 1 and 2 both parse recommendations and 5 re-sorts locally. Types 3 and 6 change
			// the adapter collection, so they run in onPostExecute. Any other type yields null.
			return requestType == REQUEST_CATEGORY_LIST_SUCCESS ? getCategoryList(
					applicationMap, result)
					: requestType == REQUEST_CATEGORY_POPULAR_SUCCESS ? getCategoryRecommendAppList(
							groupIndex, result)
							: requestType == REQUEST_CATEGORY_FAIL ? getCategoryRecommendAppList(
									groupIndex, result)
									: requestType == REQUEST_CATEGORY_SORT_ORDER ? getCategorySorting(requestType)
											: null;
		}

		@Override
		protected void onPostExecute(FragmentActivity target,
				List<CategoryGroupInfo> result) {
			// For a failed recommendation request, result is whatever getCategoryRecommendAppList
			// parsed, or null.
			if (requestType == REQUEST_CATEGORY_POPULAR_SUCCESS
					|| requestType == REQUEST_CATEGORY_POPULAR_FAIL) {
				setPopularUpdate(requestType, result, groupIndex);
			} else if (requestType == REQUEST_CATEGORY_SORT_ORDER) {
				// 마지막 리스트 업데이트.
				mListView.setEnabled(true);
				// Last step of the initial load: the views are shown, the progress bar is hidden,
				// and the adapter receives the sorted list before the header is redrawn.
				mListView.setVisibility(View.VISIBLE);
				emptyTextView.setVisibility(View.GONE);
				headerView.setVisibility(View.VISIBLE);
				progressBar.get().setVisibility(View.GONE);
				mAdapter.addCategoryInfo(result);
				setUiSettings();
				mAdapter.notifyDataSetChanged();
			} else if (requestType == REQUEST_CATEGORY_REFRESH) {
				// The refresh paths mutate the adapter collection here on the UI thread rather
				// than in doInBackground.
				setListUpdate(requestType, getRefreshList(packageName, groupIndex, childIndex));
			} else if (requestType == REQUEST_CATEGORY_REFRESH_BY_PACAKGE_NAME) {
				setListUpdate(requestType, getRefreshList(packageName));
			} else {
				// For REQUEST_CATEGORY_FAIL, setListUpdate ignores the list and shows the empty
				// view.
				setListUpdate(requestType, result);
			}
		}

	};
}
