/*
 * Carries out the action for the option item the user picked, dispatching on the item ids that the
 * other classes here inflate and show. The center items switch the home tab in place, or launch
 * the home activity on that tab. Update, settings and login open screens, and the update path goes
 * through a login first when needed, with the passed listener finishing it. Logout reports back
 * through a callback that, once the user is really logged out, lets the current screen react
 * through checkAppEndPageLogout.
 */
package com.nhn.android.nstore.main.optionmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;

import com.nhn.android.appstore.R;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.callback.LogoutEventCallBack;
import com.nhn.android.nstore.appcore.AppEndRequestAuthorizer;
import com.nhn.android.nstore.common.WebViewUrlUtils;
import com.nhn.android.nstore.common.end.CommonEndActivity;
import com.nhn.android.nstore.main.AppEndFirstActivity;
import com.nhn.android.nstore.main.AppEndPage;
import com.nhn.android.nstore.main.AppEndPageActivity;
import com.nhn.android.nstore.main.MyAppsUpdateActivity;
import com.nhn.android.nstore.main.NStoreActivity;
import com.nhn.android.nstore.main.NstoreActivityLauncher;
import com.nhn.android.nstore.main.SettingActivity;
import com.nhn.android.nstore.main.endUi.EndSNB;
import com.nhn.android.nstore.main.homeUi.GNB;

public class SelectedOptionMenu {

	/**
	 * Ids not listed here, the like entry among them, fall to default and do nothing.
	 */
	public static void processMenu(MenuItem item, Activity activity,
			OptionMenuLoginAfterMyAppsListListener listener) {

		switch (item.getItemId()) {
		case R.id.option_gamecenter:
			processCenter(activity, GNB.GAME);
			break;
		case R.id.option_appcenter:
			processCenter(activity, GNB.APP);
			break;
		case R.id.option_AllUpdate:
			allUpdate(activity);
			break;
		case R.id.option_update:
			startMyUpdateActivity(activity, listener);
			break;
		case R.id.option_setting:
			startSettingActivity(activity);
			break;

		case R.id.option_login:
			startLoginActivity(activity);
			break;
		case R.id.option_logout:
			processLogout(activity);
			break;

		default:
			break;
		}

	}

	private static void processMyMenu(Activity activity, EndSNB endSNB,
			OptionMenuLoginAfterMyAppsListListener listener) {
	}

	/**
	 * On the home activity the tab changes inside the existing screen. From any other activity the
	 * home activity is launched and told which tab to show by the GNB's view id.
	 */
	private static void processCenter(Activity activity, GNB gnb) {

		boolean checkForMoveTab = (activity instanceof NStoreActivity);

		if (checkForMoveTab) {
			moveHomeTab(activity, gnb);
		} else {
			NstoreActivityLauncher.launchActivityAndShowTab(activity, gnb.getViewId());
		}
	}

	private static void moveHomeTab(Activity activity, GNB gnb) {
		NStoreActivity nstoreActivity = (NStoreActivity) activity;

		nstoreActivity.getAppHomeFagment().postMainTabChange(gnb.getViewId());

	}

	private static void allUpdate(Activity activity) {
		// This casts the activity to MyAppsUpdateActivity; PrepareOptionMenu shows update-all only
		// on that screen.
		MyAppsUpdateActivity myAppsUpdateActivity = (MyAppsUpdateActivity) activity;
		myAppsUpdateActivity.allUpdate();
	}

	private static void processLogout(final Activity activity) {
		LoginManager.getInstance().logout(activity, new LogoutEventCallBack() {
			@Override
			public void onLogoutStart() {
			}

			@Override
			public void onLogoutResult(boolean isSuccess) {

				// The isSuccess flag is not consulted; the screen reacts only when NLoginManager
				// reports that no user is logged in.
				if (NLoginManager.isLoggedIn() == false) {
					checkAppEndPageLogout(activity);

					// The home activity also resumes its slide menu controller and refreshes its
					// download manager button.
					if(activity != null && activity instanceof NStoreActivity){
						((NStoreActivity)activity).mSlideMenuController.resume();
						((NStoreActivity)activity).setDownloadManagerButton();
					}
				}
			}
		});
	}

	/**
	 * Reacts to a finished logout according to the screen. An app end page whose app needs access
	 * authority flags its fragment and asks the user to log in again or return home. The settings
	 * screen refreshes its UI and settings. A web end page on the channeling profile setting URL
	 * closes itself. Any other screen is left unchanged.
	 */
	public static void checkAppEndPageLogout(final Activity activity) {

		if (activity instanceof AppEndPageActivity || activity instanceof AppEndFirstActivity) {

			final AppEndPage fragment = ((AppEndPageActivity) activity).getFragment();
			if (fragment != null) {
				if (AppEndRequestAuthorizer.needAccessAuthority(fragment.mAppInfo)) {
					// The flag is set before the dialog appears and stays set whichever button is
					// chosen.
					fragment.isRestrictWebviewRedirect = true;

					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					String message = "해당 앱은 유해한 내용이\n포함되어 있을 수 있으므로\n로그인 후 열람이 가능합니다.";
					builder.setTitle("안내");
					builder.setMessage(message);

					// Cancelling, for example with the back key, leaves the end page the same way
					// the home button does: the home activity opens on its existing home tab and
					// this activity finishes.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface arg0) {

							NstoreActivityLauncher.startNstoreAcitivityAndMoveExistHomeTab(activity);
							activity.finish();
						}
					});

					DialogInterface.OnClickListener loginListener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// Re-runs the authority request for the same app from the fragment's
							// stored URL, app info and purchase flag; this activity is not
							// finished here.
							new AppEndRequestAuthorizer(activity, fragment.mAppInfoUrl, fragment.mAppInfo, null,
									3, fragment.mIsPurchasedItem).requestAuthority(false);
						}
					};

					DialogInterface.OnClickListener restartListener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							NstoreActivityLauncher.startNstoreAcitivityAndMoveExistHomeTab(activity);
							dialog.dismiss();
							activity.finish();
						}
					};
					builder.setPositiveButton("로그인", loginListener);
					builder.setNegativeButton("앱스토어 홈", restartListener);

					final AlertDialog dialog = builder.create();
					// Outside touches do not dismiss the dialog, so the user must pick a button or
					// cancel with back.
					dialog.setCanceledOnTouchOutside(false);
					// An exception from show() is caught and ignored; in that case no dialog
					// appears.
					try {
						dialog.show();
					} catch (Exception e) {
					}
				}
			}
		} else if (activity instanceof SettingActivity) {
			SettingActivity settingActivity = (SettingActivity) activity;
			settingActivity.refreshUi();
			settingActivity.refreshSettings();
		} else if (activity instanceof CommonEndActivity) {


			CommonEndActivity commonEndActivity = (CommonEndActivity) activity;
			String url = commonEndActivity.getUrl();

			if (WebViewUrlUtils.isChannelingProfileSettingUrl(url)) {
				commonEndActivity.finish();
			}
		}
	}

	private static void startMyUpdateActivity(Activity activity,
			OptionMenuLoginAfterMyAppsListListener listener) {

		// A logged-in user goes straight to the update list. Otherwise login is requested with the
		// listener, whose success callback opens the same screen with the same CLEAR_TOP flag.
		if (LoginManager.getInstance().isLoggedIn()) {
			Intent myappsIntent = new Intent(activity, MyAppsUpdateActivity.class);
			myappsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(myappsIntent);
		} else {
			LoginManager.getInstance().needToLogin(activity, 6000, listener);
		}
	}

	private static void startMyAppsActivity(Activity activity, EndSNB endSNB,
			OptionMenuLoginAfterMyAppsListListener listener) {

	}

	private static void startSettingActivity(Activity activity) {
		// SettingActivity 띄우기
		Intent settingIntent = new Intent(activity, SettingActivity.class);
		// CLEAR_TOP brings back an existing settings screen instead of stacking another one.
		settingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(settingIntent);
	}

	public static void startLoginActivity(Activity activity) {
		// Does nothing when the user is already logged in; PrepareOptionMenu hides the login item
		// in that state.
		if (LoginManager.getInstance().isLoggedOut()) {
			LoginManager.getInstance().login(activity, 6000);

		}
	}

}
