/*
 * Title bar fragment shared by the store's screens. It inflates the bar, then looks at the hosting
 * activity's type, and for CommonEndActivity at its URL, to disable and hide the search and up
 * buttons. Clicking search opens the search screen. Clicking up either relaunches NStoreActivity
 * or performs a back press, depending on the host activity and on the upperMenu value the host
 * sets. Each click also sends an NClicks event whose id the host can override, falling back to a
 * fixed default. The methods that change the title text reach it through getView, so they work
 * only after onCreateView has run.
 */
package com.nhn.android.nstore.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.coupon.MyCouponPageActivity;
import com.nhn.android.appstore.event.AppStoreInviteCodeInputActivity;
import com.nhn.android.appstore.iap.InAppPurchaseActivity;
import com.nhn.android.appstore.iap.InAppPurchaseActivityV2;
import com.nhn.android.nstore.common.WebViewUrlUtils;
import com.nhn.android.nstore.common.end.CommonEndActivity;
import com.nhn.android.nstore.common.end.CommonEndActivityLauncher;
import com.nhn.android.nstore.common.ui.NStoreFragment;
import com.nhn.android.nstore.main.homeUi.GNB;
import com.nhn.android.nstore.stats.NClicks;

public class AppstoreCommonTitleBar extends NStoreFragment {

	/**
	 * Values for upperMenu that backMoveListener checks; any other non-null value makes the up
	 * button do nothing.
	 */
	public static final String GO_HOME = "go_home";
	public static final String GO_BACK = "go_back";

	/**
	 * Root returned by onCreateView; every view lookup in this class goes through it.
	 */
	private LinearLayout commonEndActivityLayout = null;
	private View searchButton = null;
	private View searchButtonImage;
	private View upperMoveButton = null;
	private View upperMoveButtonImage;

	/**
	 * When this is null a tap on the up button is a plain back press.
	 */
	private String upperMenu = null;

	/**
	 * Tracking ids for the up, search and title clicks; when one is null, its getter returns a
	 * fixed default instead.
	 */
	private String nclicksId = null;
	private String searchNClickId;
	private String categoryNClickId;

	private LinearLayout backgroundLayout = null;

	/**
	 * Disables the button and hides only its image, so a disabled button gets no click callbacks.
	 * It needs the fields bound in onCreateView first.
	 */
	public void setUnVisibleSearchButton() {
		searchButton.setEnabled(false);
		searchButtonImage.setVisibility(View.GONE);
	}

	/**
	 * Same pattern for the up button; once it is disabled, backMoveListener no longer fires from
	 * it.
	 */
	public void setUnVisibleUpperMoveButton() {
		upperMoveButton.setEnabled(false);
		upperMoveButtonImage.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		commonEndActivityLayout = (LinearLayout) inflater.inflate(
				R.layout.appstore_common_titlebar, container);

		searchButton = commonEndActivityLayout.findViewById(R.id.search_btn);
		searchButtonImage = commonEndActivityLayout
				.findViewById(R.id.searchButtonImage);

		upperMoveButton = commonEndActivityLayout.findViewById(R.id.back_btn);
		upperMoveButtonImage = commonEndActivityLayout
				.findViewById(R.id.upperMoveButtonImage);

		backgroundLayout = (LinearLayout) commonEndActivityLayout
				.findViewById(R.id.title_background);
		Activity bindActivity = getActivity();
		// Only the first matching branch applies. For example, an InAppPurchaseActivity host loses
		// both buttons, while a SettingActivity host loses only search.
		if (bindActivity instanceof MyAppsUpdateActivity
				|| bindActivity instanceof MyAppsDownloadActivity
				|| bindActivity instanceof AppStoreInviteCodeInputActivity
				|| ( bindActivity instanceof SettingWifiUpdateActivity)) {

			setUnVisibleSearchButton();
		} else if (bindActivity instanceof InAppPurchaseActivity ||  bindActivity instanceof InAppPurchaseActivityV2) {
			setUnVisibleSearchButton();
			setUnVisibleUpperMoveButton();
		} else if (bindActivity instanceof SettingActivity) {
			setUnVisibleSearchButton();
		} else if (bindActivity instanceof MyCouponPageActivity) {
			setUnVisibleSearchButton();
			setUnVisibleUpperMoveButton();
		} else if (bindActivity instanceof ProgrammInfoActivity) {
			setUnVisibleSearchButton();
			setUnVisibleUpperMoveButton();
		} else if (bindActivity instanceof LicenseInfoActivity) {
			setUnVisibleSearchButton();
			setUnVisibleUpperMoveButton();
		} else if (bindActivity instanceof CommonEndActivity) {
			CommonEndActivity commonEndActivity = (CommonEndActivity) bindActivity;
			// For URL-driven screens the URL decides. The first check runs on its own; after it,
			// at most one of the next three checks runs.
			String url = commonEndActivity.getUrl();
			if (WebViewUrlUtils.isUnVisibleSearchButtonUrl(url)) {
				setUnVisibleSearchButton();
			}
			if (WebViewUrlUtils.isSimpleEventUrl(url)) {
				setUnVisibleSearchButton();
			} else if (WebViewUrlUtils.isContractInfoUrl(url)) {
				setUnVisibleSearchButton();
			} else if (WebViewUrlUtils.isChannelingProfileSettingUrl(url)) {
				setUnVisibleSearchButton();
			}
		}

		// Alignment is skipped for the two app-end pages and for a CommonEndActivity showing a
		// category URL; every other host reaches setTitleAlignment(13).
		if (!(bindActivity instanceof AppEndFirstActivity || bindActivity instanceof AppEndPageActivity)) {

			if (bindActivity instanceof CommonEndActivity) {
				CommonEndActivity commonEndActivity = (CommonEndActivity) bindActivity;
				String url = commonEndActivity.getUrl();
				if (!WebViewUrlUtils.isCategoryUrl(url)) {
					setTitleAlignment(13);
				}
			} else {
				setTitleAlignment(13);
			}
		}

		// The tracking id is read at click time, so a later setSearchButtonNClickId call still
		// takes effect.
		setSearchOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchActivityLauncher.startSearchActivity(getActivity());
				NClicks.send(getSearchButtonNClickId());
			}

		});

		// Same view as upperMoveButton, since both look up back_btn.
		View menuButton = commonEndActivityLayout.findViewById(R.id.back_btn);
		menuButton.setOnClickListener(backMoveListener);

		return commonEndActivityLayout;
	}

	public LinearLayout getBackgroundLayout() {
		return backgroundLayout;
	}

	/**
	 * Lets hosts replace the search behaviour set in onCreateView; it needs the root from
	 * onCreateView to exist.
	 */
	public void setSearchOnClickListener(View.OnClickListener clickListener) {
		commonEndActivityLayout.findViewById(R.id.search_btn).setOnClickListener(clickListener);
	}

	// Title alignment is currently left unchanged.
	private void setTitleAlignment(int align) {
	}

	/**
	 * Example: an AppEndFirstActivity host with isNaverApp and isGameCategoryApp both true goes
	 * home to the GAME tab, and the same host with isNaverApp false just backs out. Any other host
	 * follows upperMenu: GO_HOME relaunches NStoreActivity and finishes this screen, while GO_BACK
	 * or null backs out.
	 */
	private View.OnClickListener backMoveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NClicks.send(getNClicksId());
			Activity activity = getActivity();
			if (activity instanceof AppEndFirstActivity) {
				AppEndFirstActivity appEndFirstActivity = (AppEndFirstActivity) activity;
				if (appEndFirstActivity.isNaverApp()) {
					GNB homeTab = GNB.APP;
					if (((AppEndFirstActivity) activity).isGameCategoryApp()) {
						homeTab = GNB.GAME;
					}
					goHome(homeTab);
				} else {
					getActivity().onBackPressed();
				}
			} else {
				if (upperMenu != null) {
					if (GO_HOME.equals(upperMenu)) {
						Intent intent = new Intent(activity,
								NStoreActivity.class);
						intent.addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						activity.startActivity(intent);
						activity.finish();
					} else if (GO_BACK.equals(upperMenu)) {
						getActivity().onBackPressed();
					}
				} else if(getActivity() != null) {
					try {
						getActivity().onBackPressed();
					} catch (Exception e) {
						
					}
				}
			}
		}
	};

	/**
	 * Unlike the GO_HOME path, this one sets only CLEAR_TOP, and the chosen tab's view id travels
	 * in the existTab extra.
	 */
	private void goHome(GNB tab) {
		Activity activity = getActivity();
		Intent intent = new Intent(activity, NStoreActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("existTab", tab.getViewId());
		activity.startActivity(intent);
		activity.finish();
	}

	public void setNClicksId(String id) {
		nclicksId = id;
	}

	/**
	 * The getter returns a fixed default id when the host has set none; the search and category
	 * getters follow the same rule.
	 */
	private String getNClicksId() {
		return nclicksId == null ? "tba.prev" : nclicksId;
	}

	public void setSearchButtonNClickId(String id) {
		searchNClickId = id;
	}

	public String getSearchButtonNClickId() {
		return searchNClickId == null ? "top.search" : searchNClickId;
	}

	public void setCategoryButtonNClickId(String id) {
		categoryNClickId = id;
	}

	private String getCategoryButtonNClickId() {
		return categoryNClickId == null ? "gep.category" : categoryNClickId;
	}

	/**
	 * Makes the title text clickable. A tap opens categoryUrl in a common end screen, passing
	 * GO_HOME as the third argument, and sends the category tracking id. Call this only after the
	 * view exists, because it goes through getView.
	 */
	public void setCategoryClickListener(final String categoryUrl) {
		TextView textView;
		textView = (TextView) getView().findViewById(R.id.titleName);

		textView.setClickable(true);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonEndActivityLauncher.launchCommonActivity(getActivity(),
						categoryUrl, GO_HOME);
				NClicks.send(getCategoryButtonNClickId());
			}
		});
	}

	/**
	 * Both overloads need onCreateView to have run; the int form takes a string resource id.
	 */
	public void setTitleBar(String titleName) {
		TextView textView;
		textView = (TextView) getView().findViewById(R.id.titleName);
		textView.setText(titleName);
	}

	public void setTitleBar(int resId) {
		TextView textView;
		textView = (TextView) getView().findViewById(R.id.titleName);
		textView.setText(resId);
	}

	// No-op.
	public void setUpperText(String upperText, boolean needIntervalOnUpperRank) {
	}

	/**
	 * backMoveListener reads this at click time, so it can be set at any point after creation.
	 */
	public void setUpperMenu(String upperMenu) {
		this.upperMenu = upperMenu;
	}
	
	public String getUpperMenu() {
		return upperMenu;
	}

}
