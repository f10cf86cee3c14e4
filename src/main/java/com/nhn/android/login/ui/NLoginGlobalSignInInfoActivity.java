/*
 * Account screen of the login library: it shows the signed-in account and the list of saved
 * simple-login ids, with buttons to sign out, open the one-time login number screen, switch to a
 * saved id or add another id. onCreate reads the intent, binds the views and runs a deferred start
 * action if one is ready. onResume and each login event call refresh, which redraws the buttons
 * and lists and, when nobody is logged in, either opens the login screen once or closes this one.
 * Logout is non-blocking and reports to a callback built from this activity.
 */
package com.nhn.android.login.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;

import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.R;
import com.nhn.android.login.callback.LogoutEventCallBack;
import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.proguard.AddIdPolicy;
import com.nhn.android.login.proguard.SignInInfoLogoutCallback;
import com.nhn.android.login.proguard.DeferredActions;
import com.nhn.android.login.ui.handler.NLoginTabletListViewClickHandler;
import com.nhn.android.login.ui.view.NLoginGlobalCopyrightView;
import com.nhn.android.login.ui.view.NLoginTabletSimpleIdAddButtonView;
import com.nhn.android.login.ui.view.NLoginTabletSimpleIdDescriptionView;
import com.nhn.android.login.ui.view.NLoginTabletSimpleIdListView;

public class NLoginGlobalSignInInfoActivity extends NLoginGlobalDefaultActivity implements View.OnClickListener {

    private ScrollView scrollView;
    private Button signOutButton;
    private Button otnButton;
    private NLoginTabletSimpleIdListView myInfoListView;
    private NLoginTabletSimpleIdListView simpleIdListView;
    private NLoginTabletSimpleIdAddButtonView addIdButtonView;
    private NLoginGlobalCopyrightView copyrightView;
    private NLoginTabletSimpleIdDescriptionView descriptionView;

    /**
     * Read from the intent only when creation happens while logged out; refresh consumes it,
     * opening the login screen once and then clearing it.
     */
    private boolean runLoginActivity = false;

    /**
     * Intent extra key read by initData; a true value asks for the login screen to be opened when
     * this screen starts logged out.
     */
    public class SignInInfoIntentData {
        public static final String RUN_LOGIN_ACTIVITY = "run_login_activity";
    }


    private void updateButtons() {
        // When logged out, both buttons are hidden; when logged in, sign-out is always shown and
        // the one-time number button is shown only for ids that are not group ids.
        if (NLoginManager.isLoggedIn()) {
            if (NLoginManager.isGroupId()) {
                otnButton.setVisibility(View.GONE);
            }
            else {
                otnButton.setVisibility(View.VISIBLE);
            }
            signOutButton.setVisibility(View.VISIBLE);
        }
        else {
            otnButton.setVisibility(View.GONE);
            signOutButton.setVisibility(View.GONE);
        }
    }


    private void showAddSharedAccountDialog(final String id) {
        // Confirming calls tryAddSharedAccount with the chosen id and the shared connection
        // callback; no listener is passed for the negative button.
        DialogInterface.OnClickListener cbIssueDialogOK = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                tryAddSharedAccount(id, true, mNaverLoginConnectionCallBack);
            }
        };

        showConfirmDlgNoTitle2Btn(mContext, R.string.nloginglobal_simple_change_id_str_desc, cbIssueDialogOK, null);
    }


    /**
     * Built from this activity and handed to nonBlockingLogout by onClickForLogout.
     */
    private LogoutEventCallBack logoutCallback = new SignInInfoLogoutCallback(this);


    private void refresh(boolean myInfoListRefresh) {
        // Buttons and lists are redrawn before the login check, so they match the current state
        // even when the screen then finishes.
        updateButtons();
        simpleIdListView.onResume(NLoginManager.getEffectiveId());
        myInfoListView.onResume(null, myInfoListRefresh);
        addIdButtonView.onResume();
        descriptionView.onResume();

        // 로그인 상태가 아니면 로그인창 호출.
        if (NLoginManager.isLoggedIn() == false) {
            // Request code 100 marks this launch. Clearing the flag means the login screen opens
            // at most once, and a later refresh that is still logged out finishes the activity
            // instead.
            if (runLoginActivity) {
                NLoginManager.startLoginActivityForResult(this, 100,
                                                          true);
                runLoginActivity = false;
            }
            else {
                finish();
            }
        }
    }


    @Override
    protected void onLoginEventDefaultHandlerForSignInActivity(boolean landscape, LoginType loginType, String requestEnc,
                                                               LoginResult result) {
        super.onLoginEventDefaultHandlerForSignInActivity(landscape, loginType, requestEnc, result);

        // Refreshes even when the login failed, and it is the only caller that asks the my-info
        // list for a full refresh.
        refresh(true);

        if ((result == null) || (result.isLoginSuccess() == false)) {
            return;
        }

        // A deferred success action runs only after a successful login and only when it reports
        // itself ready; the view then scrolls back to the top.
        if ((DeferredActions.loginSuccessAction != null) && (DeferredActions.loginSuccessAction.getReadyStatus())) {
            DeferredActions.loginSuccessAction.run(mContext);
        }

        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    protected void initData() {
        mPassActivityResultCode = false;
        if (NLoginManager.isLoggedIn() == false) {
            runLoginActivity = getIntent().getBooleanExtra(SignInInfoIntentData.RUN_LOGIN_ACTIVITY, false);
        }
    }


    protected void initView() {
        scrollView = (ScrollView)findViewById(R.id.nloginresource_signininfo_scrollview);
        signOutButton = (Button)findViewById(R.id.nloginglobal_signin_info_btn_signout);
        otnButton = (Button)findViewById(R.id.nloginglobal_signin_info_btn_otn);

        signOutButton.setOnClickListener(this);
        otnButton.setOnClickListener(this);

        myInfoListView = (NLoginTabletSimpleIdListView)findViewById(R.id.nloginresource_simpleid_listview_for_myinfo);
        // The account list runs in its my-info mode; its only click handler refreshes this screen
        // without a full my-info reload.
        myInfoListView.setConfigForMyInfo(null);
        myInfoListView.setListViewClickHandler(null, new NLoginTabletListViewClickHandler() {

            @Override
            public void run(String id) {
                refresh(false);
            }
        });

        simpleIdListView = (NLoginTabletSimpleIdListView)findViewById(R.id.nloginresource_simpleid_listview);
        // The simple id list gets the bottom description text and the current effective id.
        // Tapping an id asks for confirmation through onClickForLogin, and its second handler
        // refreshes this screen.
        simpleIdListView.setConfig(getResources().getString(R.string.nloginresource_signin_simple_desc_bottom),
                                   NLoginManager.getEffectiveId(),
                                   true, true
                                  );
        simpleIdListView.setListViewClickHandler(new NLoginTabletListViewClickHandler() {

            @Override
            public void run(String id) {
                onClickForLogin(id);
            }
        }, new NLoginTabletListViewClickHandler() {

            @Override
            public void run(String id) {
                refresh(false);
            }
        });

        addIdButtonView = (NLoginTabletSimpleIdAddButtonView)findViewById(R.id.nloginresource_simpleid_add_btn);
        addIdButtonView.setOnAddBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // AddIdPolicy decides whether another id may be saved; if not, a popup is shown
                // instead of the sign-in screen.
                if (AddIdPolicy.canAddId(mContext)) {
                    onClickForOtherIdLogin();
                }
                else {
                    showCannotAddSimpleIdPopup(false);
                }
            }
        });

        copyrightView = (NLoginGlobalCopyrightView)findViewById(R.id.nloginresource_footer_copyright_view);
        copyrightView.showAccountInfo(true);

        descriptionView = (NLoginTabletSimpleIdDescriptionView)findViewById(R.id.nloginresource_simpleid_description_view);
    }


    @Override
    public void onClick(View v) {
        if (signOutButton == v) {
            onClickForLogout(mContext);
        }
        else if (otnButton == v) {
            NLoginGlobalUIManager.startOtnViewActivity(this);
        }
    }


    protected void onClickForLogin(String loginId) {
        showAddSharedAccountDialog(loginId);
    }


    protected void onClickForLogout(Context context) {
        NLoginManager.nonBlockingLogout(context, true, logoutCallback);
    }


    protected void onClickForOtherIdLogin() {
        NLoginGlobalUIManager.startNormalSignInActivity(mContext, true,
                                                        null, null, null, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.nloginresource_activity_signin_info);

        // Both run after setContentView because initView looks up views in that layout; the intent
        // flag is read before any views are bound.
        initData();
        initView();

        // A deferred start action runs once the screen is built, and only when it reports itself
        // ready.
        if ((DeferredActions.signInInfoStartAction != null) && (DeferredActions.signInInfoStartAction.getReadyStatus())) {
            DeferredActions.signInInfoStartAction.run(mContext);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen redraws buttons and lists and rechecks the login state, which
        // may open the login screen or finish.
        refresh(false);
    }

}
