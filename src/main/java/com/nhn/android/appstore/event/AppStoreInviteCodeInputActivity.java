/*
 * Friend-invite event screen: the user sees their own code and can copy it to the clipboard, types
 * a friend's invite code and submits it through AppstoreEventHelper, and is sent to login first
 * when logged out. On every resume the helper is asked whether invite entry is available.
 * showInviteDialog shows a success or failure alert for a result, and its buttons lead to the
 * coupon screen, to re-entry, or to disabling input. A hint TextView is cleared as soon as typing
 * starts and restored when the field becomes empty, and the public getters expose the views to
 * callers.
 */
package com.nhn.android.appstore.event;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.coupon.MyCouponBridgeActivity;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.login.AppstoreLoginEventListener;
import com.nhn.android.login.LoginEventCode;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.LoginResultCode;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.common.ui.NStoreBaseActivity;
import com.nhn.android.nstore.main.AppstoreCommonTitleBar;

public class AppStoreInviteCodeInputActivity extends NStoreBaseActivity implements
TextWatcher, View.OnFocusChangeListener
{
	public static final int ERROR = 1;

	/**
	 * 초대 코드가 이미 등록되어 있는 경우
	 */
	public static final int ALREADY_ACCEPT = 2;

	/**
	 * 초대코드가 다른 아이디로 등록되어 있는 경우
	 */
	public static final int ALREADY_ACCEPT_OHTER_ID = 3;

	/**
	 * 자신의 아이디를 등록한 경우 
	 */
	public static final int INVALID_SELF = 4; 

	/**
	 * 이전에 사용하던 초대코드가 아닌 경우
	 */
	public static final int INVALID_CODE = 5;

	/**
	 * 신규 초대코드를 입력한 경우
	 */
	public static final int VALID_NEW = 6;

	/**
	 * 이전에 사용하던 초대코드를 입력한 경우
	 */
	public static final int VALID_OLD = 7;
	
	public static final int OVER_LIMIT = 8;
	
	private AppstoreCommonTitleBar titlebarFragment;
	
	private ImageView contentDetail = null;
	private Button myCodeCopy = null;
	private TextView myCodeText = null;
	private TextView inputTextView = null;
	private EditText inputEditTextView = null;
	private TextView friendInviteTextView = null;
	private LinearLayout iviteLinearLayout = null;
	/**
	 * Holds the alert built by showInviteDialog. A new alert is built only when this is null or
	 * not showing, so a second result that arrives while one alert is visible is dropped.
	 */
	protected AppstoreEventAlertDialog mDialog = null;
	private TextView inputButton = null;
	private RelativeLayout goPointAndPresent = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appsore_event_code_iput_layout);
		
		titlebarFragment = (AppstoreCommonTitleBar) getSupportFragmentManager()
	                .findFragmentById(R.id.titleBarPanel);

        titlebarFragment.setTitleBar("친구 초대 이벤트");
		contentDetail = (ImageView) findViewById(R.id.go_content_detail);
		myCodeCopy = (Button) findViewById(R.id.btn_my_code_copy);
		myCodeText = (TextView) findViewById(R.id.default_my_code_text);
		friendInviteTextView = (TextView) findViewById(R.id.btn_friend_invite);
		iviteLinearLayout = (LinearLayout) findViewById(R.id.invite_code_input_layout);
		inputTextView = (TextView) findViewById(R.id.default_text);
		inputEditTextView = (EditText) findViewById(R.id.invite_code_input_edit);
		inputButton = (TextView) findViewById(R.id.btn_input);
		goPointAndPresent = (RelativeLayout) findViewById(R.id.btn_go_present_layout);
		
		// This class never enables the button again; getInputButton gives outside code access to
		// it.
		inputButton.setEnabled(false);
		inputEditTextView.setFocusable(true);
		inputEditTextView.requestFocus();
		// Registering this activity as the TextWatcher drives the hint handling in onTextChanged
		// and afterTextChanged.
		inputEditTextView.addTextChangedListener(this);
		
		ScreenInfo.px2dp(456);
        
		contentDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppstoreEventHelper.goEventDetail(AppStoreInviteCodeInputActivity.this, AppstoreAppConfig.getInstance()
                        .getValue("nstore-host", "http://m.nstore.example") + "/appstore/event/invitePromotion.nhn");
			}
		});
		
		inputEditTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the field clears the hint at once, before any text is typed.
				inputTextView.setText("");				
			}
		});
		
		inputButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The code is trimmed, so surrounding spaces are never sent; an empty result is
				// still passed to the helper.
				String code = inputEditTextView.getText().toString().trim();
				// When the user is logged out, the tap only starts login with request code 6000
				// and does not submit the code, so the user must tap again after logging in.
				if(LoginManager.getInstance().isLoggedOut()) {
					 LoginManager.getInstance().login(AppStoreInviteCodeInputActivity.this, 6000);
				} else {
					AppstoreEventHelper.getInstance().requestAppstoreEventInviteLottery(AppStoreInviteCodeInputActivity.this, code);
				}
			}
		});
		
		myCodeCopy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String extractedText = myCodeText.getText().toString();
				// API levels below 11 have only the older text ClipboardManager, so the copy
				// branches on the SDK version. Both branches copy the same plain text.
				if(Build.VERSION.SDK_INT < 11) {
			        ClipboardManager clipboard = (ClipboardManager) AppStoreInviteCodeInputActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
			        clipboard.setText(extractedText);
			    } else {
			        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) AppStoreInviteCodeInputActivity.this
			                .getSystemService(Context.CLIPBOARD_SERVICE);
			        ClipData clip = ClipData.newPlainText(null, extractedText);
			        clipboard.setPrimaryClip(clip);
			    }
				Toast.makeText(AppStoreInviteCodeInputActivity.this, "클립보드에 복사되었습니다.", Toast.LENGTH_LONG).show();
			}
		});
		
		
		
		friendInviteTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppstoreEventHelper.goEventDetail(AppStoreInviteCodeInputActivity.this, AppstoreAppConfig.getInstance()
                        .getValue("nstore-host", "http://m.nstore.example") + "/appstore/event/invitePromotion.nhn?action=invite");
			}
		});
		
		goPointAndPresent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Point history needs a logged-in user, so a tap while logged out starts login
				// instead of opening the page.
				if(LoginManager.getInstance().isLoggedOut()) {
				    LoginManager.getInstance().login(AppStoreInviteCodeInputActivity.this, 6000);
				} else {
				    AppstoreEventHelper.goEventDetail(AppStoreInviteCodeInputActivity.this, AppstoreAppConfig.getInstance()
	                        .getValue("nstore-host", "http://m.nstore.example") + "/appstore/event/invitePointHistory.nhn");
				}
			}
		});
	}
	
	public TextView getMyCodeText() {
		return myCodeText;
	}
	
	public Button getMyCodeCopy() {
		return myCodeCopy;
	}
	
	public TextView getInputButton() {
		return inputButton;
	}
	
	public EditText getInputEditTextView() {
		return inputEditTextView;
	}
	
	public TextView getFriendInviteTextView() {
		return friendInviteTextView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so availability is checked again each time the screen returns to
		// the foreground, including after a login screen started from here closes.
		AppstoreEventHelper.getInstance().requestAppstoreEventInviteEnable(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Unregisters the listener that runMyCupponActivity may have added when login did not
		// complete while this screen was alive.
		LoginManager.getInstance().removeLoginEventListener(cupponEventLisner);
		super.onDestroy();
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus && v.getId() == R.id.invite_code_input_edit) {
		}
	}
	
	@Override
	public  void afterTextChanged(Editable s) {
		// Only an empty field restores the hint. onTextChanged, which runs before this method for
		// the same edit, has already cleared the hint on typing.
		if(s.toString().equals("")) {
			inputTextView.setText(R.string.event_invite_input_text);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		//입력이 시작되면 안내 text를 지운다.
		if (inputTextView != null ) {
			// The check skips setText when the hint is already empty, which is the case on every
			// keystroke after the first.
			if (!"".equals(inputTextView.getText().toString())) {
						inputTextView.setText("");
			}
		}
	}
	

	/**
	 * code must not be null. "success" and "fail" choose the image and button label; any other
	 * value still shows the alert, but without this method setting its image, message or label.
	 */
	public void showInviteDialog(String code, final String message) {
	    // If an alert is already showing, the call does nothing.
	    if(mDialog == null || mDialog.isShowing() == false) {
		    mDialog = new AppstoreEventAlertDialog(AppStoreInviteCodeInputActivity.this);
		    mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
	
			if(code.equals("success")) {
			    mDialog.setAlertSetting(R.drawable.ev_t_popup01, message, R.string.event_cuppon_cofirm);
			    // On success the input is cleared and the hint restored, so the field is ready for
			    // another code.
			    inputEditTextView.setText("");
				inputTextView.setText(R.string.event_invite_input_text);
			}
			else if(code.equals("fail")) {
			    mDialog.setAlertSetting(R.drawable.ev_t_popup02, message, R.string.event_cuppon_re_input);
			}
	
			mDialog.setOnMessageBoxYesNoListener(new AppstoreEventAlertDialog.OnMessageBoxYesNoListener() {
				
				@Override
				public void onMessageBoxYesNoClick(int messageBoxButton) {
					// The constant depends on the confirm button's label: the confirm label yields
					// BTN_CONFIRM, any other label yields BTN_RE_INPUT, and the cancel button
					// yields BTN_CLOSE.
					switch (messageBoxButton) {
					case AppstoreEventAlertDialog.BTN_CONFIRM:
						if(mDialog != null)
							mDialog.dismiss();
						runMyCupponActivity();
						break;
					case AppstoreEventAlertDialog.BTN_RE_INPUT:
						if(mDialog != null)
							mDialog.dismiss();
						inputEditTextView.setText("");
						inputEditTextView.requestFocus();
						break;
					case AppstoreEventAlertDialog.BTN_CLOSE:
						if(mDialog != null)
							mDialog.cancel();
						// Closing disables entry here, then asks the helper again whether invite
						// entry is available.
						inputEditTextView.setEnabled(false);
						inputButton.setEnabled(false);
						AppstoreEventHelper.getInstance().requestAppstoreEventInviteEnable(AppStoreInviteCodeInputActivity.this);
						break;
					default:
						break;
					}
				}
			});
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					mDialog.dismiss();
				}
			});
			mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Dismisses on Back key-down but returns false, so the dialog's default Back
					// handling still runs as well.
					if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
						switch(keyCode) {
						case KeyEvent.KEYCODE_BACK:
							mDialog.dismiss();
							break;
						default:
							break;
						}
					}
					return false;
				}
			});
			try{
				// Exceptions from show() are swallowed. A failed show leaves mDialog set but not
				// showing, so the next call builds a fresh alert.
				mDialog.show();
			}catch(Exception e){
				
			}
			
	    }
	}


	/**
	 * Added only by runMyCupponActivity when the user is logged out. On a successful login it
	 * opens the coupon screen and unregisters itself, so it fires at most once per registration.
	 * Failed logins and other events leave it registered.
	 */
	public AppstoreLoginEventListener cupponEventLisner = new AppstoreLoginEventListener() {
		
		@Override
		public void onLoginEvent(LoginEventCode eventCode, LoginResultCode resultCode) {
			switch (eventCode) {
			case EVENT_LOGIN:
				if(resultCode == LoginResultCode.SUCCESS) {
					runMyCupponActivity();
					LoginManager.getInstance().removeLoginEventListener(cupponEventLisner);
				}
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onLoginCookieClear() {
			
		}
		
		@Override
		public boolean onShowLoginActivity() {
		    return false;
		}
	};
	
	/**
	 * When logged in, opens the coupon screen at once. Otherwise it registers cupponEventLisner
	 * and starts login, and the listener opens the screen after a successful login.
	 */
	public void runMyCupponActivity() {
		if(LoginManager.getInstance().isLoggedIn()) {
			runMyCupponActivity(AppStoreInviteCodeInputActivity.this);
		}
		else {
			LoginManager.getInstance().addLoginEventListener(cupponEventLisner);
			LoginManager.getInstance().login(AppStoreInviteCodeInputActivity.this, 6000);
		}
	}
	
	public void runMyCupponActivity(Activity activity) {
		Intent intent = new Intent(activity, MyCouponBridgeActivity.class);
		activity.startActivity(intent);
	}
}
