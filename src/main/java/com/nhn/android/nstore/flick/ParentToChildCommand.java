/*
 * Commands a parent screen offers its child pages: reading and setting the selected home tab,
 * requesting main-tab changes and reaching the pager.
 */
package com.nhn.android.nstore.flick;

import android.support.v4.view.NStoreWebViewPager;

import com.nhn.android.nstore.main.homeUi.HomeTab;

public interface ParentToChildCommand {

    boolean checkHomeMenuAndMoveTab();

    void postMainTabChange(int index);

    void postMainTabChangeToHome();

    HomeTab getGameCenterTab();

    HomeTab getSelectedTab();
    
    void setSelectedTab(HomeTab selectTab);

    NStoreWebViewPager getPager();

}
