/*
 * Drives the footer action area of an app detail page, switching between a plain action button and
 * a ProgressButton that carries download, install and run states, and showing a struck-through
 * original price when a sale applies. Sale figures are parsed from the page's AppInfo fields
 * saleDiscountRate, salePrice and saleDiscountPrice. Most setters wrap their view changes in
 * post(), so those changes run later on the view's message queue, in the order they were posted.
 * The child views are looked up in initUI, and methods that use them without a null check rely on
 * it having run.
 */
package com.nhn.android.nstore.main.endpage.lib.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.dao.AppInfo;
import com.nhn.android.nstore.main.AppEndPage;
import com.nhn.android.nstore.main.view.ActionButtonBar;
import com.nhn.android.widget.ProgressButton;

public class AppEndFooterView extends ActionButtonBar {

	/**
	 * Shown in place of mActionButton once a download flow starts; its button state, app key and
	 * Handler tag are all set through this class.
	 */
	private ProgressButton mDownloadProgress;
	private ImageView mActionShareButton;
	private TextView mOrignalPrice;
	/**
	 * Set by setDownloadButtonBackground through setFragment; the store-button click handler reads
	 * it to get an Activity for its dialog.
	 */
	private AppEndPage mAppEndPage;

	public AppEndFooterView(Context context) {
		super(context);
	}

	public AppEndFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppEndFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initUI(Context context) {
		super.initUI(context);
		mActionShareButton = (ImageView) mActionBar.findViewById(R.id.action_share);
		mDownloadProgress = (ProgressButton) mActionBar.findViewById(R.id.footer_downloadlist_progress);
		mOrignalPrice = (TextView) mActionBar.findViewById(R.id.original_price);
		// Adds the strike-through flag to the existing paint flags instead of replacing them, so
		// the original price reads as a crossed-out former price.
		mOrignalPrice.setPaintFlags(mOrignalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

	}

	public void setFragment(AppEndPage fragment){
		mAppEndPage = fragment;
	}
	/**
	 * 선택/공유 버튼 클릭 리스너 등록
	 * 
	 * @param listener
	 */
	public void setAppEndTabClickListener(OnClickListener listener) {
		// One listener serves the share, action and progress buttons, so it must tell them apart
		// by the clicked view; a null listener leaves any existing listeners untouched.
		if (mActionShareButton != null && listener != null) {
			mActionShareButton.setOnClickListener(listener);
		}

		if (mActionButton != null && listener != null) {
			mActionButton.setOnClickListener(listener);
		}

		if (mDownloadProgress != null && listener != null) {
			mDownloadProgress.setOnClickListener(listener);
		}

	}

	/**
	 * 공유버튼의 표시 여부를 지정한다.
	 */
	public void setShareButtonVisibility(int visible) {
		if (mActionShareButton != null) {
			mActionShareButton.setVisibility(visible);
		}
	}

	/**
	 * 버튼을 text로 변경한다.
	 */
	public void setDownloadButtonText(final int resourceId) {
		post(new Runnable() {

			@Override
			public void run() {
				// The reinstall label hides the original price; any other resource ID leaves its
				// visibility as it was.
				if (resourceId == R.string.re_install_app_download_button_text) {
					mOrignalPrice.setVisibility(View.GONE);
				}
				setText(resourceId, 0);

			}
		});
	}

	/**
	 * 버튼을 text로 변경한다.
	 */
	public void setDownloadButtonText(final String text , final  AppEndPage appEndPage) {
		post(new Runnable() {

			@Override
			public void run() {
				// The label is set before parsing, so it stays in place even when a sale field is
				// missing or not numeric and the catch below swallows the error.
				setText(text, 0);
				try {
					AppInfo mAppInfo = appEndPage.mAppInfo;
					final int salesRate = Integer.parseInt(mAppInfo.get("saleDiscountRate"));
					final int salesPrice = Integer.parseInt(mAppInfo.get("salePrice"));
					final int salesDisCountPrice = Integer.parseInt(mAppInfo.get("saleDiscountPrice"));	
					// Example: rate 30 and salePrice 5000 show 5000원 struck through beside the
					// given label; rate 100 with saleDiscountPrice 0 shows the same price in light
					// blue and forces the label to 다운로드. Rate 0, or rate 100 with a nonzero
					// discount price, changes nothing here.
					if (salesRate > 0 &&salesRate !=100) {
						mOrignalPrice.setVisibility(View.VISIBLE);
						mOrignalPrice.setText(String.format("%s원", String.valueOf(salesPrice)));
						setText(text, 0);
					} else if(salesRate == 100 && salesDisCountPrice==0){
						mOrignalPrice.setVisibility(View.VISIBLE);
						mOrignalPrice.setText(String.format("%s원", String.valueOf(salesPrice)));
						setText("다운로드", 0);
						mOrignalPrice.setTextColor(Color.parseColor("#9bc3fe"));	
					} 
				} catch (Exception e) {

				}				
			}
		});
	}

	public ProgressButton getProgressButton(){
		return mDownloadProgress;		
	}
	public void setClickableProgressButton(final String appkey){
		post(new Runnable() {

			@Override
			public void run() {
				// The original price is hidden when the progress button is already in its install
				// or run state, where a price no longer applies.
				if (mDownloadProgress.getButtonState() == ProgressButton.PROGRESS_BUTTON_STATE_INSTALL ||mDownloadProgress.getButtonState()== ProgressButton.PROGRESS_BUTTON_STATE_RUN) {
					mOrignalPrice.setVisibility(View.GONE);
				}
				mActionButton.setVisibility(View.GONE);
				mDownloadProgress.setVisibility(View.VISIBLE);
			}
		});
		// Runs immediately, so the app key is set before the posted visibility switch takes
		// effect.
		setAppId(appkey);

		
	}
	public void setProgressState(int state  ){
		mDownloadProgress.setButtonState(state);
		
	}
	public void setProgressRefreshObserver(Handler handler){
		// The Handler is kept as the progress button's view tag rather than in a field, so
		// whatever reads that tag gets it back.
		mDownloadProgress.setTag(handler);
	}
	
	public void setButtonTouchListener(OnTouchListener touchlistener){
		// The same touch listener goes on both buttons because the other setters show only one of
		// them at a time.
		mActionButton.setOnTouchListener(touchlistener);
		mDownloadProgress.setOnTouchListener(touchlistener);
	}

	public void setReadyDownloadButton(){
		post(new Runnable() {

			@Override
			public void run() {
				mActionButton.setVisibility(View.VISIBLE);
				mDownloadProgress.setVisibility(View.GONE);				
			}
		});

	}

	public void setDownloadDisable(){
		post(new Runnable() {

			@Override
			public void run() {
				mActionButton.setVisibility(View.VISIBLE);
				mDownloadProgress.setVisibility(View.GONE);
				// Shows the action button with the in-progress background and clicks turned off,
				// so no second download can be started from it.
				mActionButton.setBackgroundResource(R.drawable.btn_download_ing);
				mActionButton.setClickable(false);
			}
		});
	}

	public void setNonExecutableApp(){
		post(new Runnable() {

			@Override
			public void run() {
				setText("열기", 0);
				// Greys out the label and the button and turns off clicks on each, leaving an
				// inert open button.
				mActionAll.setTextColor(Color.parseColor("#FFA3A3A3"));
				mActionAll.setVisibility(View.VISIBLE);
				mActionButton.setVisibility(View.VISIBLE);
				mDownloadProgress.setVisibility(View.GONE);
				mActionButton.setBackgroundResource(R.drawable.btn_white_disable);	
				mActionAll.setClickable(false);
				mActionButton.setClickable(false);
			}
		});
	}
	
	public void setAppstoreButton(){
		post(new Runnable() {
			
			@Override
			public void run() {
				setText(R.string.installed_app_download_button_text, 0);
				mActionButton.setBackgroundResource(R.drawable.btn_download_paid);
				// Replaces whatever click listener setAppEndTabClickListener put on the action
				// button; a click now only shows an already-running notice dialog.
				mActionButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mAppEndPage!=null && mAppEndPage.getActivity()!=null){
							AlertDialog.Builder dialog = new AlertDialog.Builder(mAppEndPage.getActivity());
							dialog.setIcon(android.R.drawable.ic_dialog_alert);
							dialog.setTitle("알림");
							dialog.setMessage("앱스토어 앱이 이미 실행중입니다.");
							dialog.setPositiveButton("확인", null);
							// Any exception from show() is swallowed, so a failed dialog leaves
							// the click with no visible effect.
							try {
								dialog.show();	
							} catch (Exception e) {}
					
						}
					}
				});
				
			}
		});
		
	}

	/**
	 * 다운로드 버튼 배경 상태값
	 */
	public void setDownloadButtonBackground(AppEndPage appEndPage) {
		try {
			final AppInfo appInfo = appEndPage.mAppInfo;
			setFragment(appEndPage);
			if (appInfo != null) {
				int nDownloadButtonBackGroundRes = R.drawable.btn_download_free;

				/**
				 * 다운 받기 버튼 상태 값 설정 부터
				 */
				int salesRate = 0;
				int salesDisCountPrice = 0;
				int salesPrice =0;
				    
				// Any parse failure leaves all three values at zero, because salePrice is parsed
				// last and the catch resets the other two, so the background falls back to free.
				try {
					salesRate = Integer.parseInt(appInfo.get("saleDiscountRate"));
					salesDisCountPrice = Integer.parseInt(appInfo.get("saleDiscountPrice"));	
					salesPrice = Integer.parseInt(appInfo.get("salePrice"));	
				} catch (Exception e) {
					salesRate = 0;
					salesDisCountPrice = 0;
				}
				if (mDownloadProgress != null) {

					// Sales rate is 100% && Download price is 0원 => Free
					if (salesRate==100&&salesDisCountPrice==0) {
						nDownloadButtonBackGroundRes = R.drawable.btn_download_free;
					  // Sales rate is 0~99.9% && 다운로드 가격 > 0원 => Paid
					} else if (salesRate>=0&&salesPrice>0) {
						nDownloadButtonBackGroundRes = R.drawable.btn_download_paid;
					}

					setText("다운로드", 0);
					mActionButton.setBackgroundResource(nDownloadButtonBackGroundRes);
					setClickable(true);
					setCheckBoxVisibility(View.GONE);
					setShareButtonVisibility(View.VISIBLE);
					// The button layout for each state
					mDownloadProgress.setButtonStateRes(ProgressButton.PROGRESS_DOWNLOAD, R.drawable.btn_download_free, "다운로드", -1);
					mDownloadProgress.setButtonStateRes(ProgressButton.PROGRESS_UPDATE, R.drawable.btn_download_free, "업데이트", -1);
					mDownloadProgress.setButtonStateRes(ProgressButton.PROGRESS_WAIT, R.drawable.btn_download_ing, "취소", -1);
					mDownloadProgress.setButtonStateRes(ProgressButton.PROGRESS_INSTALL, nDownloadButtonBackGroundRes, "설치", -1);
					mDownloadProgress.setButtonStateRes(ProgressButton.PROGRESS_RUN, nDownloadButtonBackGroundRes, "열기", -1);
					mDownloadProgress.setButtonStateRes(ProgressButton.PROGRESS_INSTALLING, R.drawable.btn_download_ing, "설치중", -1);
					mDownloadProgress.setButtonStateRes(ProgressButton.PROGRESS_DISABLE, nDownloadButtonBackGroundRes, "다운로드", -1);
					// The button text & progress color when app is downloading
					mDownloadProgress.setDownloadingRes(ProgressButton.DOWNLOADING, R.drawable.btn_download_ing, R.drawable.btn_download_ing_bar, "중지", -1);
					mDownloadProgress.setDownloadingRes(ProgressButton.DOWNLOAD_PAUSED, R.drawable.btn_download_ing, R.drawable.btn_download_ing_bar, "이어받기", -1);
				}
			}
		} catch (Exception e) {
		}
	}
	
	private void setAppId(String orgProductId) {
		// Writes straight into the progress button's public field; the Runnable posted in
		// setClickableProgressButton does not read it.
		mDownloadProgress.mAppKey = orgProductId;
	}
}
