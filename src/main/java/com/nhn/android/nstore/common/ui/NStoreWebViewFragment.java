/*
 * Hosts an in-app web view in a fragment and routes each navigation from the page to one of
 * several places: native screens, the system browser, a mini-browser activity, the share sheet, or
 * the web view itself. It also lays loading and error overlays over the web view. onCreateView
 * builds the web view with client objects that call back into this fragment for page events and
 * login requests. It also registers a JavaScript bridge whose messages are handled on a Handler.
 * shouldOverrideUrlLoading decides per URL whether the web view keeps loading. loadUrl records
 * mBaseUrl, which retry, login, adult-auth and back-to-tab paths reload later. Lifecycle methods
 * pause and resume web view timers and carry file-upload and push-dialog state from onPause to
 * onResume.
 */
package com.nhn.android.nstore.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.common.util.StringUtils;
import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.baseapi.ActivityUtil;
import com.nhn.android.inappwebview.InAppBaseWebView;
import com.nhn.android.inappwebview.InAppBaseWebViewClient;
import com.nhn.android.inappwebview.InAppWebChromeClient;
import com.nhn.android.inappwebview.WebServicePlugin;
import com.nhn.android.inappwebview.listeners.OnNaverLoginRequestHandler;
import com.nhn.android.inappwebview.listeners.OnPageLoadingListener;
import com.nhn.android.inappwebview.listeners.OnProgessChangedListener;
import com.nhn.android.inappwebview.plugins.InAppFileUploader;
import com.nhn.android.inappwebview.system.InAppWebViewSettings;
import com.nhn.android.inappwebview.webbrowser.MiniBrowser;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.browser.WebPkgInterface;
import com.nhn.android.nstore.common.WebViewUrlUtils;
import com.nhn.android.nstore.common.end.CommonEndActivityLauncher;
import com.nhn.android.nstore.dao.push.PushDialogActivity;
import com.nhn.android.nstore.flick.NStoreHomeWebViewFragment;
import com.nhn.android.nstore.main.NstoreActivityLauncher;
import com.nhn.android.nstore.main.homeUi.GNB;
import com.nhn.android.nstore.stats.SPLogManager;
import com.nhn.android.system.SystemInfo;

import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Vector;

/**
 * Acts as the page-loading listener, login-request handler, web-service plugin host and progress
 * listener for the in-app web view. Subclasses can add a header view through onCreateHeadView.
 */
public class NStoreWebViewFragment extends NStoreFragment implements OnPageLoadingListener,
        OnNaverLoginRequestHandler, WebServicePlugin.IWebServicePlugin, OnProgessChangedListener {

    
    private static final String TAG = "appstore/NStoreWebViewFragment";

    /**
     * Most of these markers are tested with indexOf(...) > 0 in shouldOverrideUrlLoading, so a
     * marker only counts when it appears after the first character of the URL.
     */
    public static final String LOAD_INPPAGE = "_inpg";
    /**
     * Host-plus-path pattern. matchesHostAndPath splits it at the first slash, requires the URL
     * host to equal the part before it, and requires the URL path to start with the rest.
     */
    public static final String LOAD_REALNAME_CHECK = "nid.naver.com/mobile/user/help/realNameCheck.nhn";
    public static final String LOAD_REALNAME_AUTH_CHECK = "nid.naver.com/mobile/user/help/realNameCheck.nhn?m=viewAdultUserAuth";
    public static final String LOAD_ADULT_ERROR_PAGE = "error_page/adultApp";
    public static final String LOAD_ADULT_MENU_ERROR_PAGE = "error_page/adultMenu";
    public static final String LOAD_APP_END = "_app_end";
    public static final String LOAD_SCREEN_SHOT = "_scst";
    public static final String LOAD_SYS = "_sysbr";
    public static final String LOAD_STAR_SCORE = "/starScore.nhn";
    public static final String LOAD_MINI = "_minibr";
        
    /**
     * Matched as a plain substring and checked before isExternalUrl, so it opens in the mini
     * browser whatever its host is.
     */
    public static final String LOAD_MILEAGE_AGREE_POPUP = "mileage.naver.com/customer/m/member/agree"; 
    
    public static final String LOAD_TAB_EVENT = "_tab_event";
    
    /**
     * Contains a slash, so isExternalUrl treats it as a path fragment under the listed domain
     * rather than as a host.
     */
    private static final String APPSTORE_TERMS_URL = "agree/inappTerms/appStore.nhn";
     
    /**
     * Request codes for started activities. onActivityResult handles LOGIN, REALUSER, FILECHOOSER
     * and ADULT_AUTH itself and passes every code on to super afterwards.
     */
    public static final int ACTIVITY_CODE_LOGIN = 1000;    
    public static final int ACTIVITY_CODE_CONTACT = 3000;    
    public static final int ACTIVITY_CODE_REALUSER = 3001;
    public static final int ACTIVITY_CODE_STARSCORE = 3002;
    public static final int ACTIVITY_CODE_MILEAGE_JOIN = 3003;
    public static final int ACTIVITY_CODE_MILEAGE_AGREEMENT = 3004;
    public static final int ACTIVITY_CODE_BILLING = 3005;
    public static final int ACTIVITY_CODE_DUALLOCK = 3006;
    public static final int ACTIVITY_CODE_DUALLOCK_SETTING = 3007;
    
    public static final int ACTIVITY_CODE_INAPP_CONTRACT = 4000;
    public static final int ACTIVITY_CODE_INAPP_PURCHASE = 4001;
    
    
    // 성인인증 webview
    public static final int ACTIVITY_CODE_ADULT_AUTH = 50001;
    
    /**
     * Query-parameter name read by getLandingTag.
     */
    public static final String KEY_LADNDING = "__load";
    public static final String KEY_TITLE = "_title";

    /**
     * Result code routed in onActivityResult to the file uploader.
     */
    public static final int FILECHOOSER_RESULT_CODE = 128;
    
 
    /**
     * Last URL given to loadUrl or reFreshloadUrl. If it is set before onCreateView, it is loaded
     * when the web view is built. It is reloaded by the retry button, a successful login, adult
     * auth success, and goBackToTab when there is no history.
     */
    public String mBaseUrl = null;
    public InAppBaseWebView mWebView = null;
    public InAppFileUploader mFileUploader = null;
    /**
     * Set by the file-chooser listener before the chooser opens. While it is set, onResume does
     * not call goBack. It is cleared together with mFileUploadResultComplete only after
     * onActivityResult has delivered the file.
     */
    public boolean mFileUploading = false; // 파일 선택 화면으로 넘어갔을 때 설정
    public boolean mFileUploadResultComplete = false; // onResult까지 끝났는지 체크
    /**
     * Set in onPause when the push dialog activity is on top. The next onResume clears it and
     * skips its navigation steps once.
     */
    private boolean isPushReceived = false;
    /**
     * When true, onResume does no navigation, and shouldOverrideUrlLoading blocks any URL that
     * reaches that branch without opening anything.
     */
    public boolean isRestrictWebviewRedirect = false;
    /**
     * Passed to SPLogManager.setCurPage in onPageStarted.
     */
    public String mLogTag = "none"; //log 파라미터로 보낼 때 사용되는 태그
    /**
     * JavaScript bridge created in onCreateView. Its mHandler also carries the share message
     * posted from shouldOverrideUrlLoading.
     */
    public WebPkgInterface webPkgInterface = null;
    protected boolean shareOpen = false;
    
    /**
     * When true, onResume and onPause leave WebView timers alone. pauseTimers and resumeTimers act
     * on all WebViews in the process, not just this one.
     */
    protected boolean forceTimerControll = false;
    public void setForceTimerControll(boolean use) {
        forceTimerControll = use;
    }
    
    public void setLogTag( String tag ) {
        mLogTag = tag;
    }
    
    Vector<HttpJsonDataConnector> mDataConnectors = new Vector<HttpJsonDataConnector>();

    /**
     * Closes the connector before dropping it from mDataConnectors.
     */
    void releaseDataConnector( HttpJsonDataConnector connector ) {
        connector.close();
        mDataConnectors.remove( connector );
    }

    /**
     * Overlay views. Each is non-null only while it is attached over the web view.
     */
    View mErrorPage = null;
    View mLoadingPage = null;
    
    /**
     * Sentinel URL: a page navigating to anything that starts with it, compared in lower case,
     * triggers the native share flow instead of a load.
     */
    public static String APP_SHARE_URL = "http://inappwebview.share";
    public static String CLOSE_WEBVIEW_URL = "http://inappwebview.closewebview";
    
    
    /**
     * An entry without a slash must equal the URL host exactly. An entry with a slash must appear
     * in the path of a URL whose host is the domain itself or one of its subdomains.
     */
    private static final String[] NOT_OPEN_MINIBROWSER_URL = { "m.nstore.naver.com", "event.appstore.naver.com",
            APPSTORE_TERMS_URL };

    /**
     * Returns null when the URL has no landing parameter.
     */
    public static String getLandingTag( Uri uri ) {
        return uri.getQueryParameter( KEY_LADNDING );
    }

    /**
     * Opens the URL with ACTION_VIEW through the activity. A failure such as having no handler is
     * logged and not rethrown.
     */
    public void openBrowser( String url ) {
        Intent i = new Intent( Intent.ACTION_VIEW );
        Uri u = Uri.parse( url );
        i.setData( u );
        
        try {
            getActivity().startActivity( i );
        } catch ( Exception e ) {
            NLogger.e(TAG, e.getMessage(),e);
        }
    }

    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    protected boolean isExternalUrl( String url ) {
        Uri uri = Uri.parse( url );
        String host = getWebHost( uri );
        if ( host == null ) {
            return true;
        }
        // Uri.getPath can be null, for example for a URL with no path, so an empty string is used
        // to keep indexOf from failing.
        String path = uri.getPath() == null ? "" : uri.getPath();
        for ( String linkUrl : NOT_OPEN_MINIBROWSER_URL ) {
            if ( linkUrl.indexOf( '/' ) < 0 ) {
                if ( host.equals( linkUrl ) ) {
                    return false;
                }
            } else if ( ( host.equals( "naver.com" ) || host.endsWith( ".naver.com" ) )
                    && path.indexOf( linkUrl ) >= 0 ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the lower-cased host only for http or https URLs that have a host; otherwise null.
     * Callers treat null as external or as no match.
     */
    private static String getWebHost( Uri uri ) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if ( host == null || !( "http".equalsIgnoreCase( scheme ) || "https".equalsIgnoreCase( scheme ) ) ) {
            return null;
        }
        return host.toLowerCase();
    }

    private static boolean matchesHostAndPath( String url, String hostAndPath ) {
        if ( url == null ) {
            return false;
        }
        Uri uri = Uri.parse( url );
        String host = getWebHost( uri );
        if ( host == null ) {
            return false;
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        int slash = hostAndPath.indexOf( '/' );
        String expectedHost = slash < 0 ? hostAndPath : hostAndPath.substring( 0, slash );
        String expectedPath = slash < 0 ? "" : hostAndPath.substring( slash );
        return host.equals( expectedHost ) && path.startsWith( expectedPath );
    }


    /**
     * Hook for subclasses. A non-null view is placed above the web view in the vertical layout.
     */
    protected View onCreateHeadView( LayoutInflater inflater, ViewGroup container ) {
        return null;
    }

    /**
     * Builds the hierarchy: a RelativeLayout (webviewContainer) holding a vertical LinearLayout
     * with the optional head view and the web view filling the rest.
     */
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        
        LinearLayout layout = new LinearLayout( container.getContext() );
        layout.setOrientation( LinearLayout.VERTICAL );

        View tab = onCreateHeadView( inflater, container );
        if ( tab != null ) layout.addView( tab );
        
        mWebView = new InAppBaseWebView( container.getContext() );
        
        InAppBaseWebViewClient inappWebViewClient = new InAppBaseWebViewClient( getActivity() );
        // init(this) makes the client forward page events and URL overrides to this fragment's
        // listener methods.
        inappWebViewClient.init( this );
        mWebView.setWebViewClient( inappWebViewClient );

        InAppWebChromeClient inappWebChromeClient = InAppWebChromeClient.newInstance( getActivity().getBaseContext() );
        // Sets mFileUploading before handing off, so that when onResume runs after the chooser it
        // does not navigate back. The uploader is created on first use and reused after that.
        InAppFileUploader.FileChooserListener chooserListener = new InAppFileUploader.FileChooserListener() {
            @Override
            public void uploadFile( ValueCallback<Uri> uploadMsg ) {
                
                mFileUploading = true; 
                if ( mFileUploader == null ) mFileUploader = new InAppFileUploader( NStoreWebViewFragment.this );
                mFileUploader.uploadFile( uploadMsg );
            }
        };
        inappWebChromeClient.setFileChooseListener( chooserListener );
        mWebView.setWebChromeClient( inappWebChromeClient );
        mWebView.setOnPageLoadingListener( this );
        mWebView.setOnNaverLoginRequestHandler( this );
        
        webPkgInterface = new WebPkgInterface();
        webPkgInterface.mContext = NStoreWebViewFragment.this.getActivity();
        
        // The handler is built on the thread running onCreateView, so bridge messages are handled
        // there. The activity is null-checked because the fragment may be detached by the time a
        // message arrives.
        webPkgInterface.mHandler = new Handler( new Handler.Callback() {
            
            @Override
            public boolean handleMessage( Message msg ) {
                switch ( msg.what ) {
                case WebPkgInterface.MSG_CLOSE:
                    if ( NStoreWebViewFragment.this.getActivity() != null ) {
                        NStoreWebViewFragment.this.getActivity().finish();
                    }
                    break;
                case WebPkgInterface.MSG_BACK:
                    if ( NStoreWebViewFragment.this.getActivity() != null ) {
                        NStoreWebViewFragment.this.getActivity().onBackPressed();
                    }
                    break;
                case WebPkgInterface.MSG_SHARE:
                    NStoreWebViewFragment.this.shareIt();
                    break;
                default:
                    // msg.what value is not mached.
                    break;
                }
                return false;
            }
        } );
        
        // Exposes the bridge to page scripts under the name "inappwebview".
        mWebView.addJavascriptInterface( webPkgInterface, "inappwebview" );
        mWebView.setDrawingCacheBackgroundColor( Color.WHITE );
        mWebView.setDrawingCacheEnabled( true );
        // Appends the app's user-agent key to the default string, separated by a space.
        mWebView.getSettings().setUserAgentString(
                mWebView.getSettings().getUserAgentString() + " "
                        + InAppWebViewSettings.getNaverUserAgentKey( getActivity() ) );

        layout.addView( mWebView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT );
        
        // Loads only if a URL was set before the view existed. Otherwise the first load comes from
        // a later loadUrl call.
        if ( mBaseUrl != null )
            mWebView.loadUrl( mBaseUrl );
       
        // Kept in a field so subclasses can reach the root container.
        webviewContainer = new RelativeLayout( container.getContext() );
        webviewContainer.addView( layout, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT );        
        
        return webviewContainer;
    }

    protected View getTitleBar() {
        return null;
    }

    /**
     * Removes any existing error page first, so at most one is attached. The overlay's top margin
     * is the web view's top edge within its parent, which leaves a head view above it uncovered.
     */
    public void showErrorPage( int offset ) {
        hideErrorPage();
        
        Rect outRect = new Rect();
        if ( mWebView != null ) {
            mWebView.getHitRect( outRect );
        }
        if (getActivity() != null) {

            mErrorPage = LayoutInflater.from( getActivity() ).inflate( R.layout.nstore_error_page, null );

            int height = outRect.top;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, android.view.Gravity.TOP | android.view.Gravity.LEFT );
            params.topMargin = height;

            ( (FrameLayout) getView() ).addView( mErrorPage, params );

            // On KitKat and later, the retry button only reloads when mBaseUrl is set. Earlier
            // versions fall back to reload() when there is no base URL. The overlay is hidden in
            // every case.
            mErrorPage.findViewById( R.id.retryWebButton ).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // 킷캣 이상에서는 reload 대신 mBaseUrl을 다시 로드한다
                    if ( SystemInfo.isKitKatAndMore() ) {
                              NLogger.i(TAG,"mWebView.getUrl = " + mWebView.getUrl() );
                              NLogger.i(TAG,"mBaseUrl = " + mBaseUrl );
                        if ( mBaseUrl != null ) {
                              mWebView.loadUrl(mBaseUrl);
                        }
                    }else if (mBaseUrl != null) {
                          mWebView.loadUrl( mBaseUrl );
                        } else {
                        mWebView.reload();
                    }
                    hideErrorPage();
                }
            } );        
        }
    }

    /**
     * Any exception during removal is swallowed. The reference is cleared only after a successful
     * removal.
     */
    public void hideErrorPage() {
        try {
            if ( mErrorPage != null && getView() != null ) {
                ( (FrameLayout) getView() ).removeView( mErrorPage );
                mErrorPage = null;
            }
        } catch ( Exception e ) {
            // ignore
        }
    }

    /**
     * Does nothing when the web view is gone. Otherwise it replaces any earlier loading overlay
     * and offsets it to the web view's top edge, like showErrorPage.
     */
    public void showWebLoadingPage() {
        hideWebLoadingPage();
        
        Rect outRect = new Rect();
        if ( mWebView != null ) {
            mWebView.getHitRect( outRect );

            mLoadingPage = LayoutInflater.from( getActivity() ).inflate( R.layout.nstore_web_loading_progress, null );
            int height = outRect.top;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, android.view.Gravity.TOP | android.view.Gravity.LEFT );
            params.topMargin = height;

            ( (FrameLayout) getView() ).addView( mLoadingPage, params );

        }
    }

    /**
     * Clears the reference even when the fragment no longer has a view, so a later show starts
     * fresh.
     */
    public void hideWebLoadingPage() {
        if ( mLoadingPage != null ) {
            FrameLayout view = (FrameLayout) getView();
            if ( view != null ) {
                view.removeView( mLoadingPage );
            }
            mLoadingPage = null;
        }
    }

    /**
     * When true, onResume calls goBackToTab instead of the other navigation steps.
     */
    protected boolean mIsGoBackToTab = false;
    /**
     * Holds the share sentinel URL from shouldOverrideUrlLoading until shareIt consumes it and
     * resets it to empty.
     */
    protected String sharedUrl ="";
    /**
     * Steps back one history entry. With no history, it reloads mBaseUrl instead.
     */
    protected void goBackToTab() {
        if ( mWebView.canGoBack() ) {
            WebBackForwardList list = mWebView.copyBackForwardList();
            int prev = list.getCurrentIndex() - 1;
            list.getItemAtIndex( prev );
            mWebView.goBackOrForward( -1 );
        } else {
            mWebView.loadUrl( mBaseUrl );
        }
    }
    
    /**
     * Logs every URL in the web view's back/forward list, for debugging.
     */
    private void printWebViewHistory() {
        WebBackForwardList  list = mWebView.copyBackForwardList();
        NLogger.i(TAG,"웹뷰히스토리 = ");
        for ( int i =0; i<list.getSize(); i++ ) {
            WebHistoryItem item = list.getItemAtIndex( i );
            if ( item != null ) NLogger.i(TAG,item.getUrl() );
        }
    }
    
    private void printWebViewUrl() {
    	String url = mWebView.getUrl();
    	NLogger.i(TAG,"웹뷰 현재 url " + url );	
    	NLogger.i(TAG, "mbaseUrl " + mBaseUrl );
    }
    
    /**
     * Order matters: timers resume first, then the push flag is consumed, then navigation runs,
     * and the upload flags are reset last.
     */
    public void onResume() {
        super.onResume();
        if ( !forceTimerControll ) mWebView.resumeTimers();
        if ( !isRestrictWebviewRedirect ) {
                
                if(isPushReceived){
                    isPushReceived = false;
                }else{
                    if ( mIsGoBackToTab ) {
                        goBackToTab();
                    } else {
                        String url = mWebView.getUrl();
                        // The blank page that onReceivedError loads with loadData has a URL
                        // containing text/plain. When that page is showing with history behind it,
                        // the else-if branch goes back unless a file upload is in progress.
                        if ( mWebView.canGoBack() && !url.contains( "text/plain" ) ) {
                            NLogger.i(TAG, "mbaseurl" + mBaseUrl );
                            if (mBaseUrl != null) {
                            }
                        } else if ( mWebView.canGoBack() && !mFileUploading ) {
                            mWebView.goBack();
                        } else {
                            if ( !mFileUploading ) {
                            }
                        }
                    }
                    // Both flags are cleared only once the upload result has arrived. A resume
                    // between opening the chooser and receiving the result keeps suppressing
                    // goBack.
                    if(mFileUploading && mFileUploadResultComplete) {
                        mFileUploading = false;
                        mFileUploadResultComplete = false;
                    }
                }
                
                
        }
        
    }

    /**
     * Records the push dialog state before pausing timers, so the next onResume knows the pause
     * came from that dialog.
     */
    public void onPause() {
        super.onPause();
        if(isPushReceived()){
            isPushReceived = true;
        }
        if ( !forceTimerControll ) mWebView.pauseTimers();
    }
    
    /**
     * Compares the top activity's class name with PushDialogActivity's name. Any exception while
     * reading the top activity yields false.
     */
    private boolean isPushReceived(){
        boolean isPushReceived = false;
        try {
            String currentTopActivityClassName = ActivityUtil.getTopActivityClassName(getActivity());
            String pushDialogClassName = PushDialogActivity.class.getName();
            isPushReceived = StringUtils.equalsSame(currentTopActivityClassName, pushDialogClassName);
        } catch (Exception ignored) {}
        return isPushReceived;
    }

    /**
     * After this, mWebView is null. Methods that null-check it, such as loadUrl and
     * setWebViewScrollBarVisible, then do nothing.
     */
    public void onDestroy() {
        super.onDestroy();
        mWebView.destroyDrawingCache();
        mWebView.destroy();
        mWebView = null;
    }

    public void setEmbeddedTitleBar( WebView webView, View titlebar ) throws Exception {
        if ( mWebView != null ) {
            mWebView.setEmbeddedTitleBar( webView, titlebar );
        }
    }

    /**
     * Branches are tried in order and the first match wins. Returning true stops the web view from
     * loading the URL. So a URL that isExternalUrl accepts opens in the mini browser even when
     * isRestrictWebviewRedirect is true, because the restrict check comes later. A URL with
     * LOAD_INPPAGE and LOAD_SCREEN_SHOT matches no action and returns false, so the web view loads
     * it.
     */
    @Override
    public boolean shouldOverrideUrlLoading( WebView view, String url ) {

        boolean stopLoading = false;
        // 네이버 모바일 홈으로 이동하면 화면 종료
        if ( (url != null && url.equals("http://m.naver.com/")) || url.equals("http://m.naver.com") ) {
            getActivity().finish();
            stopLoading = true;
        }
        // cc.naver.com 링크와 실명인증 페이지는 웹뷰가 그대로 로드한다
        else if ( matchesHostAndPath( url, "cc.naver.com" ) || matchesHostAndPath( url, LOAD_REALNAME_CHECK ) ) {
            stopLoading = false;
        } else if ( url.startsWith( "line://" ) ) {
            openLineApp( getActivity(), url );
            stopLoading = true;
        } else if ( ( url != null && url.toLowerCase().startsWith( APP_SHARE_URL ) ) ) {
            sharedUrl = url;
            webPkgInterface.mHandler.obtainMessage(WebPkgInterface.MSG_SHARE).sendToTarget();
            stopLoading = true;
        // 홈 URL은 게임탭으로 이동
        } else if ( WebViewUrlUtils.isHomeUrl(url) ) {	                    	
        	NstoreActivityLauncher.launchActivityAndShowTab( getActivity(), GNB.GAME.getViewId() );
	        stopLoading = true;
        } else if (url.indexOf(LOAD_MILEAGE_AGREE_POPUP) > 0) {
            NLogger.v(TAG, "마일리지 가입창 입니다.");
            openMiniBrowser(url);
            stopLoading = true;
        } else if ( isExternalUrl( url )  ) {
                openMiniBrowser(url);
                stopLoading = true;
        } else if ( isRestrictWebviewRedirect || isAdultErrorPageFromAppEnd( view, url ) ) {
            stopLoading = true;
        } else if(url.indexOf(LOAD_ADULT_MENU_ERROR_PAGE) > 0){
            showAdultMenuAlertDialog();
                 stopLoading = true;
        } else if ( url.indexOf(LOAD_SYS) > 0 ) {
            openBrowser(url);
            stopLoading = true;
        } else if ( url.indexOf(LOAD_INPPAGE) > 0 ) {
            if ( url.indexOf(LOAD_SCREEN_SHOT) <= 0 ) {
                loadUrl(url);
                stopLoading = true;
            }
        }
        else if ( url.indexOf(LOAD_MINI) > 0 ) {
            openMiniBrowser(url);
            stopLoading = true;
        } 

        return stopLoading;
    }
    
    /**
     * Parses the URL as an intent URI and starts it in a new task. A malformed URI shows a toast.
     * Any other failure, such as no handling app, checks for matching activities and opens the app
     * market page when there are none; otherwise a toast is shown. Every path returns true.
     */
    private boolean openLineApp( Activity activity, String url ) {  
        Intent intent  =  null;
        try {
            intent = Intent.parseUri( url, Intent.URI_INTENT_SCHEME );
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            activity.startActivity( intent );
            return true;
        } catch ( URISyntaxException ex ) {
            try {
                ex.printStackTrace();
                Toast.makeText( activity, "형식이 잘못된 URI scheme 입니다.", Toast.LENGTH_LONG ).show();
                return true;
            } catch (Exception e) {
            }
        } catch ( Exception e ) {
            try {
                List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities( intent, PackageManager.MATCH_DEFAULT_ONLY );
                if ( list == null || list.isEmpty() ) {
                    String lineMarketUrl = "market://details?id=jp.naver.line.android";
                    Intent lineMarketIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( lineMarketUrl ) );
                    lineMarketIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    activity.startActivity( lineMarketIntent );
                    return true;
                }
            } catch (Exception e2) {
            }
        }
        Toast.makeText( activity, "URI처리할 수 있는 앱이 존재하지 않아 실행할 수 없습니다.", Toast.LENGTH_LONG ).show();        
        return true;
    }
    


    /**
     * 성인 에러 페이지에서 호출된 것인지 여부, ex) /inapp/error_page/adult
     * 
     * @param view
     * @param url
     * @return 성인 에러 페이지인 경우 true
     */
    protected boolean isAdultErrorPageFromAppEnd( WebView view, String url ) {
        // True only when url contains LOAD_ADULT_ERROR_PAGE after its first character, view is
        // non-null, and view's current URL is non-null and contains "/inapp/" after its first
        // character.
        return ( url.indexOf(LOAD_ADULT_ERROR_PAGE) > 0 && view != null ? view.getUrl() : null ) != null
                && view.getUrl().indexOf( "/inapp/" ) > 0;
    }

    /**
     * Confirming and cancelling both finish the activity. A failure to show the dialog, for
     * example while the activity is finishing, is ignored.
     */
    protected void showAdultMenuAlertDialog() {
        String message = String.format("만 18세 미만은 이용이\n제한된 메뉴 입니다.");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("안내");
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        AlertDialog adultAlertDialog = builder.create();
        try {adultAlertDialog.show();} catch (Exception ignored) { }
    }

    /**
     * 미니브라우저로 여는 소셜 공유 링크 목록.
     */
    String[] SOCIAL_PLUGIN_URLS = { 
            "http://m.mail.naver.com/write/index.nhn?cmd=compose&extsrvid=",//nmail
            "http://m.cafe.naver.com/CafeScrapView.nhn", // ncafe
            "http://m.blog.naver.com/OpenScrapForm.nhn", //nblog
            "http://m.mail.naver.com/write/index.nhn?cmd=compose", //naver mail share
            "https://m.facebook.com/sharer.php", //fb
            "http://m.yozm.daum.net/user/message/post", //daum yozm
            "https://twitter.com/share", //twitter
            "http://me2day.net/nvnstore/post/" //me2day
            
    };

    /**
     * Prefix match against SOCIAL_PLUGIN_URLS. A URL that only contains one of these further in
     * does not match.
     */
    public boolean isSocialPlugInURL(String url) {
        for (String socialPlugInUrl : SOCIAL_PLUGIN_URLS) {
            if (url.startsWith(socialPlugInUrl)) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Runs for every page start, including ones shouldOverrideUrlLoading never sees, so the social
     * and app-end checks here catch navigations that method misses.
     */
    @Override
    public void onPageStarted( WebView view, String url, Bitmap favicon ) {
        Uri uri = Uri.parse(url);
        /**
         *  URL 에 #mileage 가 붙어 있을 때만 적립 토스트를 띄운다.
         */        
        if(uri != null){
            // The toast appears only when the fragment part of the URL equals "mileage", ignoring
            // case.
            String nameAnchor = uri.getFragment();
        	if(nameAnchor != null &&  nameAnchor.equalsIgnoreCase("mileage")){
        	    Toast.makeText(getActivity(), "마일지가 적립되었습니다.", Toast.LENGTH_SHORT).show();	
        	}        	
        }
        
        // Shown before the social check, so a diverted social URL also gets the overlay until a
        // finish or error hides it.
        showWebLoadingPage();

        if (isSocialPlugInURL(url)) {
            openMiniBrowser(url);
            view.stopLoading();
        } else {
            // shouldOverrideUrlLoading에서 모든 클릭을 잡지 못하는 버전에서는 앱 상세 링크를 여기서 처리한다.
            if (!SystemInfo.canCatchAllClickInShouldOverride()) {
                // Only on devices where SystemInfo says shouldOverrideUrlLoading misses some
                // clicks. URLs containing "_load=_app_end" outside the excluded path are stopped
                // and passed to AppEndPageLauncher.
                if (url != null && url.indexOf("//cc.naver/") == -1) {
                    if (url.indexOf("_load=_app_end") > 0) {
                        view.stopLoading();
                        AppEndPageLauncher.requestAppEndInfo(getActivity(), url, null);
                    }
                }
            }

            // The home fragment subclass is left out of this page-start logging.
            if(!(this instanceof NStoreHomeWebViewFragment)){
                SPLogManager.getInstance().setCurPage(mLogTag, true, url);
                SPLogManager.getInstance().willLoadData();        
            }           
            
        }
    }

    /**
     * Always hides the loading overlay. Load completion is reported to SPLogManager only when the
     * finished URL equals the web view's original URL; otherwise the mismatch is just logged.
     */
    @Override
    public void onPageFinished( WebView view, String url ) {
        hideWebLoadingPage();

        if( TextUtils.equals(url,view.getOriginalUrl())){
            NLogger.i(TAG, "webViewFragment in pageFinish,callBack's parameter url is same webView.getOriginalUrl, url = " + url );            
            SPLogManager.getInstance().didLoadData(getActivity(),url);
        }else{
            NLogger.i(TAG, "webViewFragment in pageFinish, callBack's parameter url is differ webView.getOriginalUrl " + url + ", " + view.getOriginalUrl() );
        }
    }

    /**
     * Stops the failed load and replaces the content with an empty text/plain page. The overlay
     * swap is posted so it runs after this callback returns.
     */
    public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {
        view.stopLoading();
        view.loadData( "", "text/plain", "EUC_KR" );
        view.post( new Runnable() {
            public void run() {
                hideWebLoadingPage();
                showErrorPage(0);
            }
        } );
    }

    /**
     * Hides the error page, then loads. mBaseUrl is updated only when a web view exists.
     */
    public void loadUrl( String url ) {
        NLogger.i(TAG, "call load Url");
        hideErrorPage();
        if ( mWebView != null ) {
            mWebView.loadUrl( url );
            mBaseUrl = url;
        }
    }   

    /**
     * Same as loadUrl, but it also logs the URL being loaded.
     */
    public void reFreshloadUrl( String url ) {
        NLogger.i(TAG, "call load Url = " + url);
        hideErrorPage();
        if ( mWebView != null ) {
            mWebView.loadUrl( url );
            mBaseUrl = url;
            
        }
    }

    public void onReceivedSslError( WebView view, SslErrorHandler handler, SslError error ) {
    }

    public void onLoadResource( WebView webView, String url ) {

    }

    /**
     * Starts the mini browser with type 1 and the URL as intent data. No result is expected.
     */
    public void openMiniBrowser( String url ) {
        Intent intent = new Intent( getActivity(), MiniBrowser.class );
        intent.putExtra( "type", 1 );
        intent.setData( Uri.parse( url ) );
        getActivity().startActivity( intent );
    }
    /**
     * Uses the activity's startActivityForResult, so the result goes to the activity's
     * onActivityResult.
     */
    public void openMiniBrowser( String url, int activityCode ) {
        Intent intent = new Intent( getActivity(), MiniBrowser.class );
        intent.putExtra( "type", 1 );
        intent.setData( Uri.parse( url ) );
        getActivity().startActivityForResult( intent,activityCode );
    }    
    /**
     * Also passes canOpenBrowser to the mini browser.
     */
    public void openMiniBrowser( String url, int activityCode, boolean bExtendBrowser ) {
        Intent intent = new Intent( getActivity(), MiniBrowser.class );
        intent.putExtra( "type", 1 );
        intent.setData( Uri.parse( url ) );
        intent.putExtra("canOpenBrowser", bExtendBrowser);
        getActivity().startActivityForResult( intent,activityCode );
    }

    
    /**
     * After a successful login, it reloads mBaseUrl unless mBaseUrl is null or is a review page
     * with writeArea=on. After a cancelled login, it finishes when there is no back history or
     * when mBaseUrl is an adult category. A file-chooser result with no uploader opens mBaseUrl in
     * a common activity and finishes this one.
     */
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        
        if ( requestCode == ACTIVITY_CODE_LOGIN ) {
            if ( resultCode == Activity.RESULT_OK ) {
                if ( mBaseUrl == null || ( mBaseUrl.startsWith( "http://m.nstore.naver.com/appstore/inapp/detailReview.nhn" ) && mBaseUrl.indexOf( "writeArea=on" ) > 0 ) ) {
                    // 리뷰 작성 페이지는 다시 로드하지 않는다
                } else {
                    mWebView.loadUrl( mBaseUrl );
                }
            } else if ( resultCode == Activity.RESULT_CANCELED ) {
                if ( !mWebView.canGoBack() || WebViewUrlUtils.isAdultCategory(mBaseUrl)) {
                    getActivity().finish();
                }
                
            }
        } else if (requestCode == ACTIVITY_CODE_REALUSER) {
            AppEndPageLauncher.requestAppEndInfoByCallBack( getActivity() );
        } else if (requestCode == FILECHOOSER_RESULT_CODE) {
            if(mFileUploader != null) {
                mFileUploader.onResult( requestCode, resultCode, data );
                mFileUploadResultComplete = true;
            }else{
                CommonEndActivityLauncher.launchCommonActivity( getActivity(), mBaseUrl );
                getActivity().finish();
            }
        }else if (requestCode == ACTIVITY_CODE_ADULT_AUTH) {
            if (resultCode == Activity.RESULT_OK) {
                loadUrl(mBaseUrl);
            }else {
                if ( getActivity() != null ) {
                    getActivity().finish();
                }
            }
        }
        super.onActivityResult( requestCode, resultCode, data );
    }

    /**
     * targetUrl is not used. The login result comes back to onActivityResult as
     * ACTIVITY_CODE_LOGIN, which reloads mBaseUrl.
     */
    public boolean onRequestLogin( String targetUrl ) {
        LoginManager.getInstance().login( getActivity(), ACTIVITY_CODE_LOGIN );
        return true;
    }

    public boolean onRequestLogout() {
        return false;
    }

    /**
     * The same URL as mBaseUrl reloads in place; any other URL opens a new common activity. Both
     * paths return true.
     */
    protected boolean startCommonActivity( String url ) {
        if ( StringUtils.equalsSame(mBaseUrl, url) ) {
            loadUrl(url);
            return true;
        } else {
            CommonEndActivityLauncher.launchCommonActivity( getActivity(), url );
            return true;
        }
    }

    @Override
    public Activity onGetActivity() {
        return getActivity();
    }

    /**
     * Uses the fragment's startActivityForResult, so the result is delivered to this fragment's
     * onActivityResult.
     */
    @Override
    public void startActivityForResultG( Intent intent, int requestCode ) {
        startActivityForResult( intent, requestCode );
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }

    /**
     * Applies the same visibility to both scroll bars. Does nothing when there is no web view.
     */
    public void setWebViewScrollBarVisible(boolean isVisible){
        if(mWebView != null){
            mWebView.setVerticalScrollBarEnabled(isVisible);
            mWebView.setHorizontalScrollBarEnabled(isVisible);
        }
        
    }

    /**
     * Root view returned by onCreateView. It is null until onCreateView runs.
     */
    protected RelativeLayout webviewContainer = null;

    public void shareIt() {
        try{
            if(!sharedUrl.equals("")) {
                Uri uri = Uri.parse(sharedUrl);
                String title = URLDecoder.decode(uri.toString().replace("/inapp/","/web/"),"UTF-8");
                title = uri.getQueryParameter("message");
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, title);
                getActivity().startActivity(Intent.createChooser(share, "앱 공유"));                
            }
            sharedUrl ="";
        }catch(Exception e){
            sharedUrl = "";
            e.printStackTrace();
        }
    }

    /**
     * Returns null before onCreateView and after onDestroy.
     */
    public InAppBaseWebView getWebView() {
        return mWebView;    
    }
}
