/*
 * Hosts the store's home screen: a top bar with two centers (game and app), second-level menu
 * buttons under each center, and third-level buttons under some of those, above a swipeable pager
 * of web-view pages. Each pager position maps to a HomeTab in homeList, and the inner adapter
 * builds one page per entry, so homeList's keys are the pager positions. Button taps and swipes
 * both end in onPageSelected, which updates currentIndex and selectedTab, sends click or page-view
 * statistics and stores the chosen center as the default for the next launch. onCreateView must
 * run before onActivityCreated, because the tabs, listeners and pager are all built from the
 * inflated layout.
 */
package com.nhn.android.nstore.main;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.NStoreWebViewPager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.download.DownloadFileUtils;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.bo.PkgStatus;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.flick.NStoreDataIndex;
import com.nhn.android.nstore.flick.NStoreHomeWebViewFragment;
import com.nhn.android.nstore.flick.NStoreUIHelper;
import com.nhn.android.nstore.flick.lib.MenuDrawer;
import com.nhn.android.nstore.flick.NaverFragmentStatePagerAdapter;
import com.nhn.android.nstore.flick.ParentToChildCommand;
import com.nhn.android.nstore.main.homeUi.GNB;
import com.nhn.android.nstore.main.homeUi.HomeTab;
import com.nhn.android.nstore.main.homeUi.LNB;
import com.nhn.android.nstore.main.homeUi.SNB;
import com.nhn.android.nstore.shared.StorePreferenceManager;
import com.nhn.android.nstore.stats.InappNds;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.nstore.stats.SPLogManager;

import java.util.ArrayList;
import java.util.List;

public class AppHomePage extends Fragment implements NStoreDataIndex, ParentToChildCommand,
        ViewPager.OnPageChangeListener {
    public static final String TAG = "appstore/AppHomePage";

    /**
     * Pager position last handled by onPageSelected or moveToMenuSelected; onPageSelected compares
     * it with the new position to tell the swipe direction.
     */
    public int currentIndex = 0;

    View appstoreHomeTopLayout = null;
    View gamecenterLNBLayout = null;
    View appcenterLNBLayout = null;

    View snbLayout = null;
    /**
     * Created in onCreateView; the adapter and page-change listener are attached to it in
     * onActivityCreated.
     */
    NStoreWebViewPager mPager = null;
    NStoreMainFragmentAdapter mAdapter = null;
    /**
     * Set by the find methods, by moveToMenuSelected and by postMainTabChange; it stays null until
     * one of them runs, and isGameSelected and isDifferentCenter read it without a null check.
     */
    private HomeTab selectedTab = null;

    /**
     * Tabs for the two center buttons themselves, used to show which center is selected; they are
     * not pager pages.
     */
    private HomeTab gamecenterTab = null;
    private HomeTab appcenterTab = null;

    private HomeTab gameRecommendTab = null;
    private HomeTab gamePopularTab = null;
    private HomeTab gameEventTab = null;
    private HomeTab gameCategoryTab = null;        
    private HomeTab gamePopularPopularTab = null;
    private HomeTab gamePopularNewTab = null;
    private HomeTab gamePopularBestSalesTab = null;
    private HomeTab gamePopularHotIssueTab = null;

    private HomeTab appRecommendTab = null;
    private HomeTab appPopularTab = null;
    private HomeTab appMustTab = null;
    private HomeTab appCategoryTab = null;
    private HomeTab appPopularPopularTab = null;
    private HomeTab appPopularNewTab = null;
    private HomeTab appPopularBestSalesTab = null;
    private HomeTab appPopularHotIssueTab = null;
    private HomeTab appMustMustTab = null;
    private HomeTab appMustThemeTab = null;

    /**
     * Container around the pager, exposed through getPagerRootLayout.
     */
    RelativeLayout pagerRootLayout = null;

    /**
     * Pager position to tab. The adapter's page count is its size, so each entry put here becomes
     * one page.
     */
    private SparseArrayCompat<HomeTab> homeList = new SparseArrayCompat<HomeTab>();
    /**
     * Holds both center tabs, the pages and the third-level variants, for callers that need to
     * walk through every tab, for example to reset their visual state.
     */
    private List<HomeTab> allTabList = new ArrayList<HomeTab>();

    private View.OnClickListener gnbOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Two buttons open the side menu; the two center buttons store the choice as the
            // default center, jump to that center's first page and redraw the center tab; the
            // search button opens search.
            switch (v.getId()) {
                case R.id.myButton:
                case R.id.appstoreMyButton:
                    NStoreActivity activity = (NStoreActivity) getActivity();
                    activity.mSlideMenuController.getMenuDrawer().toggleMenu();

                    NClicks.send("gnb.my");

                    break;
                case R.id.gamecenterButton:
                    // Saving the center here lets onActivityCreated reopen the same center on the
                    // next launch.
                    StorePreferenceManager.setIntValue("key_default_tab_gnb", R.id.gamecenterButton);
                    // Set before the pager moves so that onPageSelected treats the change as a
                    // button tap and does not also send a swipe statistic.
                    isGnbLnbClick = true;
                    click(GNB.GAME);
                    gamecenterTab.onClick(currentIndex);
                    NClicks.send(GNB.GAME.getNclicksId());
                    break;

                case R.id.appcenterButton:
                    StorePreferenceManager.setIntValue("key_default_tab_gnb", R.id.appcenterButton);
                    isGnbLnbClick = true;
                    click(GNB.APP);
                    appcenterTab.onClick(currentIndex);
                    NClicks.send(GNB.APP.getNclicksId());
                    break;

                // After launching search, control falls through to default, which does nothing
                // more.
                case R.id.searchButton:
                    NLogger.i(TAG, "검색버튼");
                    SearchActivityLauncher.startSearchActivity(getActivity());

                default:
                    break;
            }
        }
    };

    // GNB/LNB 버튼 클릭으로 페이지가 바뀔 때 true 가 되고, onPageSelected 에서 false 로 돌아간다.
    private boolean isGnbLnbClick = false;

    /**
     * LNB 클릭
     */
    private View.OnClickListener lnbOnClickListener = new View.OnClickListener() {
        // Maps the tapped view to its second-level menu entry and moves the pager to the page
        // holding that entry.
        @Override
        public void onClick(View v) {
            LNB lnb = LNB.find(v.getId());

            // For example, with the pager on the game popular page, a second tap on that same
            // button returns here, so neither the flag nor a click statistic is recorded for a
            // page change that does not happen.
            if (mPager != null && mPager.getCurrentItem() == findClickedLNB(lnb)) {
                /**
                 * 두번눌림 막기
                 */
                NLogger.i(TAG, "현재 보고 있는 tab이므로 return");
                return;
            }

            isGnbLnbClick = true;

            click(lnb);

            NClicks.send(lnb.getNclicksId());
        }
    };

    /* for snb click */
    private View.OnClickListener snbOnClickListener = new View.OnClickListener() {
        // Switches the current page between its third-level variants by reloading that page's web
        // view with the new URL instead of moving the pager.
        @Override
        public void onClick(View v) {
            SNB snb = SNB.find(v.getId());
            NStoreHomeWebViewFragment childview =
                    (NStoreHomeWebViewFragment) NStoreUIHelper.findFragment(getFragmentManager(), TAG);

            if (childview != null) {
                // The chosen variant is stored on the tab at the current pager position, so a
                // later reload of this page uses it.
                HomeTab tab = homeList.get(currentIndex);
                tab.setSNB(snb);
                // Marks the reload as coming from a third-level tap before loadWebView starts, so
                // the fragment can tell it apart from a normal page load.
                childview.setSnbClick(true);
                childview.loadWebView(snb.getUrl());

                // Passes the whole top layout so the variant can redraw the selected state of its
                // buttons.
                snb.onClick(appstoreHomeTopLayout);

                NClicks.send(snb.getNclicksId());
            }
        }
    };

    public List<HomeTab> getAllTabList() {
        return allTabList;
    }

    public SparseArrayCompat<HomeTab> getHomeList() {
        return homeList;
    }

    /**
     * Builds everything from a single inflated layout: the menu rows, the pager and its root, the
     * listeners, then the tabs. setOnclickListener and initButton both read appstoreHomeTopLayout,
     * so the inflate must come first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appstoreHomeTopLayout = inflater.inflate(R.layout.nstore_pager, container, false);
        
        gamecenterLNBLayout = appstoreHomeTopLayout.findViewById(R.id.gamecenterLNBLayout);
        appcenterLNBLayout = appstoreHomeTopLayout.findViewById(R.id.appcenterLNBLayout);
        
        snbLayout = appstoreHomeTopLayout.findViewById(R.id.snb);
        mPager = (NStoreWebViewPager) appstoreHomeTopLayout.findViewById(R.id.pager);
        pagerRootLayout = (RelativeLayout) appstoreHomeTopLayout.findViewById(R.id.pager_root);
        setOnclickListener();
        initButton();

        View appstoreMyButton = appstoreHomeTopLayout.findViewById(R.id.appstoreMyButton);
        appstoreMyButton.setOnClickListener(gnbOnClickListener);

        View searchButton = appstoreHomeTopLayout.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(gnbOnClickListener);

        View myButton = appstoreHomeTopLayout.findViewById(R.id.myButton);
        myButton.setOnClickListener(gnbOnClickListener);
                       
        // The side drawer accepts full-screen swipes only on the game recommend page once the
        // stored flag is true; on every other page drawer swipes are turned off.
        // moveToMenuSelected repeats this rule on each page change.
        if (currentIndex == INDEX_GAME_RECOMMEND && StorePreferenceManager.getBooleanValue("key_first_2guild_btn", false)) {
            ((NStoreActivity) getActivity()).mSlideMenuController.getMenuDrawer().setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
        } else {
            ((NStoreActivity) getActivity()).mSlideMenuController.getMenuDrawer().setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
        }

        return appstoreHomeTopLayout;
    }

    public RelativeLayout getPagerRootLayout() {
        return pagerRootLayout;
    }

    /**
     * Second half of setup: attaches the page listener before the adapter so the first page
     * selection is reported, then picks the opening page.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The flag is written before super.onActivityCreated.
        StorePreferenceManager.setBooleanValue("keyMainViewPageCreated", true);

        super.onActivityCreated(savedInstanceState);

        mPager.setOnPageChangeListener(this);

        // 이 시점에 fragment 생성
        mAdapter = new NStoreMainFragmentAdapter(getChildFragmentManager());
        // Setting the adapter is what creates the child page fragments, through
        // getChildFragmentManager.
        mPager.setAdapter(mAdapter);

        // The last saved center button id wins; the activity's own default is used only when
        // nothing has been saved yet.
        int viewId = StorePreferenceManager.getIntValue("key_default_tab_gnb", ((NStoreActivity) getActivity()).defaultSelectedTab);

        // A non-null mainType comes from setWebToAppMainScheme, which is called when the screen is
        // opened from outside the home; that request decides the page instead of the saved
        // default.
        if (mainType != null) {
            // 외부 연동으로 넘어 왔기 때문에
            checkHomeMenuAndMoveTab();
        } else {
            postMainTabChange(viewId);
        }
    }

    /**
     * Wires every center, second-level and third-level button in the layout to its listener; a
     * button left out here does nothing when tapped.
     */
    private void setOnclickListener() {
        appstoreHomeTopLayout.findViewById(R.id.gamecenterButton).setOnClickListener(gnbOnClickListener);
        appstoreHomeTopLayout.findViewById(R.id.appcenterButton).setOnClickListener(gnbOnClickListener);
        appstoreHomeTopLayout.findViewById(R.id.game_recommendButton).setOnClickListener(lnbOnClickListener);
        appstoreHomeTopLayout.findViewById(R.id.game_popularButton).setOnClickListener(lnbOnClickListener);
        appstoreHomeTopLayout.findViewById(R.id.game_categoryButton).setOnClickListener(lnbOnClickListener);
        appstoreHomeTopLayout.findViewById(R.id.game_eventButton).setOnClickListener(lnbOnClickListener);
        appstoreHomeTopLayout.findViewById(R.id.app_recommendButton).setOnClickListener(lnbOnClickListener);
        appstoreHomeTopLayout.findViewById(R.id.app_popularButton).setOnClickListener(lnbOnClickListener);
        appstoreHomeTopLayout.findViewById(R.id.app_mustButton).setOnClickListener(lnbOnClickListener);
        appstoreHomeTopLayout.findViewById(R.id.app_categoryButton).setOnClickListener(lnbOnClickListener);

        /* snb click */
        appstoreHomeTopLayout.findViewById(R.id.game_popular_popularButton).setOnClickListener(snbOnClickListener);
        appstoreHomeTopLayout.findViewById(R.id.game_popular_newButton).setOnClickListener(snbOnClickListener);
        appstoreHomeTopLayout.findViewById(R.id.game_popular_bestSalesButton).setOnClickListener(snbOnClickListener);
        appstoreHomeTopLayout.findViewById(R.id.game_popular_hotIssueButton).setOnClickListener(snbOnClickListener);

        appstoreHomeTopLayout.findViewById(R.id.app_popular_popularButton).setOnClickListener(snbOnClickListener);
        appstoreHomeTopLayout.findViewById(R.id.app_popular_newButton).setOnClickListener(snbOnClickListener);
        appstoreHomeTopLayout.findViewById(R.id.app_popular_bestSalesButton).setOnClickListener(snbOnClickListener);
        appstoreHomeTopLayout.findViewById(R.id.app_popular_hotIssueButton).setOnClickListener(snbOnClickListener);

        appstoreHomeTopLayout.findViewById(R.id.app_must_mustButton).setOnClickListener(snbOnClickListener);
        appstoreHomeTopLayout.findViewById(R.id.app_must_themeButton).setOnClickListener(snbOnClickListener);
    }

    /**
     * Creates every tab against the inflated layout and registers the eight pager pages. Two page
     * tabs, gamePopularTab and appPopularTab, start on their first third-level variant, and
     * appMustTab starts on the must variant.
     */
    public void initButton() {
        gamecenterTab = new HomeTab(appstoreHomeTopLayout, GNB.GAME, LNB.GAME_RECOMMEND);
        appcenterTab = new HomeTab(appstoreHomeTopLayout, GNB.APP, LNB.APP_RECOMMEND);

        // The tabs with a third-level entry share their page's center and second-level entry; they
        // stand for the variant buttons, not extra pages.
        gameRecommendTab = new HomeTab(appstoreHomeTopLayout, GNB.GAME, LNB.GAME_RECOMMEND);
        gamePopularTab = new HomeTab(appstoreHomeTopLayout, GNB.GAME, LNB.GAME_POPULAR, SNB.GAME_POPULAR_POPULAR);
        gamePopularPopularTab = new HomeTab(appstoreHomeTopLayout, GNB.GAME, LNB.GAME_POPULAR, SNB.GAME_POPULAR_POPULAR);
        gamePopularNewTab = new HomeTab(appstoreHomeTopLayout, GNB.GAME, LNB.GAME_POPULAR, SNB.GAME_POPULAR_NEW);
        gamePopularBestSalesTab = new HomeTab(appstoreHomeTopLayout, GNB.GAME, LNB.GAME_POPULAR,
                SNB.GAME_POPULAR_BESTSALES);
        gamePopularHotIssueTab = new HomeTab(appstoreHomeTopLayout, GNB.GAME, LNB.GAME_POPULAR,
                SNB.GAME_POPULAR_HOTISSUE);
        gameEventTab = new HomeTab(appstoreHomeTopLayout, GNB.GAME, LNB.GAME_EVENT);
        gameCategoryTab = new HomeTab(appstoreHomeTopLayout, GNB.GAME, LNB.GAME_CATEGORY);

        appcenterTab = new HomeTab(appstoreHomeTopLayout, GNB.APP, LNB.APP_RECOMMEND);
        appRecommendTab = new HomeTab(appstoreHomeTopLayout, GNB.APP, LNB.APP_RECOMMEND);
        appPopularTab = new HomeTab(appstoreHomeTopLayout, GNB.APP, LNB.APP_POPULAR, SNB.APP_POPULAR_POPULAR);
        appPopularPopularTab = new HomeTab(appstoreHomeTopLayout, GNB.APP, LNB.APP_POPULAR, SNB.APP_POPULAR_POPULAR);
        appPopularNewTab = new HomeTab(appstoreHomeTopLayout, GNB.APP, LNB.APP_POPULAR, SNB.APP_POPULAR_NEW);
        appPopularBestSalesTab = new HomeTab(appstoreHomeTopLayout, GNB.APP, LNB.APP_POPULAR, SNB.APP_POPULAR_BESTSALES);
        appPopularHotIssueTab = new HomeTab(appstoreHomeTopLayout, GNB.APP, LNB.APP_POPULAR, SNB.APP_POPULAR_HOTISSUE);
        appMustTab = new HomeTab(appstoreHomeTopLayout, GNB.APP, LNB.APP_MUST, SNB.APP_MUST_MUST);
        appMustMustTab = new HomeTab(appstoreHomeTopLayout, GNB.APP, LNB.APP_MUST, SNB.APP_MUST_MUST);
        appMustThemeTab = new HomeTab(appstoreHomeTopLayout, GNB.APP, LNB.APP_MUST, SNB.APP_MUST_THEME);
        appCategoryTab = new HomeTab(appstoreHomeTopLayout, GNB.APP, LNB.APP_CATEGORY);

        // 페이저 위치별 탭 (0~3: 게임센터, 4~7: 앱센터)
        homeList.put(INDEX_GAME_RECOMMEND, gameRecommendTab);
        homeList.put(INDEX_GAME_POPULAR, gamePopularTab);
        homeList.put(INDEX_GAME_EVENT, gameEventTab);
        homeList.put(INDEX_GAME_CATEGORY, gameCategoryTab);
        homeList.put(INDEX_APP_RECOMMEND, appRecommendTab);
        homeList.put(INDEX_APP_POPULAR, appPopularTab);
        homeList.put(INDEX_APP_MUST, appMustTab);
        homeList.put(INDEX_APP_CATEGORY, appCategoryTab);

        // Called last, so the list holds the objects just created rather than nulls.
        makeAllTablList();
    }

    private void makeAllTablList() {
        allTabList.add(gamecenterTab);
        allTabList.add(appcenterTab);
        allTabList.add(gameRecommendTab);
        allTabList.add(gameEventTab);
        allTabList.add(gameCategoryTab);
        allTabList.add(gamePopularPopularTab);
        allTabList.add(gamePopularNewTab);
        allTabList.add(gamePopularBestSalesTab);
        allTabList.add(gamePopularHotIssueTab);
        allTabList.add(appRecommendTab);
        allTabList.add(appPopularTab);
        allTabList.add(appMustTab);
        allTabList.add(appCategoryTab);
        allTabList.add(appPopularPopularTab);
        allTabList.add(appPopularNewTab);
        allTabList.add(appPopularBestSalesTab);
        allTabList.add(appPopularHotIssueTab);
        allTabList.add(appMustMustTab);
        allTabList.add(appMustThemeTab);
    }

    /**
     * Jumps to the first page of the given center. findClickedGNB also sets selectedTab to the
     * first page tab of that center as a side effect.
     */
    private void click(GNB gnb) {
        HomeTab clickedTab = findClickedGNB(gnb);

        initSNB();
        
        if (clickedTab.getGnb() == GNB.GAME) {
            NStoreUIHelper.setCurrentItem(TAG, mPager, INDEX_GAME_RECOMMEND);
        } else if (clickedTab.getGnb() == GNB.APP) {
            NStoreUIHelper.setCurrentItem(TAG, mPager, INDEX_APP_RECOMMEND);
        }
    }

    @SuppressWarnings("unused")
    private void setLogTag(GNB gnb) {
        HomeTab clickedTab = findClickedGNB(gnb);

        NStoreHomeWebViewFragment childView =
                (NStoreHomeWebViewFragment) NStoreUIHelper.findFragment(getFragmentManager(), TAG);

        if (childView != null && clickedTab != null) {
            if (clickedTab.getGnb() == GNB.GAME) {
                childView.setLogTag(LNB.GAME_RECOMMEND.getLogTag());
            } else if (clickedTab.getGnb() == GNB.APP) {
                childView.setLogTag(LNB.APP_RECOMMEND.getLogTag());
            }
        }
    }

    /**
     * Moves the pager to the page whose second-level entry matches; an entry matching no page
     * yields position 0.
     */
    public void click(LNB lnb) {
        int searchIndex = findClickedLNB(lnb);

        initSNB();

        NStoreUIHelper.setCurrentItem(TAG, mPager, searchIndex);
    }

    /**
     * Same as click(LNB) but matches on the third-level entry, stopping at the first tab that has
     * it.
     */
    public void click(SNB snb) {
        int searchIndex = findClickedSNB(snb);

        NStoreUIHelper.setCurrentItem(TAG, mPager, searchIndex);

    }

    /**
     * Returns the first page tab of the given center and records it in selectedTab, or null when
     * no page matches.
     */
    public HomeTab findClickedGNB(GNB gnb) {
        SparseArrayCompat<HomeTab> currentTabList =  homeList;
        int size = currentTabList.size();
        HomeTab currentHomeTab = null;

        // The loop treats each position from 0 to size - 1 as a key, which lines up with homeList
        // only while its keys run contiguously from 0.
        for (int i = 0; i < size; i++) {
            if (currentTabList.get(i).getGnb() == gnb) {
                selectedTab = currentTabList.get(i);
                currentHomeTab = currentTabList.get(i);
                break;
            }
        }

        return currentHomeTab;
    }

    /**
     * Returns the pager position of the page whose second-level entry matches. The loop does not
     * break, so when several pages share an entry, the last one wins. The result is 0 when nothing
     * matches.
     */
    public int findClickedLNB(LNB lnb) {
        SparseArrayCompat<HomeTab> currentTabList =  homeList;
        int size = currentTabList.size();
        int currentIndex = 0;

        for (int i = 0; i < size; i++) {
            if (currentTabList.get(i).getLnb() == lnb) {
                selectedTab = currentTabList.get(i);
                currentIndex = currentTabList.indexOfValue(currentTabList.get(i));
            }
        }
        // The local currentIndex shadows the field; the field is not changed here.
        return currentIndex;
    }

    private void initSNB() {
    }

    /**
     * Reloads the page already built at the given position with its tab's current URL; nothing
     * happens if the pager has not created that page yet.
     */
    private void snbWebViewRefreshLoading(int lnbIndex) {

        NStoreHomeWebViewFragment fragment = (NStoreHomeWebViewFragment) NStoreUIHelper.getExsitFragment(mPager, lnbIndex);

        if (fragment != null) {
            NLogger.i(TAG, "snb loading= " + fragment.mBaseUrl + ", " + fragment.mLogTag + ", " + fragment.getId());
            fragment.loadWebView(homeList.get(lnbIndex).getUrl());
        }

    }

    /**
     * Like findClickedLNB but matches on the third-level entry and keeps the first match; it
     * returns 0 when nothing matches.
     */
    public int findClickedSNB(SNB snb) {
        SparseArrayCompat<HomeTab> currentTabList =  homeList;
        int size = currentTabList.size();
        int currentIndex = 0;

        for (int i = 0; i < size; i++) {
            if (currentTabList.get(i).getSnb() == snb) {
                selectedTab = currentTabList.get(i);
                currentIndex = currentTabList.indexOfValue(currentTabList.get(i));
                break;
            }
        }
        return currentIndex;
    }

    /**
     * Main 다운로드 업데이트 숫자 적용
     * 
     * @param nCount 업데이트 숫자
     */
    public void setUpdateCount(int nCount) {
        // Hides the badge at zero or below. For example, 0 hides it, 150 shows "99+", and 7 shows
        // "7".
        if (nCount <= 0) {
            appstoreHomeTopLayout.findViewById(R.id.updateNumLayout).setVisibility(View.GONE);
            return;
        }

        if (nCount > 99) {
            appstoreHomeTopLayout.findViewById(R.id.updateNumLayout).setVisibility(View.VISIBLE);
            ((TextView) appstoreHomeTopLayout.findViewById(R.id.updateNum)).setText("99+");
            return;
        }

        appstoreHomeTopLayout.findViewById(R.id.updateNumLayout).setVisibility(View.VISIBLE);
        TextView updateNum = ((TextView) appstoreHomeTopLayout.findViewById(R.id.updateNum));

        updateNum.setText(String.valueOf(nCount));
    }

    /**
     * External start request set before onActivityCreated; it is compared against "app", "game",
     * "game_recommend" and "app_recommend", and onDestroy clears it.
     */
    private String mainType;

    public void setWebToAppMainScheme(String mainType) {
        this.mainType = mainType;
    }

    @Override
    public NStoreWebViewPager getPager() {
        return mPager;
    }

    /**
     * 하단 메뉴
     */
    @Override
    public HomeTab getSelectedTab() {
        return selectedTab;
    }

    @Override
    public HomeTab getGameCenterTab() {
        return gamecenterTab;
    }

    /**
     * Opens a center from a button view id. -1 and ids that GNB.find does not know both open the
     * app center, and only the unknown-id branch also sets selectedTab to the app center tab.
     */
    @Override
    public void postMainTabChange(int viewId) {
        // In each branch the pager move comes first, and the center tab is then redrawn with that
        // center's first page as its selected page.
        if (viewId == -1) {
            click(GNB.APP);
            appcenterTab.onClick(INDEX_APP_RECOMMEND);
            return;
        }

        GNB gnb = GNB.find(viewId);
        if (gnb != null) {
            if (gnb == GNB.GAME) {
                click(GNB.GAME);
                gamecenterTab.onClick(INDEX_GAME_RECOMMEND);
            } else if (gnb == GNB.APP) {
                click(GNB.APP);
                appcenterTab.onClick(INDEX_APP_RECOMMEND);
            }
        } else {
            click(GNB.APP);
            appcenterTab.onClick(INDEX_APP_RECOMMEND);
            selectedTab = appcenterTab;
        }

    }

    @Override
    public void postMainTabChangeToHome() {
        // Before any tab has been chosen, falls back to the game center; otherwise reopens the
        // first page of the center already in use.
        if (selectedTab == null) {
            postMainTabChange(GNB.GAME.getViewId());
        } else {
            GNB currentGNB = selectedTab.getGnb();
            postMainTabChange(currentGNB.getViewId());
        }
    }

    /**
     * Handles an external start request by moving the pager. For game_recommend and app_recommend,
     * when the pager is already on that page, it instead saves that center as the default and
     * reopens it through postMainTabChange, so its selected state is redrawn. It always returns
     * false.
     */
    @Override
    public boolean checkHomeMenuAndMoveTab() {
        String mainType = this.mainType;

        // "app" makes no move here.
        if (mainType.equals("app")) {
            // nothing
        } else if (mainType.equals("game")) {
            // 홈 > 게임 이동
            NStoreUIHelper.setCurrentItem(TAG, mPager, 2);

        } else if (mainType.equals("game_recommend")) {
            // 홈 > 게임 추천 이동

            if (mPager.getCurrentItem() != INDEX_GAME_RECOMMEND) {
                NStoreUIHelper.setCurrentItem(TAG, mPager, INDEX_GAME_RECOMMEND);
            } else {
                // The value read back on the next line is the one just written, so the call opens
                // the game center.
                StorePreferenceManager.setIntValue("key_default_tab_gnb", R.id.gamecenterButton);
                postMainTabChange(StorePreferenceManager.getIntValue("key_default_tab_gnb", R.id.gamecenterButton));
            }

        } else if (mainType.equals("app_recommend")) {
            // 홈 > 앱 추천 이동

            if (mPager.getCurrentItem() != INDEX_APP_RECOMMEND) {
                NStoreUIHelper.setCurrentItem(TAG, mPager, INDEX_APP_RECOMMEND);
            } else {
                StorePreferenceManager.setIntValue("key_default_tab_gnb", R.id.appcenterButton);
                postMainTabChange(StorePreferenceManager.getIntValue("key_default_tab_gnb", R.id.appcenterButton));
            }

        }
        return false;
    }

    /**
     * Switches center only when needed: with no tab chosen yet it always switches, and otherwise
     * only when the requested center differs from the current one.
     */
    public void postMainTabChangeWhenDiffGNB(int newTabViewId) {
        if (selectedTab == null) {
            postMainTabChange(newTabViewId);
        } else {
            GNB gnb = GNB.find(newTabViewId);
            if (isDifferentCenter(gnb)) {
                postMainTabChange(newTabViewId);
            }
        }
    }

    /**
     * Assumes selectedTab is already set; postMainTabChangeWhenDiffGNB checks that before calling.
     */
    private boolean isDifferentCenter(GNB gnb) {
        GNB selectedGNB = selectedTab.getGnb();
        return selectedGNB != gnb;
    }

    public boolean isGameSelected() {
        GNB selectedGNB = selectedTab.getGnb();
        return selectedGNB == GNB.GAME;
    }

    /**
     * True only on either center button tab or either center's recommend page, compared by object
     * identity.
     */
    public boolean isHomeSelected() {
        return selectedTab == gamecenterTab || selectedTab == gameRecommendTab || selectedTab == appcenterTab
                || selectedTab == appRecommendTab;
    }

    public View getAppstoreHomeTopLayout() {
        return appstoreHomeTopLayout;
    }

    /**
     * Saves the center of the last selected tab as the default for the next onActivityCreated;
     * with no selected tab the stored value is left as it was.
     */
    @Override
    public void onDestroy() {
        // 게임, 앱 홈 구분에 따라 기본 탭 저장
        if (this.selectedTab != null && this.selectedTab.getGnb() == GNB.GAME) {
            StorePreferenceManager.setIntValue("key_default_tab_gnb", R.id.gamecenterButton);

        } else if (this.selectedTab != null && this.selectedTab.getGnb() == GNB.APP) {
            StorePreferenceManager.setIntValue("key_default_tab_gnb", R.id.appcenterButton);
        }

        mainType = null;
        // After this the adapter reports zero pages, since getCount reads the size of homeList.
        homeList.clear();
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Called for every page change, whether from a swipe or from a button. It sends statistics,
     * updates the selected tab and the stored default center, logs the page view and refreshes the
     * download manager icon.
     */
    @Override
    public void onPageSelected(int position) {
        boolean isRight;

        // For example, moving from position 3 to position 1 gives isRight false; moving to the
        // same or a higher position counts as rightward.
        if (position < currentIndex)
            isRight = false;
        else
            isRight = true;

        /* Clicks Tag set */
        if (isGnbLnbClick == false) {
            // Only swipes send the flick statistic, and it is sent against the page being left, so
            // this must read homeList before currentIndex is overwritten below.
            HomeTab prevTab = homeList.get(currentIndex);
            NStoreUIHelper.sendFlickNClicks(isRight, prevTab);

        } else {
            // The button flag covers only one page change and is cleared here.
            isGnbLnbClick = false;
        }

        currentIndex = position;

        // moveToMenuSelected also writes currentIndex, so the assignment above and this call
        // agree.
        moveToMenuSelected(currentIndex);

        // The page fragment is found through the parent fragment manager under this class's TAG,
        // not by pager position.
        NStoreHomeWebViewFragment currentWebViewFragment =
                (NStoreHomeWebViewFragment) NStoreUIHelper.findFragment(getFragmentManager(), TAG);

        if (currentWebViewFragment != null) {
            String url =
                    (currentWebViewFragment.mWebView != null) ? currentWebViewFragment.mWebView.getUrl() : null;
            String logTag = currentWebViewFragment.mLogTag;

            NLogger.i(TAG, "onPageSelected " + logTag);

            // Three cases: a page already loaded and not being force-reloaded has its page view
            // logged now, with a completion call 50 ms later; a forced reload logs nothing; a page
            // still loading only gets the start of its page view logged.
            if (currentWebViewFragment.isFinishWebViewLoading()
                    && !currentWebViewFragment.isForceWebLoading()) {
                InappNds.sendNds(currentWebViewFragment, "already finish loading =" + url);
                // The delayed completion passes getActivity(), so the immediate logging is skipped
                // when the fragment is no longer attached.
                if (getActivity() != null) {
                    SPLogManager.getInstance().setCurPage(logTag, true, url);
                    SPLogManager.getInstance().willLoadData();

                    // The URL is copied into a final local so the delayed Runnable can use it.
                    final String s = url;

                    new Handler().postDelayed(new Runnable() {
                        @SuppressWarnings("synthetic-access")
                        @Override
                        public void run() {
                            NLogger.i(TAG, "send preloading splog");
                            SPLogManager.getInstance().didLoadData(getActivity(), s);
                        }
                    }, 50);
                }
            } else if (currentWebViewFragment.isFinishWebViewLoading()
                    && currentWebViewFragment.isForceWebLoading()) {
                NLogger.i(TAG, "force webloading, not send " + currentWebViewFragment.mBaseUrl);
            }else if (currentWebViewFragment.isFinishWebViewLoading() == false) {
                NLogger.i(TAG, "not finish loading, start splog call, currentUrl = " + url);
                SPLogManager.getInstance().setCurPage(logTag, true, url);
                SPLogManager.getInstance().willLoadData();
            }

        } else {
            NLogger.i(TAG, "currentWebViewFragment is null");
        }

        // The download manager icon depends on the new position, so it is refreshed after every
        // page change.
        setDownloadManagerButtonVisible();
    }

    /**
     * 현재 인덱스에 맞춰 선택된 탭 정보를 셋팅한다.
     * 
     * @param currentIndex 페이저 위치
     */
    public void moveToMenuSelected(int currentIndex) {

        // Works out the selected tab for a pager position and saves its center as the default. App
        // pages occupy positions 4 to 7, and their position within the app center is the pager
        // position minus 4; for example, position 6 becomes 2.
        this.currentIndex = currentIndex;

        // Same drawer swipe rule as in onCreateView, applied again for the new page.
        if (currentIndex == INDEX_GAME_RECOMMEND && StorePreferenceManager.getBooleanValue("key_first_2guild_btn", false)) {
            ((NStoreActivity) getActivity()).mSlideMenuController.getMenuDrawer().setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
        } else {
            ((NStoreActivity) getActivity()).mSlideMenuController.getMenuDrawer().setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
        }

        // This local selectedTab shadows the field; the field changes only through setSelectedTab.
        SparseArrayCompat<HomeTab> currentTabList =  homeList;

        HomeTab selectedTab = null;

        if (currentTabList != null) {
            try {
                selectedTab = currentTabList.get(currentIndex);
                // 비교 위함이며, 선택된 것에 대한 색 적용하지 않는다.
                setSelectedTab(selectedTab);

            } catch (Exception e) {
                e.printStackTrace();
            }

            /**
             * tab 선택이 null이 나와도 throw null point 에러 exception 방생하지 않도록
             */
            if (selectedTab == null) {
                // Positions without a tab stop here, so no tab is redrawn and no default center is
                // saved.
                return;
            }

            // Positions 4 to 7 are app center pages, and all others are treated as game center
            // pages.
            if (currentIndex >= 4 && currentIndex <= 7) {
                LNB lnb = selectedTab.getLnb();
                if (lnb != null) {

                    // Looks up the page at the same slot in the other center. The tab is redrawn
                    // only when that page exists, but the app center is saved as the default in
                    // either case.
                    HomeTab tab = homeList.get(currentIndex - 4);
                    if (tab != null) {
                        selectedTab.onClick();
                    }

                    StorePreferenceManager.setIntValue("key_default_tab_gnb", R.id.appcenterButton);

                } else {
                    SNB snb = selectedTab.getSnb();

                    if (snb != null) {
                        // A tab without a second-level entry is redrawn through its third-level
                        // entry, and is passed its position within the app center.
                        selectedTab.onClick(currentIndex - 4);
                        StorePreferenceManager.setIntValue("key_default_tab_gnb", R.id.appcenterButton);
                    }
                }
            } else {
                // Mirror of the app branch for game pages, using the pager position directly since
                // game pages start at 0.
                LNB lnb = selectedTab.getLnb();
                if (lnb != null) {
                    // lnb 선택으로 요청

                    HomeTab tab = homeList.get(currentIndex);
                    if (tab != null) {
                        selectedTab.onClick();
                    }

                    StorePreferenceManager.setIntValue("key_default_tab_gnb", R.id.gamecenterButton);

                } else {
                    SNB snb = selectedTab.getSnb();

                    if (snb != null) {
                        selectedTab.onClick(currentIndex);
                        StorePreferenceManager.setIntValue("key_default_tab_gnb", R.id.gamecenterButton);
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void setSelectedTab(HomeTab selectedTab) {
        this.selectedTab = selectedTab;
    }

    /**
     * The download manager icon is requested only on the two recommend pages; the private overload
     * then applies its further conditions.
     */
    public void setDownloadManagerButtonVisible() {
        if (isHomeTab()) {
            setDownloadManagerButtonVisible(View.VISIBLE);
        } else {
            setDownloadManagerButtonVisible(View.GONE);
        }
    }

    /**
     * 게임센터/앱센터 홈 탭인 경우에만 다운로드 매니저 아이콘 보여 준다.
     * 
     * @return flag
     */
    private boolean isHomeTab() {
        return currentIndex == INDEX_GAME_RECOMMEND || currentIndex == INDEX_APP_RECOMMEND;
    }
    
    /**
     * 게임센터 탭 여부 확인
     * @return flag
     */
    public boolean isGameCenter() {
        // Returns true when the current position is one of the positions listed in
        // GAME_CENTER_INDEX.
        for(int index : GAME_CENTER_INDEX) {
            if(currentIndex == index) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks run in a fixed order, and each failed check hides the icon or leaves it unchanged: no
     * attached activity, no icon, signed out, not requested, or no entries to show. Only when all
     * checks pass is the icon shown.
     */
    private void setDownloadManagerButtonVisible(int value) {
        // Returns without touching the icon here, because it belongs to the activity.
        if (getActivity() == null) {
            return;
        }

        ImageView downloadManagerButton =
                ((NStoreActivity) getActivity()).getDownloadManagerListButton();

        if (downloadManagerButton == null) {
            return;
        }

        if (!LoginManager.getInstance().isLoggedIn()) {
            downloadManagerButton.setVisibility(View.GONE);
            return;
        }

        if (value != View.VISIBLE) {
            downloadManagerButton.setVisibility(View.GONE);
            return;
        }

        // 표시할 다운로드 목록이 있을 때만 다운로드 매니저 아이콘을 화면에 표시해 준다.
        int cnt = getDownloadManagerListCount();
        // The count excludes entries whose files have disappeared, so a list made up only of those
        // hides the icon.
        if (cnt <= 0) {
            downloadManagerButton.setVisibility(View.GONE);
            return;
        }
        downloadManagerButton.setVisibility(View.VISIBLE);
    }

    /**
     * 설치관리 리스트 카운트를 구해온다.
     * 
     * @return count
     */
    private int getDownloadManagerListCount() {
        // Counts download list rows, minus rows whose status says a file should exist while the
        // file is missing. For example, with three rows, one of which is marked as downloaded but
        // has no file, the result is 2.
        Cursor c = NStoreBaseDataConnector.getDownloadingListForDownloadManager();

        // An empty or null cursor returns 0 and closes the cursor if there is one; the cursor is
        // closed on every path.
        if (c == null || c.getCount() <= 0) {
            if (c != null) {
                c.close();
            }
            return 0;
        }
        int cnt = c.getCount();
        // Walks every row, starting before the first row, and subtracts one for each row whose
        // file is missing.
        while (c.moveToNext()) {

            int colProductId = c.getColumnIndex("originalProductId");
            int colStatus = c.getColumnIndex("installStatus");

            String productId = c.getString(colProductId);
            int status = c.getInt(colStatus);

            if (PkgStatus.isPkgStatusFileExist(status) && !DownloadFileUtils.isExist(productId)) {
                // 파일이 있어야 하는 상태인데, 파일이 없어진건 무시한다.
                cnt--;
            }
        }
        c.close();
        return cnt;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sign-in state or the download list may have changed while the screen was hidden, so
        // the icon is checked again here.
        setDownloadManagerButtonVisible();
    }

    /**
     * Supplies the pager's pages, one for each entry in the outer homeList, and builds each page
     * from its position and that list.
     */
    public class NStoreMainFragmentAdapter extends NaverFragmentStatePagerAdapter {

        @SuppressWarnings("synthetic-access")
        public NStoreMainFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            @SuppressWarnings("synthetic-access")
            Fragment fragment = NStoreUIHelper.newInstance(position, AppHomePage.this.homeList);
            return fragment;
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public int getCount() {
            // Reads the live size of homeList, so the page count falls to 0 after onDestroy clears
            // it.
            return AppHomePage.this.homeList.size();
        }
    }
}
