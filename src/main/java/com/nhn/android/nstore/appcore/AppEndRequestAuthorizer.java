/*
 * Gates the opening of an app detail page behind login and an age check, for apps whose ageGrade
 * marks them as youth-restricted. requestAuthority returns true at once when no check is needed.
 * Otherwise, if the user is not logged in, it registers a login listener that launches the page
 * after a successful login. If the user is logged in, it hands the grade check to a
 * RequestAuthorizer, which reports back through mAuthrityHandler with a result code in arg1. The
 * handler launches the page, shows an age dialog or a toast, and then clears the authorizer's
 * processing flag. A static field shared by all instances holds the one listener left waiting for
 * login.
 */
package com.nhn.android.nstore.appcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nhn.android.appstore.R;
import com.nhn.android.login.AppstoreLoginEventListener;
import com.nhn.android.login.LoginActionCode;
import com.nhn.android.login.LoginEventCode;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.LoginResultCode;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.common.WebViewUrlUtils;
import com.nhn.android.nstore.common.ui.AppEndAuthorizeCheckInterface;
import com.nhn.android.nstore.common.ui.AppEndPageLauncher;
import com.nhn.android.nstore.dao.AppInfo;
import com.nhn.android.nstore.main.NStoreActivity;

/**
 * AppEnd 진입 전 로그인과 연령 등급 인증을 처리한다.
 */
public class AppEndRequestAuthorizer {

	private Activity mActivity;
	private String mAppInfoUrl;
	private AppInfo mAppInfo;
	private boolean isFromWEb;
	private int mRequestAuthorityMode;
	private boolean mIsPurchasedItem;
	private RequestAuthorizer mRequestAuthorizer;
	// Listener of the latest request waiting for login; each launch makes a new authorizer.
	private static AppstoreLoginEventListener sWaitingLoginListener = null;

	public AppEndRequestAuthorizer(Activity activity, String appInfoUrl, AppInfo appInfo, Intent appIntent,
			int requestAuthorityMode, boolean isPurchasedItem) {
		mActivity = activity;
		mAppInfoUrl = appInfoUrl;
		mAppInfo = appInfo;
		mRequestAuthorityMode = requestAuthorityMode;
		mIsPurchasedItem = isPurchasedItem;
		isFromWEb = isWebToApp(appIntent);

		// Field initializers run before this constructor body, so mAuthrityHandler already exists
		// when it is handed to the authorizer here.
		mRequestAuthorizer = getAuthorizerFromActivity(activity);
	}

	/***
	 * Activity가 Authorizer를 제공하면 그것을 쓰고, 아니면 새로 만든다.
	 * 
	 * @param activity
	 * @return
	 */
	private RequestAuthorizer getAuthorizerFromActivity(Activity activity) {
		// An activity implementing AppEndAuthorizeCheckInterface supplies the authorizer, given
		// this object's handler; otherwise a new authorizer is made for the activity.
		if (activity instanceof AppEndAuthorizeCheckInterface) {
			AppEndAuthorizeCheckInterface authorizeCheckInterface = (AppEndAuthorizeCheckInterface) activity;

			mRequestAuthorizer = authorizeCheckInterface.getRequestAuthorizer(mAuthrityHandler);
			return mRequestAuthorizer;
		}

		return new RequestAuthorizer(mActivity, mAuthrityHandler);
	}

	private void launchWithCondition() {
		// Both launch paths open the page only in mode 2 and only when the URL holds a valid app
		// key; in other modes nothing opens from here.
		if (mRequestAuthorityMode == 2
				&& WebViewUrlUtils.isValidAppKeyUrl(mAppInfoUrl))
			AppEndPageLauncher.startAppEndActivityWithCheckCondition(mActivity, mAppInfoUrl, mAppInfo);
	}

	private void launch() {
		if (mRequestAuthorityMode == 2
				&& WebViewUrlUtils.isValidAppKeyUrl(mAppInfoUrl)) {
			AppEndPageLauncher.startAppEndActivity(mActivity, mAppInfoUrl, mAppInfo);
		}
	}

	/**
	 * Built without a Looper argument, so it binds to the looper of the thread that constructs
	 * this object. Returning false lets the Handler's own handleMessage run afterwards.
	 */
	private Handler mAuthrityHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {

			switch (msg.arg1) {
			// Code 7 shows a failure toast and then falls through to code 0, so the page is still
			// launched.
			case 7:
				// UI 시작전 사전 세팅한 값을 소멸시킨다.
				AppEndPageLauncher.destroyStaticValues();
				Toast.makeText(mActivity, R.string.nw_fail_dialog_message, Toast.LENGTH_SHORT).show();
			case 0:
				launch();
				break;
			case 1:
				// UI 시작전 사전 세팅한 값을 소멸시킨다.
				AppEndPageLauncher.destroyStaticValues();

				// arg2 holds the minimum age, which is formatted into the dialog message.
				int appGradeNumber = msg.arg2;
				AlertDialog dialog = getAgeCheckDialog(appGradeNumber);
				// Touching outside cannot dismiss the dialog, so only its button or the back key
				// close it; in mode 3 either path finishes the activity.
				dialog.setCanceledOnTouchOutside(false);
				if (mActivity != null && !mActivity.isFinishing()) {
					try {
						dialog.show();
					} catch (Exception e) {
					}
				}
				break;
			case 3:
				// UI 시작전 사전 세팅한 값을 소멸시킨다.
				AppEndPageLauncher.destroyStaticValues();
				Toast.makeText(AppContextHolder.get(), R.string.fail_not_realuser_message, Toast.LENGTH_SHORT).show();
				// In mode 3 the activity is finished after this failure.
				if (mRequestAuthorityMode == 3) {
					mActivity.finish();
				}
				break;
			case 4:
				Toast.makeText(AppContextHolder.get(), R.string.fail_not_login_message, Toast.LENGTH_SHORT).show();
				// UI 시작전 사전 세팅한 값을 소멸시킨다.
				AppEndPageLauncher.destroyStaticValues();
				break;
			default:
				break;
			}

			// Every message, including unknown codes, clears the authorizer's processing flag.
			mRequestAuthorizer.setProcessing(false);
			return false;
		}

		/**
		 * 연령제한 부족 다이얼 로그 가져오기
		 */
		private AlertDialog getAgeCheckDialog(int mCertFailResCode) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			String message = String.format("만%d세 미만은 이용이\n제한된 앱입니다.", mCertFailResCode);
			builder.setTitle("안내");
			builder.setMessage(message);
			builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					if (mRequestAuthorityMode == 3) {
						mActivity.finish();

					} else if (mRequestAuthorityMode == 2) {
						// In mode 2 the app returns to the store home only when the activity was
						// opened from the web flow and is an NStoreActivity.
						if (isFromWEb && mActivity instanceof NStoreActivity) {
							((NStoreActivity) mActivity).startAppStoreHome();
						}
					}
				}
			});

			builder.setOnCancelListener(new OnCancelListener() {

				public void onCancel(DialogInterface arg0) {

					if (mRequestAuthorityMode == 3) {
						mActivity.finish();
					}
				}
			});

			return builder.create();
		}
	});

	/**
	 * Returns true only when the WEB2APP_FLOW extra equals APP_END; a null intent or a missing
	 * extra gives false.
	 */
	private boolean isWebToApp(Intent intent) {
		boolean result = false;

		if (intent != null) {
			String flowVlaue = intent.getStringExtra("WEB2APP_FLOW");

			if (flowVlaue != null && flowVlaue.equals("APP_END")) {
				result = true;
			}
		}
		return result;
	}

	/*
	 * 로그인이후 이루어질 동작을 callback으로
	 */
	private AppstoreLoginEventListener mBGLoginEventListener = new AppstoreLoginEventListener() {

		public void onLoginCookieClear() {
		}

		public void onLoginEvent(LoginEventCode eventCode, LoginResultCode loginResultCode) {
			switch (eventCode) {
			case EVENT_LOGIN:
				// The listener removes itself after any login result, successful or not.
				LoginManager.getInstance().removeLoginEventListener(mBGLoginEventListener);
				// The shared slot is cleared only if it still holds this listener, so a newer
				// request's listener stays in place.
				if (sWaitingLoginListener == mBGLoginEventListener) sWaitingLoginListener = null;
				if (loginResultCode == LoginResultCode.SUCCESS) {
					// A failed login removes the listener without launching anything.
					launchWithCondition();
				}
				break;
			}

		}

		public boolean onShowLoginActivity() {

			return false;
		};
	};

	/***
	 * 
	 * @param isCallBack
	 *            : true이면 진행 중이던 인증을 다시 시작한다.
	 * 
	 * @return 연령 인증이 필요 없으면 true
	 */
	public boolean requestAuthority(boolean isCallBack) {
		// Returns true only when the app needs no age check. Otherwise it returns false, and the
		// outcome arrives later through the login listener or the handler.
		boolean result = false;

		if (!needAccessAuthority(mAppInfo)) {
			result = true;
			return result;
		}

		// Any code other than LOGGINED counts as not logged in.
		LoginActionCode needToLogin = LoginManager.getInstance().needToLogin(mActivity, 6000, null);

		// When the user is not logged in, the grade check is not started here; only the login
		// listener is registered, in place of one an earlier request left waiting.
		if (needToLogin != LoginActionCode.LOGGINED) {
			// Removing the earlier waiting listener first leaves only the latest request's
			// listener registered through this path.
			LoginManager.getInstance().removeLoginEventListener(sWaitingLoginListener);
			sWaitingLoginListener = mBGLoginEventListener;
			LoginManager.getInstance().addLoginEventListener(mBGLoginEventListener);
		} else {
			requestAppGradeAuthority(isCallBack);
		}

		return result;
	}

	private void requestAppGradeAuthority(boolean isCallBack) {
		// Re-checks the grade so the method returns early even when called on its own; past this
		// point ageGrade is non-null.
		if (!needAccessAuthority(mAppInfo)) {
			return;
		}

		String appAgeGrade = mAppInfo.get("ageGrade");

		// A callback resumes the authorizer's earlier check instead of starting a new one with the
		// mode, grade, app info and purchase flag.
		if (isCallBack) {
			mRequestAuthorizer.restartAuthority();

		} else {
			mRequestAuthorizer.requestAuthority(mRequestAuthorityMode, 6, appAgeGrade,
					mAppInfo, mIsPurchasedItem);
		}
	}

	/**
	 * 청소년 이용불가 등급의 앱인지 확인한다.
	 * 
	 * @param appInfo
	 * @return
	 */
	public static boolean needAccessAuthority(AppInfo appInfo) {
		// A null AppInfo or a missing ageGrade needs no check; only a grade containing the
		// youth-restricted marker does.
		if (appInfo == null) {
			return false;
		}

		String appAgeGrade = appInfo.get("ageGrade");

		if (appAgeGrade != null && appAgeGrade.contains("청소년 이용불가")) {
			return true;
		}

		return false;
	}
}
