/*
 * Shows backed-up apps in an expandable list with up to three groups: uninstalled apps from this
 * store, uninstalled apps from other stores, and apps already installed. The constructor sorts the
 * restore list against the installed-apps list, marks downloads already in progress, then builds
 * validGroupList, which maps list positions to groups and must be rebuilt whenever the group lists
 * change. Each child row holds three grid cells, so a group's child count is its list size divided
 * by three, rounded up. Users check store apps, download() shows a size-check dialog, and
 * downloadAll() records the requested app IDs in addedDownload. Completion callbacks remove those
 * IDs, and when the map becomes empty the activity's handler is signalled; setInstallComplete
 * moves an installed app from the store group to the top of the installed group.
 */
package com.nhn.android.nstore.main.backup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.common.util.NetworkUtil;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.download.DialogListener;
import com.nhn.android.download.DownloadFileSizeCheckDialog;
import com.nhn.android.download.DownloadItemManagerInterface;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.main.myphonemanager.OtherMarketUtils;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.support.AlertDialogUtils;
import com.nhn.android.thumbnail.SimpeThumbnailDownloader;
import com.nhn.android.widget.ProgressButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackUpExpandableListAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "appstore/BackUpExpandableListAdapter";
    /**
     * Number of grid cells in one child row. Child counts, sublist slicing, border choice and
     * empty-cell padding are all derived from it.
     */
    private static final int CHILD_ITEM_COUNT = 3;
    private Activity activity;
    private List<InstalledInfo> installedList;
    private DownloadItemManagerInterface downloadItemManager;
    private BackUpRestoreList backUpRestoreList;
    BackUpActivity.AppEndGo appEndGo; 
    /**
     * Group lists filled by makeGroupBackRestoreList. Only installableNaverAppstoreList items can
     * be checked and downloaded.
     */
    List<BackUpRestore> installableNaverAppstoreList = new ArrayList<BackUpRestore>();
    List<BackUpRestore> installableOtherMarketList = new ArrayList<BackUpRestore>();
    List<BackUpRestore> installedBackupList = new ArrayList<BackUpRestore>();
    /**
     * App IDs whose download was requested or is running. A key mapped to true makes bindOneItem
     * show the progress cell instead of the checkbox. The map is null until
     * makeGroupBackRestoreList runs, and null again after clear().
     */
    Map<String, Boolean> addedDownload = null;
    /**
     * Groups that have at least one item, in fixed order. getGroup maps a list position to a group
     * through this list, so positions shift when a group empties or fills.
     */
    List<BackUpGroup> validGroupList = null;
    
    /**
     * Supplied by the activity. It receives empty message 0 when the last tracked download
     * finishes or when removeAll cancels everything.
     */
    private Handler downloadCompleteCallBackHandler;
    /**
     * Set as the tag of every progress button in setProgressResource. A message carrying "appId"
     * in its data bundle is passed to backupDownloadAfterProcess; returning false lets the
     * Handler's own handleMessage run as well.
     */
    private Handler downloadCompleteCallBackHandlerInAdapter = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String appId = (String) msg.getData().get("appId");
            backupDownloadAfterProcess(appId);
            return false;
        }
    });
    
    /**
     * One listener is shared by every cell and checkbox. The clicked view's ID decides between a
     * tap on the cell and a direct tap on its checkbox.
     */
    private View.OnClickListener childItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backup_naver_appstore_item:
                    childItemClick(v);
                    break;
                case R.id.backup_naver_appstore_checkbox:
                    checkItem(v);
                    break;
            }
        }
    };

    /**
     * Drops appId from addedDownload so its cell goes back to the checkbox state on the next
     * redraw. If the removal empties the map, the activity handler is told that all tracked
     * downloads are done. For example, with map {a, b}, completing a leaves {b} and sends nothing;
     * completing b leaves {} and sends message 0. An ID not in the map is only logged, but the
     * list still redraws whenever the map exists.
     */
    public void backupDownloadAfterProcess(String appId) {
        NLogger.i(TAG, "백업 다운로드 맵에서 삭제. appId=" + appId);
        if (addedDownload == null) {
            NLogger.i(TAG, "백업 다운로드 맵 null");
        } else {
            if (addedDownload.containsKey(appId)) {
                // remove returns the stored Boolean, which is unboxed here; its value is only
                // logged.
                boolean isFinish = addedDownload.remove(appId);
                if (addedDownload.size() == 0) {
                    downloadCompleteCallBackHandler.sendEmptyMessage(0);
                }
                NLogger.i(TAG, "완료여부 체크 후 상태 = " + isFinish);
            } else {
                NLogger.i(TAG, "백업 다운로드 대상 맵에 없음, appId = " + appId + ", map = " + addedDownload);
            }
            notifyDataSetChanged();
        }
    }
    
    /**
     * 다운로드 완료 콜백
     * @param appId
     */
    public void setDownloadComplete(String appId) {
        NLogger.i(TAG, "다운로드 완료 appId = " + appId);
        backupDownloadAfterProcess(appId);
    }
    
    /**
     * Builds every list at construction. The casts in putDownloadingList and elsewhere assume the
     * activity is a BackUpActivity. With a null backUpRestoreList nothing is built and
     * validGroupList stays null.
     */
    public BackUpExpandableListAdapter(Activity activity, List<InstalledInfo> installedList,
            BackUpRestoreList backUpRestoreList,
            DownloadItemManagerInterface downloadItemManager,
            Handler downloadCompleteCallBackHandler) {
        this.activity = activity;
        this.installedList = installedList;
        this.downloadItemManager = downloadItemManager;
        this.backUpRestoreList = backUpRestoreList;
        this.downloadCompleteCallBackHandler = downloadCompleteCallBackHandler;
        makeBackUpList();
    }
    
    /**
     * The order matters. initList empties the group lists, makeGroupBackRestoreList fills them and
     * creates addedDownload, putDownloadingList then writes into that map, and makeValidGroup
     * reads the final list sizes.
     */
    private void makeBackUpList() {
        if (backUpRestoreList != null) {
            initList();
            makeGroupBackRestoreList();
            putDownloadingList(); // 다운로드 중이던 아이템이면 바로 표시
            makeValidGroup();
        }
    }
    
    /**
     * Rebuilds the position-to-group mapping in the fixed order store, other market, installed,
     * skipping empty lists. For example, if only the other-market and installed lists have items,
     * position 0 is OTHER_MARKET and position 1 is INSTALLED.
     */
    private void makeValidGroup() {
        validGroupList = new ArrayList<BackUpGroup>();
        if (installableNaverAppstoreList.size() > 0) {
            validGroupList.add(BackUpGroup.NAVER_MARKET_INSTALLABLE);
        }
        if (installableOtherMarketList.size() > 0) {
            validGroupList.add(BackUpGroup.OTHER_MARKET);
        }
        if (installedBackupList.size() > 0) {
            validGroupList.add(BackUpGroup.INSTALLED);
        }
    }
    
    /**
     * Marks as downloading the store apps the package manager reports as downloading and the IDs
     * waiting in the activity's authorizer queue, so reopened rows show progress at once.
     * addedDownload must already exist.
     */
    private void putDownloadingList() {
        List<String> installableAppIdList = getAppIdList(installableNaverAppstoreList);
        List<String> downloadingAppIdList = StorePackageManager.getDownloadingAppList(installableAppIdList);
        if (downloadingAppIdList != null) {
            for (String downloadingAppId : downloadingAppIdList) {
                addedDownload.put(downloadingAppId, true);
            }
        }

        // Authorizer IDs are added as they are. Every key counts toward the map size that
        // backupDownloadAfterProcess checks before signalling completion.
        List<String> authorizingQueue = ((BackUpActivity) activity).backupRequestAuthorizer
                .getAuthorizingQueue();
        if (authorizingQueue != null) {
            for (String downloadingAppId : authorizingQueue) {
                addedDownload.put(downloadingAppId, true);
            }
        }
    }

    // 설치 여부와 마켓에 따라 백업 목록을 그룹별 리스트로 나눈다.
    private void makeGroupBackRestoreList() {
        // A backup entry whose package name matches an installed package goes to the installed
        // list, with its install time copied. Otherwise isOtherStore chooses between the two
        // installable lists. installedList is scanned once for each entry.
        List<BackUpRestore> restoreList = backUpRestoreList.getAppList();
        for (BackUpRestore backUpRestore : restoreList) {
            boolean isInstalled = false;
            for (InstalledInfo installedInfo : installedList) {
                if (TextUtils.equals(backUpRestore.packageName, installedInfo.getPackageName())) {
                    backUpRestore.setInstallYmdt(installedInfo.installTime);
                    installedBackupList.add(backUpRestore);
                    isInstalled = true;
                    break;
                }
            }
            if (!isInstalled) {
                if (backUpRestore.isOtherStore()) {
                    installableOtherMarketList.add(backUpRestore);
                } else {
                    installableNaverAppstoreList.add(backUpRestore);
                }
            }
        }
        // The map is created here, not in initList, so putDownloadingList must run after this
        // method.
        addedDownload = new HashMap<String, Boolean>();
        // Only the installed group is sorted. The two installable groups keep the order returned
        // by getAppList.
        Collections.sort(installedBackupList, getComparator());
    }
    
    // 설치시기순으로 정렬.
    private Comparator<? super BackUpRestore> getComparator() {
        // Newest install comes first. Entries that are null or have a non-positive install time go
        // last and compare equal to each other. For example, install times 300, 0 and 500 sort to
        // 500, 300, 0.
        Comparator<BackUpRestore> installDateComparator = new Comparator<BackUpRestore>() {
            public int compare(BackUpRestore beforeInstalledInfo, BackUpRestore afterInstalledInfo) {
                int result = -1;
                if (isNotAvailableComparator(beforeInstalledInfo)) {
                    result = isNotAvailableComparator(afterInstalledInfo) ? 0 : 1;
                } else if (isNotAvailableComparator(afterInstalledInfo)) {
                    result = -1;
                } else if (beforeInstalledInfo.getInstallYmdt() > afterInstalledInfo.getInstallYmdt()) {
                    result = -1;
                } else if (beforeInstalledInfo.getInstallYmdt() < afterInstalledInfo.getInstallYmdt()) {
                    result = 1;
                } else {
                    // 설치시기가 같으면.
                    result = 0;
                }
                return result;
            }
            private boolean isNotAvailableComparator(BackUpRestore info) {
                return info == null || info.getInstallYmdt() <= 0;
            }
        };
        return installDateComparator;
    }

    /**
     * Collects app IDs in list order. The parameter shadows the field of the same name.
     */
    private List<String> getAppIdList(List<BackUpRestore> installableNaverAppstoreList) {        
        List<String> appIdList = new ArrayList<String>();
        for (BackUpRestore info: installableNaverAppstoreList) {            
            appIdList.add(info.getAppId());
        }
        return appIdList;
    }

    /**
     * Empties all lists and sets addedDownload to null. After this, methods that write to
     * addedDownload without a null check, such as downloadAll and refreshList, need the map
     * rebuilt first.
     */
    public void clear() {
        installedBackupList.clear();
        installableNaverAppstoreList.clear();
        installableOtherMarketList.clear();
        if (addedDownload != null) {
            addedDownload.clear();
            addedDownload = null;
        }
        if (validGroupList != null) {
            validGroupList.clear();
        }
    }

    /**
     * Replaces the group lists with new ones after clear(). Lists handed out earlier by
     * getBackUpGroupList are then no longer the adapter's lists.
     */
    private void initList() {
        clear();
        installedBackupList = new ArrayList<BackUpRestore>();
        installableNaverAppstoreList = new ArrayList<BackUpRestore>();
        installableOtherMarketList = new ArrayList<BackUpRestore>();

    }

    /**
     * Only the action checkbox's ID changes items, and only items in the store group. The list
     * redraws in every case.
     */
    public void allCheck(View v, boolean toBeCheck) {
        if (v.getId() == R.id.action_checkbox) {
            for (BackUpRestore info : installableNaverAppstoreList) {
                info.setChecked(toBeCheck);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Counts checked store apps. A null or empty list gives 0.
     */
    public int getCheckedAppCount() {
        int count = 0;
        if (installableNaverAppstoreList == null || installableNaverAppstoreList.isEmpty()) {
            return count;
        }
        for (BackUpRestore info : installableNaverAppstoreList) {
            if (info.isChecked()) {
                count++;
            }
        }
        return count;
    }
    
    // view는 checkbox
    protected void checkItem(View v) {
        // The new state is taken from the model, not from the checkbox's own click toggle, so the
        // view is forced to match the model. The activity then refreshes its install button.
        CheckBox checkBox = (CheckBox) v;
        @SuppressWarnings("unchecked")
        int absolutePosition = (Integer) ((Map<String, Object>) v.getTag()).get("absolutePosition");
        boolean currentChecked = installableNaverAppstoreList.get(absolutePosition).isChecked();
        checkBox.setChecked(!currentChecked);
        installableNaverAppstoreList.get(absolutePosition).setChecked(!currentChecked);
        if (activity != null) {
            ((BackUpActivity) activity).setInstallButton();
        }
    }

    /**
     * Padding cells are recognised by their hidden appInfoLayout and ignored. For real cells, the
     * group read from the tag decides the action: store apps toggle their checkbox, other-market
     * apps are passed to goAppEnd, and installed apps are launched.
     */
    protected void childItemClick(View v) {
        if (v.findViewById(R.id.appInfoLayout).getVisibility() == View.GONE) {
            NLogger.i(TAG, "빈 item은 click이벤트 처리 하지 않음");
        } else {
            @SuppressWarnings("unchecked")
            Map<String, Object> tagMap = (Map<String, Object>) v.getTag();
            int groupPosition = (Integer) tagMap.get("groupPosition");
            String packageName = (String) tagMap.get("packageName");
            BackUpGroup group = getGroup(groupPosition);
            if (group != null) {
                switch (group) {
                    case NAVER_MARKET_INSTALLABLE:
                        // 체크박스 선택되도록
                        CheckBox checkBox = (CheckBox) v.findViewById(R.id.backup_naver_appstore_checkbox);
                        checkItem(checkBox);
                        break;
                    case OTHER_MARKET:
                        NClicks.send("bup*r.move");
                        goAppEnd(packageName);
                        break;
                    case INSTALLED:
                        NClicks.send("bup*r.runapp");
                        OtherMarketUtils.launchInstalledApp(activity, packageName);
                        break;
                }
            }
        }
    }

    /**
     * Delegates to the activity's appEndGo field, passing the package name.
     */
    protected void goAppEnd(String packageName) {        
        ((BackUpActivity)activity).appEndGo.goAppEnd(packageName);
    }

    /**
     * Set by download() and read by downloadAll(). True means nothing was counted as checked, so
     * every store app is downloaded.
     */
    private boolean mIsAllUnchecked = true;

    /**
     * Sums the sizes of checked store apps, and the loop stops once that sum passes
     * LARGE_FILE_SIZE. If nothing is checked it sums all store apps instead, adding only while the
     * total is below the threshold. For example, with threshold T and three unchecked apps of 0.6T
     * each, the total goes 0.6T, then 1.2T, then stops growing. When offline, only a toast is
     * shown.
     */
    protected void download() {
        if (NetworkUtil.isOnline()) {
            long fileTotalSize = 0;
            long allAppTotalSize = 0;
            for (BackUpRestore info : installableNaverAppstoreList) {
                if (info.isChecked()) {
                    fileTotalSize += info.getFileSize();
                    if (fileTotalSize > DownloadFileSizeCheckDialog.LARGE_FILE_SIZE) {
                        break;
                    }
                }
                // 사용자가 체크 한 것이 없으면 전체 사이즈 보여주기 위함
                if (fileTotalSize == 0) { 
                    if (allAppTotalSize < DownloadFileSizeCheckDialog.LARGE_FILE_SIZE){
                        allAppTotalSize += info.getFileSize(); 
                    }                    
                }
            }   

            // A checked item of size zero leaves fileTotalSize at 0. That case takes the all-apps
            // path, so every store app gets downloaded.
            if (fileTotalSize > 0) {
                //사용자가 하나라도 체크 한싱
                mIsAllUnchecked = false;
                DownloadFileSizeCheckDialog.showDownloadSizeCheckDialog(activity, DownloadFileSizeCheckDialog.LARGE_FILE_SIZE, fileTotalSize,
                        backupDownloadDialogListener);
            } else {
                mIsAllUnchecked = true;
                DownloadFileSizeCheckDialog.showDownloadSizeCheckDialog(activity, DownloadFileSizeCheckDialog.LARGE_FILE_SIZE, allAppTotalSize,
                        backupDownloadDialogListener);
            }

        } else {
            Toast.makeText(activity, R.string.nw_fail_dialog_message, Toast.LENGTH_SHORT).show();
        }

    }
    
    /**
     * Confirming and bypassing both start downloadAll, but only confirming sends the click
     * statistic. Cancelling does nothing.
     */
    DialogListener backupDownloadDialogListener = new DialogListener() {
        @Override
        public void positive() {
            downloadAll();
            NClicks.send("bup*r.install"); // 일괄설치
        }

        @Override
        public void negative() {
        }

        @Override
        public void bypass() {
            downloadAll();
        }
    };

    /**
     * Marks each chosen app in addedDownload before redrawing, so its cell shows progress at once,
     * then hands the ID list to the activity to start the downloads. When mIsAllUnchecked is true,
     * every store app is chosen whatever its check state.
     */
    private void downloadAll() {
        List<String> downloadAppIdList = new ArrayList<String>();
        for (BackUpRestore info : installableNaverAppstoreList) {
            if (mIsAllUnchecked || info.isChecked()) {
                addedDownload.put(info.getAppId(), true);
                downloadAppIdList.add(info.getAppId());
            } 
        }
        notifyDataSetChanged();
        ((BackUpActivity) activity).download(downloadAppIdList);
    }

    /**
     * Cancels the store downloads through the download manager and updates their install status in
     * the package manager. It then clears every tracked ID, signals the activity handler as if all
     * downloads had finished, and closes the authorizer. The authorizer's progress state is logged
     * before and after the close.
     */
    protected void removeAll() {
        List<String> installableAppIdList = getAppIdList(installableNaverAppstoreList);
        List<String> downloadingAppIdList = StorePackageManager.getDownloadingAppList(installableAppIdList);
        // The download manager is called only when there is something to remove. The status update
        // below runs in either case.
        if (downloadingAppIdList.size() > 0) {
            downloadItemManager.removeAllItem(downloadingAppIdList);
        }
        StorePackageManager.getInstance().setPkgInstallStatusListByRemoveAll(
                1000, downloadingAppIdList);
        addedDownload.clear();
        downloadCompleteCallBackHandler.sendEmptyMessage(0);
        notifyDataSetChanged();
        NLogger.i(TAG, "권한체크 진행 idle상태= " + ((BackUpActivity) activity).backupRequestAuthorizer
                .requestAuthorizer.validProgress());
        ((BackUpActivity) activity).backupRequestAuthorizer.close();
        NLogger.i(TAG, "권한체크 진행 idle상태 = " + ((BackUpActivity) activity).backupRequestAuthorizer
                .requestAuthorizer.validProgress());
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null for every child. Rows are built from getBackUpGroupList in bindView, not
        // from this method.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child IDs are row indexes within the group, and group IDs are group positions in the
        // same way.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        // A recycled row is reused as it is. A newly inflated row starts with no cells, and
        // bindView adds them on its first bind.
        if (convertView == null) {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(activity).inflate(
                    R.layout.appstore_backup_naver_appstore_item_list, null);
            convertView = linearLayout;
        }
        return bindView((LinearLayout)convertView, groupPosition, childPosition, isLastChild);
    }
    
    /**
     * Fills one row with up to three cells from the group slice that starts at childPosition times
     * three. Cells are created and registered with the download manager only on a row's first
     * bind; recycled rows keep their cells and are rebound. Slots past the end of the list become
     * empty padding cells. For example, in a group of 7, childPosition 2 gives childFirstIndex 6
     * and a one-item slice, so cell 0 shows item 6 and cells 1 and 2 are padding. If the slice is
     * null, the row is returned unchanged.
     */
    private View bindView(LinearLayout linearLayout, int groupPosition, int childPosition, boolean isLastChild) {
        List<BackUpRestore> list = getBackUpGroupList(groupPosition);
        int childFirstIndex = childPosition * CHILD_ITEM_COUNT;
        List<BackUpRestore> subList = getChildItems(list, childFirstIndex);
        if (subList != null) {
            for (int i = 0; i < CHILD_ITEM_COUNT; i++) {
                View item = linearLayout.getChildAt(i);
                if (item == null) {
                    item = makeChildItem();
                    // The progress button gets its tag and state labels only here, once per new
                    // cell.
                    setProgressResource(groupPosition, subList, i, item);
                    linearLayout.addView(item);
                }
                // 3개가 안되는 마지막 child의 경우
                if (isEmptyItem(subList, i)) {
                    bindEmpty(item, groupPosition, childFirstIndex + i, isLastChild);
                } else {
                    bindOneItem(groupPosition, childFirstIndex+i, item, subList.get(i), isLastChild);
                }
            }
        }
        return linearLayout;
    }


    /**
     * Tags the button with the in-adapter handler so its completion messages reach
     * backupDownloadAfterProcess, then registers it with the download manager for progress
     * updates. The download and wait states share one label.
     */
    private void setProgressResource(int groupPosition, List<BackUpRestore> subList, int i, View item) {
        BackUpCircleProgress button = (BackUpCircleProgress)item.findViewById(R.id.backup_progress_button);
        button.setTag(downloadCompleteCallBackHandlerInAdapter);
        button.setButtonStateRes(ProgressButton.PROGRESS_DOWNLOAD, "대기중", R.color.backup_circle_progress);
        button.setButtonStateRes(ProgressButton.PROGRESS_WAIT, "대기중", R.color.backup_circle_progress);
        button.setButtonStateRes(ProgressButton.PROGRESS_INSTALL, "완료", R.color.backup_circle_progress);
        downloadItemManager.addProgressView(button);
    }
    
    // 그리드들이 있는 아이템을 생성한다.
    private View makeChildItem() {
        // Only the checkbox gets its listener here; the cell's own listener is set in bindOneItem.
        // A padding cell may keep a listener from an earlier bind, and childItemClick filters it
        // out by its hidden appInfoLayout.
        View item = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.appstore_backup_naver_appstore_item, null);
        CheckBox checkBox = (CheckBox) item.findViewById(R.id.backup_naver_appstore_checkbox);
        checkBox.setOnClickListener(childItemClickListener);
        // 한 줄에 3개씩 같은 비율로 배치
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 0.33f);
        item.setLayoutParams(param);
        return item;
    }

    private boolean isEmptyItem(List<BackUpRestore> subList, int i) {
        // True when slot i has no item and the slice is short. A slice never holds more than three
        // items and i is always below three, so the second test holds whenever the first does. For
        // example, with a slice of size 1, slots 1 and 2 are empty.
        return subList.size() <= i && subList.size() < CHILD_ITEM_COUNT;
    }

    /**
     * Hides the content, checkbox and progress but keeps the border and bottom margin, so the grid
     * lines continue across the row.
     */
    private void bindEmpty(View item, int groupPosition, int absolutePosition, boolean isLastChild) {
        item.findViewById(R.id.appInfoLayout).setVisibility(View.GONE);
        item.findViewById(R.id.backup_naver_appstore_checkbox).setVisibility(View.GONE);
        item.findViewById(R.id.progress_layout).setVisibility(View.GONE);
        
        setVisibleBorder(item, absolutePosition);
        setLastMargine(item, groupPosition, isLastChild);
    }

    private List<BackUpRestore> getChildItems(List<BackUpRestore> list, int childFirstIndex) {
        // Returns up to three items starting at childFirstIndex, or null when the list is null or
        // the index is past its end. For example, size 5 with index 3 gives subList(3, 5). The
        // result is a view backed by the group list.
        return (list == null || list.size() <= childFirstIndex) ? null
                : list.subList(childFirstIndex, Math.min(childFirstIndex + CHILD_ITEM_COUNT, list.size()));
    }

    // 아이템에 대한 정보를 셋팅하는 부분.
    private void bindOneItem(int groupPosition, int absolutePosition, View item, BackUpRestore info, boolean isLastChild) {
        // The cell and its checkbox share one tag map, which childItemClick and checkItem read.
        // absolutePosition in that map is the item's index within its group list.
        item.setOnClickListener(childItemClickListener);

        // 아이콘
        ImageView appIcon = (ImageView) item.findViewById(R.id.backup_naver_appstore_app_icon);
        SimpeThumbnailDownloader imageDownloader = null;
        // Icons load through the activity's thumbnail worker when there is one; otherwise a
        // placeholder image is shown.
        if (activity instanceof BackUpActivity) {
            imageDownloader = ((BackUpActivity) activity).getImageWorker();
        }
        if (imageDownloader != null) {
            imageDownloader.loadImage(info.appIconFullFilePath, appIcon);
        } else {
            appIcon.setImageResource(com.nhn.android.appstore.R.drawable.noimage);
        }

        HashMap<String, Object> tagMap = new HashMap<String, Object>();
        tagMap.put("packageName", info.packageName);
        tagMap.put("groupPosition", groupPosition);
        tagMap.put("absolutePosition", absolutePosition);
        item.setTag(tagMap);
        
        // 앱이름
        TextView appName = (TextView) item.findViewById(R.id.backup_naver_appstore_app_name);
        appName.setText(info.appName);
        
        View downloadingBackgroundLayout = item.findViewById(R.id.downloading_background_layout);

        // Visibility is set again on every bind because a recycled cell may have been a padding
        // cell last time.
        item.findViewById(R.id.appInfoLayout).setVisibility(View.VISIBLE);
        setVisibleBorder(item, absolutePosition);
        setLastMargine(item, groupPosition, isLastChild);
        // The downloading state is decided by membership in addedDownload, as
        // isDownloadingInstallStatus shows.
        int installStatus = StorePackageManager.getInstance().getPkgInstallStatus(info.appId);
        View progressLayout = item.findViewById(R.id.progress_layout);
        CheckBox checkBox = (CheckBox) item.findViewById(R.id.backup_naver_appstore_checkbox);
        checkBox.setTag(tagMap);
        // Only store-group cells show a checkbox or progress. A tracked download replaces the
        // checkbox with the progress button, which is bound to this app.
        if (isNaverAppstoreGroup(groupPosition)) { // 설치 가능 네이버 앱
            if (isDownloadingInstallStatus(installStatus, info)) {
                progressLayout.setVisibility(View.VISIBLE);
                downloadingBackgroundLayout.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
                viewProgressButton(item, info);
            } else {
                progressLayout.setVisibility(View.GONE);
                downloadingBackgroundLayout.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(info.isChecked());
            }
        } else {
            progressLayout.setVisibility(View.GONE);
            downloadingBackgroundLayout.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
        }
    }

    private boolean isDownloadingInstallStatus(int installStatus, BackUpRestore info) {
        // Decides by membership in addedDownload alone; the installStatus argument is not
        // consulted.
        return isAddedDownload(info);
    }

    private boolean isAddedDownload(BackUpRestore info) {
        // True only when the map exists and holds the ID mapped to true. A missing key stops the
        // test before the unboxing get.
        return (addedDownload != null && addedDownload.containsKey(info.getAppId()) && addedDownload
                .get(info.getAppId()));
    }

    private boolean isNaverAppstoreGroup(int groupPosition) {
        // True only for the store group, and only while its list still has items.
        return getGroup(groupPosition) == BackUpGroup.NAVER_MARKET_INSTALLABLE
                && installableNaverAppstoreList.size() > 0;
    }

    private void viewProgressButton(View item, BackUpRestore info) {
        BackUpCircleProgress button = (BackUpCircleProgress) item.findViewById(R.id.backup_progress_button);
        // Binds the button to this app's ID before it redraws its progress from the download
        // manager, so a recycled button shows the right app.
        button.mAppKey = info.appId;
        button.refreshProgress(downloadItemManager);
    }

    private void setLastMargine(View item, int groupPosition, boolean isLastChild) {
        View lastMargin = item.findViewById(R.id.backup_item_last_margin);
        // The extra bottom margin is shown only on a group's last row.
        if (isLastChild) {
            lastMargin.setVisibility(View.VISIBLE);
        } else {
            lastMargin.setVisibility(View.GONE);
        }
    }

    private boolean isLastGroup(int groupPosition) {
        return (getGroupCount() == groupPosition + 1);
    }

    private void setVisibleBorder(View item, int absolutePosition) {
        View gridItemleftLine = item.findViewById(R.id.back_item_left_height_line);
        View gridItemrightLine = item.findViewById(R.id.back_item_right_height_line);  
        // Chooses the vertical grid lines from the column, absolutePosition modulo 3. Column 0
        // gets only a left outer line, column 1 gets inner lines on both sides, and column 2 gets
        // only a right outer line. For example, index 4 is column 1.
        switch(absolutePosition%CHILD_ITEM_COUNT){
        case 0: // 첫번째 child 이면
            gridItemleftLine.setVisibility(View.VISIBLE);
            gridItemleftLine.setBackgroundResource(R.color.backup_grid_outer_line);
            gridItemrightLine.setVisibility(View.GONE);
            break;
        case 1: // 두번째 child 이면
            gridItemleftLine.setVisibility(View.VISIBLE);
            gridItemrightLine.setVisibility(View.VISIBLE);
            gridItemleftLine.setBackgroundResource(R.color.backup_grid_inner_line);
            gridItemrightLine.setBackgroundResource(R.color.backup_grid_inner_line);
            break;
        case 2: // 마지막 child 면
            gridItemleftLine.setVisibility(View.GONE);
            gridItemrightLine.setVisibility(View.VISIBLE);
            gridItemrightLine.setBackgroundResource(R.color.backup_grid_outer_line);
            break;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int childItemCount = getBackUpGroupList(groupPosition).size(); 
        // Rows needed at three cells per row, rounded up. For example, 7 items give 2 + 1 = 3
        // rows, and 6 items give 2.
        int childrenCount = (childItemCount / CHILD_ITEM_COUNT) + (childItemCount % CHILD_ITEM_COUNT > 0 ? 1 : 0);
        return childrenCount;
    }
    
    enum BackUpGroup {
        NAVER_MARKET_INSTALLABLE(0), OTHER_MARKET(1), INSTALLED(2);

        BackUpGroup(int index){
            this.index = index;
        }

        private int index;

        /**
         * Returns the group whose index matches, or null when none does.
         */
        public static BackUpGroup find(int index) {
            for (BackUpGroup group : BackUpGroup.values()) {
                if (group.index == index) {
                    return group;
                }
            }
            return null;
        }
    }

    /**
     * Returns the group's live list, not a copy. Changes to it need makeValidGroup before
     * positions are read again. A position with no group gets a new empty list.
     */
    public List<BackUpRestore> getBackUpGroupList(int groupPosition) {
        List<BackUpRestore> list;
        BackUpGroup group = getGroup(groupPosition);
        if (group == null) {
            return new ArrayList<BackUpRestore>();
        } else {
            switch (getGroup(groupPosition)) {
            case NAVER_MARKET_INSTALLABLE:
                list = installableNaverAppstoreList;
                break;
            case OTHER_MARKET:
                list = installableOtherMarketList;
                break;
            case INSTALLED:
                list = installedBackupList;
                break;
            default:
                list = null;
            }
        }
        return list;
    }

    @Override
    public BackUpGroup getGroup(int groupPosition) {
    	BackUpGroup group;
		try {
			// An out-of-range position logs every list size, shows an alert that finishes the
			// activity, and returns null. Callers check for that null.
			group = validGroupList.get(groupPosition);
		} catch (IndexOutOfBoundsException e) {
			NLogger.e(TAG, "wrong getGroup. groupPosition = " + groupPosition + ", validGroupListSize = " + validGroupList.size()
					+ ", groupCount =" + getGroupCount()
					+ ", naverAppList = " + installableNaverAppstoreList.size()
					+ ", otherList = " + installableOtherMarketList.size()
					+ ", installedList = " + installedBackupList.size(), e);
			AlertDialogUtils.alertAndFinishActivity(activity, "일시적으로 데이터를 불러오지 못하였습니다. 다시 시도해주세요.");
			group = null;
		}
        return group;
    }

    @Override
    public int getGroupCount() {
        // Counts non-empty lists directly rather than reading validGroupList. The two agree only
        // after makeValidGroup has run on the current lists.
        int sum = 0;
        if(installableNaverAppstoreList.size()>0){
            sum++;
        }        
        if(installableOtherMarketList.size()>0){
            sum++;
        }        
        if(installedBackupList.size()>0){
            sum++;
        }
        return sum;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates a header only when there is no recycled one. For a null group the given
        // convertView, possibly null, is returned. The top line, margin and bottom line are set
        // from position and expansion, then the texts are set per group. The store group has no
        // expand button and refreshes the activity's install button each time it is drawn.
        View item = convertView;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        BackUpGroup group = getGroup(groupPosition);
        if (group != null) {
            if (item == null) {
                item = getNewGroup(inflater, parent);
            }
            
            TextView headerTextView = (TextView) item.findViewById(R.id.groupName);
            TextView headerCount = (TextView) item.findViewById(R.id.groupCount);
            TextView allInstalledMessage = (TextView) item.findViewById(R.id.allInstalledMessage);
            // The message string is parsed as HTML on each bind.
            allInstalledMessage.setText(Html.fromHtml(activity.getResources().getString(R.string.backup_restore_all_installed_message)));
            
            setCategoryTopLine(groupPosition, item);
            setCategoryMargin(groupPosition, item);
            setCategoryBottomLine(groupPosition, item);
            
            switch (group) {
                case NAVER_MARKET_INSTALLABLE:
                    headerTextView.setText(R.string.backup_naver_appstore_head);
                    headerCount.setText(String.valueOf(installableNaverAppstoreList.size()));
                    if (activity != null) {
                        ((BackUpActivity) activity).setInstallButton();
                    }
                    allInstalledMessage.setVisibility(View.GONE);
                    setGroupExpandButton(item, groupPosition, View.GONE);
                    
                    break;
                case OTHER_MARKET:
                    headerTextView.setText(R.string.backup_other_market_head);
                    headerCount.setText(String.valueOf(installableOtherMarketList.size()));
                    allInstalledMessage.setVisibility(View.GONE);
                    setGroupExpandButton(item, groupPosition, View.VISIBLE);
                    
                    break;
                case INSTALLED:
                    // INSTALLED being the only group means every backed-up app is installed. The
                    // header then shows a different title, no count, a 70dp-tall layout and the
                    // all-installed message.
                    if (getGroupCount() == 1 && getGroup(0) == BackUpGroup.INSTALLED) { //다 설치된 경우
                        headerTextView.setText(R.string.backup_installed_head_all_installed);
                        headerCount.setText("");
                        
                        LinearLayout groupViewLayout = (LinearLayout) item.findViewById(R.id.groupViewLayout);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenInfo.dp2px(70)); 
                        groupViewLayout.setLayoutParams(layoutParams); 
                        
                        allInstalledMessage.setVisibility(View.VISIBLE);
                        if (activity != null) {
                            ((BackUpActivity) activity).setInstallButton();
                        }
                    } else { //설치되지 않은 앱이 있는 경우
                        headerTextView.setText(R.string.backup_installed_head);
                        headerCount.setText(String.valueOf(installedBackupList.size()));
                        allInstalledMessage.setVisibility(View.GONE);
                    }
                    setGroupExpandButton(item, groupPosition, View.VISIBLE);
                    
                    break;
                    
            }
            
        }
        return item;
    }
    
    private void setGroupText() {
        
    }

	private void setGroupExpandButton(View item, int groupPosition, int visible) {
		// A hidden button still gets its tag but no icon change. A visible one shows the open icon
		// when its group is collapsed and the close icon when it is expanded.
		ImageView groupOpenHideButton = (ImageView)item.findViewById(R.id.openHideButton);
		groupOpenHideButton.setVisibility(visible);
		groupOpenHideButton.setTag(Integer.valueOf(groupPosition));
		if (visible == View.VISIBLE) {
			if (isCollapse(groupPosition)) {
				groupOpenHideButton.setImageResource(R.drawable.backup_restore_group_open);
			} else {
				groupOpenHideButton.setImageResource(R.drawable.backup_restore_group_close);
			}
		}
	}

	private void setCategoryTopLine(int groupPosition, View item) {
		// The first group has no top line or category margin; every later group shows both.
		View restoreGroupTopLineView = item.findViewById(R.id.backup_restore_group_top_line);
		
		if (isFirstGroup(groupPosition)) {
			restoreGroupTopLineView.setVisibility(View.GONE);
		} else {
			restoreGroupTopLineView.setVisibility(View.VISIBLE);
		}
	}

	private boolean isFirstGroup(int groupPosition) {
		return groupPosition == 0;
	}
	
	private void setCategoryMargin(int groupPosition, View item) {
	    View restoreCategoryMarginView = item.findViewById(R.id.backup_restore_category_margin);
        if (restoreCategoryMarginView != null) {
            if (groupPosition == 0) {
                restoreCategoryMarginView.setVisibility(View.GONE);
            } else {
                restoreCategoryMarginView.setVisibility(View.VISIBLE);
            }
        }
    }

	private void setCategoryBottomLine(int groupPosition, View item) {
		// The bottom line is shown only under a collapsed group.
		View restoreGroupBottomLineView = item.findViewById(R.id.backup_restore_group_bottom_line);
		if (isCollapse(groupPosition)) {
		    restoreGroupBottomLineView.setVisibility(View.VISIBLE);
		} else {
			restoreGroupBottomLineView.setVisibility(View.GONE);
		}
	}

	private boolean isCollapse(int groupPosition) {
		// Reads expansion state from the activity's list view. Before that view exists, groups
		// count as expanded, so no bottom line is shown and the close icon is used.
		return ((BackUpActivity) activity).backupListView != null ? !((BackUpActivity) activity).backupListView.isGroupExpanded(groupPosition) : false;
	}

    private View getNewGroup(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false, so layout params are resolved against the parent while the list
        // attaches the view itself.
        return inflater.inflate(R.layout.appstore_backup_list_head_naver_appstore, parent, false);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }
    
    public void setInstallComplete(String packageName) {
        // Finds the first store app with this package name and moves it to the front of the
        // installed list, so the newest install shows first. It then rebuilds the group mapping,
        // where the store group disappears if this was its last app, and redraws. Next it asks the
        // activity to expand the list and refresh its installed info, and reports the new
        // installed count. An empty or unmatched name is only logged, and the other-market list is
        // not searched.
        NLogger.i(TAG, "설치완료 = " + packageName);
        if (!TextUtils.isEmpty(packageName)) {
            BackUpRestore toBeRemoveRestore = null;
            int location = -1;
            for (int i =0; i < installableNaverAppstoreList.size(); i++) {
                BackUpRestore info = installableNaverAppstoreList.get(i);
                if (TextUtils.equals(info.getPackageName(), packageName)) {
                    toBeRemoveRestore = info;
                    location = i;
                    NLogger.i(TAG, "설치완료대상 찾음" + packageName);
                    break;
                }
            }
            if (toBeRemoveRestore != null) {
                // Removal uses the index found above and happens before makeValidGroup, so the
                // mapping reflects the new sizes.
                installableNaverAppstoreList.remove(location);
                installedBackupList.add(0, toBeRemoveRestore); //최근설치한 앱을 위에 표시한다
                makeValidGroup();
                notifyDataSetChanged();
                
                // 설치 완료 후에는 설치된 리스트를 열어놓도록 한다.
                ((BackUpActivity) activity).expandView();
                ((BackUpActivity) activity).makeInstalledInfo();
                
                setInstalledListTotalCount();
            } else {
                NLogger.i(TAG, "설치완료대상 없음" + packageName);
            }
        }
    }

    private void setInstalledListTotalCount() {
		// Reports the installed list's size to the activity, or 0 when the list is null.
		int totalCount = 0;
		if (installedBackupList != null) {
			totalCount = installedBackupList.size();
		}
    	
        ((BackUpActivity) activity).setInstalledListTotalCount(totalCount);
	}

	public void refreshList() {
        // Rebuilds addedDownload from the package manager and the authorizer queue, dropping IDs
        // that only this adapter had marked, then redraws. The map must be non-null because
        // clear() is called on it first.
        addedDownload.clear();
        addedDownload = new HashMap<String, Boolean>();
        putDownloadingList();
        notifyDataSetChanged();
    }

}
