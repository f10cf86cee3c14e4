/*
 * Hosts a three-tab pager of app lists (update, new download, installed) and keeps the tab bar,
 * the pager and the current tab in step. On a fresh start it requests the app list from the
 * server. A 200 response fills naverAppCenterList with three fragments, which the adapter serves
 * to the pager, and starts a background pass that re-checks pending installs in the database. Tab
 * clicks and page swipes both go through changeView; isClickMenu keeps a click from being handled
 * twice when the pager then reports the page change. Lifecycle callbacks forward resume and pause
 * to the fragments, and the listeners registered in onCreate are removed in onDestroy.
 */
package com.nhn.android.nstore.naverappcenter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.NStoreWebViewPager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.download.DownloadRetryDialogCheckInterface;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.AppstoreLoginEventListener;
import com.nhn.android.login.LoginEventCode;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.LoginResultCode;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.DataController;
import com.nhn.android.nstore.common.AppCheckUtil;
import com.nhn.android.nstore.common.ui.NStoreBaseActivity;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.flick.NaverFragmentStatePagerAdapter;
import com.nhn.android.nstore.main.AppstoreCommonTitleBar;
import com.nhn.android.nstore.main.endUi.EndSNB;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.thumbnail.AdjustThumbnail;
import com.nhn.android.thumbnail.ImageCache;
import com.nhn.android.thumbnail.SimpeThumbnailDownloader;
import com.nhn.android.thumbnail.ThumbnailConnector;
import com.nhn.android.thumbnail.Utils;

/**
 * 네이버앱을 설치하거나, 최신버전으로 업데이트, 이미 설치해서 대기중인 앱들을 관리하는 네이버앱 센터의 메인 레이아웃
 */
public class NaverCenterActivity extends NStoreBaseActivity implements ViewPager.OnPageChangeListener, DownloadRetryDialogCheckInterface {
    /**
     * Pager positions and keys of naverAppCenterList; find and changeView use the same 0, 1, 2
     * order.
     */
    public static final int TAB_UPDATE = 0;
    public static final int TAB_NEWDOWNLOAD = 1;
    public static final int TAB_INSTALLED = 2;

    /**
     * Intent extra holding an EndSNB view id, not a tab index; onCreate turns it into mViewingTab.
     */
    public static String EXTRA_VIEW_PAGE = "EXTRA_VIEW_PAGE";


    private static final String TAG = "appstore/NaverCenterActivity";
    private View navercenterTabArea = null;
    private NStoreWebViewPager mPager = null;
    private NaverAppCenterFragmentAdapter mAdapter = null;
    /**
     * Sparse array of page info keyed by tab index; the adapter's page count is its size, so it
     * stays empty until initFragments runs.
     */
    public SparseArrayCompat<FragmentSwitchInfo> naverAppCenterList = new SparseArrayCompat<FragmentSwitchInfo>();



    private int mImageThumbSize;
    public AdjustThumbnail mImageWorker;
    private NaverAppListConnector mNaverAppListConnector;

    private NaverCenterUpdateList naverCenterUpdateList = null;
    private NaverCenterNewDownloadList naverCenterNewDownloadList = null;
    private NaverCenterInstalledList naverCenterInstalledList = null;

    /**
     * Page record stored per tab; getPageFragment reads only mFragment.
     */
    class FragmentSwitchInfo {
        String mAction = "";
        String mName = "";
        int containerViewId = 0;
        Fragment mFragment = null;
    }

    /**
     * 프래그먼트 세팅
     * 
     * @param index
     * @param containerViewId
     * @param page
     */
    public void initPageFragment(int index, int containerViewId, Fragment page, String action) {
        // put replaces any record already stored at index, so calling initFragments again swaps in
        // new fragments instead of adding pages.
        FragmentSwitchInfo updateSwitchInfo = new FragmentSwitchInfo();
        updateSwitchInfo.containerViewId = containerViewId;
        updateSwitchInfo.mFragment = page;
        updateSwitchInfo.mAction = action;
        naverAppCenterList.put(index, updateSwitchInfo);
    }

    /**
     * 클릭된 SNB 탭에 따라 네비게이션 메뉴 탭에 동기화를 시킴
     * 
     * @param viewingTab
     */
    private void switchView(EndSNB viewingTab) {
        // find returns -1 for null or an unmapped tab, which changeView treats through its default
        // branch.
        NLogger.i("autoinstall", "tab click");
        int destIndex = find(viewingTab);
        changeView(destIndex);
        setOnDownloadItemManager();
    }

    /**
     * 클릭된 SNB 탭에 따라 네비게이션 메뉴의 탭을 동기화 시킴
     * 
     * @param destIndex
     */
    public void switchViewAndSendNclicks(int destIndex) {
        // Unlike switchView, this path also sends a click statistic, so it is used for user clicks
        // and swipes.
        NLogger.i("autoinstall", "tab flicking");
        changeView(destIndex);
        sendNclicks(destIndex);
        setOnDownloadItemManager();
    }

    /**
     * 네비게이션 메뉴의 탭과 페이저를 동기화 시킴
     * 
     * @param destIndex
     */
    private void changeView(int destIndex) {
        // Each branch highlights the SNB tab, marks the update layout selected only for the update
        // tab, moves the pager and records mViewingTab.
        switch (destIndex) {
            case 0:
                EndSNB.setSelected(navercenterTabArea, EndSNB.NAVER_CENTER_UPDATE);
                mUpdateTabLayout.setSelected(true);
                mPager.setCurrentItem(0);
                mViewingTab = EndSNB.NAVER_CENTER_UPDATE;
                break;
            case 1:
                EndSNB.setSelected(navercenterTabArea, EndSNB.NAVER_CENTER_NEWDOWNLOAD);
                mUpdateTabLayout.setSelected(false);
                mPager.setCurrentItem(1);
                mViewingTab = EndSNB.NAVER_CENTER_NEWDOWNLOAD;
                break;
            case 2:
                EndSNB.setSelected(navercenterTabArea, EndSNB.NAVER_CENTER_INSTALLED);
                mUpdateTabLayout.setSelected(false);
                mPager.setCurrentItem(2);
                mViewingTab = EndSNB.NAVER_CENTER_INSTALLED;
                break;
            // Reached when find returned -1; it shows the update page but leaves mViewingTab as it
            // was.
            default:
                EndSNB.setSelected(navercenterTabArea, EndSNB.NAVER_CENTER_UPDATE);
                mUpdateTabLayout.setSelected(true);
                mPager.setCurrentItem(0);
                break;
        }
    }

    /**
     * NClicks를 보냄
     * 
     * @param destIndex
     */
    private void sendNclicks(int destIndex) {
        // Indices outside the three tabs send nothing.
        switch (destIndex) {
            case TAB_UPDATE:
                NClicks.send("nac.up");
                break;
            case TAB_NEWDOWNLOAD:
                NClicks.send("nac.new");
                break;
            case TAB_INSTALLED:
                NClicks.send("nac.have");
                break;

        }
    }

    private int find(EndSNB viewingTab) {

        // A null tab maps to -1, like any tab that is not one of the three cases below.
        if (viewingTab == null) {
            return -1;
        }

        int ret = -1;
        switch (viewingTab) {
            case NAVER_CENTER_UPDATE:
                ret = 0;
                break;
            case NAVER_CENTER_NEWDOWNLOAD:
                ret = 1;
                break;
            case NAVER_CENTER_INSTALLED:
                ret = 2;
                break;
        }
        return ret;
    }

    /**
     * Expects an entry at position; the three indices are always filled together by initFragments,
     * matching getCount.
     */
    public static Fragment getPageFragment(int position, SparseArrayCompat<FragmentSwitchInfo> pages) {
        return pages.get(position).mFragment;
    }

    /**
     * Tab currently shown; it decides which fragment gets resume, activity results and package
     * refreshes.
     */
    private EndSNB mViewingTab = EndSNB.NAVER_CENTER_UPDATE;

    public EndSNB getViewingTab() {
        return mViewingTab;
    }


    public class NaverAppCenterFragmentAdapter extends NaverFragmentStatePagerAdapter {
        public NaverAppCenterFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // The adapter holds no pages of its own; it reads the activity's sparse array each
            // time.
            return NaverCenterActivity.getPageFragment(position, naverAppCenterList);
        }

        @Override
        public int getCount() {
            return naverAppCenterList.size();
        }
    }

    public RelativeLayout mUpdateTabLayout;
    public TextView mNavercenterUpdateTab;
    public TextView mNavercenterNewDownloadTab;
    public TextView mNavercenterInstalledTab;
    public ImageView mUpdateTabNewIcon;

    /**
     * Closes the activity when a logout event arrives; other login events are ignored.
     */
    AppstoreLoginEventListener mBGLoginEventListener = new AppstoreLoginEventListener() {
        @Override
        public boolean onShowLoginActivity() {
            return false;
        }
        @Override
        public void onLoginEvent(LoginEventCode eventCode, LoginResultCode resultCode) {
            switch(eventCode) {
                case EVENT_LOGOUT:
                    finish();
                    break;
            }
        }


        @Override
        public void onLoginCookieClear() {
            
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       

        // Registered before the layout is set so install or removal broadcasts are caught for the
        // whole life of the activity; unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("storePackagerManger.PKG_REMOVE");
        filter.addAction("storePackagerManger.PKG_INSTALL");
        registerReceiver(mPackageReceiver, filter);

        setContentView(R.layout.layout_naver_center);

        navercenterTabArea = findViewById(R.id.navercenter_tab_area);

        showPuchaseListProgress();

        // On a fresh start the fragments are built only after the server answers; on recreation
        // they are built right away. mAdapter is still null here, so initFragments skips
        // notifyDataSetChanged and the adapter created below reads the filled list.
        if (savedInstanceState == null) {
            mNaverAppListConnector = new NaverAppListConnector();
            mNaverAppListConnector.requestNaverAppList(mNaverAppConnectorListener);
        } else {
            initFragments();
        }

        LoginManager.getInstance().addLoginEventListener(mBGLoginEventListener);

        // Set title panel
        AppstoreCommonTitleBar titleFragment = (AppstoreCommonTitleBar) getSupportFragmentManager().findFragmentById(
                R.id.titleBarPanel);
        titleFragment.setTitleBar("네이버 앱 센터");
        titleFragment.setUnVisibleSearchButton();
        titleFragment.setNClicksId("nac.header");


        mPager = (NStoreWebViewPager) findViewById(R.id.pager);

        mUpdateTabLayout = (RelativeLayout) findViewById(R.id.navercenter_tab_layout_update);
        mUpdateTabNewIcon = (ImageView) findViewById(R.id.navercenter_tab_image_update);
        mNavercenterUpdateTab = (TextView) findViewById(R.id.navercenter_tab_update);
        mNavercenterNewDownloadTab = (TextView) findViewById(R.id.navercenter_tab_newdownload);
        mNavercenterInstalledTab = (TextView) findViewById(R.id.navercenter_tab_installed);

        mUpdateTabLayout.setOnClickListener(mNaverCenterTabClickListener);
        mNavercenterNewDownloadTab.setOnClickListener(mNaverCenterTabClickListener);
        mNavercenterInstalledTab.setOnClickListener(mNaverCenterTabClickListener);

        // mDataUpdateHandler receives purchase-list progress events; removed again in onDestroy.
        DataController.getInstance().addListener(mDataUpdateHandler);
        int targetTabValue = getIntent().getIntExtra(EXTRA_VIEW_PAGE, EndSNB.NAVER_CENTER_UPDATE.getViewId());

        // NAVER_CENTER_UPDATE is passed as the fallback when the extra does not match a tab.
        mViewingTab = EndSNB.findByDefault(targetTabValue, EndSNB.NAVER_CENTER_UPDATE);

        // The listener is set before the adapter so that the first switchView call, which moves
        // the pager, reaches onPageSelected.
        mPager.setOnPageChangeListener(this);
        mAdapter = new NaverAppCenterFragmentAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        switchView(mViewingTab);

        initThumbnailConfig();
    }

    /**
     * Creates the three list fragments, stores them under TAB_UPDATE, TAB_NEWDOWNLOAD and
     * TAB_INSTALLED, hides the progress indicator and refreshes the pager if its adapter already
     * exists.
     */
    private void initFragments() {
        naverCenterUpdateList = new NaverCenterUpdateList();
        naverCenterNewDownloadList = new NaverCenterNewDownloadList();
        naverCenterInstalledList = new NaverCenterInstalledList();

        
        initPageFragment(TAB_UPDATE, EndSNB.NAVER_CENTER_UPDATE.getViewId(), naverCenterUpdateList, "replace");
        initPageFragment(TAB_NEWDOWNLOAD, EndSNB.NAVER_CENTER_NEWDOWNLOAD.getViewId(), naverCenterNewDownloadList,
                "replace");
        initPageFragment(TAB_INSTALLED, EndSNB.NAVER_CENTER_INSTALLED.getViewId(), naverCenterInstalledList, "replace");

        hidePurchaseListProgress();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initThumbnailConfig() {
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.thumbnail_size);

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams();
        // Set memory cache to a third of app memory
        cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(this) / 3;

        mImageWorker = new ThumbnailConnector(this, mImageThumbSize);
        mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, cacheParams));
    }

    public SimpeThumbnailDownloader getImageWorker() {
        return mImageWorker;
    }

    /**
     * Shared by all three tab views; the view id selects the tab index.
     */
    final View.OnClickListener mNaverCenterTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Set before switching so that onPageSelected, fired by the pager move, skips its own
            // switch and statistic, then clears the flag.
            isClickMenu = true;

            switch (v.getId()) {
                case R.id.navercenter_tab_layout_update: {
                    switchViewAndSendNclicks(TAB_UPDATE);
                    break;
                }
                case R.id.navercenter_tab_newdownload: {
                    switchViewAndSendNclicks(TAB_NEWDOWNLOAD);
                    break;
                }
                case R.id.navercenter_tab_installed: {
                    switchViewAndSendNclicks(TAB_INSTALLED);
                    break;
                }
                default: {
                    NLogger.e("appstore/NaverCenterActivity", "Exception err!!");
                }
            }
        }
    };

    /**
     * GONE removes the bar from layout, so the pager can take its space.
     */
    public void setTabBarVisibility(boolean isVisible) {
        if (isVisible) {
            findViewById(R.id.navercenter_tab_bar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.navercenter_tab_bar).setVisibility(View.GONE);
        }
    }

    /**
     * Returning false from the callback lets the Handler's own handleMessage run as well.
     */
    Handler mDataUpdateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DataController.EVENT_UPDATE_EXIST: {
                    hidePurchaseListProgress();
                    break;
                }
                case DataController.EVENT_PURCHASELIST_UPDATE_START: {
                    // Progress is shown only while mIsVisible is true.
                    if (mIsVisible) {
                        showPuchaseListProgress();
                    }
                    break;
                }
                case DataController.EVENT_PURCHASELIST_UPDATE_END: {
                    // When mIsVisible is false the current tab is re-selected with a click
                    // statistic; otherwise switchView re-selects it without one.
                    if (!mIsVisible) {
                        switch (mViewingTab) {
                            case NAVER_CENTER_UPDATE:
                                switchViewAndSendNclicks(TAB_UPDATE);
                                break;
                            case NAVER_CENTER_NEWDOWNLOAD:
                                switchViewAndSendNclicks(TAB_NEWDOWNLOAD);
                                break;
                            case NAVER_CENTER_INSTALLED:
                                switchViewAndSendNclicks(TAB_INSTALLED);
                                break;
                        }
                    } else {
                        switchView(mViewingTab);
                    }
                    hidePurchaseListProgress();
                    break;
                }
            }
            return false;
        }
    });

    /**
     * Puts the count in the tab label, for example a count of 5 on TAB_UPDATE gives "업데이트(5)";
     * other item types change nothing.
     */
    public void setTabCountText(int itemType, int count) {
        switch (itemType) {
            case TAB_UPDATE:
                mNavercenterUpdateTab.setText("업데이트(" + count + ")");
                break;
            case TAB_NEWDOWNLOAD:
                mNavercenterNewDownloadTab.setText("새로 설치(" + count + ")");
                break;
            case TAB_INSTALLED:
                mNavercenterInstalledTab.setText("설치한 앱(" + count + ")");
                break;
        }
    }

    /**
     * These three helpers notify one fragment of a resume, and do nothing before initFragments has
     * created it.
     */
    private void updateOnResume() {
        if (naverCenterUpdateList != null) {
            naverCenterUpdateList.notiOnResume();
        }
    }

    private void newDownOnResume() {
        if (naverCenterNewDownloadList != null) {
            naverCenterNewDownloadList.notiOnResume();
        }
    }

    private void installedOnResume() {
        if (naverCenterInstalledList != null) {
            naverCenterInstalledList.notiOnResume();
        }
    }

    AlertDialog downloadDialog;

    /**
     * On install or removal the new-download list always refreshes; the update list refreshes
     * unless the installed tab is shown, and the installed list unless the update tab is shown.
     */
    private BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("storePackagerManger.PKG_REMOVE") || action.equals("storePackagerManger.PKG_INSTALL")) {
                if (naverCenterUpdateList != null && getViewingTab() != EndSNB.NAVER_CENTER_INSTALLED) {
                    naverCenterUpdateList.refreshList();
                }
                if (naverCenterNewDownloadList != null) {
                    naverCenterNewDownloadList.refreshList();
                }
                if (naverCenterInstalledList != null && getViewingTab() != EndSNB.NAVER_CENTER_UPDATE) {
                    naverCenterInstalledList.refreshList();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        // Shows progress again if DataController is still processing when the activity returns.
        if (DataController.getInstance().mDataProcessing) {
            showPuchaseListProgress();
        }

        NLogger.i("autoinstall", "navercenter activit onresume");
        // Only the fragment of the current tab is told about the resume; super.onResume runs after
        // it.
        setOnDownloadItemManager();

        super.onResume();
    }

    /**
     * 설치 대기 상태인 앱들의 실제 설치 여부를 확인해 DB 상태를 갱신함
     */
    private void updateStatuses() {
        // Runs off the main thread because it walks a database cursor and queries package state
        // for each row.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Cursor cursor = NaverCenterManager.getNaverAppList();

                if (cursor != null && cursor.getCount() > 0) {
                    // All status updates in the loop happen inside a single transaction opened
                    // here and ended after the loop.
                    NStoreBaseDataConnector.beginTransaction();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);

                        int installStatusIndex = cursor
                                .getColumnIndex("installStatus");
                        int installStatus = cursor.getInt(installStatusIndex);

                        // Only rows with installStatus 0 are checked; installed packages are
                        // written as (1, 1), missing ones as (0, 3).
                        if (installStatus == 0) {
                            int pkgIndex = cursor
                                    .getColumnIndex("pkgName");
                            if (pkgIndex > -1) {
                                String pkgName = cursor.getString(pkgIndex);
                                if (AppCheckUtil.isInstalledPackage(pkgName, AppContextHolder.get())) {
                                    NStoreBaseDataConnector.updateAppStatuses(pkgName, 1, 1);
                                } else {
                                    NStoreBaseDataConnector.updateAppStatuses(pkgName, 0, 3);
                                }
                            }

                        }
                    }
                    NStoreBaseDataConnector.endTransaction();
                }
                // Closed on every path, including an empty cursor, where no transaction was
                // opened.
                if (cursor != null) {
                    cursor.close();
                }

                if (naverCenterUpdateList != null) {
                    // The list refresh touches views, so it is posted back to the UI thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            naverCenterUpdateList.refreshList();
                        }

                    });

                }
            }
        }).start();
    }

    /**
     * Download manager 설정
     */
    private void setOnDownloadItemManager() {
        // Any tab other than update or new download, including the installed tab, falls to the
        // last branch.
        if (getViewingTab() == EndSNB.NAVER_CENTER_UPDATE) {
            NLogger.i("autoinstall", "updateList");
            updateOnResume();
        } else if (getViewingTab() == EndSNB.NAVER_CENTER_NEWDOWNLOAD) {
            NLogger.i("autoinstall", "new List");
            newDownOnResume();
        } else {
            NLogger.i("autoinstall", "already install List");
            installedOnResume();
        }
    }

    /**
     * 모든 탭이 생성되어 있으면 각 탭에 onPause를 알림
     */
    private void allTabOnPause() {
        // Pause is sent only when all three fragments exist, so nothing is sent before the server
        // list has arrived.
        if (naverCenterUpdateList != null && naverCenterNewDownloadList != null
                && naverCenterInstalledList != null) {
            naverCenterUpdateList.notiOnPause();
            naverCenterNewDownloadList.notiOnPause();
            naverCenterInstalledList.notiOnPause();
        }
    }

    @Override
    protected void onPause() {
        // Progress is hidden on pause; onResume shows it again if data is still being processed.
        hidePurchaseListProgress();
        allTabOnPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Undoes the registrations made in onCreate and drops the fragment references held by the
        // page list.
        DataController.getInstance().removeListener(mDataUpdateHandler);
        LoginManager.getInstance().removeLoginEventListener(mBGLoginEventListener);
        naverAppCenterList.clear();
        unregisterReceiver(mPackageReceiver);
        super.onDestroy();
    }

    boolean isLatestAllDownload;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the fragment of the current tab; the installed tab receives none.
        if (naverCenterUpdateList != null && getViewingTab() == EndSNB.NAVER_CENTER_UPDATE) {
            naverCenterUpdateList.onActivityResult(requestCode, resultCode, data);
        }
        if (naverCenterNewDownloadList != null
                && getViewingTab() == EndSNB.NAVER_CENTER_NEWDOWNLOAD) {
            naverCenterNewDownloadList.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    boolean isClickMenu = false;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A swipe arrives with isClickMenu false and is handled here; after a tab click the switch
        // was already done, so only the flag is reset.
        if(isClickMenu == false) {
            switchViewAndSendNclicks(position);
        }
        isClickMenu = false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    final JSONDataConnectorListener mNaverAppConnectorListener = new JSONDataConnectorListener() {
        @Override
        public void onResult(int responseCode, HttpJsonDataConnector connector) {
            // Any other response code leaves the pager empty; the connector is still closed and
            // released below.
            if (responseCode == 200) {
                initFragments();
                updateStatuses();
                // Same tab re-selection rule as the EVENT_PURCHASELIST_UPDATE_END handler: with
                // mIsVisible false the switch sends a statistic, otherwise it does not.
                if (!mIsVisible) {
                    switch (mViewingTab) {
                        case NAVER_CENTER_UPDATE:
                            switchViewAndSendNclicks(TAB_UPDATE);
                            break;
                        case NAVER_CENTER_NEWDOWNLOAD:
                            switchViewAndSendNclicks(TAB_NEWDOWNLOAD);
                            break;
                        case NAVER_CENTER_INSTALLED:
                            switchViewAndSendNclicks(TAB_INSTALLED);
                            break;
                    }
                } else {
                    switchView(mViewingTab);
                }
            }
            connector.close();
            mNaverAppListConnector = null;
        }
        
    };
    
    /**
     * Keeps the dialog handed over through DownloadRetryDialogCheckInterface so getAlertDialog can
     * return it later.
     */
    @Override
    public void setDownloadDialog(AlertDialog downloadDialog) {
        this.downloadDialog = downloadDialog;
    }

    @Override
    public AlertDialog getAlertDialog() {
        return this.downloadDialog;
    }

    /**
     * Stores the flag that isAllDownload reports back through the same interface.
     */
    public void setAllDownload(boolean isAllDownload) {
        this.isLatestAllDownload = isAllDownload;
    }

    @Override
    public boolean isAllDownload() {
        return this.isLatestAllDownload;
    }

}
