/*
 * Settings screen with four time-slot checkboxes that choose when Wi-Fi auto update may run, each
 * slot saved as a boolean preference. initUi binds every row and checkbox, then restores their
 * state through setDefaultCheckBox, which checks the midnight slot when isDefault finds none of
 * the four keys saved. Tapping a row and toggling a box both end in mCheckChangeListener, which
 * writes the slot preference and logs an NClicks event when a slot turns on. The mRestoring flag
 * suppresses that logging during restore. In test mode an extra hidden checkbox is shown and bound
 * to its own preference.
 */
package com.nhn.android.nstore.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.common.ui.NStoreBaseActivity;
import com.nhn.android.nstore.shared.StorePreferenceManager;
import com.nhn.android.nstore.stats.NClicks;

import java.util.Map;

public class SettingWifiUpdateActivity extends NStoreBaseActivity {

    /**
     * Set to this activity in onCreate before initUi runs; isDefault reads this field, not
     * initUi's parameter, to open the preferences file.
     */
    protected Context context;
    
	/** 와이파이 */
	RelativeLayout mWifiMoringCheckLayout = null;
	RelativeLayout mWifiAfterNoonCheckLayout = null;
	RelativeLayout mWifiNightCheckLayout= null;
	RelativeLayout mWifiMidNightCheckLayout = null;
	
	/** hidden 스케쥴 */
	LinearLayout mScheduleHiddenMenuLayout = null;
	
	/**
	 * Each checkbox pairs with the row layout of the same slot above; the night box stores the
	 * evening key and the midnight box stores the night key.
	 */
	CheckBox mWifiMoringCheck = null;
	CheckBox mWifiAfterNoonCheck = null;
	CheckBox mWifiNightCheck = null;
	CheckBox mWifiMidNightCheck = null;
	
	/**
	 * Looked up and bound only in test mode, so it stays null otherwise.
	 */
	CheckBox msSetupAlramDevCheck   = null;
	
	/**
	 * True only while setDefaultCheckBox runs; mCheckChangeListener still saves values then but
	 * sends no click event, so restoring saved slots is not logged as a user choice.
	 */
	private boolean mRestoring = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nstore_setting_wifi_time_check_layout);
        context = this;
        initUi(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    public void refreshSettings() {
        
    }
    
    
	@Override
    protected void onStart() {
        super.onStart();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}

    public void initUi(final Context context) {
    	// The title bar is a fragment placed under titleBarPanel in the layout; the cast and calls
    	// assume that fragment is present and of this type.
    	final AppstoreCommonTitleBar titlebar = (AppstoreCommonTitleBar)getSupportFragmentManager().findFragmentById(R.id.titleBarPanel);
    	titlebar.setTitleBar("Wi-Fi 자동 업데이트");
    	titlebar.setNClicksId("set*u.back");
    	mScheduleHiddenMenuLayout = (LinearLayout)findViewById(R.id.setup_hidden_schedule_layout);

    	/** Wi-Fi */
		mWifiMoringCheckLayout = (RelativeLayout)findViewById(R.id.setup_wifi_morning_layout);
		// A click anywhere on the row toggles the checkbox through mButtonClickListener, so row
		// and box act as one control.
		mWifiMoringCheckLayout.setOnClickListener(mButtonClickListener);
		mWifiMoringCheck = (CheckBox)findViewById(R.id.setup_wifi_morning_check);
		mWifiMoringCheck.setOnCheckedChangeListener(mCheckChangeListener);

		mWifiAfterNoonCheckLayout = (RelativeLayout)findViewById(R.id.setup_wifi_afternoon_layout);
		mWifiAfterNoonCheckLayout.setOnClickListener(mButtonClickListener);
    	mWifiAfterNoonCheck = (CheckBox)findViewById(R.id.setup_wifi_afternoon_check);
    	mWifiAfterNoonCheck.setOnCheckedChangeListener(mCheckChangeListener);

    	mWifiNightCheckLayout = (RelativeLayout)findViewById(R.id.setup_wifi_night_layout);
    	mWifiNightCheckLayout.setOnClickListener(mButtonClickListener);
    	mWifiNightCheck = (CheckBox)findViewById(R.id.setup_wifi_night_check);
    	mWifiNightCheck.setOnCheckedChangeListener(mCheckChangeListener);

    	mWifiMidNightCheckLayout = (RelativeLayout)findViewById(R.id.setup_wifi_midnight_layout);
    	mWifiMidNightCheckLayout.setOnClickListener(mButtonClickListener);
    	mWifiMidNightCheck = (CheckBox)findViewById(R.id.setup_wifi_midnight_check);
    	mWifiMidNightCheck.setOnCheckedChangeListener(mCheckChangeListener);
    	// Listeners are attached before this call, so the setChecked calls here also go through
    	// mCheckChangeListener, which stores the value but logs no click while mRestoring is set.
    	mRestoring = true;
    	setDefaultCheckBox();
    	mRestoring = false;
    	
    	// 개발자 테스트용 추가 체크박스
        if (AppstoreAppConfig.getInstance().isTestMode()) {
            mScheduleHiddenMenuLayout.setVisibility(View.VISIBLE);
            msSetupAlramDevCheck =(CheckBox) findViewById(R.id.setup_wifi_dev_test_check);
            // The saved value is applied before the listener is attached, so restoring it does not
            // write the preference back.
            msSetupAlramDevCheck.setChecked(StorePreferenceManager.getBooleanValue("key_noti_24hour",false));
            msSetupAlramDevCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    			@Override
    			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    				StorePreferenceManager.setBooleanValue("key_noti_24hour", isChecked);
    			}
    		});
        }
    }
    
    /**
     * 저장된 값이 하나도 없을경우 심야 시간 체크로 변경
     */
    
    private void setDefaultCheckBox() {
		// With no slot saved yet, only midnight is checked; if that changes the box's state,
		// mCheckChangeListener stores true under the night key, so later launches take the else
		// branch.
		if (isDefault()) {
			mWifiMidNightCheck.setChecked(true);
			StorePreferenceManager.getBooleanValue("key_wifiupdate_night_time", true);
		} else {
			// Otherwise each box takes its saved value, with false for a missing key; e.g. only
			// the night key saved as true leaves the other three boxes unchecked.
			mWifiMoringCheck.setChecked(StorePreferenceManager.getBooleanValue("key_wifiupdate_morning_time", false));
			mWifiAfterNoonCheck.setChecked(StorePreferenceManager.getBooleanValue("key_wifiupdate_afternoon_time", false));
			mWifiNightCheck.setChecked(StorePreferenceManager.getBooleanValue("key_wifiupdate_evening_time", false));
			mWifiMidNightCheck.setChecked(StorePreferenceManager.getBooleanValue("key_wifiupdate_night_time", false));
		}
	}

	/**
     * 값이 아무것도 없을경우(기본) - SharedPreference의 값이 모두 null 이면 true
     * 
     * @return 네 시간대 값이 모두 저장되어 있지 않으면 true
     */
	
	private boolean isDefault() {
		// Reads the raw map instead of a getter with a default, because a default cannot tell a
		// missing key from a stored false; each present key must hold a Boolean for the casts to
		// succeed.
		SharedPreferences pref = context.getSharedPreferences("appstore_prefs", Context.MODE_PRIVATE);
		Map<String, ?> prefernce = pref.getAll();
		Boolean morningCheck = (Boolean) prefernce.get("key_wifiupdate_morning_time");
		Boolean afterCheck = (Boolean) prefernce.get("key_wifiupdate_afternoon_time");
		Boolean eveningCheck = (Boolean) prefernce.get("key_wifiupdate_evening_time");
		Boolean nightCheck = (Boolean) prefernce.get("key_wifiupdate_night_time");
		// True only when all four keys are absent, so a single stored false is enough to skip the
		// midnight default.
		return morningCheck == null && afterCheck == null && eveningCheck == null && nightCheck == null;
	}

	
	private CompoundButton.OnCheckedChangeListener mCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Keyed by checkbox id; each case saves the new state under its slot key and logs only
			// when the box becomes checked outside a restore, so unchecking never logs.
			switch (buttonView.getId()) {
			case R.id.setup_wifi_morning_check:
				StorePreferenceManager.setBooleanValue("key_wifiupdate_morning_time", isChecked);
				if( isChecked && !mRestoring) {
					NClicks.send("set*u.morning");
				}				
				break;
			case R.id.setup_wifi_afternoon_check:
				StorePreferenceManager.setBooleanValue("key_wifiupdate_afternoon_time", isChecked);
				if( isChecked && !mRestoring) {
					NClicks.send("set*u.afternoon");
				}				
				break;
			case R.id.setup_wifi_night_check:
				StorePreferenceManager.setBooleanValue("key_wifiupdate_evening_time", isChecked);
				if( isChecked && !mRestoring) {
					NClicks.send("set*u.evening");
				}				
				break;
			case R.id.setup_wifi_midnight_check:
				StorePreferenceManager.setBooleanValue("key_wifiupdate_night_time", isChecked);
				if( isChecked && !mRestoring) {
					NClicks.send("set*u.night");
				}				
				break;
			}

		}
	};
	
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A row tap flips the matching checkbox; setChecked fires mCheckChangeListener, which
			// saves and may log the change, and the following line saves the same state again.
			switch (v.getId()) {
			case R.id.setup_wifi_morning_layout:
				if( mWifiMoringCheck != null){
					mWifiMoringCheck.setChecked(mWifiMoringCheck.isChecked() ? false : true);
					StorePreferenceManager.setBooleanValue("key_wifiupdate_morning_time", mWifiMoringCheck.isChecked());
				}					
				break;
			case R.id.setup_wifi_afternoon_layout:
				if( mWifiAfterNoonCheck != null){
					mWifiAfterNoonCheck.setChecked(mWifiAfterNoonCheck.isChecked() ? false : true);
					StorePreferenceManager.setBooleanValue("key_wifiupdate_afternoon_time", mWifiAfterNoonCheck.isChecked());
				}					
				break;
			case R.id.setup_wifi_night_layout:
				if( mWifiNightCheck != null ) {
					mWifiNightCheck.setChecked(mWifiNightCheck.isChecked() ? false : true);
					StorePreferenceManager.setBooleanValue("key_wifiupdate_evening_time", mWifiNightCheck.isChecked());
				}
				break;
			case R.id.setup_wifi_midnight_layout:
				if( mWifiMidNightCheck != null) {
					mWifiMidNightCheck.setChecked(mWifiMidNightCheck.isChecked() ? false : true);
					StorePreferenceManager.setBooleanValue("key_wifiupdate_night_time", mWifiMidNightCheck.isChecked());
				}
				break;
			}
		}
	};
	
}
