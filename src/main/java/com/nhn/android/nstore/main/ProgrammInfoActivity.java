/*
 * Shows the installed version name and an update button, plus buttons that open a license screen
 * and two web pages in MiniBrowser. onCreate first reads the latest version name, code and force
 * flag from the launching intent, then wires all four buttons to one shared listener and sets the
 * title bar. The update button is enabled only when the intent's version code exceeds the
 * installed one. The update click passes the stored code and force flag to AppStoreAppUpdateBO.
 */
package com.nhn.android.nstore.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.common.util.AppBuild;
import com.nhn.android.appstore.update.AppStoreAppUpdateBO;
import com.nhn.android.inappwebview.webbrowser.MiniBrowser;
import com.nhn.android.nstore.common.ui.NStoreBaseActivity;
import com.nhn.android.nstore.stats.NClicks;

public class ProgrammInfoActivity extends NStoreBaseActivity {
	
	private TextView mVersionText = null;
	private Button mUpdateButton = null;
	private Button mWebButton = null;
	private Button mLicenseInfoButton = null;
	private Button mAllappButton = null;
	
	
    /**
     * lastVersionName, lastVersionCode and nFoceYN are overwritten by getIntentData; a missing
     * version_code extra leaves 0, which keeps the update button disabled, and a missing name or
     * flag becomes null.
     */
    private String mVersion = "";
    private String lastVersionName = "";
    private int lastVersionCode = 0;
    private String nFoceYN = "N";
    private final String UPDATE_BUTTON_FORMAT = "최신버전 %s 업데이트";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nstore_program_info_view);
		
		// Must run before setUpdateButtonTextAndVisible, which compares against lastVersionCode.
		getIntentData();
		
		mVersionText = (TextView)findViewById(R.id.infoVersionText);
		mUpdateButton = (Button)findViewById(R.id.info_update_button);
		mWebButton = (Button)findViewById(R.id.info_web_button);
		mLicenseInfoButton = (Button)findViewById(R.id.info_license_info_button);
		mAllappButton = (Button)findViewById(R.id.info_allapp_button);
		
		mUpdateButton.setOnClickListener(mButtonClickListener);
		mWebButton.setOnClickListener(mButtonClickListener);
		mLicenseInfoButton.setOnClickListener(mButtonClickListener);
		mAllappButton.setOnClickListener(mButtonClickListener);
		

        mVersion = getVersionName();
		mVersionText.setText(mVersion);
		setUpdateButtonTextAndVisible();
		
        // The cast expects the fragment at titleBarPanel to be an AppstoreCommonTitleBar; any
        // other fragment type would throw ClassCastException.
        AppstoreCommonTitleBar titleBar = (AppstoreCommonTitleBar) getSupportFragmentManager().findFragmentById(R.id.titleBarPanel);
        titleBar.setTitleBar("프로그램 정보");
		
	}
	
	/**
	 * Example: intent code 120 against installed 115 enables the button and shows the intent's
	 * version name; an equal or missing code disables it and shows the installed name in the same
	 * format.
	 */
	private void setUpdateButtonTextAndVisible() {
	    boolean updateVersionEnable = false;
	    String versioName = "";

	    if (lastVersionCode > AppBuild.getInstance().getVersionCode()) {
	        updateVersionEnable = true;
	        versioName = String.format(UPDATE_BUTTON_FORMAT, lastVersionName);
        } else {
            updateVersionEnable = false;
            versioName = String.format(UPDATE_BUTTON_FORMAT, AppBuild.getInstance().getVersionName());
        }

	    mUpdateButton.setEnabled(updateVersionEnable);
	    mUpdateButton.setText(versioName);
    }

    private void getIntentData(){
	    lastVersionName = getIntent().getStringExtra("version_name");
	    lastVersionCode = getIntent().getIntExtra("version_code", 0);
	    // May be null when the extra is missing; the update click substitutes "N" in that case.
	    nFoceYN = getIntent().getStringExtra("nFoceYN");
	    
	}
	
	private String getVersionName(){
        PackageInfo packInfo;
        // Returned unchanged if the package lookup throws NameNotFoundException.
        String localVersionName = "x.x";

        try {
            packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            localVersionName =  packInfo.versionName;
        } catch(PackageManager.NameNotFoundException ex) {
        }
        
        return localVersionName;
	}
	
	/**
	 * One listener serves all four buttons, dispatching on view id; each branch also sends its own
	 * click-stats code through NClicks.
	 */
	View.OnClickListener mButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch (id) {
            
            case R.id.info_update_button:
            {

                AppStoreAppUpdateBO.getInstance().updateAppstoreApp(ProgrammInfoActivity.this, lastVersionCode, (nFoceYN == null) ?  "N" : nFoceYN);

                NClicks.send("set.update");
                
                break;
            }
            case R.id.info_license_info_button:
            {
                //라이센스 정보 화면이 넘어가도록
                Intent intent = new Intent(ProgrammInfoActivity.this, LicenseInfoActivity.class);
                startActivity(intent); 
                
                NClicks.send("set.license");
                
                break;
            }
            case R.id.info_web_button:
            {
                openBrowser("http://m.naver.com");
                NClicks.send("set.moveweb");
                
                break;
            }
            
            case R.id.info_allapp_button:
            {
                // 모든 앱 보기
                openBrowser("http://mobile.naver.com/application/androidApp.nhn");
                NClicks.send("set.allapps");
                
                break;
                
            }
            
            default:
                break;
            }
            
        }
    };
    
    public void openBrowser(String url) {
        openMiniBrowser(this, url, 0, true);
    }
    /**
     * Starts MiniBrowser for a result with the given request code and the mini-toolbar type;
     * openBrowser uses code 0 and passes true as canOpenBrowser.
     */
    public void openMiniBrowser(Activity activity, String url, int activityCode, boolean bExtendBrowser) {

        Intent intent = new Intent(activity, MiniBrowser.class);
        intent.putExtra("type", MiniBrowser.TYPE_MINI_TOOLBAR);
        intent.setData(Uri.parse(url));
        intent.putExtra("canOpenBrowser", bExtendBrowser);
        activity.startActivityForResult(intent, activityCode);
    }

}
