/*
 * Hosts two tabs, an update list and a download-manager list, as fragments in one body panel, and
 * switches between them by hiding one and showing the other. onCreate builds or recovers both
 * fragments, opens an InstalledAppInfoConnector request and picks the starting tab from the
 * intent. The connector's result fills the update fragment's lists and starts a background thread
 * that reconciles stored install statuses and special apps. It then sets both tab counts, shows
 * the chosen tab and closes the connector. If DataController is still processing when the download
 * tab is requested, the handler waits for its end event before showing that fragment.
 */
package com.nhn.android.nstore.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.download.DownloadRetryDialogCheckInterface;
import com.nhn.android.login.AppstoreLoginEventListener;
import com.nhn.android.login.LoginEventCode;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.LoginResultCode;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.DataController;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.common.AppCheckUtil;
import com.nhn.android.nstore.common.ui.AppEndPageLauncher;
import com.nhn.android.nstore.common.ui.NStoreBaseActivity;
import com.nhn.android.nstore.dao.InstalledAppInfoConnector;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.main.endUi.EndSNB;
import com.nhn.android.nstore.main.optionmenu.OptionMenuLoginAfterMyAppsListListener;
import com.nhn.android.nstore.main.view.MyAppsDownloadManagerList;
import com.nhn.android.nstore.main.view.MyAppsUpdateList;
import com.nhn.android.nstore.shared.StorePreferenceManager;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.thumbnail.AdjustThumbnail;
import com.nhn.android.thumbnail.ImageCache;
import com.nhn.android.thumbnail.SimpeThumbnailDownloader;
import com.nhn.android.thumbnail.ThumbnailConnector;
import com.nhn.android.thumbnail.Utils;

/**
 * Implements DownloadRetryDialogCheckInterface by holding the last download dialog and reporting
 * whether a bulk update is running on the visible update tab.
 */
public class MyAppsUpdateActivity extends NStoreBaseActivity implements DownloadRetryDialogCheckInterface {

    private static final String TAG = "appstore/MyAppsUpdateActivity";

    /**
     * Intent extra whose int value selects the starting tab; only DOWNLOAD_MANAGER_TAB opens the
     * download list.
     */
    public static final String TAB_NAME_INTENT_KEY = "tab";

    public static final int UPDATE_TAB = 0;
    public static final int DOWNLOAD_MANAGER_TAB = 1;

    /**
     * Non-null only while the installed-app request is open: the result listener and onDestroy
     * close it and set it back to null, so onResume can use it to decide whether to re-show
     * progress.
     */
    public InstalledAppInfoConnector mConnector;
    private TextView updateTab;
    private TextView installTab;
    /**
     * Cap for tab badge counts; for example, 150 items render as "(99+)".
     */
    private static final int MAX_COUNT = 99;
    public AdjustThumbnail mImageWorker;
    private View tabArea;

    /**
     * Tags used both to find fragments the FragmentManager restored after recreation and to add,
     * hide and show them in the body panel.
     */
    private static final String DOWNLOAD_MANAGER_FRAGMENT_TAG = "DOWNLOAD_MANAGER";
    private static final String UPDATE_FRAGMENT_TAG = "UPDATE";

    private MyAppsUpdateList mUpdateFragment;
    private MyAppsDownloadManagerList mDownloadManagerFragment;

    /**
     * Finishes the activity on a logout event and ignores every other event; registered in
     * onCreate and removed in onDestroy.
     */
    AppstoreLoginEventListener mBGLoginEventListener = new AppstoreLoginEventListener() {
        @Override
        public void onLoginEvent(LoginEventCode event, LoginResultCode code) {
            switch (event) {
                case EVENT_LOGOUT: {
                    finish();
                }
                break;
                default:
                    break;
            }
        }

        @Override
        public void onLoginCookieClear() {

        }

        @Override
        public boolean onShowLoginActivity() {
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appstore_my_update_install_list);
        LoginManager.getInstance().addLoginEventListener(mBGLoginEventListener);

        updateTab = (TextView) findViewById(R.id.update_tab);
        installTab = (TextView) findViewById(R.id.install_tab);
        tabArea = findViewById(R.id.update_tab_area);
        updateTab.setOnClickListener(tabOnClickListener);
        installTab.setOnClickListener(tabOnClickListener);
        AppstoreCommonTitleBar Titlefragment = (AppstoreCommonTitleBar) getSupportFragmentManager().findFragmentById(R.id.titleBarPanel);
        Titlefragment.setTitleBar(R.string.updateAndInstall);
        Titlefragment.setNClicksId("inu.back");
        Intent intent = getIntent();

        // makeFragment also opens the connector, whose listener reads tab, set just below, to
        // decide which list to show once data arrives.
        makeFragment();

        if (intent != null) {
            // -1 is the default when the extra is absent; for example 1 selects the download
            // manager, while 0, -1 or 5 all fall to the update tab.
            tab = intent.getIntExtra(TAB_NAME_INTENT_KEY, -1);
            if (isDownloadManagerTab(tab)) {
                tab = DOWNLOAD_MANAGER_TAB;
            } else {
                tab = UPDATE_TAB;
            }
        } else {
            tab = UPDATE_TAB;
        }
        initThumbnailConfig();

        // Sends a stats event only when the activity was started with the START_FOR_NOTI flag.
        if (getIntent().getBooleanExtra("START_FOR_NOTI", false)) {
            NClicks.send("myp.notice");
        }

    }

    /**
     * Adds both fragments; each is added at most once because of the per-tag added flags.
     */
    private void addFragment() {
        addFragment(mUpdateFragment, UPDATE_FRAGMENT_TAG);
        addFragment(mDownloadManagerFragment, DOWNLOAD_MANAGER_FRAGMENT_TAG);
    }

    private void makeFragment() {

        makeUpdateFragment();

        makeDownloadManagerFragment();
    }

    private void makeDownloadManagerFragment() {
        // Reuses a fragment restored under the tag after recreation, so a second copy is not
        // created; otherwise a fresh one is built.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(DOWNLOAD_MANAGER_FRAGMENT_TAG);
        mDownloadManagerFragment = restored instanceof MyAppsDownloadManagerList ? (MyAppsDownloadManagerList) restored : new MyAppsDownloadManagerList();
    }

    private void makeUpdateFragment() {
        Fragment restored = getSupportFragmentManager().findFragmentByTag(UPDATE_FRAGMENT_TAG);
        mUpdateFragment = restored instanceof MyAppsUpdateList ? (MyAppsUpdateList) restored : new MyAppsUpdateList();

        // An existing connector is reused; otherwise a new one is created, and either way it is
        // opened with the result listener.
        if (mConnector == null) {
            mConnector = new InstalledAppInfoConnector(false);
        }
        mConnector.open(mInstalledAppInfoConnectorListener);

        // Shows progress while the request is in flight; the listener hides it when the result
        // arrives.
        if (mConnector != null && mConnector.mIsProcessing) {
            showPuchaseListProgress();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Unlike onCreate, a new intent switches the visible tab at once instead of storing
            // the choice in tab.
            int tab = intent.getIntExtra(TAB_NAME_INTENT_KEY, -1);
            if (isDownloadManagerTab(tab)) {
                showDownloadManagerList();
            } else {
                showUpdateList(null);
            }
        }
    }

    private boolean isDownloadManagerTab(int tab) {
        return DOWNLOAD_MANAGER_TAB == tab;
    }

    /**
     * Runs when the installed-app request finishes. On code 200 it copies the special and regular
     * update lists into the update fragment and starts status reconciliation. Any other code skips
     * that but still refreshes both tab counts and shows the chosen tab. It then closes and clears
     * the connector so later onResume calls stop showing progress.
     */
    final JSONDataConnectorListener mInstalledAppInfoConnectorListener = new JSONDataConnectorListener() {
        @Override
        public void onResult(int nCode, HttpJsonDataConnector connector) {
            hidePurchaseListProgress();
            if (nCode == 200) {
                mUpdateFragment.mSpecialUpdateList = ((InstalledAppInfoConnector) connector).getSpecialUpdateList();
                mUpdateFragment.mUpdateInfoList = ((InstalledAppInfoConnector) connector).getUpdateInfoList();
                updateStatuses();

            }

            setInitUpdateTabCount();
            setInitDownloadManagerTabCount();
            if (tab == UPDATE_TAB) {
                showUpdateList(null);
            } else {
                showDownloadManagerList();
            }

            mConnector.close();
            mConnector = null;
        }
    };

    /**
     * Refreshes the download fragment's cursor, then counts the store database's downloading list
     * for the tab label and closes that cursor.
     */
    public void setInitDownloadManagerTabCount() {
        if (mDownloadManagerFragment != null) {
            mDownloadManagerFragment.refreshCursor();
            Cursor downloadingAppList = NStoreBaseDataConnector.getDownloadingListForDownloadManager();
            setDownloadManagerTabCount(downloadingAppList);
            if (downloadingAppList != null) downloadingAppList.close();
        }
    }

    /**
     * With a null cursor the label is the plain tab text with no count.
     */
    public void setDownloadManagerTabCount(Cursor cursor) {
        String tabText = getResources().getString(R.string.download_manager_tab_text);
        if (cursor != null) {
            final int count = cursor.getCount();
            tabText += getMaxCount(count);
            installTab.setText(tabText);
        }
        installTab.setText(tabText);

    }

    /**
     * Badge suffix: zero or negative gives "", 1 to 99 gives for example "(5)", and anything above
     * 99 gives "(99+)".
     */
    private String getMaxCount(int count) {
        if (count <= 0) {
            return "";
        } else if (count > 0 && count > MAX_COUNT) {
            return "(" + MAX_COUNT + "+)";
        } else {
            return "(" + count + ")";
        }
    }

    public void setUpdateTabCount(int count, int specialCount) {
        String tabText = getResources().getString(R.string.update_tab_text);
        // The count is only shown when there are no special updates
        if (specialCount <= 0) {
            tabText += getMaxCount(count);

        }
        updateTab.setText(tabText);
    }

    /**
     * The count comes from StorePackageManager's updating-app cursor, and the special-update list
     * size only decides whether it is shown. Any exception while reading falls back to a label
     * without a count, and the cursor is closed on every path.
     */
    private void setInitUpdateTabCount() {
        Cursor cursor = StorePackageManager.getInstance().getUpdatingAppList();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                int specialCount = 0;

                if (mUpdateFragment != null && mUpdateFragment.mSpecialUpdateList != null) {
                    specialCount = mUpdateFragment.mSpecialUpdateList.size();
                }

                setUpdateTabCount(cursor.getCount(), specialCount);
            } else {
                setUpdateTabCount(0, 0);
            }
        } catch (Exception e) {
            setUpdateTabCount(0, 0);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Set in onCreate and read by the connector listener to pick the list shown once data arrives;
     * tab clicks and onNewIntent do not change it.
     */
    private int tab = UPDATE_TAB;

    private View.OnClickListener tabOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.update_tab:
                    showUpdateList(null);
                    NClicks.send("inu.update");
                    break;
                case R.id.install_tab:
                    showDownloadManagerList();
                    NClicks.send("inu.install");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Marks the tab selected first. If DataController is still processing, it shows progress and
     * registers handler to finish the switch later; otherwise it switches at once.
     */
    private void showDownloadManagerList() {
        EndSNB.setSelected(tabArea, EndSNB.DOWNLOAD_MANAGER);
        if (DataController.getInstance().mDataProcessing) {
            showPuchaseListProgress();
            DataController.getInstance().addListener(handler);
        } else {
            setDownloadManagerFragment();
        }

    }

    /**
     * On EVENT_PURCHASELIST_UPDATE_END it shows the download fragment and unregisters itself, so
     * it fires once per wait, then hides progress. onDestroy also removes it in case the event
     * never came.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // data processing finished
                case DataController.EVENT_PURCHASELIST_UPDATE_END: {
                    setDownloadManagerFragment();
                    DataController.getInstance().removeListener(handler);
                    hidePurchaseListProgress();
                    break;
                }
                default:
                    break;
            }

            return false;
        }

    });

    /**
     * After the first call addFragment returns early, so repeated tab switches only hide and show;
     * afterwards the download list is resumed and the update list paused.
     */
    private void setDownloadManagerFragment() {
        if (mDownloadManagerFragment == null) {
            mDownloadManagerFragment = new MyAppsDownloadManagerList();
        }

        addFragment(mDownloadManagerFragment, DOWNLOAD_MANAGER_FRAGMENT_TAG);
        setChangeList(mDownloadManagerFragment, DOWNLOAD_MANAGER_FRAGMENT_TAG);
        resumeDownloadManagerList();
    }

    /**
     * Every time this tab is shown while the "keyUseImprovedUpdate" preference is false, the
     * opt-in dialog appears. Accepting stores true so it stops appearing, and cancelling finishes
     * the activity. A missing fragment is rebuilt and the connector reopened, and the listener
     * shows the list later.
     */
    private void showUpdateList(Bundle savedInstanceState) {
        EndSNB.setSelected(tabArea, EndSNB.UPDATE);

        if (mUpdateFragment != null) {
            boolean isUsingImporvedUpdate = StorePreferenceManager.getBooleanValue("keyUseImprovedUpdate", false);

            if (!isUsingImporvedUpdate) {
                showCheckingUseUpdateDialog();
            }
            addFragment(mUpdateFragment, UPDATE_FRAGMENT_TAG);
            setChangeList(mUpdateFragment, UPDATE_FRAGMENT_TAG);
            resumeUpdateList();

        } else {
            makeUpdateFragment();
        }
    }

    /**
     * Only the list being shown is resumed; the other is paused, so at most one list is active.
     */
    private void resumeUpdateList() {
        if (mUpdateFragment != null) {
            mUpdateFragment.resume();
        }
        if (mDownloadManagerFragment != null) {
            mDownloadManagerFragment.pause();
        }

    }

    private void resumeDownloadManagerList() {
        if (mUpdateFragment != null) {
            mUpdateFragment.pause();
        }
        if (mDownloadManagerFragment != null) {
            mDownloadManagerFragment.resume();
        }
    }

    /**
     * Runs on a new thread inside one database transaction. For each not-purchased row with
     * installStatus 0, it checks whether the package is installed and writes statuses (1, 1) if so
     * or (0, 3) if not. It then prunes special apps and ends the transaction before asking the
     * update fragment to refresh its list from this thread.
     */
    protected void updateStatuses() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NStoreBaseDataConnector.beginTransaction();
                Cursor infoList = NStoreBaseDataConnector.getNotPurchasedApp();
                if (infoList != null && infoList.getCount() > 0) {
                    for (int i = 0; i < infoList.getCount(); i++) {
                        infoList.moveToPosition(i);
                        int nInstallStatusIdx = infoList.getColumnIndex("installStatus");
                        int nInstallStatus = infoList.getInt(nInstallStatusIdx);
                        if (nInstallStatus == 0) {
                            int colPkgNameIdx = infoList.getColumnIndex("pkgName");
                            // A cursor without a pkgName column gives -1 here, and the row is
                            // skipped.
                            if (colPkgNameIdx > -1) {
                                String sPkgName = infoList.getString(colPkgNameIdx);
                                if (AppCheckUtil.isInstalledPackage(sPkgName, AppContextHolder.get())) {
                                    NStoreBaseDataConnector.updateAppStatuses(sPkgName, 1, 1);
                                } else {
                                    NStoreBaseDataConnector.updateAppStatuses(sPkgName, 0, 3);
                                }
                            }
                        }
                    }
                }
                if (infoList != null) infoList.close();
                // Called before endTransaction, so its removals fall inside the same transaction
                // as the status updates.
                refreshSpecialAppList();
                NStoreBaseDataConnector.endTransaction();

                if (mUpdateFragment != null) mUpdateFragment.refreshList();

            }
        }).start();

    }

    /**
     * For each special-app row with both names, it acts only if the update fragment's special list
     * is loaded and lacks pkgName. An unpurchased app (isPurchasedApp 0) has its special entry
     * removed, while a purchased one only has its other package name cleared. A null list skips
     * all pruning.
     */
    private void refreshSpecialAppList() {
        Cursor cursor = NStoreBaseDataConnector.getSpecialAppList();

        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                int otherPkgNameIdx = cursor.getColumnIndex("otherPkgName");
                int pkgNameIdx = cursor.getColumnIndex("pkgName");
                String otherPkgName = cursor.getString(otherPkgNameIdx);
                String pkgName = cursor.getString(pkgNameIdx);

                if (pkgName != null && otherPkgName != null) {

                    if (mUpdateFragment.mSpecialUpdateList != null && !mUpdateFragment.mSpecialUpdateList.containsKey(pkgName)) {
                        int isPurchasedIdx = cursor.getColumnIndex("isPurchasedApp");
                        int isPurchase = cursor.getInt(isPurchasedIdx);
                        if (isPurchase == 0) {
                            NStoreBaseDataConnector.removeSpecialApp(otherPkgName);
                        } else {
                            NStoreBaseDataConnector.removeOtherPkgName(otherPkgName);
                        }

                    }
                }
            }
        }
        if (cursor != null) cursor.close();
    }

    private void initThumbnailConfig() {
        final int longest = getResources().getDimensionPixelSize(R.dimen.thumbnail_size);
        final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams();

        // Treats the memory class as megabytes and takes a third, so a memory class of 48 gives
        // 1024*1024*48/3 = 16,777,216 bytes.
        cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(this) / 3;

        // The worker is sized to the thumbnail dimension and returned by getImageWorker.
        mImageWorker = new ThumbnailConnector(this, longest);
        mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, cacheParams));
    }

    public SimpeThumbnailDownloader getImageWorker() {
        return mImageWorker;
    }

    @Override
    protected void onResume() {

        // onPause hides progress, so it is shown again here if the request is still running.
        if (mConnector != null && mConnector.mIsProcessing) {
            showPuchaseListProgress();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        hidePurchaseListProgress();
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        // Unregisters the login and DataController listeners and closes any open connector before
        // the activity goes away.
        LoginManager.getInstance().removeLoginEventListener(mBGLoginEventListener);
        if (mUpdateFragment != null) mUpdateFragment.closeRequestAuthorizer();
        DataController.getInstance().removeListener(handler);
        if (mConnector != null) {
            mConnector.close();
            mConnector = null;
        }
        super.onDestroy();
    }

    /**
     * Make addFragment run at most once per tag per activity instance. After recreation they start
     * false again, and the findFragmentByTag check below keeps a restored fragment from being
     * added twice.
     */
    boolean isAddedUpdateFragment = false;
    boolean isAddedDownloadManagerFragment = false;

    /**
     * An empty tag does nothing, and a tag other than the two known ones skips the flags.
     * commitAllowingStateLoss lets the add go through even after state has been saved, and any
     * exception is ignored.
     */
    private void addFragment(Fragment fragment, String tag) {
        if (!TextUtils.isEmpty(tag)) {
            if (tag.equalsIgnoreCase(DOWNLOAD_MANAGER_FRAGMENT_TAG)) {
                if (isAddedDownloadManagerFragment) {
                    return;
                } else {
                    isAddedDownloadManagerFragment = true;
                }
            } else if (tag.equalsIgnoreCase(UPDATE_FRAGMENT_TAG)) {
                if (isAddedUpdateFragment) {
                    return;
                } else {
                    isAddedUpdateFragment = true;
                }
            }
        } else {
            return;
        }
        try {
            FragmentManager fm = getSupportFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();
            Fragment topFragment = fm.findFragmentByTag(tag);
            if (topFragment == null) {
                ft.add(R.id.bodyPanel, fragment, tag);
            }
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    /**
     * Looks both fragments up by tag rather than using the fragment argument. It hides the other
     * one and shows the one for tag; any tag other than DOWNLOAD_MANAGER shows the update
     * fragment.
     */
    private void setChangeList(Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        Fragment updateFragment = fm.findFragmentByTag(UPDATE_FRAGMENT_TAG);
        Fragment downloadManagerFragment = fm.findFragmentByTag(DOWNLOAD_MANAGER_FRAGMENT_TAG);
        if (TextUtils.equals(DOWNLOAD_MANAGER_FRAGMENT_TAG, tag)) {
            if (updateFragment != null) {
                ft.hide(updateFragment);
            }
            if (downloadManagerFragment != null) {
                ft.show(downloadManagerFragment);
            }
        } else {
            if (downloadManagerFragment != null) {
                ft.hide(downloadManagerFragment);
            }
            if (updateFragment != null) {
                ft.show(updateFragment);
            }
        }
        try {
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result is forwarded to the update fragment before the request codes are handled
        // here.
        if (mUpdateFragment != null) mUpdateFragment.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 3001:
                AppEndPageLauncher.requestAppEndInfoByCallBack(this);
                break;

            // A cancelled result for this code removes the option-menu login listener.
            case 6000:
                if (resultCode == RESULT_CANCELED) {
                    LoginManager.getInstance().removeLoginEventListener(optionMenuLoginAfterMyAppsListListener);
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Acts only when the fragment currently in bodyPanel is the update list; it rebinds
     * mUpdateFragment to that instance and starts processGetProfiles.
     */
    public void allUpdate() {

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.bodyPanel);

        if (f instanceof MyAppsUpdateList) {
            mUpdateFragment = (MyAppsUpdateList) f;
            mUpdateFragment.processGetProfiles();
        }

    }

    private OptionMenuLoginAfterMyAppsListListener optionMenuLoginAfterMyAppsListListener = OptionMenuLoginAfterMyAppsListListener.newInstance(this);

    @Override
    public void onBackPressed() {
        // While a bulk update runs on the visible update tab, back asks for confirmation instead
        // of leaving.
        if (mUpdateFragment != null && mUpdateFragment.isVisible()) {
            if (mUpdateFragment.mIsAllUpdating) {
                showStopAllUpdateDialog();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Has only a positive button, so cancelling it is the sole way to decline, and that finishes
     * the activity. Any exception from show() is printed and otherwise ignored.
     */
    private void showCheckingUseUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.improved_update_title);
        builder.setMessage(R.string.improved_update_message);
        builder.setPositiveButton(R.string.improved_update_use, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StorePreferenceManager.setBooleanValue("keyUseImprovedUpdate", true);
                NClicks.send("inu*u.improve");
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The positive button stops all updates through the fragment; the negative button only closes
     * the dialog.
     */
    private void showStopAllUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.stop_all_update);
        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mUpdateFragment != null) {
                    mUpdateFragment.stopAllUpdate();
                }
            }
        });
        builder.setNegativeButton("아니오", null);
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stays null until setDownloadDialog stores a dialog, which getAlertDialog then returns.
     */
    public AlertDialog downloadDialog;

    @Override
    public AlertDialog getAlertDialog() {
        return downloadDialog;
    }

    @Override
    public void setDownloadDialog(AlertDialog dialog) {
        downloadDialog = dialog;
    }

    /**
     * Reports a bulk update only while the update fragment is visible; when it is hidden the
     * answer is false.
     */
    @Override
    public boolean isAllDownload() {
        if (mUpdateFragment != null && mUpdateFragment.isVisible()) {
            return mUpdateFragment.mIsAllUpdating;
        } else {
            return false;
        }
    }
}
