/*
 * Holds one process-wide SharedPreferences handle for the app store file, together with the key
 * names and default values the rest of the app uses with it. initPreferenceData must run before
 * any getter or setter: it moves entries out of the older preference file into the app store file
 * and only then publishes the handle. Every accessor reaches the file through
 * getValidSharedPreferences, which throws until that handle is set. Every setter writes with a
 * synchronous commit and returns its result. removeAllReferer clears every key whose name contains
 * "referer".
 */
package com.nhn.android.nstore.shared;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.nhn.android.download.DownloadBufferStorage;
import com.nhn.android.log.NLogger;

import java.util.Map;
import java.util.Set;

public class StorePreferenceManager {

	private static final String TAG = "appstore/StorePreferenceManager";

	public static final String PREFERENCE_KEY_OLD = null; // 이전 default SharedPreferences를 사용한다.
	public static final String PREFERENCE_KEY_APPSTORE = "appstore_prefs";
	
	public static final String PREF_KEY_SHOUTCUT_INSTALL = "keyShoutcutInstalled";
	public static final String PREF_KEY_SHOUTCUT_VERSION_CODE = "keyShoutcutVersionCode";
	
	public static final String PREF_KEY_MAIN_VIEW_PAGER_CREATED = "keyMainViewPageCreated";
	
    public static final String PREF_KEY_USE_PUSH_NOTI = "keyUsePushNoti";
    public static final String PREF_KEY_USE_REVIEW_PUSH_NOTI = "keyUseReviewPushNoti"; 
    public static final String PREF_KEY_USE_UPDATE_PUSH_NOTI = "keyUseUpdatePushNoti"; 
    public static final String PREF_KEY_USE_ADD_SHORTCUT = "keyAddShortcut";
    // push notification 처리 관련
    public static final String PREF_KEY_PUSH_NOTI_UUID = "keyPushNotiUUID";
    public static final String PREF_KEY_PUSH_NOTI_DEVICE_TOKEN = "keyPushNotiDeviceToken";
    public static final String PREF_KEY_PUSH_NOTI_PLATFORM = "keyPushNotiPlatform";
	
	/**
	 * None of the getters read these values; callers pass them as the default argument. For
	 * example, getBooleanValue(PREF_KEY_USE_PUSH_NOTI, DEFAULT_USE_PUSH_NOTI) yields true until
	 * the key is written.
	 */
	public static final boolean DEFAULT_USE_PUSH_NOTI = true;
    public static final boolean DEFAULT_USE_REVIEW_PUSH_NOTI = true;
    public static final boolean DEFAULT_USE_ADD_SHORTCUT = true;
    public static final boolean DEFAULT_USE_UPDATE_PUSH_NOTI = true;
    
    // 닉네임 정보 
    public static final String KEY_NICK_NAME = "key_profile_nickname";
    public static final String KEY_PHOTO_URL = "key_photo_url";
    
    
    
    // 네이버 관련
    public static final String PREF_KEY_LOGIN_COOKIE_CREATE_TIME = "keyLoginCookieCreateTime";
    public static final String PREF_KEY_LOGIN_NAVER_ID = "keyLoginNaverId";
    public static final String PREF_KEY_LOGIN_ME2DAY_ID = "keyLoginMe2dayId";
    public static final String PREF_KEY_LCS_BCOOKIE_DATA = "keyLCSBCookieData"; // Lcs 전송시 캐시한 bCookie  
    
    
    // 마일리지 동의 관련
    public static final String PREF_MILEAGE_AGREEMENT_KEY = "keyMileageAgreement"; // 마일리지 멤버 동의
    public static final String PREF_MILEAGE_JOIN_KEY = "keyMileageJoin"; // 마일리지 멤버 가입
    public static final String PREF_MILEAGE_JOIN_CHECK = "keyMileageJoinCheckDate"; // 마일리지 멤버 가입 확인 일자

	//이벤트 스타터 팝업 플래그
	public static final String KEY_EVENT_POPUP_SHOW2 = "key_event_popup_show2";
	//이벤트 스타터 팝업 클로징 플래그
	public static final String KEY_EVENT_STARTER_REQUEST_SHOW = "key_event_starter_request_finish";

    /* plist 전송 시간을 조절하는 부분 */
    public static final String PREF_KEY_NOTI_DEV_CHECK = "key_noti_24hour";

    /* SharedPreference 초기화 부분 */
    private static SharedPreferences mPreference = null;

    public static final String KEY_SMART_PHONE_CARE = "key_use_smartphonecare";
    
    // 약관 동의 관련 
    public static final String PREF_CONTRACT_AGREEMENT = "keyContractAgree0";
    public static final String PREF_CONTRACT_AGREEMENT_1 = "keyContractAgree1";    
    public static final String PREF_CONTRACT_MILEAGE_AGREEMENT_1 = "keyMileageAgree1";
    
    public static final String PREF_NID_NO = "keynidNo";
    public static final String PREF_REALUSER = "keyRealUserBoolean";
    
    public static final String PREF_WIFI_UPDATE_TIME_MORNING 	= "key_wifiupdate_morning_time";
    public static final String PREF_WIFI_UPDATE_TIME_AFTER_NOON = "key_wifiupdate_afternoon_time";
    public static final String PREF_WIFI_UPDATE_TIME_EVENNING 	= "key_wifiupdate_evening_time";
    public static final String PREF_WIFI_UPDATE_TIME_NIGHT 		= "key_wifiupdate_night_time";
    
    public static final String PREF_KEY_APPVERSION_RECOMMENDATION_POPUP = "keyAppVersionRecommendationPopUp"; 
    public static final String PREF_KEY_APPVERSION_SHORTCUT_DIALOG = "keyAppVersionShortcutDialog";
    
    public static final String KEY_ERROR_REPORT = "keyErrorReport";
    public static final String KEY_WIFI_UPDATE = "keyWifiUpdate";
    public static final String KEY_RESTORE_COMPLETE = "restoreComplete";
	
	public static final String KEY_BACKUP_POPUP = "keyBackUpPopUp"; 
	public static final String PREF_KEY_PUSH_POPUP_ON_OFF = "keyPushPopUp";
    
    // 앱스토어 버전 정보 관련 
    public static final String PREF_KEY_APPSTORE_LAST_VERSION_CODE = "key_appstore_version_code";
    public static final String PREF_KEY_APPSTORE_LAST_VERSION_NAME = "key_appstore_version_name";    
    public static final String PREF_KEY_APPSTORE_UPDATE_INFO_FORCE = "key_appstore_force_yn";
    
    // 액정 필터 설정용 키
    public static final String KEY_IS_SCREEN_FILTER = "key_is_screen_filter_enable";    
    
    // 지정 앱정보 업데이트 사용 설정
    public static final String KEY_USE_IMPROVED_UPDATE = "keyUseImprovedUpdate";
    
    public static final String PREF_KEY_LAST_NOTI_COUNT = "keyLastNotiCount";
    public static final String PREF_KEY_LAST_NOTI_TIME  = "keyLastNotiTime";
    	
    /**
     * 1000 ms x 60 x 60 = 3,600,000 ms; the L suffixes make the multiplication run in long
     * arithmetic.
     */
    public static final long PREF_NOTI_INTAVAL = (1000L*60L*60L); //설정용 1시간
    
    // 최초 리스트 검색 2내정보, 게임 바로가기 버튼 설정 처리
    public static final String KEY_FIRST_fGUILD_BTN = "key_first_guild_btn";
    public static final String KEY_FIRST_2MY_GUILD_BTN = "key_first_2guild_btn";
    
    public static final String PREF_KEY_ACTIVE_APP_START_TIME = "keyActiveAppStartTime";
    public static final String PREF_KEY_ACTIVE_APP_END_TIME = "keyActiveAppEndTime";
    public static final String PREF_KEY_ACTIVE_APP_CHECK = "keyActiveAppCheck";
    
    public static final String PREF_BIRTHDAY = "keyBirthDay";
    public static final String PREF_GENDER = "keyGender";
    
    public static final String PREF_SPECIAL_UPDATE_PKG_NAMES = "specialUpdatePkgNames";
    
    // 상점 시작시 탭 정보 전달 
    public static final String KEY_DEFAULT_TAB_GNB 			= "key_default_tab_gnb";
    
    public static final String KEY_FLOW_INSTALL_YN = "key_flow_install_yn";
    
    /* 이전 default SharedPreferences의 값을 appstore_prefs로 옮긴 뒤 이전 값은 지운다. */
    public synchronized static void initPreferenceData(ContextWrapper ctxWrapper) {
    	// The method is synchronized on the class, so two threads cannot copy and clear the old
    	// file at the same time. Calling it again later does no migration, because the old file is
    	// then empty.
    	NLogger.d(TAG, "initialize appstore preference datas...");

        SharedPreferences oldPreference = ctxWrapper.getSharedPreferences(PREFERENCE_KEY_OLD, Context.MODE_PRIVATE);
        SharedPreferences newPreference = ctxWrapper.getSharedPreferences(PREFERENCE_KEY_APPSTORE, Context.MODE_PRIVATE);

        NLogger.v(TAG, "old preference datas : " + oldPreference.getAll());

        // Migration runs only when the old file holds at least one entry; otherwise both files are
        // left as they are and only the handle is assigned.
        if (oldPreference.getAll() != null && oldPreference.getAll().size() != 0) {
            
        	NLogger.v(TAG, "copy all preferences to target!");
            
        	// The copy must come before the clear, since clearing first would leave nothing to
        	// move. Keys already present in the app store file are overwritten by old values with
        	// the same name.
        	copyAllPreferences(oldPreference, newPreference);
            clearOldSharedPreferences(oldPreference);
            
        } else {
            NLogger.v(TAG, "old preference is empty!! skip copy process..");
        }

        NLogger.v(TAG, "new preference datas : " + newPreference.getAll());

        // The handle is published last, so isInitialized stays false and the accessors keep
        // throwing until migration has finished.
        mPreference = newPreference;
    }
    
	/**
	 * Lets callers check for initialisation instead of catching the NullPointerException thrown by
	 * the accessors.
	 */
	public static boolean isInitialized(){
		return (mPreference != null);
	}
	
    /**
     * Writes every supported entry through one editor and one commit, so the copied values reach
     * the target file together; keys present only in the target are kept.
     */
    private static void copyAllPreferences(SharedPreferences src, SharedPreferences target) {
        SharedPreferences.Editor editor = target.edit();

        // StringSet 등 그 외 type은 copy 하지 않는다.
        for (Map.Entry<String, ?> entry : src.getAll().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // Each value is matched by its boxed runtime type. For example, an entry stored with
            // putInt arrives as Integer and is written back with putInt under the same key.
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            }
        }

        // commit blocks the calling thread until the file is written.
        editor.commit();
    }

    private static void clearOldSharedPreferences(SharedPreferences oldPreference) {
        SharedPreferences.Editor editor = oldPreference.edit();
        
        // clear marks every key for removal and commit applies it, leaving the old file empty so
        // later initialisations find nothing to migrate.
        editor.clear().commit();
    }
    
    /**
     * Returns def when the key is absent; a key stored with a different type makes getInt throw
     * ClassCastException.
     */
    public static int getIntValue(final String prefKey, final int def){
    	return getValidSharedPreferences().getInt(prefKey, def);
    }
    
    /**
     * Single gate for every accessor: before initPreferenceData has run, it throws
     * NullPointerException with a message asking the caller to initialise first.
     */
    private static SharedPreferences getValidSharedPreferences(){
    	if (mPreference == null){
    		throw new NullPointerException("초기화 되지 않았습니다. initialize를 했는지 확인하세요!");
    	}
    	return mPreference;
    }
    
	/**
	 * Each setter opens its own editor and commits synchronously, returning true when the value
	 * was written. A batch of setter calls therefore means one file write per call.
	 */
	public static boolean setIntValue(final String prefKey, final int value) {
		SharedPreferences.Editor editor = getValidSharedPreferences().edit();
		editor.putInt(prefKey, value);
		return editor.commit();
	}
    
    /**
     * Absent keys read as 0, so a missing timestamp and one stored as 0 look the same.
     */
    public static long getLongValue(final String prefKey){
    	return getValidSharedPreferences().getLong(prefKey, 0);
    }
    
    public static long getLongValue(final String prefKey, final long defaultValue) {
		return getValidSharedPreferences().getLong(prefKey, defaultValue);
	}
	
	public static boolean setLongValue(final String prefKey, final long value) {
		SharedPreferences.Editor editor = getValidSharedPreferences().edit();
		editor.putLong(prefKey, value);
		return editor.commit();
	}
	
	public static boolean setStringValue(final String key, final String value) {
		SharedPreferences.Editor editor = getValidSharedPreferences().edit();
		editor.putString(key, value);
		return editor.commit();
	}
	
	/**
	 * The value is boxed, so passing null fails with NullPointerException when putBoolean unboxes
	 * it.
	 */
	public static boolean setBooleanValue(final String key, final Boolean value) {
		SharedPreferences.Editor editor = getValidSharedPreferences().edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}
	
	public static boolean getBooleanValue(final String key, final boolean defValue) {
		return getValidSharedPreferences().getBoolean(key, defValue);
	}

    public static String getStringValue(final String key, final String defValue) {
        return getValidSharedPreferences().getString(key, defValue);
    }
	
	/**
	 * True for a key of any stored type, even one that the typed getters would reject.
	 */
	public static boolean containsValue(final String key) {
		return getValidSharedPreferences().contains(key);
	}
	
	/**
	 * Removes just this key; an absent key still leads to a commit, whose result is returned as
	 * usual.
	 */
	public static boolean setRemoveValue(final String key){
		SharedPreferences.Editor editor = getValidSharedPreferences().edit();
		editor.remove(key);
		return editor.commit();
	}
	
	/**
	 * The default is true, or false when DownloadBufferStorage.isInaviDevice() returns true. A
	 * value saved under PREF_KEY_PUSH_POPUP_ON_OFF always takes precedence, so a stored true on
	 * such a device still returns true.
	 */
	public static boolean getPushPopUpYn() {
		boolean defaultPopupYn = true;
		if (DownloadBufferStorage.isInaviDevice()) {
			defaultPopupYn = false;
		}
		return StorePreferenceManager.getBooleanValue(
				StorePreferenceManager.PREF_KEY_PUSH_POPUP_ON_OFF, defaultPopupYn);
	}
	
	/**
	 * The match is a case-sensitive substring test: "referer_app" and "appreferer" are removed,
	 * "Referer" is not. Each removal is its own commit through setRemoveValue.
	 */
	public static void removeAllReferer(){
		Map<String, ?> map = getValidSharedPreferences().getAll();

		Set<String> keyset = map.keySet();

		for (String key : keyset) {
			if(key.contains("referer")){
				setRemoveValue(key);
			}
		}
		
	}
	
}
