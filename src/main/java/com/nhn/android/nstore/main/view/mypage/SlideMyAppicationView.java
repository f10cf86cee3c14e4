/*
 * Drawer section holding the user's app menus: updates, downloads, backup, notices, likes and an
 * invite-code entry. setMediator stores the activity and binds every row to onClick, which opens
 * the matching activity screen and sends a click code. Counts arrive from outside: setUpdateCount
 * changes the update badge at once, while setNewNoticeCount only stores a number that
 * setNoticeNewCount applies on the next onViewCreate or onRefresh. setMediator has to run before
 * onViewCreate, onRefresh or any click, because each of them uses mActivity.
 */
package com.nhn.android.nstore.main.view.mypage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.event.AppstoreEventHelper;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.login.AppstoreLoginEventListener;
import com.nhn.android.login.LoginEventCode;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.LoginResultCode;
import com.nhn.android.nstore.DataController;
import com.nhn.android.nstore.flick.lib.MenuDrawer;
import com.nhn.android.nstore.main.NStoreActivity;
import com.nhn.android.nstore.stats.NClicks;

public class SlideMyAppicationView extends RelativeLayout implements ISlideView, OnClickListener,
		MenuDrawer.OnMenuLayerEventListener {
	private static final String MAX_COUNT_TEXT = "99+";
	private NStoreActivity mActivity = null;
	private RelativeLayout mRootView = null;
	private RelativeLayout mUpdateLayout = null;
	private RelativeLayout mDownloadLayout = null;
	private RelativeLayout mBackupLayout = null;
	private RelativeLayout mNoticeLayout = null;
	private RelativeLayout mLikeLayout = null;
	private RelativeLayout mInviteCodeInputLayout = null;
	private View mInviteLineView = null;
	private TextView mApplicationUpdateCount = null;
	private TextView mInviteTextMenu = null;
	private TextView mNoticeNewCount = null;
	private int newNoticeCount = 0;
    public SlideMyAppicationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Requests the event data for this menu, then reapplies the notice badge; child views are
	 * bound again only while the drawer is open.
	 */
	@Override
	public void onViewCreate() {
		AppstoreEventHelper.getInstance().requestAppStoreEvent(mActivity, "myMenu");
		setNoticeNewCount();
		if (mActivity.mSlideMenuController != null && mActivity.mSlideMenuController.isDrawerOpened()) {
            initColleague();
        }
	}

	@Override
	public void onRefresh() {
		setNoticeNewCount();
		DataController.getInstance().requestUpdateAppList(mActivity);

		if (mActivity.mSlideMenuController != null && mActivity.mSlideMenuController.isDrawerOpened()) {
            initColleague();
        }
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invite_code_input_layout:
			// inviteEvent is handed over here; once it receives a successful login it opens the
			// number input itself.
			AppstoreEventHelper.goAppStoreInputNumber(mActivity, inviteEvent);
			NClicks.send("mys.friends");
			break;
		case R.id.application_update_layout:
			mActivity.startMyUpdateActivity(false);
			// Set to true only here; it goes back to false only through setSlideUpdateItemClick or
			// the public field.
			mSlideUpdateItemClick = true;
			NClicks.send("mys.update");
			break;
		case R.id.application_download_layout:
			mActivity.startMyDownloadActivity(false);
			NClicks.send("mys.download");
			break;
		case R.id.application_backup_layout:
			mActivity.startDefaultBackupActivity();
			NClicks.send("mys.backup");
			break;
		case R.id.naver_notices_layout:
			mActivity.startNoticesListActivity();
			NClicks.send("mys.notice");
			break;
		case R.id.like_layout:
			mActivity.startMyLikeActivity();
			NClicks.send("mys.like");
			break;
		}
	}

	/**
	 * Looks up every row under the root layout, so the inflated layout must contain all these ids
	 * or the setOnClickListener calls hit a null view.
	 */
	public void initColleague() {
		mRootView = (RelativeLayout) findViewById(R.id.application_root_layout);
		mUpdateLayout = (RelativeLayout) mRootView.findViewById(R.id.application_update_layout);
		mDownloadLayout = (RelativeLayout) mRootView.findViewById(R.id.application_download_layout);
		mApplicationUpdateCount = (TextView) mRootView.findViewById(R.id.application_update_count);
		mBackupLayout = (RelativeLayout) mRootView.findViewById(R.id.application_backup_layout);
		mInviteCodeInputLayout = (RelativeLayout) mRootView.findViewById(R.id.invite_code_input_layout);
		mInviteLineView = (View) mRootView.findViewById(R.id.invite_code_input_view);
		mNoticeLayout = (RelativeLayout) mRootView.findViewById(R.id.naver_notices_layout);
		mNoticeNewCount = (TextView) mRootView.findViewById(R.id.notices_update_count);
		mLikeLayout = (RelativeLayout) mRootView.findViewById(R.id.like_layout);
		mInviteTextMenu = (TextView) mRootView.findViewById(R.id.event_title);

		mDownloadLayout.setOnClickListener(this);
		mInviteCodeInputLayout.setOnClickListener(this);
		mNoticeLayout.setOnClickListener(this);
		mLikeLayout.setOnClickListener(this);
		mUpdateLayout.setOnClickListener(this);
		mBackupLayout.setOnClickListener(this);
		
		// Fetches the update list only for a logged-in user with an activity set; the setMediator
		// path always has the activity.
		if(mActivity != null && LoginManager.getInstance().isLoggedIn()) {
            DataController.getInstance().requestUpdateAppList(mActivity);
        }

	}

	/**
	 * On failure the menu title is left unchanged, and only the row and its divider are hidden.
	 */
	public void setInviteCodeInputLayout(boolean isSuccess, String menuTitle) {
		if (isSuccess) {
			mInviteCodeInputLayout.setVisibility(RelativeLayout.VISIBLE);
			mInviteLineView.setVisibility(View.VISIBLE);
			mInviteTextMenu.setText(menuTitle);
		} else {
			mInviteCodeInputLayout.setVisibility(RelativeLayout.GONE);
			mInviteLineView.setVisibility(View.GONE);
		}
	}

	public void clearColleague() {

	}

	@Override
	public void setMediator(NStoreActivity activity) {
		mActivity = activity;
		initColleague();
	}

	public AppstoreLoginEventListener getInviteEvent() {
		return inviteEvent;
	}

	/**
	 * Built with the object, so it exists before setMediator runs; it reads mActivity only when a
	 * login event arrives.
	 */
	public AppstoreLoginEventListener inviteEvent = new AppstoreLoginEventListener() {

		@Override
		public boolean onShowLoginActivity() {
			return false;
		}

		@Override
		public void onLoginEvent(LoginEventCode eventCode, LoginResultCode resultCode) {
			switch (eventCode) {
			case EVENT_LOGIN:
				if (resultCode == LoginResultCode.SUCCESS) {
					AppstoreEventHelper.goAppStoreInputNumber(mActivity);
					// Unregisters itself after the first successful login, so later logins do not
					// reopen the input screen.
					LoginManager.getInstance().removeLoginEventListener(inviteEvent);
				}
				break;
			}
		}

		public void onLoginCookieClear() {
		};
	};

	public void setNewNoticeCount(int newNoticeCount) {
		this.newNoticeCount = newNoticeCount;
	}

	/**
	 * A count of 0 hides the badge, above 99 shows "99+", and anything else shows the number
	 * itself, negatives included.
	 */
	public void setUpdateCount(int count) {
		if (count == 0) {
			mApplicationUpdateCount.setVisibility(View.GONE);
		} else if (count > 99) {
			mApplicationUpdateCount.setVisibility(View.VISIBLE);
			mApplicationUpdateCount.setText(MAX_COUNT_TEXT);
			mApplicationUpdateCount.setPadding(ScreenInfo.dp2px(6), 0, ScreenInfo.dp2px(6), 0);
		} else {
			mApplicationUpdateCount.setVisibility(View.VISIBLE);
			mApplicationUpdateCount.setText(String.valueOf(count));
		}

		// Widens the badge for two or more digits: 42 gets 6dp side padding, 5 keeps the layout's
		// padding, and "99+" gets the same padding set twice.
		if (count > 0 && String.valueOf(count).length() >= 2) {
			mApplicationUpdateCount.setPadding(ScreenInfo.dp2px(6), 0, ScreenInfo.dp2px(6), 0);
		}
	}

	public TextView getApplicationUpdateCount() {
		return mApplicationUpdateCount;
	}

	/**
	 * Shows the badge only for a positive stored count; zero and negative counts hide it.
	 */
	private void setNoticeNewCount() {
		if (newNoticeCount > 0) {
			mNoticeNewCount.setVisibility(View.VISIBLE);
		} else {
			mNoticeNewCount.setVisibility(View.GONE);
		}
	}

	public boolean mSlideUpdateItemClick = false;

	public boolean isSlideUpdateItemClick() {
		return mSlideUpdateItemClick;
	}

	public void setSlideUpdateItemClick(boolean isSlideUpdateItemClick) {
		this.mSlideUpdateItemClick = isSlideUpdateItemClick;
	}
}
