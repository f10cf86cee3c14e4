/*
 * Builds and runs the store's settings screen. initUi inflates the settings body into the base
 * layout's body panel and binds each row and checkbox. Most checkboxes are loaded from
 * StorePreferenceManager, and each change is written back and logged with an NClicks event. Taps
 * on any row go to one shared click listener, which either toggles the matching checkbox or opens
 * another activity or the in-app MiniBrowser. Dual lock is a chain of server requests and browser
 * round trips, joined by onActivityResult request codes, the sessionKey field and
 * mDuallockCheckHandler messages. onStart refreshes the login-dependent rows and the cache size,
 * and onResume asks the server again for the pre-registration state.
 */
package com.nhn.android.nstore.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.alarm.ScheduleAppUpdateUtil;
import com.nhn.android.appstore.R;
import com.nhn.android.appstore.api.PreRegisterSettingApiBO;
import com.nhn.android.appstore.api.PreRegisterSettingApiBO.PreRegisterSettingListener;
import com.nhn.android.appstore.common.api.ApiCallback;
import com.nhn.android.appstore.common.api.result.ApiFailure;
import com.nhn.android.appstore.common.api.result.ApiSuccess;
import com.nhn.android.appstore.common.util.AppBuild;
import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.inappwebview.webbrowser.MiniBrowser;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.ui.NLoginGlobalSignInInfoActivity;
import com.nhn.android.nstore.DataController;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.common.ui.NStoreBaseActivity;
import com.nhn.android.nstore.dao.common.GetDuallockCorrect;
import com.nhn.android.nstore.dao.common.GetDuallockSessionKey;
import com.nhn.android.nstore.dao.common.GetDuallockStateYN;
import com.nhn.android.nstore.dao.common.SetDuallockStateYN;
import com.nhn.android.nstore.main.optionmenu.CreateOptionMenu;
import com.nhn.android.nstore.main.optionmenu.OptionMenuLoginAfterMyAppsListListener;
import com.nhn.android.nstore.main.optionmenu.PrepareOptionMenu;
import com.nhn.android.nstore.main.optionmenu.SelectedOptionMenu;
import com.nhn.android.nstore.mgcprofile.ChannelingApiBO;
import com.nhn.android.nstore.shared.StorePreferenceManager;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.search.ui.UICommonProfile;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SettingActivity extends NStoreBaseActivity {

	/**
	 * Base address for every dual-lock page. It is read from the app config key once, when the
	 * class loads, and the literal is used as the fallback.
	 */
	static String DUALLOCK_HOST = AppstoreAppConfig.getInstance().getValue("dualPassword-web",
			"https://id.example");

	/**
	 * Static reference to the running activity, set in onCreate and cleared in onDestroy. The
	 * shortcut row checks it for null before starting AddShortcutActivity.
	 */
	protected static Context context;
	
	
	protected static final String APPSTORE_TERMS_AND_POLICIES_URL = "http://m.store.example/agree/apps/termsAndPolicies.do";
	
	
	protected static final String SERVICE_FEEDBACK_URL = "http://m.help.example/serviceMain.do?falias=mo_appstore_app&type=mail";
	protected static final String SERVICE_HELP_URL = "http://m.help.example/serviceMain.do?falias=mo_appstore_app&type=faq";
	
	
	/**
	 * Request code for pages whose result is not needed; onActivityResult has no branch for 0, so
	 * nothing follows their return.
	 */
	protected static final int NO_ACTIVITY_REQUEST_CODE = 0;
	
	
	private final String DUALLOCK_NAMETAG = "";
	/**
	 * Dual-lock session token from GetDuallockSessionKey. It is set by a successful session
	 * request and cleared when requestDuallockCorrect gets an answer or a session request fails.
	 */
	private String sessionKey = null;
	/**
	 * Message codes for mDuallockCheckHandler: SET_CHECK asks the server to flip the lock,
	 * GET_CHECK reads it again, and SETTING applies a read result carried in msg.obj.
	 */
	final int DUALLOCK_SET_CHECK = 0;
	final int DUALLOCK_GET_CHECK = 1;
	final int DUALLOCK_SETTING = 2;
	
	/**
	 * Unit sizes used by getTempApkFileSizeByStringUnit to choose between MB, KB and Byte.
	 */
	private static long MEGA_BYTE = 1024L * 1024L;
	private static long KILO_BYTE = 1024L;
	

	/**
	 * Dialog shown while temporary files are deleted; hideProgressDialog sets it back to null.
	 */
	ProgressDialog mProgressDialog;

	/**
	 * Settings view inflated into the body panel; most controls below are looked up inside it.
	 */
	View mBody = null;
	
	LinearLayout mLoginButton = null;
	LinearLayout mShortcutButton = null;
	LinearLayout mServiceHelp = null;
	LinearLayout mServiceQnA = null;
	LinearLayout mInformationButton = null;
	LinearLayout mAgreementButton = null;
	LinearLayout mDeleteFileButton = null;

	TextView mLoginText = null;
	
	CheckBox mPushNotiCheck = null;

	TextView mCurrentVersionCode = null;
	TextView mLastVersionCode = null;
	
	
	LinearLayout mDuallockButton = null;
	CheckBox mDuallockCheck = null;
	LinearLayout mDuallockSettingButton = null;

	
	
	LinearLayout mServicePushButton = null;
	LinearLayout mUpdatePushButton = null;
	LinearLayout mReviewPushButton = null; 
	LinearLayout mPreRegisterButton = null;
	LinearLayout mPushPopupLayout = null;
	LinearLayout mErrorReportButton = null;
	LinearLayout mAddShortcutButton = null;
	
	LinearLayout mWifiAppstoreUpdateButton = null;
	LinearLayout mWifiAppUpdateButton = null;
	CheckBox mWifiUpdateCheck = null;

	CheckBox mServicePushCheck = null;
	CheckBox mUpdatePushCheck = null;
	CheckBox mReviewPushCheck = null;
	CheckBox mPreRegisterCheck = null;
	CheckBox mPushPopupCheck = null;
	CheckBox mErrorReportCheck = null;
	CheckBox mAddShortcutCheck = null;

	TextView mDeleteFileTitle = null;
	
	TextView mPreRegisterTitle = null;
	
	TextView mDeleteFileSize = null;
	TextView minviteCodeText = null;
	TextView minviteCodeDescriptionText = null; 
	
	TextView mWifiUpdateUseTextView = null;

	/**
	 * Latest store version values loaded by setVersion and passed to ProgrammInfoActivity as
	 * extras; nForceYN defaults to "N".
	 */
	private String lastVersionName = "";
	private int lastVersionCode = 0;
	private String nForceYN = "N";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: setContentView supplies the title bar fragment and body panel that initUi
		// looks up, and initUi runs before onStart, so refreshUi finds every view already
		// assigned.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nstore_subpage);
		context = this;
		initUi(this);
	}
	
	@Override
    protected void onDestroy() {
    	// Clears the static reference so it does not outlive this activity.
    	context = null;
    	super.onDestroy();
    }
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // 최초 실행 및 다른 페이지에서 이동시 화면 새로히기위해.
	    refreshSettings();
	}
	
	/**
	 * Asks the pre-registration API for the current state; its listener callbacks update the
	 * checkbox and row when the answer arrives.
	 */
	public void refreshSettings() {
	    checkMyPreRegisterSetting(this);
	}
	
	@Override
	protected void onStart() {
		// Runs on every start, including returns from login or browser screens, so the login text,
		// dual-lock state and cache size are read again.
		refreshUi();
		super.onStart();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3006 is the return from the dual-lock verification popup; whatever the result code, the
        // stored sessionKey is checked by requestDuallockCorrect.
        if (requestCode == 3006) {
            requestDuallockCorrect();
        } else if (requestCode == 3007) {
            // 3007 is the return from the password setup page opened for a user without dual lock.
            // Only RESULT_OK with a session still held continues to the same popup existing users
            // get, whose return then lands in the 3006 branch.
            if(resultCode == RESULT_OK && sessionKey != null) {
                String openUrl = DUALLOCK_HOST
                        + String.format("/mobile/commonPopup/commonPopup.do?rurl=%s&token_popup=%s",
                                URLEncoder.encode(AppEndPage.CLOSE_WEBVIEW_URL), sessionKey);
                int activityCode = 3006;
                openMiniBrowser(this, openUrl, activityCode, true);
            }
        } else if (requestCode == 6000) {
            if (resultCode == Activity.RESULT_CANCELED) {
                // On cancel, the option-menu login listener is detached from LoginManager.
                LoginManager.getInstance().removeLoginEventListener(optionMenuLoginAfterMyAppsListListener);
            }else if(resultCode == Activity.RESULT_OK){
                // On success the invite code is fetched; otherwise the invite code field is hidden
                // and the not-logged-in text is shown.
                if (LoginManager.getInstance().isLoggedIn()) {
                    requestinviteCode();
                }else{
                    minviteCodeText.setVisibility(View.GONE);
                    minviteCodeDescriptionText.setText(R.string.setup_invite_code_not_login_string);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	public void initUi(Context context) {

		// The title bar is a fragment inside nstore_subpage, so it can only be found after
		// setContentView.
		AppstoreCommonTitleBar commonTitleBar = (AppstoreCommonTitleBar) getSupportFragmentManager().findFragmentById(
				R.id.titleBarPanel);
		commonTitleBar.setTitleBar("설정");
		
		// body 영역 가져오기 
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated with no parent, then added to the body frame at fill-parent size.
		mBody = (View) mLayoutInflater.inflate(R.layout.nstore_setting_view,
				null);

		FrameLayout body = (FrameLayout) findViewById(R.id.bodyPanel);
		
		// body 영역에 삽입. 
		body.addView(mBody, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		mLoginButton = (LinearLayout) mBody
				.findViewById(R.id.setup_main_login_info_layout);
		
		mShortcutButton = (LinearLayout) mBody
				.findViewById(R.id.setup_main_add_shortcut_layout);
		
		mServiceHelp = (LinearLayout) mBody
				.findViewById(R.id.setup_main_service_help_layout);

		mServiceQnA = (LinearLayout) mBody
				.findViewById(R.id.setup_main_service_feedback_layout);

		mInformationButton = (LinearLayout) mBody
				.findViewById(R.id.setup_main_program_info_layout);

		mAgreementButton = (LinearLayout) mBody
				.findViewById(R.id.setup_main_agreement_layout);
		
		mDeleteFileButton = (LinearLayout) mBody
				.findViewById(R.id.setup_main_delete_file_layout);

		// Every top-level row shares mButtonClickListener, which dispatches on view id.
		mLoginButton.setOnClickListener(mButtonClickListener);
		mShortcutButton.setOnClickListener(mButtonClickListener);
		mServiceHelp.setOnClickListener(mButtonClickListener);
		mServiceQnA.setOnClickListener(mButtonClickListener);
		mInformationButton.setOnClickListener(mButtonClickListener);
		mAgreementButton.setOnClickListener(mButtonClickListener);
		mDeleteFileButton.setOnClickListener(mButtonClickListener);
		
		mLoginText = (TextView) mBody
				.findViewById(R.id.setup_main_login_info_id_text);
		
		// These lookups go through the activity rather than mBody; they work because mBody is
		// already attached to the body panel.
		mCurrentVersionCode = (TextView) findViewById(R.id.setup_main_current_version_text);
		
		mDeleteFileTitle = (TextView) findViewById(R.id.setup_main_delete_file_layout_title_text);
		mDeleteFileSize = (TextView) findViewById(R.id.setup_main_delete_file_layout_text);
		minviteCodeText = (TextView) findViewById(R.id.setup_main_invite_code);
		minviteCodeDescriptionText = (TextView) findViewById(R.id.setup_main_invite_text);
		mPreRegisterTitle = (TextView)  findViewById(R.id.setup_main_preregister_layout_title_text);
		// Placeholder that stays if the package lookup throws NameNotFoundException.
		String appVersion = "x.x";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		mCurrentVersionCode.setText("현재버전 " + appVersion);
		mLastVersionCode = (TextView) findViewById(R.id.setup_main_new_version_text);
		// Overwritten straight away by setVersion, which adds the latest-version label.
		mLastVersionCode.setText(AppBuild.getInstance().getVersionName());

		setVersion(appVersion);

		// The invite code is requested only for a logged-in user; getProfileCallback fills it in.
		if (LoginManager.getInstance().isLoggedIn()) {
			requestinviteCode();
		} else {
			minviteCodeText.setVisibility(View.GONE);
			minviteCodeDescriptionText.setText(R.string.setup_invite_code_not_login_string);
		}
		
		mDuallockButton = (LinearLayout) mBody
				.findViewById(R.id.setup_main_duallock_layout);

		mDuallockButton.setOnClickListener(mButtonClickListener);

		mDuallockCheck = (CheckBox) mBody
				.findViewById(R.id.setup_duallock_check);
		// Starts unchecked; the server state is loaded later by refreshUi through
		// requestGetDuallockYN.
		mDuallockCheck.setChecked(false);

		mDuallockSettingButton = (LinearLayout) mBody
				.findViewById(R.id.setup_main_duallock_setting);

		mDuallockSettingButton.setOnClickListener(mButtonClickListener);
		
		mAddShortcutButton  = (LinearLayout) mBody.findViewById(R.id.setup_add_shortcut_layout);
		mAddShortcutButton.setOnClickListener(mButtonClickListener);
		mAddShortcutCheck = (CheckBox) mBody.findViewById(R.id.setup_add_shortcut_check);
		// Each toggle below follows one pattern. The preference is read with a default of true,
		// and the box is set before its listener is attached, so loading the saved state neither
		// sends an NClicks event nor writes the preference. On a change, the listener sends an
		// NClicks code and saves the new value.
		boolean addShortcut = StorePreferenceManager.getBooleanValue("keyAddShortcut",true);
		mAddShortcutCheck.setChecked(addShortcut);
		mAddShortcutCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Reads the checkbox directly instead of using isChecked; both hold the same value
				// inside this callback.
				boolean checked = mAddShortcutCheck.isChecked();
				StorePreferenceManager.setBooleanValue("keyAddShortcut", checked);
				if(checked){
					NClicks.send("set.iconon");
				}else{
					NClicks.send("set.iconoff");
				}
			}
		});
		
		
		mUpdatePushButton = (LinearLayout) mBody.findViewById(R.id.setup_update_push_layout);
		mUpdatePushButton.setOnClickListener(mButtonClickListener);
		mUpdatePushCheck = (CheckBox) mBody
				.findViewById(R.id.setup_update_push_check);
		boolean updatePushchecked = StorePreferenceManager.getBooleanValue("keyUseUpdatePushNoti",true);
		mUpdatePushCheck.setChecked(updatePushchecked);
		mUpdatePushCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				boolean checked = mUpdatePushCheck.isChecked();
				if(checked){
					NClicks.send("set.updateon");
				}else{
					NClicks.send("set.updateoff");
				}
				StorePreferenceManager.setBooleanValue("keyUseUpdatePushNoti",checked);
				// After the value is saved, the app badge is recalculated from DataController's
				// update count.
				AppUpdateBadge.setBadgeCount(SettingActivity.this, DataController.getInstance().getUpdateCount());
			}
		});
		
		mServicePushButton = (LinearLayout) mBody.findViewById(R.id.setup_push_layout);
		mServicePushButton.setOnClickListener(mButtonClickListener);
		mServicePushCheck = (CheckBox) mBody
				.findViewById(R.id.setup_push_check);
		boolean servicePushchecked = StorePreferenceManager.getBooleanValue("keyUsePushNoti",true);
		mServicePushCheck.setChecked(servicePushchecked);
		mServicePushCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				boolean checked = mServicePushCheck.isChecked();
				if(checked){
					NClicks.send("set.serviceon");
				}else{
					NClicks.send("set.serviceoff");
				}
				StorePreferenceManager.setBooleanValue("keyUsePushNoti",checked);
				// The preference is saved first, then LoginManager is asked to register the push
				// token again; the review toggle does the same.
				LoginManager.getInstance().setPushDeviceToken();
			}
		});
		
		mReviewPushButton = (LinearLayout) mBody.findViewById(R.id.setup_review_push_layout);
		mReviewPushButton.setOnClickListener(mButtonClickListener);
		mReviewPushCheck = (CheckBox) mBody.findViewById(R.id.setup_review_push_check);
		boolean reviewPushChecked = StorePreferenceManager.getBooleanValue("keyUseReviewPushNoti",true);
		mReviewPushCheck.setChecked(reviewPushChecked);
		mReviewPushCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				boolean checked = mReviewPushCheck.isChecked();
				if(checked){
					NClicks.send("set.replyon");
				}else{
					NClicks.send("set.replyoff");
				}
				StorePreferenceManager.setBooleanValue("keyUseReviewPushNoti",checked);
				LoginManager.getInstance().setPushDeviceToken();
			}	
		});
		
		// Pre-registration has no saved preference here. checkMyPreRegisterSetting sets the
		// checkbox, its clickability and its change listener from the server's answer.
		mPreRegisterButton = (LinearLayout)mBody.findViewById(R.id.setup_preregister_layout);
		mPreRegisterButton.setOnClickListener(mButtonClickListener);
		mPreRegisterCheck = (CheckBox)mBody.findViewById(R.id.setup_preregister_check);
		checkMyPreRegisterSetting(context);
		
		mPushPopupLayout  = (LinearLayout) mBody.findViewById(R.id.setup_push_popup_layout);
		mPushPopupLayout.setOnClickListener(mButtonClickListener);
		mPushPopupCheck = (CheckBox) mBody.findViewById(R.id.setup_push_popup_check);
		// This value is read through getPushPopUpYn, but the listener writes it under the
		// keyPushPopUp key.
		boolean pushPopupChecked = StorePreferenceManager.getPushPopUpYn();
		mPushPopupCheck.setChecked(pushPopupChecked);
		mPushPopupCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				boolean checked = mPushPopupCheck.isChecked();
				if(checked){
					NClicks.send("set.popon");
				}else{
					NClicks.send("set.popoff");
				}
				StorePreferenceManager.setBooleanValue("keyPushPopUp",checked);
			}	
		});
		
		mErrorReportButton  = (LinearLayout) mBody.findViewById(R.id.setup_error_report);
		mErrorReportButton.setOnClickListener(mButtonClickListener);
		mErrorReportCheck = (CheckBox) mBody.findViewById(R.id.setup_error_report_check);
		boolean errorReportChecked = StorePreferenceManager.getBooleanValue("keyErrorReport",true);
		mErrorReportCheck.setChecked(errorReportChecked);
		mErrorReportCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				boolean checked = mErrorReportCheck.isChecked();
				if(checked){
					NClicks.send("set.erron");
				}else{
					NClicks.send("set.erroff");
				}
				StorePreferenceManager.setBooleanValue("keyErrorReport",checked);
				
			}
		});
		mWifiUpdateUseTextView = (TextView) mBody.findViewById(R.id.setup_main_wifi_update_sub_text);
		// The label comes from ScheduleAppUpdateUtil and is set again in refreshUi, so changes
		// made in SettingWifiUpdateActivity show after returning.
		mWifiUpdateUseTextView.setText(ScheduleAppUpdateUtil.gettingWifiUpdateLabel());
		
		mWifiAppstoreUpdateButton = (LinearLayout) mBody.findViewById(R.id.setup_main_wifi_appstore_update_layout);
		mWifiUpdateCheck = (CheckBox) mBody.findViewById(R.id.setup_update_wifi_check);
		mWifiAppstoreUpdateButton.setOnClickListener(mButtonClickListener);
		// This row toggles the store's own Wi-Fi update, while the separate Wi-Fi update row opens
		// the detail screen.
		boolean wifiUpdate = StorePreferenceManager.getBooleanValue("keyWifiUpdate",true);
		mWifiUpdateCheck.setChecked(wifiUpdate);
		mWifiUpdateCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				boolean checked = mWifiUpdateCheck.isChecked();
				if(checked){
					NClicks.send("set.nappstoreon");
				}else{
					NClicks.send("set.nappstoreoff");
				}
				StorePreferenceManager.setBooleanValue("keyWifiUpdate",checked);
			}
		});
		
		mWifiAppUpdateButton = (LinearLayout) mBody.findViewById(R.id.setup_main_wifi_update_layout);
		mWifiAppUpdateButton.setOnClickListener(mButtonClickListener);
		
	}
	
	/**
	 * Fills the invite code from the "inviteCode" field of the profile JSON. A parse error or an
	 * API failure clears the text but leaves its visibility and description unchanged.
	 */
	private ApiCallback getProfileCallback = new ApiCallback() {
		
		@Override
		public void onSucceed(ApiSuccess result) {
			try{
				JSONObject jsonResult = new JSONObject(result.getResult());
				String inviteCode = jsonResult.getString("inviteCode");
				minviteCodeText.setVisibility(View.VISIBLE);
				minviteCodeDescriptionText.setText(R.string.setup_invite_code_string);
				minviteCodeText.setText(inviteCode);
			}catch(Exception e){
				minviteCodeText.setText("");
			}
		}
		
		@Override
		public void onFailed(ApiFailure result) {
			minviteCodeText.setText("");
		}
	}; 
	
	/**
	 * There are three outcomes. Unregistered unchecks and disables the checkbox, row and title
	 * style, and attaches no listener. Registered and canceled both enable them, differ only in
	 * the checked state, and attach the change listener.
	 */
	private void checkMyPreRegisterSetting(Context context) {
	    PreRegisterSettingApiBO.getInstance().checkMyPreRegisterSetting(context, new PreRegisterSettingListener() {
            
            @Override
            public void onUnregistered() {
                mPreRegisterCheck.setChecked(false);
                /* 미등록 상태에서는 체크박스와 타이틀 Disable */
                mPreRegisterCheck.setClickable(false);
                mPreRegisterButton.setClickable(false);
                mPreRegisterTitle.setTextAppearance(getApplicationContext(), R.style.fontstyle_setupmain_big_size_disable);
            }
            
            @Override
            public void onRegistered() {
                mPreRegisterCheck.setChecked(true);
                mPreRegisterCheck.setClickable(true);
                mPreRegisterButton.setClickable(true);
                mPreRegisterTitle.setTextAppearance(getApplicationContext(), R.style.fontstyle_setupmain_big_size);
                setPreRegisterCheckChangedListener();
            }
            
            @Override
            public void onRegisterCanceled() {
                mPreRegisterCheck.setChecked(false);
                mPreRegisterCheck.setClickable(true);
                mPreRegisterButton.setClickable(true);
                mPreRegisterTitle.setTextAppearance(getApplicationContext(), R.style.fontstyle_setupmain_big_size);
                setPreRegisterCheckChangedListener();
            }
        });
	}
	
	private void setPreRegisterCheckChangedListener() {
	    // setOnCheckedChangeListener replaces any earlier listener, so repeated refreshes leave
	    // one. Each change is logged and sent to the server through changeMyPreRegisterSetting.
	    mPreRegisterCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                boolean checked = mPreRegisterCheck.isChecked();
                if(checked){
                    NClicks.send("set.adregon");
                }else{
                    NClicks.send("set.adregoff");
                }
                PreRegisterSettingApiBO.getInstance().changeMyPreRegisterSetting(SettingActivity.this, checked);
            }   
        });
	}
	
	/**
	 * Login-dependent parts need both "not logged out" and a non-empty id. If either test fails,
	 * the login text is reset, dual lock is cleared and disabled, and the invite code is hidden.
	 */
	public void refreshUi() {
		
		// login info update
		if (!LoginManager.getInstance().isLoggedOut()){
			if(!TextUtils.isEmpty(LoginManager.getInstance().getNaverId())){
				// Loads the current dual-lock state; the answer arrives later through
				// mDuallockCheckHandler.
				requestGetDuallockYN();
				mLoginText.setText(LoginManager.getInstance().getNaverId());
				mDuallockCheck.setEnabled(true);
				// The box is enabled so it looks active but is not clickable, so taps reach
				// mDuallockButton and go through the verified server flow instead of flipping the
				// box directly.
				mDuallockCheck.setClickable(false);
				mDuallockSettingButton.setEnabled(true);
				mDuallockSettingButton.setClickable(true);
			}else{
				mLoginText.setText("로그인하세요.");
				mDuallockCheck.setChecked(false);
				mDuallockCheck.setEnabled(false);
				mDuallockCheck.setClickable(false);
				mDuallockSettingButton.setEnabled(false);
				mDuallockSettingButton.setClickable(false);
				minviteCodeText.setVisibility(View.GONE);
				minviteCodeDescriptionText.setText(R.string.setup_invite_code_not_login_string);
			}
		} else {
			mLoginText.setText("로그인하세요.");
			mDuallockCheck.setChecked(false);
			mDuallockCheck.setEnabled(false);
			mDuallockCheck.setClickable(false);
			mDuallockSettingButton.setEnabled(false);
			mDuallockSettingButton.setClickable(false);
			minviteCodeText.setVisibility(View.GONE);
			minviteCodeDescriptionText.setText(R.string.setup_invite_code_not_login_string);
		}
		
		
		// Measured again on each start, so the shown size follows files added or removed
		// elsewhere.
		refreshDeleteFileInfo();
		
		if( mWifiUpdateUseTextView != null ) {
			mWifiUpdateUseTextView.setText(ScheduleAppUpdateUtil.gettingWifiUpdateLabel());
		}
	}
	
	/**
	 * Rows that hold a checkbox call toggle(), which fires that checkbox's change listener, so
	 * saving and NClicks logging happen there rather than in this switch.
	 */
	private OnClickListener mButtonClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {

			int viewId = v.getId();
			switch (viewId) {
			case R.id.setup_main_login_info_layout:
				// Logged-in users go to the sign-in info screen; others start login with code
				// 6000, which onActivityResult handles.
				if(LoginManager.getInstance().isLoggedIn()){
					Intent intent = new Intent(SettingActivity.this, NLoginGlobalSignInInfoActivity.class);
					startActivityForResult(intent, 6006);
				}else{
					LoginManager.getInstance().login(SettingActivity.this, 6000);
				}
				NClicks.send("set.login");
				break;
			case R.id.setup_main_add_shortcut_layout:
				if( context != null ) {
					Intent shortcutIntent = new Intent(SettingActivity.this, AddShortcutActivity.class);
					SettingActivity.this.startActivity(shortcutIntent);
					NClicks.send("set.shcut");
				}
				break;
			case R.id.setup_add_shortcut_layout:
				mAddShortcutCheck.toggle();
				break;	
			case R.id.setup_main_wifi_appstore_update_layout:
				mWifiUpdateCheck.toggle();
				break;
			case R.id.setup_main_wifi_update_layout:
				goWifiSetingDetail();
				NClicks.send("set.wifiup");
				break;	
			case R.id.setup_update_push_layout:
				mUpdatePushCheck.toggle();
				AppUpdateBadge.setBadgeCount(SettingActivity.this, DataController.getInstance().getUpdateCount());
				break;
			case R.id.setup_push_layout:
				mServicePushCheck.toggle();
				break;
			case R.id.setup_review_push_layout:
				mReviewPushCheck.toggle();
				break;
			case R.id.setup_preregister_layout:
			    mPreRegisterCheck.toggle();
			    break;	
			case R.id.setup_push_popup_layout:
				mPushPopupCheck.toggle();
				break;
			// Dual-lock row: logged-out users get a dialog that offers login, group ids get a
			// notice, and everyone else starts the session request.
			case R.id.setup_main_duallock_layout:

				if(LoginManager.getInstance().isLoggedOut()){

					String message = "로그인 후 유료앱 구입 잠금 설정이 가능합니다. \n로그인 하시겠습니까?";
			    	AlertDialog.Builder dialog = new AlertDialog.Builder(SettingActivity.this);
			    	dialog.setIcon(android.R.drawable.ic_dialog_alert);


			    	dialog.setMessage(message);
				    dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int whichButton) {
				    		LoginManager.getInstance().login(SettingActivity.this, 6000);
				    	}
				    });
					
					// show() can throw if the activity window is already gone; the exception is
					// swallowed, so the tap has no effect.
					try
					{
						dialog.show();
					}
					catch (Exception e)
					{
					}
					
					// Returns instead of breaking; nothing follows the switch, so the effect is
					// the same.
					return;
				}

				if (LoginManager.getInstance().isGroupId()) {
					showIsGroupId();
					break;
				}
				requestDuallockSession();
				break;
				
			case R.id.setup_main_duallock_setting:


				if (LoginManager.getInstance().isGroupId()) {
					showIsGroupId();
					break;
				}


				// The change-password page opens without a session key, and its return is not
				// handled because it uses NO_ACTIVITY_REQUEST_CODE.
				String openUrl = "";
				openUrl += DUALLOCK_HOST + String
						.format("/mobile/user/help/dualLock.do?m=viewChangePasswd&menu=nid2&rurl=%s&ckey=022",
								AppEndPage.CLOSE_WEBVIEW_URL);

				openMiniBrowser(SettingActivity.this, openUrl, NO_ACTIVITY_REQUEST_CODE, true);
				NClicks.send("set.mylock");
				break;
			case R.id.setup_main_delete_file_layout:
				// This row is only clickable when refreshDeleteFileInfo found more than zero
				// bytes.
				NClicks.send("set.delapk");
				deleteTempApkFiles();
				break;
			case R.id.setup_main_service_help_layout:
				openMiniBrowser(SettingActivity.this,
						SettingActivity.SERVICE_HELP_URL, NO_ACTIVITY_REQUEST_CODE, true);
				NClicks.send("set.help");
				break;
			case R.id.setup_main_service_feedback_layout:
				openMiniBrowser(SettingActivity.this,
						SettingActivity.SERVICE_FEEDBACK_URL, NO_ACTIVITY_REQUEST_CODE, true);
				NClicks.send("set.report");
				break;
			case R.id.setup_error_report:
				mErrorReportCheck.toggle();
				break;
			case R.id.setup_main_program_info_layout:
				// Passes the version values cached by setVersion; the extra keys must match the
				// ones ProgrammInfoActivity reads.
				Intent programIntent = new Intent(SettingActivity.this, ProgrammInfoActivity.class);
				programIntent.putExtra("LinkUrlString", "http://m.help.example/inquiry.do?alias=mo_main_app");
				programIntent.putExtra("version_name", lastVersionName);
				programIntent.putExtra("version_code", lastVersionCode);
				programIntent.putExtra("nFoceYN", nForceYN);
	    		SettingActivity.this.startActivity(programIntent);
	    		NClicks.send("set.info");
				break;
			case R.id.setup_main_agreement_layout:
				openMiniBrowser(SettingActivity.this,
						SettingActivity.APPSTORE_TERMS_AND_POLICIES_URL, NO_ACTIVITY_REQUEST_CODE, true);
				
				NClicks.send("set.agmnt");
				break;
			default:
				break;
			}

		}
	};

     /**
      * Opens the Wi-Fi update detail screen without asking for a result; refreshUi updates the
      * label when this screen starts again.
      */
     private void goWifiSetingDetail(){
    	Intent intent = new Intent(SettingActivity.this,
				SettingWifiUpdateActivity.class);
    	startActivity(intent);
    }
	/**
	 * Notice shown instead of any dual-lock action when LoginManager reports a group id; a failed
	 * show is swallowed, as in the login dialog.
	 */
	private void showIsGroupId() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(SettingActivity.this);
		String message = String.format("단체 아이디로 로그인하면 이용할 수 없습니다. 일반 아이디로 로그인 후 다시 이용해 주세요.");

		dialog.setTitle("안내");
		dialog.setMessage(message);
		dialog.setPositiveButton("확인", null);

		try
		{
			dialog.show();
		}
		catch (Exception e)
		{
		}
	}


	/**
	 * First step of changing dual lock. On HTTP 200 the session key is stored. An existing
	 * dual-lock user then goes to the verification popup (3006), and a non-user with a key goes to
	 * the password setup page (3007). Any other code drops the key. The progress indicator is
	 * hidden before the answer is examined.
	 */
	private void requestDuallockSession() {
		showProgress();

		new GetDuallockSessionKey().open(new JSONDataConnectorListener() {
			@Override
			public void onResult(int nCode, HttpJsonDataConnector connector) {
				hideProgress();

				if (nCode == 200) {
					sessionKey = ((GetDuallockSessionKey) connector).getSessionKey();
					boolean isDuallockUser = ((GetDuallockSessionKey) connector).isDuallockUser();
					if(isDuallockUser) {
		                String openUrl = DUALLOCK_HOST
								+ String.format(
										"/mobile/commonPopup/commonPopup.do?rurl=%s&token_popup=%s",
										URLEncoder.encode(AppEndPage.CLOSE_WEBVIEW_URL), sessionKey);
		                int activityCode = 3006;
		                openMiniBrowser(SettingActivity.this, openUrl, activityCode, true);
		            }else if(sessionKey != null) {
		                String openUrl = DUALLOCK_HOST
		                        + String.format(
		                                "/mobile/user/help/dualLock.do?m=viewChangePasswd&menu=nid2&rurl=%s&ckey=022",
		                                URLEncoder.encode(AppEndPage.CLOSE_WEBVIEW_URL), sessionKey);
		                int activityCode = 3007;
		                openMiniBrowser(SettingActivity.this, openUrl, activityCode, true);
					}
				} else {
					// Dropping the key makes a later requestDuallockCorrect return at once.
					sessionKey = null;
				}
				// The connector is closed after every answer, on success and on failure.
				connector.close();
			}
		});
	}

	
	/**
	 * Runs when the verification popup returns, and does nothing without a session key. On a 200
	 * answer that reports success, it logs lockon or lockoff and posts DUALLOCK_SET_CHECK. The key
	 * is cleared after every answer, so each verification needs a new session.
	 */
	private void requestDuallockCorrect() {
		if(sessionKey == null) {
			return;
		}
		
		showProgress();

		new GetDuallockCorrect().open(new JSONDataConnectorListener() {
			@Override
			public void onResult(int nCode, HttpJsonDataConnector connector) {
				hideProgress();

				if (nCode == 200) {
					boolean success = ((GetDuallockCorrect) connector).isSuccess();
					if(success)
					{
						// The box still shows the old state, so unchecked here means this
						// verification turns the lock on.
						if(!mDuallockCheck.isChecked()){
							NClicks.send("set.lockon");
						}else{
							NClicks.send("set.lockoff");
						}
						Message.obtain(mDuallockCheckHandler, DUALLOCK_SET_CHECK).sendToTarget();
					}
				}
				
				sessionKey = null;
				connector.close();
			}
		}, sessionKey);

	}

	/**
	 * Created on the thread that builds the activity. Results from the connector callbacks are
	 * posted through its queue and applied to the views there.
	 */
	Handler mDuallockCheckHandler = new Handler(){

		
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what == DUALLOCK_GET_CHECK){
				requestGetDuallockYN();
			}else if(msg.what == DUALLOCK_SET_CHECK){
				// Requests the opposite of what the box shows; a checked box sends false.
				requestSetDuallockYN(mDuallockCheck.isChecked()?false:true);
			}else if(msg.what == DUALLOCK_SETTING){
				boolean bSet = false; 
				// msg.obj carries "true", "false" or "error" from requestGetDuallockYN. Anything
				// but the first two shows a failure toast and unchecks the box.
				if ( ((String)msg.obj).equalsIgnoreCase("true") ) {
					bSet = true;
				} else if ( ((String)msg.obj).equalsIgnoreCase("false") ) {
					bSet = false;
				}else{
					Toast.makeText(getApplicationContext(), "이중잠금 설정 실패", Toast.LENGTH_SHORT).show();
					mDuallockCheck.setChecked(false);
					return;
				}
				mDuallockCheck.setChecked(bSet);
				mDuallockCheck.invalidate();
			}
			super.handleMessage(msg);
			
		}
	};
	
	/**
	 * If the build's own version code is nonzero and higher than the stored latest code, its name
	 * is shown; otherwise the stored name is. For example, build 120 with stored 118 shows the
	 * build name, and stored 125 shows the stored name. When the preferences are empty, the stored
	 * values default to the running build's values.
	 */
	private void setVersion(String appVersion){
		lastVersionName = StorePreferenceManager.getStringValue("key_appstore_version_name", appVersion);
		lastVersionCode = StorePreferenceManager.getIntValue("key_appstore_version_code", AppBuild.getInstance().getVersionCode());
		nForceYN = StorePreferenceManager.getStringValue("key_appstore_force_yn", "N");
		int appVersionCode = AppBuild.getInstance().getVersionCode();
		if (appVersionCode != 0) {
			if(appVersionCode > lastVersionCode){
				mLastVersionCode.setText(" / 최신버전 "+AppBuild.getInstance().getVersionName());
			}else{
				mLastVersionCode.setText(" / 최신버전 "+lastVersionName);
			}
		}else{
			mLastVersionCode.setText(" / 최신버전 "+lastVersionName);
		}
	}
	
	private void requestinviteCode(){
		// Fetches the profile for the current login id; getProfileCallback handles the answer.
		ChannelingApiBO.getInstance().callGetProfile(this, LoginManager.getInstance().getNaverId(), getProfileCallback);
	}

	/**
	 * Sends the wanted state. On 200 it posts DUALLOCK_GET_CHECK, so the box is set from a fresh
	 * read rather than from the requested value; any other code leaves the box unchanged.
	 */
	private void requestSetDuallockYN(final boolean checked) {

		showProgress();

		new SetDuallockStateYN().open(new JSONDataConnectorListener() {
			@Override
			public void onResult(int nCode, HttpJsonDataConnector connector) {
				hideProgress();

				if (nCode == 200) {
					Message.obtain(mDuallockCheckHandler, DUALLOCK_GET_CHECK).sendToTarget();
				}
				connector.close();
			}
		}, checked);
	}

	/**
	 * Reads the server state and compares GetDuallockStateYN.isChecked() with its checked and
	 * unchecked constants. The result becomes a DUALLOCK_SETTING message carrying "true", "false"
	 * or "error".
	 */
	private void requestGetDuallockYN() {

		showProgress();

		new GetDuallockStateYN().open(new JSONDataConnectorListener() {
			@Override
			public void onResult(int nCode, HttpJsonDataConnector connector) {
				hideProgress();
				if( ((GetDuallockStateYN) connector).isChecked() == GetDuallockStateYN.checked){
					Message.obtain(mDuallockCheckHandler, DUALLOCK_SETTING, "true").sendToTarget();
				}else if( ((GetDuallockStateYN) connector).isChecked() == GetDuallockStateYN.unchecked){
					Message.obtain(mDuallockCheckHandler, DUALLOCK_SETTING, "false").sendToTarget();
				}else {
					Message.obtain(mDuallockCheckHandler, DUALLOCK_SETTING, "error").sendToTarget();
				}
				connector.close();
			}
		});
	}

	/**
	 * Opens the url in MiniBrowser with the mini toolbar, and bExtendBrowser becomes the
	 * canOpenBrowser extra. The result returns to onActivityResult under activityCode.
	 */
	private void openMiniBrowser(Activity activity, String url, int activityCode, boolean bExtendBrowser) {
		Intent intent = new Intent(activity, MiniBrowser.class);
		intent.putExtra("type", MiniBrowser.TYPE_MINI_TOOLBAR);
		intent.setData(Uri.parse(url));
		intent.putExtra("canOpenBrowser", bExtendBrowser);

		activity.startActivityForResult(intent, activityCode);
	}

	
	/*
	 * 관리 > 설정 > 임시파일 삭제 
	 */
	private void refreshDeleteFileInfo() {
		
		// The row is clickable only when there is something to delete, and the title style matches
		// that.
		long tempApkFileSize = getTempApkFileSize();
		if ( tempApkFileSize > 0L ) {
			mDeleteFileButton.setClickable(true);
			mDeleteFileTitle.setTextAppearance(getApplicationContext(), R.style.fontstyle_setupmain_big_size);
		} else {
			mDeleteFileButton.setClickable(false);
			mDeleteFileTitle.setTextAppearance(getApplicationContext(), R.style.fontstyle_setupmain_big_size_disable);
		}

		mDeleteFileSize.setText(getTempApkFileSizeByStringUnit(tempApkFileSize) + " 캐시 사용 중");
	}
	
	/**
	 * Deletes each direct entry of the external temporary folder. File.delete removes only files
	 * and empty directories, so a non-empty subfolder stays and still counts toward the size shown
	 * afterwards. The size is refreshed whether or not anything was deleted.
	 */
	private void deleteTempApkFiles() {
		File file = UICommonProfile.getInstance().getExternalTemporarisFolder(getApplicationContext());
		File[] apkFileList = file.listFiles();
		
		if(  apkFileList != null && apkFileList.length > 0 ) {
			showProgressDialog();
			
			for( File apkFile : apkFileList ) {
				apkFile.delete();
			}
			
			hideProgressDialog();
		}

		refreshDeleteFileInfo();
	}

	private void showProgressDialog() {
		// Indeterminate dialog; the instance is kept in mProgressDialog so hideProgressDialog can
		// dismiss it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("파일 삭제 중...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.show();

	}

	private void hideProgressDialog() {
		// dismiss can throw if the window is gone; the reference is dropped either way.
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		} catch (Exception e) {
			mProgressDialog = null;
		}
	}

	/**
	 * The thresholds are strict. 1,572,864 bytes gives "1.5MB", exactly 1,048,576 gives
	 * "1024.0KB", 1,024 gives "1024.0Byte", and zero or a negative size gives "0Byte".
	 * String.format uses the default locale, so the decimal mark follows it.
	 */
	private String getTempApkFileSizeByStringUnit(long totalSize) {
		String sizeToString;
		
		if( totalSize > MEGA_BYTE  ) {
			String size = String.format("%.1f", (double)totalSize/MEGA_BYTE);
			sizeToString = size + "MB";
		} else if ( totalSize > KILO_BYTE ) {
			String size = String.format("%.1f", (double)totalSize/KILO_BYTE);
			sizeToString = size + "KB";
		} else if ( totalSize > 0L ) {
			String size = String.format("%.1f", (double)totalSize);
			sizeToString = size + "Byte";
		} else {
			sizeToString = "0Byte";
		}
		
		return sizeToString;
	}
	
	/*
	 * 파일 저장되었던 경로의 임시파일 크기 get
	 */
	private long getTempApkFileSize() {
		// Adds up File.length of each direct entry in the temporary folder without descending into
		// subfolders; a null folder or a null listing gives 0.
		long totalSize = 0;
		
		File file = UICommonProfile.getInstance().getExternalTemporarisFolder(getApplicationContext());
		if( file != null ) {
			File[] apkFileList = file.listFiles();
			if(  apkFileList != null ) {
				for( File apkFile : apkFileList ) {
					totalSize += apkFile.length();
				}
			}
		}

		return totalSize;
	}
	

	/**
	 * One listener per activity, used by option menu selection and detached in the login-cancel
	 * branch of onActivityResult.
	 */
	OptionMenuLoginAfterMyAppsListListener optionMenuLoginAfterMyAppsListListener = OptionMenuLoginAfterMyAppsListListener.newInstance(this); 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Building, preparing and handling the menu are delegated to helper classes, and each
		// method returns the super call's result.
		CreateOptionMenu.createOption(menu,this);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		PrepareOptionMenu.prepareMenu(menu, this);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		SelectedOptionMenu.processMenu(item, this, optionMenuLoginAfterMyAppsListListener);
		return super.onOptionsItemSelected(item);
	}

}
