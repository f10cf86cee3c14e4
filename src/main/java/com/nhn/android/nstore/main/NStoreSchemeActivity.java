/*
 * Reads the URI of an incoming intent and sends the user to the matching store screen, then
 * finishes itself. onCreate takes productNo, originalProductId, packageName, action, version and
 * referer from the query. It handles the "default" host at once, then lets checkSchemeVersion halt
 * everything behind an update dialog. The host is then offered to a chain of moveTo methods in a
 * fixed order, and the first that returns true has already started a screen. If none claims it,
 * getAppEndUrl builds a detail-page URL that goes to moveToAppEndWithReferer or requestAppEndInfo,
 * and a "main" host without an id goes to requestAppMainEvent.
 */
package com.nhn.android.nstore.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.nhn.android.appstore.coupon.MyCouponBridgeActivity;
import com.nhn.android.appstore.event.AppStoreInviteCodeInputActivity;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.AppstoreLoginEventListener;
import com.nhn.android.login.LoginEventCode;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.LoginResultCode;
import com.nhn.android.nstore.common.WebViewUrlUtils;
import com.nhn.android.nstore.common.end.CommonEndActivityLauncher;
import com.nhn.android.nstore.main.homeUi.GNB;


public class NStoreSchemeActivity extends Activity {
	
	// WEB2APP 에서는 schem의 버전을 받으며, 이보다 큰 버전을 사용시 업데이트 안내 다이얼로그를 띄운다
	private final int NSTORE_SCHEME_MAX_VERSION  = 16;
	/**
	 * Host values compared with Uri.getHost(); "browser" is matched ignoring case in
	 * moveToEndPage, while the others go through TextUtils.equals, which is case-sensitive, so
	 * "SmartCare" would not match.
	 */
	public static final String SCHEME_HOST_BROWSER = "browser";
	public static final String SCHEME_HOST_APP_END = "append";
	public static final String SCHEME_MOVE_TO_MY = "my";
	public static final String SCHEME_HOST_NAVERCENTER = "navercenter";
	private static final String SCHEME_HOST_COUPON_BOX = "couponbox";
	public static final String SCHEME_HOST_SMART_CARE = "smartcare";
	public static final String SCHEME_HOST_BACK_UP = "backup";
	
	private static final String TAG = "appstore/NStoreSchemeActivity";
	
	
	/**
	 * Detail-page templates; each takes the id value, then a query key and value, which
	 * getAppEndUrl fills with "__load" and "_app_end", e.g. productNo 123 gives
	 * .../detail.nhn?productNo=123&__load=_app_end.
	 */
	private final String  DETAIL_PAGE_PRODUCTNO_FORMAT = AppEndPageActivity.HTTP_HOST + "/appstore/inapp/detail.nhn?productNo=%s&%s=%s";
	private final String  DETAIL_PAGE_ORIGINALID_FORMAT = AppEndPageActivity.HTTP_HOST + "/appstore/inapp/detail.nhn?originalProductId=%s&%s=%s";
	private final String  DETAIL_PAGE_PACKAGENAME_FORMAT = AppEndPageActivity.HTTP_HOST + "/appstore/inapp/detail.nhn?pkgName=%s&%s=%s";

	/** 외부 스킴에서 action 정보가 들어오는 파라미터 */
	public static final String SCHEME_ACTION = "action";
	public static final String SCHEME_ACTION_TYPE = "type";
	/** 외부 스킴 action이 이 값이면 앱상세로 이동 (action이 없을 때의 기본값) */
	public static final String SCHEME_ACTION_VIEW = "view";
	
	
	public static final String SCHEME_PARAM_ORIGINALPRODUCTID = "originalProductId";
	

	/** 앱엔드 화면 url 전달 키 */
	public static final String SCHEME_PARAM_APPINFOURL = "appInfoUrl";
	
	/** referer 전달 키 */
	public static final String SCHEME_PARAM_REFERER = "referer";
	
	/**
	 * Extra key under which the scheme's action reaches NStoreActivity on both app-end paths.
	 */
	public static final String INTENT_KEY_APPEND_ACTION = "APPEND_ACTION";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		
		Uri data = intent.getData();
		if (data != null) {
			String productNo = data.getQueryParameter("productNo");
			String originalProductId = data.getQueryParameter("originalProductId");
			String pkgName = data.getQueryParameter("packageName");
			// A missing or empty action becomes "view", so the move methods that compare action
			// treat a bare link as a plain view request.
			String action = TextUtils.isEmpty(data.getQueryParameter(SCHEME_ACTION)) ? SCHEME_ACTION_VIEW : data.getQueryParameter(SCHEME_ACTION);
			String version = data.getQueryParameter("version");
			String host = data.getHost();
			String referer = data.getQueryParameter(SCHEME_PARAM_REFERER);
			// Checked before the version check, so a "default" link opens the main screen even
			// when its version is unsupported.
			if(host != null && host.equalsIgnoreCase("default")){
				NstoreActivityLauncher.simpleLaunchActivity(this);
				finish();
				return;
			}
			// version이 16보다 크면 업데이트 안내를 받아야 함
            if (checkSchemeVersion(version) == false) {
                // Returns without finish(): the activity stays under the update dialog, whose
                // buttons and cancel listener finish it.
                return;
            }
			
			// The first handler returning true wins; moveToMyMenu runs first because it also
			// claims any host whose action is "my", before the host-specific handlers below see
			// it.
			if(moveToMyMenu(host, action)){
				finish();
				return;
			}
			if(moveToNaverAppCenter(host, action)){
				finish();
				return;
			}

			if (moveToCouponBox(host)) {
				finish();
				return;
			}
			
			if (moveToMyPhoneMngr(host, action)) {
				finish();
				return;
			}
			if (moveToMYBackup(host, action)) {
				finish();
				return;
			}
			// moveToEndPage returns true for every browser host, even when it starts nothing, so
			// browser links never reach the app-end or main handling below.
			if (moveToEndPage(host, data)) {
				finish();
				return;
			}
			
			// 웹으로부터 우선순위 ProductNo > OriginalId > PackageName으로 받는다
			String appEndUrl = getAppEndUrl(productNo, originalProductId, pkgName);
			
			// Only the "append" host with an id lands here; an "append" link with no id matches
			// nothing below and just finishes.
			if (moveToAppEndWithReferer(host, appEndUrl, action, referer)){
				finish();
				return;
			}
			
			// Any other host with an id, including an unknown one, opens the app-end page without
			// the referer; a "main" host with no id opens the main screen with its _load value,
			// possibly null.
			if(appEndUrl != null) {
				requestAppEndInfo(appEndUrl, action);
			}else if(host != null && host.equalsIgnoreCase("main")) {
				String mainType = data.getQueryParameter("_load");
				requestAppMainEvent(mainType);
			}
			finish();
		}
	}



	/**
	 * For the browser host, URLs that WebViewUrlUtils.isAppEndUrl accepts are not opened but
	 * redirect to NStoreActivity on the GAME tab; other non-null URLs open in the common end
	 * screen with "go_home".
	 */
	private boolean moveToEndPage(String host, Uri data) {
		if (host != null && host.equalsIgnoreCase(SCHEME_HOST_BROWSER)) {
			String url = data.getQueryParameter("url");
			if (WebViewUrlUtils.isAppEndUrl(url)) {
				NLogger.e(TAG, "browser 스킴은 상단타이틀바 + 인앱 url만 들어와야 함. 홈으로 이동");
				NstoreActivityLauncher.launchActivityAndShowTab(this, GNB.GAME.getViewId());
			} else if (url != null) {
				CommonEndActivityLauncher.launchCommonActivity(this, url, "go_home");
			}
			return true;
		}
		return false;
	}


	/**
	 * Uses the first non-null id in the order productNo, originalProductId, pkgName; returns null
	 * when all three are null. A parameter given as "productNo=" yields "" rather than null, so it
	 * still wins.
	 */
	private String getAppEndUrl(String productNo, String originalProductId, String pkgName) {
		String appEndUrl = null;
    	if ( productNo != null ) {
    		appEndUrl = String.format(DETAIL_PAGE_PRODUCTNO_FORMAT, productNo, "__load", "_app_end");
    	} else if ( originalProductId != null ) {
    		appEndUrl= String.format( DETAIL_PAGE_ORIGINALID_FORMAT, originalProductId, "__load", "_app_end"); 
    	} else if ( pkgName != null ) {
    		appEndUrl = String.format(DETAIL_PAGE_PACKAGENAME_FORMAT, pkgName, "__load", "_app_end"); 
    	}
		return appEndUrl;
	}
	

	
	/**
	 * 'append' 스킴이면 referer와 함께 앱엔드 화면으로 이동한다.
	 * 'append' 스킴인 경우에만 true리턴
	 * 
	 * @param host
	 * @param appEndUrl
	 * @param action
	 * @param ref
	 * @return
	 */
	private boolean moveToAppEndWithReferer(String host, String appEndUrl, String action, String ref){
		if(TextUtils.equals(host, SCHEME_HOST_APP_END) && appEndUrl != null) {
    		Uri uri = Uri.parse(appEndUrl);
    		
    		// Unlike requestAppEndInfo, this path passes the referer, sets only CLEAR_TOP without
    		// SINGLE_TOP, and does not copy productNo into a separate extra.
    		Intent backIntent = new Intent(NStoreSchemeActivity.this, NStoreActivity.class); 
    		backIntent.setData(uri);
    	    backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    backIntent.putExtra("WEB2APP_FLOW", "APP_END");
			backIntent.putExtra(SCHEME_PARAM_APPINFOURL, appEndUrl);
    	    backIntent.putExtra(INTENT_KEY_APPEND_ACTION, action);
    	    backIntent.putExtra(SCHEME_PARAM_REFERER, ref);
    	    startActivity(backIntent);
	    	return true;
	    }
		
		return false;
	}
	
	private boolean moveToNaverAppCenter(String host) {
		if (TextUtils.equals(host, SCHEME_HOST_NAVERCENTER)) {
    		Intent backIntent = new Intent(NStoreSchemeActivity.this, NStoreActivity.class); 
    	    backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    backIntent.putExtra(SCHEME_ACTION, SCHEME_HOST_NAVERCENTER);
    	    startActivity(backIntent);
    	    return true;
    	}
		return false;
	}
	
	
	private boolean moveToCouponBox(String host) {
		if (TextUtils.equals(host, SCHEME_HOST_COUPON_BOX)) {
	    	Intent backIntent = new Intent(this, MyCouponBridgeActivity.class);
			startActivity(backIntent);
			return true;
		}
		return false;
	}
	
	/**
	 * For the "my" host, a view action opens the My menu, and any other action opens the
	 * invite-code screen, after sign-in if the user is signed out. Whatever the host, an action of
	 * "my" also opens the My menu.
	 */
	private boolean moveToMyMenu(String host, String action) {

    	if(TextUtils.equals(host, SCHEME_MOVE_TO_MY)) {
    		if (TextUtils.equals(action, SCHEME_ACTION_VIEW)) {
    		    Intent backIntent = new Intent(NStoreSchemeActivity.this, NStoreActivity.class); 
        	    backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	    backIntent.putExtra(SCHEME_ACTION, SCHEME_MOVE_TO_MY);
        	    startActivity(backIntent);
    		
        	} else {
        		// Starts sign-in with request code 6000 and registers inviteEvent to continue to
        		// the invite screen once sign-in succeeds; this activity finishes straight after.
        		if (LoginManager.getInstance().isLoggedOut()) {
        			LoginManager.getInstance().login(this, 6000);
        			LoginManager.getInstance().addLoginEventListener(inviteEvent);

        		}else{
        			Intent inviteEditMove = new Intent(this, AppStoreInviteCodeInputActivity.class);
    				inviteEditMove.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				startActivity(inviteEditMove);
        		}
        	}
    		return true;
    	}
    	if (TextUtils.equals(action, SCHEME_MOVE_TO_MY)) {
    		Intent backIntent = new Intent(NStoreSchemeActivity.this, NStoreActivity.class);
    	    backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    backIntent.putExtra(SCHEME_ACTION, SCHEME_MOVE_TO_MY);
    	    startActivity(backIntent);
    	    return true;
    	}
    	return false;
	}

	/**
	 * Puts the scheme's action value, not the host name, under the action key; moveToMyPhoneMngr
	 * and moveToMYBackup follow the same pattern for their hosts.
	 */
	private boolean moveToNaverAppCenter(String host, String action) {
		if (TextUtils.equals(host, SCHEME_HOST_NAVERCENTER)) {
    		Intent backIntent = new Intent(NStoreSchemeActivity.this, NStoreActivity.class); 
    	    backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    backIntent.putExtra(SCHEME_ACTION, action);
    	    startActivity(backIntent);
    	    return true;
    	}
		return false;
	}
	
	private boolean moveToMyPhoneMngr(String host, String action) {
		if (TextUtils.equals(host, SCHEME_HOST_SMART_CARE)) {
    		Intent backIntent = new Intent(NStoreSchemeActivity.this, NStoreActivity.class); 
    	    backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    backIntent.putExtra(SCHEME_ACTION, action);
    	    startActivity(backIntent);
    	    return true;
    	}
		return false;
	}
	
	private boolean moveToMYBackup(String host, String action) {
		if (TextUtils.equals(host, SCHEME_HOST_BACK_UP)) {
			Intent backIntent = new Intent(NStoreSchemeActivity.this, NStoreActivity.class); 
			backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			backIntent.putExtra(SCHEME_ACTION, action);
			startActivity(backIntent);
			return true;
		}
		return false;
	}
	
	/**
	 * Opens the invite-code screen only on a successful EVENT_LOGIN and unregisters itself then;
	 * failed logins and other events leave it registered until onDestroy removes it, which happens
	 * only if signed in by that time.
	 */
	public AppstoreLoginEventListener inviteEvent = new AppstoreLoginEventListener() {

		
		@Override
		public void onLoginEvent(LoginEventCode eventCode, LoginResultCode resultCode) {
			
			switch (eventCode) {
			case EVENT_LOGIN:
				if (resultCode == LoginResultCode.SUCCESS) {
					Intent inviteEditMove = new Intent(NStoreSchemeActivity.this, AppStoreInviteCodeInputActivity.class);
    				inviteEditMove.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				startActivity(inviteEditMove);
					LoginManager.getInstance().removeLoginEventListener(inviteEvent);
				}
				break;
			default:
				break;
			}
			
		}
		
		@Override
		public boolean onShowLoginActivity() {
			return false;
		}
		
		@Override
		public void onLoginCookieClear() {
			
		}
	};
	
	 /**
     * scheme의 version값이 전달되고 있으며 현 버전보다 클 경우, 업데이트 안내 Dialog 를 표시한다
     * @return 
     *      지원하는 버전이면 true, 업데이트 안내를 띄웠으면 false
     */
    private boolean checkSchemeVersion(String strVersion){
        
        //버전 정보를 파라미터로 넘기지 않는 경우 모두 매칭 시킨다.
        int nShemeVersion = 0;
        
        // A missing or non-numeric version stays 0 and so passes; e.g. version=abc is logged and
        // treated as supported, while "17" parses to 17.
        if(strVersion != null){
        	try{
        		nShemeVersion = Integer.valueOf(strVersion);
        	}catch(NumberFormatException e){
        		NLogger.e(TAG, "version NumberFormatException"+strVersion, e);
        	}
        	
        }
        // Strictly greater: version 16 passes and 17 shows the dialog.
        if (NSTORE_SCHEME_MAX_VERSION < nShemeVersion) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle("알림");
            builder.setMessage("지원하지 않는 버전입니다.\n업데이트 후에 재시도 해주세요.");
            // Cancel, "종료" and "업데이트" all finish the activity; "업데이트" first opens the store main
            // screen through simpleLaunchActivity.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
            
            builder.setNegativeButton("종료", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                	finish();
                }
            });

            builder.setPositiveButton("업데이트", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NstoreActivityLauncher.simpleLaunchActivity(NStoreSchemeActivity.this);
                    finish();
                }
            });

            // Any exception from show() is ignored, and false is still returned, so onCreate stops
            // dispatching either way.
            try {
            	builder.show();
            } catch (Exception e) {}
            
            return false;
        } 
        
        return true;
        
    }
    
    /** 
     * 앱종료화면을 보여준다. 
     */
    private void requestAppEndInfo(String appEndUrl , String action) {
        // Copies productNo from the built URL into an extra; it is null when the URL came from
        // originalProductId or pkgName. SINGLE_TOP with CLEAR_TOP hands the intent to an
        // NStoreActivity already on top instead of creating a new one.
        Uri uri = Uri.parse(appEndUrl); 
    
        Intent backIntent = new Intent(NStoreSchemeActivity.this, NStoreActivity.class);
        backIntent.setData(uri); 
        backIntent.putExtra("WEB2APP_FLOW", "APP_END");
        //param에 넘어온 productNo전달
        backIntent.putExtra("productNo", uri.getQueryParameter("productNo"));
        backIntent.putExtra(INTENT_KEY_APPEND_ACTION, action);
        backIntent.putExtra(SCHEME_PARAM_APPINFOURL, appEndUrl);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(backIntent);
       
    }
    
    /**
     * mainType is the _load query value and is null when the link lacks it.
     */
    private void requestAppMainEvent(String mainType) {
    	
    	Intent backIntent = new Intent(NStoreSchemeActivity.this, NStoreActivity.class);
    	backIntent.putExtra("WEB2APP_MAIN", "APP_MAIN");
        backIntent.putExtra("mainType", mainType);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(backIntent);
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		// This activity finishes as soon as the sign-in screen is started, so while the user is
		// still signed out the listener is kept to open the invite screen after the sign-in.
		if (LoginManager.getInstance().isLoggedIn()) {
			LoginManager.getInstance().removeLoginEventListener(inviteEvent);
		}
	}

}
