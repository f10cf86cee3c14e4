/*
 * A web view page of the home view pager that loads the URL of the HomeTab at its pager index and
 * routes link clicks. Construction stores the index and tab list; onCreateView then runs
 * setMoveLoadWebView, refreshWebView and loadWebView, which resizes the view, clears history and
 * loads HTTP_HOST plus the URL with isMenu=true appended. Each link goes through
 * shouldOverrideUrlLoading. That method can switch to a matching pager tab and reload a
 * neighbouring page, share the link, open the app end page, or open the common end activity.
 * onPageStarted and onPageFinished bracket each load: they clear and set the loading flag and
 * start and finish the page log, and afterwards the one-shot flags and the page-0 creation
 * preference are reset.
 */
package com.nhn.android.nstore.flick;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nhn.android.appstore.common.util.NetworkUtil;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.browser.WebPkgInterface;
import com.nhn.android.nstore.common.WebViewUrlUtils;
import com.nhn.android.nstore.common.end.CommonEndActivityLauncher;
import com.nhn.android.nstore.common.ui.AppEndPageLauncher;
import com.nhn.android.nstore.common.ui.NStoreWebViewFragment;
import com.nhn.android.nstore.main.AppHomePage;
import com.nhn.android.nstore.main.NStoreActivity;
import com.nhn.android.nstore.main.homeUi.GNB;
import com.nhn.android.nstore.main.homeUi.HomeTab;
import com.nhn.android.nstore.main.homeUi.LNB;
import com.nhn.android.nstore.shared.StorePreferenceManager;
import com.nhn.android.nstore.stats.InappNds;
import com.nhn.android.nstore.stats.SPLogManager;
import com.nhn.android.system.SystemInfo;

import java.net.URLDecoder;
import java.util.List;

public class NStoreHomeWebViewFragment extends NStoreWebViewFragment implements NStoreDataIndex, ChildToParentCommand {

    public static final String TAG = "appstore/NStoreHomeWebViewFragment";

    /**
     * getUrlForLcsNotLoaing appends this query parameter to every URL that loadWebView loads.
     */
    private static final String INAPP_NOT_SEND_LCS_PARAM = "isMenu=true";

    public Handler mHandler = null;
    public int mFirstViewingTab = -1;

    View appstoreHomeTopLayout = null;
    View gamecenterLNBLayout = null;
    View appcenterLNBLayout = null;
    View snbLayout = null;

    /**
     * onPageStarted clears this and onPageFinished sets it, so it tells whether the last started
     * page has finished.
     */
    private boolean isFinishWebViewLoading = false;

    /**
     * Maps flicking index to HomeTab. Only the two-argument constructor sets it; with the other
     * constructors setMoveLoadWebView loads nothing.
     */
    SparseArrayCompat<HomeTab> homeTablist = null;

    int currentIndex = 0;

    View layout = null;

    /**
     * Kept as a field rather than a local and overwritten on every shouldOverrideUrlLoading call.
     */
    protected boolean result = false;

    /**
     * A sibling page sets this in checkHomeMenuAndMoveTab before reloading this page, and
     * onPageFinished clears it.
     */
    boolean forceWebLoading = false;


    boolean isSnbClick = false; // SNB 클릭 여부. 클릭된 경우 페이지 로그를 남긴다.

    boolean isMySchemeWebToApp = false;
    public NStoreHomeWebViewFragment() {
        super();
    }

    public NStoreHomeWebViewFragment(int currentIndex) {
        super();
        this.currentIndex = currentIndex;
    }

    /**
     * The index also selects an LNB constant whose log tag becomes mLogTag. For example, index 2
     * uses LNB.values()[2], while an index past the enum's length leaves the inherited tag
     * unchanged.
     */
    public NStoreHomeWebViewFragment(int viewPagerIndex, SparseArrayCompat<HomeTab> homeTablist) {
        super();
        this.currentIndex = viewPagerIndex;
        this.homeTablist = homeTablist;

        LNB[] values = LNB.values();
        if (values != null && values.length > viewPagerIndex) {
            LNB curentLnb = values[viewPagerIndex];
            if (curentLnb != null) {
                mLogTag = curentLnb.getLogTag();
                NLogger.i(TAG, "new fragment index = " + viewPagerIndex + ", logtag = " + mLogTag);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = super.onCreateView(inflater, container, savedInstanceState);

        // WebView.resumeTimers acts on all WebViews in the process; it runs here only while
        // forceTimerControll is still false, and the flag is then set.
        if (!forceTimerControll) {
            mWebView.resumeTimers();
        }
        setForceTimerControll(true);
        mWebView.setOnProgressChangedListener(this);

        // Needs mWebView and layout from the super call, because refreshWebView resizes layout
        // before loading.
        setMoveLoadWebView(currentIndex);

        NStoreActivity activity = (NStoreActivity) getActivity();
        if(activity != null) {
            // Uses the activity's flag; postMoveToMyMenu then clears this fragment's own field.
            postMoveToMyMenu(activity.isMySchemeWebToApp);
        }

        return layout;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The base result is only ever raised to true below; only the share branch can return
        // before the later checks run.
        result = super.shouldOverrideUrlLoading(view, url);


        boolean isClickAppHomePageTab = checkHomeMenuAndMoveTab(url);
        if(isClickAppHomePageTab){
            result = true;
        }
        // The URL is lower-cased before the prefix test, so APP_SHARE_URL has to be lower case to
        // match. The link is kept in sharedUrl for shareIt, and MSG_SHARE is sent to the interface
        // handler.
        if (url != null && url.toLowerCase().startsWith(APP_SHARE_URL)) {
            sharedUrl = url;
            webPkgInterface.mHandler.obtainMessage(WebPkgInterface.MSG_SHARE).sendToTarget();
            return true;
        }

        // Offline, app end URLs fall through to the checks below.
        if(WebViewUrlUtils.isAppEndUrl(url) && NetworkUtil.isOnline()){
            AppEndPageLauncher.requestAppEndInfo(getActivity(), url, "go_home", Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            result = true;
        }

        // Any URL still unhandled opens in the common end activity while online, so online this
        // method always returns true.
        if (!result && NetworkUtil.isOnline()) {
            CommonEndActivityLauncher.launchCommonActivity(getActivity(), url);
            result = true;
        }

        return result;
    }

    /**
     * Returns true when the URL matches a home tab, and always moves the pager to that tab. When
     * the tab is within one page of currentIndex, it also runs the tab's onClick, copies its SNB
     * into homeTablist, and reloads the pager's existing fragment at that index with
     * forceWebLoading set.
     */
    private boolean checkHomeMenuAndMoveTab(String url) {
        HomeTab homeTab = getAppHomePageMenu(url);
        boolean isClickAppHomePageTab = false;
        if(homeTab != null){
            isClickAppHomePageTab = true;

            AppHomePage mFragment = ((NStoreActivity) getActivity()).getAppHomeFagment();

            NStoreHomeWebViewFragment webViewFragment = null;
            if(mFragment != null) {

                if(isPreloadIndex(homeTab) == true){
                    // Assumes the pager fragment at that index is of this class; it is null when
                    // none exists, and then no reload happens.
                    webViewFragment = (NStoreHomeWebViewFragment)NStoreUIHelper.getExsitFragment(mFragment.getPager(), homeTab.getFlickingIndex());
                    if(webViewFragment != null)
                        webViewFragment.setForceWebLoading(true);
                }

                NStoreUIHelper.setCurrentItem(TAG, mFragment.getPager(), homeTab.getFlickingIndex());

            }
            if(isPreloadIndex(homeTab) == true) {

                homeTab.onClick();
                // homeTablist is set only by the two-argument constructor; without it the SNB copy is skipped.
                HomeTab tempHomeTab = homeTablist != null ? homeTablist.get(homeTab.getFlickingIndex()) : null;
                if(tempHomeTab != null && homeTab.getSnb() != null) {
                    tempHomeTab.setSNB(homeTab.getSnb());
                }

                if (webViewFragment != null) {
                    webViewFragment.loadWebView(homeTab.getUrl());
                }
            }
        }
        return isClickAppHomePageTab;
    }

    public void setForceWebLoading(boolean forceWebLoading) {
        this.forceWebLoading = forceWebLoading;
    }

    public boolean isForceWebLoading(){
        return this.forceWebLoading;
    }

    public void setSnbClick(boolean isClick){
        this.isSnbClick = isClick;
    }

    public boolean isSnbClick() {
        return isSnbClick;
    }

    /**
     * True when the tab's flicking index differs from currentIndex by at most one; for example,
     * currentIndex 3 accepts 2, 3 and 4.
     */
    private boolean isPreloadIndex(HomeTab homeTab) {
       return currentIndex == homeTab.getFlickingIndex() ||  currentIndex - 1 == homeTab.getFlickingIndex() || currentIndex + 1 == homeTab.getFlickingIndex();
    }

    private HomeTab getAppHomePageMenu(String pageUrl) {
        HomeTab homeTab = null;
        if(TextUtils.isEmpty(pageUrl)){
            return null;
        }

        AppHomePage mFragment = ((NStoreActivity) getActivity()).getAppHomeFagment();
        if(mFragment != null) {
            List<HomeTab> allHomeTabs = mFragment.getAllTabList();

            for (HomeTab tab : allHomeTabs) {
                String url = tab.getUrl();
                if (pageUrl.trim().indexOf(url) > 0) {
                    homeTab = tab;
                    return homeTab;
                }
            }
        }
        return homeTab;
    }

    @Override
    public void onResume() {

        // When canCatchAllClickInShouldOverride is false and the pager shows a recommend or
        // category page, mIsGoBackToTab is true during super.onResume only and is reset right
        // after it.
        if (!SystemInfo.canCatchAllClickInShouldOverride()) {
            boolean isGoBackToTab = isGoBackToTab();
            if(isGoBackToTab == true){
                mIsGoBackToTab = true;
            }
        }

        super.onResume();

        mIsGoBackToTab = false;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Any exception while reading the pager, such as a null app home fragment, leaves the result
     * false.
     */
    private boolean isGoBackToTab() {
        AppHomePage mFragment = ((NStoreActivity) getActivity()).getAppHomeFagment();
        boolean isGoback = false;
        try {
            int mPagerCurrentIndex = mFragment.getPager().getCurrentItem();
            isGoback = mPagerCurrentIndex == INDEX_GAME_RECOMMEND || mPagerCurrentIndex == INDEX_APP_RECOMMEND  || mPagerCurrentIndex == INDEX_GAME_CATEGORY || mPagerCurrentIndex == INDEX_APP_CATEGORY;
        }catch (Exception e) {
            // 페이저를 가져올 수 없으면 false
        }
        return isGoback;
    }

    /**
     * Same check as isGoBackToTab, but limited to the two recommend indexes.
     */
    private boolean isRecommendTab() {
        AppHomePage mFragment = ((NStoreActivity) getActivity()).getAppHomeFagment();
        boolean isRecommendTab = false;
        try {
            int mPagerCurrentIndex = mFragment.getPager().getCurrentItem();
            isRecommendTab = mPagerCurrentIndex == INDEX_GAME_RECOMMEND || mPagerCurrentIndex == INDEX_APP_RECOMMEND;
        }catch (Exception e) {
            // 페이저를 가져올 수 없으면 false
        }
        return isRecommendTab;
    }

    /**
     * When true, moveToMyMenuForScheme runs 100 ms later on the WebView's thread, and only if the
     * fragment is then attached to an NStoreActivity; the field is cleared in either case.
     */
    public void postMoveToMyMenu(boolean isMySchemeWebToApp) {
        if(isMySchemeWebToApp == true){
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() instanceof NStoreActivity) {
                        NStoreActivity activity = (NStoreActivity) getActivity();
                        activity.moveToMyMenuForScheme();
                    }
                }
            }, 100);
        }
        setMySchemeWebToApp(false);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        NLogger.i(TAG, "onPageStarted " + url);

        super.onPageStarted(view, url, favicon);

        try {

            // Under the same SystemInfo condition as onResume, recommend pages stop loads that
            // carry a categoryCode parameter and reopen them in the common end activity. data:
            // URLs return at once and skip the flag reset and logging below.
            if (!SystemInfo.canCatchAllClickInShouldOverride()) {
                boolean isRecommendTab = isRecommendTab();
                if(isRecommendTab == true){
                    if(url.startsWith("data:") == true){
                        return;
                    }

                    Uri uri = Uri.parse(url);
                    if(uri != null && uri.getQueryParameter("categoryCode") != null){
                        view.stopLoading();
                        CommonEndActivityLauncher.launchCommonActivity(getActivity(), url);
                    }
                }
            }
        }catch (Exception e){
            // Failures here, such as a null url, are logged and the method goes on.
            NLogger.e(TAG, e.getMessage(), e);
        }

        // 로딩 완료 여부 false
        isFinishWebViewLoading = false;

        // The page log starts only after an SNB click or, on page 0, while the
        // keyMainViewPageCreated preference is true; onPageFinished clears both.
        boolean isJustCreated = false;

        if(currentIndex == 0) {
            isJustCreated = StorePreferenceManager.getBooleanValue("keyMainViewPageCreated", false);
            if(isJustCreated == true){
                NLogger.i(TAG, "view page is just created, " + currentIndex);
            }
        }

        if(isSnbClick == true || isJustCreated == true){
            SPLogManager.getInstance().setCurPage(mLogTag, true, mBaseUrl);
            SPLogManager.getInstance().willLoadData();
        }

    }

    @Override
    public void onPageFinished(WebView view, String url) {

        // The fragment tagged "appstore/AppHomePage" is cast to this class. didLoadData is sent
        // only when its mBaseUrl equals url and url equals the WebView's original URL; in every
        // other case the mismatch is only logged.
        NStoreHomeWebViewFragment currentWebViewFragment = (NStoreHomeWebViewFragment) NStoreUIHelper.findFragment(getActivity().getSupportFragmentManager(), "appstore/AppHomePage");

        if (currentWebViewFragment != null) {
            String currentViewPagerUrl = currentWebViewFragment.mBaseUrl;
            if (TextUtils.equals(currentViewPagerUrl, url)) {
                if (TextUtils.equals(url, view.getOriginalUrl())) {
                    InappNds.sendNds(currentWebViewFragment, "onPageFinished, " + currentViewPagerUrl);
                    SPLogManager.getInstance().didLoadData(getActivity(), url);

                } else {
                    NLogger.i(TAG, "homeWebViewFragment in pageFinish, callBack's parameter url is differ webView.getOriginalUrl " + url + ", " + view.getOriginalUrl());
                }
            } else {
                NLogger.i(TAG, "homeWebViewFragment in pageFinish, currentViewPagerUrl is differ from preLoadurl " + currentViewPagerUrl + ", " + url);
            }
        } else {
            NLogger.i(TAG, "homeWebViewFragment in pageFinish, currentWebViewFragment is null");
        }

        // Runs on every finish, whether or not the URLs above matched.
        hideWebLoadingPage();
        requestFirstEvent(url);

        // 로딩 완료
        isFinishWebViewLoading = true;
        // Resets the one-shot flags so the next load is not treated as forced or SNB-driven.
        forceWebLoading = false;
        isSnbClick = false;

        // Once page 0 finishes, later loads are no longer counted as the first after creation.
        if(currentIndex == 0) {
            // 메인 뷰페이저 생성 플래그 초기화
            NLogger.i(TAG, "view pager preference is init");
            StorePreferenceManager.setBooleanValue("keyMainViewPageCreated", false);
        }
    }

    /**
     * For URLs ending in GNB.GAME's URL, scrolls down one pixel and back 10 ms later; the position
     * ends unchanged, but the page still receives scroll events.
     */
    private void requestFirstEvent(String url) {
        if (url != null && url.endsWith(GNB.GAME.getUrl())) {
            if (mWebView != null) {
                mWebView.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (mWebView != null) {
                                    mWebView.scrollBy(0, 1);
                                    mWebView.scrollBy(0, -1);
                                }
                            }
                        }, 10);
            }
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }

    public void postMainTabChange(int selectedViewId) {
            NLogger.i(TAG, "탭 이동 스킴 호출됨" + selectedViewId);
            NStoreActivity nStoreActivity = (NStoreActivity)getActivity();
            // The value passed on always equals the stored preference, falling back to
            // defaultSelectedTab when none is stored.
            int saved = StorePreferenceManager.getIntValue("key_default_tab_gnb", nStoreActivity.defaultSelectedTab);
            if (saved != nStoreActivity.defaultSelectedTab) {
                nStoreActivity.getAppHomeFagment().postMainTabChange(
                        StorePreferenceManager.getIntValue("key_default_tab_gnb", nStoreActivity.defaultSelectedTab));
            } else {
                nStoreActivity.getAppHomeFagment().postMainTabChange(nStoreActivity.defaultSelectedTab);
            }
    }

    /**
     * Loads the tab at index through refreshWebView and takes its LNB log tag; does nothing when
     * the list or the entry is missing.
     */
    private void setMoveLoadWebView(int index) {
        currentIndex = index;

        if (homeTablist != null) {
            HomeTab homeTab = homeTablist.get(index);
            if (homeTab != null) {
                refreshWebView(homeTab.getUrl());
                if(homeTab.getLnb() != null) {
                    setLogTag(homeTab.getLnb().getLogTag());
                }
            }
        }
    }

    public void setMySchemeWebToApp (boolean mySchemeWebToApp){
        this.isMySchemeWebToApp = mySchemeWebToApp;
    }

    @Override
    public void shareIt() {
        // Sends an ACTION_SEND chooser whose text is the "message" query parameter of sharedUrl;
        // with an empty sharedUrl nothing is sent. sharedUrl is reset afterwards, whether sending
        // succeeds or fails.
        final String SHARE_WEBTOAPP_TITLE = "앱 공유";
        final String SHARE_WEBTOAPP_KEY = "message";
        try {
            if (!sharedUrl.equals("")) {
                Uri uri = Uri.parse(sharedUrl);
                String parseUrl = uri.toString();
                parseUrl = parseUrl.replace("/inapp/", "/web/");
                parseUrl = URLDecoder.decode(parseUrl, "UTF-8");

                String webToappMsg = uri.getQueryParameter(SHARE_WEBTOAPP_KEY);

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, webToappMsg);
                getActivity().startActivity(Intent.createChooser(sendIntent, SHARE_WEBTOAPP_TITLE));
            }
            sharedUrl = "";
        } catch (Exception e) {
            sharedUrl = "";
            e.printStackTrace();
        }
    }

    @Override
    public void loadWebView(final String url) {
        // An empty URL runs the game center tab's onClick and reloads its URL at once, while other
        // URLs are posted to the WebView's queue. Both forms become HTTP_HOST plus the URL with
        // isMenu added; for example, "/apps?x=1" becomes HTTP_HOST + "/apps?x=1&isMenu=true".
        if (mWebView != null) {
            if (TextUtils.isEmpty(url)) {
                ParentToChildCommand mainFragment = (ParentToChildCommand) getFragmentManager().findFragmentByTag("appstore/AppHomePage");
                mainFragment.getGameCenterTab().onClick(currentIndex);

                // WebView 수동 갱신
                String menuGamecenterUrl = getUrlForLcsNotLoaing(mainFragment.getGameCenterTab().getUrl());
                String gamecenterUrl = WebViewUrlUtils.HTTP_HOST + menuGamecenterUrl;
                reFreshloadUrl(gamecenterUrl);
            } else {

                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // WebView 수동 갱신
                        String menuUrl = getUrlForLcsNotLoaing(url);
                        String adjustedUrl = WebViewUrlUtils.HTTP_HOST + menuUrl;
                        reFreshloadUrl(adjustedUrl);
                    }
                });

            }
        }
    }

    public boolean isFinishWebViewLoading() {
        return isFinishWebViewLoading;
    }

    /**
     * Resizes to screen width, then blanks the view (clearView failures are printed and ignored).
     * It clears back history before loading, so back navigation cannot return to the previous
     * tab's pages.
     */
    private void refreshWebView(String url) {
        if (mWebView != null) {
            adjustLayout();

            try {
                mWebView.clearView();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mWebView.clearHistory();
            loadWebView(url);
        }
    }

    /**
     * "a?b=1" becomes "a?b=1&isMenu=true", "a" becomes "a?isMenu=true", and an empty URL becomes
     * "?isMenu=true". resultUrl is never empty, so the joined value is always returned.
     */
    private String getUrlForLcsNotLoaing(String url) {
        String resultUrl = "";
        if(!TextUtils.isEmpty(url) && url.contains("?")) {
            resultUrl = url + "&" + INAPP_NOT_SEND_LCS_PARAM;
        }else{
            resultUrl = url + "?" + INAPP_NOT_SEND_LCS_PARAM;
        }

        if(!TextUtils.isEmpty(resultUrl)) {
            url = resultUrl;
        }
        return url;
    }

    /**
     * Sets both the root and the WebView to ScreenInfo's screen width and requests layout; does
     * nothing when layout or its params are missing.
     */
    public void adjustLayout() {

        if(layout != null && layout.getLayoutParams() != null) {
            layout.getLayoutParams().width = ScreenInfo.getWidth(layout.getContext());

            if (mWebView != null) {
                ViewGroup.LayoutParams mWebViewLayoutParams = mWebView.getLayoutParams();
                mWebViewLayoutParams.width = ScreenInfo.getWidth(layout.getContext());

                mWebView.requestLayout();
                mWebView.invalidate();
            }
            layout.requestLayout();
        }
    }
}
