package com.nhn.android.alarm.scheduler.dao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.api.LoginCertificationApiBO;
import com.nhn.android.appstore.api.RealNameApiResultType;
import com.nhn.android.appstore.common.api.NStoreDataSendListener;
import com.nhn.android.appstore.common.util.NetworkUtil;
import com.nhn.android.appstore.iap.api.UserAgreementForOrderInfoOfferApiBO;
import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.inappwebview.webbrowser.MiniBrowser;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.network.HttpRedirectionCatchConnector;
import com.nhn.android.network.HttpSessionHandler;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.dao.AppDetailInfoConnector;
import com.nhn.android.nstore.dao.AppInfo;
import com.nhn.android.nstore.dao.common.GetDuallockCorrect;
import com.nhn.android.nstore.dao.common.GetDuallockSessionKey;
import com.nhn.android.nstore.dao.common.GetDuallockStateYN;
import com.nhn.android.nstore.dao.common.GetMileageSavingAvailable;
import com.nhn.android.nstore.dao.common.GetMileageSubscription;
import com.nhn.android.nstore.dao.devcenter.AppDeviceProfile;
import com.nhn.android.nstore.dao.devcenter.AppDeviceProfileConnector;
import com.nhn.android.nstore.dao.devcenter.ContractAgreementConnector;
import com.nhn.android.nstore.dao.user.LoginCertificationConnector;
import com.nhn.android.nstore.main.AppEndPage;
import com.nhn.android.nstore.shared.StorePreferenceManager;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The lint suppression covers the SimpleDateFormat field further down, which is built without an
 * explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public class RequestBackgroundAuthorizer {
    /**
     * what values for mAuthorityHandler: ACTION_REQUEST runs checkNextStep from the current
     * mState, ACTION_RESULT runs processConnectionResult on an asynchronous reply. ACTION_RESULT's
     * value 1 is also the what value of every outcome sent to mSuccessListener.
     */
    public final static int ACTION_REQUEST = 0;
    public final static int ACTION_RESULT = 1;
    
    /**
     * Intent extra key under which openMiniBrowser passes mAuthorityMode.
     */
    public static final String REQUEST_AUTHORIZE_MODE = "requstAuthorizeMode";
    /**
     * Modes kept in mAuthorityMode; they decide whether real-name status is required and whether
     * group ids are refused, and several outcomes echo them in arg2. The queue path in this class
     * always passes MODE_DOWNLOAD.
     */
    public static final int MODE_DOWNLOAD = 0;
    public static final int MODE_STAR_SCORE = 1;
    public static final int MODE_APPEND_LAUNCHER = 2;
    public static final int MODE_APPEND = 3;
    public static final int MODE_INAPP = 4;
    
    /**
     * Result codes sent to mSuccessListener in arg1. Device-profile failures also carry the server
     * message in obj, and FAIL_AGE_CHECK carries the required age in arg2.
     */
    public static final int AUTHORIZATION_SUCCESS = 0; 
    public static final int AUTHORIZATION_SUCCESS_BILLING = 14; 
    public static final int FAIL_AGE_CHECK = 1;
    public static final int FAIL_USING_AGREEMENT = 2;
    public static final int FAIL_NOT_REALUSER = 3;
    public static final int FAIL_NOT_LOGGED_IN = 4;
    public static final int FAIL_NOT_SAIL = 5;
    public static final int FAIL_NOT_SUPPORT = 6;
    public static final int FAIL_NETWORK_ERROR = 7;
    public static final int FAIL_BILLING_CANCEL = 8;
    public static final int FAIL_PASSWORD_INCORRECT = 9;
    public static final int FAIL_DEVICE_INFO_ERROR = 10;
    public static final int FAIL_GROUP_ID = 11; // 그룹아이디로 가입한 사용자 제외
    public static final int FAIL_NOT_SUPPORT_DEVICE = 12;
    public static final int FAIL_BILLING_FAIL = 13; // 결제 과정 중 오류 발생
    public static final int FAIL_EVENT_CLOSE = 15; // 이벤트 종료 및 참여한 사람
    public static final int FAIL_NOT_SUPPORT_NETWORK = 16; //  지원 단말 스펙 부합하나 지원하지 네트워크
    
    public static final int FAIL_ETC_ERROR = 999; // 그 외적인 상황
    
    /**
     * Bit flags OR-ed into mCheckingOption; checkNextStep runs a step only when its bit is set,
     * and unset steps are passed through.
     */
    public static final int CHECK_OPTION_2ND_PASS = 1 << 0;
    public static final int CHECK_OPTION_MIN_AGE = 1 << 1;
    public static final int CHECK_OPTION_REALUSER = 1 << 2;
    public static final int CHECK_OPTION_AGREEMENT = 1 << 3;
    public static final int CHECK_OPTION_MAILIAGE = 1 << 4;
    public static final int CHECK_OPTION_SUPPORT_DEVICE = 1 << 5;
    public static final int CHECK_OPTION_BILLING = 1 << 6;
    public static final int CHECK_OPTION_PAYMENT = 1 << 7;
    public static final int CHECK_OPTION_EVENT = 1 << 8;
    
    public static final int CHECK_OPTION_AGREE_PROVIDE_ORDER_INFO = 1 << 9;
    public static final int CHECK_OPTION_IAP_AGREE_PROVIDE_ORDER_INFO = 1 << 10;
    public static final int CHECK_OPTION_IAP_AGREE_PROVIDE_ORDER_INFO_V2 = 1 << 11;
    
    /**
     * States of the check chain kept in mState. The mileage step compares numerically with mState
     * <= STATE_JOIN_MAILIAGE, so renumbering these changes which visits count as a first visit
     * there.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_SUPPORT_DEVICE = 1;
    private static final int STATE_REALUSER = 2;
    private static final int STATE_WAIT_REALUSER = 3;
    private static final int STATE_YOUNG = 4;
    private static final int STATE_GET_DUALLOCK_USING = 5;
    private static final int STATE_2ND_PASS_GET_SESSION_KEY = 6;
    private static final int STATE_INPUT_PASSWORD = 7;
    private static final int STATE_CHECK_PASSWORD = 8;
    private static final int STATE_JOIN_MAILIAGE = 9;    
    private static final int STATE_WAIT_JOIN_MAILIAGE = 10;
    private static final int STATE_VALIDATE_MILEAGEJOIN = 11;
    private static final int STATE_AGREEMENT = 12;
    private static final int STATE_WAIT_AGREEMENT = 13;    
    private static final int STATE_EVENT_CLOSE = 14; // 이벤트 종료
    private static final int STATE_BILLING = 15; // 결제
    private static final int STATE_AGREE_PROVIDE_ORDER_INFO = 16;
    private static final int STATE_ETC_ERROR = 99; // 에러 상황
    
    /**
     * Kinds of terms agreement returned by getAgreementUrlType; only AGREEMENT_BYPASS lets the
     * chain go on without a server request.
     */
    static final int AGREEMENT_PROVISION = 0;
    @Deprecated
    static final int AGREEMENT_MILEAGE = 1;
    static final int AGREEMENT_PRIVISION_MILEAGE = 2;    
    static final int AGREEMENT_BYPASS = 3;
    
    protected static final String TAG = "appstore/RequestBackgroundAuthorizer";
    
    
    /**
     * Store host from app config with a fallback; the purchase URL and AGREEMENT_URL_MILEAGE are
     * built on it.
     */
    public static String HTTP_HOST = AppstoreAppConfig.getInstance().getValue("nstore-host", "http://m.store.example");
    /**
     * Filled with the app's productNo by String.format in the billing step and appended to
     * HTTP_HOST.
     */
    public static String PURCHASE_URL = "/purchase/apps/order.nhn?productNo=%s"; //productNo=%s&deviceId=%s&opentime=%s
    public static String EXTEND_PARAMS = "&deviceId=%s&opentime=%s"; //productNo=%s&deviceId=%s&opentime=%s
    
    /**
     * Concatenated once at class initialization, so it keeps the HTTP_HOST value of that moment
     * even if HTTP_HOST is reassigned later.
     */
    static String AGREEMENT_URL_MILEAGE = HTTP_HOST + "/agree/apps/inappTerms.nhn?viewType=mileage";

    /**
     * Template with two %s slots: a URL-encoded return URL and a session key.
     */
    static String PASSWORD_HOST = "https://login.example/mobile/commonPopup/commonPopup.nhn?&rurl=%s&token_popup=%s";
    
    /**
     * Receives every outcome as a Message with what 1; replaceable through setSuccessHandler.
     */
    private Handler mSuccessListener = null;
    
    /**
     * CHECK_OPTION_* bits for the app being checked, set by requestAuthorityByBackground.
     */
    private int mCheckingOption = 0;
    
    /**
     * Current STATE_* of the chain; written by checkNextStep and by asynchronous callbacks before
     * they post to mAuthorityHandler.
     */
    private int mState = STATE_INIT;
    
    /**
     * Raw age-grade text from the app details, turned into years by getMinAge; an empty string
     * gives 0, meaning no age limit.
     */
    private String mMinAge = "";

    /**
     * App being checked; read for originalProductId and productNo and handed to the device-profile
     * request.
     */
    private AppInfo mAppInfo = null;
    
    private int mAuthorityMode = 0;
    
    /**
     * Key for the in-app order-info consent; while null that consent variant is passed through.
     */
    private String mIAPKey = null;
    
    /**
     * Last value read from preferences by checkMileageJoin.
     */
    private boolean mIsMileageJoinChecked = false;

    private boolean mIsCheckedOldContract = false;
    
    /**
     * Id most recently taken from the queue, or null once the queue was found empty; sent in obj
     * with a success outcome.
     */
    private String mAppId = null;

    /**
     * Pending product ids; a ConcurrentLinkedQueue, so add, poll and remove need no extra locking.
     */
    private ConcurrentLinkedQueue<String> appIdList = null;
    
    /**
     * Session key from requestPasswordSessionKey, passed to requestPasswordCorrect and cleared
     * when the password result arrives.
     */
    private String mDuallockSession = null;
    
    /**
     * Whether second-password protection is on; set by requestGetDuallockYN and put back to true
     * after processConnectionResult uses it.
     */
    private boolean mDuallockUsing = true;
    
    /**
     * True when the app counts as already purchased; in the second-password step it skips password
     * entry.
     */
    private boolean mIsPurchasedItem = false;
    
    private String mCallingPackageName = null;
    
    /**
     * Orientation forwarded to MiniBrowser only when non-null.
     */
    private Integer mCallingOrientation = null;
    
	/**
	 * Set by close and cleared again by requestAuthorityQueue.
	 */
	private boolean isClosed = false;
    
    /**
     * True while an app is being checked; set when an id is polled and cleared only by close,
     * setProcessing, processingCancel or processingCancelAndRestart, so a finished run holds back
     * the queue until one of them is called.
     */
    private boolean isProcessing = false;
    
    /**
     * mAuthorityHandler is created by its field initializer during construction with the
     * no-argument Handler constructor, which binds it to the Looper of the constructing thread, so
     * the authorizer must be built on a thread that has one.
     */
    public RequestBackgroundAuthorizer(Activity parentActivity, Handler successListener) {
        mSuccessListener = successListener;
        appIdList = new ConcurrentLinkedQueue<String>();
    }

    /**
     * The preparator supplies the age grade for ids polled by requestAuthorityByApp.
     */
    public void setOnMinAgePreparator(OnMinAgePreparator _mOnMinAgePreparator) {
    	this.mOnMinAgePreparator = _mOnMinAgePreparator;
    }
    
    public void setSuccessHandler(Handler successListener) {
        mSuccessListener = successListener;	
    }
    
    /**
     * Returns the profile loaded by the last device-support step, or null before any such step or
     * when it returned no profile.
     */
    public AppDeviceProfile getDeviceProfile() {
    	if (mDeviceProfileConnector != null && mDeviceProfileConnector.mAppDeviceProfile != null) {
    		return mDeviceProfileConnector.mAppDeviceProfile;
    	}
    	
    	return null;

    }

    /**
     * 인증처리를 진행했던 app의 install 정보를 기록한다. 
     */
    public void updateInstallInfo() {
    	NLogger.i(TAG, "앱 파일 사이즈 기록, profileConnector is null" + (mDeviceProfileConnector == null));
		// Delegates to the connector kept from the last device-profile request, so the record
		// refers to that app.
		if (mDeviceProfileConnector != null) {
			NLogger.i(TAG, "앱 파일 사이즈 기록" + mAppInfo.getOrgProductId());
			mDeviceProfileConnector.updateInstallInfo();
		}
    }

    
    public AppInfo getAppInfo() {
    	return mAppInfo;
    }
    
    /**
     * Queues the id and starts it at once only when validProgress allows; otherwise it waits for a
     * restart method to poll it. Clearing isClosed lets a closed authorizer take work again.
     */
    public synchronized void requestAuthorityQueue(String appId) {
    	appIdList.add(appId);
    	isClosed = false;
    	if(validProgress()) {
			requestAuthorityQueueByAppId();
    	}

    }

    public String getAppId() {
    	return mAppId;
    }
    
    /**
     * Returns the live queue, so changes made by the caller affect what runs next.
     */
    public ConcurrentLinkedQueue<String> getAppIdList() {
        return appIdList;
    }
    
    public boolean isClosed() {
		return isClosed;
	}
   
    /**
     * Takes the next id and picks the check path: an app the local package store marks purchased
     * gets only the device-support check, an unpurchased app with a local product id has its
     * details fetched first, and an id without usable local info ends at once with FAIL_ETC_ERROR.
     * An empty queue only resets mAppId to null.
     */
    private synchronized void requestAuthorityQueueByAppId() {
    	if (appIdList != null && appIdList.size() > 0) {
    		// Set before any request so requestAuthorityQueue does not start a second id in
    		// parallel.
    		isProcessing = true;
			AppKey appKey = new AppKey();
    		mAppId = appIdList.poll();
			appKey.mOriginalProductId = mAppId;

			AppInfo appInfoFromDB = StorePackageManager.getInstance().getAppInfo(mAppId);
			boolean isPurchased = this.isPurchased(appInfoFromDB);
    		if(isPurchased) {
    			NLogger.i(TAG, "구매내역에 있음. appProfile정보만 체크, " + appInfoFromDB.get("productName") + ", " + mAppId + ", 구매여부: " + isPurchased);
				// With only the device bit set, a passing profile check falls through every
				// remaining step to AUTHORIZATION_SUCCESS.
				requestAuthorityByBackground(MODE_DOWNLOAD, CHECK_OPTION_SUPPORT_DEVICE, "", appInfoFromDB, true);
    		} else if (appInfoFromDB != null && appInfoFromDB.getOrgProductId() != null) {
				NLogger.i(TAG, "구매내역에 없음.앱상세 정보 호출 후 권한체크, " + mAppId);
				this.getAppDetailAndRequestAuthority(appInfoFromDB);
    		} else {
    			// Set even when null, so getAppInfo returns the local info of the app that failed.
    			mAppInfo = appInfoFromDB;
    			Message.obtain(mSuccessListener, 1, FAIL_ETC_ERROR, 0).sendToTarget();
    		}
    	} else {
    		mAppId = null;
    	}
    }

    
    private boolean isPurchased(AppInfo appInfo) {
		// A null record counts as not purchased.
		return appInfo != null ? appInfo.isPurchased() : false;
	}


	// =================================================================================== //  
	// private methods.
	// =================================================================================== //  
    private void getAppDetailAndRequestAuthority(final AppInfo appInfoFromDB) {
    	// Fetches the server's app details and derives the option bits from them; the server copy
    	// of the app, not the local one, is then checked.
    	AppDetailInfoConnector appDetailInfo = new AppDetailInfoConnector();

		appDetailInfo.mAppKey = new AppKey(appInfoFromDB.getOrgProductId());
		appDetailInfo.open(new JSONDataConnectorListener() {

			@Override
	        public void onResult(int nCode, HttpJsonDataConnector connector) {
				// A non-200 reply reports FAIL_NETWORK_ERROR with the local info left in mAppInfo.
				if (nCode == 200) {
					AppDetailInfoConnector appDetailInfoConnector = (AppDetailInfoConnector)connector;
					AppInfo appInfoFromApi = appDetailInfoConnector.getAppInfo();
					
					if (appInfoFromApi == null) {
						NLogger.i(TAG, "앱 상세정보 없음");
						mAppInfo = appInfoFromDB;
						Message.obtain(mSuccessListener, 1, FAIL_ETC_ERROR, 0).sendToTarget();
						connector.close();
	                    
						return;
					}
					
					// Both mileage amounts and the age grade come as strings and may be absent.
					String promotionMileageAccount = appInfoFromApi.get("mileagePromotionSavingAmount");
					String mileageAccount = appInfoFromApi.get("mileageSavingAmount");
					String minAge = appInfoFromApi.get("ageGrade");
					
					// A promotion amount above zero adds CHECK_OPTION_EVENT; zero, a negative
					// amount or an absent one adds no event bit.
					int promotionMileage = -1;
					if (promotionMileageAccount != null) {
						try	{
							int promotionMileageAccountValue = Integer.valueOf(promotionMileageAccount);
							if (promotionMileageAccountValue > 0) {
								promotionMileage = CHECK_OPTION_EVENT;
							} else {
								promotionMileage = 0;
							}
						} catch (Exception e) {
						}
					} else {
						promotionMileage = 0;
					}
					
					int isPurchased = 0;
					int checkProvideOrderInfo = 0;
					// The mileage bit stays only for a parseable amount above zero: "100" keeps
					// 16, while "0", "abc" or a missing value clear it.
					int mileageOption = CHECK_OPTION_MAILIAGE;
					
					if (mileageAccount != null) {
						try {
							int mileageAccountValue = Integer.valueOf(mileageAccount);
							if (mileageAccountValue <= 0) {
								mileageOption = 0;
							}
						} catch (NumberFormatException e) {
							mileageOption = 0;
						}
					} else {
						mileageOption = 0;
					}
					
					// Passed as isPurchasedItem, so the second-password step would skip password
					// entry for these apps as well.
					boolean isPurchased2 = true;
					
					NLogger.i(TAG, "다운로드 앱 상세정보" + appInfoFromApi.getOrgProductId());
					// The fixed bits require age, real-name, terms and device checks for every
					// fetched app; isPurchased and checkProvideOrderInfo are 0 and add nothing.
					// Example: mileage "100" and promotion "0" give 16|2|4|8|32 = 62, and
					// promotion "500" instead gives 62|256 = 318.
					requestAuthorityByBackground(MODE_DOWNLOAD, mileageOption | CHECK_OPTION_MIN_AGE | CHECK_OPTION_REALUSER | CHECK_OPTION_AGREEMENT | CHECK_OPTION_SUPPORT_DEVICE | promotionMileage | isPurchased | checkProvideOrderInfo, minAge, appInfoFromApi, isPurchased2);
				} else {
					NLogger.i(TAG, "구매내역 조회 실패 = " + appInfoFromDB.getOrgProductId());
					mAppInfo = appInfoFromDB;
					Message.obtain(mSuccessListener, 1, FAIL_NETWORK_ERROR, 0).sendToTarget();
				}
				
	        	// Closes the connector after the hand-off; the null-details branch above closes it
	        	// and returns on its own.
	        	connector.close();
	        }
			
        });	


    }

    
    
    /**
     * Resets the chain for a new app and posts ACTION_REQUEST, so checkNextStep starts at
     * STATE_INIT on the handler's thread. mMileagePromotionCode goes back to -1 so
     * getPromotionErrorCode does not report the previous app's code.
     */
    private synchronized void requestAuthorityByBackground(int mode, int option, String minAge, AppInfo appInfo, boolean isPurchasedItem) {
        mAuthorityMode = mode;
        mCheckingOption = option;
        mState = STATE_INIT;
        mMinAge = minAge;
        mAppInfo = appInfo;
        mMileagePromotionCode = -1;
        mIsPurchasedItem = isPurchasedItem;
        
        Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
    }
    
    /**
     * Resumes from the current mState without resetting options or app. When offline, isOnline has
     * already sent FAIL_NETWORK_ERROR and nothing is posted; the id in obj is not read by the
     * handler.
     */
    public void restartAuthority() {
    	if(isOnline()) {
    		Message.obtain(mAuthorityHandler, ACTION_REQUEST, mAppId).sendToTarget();
    	}
    }

    /**
     * Polls the next id, asks the preparator for its age grade (empty without one) and posts
     * ACTION_REQUEST. Unlike requestAuthorityQueueByAppId it keeps mState, mCheckingOption and
     * mAppInfo, so checkNextStep continues from the state the previous run left.
     */
    private synchronized void requestAuthorityByApp() {
    	if (appIdList != null && !appIdList.isEmpty()) {
    		mAppId = appIdList.poll();
        	mMinAge = mOnMinAgePreparator != null ? mOnMinAgePreparator.onPrepareMinAge(mAppId) : "";
        	Message.obtain(mAuthorityHandler, ACTION_REQUEST, mAppId).sendToTarget();
	            	
    	}
    	
    }

	/**
	 * True only when no app is processing and the device is online; when idle and offline it also
	 * sends FAIL_NETWORK_ERROR to the listener.
	 */
	public boolean validProgress() {
		return !isProcessing ? isOnline() : false;
	}
	
    private boolean isOnline() {
    	if(!NetworkUtil.isOnline()) {
    		Message.obtain(mSuccessListener, 1, FAIL_NETWORK_ERROR, 0).sendToTarget();
    		return false;
    	}
    	
		return true;
	}

	/**
	 * Closes the connectors that may still be in flight, drops queued ids and marks the authorizer
	 * idle and closed.
	 */
	public void close() {

        if (mContractConnector != null) {
            mContractConnector.close();
        }
        
        if (mCertificationConnector != null) {
            mCertificationConnector.close();
        }
        
        if (mDeviceProfileConnector != null) {
        	mDeviceProfileConnector.close();
        }
		appIdList.clear();
		isProcessing = false;
        isClosed = true;
	}
	
	public void setProcessing(boolean isProcessing) {
		this.isProcessing = isProcessing;
	}
	
	/**
	 * Clears the busy flag and continues with the next id through requestAuthorityByApp.
	 */
	public void processingCancel() {
		isProcessing = false;
		requestAuthorityByApp();
	}
	
	/**
	 * Clears the busy flag and starts the next id from STATE_INIT; with an empty queue it only
	 * resets mAppId.
	 */
	public void processingCancelAndRestart() {
		isProcessing = false;
		requestAuthorityQueueByAppId();
	}

	/**
	 * Returns false when the id is not queued; otherwise removes one occurrence.
	 */
	public boolean removeAuthorityQueue(String appId) {
		return appIdList.contains(appId) ? appIdList.remove(appId) : false;
	}
	
	public void clearAuthorityQueue() {
		appIdList.clear();
	}
	
    /**
     * Handles ACTION_RESULT after an asynchronous step: depending on mState it moves the chain on
     * with ACTION_REQUEST or ends it with an outcome, and several states end with FAIL_ETC_ERROR
     * whatever the message holds.
     */
    public void processConnectionResult(Message msg) {
    	switch (mState) {
        case STATE_AGREEMENT:
            // Marked as waiting before the type is computed, so a second ACTION_RESULT in this run
            // lands in STATE_WAIT_AGREEMENT.
            mState = STATE_WAIT_AGREEMENT;
            // Recomputed from the preferences the agreement callback has just stored; only BYPASS
            // continues, at the event step.
            switch (getAgreementUrlType()) {
	            case AGREEMENT_PROVISION:
	                Message.obtain(mSuccessListener, 1, FAIL_ETC_ERROR, 0).sendToTarget();
	                break;
	                
	            case AGREEMENT_MILEAGE:
	                Message.obtain(mSuccessListener, 1, FAIL_ETC_ERROR, 0).sendToTarget();
	                break;
	                
	            case AGREEMENT_PRIVISION_MILEAGE:
	            	Message.obtain(mSuccessListener, 1, FAIL_ETC_ERROR, 0).sendToTarget();
	            	break;
	            	
	            case AGREEMENT_BYPASS:
	                mState = STATE_EVENT_CLOSE;
	                Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
	                break;
	                
	            default:
	                break;
            }
            
            break;

        // A second agreement result ends the run and also drops every queued id.
        case STATE_WAIT_AGREEMENT:
            clearAuthorityQueue();
            Message.obtain(mSuccessListener, 1, FAIL_ETC_ERROR, 0).sendToTarget();
            break;

        case STATE_INPUT_PASSWORD:
            Message.obtain(mSuccessListener, 1, FAIL_ETC_ERROR, 0).sendToTarget();
            break;

        case STATE_CHECK_PASSWORD:
            // arg1 1 means the password matched or was skipped for a purchased item, 0 means it
            // did not match or the request failed; any other value sends nothing.
            if (msg.arg1 == 0) {
                Message.obtain(mSuccessListener, 1, FAIL_PASSWORD_INCORRECT, 0).sendToTarget();
            } else if (msg.arg1 == 1) {
            	mState = STATE_AGREE_PROVIDE_ORDER_INFO;
            	Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
            } 
            
            break;
        
        case STATE_JOIN_MAILIAGE:
            Message.obtain(mSuccessListener, 1, FAIL_ETC_ERROR, 0).sendToTarget();
            break;
            
        case STATE_WAIT_JOIN_MAILIAGE:
		    Message.obtain(mSuccessListener, 1, FAIL_ETC_ERROR, 0).sendToTarget();
		    break;
            
        case STATE_WAIT_REALUSER:
            Message.obtain(mSuccessListener, 1, FAIL_ETC_ERROR, 0).sendToTarget();
            break;
            
        // A first NO for real-name status moves to the waiting state before failing.
        case STATE_REALUSER:
            mState = STATE_WAIT_REALUSER;
            Message.obtain(mSuccessListener, 1, FAIL_ETC_ERROR, 0).sendToTarget();
            break;
            
        // After the mileage join re-check the chain continues at the agreement step.
        case STATE_VALIDATE_MILEAGEJOIN:
	    	mState = STATE_AGREEMENT;
	    	Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
	    	break;
	    
        case STATE_GET_DUALLOCK_USING:
        	// Uses the flag from requestGetDuallockYN: without protection the password steps are
        	// skipped. The flag is then put back to true, so the next app starts from that
        	// default.
        	if (!mDuallockUsing) {
        		mState = STATE_AGREE_PROVIDE_ORDER_INFO;
        	} else {
        		mState = STATE_2ND_PASS_GET_SESSION_KEY;
        	}
        	Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
        	mDuallockUsing = true;
        	break;

        case STATE_2ND_PASS_GET_SESSION_KEY:
		    Message.obtain(mSuccessListener, 1, FAIL_ETC_ERROR, 0).sendToTarget();
		    break;
        
        // Reached after a consent was signed; the state moves to the mileage step but the run
        // still ends with FAIL_ETC_ERROR.
        case STATE_AGREE_PROVIDE_ORDER_INFO:
        	mState = STATE_JOIN_MAILIAGE;
		    Message.obtain(mSuccessListener, 1, FAIL_ETC_ERROR, 0).sendToTarget();
		    break;
        
        // A closed event, or a failed event request, does not stop the run: the chain continues at
        // billing, and any code received stays readable through getPromotionErrorCode.
        case STATE_EVENT_CLOSE:
        	mState = STATE_BILLING;
        	Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
        	break;
        	
        case STATE_ETC_ERROR:
		    Message.obtain(mSuccessListener, 1, FAIL_ETC_ERROR, 0).sendToTarget();
		    break;
			
        // These states expect no ACTION_RESULT; one arriving here is ignored.
        case STATE_INIT:
        case STATE_SUPPORT_DEVICE:
        default:
            break;
        }
    }
    
    /**
     * Runs the checks in order starting at mState. Each case tests its option bit: when its step
     * needs a server call it sets mState, starts the call and breaks; otherwise control falls
     * through to the next case. The callback later posts ACTION_REQUEST to continue or
     * ACTION_RESULT for processConnectionResult, and reaching default means every selected check
     * passed.
     */
    public void checkNextStep() {
    	int currentState = mState;
    	// Payment mode gates the second-password steps and the app-level consent, and forces the
    	// real-name check.
    	boolean isPayment = ((mCheckingOption & CHECK_OPTION_PAYMENT) != 0);
    	
    	switch (currentState) {
            case STATE_INIT:
            	// Login and group-id checks run only when entering at STATE_INIT.
            	if (!LoginManager.getInstance().isLoggedIn()) {
                    Message.obtain(mSuccessListener, 1, FAIL_NOT_LOGGED_IN, 0).sendToTarget();
                    
                    break;
            	} else {
            		// Group ids are refused in every mode except MODE_APPEND_LAUNCHER and
            		// MODE_APPEND.
            		if (isGroupIDRestrictedMode() && LoginManager.getInstance().isGroupId()) {
            			Message.obtain(mSuccessListener, 1, FAIL_GROUP_ID, 0).sendToTarget();
            			break;
            		}
            	}
                
            case STATE_SUPPORT_DEVICE:
            {
            	// On success the profile listener sets STATE_REALUSER and posts ACTION_REQUEST, so
            	// the next pass resumes below this check instead of repeating it.
            	if ((mCheckingOption & CHECK_OPTION_SUPPORT_DEVICE) != 0) {
            		getDeviceProfile(mAppInfo);
            		mState = STATE_SUPPORT_DEVICE;
            		break;
            	}
            }
            
            case STATE_REALUSER:
            case STATE_WAIT_REALUSER:
            {
                // Skipped when the mode does not need real-name status or preferences already
                // record the user as real-named.
                if ((mCheckingOption & CHECK_OPTION_REALUSER) != 0) {
                    if (needRealUserCondition(mAuthorityMode, isPayment) && !checkRealUser()) {
                    	// A YES answer continues at the age step; NO, null or any other answer
                    	// ends the run with FAIL_ETC_ERROR through processConnectionResult.
                    	LoginCertificationApiBO.getInstance().getNaverMember(AppContextHolder.get());
                    	LoginCertificationApiBO.getInstance().setSendListener(new NStoreDataSendListener() {
							@Override
							public void sendSuccessApiData(Object apiData) {
								RealNameApiResultType _result = (RealNameApiResultType) apiData;
								if(_result == null) {
									mState = STATE_ETC_ERROR;
									Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
								} else {
									switch (_result) 
									{
										case YES: {
											mState = STATE_YOUNG;
											Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
										};
										break;
										
										case NO: {
											// Keeps the waiting state on a repeated NO, so
											// processConnectionResult can tell a first answer from
											// a later one.
											if (mState != STATE_WAIT_REALUSER) {
												mState = STATE_REALUSER;
											} else {
												mState = STATE_WAIT_REALUSER;
											}
											Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
										}
										break;
										default: {
											mState = STATE_ETC_ERROR;
											Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
										}
										break;
									}
								}
							}
							
							@Override
							public void sendFailApiData(Object apiData) {
								// Only NOT_VAILD ends the run here; other failure types post
								// nothing.
								RealNameApiResultType _resultType = (RealNameApiResultType) apiData;
								if(_resultType == RealNameApiResultType.NOT_VAILD) {
									mState = STATE_ETC_ERROR;
									NLogger.i(TAG, "실명인증 api예외");
									Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
								}
							}
						});
                        
                        break;
                    }
                }
            }
                
	        case STATE_YOUNG:
	        	if ((mCheckingOption & CHECK_OPTION_MIN_AGE) != 0) {
	        		// A grade of 0 never blocks. Example: "fifteen" gives 15, and a user aged 14
	        		// gets FAIL_AGE_CHECK with 15 in arg2.
	        		int minage = getMinAge(mMinAge);
	        		if (minage != 0 && !isUseableAge(minage)) {
	        			mState = STATE_YOUNG;
                        Message.obtain(mSuccessListener, 1, FAIL_AGE_CHECK, minage).sendToTarget();
	                    
	        			break;
	        		}
	        	}
	        	
			case STATE_GET_DUALLOCK_USING:
				// Needs both the second-password bit and payment mode, as do the next two steps;
				// otherwise all three fall through.
				if ((mCheckingOption & CHECK_OPTION_2ND_PASS) != 0) {
					if (isPayment) {
						mState = STATE_GET_DUALLOCK_USING;
						requestGetDuallockYN();
						
						break;
					}
				}
				
			case STATE_2ND_PASS_GET_SESSION_KEY:
			case STATE_INPUT_PASSWORD:
		    	if ((mCheckingOption & CHECK_OPTION_2ND_PASS) != 0) {
		    		if (isPayment) {
		    			// A purchased item skips password entry: a pass result of 1 is posted
		    			// directly, which processConnectionResult treats as a match.
		    			if (mIsPurchasedItem) {
		    				mState = STATE_CHECK_PASSWORD;
		        			Message.obtain(mAuthorityHandler, ACTION_RESULT, 1, 0).sendToTarget();
		        			
		        			break;
		    			}
		    			
		    			// The session-key reply arrives as ACTION_RESULT in STATE_INPUT_PASSWORD,
		    			// where processConnectionResult ends the run with FAIL_ETC_ERROR.
		    			mState = STATE_INPUT_PASSWORD;
		    			requestPasswordSessionKey();
		    			
		    			break;
		    		} 
		    	}
		    	
			case STATE_CHECK_PASSWORD:
	        	if ((mCheckingOption & CHECK_OPTION_2ND_PASS) != 0) {
	        		if (isPayment) {
	        			// Checks the session key saved by requestPasswordSessionKey.
	        			mState = STATE_CHECK_PASSWORD;
	        			requestPasswordCorrect(mDuallockSession);
	        			
	        			break;
	        		}
	        	}
	        	     	
			case STATE_AGREE_PROVIDE_ORDER_INFO:
				
				// Only one consent variant runs, tried in this order: app-level consent in payment
				// mode, in-app consent by mIAPKey, then V2 consent by calling package. An existing
				// consent, or a missing app id or key, falls through to the mileage step; a
				// missing consent is signed here, a failed sign is only logged, and the run ends
				// through processConnectionResult.
				if ((mCheckingOption & CHECK_OPTION_AGREE_PROVIDE_ORDER_INFO) != 0 && isPayment) {
					String appId = mAppInfo.get("originalProductId");
					
					if (appId != null) {
						mState = STATE_AGREE_PROVIDE_ORDER_INFO;
						boolean isAgree = UserAgreementForOrderInfoOfferApiBO.isUserAgreementForOrderInfoOfferByAppId(AppContextHolder.get(), appId);
						if (!isAgree) {
							if (!UserAgreementForOrderInfoOfferApiBO.signToUserAgreementForOrderInfoOfferByAppId(AppContextHolder.get(), appId)) {
								NLogger.e(TAG, "fail signToUserAgreementForOrderInfoOffer " + appId);
							}
						    Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
							break;
						}
					}
				} else if ((mCheckingOption & CHECK_OPTION_IAP_AGREE_PROVIDE_ORDER_INFO) != 0) {
					
					if (mIAPKey != null) {
						mState = STATE_AGREE_PROVIDE_ORDER_INFO;
						boolean isAgree = UserAgreementForOrderInfoOfferApiBO.isUserAgreementForOrderInfoOffer(AppContextHolder.get(), mIAPKey);
						if (!isAgree) {
							if (!UserAgreementForOrderInfoOfferApiBO.signToUserAgreementForOrderInfoOffer(AppContextHolder.get(), mIAPKey)) {
								NLogger.e(TAG, "fail signToUserAgreementForOrderInfoOffer " + mIAPKey);
							}
						    Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
							break;
						}
					}
				} else if ((mCheckingOption & CHECK_OPTION_IAP_AGREE_PROVIDE_ORDER_INFO_V2) != 0) {
					
					mState = STATE_AGREE_PROVIDE_ORDER_INFO;
					boolean isAgree = UserAgreementForOrderInfoOfferApiBO.isUserAgreementForOrderInfoOfferV2(AppContextHolder.get(), mCallingPackageName);
					if (!isAgree) {
						if (!UserAgreementForOrderInfoOfferApiBO.signToUserAgreementForOrderInfoOfferV2(AppContextHolder.get(), mCallingPackageName)) {
							NLogger.e(TAG, "fail signToUserAgreementForOrderInfoOfferV2 : " + mCallingPackageName);
						}
					    Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
						break;
					}
				}
				
	        case STATE_JOIN_MAILIAGE:
	        case STATE_WAIT_JOIN_MAILIAGE:
	        	// Without a stored member number, a visit from any state up to STATE_JOIN_MAILIAGE
	        	// asks for member data and stops here without posting anything, while a visit from
	        	// STATE_WAIT_JOIN_MAILIAGE ends the run through processConnectionResult.
	        	if ((mCheckingOption & CHECK_OPTION_MAILIAGE) != 0) {
	        		if(getNidNo() == null) {
	        			if (mState <= STATE_JOIN_MAILIAGE) {
    	        			mState = STATE_JOIN_MAILIAGE;
    	        			LoginCertificationApiBO.getInstance().getNaverMember(AppContextHolder.get());
    	        			break ;
    	        		} else {
    	        			Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
    	        			break ;
    	        		}
	        		}
	        		
	        		// Not yet joined: the subscription is queried, its reply may record the join
	        		// in preferences, and the run then ends in STATE_WAIT_JOIN_MAILIAGE with
	        		// FAIL_ETC_ERROR.
	        		if (!checkMileageJoin()) {
		        		mState = STATE_WAIT_JOIN_MAILIAGE;
	        			requestMileageJoin();
	        			
	        			break;
	        		}
	        	}
	        	
	        case STATE_VALIDATE_MILEAGEJOIN:
	        	// Runs only when mState is exactly STATE_VALIDATE_MILEAGEJOIN; falling through
	        	// from earlier cases skips it.
	        	if ((mCheckingOption & CHECK_OPTION_AGREEMENT) != 0) {
	        		if(mState == STATE_VALIDATE_MILEAGEJOIN) {
	        			requestMileageJoin();
	        			
	        			break;
	        		}
	        	}
	        case STATE_AGREEMENT:
	        case STATE_WAIT_AGREEMENT:
	            if ((mCheckingOption & CHECK_OPTION_AGREEMENT) != 0) {
	                // requestContractAgreement returns true only when the stored agreement already
	                // gives BYPASS, and then the chain falls through; otherwise a request is in
	                // flight and this pass stops.
	                if (!requestContractAgreement()) { 
		        		if(mState != STATE_WAIT_AGREEMENT) {
		        			mState = STATE_AGREEMENT;
		        		} else {
		        			mState = STATE_WAIT_AGREEMENT;
		        		}
		        		
	                    break;
	                }
	            }
	            
	        case STATE_EVENT_CLOSE:
	        	// The event check needs the mileage join recorded in preferences; without it the
	        	// chain goes straight to billing.
	        	if ((mCheckingOption & CHECK_OPTION_EVENT) != 0) {
	        		if (checkMileageJoin()) {
	        			getEventAvailable(mAppInfo);
	        			mState = STATE_EVENT_CLOSE;
	        			
	        			break;
	        		}
	        	}
	            	
	        case STATE_BILLING:
	        	if ((mCheckingOption & CHECK_OPTION_BILLING) != 0) {
	        		// No device-profile request has been made by this authorizer.
	        		if (mDeviceProfileConnector == null) {
	                    Message.obtain(mSuccessListener, 1, FAIL_DEVICE_INFO_ERROR, mAuthorityMode).sendToTarget();
	                    break;
	        		} else if (mDeviceProfileConnector.mAppDeviceProfile == null || !mDeviceProfileConnector.mAppDeviceProfile.isPurchased()) {
	        			if ((mCheckingOption & CHECK_OPTION_PAYMENT) != 0) {
	        				Message.obtain(mSuccessListener, 1, FAIL_ETC_ERROR, mAuthorityMode).sendToTarget();
	        				break;
	        			} else {
		                	HttpRedirectionCatchConnector purchaseProdcut = new HttpRedirectionCatchConnector(new HttpSessionHandler() {
		
		                    	@Override
		                    	public void onResult(int resultCode, Object param) {
		                        	if (resultCode == 200) {
		                            	String url = (String) param;
		                            
		                            	// The final redirected URL decides the outcome: either
		                            	// success path gives AUTHORIZATION_SUCCESS, while cancel,
		                            	// fail, any other URL or a non-200 result gives
		                            	// FAIL_BILLING_FAIL.
		                            	if (url.contains("purchase/apps/cancel.nhn")) {
		                                	Message.obtain(mSuccessListener, 1, FAIL_BILLING_FAIL, mAuthorityMode).sendToTarget();
		                            	} else if (url.contains("purchase/apps/success.nhn#mileage")) {
		                                	Message.obtain(mSuccessListener, 1, AUTHORIZATION_SUCCESS, mAuthorityMode).sendToTarget();
		                            	} else if (url.contains("purchase/apps/success.nhn")) {
		                                	Message.obtain(mSuccessListener, 1, AUTHORIZATION_SUCCESS, mAuthorityMode).sendToTarget();
		                            	} else if (url.contains("purchase/apps/fail.nhn#ERROR_122")) {
		                                	Message.obtain(mSuccessListener, 1, FAIL_BILLING_FAIL, mAuthorityMode).sendToTarget();
		                            	} else if (url.contains("purchase/apps/fail.nhn")) {
		                                	Message.obtain(mSuccessListener, 1, FAIL_BILLING_FAIL, mAuthorityMode).sendToTarget();
		                            	} else {
		                                	Message.obtain(mSuccessListener, 1, FAIL_BILLING_FAIL, mAuthorityMode).sendToTarget();
		                            	}
		
		                            
		                        	} else {
		                            	Message.obtain(mSuccessListener, 1, FAIL_BILLING_FAIL, mAuthorityMode).sendToTarget();
		                        	}
		                    	}
		
		                    	@Override
		                    	public void onProgress(int resultCode, Object param) {
		                    	}
		                	});
		                
		                	purchaseProdcut.open(HTTP_HOST + String.format(PURCHASE_URL, mAppInfo.get("productNo")));
		                
		                	break;
	        			}
	        		}
	        	}
	        		
	        default:
	            // Every selected check passed; arg2 carries the mode and obj the current id, and
	            // isProcessing stays set.
	            Message.obtain(mSuccessListener, 1, AUTHORIZATION_SUCCESS, mAuthorityMode, mAppId).sendToTarget();
	            
	            break;
        }
    }
    
    
    /**
     * False for MODE_APPEND_LAUNCHER and MODE_APPEND, true for every other mode.
     */
    private boolean isGroupIDRestrictedMode(){
		
		if( mAuthorityMode == MODE_APPEND_LAUNCHER || mAuthorityMode == MODE_APPEND) {
			return false;
		}
		return true;
	}
    
    /**
     * Dispatches the two chain messages on the Looper bound at construction, so steps posted from
     * callbacks run on that thread.
     */
    private Handler mAuthorityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            	case RequestBackgroundAuthorizer.ACTION_REQUEST:
            		checkNextStep();
            		break;
            	case RequestBackgroundAuthorizer.ACTION_RESULT:
	                processConnectionResult(msg);
            		break;
            		
            	default:
            		break;
            }
            
            super.handleMessage(msg);
        }
    };

    /**
     * Payment, any mode other than MODE_DOWNLOAD, or a download with a non-zero age grade requires
     * real-name status. Example: MODE_DOWNLOAD with grade "all" returns false, with "twelve"
     * returns true.
     */
    private boolean needRealUserCondition(int mAuthorityMode, boolean isPayment) {
        return (isPayment
        		|| (mAuthorityMode == MODE_DOWNLOAD && getMinAge(mMinAge) != 0)
        		|| mAuthorityMode == MODE_STAR_SCORE
        		|| mAuthorityMode == MODE_APPEND_LAUNCHER 
        		|| mAuthorityMode == MODE_APPEND    
        		|| mAuthorityMode == MODE_INAPP);
    }
    
    /**
     * On 200 the key is saved and ACTION_RESULT goes out with arg1 0; otherwise the key is
     * cleared. In STATE_INPUT_PASSWORD both replies end the run the same way.
     */
    private void requestPasswordSessionKey() {
        GetDuallockSessionKey sessionKey = new GetDuallockSessionKey();
        
        sessionKey.open(new JSONDataConnectorListener() {
            
            @Override
            public void onResult(int nCode, HttpJsonDataConnector connector) {
                if (nCode == 200) {
                    mDuallockSession = ((GetDuallockSessionKey)connector).getSessionKey();
                    Message.obtain(mAuthorityHandler, ACTION_RESULT, 0, 0).sendToTarget();
                    
                } else {
                    mDuallockSession = null;
                    Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
                }
            }
        });
    }
    
    private void openPasswordInputPage() {
        String url = String.format(PASSWORD_HOST, URLEncoder.encode(AppEndPage.CLOSE_WEBVIEW_URL), mDuallockSession);
    }
    
    /**
     * Posts ACTION_RESULT with arg1 1 only for a 200 reply whose body reports success, and 0 for
     * anything else. The session key is dropped in every case, so each check needs a fresh key.
     */
    private void requestPasswordCorrect(String sessionKey) {
        GetDuallockCorrect password = new GetDuallockCorrect();
        
        password.open(new JSONDataConnectorListener() {

            @Override
            public void onResult(int nCode, HttpJsonDataConnector connector) {
                mDuallockSession = null;
                
                if (nCode == 200) {
                    if (((GetDuallockCorrect)connector).isSuccess()) {
                        Message.obtain(mAuthorityHandler, ACTION_RESULT, 1, 0).sendToTarget();
                    } else {
                        Message.obtain(mAuthorityHandler, ACTION_RESULT, 0, 0).sendToTarget();
                    }
                } else {
                    Message.obtain(mAuthorityHandler, ACTION_RESULT, 0, 0).sendToTarget();
                }
            }
        }, sessionKey);
    }
    /**
     * Opens MiniBrowser for a result with the given request code; with SINGLE_TOP and CLEAR_TOP an
     * instance already in the task has the activities above it closed and receives this intent
     * instead of a new one being stacked.
     */
    public void openMiniBrowser(Activity activity, String url, int activityCode, boolean bExtendBrowser) {
        Intent intent = new Intent(activity, MiniBrowser.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", 1);
        intent.putExtra("progressType", 1);

        intent.setData(Uri.parse(url));
        intent.putExtra("canOpenBrowser", bExtendBrowser);
        intent.putExtra(REQUEST_AUTHORIZE_MODE, mAuthorityMode);
        if (mCallingOrientation != null) {
            intent.putExtra("callingOrientation", mCallingOrientation);
        }
        
        activity.startActivityForResult(intent, activityCode);
    }
    
    /**
     * Maps an age-grade string to years: all, twelve, fifteen and nonyouth give 0, 12, 15 and 18,
     * the two Korean labels give 18 and 0, and anything else is read from its first two
     * characters, so "15세" gives 15. Null, empty, one-character or non-numeric input falls to 0
     * through the catch.
     */
    public int getMinAge(String value) {
        int age = 0;
        
        try {
            if ("all".equals(value)) {
                age = 0;
            } else if ("twelve".equals(value)) {
                age = 12;
            } else if ("fifteen".equals(value)) {
                age = 15;
            } else if ("nonyouth".equals(value)) {
                age = 18;
            } else if (value.contains("청소년 이용불가")) {
                age = 18;
            } else if (value.contains("전체")) {
                age = 0;
            } else {
                String matArray = value.substring(0, 2);
				age = Integer.valueOf(matArray);
            }
        } catch (Exception e) {
            age = 0;
        }
        
        return age;
    }
    
    /**
     * Code from the last successful event request, -1 at the start of each app; read through
     * getPromotionErrorCode.
     */
    int mMileagePromotionCode = -1;
    /**
     * Connector of the last device-profile request; the reference is kept after it is closed, so
     * getDeviceProfile and the billing step read its profile.
     */
    AppDeviceProfileConnector mDeviceProfileConnector = null;
    
    /**
     * Supplies the age grade for an id when requestAuthorityByApp continues with the next queued
     * app.
     */
    public interface OnMinAgePreparator {
    	public String onPrepareMinAge(String productId);
    }
	private OnMinAgePreparator mOnMinAgePreparator;
    
    public int getPromotionErrorCode() {
        return mMileagePromotionCode;
    }
    
    /**
     * Reads originalProductId from mAppInfo, not from the argument, and always returns false. The
     * reply continues the chain at billing when the event is open, or posts ACTION_RESULT when it
     * is closed or the request fails.
     */
    boolean getEventAvailable(AppInfo appInfo) {
        GetMileageSavingAvailable event = new GetMileageSavingAvailable();
        String originalProductId = mAppInfo.get("originalProductId");
        
        event.open(new JSONDataConnectorListener() {

            @Override
            public void onResult(int nCode, HttpJsonDataConnector connector) {
                if (nCode == 200) {
                    
                    mMileagePromotionCode = ((GetMileageSavingAvailable)connector).getCode();
                    
                    if (((GetMileageSavingAvailable)connector).eventAlreadyClose()) {
                        Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
                    
                    } else {
                        mState = STATE_BILLING;
                        Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
                    }
                    
                } else {
                    Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
                }
                
                connector.close();
            }
        }, originalProductId);
        
        return false;
    }
    
    /**
     * Replaces any earlier connector and asks for the given app's profile; mDataConnectorListener
     * handles the reply, and the return value is always false.
     */
    boolean getDeviceProfile(AppInfo appInfo) {
        mDeviceProfileConnector = new AppDeviceProfileConnector();
        
        if (mDeviceProfileConnector != null && mDeviceProfileConnector.requestProfile(appInfo, mDataConnectorListener)) {
            //don't care
        }
    
        return false;
    }
    
    /**
     * Checks SDK support, sale status, terminal support and network vendor in that order; the
     * first that fails ends the run with its code and the server message in obj, and only when all
     * pass does the chain continue at STATE_REALUSER.
     */
    final JSONDataConnectorListener mDataConnectorListener = new JSONDataConnectorListener() {
        
        @Override
        public void onResult(int nCode, HttpJsonDataConnector connector) {
            if (nCode == 200) {
                AppDeviceProfileConnector profileConnector = ((AppDeviceProfileConnector)connector);
                
                if (profileConnector.mAppDeviceProfile != null) {
                    // On this path the connector is closed before the checks and the method
                    // returns early, so the close at the end is not reached twice.
                    mDeviceProfileConnector.close();
                    
                    if (!profileConnector.mAppDeviceProfile.isValidSDK()) {
                        Message.obtain(mSuccessListener, 1, FAIL_NOT_SUPPORT, 0, profileConnector.getMessage()).sendToTarget();
    
                    } else if (!profileConnector.mAppDeviceProfile.isSelling()) {
                        Message.obtain(mSuccessListener, 1, FAIL_NOT_SAIL, 0, profileConnector.getMessage()).sendToTarget();
    
                    } else if (!profileConnector.mAppDeviceProfile.isSupportedTerminal()) {
                        Message.obtain(mSuccessListener, 1, FAIL_NOT_SUPPORT_DEVICE, 0, profileConnector.getMessage()).sendToTarget();
                        
                    } else if (!profileConnector.mAppDeviceProfile.isSupportedNetworkVendor()) {
                        Message.obtain(mSuccessListener, 1, FAIL_NOT_SUPPORT_NETWORK, 0, profileConnector.getMessage()).sendToTarget();
                    } else {
                        mState = STATE_REALUSER;
                        Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
                    }
                    
                    return;
                } else {
                    Message.obtain(mSuccessListener, 1, FAIL_DEVICE_INFO_ERROR, 0, profileConnector.getMessage()).sendToTarget();
                }
            } else {
                Message.obtain(mSuccessListener, 1, FAIL_NETWORK_ERROR, 0).sendToTarget();
            }
            
            mDeviceProfileConnector.close();
        }
    };
    
    MileageJoinSelectView mPopupview = null;
    
    /**
     * Layout-backed view with a do-not-show-today checkbox; inflating with this as root attaches
     * the layout as a child, so the lookup on the returned view finds the checkbox.
     */
    class MileageJoinSelectView extends LinearLayout {
        View mMainView = null;
        
        public MileageJoinSelectView(Context context) {
            super(context);
            mMainView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nstore_mileage_join_select_view, this);
            
            mDontShowToday = (CheckBox) mMainView.findViewById(R.id.item_checkbox);
        }
        
        /**
         * Declared after the constructor, but its null initializer runs before the constructor
         * body, so the assignment made there is kept.
         */
        CheckBox mDontShowToday = null;
    }
    
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    
    /**
     * Mileage web host from app config with a fallback.
     */
    String MILEAGE_HOST = AppstoreAppConfig.getInstance().getValue("mileage-web-host", "http://mileage.example");
    GetMileageSubscription mMileageInfoConnection = null;
    ContractAgreementConnector mContractConnector = null;
    LoginCertificationConnector mCertificationConnector = null;
    
    /**
     * Reads the join flag that requestMileageJoin stores when the subscription result code is 2;
     * false when never stored.
     */
    private boolean checkMileageJoin() {
    	mIsMileageJoinChecked = StorePreferenceManager.getBooleanValue("keyMileageJoin", false);
        return mIsMileageJoinChecked;
    }
    
    /**
     * Stored member number; null when none has been stored.
     */
    private String getNidNo() {
        return StorePreferenceManager.getStringValue("keynidNo", null);
    }
    
    /**
     * Because mileageAgreement is fixed at true, the result depends only on the stored terms
     * agreement: true gives AGREEMENT_BYPASS and false gives AGREEMENT_PROVISION, whatever the
     * payment, join and mileage flags are.
     */
    private int getAgreementUrlType() {
    	
        boolean agreement = StorePreferenceManager.getBooleanValue("keyContractAgree0",false);
        boolean mileageAgreement = true;
        
        boolean mileageJoin = checkMileageJoin();
        boolean mIsPayment = ((mCheckingOption & CHECK_OPTION_PAYMENT) != 0);
        boolean mIsMileageSaving = ((mCheckingOption & CHECK_OPTION_MAILIAGE) != 0);
        
        int type = AGREEMENT_PROVISION;
        
        if (!mIsPayment && mileageJoin && mIsMileageSaving) {
            if (agreement || mileageAgreement) {
                if (agreement) {
                    type = (mileageAgreement ? AGREEMENT_BYPASS : AGREEMENT_MILEAGE);
                }
            } else {
                type = AGREEMENT_PRIVISION_MILEAGE;
            }
        } else {
            if (agreement) {
                type = AGREEMENT_BYPASS;
            }
        }
        
        return type;
    }
    
    /**
     * Queries the mileage subscription; result code 2 records the join in preferences. Every reply
     * posts ACTION_RESULT, and the return value is always false.
     */
    public boolean requestMileageJoin() {
    	
    	mMileageInfoConnection = new GetMileageSubscription();
        mMileageInfoConnection.open(new JSONDataConnectorListener() {
            @Override
            public void onResult(int nCode, HttpJsonDataConnector connector) {
                
                if (nCode == 200) {
                    // Reads the field rather than the callback's connector, so it refers to the
                    // connector created by the latest call.
                    if (mMileageInfoConnection.getResultCode() == 2) {
                    	StorePreferenceManager.setBooleanValue("keyMileageJoin",true);
                    }
                    
                    Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
                    
                } else {
                    Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
                }
                
                connector.close();
            }
        });
        
        return false;
    }

    /**
     * Only the checked answer turns protection on; the error answer or any other value turns it
     * off. A non-200 reply ends the run with FAIL_PASSWORD_INCORRECT without going through
     * processConnectionResult.
     */
    private void requestGetDuallockYN () {
        GetDuallockStateYN getDuallockState = new GetDuallockStateYN();
        
        getDuallockState.open(new JSONDataConnectorListener() {

            @Override
            public void onResult(int nCode, HttpJsonDataConnector connector) {
                
                if (nCode == 200) {
                    if (((GetDuallockStateYN)connector).isChecked() == GetDuallockStateYN.error) {
                        mDuallockUsing = false;
                    } else if (((GetDuallockStateYN)connector).isChecked() == GetDuallockStateYN.checked) {
                        mDuallockUsing = true;
                        
                    } else {
                        mDuallockUsing = false;
                    }
                    
                    Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
                    
                } else {
                    Message.obtain(mSuccessListener, 1, FAIL_PASSWORD_INCORRECT, 0).sendToTarget();
                }
                
                connector.close();
            }
        });
    }
    
    /**
     * Returns true without a request when the stored agreement already gives BYPASS. Otherwise it
     * requests the agreement state, stores both flags, posts ACTION_REQUEST if the new values give
     * BYPASS or ACTION_RESULT for a refusal or a non-200 reply, and returns false.
     */
    private boolean requestContractAgreement() {
        boolean isByPass = false;
        boolean isSendRequest = (getAgreementUrlType() != AGREEMENT_BYPASS);
        
        if (isSendRequest) {
        	mContractConnector = new ContractAgreementConnector();
			mContractConnector.requestAgreement(null, new JSONDataConnectorListener() {
			    
			    @Override
			    public void onResult(int nCode, HttpJsonDataConnector connector) {

			    	ContractAgreementConnector contractConnector = (ContractAgreementConnector) connector; 
			    	
			        if (nCode == 200) {
			            boolean agreement = contractConnector.isProvisionAgreement();
			            boolean mileageAgree = contractConnector.isMileageProvisionAgreement();
			    
			            StorePreferenceManager.setBooleanValue("keyContractAgree0",agreement);
			            StorePreferenceManager.setBooleanValue("keyMileageAgree1",mileageAgree);
			            // This isByPass shadows the outer one and only steers this callback.
			            boolean isByPass = ((getAgreementUrlType() == AGREEMENT_BYPASS) ? true : false);
			            
			            if (isByPass) {
                            connector.close();
                            
                            Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
                            
                            return;
                        }
			            
			        }
			        
                    Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
			        connector.close();
			    }
			});
	    	
        } else {
            isByPass = true;
        }
        
        return isByPass;
    }
    
    // 실명 여부 //
    public boolean checkRealUser() {
        // False when the flag was never stored.
        boolean isRealUser = StorePreferenceManager.getBooleanValue("keyRealUserBoolean",false);
        
        return isRealUser; 
    }
    
    /**
     * Compares with the age from the stored birthday; a missing or unparsable birthday gives age
     * 0, which fails any limit above 0.
     */
    public boolean isUseableAge(int minAge) {
        
        String birth = StorePreferenceManager.getStringValue("keyBirthDay",null);
        int userAge = getUserAge(birth);
        
        return (userAge >= minAge);
    }

    
    /**
     * Expects year, month and day separated by hyphens and subtracts a year when this year's
     * birthday is still ahead. Example: born on day 20 of month 5, checked on day 10 of month 5
     * twenty-four calendar years later, gives 24 - 1 = 23. Missing parts or non-numbers leave 0.
     */
    private int getUserAge(String birth) {
    	
        int age = 0;
        try {
            if (birth != null) {
                String[] str_array = birth.split("[-]");
                int year = Integer.valueOf(str_array[0]);
                int month = Integer.valueOf(str_array[1]);
                int day = Integer.valueOf(str_array[2]);
                    
                int today_year = Calendar.getInstance().get(Calendar.YEAR); 
                // Calendar.MONTH is zero-based, hence the +1 to match the birthday's month.
                int today_month = Calendar.getInstance().get(Calendar.MONTH) + 1; 
                int today_day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH); 
    
                age = today_year - year;
                
                // 생년월일이 현재월보다 크면 -1해주고  생년월일이 현재월이면 날짜를비교해서 처리
                if (today_month < month) {
                    age -= 1;
                   
                } else if (today_month == month) {
                    if (today_day < day) {
                        age -= 1;
                    }
                }
            	
            }
        } catch (Exception e) {
            
        }
        
        return age;
    }
    
    /**
     * Shows the consent dialog for the calling package; agreeing signs the V2 consent, logs a
     * failed sign and posts ACTION_RESULT to continue through processConnectionResult.
     */
    private void checkOrderInfoOfferByInAppV2() {
    	DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                
                if (!UserAgreementForOrderInfoOfferApiBO.signToUserAgreementForOrderInfoOfferV2(AppContextHolder.get(), mCallingPackageName)) {
                    NLogger.e(TAG, "fail signToUserAgreementForOrderInfoOfferV2 : " + mCallingPackageName);
                }
                
                Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
            }
            
        }; 
        
        checkOrderInfoOffer(clickListener);
    }
    
    /**
     * Builds the consent dialog on the holder's context; the negative button and a back-press
     * cancel both send FAIL_BILLING_CANCEL with the mode in arg2. If show throws, the exception is
     * swallowed and no outcome is sent.
     */
    private void checkOrderInfoOffer(DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AppContextHolder.get());
        alertDialog.setTitle("거래정보 제공 동의");
        alertDialog.setMessage("환불 등 고객문의 처리를 위해\n개발자에게 결제정보를 제공하며,\n제공된 정보는 전자상거래법 등\n관련 법률에 따라 보관됩니다.");
        alertDialog.setPositiveButton("동의하기", onClickListener);
        alertDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                
                // ACTION_RESULT equals 1, the same what value as the other outcomes.
                Message.obtain(mSuccessListener, ACTION_RESULT, FAIL_BILLING_CANCEL, mAuthorityMode).sendToTarget();
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                
                Message.obtain(mSuccessListener, ACTION_RESULT, FAIL_BILLING_CANCEL, mAuthorityMode).sendToTarget();
            }
        });
        
        try { 
            alertDialog.show();
            
        } catch (Exception e) {

        }
    }

	

}
