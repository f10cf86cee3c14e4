package com.nhn.android.nstore.appcore;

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
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * <pre>
 * 2차 패스워드, 성인인증, 로그인인증, 실명인증등을 처리합니다.
 * 처리 결과는 mSuccessListener에 ACTION_RESULT 메세지로 전달합니다.
 * 요청할 때 필요한 옵션은 다음과 같습니다.
 * 
 * CHECK_OPTION_BILLING : 결제 옵션
 * CHECK_OPTION_2ND_PASS : 2차 패스워드 사용
 * CHECK_OPTION_MIN_AGE : 최소 연대 사용
 * CHECK_OPTION_REALUSER : 실명인증 사용
 * 
 * 완료 했을 때 메세지로 전달하는 code에 대한 정보를 아래에 정리합니다.
 *      case 0 : 모든 검사를 성공적으로 마침.
 *      case 1 : 연령 미달, arg2에 최소 연령.
 *      case 2 : 약관 미동의
 *      case 3 : 실명확인 되지 않은 사용자
 *      case 7 : 네트웍사용 실패
 *      case 9 : 2차 패스워드 검증 실패
 * </pre>
 */
@SuppressLint("SimpleDateFormat")
public class RequestAuthorizer {
	protected static final String TAG = "appstore/RequestAuthorizer";
	/**
	 * Values returned by getAgreementUrlType; processConnectionResult uses them to pick which
	 * terms page to open, and AGREEMENT_BYPASS means the stored agreement flags already suffice so
	 * no page is shown.
	 */
	static final int AGREEMENT_PROVISION = 0;

	@Deprecated
	static final int AGREEMENT_MILEAGE = 1;
	static final int AGREEMENT_PRIVISION_MILEAGE = 2;	
	static final int AGREEMENT_BYPASS = 3;
	/**
	 * Intent extra key under which openMiniBrowser passes mAuthorityMode to the browser activity.
	 */
	public static final String REQUEST_AUTHORIZE_MODE = "requstAuthorizeMode";
	
	// 상태
	private static final int STATE_INIT = 0;
	/**
	 * Each state names a case of checkNextStep's switch, and the switch order sets the run order,
	 * not the number: STATE_AGREE_PROVIDE_ORDER_INFO (16) runs right after the password cases. The
	 * mileage step compares mState numerically against STATE_JOIN_MAILIAGE, so renumbering these
	 * values changes that branch.
	 */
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
	private static final int STATE_EVENT_CLOSE = 14;	
	private static final int STATE_BILLING = 15;
	private static final int STATE_AGREE_PROVIDE_ORDER_INFO = 16;
	/**
	 * Set when the real-name lookup gives no result or an unexpected one; processConnectionResult
	 * turns it into FAIL_ETC_ERROR.
	 */
	private static final int STATE_ETC_ERROR = 99;

	// 결과로 반환하는 code
	public static final int AUTHORIZATION_SUCCESS = 0;
	/**
	 * Outcome codes go to mSuccessListener in arg1 of an ACTION_RESULT message; arg2 carries the
	 * required age for FAIL_AGE_CHECK, and mAuthorityMode for the billing, real-name dialog and
	 * several other results.
	 */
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
	public static final int FAIL_GROUP_ID = 11;
	public static final int FAIL_NOT_SUPPORT_DEVICE = 12;
	public static final int FAIL_BILLING_FAIL = 13;
	public static final int FAIL_EVENT_CLOSE = 15;
	public static final int FAIL_NOT_SUPPORT_NETWORK = 16;	//지원하지 않는 네트워크.
	public static final int FAIL_ETC_ERROR = 999;
	
	// 권한 체크때 option flag변수
	public static final int CHECK_OPTION_BILLING = 0x0040;
	/**
	 * Bits OR-ed into mCheckingOption, one per step of checkNextStep. The real-name,
	 * second-password and order-info steps treat CHECK_OPTION_PAYMENT (0x0080) as meaning a paid
	 * flow, while CHECK_OPTION_BILLING (0x0040) only gates the final purchase step.
	 */
	public static final int CHECK_OPTION_2ND_PASS = 0x0001;
	public static final int CHECK_OPTION_MIN_AGE = 0x0002;
	public static final int CHECK_OPTION_REALUSER = 0x0004;
	public static final int CHECK_OPTION_AGREEMENT = 0x0008;
	public static final int CHECK_OPTION_MAILIAGE = 0x0010;
	public static final int CHECK_OPTION_SUPPORT_DEVICE = 0x0020;
	public static final int CHECK_OPTION_EVENT = 0x0100;
	public static final int CHECK_OPTION_PAYMENT = 0x0080;
	public static final int CHECK_OPTION_AGREE_PROVIDE_ORDER_INFO = 0x0200;
	public static final int CHECK_OPTION_IAP_AGREE_PROVIDE_ORDER_INFO = 0x0400;
	public static final int CHECK_OPTION_IAP_AGREE_PROVIDE_ORDER_INFO_V2 = 0x0800;
	
	/**
	 * 권한 획득 성공 이벤트
	 */
	public static final int  AUTHORIZATION_SUCCESS_BILLING = 14;
		
	// action 동작
	public static final int ACTION_REQUEST = 0;
	/**
	 * What values for mAuthorityHandler: ACTION_REQUEST runs checkNextStep from the current
	 * mState, and ACTION_RESULT runs processConnectionResult to interpret the reply of the step
	 * that is waiting.
	 */
	public static final int ACTION_RESULT = 1;

	// 동작 mode에 대해 각각 별도의 보안 정책을 적용하게 됨
	public static final int MODE_DOWNLOAD = 0;
	/**
	 * Stored in mAuthorityMode; the mode decides whether real-name status is required, which
	 * dialog text is shown, whether group ids are refused, and it is passed to the browser page
	 * and echoed in several results.
	 */
	public static final int MODE_STAR_SCORE = 1;
	public static final int MODE_APPEND_LAUNCHER = 2;
	public static final int MODE_APPEND = 3;
	public static final int MODE_INAPP = 4;
	
	// 구매에 대한 URL.
	public static String HTTP_HOST = AppstoreAppConfig.getInstance().getValue("nstore-host", "https://m.nstore.naver.com");
	/**
	 * PURCHASE_URL takes the product number; EXTEND_PARAMS adds the hashed device id and the
	 * URL-encoded GMT time, and the billing step appends it only for auto-pay.
	 */
	public static String PURCHASE_URL = "/purchase/apps/order.nhn?productNo=%s";
	public static String EXTEND_PARAMS ="&deviceId=%s&opentime=%s";
	
	// AGREEMENT URL
	static String AGREEMENT_URL_MILEAGE = HTTP_HOST + "/agree/apps/inappTerms.nhn?viewType=mileage";
	/**
	 * Built from HTTP_HOST when the class is initialised, so the configured host is read once per
	 * class load.
	 */
	static String AGREEMENT_URL_MILEAGE_APPSTORE = HTTP_HOST + "/agree/apps/inappTerms.nhn";
	static String AGREEMENT_URL_APPSTORE = HTTP_HOST + "/agree/apps/inappTerms.nhn?viewType=apps";
	/**
	 * Format with two arguments: the URL-encoded return address, then the session key from
	 * requestPasswordSessionKey as the popup token.
	 */
	static String PASSWORD_HOST = "https://nid.naver.com/mobile/commonPopup/commonPopup.nhn?&rurl=%s&token_popup=%s";
	
	/**
	 * Caller's handler that receives every outcome as ACTION_RESULT; it can be replaced with
	 * setSuccessHandler.
	 */
	private Handler mSuccessListener = null;
	/**
	 * CHECK_OPTION bits for the current run; every step of checkNextStep tests its own bit here.
	 */
	private int mCheckingOption = 0;
	/**
	 * Step the run is at; checkNextStep resumes from it and processConnectionResult reads each
	 * reply against it.
	 */
	private int mState = STATE_INIT;
	/**
	 * Raw age-grade text for the current app, turned into a number by getMinAge.
	 */
	private String mMinAge = "";
	private AppInfo mAppInfo = null;
	private Activity mParent = null;
	private int mAuthorityMode = 0;
	/**
	 * Set only by requestAuthorityByIAP; the IAP order-info consent step needs it to be non-null.
	 */
	private String mIAPKey = null;
	private boolean mIsMileageJoinChecked = false;
	private boolean mIsCheckedOldContract = false;
	/**
	 * App id most recently polled from the queue; sent as obj with AUTHORIZATION_SUCCESS and set
	 * to null when requestAuthorityQueueByAppId finds the queue empty.
	 */
	private String mAppId = null;
	private ConcurrentLinkedQueue<String> appIdList = null;
	/**
	 * One-time session key for the second password; cleared when the key request fails and again
	 * once the password check replies.
	 */
	private String mDuallockSession = null;
	/**
	 * Written by requestGetDuallockYN and read once in STATE_GET_DUALLOCK_USING, which sets it
	 * back to true afterwards.
	 */
	private boolean mDuallockUsing = true;
	/**
	 * When true, the second-password step is skipped by posting a result that stands for an
	 * accepted password.
	 */
	private boolean mIsPurchasedItem = false;
	/**
	 * Supplies the age-grade text per app id in requestAuthorityByApp; without it mMinAge becomes
	 * "".
	 */
	private OnMinAgePreparator mOnMinAgePreparator;
	private String mCallingPackageName = null;
	/**
	 * Set by requestAuthorityByIAPV2 and passed to every later browser page while non-null.
	 */
	private Integer mCallingOrientation = null;
	private NStoreDataSendListener sendListener = null;
	/**
	 * Set by close and cleared again by requestAuthorityQueue.
	 */
	private boolean isClosed = false;
	/**
	 * Busy flag: validProgress refuses new requests while it is true.
	 */
	private boolean isProcessing = false;
	
	// 컨트롤을 위한 handler
	private Handler mAuthorityHandler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that builds this object, so
		// every step and result runs on that thread in the order messages were posted.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_REQUEST:
				checkNextStep();
				break;
			case ACTION_RESULT:
				processConnectionResult(msg);
				break;
			}
			super.handleMessage(msg);
		}
	};


	/**
	 * -1 until getEventAvailable stores the server code from the event-availability reply;
	 * requestAuthority and the queue path reset it to -1.
	 */
	int mMileagePromotionCode = -1;
	public RequestAuthorizer(Activity parentActivity, Handler successListener) {
		mParent = parentActivity;
		mSuccessListener = successListener;
		appIdList = new ConcurrentLinkedQueue<String>();
	}
	
	/**
	 * The preparator must return text in a form getMinAge understands, such as "fifteen" or a
	 * string starting with two digits.
	 */
	public void setOnMinAgePreparator(OnMinAgePreparator preparator) {
		this.mOnMinAgePreparator = preparator;
	}

	public void setSendListener(NStoreDataSendListener sendListener) {
		this.sendListener = sendListener;
	}
	
	public void setSuccessHandler(Handler msg){
		mSuccessListener = msg;
	}
	
	/**
	 * Callback that maps an app id to its age-grade text for requests made by app id.
	 */
	public interface OnMinAgePreparator {

		public String onPrepareMinAge(String appId);
	}

	/**
	 * Profile from the most recent device-support step, or null if that step never ran or got no
	 * profile.
	 */
	public AppDeviceProfile getDeviceProfile() {
		if (mDeviceProfileConnector != null && mDeviceProfileConnector.mAppDeviceProfile != null) {
			return mDeviceProfileConnector.mAppDeviceProfile;
		}
		return null;
	}
	
	/**
	 * 앱 설치 정보를 기록한다.
	 */
	public void updateInstallInfo() {
	    // Does nothing when no device-support step has run; when a connector exists, mAppInfo is
	    // read for the log, so it must be set as well.
	    NLogger.i(TAG, "앱 파일 사이즈 기록, profileConnector is null" + (mDeviceProfileConnector == null) );
        if(mDeviceProfileConnector != null){
            NLogger.i(TAG, "앱 파일 사이즈 기록" + mAppInfo.getOrgProductId());
            mDeviceProfileConnector.updateInstallInfo();
        }
	}
	
	
	public AppInfo getAppInfo(){
		return mAppInfo;
	}
	
	/**
	 * The id is queued first, so a busy or offline instance keeps it for
	 * processingCancelAndRestart; validProgress posts FAIL_NETWORK_ERROR when offline and idle.
	 */
	public synchronized void requestAuthorityQueue(String appId) {
		appIdList.add(appId);
		isClosed = false;
		
		if (validProgress()) {
			requestAuthorityQueueByAppId();
		} 
	}
	
	public String getAppId(){
		return mAppId;
	}
	
	public ConcurrentLinkedQueue<String> getAppIdList(){
		return appIdList;
	}
	
	public boolean isClosed(){
		return isClosed;
	}
	
	/**
	 * Takes the next id and picks a path: an app already in the purchase history only gets the
	 * device-support check, as a purchased item; any other app first loads its details, which set
	 * the option bits. An empty queue only clears mAppId.
	 */
	private synchronized void requestAuthorityQueueByAppId() {
		if (appIdList != null && appIdList.size() > 0) {
			isProcessing = true;
			AppKey key = new AppKey();
			mAppId = appIdList.poll();
			key.mOriginalProductId = mAppId;
			
        	AppInfo info = StorePackageManager.getInstance().getAppInfo(mAppId);
        	// The package manager may not know the app; isPurchased treats a null AppInfo as not
        	// purchased.
        	boolean isPurchased = isPurchased(info);
        	if (isPurchased) {
        		NLogger.i(TAG, "구매내역에 있음. appProfile정보만 체크, " + info.get("productName") + ", " + mAppId + ", 구매여부: " + isPurchased);
        		// With only CHECK_OPTION_SUPPORT_DEVICE set, once the device check passes every
        		// later case falls through, so the run ends with AUTHORIZATION_SUCCESS.
        		requestAuthorityByBackup(MODE_DOWNLOAD, CHECK_OPTION_SUPPORT_DEVICE, "", info, true);
        	} else {
        		NLogger.i(TAG, "구매내역에 없음.앱상세 정보 호출 후 권한체크, " +  mAppId);
        		getAppDetailAndRequestAuthority(key);
        		
        	}
		} else {
			mAppId = null;
		}
	}
	
	private boolean isPurchased(AppInfo info) {
        boolean isPurchased = false;
        if (info != null) {
            isPurchased = info.isPurchased();
        }
        return isPurchased;
    }
	
	/**
	 * Fetches the app detail and builds the options from it. On a non-200 code or a null AppInfo
	 * no request is started and nothing is sent to mSuccessListener.
	 */
	private void getAppDetailAndRequestAuthority(final AppKey key) {
		final AppDetailInfoConnector connector = new AppDetailInfoConnector();
		connector.mAppKey = key;
		connector.open(new JSONDataConnectorListener() {

			public void onResult(int nCode, HttpJsonDataConnector connection) {
				if (nCode == 200) {
					AppInfo info = ((AppDetailInfoConnector) connection).getAppInfo();
					if (info == null) {
					    NLogger.i(TAG, "앱 상세정보 없음");
						return;
					}
					
					String mileage = info.get("mileagePromotionSavingAmount"); //마일리지 이벤트.
					String mileageAccount = info.get("mileageSavingAmount"); //마일리지 적립.
					String minAge = info.get("ageGrade");
					
					// 숫자가 아니면 -1로 남는다.
					int promotionMileage = -1;
					if (mileage != null) {
						try {
							if (Integer.valueOf(mileage) > 0) {
								promotionMileage = CHECK_OPTION_EVENT;
							} else {
								promotionMileage = 0;
							}
						} catch (Exception e) {
						}
					} else {
						promotionMileage = 0;
					}
					
					//권한체크 옵션설정.
					int checkOption = 0;
					int mPayment = 0;
					int OrderInfoCheck = 0;
					// A positive regular saving amount turns on the mileage-membership step; null
					// or a non-positive value leaves it off.
					int mileageAccountCheck = (mileageAccount != null && Integer.valueOf(mileageAccount) > 0) ? CHECK_OPTION_MAILIAGE : 0;
					
					// Real-name, minimum age, agreement and device support are always on, and
					// payment and order-info are 0 here. Example: promotion "500" and saving "0"
					// give 0x0004|0x0002|0x0008|0x0020|0x0100 = 0x012E.
					checkOption = (checkOption | RequestAuthorizer.CHECK_OPTION_REALUSER | RequestAuthorizer.CHECK_OPTION_MIN_AGE |
								   RequestAuthorizer.CHECK_OPTION_AGREEMENT | RequestAuthorizer.CHECK_OPTION_SUPPORT_DEVICE | 
								   promotionMileage | mPayment | mileageAccountCheck | 
								   OrderInfoCheck);
					
					// The flag only affects the second-password step, which this option set never
					// turns on because CHECK_OPTION_2ND_PASS is clear.
					boolean isPurchasedItem = true; //구매항목 true로 고정.
					NLogger.i(TAG, "다운로드 앱 상세정보" + info.getOrgProductId());
					RequestAuthorizer.this.requestAuthorityByBackup(RequestAuthorizer.MODE_DOWNLOAD, checkOption, minAge, info, isPurchasedItem);
				}
				connection.close();
			}
		});
	}
	
	/**
	 * Same reset as requestAuthority, but without validProgress and without touching isProcessing,
	 * because the queue path that calls it has already set the flag.
	 */
	private synchronized void requestAuthorityByBackup(int mode, int checkOption, String minAge, AppInfo appInfo, boolean isPurchasedItem) {
		mAuthorityMode = mode;
		mCheckingOption = checkOption;
		mState = STATE_INIT;
		mMinAge = minAge;
		mAppInfo = appInfo;
		mMileagePromotionCode = -1;
		mIsPurchasedItem = isPurchasedItem;
		
		// Posting instead of calling checkNextStep lets the first step run on the handler's thread
		// after the caller returns.
		Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
	}

	/**
	 * 권한체크할 옵션을 요청하는 메소드.
	 * @param mode
	 * @param checkOption
	 * @param minAge
	 * @param appInfo
	 * @param isPurchasedItem : 구매한 항목이면 2차 비밀번호 입력을 생략한다.
	 */
	public synchronized void requestAuthority(int mode, int checkOption, String minAge, AppInfo appInfo, boolean isPurchasedItem) {
		// A busy instance ignores the request and keeps its current state; an idle but offline one
		// has already sent FAIL_NETWORK_ERROR from validProgress.
		if (validProgress()) {
			isProcessing = true;
			mAuthorityMode = mode;
			mCheckingOption = checkOption;
			mState = STATE_INIT;
			mMinAge = minAge;
			mAppInfo = appInfo;
			mMileagePromotionCode = -1;
			mIsPurchasedItem = isPurchasedItem;
			
			Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
		}
	}
	
	// 현재 상태에서 권한체크를 다시 시작한다.
	public void restartAuthority(){
		// Re-enters checkNextStep at the current mState without resetting it. For example, a run
		// left in STATE_WAIT_REALUSER checks the real-name flag again, and the mAppId attached as
		// obj is not read by mAuthorityHandler.
		if (isOnline()) {
			Message.obtain(mAuthorityHandler, ACTION_REQUEST, mAppId).sendToTarget();
		}
	}

	/**
	 * Resets only the mode, options and state, so mMinAge, mAppInfo, mIsPurchasedItem and
	 * mMileagePromotionCode keep whatever the previous run left.
	 */
	public synchronized void requestAuthorityByIAP(int mode, int checkOption,String IAPKey) {
		if (validProgress()) {
			mIAPKey = IAPKey;
			isProcessing = true;
			mAuthorityMode = mode;
			mCheckingOption = checkOption;
			mState = STATE_INIT;
			
			Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
		}
	}
	
	/**
	 * IAPKey 대신 callingPackageName을 사용하는 요청 메소드.
	 * @param mode
	 * @param checkOption
	 * @param callingPackageName
	 * @param currentOrientation
	 */
	public synchronized void requestAuthorityByIAPV2(int mode, int checkOption, String callingPackageName, int currentOrientation) {
		// Like requestAuthorityByIAP, but the order-info consent is keyed by the calling package,
		// and the orientation is forwarded to every browser page.
		if (validProgress()) {
			mCallingPackageName = callingPackageName;
			isProcessing = true;
			mAuthorityMode = mode;
			mCheckingOption = checkOption;
			mState = STATE_INIT;
			mCallingOrientation = currentOrientation;
			
			Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
		}
	}
	
	/**
	 * The id is queued before the busy check, so when another run is active it waits in the queue;
	 * otherwise it is polled at once with the given mode and options.
	 */
	public void requestAuthorityByAppId( int mode, int checkOption, final String appId, boolean isPurchasedItem) {
		appIdList.add(appId);
		if (validProgress()) {
			isProcessing = true;
			mAuthorityMode = mode;
			mCheckingOption = checkOption;
			mState = STATE_INIT;
			mIsPurchasedItem = isPurchasedItem;
			requestAuthorityByApp();
		}
	}
	
	/**
	 * Polls one id and posts the request; the options, mode and state already set by the caller
	 * are used as they are.
	 */
	private synchronized void requestAuthorityByApp(){
		if (appIdList != null && !appIdList.isEmpty()) {
			mAppId = appIdList.poll();
			mMinAge = mOnMinAgePreparator != null ? mOnMinAgePreparator.onPrepareMinAge(mAppId) : "";
			Message.obtain(mAuthorityHandler, ACTION_REQUEST, mAppId).sendToTarget();
		}
	}
	
	/**
	 * Short-circuits: a busy instance returns false without checking the network, so no
	 * FAIL_NETWORK_ERROR is sent in that case.
	 */
	public boolean validProgress(){
		return !isProcessing && isOnline();
	}
	
	/**
	 * Reports offline to mSuccessListener as a side effect, so each false return has already
	 * delivered FAIL_NETWORK_ERROR.
	 */
	private boolean isOnline() {
		boolean result = true;

		if (!NetworkUtil.isOnline()) {
			result = false;
			Message.obtain(mSuccessListener, ACTION_RESULT, FAIL_NETWORK_ERROR, 0).sendToTarget();
		}
		return result;
	}
	
	/**
	 * Closes any connectors from earlier steps, drops queued ids and marks the instance idle and
	 * closed; messages already posted to mAuthorityHandler are not removed.
	 */
	public void close(){
		if(mContractConnector != null){
			mContractConnector.close();
		}
		if(mCertificationConnector != null){
			mCertificationConnector.close();
		}
		if(mDeviceProfileConnector != null){
			mDeviceProfileConnector.close();
		}		
		
		appIdList.clear();
		isProcessing = false;
		isClosed = true;
	}
	
	public void setProcessing(boolean isProcessing){
		this.isProcessing = isProcessing;
	}
	
	/**
	 * Frees the busy flag and starts the next queued id through requestAuthorityByApp, which keeps
	 * the current mState, mAuthorityMode and mCheckingOption and does not set isProcessing again.
	 */
	public void processingCancel(){
		isProcessing = false;
		requestAuthorityByApp();
	}
	
	
	
	/**
	 * Frees the busy flag and takes the next queued id through the purchase-history path, which
	 * resets the state and options for that app.
	 */
	public void processingCancelAndRestart() {
		isProcessing = false;
		requestAuthorityQueueByAppId();
	}
	
	/**
	 * Returns false when the id is not queued; otherwise one occurrence is removed.
	 */
	public boolean removeAuthorityQueue(String appId){
		return appIdList.contains(appId) ? appIdList.remove(appId) : false;
	}
	
	public void clearAuthorityQueue(){
		appIdList.clear();
	}
		
	/**
	 * Interprets an ACTION_RESULT by the step that is waiting; msg.arg1 is read only in
	 * STATE_CHECK_PASSWORD, where 1 means the password was accepted and 0 that it was rejected.
	 */
	public void processConnectionResult(Message msg) {
		
		switch (mState) {
		case STATE_REALUSER:
			// First "not real-name" reply: the state moves to WAIT before the dialog, so a second
			// such reply after the verification page ends the run instead of asking again.
			mState = STATE_WAIT_REALUSER;

			boolean isCheckBilling = ( (mCheckingOption & CHECK_OPTION_PAYMENT) != 0);
			showRealUserAlert(mAuthorityMode, isCheckBilling);
			break;
		case STATE_WAIT_REALUSER:
			// Reached when the real-name check still fails after restartAuthority re-runs it from
			// the wait state.
			Message.obtain(mSuccessListener, ACTION_RESULT, FAIL_NOT_REALUSER, 0).sendToTarget();
			break;
		// Double lock off skips straight to order-info consent; on goes to fetching a password
		// session key.
		case STATE_GET_DUALLOCK_USING:
			// 이중잠금 관련 처리
			if (mDuallockUsing == false) {
				mState = STATE_AGREE_PROVIDE_ORDER_INFO;
			} else {
				mState = STATE_2ND_PASS_GET_SESSION_KEY;
			}
			Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
			// Reset so the next run assumes the lock is on until requestGetDuallockYN replies.
			mDuallockUsing = true;
			break;
		case STATE_2ND_PASS_GET_SESSION_KEY:
		case STATE_INPUT_PASSWORD:
			// A session key means the password page can open; the state becomes CHECK_PASSWORD so
			// that restartAuthority after the page calls requestPasswordCorrect.
			if (mDuallockSession != null) {
				mState = STATE_CHECK_PASSWORD;
				openPasswordInputPage();
				return ;
			}
			Message.obtain(mSuccessListener, ACTION_RESULT, FAIL_PASSWORD_INCORRECT, 0).sendToTarget();
			break;
		case STATE_CHECK_PASSWORD:
			// Any arg1 other than 0 or 1 does nothing and leaves the run waiting.
			if (msg.arg1 == 0) {
				Message.obtain(mSuccessListener, ACTION_RESULT, FAIL_PASSWORD_INCORRECT, 0).sendToTarget();
			} else if (msg.arg1 == 1) {
				mState = STATE_AGREE_PROVIDE_ORDER_INFO;
				Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
			}
			break;
		case STATE_JOIN_MAILIAGE:
		case STATE_WAIT_JOIN_MAILIAGE:
			// The state is set to AGREEMENT before branching, so both the guide popup's resume
			// message and the direct post below continue with the terms step.
			mState = STATE_AGREEMENT;
			if (!checkMileageJoin()) {
				showMileageJoinGuidePopup(mParent);
				return ;
			}
			Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
			break;
		case STATE_VALIDATE_MILEAGEJOIN:
			// After the join page, the membership is queried again and the run moves on to terms
			// whatever that query found.
			mState = STATE_AGREEMENT;
			Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
			break;
		case STATE_AGREEMENT:
			// WAIT_AGREEMENT is set before the page opens, so when the restart re-checks agreement
			// and gets another ACTION_RESULT, the case below ends the run.
			mState = STATE_WAIT_AGREEMENT;
			switch(getAgreementUrlType()) {
			case AGREEMENT_BYPASS:
				mState = STATE_EVENT_CLOSE;
				Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
				break;
			case AGREEMENT_PROVISION:
				showAppstoreAgreement(mParent);
				break;
			case AGREEMENT_MILEAGE:
				showMileageAgreement(mParent);
				break;
			case AGREEMENT_PRIVISION_MILEAGE:
				showAppstoreMileageAgreement(mParent);
				break;
			}
			break;
		case STATE_WAIT_AGREEMENT:
			// Refusing the terms also drops every queued app id, not only the current one.
			clearAuthorityQueue();
			Message.obtain(mSuccessListener, ACTION_RESULT, FAIL_USING_AGREEMENT, 0).sendToTarget();
			break;
		case STATE_EVENT_CLOSE:
			// Reached when the event has ended or its availability request failed; the popup lets
			// the user go on to billing.
			showEventClosePopup();
			break;
		case STATE_AGREE_PROVIDE_ORDER_INFO:
			// Consent is done, so the run continues with the mileage-membership step.
			mState = STATE_JOIN_MAILIAGE;
			Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
			break;
		case STATE_ETC_ERROR:
			Message.obtain(mSuccessListener, ACTION_RESULT, FAIL_ETC_ERROR, 0).sendToTarget();
			break;
		}	
	}
	
	/**
	 * The switch has no breaks: each case runs its step only when its option bit, and for some
	 * steps the payment bit, is set, and otherwise falls into the next case. A step that starts
	 * async work records mState and returns; reaching the end means every enabled step passed.
	 */
	public void checkNextStep(){
		int state = mState;
		// Paid flow is judged by CHECK_OPTION_PAYMENT, not by CHECK_OPTION_BILLING.
		boolean isCheckBilling = ( (mCheckingOption & CHECK_OPTION_PAYMENT) != 0) ? true : false;
		switch (state) {
		case STATE_INIT:
			// Login is checked on every fresh run; group ids are refused in every mode except the
			// two append modes.
			if (!LoginManager.getInstance().isLoggedIn()) {
				Message.obtain(mSuccessListener, ACTION_RESULT, FAIL_NOT_LOGGED_IN, 0).sendToTarget();
				return ;
			} else if(isGroupIDRestrictedMode() && LoginManager.getInstance().isGroupId()){
				Message.obtain(mSuccessListener, ACTION_RESULT, FAIL_GROUP_ID, 0).sendToTarget();
				return ;
			}
			
		case STATE_SUPPORT_DEVICE:
			// mDataConnectorListener continues the run at STATE_REALUSER when every device check
			// passes and reports the first failing check otherwise.
			if ((mCheckingOption & CHECK_OPTION_SUPPORT_DEVICE) != 0) {
				getDeviceProfile(mAppInfo);
				mState = STATE_SUPPORT_DEVICE;
				return ;
			}
		case STATE_REALUSER:
		case STATE_WAIT_REALUSER:
			// The stored keyRealUserBoolean flag is tried first; only when it is false does the
			// member lookup start, and its listener decides how the run goes on.
			if ((mCheckingOption & CHECK_OPTION_REALUSER) != 0 && needRealUserCondition(mAuthorityMode, isCheckBilling)) {
				if (!checkRealUser()) {
					LoginCertificationApiBO.getInstance().getNaverMember(mParent);
					LoginCertificationApiBO.getInstance().setSendListener(new NStoreDataSendListener(){
						
						@SuppressWarnings("unchecked")
						@Override
						public void sendSuccessApiData(Object data) {
							RealNameApiResultType result = (RealNameApiResultType) data;
							if(result == null){
								mState = STATE_ETC_ERROR;
								Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
							}else{
								switch (result) {
								// Verified: jump to the age step.
								case YES:
									mState = STATE_YOUNG;
									Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
									break;
								case NO:
									// mState still holds the state this pass began from, so a pass
									// started from STATE_WAIT_REALUSER stays there and
									// processConnectionResult reports failure instead of showing
									// the dialog again.
									if (mState != STATE_WAIT_REALUSER) {
										mState = STATE_REALUSER;
									}else{
										mState = STATE_WAIT_REALUSER;
									}
									Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
									break;
								
								default:
									mState = STATE_ETC_ERROR;
									Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
									break;
								}
							}
						}
						
						@SuppressWarnings("unchecked")
						@Override
						public void sendFailApiData(Object data) {
							RealNameApiResultType result = (RealNameApiResultType) data;
							// Only NOT_VAILD is handled here; any other failure value posts
							// nothing.
							if(result == RealNameApiResultType.NOT_VAILD){
								mState = STATE_ETC_ERROR;
								NLogger.i(TAG, "실명인증 api예외");
								Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
							}
						}
					});
					return;
				}
			}
		case STATE_YOUNG:
			if ((mCheckingOption & CHECK_OPTION_MIN_AGE) != 0) {
				// getMinAge returns 0 for unknown or unrestricted grades, and 0 skips the check.
				// Example: "fifteen" gives 15, and a stored birthday giving age 14 sends
				// FAIL_AGE_CHECK with 15 in arg2.
				int minAge = getMinAge(mMinAge);
				if (minAge != 0) {
					if (!isUseableAge(minAge)) {
						mState = STATE_YOUNG;
						
						Message.obtain(mSuccessListener, ACTION_RESULT, FAIL_AGE_CHECK, minAge).sendToTarget();
						return ;
					} 
				}
			}			
		case STATE_GET_DUALLOCK_USING:
			// Double-lock status is queried only for paid flows with the second password enabled.
			if ((mCheckingOption & CHECK_OPTION_2ND_PASS) != 0 && isCheckBilling) {
				mState = STATE_GET_DUALLOCK_USING;
				requestGetDuallockYN();
				return ;
			}
		case STATE_2ND_PASS_GET_SESSION_KEY:
		case STATE_INPUT_PASSWORD:
			if ((mCheckingOption & CHECK_OPTION_2ND_PASS) != 0 && isCheckBilling) {
				// Purchased items skip the password: an ACTION_RESULT with arg1 1 in
				// STATE_CHECK_PASSWORD is handled exactly like a password the server accepted.
				if (mIsPurchasedItem)
				{
					mState = STATE_CHECK_PASSWORD;
					Message.obtain(mAuthorityHandler, ACTION_RESULT, 1, 0).sendToTarget();
					return;
				}
				else
				{
					mState = STATE_INPUT_PASSWORD;
					requestPasswordSessionKey();
					return ;
				}
			}
		case STATE_CHECK_PASSWORD:
			// Entered only as the starting state, after the password page and restartAuthority,
			// because the cases above return whenever this same condition holds.
			if ((mCheckingOption & CHECK_OPTION_2ND_PASS) != 0 && isCheckBilling) {
				mState = STATE_CHECK_PASSWORD;
				requestPasswordCorrect(mDuallockSession);
				return ;
			}
		case STATE_AGREE_PROVIDE_ORDER_INFO:
			// Three consent variants: by product id for paid app flows, by IAP key, and by calling
			// package. Consent already stored skips the dialog; the dialog's agree button posts
			// ACTION_RESULT, which moves the run to the mileage step.
			if ( (mCheckingOption & CHECK_OPTION_AGREE_PROVIDE_ORDER_INFO) != 0 && isCheckBilling) {
				String productId = mAppInfo.get("originalProductId");
				// Without a product id the consent check is skipped and the run continues.
				if (productId != null) {
					mState = STATE_AGREE_PROVIDE_ORDER_INFO;
					boolean isAgreed = UserAgreementForOrderInfoOfferApiBO.isUserAgreementForOrderInfoOfferByAppId(mParent ,productId);
					if (!isAgreed) {
						checkOrderInfoOfferByAppId(productId);
						return ;
					}
				}
				
			} else if( (mCheckingOption & CHECK_OPTION_IAP_AGREE_PROVIDE_ORDER_INFO) != 0 ){
			    if (mIAPKey != null) {
                    mState = STATE_AGREE_PROVIDE_ORDER_INFO;
                    boolean isAgreed = UserAgreementForOrderInfoOfferApiBO.isUserAgreementForOrderInfoOffer(mParent ,mIAPKey);
                    if (!isAgreed) {
                        checkOrderInfoOfferByInApp(mIAPKey);
                        return ;
                    }
                }
			} else if ( (mCheckingOption & CHECK_OPTION_IAP_AGREE_PROVIDE_ORDER_INFO_V2) != 0 ) {
				mState = STATE_AGREE_PROVIDE_ORDER_INFO;
				boolean isAgreed = UserAgreementForOrderInfoOfferApiBO.isUserAgreementForOrderInfoOfferV2(mParent ,mCallingPackageName);
				if (!isAgreed) {
					checkOrderInfoOfferByInAppV2();
					return ;
				}
			}
		case STATE_JOIN_MAILIAGE:
		case STATE_WAIT_JOIN_MAILIAGE:
			// The membership check needs the stored member number; when it is missing and mState
			// is numerically at or below STATE_JOIN_MAILIAGE, the member lookup is started and the
			// step returns.
			if ((mCheckingOption & CHECK_OPTION_MAILIAGE) != 0) {
				String nidNo = getNidNo();
				if (nidNo == null) {
					if (mState <= STATE_JOIN_MAILIAGE ) {
						mState = STATE_JOIN_MAILIAGE;
						LoginCertificationApiBO.getInstance().getNaverMember(mParent);
						return;
					}
					Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
				}
				
				// Not joined: the subscription query stores keyMileageJoin on result code 2 and
				// posts ACTION_RESULT, and processConnectionResult then either shows the guide
				// popup or moves on to terms.
				if(!checkMileageJoin()){
					mState = STATE_WAIT_JOIN_MAILIAGE;
					requestMileageJoin();
					return ;
				}
			}
		case STATE_VALIDATE_MILEAGEJOIN:
			// Acts only as the starting state, after the join page: membership is queried again
			// and its reply moves the run to STATE_AGREEMENT.
			if( (mCheckingOption & CHECK_OPTION_AGREEMENT) != 0 ){
				if(mState == STATE_VALIDATE_MILEAGEJOIN){
					requestMileageJoin();
				    return;
				}
			}
		case STATE_AGREEMENT:
		case STATE_WAIT_AGREEMENT:
			if ((mCheckingOption & CHECK_OPTION_AGREEMENT) != 0) {
				// true means the stored flags already bypass the terms; false means a server query
				// is running and its reply resumes the run. A pass started from WAIT_AGREEMENT
				// keeps that state so a second refusal ends the run.
				if (!requestContractAgreement() ) {
					if( mState != STATE_WAIT_AGREEMENT ){
						mState = STATE_AGREEMENT;
						return ;
					}else{
						mState = STATE_WAIT_AGREEMENT;
						return;
					}
				}
			}
		case STATE_EVENT_CLOSE:
			// The event check runs only for members; getEventAvailable continues at STATE_BILLING
			// while the event is open and shows the closed-event popup otherwise.
			if ((mCheckingOption & CHECK_OPTION_EVENT) != 0 && checkMileageJoin()) {
				getEventAvailable(mAppInfo);
				mState = STATE_EVENT_CLOSE;
				return ;
			}
		case STATE_BILLING:
			if ((mCheckingOption & CHECK_OPTION_BILLING) != 0) {
				// Billing depends on the profile from the device-support step; without that step
				// the run ends with FAIL_DEVICE_INFO_ERROR and the mode in arg2.
				if (mDeviceProfileConnector == null) {
					Message.obtain(mSuccessListener, ACTION_RESULT, FAIL_DEVICE_INFO_ERROR, mAuthorityMode).sendToTarget();
					return ;
				}				
				// A profile marked as purchased skips the purchase page and falls through to the
				// success message.
				if (mDeviceProfileConnector.mAppDeviceProfile != null
					&& mDeviceProfileConnector.mAppDeviceProfile.isPurchased()) {
				} else {
					boolean auto_pay = (mCheckingOption & CHECK_OPTION_PAYMENT) != 0;
					// Auto-pay opens the purchase page with the device id and open time appended;
					// its outcome comes back through the parent activity's result for code 3005,
					// not through this class.
					if (auto_pay) {
						String openurl = HTTP_HOST + String.format(PURCHASE_URL + EXTEND_PARAMS,
								mAppInfo.get("productNo"),
								DeviceInfo.getHashedDeviceID(),
								URLEncoder.encode(Calendar.getInstance().getTime().toGMTString()));
						NLogger.i(TAG, "billing url : "+openurl);
						openMiniBrowser(mParent, openurl , 3005, false);
						
					} else {
						// 구매 페이지의 redirect 결과로 구매 결과를 판단한다.
						new HttpRedirectionCatchConnector( new HttpSessionHandler() {
							
							@Override
							public void onResult(int code, Object redirectUrl) {
								if (code == 200) {
									String url = (String) redirectUrl;
									if (url.contains("purchase/apps/cancel.nhn")) {
										// 취소 발생.
										Message.obtain(mSuccessListener, ACTION_RESULT, FAIL_BILLING_FAIL, mAuthorityMode).sendToTarget();
									} else if (url.contains("purchase/apps/success.nhn#mileage")) {
										// 마일리지 사용분 정보 반영한 success연결 처리.
										Message.obtain(mSuccessListener, ACTION_RESULT, AUTHORIZATION_SUCCESS, mAuthorityMode).sendToTarget();
										
									} else if (url.contains("purchase/apps/success.nhn")) {
										// 일반 success연결 처리.
										Message.obtain(mSuccessListener, ACTION_RESULT, AUTHORIZATION_SUCCESS, mAuthorityMode).sendToTarget();
									} 
									else if (url.contains("purchase/apps/fail.nhn#ERROR_122")) {
									    // 구매 시도한 구매상품 없음.
									    Message.obtain(mSuccessListener, ACTION_RESULT, FAIL_BILLING_FAIL, mAuthorityMode).sendToTarget();
				                    }
									else if (url.contains("purchase/apps/fail.nhn")) {
										// 구매 시도 후 실패. 
										Message.obtain(mSuccessListener, ACTION_RESULT, FAIL_BILLING_FAIL, mAuthorityMode).sendToTarget();
									}
									else {
										Message.obtain(mSuccessListener, ACTION_RESULT, FAIL_BILLING_FAIL, mAuthorityMode).sendToTarget();
									}
								} else {
									Message.obtain(mSuccessListener, ACTION_RESULT, FAIL_BILLING_FAIL, mAuthorityMode).sendToTarget();
								}
							}

                            @Override
                            public void onProgress(int process, Object data) {
                            }
						}).open( HTTP_HOST + String.format(PURCHASE_URL, mAppInfo.get("productNo")));
					}
					
					return ;
				}
			}
		}
		
		// obj is mAppId, which requestAuthority and the IAP methods never set, so for those runs
		// it carries whatever id the queue last polled, or null.
		Message.obtain(mSuccessListener, ACTION_RESULT, AUTHORIZATION_SUCCESS, mAuthorityMode, mAppId).sendToTarget();
	}

	/**
	 * true for every mode except MODE_APPEND_LAUNCHER and MODE_APPEND.
	 */
	private boolean isGroupIDRestrictedMode() {
	    if( mAuthorityMode != RequestAuthorizer.MODE_APPEND_LAUNCHER && mAuthorityMode != RequestAuthorizer.MODE_APPEND){
	        return true;
	    } 
	    return false;
	}
	
	/**
	 * Paid flows, rating, both append modes and in-app always need real-name status; a free
	 * download needs it only for an age-limited app. Example: MODE_DOWNLOAD with "all" gives
	 * false, with "fifteen" gives true, and a mode outside 0 to 4 without payment gives false.
	 */
	private boolean needRealUserCondition(int authorityMode, boolean isCheckedBilling) {
		// 1) 구매
		// 2) 애플리케이션 다운로드 - 최소연대 체크
		// 3) 앱 별점주기 모드
		// 4) 그 외 APPEND_LAUNCHER, APPEND, INAPP 모드
		return 
			isCheckedBilling 
			|| (authorityMode == MODE_DOWNLOAD && getMinAge(mMinAge) != 0)
			|| (authorityMode == MODE_STAR_SCORE)
			|| (authorityMode == MODE_APPEND_LAUNCHER)
			|| (authorityMode == MODE_APPEND)
			|| (authorityMode == MODE_INAPP);
	}
	
	@Deprecated
	private void showMileageAgreement(Activity parent) {
		String url = String.format(AGREEMENT_URL_MILEAGE);
		openMiniBrowser(parent, url, 3000, true);
	}
	
	/**
	 * All terms pages open with activity code 3000 and allow an outside browser.
	 */
	private void showAppstoreMileageAgreement(Activity parent) {
		String url = String.format(AGREEMENT_URL_MILEAGE_APPSTORE);
		openMiniBrowser(parent, url, 3000, true);
	}
	
	private void showAppstoreAgreement(Activity parent) {
		String url = String.format(AGREEMENT_URL_APPSTORE);
		openMiniBrowser(parent, url, 3000, true);		
	}

	/*
	 * 이중잠금 세션키 요청
	 */
	private void requestPasswordSessionKey() {
		// On 200 the key is stored and ACTION_RESULT is posted; on any other code the key is
		// cleared, so processConnectionResult reports FAIL_PASSWORD_INCORRECT.
		new GetDuallockSessionKey().open(new JSONDataConnectorListener() {

			public void onResult(int nCode, HttpJsonDataConnector connection) {
				if (nCode == 200) {
					mDuallockSession = ((GetDuallockSessionKey) connection).getSessionKey();

					Message.obtain(mAuthorityHandler, ACTION_RESULT, 0, 0).sendToTarget();
					return ;
				}
				
				mDuallockSession = null;
				Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
			}
		});
	}
	
	private void openPasswordInputPage() {
		// The return address is URL-encoded because it is embedded as a query value; the session
		// key goes in as the popup token.
		String url = String.format(PASSWORD_HOST, URLEncoder.encode(AppEndPage.CLOSE_WEBVIEW_URL), mDuallockSession);
		int activityCode = 3006;
		openMiniBrowser(mParent, url, activityCode, true);
	}
	
	/*
	 * 이중잠금 비밀번호 확인 결과 요청
	 */
	private void requestPasswordCorrect(String key) {
		// The session is cleared before the reply is read, so each key is used for one check; arg1
		// is 1 only for a 200 reply whose isSuccess is true.
		new GetDuallockCorrect().open(new JSONDataConnectorListener() {

			public void onResult(int nCode, HttpJsonDataConnector connection) {
				mDuallockSession = null;
				if (nCode == 200) {
					if(((GetDuallockCorrect) connection).isSuccess()){
						Message.obtain(mAuthorityHandler, ACTION_RESULT, 1, 0).sendToTarget();
					}else{
						Message.obtain(mAuthorityHandler, ACTION_RESULT, 0, 0).sendToTarget();
					}

				} else {
					Message.obtain(mAuthorityHandler, ACTION_RESULT, 0, 0).sendToTarget();
				}
			}
		}, key);
	}

	/**
	 * 
	 * @param popupMode
	 * @param isCheckedBilling : 결제 처리 시에는 결제에 대한 text표기만 수정한다.
	 */
	private void showRealUserAlert(int popupMode, boolean isCheckedBilling) {

		// The message depends on the mode, and any mode not listed leaves it empty. The confirm
		// button opens the verification page with code 3001 and sends no result, so the run waits
		// in STATE_WAIT_REALUSER; cancel and back both send FAIL_NOT_REALUSER with the mode in
		// arg2.
		String appName = "";
		if (mAppInfo != null) {
			appName = mAppInfo.getDisplayName();
		}

		String applyMsg = "";
		if (popupMode == MODE_DOWNLOAD) {
			if (isCheckedBilling) {
				applyMsg = "실명확인된 아이디만\n유료 앱 구매가 가능합니다.\n"
						 + "실명확인을 하시겠습니까?";
			} else {
				applyMsg = String.format("'%s' 앱을\n"
						+ "설치하려면 연령 확인을 위해\n"
						+ "실명확인이 필요합니다.\n"
						+ "실명확인을 하시겠습니까?", appName);
			}
		} else if (popupMode == MODE_INAPP) { //구매신청
			applyMsg = "실명확인된 아이디만\n" + "상품 구매가 가능합니다.\n" + "실명확인을 하시겠습니까?";
		} else if (popupMode == MODE_STAR_SCORE) {
			applyMsg = "실명확인된 아이디만\n"+ "별점주기가 가능합니다.\n"+ "실명확인을 하시겠습니까?";
		} else if ( (popupMode == MODE_APPEND_LAUNCHER) || (popupMode == RequestAuthorizer.MODE_APPEND) ) {
			applyMsg = "연령 확인을 위해\n"+ "실명확인이 필요합니다.\n"+ "실명확인을 하시겠습니까?";
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(mParent);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setMessage(applyMsg);
		dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				String url = String.format("https://nid.naver.com/mobile/user/help/realNameCheck.nhn?type=2&rurl=%s&surl=%s",
						AppEndPage.CLOSE_WEBVIEW_URL, AppEndPage.CLOSE_WEBVIEW_URL);
				openMiniBrowser(mParent, url, 3001, false);
			}
		});
		dialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				Message.obtain(mSuccessListener, ACTION_RESULT, FAIL_NOT_REALUSER, mAuthorityMode).sendToTarget();
			}
		});
		
		dialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				Message.obtain(mSuccessListener, ACTION_RESULT, FAIL_NOT_REALUSER, mAuthorityMode).sendToTarget();				
			}
		} );

		// An exception from show() is only printed, and no result is sent for that run.
		try {
		    dialog.show();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * CLEAR_TOP with SINGLE_TOP reuses an existing browser activity on top of the stack instead of
	 * stacking a new one; activityCode comes back to packContext's onActivityResult.
	 * callingOrientation is added once any V2 request has set it.
	 */
	public void openMiniBrowser(Activity packContext, String url, int activityCode, boolean canOpenBrowser) {
		Intent intent = new Intent(packContext, MiniBrowser.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("type", 1);
		intent.putExtra("progressType", 1);
		intent.setData(Uri.parse(url));
		intent.putExtra("canOpenBrowser", canOpenBrowser);
		intent.putExtra(REQUEST_AUTHORIZE_MODE, mAuthorityMode);
		if ( mCallingOrientation != null ) {
			intent.putExtra("callingOrientation", mCallingOrientation);
		}
		
		packContext.startActivityForResult(intent, activityCode);
	}
	
	/**
	 * Maps an age-grade string to years, with 0 meaning no limit. Example: "nonyouth" gives 18,
	 * "19xx" gives 19 from its first two characters, while null, a one-character string or
	 * non-digits throw inside the try and give 0.
	 */
	public int getMinAge(String minAge) {
		int result = 0;
		try {
			if ("all".equals(minAge)) {
				result = 0;
			} else if ("twelve".equals(minAge)) {
				result = 12;
			} else if ("fifteen".equals(minAge)) {
				result = 15;
			} else if ("nonyouth".equals(minAge)) {
				result = 18;
			} else if (minAge.contains("청소년 이용불가")) {
				result = 18;
			} else if (minAge.contains("전체")) {
				result = 0;
			} else {
				String age = minAge.substring(0, 2);
				result = Integer.valueOf(age);
			}
		} catch (Exception e) {
		}

		return result;
	}
	
	public int getPromotionErrorCode()
	{
		return mMileagePromotionCode;
	}
	
	/**
	 * Day-precision format for the "don't show today" date stored with the mileage guide popup.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Base host for the mileage join page, read from app config with a fallback default.
	 */
	String MILEAGE_HOST = AppstoreAppConfig.getInstance().getValue("mileage-web-host", "https://mileage.naver.com");

	
	/**
	 * 마일리지 적립 이벤트가 사용 중인지 체크한다.
	 */
	
	boolean getEventAvailable(AppInfo appInfo){
		// Returns false on every call; the outcome comes back through mAuthorityHandler. An open
		// event moves the run to STATE_BILLING, while an ended event or a non-200 reply posts
		// ACTION_RESULT while mState is STATE_EVENT_CLOSE, which shows the popup.
		new GetMileageSavingAvailable().open( new JSONDataConnectorListener() {
			
			@Override
			public void onResult(int nCode, HttpJsonDataConnector connector) {
				if (nCode == 200) {
					mMileagePromotionCode = ((GetMileageSavingAvailable)connector).getCode(); 
					
					if(((GetMileageSavingAvailable)connector).eventAlreadyClose()){
						// 이벤트 종료 안내 팝업으로 진행한다.
						Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
					}else{
						mState = STATE_BILLING;
						Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
					}
				}else{
					Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
				}
			}
		}, mAppInfo.get("originalProductId"));
		
		return false;
	}
	
	/**
	 * Kept after the request so getDeviceProfile, updateInstallInfo and the billing step can read
	 * the profile it fetched; close() closes it but leaves the reference.
	 */
	AppDeviceProfileConnector mDeviceProfileConnector = null;
	/**
	 * Replaces any earlier connector on every call and returns false regardless; the result
	 * arrives in mDataConnectorListener.
	 */
	boolean getDeviceProfile(AppInfo appInfo){
		mDeviceProfileConnector = new AppDeviceProfileConnector();
		if(mDeviceProfileConnector != null){
			mDeviceProfileConnector.requestProfile(appInfo, mDataConnectorListener);
		}
		return false;
	}
	
	/**
	 * Checks run in a fixed order of SDK, selling, terminal and network vendor, and only the first
	 * failure is reported, with the server message as obj. Example: a valid SDK on an app not for
	 * sale gives FAIL_NOT_SAIL. When every check passes, the run moves to STATE_REALUSER.
	 */
	final JSONDataConnectorListener mDataConnectorListener = new JSONDataConnectorListener() {

		@Override
		public void onResult(int nCode, HttpJsonDataConnector connector) {
			if (nCode == 200) {
				// 앱 배포 타겟 판별 성공한 경우.
				AppDeviceProfileConnector profileConnector = ((AppDeviceProfileConnector) connector);
					if (profileConnector.mAppDeviceProfile != null ) {
						mDeviceProfileConnector.close();
						boolean bSupportSDK = profileConnector.mAppDeviceProfile.isValidSDK();
						boolean bSelling = profileConnector.mAppDeviceProfile.isSelling();
						boolean supportTerminal  = profileConnector.mAppDeviceProfile.isSupportedTerminal();
						boolean supportNetworkVendor = profileConnector.mAppDeviceProfile.isSupportedNetworkVendor();
						if(bSupportSDK == false){
							Message.obtain(mSuccessListener, RequestAuthorizer.ACTION_RESULT, RequestAuthorizer.FAIL_NOT_SUPPORT,
									0, profileConnector.getMessage()).sendToTarget();
						}else if(bSelling == false){
							Message.obtain(mSuccessListener, RequestAuthorizer.ACTION_RESULT, RequestAuthorizer.FAIL_NOT_SAIL,
									0, profileConnector.getMessage()).sendToTarget();
						}else if(supportTerminal == false){
							Message.obtain(mSuccessListener, RequestAuthorizer.ACTION_RESULT, RequestAuthorizer.FAIL_NOT_SUPPORT_DEVICE,
									0, profileConnector.getMessage()).sendToTarget();
						}else if(supportNetworkVendor == false){
							Message.obtain(mSuccessListener, RequestAuthorizer.ACTION_RESULT, RequestAuthorizer.FAIL_NOT_SUPPORT_NETWORK,
									0, profileConnector.getMessage()).sendToTarget();
						}else{
						
							mState = STATE_REALUSER;
							Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
						}
						return;
						
					} else {
						Message.obtain(mSuccessListener, RequestAuthorizer.ACTION_RESULT, RequestAuthorizer.FAIL_DEVICE_INFO_ERROR,
								0, profileConnector.getMessage()).sendToTarget();

					}
			} else {
				// 네트웍 및 스토어 에러...
				Message.obtain(mSuccessListener, RequestAuthorizer.ACTION_RESULT, RequestAuthorizer.FAIL_NETWORK_ERROR, 0)
						.sendToTarget();
			}
			mDeviceProfileConnector.close();
		}
	};

	/**
	 * Kept in a field so the cancel button can read its checkbox after the dialog is built.
	 */
	MileageJoinSelectView mPopupview = null;
	
	/**
	 * Confirm moves the run to STATE_BILLING and resumes it.
	 */
	private void showEventClosePopup(){

		AlertDialog.Builder dialog = new AlertDialog.Builder(mParent);
		dialog.setTitle("안내");
		dialog.setMessage("마일리지 이벤트가 이미 종료되었습니다. 계속 진행하시겠습니까?");
		dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mState = STATE_BILLING;
				Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
			}
		});
		dialog.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Message.obtain(mSuccessListener, ACTION_REQUEST, RequestAuthorizer.FAIL_BILLING_CANCEL, 0).sendToTarget();
			}
		});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				Message.obtain(mSuccessListener, ACTION_REQUEST, RequestAuthorizer.FAIL_BILLING_CANCEL, 0).sendToTarget();
			}
		});
        try {
            dialog.show();
        } catch (Exception e) {
        }
	}

	
	private void showMileageJoinGuidePopup(Context context) {

		// The dialog is shown by default, and also when no date is stored, because parse(null)
		// throws and the catch leaves the flag true.
		boolean bDialogShow = true;

		try {
			String prev_date = StorePreferenceManager
					.getStringValue("keyMileageJoinCheckDate", null);
			String todayString = format.format(Calendar.getInstance().getTime());
			Date today = format.parse(todayString);
			Date prevday = format.parse(prev_date);
			// A stored date equal to today gives false, so the popup stays hidden until the next
			// day; the run then resumes at STATE_AGREEMENT without joining.
			if (today.after(prevday)) {
				bDialogShow = true;
			} else {
				bDialogShow = false;
			}
		} catch (Exception e) {
		}

		
		if (bDialogShow == false) {
		    
			Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
			
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			mPopupview = new MileageJoinSelectView(context);
			
			dialog.setTitle(R.string.mileage_join_dialog_title);
			dialog.setView(mPopupview);
			// Confirm sets STATE_VALIDATE_MILEAGEJOIN before opening the join page with code 3003,
			// so the restart after the page queries membership again.
			dialog.setPositiveButton(R.string.mileage_join_dialog_button_ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface arg0, int arg1) {

					mState = RequestAuthorizer.STATE_VALIDATE_MILEAGEJOIN;
					String url = String.format("%s/customer/m/member/agree?returnUrl=%s", MILEAGE_HOST, AppEndPage.CLOSE_WEBVIEW_URL);
					openMiniBrowser(mParent, url, 3003, false);
				}
			});
			dialog.setNegativeButton(R.string.mileage_join_dialog_button_cancel, new DialogInterface.OnClickListener() {

				// Cancel saves today's date only when the checkbox is ticked; either way the run
				// goes on to terms without joining, and back does the same without saving.
				public void onClick(DialogInterface arg0, int arg1) {

					if (mPopupview != null) {
						boolean bchecked = mPopupview.mDontShowToday.isChecked();
						if (bchecked) {
							String todayString = format.format(Calendar.getInstance().getTime());
							StorePreferenceManager.setStringValue(
									"keyMileageJoinCheckDate", todayString);
						}

					}
					
					Message.obtain(mAuthorityHandler, RequestAuthorizer.ACTION_REQUEST).sendToTarget();

				}
			});
			
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					Message.obtain(mAuthorityHandler, RequestAuthorizer.ACTION_REQUEST).sendToTarget();
				}
			});

			try {
                dialog.show();
			} catch (Exception e) {
				NLogger.e(TAG, "mileage alert Error", e);
			}

		}
	}

	/**
	 * Reads the cached keyMileageJoin flag, which requestMileageJoin sets to true when the server
	 * reports result code 2.
	 */
	private boolean checkMileageJoin() {
		boolean result = false;
		result = StorePreferenceManager.getBooleanValue("keyMileageJoin", false);
		mIsMileageJoinChecked = result;
		return result;
	}

	private String getNidNo() {
		String NidNo = StorePreferenceManager.getStringValue("keynidNo", null);
		return NidNo;
	}

	/**
	 * AGREEMENT TYPE 에 따라 GET
	 */
	private int getAgreementUrlType() {
		// The first branch applies only to free runs where the user has joined and the mileage
		// option is on. Example: keyContractAgree0 false in that branch, with mileageAgree true,
		// gives AGREEMENT_PROVISION; keyContractAgree0 true gives AGREEMENT_BYPASS in either
		// branch.
		int resultCode = -1;
		
		boolean appstoreAgree = StorePreferenceManager.getBooleanValue("keyContractAgree0", false);
		boolean mileageAgree = true;
		boolean mileageJoin = checkMileageJoin();
		boolean isCheckBilling = ( (mCheckingOption & CHECK_OPTION_PAYMENT) != 0) ? true : false;
		boolean isCheckMileage = ( (mCheckingOption & CHECK_OPTION_MAILIAGE) != 0) ? true : false;
		
		if (isCheckBilling == false && mileageJoin == true && isCheckMileage) {
			
			if (appstoreAgree == false && mileageAgree == false) {
				resultCode = AGREEMENT_PRIVISION_MILEAGE;
			} else if (appstoreAgree == false) {
				resultCode = AGREEMENT_PROVISION;
			} else if (mileageAgree == false) {
				resultCode = AGREEMENT_MILEAGE;
			} else {
				resultCode = AGREEMENT_BYPASS;
			}
		} else {
			if (appstoreAgree == true) {
				resultCode = AGREEMENT_BYPASS;
			} else {
				resultCode = AGREEMENT_PROVISION;
			}
		}
		return resultCode;
	}
	
	// 마일리지 가입처리 진행
	public boolean requestMileageJoin() {
		// The connector is kept in a field so the callback can read its result code. ACTION_RESULT
		// is posted whatever the reply, and the method returns false regardless.
		mMileageInfoConnection = new GetMileageSubscription();
		mMileageInfoConnection.open(new JSONDataConnectorListener() {
			
			@Override
			public void onResult(int nCode, HttpJsonDataConnector connector) {
				if (nCode == 200) {
					if(mMileageInfoConnection.getResultCode() == 2){
						StorePreferenceManager.setBooleanValue("keyMileageJoin", true);
					}
				}
				Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
				connector.close();
			}
		});
		return false;
	}
	GetMileageSubscription mMileageInfoConnection = null;
	
	// 이중 잠금 사용 여부 확인
	private void requestGetDuallockYN() {
		// Only the "checked" value turns the lock on, and error or any other value counts as off.
		// A non-200 reply ends the run with FAIL_PASSWORD_INCORRECT instead of resuming it.
		new GetDuallockStateYN().open(new JSONDataConnectorListener() {

			public void onResult(int nCode, HttpJsonDataConnector connection) {
				if (nCode == 200) {
					if (((GetDuallockStateYN) connection).isChecked() == GetDuallockStateYN.error) {
						mDuallockUsing = false;
					} else if (((GetDuallockStateYN) connection).isChecked() == GetDuallockStateYN.checked) {
						mDuallockUsing = true;
					} else {
						mDuallockUsing = false;
					}
					Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
				} else {
					// 실패 시 비밀번호 검증 실패로 처리한다.
					Message.obtain(mSuccessListener, ACTION_RESULT, FAIL_PASSWORD_INCORRECT, 0).sendToTarget();
				}
				connection.close();
			}
		});
	}
	
	/**
	 * Closed by close() if a terms query was started.
	 */
	ContractAgreementConnector mContractConnector = null;
	/**
	 * Returns true synchronously when the stored flags already bypass; otherwise it starts a
	 * server query and returns false. Its reply saves both flags, then posts ACTION_REQUEST if
	 * they now bypass, or ACTION_RESULT so that processConnectionResult opens the terms page.
	 */
	private boolean requestContractAgreement(){
		boolean result = false;
		
		boolean isChecked = false;
		if(getAgreementUrlType() == AGREEMENT_BYPASS){
			isChecked = true;
		}		
	
		if(isChecked == false){
			mContractConnector = new ContractAgreementConnector();
			mContractConnector.requestAgreement(null, new JSONDataConnectorListener() {
				
				@Override
				public void onResult(int nCode, HttpJsonDataConnector connector) {
					ContractAgreementConnector contractConnector = (ContractAgreementConnector)connector;
					if(nCode == 200){
						boolean isProvision = contractConnector.isProvisionAgreement();
						boolean isMileageProvision = contractConnector.isMileageProvisionAgreement();
						StorePreferenceManager.setBooleanValue("keyContractAgree0", isProvision);
						StorePreferenceManager.setBooleanValue("keyMileageAgree1", isMileageProvision);
						
						if(getAgreementUrlType() == AGREEMENT_BYPASS){
							connector.close();
							Message.obtain(mAuthorityHandler, ACTION_REQUEST).sendToTarget();
							return ;
						}
					}
					Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
					connector.close();
				}
			});
		}else{
			result = true;
		}
		return result;
	}
	
	
	LoginCertificationConnector mCertificationConnector = null;
	/**
	 * Uses only the cached keyRealUserBoolean flag; a false value makes checkNextStep ask the
	 * server.
	 */
	public boolean checkRealUser() {
		boolean result = false;
		result = StorePreferenceManager.getBooleanValue("keyRealUserBoolean", false);
		return result;
	}

	/**
	 * A missing or malformed birthday gives age 0, which fails any positive minimum age.
	 */
	public boolean isUseableAge(int minage) {
		boolean result = false;
		String birth = StorePreferenceManager.getStringValue("keyBirthDay", null);
		int userage = getUserAge(birth);
		if (userage >= minage) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Expects "year-month-day"; fewer than three parts or non-numeric parts throw inside the try
	 * and give 0. Example: birthday in month 5 on day 20, checked on day 19 of month 5, fifteen
	 * years later, gives 15 - 1 = 14.
	 */
	private int getUserAge(String birthday) {
		int result = 0;
		String[] birth = null;
		int userYear = 0, userMonth = 0, userDay = 0, resultAge = 0;
		if (birthday != null) {
			try {
				birth = birthday.split("[-]");
				userYear = Integer.valueOf(birth[0]);
				userMonth = Integer.valueOf(birth[1]);
				userDay = Integer.valueOf(birth[2]);
				int today_year = Calendar.getInstance().get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, so 1 is added to compare with the 1-based month in
				// the birthday string.
				int today_month = Calendar.getInstance().get(Calendar.MONTH) + 1;
				int today_day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				resultAge = today_year - userYear;
				if (today_month < userMonth) {
					resultAge -= 1;
				} else if (today_month == userMonth) {
					if (today_day < userDay) {
						resultAge -= 1;
					}
				}
				result = resultAge;
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * Content view of the mileage guide dialog; its checkbox records "don't show today".
	 */
	class MileageJoinSelectView extends LinearLayout {

		View mMainView = null;
		CheckBox mDontShowToday = null;

		public MileageJoinSelectView(Context context) {
			super(context);
			mMainView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.nstore_mileage_join_select_view, this);
			mDontShowToday = (CheckBox) mMainView.findViewById(R.id.item_checkbox);
		}
	}
	

	/**
	 * Agreeing signs consent for the app id; a failed signing is only logged, and ACTION_RESULT is
	 * posted either way, moving the run to the mileage step.
	 */
	private void checkOrderInfoOfferByAppId( final String appId ) {
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				boolean isSuccess = UserAgreementForOrderInfoOfferApiBO.signToUserAgreementForOrderInfoOfferByAppId(mParent, appId);
				if (isSuccess == false) {
					NLogger.e(TAG, "fail signToUserAgreementForOrderInfoOffer " + appId );
				}
				Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
			}
		};
		checkOrderInfoOffer(clickListener);
	}
	
	/**
	 * Same as the app-id variant, but consent is signed against the IAP key.
	 */
	private void checkOrderInfoOfferByInApp(final String key) {
	    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                boolean isSuccess = UserAgreementForOrderInfoOfferApiBO.signToUserAgreementForOrderInfoOffer(mParent, key);
                if (isSuccess == false) {
                    NLogger.e(TAG, "fail signToUserAgreementForOrderInfoOffer " + key );
                }
                Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();
            }
        }; 
        checkOrderInfoOffer(clickListener);
    }
	
	/**
	 * Same flow, with consent signed against the calling package saved by requestAuthorityByIAPV2.
	 */
	private void checkOrderInfoOfferByInAppV2() {
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				boolean isSuccess = UserAgreementForOrderInfoOfferApiBO.signToUserAgreementForOrderInfoOfferV2 (mParent, mCallingPackageName);
				if (isSuccess == false) {
					NLogger.e(TAG, "fail signToUserAgreementForOrderInfoOfferV2 : " + mCallingPackageName );
				}
				Message.obtain(mAuthorityHandler, ACTION_RESULT).sendToTarget();				
			}
		};
		checkOrderInfoOffer(clickListener);
	}
	
	/**
	 * Shared consent dialog: the given listener handles agreement, while the cancel button and
	 * back both end the run with FAIL_BILLING_CANCEL and the mode in arg2. An exception from
	 * show() is swallowed and no result is sent.
	 */
	private void checkOrderInfoOffer(final DialogInterface.OnClickListener clickListener) {		
        AlertDialog.Builder orderInfoOfferDialog = new AlertDialog.Builder(mParent);
        orderInfoOfferDialog.setTitle("거래정보 제공 동의");

        String message = "환불 등 고객문의 처리를 위해\n"
                + "개발자에게 결제정보를 제공하며,\n"
                + "제공된 정보는 전자상거래법 등\n"
                + "관련 법률에 따라 보관됩니다.";
        orderInfoOfferDialog.setMessage(message);
        
        orderInfoOfferDialog.setPositiveButton("동의하기", clickListener);
        orderInfoOfferDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Message.obtain(mSuccessListener, ACTION_RESULT, FAIL_BILLING_CANCEL, mAuthorityMode).sendToTarget();
            }
        });
        
        orderInfoOfferDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                Message.obtain(mSuccessListener, ACTION_RESULT, FAIL_BILLING_CANCEL, mAuthorityMode).sendToTarget();
            }
        });
        
        try {
            orderInfoOfferDialog.show();
        } catch (Exception e) {
        }
	}
}
