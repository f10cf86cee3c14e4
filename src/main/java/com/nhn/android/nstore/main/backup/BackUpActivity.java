/*
 * Drives an app-backup screen with two tabs: a list of apps installed on the device, and the app
 * list saved by the user's last backup on the server, from which apps can be reinstalled. onCreate
 * wires the views, starts the download service and runs a background task that gathers installed
 * app info and requests the backup list. The API callback then builds the backup tab through
 * processResult or processError and applies any tab requested by the intent's "initTab" extra. A
 * new backup runs on a BackUpApiCall thread that builds upload parameters for ImageUploader, whose
 * outcome comes back through responseHandler and cancelHandler. Reinstalls are queued on
 * backupRequestAuthorizer, which calls back into the interface methods here to start each
 * download; the download manager reports completion through refreshObserver.
 */
package com.nhn.android.nstore.main.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.common.api.ApiCallback;
import com.nhn.android.appstore.common.api.define.ApiDefines;
import com.nhn.android.appstore.common.api.result.ApiFailure;
import com.nhn.android.appstore.common.api.result.ApiResult;
import com.nhn.android.appstore.common.api.result.ApiSuccess;
import com.nhn.android.appstore.common.jsonparser.JacksonParser;
import com.nhn.android.appstore.common.util.NetworkUtil;
import com.nhn.android.appstore.status.AppStatusApiBO;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.download.DownloadItemManagerInterface;
import com.nhn.android.download.DownloadItemManagerSelector;
import com.nhn.android.download.PrepareCallback;
import com.nhn.android.download.ScreenFilterCheckInterface;
import com.nhn.android.download.WindowObscuredCheckTouchListener;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.appcore.AppEndAuthorizerFactory;
import com.nhn.android.nstore.appcore.RequestAuthorizer;
import com.nhn.android.nstore.appcore.RequestAuthorizerHandlerInterface;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.bo.PkgStatus;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.common.AppCheckUtil;
import com.nhn.android.nstore.common.ui.AppEndAuthorizeCheckInterface;
import com.nhn.android.nstore.common.ui.AppEndPageLauncher;
import com.nhn.android.nstore.common.ui.NStoreBaseActivity;
import com.nhn.android.nstore.dao.AppInfo;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.dao.devcenter.PackageInstallStatus;
import com.nhn.android.nstore.main.AbstractAppEndLaunch;
import com.nhn.android.nstore.main.AppstoreCommonTitleBar;
import com.nhn.android.nstore.main.view.ActionButtonBar;
import com.nhn.android.nstore.main.view.mypage.SmartPhoneCareUtil;
import com.nhn.android.nstore.shared.StorePreferenceManager;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.support.AlertDialogUtils;
import com.nhn.android.support.DateUtils;
import com.nhn.android.support.PackageManagerUtils;
import com.nhn.android.thumbnail.AdjustThumbnail;
import com.nhn.android.thumbnail.ImageCache;
import com.nhn.android.thumbnail.SimpeThumbnailDownloader;
import com.nhn.android.thumbnail.ThumbnailConnector;
import com.nhn.android.thumbnail.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 백업하기 기능
 */
public class BackUpActivity extends NStoreBaseActivity implements RequestAuthorizerHandlerInterface, ScreenFilterCheckInterface, AppEndAuthorizeCheckInterface {
    /**
     * Receives its adapter and a transparent footer in bindBackupRestoreView each time a backup
     * list is parsed.
     */
    ExpandableListView backupListView = null; // 백업목록 리스트

    LinearLayout backupButton = null; // 백업하기 버튼

    TextView backupButtonText = null; // 백업하기 버튼 하단 텍스트

    LinearLayout backupBGLayout = null; // 배경이미지가 삽입된 백업하기 레이아웃

    LinearLayout backupTotalViewLayout = null; // 설치 목록, 백업 목록 전체를 감싼 레이아웃

    LinearLayout errorLayout = null; // 백업 네트워크 에러 레이아웃

    /**
     * BackUpApiCall.run replaces this field with a fresh list before filling it, and
     * cancelBackUpProcess empties it and swaps in a new list, so its contents belong to the most
     * recent backup attempt only.
     */
    List<BackUpInfo> backUpApiParamList = new ArrayList<BackUpInfo>(); // apk, icon 파일
                                                                                     // 패스 등을
                                                                                     // 담은 리스트

    RelativeLayout backupContact; // 연락처 백업 레이아웃

    TextView backupContactText; // 연락처 레이아웃 텍스트

    RelativeLayout backupFile; // 파일 백업 레이아웃

    TextView backupFileText; // 파일 레이아웃 텍스트

    /**
     * Set in onPause and cleared in onResume; onResume refreshes the adapter only when this is
     * true, and isResume reports its negation to the authorizer.
     */
    boolean isPaused = false; // 이 액티비티가 포즈인지 판단하는 변수

    /**
     * True only while cancelBackUpProcess runs its cancel branch, so a second cancel request
     * arriving in that window is only logged.
     */
    boolean isBackUpCanceled = false; // 백업이 취소되었는지를 판단하는 변수

    /**
     * Set once processResult binds a list with a backup date, and reset after a successful upload
     * so the next visit to the backup tab requests the list again instead of showing stale data.
     */
    boolean isLastestBackupRestoreList = false; // api통신을 했었는지 여부 판단 변수

    /** 취소가 가능한 백업인지 판단하는 변수. API통신 이전에는 모두 가능임. */
    boolean isAvailableCancelBackup = true;

    /**
     * Set by mPrepareCallback.onStart once the download service reports that it has started.
     */
    protected boolean isServiceStarted; // 다운로드 서비스 시작시 true로

    /** 다운로드 관리자. */
    DownloadItemManagerInterface downloadItemManager;

    /**
     * Handles the bottom action bar button, choosing between "download all checked" and "stop all"
     * from the button's current label.
     */
    private View.OnClickListener mInstallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 다운로드, 일시정지, 설치 버튼
            if (v.getId() == R.id.action_button) {
                // 백업버튼 실행중에 클릭을 막기 위함.
                if (isDoingBackup()) {
                    NLogger.i(TAG, "백업중이므로 다운로드 버튼 이벤트 return함");
                    // Re-applies the bar state instead of acting, which also refreshes its
                    // clickable flag from isDoingBackup.
                    setInstallButton();
                } else {
                    // 버튼의 문구를 갖고 실제 동작을 판단한다.
                    String buttonText = ((TextView) v.findViewById(R.id.action_all)).getText().toString();
                    NLogger.i(TAG, "설치버튼 문구 " + buttonText);
                    String installButtonText = getResources().getString(R.string.backup_install_button_text);
                    if (backUpExpandableListAdapter != null) {
                        // 전체 다운로드 클릭
                        if (buttonText != null && buttonText.contains(installButtonText)) {
                            backUpExpandableListAdapter.download();
                            NClicks.send("bup*r.dnall");
                            // 전체 중지 클립
                        } else {
                            backUpExpandableListAdapter.removeAll();
                            NClicks.send("bup*r.stopall");
                        }
                        // The adapter's queue has just changed, so the bar is rebuilt to switch
                        // between the install and stop-all forms.
                        setInstallButton();
                    }
                }
            }
        }

    };

    /**
     * Created in initThumbnailConfig with a memory cache and returned by getImageWorker.
     */
    public AdjustThumbnail mImageWorker;

    /**
     * Blank list footer created once in bindBackupRestoreView; setInstallButton toggles its
     * minimum height between 63dp and 0 together with the action bar's visibility.
     */
    View mFooterView;

    Button refreshButton;

    /**
     * Shown and hidden only through progressBarHandler, so threads other than the UI thread can
     * toggle it.
     */
    View backupProgressBar;

    /** true면 다른앱에서의 스키마를 통해 백업하기로 진입했다는 것. */
    private boolean isFromScheme = false;

    /** 스키마로 받아온 설치목록 또는 백업목록 값 저장. */
    private String schemeAction = null;

    /** 백업중 표시되는 취소 가능한 다이얼로그 */
    ProgressDialog cancelDialog;

    /**
     * Message codes for progressBarHandler: PROGRESS_START shows the spinner, PROGRESS_END hides
     * it.
     */
    public static final int PROGRESS_START = 0;

    public static final int PROGRESS_END = 1;

    ActionButtonBar mActionBar;

    /**
     * Values of the "initTab" extra that processScheme maps to a tab; "start" opens the installed
     * tab and "list" the backup tab.
     */
    private static final String DO_BACKUP_TAB = "start";

    private static final String BACKUP_RESTORE_TAB = "list";

    private static final String TAG = "appstore/BackUpAcitivty";

    /**
     * Built while the activity is constructed, so its messages run on the main thread; this is why
     * background code such as MakeBasicDataAsyncTask.doInBackground posts here instead of touching
     * the view.
     */
    Handler progressBarHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_START:
                    if (backupProgressBar != null) {
                        backupProgressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case PROGRESS_END:
                    if (backupProgressBar != null) {
                        backupProgressBar.setVisibility(View.GONE);
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after the callback.
            return false;
        }
    });

    TextView backupListTab; // 백업이력 탭

    View backupListLayout; // 백업 목록 레이아웃

    ScrollView installListLayout; // 설치목록 레이아웃

    TextView installedListTab; // 설치 목록 탭

    BackUpExpandableListAdapter backUpExpandableListAdapter; // 백업 리스트 어뎁터

    List<InstalledInfo> installedList; // 설치목록

    BackUpRestoreList backUpRestoreList;// 백업 목록 데이터

    private boolean isFinishInitialAsyncTask = false; // 첫 초기 화면 그리기에 필요한 에이싱크테스크 완료를 판단하는
                                                      // 변수.

    private boolean isFinishBackupRestoreApiRequest = false; // api 요청이
                                                             // 끝났는지 판단하는
                                                             // 변수.

    /** 다운로드 및 설치 완료시에 불리워지는 핸들러. */
    public Handler refreshObserver = new Handler() {
        // Registered with the download manager in onCreate; what 1 carries in obj is a package
        // name for an install completion, and what 4 carries is an app id for a download
        // completion, both forwarded to the adapter.
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setInstallComplete(msg);
                    break;
                case 4:
                    setDownloadComplete(msg);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Passed to serviceStart in onCreate; on start it flags the service as running and restarts
     * the manager's progress thread, and either outcome hides the spinner.
     */
    public PrepareCallback mPrepareCallback = new PrepareCallback() {

        @Override
        public void onStart() {
            isServiceStarted = true;
            downloadItemManager.restartProgressThread();
            progressBarHandler.sendEmptyMessage(PROGRESS_END);
        }

        @Override
        public void onStop() {
            progressBarHandler.sendEmptyMessage(PROGRESS_END);
        }
    };

    // Api 백업 리스트 Call Back
    private ApiCallback backupListApiCallBack = new ApiCallback() {
        // Result code 0 carries the backup list JSON for processResult; any other code, including
        // 201 for a user who has never backed up, goes to processError.
        @Override
        public void onSucceed(ApiSuccess result) {
            try {
                if (result != null && result.getCode() != null && result.getCode() == 0) {
                    processResult(result.getResult());
                } else {
                    processError(result);
                }
                progressBarHandler.sendEmptyMessage(PROGRESS_END);
                // Marking the request finished, together with isFinishInitialAsyncTask, is what
                // lets showBackupListTab switch tabs; processScheme then applies a pending tab
                // request.
                isFinishBackupRestoreApiRequest = true;
                processScheme();
            } catch (Exception exception) {
                NLogger.e(TAG, "예외발생", exception);
            }
        }

        @Override
        public void onFailed(ApiFailure result) {
            try {
                // A failure without a code leaves the views as they are, but the request is still
                // marked finished so the screen does not wait forever.
                if (result != null && result.getCode() != null) {
                    processError(result);
                }
                progressBarHandler.sendEmptyMessage(PROGRESS_END);
                isFinishBackupRestoreApiRequest = true;
                processScheme();
            } catch (Exception exception) {
                NLogger.e(TAG, "예외발생", exception);
            }
        }
    };

    /** 백업하기 다운로드 콜백 핸들러 */
    private Handler downloadCompleteCallBackHandler = new Handler(new Handler.Callback() {
        // Given to the adapter in bindBackupRestoreView; when the adapter posts here after its
        // downloads, the backup and install buttons are enabled again.
        @Override
        public boolean handleMessage(Message msg) {
            setBackupButtonClickable(true);
            NLogger.i(TAG, "백업하기 다운로드 모두 완료");
            return false;
        }
    });

    /**
     * Shared click handler for both tabs, the backup button, the contacts and files shortcut rows
     * and the retry button on the error view.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.installedListTab:
                    // 설치목록 탭 선택
                    showInstalledListTab();
                    NClicks.send("bup.btab");
                    break;
                case R.id.backupListTab:
                    // 백업목록 탭 선택
                    showBackupListTab();
                    break;
                case R.id.backUpButton:
                    // A backup is refused while the adapter's download queue is non-empty or the
                    // backup thread is alive, so an upload and reinstalls never run together.
                    if (isDownloading() || isDoingBackup()) {
                        NLogger.i(TAG, "다운로드 혹은 백업중인데 백업 시도함. 리턴처리");
                    } else {
                        // 백업하기 버튼 선택
                        doBackUp(true);
                        sendDoBackupNclicks();
                    }
                    break;
                case R.id.backupContact:
                    // Opens the contacts backup app if it is installed, otherwise its store detail
                    // page; the files row does the same for its own package.
                    startApp("com.nhn.android.addressbookbackup");
                    NClicks.send("bup*b.ncontact");
                    // 연락처 백업 버튼 선택
                    break;
                case R.id.backupFile:
                    startApp("com.nhn.android.ndrive");
                    NClicks.send("bup*b.ndrive");
                    // 파일 백업 버튼 선택
                    break;
                case R.id.refreshButton:
                    // 네트워크 에러시 잘못되었습니다 다시 시도하기 재시도 버튼 선택
                    makeBasicData();
                    break;
            }
        }

        /**
         * 설치되어 있으면 앱을 실행하고, 아니면 앱 상세 페이지로 이동한다.
         *
         * @param pkgName
         */
        private void startApp(String pkgName) {
            // 설치되어 있음
            if (AppCheckUtil.isInstalledPackage(pkgName, BackUpActivity.this)) {
                // getLaunchIntentForPackage returns null for a package without a launcher
                // activity, in which case nothing is started.
                Intent intent = getPackageManager().getLaunchIntentForPackage(pkgName);
                if (intent != null) {
                    startActivity(intent);
                }
            } else {
                // 설치해커야함
                AppEndPageLauncher.requestAppEndInfoByPackageName(BackUpActivity.this, pkgName,
                        "go_back", null);
            }
        }
    };

    /**
     * Set when the upload thread starts; responseHandler logs the elapsed time from here to the
     * server response.
     */
    long uploadStart = 0;

    /** API 서버 통신 백업 쓰레드 */
    BackUpApiCall backUpApiCall;

    /** 백업하기 취소 핸들러 */
    Handler cancelHandler = new Handler(new Handler.Callback() {
        // Given to ImageUploader; once it fires, the backup can no longer be cancelled with the
        // back key and the backup tab stays locked until responseHandler resets the flag.
        @Override
        public boolean handleMessage(Message msg) {
            isAvailableCancelBackup = false;
            return false;
        }
    });

    /** 백업하기 리스폰스 핸들러 */
    Handler responseHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Runs when the uploader reports a result: the cancel dialog and spinner are cleared
            // first, whatever the outcome.
            hideCancelDialog();
            progressBarHandler.sendEmptyMessage(PROGRESS_END);
            Bundle bundle = msg.getData();
            String toastMessage;
            // 서버의 응답값이 성고일시
            if (bundle.getInt("code") == 0) {
                toastMessage = "백업 성공";
                int succeccCount = 0;
                if (bundle != null) {
                    succeccCount = bundle.getInt("backupSucceedCount");
                }
                // The current time becomes the last backup date; for example 12 stored apps shows
                // the formatted date followed by "(12개)" on the backup view.
                updateBackupLastDate(new Date().getTime(), succeccCount);
                setBackupListTotalCount(succeccCount);
                setBackupDeviceName(Build.MODEL);
                // Marks the bound backup list as stale, so showBackupListTab will request it again
                // if it is not refreshed right here.
                isLastestBackupRestoreList = false;
                hideFirstBackupStarter();

                // The list is reloaded at once only if the backup tab is on screen; otherwise the
                // stale flag defers it to the next tab switch.
                if (backupListLayout.getVisibility() == View.VISIBLE) {
                    getBackUpList();
                }
            } else {
                toastMessage = "백업 실패";
                NLogger.e(TAG, "백업 실패, api응답 메시지 = " + bundle.getString("message"));
            }
            // Both outcomes re-enable the buttons and allow cancelling again, ready for the next
            // backup.
            setBackupButtonClickable(true);
            isAvailableCancelBackup = true;
            NLogger.i(TAG, "업로드 성공 응답 = "
                    + DateUtils.getElaspedTime(uploadStart, System.currentTimeMillis()));
            Toast.makeText(AppContextHolder.get(), toastMessage, Toast.LENGTH_LONG).show();
            return false;
        }
    });

    /** 백업중 다이얼로그가 뜨는 시점의 키이벤트를 처리한다. */
    private DialogInterface.OnKeyListener cancelDialogKeyListener = new DialogInterface.OnKeyListener() {

        // The back key inside the backup dialog routes to cancelBackUpProcess; returning false
        // leaves the dialog's own key handling in place.
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // 뒤로가기 버튼 클릭
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                cancelBackUpProcess();
            }
            return false;
        }
    };

    /**
     * Created lazily by getRequestAuthorizer and reused on later calls.
     */
    private RequestAuthorizer appEndAuthorizer = null;

    private View.OnTouchListener onTouchListener;

    /**
     * Views and listeners are bound first, then the download manager is started and given its
     * handlers, and the authorizer and AppEndGo are created before makeBasicData, because the
     * later callbacks and downloads use all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appstore_backup);

        backupBGLayout = (LinearLayout) findViewById(R.id.backupBGLayout);

        installedListTab = (TextView) findViewById(R.id.installedListTab);
        backupListTab = (TextView) findViewById(R.id.backupListTab);

        installedListTab.setOnClickListener(onClickListener);
        backupListTab.setOnClickListener(onClickListener);

        backupTotalViewLayout = (LinearLayout) findViewById(R.id.backupViewLayout);
        installListLayout = (ScrollView) findViewById(R.id.installListArea);
        backupListLayout = findViewById(R.id.backupListArea);

        backupButton = (LinearLayout) findViewById(R.id.backUpButton);
        backupButton.setOnClickListener(onClickListener);
        backupContact = (RelativeLayout) findViewById(R.id.backupContact);
        backupContact.setOnClickListener(onClickListener);
        backupContactText = (TextView) findViewById(R.id.backupContactText);
        backupFile = (RelativeLayout) findViewById(R.id.backupFile);
        backupFile.setOnClickListener(onClickListener);
        backupFileText = (TextView) findViewById(R.id.backupFileText);
        backupButtonText = (TextView) findViewById(R.id.backupButtonText);

        backupListView = (ExpandableListView) findViewById(R.id.backupListViewWithinGridView);

        errorLayout = (LinearLayout) findViewById(R.id.errorLayout);

        refreshButton = (Button) findViewById(R.id.refreshButton);
        refreshButton.setOnClickListener(onClickListener);

        backupProgressBar = findViewById(R.id.backup_progressbar);

        mActionBar = (ActionButtonBar) findViewById(R.id.action_bar);

        mActionBar.setBackUpInstallBar(0, 0);
        mActionBar.setClickListener(mInstallClickListener);
        // The action bar gets the touch listener produced by WindowObscuredCheckTouchListener,
        // built with this activity, which implements ScreenFilterCheckInterface.
        onTouchListener = new WindowObscuredCheckTouchListener(this).getTouchListener();
        mActionBar.setTouchListener(onTouchListener);

        AppstoreCommonTitleBar titleBar = (AppstoreCommonTitleBar) getSupportFragmentManager()
                .findFragmentById(R.id.titleBarPanel);
        titleBar.setTitleBar("앱 백업");
        titleBar.setNClicksId("bup.back");

        downloadItemManager = DownloadItemManagerSelector.getInstance(this);
        downloadItemManager.serviceStart(mPrepareCallback);
        downloadItemManager.setRefreshObserver(refreshObserver);
        downloadItemManager.setDownloadFailCallBackHandler(downloadFailCallBackHandler);
        // The manager's receiver is registered here and unregistered in onDestroy.
        downloadItemManager.registerReceiver();
        // Must exist before any download or authorizer callback, since download, onActivityResult
        // and the interface methods below dereference it.
        backupRequestAuthorizer = new BackUpRequestAuthorizer(this);
        appEndGo = new AppEndGo(this);

        initThumbnailConfig();

        Intent schemeIntent = getIntent();
        setSchemeInfo(schemeIntent);
        // Without a scheme request the installed tab starts selected; with one, processScheme
        // picks the tab once the list request has finished.
        if (!isFromScheme) {
            installedListTab.setSelected(true);
        }
        makeBasicData();
    }

    /**
     * Syncs the bottom action bar with the adapter. On the backup tab with installable apps:
     * queued downloads show the stop-all bar and disable backup, otherwise the install bar gets
     * the checked and total counts, for example 3 checked of 5 installable gives
     * setBackUpInstallBar(3, 5), and backup is enabled. With no installable apps, or on the other
     * tab, the bar is hidden.
     */
    public void setInstallButton() {
        if (backupListTab != null && backupListTab.isSelected()) {
            if (mActionBar != null && mFooterView != null && backUpExpandableListAdapter != null) {
                if (backUpExpandableListAdapter.installableNaverAppstoreList.size() > 0) {
                    if (backUpExpandableListAdapter.addedDownload != null
                            && backUpExpandableListAdapter.addedDownload.size() > 0) {
                        mActionBar.setAllStopBar();
                        setBackupButton(false);
                    } else {
                        mActionBar.setBackUpInstallBar(backUpExpandableListAdapter.getCheckedAppCount(),
                                backUpExpandableListAdapter.installableNaverAppstoreList.size());
                        setBackupButton(true);
                    }
                    mActionBar.setVisibility(View.VISIBLE);
                    // 63dp matches the footer created in bindBackupRestoreView, so the last rows
                    // stay clear of the visible bar.
                    mFooterView.setMinimumHeight(ScreenInfo.dp2px(63));
                    // While the upload thread is alive the bar is shown but not clickable.
                    mActionBar.setClickable(!isDoingBackup());
                } else {
                    mActionBar.setVisibility(View.GONE);
                    mFooterView.setMinimumHeight(0);
                }
            }
        } else {
            if (mActionBar != null && mFooterView != null) {
                mActionBar.setVisibility(View.GONE);
                mFooterView.setMinimumHeight(0);
            }
        }
    }

    /**
     * 백업하기 버튼의 활성화 여부를 설정한다.
     *
     * @param isClick
     */
    private void setBackupButton(boolean isClick) {
        // Only toggles the backup button; setBackupButtonClickable also covers the install button.
        backupButton.setEnabled(isClick);
    }

    /**
     * 스키마로 백업하기 진입일경우, 파라미터로 넘어온 initTab 값을 schemeAction에 저장해놓는다.
     *
     * @param intent
     */
    private void setSchemeInfo(Intent intent) {
        // isFromScheme is only ever set here; processScheme clears it. An intent without "initTab"
        // sets schemeAction to null and leaves isFromScheme unchanged.
        if (intent != null) {
            schemeAction = intent.getStringExtra("initTab");
            if (schemeAction != null) {
                isFromScheme = true;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intent 재설정
        setSchemeInfo(intent);
        processScheme();
    }

    private int getInstalledListSize() {
        // Null-safe, so counts read before the first load report 0.
        return installedList == null ? 0 : installedList.size();
    }

    /** 백업 리스트 조회 API */
    private void getBackUpList() {
        // Cleared before the request so showBackupListTab waits until backupListApiCallBack sets
        // it again.
        isFinishBackupRestoreApiRequest = false;
        BackUpListApiBO.getInstance().getBackUpList(this, backupListApiCallBack);
    }

    /** 설치되어있는 패키지 정보를 수집한다. */
    protected void makeInstalledInfo() {
        // Rebuilds the whole list from scratch, each entry holding the ApplicationInfo, install
        // date, app label and icon; it runs on the MakeBasicDataAsyncTask background thread.
        installedList = new ArrayList<InstalledInfo>();
        List<ApplicationInfo> newApplicationInfo =SmartPhoneCareUtil.getNoneSystemApplicatInfos(this);
        for (ApplicationInfo info : newApplicationInfo) {
            installedList.add(new InstalledInfo(info, PackageManagerUtils.getInstallDate(this, info),
                    PackageManagerUtils.getAppName(this, info), PackageManagerUtils
                    .getIconDrawable(this, info.packageName)));
        }
    }

    /** 설치완료시 설치목록에 추가한다. */
    protected void addInstalledInfo(String packageName) {
        // A package whose info cannot be read triggers a full rebuild; otherwise just the one
        // entry is appended.
        ApplicationInfo info = PackageManagerUtils.getApplicationInfo(this, packageName);
        if (info == null) {
            makeInstalledInfo();
            NLogger.i(TAG, "전체 갱신");
        } else {
            NLogger.i(TAG, "하나만 추가");
            installedList.add(new InstalledInfo(info, PackageManagerUtils.getInstallDate(this,
                    info), PackageManagerUtils.getAppName(this, info),
                    PackageManagerUtils.getIconDrawable(this, info.packageName)));
        }
    }

    /**
     * 다운로드 완료시 목록 리프레쉬
     *
     * @param msg
     */
    @SuppressWarnings("unchecked")
    private void setDownloadComplete(Message msg) {
        if (backUpExpandableListAdapter != null) {
            // What obj carries is the app id of the finished download.
            String appId = (String) msg.obj;
            backUpExpandableListAdapter.setDownloadComplete(appId);
        }
    }

    /**
     * 설치완료시 목록 리프레쉬
     *
     * @param msg
     */
    protected void setInstallComplete(Message msg) {
        if (backUpExpandableListAdapter != null) {
            String packageName = (String) msg.obj;
            backUpExpandableListAdapter.setInstallComplete(packageName);
        }
    }

    /**
     * "start" or any unknown value opens the installed tab and "list" opens the backup tab; the
     * flag is cleared at the end in every case, so later list callbacks do not switch tabs again.
     */
    private void processScheme() {
        if (isFromScheme) {
            if (TextUtils.equals(schemeAction, DO_BACKUP_TAB)) {
                showInstalledListTab();
            } else if (TextUtils.equals(schemeAction, BACKUP_RESTORE_TAB)) {
                // isFromScheme is still true at this point, which keeps showBackupListTab from
                // sending its tab click statistics.
                showBackupListTab();
            } else {
                showInstalledListTab();
            }
        }
        isFromScheme = false;
    }

    /**
     * Code 201 marks a user with no backup yet: the normal views are shown with the first-backup
     * prompt. A null result or any other code shows the error layout.
     */
    protected void processError(ApiResult result) {
        // 초기 유저
        if (result != null && result.getCode() != null && result.getCode() == 201) {
            showSuccessView();
            showFirstBackupStarter();
            // 기존 유저 에러
        } else {
            showErrorView();
        }
    }

    protected void setInstalledListTotalCount(int totalCount) {
        // The literal word "totalCount" in the resource string is replaced, then rendered as HTML;
        // for example 42 installed apps turns "totalCount" into "42". Formatting with no arguments
        // only resolves escapes such as "%%".
        String backViewFormat = String.format(getResources().getString(
                R.string.installed_list_total_count));
        backViewFormat = backViewFormat.replace("totalCount", String.valueOf(totalCount));
        TextView installedListTotalCount = (TextView) findViewById(R.id.installedListTotalCount);
        installedListTotalCount.setText(Html.fromHtml(backViewFormat));
    }

    /** 백업 이력 리스트 전체 파일 갯수 설정 */
    private void setBackupListTotalCount(int totalCount) {
        // Uses the stored profile nickname, falling back to the login id, and substitutes the
        // words "nickName" and "totalCount" in the template.
        String nickName = StorePreferenceManager.getStringValue("key_profile_nickname",
                LoginManager.getInstance().getNaverId());
        String restoreViewFormat = String.format(getResources().getString(
                R.string.backup_list_total_count)).replace("nickName", nickName);
        restoreViewFormat = restoreViewFormat.replace("totalCount", String.valueOf(totalCount));
        TextView backupListTotalCount = (TextView) findViewById(R.id.backupListTotalCount);
        backupListTotalCount.setText(Html.fromHtml(restoreViewFormat));
    }

    /**
     * A null uri or any query exception yields 0, so a denied permission or missing provider shows
     * a zero count instead of failing; the cursor is always closed in finally.
     */
    private int getContentCount(Uri uri) {
        int count = 0;
        if (uri != null) {
            ContentResolver cr = getContentResolver();
            Cursor cursor = null;
            try {
                cursor = cr.query(uri, null, null, null, null);
                count = cursor.getCount();
            } catch (Exception exception) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return count;
    }

    /** 백업하기, 백업목록뷰 라지막 백업일 갱신 */
    private void updateBackupLastDate(long time, int totalCount) {
        // Both the backup view and the backup list view show the same last date.
        updateBackupLastDateBackupView(time, totalCount);
        updateBackupLastDateRestoreView(time);
    }

    /** 백업하기뷰 라지막 백업일 갱신 */
    private void updateBackupLastDateBackupView(long time, int totalCount) {
        TextView backupListLasDate = (TextView) findViewById(R.id.lastBackUpDate_backup_view);
        String formattedDate = DateUtils.getFormattedDate(time);
        // The count is appended in parentheses, for example "(12개)".
        backupListLasDate.setText(formattedDate + "(" + totalCount + "개)");
    }

    /** 백업목록뷰 라지막 백업일 갱신 */
    private void updateBackupLastDateRestoreView(long time) {
        TextView backupListLasDate = (TextView) findViewById(R.id.lastBackUpDate_restore_view);
        String formattedDate = DateUtils.getFormattedDate(time);
        backupListLasDate.setText(String.format(
                getResources().getString(R.string.backup_list_last_date_restore_view),
                formattedDate));
    }

    /**
     * Parse failure drops the list, shows only the installed count and leaves the tabs unbound. A
     * nonzero ymdt means the user has backed up before and the list is bound; zero means never, so
     * the first-backup prompt is shown.
     */
    protected void processResult(String result) {
        showSuccessView();
        try {
            backUpRestoreList = JacksonParser.getInstance().readValue(result,
                    BackUpRestoreList.class);
        } catch (Exception e) {
            backUpRestoreList = null;
            emptyBackupRestoreData();
            return;
        }

        // 백업한 적 있는 유저
        if (backUpRestoreList.getYmdt() != 0) {
            // Marks the bound list as current, so showBackupListTab skips a reload.
            isLastestBackupRestoreList = true;
            // The stored app count stands for both the tab total and the number shown beside the
            // last backup date.
            setBackupListTotalCount(backUpRestoreList.appList.size());
            updateBackupLastDate(backUpRestoreList.getYmdt(), backUpRestoreList.appList.size());
            setBackupDeviceName(backUpRestoreList.deviceModelName);
            hideFirstBackupStarter();
            bindBackupRestoreView();
            // 한번도 백업하지 않은 유저
        } else {
            showFirstBackupStarter();
        }
    }

    /**
     * 백업목록 기기이름에 출력
     *
     * @param deviceModelName
     */
    private void setBackupDeviceName(String deviceModelName) {
        TextView backupDeviceName = (TextView) findViewById(R.id.backupDeviceName);
        TextView backupDeviceNameRestoreView = (TextView) findViewById(R.id.lastBackUpDeviceModelName_restore_view);
        View lastBackUpDeviceModelNameArea = findViewById(R.id.lastBackUpDeviceModelNameArea);
        // A null or empty model name clears both labels and hides the model area.
        if (deviceModelName != null && deviceModelName.length() > 0) {
            backupDeviceNameRestoreView.setText(String.format(
                    getResources().getString(R.string.backup_device_model_name_restore_view),
                    deviceModelName));
            backupDeviceName.setText(deviceModelName);
            lastBackUpDeviceModelNameArea.setVisibility(View.VISIBLE);
        } else {
            backupDeviceName.setText("");
            backupDeviceNameRestoreView.setText("");
            lastBackUpDeviceModelNameArea.setVisibility(View.GONE);
        }
    }

    /**
     * showSuccessView and showErrorView are exact opposites over the same three layouts.
     */
    private void showSuccessView() {
        backupBGLayout.setVisibility(View.VISIBLE);
        backupTotalViewLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showErrorView() {
        backupBGLayout.setVisibility(View.GONE);
        backupTotalViewLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Used when the list JSON cannot be parsed: the installed count still shows and the
     * first-backup prompt is hidden.
     */
    private void emptyBackupRestoreData() {
        setInstalledListTotalCount(getInstalledListSize());
        hideFirstBackupStarter();
    }

    /**
     * Visibility of neverBackupInfoArea doubles as state: isFirstBackupViewVisible reads it to
     * decide between the first-time and returning-user paths.
     */
    private void showFirstBackupStarter() {
        findViewById(R.id.lastestBackupInfoArea).setVisibility(View.GONE);
        findViewById(R.id.neverBackupInfoArea).setVisibility(View.VISIBLE);
        backupButtonText.setText(R.string.backup_button_text_first_user);
    }

    private void hideFirstBackupStarter() {
        findViewById(R.id.lastestBackupInfoArea).setVisibility(View.VISIBLE);
        findViewById(R.id.neverBackupInfoArea).setVisibility(View.GONE);
        backupButtonText.setText(R.string.backup_button_text_ever_user);
    }

    private void bindBackupRestoreView() {
        // A new adapter is built each time a list is bound, from the installed list, the parsed
        // backup list and the download manager.
        backUpExpandableListAdapter = new BackUpExpandableListAdapter(this, installedList,
                backUpRestoreList, downloadItemManager, downloadCompleteCallBackHandler);
        if (backUpExpandableListAdapter != null) {
            mActionBar.setCheckClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.action_checkbox:
                            // 전체 선택/해제
                            boolean checked = !v.isSelected();
                            backUpExpandableListAdapter.allCheck(v, checked);
                            setInstallButton();
                            NClicks.send(checked ? "bup*r.checkon" : "bup*r.checkoff");
                            break;
                    }
                }
            });
        }
        // App names in the parsed list are decoded after the adapter has been given the list
        // object.
        backUpRestoreList.decodeAppName();
        // 하단 액션바에 가려지지 않도록 리스트 끝에 여백을 둔다.
        if (mFooterView == null) {
            mFooterView = new View(this);
            mFooterView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            mFooterView.setMinimumHeight(ScreenInfo.dp2px(63));
            // The footer is added once, before the first setAdapter, and is not selectable. It keeps
            // the 63dp space so the last rows are not hidden under the action bar.
            backupListView.addFooterView(mFooterView, null, false);
        }
        backupListView.setAdapter(backUpExpandableListAdapter);
        // Clicks on the installable group are consumed so that group stays as expandView left it;
        // other groups toggle normally and report fold or unfold statistics.
        backupListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                NLogger.i(TAG, "그룹클릭, " + groupPosition);
                return setGroupClickAndSendNclicks(groupPosition);
            }

            /** 설치 가능한 그룹은 접지 않고, 나머지 그룹은 접기/펼치기 통계를 보낸다. */
            private boolean setGroupClickAndSendNclicks(int groupPosition) {
                BackUpExpandableListAdapter.BackUpGroup group = backUpExpandableListAdapter.getGroup(groupPosition);
                if (group == BackUpExpandableListAdapter.BackUpGroup.NAVER_MARKET_INSTALLABLE) {
                    return true;
                }
                if (group == BackUpExpandableListAdapter.BackUpGroup.OTHER_MARKET) {
                    // The state is read before the default toggle runs, so an expanded group
                    // reports a fold.
                    if (backupListView.isGroupExpanded(groupPosition)) {
                        NClicks.send("bup*r.cfold");
                    } else {
                        NClicks.send("bup*r.cunfold");
                    }
                } else if (group == BackUpExpandableListAdapter.BackUpGroup.INSTALLED) {
                    if (backupListView.isGroupExpanded(groupPosition)) {
                        NClicks.send("bup*r.ifold");
                    } else {
                        NClicks.send("bup*r.iunfold");
                    }
                }
                return false;
            }
        });
        // Opens the installable group when there is something to install.
        expandView();
    }

    /**
     * 연락처와 미디어 파일 개수를 조회한다.
     */
    public class ContentAsyncTask extends AsyncTask<Void, Void, int[]> {
        /**
         * Returns two counts: contacts in slot 0, and images plus videos plus audio summed in slot
         * 1; for example 100 images, 5 videos and 20 audio files give 125. Each failing query adds
         * 0.
         */
        @Override
        protected int[] doInBackground(Void... params) {
            int[] counts = {0, 0};
            counts[0] = getContentCount(ContactsContract.Contacts.CONTENT_URI);

            counts[1] += getContentCount(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            counts[1] += getContentCount(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            counts[1] += getContentCount(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            return counts;
        }

        @Override
        protected void onPostExecute(int[] result) {
            // Guards against views that are not yet bound when the task finishes.
            if (result != null && backupContactText != null && backupFileText != null) {
                backupContactText.setText(Html.fromHtml(String.format(getResources().getString(
                        R.string.backup_contacts_count), result[0])));
                backupFileText.setText(Html.fromHtml(String.format(getResources().getString(
                        R.string.backup_media_files_count), result[1])));
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 설치목록을 수집하고 백업리스트를 조회한다.
     */
    class MakeBasicDataAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Runs the slow installed-app scan off the main thread; getBackUpList only starts the
         * request, whose callback arrives separately. onPostExecute marks the scan done, and the
         * backup tab needs both this flag and the request flag.
         */
        @Override
        protected Void doInBackground(Void... params) {
            progressBarHandler.sendEmptyMessage(PROGRESS_START);
            makeInstalledInfo();
            getBackUpList();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            isFinishInitialAsyncTask = true;
            setInstalledListTotalCount(getInstalledListSize());
            super.onPostExecute(result);
        }
    }

    /**
     * 네트워크에 연결되어 있으면 AsyncTask를 가동시켜 설치목록과 백업리스트를 조회한다.<br>
     */
    private void makeBasicData() {
        // Offline with nothing loaded yet shows the error view; offline with a list already bound
        // only shows a toast and keeps the current screen.
        if (!NetworkUtil.isOnline()) {
            if (backUpExpandableListAdapter == null) {
                showErrorView();
            } else {
                Toast.makeText(this, R.string.nw_fail_dialog_message, Toast.LENGTH_SHORT).show();
            }
        } else {
            MakeBasicDataAsyncTask makeBasicDataAsyncTask = new MakeBasicDataAsyncTask();
            makeBasicDataAsyncTask.execute();
        }
    }

    /**
     * Each visit refreshes the installed count and recounts contacts and media files, and hides
     * the action bar since it belongs to the backup tab.
     */
    private void showInstalledListTab() {
        installListLayout.setVisibility(View.VISIBLE);
        installedListTab.setSelected(true);
        setInstalledListTotalCount(getInstalledListSize());
        ContentAsyncTask contentAsyncTask = new ContentAsyncTask();
        contentAsyncTask.execute();
        backupListLayout.setVisibility(View.GONE);
        backupListTab.setSelected(false);
        if (mActionBar != null) {
            mActionBar.setVisibility(View.GONE);
        }
    }

    /**
     * Three gates come before switching: a first-time user gets an explanatory alert and stays on
     * the installed tab; data still loading gets a wait toast; an upload past the cancel point
     * gets a busy toast.
     */
    private void showBackupListTab() {
        if (isFirstBackupViewVisible()) {
            installedListTab.setSelected(true);
            backupListTab.setSelected(false);
            AlertDialogUtils.alert(this,
                    "네이버 앱스토어의 백업 기능을 사용하여\n내 폰에 설치된 앱들의 정보를 저장해보세요.\n"
                            + "백업기능을 사용하시겠습니까?");
            if (!isFromScheme) {
                NClicks.send("bup*r.gobackup");
            }
        } else {
            // 초기 api 요청이 완료 후 가능.
            if (isFinishInitialAsyncTask && isFinishBackupRestoreApiRequest) {
                // 업로드가 시작된 백업 중에는 백업리스트탭 전환을 막는다.
                if (!isAvailableCancelBackup) {
                    Toast.makeText(this, "백업중입니다. 잠시만 기다려주세요.", Toast.LENGTH_SHORT).show();
                } else {
                    // api 한번만 쏠꺼야
                    if (!isLastestBackupRestoreList || backUpExpandableListAdapter == null) {
                        progressBarHandler.sendEmptyMessage(PROGRESS_START);
                        getBackUpList();
                        NLogger.i(TAG, "백업목록 갱신되었음. 새로 가져온다.");
                    }
                    installListLayout.setVisibility(View.GONE);
                    installedListTab.setSelected(false);
                    backupListLayout.setVisibility(View.VISIBLE);
                    backupListTab.setSelected(true);
                    setInstallButton();
                    // The restore popup is shown on every successful switch to this tab.
                    BackUpPopUp.showRestoreBackUpPopUp(this);
                    if (!isFromScheme) {
                        NClicks.send("bup.rtab");
                    }
                }
            } else {
                Toast.makeText(this, "백업 데이터를 가져오는 중입니다. 잠시만 기다려주세요.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** 백업 시작 화면 뷰의 가시성 여부를 판단하여 처음 사용자인지 체크한다. */
    private boolean isFirstBackupViewVisible() {
        // True while the never-backed-up area is visible, which processResult and processError
        // set.
        return (findViewById(R.id.neverBackupInfoArea).getVisibility() == View.VISIBLE);
    }

    /** isClickable가 true이면 백업하기 버튼과 설치 버튼을 활성화한다.
     *
     * @param isClickable */
    private void setBackupButtonClickable(boolean isClickable) {
        // Both buttons move together so neither a backup nor an install can start while the other
        // is running.
        backupButton.setEnabled(isClickable);
        setInstallButtonClickable(isClickable);
    }

    private void setInstallButtonClickable(boolean isClickable) {
        if (backUpExpandableListAdapter != null) {
            // The install button is looked up in the layout each call, and only once an adapter
            // exists.
            Button installButton = (Button) findViewById(R.id.installButton);
            if (installButton != null) {
                installButton.setEnabled(isClickable);
            } else {
                NLogger.i(TAG, "installbutton is null");
            }
        }
    }

    /**
     * Three cases: already cancelling, only logged; upload past the cancel point, dialog closed
     * with a busy toast; otherwise the thread and uploader are stopped and the parameter list is
     * discarded. This can run on the backup thread after an exception, so the button and toast
     * updates are posted with runOnUiThread.
     */
    private void cancelBackUpProcess() {
        if (isBackUpCanceled) {
            NLogger.i(TAG, "이미 취소된 백업하기작업임");
        } else if (!isAvailableCancelBackup) {
            hideCancelDialog();
            Toast.makeText(AppContextHolder.get(), "백업이 진행중입니다.", Toast.LENGTH_LONG).show();
        } else {
            // api 호출을 막고, 쓰레드와 uploader을 canceled시킨다.
            runOnUiThread(new Runnable() {
                public void run() {
                    setBackupButtonClickable(true);
                }
            });
            isBackUpCanceled = true;
            hideCancelDialog();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppContextHolder.get(), "백업이 취소되었습니다.", Toast.LENGTH_LONG).show();
                }
            });
            // Interrupting only a live thread also cancels its transfer tasks and the uploader,
            // through BackUpApiCall.interrupt.
            if (isDoingBackup()) {
                backUpApiCall.interrupt();
            }

            if (backUpApiParamList != null) {
                NLogger.i(TAG, "backupList clear");
                // The old list object is emptied before the field receives a new empty list for
                // the next attempt.
                backUpApiParamList.clear();
                backUpApiParamList = new ArrayList<BackUpInfo>();
            }
            // The flag only blocks re-entry while this branch runs, so a later backup can be
            // cancelled again.
            isBackUpCanceled = false;
        }
    }

    /**
     * The click statistic differs for a first backup and a repeat backup, judged by the
     * first-backup view.
     */
    private void sendDoBackupNclicks() {
        String nclicksId;
        if (isFirstBackupViewVisible()) {
            nclicksId = "bup*b.fbackup";
        } else {
            nclicksId = "bup*b.backup";
        }
        NClicks.send(nclicksId);
    }

    /** 백업하기 API를 쏨(Thread를 생성해서 백업하기 API를 쏜다.) */
    private void doBackUp(boolean isRemoveOldApkImg) {
        // Checks run in order: offline shows a toast; a null or empty installed list shows an
        // alert; a first-time user uploads at once; a returning user must confirm, since the new
        // backup replaces the previous one shown on screen.
        if (!NetworkUtil.isOnline()) {
            Toast.makeText(this, R.string.nw_fail_dialog_message, Toast.LENGTH_SHORT).show();
        } else if (installedList == null) {
            AlertDialogUtils.alert(this, R.string.backup_dobackup_no_installed_list);
        } else if (installedList != null && installedList.size() == 0) {
            AlertDialogUtils.alert(this, R.string.backup_dobackup_no_installed_list);
        } else if (isFirstBackupViewVisible()) {
            callBackupApi();
        } else {
            // The dialog is hosted by the activity returned from getActivity, which asks
            // backupRequestAuthorizer.
            AlertDialogUtils.alert(getActivity(), R.string.backup_dobackup_alert_message,
                    new AlertDialogUtils.AlertDialogListener() {
                        // 예
                        @Override
                        public void positive(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            callBackupApi();
                            NClicks.send("bup*b.ok");
                        }

                        // 아니오
                        @Override
                        public void negative(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            NClicks.send("bup*b.cancel");
                        }
                    });
        }
    }

    /**
     * The dialog is shown and the buttons are disabled before the thread starts, so the user
     * cannot start a second backup; a failure to start the thread goes through the normal cancel
     * path.
     */
    private void callBackupApi() {
        showCancelDialog();
        setBackupButtonClickable(false);
        uploadStart = System.currentTimeMillis();
        try {
            backUpApiCall = new BackUpApiCall();
            backUpApiCall.start();
        } catch (Exception e) {
            e.printStackTrace();
            NLogger.e(TAG, "백업하기 오류발생", e);
            cancelBackUpProcess();
        }
    }

    /** 취소 다이얼로그를 숨긴다. */
    private void hideCancelDialog() {
        // Reset to null after dismissing so showCancelDialog builds a new dialog next time.
        if (cancelDialog != null) {
            cancelDialog.dismiss();
            cancelDialog = null;
        }
    }

    /** 취소 다이얼로그 띄운다. */
    private void showCancelDialog() {
        // Does nothing if a dialog already exists, so at most one is shown. Touches outside do not
        // close it; the back key is left to cancelDialogKeyListener.
        if (cancelDialog == null) {
            cancelDialog = new ProgressDialog(this);
            cancelDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            cancelDialog.setTitle("백업중");
            cancelDialog.setMessage("잠시만 기다려주세요.");
            cancelDialog.setOnKeyListener(cancelDialogKeyListener);
            cancelDialog.setCanceledOnTouchOutside(false);
            cancelDialog.show();
        }
    }

    @Override
    protected void onResume() {
        NLogger.i(TAG, "onResume");
        // The list is refreshed only when returning from a pause with data loaded, since install
        // states may have changed while away.
        if (isPaused && installedList != null && backUpExpandableListAdapter != null) {
            backUpExpandableListAdapter.refreshList();
        }
        isPaused = false;
        downloadItemManager.notiOnResume();
        setInstallButton();
        // Contacts and media may change while the screen is in the background, so both counts are
        // taken again on every resume.
        ContentAsyncTask contentAsyncTask = new ContentAsyncTask();
        contentAsyncTask.execute();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The download manager is told about pause and resume so it can adjust its own updates.
        isPaused = true;
        downloadItemManager.notiOnPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: unregister the receiver, stop the timer, empty the lists, then close the
        // authorizer so any authorizer callback still pending returns early in
        // startDownloadProcess.
        if (downloadItemManager != null) {
            downloadItemManager.unregisterReceiver();
        }
        downloadItemManager.cancelTimer();
        clear();
        backupRequestAuthorizer.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 다운로드중일땐 뒤로가기 버튼 막음.
        if (backUpExpandableListAdapter != null) {
            if (isDownloading()) {
                showStopAllDialog();
            } else if (isDoingBackup()) {
                cancelBackUpProcess();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    public boolean isDoingBackup() {
        // True only while the upload thread's run method is executing.
        return (backUpApiCall != null && backUpApiCall.isAlive());
    }

    private void showStopAllDialog() {
        // Confirming empties the adapter's download queue, then enables backup again and rebuilds
        // the action bar.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.stop_all_backup_download);
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                backUpExpandableListAdapter.removeAll();
                backupButton.setEnabled(true);
                setInstallButton();
            }
        });
        builder.setNegativeButton("취소", null);
        builder.show();
    }

    private void clear() {
        // Empties every list the screen holds when it is destroyed.
        backUpApiParamList.clear();
        if (installedList != null) {
            installedList.clear();
        }
        if (backUpExpandableListAdapter != null) {
            backUpExpandableListAdapter.clear();
        }
        if (backUpRestoreList != null && backUpRestoreList.appList != null) {
            backUpRestoreList.appList.clear();
        }
    }

    public boolean isDownloading() {
        // A non-empty addedDownload means downloads are queued or running.
        boolean isDownloading = false;
        if (backUpExpandableListAdapter != null && backUpExpandableListAdapter.addedDownload !=null && backUpExpandableListAdapter.addedDownload.size() > 0) {
            isDownloading = true;
            NLogger.i(TAG, "다운로드 대기 혹은 진행중 = "+backUpExpandableListAdapter.addedDownload);
        }
        return isDownloading;
    }

    /**
     * A failed download goes down the same path as a finished one, so the adapter refreshes that
     * app's row; obj carries the app id.
     */
    private Handler downloadFailCallBackHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            setDownloadComplete(msg);
            super.handleMessage(msg);
        }
    };

    /**
     * Created in onCreate and closed in onDestroy; it holds the authorization queue, and its
     * current AppInfo tells the callbacks below which app they concern.
     */
    BackUpRequestAuthorizer backupRequestAuthorizer;

    AppEndGo appEndGo;

    /**
     * Passes this screen's statistics ids to AbstractAppEndLaunch and shows the spinner through
     * the UI thread.
     */
    class AppEndGo extends AbstractAppEndLaunch {
        public AppEndGo(Activity act) {
            super(act, "bup*r.mok", "bup*r.mcancel");
        }

        public void showProgressBar(final boolean isVisivle) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (isVisivle) {
                        progressBarHandler.sendEmptyMessage(PROGRESS_START);
                    } else {
                        progressBarHandler.sendEmptyMessage(PROGRESS_END);
                    }
                }
            });
        }
    }

    /**
     * Every id is first given status 5 in StorePackageManager, then queued for authorization one
     * by one; downloads start later, one app at a time, in startDownloadProcess. An empty list
     * queues nothing.
     */
    public void download(List<String> downloadAppIdList) {
        StorePackageManager.getInstance().setPkgInstallStatusList(downloadAppIdList, 5);
        for (int i = 0; i < downloadAppIdList.size(); i++) {
            backupRequestAuthorizer.requestAuthorityQueue(downloadAppIdList.get(i));
        }
    }

    /**
     * Group 0 is expanded only when the adapter has installable apps; with no list or adapter
     * nothing happens.
     */
    public void expandView() {
        if (backupListView == null || backUpExpandableListAdapter == null) {
            return;
        }

        List<BackUpRestore> installableList = backUpExpandableListAdapter.installableNaverAppstoreList;
        if (installableList != null && installableList.size() > 0) {
            backupListView.expandGroup(0);
        }
    }

    private void initThumbnailConfig() {
        int mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.thumbnail_size);
        final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams();
        // One third of the memory class in bytes; for example a 48 MB class gives 1024 * 1024 * 48
        // / 3 = 16,777,216 bytes. The multiplications come first, so integer division truncates
        // only once at the end.
        cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(this) / 3;
        mImageWorker = new ThumbnailConnector(this, mImageThumbSize);
        mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, cacheParams));
    }

    public SimpeThumbnailDownloader getImageWorker() {
        return mImageWorker;
    }

    /**
     * A result without data, or without "requstAuthorizeMode" (read as -1), does nothing. Mode 0
     * with request 3000, 3001 or 3003 restarts authorization; mode 2 with 3001 asks for app detail
     * info through AppEndPageLauncher.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            int mode = data.getIntExtra("requstAuthorizeMode", -1);
            if (mode == 0) {
                switch (requestCode) {
                    case 3000:
                    case 3001:
                    case 3003:
                        backupRequestAuthorizer.restartAuthority();
                        break;
                }
            } else if (mode == 2) {
                switch (requestCode) {
                    case 3001:
                        AppEndPageLauncher.requestAppEndInfoByCallBack(this);
                        break;
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void starScoreConditionCheck() {
        // Required by the interface; this screen does no star rating check.
        NLogger.i(TAG, "별점체크는 백업하기에서 하지 않음");
    }

    @Override
    public void hideLoadingDialog() {
        progressBarHandler.sendEmptyMessage(PROGRESS_END);
    }

    @Override
    public void showIsGroupId() {
        backupRequestAuthorizer.showIsGroupId();
    }

    /**
     * Refreshes the adapter row of the app the authorizer is handling, using the download-complete
     * path.
     */
    @Override
    public void refreshAppInfo() {
        backUpExpandableListAdapter.setDownloadComplete(backupRequestAuthorizer.getAppInfo()
                .getOrgProductId());
    }

    @Override
    public void showCannotInstallEssue() {
        backupRequestAuthorizer.showCannotInstallEssue();
    }

    @Override
    public void showCannotUseableAgePopup(int regRestrictedMinAge) {
        backupRequestAuthorizer.showCannotUseableAgePopup(regRestrictedMinAge);
    }

    /**
     * Runs after an app passes authorization: stops if the authorizer was closed, updates install
     * info, registers a download status and marks the app purchased unless its package status is 1
     * or 7, saves unpurchased info to the table, then queues the download and rebuilds the bar.
     */
    @Override
    public void startDownloadProcess() {
        if (backupRequestAuthorizer.isClosed()) {
            NLogger.i(TAG, "권한요청 취소됨. 다운로드 시작하지 않는다.");
            return;
        }

        AppInfo appInfo = backupRequestAuthorizer.getAppInfo();
        backupRequestAuthorizer.updateInstallInfo();

        AppKey appKey = AppKey.selectAppKeyByAppId(appInfo.getOrgProductId());
        int state = StorePackageManager.getInstance().getPkgStatus(appKey);

        NLogger.i(TAG, "다운로드 시작, pkgStatus = " + PkgStatus.getPkgStatusForLogPrint(state));
        if (state != 1 && state != 7) {
            AppStatusApiBO.getInstance().registerStatus(this,
                    PackageInstallStatus.STATUS_DOWNLOADED, appKey);
            NStoreBaseDataConnector.updateIsPurchasedApp(appInfo.getOrgProductId(), true);
        }

        if (!appInfo.isPurchased()) {
            appInfo.commitIntoTable();
        }

        downloadItemManager.addDownload(appInfo.getOrgProductId(), appInfo.getTitle(), true, false);
        setInstallButton();
    }

    @Override
    public Activity getActivity() {
        return backupRequestAuthorizer.getActivity();
    }

    @Override
    public void failAuthorizeCheck(int failType) {
        // Type 2 clears the whole queue; any other type drops only the current app's status with
        // code 1000 and refreshes its row and the bar.
        if (failType == 2) {
            backUpExpandableListAdapter.removeAll();
        } else {
            AppInfo info = backupRequestAuthorizer.getAppInfo();
            NLogger.i(TAG, "권한체크 실패, " + info.getTitle() + ", " + info.getOrgProductId());
            String appId = backupRequestAuthorizer.getAppInfo().getOrgProductId();

            StorePackageManager.getInstance().setPkgInstallStatusListByRemoveAll(1000, appId);
            refreshAppInfo();
            setInstallButton();
        }
    }

    @Override
    public boolean isResume() {
        // Lets the authorizer tell whether this screen is in front.
        return !isPaused;
    }

    @Override
    public Activity getCurrentActivityInstance() {
        return this;
    }

    @Override
    public RequestAuthorizer getRequestAuthorizer(Handler mAuthorityHandler) {
        // Created once; every call passes the given handler on through setSuccessListener, so the
        // most recent handler receives success messages.
        if (appEndAuthorizer == null) {
            appEndAuthorizer = AppEndAuthorizerFactory.newRequestAuthorizer(this, mAuthorityHandler);
        }
        setSuccessListener(mAuthorityHandler);
        return appEndAuthorizer;
    }

    @Override
    public void setSuccessListener(Handler mAuthorityHandler) {
        if (appEndAuthorizer != null) {
            appEndAuthorizer.setSuccessHandler(mAuthorityHandler);
        }
    }

    /**
     * 백업하기 API 쓰레드.<br>
     * 백업 파라미터 정보를 만들어 ImageUploader에 전달해준다.<br>
     */
    class BackUpApiCall extends Thread {
        ImageUploader imageUpload = null;

        public void run() {
            try {
                // Get List that need to backup. Make API Call Parameters
                backUpApiParamList = new ArrayList<BackUpInfo>();
                BackUpParamExecutorService.start(backUpApiParamList, installedList);
                NLogger.i(TAG, "아이콘 갯수 = " + backUpApiParamList.size());
                String url = ApiDefines.DO_BACK_UP.getApiDefine().fullUrl();
                imageUpload = new ImageUploader(url, backUpApiParamList, responseHandler,
                        cancelHandler);
                imageUpload.upload();
            } catch (Exception e) {
                e.printStackTrace();
                NLogger.e(TAG, "백업하기 api파라미터 생성 예외발생", e);
                cancelBackUpProcess();
            }
        }

        /**
         * Cancels pending transfer tasks and the uploader before the standard thread interrupt;
         * the uploader reference is dropped so it is cancelled only once.
         */
        public void interrupt() {
            NLogger.i(TAG, "백업하기 thread interrupted");
            BackUpParamExecutorService.cancelTransferTaskList();
            if (imageUpload != null) {
                NLogger.i(TAG, "uploader cancel");
                imageUpload.cancel();
                imageUpload = null;
            }
            super.interrupt();
        }
    }
}
