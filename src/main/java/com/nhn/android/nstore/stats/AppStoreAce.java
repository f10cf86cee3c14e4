/*
 * Static helpers that forward screen views, timings, events, campaigns, click logs and exceptions
 * to the ACE client owned by the application object. Each one fetches the application from
 * AppContextHolder, casts it to NStoreApplication, and drops the record when no application is
 * registered. Calls made before the application exists are therefore lost without error.
 */
package com.nhn.android.nstore.stats;

import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.NStoreApplication;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;

public class AppStoreAce {
	
	public static final String MAIN_SPLASH = "Splash";
	
	/**
	 * Read from AppstoreAppConfig once, when the class is initialised, so later config changes are
	 * not picked up here.
	 */
	public static String ACE_HOST = AppstoreAppConfig.getInstance().getValue("ace-host", "ace.naver.com");
	public static String ACE_APP_NAME = "appstore";
	
	public static void sendSite(String sreenName) {
		
		// The cast happens before the null check. An application of another class would throw
		// ClassCastException, while a null one passes the cast and is skipped.
		NStoreApplication app =  (NStoreApplication)AppContextHolder.getApplication();
		if(app != null)
			app.getAceClient().site(sreenName);
	}
	
	public static void sendTiming(String screenName, String eventCategory, String eventAction, long time) {
		
		NStoreApplication app =  (NStoreApplication)AppContextHolder.getApplication();
		if(app != null)
			app.getAceClient().timing(screenName, eventCategory, eventAction, time);
	}
	
	public static void sendEvent(String screenName, String eventCategory, String eventAction, String eventValue) {
		
		NStoreApplication app =  (NStoreApplication)AppContextHolder.getApplication();
		if(app != null)
			app.getAceClient().event(screenName, eventCategory, eventAction, eventValue);
	}
	
	public static void sendCampaign(String screenName, String campainName, String campaignSource, String campainMedia) {
		
		NStoreApplication app =  (NStoreApplication)AppContextHolder.getApplication();
		if(app != null)
			app.getAceClient().campaign(screenName, campainName, campaignSource, campainMedia);
	}

	public static void sendNclicks(String screenName, String areaCode, String clickLog, String eventValue) {
		
		NStoreApplication app =  (NStoreApplication)AppContextHolder.getApplication();
		if(app != null)
			app.getAceClient().nClick(screenName, areaCode, clickLog, eventValue);
	}
	
	public static void sendException(String screenName, String eventCategory, String eventCategoryAction, String eventValue) {
		
		NStoreApplication app =  (NStoreApplication)AppContextHolder.getApplication();
		if(app != null)
			app.getAceClient().exception(screenName, eventCategory, eventCategoryAction, eventValue);
	}
	
}
