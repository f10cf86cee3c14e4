/*
 * Hosts the event dialog that AppstoreEventHelper starts with a landing URL and a message.
 * onCreate and onNewIntent both read those extras and run init, which sets the full-mode flag,
 * shows AppStoreEventDialog and clears the key_event_popup_show2 preference. The dialog's cancel
 * button and Back dismiss it and offer the add-shortcut dialog. Its detail button opens the
 * rewritten landing URL in the common end screen, and its input button goes to invite-code entry,
 * logging in first if needed; both of these finish this activity. onDestroy dismisses any dialog
 * and unregisters the login listener.
 */
package com.nhn.android.appstore.event;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;

import com.nhn.android.download.AddShortcutDialog;
import com.nhn.android.login.AppstoreLoginEventListener;
import com.nhn.android.login.LoginEventCode;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.LoginResultCode;
import com.nhn.android.nstore.common.end.CommonEndActivityLauncher;
import com.nhn.android.nstore.shared.StorePreferenceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AppstoreEventPopupActivity extends FragmentActivity {
    protected static final String TAG = "AppstoreEventPopupActivity";

    protected static String mContent = null;
    protected static String mPData = null;
    /**
     * This field is public and static so other code can read it; this class only ever sets it to
     * true, in initUI.
     */
    public static boolean mShowingFullModePopup = false;

    /**
     * Kept so that showDialog does not stack a second dialog while one is showing, and so that
     * onDestroy can dismiss it.
     */
    protected AppStoreEventDialog mDialog = null;

    protected boolean mForceFinish = false;

    /**
     * Replaced from the intent extras in onCreate and onNewIntent; it becomes null when the extra
     * is absent.
     */
    String lendingUrl = "";
    String popupMessage = "";

    Handler mHandler = new Handler();

    boolean mWebViewTimerResumed = false;
    boolean mPageLoading = false;
    boolean mActivityInPause = true;

    boolean mNeededToReloadOnResume = false;

    public AppstoreLoginEventListener inviteEvent = new AppstoreLoginEventListener() {
        @Override
        public boolean onShowLoginActivity() {
            return false;
        }

        @Override
        public void onLoginEvent(LoginEventCode loginEventCode, LoginResultCode loginResultCode) {
            switch (loginEventCode) {
                case EVENT_LOGIN: {
                    // After a successful login the invite screen opens and the listener removes
                    // itself, so a later login does not reopen it. Failed logins and other events
                    // are ignored.
                    if (loginResultCode == LoginResultCode.SUCCESS) {
                        AppstoreEventHelper.goAppStoreInputNumber(AppstoreEventPopupActivity.this);

                        LoginManager.getInstance().removeLoginEventListener(inviteEvent);

                    }
                }
                break;

                default:
                    break;
            }
        }

        @Override
        public void onLoginCookieClear() {
        }
    };

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing zeros suppresses the enter animation; finish does the same on exit so the popup
        // appears and disappears without a transition.
        overridePendingTransition(0, 0);

        Intent i = getIntent();
        lendingUrl = i.getStringExtra("landing_url");
        popupMessage = i.getStringExtra("event_message");
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reached when the helper's CLEAR_TOP|SINGLE_TOP intent finds this activity on top. The
        // new extras replace the old ones, but if the previous dialog is still showing, showDialog
        // keeps it along with its old message and URL.
        lendingUrl = intent.getStringExtra("landing_url");
        popupMessage = intent.getStringExtra("event_message");

        init();

        super.onNewIntent(intent);
    }

    protected void init() {
        // FLAG_SHOW_WHEN_LOCKED lets the popup window appear over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        initUI();
        showDialog(this, lendingUrl, popupMessage);

        // Cleared right after the dialog is requested, whether or not show succeeded.
        StorePreferenceManager.setBooleanValue("key_event_popup_show2", false);
    }


    protected void initUI() {
        mShowingFullModePopup = true;
    }


    /**
     * 팝업 창 오픈
     */
    public void showDialog(final FragmentActivity activity, final String url, String eventPrice) {
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = new AppStoreEventDialog(activity, eventPrice);
            // The layout is set after construction so the dialog spans the full width and wraps
            // its content height.
            mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);

            mDialog.setOnGuideButtonListener(new AppStoreEventDialog.OnGuideButtonListener() {
                @Override
                public void onGuideClick(int messageBoxButton) {
                    switch (messageBoxButton) {
                        case AppStoreEventDialog.BTN_CANCEL: {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                AddShortcutDialog.showAddShortcutDialog(activity);
                            }
                        }
                        break;

                        // landing Open
                        case AppStoreEventDialog.BTN_GO_DETAIL: {

                            // Example: a/web/b becomes a/inapp/b?__load=_app_end&_title=이벤트.
                            // String.replace changes every "/web/", and a url that already has a
                            // query string gets a second "?".
                            String lendingUrl = url.replace("/web/", "/inapp/") + "?__load=_app_end" + "&_title=이벤트";

                            try {
                                // URLDecoder also turns "+" into spaces and "%xx" into characters.
                                // UTF-8 is a charset every Java platform must support, so this
                                // catch is not expected to run.
                                lendingUrl = URLDecoder.decode(lendingUrl, "UTF-8");
                            } catch (UnsupportedEncodingException e1) {
                            }

                            CommonEndActivityLauncher.launchCommonActivity(AppstoreEventPopupActivity.this, lendingUrl);

                            // In this class's only call, activity is this activity itself, so
                            // finish closes the popup after the end screen is launched.
                            activity.finish();
                        }
                        break;
                        case AppStoreEventDialog.BTN_GO_INPUT_NUMBER: {
                            AppstoreEventHelper.goAppStoreInputNumber(AppstoreEventPopupActivity.this, inviteEvent);
                            activity.finish();
                        }
                        break;
                        default:
                            break;
                    }
                }
            });

            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(android.content.DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                    // Only the ACTION_DOWN of Back cancels and offers the shortcut dialog.
                    // Returning false still lets the dialog's default key handling run.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK: {
                                if (mDialog != null) {
                                    mDialog.cancel();
                                    AddShortcutDialog.showAddShortcutDialog(activity);
                                }
                            }
                            break;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });

            // Show failures, such as a window that can no longer be attached, are swallowed; the
            // activity then stays open without a dialog.
            try {
                mDialog.show();
            } catch (Exception e) {
            }
        }
    }


    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing the dialog here keeps it from outliving its activity's window.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        if (!mForceFinish) {
        }

        // Covers the case where login never succeeded, so the listener registered by
        // goAppStoreInputNumber does not outlive this activity.
        LoginManager.getInstance().removeLoginEventListener(inviteEvent);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int configOriention = newConfig.orientation;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
