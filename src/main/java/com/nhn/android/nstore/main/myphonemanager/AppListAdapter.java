/*
 * Backs a list view of installed applications. The list comes from PhoneDataController, and a
 * background task then fills per-package caches of size (as an MB string), display name and
 * install date. A second background task sorts a copy of the list by install date, Korean
 * collation or size, and writes the order back on the UI thread. getView binds each row from those
 * caches and falls back to direct package lookups, or an on-demand size request, when an entry is
 * missing. getCount stays 0 until the first sort has finished and hidden its progress bar.
 * finish() sets mIsFinishing, cancels the tasks and drops the list and maps, and the tasks check
 * that flag or null fields before using them.
 */
package com.nhn.android.nstore.main.myphonemanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.main.model.MyAppInfo;
import com.nhn.android.nstore.main.myphonemanager.controller.PhoneDataController;
import com.nhn.android.nstore.main.view.mypage.SmartPhoneCareUtil;
import com.nhn.android.support.PackageManagerUtils;
import com.nhn.android.system.SystemInfo;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AppListAdapter extends BaseAdapter {

    private static final String TAG = "appstore/AppListAdapter";

    /**
     * Each constant's string name is what findByDefault matches against the order string read from
     * the activity.
     */
    public static enum AppSortOrder {

        InstalledOrder("InstalledOrder"), KoreanAlphabet("KoreanAlphabet"), SizeOrder("SizeOrder");

        private String mName = null;

        AppSortOrder(String name) {
            mName = name;
        }

        public String toString() {
            return mName;
        }

        /**
         * Picks SizeOrder when SystemInfo.isFroyoLessThan() is true.
         * getInstalledDate(ApplicationInfo) returns null in that case, so an install-date sort
         * would have no dates to compare.
         */
        public static AppSortOrder defaultOrder() {
            return SystemInfo.isFroyoLessThan() ? AppSortOrder.SizeOrder : AppSortOrder.InstalledOrder;
        }

        /**
         * Matching is case-sensitive through TextUtils.equals, so null, an unknown name or
         * "sizeorder" all fall through to defaultOrder().
         */
        public static AppSortOrder findByDefault(String order) {
            for (AppSortOrder s : AppSortOrder.values()) {
                if (TextUtils.equals(order, s.toString())) {
                    return s;
                }
            }

            return defaultOrder();
        }
    }

    /**
     * onDataLoaded receives the list size after refresh, after the last package size arrives, or 0
     * when the loaded list is empty. onInitSortCompleted fires once, when the sort that owns a
     * progress bar finishes.
     */
    public static interface AppDataListener {
        public void onDataLoaded(int count, AppListAdapter adapter);

        public void onInitSortCompleted();
    }

    /**
     * Longer version names are cut to this length plus "...". For example "1.2.3.4567890" (13
     * chars) is shown as "1.2.3.4567...".
     */
    static final int MAX_LENGTH_VERSION = 10;

    static final int COLOR_ENABLED_BUTTON_TEXT = Color.rgb(51, 51, 51);

    static final int COLOR_DISABLED_BUTTON_TEXT = Color.rgb(217, 217, 217);

    /**
     * Bytes per MB, held as a float so the division in makeMBSizeString keeps the fraction:
     * 1572864 bytes gives 1.5.
     */
    static final float MB_UNIT = 1024 * 1024;

    Context mContext = null;
    Handler mHandler = new Handler();
    List<ApplicationInfo> mAppList = null;
    /**
     * All three maps are keyed by package name. Size values are formatted MB strings that
     * getInstalledAppSizeInMB and the size comparator parse back with Float.valueOf.
     */
    HashMap<String, String> mAppSizeMap = null;
    HashMap<String, String> mAppNameMap = null;
    HashMap<String, Calendar> mAppInstalledDateMap = null;

    /**
     * Stays null until initSort runs. sortData records a new value here even when the sort itself
     * is deferred.
     */
    AppSortOrder mSortOrder = null;

    SortAsyncTask mSortTask = null;
    MakeMapsAsyncTask mMakeMapsTask = null;
    AppListAdjustAsyncTask mAdjustAsyncTask = null;

    AppDataListener mAppDataLoadedListener = null;

    View.OnClickListener mLaunchListener = null;
    View.OnClickListener mDeleteListener = null;
    View.OnClickListener mItemListener = null;

    /**
     * Set only by finish(). The tasks read it before working and again before publishing results.
     */
    boolean mIsFinishing = false;
    /**
     * Becomes true when the sort carrying a progress bar completes. Until then getCount reports an
     * empty list.
     */
    boolean mIsInitSorted = false;

    /**
     * Set when the final package's size is stored. A SizeOrder request made before that point only
     * records the order and waits.
     */
    boolean mGetAppSizeFinished = false;

    /**
     * Holds the initial sort's bar when that sort is replaced before it completes, so the
     * replacement can still hide it.
     */
    ProgressBar progressBar = null;

    /**
     * loadData starts the map-building task, and initSort then starts the first sort. Comparators
     * and bindView fall back to direct lookups for any map entry not yet filled.
     */
    public AppListAdapter(Context context, AppDataListener listener, View.OnClickListener itemListener,
                          View.OnClickListener launchListener, View.OnClickListener deleteListener, ProgressBar progressbar) {
        mContext = context;
        mAppDataLoadedListener = listener;

        mItemListener = itemListener;
        mLaunchListener = launchListener;
        mDeleteListener = deleteListener;

        loadData();

        // The bar is handed straight to the first SortAsyncTask; the progressBar field is only set
        // later by sortData.
        initSort(progressbar);
    }

    private void loadData() {
        // Reloads only when the list is null, which refresh forces by clearing it first.
        if (null == mAppList) {
            mAppList = PhoneDataController.getInstance(mContext).getApplicationList();

            // A new map task starts on every load, but makeMaps fills only when mAppSizeMap is
            // null. After the first load it therefore keeps the existing entries.
            mMakeMapsTask = new MakeMapsAsyncTask();
            mMakeMapsTask.execute();
        }
    }

    public void refresh() {
        refresh(null);
    }

    /**
     * Reloads the list and evicts size and install date for the changed packages; cached names are
     * kept. bindView then requests fresh sizes and setVersionAndInstalledDateString reads dates
     * from package info. Finally it re-sorts with the current order and reports the new count.
     */
    public void refresh(List<String> changedPackageNames) {
        mAppList = null;
        loadData();

        if (changedPackageNames != null) {
            for (int i = 0; i < changedPackageNames.size(); i++) {
                String key = changedPackageNames.get(i);

                // Only the size map is checked, because makeMaps creates all three maps together
                // and clearCollections drops them together.
                if (mAppSizeMap != null) {
                    mAppSizeMap.remove(key);
                    mAppInstalledDateMap.remove(key);
                }
            }
        }

        sortData(mSortOrder);

        callDataLoadedListener(mAppList.size());
    }

    /**
     * Asks SmartPhoneCareUtil for the size through a callback. When that returns false, it
     * measures the APK file instead, trying publicSourceDir and then sourceDir, or reports 0 when
     * neither is set. Both paths end in setAndSaveAppSize.
     */
    private void requestAppSize(ApplicationInfo appInfo, final TextView sizeTextView, final boolean isLastOne) {
        if (null == appInfo) {
            return;
        }

        final String packageName = appInfo.packageName;

        boolean canUseHideFunc = SmartPhoneCareUtil.requestPackageSize(mContext, packageName, new SmartPhoneCareUtil.OnPackageSizeCallback() {
            @Override
            public void onPackageSize(String packageName, long size) {
                setAndSaveAppSize(size, packageName, sizeTextView, isLastOne);
            }
        });

        if (canUseHideFunc == false) {
            long size = 0L;
            // This fallback counts only the APK file length, not any other storage the package
            // uses.
            String apkFilePath = appInfo.publicSourceDir;
            if (TextUtils.isEmpty(apkFilePath)) {
                apkFilePath = appInfo.sourceDir;
            }
            if (!TextUtils.isEmpty(apkFilePath)) {
                File apkFile = new File(apkFilePath);
                size = apkFile.length();
            }

            setAndSaveAppSize(size, packageName, sizeTextView, isLastOne);
        }
    }

    /**
     * Caches the MB string and, for the final package, marks sizes finished, runs any pending size
     * sort and reports the count. The text update is posted through mHandler, so the view is
     * touched on the looper the adapter was built on.
     */
    private void setAndSaveAppSize(long size, final String packageName, final TextView sizeTextView, final boolean isLastOne) {
        final String sizeStringInMB = makeMBSizeString(size);
        // Reads the field once into a local, so a finish() that nulls it between the check and the
        // put cannot break the put.
        HashMap<String, String> sizeMap = mAppSizeMap;
        if (sizeMap != null) {
            sizeMap.put(packageName, sizeStringInMB);
        }

        // Only makeMaps passes true, and only for the last package in its loop; bindView always
        // passes false.
        if (isLastOne) {
            mGetAppSizeFinished = true;

            if (AppSortOrder.SizeOrder == mSortOrder) {
                sortData(mSortOrder);
            }

            List<ApplicationInfo> list = mAppList;
            if (list != null) {
                callDataLoadedListener(list.size());
            }
        }

        if (sizeTextView != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setSizeTextView(packageName, sizeTextView, sizeStringInMB);
                }
            });
        }
    }

    private void callDataLoadedListener(int count) {
        if (mAppDataLoadedListener != null) {
            mAppDataLoadedListener.onDataLoaded(count, this);
        }
    }

    /**
     * Row views are recycled, so the size is written only if the view's tag still names this
     * package (compared case-insensitively). A late result for a row now showing another app is
     * dropped.
     */
    private void setSizeTextView(String packageName, TextView sizeTextView, String sizeStringInMB) {
        if (sizeTextView != null && !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(sizeStringInMB)) {
            String tag = (String) sizeTextView.getTag();
            if (packageName.equalsIgnoreCase(tag)) {
                sizeTextView.setText(sizeStringInMB + "MB");
            }
        }
    }

    private String makeMBSizeString(long size) {
        // Example: 3145728 bytes divided by MB_UNIT is 3.0f before SmartPhoneCareUtil formats it.
        return SmartPhoneCareUtil.convertToTwoDecimalPlacesString(size / MB_UNIT);
    }

    @Override
    public int getCount() {
        // Rows stay hidden until the initial sort has finished, even when the list is already
        // loaded.
        return mAppList != null && mIsInitSorted ? mAppList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position yields null, and bindView then returns without touching the
        // row.
        return mAppList != null && position < mAppList.size() ? mAppList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        if (convertView == null) {
            v = newView();
        } else {
            v = convertView;
        }

        // The view is bound whether it is new or reused, so every field has to be reset in
        // bindView.
        ApplicationInfo info = (ApplicationInfo) getItem(position);
        bindView(v, info);

        return v;
    }

    public View newView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the list supplies the layout params itself.
        return inflater.inflate(R.layout.appmngr_list_item, null);
    }

    /**
     * Each view is tagged with the package name so the shared click listeners can identify the
     * app. The delete button instead carries a MyAppInfo holding name, package and icon.
     */
    public void bindView(View v, final ApplicationInfo info) {
        if (v == null || info == null) {
            return;
        }

        final String packageName = info.packageName;
        RelativeLayout listItem = (RelativeLayout) v.findViewById(R.id.appmngr_list_item);
        listItem.setTag(packageName);
        listItem.setOnClickListener(mItemListener);

        ImageView imageView = null;
        Drawable iconDrawable = null;
        try {
            imageView = (ImageView) v.findViewById(R.id.app_icon);
            iconDrawable = PackageManagerUtils.getIconDrawable(mContext, packageName);
            imageView.setImageDrawable(iconDrawable);
        } catch (Exception e) {
            if (imageView != null) {
                imageView.setImageDrawable(null);
            }
        }

        TextView nameView = (TextView) v.findViewById(R.id.app_name);

        // Uses the cached name and falls back to PackageManagerUtils when the map or entry is
        // missing.
        String appName = mAppNameMap == null ? null : mAppNameMap.get(packageName);
        if (appName == null) {
            appName = PackageManagerUtils.getAppName(mContext, info);
        }

        nameView.setText(appName);

        TextView versionTextView = (TextView) v.findViewById(R.id.app_version);
        ImageView lineView = (ImageView) v.findViewById(R.id.app_line);
        TextView dateTextView = (TextView) v.findViewById(R.id.app_date);

        setVersionAndInstalledDateString(packageName, versionTextView, lineView, dateTextView);

        TextView sizeTextView = (TextView) v.findViewById(R.id.app_size);
        String sizeString = mAppSizeMap == null ? null : mAppSizeMap.get(packageName);

        // The tag is set before any size request so that setSizeTextView can confirm the row still
        // shows this package.
        sizeTextView.setTag(packageName);

        // With no cached size the row shows "0MB" right away. The request then caches the value
        // and updates this view if its tag still matches.
        if (sizeString == null) {
            sizeTextView.setText("0MB");
            requestAppSize(info, sizeTextView, false);
        } else {
            setSizeTextView(packageName, sizeTextView, sizeString);
        }

        TextView launchButton = (TextView) v.findViewById(R.id.launchButton);
        launchButton.setTag(packageName);

        // Enabled only when the package manager returns a launch intent; disabled rows get their
        // listener removed because the view is recycled.
        if (isLaunchable(packageName)) {
            launchButton.setEnabled(true);
            launchButton.setTextColor(COLOR_ENABLED_BUTTON_TEXT);
            launchButton.setOnClickListener(mLaunchListener);
        } else {
            launchButton.setEnabled(false);
            launchButton.setTextColor(COLOR_DISABLED_BUTTON_TEXT);
            launchButton.setOnClickListener(null);
        }

        TextView deleteButton = (TextView) v.findViewById(R.id.deleteButton);
        MyAppInfo appInfo = new MyAppInfo();
        appInfo.title = appName;
        appInfo.packageName = packageName;
        appInfo.icon = iconDrawable;

        deleteButton.setTag(appInfo);
        deleteButton.setOnClickListener(mDeleteListener);
    }

    /**
     * True only with a context, a non-empty package name and a non-null launch intent from
     * PackageManager.
     */
    private boolean isLaunchable(String packageName) {
        boolean result = false;

        if (null != mContext && !TextUtils.isEmpty(packageName)) {
            PackageManager pkgMgnr = mContext.getPackageManager();
            Intent intent = pkgMgnr.getLaunchIntentForPackage(packageName);

            if (intent != null) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Wraps an epoch-millisecond time in a Calendar using the default time zone and locale.
     */
    private Calendar getInstalledDate(long timeInMills) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMills);

        return calendar;
    }

    /**
     * Returns null when SystemInfo.isFroyoLessThan() is true, the context or info is null, or no
     * package info is found.
     */
    private Calendar getInstalledDate(ApplicationInfo info) {
        Calendar calendar = null;

        if (!SystemInfo.isFroyoLessThan() && info != null && mContext != null) {
            PackageInfo packageInfo = SmartPhoneCareUtil.getPackageInfo(mContext, info.packageName);
            if (packageInfo != null) {
                calendar = getInstalledDate(packageInfo.firstInstallTime);
            }
        }

        return calendar;
    }

    /**
     * Returns -1 in the same cases where the Calendar version returns null, otherwise
     * firstInstallTime in milliseconds.
     */
    private long getInstalledDateInLong(ApplicationInfo info) {
        long result = -1;

        if (!SystemInfo.isFroyoLessThan() && info != null && mContext != null) {
            PackageInfo packageInfo = SmartPhoneCareUtil.getPackageInfo(mContext, info.packageName);
            if (packageInfo != null) {
                result = packageInfo.firstInstallTime;
            }
        }

        return result;
    }

    /**
     * Returns early without touching any of the three views when the context, the package name or
     * its package info is missing.
     */
    private void setVersionAndInstalledDateString(String packageName, TextView versionView, ImageView lineView, TextView dateView) {
        if (mContext == null || TextUtils.isEmpty(packageName)) {
            return;
        }

        PackageInfo packageInfo = SmartPhoneCareUtil.getPackageInfo(mContext, packageName);

        if (packageInfo == null) {
            return;
        }

        // In this branch the full version name is shown without truncation, the separator is
        // hidden and the date view is not set.
        if (SystemInfo.isFroyoLessThan()) {
            versionView.setText(String.format(mContext.getResources().getString(R.string.appmngr_version_format)
                    , packageInfo.versionName));
            lineView.setVisibility(View.GONE);
        } else {

            // Uses the cached date and falls back to firstInstallTime when the entry was evicted
            // by refresh or not yet built.
            Calendar installedDate = mAppInstalledDateMap == null ? null : mAppInstalledDateMap.get(packageName);

            if (installedDate == null) {
                installedDate = getInstalledDate(packageInfo.firstInstallTime);
            }

            if (packageInfo.versionName != null) {
                String version = packageInfo.versionName.length() > MAX_LENGTH_VERSION ?
                        packageInfo.versionName.substring(0, MAX_LENGTH_VERSION) + "..." : packageInfo.versionName;

                versionView.setText(String.format(mContext.getResources().getString(R.string.appmngr_version_format)
                        , version));
                lineView.setVisibility(View.VISIBLE);
            } else {
                versionView.setText("");
                lineView.setVisibility(View.GONE);
            }

            dateView.setText(String.format(mContext.getResources().getString(R.string.appmngr_date_format)
                    , installedDate.get(Calendar.YEAR), installedDate.get(Calendar.MONTH) + 1, installedDate.get(Calendar.DAY_OF_MONTH)));
        }
    }

    /**
     * Sums the cached MB strings for the current list. Missing entries make Float.valueOf throw,
     * and those are caught and count as 0, just like unparsable ones. Example: "1.50" and "2.25"
     * total 3.75.
     */
    public float getInstalledAppSizeInMB() {
        float result = 0;

        if (mAppList != null && mAppSizeMap != null) {
            List<ApplicationInfo> info = mAppList;
            for (int i = 0; i < info.size(); i++) {
                String sizeString = mAppSizeMap.get(info.get(i).packageName);
                float size = 0;
                try {
                    size = Float.valueOf(sizeString);
                    result += size;
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * Returns false without sorting when the list is absent or the order is already current.
     */
    public boolean sort(AppSortOrder order) {
        boolean result = false;

        if (mAppList != null && order != mSortOrder) {
            result = sortData(order);
        }

        return result;
    }

    /**
     * 비동기로 정렬을 수행한다.
     *
     * @param order
     * @return
     */
    private boolean sortData(AppSortOrder order) {
        if (order == null || mAppList == null) {
            return false;
        }

        // Cancels the running sort. If the initial sort has not completed, its bar is carried over
        // so the replacement still hides it and sets mIsInitSorted.
        if (mSortTask != null) {
            if (mIsInitSorted == false) {
                progressBar = mSortTask.mProgressBar;
            }
            mSortTask.cancel(true);
        }

        // Once initialised, later sorts run without a bar, so onInitSortCompleted is not fired
        // again.
        if (progressBar != null && mIsInitSorted == true) {
            progressBar = null;
        }

        mSortOrder = order;

        // A size sort is deferred until all sizes are in; setAndSaveAppSize starts it after the
        // last one. It still returns true.
        if (mGetAppSizeFinished == false && mSortOrder == AppSortOrder.SizeOrder) {
            return true;
        }

        mSortTask = new SortAsyncTask(progressBar, mSortOrder);
        mSortTask.execute();

        return true;
    }

    /**
     * Activity가 생성되면서 app리스트를 생성하고 나서 초기 정렬을 수행한다.
     * 로딩 프로그레스 바를 받아서 정렬이 완료되면 프로그레스바를 Gone처리한다.
     *
     * @param progressbar
     */
    private void initSort(ProgressBar progressbar) {
        // Reads the order from AppManagerActivity2.getOrder() when the context is that activity;
        // otherwise null falls back to defaultOrder().
        if (mAppList == null) {
            return;
        }

        String order = null;
        if (mContext instanceof AppManagerActivity2) {
            order = ((AppManagerActivity2) mContext).getOrder();
        }

        AppSortOrder paramOrder = AppSortOrder.findByDefault(order);

        // Replaces InstalledOrder with SizeOrder here, for the same reason defaultOrder does.
        if (SystemInfo.isFroyoLessThan() && paramOrder == AppSortOrder.InstalledOrder) {
            mSortOrder = AppSortOrder.SizeOrder;
        } else {
            mSortOrder = paramOrder;
        }

        // Unlike sortData, this starts right away without waiting for sizes to finish, and it
        // passes the caller's bar.
        mSortTask = new SortAsyncTask(progressbar, mSortOrder);
        mSortTask.execute();
    }

    /**
     * Finds list entries whose package no longer resolves to package info and removes them from
     * mAppList.
     */
    public class AppListAdjustAsyncTask extends AsyncTask<Void, Void, List<ApplicationInfo>> {

        @Override
        protected List<ApplicationInfo> doInBackground(Void... params) {
            // Skips the scan and returns null when finishing or when the list or context is gone.
            return mIsFinishing || mAppList == null || mContext == null ? null : adjustData();
        }

        @Override
        protected void onPostExecute(List<ApplicationInfo> result) {
            super.onPostExecute(result);

            if (mIsFinishing == true || result == null) {
                return;
            }

            // The entries are the same objects taken from mAppList, so remove matches them
            // directly.
            for (int i = 0; i < result.size(); i++) {
                // mAppList can be set to null by finish(). Removal then stops and no notify follows.
                if (mAppList == null) {
                    return;
                }
                mAppList.remove(result.get(i));
            }

            ((AppManagerActivity2) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        protected void onCancelled(List<ApplicationInfo> result) {
            // Clears the field on cancel so the cancelled task is no longer referenced.
            mAdjustAsyncTask = null;
        }

        /**
         * Collects uninstalled apps; onPostExecute removes them on the UI thread. It returns null
         * when nothing was found, which skips the removal and the notify.
         */
        private List<ApplicationInfo> adjustData() {
            List<ApplicationInfo> info = mAppList;
            List<ApplicationInfo> deletedOnDeviceList = null;
            if (info == null) {
                return deletedOnDeviceList;
            }

            int i;

            for (i = 0; i < info.size(); i++) {
                ApplicationInfo appInfo = info.get(i);
                if (appInfo == null) {
                    continue;
                }
                final String packageName = appInfo.packageName;
                // A null PackageInfo is taken to mean the package is no longer installed.
                PackageInfo in = SmartPhoneCareUtil.getPackageInfo(mContext, packageName);
                if (in == null) {
                    if (deletedOnDeviceList == null) {
                        deletedOnDeviceList = new ArrayList<ApplicationInfo>();
                    }
                    deletedOnDeviceList.add(appInfo);
                }
            }

            return deletedOnDeviceList;
        }

    }

    /**
     * 리스트를 변경하는 정렬과정을 수행하는 비동기 처리 클래스
     */
    public class SortAsyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Non-null only for the initial sort or for a replacement that inherited that sort's bar.
         */
        ProgressBar mProgressBar = null;
        AppSortOrder mOrder = null;
        /**
         * Filled by sort() in the background and copied into mAppList by onPostExecute.
         */
        List<ApplicationInfo> mSortedList = null;
        /**
         * Newest install first. Packages without a date sort after dated ones, and two undated
         * packages compare equal.
         */
        Comparator<ApplicationInfo> mInstalledOrderComparator = new Comparator<ApplicationInfo>() {
            @Override
            public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
                Calendar lcalendar = mAppInstalledDateMap == null ? null : mAppInstalledDateMap.get(lhs.packageName);

                if (lcalendar == null) {
                    lcalendar = getInstalledDate(lhs);
                }

                Calendar rcalendar = mAppInstalledDateMap == null ? null : mAppInstalledDateMap.get(rhs.packageName);

                if (rcalendar == null) {
                    rcalendar = getInstalledDate(rhs);
                }

                if (lcalendar == null) {
                    return rcalendar == null ? 0 : 1;
                }

                if (rcalendar == null) {
                    return -1;
                }

                if (lcalendar.after(rcalendar)) {
                    return -1;
                } else if (lcalendar.before(rcalendar)) {
                    return 1;
                }

                return 0;
            }
        };
        /**
         * 한글 가나다순으로 판단한다.
         */
        Comparator<ApplicationInfo> mKoreanAlpabetOrderComparator = new Comparator<ApplicationInfo>() {

            @Override
            public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
                // An empty or missing left name sorts after the right one. Names come from the
                // cache, or else from PackageManagerUtils.
                String lName = mAppNameMap == null ? null : mAppNameMap.get(lhs.packageName);

                if (lName == null) {
                    lName = PackageManagerUtils.getAppName(mContext, lhs);
                }

                if (TextUtils.isEmpty(lName)) {
                    return 1;
                }

                String rName = mAppNameMap == null ? null : mAppNameMap.get(rhs.packageName);
                if (rName == null) {
                    rName = PackageManagerUtils.getAppName(mContext, rhs);
                }

                if (TextUtils.isEmpty(rName)) {
                    return -1;
                } else {
                    // A Korean-locale Collator orders by that locale's collation rules rather than
                    // by raw character codes.
                    return Collator.getInstance(Locale.KOREAN).compare(lName, rName);
                }
            }

        };

        /**
         * Largest size first; a missing or unparsable size sorts last. Example: "12.5" against
         * "3.0" returns -1, so 12.5 comes first.
         */
        Comparator<ApplicationInfo> mSizeOrderComparator = new Comparator<ApplicationInfo>() {
            @Override
            public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
                String lSizeStr = mAppSizeMap.get(lhs.packageName);

                if (TextUtils.isEmpty(lSizeStr)) {
                    return 1;
                }

                float lSize = 0;
                try {
                    lSize = Float.valueOf(lSizeStr);
                } catch (Exception e) {
                    return 1;
                }

                String rSizeStr = mAppSizeMap.get(rhs.packageName);
                if (TextUtils.isEmpty(rSizeStr)) {
                    return -1;
                }

                float rSize = 0;

                try {
                    rSize = Float.valueOf(rSizeStr);
                } catch (Exception e) {
                    return -1;
                }

                if (lSize > rSize) {
                    return -1;
                }
                if (rSize > lSize) {
                    return 1;
                }

                return 0;
            }
        };

        public SortAsyncTask(ProgressBar progress, AppSortOrder order) {
            mProgressBar = progress;
            mOrder = order;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // When finishing it returns false, so nothing is copied back or notified.
            if (mIsFinishing) {
                return false;
            }

            // A null result makes onPostExecute skip everything, including hiding the progress
            // bar.
            return mOrder == null ? null : sort(mOrder);
        }

        @Override
        protected void onCancelled(Boolean result) {
            // Clears the field only if this task is still the current one, because sortData
            // assigns the replacement after cancelling this one.
            if (mSortTask == this) {
                mSortTask = null;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (mIsFinishing || result == null) {
                return;
            }

            // Having a bar marks the initial sort. Hiding it, setting mIsInitSorted and notifying
            // the listener happen even when sorting returned false.
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
                mIsInitSorted = true;

                if (mAppDataLoadedListener != null) {
                    mAppDataLoadedListener.onInitSortCompleted();
                }
            }

            if (result == true) {
                List<ApplicationInfo> list = mAppList;
                if (list != null && mSortedList != null) {
                    // retainAll drops entries that left mAppList while the sort ran. The list
                    // object is then refilled in place, so holders of the same reference see the
                    // new order.
                    mSortedList.retainAll(list);
                    list.clear();
                    list.addAll(mSortedList);
                }
                ((AppManagerActivity2) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }

        /**
         * Sorts a snapshot so the shown list is not reordered off the UI thread. Returns false
         * when no comparator matches or the list is gone.
         */
        public Boolean sort(AppSortOrder order) {
            boolean result = false;

            Comparator<ApplicationInfo> comp = getComparator(order);

            if (comp != null && mAppList != null) {
                try {
                    // Any exception from sorting is caught and reported as false, so onPostExecute
                    // does not notify the list.
                    // A copy is sorted here; onPostExecute writes the order back on the UI thread.
                    List<ApplicationInfo> sorted = new ArrayList<ApplicationInfo>(mAppList);
                    Collections.sort(sorted, comp);
                    mSortedList = sorted;
                    result = true;
                } catch (Exception ex) {
                    ex.printStackTrace();

                    result = false;
                }
            }

            return result;
        }

        /**
         * Returns null only for an order with no case here, and sort() then reports false.
         */
        private Comparator<ApplicationInfo> getComparator(AppSortOrder order) {
            Comparator<ApplicationInfo> comp = null;

            switch (order) {
                case InstalledOrder:
                    comp = mInstalledOrderComparator;
                    break;
                case KoreanAlphabet:
                    comp = mKoreanAlpabetOrderComparator;
                    break;
                case SizeOrder:
                    comp = mSizeOrderComparator;
                    break;
            }

            return comp;
        }

    }

    /**
     * App List의 AppSize, Name, InstalledDate를 저장하는 Map을 만든다.
     */
    public class MakeMapsAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Holds the adapter lock that finish() also takes, so the collections cannot be
            // cleared partway through makeMaps.
            synchronized (AppListAdapter.this) {
                if (!mIsFinishing) {
                    makeMaps();
                }
            }

            return null;
        }

        /**
         * Creates all three maps together only when none exist yet. It then requests each
         * package's size, marking the final index as last, and records its name and install date.
         */
        private void makeMaps() {

            List<ApplicationInfo> info = mAppList;

            if (info != null && info.size() > 0) {
                if (mAppSizeMap == null) {
                    mAppSizeMap = new HashMap<String, String>();
                    mAppNameMap = new HashMap<String, String>();
                    mAppInstalledDateMap = new HashMap<String, Calendar>();

                    ApplicationInfo appInfo = null;
                    for (int i = 0; i < info.size(); i++) {
                        appInfo = info.get(i);
                        String key = appInfo.packageName;

                        requestAppSize(appInfo, null, i == info.size() - 1);

                        // Stops as soon as any map has been dropped, leaving the remaining
                        // packages unfilled.
                        if (isClearCollections()) {
                            return;
                        }

                        mAppNameMap.put(key, PackageManagerUtils.getAppName(mContext, appInfo));
                        mAppInstalledDateMap.put(key, getInstalledDate(appInfo));
                    }
                }
            } else {
                // An empty or null list reports 0 at once. No size will arrive, so
                // mGetAppSizeFinished stays false.
                callDataLoadedListener(0);
            }
        }

    }

    /**
     * Synchronized so it waits for a running makeMaps. Cancelling the tasks stops their results
     * from being published, and the flag covers any task past its cancellation point.
     */
    public synchronized void finish() {
        mIsFinishing = true;

        if (mSortTask != null) {
            mSortTask.cancel(true);
            mSortTask = null;
        }

        if (mMakeMapsTask != null) {
            mMakeMapsTask.cancel(true);
            mMakeMapsTask = null;
        }

        clearCollections();
    }

    /**
     * Each collection is cleared before its reference is dropped, so code holding a local copy,
     * such as getInstalledAppSizeInMB, then sees it empty.
     */
    private void clearCollections() {
        if (mAppList != null) {
            mAppList.clear();
            mAppList = null;
        }

        if (mAppSizeMap != null) {
            mAppSizeMap.clear();
            mAppSizeMap = null;
        }

        if (mAppInstalledDateMap != null) {
            mAppInstalledDateMap.clear();
            mAppInstalledDateMap = null;
        }

        if (mAppNameMap != null) {
            mAppNameMap.clear();
            mAppNameMap = null;
        }
    }

    /**
     * True once any map is gone. makeMaps uses it to abort.
     */
    private boolean isClearCollections() {
        return mAppSizeMap == null || mAppNameMap == null || mAppInstalledDateMap == null;
    }

    /**
     * Cancels any scan in progress before starting a new one, so only the latest scan's result is
     * used.
     */
    public void adjustDataAsync() {
        if (mAdjustAsyncTask != null) {
            mAdjustAsyncTask.cancel(true);
        }

        mAdjustAsyncTask = new AppListAdjustAsyncTask();
        mAdjustAsyncTask.execute();
    }

    public AppSortOrder getSortOrder() {
        return mSortOrder;
    }
}
