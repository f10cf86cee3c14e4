/*
 * Runs an in-app web view screen whose header, footer and progress style come from the launching
 * intent's extras, then loads the intent's data URI. Navigation is filtered in
 * shouldOverrideUrlLoading and onPageStarted. A close URL, the toolbar's end key and the script
 * interface's handler all lead to a canceled result and finish, while payment, adult-category and
 * in-app detail URLs end the screen with RESULT_OK. Results carry the authorize mode back only
 * when one was supplied. Login requests start a login screen with request code 7777, and a
 * successful login reloads the page, as does any logout result.
 */
package com.nhn.android.inappwebview.webbrowser;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.common.util.ScreenOrientationLocker;
import com.nhn.android.appstore.coupon.MyCouponPageActivity;
import com.nhn.android.inappwebview.InAppBaseWebViewActivity;
import com.nhn.android.inappwebview.WebServicePlugin;
import com.nhn.android.inappwebview.WebViewDialogManager;
import com.nhn.android.inappwebview.listeners.OnGeoLocationAgreementListener;
import com.nhn.android.inappwebview.listeners.OnNaverLoginRequestHandler;
import com.nhn.android.inappwebview.listeners.OnPageLoadingListener;
import com.nhn.android.inappwebview.plugins.BillingUriPlugIn;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.callback.LogoutEventCallBack;
import com.nhn.android.nstore.browser.WebPkgInterface;
import com.nhn.android.nstore.common.WebViewUrlUtils;
import com.nhn.android.nstore.main.AppEndPage;
import com.nhn.android.system.SystemInfo;

import java.util.List;

public class MiniBrowser extends InAppBaseWebViewActivity implements OnPageLoadingListener,
        OnGeoLocationAgreementListener, OnNaverLoginRequestHandler, WebServicePlugin.IWebServicePlugin
{
    private static final String TAG = "appstore/MiniBrowser";

    /**
     * Matched by indexOf greater than zero, so it must appear after the scheme and host rather
     * than at the very start of the URL.
     */
    private static final String MY_COUPON_URL = "/my/coupon/couponList.nhn";

    /**
     * Layout choices read from the "type" extra: TYPE_IAP_TITLEBAR and TYPE_TITLEBAR add a header
     * in getHeadView, TYPE_MINI_TOOLBAR adds a footer in getTailView, and any other value,
     * TYPE_FULL_SCREEN included, adds neither.
     */
    public static final int TYPE_FULL_SCREEN = 0;
    public static final int TYPE_MINI_TOOLBAR = 1;
    public static final int TYPE_TITLEBAR = 2;
    public static final int TYPE_IAP_TITLEBAR = 3;

    /**
     * Read from the "progressType" extra; only TYPE_PROGRESS_CIRCLE changes behaviour, showing an
     * indicator from page start until page finish.
     */
    public static final int TYPE_PROGRESS_BAR = 0;
    public static final int TYPE_PROGRESS_CIRCLE = 1;
    
    // NIAP 일때 개발자 앱이 죽었을때 반환해줄 코드
    private static final int DEVELOPER_APP_NOT_EXIST = 99;

    private MiniBrowserToolBar mToolbar = null;
    String mTitle = null;
    /**
     * Overwritten in onCreate whenever an intent exists, with -1 when the extra is missing, so the
     * TYPE_FULL_SCREEN default only lasts until then.
     */
    int mType = TYPE_FULL_SCREEN;
    int mProgessType = -1;
    
    WebPkgInterface webPkgInterface = null;
    boolean mCanOpenBrowser = false;

    /**
     * Set in onCreate and cleared in onDestroy; onPageStarted uses it as the context for the
     * loading indicator.
     */
    static Activity actvivity = null;
    VideoCustomView mVideoCustomView = null;
    
    /**
     * The handler is handed to the toolbar in getTailView, whose end key sends message 0; any
     * other message code is ignored.
     */
    final Handler mHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == 0) {
                // 종료 처리
                setActivityResult(Activity.RESULT_CANCELED);
                finish();
            }
            
            return false;
        }
    });
    
    private String linkUrl;

    @Override
    public View getHeadView(View rootView)
    {
        View view = null;
        // The IAP header hides the back and search buttons only when a title was supplied; without
        // a title the layout is shown unchanged.
        if (mType == TYPE_IAP_TITLEBAR) {
            view = LayoutInflater.from(this).inflate(R.layout.appstore_common_titlebar, null);
            if (mTitle != null) {
                ((TextView)view.findViewById(R.id.titleName)).setText(mTitle);
                
                // 숨김 처리
                view.findViewById(R.id.back_btn).setVisibility(View.GONE);
                view.findViewById(R.id.search_btn).setVisibility(View.GONE);
            }
        } else if (mType == TYPE_TITLEBAR) {
            view = LayoutInflater.from(this).inflate(R.layout.layout_titlebar, null);
            if (mTitle != null) {
                ((TextView)view.findViewById(R.id.TitleText)).setText(mTitle);
            }

            final Button titleRButton = (Button) view.findViewById(R.id.TitleRButton);
            // This button calls finish directly, without setActivityResult, so no authorize-mode
            // result is set on this path.
            titleRButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                        MiniBrowser.this.finish();
                }
            });
            titleRButton.setText("닫기");
        }

        return view;
    }

    @Override
    public View getTailView(View rootView) {
        // Only the mini-toolbar type gets a footer; its web view and open-browser flag are filled
        // in after super.onCreate.
        if(mType == TYPE_MINI_TOOLBAR ) {
            mToolbar = new MiniBrowserToolBar(this);
            mToolbar.mHandler = mHandler;
            return mToolbar;
        }
        return null;
    }

    @Override
    protected void initPlugIns() {
        super.initPlugIns();
        // Added after the plugins registered by super.initPlugIns.
        mPlugInList.add(new BillingUriPlugIn(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	NLogger.d(TAG, "onCreate!");
        
        // Window features are requested before super.onCreate, since Android requires
        // requestWindowFeature before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        actvivity = this;

        Intent intent= getIntent();

        if (intent != null) {
            // All extras are read before super.onCreate; missing int extras become -1, and a
            // missing canOpenBrowser flag becomes true.
            mType = intent.getIntExtra("type", -1);
            mTitle = intent.getStringExtra("title");
            mProgessType = intent.getIntExtra("progressType", -1);
            mCanOpenBrowser = intent.getBooleanExtra(TOOLBAR_CAN_OPENBROWSER, true);
            mRequestAuthorizeMode = intent.getIntExtra(PARAM_REQUEST_AUTHORIZE_MODE, -1);

            NLogger.v(TAG, "type : " + mType + ", title : " + mTitle);
            
            // No extra, or a value of -1, leaves the screen orientation unlocked.
            int callingOrientation = intent.getIntExtra("callingOrientation", -1);
            if (callingOrientation != -1) {
            	ScreenOrientationLocker.lock(this, callingOrientation);
            }
        }

        super.onCreate(savedInstanceState);

        // mToolbar is non-null only when getTailView ran for TYPE_MINI_TOOLBAR; it gets the web
        // view here because the web view is used only after super.onCreate.
        if (mToolbar != null) {
            mToolbar.mWebView = mWebView;
            mToolbar.mCanOpenBrowser = mCanOpenBrowser;
        }
        mVideoCustomView = new VideoCustomView(mWebView, mRootView);
        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.setHorizontalScrollbarOverlay(true);
        mWebView.setOnVideoCustomViewListener(mVideoCustomView);
        mWebView.setOnPageLoadingListener(this);
        mWebView.setOnNaverLoginRequestHandler(this);
        webPkgInterface = new WebPkgInterface();

        webPkgInterface.mContext = this;
        // Unlike mHandler, this handler finishes on any message code; shouldOverrideUrlLoading and
        // onPageStarted both send 0 to it for the close URL.
        webPkgInterface.mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                setActivityResult(Activity.RESULT_CANCELED);
                finish();
                return false;
            }
        });

        mWebView.setDownloadListener(mDefaultDownloadListener);
        // Exposes webPkgInterface to page scripts under the name "inappwebview".
        mWebView.addJavascriptInterface(webPkgInterface, "inappwebview");

        if (intent != null) {
            Uri uri = intent.getData();
            linkUrl = uri.toString();
            mWebView.loadUrl(linkUrl);
        }
    }

    // NIAP의 경우 호출한 개발자 app이 죽어 있으면 결과 코드를 반환하고 종료
    @Override
    protected void onResume()
    {
        final Intent intent= getIntent();

        if (intent != null) {
            String callerPackage = intent.getStringExtra("callerPackage");

            // A missing or empty callerPackage skips the check, so only launches that name a
            // caller can end with DEVELOPER_APP_NOT_EXIST (99).
            if(!TextUtils.isEmpty(callerPackage) && !checkDeveloperAppAlive(callerPackage)) {
                NLogger.e("NIAP_LOG_TAG", "Minibrowser for NIAP Error! Developer app is dead. package name : " + callerPackage);

                setResult(DEVELOPER_APP_NOT_EXIST);
                finish();
            }
        }

        // super.onResume still runs after finish has been requested.
        super.onResume();
    }

    // 개발자 앱이 살아있는지 체크
    private boolean checkDeveloperAppAlive(String callerPackage)
    {
        // Returns true when the process list is null, or when every listed process has this app's
        // uid, since the caller's state cannot then be seen; otherwise it reports whether any
        // process lists callerPackage. For example, a list holding only this app's own process
        // gives false || !false = true.
        boolean isDeveloperAppAlive = false;

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List< ActivityManager.RunningAppProcessInfo > procList = am.getRunningAppProcesses();
        if (procList == null) {
            return true;
        }
        boolean seesOtherApps = false;

        for(ActivityManager.RunningAppProcessInfo pro : procList){
            if (pro.uid != Process.myUid()) {
                seesOtherApps = true;
            }
            String[] str = pro.pkgList;

            for(int i=0;i<str.length;i++) {
                String packageName = str[i];
                if (packageName.equals(callerPackage)) {
                    isDeveloperAppAlive = true;
                    // Leaves only the inner loop; the outer loop keeps scanning so seesOtherApps
                    // can still be set, and a found match stays true.
                    break;
                }
            }
        }

        return isDeveloperAppAlive || !seesOtherApps;
    }

    @Override
    public void onDestroy() {
        actvivity = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The result is set before the back press is passed on.
        setActivityResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
    
    // Video 커스텀 뷰가 보이는 중에 back key가 눌리면 커스텀 뷰를 닫음
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	boolean returnValue = true;
    	
    	// While a full-screen video view is up, back only hides it through mGeoClient and the key
    	// is consumed by returning true, so the activity stays open.
    	if (keyCode == KeyEvent.KEYCODE_BACK && isVideoCustomViewVisible()) {
    		if (mGeoClient != null) {
    			mGeoClient.onHideCustomView();
    		}
    	} else {
    		returnValue = super.onKeyUp(keyCode, event);
    	}
    	
    	return returnValue;
    }

    public boolean isVideoCustomViewVisible() {
        boolean result = false;
        if (mVideoCustomView != null) {
            result = mVideoCustomView.isVisiableOverlayView();
        }
        return result;
    }

    void loadBlankPage(WebView webview) {
            // Replaces the failed page's content with empty text.
            webview.loadData("", "text/plaIn", "UTF-8");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        boolean returnValue = true;
        NLogger.d(TAG, "mini browser shouldOverrideUrlLoading url : " + url);
        // The close-URL check ignores case; a null url skips it and reaches the try block, where
        // the existing catch returns true.
        if ((url != null) && url.toLowerCase().startsWith(AppEndPage.CLOSE_WEBVIEW_URL)) {
            webPkgInterface.mHandler.obtainMessage(0).sendToTarget();
        } else {
            try
            {
                // Any scheme other than http, https, javascript or about is handled here: nspcsp
                // results end the screen, everything else is handed to another app and returns
                // true, and a failed startActivity lands in the catch, which also returns true.
                if (!(url.startsWith("http:") || url.startsWith("https:") || url.startsWith("javascript:") || url.startsWith("about:"))) {
                    if (url.startsWith("nspcsp:") && !url.startsWith("nspcsp://billPageReady")) {
                        Intent intent = new Intent();
                        intent.putExtra("iapResult", url);
                        setResult(Activity.RESULT_OK, intent);
                        WebViewDialogManager.getInstance().dismissToProgressDialog();
                        // There is no return after finish, so control still reaches
                        // super.shouldOverrideUrlLoading and its value is returned.
                        finish();
                    }
                    else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        returnValue = true;
                        return returnValue;
                    }
                }
                else if (url.indexOf(MY_COUPON_URL) > 0) {
                    Intent openCouponPage = new Intent(this, MyCouponPageActivity.class);
                    startActivity(openCouponPage);
                    return returnValue;
                }
                else if (url.contains("purchase/apps/fail.nhn#ERROR_301")) {
                    AlertDialog.Builder alertDialogBuilder = WebViewDialogManager.getInstance().createAlertDialog(this,
                            getString( R.string.coupon_expire_error));
                    alertDialogBuilder.show();
                    return returnValue;

                } else if (url.contains("purchase/apps/fail.nhn#ERROR_302")) {
                    AlertDialog.Builder alertDialogBuilder = WebViewDialogManager.getInstance().createAlertDialog(this,
                            getString( R.string.coupon_already_use_error ));
                    // If show throws, the URL falls through to super.shouldOverrideUrlLoading like
                    // an ordinary page.
                    try {
                        alertDialogBuilder.show();
                        return returnValue;
                    } catch (Exception e) {
                        // 표시에 실패하면 기본 처리로 넘김
                    }
                } else if (WebViewUrlUtils.isAdultCategory(url)) {
                    // Adult-category and in-app detail URLs end the screen with RESULT_OK and no
                    // data, then still pass through super.shouldOverrideUrlLoading.
                    setResult(Activity.RESULT_OK);
                    WebViewDialogManager.getInstance().dismissToProgressDialog();
                    finish();
                }
                else if(url.indexOf("/m.nstore.naver.com/appstore/inapp/detail.nhn") > 0) {
                    setResult(Activity.RESULT_OK);
                    WebViewDialogManager.getInstance().dismissToProgressDialog();
                    finish();
                }
            }
            catch(Exception e) {
                // url이 null일 때 등 exception 발생 시 죽지 않도록 처리.
                return returnValue;
            }
            returnValue = super.shouldOverrideUrlLoading(view, url);
        }

        return returnValue;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        NLogger.v(TAG, "onPageStarted");
        super.onPageStarted(view, url, favicon);

        // When isGingerBradVersion reports true, an app-end URL is caught at page start and ends
        // the screen with RESULT_OK, skipping the indicator and the other checks.
        if (SystemInfo.isGingerBradVersion() && WebViewUrlUtils.isAppEndUrl(url)) {
            setResult(Activity.RESULT_OK);
            WebViewDialogManager.getInstance().dismissToProgressDialog();
            finish();
        }
        else {
            if (mProgessType == TYPE_PROGRESS_CIRCLE && !isFinishing()) {
                // Shown through the static activity reference; onPageFinished hides it again for
                // the same progress type.
                WebViewDialogManager.getInstance().showIndicater(actvivity, 0, "로딩중...");
            }

            // Repeats the close-URL check from shouldOverrideUrlLoading at page start.
            if(url != null && url.toLowerCase().startsWith(AppEndPage.CLOSE_WEBVIEW_URL)) {
                webPkgInterface.mHandler.obtainMessage(0).sendToTarget();
            }
            else {
                // A new BillingUriPlugIn is built on each page start, separate from the one added
                // in initPlugIns; processURL runs only for matching URLs.
                BillingUriPlugIn billuri = new BillingUriPlugIn(this);
                if (billuri.isMatchedURL(url)) {
                    billuri.processURL(mWebView, url, null);
                }
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        if (mProgessType == TYPE_PROGRESS_CIRCLE) {
            WebViewDialogManager.getInstance().hideIndecator();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode) {
        // 7777 is the request code onRequestLogin passes to loginWithDialog, so a successful login
        // reloads the page.
        case 7777:
            if (resultCode == Activity.RESULT_OK && mWebView != null) {
                mWebView.reload();
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        // Runs before the base error handling and the network error dialog.
        loadBlankPage(view);

        super.onReceivedError(view, errorCode, description, failingUrl);
        if (!isFinishing()) {
            AlertDialog.Builder dialog = WebViewDialogManager.createNetworkErrorDialog(this, view, errorCode, description, failingUrl);
            if (dialog != null) {
                try {
                    // A failure to show the dialog is ignored so the error callback does not
                    // throw.
                    dialog.show();
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public boolean onRequestLocationAgreement(final String origin) {
        // Returns true once a dialog was built, even if showing it threw; returns false while
        // finishing or when no dialog is built.
        if (!isFinishing()) {
            AlertDialog.Builder dialog = WebViewDialogManager.createLocationAgreeDialog(this);
            if (dialog != null) {
                try {
                    dialog.show();
                } catch (Exception e) {

                }
                return true;
            }
        }
        return false;
    }

    public boolean loginWithDialog(Activity activity, int requestCode) {
        boolean result = false;

        // Returns false without starting anything while a login is already in progress.
        if (NLoginManager.isBusy())
            return result;

        NLoginManager.startLoginActivityForResult(activity, requestCode);
        result = true;
        return result;
    }

    @Override
    public boolean onRequestLogin(String entryUrl) {
        // The busy result is ignored; true is returned either way.
        loginWithDialog(this, 7777);
        return true;
    }

    @Override
    public boolean onRequestLogout() {
        // The page is reloaded whatever resultOK reports, and a reload failure is ignored.
        LoginManager.getInstance().logout(this, new LogoutEventCallBack() {
            @Override
            public void onLogoutStart() {

            }

            @Override
            public void onLogoutResult(boolean resultOK) {
                if (mWebView != null) {
                    try {
                        mWebView.reload();
                    } catch (Exception e) {

                    }
                }

            }
        });
        return true;
    }

    private void setActivityResult(int resultCode) {
        // The mode is -1 when the extra was absent, and then no result is set, leaving whatever
        // result the activity already has; otherwise the mode is echoed back, e.g. mode 2 gives a
        // data intent with requstAuthorizeMode=2.
        if (mRequestAuthorizeMode > -1) {
            Intent data = new Intent();
            data.putExtra(PARAM_REQUEST_AUTHORIZE_MODE, mRequestAuthorizeMode);
            setResult(resultCode, data);
        }
    }

    /**
     * Hands downloads to another app, first with the URL and MIME type; if that throws, setData
     * clears the type and the launch is retried with the URL alone, and a second failure is
     * ignored.
     */
    final DownloadListener mDefaultDownloadListener = new DownloadListener() {
        public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype, long contentLength) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), mimetype);

            try {
                startActivity(intent);
            } catch (Throwable t) {
                t.printStackTrace();
                try {
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Set from the intent in onCreate; -1 means no authorize mode was supplied.
     */
    private int mRequestAuthorizeMode;
    private static final String PARAM_REQUEST_AUTHORIZE_MODE = "requstAuthorizeMode";
    public static final String TOOLBAR_CAN_OPENBROWSER = "canOpenBrowser";
}
