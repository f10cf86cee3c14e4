/*
 * Holds int constants that name the app's screens by number, grouped in ranges: 1000s for search
 * entry points, 2000s for home and settings screens, 3000s for the downloader, web view and
 * quick-menu screens, 4100 for keyword history, 5000s for in-app web view and bookmarks, and 6000s
 * for nStore screens. It also holds two result codes for nStore screens closed by the home or back
 * key. Every value listed is distinct, so any one can be matched in a switch.
 */
package com.nhn.android.search.ui.main.widget;

/**
 * ActivityCode기반으로 activity 식별을 위한 코드
 */
public class ActivityCode 
{

	/**
	 * Written with leading zeros, this is an octal literal, but its value is plain 0.
	 */
	public static final int EMPTY_CODE      = 0000;
	public static final int NAVER_SEARCH_MAIN				= 1000;
	public static final int NAVER_SEARCH_WEB2APP			= 1001;
	public static final int NAVER_SEARCH_WEB2APP_BROWSER	= 1002;

	// 추가된 Activity에 대해 번호를 확정
	public static final int NAVER_HOME            			= 2002;
	public static final int NAVER_ME            		 	= 2003;
	public static final int NAVER_SPLASH            		= 2004;
	public static final int NAVER_SETUP            			= 2005;
	public static final int NAVER_URL_INPUT 				= 2006; 
	public static final int NAVER_HOME_PUSH_LOGIN 			= 2007;
	public static final int NAVER_PUSH_SETUP 				= 2008;
	public static final int NAVER_KIN 						= 2009;

	public static final int NAVER_DOWNLOADER 				= 3000;

	public static final int NAVER_QMENU_VOICE 				= 3200;
	public static final int NAVER_QMENU_MUSIC 				= 3300;
	public static final int NAVER_QMENU_QRCODE 				= 3400;
	public static final int NAVER_QMENU_WINE 				= 3500;
	public static final int NAVER_QMENU_JAPANESE 			= 3600;
	public static final int NAVER_QMENU_GREENWINDOW 		= 3700;

	// activity 4000~4999
	public static final int NAVER_SEARCH_WINDOW_KEYWORD_HISTORY 		= 4100;

	// activity 5000~5999 
	public static final int INAPP_WEBVIEW 					= 5000;
	/**
	 * Declared among the 5000 codes, yet its value 3100 falls between NAVER_DOWNLOADER 3000 and
	 * NAVER_QMENU_VOICE 3200.
	 */
	public static final int NAVER_WEB_VIEW 					= 3100;
	public static final int INAPP_WEBVIEW_BOOKMARK 			= 5001;
	public static final int INAPP_WEBVIEW_BOOKMARK_MENU		= 5002;


	/* nStore activity 모음 */
	public static final int NSTORE_SUB_ACTIVITY					= 6001;
	public static final int NSTORE_LOGIN_ACTIVITY				= 6000;
	public static final int NSTORE_SETTING_ACTIVITY				= 6002;
	public static final int NSTORE_MYAPPS_ACTIVITY				= 6003;
	public static final int NSTORE_APPEND_ACTIVITY				= 6004;
	public static final int NSTORE_COMMON_WEBVIEW_ACTIVITY		= 6005;
	public static final int NSTORE_LOGIN_INFO_ACTIVITY			= 6006;
	public static final int NSTORE_ACTIVITY_SELF_UPDATE         = 6007;
	public static final int NSTORE_APPEND_ACTIVITY_BY_WEB2APP   = 6008;
	public static final int NSTORE_NAVER_APP                    = 6009;             // nStore 내에 네이버 애플리케이션 앱스토어
	public static final int NSTORE_NOTICE_LOGIN_ACTIVITY        = 6010;             // 로그인 필요성 공지
    public static final int NSTORE_STAR_SCORE_ACTIVITY          = 6011;             // 별점달기

    // nstore에서 홈버튼/백키로 Activity가 종료됐을 때의 result code
	public static final int NSTORE_RESULTCODE_HOME				= 5500;
	public static final int NSTORE_RESULTCODE_BACKKEY			= 5501;
}
