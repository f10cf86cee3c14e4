/*
 * Builds and drives a left slide-out menu. combineLayout wraps mMainLayout in an overlay
 * MenuDrawer and fills the menu with six stacked section views inside one ScrollView. The
 * NStoreActivity in mActivity is handed to each section as its mediator. It must be assigned,
 * together with mMainLayout through setMainLayout, before combineLayout runs. The controller
 * listens for the drawer's open and close callbacks. Opening scrolls to the top, refreshes the
 * sections after the current callback and pushes the notice count. Closing removes the login
 * listeners held by the personal and application sections.
 */
package com.nhn.android.nstore.main;

import android.os.Handler;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.nhn.android.appstore.R;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.flick.lib.MenuDrawer;
import com.nhn.android.nstore.flick.lib.Position;
import com.nhn.android.nstore.main.view.mypage.SlideEventPopupView;
import com.nhn.android.nstore.main.view.mypage.SlideMyAppicationView;
import com.nhn.android.nstore.main.view.mypage.SlideNaverAppCenterView;
import com.nhn.android.nstore.main.view.mypage.SlidePersonalView;
import com.nhn.android.nstore.main.view.mypage.SlideProfileView;
import com.nhn.android.nstore.main.view.mypage.SlideSmartPhoneCareView;
import com.nhn.android.nstore.stats.NClicks;

/**
 * 슬라이드 메뉴 컨트롤러
 */
public class HomeSlideMenuController implements com.nhn.android.nstore.flick.lib.MenuDrawer.OnMenuOpenCloseChangeListener {
	
	/** 전체 Layout */
	public RelativeLayout mMainLayout = null;	
	/** 슬라이드 메뉴 */
	public MenuDrawer menuDrawer = null;
	/** 액티비티 */
	NStoreActivity mActivity = null;
	/** activity 의 main View 인지 체크 */
	public boolean isPageView = true;
	/** slide menu open 상태 체크 */
	public boolean isOpen = false;

	
	
	/** 스크롤 뷰 */
	private ScrollView mRootScrollView = null;
	/** 프로파일 뷰 */
	private SlideProfileView mProfileView  = null;
	/** personal 뷰 */
	private SlidePersonalView mPersonalView  = null;
	/** 내 응용프로그램 뷰 */
	private SlideMyAppicationView myAppicationView  = null;
	/** 이벤트 팝업 뷰 */
	private SlideEventPopupView mEventPopupView  = null;
	/** 네이버 앱 센터 뷰 */
	private SlideNaverAppCenterView mNaverAppCenterView  = null;
	/** 스마트 케어 뷰 */
	private SlideSmartPhoneCareView mPhoneCareView  = null;

	
	public HomeSlideMenuController() {
	}
	
	/**
	 * Expects mActivity and mMainLayout to be assigned; the section getters below return null
	 * until this has run.
	 */
	public void combineLayout(){
		// menu draw 생성
        menuDrawer = MenuDrawer.attach(mActivity, MenuDrawer.Type.OVERLAY, Position.LEFT, MenuDrawer.MENU_DRAG_CONTENT);
        menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
        menuDrawer.setOnMenuOpenCloseChangeListener(this);
		
		
		// 전체 scrollview
        mRootScrollView = new ScrollView(mActivity);
		mRootScrollView.setVerticalScrollBarEnabled(true);
		mRootScrollView.setHorizontalScrollBarEnabled(false);
		// 전체 linearLayout
		LinearLayout menuLayout = new LinearLayout(mActivity);
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		menuLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// 프로파일과 의 분리를 위한 linearLayout
		LinearLayout subScroll = new LinearLayout(mActivity);
		subScroll.setOrientation(LinearLayout.VERTICAL);
		subScroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// 로그인 정보를 보여줄 프로파일 뷰
		mProfileView = (SlideProfileView) mActivity.getLayoutInflater().inflate(R.layout.nstore_profile_view, subScroll, false);
		subScroll.addView(mProfileView);
		mProfileView.setMediator(mActivity);
		menuDrawer.setOnMenuLayerEventListener(mProfileView);
		
		// 로그인 정보를 보여줄 뷰
		mPersonalView = (SlidePersonalView) mActivity.getLayoutInflater().inflate(R.layout.nstore_personal_view, subScroll, false);
		subScroll.addView(mPersonalView);
		mPersonalView.setMediator(mActivity);
		menuDrawer.setOnMenuLayerEventListener(mPersonalView);
		
		// 내 응용프로그램 뷰
		myAppicationView = (SlideMyAppicationView) mActivity.getLayoutInflater().inflate(R.layout.nstore_my_application_view, subScroll, false);
		subScroll.addView(myAppicationView);
		myAppicationView.setMediator(mActivity);
		menuDrawer.setOnMenuLayerEventListener(myAppicationView);
		
		// 이벤트 팝업 뷰
		mEventPopupView = (SlideEventPopupView) mActivity.getLayoutInflater().inflate(R.layout.nstore_my_event, subScroll, false);
		subScroll.addView(mEventPopupView);
		mEventPopupView.setMediator(mActivity);
		menuDrawer.setOnMenuLayerEventListener(mEventPopupView);
		
		// 네이버 앱 센터 만의 뷰
		mNaverAppCenterView = (SlideNaverAppCenterView) mActivity.getLayoutInflater().inflate(R.layout.nstore_my_naver_appcenter_view, subScroll, false);
		subScroll.addView(mNaverAppCenterView);
		mNaverAppCenterView.setMediator(mActivity);
		menuDrawer.setOnMenuLayerEventListener(mNaverAppCenterView);
		
		// 스마트 케어 뷰
		mPhoneCareView = (SlideSmartPhoneCareView) mActivity.getLayoutInflater().inflate(R.layout.nstore_smartcare_view, subScroll, false);
		subScroll.addView(mPhoneCareView);
		mPhoneCareView.setMediator(mActivity);
		menuDrawer.setOnMenuLayerEventListener(mPhoneCareView);
		
		// subScrollView 를 scrollView add
		mRootScrollView.addView(subScroll);
		// 스크롤 view 를 linearLayout 에 add
		menuLayout.addView(mRootScrollView);
		
		// menu drawer 와 에 layout 연결
		menuDrawer.setMenuView(menuLayout);

		// main Layout 과 menu Drawer 설정
		menuDrawer.setContentView(mMainLayout);
		
        // The same listener was already set right after attach, so the controller stays the
        // open/close listener.
        menuDrawer.setOnMenuOpenCloseChangeListener(this);
	}
	
	public SlideEventPopupView getEventPopupView(){
		return this.mEventPopupView;
	}
	
	public MenuDrawer getMenuDrawer(){
        return this.menuDrawer;
	}
	
	public SlidePersonalView getPersonalView(){
		return this.mPersonalView;
	}
	
	public SlideProfileView getProfileView(){
		return this.mProfileView;
	}
	
	public SlideMyAppicationView getMyAppicationView(){
		return this.myAppicationView;
	}
	
	public SlideSmartPhoneCareView getPhoneCareView(){
		return this.mPhoneCareView;
	}
	
	public RelativeLayout getMainLayout(){
		return mMainLayout;
	}
	
	/**
	 * Must be called before combineLayout, which installs this layout as the drawer's content.
	 */
	public void setMainLayout(RelativeLayout mainLayout){
		this.mMainLayout = mainLayout;
	}
	
	
	/**
	 * Both methods do nothing until combineLayout has created the drawer.
	 */
	public void openDrawer(){
		if(menuDrawer!=null){
			menuDrawer.openMenu();
		}
	}
	
	
	public void closeDrawer(){
		if(menuDrawer!=null){
			menuDrawer.closeMenu();
		}
	}
	
	
	/**
	 * When the user is logged out, the four login listeners held by the personal and application
	 * sections are removed. Then the drawer is told to refresh, and the phone-care section reloads
	 * storage and memory. mPersonalView and menuDrawer are used without null checks, so
	 * combineLayout must have run.
	 */
	public void resume(){

        if(LoginManager.getInstance().isLoggedOut()) {
        	LoginManager.getInstance().removeLoginEventListener(mPersonalView.getCupponLoginEventLisner());
        	LoginManager.getInstance().removeLoginEventListener(mPersonalView.getCashLoginEventLisner());
        	LoginManager.getInstance().removeLoginEventListener(mPersonalView.getMileageLoginEventLisner());
        	LoginManager.getInstance().removeLoginEventListener(myAppicationView.getInviteEvent());
        }
        menuDrawer.notifyOnMenuRefresh();
        
		// 스토리지
		if (mPhoneCareView != null) {
			mPhoneCareView.refreshStorage();
			mPhoneCareView.refreshMemory(false);
		}
	}
	
	
	/**
	 * Any drawer state other than STATE_OPEN yields false.
	 */
	public boolean isDrawerOpened(){
		int drawerState = menuDrawer.getDrawerState();
		// 0: closed, 8: open
		if(drawerState == MenuDrawer.STATE_CLOSED){
			return false;
		}else if(drawerState == MenuDrawer.STATE_OPEN){
			return true;
		}
		return false;
	}


	@Override
	public void onDrawerOpened() {
		// Each open and each close starts the menu back at the top.
		if (mRootScrollView != null) {
			mRootScrollView.scrollTo(0, 0);
		}

		if (menuDrawer.getDrawerState() == MenuDrawer.STATE_OPEN) {

			// new Handler() binds to the calling thread's looper, so this refresh runs after the
			// current callback returns rather than inside it.
			new Handler().post(new Runnable() {
                
				@Override
                public void run() {
                	menuDrawer.notifyOnMenuCreate();
                	
    				// 스토리지
    				if(mPhoneCareView!=null){
    					mPhoneCareView.refreshStorage();
    					mPhoneCareView.refreshMemory(false);
    				}
                }
            });
			
			
    		// The notice count is read from the activity on every open, so the application section
    		// shows the value current at that moment.
    		int newNoticeCount = mActivity.newNoticeCount;
    		myAppicationView.setNewNoticeCount(newNoticeCount);
			
			
		}
		NClicks.send("mys.open");
	}
	
	@Override
	public void onDrawerClosed() {
		if (mRootScrollView != null) {
			mRootScrollView.scrollTo(0, 0);
		}
        // These are removed on every close whatever the login state, unlike resume, which removes
        // them only when logged out.
        LoginManager.getInstance().removeLoginEventListener(mPersonalView.getCupponLoginEventLisner());
        LoginManager.getInstance().removeLoginEventListener(mPersonalView.getCashLoginEventLisner());
        LoginManager.getInstance().removeLoginEventListener(mPersonalView.getMileageLoginEventLisner());
        
        LoginManager.getInstance().removeLoginEventListener(myAppicationView.getInviteEvent());

		NClicks.send("mys.close");
	}
}
