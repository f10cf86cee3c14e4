/*
 * Decides which option menu items are visible for the current activity each time the menu is
 * prepared. prepareMenu first hides everything while an NStoreActivity's side menu is open.
 * Otherwise it picks one layout in a fixed order: default (home tab, developer-home or
 * profile-setting web page, search), center (other home tabs, category web pages, app end pages),
 * my-apps update, my-apps download, settings, or all hidden. Every path sets all eight items
 * explicitly, and most layouts finish by showing either login or logout from the LoginManager's
 * current state, so no item keeps its visibility from an earlier call.
 */
package com.nhn.android.nstore.main.optionmenu;

import android.app.Activity;
import android.view.Menu;

import com.nhn.android.appstore.R;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.common.WebViewUrlUtils;
import com.nhn.android.nstore.common.end.CommonEndActivity;
import com.nhn.android.nstore.main.AppEndFirstActivity;
import com.nhn.android.nstore.main.AppEndPageActivity;
import com.nhn.android.nstore.main.MyAppsDownloadActivity;
import com.nhn.android.nstore.main.MyAppsUpdateActivity;
import com.nhn.android.nstore.main.NStoreActivity;
import com.nhn.android.nstore.main.SettingActivity;
import com.nhn.android.nstore.search.SearchActivity;

public class PrepareOptionMenu {
	private static final String TAG = "appstore/PrepareOptionMenu";

	/**
	 * Order matters: an NStoreActivity on its home tab satisfies isDefaultMenuType before
	 * isCenterMenuType is asked, so it gets the default layout rather than the center one.
	 */
	public static void prepareMenu(Menu menu, Activity activity) {

		// An open side menu overrides every other rule, so no item is shown while it is open.
		if (isOpenedMyMenu(activity)) {
			hideAllOptionMenu(menu);
			return ;
		}

		if (isDefaultMenuType(activity)) {
			prepareDefaultMenu(menu, activity);
		}
		else if (isCenterMenuType(activity)) {
			prepareCenterMenu(menu, activity);
		}
		else if (activity instanceof MyAppsUpdateActivity) {
			prepareUpdateMenu(menu);
		}
		else if (activity instanceof MyAppsDownloadActivity) {
			prepareDownloadMenu(menu);
		}
		else if (activity instanceof SettingActivity) {
			prepareSettingMenu(menu, activity);
		} else {

			// Activities matched by none of the checks above end up with every item hidden, login
			// and logout included.
			hideAllOptionMenu(menu);
		}



	}

	/**
	 * Returns true for an NStoreActivity with its home tab selected, for a CommonEndActivity on
	 * the developer home or channeling profile setting URL, or for a SearchActivity.
	 */
	public static boolean isDefaultMenuType(Activity activity) {
		return isHomeSelected(activity) || isDefaultMenu(activity) || isSearchActivity(activity);
	}

	private static boolean isSearchActivity(Activity activity) {

		return activity instanceof SearchActivity;
	}

	private static boolean isOpenedMyMenu(Activity activity) {

		// Only NStoreActivity is asked about its side menu; any other activity counts as having it
		// closed.
		if(activity instanceof NStoreActivity) {
			NStoreActivity nStoreActivity = (NStoreActivity) activity;
			return nStoreActivity.isMenuOpened();
		}

		return false;
	}

	private static boolean isDefaultMenu(Activity activity) {
		if (activity instanceof CommonEndActivity) {
			CommonEndActivity commonEndActivity = (CommonEndActivity) activity;
			String url = commonEndActivity.getUrl();
			if (WebViewUrlUtils.isDeveloperHomeUrl(url) || WebViewUrlUtils.isChannelingProfileSettingUrl(url)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The settings layout shows the update entry and login/logout only; the settings entry itself
	 * is hidden on the settings screen.
	 */
	private static void prepareSettingMenu(Menu menu, Activity activity) {

		menu.findItem(R.id.option_gamecenter).setVisible(false);
		menu.findItem(R.id.option_appcenter).setVisible(false);
		menu.findItem(R.id.option_AllUpdate).setVisible(false);
		menu.findItem(R.id.option_update).setVisible(true);
		menu.findItem(R.id.option_like).setVisible(false);
		menu.findItem(R.id.option_setting).setVisible(false);

		prepareLoginOption(menu);
	}

	/**
	 * The download list gets the same visible set as the default layout: update and settings, plus
	 * login/logout.
	 */
	private static void prepareDownloadMenu(Menu menu) {

		menu.findItem(R.id.option_gamecenter).setVisible(false);
		menu.findItem(R.id.option_appcenter).setVisible(false);
		menu.findItem(R.id.option_AllUpdate).setVisible(false);
		menu.findItem(R.id.option_update).setVisible(true);
		menu.findItem(R.id.option_like).setVisible(false);
		menu.findItem(R.id.option_setting).setVisible(true);

		prepareLoginOption(menu);
	}

	/**
	 * The update list swaps the update entry for the update-all entry. This is the only layout
	 * that shows update-all, and SelectedOptionMenu handles that item by casting the activity to
	 * MyAppsUpdateActivity.
	 */
	private static void prepareUpdateMenu(Menu menu) {

		menu.findItem(R.id.option_gamecenter).setVisible(false);
		menu.findItem(R.id.option_appcenter).setVisible(false);
		menu.findItem(R.id.option_AllUpdate).setVisible(true);
		menu.findItem(R.id.option_update).setVisible(false);
		menu.findItem(R.id.option_like).setVisible(false);
		menu.findItem(R.id.option_setting).setVisible(true);

		prepareLoginOption(menu);
	}

	/**
	 * Unlike every other layout, this one also hides login and logout, leaving none of the menu's
	 * items visible.
	 */
	private static void hideAllOptionMenu(Menu menu) {
		menu.findItem(R.id.option_gamecenter).setVisible(false);
		menu.findItem(R.id.option_appcenter).setVisible(false);
		menu.findItem(R.id.option_AllUpdate).setVisible(false);
		menu.findItem(R.id.option_update).setVisible(false);
		menu.findItem(R.id.option_like).setVisible(false);
		menu.findItem(R.id.option_setting).setVisible(false);
		menu.findItem(R.id.option_login).setVisible(false);
		menu.findItem(R.id.option_logout).setVisible(false);
	}

	/**
	 * The default layout shows update and settings, with no center switch, no update-all and no
	 * like entry.
	 */
	private static void prepareDefaultMenu(Menu menu, Activity activity) {
		menu.findItem(R.id.option_gamecenter).setVisible(false);
		menu.findItem(R.id.option_appcenter).setVisible(false);
		menu.findItem(R.id.option_AllUpdate).setVisible(false);
		menu.findItem(R.id.option_update).setVisible(true);
		menu.findItem(R.id.option_like).setVisible(false);
		menu.findItem(R.id.option_setting).setVisible(true);

		prepareLoginOption(menu);
	}

	/**
	 * Exactly one of login and logout is visible, chosen from LoginManager's state at the moment
	 * the menu is prepared.
	 */
	private static void prepareLoginOption(Menu menu) {
		boolean isLogin = LoginManager.getInstance().isLoggedIn();
		menu.findItem(R.id.option_login).setVisible(!isLogin);
		menu.findItem(R.id.option_logout).setVisible(isLogin);
	}

	/**
	 * Shows at most one of the game-center and app-center items, then applies the same fixed
	 * visibility to the remaining items in every case.
	 */
	private static void prepareCenterMenu(Menu menu, Activity activity) {

		if (activity instanceof NStoreActivity) {

			NStoreActivity nstoreActivity = (NStoreActivity) activity;
			// On the home activity the selected tab decides: when isGameSelected() is true the
			// game-center item shows, otherwise the app-center item does.
			boolean isGameCenter = nstoreActivity.getAppHomeFagment().isGameSelected();
			menu.findItem(R.id.option_gamecenter).setVisible(isGameCenter);
			menu.findItem(R.id.option_appcenter).setVisible(!isGameCenter);
		} else if (activity instanceof CommonEndActivity) {
			CommonEndActivity commonEndActivity = (CommonEndActivity) activity;
			String url = commonEndActivity.getUrl();
			// For web end pages the URL decides: a game-center category URL shows the game-center
			// item, and any other URL shows the app-center item.
			boolean isGameCategory = WebViewUrlUtils.isGameCenterCategoryUrl(url);
			menu.findItem(R.id.option_gamecenter).setVisible(isGameCategory);
			menu.findItem(R.id.option_appcenter).setVisible(!isGameCategory);
		} else if (activity instanceof AppEndFirstActivity || activity instanceof AppEndPageActivity) {
			if (((AppEndPageActivity) activity).isNaverApp()) {
				boolean isGameApp = ((AppEndPageActivity) activity).isGameCategoryApp();
				menu.findItem(R.id.option_gamecenter).setVisible(isGameApp);
				menu.findItem(R.id.option_appcenter).setVisible(!isGameApp);
			} else {
				// When isNaverApp() is false, neither center item is shown.
				menu.findItem(R.id.option_gamecenter).setVisible(false);
				menu.findItem(R.id.option_appcenter).setVisible(false);
			}
		} else {
			NLogger.e(TAG, "잘못된 파라미터, " + activity.getClass().getSimpleName());

			menu.findItem(R.id.option_gamecenter).setVisible(false);
			menu.findItem(R.id.option_appcenter).setVisible(false);
		}

		// These four are the same for every center case: update and settings shown, update-all and
		// like hidden.
		menu.findItem(R.id.option_AllUpdate).setVisible(false);
		menu.findItem(R.id.option_update).setVisible(true);
		menu.findItem(R.id.option_like).setVisible(false);
		menu.findItem(R.id.option_setting).setVisible(true);

		prepareLoginOption(menu);
	}

	/**
	 * Only an NStoreActivity can report the home tab; every other activity counts as not home.
	 */
	private static boolean isHomeSelected(Activity activity) {

		if (activity instanceof NStoreActivity) {
			NStoreActivity nstoreActivity = (NStoreActivity) activity;
			return nstoreActivity.getAppHomeFagment().isHomeSelected();
		}
		return false;
	}

	/**
	 * For NStoreActivity this is the inverse of isHomeSelected, so any non-home tab counts as a
	 * center page. For example, with the game tab selected, isHomeSelected is false, so the center
	 * layout applies with the game-center item. A CommonEndActivity counts only on a category URL,
	 * and both end-page activities always count.
	 */
	private static boolean isCenterMenuType(Activity activity) {
		boolean isCenterMenuType = false;

		if (activity instanceof NStoreActivity) {
			NStoreActivity nstoreActivity = (NStoreActivity) activity;
			isCenterMenuType = !nstoreActivity.getAppHomeFagment().isHomeSelected();
		} else if (activity instanceof CommonEndActivity) {
			CommonEndActivity commonEndActivity = (CommonEndActivity) activity;
			String url = commonEndActivity.getUrl();
			isCenterMenuType = WebViewUrlUtils.isCategoryUrl(url);
		} else if (activity instanceof AppEndFirstActivity || activity instanceof AppEndPageActivity) {
			isCenterMenuType = true;
		}

		return isCenterMenuType;
	}

}
