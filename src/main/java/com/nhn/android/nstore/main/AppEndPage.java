/*
 * Shows one app's detail page as a fragment: a native header and footer, each with a
 * download/progress button, above a web view that loads the app's detail URL. From here the user
 * can download, install, run, rate, favorite and share that app. onCreateView builds the views,
 * starts the download service and registers package, data-change and logout listeners, and
 * onDestroy removes them again. refreshDownloadButtonSetting derives both buttons' state from
 * login, price, purchase, stored install status, download progress and the installed package, and
 * most callbacks end by calling it. An action that needs a login is stored in mAfterLoginAction
 * and replayed when login completes. Download requests go through RequestAuthorizer, whose verdict
 * arrives in mAuthrityHandler.
 */
package com.nhn.android.nstore.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.api.AppStoreApiBO;
import com.nhn.android.appstore.api.FriendInviteApiBO;
import com.nhn.android.appstore.common.api.NStoreDataSendListener;
import com.nhn.android.appstore.status.AppStatusApiBO;
import com.nhn.android.appstore.update.AppStoreAppUpdateBO;
import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.download.DialogListener;
import com.nhn.android.download.DownloadFileSizeCheckDialog;
import com.nhn.android.download.DownloadFileUtils;
import com.nhn.android.download.DownloadItemManagerInterface;
import com.nhn.android.download.DownloadItemManagerSelector;
import com.nhn.android.download.DownloadRetryDefaultHandler;
import com.nhn.android.download.DownloadRetryHandler;
import com.nhn.android.download.PrepareCallback;
import com.nhn.android.download.ScreenFilterCheckInterface;
import com.nhn.android.download.WindowObscuredCheckTouchListener;
import com.nhn.android.inappwebview.InAppBaseWebView;
import com.nhn.android.inappwebview.InAppBaseWebViewClient;
import com.nhn.android.inappwebview.InAppWebChromeClient;
import com.nhn.android.inappwebview.plugins.InAppFileUploader;
import com.nhn.android.inappwebview.system.InAppWebViewSettings;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.AppstoreLoginEventListener;
import com.nhn.android.login.LoginActionCode;
import com.nhn.android.login.LoginEventCode;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.LoginResultCode;
import com.nhn.android.network.HttpFileDownload;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.DataController;
import com.nhn.android.nstore.InstallStateReceiver;
import com.nhn.android.nstore.appcore.AppEndRequestAuthorizer;
import com.nhn.android.nstore.appcore.NStoreNotificationManager;
import com.nhn.android.nstore.appcore.RequestAuthorizer;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.browser.WebPkgInterface;
import com.nhn.android.nstore.common.AppCheckUtil;
import com.nhn.android.nstore.common.MileageConst;
import com.nhn.android.nstore.common.WebViewUrlUtils;
import com.nhn.android.nstore.common.end.CommonEndActivityLauncher;
import com.nhn.android.nstore.common.ui.AppEndPageLauncher;
import com.nhn.android.nstore.common.ui.NStoreBaseActivity;
import com.nhn.android.nstore.common.ui.NStoreWebViewFragment;
import com.nhn.android.nstore.dao.AppDetailInfoConnector;
import com.nhn.android.nstore.dao.AppInfo;
import com.nhn.android.nstore.dao.FavoriteConnector;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.dao.StarScoreConnector;
import com.nhn.android.nstore.dao.common.GetMileageSavingAvailable;
import com.nhn.android.nstore.dao.common.GetPurchaseItemStatus;
import com.nhn.android.nstore.dao.devcenter.AppDeviceProfile;
import com.nhn.android.nstore.dao.devcenter.PackageInstallStatus;
import com.nhn.android.nstore.main.endpage.lib.view.AppEndFooterView;
import com.nhn.android.nstore.main.endpage.lib.view.AppEndHeaderTitleView;
import com.nhn.android.nstore.main.endpage.lib.view.RootAppEndPageView;
import com.nhn.android.nstore.main.view.AppEndDetailView;
import com.nhn.android.nstore.shared.StorePreferenceManager;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.nstore.stats.SPLogManager;
import com.nhn.android.search.ui.UICommonProfile;
import com.nhn.android.support.AlertDialogUtils;
import com.nhn.android.system.SystemInfo;
import com.nhn.android.widget.ProgressButton;
import com.nhn.android.widget.StarDragPopup;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppEndPage extends NStoreWebViewFragment implements
        ScreenFilterCheckInterface {
    public static final int NOT_SUPPORT_OS_VERSION = 1;
    public static final int NOT_SUPPORT_ETC = 2;
    private static String TAG = "appstore/AppEndPage";

    AppEndDetailView mWebViewTitleBar = null;
    public AppInfo mAppInfo = null;
    public Uri mUri = null;
    public AppEndHeaderTitleView mHeaderTitleView = null;
    public AppEndFooterView mFooterView = null;
    /**
     * Set from AppInfo.isCrawled in setCrawlingMode. When true, the download and action buttons
     * open the app's external download URL through startMarketLink instead of starting a store
     * download.
     */
    public boolean mIsCrawlingApp = false;
    /**
     * Recomputed whenever AppInfo arrives: true only when upperCategoryCode equals ANDROID1000. It
     * chooses the gen. or aen. prefix of the click-statistics codes sent from this page.
     */
    public boolean mIsGameCenterApp = true;
    /**
     * Only "run", compared case-insensitively, has an effect in startAutoRun. "view" and any other
     * non-empty value do nothing.
     */
    public String mAutoOption = null; // run, view

    /**
     * Invite referer. processReferer either sends it at once or stores it under the package name
     * plus "_referer"; registerPackageStatusForDownload later reads that same preference key back.
     */
    public String referer = null;

    /**
     * When set and a URI is present but no AppInfo, onCreateView fetches the app info again from
     * the URI instead of drawing the header from a passed-in AppInfo.
     */
    public boolean mIsRestored = false;

    /**
     * Requests one web view reload on the next onStart. It is set after a successful login result
     * and when a detailReview link opens in another screen, so the page shows fresh content on
     * return.
     */
    private boolean mIsReload = false;

    /**
     * Codes stored in mAfterLoginAction so an action that was interrupted by a login prompt can be
     * resumed once login finishes.
     */
    private final static int AFTER_LOGIN_STARSCORE = 0;
    private final static int AFTER_LOGIN_FAVORITE = 1;
    private final static int AFTER_LOGIN_DOWNLOAD = 2;
    private final static int AFTER_LOGIN_EXCUTEBUTTON = 3;

    /**
     * -1 means nothing is pending. The star-score and favorite codes are cleared after they are
     * replayed from onActivityResult. The download and execute codes stay set there, so the
     * purchase-list update end event in mDataUpdateHandler can still resume them.
     */
    private int mAfterLoginAction = -1;

    public DownloadItemManagerInterface mDownloadItemManager = null;

    RequestAuthorizer mRequestAuthorizer = null;

    /**
     * Decoded thumbnail from WebImageLoader, kept so onDestroy can recycle the bitmap.
     */
    Bitmap mThumbicon = null;

    protected AppDetailInfoConnector mConnector = null;

    /**
     * String copy of mUri. refreshAppInfo does nothing while this is null, because it builds the
     * AppKey it re-requests from this URL.
     */
    public String mAppInfoUrl = null;

    /**
     * True only between onCreateView and the next onResume, so auto-run fires once per created
     * view and not on every resume.
     */
    private boolean mIsCreateView = false;

    /**
     * Maps the currency prefix of a dash-separated price string, such as the KW in "KW-1000", to
     * the String.format pattern that getPrice applies to the amount.
     */
    static Map<String, String> mPriceMap = new HashMap<String, String>();

    static {
        mPriceMap.put("KW", "다운로드 %,d 원");
        mPriceMap.put("USD", "다운로드 %,$ %f");
        mPriceMap.put("EU", "다운로드 EUR %,f");
    }

    /**
     * Builds the header detail view only when AppInfo is already known and starts the thumbnail
     * download into it. It returns null otherwise, leaving the root view without app content.
     * mFooterView must already be set, because its button background is styled here without a null
     * check.
     */
    public View onCreateHeadView(LayoutInflater inflater, ViewGroup container) {

        if (mAppInfo != null) {

            mWebViewTitleBar = new AppEndDetailView(getActivity());
            mWebViewTitleBar.setDownloadButtonBackground(this);
            new WebImageLoader(mWebViewTitleBar.getThumnailView(),
                    mAppInfo.getThumbUrl());
            mFooterView.setDownloadButtonBackground(this);
            return mWebViewTitleBar;
        }
        return null;

    }

    protected View onCreateTitlebar(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /**
     * Creates one retry handler lazily and reuses it for later downloads. Its retry callback
     * resumes the download through retryContinueDownload, and its failure callback is empty.
     */
    private void makeDownloadRetryHandler() {
        if (downloadRetryHandler == null) {
            downloadRetryHandler = new DownloadRetryDefaultHandler(
                    getActivity(), TAG,
                    new DownloadRetryHandler.DownloadRetryListener() {
                        @Override
                        public void retry(String appId) {
                            retryContinueDownload();
                        }

                        @Override
                        public void fail(String appId) {
                        }
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    RootAppEndPageView appEndPageView = null;

    /**
     * Order matters here. Parallax is decided before the header is built, and the header title,
     * footer and app content views are handed to RootAppEndPageView before createAppEndView
     * inflates the combined layout. The representative image loads only after the layout exists,
     * and only when its URL is non-empty.
     */
    private View createAppEndView(LayoutInflater inflater, ViewGroup container) {

        appEndPageView = new RootAppEndPageView(getActivity());
        appEndPageView.setFragment(this);

        addRepresentiveParallax();

        // 헤더영역 create
        appEndPageView.headerLayout(R.layout.app_end_header_container);
        appEndPageView.headerTitleView(mHeaderTitleView);
        appEndPageView.setEndFooterButtonBar(mFooterView);
        appEndPageView.setHeaderAppContentView(onCreateHeadView(inflater,
                container));

        // 본문영역 create
        appEndPageView.contentLayout(R.layout.app_end_body_webview);
        View layout = appEndPageView.createAppEndView(inflater);

        if (mAppInfo != null) {
            if (!TextUtils.isEmpty(mAppInfo.getRepresentiveThumbUrl())) {
                appEndPageView.loadRepresentiveImage(mAppInfo
                        .getRepresentiveThumbUrl());
            }
        }
        return layout;
    }

    /**
     * Turns the parallax header on only when a representative image URL exists. With no AppInfo
     * the current setting is kept. Any exception, for example before appEndPageView is built, is
     * swallowed.
     */
    private void addRepresentiveParallax() {
        try {
            if (mAppInfo != null) {
                if (TextUtils.isEmpty(mAppInfo.getRepresentiveThumbUrl())) {
                    appEndPageView.setParallax(false);
                } else {
                    appEndPageView.setParallax(true);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Marks a freshly created view so that the next onResume runs startAutoRun.
        mIsCreateView = true;
        View layout = null;
        // A null layout falls back to the base fragment's view. A thrown exception or error is
        // swallowed and leaves layout null, but the receiver, authorizer and download setup below
        // still run.
        try {
            layout = createAppEndView(inflater, container);
            if (layout != null) {
                endPageWebViewInit(layout, container);
            } else {
                layout = super.onCreateView(inflater, container,
                        savedInstanceState);
            }
        } catch (Exception e) {
            NLogger.e("AppEndPage", "" + e);
        } catch (Error e) {
        }

        // Listens for the store's own package-removed broadcast so the buttons can revert.
        // onDestroy unregisters it; an unregister without this registration would throw
        // IllegalArgumentException.
        IntentFilter filter = new IntentFilter();
        filter.addAction("storePackagerManger.PKG_REMOVE");
        getActivity().registerReceiver(mPackageReceiver, filter);

        // The listener gets this fragment as its ScreenFilterCheckInterface. setAppEndInfo
        // attaches it to both buttons on API levels above 8.
        onButtonTouchListener = new WindowObscuredCheckTouchListener(this)
                .getTouchListener();
        // Authority checks started through this authorizer report their outcome as messages to
        // mAuthrityHandler.
        mRequestAuthorizer = new RequestAuthorizer(getActivity(),
                mAuthrityHandler);

        // This progress indicator is hidden by mPrepareCallback once the download service reports
        // start or stop.
        showProgress();
        mDownloadItemManager = DownloadItemManagerSelector
                .getInstance(getActivity());

        mDownloadItemManager.setDownloadStateFilter(0);
        // Service start completes asynchronously. Until mPrepareCallback.onStart sets
        // isServiceStarted, excuteAction defers its work through doExcuteAction.
        mDownloadItemManager.serviceStart(mPrepareCallback);

        // The download manager reports to downloadCallBackHandler and is bound to this fragment.
        // Its receivers stay registered until onDestroy.
        mDownloadItemManager.setRefreshObserver(downloadCallBackHandler);
        mDownloadItemManager.setFragment(this);
        mDownloadItemManager.registerReceiver();

        mDownloadItemManager.setInstallItem(false);

        // There are three start cases. With AppInfo and a URI, the header is filled at once and
        // the game-center flag is derived. With only a URI on a restored fragment, the info is
        // fetched again. Otherwise the header stays empty.
        if (mAppInfo != null && mUri != null) {
            mAppInfoUrl = mUri.toString();
            setAppEndTitleBar(container);
            String upperCategory = mAppInfo.get("upperCategoryCode");
            mIsGameCenterApp = TextUtils.equals(upperCategory, "ANDROID1000");
        } else if (mUri != null && mIsRestored == true) {
            mAppInfoUrl = mUri.toString();
            refreshAppInfo();
        }

        // The web view loads the app's URL. When the custom root view exists, the URL is first
        // rewritten through its makeUrl.
        if (mUri != null) {
            String url = mUri.toString();
            if (appEndPageView != null) {
                String detailWebUrl = appEndPageView.makeUrl(url);
                loadUrl(detailWebUrl);
            } else {
                loadUrl(url);
            }
        }

        // Registers for purchase-list updates and logout events; onDestroy removes both listeners.
        DataController.getInstance().addListener(mDataUpdateHandler);

        LoginManager.getInstance().addLoginEventListener(mBGLogoutListener);
        if (mAppInfo != null) {
            // Handles an invite referer as soon as the package name is known.
            processReferer(mAppInfo.getPkgName());
        }
        return layout;
    }

    /**
     * Binds the web view from the inflated layout and wires its clients. These are the in-app web
     * client and a chrome client whose file chooser goes through a lazily created
     * InAppFileUploader. A JavaScript bridge named inappwebview posts close, back and share
     * messages to a handler on this fragment.
     */
    private void endPageWebViewInit(View layout, ViewGroup container) {

        mWebView = (InAppBaseWebView) layout.findViewById(R.id.webView);
        InAppBaseWebViewClient inappWebViewClient = new InAppBaseWebViewClient(
                getActivity());
        inappWebViewClient.init(this);
        mWebView.setWebViewClient(inappWebViewClient);

        InAppWebChromeClient inappWebChromeClient = InAppWebChromeClient
                .newInstance(getActivity().getBaseContext());

        inappWebChromeClient
                .setFileChooseListener(new InAppFileUploader.FileChooserListener() {
                    @Override
                    public void uploadFile(ValueCallback<Uri> uploadMsg) {
                        // Flags an upload in progress so that onStart does not reload the page
                        // while the chooser is in front.
                        mFileUploading = true;
                        if (mFileUploader == null) {
                            mFileUploader = new InAppFileUploader(
                                    AppEndPage.this);
                        }
                        mFileUploader.uploadFile(uploadMsg);
                    }
                });

        mWebView.setWebChromeClient(inappWebChromeClient);

        mWebView.setOnPageLoadingListener(this);
        mWebView.setOnNaverLoginRequestHandler(this);

        webPkgInterface = new WebPkgInterface();
        webPkgInterface.mContext = getActivity();
        webPkgInterface.mHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                // Every activity call is guarded, because the bridge can post after the fragment
                // has been detached.
                switch (msg.what) {
                case WebPkgInterface.MSG_CLOSE:
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    break;
                case WebPkgInterface.MSG_BACK:
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    break;
                case WebPkgInterface.MSG_SHARE:
                    shareIt();
                    break;
                }
                return false;
            }

        });
        mWebView.addJavascriptInterface(webPkgInterface, "inappwebview");

        mWebView.setDrawingCacheBackgroundColor(Color.WHITE);
        mWebView.setDrawingCacheEnabled(true);

        mWebView.getSettings().setUserAgentString(
                mWebView.getSettings().getUserAgentString()
                        + " "
                        + InAppWebViewSettings
                                .getNaverUserAgentKey(getActivity()));

        // If the base fragment already holds a URL, it is loaded right away with the new clients
        // in place.
        if (mBaseUrl != null) {
            mWebView.loadUrl(mBaseUrl);
        }
    }

    /**
     * Returns true only when the store database has a downloaded row for the id and the file on
     * disk exists and parses as an APK. A query exception counts as not downloaded, and the cursor
     * is closed in finally in every case.
     */
    public boolean checkDownloadComplete(String appId) {
        boolean isDownloaded = false;
        Cursor downloadedCursor = null;
        try {
            downloadedCursor = StorePackageManager.getInstance()
                    .getDownloadedItemsById(appId);
            if (downloadedCursor != null && downloadedCursor.getCount() > 0) {
                isDownloaded = true;
            }
        } catch (Exception e) {
            isDownloaded = false;
        } finally {
            if (downloadedCursor != null) {
                downloadedCursor.close();
            }
        }
        return isDownloaded ? isDownloadedFileExist(appId) : false;
    }

    /**
     * Resolves the stored file name through the AppKey for this id. It requires both that the file
     * exists and that PackageManager can read archive info from it. Any exception yields false.
     */
    private boolean isDownloadedFileExist(String appId) {
        try {
            AppKey appKey = AppKey.selectAppKeyByAppId(appId);
            String fileName = StorePackageManager.getInstance().getFileName(
                    appKey);
            if (fileName != null) {
                String filePath = DownloadFileUtils.getFilePath(
                        AppContextHolder.get(), fileName);
                File f = new File(filePath);
                PackageInfo info = getActivity().getPackageManager()
                        .getPackageArchiveInfo(filePath,
                                PackageManager.GET_META_DATA);
                if (f.exists() && info != null) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Starts the web-to-app install only when the fragment is attached and the package for this id
     * is not installed yet.
     */
    public void installAction(String appId) {

        if (getActivity() != null
                && StorePackageManager.getInstance().isPkgInstalled(
                        getActivity(),
                        NStoreBaseDataConnector.getPkgName(appId)) == false) {
            mDownloadItemManager.startInstallWebToApp(appId);
        }
    }

    /**
     * Creates the header detail view once. When AppInfo exists, it calls setTitleBar on the host,
     * which must be an AppEndPageActivity or the cast fails. It then posts a step that moves the
     * web view into a vertical LinearLayout below the header. Every call posts setAppEndInfo and
     * setCrawlingMode so they run after the header view is attached.
     */
    void setAppEndTitleBar(View container) {
        if (mWebViewTitleBar == null) {
            mWebViewTitleBar = new AppEndDetailView(getActivity());
            if (mAppInfo != null) {
                ((AppEndPageActivity) getActivity()).setTitleBar();
                mWebViewTitleBar.setDownloadButtonBackground(this);
                new WebImageLoader(mWebViewTitleBar.getThumnailView(),
                        mAppInfo.getThumbUrl());

                container.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The header gets full width and wrap-content height, and the web view
                            // gets the rest. Any failure during the rearrangement is swallowed.
                            webviewContainer.removeAllViews();
                            ((ViewGroup) getWebView().getParent())
                                    .removeView(getWebView());
                            LinearLayout layout = new LinearLayout(
                                    getActivity());
                            layout.setOrientation(LinearLayout.VERTICAL);
                            layout.addView(mWebViewTitleBar, -1, -2);
                            layout.addView(getWebView(), -1, -1);
                            webviewContainer.addView(layout, -1, -1);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
        mWebViewTitleBar.post(new Runnable() {
            @Override
            public void run() {
                setAppEndInfo();
                setCrawlingMode();
            }
        });
    }

    /**
     * Auto-run for "run" has two outcomes. A completed, valid download is installed straight away.
     * Otherwise, if the app is not installed, the normal action runs, but only when an age grade
     * is present and does not contain the adult-only label; a null grade blocks auto-download.
     */
    private void startAutoRun(String appId) {
        if (TextUtils.isEmpty(mAutoOption) == false) {
            if (mAutoOption.equalsIgnoreCase("run")) {
                if (checkDownloadComplete(mAppInfo.getOrgProductId())) {
                    installAction(mAppInfo.getOrgProductId());
                } else if (StorePackageManager.getInstance().isPkgInstalled(
                        getActivity(),
                        NStoreBaseDataConnector.getPkgName(appId)) == false) {
                    String ageGrade = mAppInfo.get("ageGrade");
                    if (ageGrade != null
                            && ageGrade.contains("청소년 이용불가") == false) {
                        excuteAction();
                    }
                }
            } else if (mAutoOption.equalsIgnoreCase("view")) {
            }
        }

    }

    /**
     * Central action for the header and footer buttons. It refuses the store app itself and sends
     * crawled apps to their external link. If the download service has not started, it sets
     * doExcuteAction so mPrepareCallback retries later. Otherwise it asks LoginManager whether a
     * login is needed, using request code 6000, which onActivityResult handles.
     */
    private boolean excuteAction() {
        boolean result = false;
        if (mAppInfo != null) {
            String pkgName = mAppInfo.getPkgName();
            if (pkgName != null
                    && pkgName.equalsIgnoreCase("com.nhn.android.appstore")) {
                return false;
            }
            if (mIsCrawlingApp) {
                startMarketLink();
                result = true;
            } else {
                if (isServiceStarted == false) {
                    doExcuteAction = true;
                    return false;
                }
                try {
                    LoginActionCode loginAction = LoginManager.getInstance()
                            .needToLogin(getActivity(), 6000,
                                    mBGLoginEventListener);
                    switch (loginAction) {
                    case START_LOGIN_ACTIVITY:
                    case START_LOGIN_BACKGROUND:
                        // Login is in progress, so the action is remembered. The login listener,
                        // onActivityResult or the purchase-list update replays it.
                        mAfterLoginAction = AFTER_LOGIN_EXCUTEBUTTON;
                        break;
                    case LOGGINED:
                        int downloadState = StorePackageManager.getInstance()
                                .getPkgInstallStatus(
                                        mAppInfo.getOrgProductId());
                        // The stored install status chooses the step. -1 starts a download. 0 and
                        // 4 start one only when progress is outside 1..100: progress 0 or -1
                        // starts it, while 40 just refreshes the button. 1 runs or updates through
                        // processRun, and 10 retries. Any other value does nothing.
                        switch (downloadState) {
                        case -1:
                            startDownload();
                            break;
                        case 0:
                        case 4:
                            int progress = mDownloadItemManager
                                    .getProgress(mAppInfo.getOrgProductId());
                            if (progress <= 0 || progress > 100) {
                                startDownload();
                            } else {
                                refreshDownloadButtonSetting();
                            }
                            break;
                        case 1:
                            processRun();
                            break;
                        case 10:
                            startRetryDownload();
                            break;
                        }
                        break;
                    }
                    // Returns true even when only a login prompt was started. An exception leaves
                    // the result false.
                    result = true;
                } catch (Exception e) {
                }
            }

        }
        return result;
    }

    /**
     * True only when the installed version code is lower than appVersionCode from the app info.
     * For example, installed 5 against listed 6 gives true.
     */
    private boolean needUpdate() {
        int appInfoVerCode = mAppInfo.getInt("appVersionCode");
        int installedVerCode = AppKey.getPkgVerCode(getActivity(),
                mAppInfo.getPkgName());
        return (installedVerCode < appInfoVerCode) ? true : false;

    }

    /**
     * Registers both progress buttons with the download manager and attaches click, refresh and
     * obscured-window touch listeners. It fills the header's property fields, then decides the
     * purchase state. Logged-in users get an async purchase check that refreshes the buttons when
     * it answers; others count as not purchased and are refreshed immediately.
     */
    private void setAppEndInfo() {
        if (mWebViewTitleBar != null) {
            if (mDownloadItemManager != null) {
                mDownloadItemManager.addProgressView(mWebViewTitleBar
                        .getProgressButton());
                mDownloadItemManager.addProgressView(mFooterView
                        .getProgressButton());
            }
            mWebViewTitleBar.setButtonClickListener(onButtonClickListener);
            mFooterView.setAppEndTabClickListener(onButtonClickListener);
            mWebViewTitleBar.setProgressRefreshObserver(refreshObserver);
            mFooterView.setProgressRefreshObserver(refreshObserver);

            if (Build.VERSION.SDK_INT > 8) {
                mWebViewTitleBar.setButtonTouchListener(onButtonTouchListener);
                mFooterView.setButtonTouchListener(onButtonTouchListener);
            }

            float starScore = 0;
            int evaluatorCounter = 0;
            // Both values parse in one try block. A bad score therefore leaves the evaluator count
            // at 0 too, even if the count itself was valid.
            try {
                starScore = Float.valueOf(mAppInfo.getStarScore());
                evaluatorCounter = Integer.valueOf(mAppInfo
                        .getEvaluatorCount());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }
            String minAge = mAppInfo.get("ageGrade");
            mWebViewTitleBar.setPropertyContents(mAppInfo.getTitle(),
                    starScore, evaluatorCounter, mAppInfo.getCategory(),
                    minAge, mAppInfo.getAuthoer(), true,
                    mAppInfo.getDeveloperHomeUrl(),
                    mAppInfo.getInt("fileSize"), mAppInfo.isIapSupport(),
                    onButtonClickListener);

            // Seeds the favorite toggle state that processSetFavorite and setFavorate flip.
            mIsLikeOn = mAppInfo.isFavorite();

            if (LoginManager.getInstance().isLoggedIn()) {
                checkPurchaseItem(LoginManager.getInstance().getNaverId(),
                        mAppInfo.getOrgProductId());
            } else {
                mIsPurchasedItem = false;
                refreshDownloadButtonSetting();
            }
        }
    }

    /**
     * Asks the server whether this user bought the app. The listener stores the connector's
     * success flag as the purchase state and redraws the buttons whatever the result code.
     */
    private void checkPurchaseItem(String userId, String appId) {
        new GetPurchaseItemStatus().open(
                new JSONDataConnectorListener() {
                    @Override
                    public void onResult(int nCode,
                            HttpJsonDataConnector connector) {
                        boolean success = ((GetPurchaseItemStatus) connector)
                                .isSuccess();
                        mIsPurchasedItem = success;
                        refreshDownloadButtonSetting();
                    }
                }, userId, appId);
    }

    /**
     * Copies the crawled flag into mIsCrawlingApp and shows the header's crawling view only for
     * crawled apps.
     */
    private void setCrawlingMode() {
        if (mWebViewTitleBar != null && mAppInfo != null) {
            mIsCrawlingApp = mAppInfo.isCrawled();
            int visibility = mIsCrawlingApp ? View.VISIBLE : View.GONE;
            mWebViewTitleBar.setCrawlingView(visibility);
        }
    }

    /**
     * Splits the price on the dash. A KW prefix parses the amount as an int, so "KW-1000" gives
     * the KW pattern formatted with 1000; other prefixes parse it as a float. A non-positive
     * amount, a missing dash, an unknown prefix or any format error returns null.
     */
    String getPrice(String price) {
        String formattedPrice = null;
        try {
            String tokens[] = price.split("[-]");
            if (price.startsWith("KW")) {
                int value = Integer.valueOf(tokens[1]);
                if (value > 0) {
                    formattedPrice = String.format(mPriceMap.get(tokens[0]), value);
                }
            } else {
                float value = Float.valueOf(tokens[1]);
                if (value > 0) {
                    formattedPrice = String.format(mPriceMap.get(tokens[0]), value);
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        return formattedPrice;
    }

    /**
     * 설치된 패키지 여부 확인 후 업데이트 유무 리턴값.
     * 
     * @param pkgName
     *            패키지 이름.
     * @param versionCode
     *            앱정보의 버전 코드.
     * @return 앱이 설치 되어 있지 않으면 0, 앱이 설치 되어있고 업데이트 할 버전 일때 7, 그 외 1
     */
    private int checkInstalledPackage(String pkgName, int versionCode) {
        int result = 0;
        // A detached fragment makes getActivity null. The NullPointerException is caught and 0 is
        // returned, the same as not installed.
        try {
            PackageInfo info = getActivity().getPackageManager()
                    .getPackageInfo(pkgName, 0);
            result = (info.versionCode < versionCode) ? 7 : 1;
        } catch (PackageManager.NameNotFoundException e) {
            NLogger.i(TAG, "패키지 설치되어 있지 않음.");
        } catch (NullPointerException e) {
            e.printStackTrace();
            NLogger.i(TAG, "널포인트에러");
        }
        return result;
    }

    /**
     * Sets the state of the header and footer buttons from many sources: login, discount price,
     * device profile, stored install status, download progress and the installed package. Callers
     * rely on it after every state change. The whole body is wrapped in try, so any exception
     * silently leaves the buttons as they were.
     */
    private void refreshDownloadButtonSetting() {
        if (mAppInfo != null) {
            // A logged-out user can never be shown as having bought the app.
            if (LoginManager.getInstance().isLoggedOut()) {
                mIsPurchasedItem = false;
            }
            try {
                int price = 0;
                int salesRate = 0;
                String priceValue = mAppInfo.get("saleDiscountPrice");
                String salesPriceRate = mAppInfo.get("saleDiscountRate");
                // When no discount price exists, price and rate stay 0 and the app is handled as
                // free below.
                if (priceValue != null) {
                    price = Integer.valueOf(priceValue);
                    salesRate = Integer.valueOf(salesPriceRate);
                }

                String pkgName = mAppInfo.getPkgName();

                // The store app itself always gets the store-specific button and none of the
                // download logic.
                if (pkgName != null
                        && pkgName
                                .equalsIgnoreCase("com.nhn.android.appstore")) {
                    mWebViewTitleBar.setReadyDownloadButton();
                    mWebViewTitleBar.setAppstoreButton();
                    mFooterView.setReadyDownloadButton();
                    mFooterView.setAppstoreButton();
                    return;
                }

                // Downloads are allowed unless a device profile exists and reports itself not
                // enabled.
                boolean isDownloadableDevice = true;

                if (mRequestAuthorizer != null
                        && mRequestAuthorizer.getDeviceProfile() != null
                        && mRequestAuthorizer.getDeviceProfile().checkEnable() == false) {
                    isDownloadableDevice = false;
                }
                // This branch covers an installed package the store has no AppKey for. If it is
                // already at the listed version, the buttons show run. Otherwise they offer an
                // update, or they show run when the device profile rejects downloads.
                if (NStoreBaseDataConnector.getAppKeyFromPkg(pkgName) == null
                        && AppCheckUtil.isInstalledPackage(pkgName,
                                getActivity())) {
                    if (AppCheckUtil.isLastestUpdate(pkgName,
                            mAppInfo.getVersionCode(),
                            mAppInfo.getVersionName(), getActivity())) {
                        mWebViewTitleBar.setClickableProgressButton(mAppInfo
                                .getOrgProductId());
                        // Progress state changes are marshalled to the UI thread, because
                        // refreshes can arrive from connector callbacks.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWebViewTitleBar.setProgressState(ProgressButton.PROGRESS_BUTTON_STATE_RUN);
                            }
                        });
                        mFooterView.setClickableProgressButton(mAppInfo
                                .getOrgProductId());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mFooterView.setProgressState(ProgressButton.PROGRESS_BUTTON_STATE_RUN);
                            }
                        });
                        return;
                    }
                    if (isDownloadableDevice) {
                        mWebViewTitleBar.setReadyDownloadButton();
                        mWebViewTitleBar
                                .setDownloadButtonText(R.string.update_app_download_button_text);
                        mFooterView.setReadyDownloadButton();
                        mFooterView
                                .setDownloadButtonText(R.string.update_app_download_button_text);
                    } else {
                        mWebViewTitleBar.setClickableProgressButton(mAppInfo
                                .getOrgProductId());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWebViewTitleBar.setProgressState(ProgressButton.PROGRESS_BUTTON_STATE_RUN);
                            }
                        });
                        mFooterView.setClickableProgressButton(mAppInfo
                                .getOrgProductId());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mFooterView.setProgressState(ProgressButton.PROGRESS_BUTTON_STATE_RUN);
                            }
                        });
                    }
                } else {
                    // This branch covers a store-tracked or not-installed app. An AppKey is built
                    // from the info and its installed version code read. The listed version code
                    // goes to updateRelVerCode before the stored status and the manager's progress
                    // are read.
                    int versionCode = mAppInfo.getInt("appVersionCode");
                    AppKey key = new AppKey();
                    key.mOriginalProductId = mAppInfo.getOrgProductId();
                    key.mPkgName = pkgName;
                    key.mProductNo = mAppInfo.getProdectNo();
                    key.getPkgVerCode(getActivity());

                    StorePackageManager.getInstance().updateRelVerCode(key,
                            versionCode);

                    int pkgInstallState = StorePackageManager.getInstance()
                            .getPkgInstallStatus(key);
                    int progress = mDownloadItemManager.getProgress(mAppInfo
                            .getOrgProductId());

                    // Stored status 4 is checked against the file on disk. An existing file shows
                    // the install state and stops. A missing file or empty path resets the status
                    // to 0, clears the download id and continues to the checks below.
                    if (pkgInstallState == 4) {
                        String fileName = StorePackageManager.getInstance()
                                .getFileName(key);
                        String path = DownloadFileUtils.getFilePath(
                                getActivity(), fileName);
                        if (TextUtils.isEmpty(path) == false) {
                            File completedFile = new File(path);
                            if (completedFile.exists() == false) {
                                StorePackageManager.getInstance()
                                        .setPkgInstallStatus(key, 0);
                                StorePackageManager.getInstance().setDownloadId(
                                        key.getOriginalProductId(), -1L);
                                mWebViewTitleBar.setReadyDownloadButton();
                                mFooterView.setReadyDownloadButton();
                            } else {
                                mWebViewTitleBar.setClickableProgressButton(mAppInfo
                                        .getOrgProductId());
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWebViewTitleBar.setProgressState(ProgressButton.PROGRESS_BUTTON_STATE_INSTALL);
                                    }
                                });
                                mFooterView.setClickableProgressButton(mAppInfo
                                        .getOrgProductId());
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mFooterView.setProgressState(ProgressButton.PROGRESS_BUTTON_STATE_INSTALL);
                                    }
                                });
                                return;
                            }
                        } else {
                            StorePackageManager.getInstance()
                                    .setPkgInstallStatus(key, 0);
                            StorePackageManager.getInstance().setDownloadId(
                                    key.getOriginalProductId(), -1L);
                            mWebViewTitleBar.setReadyDownloadButton();
                            mFooterView.setReadyDownloadButton();
                        }
                    }
                    // Status 10 with a partial file keeps the progress button so the download can
                    // resume. Without one, the button is rebuilt as for a fresh download. Either
                    // way, progress is refreshed for this item.
                    if (pkgInstallState == 10) {
                        String appId = mAppInfo.getOrgProductId();
                        if (DownloadFileUtils.isPartialFile(appId)) {
                            mWebViewTitleBar.setClickableProgressButton(appId);
                            mFooterView.setClickableProgressButton(appId);
                        } else {
                            setDownloadButtonWhenInitalize(appId,
                                    isDownloadableDevice, price);
                        }
                        mDownloadItemManager.postRefreshProgress(key
                                .getOriginalProductId());
                    } else if (progress >= 0 && progress <= 100) {
                        StorePackageManager.getInstance().setPkgInstallStatus(
                                key, 5);
                        mWebViewTitleBar.setClickableProgressButton(mAppInfo
                                .getOrgProductId());
                        mFooterView.setClickableProgressButton(mAppInfo
                                .getOrgProductId());
                        mDownloadItemManager.postRefreshProgress();
                    } else if (pkgInstallState == 5) {
                        StorePackageManager.getInstance().setPkgInstallStatus(
                                key, 0);
                        StorePackageManager.getInstance().setDownloadId(
                                key.getOriginalProductId(), -1L);
                        mWebViewTitleBar.setReadyDownloadButton();
                        mFooterView.setReadyDownloadButton();
                    } else {
                        // Otherwise the download manager's own status decides. 7 offers an update,
                        // or disables the button on an unsupported device, and returns.
                        int downloadstate = mDownloadItemManager
                                .getDownloadStatus(mAppInfo.getOrgProductId());
                        if (downloadstate == 7) {
                            if (isDownloadableDevice) {
                                mWebViewTitleBar.setReadyDownloadButton();
                                mWebViewTitleBar
                                        .setDownloadButtonText(R.string.update_app_download_button_text);
                                mFooterView.setReadyDownloadButton();
                                mFooterView
                                        .setDownloadButtonText(R.string.update_app_download_button_text);
                            } else {
                                mWebViewTitleBar.setDownloadDisable();
                                mFooterView.setDownloadDisable();
                            }
                            return;
                        }

                        // Statuses 0 and 1000 mean no active download for this button. A positive
                        // price shows the price text, or the reinstall text once bought. A free
                        // app is handled by the installed checks below.
                        if (downloadstate == 0 || downloadstate == 1000) {

                            if (price > 0) {
                                if (isDownloadableDevice) {
                                    mWebViewTitleBar.setReadyDownloadButton();
                                    mFooterView.setReadyDownloadButton();
                                } else {
                                    mWebViewTitleBar.setDownloadDisable();
                                    mFooterView.setDownloadDisable();
                                }

                                // The price is formatted into the paid-button string, and the view
                                // is passed along with it.
                                if (mIsPurchasedItem == false) {
                                    String priceStr = String.format(
                                            getActivity().getResources()
                                                    .getString(
                                                            R.string.paid_app_download_button_text),
                                            price);
                                    mWebViewTitleBar.setDownloadButtonText(
                                            priceStr, this);
                                    mFooterView.setDownloadButtonText(priceStr,
                                            this);
                                } else {
                                    mWebViewTitleBar
                                            .setDownloadButtonText(R.string.re_install_app_download_button_text);
                                    mFooterView
                                            .setDownloadButtonText(R.string.re_install_app_download_button_text);
                                }
                            } else {
                                // Free app on a supported device. If installed, it shows run when
                                // current or update when older; if not installed, it shows a ready
                                // download button.
                                if (isDownloadableDevice) {
                                    if (AppCheckUtil.isInstalledPackage(pkgName,
                                            getActivity())) {
                                        if (AppCheckUtil.isLastestUpdate(
                                                pkgName,
                                                mAppInfo.getVersionCode(),
                                                mAppInfo.getVersionName(),
                                                getActivity())) {
                                            mWebViewTitleBar
                                                    .setClickableProgressButton(mAppInfo
                                                            .getOrgProductId());
                                            mFooterView
                                                    .setClickableProgressButton(mAppInfo
                                                            .getOrgProductId());
                                            getActivity().runOnUiThread(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mWebViewTitleBar
                                                                    .setProgressState(ProgressButton.PROGRESS_BUTTON_STATE_RUN);
                                                        }
                                                    });
                                            return;
                                        }

                                        mWebViewTitleBar.setReadyDownloadButton();
                                        mWebViewTitleBar
                                                .setDownloadButtonText(R.string.update_app_download_button_text);
                                        mFooterView.setReadyDownloadButton();
                                        mFooterView
                                                .setDownloadButtonText(R.string.update_app_download_button_text);
                                    } else {
                                        String priceStr = String
                                                .format(getActivity()
                                                        .getResources()
                                                        .getString(
                                                                R.string.paid_app_download_button_text),
                                                        price);
                                        // A 100% sale rate with price 0 additionally shows the
                                        // paid-button text formatted with 0 and restyles the
                                        // button background.
                                        if (salesRate == 100 && price == 0) { // 무료
                                                                              // and
                                                                              // 할인율
                                                                              // 100%
                                            mWebViewTitleBar
                                                    .setDownloadButtonText(
                                                            priceStr, this);
                                            mFooterView.setDownloadButtonText(
                                                    priceStr, this);
                                            mWebViewTitleBar
                                                    .setDownloadButtonBackground(this);
                                            mFooterView
                                                    .setDownloadButtonBackground(this);
                                        }
                                        mWebViewTitleBar
                                                .setReadyDownloadButton();
                                        mFooterView.setReadyDownloadButton();
                                    }
                                } else {
                                    mWebViewTitleBar.setDownloadDisable();
                                    mFooterView.setDownloadDisable();
                                }
                            }
                        } else {
                            // Any other manager status means a download or install is under way.
                            // An app that cannot be launched gets the non-executable look;
                            // otherwise both buttons track progress.
                            if (AppCheckUtil.isNotExecutableApp(getActivity(),
                                    mAppInfo.getPkgName())) {
                                mWebViewTitleBar.setNonExecutableApp();
                                mFooterView.setNonExecutableApp();
                            } else {
                                mWebViewTitleBar
                                        .setClickableProgressButton(mAppInfo
                                                .getOrgProductId());
                                mFooterView
                                        .setClickableProgressButton(mAppInfo
                                                .getOrgProductId());
                                mDownloadItemManager.postRefreshProgress();
                            }
                        }
                    }

                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Used when status 10 has no partial file. The updatable check overrides price, so an
     * updatable paid app shows the update text. A paid app shows its price until bought and the
     * reinstall text after. A free app shows the free text, and an unsupported device disables
     * both buttons.
     */
    private void setDownloadButtonWhenInitalize(String appId,
            boolean isDownloadableDevice, int price) {
        int pkgStatus = 0;
        if (StorePackageManager.getInstance().isPkgUpdatable(
                new AppKey(appId))) {
            pkgStatus = 7;
        }
        if (isDownloadableDevice) {
            mWebViewTitleBar.setReadyDownloadButton();
            mFooterView.setReadyDownloadButton();
            if (pkgStatus == 7) {
                mWebViewTitleBar
                        .setDownloadButtonText(R.string.update_app_download_button_text);
                mFooterView
                        .setDownloadButtonText(R.string.update_app_download_button_text);
            } else if (price > 0) { // 유료인경우
                if (mIsPurchasedItem == false) {
                    String priceStr = String.format(getActivity()
                            .getResources().getString(
                                    R.string.paid_app_download_button_text),
                            price);
                    mWebViewTitleBar.setDownloadButtonText(priceStr, this);
                    mFooterView.setDownloadButtonText(priceStr, this);
                } else {
                    mWebViewTitleBar
                            .setDownloadButtonText(R.string.re_install_app_download_button_text);
                    mFooterView
                            .setDownloadButtonText(R.string.re_install_app_download_button_text);
                }
            } else {
                mWebViewTitleBar
                        .setDownloadButtonText(R.string.free_app_download_button_text);
                mFooterView
                        .setDownloadButtonText(R.string.free_app_download_button_text);
            }
        } else {
            mWebViewTitleBar.setDownloadDisable();
            mFooterView.setDownloadDisable();
        }
    }

    /**
     * Registers only the header's progress button with the download manager, unlike setAppEndInfo,
     * which registers both.
     */
    private void setDownloadButtonSetting() {
        if (mDownloadItemManager != null && mWebViewTitleBar != null) {
            mDownloadItemManager.addProgressView(mWebViewTitleBar
                    .getProgressButton());
            mWebViewTitleBar.setProgressRefreshObserver(refreshObserver);
        }
    }

    /**
     * Returns a power of two not above the ratio. For example 300/116 floors to 2, giving 2;
     * 700/116 floors to 6, giving 4; and 100/232 floors to 0, which is raised to 1.
     */
    private int getImageSampleSize(double srcSize, double dstSize) {
        // 2의 거듭제곱 단위로만 sample size 가 주어진다.
        int sampleSize = Integer.highestOneBit((int) Math.floor(srcSize
                / dstSize));

        return (sampleSize == 0) ? 1 : sampleSize;
    }

    /**
     * Builds a key from the product id, product number and package name only. The installed
     * version code is not read, unlike the key built in refreshDownloadButtonSetting.
     */
    private AppKey makeByAppInfo(AppInfo appinfo) {
        AppKey appKey = new AppKey();
        appKey.mOriginalProductId = appinfo.getOrgProductId();
        appKey.mProductNo = appinfo.getProdectNo();
        appKey.mPkgName = appinfo.getPkgName();
        return appKey;
    }

    private boolean onPaused = false;

    /**
     * Clears the paused flag that isResume reports and shows the purchase-list spinner if an
     * update is running. It passes the install state to the download manager: 0, 1 or 7 from
     * checkInstalledPackage, and 0 on failure. Auto-run is tried only on the first resume after
     * onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        onPaused = false;
        if (DataController.getInstance().mDataProcessing) {
            ((NStoreBaseActivity) getActivity()).showPuchaseListProgress();
        }
        int states = 0;
        try {
            if (mAppInfo != null) {
                int version = mAppInfo.getInt("appVersionCode");
                states = checkInstalledPackage(mAppInfo.getPkgName(), version);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDownloadItemManager.notiOnResume(states);
        if (mAppInfo != null && mIsCreateView) {
            startAutoRun(mAppInfo.getOrgProductId());
        }
        mIsCreateView = false;

        // mIsInstalling is set by processInstall once the installer starts. If the app is now
        // installed at the listed version and no longer marked installing, the alarm and
        // notification keyed by the numeric product id are cleared along with the stored start
        // time. Both paths then end with the same three steps.
        if (mAppInfo != null && mIsInstalling) {
            int versionCode = mAppInfo.getInt("appVersionCode");
            int state = checkInstalledPackage(mAppInfo.getPkgName(),
                    versionCode);
            // 설치액티비티가 종료되었을때만 적용
            if (state == 1
                    && StorePackageManager.isInstallingItem(makeByAppInfo(mAppInfo)) == false) {
                InstallStateReceiver.unregisterAlarm(getActivity(),
                        Integer.valueOf(mAppInfo.getOrgProductId()));
                NStoreNotificationManager.notificationCancel(getActivity(),
                        Integer.valueOf(mAppInfo
                                .getOrgProductId()));
                NStoreBaseDataConnector
                        .removeInstallStartTime(makeByAppInfo(mAppInfo));
                mIsInstalling = false;
                addRepresentiveParallax();
                refreshDownloadButtonSetting();
                return;
            }
        }
        mIsInstalling = false;
        addRepresentiveParallax();
        refreshDownloadButtonSetting();
    }

    /**
     * Does nothing without both a referer and a package name. If the user is logged in and the app
     * is installed, the invite code is sent now. If the app is not installed, the referer is
     * stored for the later download registration. If it is installed but the user is logged out,
     * the referer is dropped.
     */
    private void processReferer(String packageName) {
        if (!TextUtils.isEmpty(referer) && !TextUtils.isEmpty(packageName)) {
            if (LoginManager.getInstance().isLoggedIn()
                    && AppCheckUtil.isInstalledPackage(packageName,
                            getActivity())) {
                sendApi();
            } else if (AppCheckUtil.isInstalledPackage(packageName,
                    getActivity()) == false) {
                StorePreferenceManager.setStringValue(packageName + "_referer",
                        referer);
            }
        }
    }

    /**
     * Sends the referer together with this app's original product id.
     */
    private void sendApi() {
        FriendInviteApiBO.getInstance().sendInviteCode(getActivity(), referer,
                mAppInfo.getOrgProductId());
    }

    /**
     * Marks the fragment paused for isResume, tells the download manager and hides any
     * self-upgrade dialog.
     */
    @Override
    public void onPause() {
        super.onPause();
        onPaused = true;
        mDownloadItemManager.notiOnPause();
        AppStoreAppUpdateBO.getInstance().hideSelfUpgradeDialog();
    }

    /**
     * Reloads at most once per request. It clears mIsReload first and skips the reload while a
     * file upload is in progress or before any URL has loaded.
     */
    @Override
    public void onStart() {
        if (mWebView.getUrl() != null && mFileUploading == false
                && mIsReload == true) {
            mIsReload = false;
            mWebView.reload();
        }
        super.onStart();
    }

    /**
     * Undoes what onCreateView registered: the download manager's receivers, the data-change
     * listener, the logout listener and the package-removed receiver. It also cancels the package
     * manager's shared timer if one exists and recycles the thumbnail.
     */
    @Override
    public void onDestroy() {
        if (mThumbicon != null) {
            mThumbicon.recycle();
        }
        mDownloadItemManager.unregisterReceiver();
        DataController.getInstance().removeListener(mDataUpdateHandler);

        LoginManager.getInstance().removeLoginEventListener(mBGLogoutListener);
        if (StorePackageManager.getInstance().getTimer() != null) {
            StorePackageManager.getInstance().getTimer().cancel();
        }
        getActivity().unregisterReceiver(mPackageReceiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 6000 is the login started by needToLogin. The 3000-series codes come back from
        // the authority flow, 6011 comes from StarScoreActivity, and every other code just hides
        // the loading dialog.
        switch (requestCode) {
        case 6000:
            if (resultCode == Activity.RESULT_OK) {
                // A successful login reloads the page on the next onStart so it reflects the
                // logged-in user.
                mIsReload = true;
                switch (mAfterLoginAction) {
                case AFTER_LOGIN_STARSCORE:
                    trySetStarScore();
                    mAfterLoginAction = -1;
                    break;
                case AFTER_LOGIN_FAVORITE:
                    processSetFavorite();
                    mAfterLoginAction = -1;
                    break;
                case AFTER_LOGIN_DOWNLOAD:
                    tryInstallStatusChange();
                    break;
                case AFTER_LOGIN_EXCUTEBUTTON:
                    tryInstallStatusChange();
                    break;
                default:
                    mAfterLoginAction = -1;
                    break;
                }
            } else {
                mAfterLoginAction = -1;
            }
            // The app info is refreshed after every login result, successful or not, whenever a
            // header or footer exists.
            if (mWebViewTitleBar != null) {
                refreshAppInfo();
            }
            if (mFooterView != null) {
                refreshAppInfo();
            }
            break;
        case 3000:
        case 3003:
        case 3006:
            // These results restart the authority check and reload the page.
            mRequestAuthorizer.restartAuthority();
            mWebView.reload();
            break;
        case 3001:
            mRequestAuthorizer.restartAuthority();
            mWebView.reload();
            break;
        case 3005:
            hideLoadingDialog();
            // Each result is turned into a message for mAuthrityHandler with arg1 as the outcome.
            // For example, 1001 and 1005 send arg1 0 with arg2 0, which starts the download; 1002
            // sends 14, the purchase-with-mileage path; every other code sends 8, the cancelled
            // path that also refreshes the app info.
            if (resultCode == 1001) {
                Message.obtain(mAuthrityHandler, 1, 0, 0).sendToTarget();
            } else if (resultCode == 1002) {
                Message.obtain(mAuthrityHandler, 1, 14, 0).sendToTarget();
            } else if (resultCode == 1005) {
                Message.obtain(mAuthrityHandler, 1, 0, 0).sendToTarget();
            } else if (resultCode == 1004) {
                Message.obtain(mAuthrityHandler, 1, 8, 0).sendToTarget();
            } else if (resultCode == 1003) {
                Message.obtain(mAuthrityHandler, 1, 8, 0).sendToTarget();
            } else if (resultCode == 0) {
                Message.obtain(mAuthrityHandler, 1, 8, 0).sendToTarget();
            } else {
                Message.obtain(mAuthrityHandler, 1, 8, 0).sendToTarget();
            }
            break;
        case 6011: // 별점 주기
            if (resultCode == Activity.RESULT_OK) {
                // After a rating is saved, the app info is fetched again and the base page reloads
                // to show the new score.
                refreshAppInfoHandler.sendEmptyMessage(0);
                loadUrl(mBaseUrl);
            }
            break;

        default:
            hideLoadingDialog();
            break;
        }
        // The download manager is rebound to this fragment after any result and before the base
        // class handles it.
        mDownloadItemManager.setFragment(this);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Status to store after a cancelled download. It is 0 when not installed, 1 when installed at
     * the listed version, and 7 when an older version is installed.
     */
    private int getPkgStatusWhenCancel() {
        String pkgName = mAppInfo.getPkgName();
        int appStatus = 0;
        if (AppCheckUtil.isInstalledPackage(pkgName, AppContextHolder.get())) {
            if (AppCheckUtil.isLastestUpdate(pkgName,
                    mAppInfo.getVersionCode(), mAppInfo.getVersionName(),
                    AppContextHolder.get())) {
                appStatus = 1;
            } else {
                appStatus = 7;
            }
        }
        return appStatus;
    }

    /**
     * Sends the external-buy click code, then cep.pdown or cep.fdown according to whether the
     * discount price is positive. A missing or unparseable price skips the second code.
     */
    private void sendCrawlingAppNClicks() {
        NClicks.send("inf.gplaybuy", mAppInfo.getProdectNo());
        if (mAppInfo != null) {
            int price = 0;
            String priceValue = mAppInfo.get("saleDiscountPrice");
            try {
                price = Integer.valueOf(priceValue);
                NClicks.send(price > 0 ? "cep.pdown" : "cep.fdown");
            } catch (NumberFormatException e) {
                NLogger.i(TAG, "가격정보 이상.Nclicks전송하지 않음");
            }
        }
    }

    /**
     * Picks one click code from three facts. Installed apps send update codes. The category
     * chooses gen. or aen. Taps on any button other than append_download_button use the code with
     * a b after the dot. For apps not installed, price > 0 gives pdown and anything else gives
     * fdown. For example, action_button on a free non-game app sends aen.bfdown.
     */
    private void sendDownloadButtonNClicks(int buttonId) {
        if (mAppInfo != null) {
            if (AppCheckUtil.isInstalledPackage(mAppInfo.getPkgName(),
                    getActivity())) {
                if (buttonId == R.id.append_download_button) {
                    NClicks.send(mIsGameCenterApp ? "gen.update"
                            : "aen.update");
                } else {
                    NClicks.send(mIsGameCenterApp ? "gen.bupdate"
                            : "aen.bupdate");
                }
            } else {
                if (mAppInfo != null) {
                    String priceValue = mAppInfo.get("saleDiscountPrice");
                    try {
                        int price = Integer.valueOf(priceValue);
                        if (mIsGameCenterApp) {
                            if (buttonId == R.id.append_download_button) {
                                NClicks.send(price > 0 ? "gen.pdown"
                                        : "gen.fdown");
                            } else {
                                NClicks.send(price > 0 ? "gen.bpdown"
                                        : "gen.bfdown");
                            }
                        } else {
                            if (buttonId == R.id.append_download_button) {
                                NClicks.send(price > 0 ? "aen.pdown"
                                        : "aen.fdown");
                            } else {
                                NClicks.send(price > 0 ? "aen.bpdown"
                                        : "aen.bfdown");
                            }
                        }

                    } catch (NumberFormatException e) {
                        NLogger.i(TAG, "가격정보 이상.Nclicks전송하지 않음");
                    }
                }
            }
        }
    }

    /**
     * Keeps the cancel and pause confirmations from stacking on top of each other.
     */
    private boolean isDownloadDialogShowing() {
        return downloadDialog != null && downloadDialog.isShowing();
    }

    private void showDownloadCancelDialog() {
        if (isDownloadDialogShowing() == false) {
            showDownloadDialog(downloadCancelRunnable,
                    R.string.append_download_cancel_msg);
        }
    }

    private void showDownloadPauseDialog() {
        if (isDownloadDialogShowing() == false) {
            showDownloadDialog(downloadPauseRunnable,
                    R.string.append_download_pause_msg);
        }
    }

    /**
     * No only dismisses the dialog. Yes posts the given runnable onto the header and the footer
     * view instead of running it inline, so it executes later on the UI thread.
     */
    private void showDownloadDialog(final Runnable runnable, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setMessage(message);
        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mWebViewTitleBar.post(runnable);
                mFooterView.post(runnable);
            }
        });

        // The dialog is kept in downloadDialog so downloadCallBackHandler can dismiss it when the
        // manager reports.
        downloadDialog = builder.create();
        downloadDialog.show();
    }

    /**
     * Does nothing unless URI, AppInfo and the activity all exist. The shared link is the detail
     * URL with /inapp/ changed to /web/ and the &__load=_app_end marker removed. For example,
     * ".../inapp/x?a=1&__load=_app_end" becomes ".../web/x?a=1".
     */
    @Override
    public void shareIt() {
        if (mUri == null || mAppInfo == null || getActivity() == null) {
            return;
        }
        final String url = mUri.toString().replace("/inapp/", "/web/")
                .replace("&__load=_app_end", "");
        final String description = (mAppInfo.getTitle() == null) ? ""
                : mAppInfo.getTitle() + "추천합니다";

        StringBuilder shareText = new StringBuilder();
        shareText.append("[네이버앱스토어]").append(mAppInfo.getTitle())
                .append(" 지금 바로 설치해보세요!! ").append(url);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, description);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString());

        getActivity().startActivity(
                Intent.createChooser(sharingIntent, "앱 공유"));
    }

    /**
     * Reports whether the fragment is between onResume and onPause, for the obscured-window touch
     * check.
     */
    @Override
    public boolean isResume() {
        return !onPaused;
    }

    @Override
    public Activity getCurrentActivityInstance() {
        return getActivity();
    }

    DownloadRetryDefaultHandler downloadRetryHandler;
    View.OnTouchListener onButtonTouchListener;

    /**
     * Becomes true when the download service reports start. excuteAction refuses to act before
     * then.
     */
    public boolean isServiceStarted = false;

    /**
     * Called by the download service. On start it marks the service ready, restarts the progress
     * thread, hides the spinner and runs any excuteAction that was deferred while the service was
     * starting. On stop it only hides the spinner.
     */
    public PrepareCallback mPrepareCallback = new PrepareCallback() {
        @Override
        public void onStart() {
            isServiceStarted = true;
            mDownloadItemManager.restartProgressThread();
            hideProgress();

            if (doExcuteAction) {
                doExcuteAction = false;
                excuteAction();
            }
        }

        @Override
        public void onStop() {
            hideProgress();
        }
    };

    Handler downloadCallBackHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            // Only message 4 from the download manager matters here; it closes an open cancel or
            // pause confirmation.
            case 4:
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                }
                break;

            default:
                break;
            }
            return false;
        }
    });

    /**
     * Set by excuteAction when the download service is not yet started, and consumed once by
     * mPrepareCallback.onStart.
     */
    boolean doExcuteAction = false;

    /**
     * Given to both buttons as their progress refresh observer. Any message redraws both buttons.
     */
    Handler refreshObserver = new Handler() {
        public void handleMessage(android.os.Message msg) {
            refreshDownloadButtonSetting();
            super.handleMessage(msg);
        }
    };

    /**
     * Moves the StarScoreActivity launch onto the main thread when the star-score check answers.
     */
    Handler starScoreHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            processSetStarScore();
            super.handleMessage(msg);
        }
    };

    /**
     * Posted by the star-score flow so that the app info refresh runs on the main thread.
     */
    Handler refreshAppInfoHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            refreshAppInfo();
            super.handleMessage(msg);
        }
    };

    /**
     * Reacts to purchase-list refreshes. On start it shows the spinner if the activity is visible.
     * On end it hides the spinner and, on the web view's queue, redraws the buttons before
     * resuming a download or execute action that was waiting for the list. Any exception, such as
     * a detached activity, is printed and ignored.
     */
    Handler mDataUpdateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case DataController.EVENT_PURCHASELIST_UPDATE_START: // 구입목록 갱신 시작
                    if (((NStoreBaseActivity) getActivity()).mIsVisible) {
                        ((NStoreBaseActivity) getActivity())
                                .showPuchaseListProgress();
                    }
                    break;
                case DataController.EVENT_PURCHASELIST_UPDATE_END: // 구입목록 갱신 완료
                    ((NStoreBaseActivity) getActivity())
                            .hidePurchaseListProgress();
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshDownloadButtonSetting();
                            // tryInstallStatusChange skips its action while the list is updating.
                            // The pending code it leaves behind is picked up here.
                            switch (mAfterLoginAction) {
                            case AFTER_LOGIN_DOWNLOAD:
                                NLogger.i(TAG, "구입목록 갱신 후 다운로드를 진행함.");
                                processDownloading();
                                break;
                            case AFTER_LOGIN_EXCUTEBUTTON:
                                excuteAction();
                                break;
                            }

                        }
                    });
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    });

    /**
     * Whether the logged-in user owns the app. It switches a paid button between price and
     * reinstall text and is passed to every authority request.
     */
    public boolean mIsPurchasedItem = false;

    /**
     * Indexed by API level. Only levels 7 to 19 have version names; lower indexes hold "?".
     */
    final static String[] SDKMAP = { "?", "?", "?", "?", "?", "?", "?", "2.1",
            "2.2", "2.3", "2.3.3", "3.0", "3.1", "3.2", "4.0", "4.0.3", "4.1",
            "4.2", "4.3", "4.4" };

    boolean mIsLikeOn = false;
    long downloadId = -1L;

    StarDragPopup mPopup = null;
    AlertDialog downloadDialog = null;

    /**
     * Redraws the buttons when the store broadcasts that a package was removed.
     */
    private BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "storePackagerManger.PKG_REMOVE")) {
                refreshDownloadButtonSetting();
            }
        }
    };

    /**
     * Shared click handler for header, footer and detail controls. Download buttons go to
     * startMarketLink for crawled apps and to startDownload otherwise. Each action also sends a
     * click code whose gen. or aen. prefix depends on the category.
     */
    View.OnClickListener onButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.action_share:
                shareIt();
                NClicks.send(mIsGameCenterApp ? "gen.bshare"
                        : "aen.bshare");
                break;
            case R.id.action_button:
            case R.id.append_download_button:
                if (mIsCrawlingApp) {
                    startMarketLink();
                    sendCrawlingAppNClicks();
                } else {
                    startDownload();
                    sendDownloadButtonNClicks(v.getId());
                }
                break;
            // 진행 버튼 상태에 따른 처리 (취소, 일시중지, 실행, 설치, 재시도)
            case R.id.footer_downloadlist_progress:
            case R.id.downloadlist_progress:
                // The progress button's state chooses the action. 0 asks to cancel, 1 to 99 asks
                // to pause, -3 runs the app, 100 installs it, and -8 resumes a failed download. 0
                // is tested first, so the range check below only sees 1 to 99.
                int state = ((ProgressButton) v).getButtonState();
                if (state == 0) {
                    showDownloadCancelDialog();
                    // downloadlist_progress and footer_downloadlist_progress send the plain and
                    // the b-prefixed click codes respectively.
                    if (v.getId() == R.id.downloadlist_progress) {
                        NClicks.send(mIsGameCenterApp ? "gen.stop"
                                : "aen.stop");
                    } else {
                        NClicks.send(mIsGameCenterApp ? "gen.bstop"
                                : "aen.bstop");
                    }
                } else if (state >= 0 && state < 100) {
                    showDownloadPauseDialog();
                    if (v.getId() == R.id.downloadlist_progress) {
                        NClicks.send(mIsGameCenterApp ? "gen.pause"
                                : "aen.pause");
                    } else {
                        NClicks.send(mIsGameCenterApp ? "gen.bpause"
                                : "aen.bpause");
                    }
                } else if (state == -3) {
                    processRun();
                    if (v.getId() == R.id.downloadlist_progress) {
                        NClicks.send(mIsGameCenterApp ? "gen.open"
                                : "aen.open");
                    } else {
                        NClicks.send(mIsGameCenterApp ? "gen.bopen"
                                : "aen.bopen");
                    }
                } else if (state == 100) {
                    processInstall();
                    if (v.getId() == R.id.downloadlist_progress) {
                        NClicks.send(mIsGameCenterApp ? "gen.install"
                                : "aen.install");
                    } else {
                        NClicks.send(mIsGameCenterApp ? "gen.binstall"
                                : "aen.binstall");
                    }
                } else if (state == -8) {
                    startRetryDownload();
                    if (v.getId() == R.id.downloadlist_progress) {
                        NClicks.send(mIsGameCenterApp ? "gen.resume"
                                : "aen.resume");
                    } else {
                        NClicks.send(mIsGameCenterApp ? "gen.bresume"
                                : "aen.bresume");
                    }
                }
                break;

            case R.id.append_company:
                CommonEndActivityLauncher.launchCommonActivity(getActivity(),
                        mAppInfo.getDeveloperHomeUrl());
                NClicks.send(mIsGameCenterApp ? "gen.publisher"
                        : "aen.publisher");
                break;
            default:
                break;
            }
        }
    };

    /**
     * Confirmed cancel. It removes the item from the download manager and stores the status from
     * getPkgStatusWhenCancel, so an installed app keeps its run or update state. It then clears
     * the download id and redraws the buttons.
     */
    private Runnable downloadCancelRunnable = new Runnable() {

        @Override
        public void run() {
            if (mAppInfo != null) {
                mDownloadItemManager.removeItem(mAppInfo.getOrgProductId());
                AppKey key = makeByAppInfo(mAppInfo);
                StorePackageManager.getInstance().setPkgInstallStatus(key,
                        getPkgStatusWhenCancel());
                StorePackageManager.getInstance().setDownloadId(
                        mAppInfo.getOrgProductId(), -1L);
                refreshDownloadButtonSetting();
            }
        }
    };

    /**
     * Confirmed pause. It pauses the item in the download manager and redraws the buttons to show
     * the paused state.
     */
    private Runnable downloadPauseRunnable = new Runnable() {

        @Override
        public void run() {
            if (mAppInfo != null) {
                mDownloadItemManager.pauseItem(mAppInfo.getOrgProductId());
                refreshDownloadButtonSetting();
            }
        }
    };

    /**
     * True from a successful installer launch in processInstall until onResume sees the outcome.
     */
    private boolean mIsInstalling = false;

    // 권한 확인 결과(arg1)에 따른 처리
    final Handler mAuthrityHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // arg1 carries the authority outcome. For the success codes 0 and 14, arg2 tells the
            // flows apart: 1 continues the star-score flow, and 0 starts the download. 14
            // additionally announces the mileage to be credited.
            switch (msg.arg1) {
            case 0:
                if (msg.arg2 == 1) {
                    starScoreConditionCheck();
                    break;
                }
                if (msg.arg2 == 0) {
                    int promotionErrorCode = mRequestAuthorizer
                            .getPromotionErrorCode();
                    // A non-negative promotion error code only changes the toast, using the free
                    // or sale message according to the listed discount price. The download still
                    // starts afterwards.
                    if (promotionErrorCode >= 0) {
                        if (mAppInfo != null) {
                            int payment = mAppInfo.getInt("saleDiscountPrice");
                            if (payment == 0) {
                                String errorMsg = GetMileageSavingAvailable
                                        .getMessageForFree(promotionErrorCode);
                                Toast.makeText(getActivity(), errorMsg,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                String errorMsg = GetMileageSavingAvailable
                                        .getMessageForSale(promotionErrorCode);
                                Toast.makeText(getActivity(), errorMsg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), "다운로드를 시작합니다.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(
                                AppContextHolder.getApplication()
                                        .getApplicationContext(),
                                "다운로드를 시작합니다.", Toast.LENGTH_SHORT).show();
                    }
                    startDownloadProcess();
                }
                break;
            case 1:
                int minAge = msg.arg2;
                // arg2 carries the minimum age shown in the age popup.
                showCannotUseableAgePopup(minAge);
                break;
            case 2:
                Toast.makeText(AppContextHolder.get(), "약관동의를 하지 않았습니다.",
                        Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(AppContextHolder.get(),
                        R.string.fail_not_realuser_message, Toast.LENGTH_SHORT)
                        .show();
                break;
            case 4:
                Toast.makeText(AppContextHolder.get(),
                        R.string.fail_not_login_message, Toast.LENGTH_SHORT)
                        .show();
                break;
            case 5:
                // Refusals for unsupported or stopped apps also redraw the buttons through
                // showCannotInstallEssue when a device profile exists.
                showCannotInstallEssue();
                Toast.makeText(AppContextHolder.get(),
                        "판매 중지 되어 다운로드 할 수 없는 앱입니다.", Toast.LENGTH_SHORT)
                        .show();
                break;
            case 6:
                showCannotInstallEssue();
                Toast.makeText(AppContextHolder.get(),
                        "앱이 지원하지 않는 기기 또는 OS버전 입니다.", Toast.LENGTH_SHORT)
                        .show();
                break;
            case 7:
                Toast.makeText(AppContextHolder.get(),
                        R.string.nw_fail_dialog_message, Toast.LENGTH_SHORT)
                        .show();
                break;
            case 8:
                Toast.makeText(AppContextHolder.get(), "구매가 취소되었습니다.",
                        Toast.LENGTH_SHORT).show();
                refreshAppInfo();
                break;
            case 9:
                Toast.makeText(AppContextHolder.get(), "이중잠금 인증에 실패하였습니다.",
                        Toast.LENGTH_SHORT).show();
                break;
            case 10:
                Toast.makeText(AppContextHolder.get(),
                        "설치정보 가져오기에 실패하였습니다.", Toast.LENGTH_SHORT).show();
                break;
            case 11:
                showIsGroupId();
                break;
            case 12:
                showCannotInstallEssue();
                Toast.makeText(AppContextHolder.get(),
                        "앱이 지원하지 않는 기기 또는 OS버전 입니다.", Toast.LENGTH_SHORT)
                        .show();
                break;
            case 13:
                Toast.makeText(AppContextHolder.get(), "다운로드 인증에 실패하였습니다.",
                        Toast.LENGTH_SHORT).show();
                break;
            case 14:
                if (msg.arg2 == 1) {
                    starScoreConditionCheck();
                    break;
                }
                if (msg.arg2 == 0) {
                    int promotionErrorCode = mRequestAuthorizer
                            .getPromotionErrorCode();
                    if (promotionErrorCode >= 0) {
                        String errorMsg = GetMileageSavingAvailable
                                .getMessageForSale(promotionErrorCode);
                        Toast.makeText(getActivity(), errorMsg,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(
                                getActivity(),
                                "구매가 완료되었으며, 마일리지는 "
                                        + MileageConst.MILEAGE_ADD_DAYS
                                        + "일 후에 적립 예정입니다.\n다운로드를 시작합니다.",
                                Toast.LENGTH_SHORT).show();
                    }
                    startDownloadProcess();
                }
                break;
            case 16:
                showCannotInstallEssue();
                Toast.makeText(AppContextHolder.get(), "앱이 지원하지 않는 통신사입니다.",
                        Toast.LENGTH_SHORT).show();
                break;
            case 999:
                Toast.makeText(AppContextHolder.get(),
                        "얘기지 못한 예외가 발생하였습니다. 잠시 후 다시 시도해주세요",
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(AppContextHolder.get(), "다운로드 오류",
                        Toast.LENGTH_SHORT).show();
                break;
            }
            // Every outcome, success or failure, ends the authorizer's current request and hides
            // the loading dialog. An IllegalArgumentException from a dialog whose window is gone
            // is logged.
            mRequestAuthorizer.processingCancel();
            try {
                hideLoadingDialog();
            } catch (IllegalArgumentException e) {
                NLogger.e(TAG, "Network popup Error", e);
            }
            return false;
        }
    });

    /**
     * Stays registered for the fragment's lifetime. On logout it refetches the app info, and it
     * reloads the page only when the app does not need access authority.
     */
    AppstoreLoginEventListener mBGLogoutListener = new AppstoreLoginEventListener() {

        @Override
        public boolean onShowLoginActivity() {
            return false;
        }

        @Override
        public void onLoginEvent(LoginEventCode eventCode,
                LoginResultCode resultCode) {
            switch (eventCode) {
            case EVENT_LOGOUT:
                refreshAppInfo();
                if (mAppInfo != null
                        && AppEndRequestAuthorizer
                                .needAccessAuthority(mAppInfo) == false) {
                    mWebView.reload();
                }
                break;
            }
        }

        @Override
        public void onLoginCookieClear() {
        }
    };

    /**
     * One-shot listener handed to needToLogin. It removes itself on the first event. After a
     * successful login it replays the pending action and clears it; a failed login leaves the code
     * set.
     */
    AppstoreLoginEventListener mBGLoginEventListener = new AppstoreLoginEventListener() {

        @Override
        public boolean onShowLoginActivity() {
            return false;
        }

        @Override
        public void onLoginEvent(LoginEventCode eventCode,
                LoginResultCode resultCode) {

            LoginManager.getInstance().removeLoginEventListener(
                    mBGLoginEventListener);

            switch (eventCode) {
            case EVENT_LOGIN:
                if (resultCode == LoginResultCode.SUCCESS) {
                    switch (mAfterLoginAction) {
                    case AFTER_LOGIN_STARSCORE:
                        trySetStarScore();
                        break;
                    case AFTER_LOGIN_FAVORITE:
                        processSetFavorite();
                        break;
                    case AFTER_LOGIN_DOWNLOAD:
                        processDownloading();
                        break;
                    case AFTER_LOGIN_EXCUTEBUTTON:
                        excuteAction();
                        break;
                    }
                    mAfterLoginAction = -1;
                }
                break;
            }
        }

        @Override
        public void onLoginCookieClear() {
        }
    };

    /**
     * Answer from the file-size check dialog. Confirming, or the bypass when no prompt is needed,
     * proceeds to processDownloading.
     */
    DialogListener dialogListener = new DialogListener() {
        @Override
        public void positive() {
            processDownloading();
        }

        @Override
        public void negative() {
        }

        @Override
        public void bypass() {
            processDownloading();
        }
    };

    /**
     * Same as dialogListener, but continues an interrupted download through retryContinueDownload
     * instead of a fresh authority request.
     */
    DialogListener retryDownloadDialogListener = new DialogListener() {
        @Override
        public void positive() {
            retryContinueDownload();
        }

        @Override
        public void negative() {
        }

        @Override
        public void bypass() {
            retryContinueDownload();
        }
    };

    private FavoriteConnector mFavoriteConnector = null;
    private StarScoreConnector mStarScoreConnector = null;

    /**
     * Starts an authority check with the app's age grade and purchase state. Its success for the
     * star-score flow reaches mAuthrityHandler and continues to starScoreConditionCheck.
     */
    private void trySetStarScore() {
        if (mAppInfo != null) {
            String minAge = mAppInfo.get("ageGrade");
            mRequestAuthorizer.requestAuthority(1, 4, minAge, null,
                    mIsPurchasedItem);
        }
    }

    /**
     * Opens the rating screen for this product with request code 6011, which onActivityResult
     * answers by refreshing the info and reloading the page.
     */
    private void processSetStarScore() {
        Intent intent = new Intent(getActivity(), StarScoreActivity.class);
        intent.putExtra("productNo", mAppInfo.getProdectNo());
        intent.putExtra("productTypeCode",
                mAppInfo.getProductTypeCode());
        getActivity().startActivityForResult(intent, 6011);
    }

    /**
     * An installed version older than the listing triggers a download instead of a launch.
     * Otherwise the package's launch intent starts it. A missing intent or
     * ActivityNotFoundException shows a toast, and other exceptions are ignored.
     */
    private void processRun() {
        String packageName = mAppInfo.getPkgName();
        if (needUpdate()) {
            startDownload();
        } else {
            Intent intent = getActivity().getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            if (intent != null) {
                try {
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(
                            getActivity(),
                            "존재하지 않는 앱 또는 바로 실행할 수 없는 앱입니다.",
                            Toast.LENGTH_LONG)
                            .show();
                } catch (Exception e) {
                }
            } else {
                Toast.makeText(getActivity(), "존재하지 않는 앱 또는 바로 실행할 수 없는 앱입니다.",
                        Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Hands the downloaded file to the download manager's installer. Results 1 and 2 show a toast,
     * reset the stored status to 0, clear the download id and redraw. Any other result marks
     * installing, so onResume can clean up the install alarm and notification afterwards.
     */
    private void processInstall() {
        String fileName = mAppInfo.getFileName();
        String productId = mAppInfo.getOrgProductId();
        String filePath = DownloadFileUtils.getFilePath(getActivity(), fileName);
        String fileSize = mAppInfo.get("fileSize");
        int installResult = mDownloadItemManager.startInstallProcess(filePath,
                productId, fileSize);
        AppKey key = AppKey.selectAppKeyByAppId(productId);
        if (installResult == 1) {
            Toast.makeText(getActivity(), "설치파일을 찾을 수 없습니다.", Toast.LENGTH_SHORT)
                    .show();
            if (key != null) {
                StorePackageManager.getInstance().setPkgInstallStatus(key, 0);
                StorePackageManager.getInstance().setDownloadId(
                        key.getOriginalProductId(), -1L);
            }
            refreshDownloadButtonSetting();
            mIsInstalling = false;
        } else if (installResult == 2) {
            Toast.makeText(getActivity(), "설치파일에 오류가 있습니다. 다시 다운로드해 주시기 바랍니다.",
                    Toast.LENGTH_SHORT).show();
            if (key != null) {
                StorePackageManager.getInstance().setPkgInstallStatus(key, 0);
                StorePackageManager.getInstance().setDownloadId(
                        key.getOriginalProductId(), -1L);
            }
            refreshDownloadButtonSetting();
            mIsInstalling = false;
        } else {

            mIsInstalling = true;
        }
    }

    /**
     * Creates a connector only if none is pending. If the server answers 200 and the user already
     * rated, an alert is shown; otherwise the handler opens the rating screen. The connector is
     * closed and released and the app info refreshed in every case.
     */
    private void starScoreConditionCheck() {
        if (mStarScoreConnector == null) {
            mStarScoreConnector = new StarScoreConnector();
        }
        mStarScoreConnector.checkStarScore(mAppInfo,
                new JSONDataConnectorListener() {

                    @Override
                    public void onResult(int nCode,
                            HttpJsonDataConnector connector) {
                        if (nCode == 200 && mStarScoreConnector.mHasAppStarScore) {
                            onResultStarScore(0, "이미 별점을 등록 하셨습니다.");
                        } else {
                            starScoreHandler.sendEmptyMessage(0);
                        }
                        if (mStarScoreConnector != null) {
                            mStarScoreConnector.close();
                            mStarScoreConnector = null;
                        }

                        refreshAppInfoHandler.sendEmptyMessage(0);
                    }
                });
    }

    /**
     * Returns the version name for API levels 7 to 19, for example 14 gives "4.0". Any other
     * level, such as 5 or 20, returns a single space.
     */
    private String sdkMapping(int level) {
        if (level < SDKMAP.length && level > 6) {
            return SDKMAP[level];
        } else {
            return " ";
        }
    }

    /**
     * Redraws the buttons only when a device profile exists, so that an unsupported device shows
     * the disabled button.
     */
    private void showCannotInstallEssue() {
        if (mRequestAuthorizer != null) {
            AppDeviceProfile profile = mRequestAuthorizer.getDeviceProfile();
            if (profile != null) {
                refreshDownloadButtonSetting();
            }
        }
    }

    /**
     * Fills the minimum age into the message. show is guarded against a window that is already
     * gone.
     */
    private void showCannotUseableAgePopup(int minAge) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        String message = String.format("본 앱은 %d세 이상의\n회원만 이용할 수 있습니다.", minAge);
        dialog.setTitle("안내");
        dialog.setMessage(message);
        dialog.setPositiveButton("확인", null);
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * 단체 아이디로 로그 인 처리 방지.
     */
    private void showIsGroupId() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        String message = String
                .format("단체 아이디로 로그인하면 이용할 수 없습니다. 일반 아이디로 로그인 후 다시 이용해 주세요.");
        dialog.setTitle("안내");
        dialog.setMessage(message);
        dialog.setPositiveButton("확인", null);
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * 로그인 이후 설치상태를 갱신하고, 해당 액션을 진행시킨다.
     */

    private void tryInstallStatusChange() {
        // Replaying the action while the purchase list is still updating could use stale purchase
        // data. The pending code stays set, and mDataUpdateHandler resumes the action when the
        // update ends.
        if (!DataController.getInstance().mDataProcessing) {
            refreshDownloadButtonSetting();
            excuteAction();
        } else {
            NLogger.i(TAG, "현재 구매내역 업데이트 중이므로, 로그인 후 등록된 action을 진행하지 않는다.");
        }
    }

    /**
     * Fresh download: the size check leads to processDownloading and a full authority request.
     */
    private void startDownload() {
        startDownloadAction(dialogListener);
    }

    /**
     * Retry: the size check leads to retryContinueDownload, which adds the download again
     * directly.
     */
    private void startRetryDownload() {
        startDownloadAction(retryDownloadDialogListener);
    }

    /**
     * Reads fileSize as digits only; an empty or unparseable value becomes 0. The size goes to the
     * size-check dialog with its large-file threshold, and the dialog calls the given listener
     * back.
     */
    private void startDownloadAction(DialogListener dialogListener) {
        if (mAppInfo != null) {
            String fileSizeString = mAppInfo.get("fileSize");
            long fileSize = 0;

            if (TextUtils.isDigitsOnly(fileSizeString)) {
                try {
                    fileSize = Long.parseLong(fileSizeString);
                } catch (NumberFormatException nfe) {
                }
            }
            DownloadFileSizeCheckDialog.showDownloadSizeCheckDialog(
                    getActivity(),
                    DownloadFileSizeCheckDialog.LARGE_FILE_SIZE, fileSize,
                    dialogListener);
        }
    }

    /**
     * Rebinds the download manager to this fragment, then checks the login. Without a login the
     * download is remembered as pending. With one, the pending code is cleared, a my-apps lookup
     * is fired, a loading dialog is shown and an authority request is issued.
     */
    private void processDownloading() {
        mDownloadItemManager.setFragment(AppEndPage.this);
        if (getActivity() != null) {
            LoginActionCode loginAction = LoginManager.getInstance()
                    .needToLogin(getActivity(), 6000,
                            mBGLoginEventListener);
            switch (loginAction) {
            case START_LOGIN_ACTIVITY:
            case START_LOGIN_BACKGROUND:
                mAfterLoginAction = AFTER_LOGIN_DOWNLOAD;
                break;
            case LOGGINED:
                mAfterLoginAction = -1;
                AppKey key = new AppKey();
                key.mOriginalProductId = mAppInfo.getOrgProductId();
                key.mProductNo = mAppInfo.getProdectNo();
                key.mPkgName = mAppInfo.getPkgName();

                AppStoreApiBO.getInstance().isIncludeMyApps(
                        AppContextHolder.get(), key.mOriginalProductId);
                // The lookup's listener only refreshes the button or logs whether the app is
                // already installed or downloaded. Nothing in it stops the authority request
                // issued below.
                AppStoreApiBO.getInstance().setSendListener(
                        new NStoreDataSendListener() {

                            @Override
                            public void sendSuccessApiData(Object apiData) {
                                boolean isPurchased = (Boolean) apiData;
                                if (isPurchased) {
                                    int versionCode = mAppInfo
                                            .getInt("appVersionCode");
                                    int state = checkInstalledPackage(
                                            mAppInfo.getPkgName(), versionCode);
                                    if (state == 1) {
                                        refreshDownloadButtonSetting();
                                        NLogger.i(TAG,
                                                "기기에 설치되어있으며,현 로그인 아이디로 구매한것임. 다운로드 진행하지 않는다.");
                                    } else if (state == 0) {
                                        String fileName = StorePackageManager
                                                .getInstance().getFileName(key);
                                        String path = DownloadFileUtils
                                                .getFilePath(getActivity(),
                                                        fileName);
                                        if (TextUtils.isEmpty(path) == false) {
                                            File f = new File(path);
                                            if (f.exists()) {
                                                refreshDownloadButtonSetting();
                                                NLogger.i(TAG,
                                                        "기기에 다운되어있으며,현 로그인 아이디로 구매한것임. 다운로드 진행하지 않는다.");
                                            } else {
                                                NLogger.i(TAG,
                                                        "기기에 다운되어 있지 않으며, 현 로그인 아이디로 구매한것임. 다운로드 진행함.");
                                            }
                                        } else if (key != null) {
                                            StringBuilder sb = new StringBuilder();
                                            sb.append(
                                                    " 원상품키="
                                                            + key.mOriginalProductId)
                                                    .append(", 패키지이름="
                                                            + key.mPkgName)
                                                    .append(", 상품번호="
                                                            + key.mProductNo);
                                            NLogger.e(TAG,
                                                    "서버 구입목록과 로컬 구입목록이 다름."
                                                            + sb.toString());
                                        }
                                    } else {
                                        NLogger.i(TAG, "업데이트,다음 로직 수행함.");
                                    }
                                }
                            }

                            @Override
                            public void sendFailApiData(Object apiData) {

                            }
                        });
                showLoadingDialog(null);
                String minAge = mAppInfo.get("ageGrade");

                String price = mAppInfo.get("saleDiscountPrice");
                String mileageAccount = mAppInfo.get("mileageSavingAmount");
                String promotionMileageAccount = mAppInfo
                        .get("mileagePromotionSavingAmount");
                // Builds the request flags. The base is 0xf|0x20|0x40 = 111; a positive mileage
                // adds 16, a promotion mileage 256, a positive price 128 plus 512 for order info.
                // For example, price 1000 with no mileage and no promotion amount gives
                // 111|128|512 = 751.
                int mileage = 0;
                if (mileageAccount != null
                        && Integer.valueOf(mileageAccount) > 0) {
                    mileage = 16;
                }
                int isPayment = 0;
                if (price != null) {
                    try {
                        isPayment = Integer.valueOf(price) > 0 ? 128 : 0;
                    } catch (Exception e) {
                    }
                }
                int checkProvideOrderInfo = isPayment > 0 ? 512 : 0;

                int promotionMileage = -1;
                if (promotionMileageAccount != null) {
                    try {
                        promotionMileage = Integer
                                .valueOf(promotionMileageAccount) > 0 ? 256
                                : 0;
                    } catch (Exception e) {
                    }
                } else {
                    promotionMileage = 0;
                }
                mRequestAuthorizer.requestAuthority(0,
                        mileage | 0xf | 0x20 | 0x40 | promotionMileage
                                | isPayment | checkProvideOrderInfo,
                        minAge, mAppInfo, mIsPurchasedItem);
                break;
            }
        }
    }

    /**
     * Group ids are refused outright. Removing a favorite asks for confirmation first, and adding
     * one is immediate. The click code is sent when the dialog opens, not when the user confirms.
     */
    void processSetFavorite() {
        if (LoginManager.getInstance().isGroupId()) {
            showIsGroupId();
            return;
        }
        if (mIsLikeOn) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle("확인");
            dialog.setMessage("관심목록에서 삭제하시겠습니까?");
            dialog.setPositiveButton("예", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setFavorate();
                }
            });
            dialog.setNegativeButton("아니오", null);
            try {
                dialog.show();
            } catch (Exception e) {
            }
            NClicks.send("inf.unfav");
        } else {
            setFavorate();
            NClicks.send("inf.fav");

        }
    }

    /**
     * Sends the opposite of the current state. A 200 answer with error code 0 flips mIsLikeOn;
     * error code 3 also flips it but shows the server message; other errors only show the message.
     * The connector is closed and the loading dialog hidden whatever the result.
     */
    private void setFavorate() {
        mFavoriteConnector = new FavoriteConnector();
        showLoadingDialog(mFavoriteConnector);

        mFavoriteConnector.requestFavorite(!mIsLikeOn, mAppInfo,
                new JSONDataConnectorListener() {

                    @Override
                    public void onResult(int nCode,
                            HttpJsonDataConnector connector) {
                        FavoriteConnector favoriteConnector = (FavoriteConnector) connector;
                        if (nCode == 200) {
                            if (favoriteConnector.mErrCode == 0) {
                                mIsLikeOn = mIsLikeOn ? false : true;
                            } else {
                                if (favoriteConnector.mErrCode == 3) {
                                    mIsLikeOn = mIsLikeOn ? false : true;
                                }
                                Toast.makeText(getActivity(),
                                        favoriteConnector.mErrMsg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        favoriteConnector.close();
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Shows the rating alert on the header's queue so it can be called from connector callbacks.
     */
    public void onResultStarScore(int code, final String message) {
        mWebViewTitleBar.post(new Runnable() {
            @Override
            public void run() {
                AlertDialogUtils.alertStarScore(getActivity(), message);
            }
        });
    }

    /**
     * Opens the app's download URL with any handler for ACTION_VIEW. An empty URL does nothing,
     * and a missing handler shows a toast.
     */
    private void startMarketLink() {
        if (mAppInfo != null) {
            String urlLink = mAppInfo.getDownloadUrl();
            if (TextUtils.isEmpty(urlLink) == false) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urlLink));
                try {
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(),
                            "안드로이드 마켓으로 이동할 수 없습니다.", Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

    /**
     * Adds the download again without a new authority check and switches both buttons to progress
     * mode.
     */
    private void retryContinueDownload() {
        String originalProductId = mAppInfo.getOrgProductId();
        String title = mAppInfo.getTitle();
        mDownloadItemManager.addDownload(originalProductId, title);
        if (mWebViewTitleBar != null) {
            mWebViewTitleBar.setClickableProgressButton(mAppInfo
                    .getOrgProductId());
        }
        if (mFooterView != null) {
            mFooterView.setClickableProgressButton(mAppInfo.getOrgProductId());
        }
    }

    /**
     * Stores the referer under the package name plus "_referer" when both are present.
     */
    private void saveReferer(String packageName) {
        if (!TextUtils.isEmpty(referer) && !TextUtils.isEmpty(packageName)) {
            StorePreferenceManager.setStringValue(packageName + "_referer",
                    referer);
        }
    }

    /**
     * Runs after a successful authority check. It saves the app info, updates install info,
     * registers the download status with the server, and then queues the download only when the
     * manager reports no progress (-1), so a running download is not added twice.
     */
    private void startDownloadProcess() {
        if (mAppInfo != null) {
            mAppInfo.commitIntoTable();
            mRequestAuthorizer.updateInstallInfo();
            registerPackageStatusForDownload(mAppInfo);

            String originalProductId = mAppInfo.getOrgProductId();
            String title = mAppInfo.getTitle();
            if (mDownloadItemManager.getProgress(originalProductId) == -1) {
                makeDownloadRetryHandler();
                mDownloadItemManager
                        .setDownloadRetryHandler(downloadRetryHandler);
                mDownloadItemManager.addDownload(originalProductId, title);
                if (mWebViewTitleBar != null) {
                    mWebViewTitleBar.setClickableProgressButton(mAppInfo
                            .getOrgProductId());
                }
                if (mFooterView != null) {
                    mFooterView.setClickableProgressButton(mAppInfo
                            .getOrgProductId());
                }
            }
        }
    }

    /**
     * Installed apps with stored status 1 or 7 are reported as an update download if the app was
     * bought earlier, and as a replace download otherwise. Every other status reports a fresh
     * download with any saved referer, then marks the app as purchased.
     */
    private void registerPackageStatusForDownload(AppInfo appInfo) {
        if (appInfo != null) {
            AppKey appKey = makeByAppInfo(appInfo);
            int state = StorePackageManager.getInstance()
                    .getPkgStatus(appKey);
            if (state == 1 || state == 7) {
                PackageInstallStatus installStatus = NStoreBaseDataConnector
                        .isPurchasedApp(appInfo.getOrgProductId()) ? PackageInstallStatus.STATUS_UPDATE_DOWNLOAD
                        : PackageInstallStatus.STATUS_REPLACE_DOWNLOAD;
                AppStatusApiBO.getInstance()
                        .registerStatus(getActivity(),
                                installStatus, appKey);
            } else {
                try {
                    String referer = StorePreferenceManager
                            .getStringValue(
                                    appInfo.getPkgName() + "_" + "referer",
                                    null);
                    AppStatusApiBO
                            .getInstance()
                            .registerStatus(
                                    getActivity().getApplicationContext(),
                                    PackageInstallStatus.STATUS_DOWNLOADED,
                                    appKey, referer);
                    NStoreBaseDataConnector.updateIsPurchasedApp(appInfo.getOrgProductId(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * On Gingerbread, the search link for logged-in users opens in another screen, and a starScore
     * page is backed out of and replaced by the native rating flow. With AppInfo present and full
     * click capture available, only the page log is updated; otherwise the base class handles the
     * event.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (SystemInfo.isGingerBradVersion()) {
            if (url.startsWith("http://srp.naver.com/main.nhn")
                    && LoginManager.getInstance().isLoggedIn()) {
                CommonEndActivityLauncher.launchCommonActivity(getActivity(),
                        url);
                view.goBack();
            }
            if (url.indexOf("/starScore.nhn") > 0) {
                view.goBack();
                showStarScoreDialog();
                return;
            }
        }
        if (mAppInfo != null && SystemInfo.canCatchAllClickInShouldOverride()) {
            SPLogManager.getInstance().setCurPage(mLogTag, true, url);
            SPLogManager.getInstance().willLoadData();
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    /**
     * Returns true when the navigation was handled natively. The search link, share URLs,
     * category, home-menu, app detail and other pages open other screens. Only non-adult
     * real-name-check pages stay in this web view by returning false.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean ret = true;
        if (url.startsWith("http://srp.naver.com/main.nhn")
                && LoginManager.getInstance().isLoggedIn()) {
            CommonEndActivityLauncher.launchCommonActivity(getActivity(), url);
            view.goBack();
        } else if (url != null && url.toLowerCase().startsWith(APP_SHARE_URL)) {
            webPkgInterface.mHandler.obtainMessage(WebPkgInterface.MSG_SHARE).sendToTarget();
        } else if (!super.shouldOverrideUrlLoading(view, url)) {
            // The adult-verification variant goes to the mini browser with
            // ACTIVITY_CODE_ADULT_AUTH. Other real-name-check pages load in place.
            if (url.indexOf("nid.naver.com/mobile/user/help/realNameCheck.nhn") > 0) {
                if (url.indexOf("nid.naver.com/mobile/user/help/realNameCheck.nhn?m=viewAdultUserAuth") > 0) {
                    openMiniBrowser(url, ACTIVITY_CODE_ADULT_AUTH);
                } else {
                    ret = false;
                }
            } else if (WebViewUrlUtils.isCategoryUrl(url)) {
                CommonEndActivityLauncher.launchCommonActivity(getActivity(),
                        url, "go_home");
            } else {
                int viewId = WebViewUrlUtils.checkHomeMenuAndGetViewId(url);
                if (viewId != -1) {
                    NstoreActivityLauncher.launchActivityAndShowTab(
                            getActivity(), viewId);
                } else if (url.indexOf("_app_end") > 0) {
                    if (WebViewUrlUtils.isAppEndUrl(url)) {
                        if (getActivity() instanceof AppEndFirstActivity) {
                            AppEndFirstActivity appEndFirstActivity = (AppEndFirstActivity) getActivity();
                            String upperMenu = appEndFirstActivity
                                    .getUpperMenu();
                            AppEndPageLauncher.requestAppEndInfo(getActivity(),
                                    url, upperMenu);
                        } else {
                            NLogger.e(TAG,
                                    "AppEndFirstActivity가 아닌 곳에서 앱엔드 호출, "
                                            + getActivity().getClass()
                                                    .getSimpleName());
                        }
                    } else {
                        AppKey key = AppKey.createByUrl(url);
                        if (key == null) {
                            CommonEndActivityLauncher.launchCommonActivity(
                                    getActivity(), url);
                        } else {
                            // Opening a review page requests a reload on return so the review list
                            // is current.
                            if (url.indexOf("detailReview.nhn") > 0) {
                                mIsReload = true;
                            }
                            CommonEndActivityLauncher.launchCommonActivity(
                                    getActivity(), url);
                        }
                    }
                } else {
                    // Remaining links become native actions by URL marker: a rating dialog, the
                    // screenshot viewer, the mini browser for social plugins, or a generic
                    // activity for anything else.
                    if (url.indexOf("/starScore.nhn") > 0) { // 별점주기 처리
                        showStarScoreDialog();
                    } else if (url.indexOf("_scst") > 0) { // 스크린샷 넘기기
                        openScreenShotActivity(url);
                    } else if (isSocialPlugInURL(url) && url != null) { // 소셜 플러그인
                        openMiniBrowser(url);
                    } else {
                        startCommonActivity(url);
                    }
                }

            }
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * Opens the screenshot viewer at the position from the URL's index query parameter with this
     * app's phone screenshot list. A missing or non-numeric index makes parseInt throw.
     */
    private void openScreenShotActivity(String url) {
        if (mAppInfo != null) {
            Intent intent = new Intent(getActivity(),
                    AppEndScreenShotActivity.class);
            Uri uri = Uri.parse(url);
            int index = Integer.parseInt(uri.getQueryParameter("index"));
            intent.putExtra("index", index);
            intent.putExtra("phoneScreenShotList",
                    mAppInfo.getPhoneScreenShotList());
            startActivity(intent);
        }
    }

    /**
     * Rating needs a login. If a login starts, the star-score action is remembered; if the user is
     * already logged in, the authority check starts at once.
     */
    private void showStarScoreDialog() {
        LoginActionCode loginAction = LoginManager.getInstance().needToLogin(
                getActivity(), 6000, mBGLoginEventListener);
        switch (loginAction) {
        case START_LOGIN_ACTIVITY:
        case START_LOGIN_BACKGROUND:
            mAfterLoginAction = AFTER_LOGIN_STARSCORE;
            break;
        case LOGGINED:
            trySetStarScore();
            break;
        }
    }

    /**
     * Refetches the app detail for mAppInfoUrl with a new connector each time. On a 200 answer
     * with data, it replaces mAppInfo, rebuilds the header and recomputes the game-center flag.
     * The connector is closed in every case.
     */
    private void refreshAppInfo() {
        if (mAppInfoUrl != null) {
            mConnector = new AppDetailInfoConnector();
            mConnector.mAppKey = AppKey.createByUrl(mAppInfoUrl);
            mConnector.open(new JSONDataConnectorListener() {
                @Override
                public void onResult(int nCode,
                        HttpJsonDataConnector connector) {
                    if (nCode == 200) {
                        mAppInfo = ((AppDetailInfoConnector) connector)
                                .getAppInfo();
                        if (mAppInfo != null) {
                            setAppEndTitleBar(mWebView);
                            String upperCategory = mAppInfo
                                    .get("upperCategoryCode");
                            mIsGameCenterApp = TextUtils.equals(upperCategory,
                                    "ANDROID1000");
                        }
                    }
                    mConnector.close();
                }
            });
        }
    }

    /**
     * Closes any connector still open and the authorizer, so no callback touches views after they
     * are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mFavoriteConnector != null) {
            mFavoriteConnector.close();
        }
        if (mConnector != null) {
            mConnector.close();
        }
        mRequestAuthorizer.close();
        hideProgress();
    }

    /**
     * Downloads a thumbnail into the external cache and decodes it downscaled into the given
     * ImageView on the main thread. The decoded bitmap is stored in mThumbicon so the fragment can
     * recycle it.
     */
    class WebImageLoader {

        ImageView mImageView = null;
        HttpFileDownload fileDownlaod = null;
        Handler mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (mImageView != null) {
                    switch (msg.what) {
                    case HttpFileDownload.RESULT_SUCCESS:
                        // The first decode reads only the bounds. The sample size is then chosen
                        // from the source width against a 77.33dp target, and the second decode
                        // produces the scaled bitmap.
                        BitmapFactory.Options option = new BitmapFactory.Options();
                        option.inJustDecodeBounds = true;
                        int width = ScreenInfo.dp2px(77.33f);
                        BitmapFactory.decodeFile(fileDownlaod.mPathName, option);
                        option.inJustDecodeBounds = false;
                        option.inSampleSize = getImageSampleSize(
                                option.outWidth, width);
                        mThumbicon = BitmapFactory.decodeFile(
                                fileDownlaod.mPathName, option);
                        if (mThumbicon != null) {
                            mImageView.setImageBitmap(mThumbicon);
                        }
                        break;
                    default:
                        break;
                    }
                }
                return false;
            }
        });

        public WebImageLoader(ImageView imageView, String url) {
            loadImage(imageView, url);
        }

        public boolean loadImage(ImageView imageView, String url) {
            mImageView = imageView;
            return downloadImageFile(url);
        }

        /**
         * An empty URL returns false without downloading. The file name comes from the URL and is
         * placed in the external cache when a cache file can be made. The download runs in the
         * background and reports its result to mHandler.
         */
        boolean downloadImageFile(String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            UICommonProfile.getInstance().createCacheFolder(getActivity());
            String fileName = HttpFileDownload.getFileNameFromURL(url);
            File cacheFile = UICommonProfile.getInstance()
                    .getExternalCacheFile(getActivity(), fileName);
            if (cacheFile != null) {
                fileName = cacheFile.toString();
            }
            fileDownlaod = new HttpFileDownload(url, fileName,
                    mHandler);
            fileDownlaod.start();
            return true;
        }

    }

}
