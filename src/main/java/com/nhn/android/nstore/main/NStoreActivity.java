/*
 * Runs the store's main home screen. It builds a slide-menu drawer and a home fragment into the
 * layout, keeps update-count badges in step with DataController and a package-install broadcast,
 * and routes launch and re-launch intent extras to tabs, the drawer or sub-activities. Update
 * events arrive as Messages on mDataUpdateHandler, either from DataController or from
 * mInstallEventListener. Screens that need login call LoginManager.needToLogin with request code
 * 6000 and, while login is pending, store an AFTER_LOGIN_* code in mAfterLoginAction;
 * processAfterLoginEvent replays it after a successful login, reached from the background login
 * listener or from onActivityResult. Notice fetching starts in onCreate via showPopUpProcess, and
 * its completion leads to the event popup unless a self upgrade is pending. onDestroy undoes the
 * receiver, listener and service registrations made in onCreate.
 */
package com.nhn.android.nstore.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.api.PopularCrawlingAppListApiBO;
import com.nhn.android.appstore.common.util.AppBuild;
import com.nhn.android.appstore.coupon.MyCouponLoginEventListener;
import com.nhn.android.appstore.event.AppstoreEventHelper;
import com.nhn.android.appstore.update.AppStoreAppUpdateBO;
import com.nhn.android.download.AddShortcutDialog;
import com.nhn.android.download.DownloadBufferStorage;
import com.nhn.android.download.DownloadRequestSelector;
import com.nhn.android.inappwebview.InAppBaseWebView;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.AppstoreLoginEventListener;
import com.nhn.android.login.LoginActionCode;
import com.nhn.android.login.LoginEventCode;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.LoginResultCode;
import com.nhn.android.navernotice.NaverNoticeArchiveActivity;
import com.nhn.android.navernotice.NaverNoticeData;
import com.nhn.android.navernotice.NaverNoticeManager;
import com.nhn.android.nstore.DataController;
import com.nhn.android.nstore.appcore.AppPhase;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.appcore.NStoreNotificationManager;
import com.nhn.android.nstore.common.ShortcutCreator;
import com.nhn.android.nstore.common.WebViewUrlUtils;
import com.nhn.android.nstore.common.end.CommonEndActivityLauncher;
import com.nhn.android.nstore.common.end.EndActivityWebView;
import com.nhn.android.nstore.common.ui.AppEndPageLauncher;
import com.nhn.android.nstore.common.ui.NStoreBaseActivity;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.dao.devcenter.AppUpdateListConnector;
import com.nhn.android.nstore.flick.NStoreUIHelper;
import com.nhn.android.nstore.flick.lib.MenuDrawer;
import com.nhn.android.nstore.main.backup.BackUpActivity;
import com.nhn.android.nstore.main.endUi.EndSNB;
import com.nhn.android.nstore.main.homeUi.GNB;
import com.nhn.android.nstore.main.like.MyLikeActivity;
import com.nhn.android.nstore.main.myphonemanager.AppManagerActivity2;
import com.nhn.android.nstore.main.myphonemanager.AppManagerMoreActivity;
import com.nhn.android.nstore.main.myphonemanager.controller.PhoneDataController;
import com.nhn.android.nstore.main.optionmenu.CreateOptionMenu;
import com.nhn.android.nstore.main.optionmenu.OptionMenuLoginAfterMyAppsListListener;
import com.nhn.android.nstore.main.optionmenu.PrepareOptionMenu;
import com.nhn.android.nstore.main.optionmenu.SelectedOptionMenu;
import com.nhn.android.nstore.naverappcenter.NaverCenterActivity;
import com.nhn.android.nstore.shared.StorePreferenceManager;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.support.AlertDialogUtils;
import com.nhn.android.system.AssetReadPropertyUtil;

import java.util.List;

public class NStoreActivity extends NStoreBaseActivity implements NaverNoticeManager.NewNoticeCountRequestHandler {

    private static final String TAG = "appstore/NStoreActivity";

    // afterLogin Action
    private static final int AFTER_LOGIN_UPDATE = 0;
    private static final int AFTER_LOGIN_INSTALL = 1;
    private static final int AFTER_LOGIN_NAVERAPP = 2;
    private static final int AFTER_LOGIN_BACKUP = 3;
    private static final int AFTER_LOGIN_LIKE = 4;
    private static final int AFTER_LOGIN_NAVERAPP_NEW = 5;
    private static final int AFTER_LOGIN_NAVERAPP_INSTALLED = 6;

    public static final String SCHEME_ACTION = "action";
    public static final String SCHEME_MOVE_TO_MY = "my";

    /**
     * Cleared in onDestroy and when back press finishes the activity; while it is true,
     * requestNotice does not store the newer-version preferences.
     */
    public static boolean isPopupExposed = false;

    public static final String EXTRA_INTENT_EXIST_TAB = "existTab";

    public static final String EXTRA_INTENT_EXIST_HOME_TAB = "existHomeTab";
    public static final int EXTRA_INTENT_EXIST_HOME_TAB_VALUE = 1;

    /**
     * Tab view id extra; onNewIntent checks it before EXTRA_INTENT_EXIST_TAB and
     * EXTRA_INTENT_EXIST_HOME_TAB, and the first of the three that is not -1 wins.
     */
    public static String EXTRA_INTENT_NEW_TAB = "newTab";

    public static final String IS_AFTER_LOGIN = "isAfterLogin";

    /**
     * Created in onCreate; onBackPressed asks it whether a back press may finish the activity, so
     * exit needs its confirmation.
     */
    public com.nhn.android.widget.AppFinishToast mAppFinishToast = null;

    /**
     * Stays null in the BETA phase, where only AppEmptyHomePage is shown, so code outside onCreate
     * checks it for null before use.
     */
    AppHomePage mAppHomeFagment = null;

    private ImageView downloadManagerListButton;

    private String eventUrl;

    /**
     * Set to true when an APP_END scheme triggers app-end info; while true, completedNaverNotice
     * skips requestInviteEvent and onResume does not repeat the app-end request.
     */
    private boolean needSelfUpgrade = false;

    AppUpdateListConnector mCodeListConnector = null;

    /**
     * -1 means no preselected tab; onCreate copies EXTRA_INTENT_NEW_TAB into it and then returns
     * early.
     */
    public int defaultSelectedTab = -1;
    public FrameLayout guildImageLayout = null;

    public boolean isNoticePopup = false;

    /**
     * Built by setMyMenu in onCreate after setContentView; most handlers below dereference it
     * without a null check.
     */
    public HomeSlideMenuController mSlideMenuController = null;

    /**
     * Points at the live activity from onCreate until onDestroy sets it back to null; the shortcut
     * runnable in requestNotice and the popular-list request read it.
     */
    protected static Context context;

    /**
     * DataController 데이터 갱신 이벤트 처리 handler
     */
    Handler mDataUpdateHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            try {

                NLogger.d("nstore-dbg", "what!!  " + msg.what);

                // what 0 is posted by mInstallEventListener with the count in arg1 and no app
                // list; the DataController codes carry no count, so the count and list are read
                // back from DataController.
                switch (msg.what) {
                    case 0:
                        hidePurchaseListProgress();
                        setUpdateCount(msg.arg1, null);
                        break;
                    case DataController.EVENT_UPDATE_EXIST:
                        NLogger.d("nstore-dbg", "exsitupdate = " + DataController.getInstance().getUpdateCount());

                        hidePurchaseListProgress();
                        setUpdateCount(DataController.getInstance().getUpdateCount(),
                                DataController.getInstance().getUpdatableAppList());
                        break;
                    // The progress indicator is shown only while mIsVisible is true; the end,
                    // clear and count events hide it regardless.
                    case DataController.EVENT_PURCHASELIST_UPDATE_START:
                        if (mIsVisible) {
                            showPuchaseListProgress();
                        }
                        break;
                    case DataController.EVENT_PURCHASELIST_UPDATE_END:
                        hidePurchaseListProgress();
                        break;
                    case DataController.EVENT_UPDATE_CLEAR:
                        hidePurchaseListProgress();
                        setUpdateCount(0, null);
                        break;
                    case DataController.EVENT_UPDATE_EXIST_NO_NOTI:
                        // Unlike EVENT_UPDATE_EXIST, this case bypasses setUpdateCount, so it sets
                        // the home count, the drawer count and the badge but never posts a
                        // notification, whatever the schedule type.
                        hidePurchaseListProgress();

                        if (mAppHomeFagment != null) {
                            mAppHomeFagment.setUpdateCount(DataController.getInstance().getUpdateCount());
                        }
                        if (mSlideMenuController.getMyAppicationView() != null) {
                            mSlideMenuController.getMyAppicationView().setUpdateCount(
                                    DataController.getInstance().getUpdateCount());

                            AppUpdateBadge.setBadgeCount(NStoreActivity.this, DataController.getInstance()
                                    .getUpdateCount());
                        }
                        break;
                    default:
                        break;
                }


            } catch (Exception e) {
                // Any exception, such as a missing drawer view, is only printed; returning false
                // lets the Handler's own handleMessage run, which does nothing for a plain
                // Handler.
                e.printStackTrace();
            }

            return false;
        }
    });
    /**
     * Fires only for the custom action registered in onCreate; on each broadcast it counts the
     * updatable rows, closes the cursor on both paths and posts what 0 to mDataUpdateHandler.
     * Example: a cursor with 3 rows gives obtainMessage(0, 3, -1), which ends in setUpdateCount(3,
     * null).
     */
    BroadcastReceiver mInstallEventListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {

            Cursor cursor = NStoreBaseDataConnector.getUpdatableList();
            // moveToFirst is false for an empty cursor, so an empty result and a null cursor both
            // post a count of 0.
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();

                cursor.close();
                cursor = null;

                Message msg = mDataUpdateHandler.obtainMessage(0, count, -1);
                msg.sendToTarget();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                Message msg = mDataUpdateHandler.obtainMessage(0, 0, -1);
                msg.sendToTarget();
            }

        }

    };


    /**
     * Opens the download-manager tab, then sends a click statistic.
     */
    private View.OnClickListener downloadManagerButtonClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startDownloadManagerList();
            sendDownloadManagerNclicks();
        }

        /**
         * 다운로드관리 nclick 전송
         */
        private void sendDownloadManagerNclicks() {
            // No statistic is sent while there is no home fragment; otherwise the game-center or
            // app code is chosen by isGameCenter.
            if (mAppHomeFagment != null) {
                if (mAppHomeFagment.isGameCenter()) {
                    NClicks.send("gre.goinstall");
                } else {
                    NClicks.send("are.goinstall");
                }
            }
        }
    };



    private int prevIndex = -1;
    int currentIndex = 0;
    /**
     * onNewIntent reads this flag to close the drawer before switching tabs; onBackPressed asks
     * the drawer directly instead.
     */
    private boolean isMenuOpened = false;

    /**
     * 앱스토어 도메인 WebToApp을 위한 My 스킴 호출 체크
     */
    public boolean isMySchemeWebToApp = false;

    /**
     * Holds one AFTER_LOGIN_* code while a login started by a start*Activity method is in
     * progress; -1 means nothing is pending, and processAfterLoginEvent resets it to -1 after
     * dispatch.
     */
    private int mAfterLoginAction = -1;


    public ImageView getDownloadManagerListButton() {
        return downloadManagerListButton;
    }

    /*
     * onCreate안에서 각종 초기화를 한다.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 이미 떠 있는 인스턴스를 앞으로 가져오는 실행이면 이 인스턴스는 종료한다.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // Assigned before any step that could read the static context.
        context = NStoreActivity.this;

        try {
            if (NStoreActivity.this != null && !NStoreActivity.this.isFinishing()) {
                // When blockUnsupportedOS returns true, onCreate stops here, before the receiver
                // and listeners are registered; onDestroy's quiet unregister helpers only log the
                // resulting exceptions.
                if (WebViewUrlUtils.blockUnsupportedOS(NStoreActivity.this)) {
                    return;
                }
            }
        } catch (Exception e) {
            NLogger.e(TAG, "Activity null case", e);
        }

        // install event 등록
        IntentFilter f = new IntentFilter();
        // The receiver is registered for this single custom action, so only that broadcast
        // recounts updates.
        f.addAction("storePackagerManger.PKG_INSTALL");

        registerReceiver(mInstallEventListener, f);

        // DataController 등록
        DataController.getInstance().addListener(mDataUpdateHandler);

        // 토큰정보와 유저 프로필 받아오기
        LoginManager.getInstance().callNonblockingSsoLogin(this, true);

        final Intent intent = getIntent();

        web2appFlow = intent.getStringExtra("WEB2APP_FLOW");

        // showPopUpProcess reads the web2appFlow field, so the field must be assigned on the line
        // above first.
        showPopUpProcess(intent);

        // The launch log is sent only on a fresh start, not when the activity is re-created from
        // saved state.
        if (savedInstanceState == null) {
            sendLCS();
        }

        /*
         * Layout Content Setting
         */
        setContentView(R.layout.nstore_main);

        // Must follow setContentView because it looks up R.id.menu_drawer, and it must precede the
        // drawer listener below, which uses the controller it creates.
        setMyMenu();

        // On the first launch the flag is still false, so exe.fst is sent once and the flag is
        // stored as true.
        if (!StorePreferenceManager.getBooleanValue("key_first_2guild_btn", false)) {
            NClicks.send("exe.fst");
            StorePreferenceManager.setBooleanValue("key_first_2guild_btn", true);
        } else if (web2appFlow != null) {
            StorePreferenceManager.setBooleanValue("key_first_2guild_btn", true);
        }

        // 드로어가 슬라이드되는 만큼 홈 페이저를 이동시킨다.
        mSlideMenuController.getMenuDrawer().setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {

            @Override
            public void onDrawerStateChange(int oldState, int newState) {
            }

            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {
                // Shifts the pager horizontally with the drawer while keeping its vertical scroll.
                // Example: at offsetPixels 200, scrollTo(-200, y) moves the content 200 pixels to
                // the right.
                if (mAppHomeFagment != null) {
                    int currentY = mAppHomeFagment.getPagerRootLayout().getScrollY();
                    mAppHomeFagment.getPagerRootLayout().scrollTo(-offsetPixels, currentY);

                }
            }
        });

        mAppFinishToast = new com.nhn.android.widget.AppFinishToast(this);

        // In BETA only the empty home is shown; the download button, app-end download check,
        // scheme handling and popular-list request are all skipped.
        if (AppstoreAppConfig.getInstance().getPhase() == AppPhase.BETA) {

            replaceFragment(new AppEmptyHomePage(), -1);

        } else {
            mAppHomeFagment = new AppHomePage();
            // With a WEB2APP_FLOW value the home fragment is added hidden through code 6008; the
            // 6008 branch of onActivityResult shows it again.
            if (web2appFlow == null) {
                replaceFragment(mAppHomeFagment, -1);
            } else {
                replaceFragment(mAppHomeFagment, 6008);
            }

            downloadManagerListButton = (ImageView) findViewById(R.id.downloadManagerListButton);
            downloadManagerListButton.setOnClickListener(downloadManagerButtonClick);

            // If requestAppEndDownload returns true or the flow is APP_END, scheme extras and the
            // popular-list request are skipped.
            boolean isFile = AssetReadPropertyUtil.requestAppEndDownload(this, intent);

            if (!isFile && (web2appFlow == null || !web2appFlow.equals("APP_END"))) {
                // 스킴에 대한 처리
                String web2appMain = intent.getStringExtra("WEB2APP_MAIN");
                String mainType = intent.getStringExtra("mainType");

                if (web2appMain != null) {
                    mAppHomeFagment.setWebToAppMainScheme(mainType);
                }

                if (intent != null) {
                    // A new-tab extra ends onCreate right here, so the MY scheme check, the other
                    // scheme handlers and the popular-list request do not run for that launch.
                    int newTabViewId = intent.getIntExtra(EXTRA_INTENT_NEW_TAB, -1);
                    if (newTabViewId != -1) {
                        defaultSelectedTab = newTabViewId;
                        return;
                    }

                    // MY 스킴 호출 여부 확인
                    if (AppStoreSchemeActionUtils.isMoveToMyScheme(intent)) {
                        NLogger.i(TAG, "onCreate : MY스킴호출");
                        // Only the flag is set here; moveToMyMenuForScheme opens the drawer later
                        // and clears it.
                        isMySchemeWebToApp = true;
                    }

                    // Each scheme helper receives the same launch intent; in onCreate they run
                    // after the MY scheme check.
                    AppStoreSchemeActionUtils.naverAppCenterScheme(this, intent);
                    AppStoreSchemeActionUtils.mySmartCareScheme(this, intent);
                    AppStoreSchemeActionUtils.myBackupScheme(this, intent);


                }

                PopularCrawlingAppListApiBO.getInstance().callApiPopularCrawlingAppList(context);
            }


        }

    }

    /**
     * On devices flagged by DownloadBufferStorage, an alert is shown first and notice and upgrade
     * processing start only on its positive button; the negative button leaves notices unrequested
     * for this creation, so completedNaverNotice and the invite event do not follow from it.
     */
    private void showPopUpProcess(final Intent intent) {

        // 앱스토어 버전 강제업그레이드 팝업 & Notice & 최신버전 팝업
        if (DownloadBufferStorage.isInaviDevice()) {

            NClicks.send("nvi.pop");

            AlertDialogUtils.alertOK(this, R.string.inavi_alert_message, new AlertDialogUtils.AlertDialogListener() {

                @Override
                public void positive(DialogInterface dialog, int which) {

                    appVerionUpgradeProcess(web2appFlow, intent);
                }

                @Override
                public void negative(DialogInterface dialog, int which) {
                    // do nothing.
                }
            });

        } else {
            appVerionUpgradeProcess(web2appFlow, intent);
        }

    }

    /**
     * Opens the download-manager tab of MyAppsUpdateActivity directly, without the login check
     * used by startMyUpdateActivity.
     */
    private void startDownloadManagerList() {
        Intent intent = new Intent(this, MyAppsUpdateActivity.class);
        intent.putExtra(MyAppsUpdateActivity.TAB_NAME_INTENT_KEY, MyAppsUpdateActivity.DOWNLOAD_MANAGER_TAB);
        startActivity(intent);
    }

    /**
     * The controller's activity and main layout fields are filled before combineLayout.
     */
    private void setMyMenu() {
        mSlideMenuController = new HomeSlideMenuController();
        mSlideMenuController.mActivity = NStoreActivity.this;
        mSlideMenuController.mMainLayout = (RelativeLayout) findViewById(R.id.menu_drawer);
        mSlideMenuController.combineLayout();

        NLogger.i(TAG, "드로어 생성");
    }

    public AppHomePage getAppHomeFagment() {
        return mAppHomeFagment;
    }

    public boolean isMenuOpened() {
        return isMenuOpened;
    }

    /**
     * Pushes the count to the home fragment and the drawer view, and only when the drawer view
     * exists also to the badge or the notification, chosen by DataController's schedule type.
     * Example: type "" or "badge" with count 4 sets badge 4; type "noti" posts an update
     * notification for 4 apps with the given list.
     */
    public void setUpdateCount(int count, List<String> updatableAppList) {

        if (mAppHomeFagment != null) {
            mAppHomeFagment.setUpdateCount(count);
        }

        if (mSlideMenuController.getMyAppicationView() != null) {
            mSlideMenuController.getMyAppicationView().setUpdateCount(count);

            // An empty schedule type is treated like "badge".
            if ("".equals(DataController.getInstance().getSchedultType())
                    || DataController.getInstance().getSchedultType().equals("badge")) {
                NLogger.d("nstore-dbg", "badgeCount = " + count);
                AppUpdateBadge.setBadgeCount(NStoreActivity.this, count);
            }

            if (DataController.getInstance().getSchedultType().equals("noti")) {

                NStoreNotificationManager.notificationUpdateExist(NStoreActivity.this,
                        21845, count, updatableAppList);
            }
        }
    }

    /**
     * Dispatches the stored action once and then clears it, so a second call does nothing. The
     * start methods called here run needToLogin again, which launches the screen when the user is
     * logged in. Example: AFTER_LOGIN_LIKE (4) calls startMyLikeActivity, which on LOGGINED opens
     * MyLikeActivity.
     */
    public void processAfterLoginEvent() {
        switch (mAfterLoginAction) {
            case AFTER_LOGIN_UPDATE:
                startMyUpdateActivity(true);
                break;
            case AFTER_LOGIN_INSTALL:
                startMyDownloadActivity(true);
                break;
            case AFTER_LOGIN_NAVERAPP:
                startNaverCenterActivity(EndSNB.NAVER_CENTER_UPDATE);
                break;
            case AFTER_LOGIN_BACKUP:
                startDefaultBackupActivity();
                break;
            case AFTER_LOGIN_LIKE:
                startMyLikeActivity();
                break;
            case AFTER_LOGIN_NAVERAPP_NEW:
                startNaverCenterActivity(EndSNB.NAVER_CENTER_NEWDOWNLOAD);
                break;
            case AFTER_LOGIN_NAVERAPP_INSTALLED:
                startNaverCenterActivity(EndSNB.NAVER_CENTER_INSTALLED);
                break;
            default:
                break;
        }
        mAfterLoginAction = -1;
    }

    /**
     * Passed to needToLogin by the start*Activity methods; only a successful EVENT_LOGIN replays
     * the pending action.
     */
    AppstoreLoginEventListener mBGLoginEventListener = new AppstoreLoginEventListener() {

        @Override
        public boolean onShowLoginActivity() {
            // Returns false for this listener.
            return false;
        }

        @SuppressWarnings("incomplete-switch")
        @Override
        public void onLoginEvent(LoginEventCode eventCode, LoginResultCode resultCode) {

            // Unregistered on any event, so each registration fires at most once.
            LoginManager.getInstance().removeLoginEventListener(mBGLoginEventListener);

            switch (eventCode) {
                case EVENT_LOGIN:
                    if (resultCode == LoginResultCode.SUCCESS) {
                        processAfterLoginEvent();
                    }
                    break;
            }

        }

        @Override
        public void onLoginCookieClear() {
        }
    };

    /**
     * Built at field initialisation with this activity; SelectedOptionMenu receives it, and
     * onActivityResult removes it from LoginManager when login is cancelled.
     */
    OptionMenuLoginAfterMyAppsListListener optionMenuLoginAfterMyAppsListListener = OptionMenuLoginAfterMyAppsListListener
            .newInstance(this);



    /**
     * needToLogin uses request code 6000, whose result onActivityResult handles; when already
     * logged in the like screen opens with request code 6003, and when a login starts
     * AFTER_LOGIN_LIKE is queued. Other result codes do nothing.
     */
    public void startMyLikeActivity() {
        final LoginActionCode eventCode = LoginManager.getInstance().needToLogin(this,
                6000, mBGLoginEventListener);
        switch (eventCode) {
            case LOGGINED:
                Intent likeIntent = new Intent(this, MyLikeActivity.class);
                startActivityForResult(likeIntent, 6003);
                break;
            case START_LOGIN_ACTIVITY:
            case START_LOGIN_BACKGROUND:
                mAfterLoginAction = AFTER_LOGIN_LIKE;
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu items are built by CreateOptionMenu; returning true makes the menu show.
        CreateOptionMenu.createOption(menu, this);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        PrepareOptionMenu.prepareMenu(menu, this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // SelectedOptionMenu handles the item, and the result reported is always the one from
        // super.
        SelectedOptionMenu.processMenu(item, this, optionMenuLoginAfterMyAppsListListener);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent so that a later getIntent, as in onResume, sees the new one.
        setIntent(intent);

        web2appFlow = intent.getStringExtra("WEB2APP_FLOW");

        String nForceYN = StorePreferenceManager.getStringValue(
                "key_appstore_force_yn", "N");

        // The APP_END path runs only while the stored force flag is "N"; it sets needSelfUpgrade
        // so the matching onResume check does not request again. With the flag "Y" the intent
        // falls through to tab handling.
        if ((web2appFlow != null && web2appFlow.equals("APP_END")) && "N".equals(nForceYN)) {
            AppEndPageLauncher.requestAppEndInfoByScheme(NStoreActivity.this, intent);
            setNeedSelfUpgrade(true);
        } else {
            // Tab extras are checked in order new tab, existing tab, existing home tab, and the
            // first that is not -1 is used. Example: an intent with both newTab and existTab set
            // only posts the newTab change.
            int newTabViewId = intent.getIntExtra(EXTRA_INTENT_NEW_TAB, -1);
            if (newTabViewId != -1) {
                // 메뉴가 열려있다면 닫는다.
                if (isMenuOpened) {
                    mSlideMenuController.closeDrawer();
                }

                if (mAppHomeFagment != null) {
                    mAppHomeFagment.postMainTabChange(newTabViewId);
                }
            } else {

                int existTabViewId = intent.getIntExtra(EXTRA_INTENT_EXIST_TAB, -1);

                if (existTabViewId != -1) {
                    // 메뉴가 열려있다면 닫는다.
                    if (isMenuOpened) {
                        mSlideMenuController.closeDrawer();
                    }

                    if (mAppHomeFagment != null) {
                        mAppHomeFagment.postMainTabChangeWhenDiffGNB(existTabViewId);
                    }
                } else {

                    int existHomeTab = intent.getIntExtra(EXTRA_INTENT_EXIST_HOME_TAB, -1);
                    if (existHomeTab != -1) {
                        // 메뉴가 열려있다면 닫는다.
                        if (isMenuOpened) {
                            mSlideMenuController.closeDrawer();
                        }

                        if (mAppHomeFagment != null) {
                            mAppHomeFagment.postMainTabChangeToHome();
                        }
                    } else {

                        // MY 스킴 호출 여부 확인
                        if (AppStoreSchemeActionUtils.isMoveToMyScheme(intent)) {
                            NLogger.i(TAG, "on New Intent MY스킴호출");
                            isMySchemeWebToApp = true;
                            // Unlike onCreate, the drawer opens immediately here, and
                            // moveToMyMenuForScheme clears the flag.
                            moveToMyMenuForScheme();
                        }

                        AppStoreSchemeActionUtils.naverAppCenterScheme(this, intent);
                        AppStoreSchemeActionUtils.mySmartCareScheme(this, intent);
                        AppStoreSchemeActionUtils.myBackupScheme(this, intent);

                        String web2appMain = intent.getStringExtra("WEB2APP_MAIN");
                        String mainType = intent.getStringExtra("mainType");

                        // The home fragment must exist; unlike onCreate, the menu check and tab
                        // move follow right away.
                        if (web2appMain != null && mAppHomeFagment != null) {
                            mAppHomeFagment.setWebToAppMainScheme(mainType);
                            mAppHomeFagment.checkHomeMenuAndMoveTab();
                        }

                    }
                }
            }
        }

    }

    @Override
    protected void onDestroy() {

        // The quiet helpers only log failures, since onCreate may have returned before anything
        // was registered.
        unbindDownloadServiceQuietly();

        // Stored in whole seconds. Example: 12,345,678 ms becomes 12,345.
        int endtime = (int) (System.currentTimeMillis() / 1000);
        StorePreferenceManager.setIntValue("keyActiveAppEndTime", endtime);

        unregisterReceiverQuietly(mInstallEventListener);

        DataController.getInstance().removeListener(mDataUpdateHandler);

        LoginManager.getInstance().removeLoginEventListener(MyCouponLoginEventListener.getInstance(this));

        isPopupExposed = false;
        // Cleared so nothing keeps reading the destroyed activity through the static field.
        context = null;

        // 웹뷰 종료
        NStoreUIHelper.stopWebView(getSupportFragmentManager());

        PopularCrawlingAppListApiBO.getInstance().removePopularList();

        super.onDestroy();

        // The notice manager is finished after super.onDestroy has run.
        NaverNoticeManager.getInstance().finish();
    }

    /**
     * 다운로드 서비스를 정지한다. 이미 unbind되어 있거나 bind되지 않은 경우의 예외는 로그만 남긴다.
     */
    private void unbindDownloadServiceQuietly() {
        try {
            DownloadRequestSelector.getInstance(getApplication(), false).stop();
        } catch (IllegalArgumentException e) {
            NLogger.i(TAG, "이미 service가 unbind되어 있거나 bind되어 있지 않습니다.");
        } catch (Exception e) {
            NLogger.e(TAG, "service를 bind하는데 알 수 없는 오류가 발생하였습니다.", e);
        }
    }

    /**
     * receiver를 해제한다. 이미 해제되었거나 등록되지 않은 경우의 예외는 로그만 남긴다.
     */
    private void unregisterReceiverQuietly(BroadcastReceiver receiver) {
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            NLogger.i(TAG, "이미 listener가 unregister되어 있거나 register되어 있지 않습니다.");
        } catch (Exception e) {
            NLogger.e(TAG, "listener를 unregister하는데 알 수 없는 오류가 발생하였습니다.", e);
        }
    }

    @Override
    public void onBackPressed() {

        // Back does nothing while the controller is null; with a closed drawer it opens the
        // drawer, and with an open drawer the finish toast decides.
        if (mSlideMenuController != null) {

            if (mSlideMenuController.isDrawerOpened()) {
                boolean isPossibleToFinishing = mAppFinishToast.showExitToastAndCheckFinishPossible();

                if (isPossibleToFinishing) {
                    // notice 카운트/시간 초기화
                    StorePreferenceManager.setIntValue("keyLastNotiCount", -1);
                    // Only when the toast allows finishing are the notice count and time reset, to
                    // -1 and 0, before super finishes the activity.
                    StorePreferenceManager.setLongValue("keyLastNotiTime", 0);

                    isPopupExposed = false;
                    super.onBackPressed();
                }

            } else {
                mSlideMenuController.openDrawer();
            }
        }
    }

    /**
     * activityCode가 6008이면 fragment를 교체하되 숨겨둔다.
     */
    public void replaceFragment(Fragment frag, int activityCode) {
        // Every fragment is stored under the same tag, whatever its type. commitAllowingStateLoss
        // lets the commit run after state has been saved, for example from onActivityResult, but
        // the transaction is not kept if that state is restored.
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        String appStackTag = "appstore/AppHomePage";
        // Code 6008 replaces and hides in one transaction, so the fragment is attached but never
        // visible until it is shown.
        if (activityCode == 6008) {
            transaction.replace(R.id.bodyPanel, frag, appStackTag);
            transaction.hide(frag);
        } else {
            // A fragment hidden through 6008 is only shown, not replaced again, so its existing
            // state is kept.
            if (frag.isHidden()) {
                transaction.show(frag);
            } else {
                transaction.replace(R.id.bodyPanel, frag, appStackTag);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Adds the fragment on top in bodyPanel and records a back-stack entry under the same name.
     */
    public void addFragment(Fragment frag, String name) {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.addToBackStack(name);
        transaction.add(R.id.bodyPanel, frag, name);
        transaction.commitAllowingStateLoss();
    }

    /**
     * mHandler uses this to drop the error page.
     */
    public void removeFragment(Fragment frag) {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.remove(frag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Only the three naver-center values are mapped; any other value returns defaultAction
     * unchanged.
     */
    private int getAfterLogin(EndSNB naverCenterSNB, int defaultAction) {
        // Example: NAVER_CENTER_NEWDOWNLOAD yields AFTER_LOGIN_NAVERAPP_NEW (5);
        // startNaverCenterActivity passes 0 as default, the value of AFTER_LOGIN_UPDATE.
        switch (naverCenterSNB) {
            case NAVER_CENTER_UPDATE:
                defaultAction = AFTER_LOGIN_NAVERAPP;
                break;
            case NAVER_CENTER_NEWDOWNLOAD:
                defaultAction = AFTER_LOGIN_NAVERAPP_NEW;
                break;
            case NAVER_CENTER_INSTALLED:
                defaultAction = AFTER_LOGIN_NAVERAPP_INSTALLED;
                break;
        }
        return defaultAction;
    }

    /**
     * isAfterLogin is forwarded as the IS_AFTER_LOGIN extra, and processAfterLoginEvent passes
     * true. The screen is started with request code 6003, for which onActivityResult has no case
     * of its own, so only super receives that result.
     */
    public void startMyUpdateActivity(boolean isAfterLogin) {

        final LoginActionCode eventCode = LoginManager.getInstance().needToLogin(this,
                6000, mBGLoginEventListener);
        switch (eventCode) {
            case LOGGINED:
                Intent myappsIntent = new Intent(this, MyAppsUpdateActivity.class);
                myappsIntent.putExtra(IS_AFTER_LOGIN, isAfterLogin);
                startActivityForResult(myappsIntent, 6003);
                break;
            case START_LOGIN_ACTIVITY:
            case START_LOGIN_BACKGROUND:
                mAfterLoginAction = AFTER_LOGIN_UPDATE;
                break;
        }
    }


    /**
     * Same login flow as startMyUpdateActivity, but the download screen is started without a
     * result request.
     */
    public void startMyDownloadActivity(boolean isAfterLogin) {
        final LoginActionCode eventCode = LoginManager.getInstance().needToLogin(this,
                6000, mBGLoginEventListener);
        switch (eventCode) {
            case LOGGINED:
                Intent myappsIntent = new Intent(this, MyAppsDownloadActivity.class);
                myappsIntent.putExtra(IS_AFTER_LOGIN, isAfterLogin);

                startActivity(myappsIntent);
                break;
            case START_LOGIN_ACTIVITY:
            case START_LOGIN_BACKGROUND:
                mAfterLoginAction = AFTER_LOGIN_INSTALL;
                break;
        }
    }

    /**
     * Opens the notice archive with no login check.
     */
    public void startNoticesListActivity() {
        Intent noticeIntent = new Intent(this, NaverNoticeArchiveActivity.class);
        startActivity(noticeIntent);
    }

    public void startNaverCenterActivity(EndSNB naverCenterSNB) {
        final LoginActionCode eventCode = LoginManager.getInstance().needToLogin(this,
                6000, mBGLoginEventListener);
        switch (eventCode) {
            case LOGGINED:
                Intent navercenterIntent = new Intent(this, NaverCenterActivity.class);
                // The page to open is passed as the SNB's view id.
                navercenterIntent.putExtra(NaverCenterActivity.EXTRA_VIEW_PAGE, naverCenterSNB.getViewId());

                startActivity(navercenterIntent);

                break;
            case START_LOGIN_ACTIVITY:
            case START_LOGIN_BACKGROUND:
                // The chosen center page is kept as an AFTER_LOGIN_* code so the same page opens
                // after login.
                mAfterLoginAction = getAfterLogin(naverCenterSNB, 0);
                break;
        }
    }

    public void startSmartCareActivity(String smartCareType) {
        // Only "totalapp" opens AppManagerActivity2 at index 1; any other value, null included,
        // opens AppManagerMoreActivity at the page mapped by AppStoreSchemeActionUtils. Both pass
        // the installed-app count.
        if ("totalapp".equals(smartCareType)) {
            Intent appManagerIntent = new Intent(this, AppManagerActivity2.class);
            appManagerIntent.putExtra("current_index", 1);

            appManagerIntent.putExtra("app_count", PhoneDataController.getInstance(this)
                    .appInstallCount());

            startActivity(appManagerIntent);
        } else {
            Intent appManagerIntent = new Intent(this, AppManagerMoreActivity.class);
            appManagerIntent.putExtra("EXTRA_VIEW_PAGE",
                    AppStoreSchemeActionUtils.getAppManagerPermissionCategoryMove(smartCareType)
                    .getViewId());

            appManagerIntent
            .putExtra("app_count", PhoneDataController.getInstance(this)
                    .appInstallCount());
            startActivity(appManagerIntent);

        }
    }

    public void startAppStoreHome() {
        // Clears the sub-tab panel, then puts a new home instance in bodyPanel on each call, using
        // the same BETA choice as onCreate.
        FrameLayout subPage = (FrameLayout) findViewById(R.id.subTabPanel);
        if (subPage != null) {
            subPage.removeAllViews();
        }

        if (AppstoreAppConfig.getInstance().getPhase() == AppPhase.BETA) {

            replaceFragment(new AppEmptyHomePage(), -1);

        } else {
            replaceFragment(new AppHomePage(), -1);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 3001:
                // resultCode와 관계없이 항상 재호출.
                AppEndPageLauncher.requestAppEndInfoByCallBack(NStoreActivity.this);
                break;
            case 6000:
                // On RESULT_OK the drawer profile is reset if the user is still logged out, and
                // the pending action is then replayed; its start method runs needToLogin again, so
                // a logged-out user is asked again.
                if (resultCode == RESULT_OK) {
                    // 로그아웃 상태면 프로필 정보 초기화
                    if (LoginManager.getInstance().isLoggedOut()) {
                        mSlideMenuController.getProfileView().clearProfileInfoCache();
                        mSlideMenuController.getProfileView().setDefaultViewForNotLogin();
                    }
                    processAfterLoginEvent();
                } else if (resultCode == RESULT_CANCELED) {
                    // On cancel the option-menu listener and the drawer's one-shot page listeners
                    // are removed. A pending mAfterLoginAction is kept.
                    LoginManager.getInstance().removeLoginEventListener(optionMenuLoginAfterMyAppsListListener);
                    LoginManager.getInstance().removeLoginEventListener(mSlideMenuController.getPersonalView().cashLoginEventLisner);
                    LoginManager.getInstance().removeLoginEventListener(mSlideMenuController.getPersonalView().mileageLoginEventLisner);
                    LoginManager.getInstance().removeLoginEventListener(mSlideMenuController.getPersonalView().cupponLoginEventLisner);
                }

                // The drawer is refreshed after every login result.
                mSlideMenuController.resume();

                break;


            case 6008:
                // 숨겨둔 홈을 보이고 게임 탭으로 이동.
                if (mAppHomeFagment != null && mAppHomeFagment.isHidden()) {
                    // Shows the home that was hidden through 6008 and then moves it to the GAME
                    // tab; nothing happens if it is already visible.
                    replaceFragment(mAppHomeFagment, -1);
                    mAppHomeFagment.postMainTabChange(GNB.GAME.getViewId());
                }
                break;
        }
        // super runs for every request code, including those handled above.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Set from the WEB2APP_FLOW extra in onCreate and onNewIntent; "APP_END" triggers app-end
     * info, and onResume clears it after handling it.
     */
    public String web2appFlow = null;

    /**
     * Removed and set to null by mHandler on message 1.
     */
    WebErrorPage mWebErrorPage = null;

    Handler mHandler = new Handler(new Handler.Callback() {

        @SuppressWarnings("incomplete-switch")
        @Override
        public boolean handleMessage(Message msg) {

            try {

                // Only message 1 is handled; other codes do nothing and any exception is printed.
                switch (msg.what) {
                    case 1:
                        removeFragment(mWebErrorPage);
                        mWebErrorPage = null;
                        break;

                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    });

    boolean isShortCut = false;

    @Override
    protected void onResume() {

        super.onResume();

        String nForceYN = StorePreferenceManager.getStringValue(
                "key_appstore_force_yn", "N");

        // Runs at most once per flow: it needs APP_END, a force flag of "N" and no pending self
        // upgrade, then sets the upgrade flag and clears the flow. Example: a launch with APP_END
        // and flag "N" requests on the first resume, and later resumes skip it.
        if ((web2appFlow != null && web2appFlow.equals("APP_END")) && "N".equals(nForceYN)
                && !isNeedSelfUpgrade()) {
            AppEndPageLauncher.requestAppEndInfoByScheme(NStoreActivity.this, getIntent());
            setNeedSelfUpgrade(true);
            web2appFlow = null;
        }

        try {
            // Failures of the notice popup are ignored so resume carries on.
            NaverNoticeManager.getInstance().showUpdateNoticePopup(this);

        } catch (Exception e) {

        }

        if (DataController.getInstance().mDataProcessing) {
            showPuchaseListProgress();
        }

        // Cleared before the timer resume; onPause sets it again before calling the pause helper.
        mActivityInPause = false;

        resumeWebViewTimersIfPaused();

        // The drawer content is refreshed on resume only while the drawer is open.
        if (mSlideMenuController != null && mSlideMenuController.isDrawerOpened()) {
            mSlideMenuController.resume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // The self-upgrade dialog is hidden whenever the activity pauses.
        AppStoreAppUpdateBO.getInstance().hideSelfUpgradeDialog();

        mActivityInPause = true;
        // The flag must already be true here, because a pause that is not forced needs
        // mActivityInPause.
        pauseWebViewTimersIfResumed(false);

    }

    /**
     * Tracks whether the web view timers are currently running, so each pause or resume helper
     * acts only once per change.
     */
    boolean mWebViewTimerResumed = false;
    boolean mActivityInPause = true;
    /**
     * While this is true, a pause that is not forced is skipped and the timers keep running.
     */
    boolean mPageLoading = false;

    private void pauseWebViewTimersIfResumed(boolean forcePause) {
        // Pauses only when the timers are running and either forcePause is true or no page is
        // loading while the activity is paused. Example: resumed true, force false, loading false,
        // in pause true pauses; with loading true it returns.
        if (!(mWebViewTimerResumed && (forcePause || (!mPageLoading && mActivityInPause)))) {
            return;
        }

        // The flag is cleared even when no web view is found, so a later resume call runs again.
        mWebViewTimerResumed = false;

        InAppBaseWebView webview = NStoreUIHelper.getFragmentWebView(getSupportFragmentManager());
        if (webview != null) {
            webview.pauseTimers();
        }
    }

    private void resumeWebViewTimersIfPaused() {
        if (mWebViewTimerResumed) {
            return;
        }

        // Set before the lookup, so a missing web view still counts as resumed.
        mWebViewTimerResumed = true;

        InAppBaseWebView webview = NStoreUIHelper.getFragmentWebView(getSupportFragmentManager());
        if (webview != null) {
            webview.resumeTimers();
        }
    }

    private String getNClicksUserAgent() {
        // Builds "notice/1.2.0 (android " plus the OS release, "; " and the device model.
        return "notice/1.2.0 (android " + Build.VERSION.RELEASE + "; " + Build.MODEL;
    }

    private String getNClicksReferer() {
        return "client://notice";
    }

    private void requestNotice(String flow, Intent intent) {
        try {
            final NaverNoticeManager manager = NaverNoticeManager.getInstance();
            // Test mode switches to release code 2 and service code "notice"; otherwise 0 and
            // "appstore" are used.
            int releaseCode = 0;
            String serviceCode = "appstore";
            if (AppstoreAppConfig.getInstance().isTestMode()) {
                releaseCode = 2;
                serviceCode = "notice";
            }

            manager.init(releaseCode, serviceCode, getNClicksUserAgent(), getNClicksReferer());
            // Both callbacks are set before the request below, so they are in place when a
            // response arrives.
            manager.setApiCompleteListener(new NaverNoticeManager.NaverNoticeAPIComplete() {

                @Override
                public void onApiComplete(NaverNoticeData apiTagData) {

                    if (apiTagData != null) {
                        try {

                            manager.showNotices();

                            // Example: an update version of "120" against a build version code of
                            // 110, with no popup shown, stores the name, code and required flag;
                            // onResume and onNewIntent read the stored flag. A value that does not
                            // parse is swallowed and nothing is stored.
                            String nUpdateCode = apiTagData.getUpdateVersion();

                            if (nUpdateCode != null) {
                                int nUpdateVersion = Integer.parseInt(apiTagData
                                        .getUpdateVersion());

                                if (nUpdateVersion > AppBuild.getInstance().getVersionCode() && !isPopupExposed) {
                                    StorePreferenceManager.setStringValue(
                                            "key_appstore_version_name",
                                            apiTagData.getUpdateVersionName());
                                    StorePreferenceManager.setIntValue(
                                            "key_appstore_version_code",
                                            nUpdateVersion);
                                    StorePreferenceManager.setStringValue(
                                            "key_appstore_force_yn",
                                            apiTagData.getRequired());
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                    // This runs even when the notice data is null; the shortcut is made on the UI
                    // thread with the static context.
                    if (!ShortcutCreator.isAppstoreAppShortcutExist()) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ShortcutCreator.createAppstoreAppShortcut(context);
                            }
                        });
                    }
                }
            });
            manager.setCompletedNaverNoticeHandler(new NaverNoticeManager.CompletedNaverNotice() {

                @Override
                public void onCompletedNaverNotice() {
                    // Notice completion hands off to completedNaverNotice.
                    completedNaverNotice();
                }
            });
            manager.requestNaverNotice(this);
            // This activity is passed as its own NewNoticeCountRequestHandler.
            manager.checkNewNoticeCount(this, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void completedNaverNotice() {
        // A pending self upgrade suppresses the invite event after notices finish.
        if (!needSelfUpgrade) {
            requestInviteEvent();
        }
    }

    /**
     * 앱스토어 도메인 WebToApp의 MY스킴을 경유했다면 MY메뉴(드로어)를 연다.
     */
    public void moveToMyMenuForScheme() {
        // Opens the drawer only once per MY scheme, because the flag is cleared right after.
        if (isMySchemeWebToApp) {
            NLogger.i(TAG, "웹뷰 postDelay에서 호출함.");
            mSlideMenuController.openDrawer();
            isMySchemeWebToApp = false;

        }
    }

    /**
     * 로그인 상태에서 설정된 프로필 편집 url로 채널링 웹뷰를 연다.
     */
    public void startChannelingWebView() {

        if (LoginManager.getInstance().isLoggedIn()) {
            // An empty or missing config value only logs an error, and no web view is opened.
            String profileSetUrl = AppstoreAppConfig.getInstance().getValue(
                    "channeling-profile-url", "");

            if (TextUtils.isEmpty(profileSetUrl)) {
                NLogger.e(TAG, "프로필 수정 웹 url이 property파일에 없음.");
            } else {
                CommonEndActivityLauncher.launchCommonActivity(this, profileSetUrl,
                        EndActivityWebView.CHANNELING_WEB_VIEW);
            }
        } else {
            NLogger.e(TAG, "프로필 편집은 로그인상태에서만 클릭 가능, 현재 로그아웃에서 편집 버튼을 눌렀음.");
        }
    }

    private void appVerionUpgradeProcess(String web2appFlow, Intent intent) {
        // Notices are requested first, and the purchase-list progress is shown if DataController
        // is still working.
        requestNotice(web2appFlow, intent);

        if (DataController.getInstance().mDataProcessing) {
            showPuchaseListProgress();
        }
    }

    public static boolean isPopupExposed() {
        return isPopupExposed;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }

    public void requestInviteEvent() {
        // The preference defaults to true; when it is true the event is requested and any
        // exception is ignored, and when it is false the add-shortcut dialog is shown.
        if (StorePreferenceManager.getBooleanValue("key_event_popup_show2", true)) {
            try {
                AppstoreEventHelper.getInstance().requestAppStoreEvent(this, "");
            } catch (Exception e) {
            }

        } else {
            AddShortcutDialog.showAddShortcutDialog(this);
        }

    }

    public void startDefaultBackupActivity() {
        startBackupActivity(null);
    }

    public void startBackupActivity(String initTab) {
        // Unlike the needToLogin callers, this checks isLoggedIn directly and starts login with
        // code 6000 without mBGLoginEventListener, so here the pending backup replays through the
        // 6000 branch of onActivityResult.
        if (LoginManager.getInstance().isLoggedIn()) {
            Intent backupIntent = new Intent(this, BackUpActivity.class);
            // A null tab, as passed by startDefaultBackupActivity, adds no initTab extra.
            if (initTab != null) {
                backupIntent.putExtra("initTab", initTab);
            }
            startActivity(backupIntent);
        } else {
            mAfterLoginAction = AFTER_LOGIN_BACKUP;
            LoginManager.getInstance().login(this, 6000);
        }
    }

    public boolean isNeedSelfUpgrade() {
        return needSelfUpgrade;
    }

    public void setNeedSelfUpgrade(boolean needSelfUpgrade) {
        this.needSelfUpgrade = needSelfUpgrade;
    }

    public void setDownloadManagerButton() {
        // Does nothing while there is no home fragment, as in BETA.
        if (mAppHomeFagment != null) {
            mAppHomeFagment.setDownloadManagerButtonVisible();
        }
    }

}
