/*
 * Base fragment activity that tracks visibility, holds fragment replacements until resume and
 * measures active-app sessions. On pause, if another package's activity is on top, it records an
 * end time and raises a flag. The next resume sees the flag, reports elapsed time through sendLCS
 * and an "exe.cnt" click, and starts a new session. Every resume also calls a nonblocking SSO
 * login, and a return from background triggers a new-notice count check. Two show/hide pairs share
 * a single progress dialog field.
 */
package com.nhn.android.nstore.common.ui;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.nhn.android.appstore.R;
import com.nhn.android.baseapi.ActivityUtil;
import com.nhn.android.login.AppstoreLoginEventListener;
import com.nhn.android.login.LoginEventCode;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.LoginResultCode;
import com.nhn.android.navernotice.NaverNoticeManager;
import com.nhn.android.nstore.shared.StorePreferenceManager;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.nstore.stats.Reporter;
import com.nhncorp.nstatlog.ace.Ace;
import com.nhncorp.nstatlog.ace.TimeSaveTask;

import java.util.List;
import java.util.Vector;

public class NStoreBaseActivity extends FragmentActivity implements NaverNoticeManager.NewNoticeCountRequestHandler {

	/**
	 * Updated only by onNewNoticeCount, which receives the result of the notice check started in
	 * onResume.
	 */
	public int newNoticeCount = 0;
	/**
	 * Set in onPause when another package's activity tops the running task, and cleared in
	 * onResume after the notice check.
	 */
	protected boolean isAppBackground;
	

	public boolean mIsVisible;

	/**
	 * Filled by willSwitchFragment and drained in onResume.
	 */
	public Vector<FragmentSwitchInfo> mSwitchPageList = new Vector<NStoreBaseActivity.FragmentSwitchInfo>();

	
	/**
	 * Queues the replacement instead of committing it; it is applied at the next onResume.
	 */
	public void willSwitchFragment(int contanerViewId, android.support.v4.app.Fragment nextPage,
			String action) {
		FragmentSwitchInfo info = new FragmentSwitchInfo();
		info.containerViewId = contanerViewId;
		info.mFragment = nextPage;
		info.mAction = action;
		mSwitchPageList.add(info);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void onResume() {
		mIsVisible = true;
		
		// Runs on every resume, before the session check and super.onResume.
		LoginManager.getInstance().callNonblockingSsoLogin(NStoreBaseActivity.this, false);
		
		if (StorePreferenceManager.getBooleanValue("keyActiveAppCheck", false)) {
			// The flag is cleared before sending, so a later resume without a new pause to another
			// app sends nothing.
			StorePreferenceManager.setBooleanValue("keyActiveAppCheck", false);
			sendLCS();
			
			NClicks.send("exe.cnt");
		}
		
		super.onResume();

		// Each queued entry gets its own replace transaction in insertion order, so a later entry
		// for the same container replaces an earlier one. commitAllowingStateLoss commits even if
		// state has already been saved.
		if (!mSwitchPageList.isEmpty()) {
			for (int i = 0; i < mSwitchPageList.size(); ++i) {
				FragmentSwitchInfo info = mSwitchPageList.get(i);
				FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
				tr.replace(info.containerViewId, info.mFragment);
				tr.commitAllowingStateLoss();
			}
			mSwitchPageList.removeAllElements();
		}

		
		NaverNoticeManager manager = NaverNoticeManager.getInstance();
		// The notice count is checked only on the first resume after a return from background.
		if (isAppBackground) {
			manager.checkNewNoticeCount(NStoreBaseActivity.this, NStoreBaseActivity.this);
			
			isAppBackground = false;
		}

	}
	
	/**
	 * Times are whole seconds in int preferences. Reports end minus start, e.g. start 400 and end
	 * 1000 report 600, or -1 when no end or start was recorded. Then it opens a new session by clearing the
	 * end and storing now as the start.
	 */
	protected void sendLCS() {
		int endtime = StorePreferenceManager.getIntValue("keyActiveAppEndTime", -1);
		int starttime = StorePreferenceManager.getIntValue("keyActiveAppStartTime", -1);
		
		if (endtime > 0 && starttime > 0) {
			Reporter.sendLCS(NStoreBaseActivity.this, endtime - starttime);

		} else {
			Reporter.sendLCS(NStoreBaseActivity.this, -1);
		}
		
		StorePreferenceManager.setIntValue("keyActiveAppEndTime", -1);
		long time = System.currentTimeMillis();
		// Milliseconds become whole seconds stored as an int, matching the end time written in
		// onPause.
		int startTime =  (int)(time / (long)1000);
		StorePreferenceManager.setIntValue("keyActiveAppStartTime", startTime);
	}

	@Override
	protected void onPause() {
		mIsVisible = false;
		// A nonzero compareTo means the top activity belongs to another package, which marks the
		// end of an active session.
		if (ActivityUtil.getTopActivityPackageName(NStoreBaseActivity.this).compareTo(getPackageName()) != 0) {
			//다른 activty 호출했다는 것을 알려줌
			StorePreferenceManager.setBooleanValue("keyActiveAppCheck", true);
			long time = System.currentTimeMillis();
			int endTime = (int)(time / (long)1000);
			StorePreferenceManager.setIntValue("keyActiveAppEndTime", endTime);
		}
		super.onPause();

		if (isApplicationBroughtToBackground(this)) {
			isAppBackground = true;
		}
		
		
		// The TimeSaveTask is posted to the decor view, so it runs later on that view's thread
		// rather than inside onPause.
		Runnable timeSaveTask = new TimeSaveTask(this, Ace.client());
		getWindow().getDecorView().post(timeSaveTask);
		
	}

	
	
	/**
	 * Identical to showProgress and shares mProgressDialg with it, so either hide method dismisses
	 * whichever dialog is showing. Any existing dialog is cancelled first, so only one is held.
	 * Exceptions from show are swallowed.
	 */
	public void showPuchaseListProgress() {
		if (mProgressDialg != null) {
			mProgressDialg.cancel();
			mProgressDialg = null;
		}

		mProgressDialg = new Dialog(this, R.style.ProgressDialog);
		mProgressDialg.setCanceledOnTouchOutside(false);
		mProgressDialg.addContentView(new android.widget.ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		try {
			mProgressDialg.show();
		} catch (Exception e) {
		}
		
	}

	public void hidePurchaseListProgress() {
		if (mProgressDialg != null) {
			mProgressDialg.cancel();
			mProgressDialg = null;
		}
		
	}
	
	/**
	 * The single dialog reference used by both show/hide pairs.
	 */
	Dialog mProgressDialg = null;

	public void showProgress() {
		if (mProgressDialg != null) {
			mProgressDialg.cancel();
			mProgressDialg = null;
		}

		mProgressDialg = new Dialog(this, R.style.ProgressDialog);
		mProgressDialg.setCanceledOnTouchOutside(false);
		mProgressDialg.addContentView(new android.widget.ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		try {
			mProgressDialg.show();
		} catch (Exception e) {
		}
	}

	public void hideProgress() {
		if (mProgressDialg != null) {
			mProgressDialg.cancel();
			mProgressDialg = null;
		}
	}

	/**
	 * Returns true only when the first running task's top activity belongs to another package; a
	 * null context or an empty task list gives false.
	 */
	private boolean isApplicationBroughtToBackground(Context context) {
		if (context != null) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (!tasks.isEmpty()) {
				ComponentName topActivity = tasks.get(0).topActivity;
				if (!topActivity.getPackageName().equals(context.getPackageName())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onNewNoticeCount(int newNoticeCount) {
		this.newNoticeCount = newNoticeCount;
	}

	/**
	 * One queued fragment replacement: the container view id, the fragment placed there and an
	 * action string.
	 */
	class FragmentSwitchInfo {
		String mName = "";
		String mAction = "";
		int containerViewId = 0;
		android.support.v4.app.Fragment mFragment = null;
	}
	
	/**
	 * Removes itself from LoginManager after a successful login event and ignores all other
	 * events; onShowLoginActivity returns false.
	 */
	public AppstoreLoginEventListener starterEvent = new AppstoreLoginEventListener() {

		@Override
		public void onLoginEvent(LoginEventCode eventCode, LoginResultCode ResultCode) {
			switch (eventCode) {
			case EVENT_LOGIN:
				if (ResultCode == LoginResultCode.SUCCESS) {
					LoginManager.getInstance().removeLoginEventListener(starterEvent);
				}

				break;
			default:
				break;

			}

		}

		@Override
		public boolean onShowLoginActivity() {
			
			return false;
		}

		@Override
		public void onLoginCookieClear() {
		}
	};

}
