/*
 * A slide-menu panel that shows the user's cash balance, mileage balance and coupon count, with
 * three tappable entries: two open a mini browser page (cash or mileage) and one opens the coupon
 * bridge activity. setMediator must be called first, because it stores the host activity and calls
 * initColleague to look up the labels and wire the clicks, and everything else uses them. When the
 * user is logged in, onViewCreate and onRefresh request the balance profile through
 * getBalanceApiCallback, which fills the two amount labels, and ask CouponBO to set the coupon
 * badge count. When logged out, all three labels show "-". A tap made while logged out registers a
 * matching one-shot login listener and starts login; after a successful login that listener
 * repeats the tapped action and then unregisters itself.
 */
package com.nhn.android.nstore.main.view.mypage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.common.api.ApiCallback;
import com.nhn.android.appstore.common.api.result.ApiFailure;
import com.nhn.android.appstore.common.api.result.ApiSuccess;
import com.nhn.android.appstore.coupon.CouponBO;
import com.nhn.android.appstore.coupon.MyCouponBridgeActivity;
import com.nhn.android.inappwebview.webbrowser.MiniBrowser;
import com.nhn.android.login.AppstoreLoginEventListener;
import com.nhn.android.login.LoginEventCode;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.LoginResultCode;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.dao.MyBalanceApiBO;
import com.nhn.android.nstore.flick.lib.MenuDrawer;
import com.nhn.android.nstore.main.NStoreActivity;
import com.nhn.android.nstore.stats.NClicks;

import java.text.NumberFormat;

import org.json.JSONObject;

public class SlidePersonalView extends RelativeLayout implements ISlideView, View.OnClickListener, MenuDrawer.OnMenuLayerEventListener {

    private NStoreActivity mActivity = null;
    private RelativeLayout mRootView = null;
    private LinearLayout mCashLayout = null;
    private LinearLayout mMileageLayout = null;
    private LinearLayout mCupponLayout = null;

    private TextView mCashAmount = null;
    private TextView mMileageAmount = null;
    private TextView mCupponCount = null;

    public SlidePersonalView(Context context) {
        super(context);
    }

    public SlidePersonalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Listener for a login started from openMileageBrowser. On a successful EVENT_LOGIN it opens
     * the mileage page and removes itself, so a later login does not reopen the page. A failed
     * login leaves it registered, and all other events are ignored.
     */
    public AppstoreLoginEventListener mileageLoginEventLisner = new AppstoreLoginEventListener() {

        @Override
        public boolean onShowLoginActivity() {
            return false;
        }

        @Override
        public void onLoginEvent(LoginEventCode eventCode, LoginResultCode resultCode) {
            switch (eventCode) {
                case EVENT_LOGIN:
                    if (resultCode == LoginResultCode.SUCCESS) {
                        openMileageBrowser();
                        LoginManager.getInstance().removeLoginEventListener(mileageLoginEventLisner);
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

    /**
     * Listener for a login started from openCashBrowser. After a successful login it opens the
     * cash page and removes itself. The same instance is returned by getCashLoginEventLisner.
     */
    public AppstoreLoginEventListener cashLoginEventLisner = new AppstoreLoginEventListener() {

        @Override
        public boolean onShowLoginActivity() {
            return false;
        }

        @Override
        public void onLoginEvent(LoginEventCode eventCode, LoginResultCode resultCode) {
            switch (eventCode) {
                case EVENT_LOGIN:
                    if (resultCode == LoginResultCode.SUCCESS) {
                        openCashBrowser();
                        LoginManager.getInstance().removeLoginEventListener(cashLoginEventLisner);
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

    /**
     * Listener for a login started from startMyCouponActivity. After a successful login it starts
     * the coupon activity and unregisters itself.
     */
    public AppstoreLoginEventListener cupponLoginEventLisner = new AppstoreLoginEventListener() {

        @Override
        public boolean onShowLoginActivity() {
            return false;
        }

        @Override
        public void onLoginEvent(LoginEventCode eventCode, LoginResultCode resultCode) {
            switch (eventCode) {
                case EVENT_LOGIN:
                    if (resultCode == LoginResultCode.SUCCESS) {
                        startMyCouponActivity();
                        LoginManager.getInstance().removeLoginEventListener(cupponLoginEventLisner);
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

    /**
     * Callback for requestMyBalanceProfile that shows each balance independently. A null result or
     * a null body leaves both labels unchanged. A parse error (bad JSON or a missing key) blanks
     * both labels to "", which differs from the "-" shown by onFailed.
     */
    private ApiCallback getBalanceApiCallback = new ApiCallback() {

        @Override
        public void onSucceed(final ApiSuccess result) {
            int cashStatus, mileageStatus = 0;
            try {
                if (result != null && result.getResult() != null) {
                    JSONObject profileJson = new JSONObject(result.getResult());
                    int mileage_balance = 0;
                    int cash_balance = 0;
                    // mileage succeeds with 1000, cash with 1
                    mileageStatus = profileJson.getInt("mileageResultCode");
                    if (mileageStatus == 1000) {
                        mileage_balance = profileJson.getInt("mileageBalance");
                    }
                    cashStatus = profileJson.getInt("cashResultCode");
                    if (cashStatus == 1) {
                        cash_balance = profileJson.getInt("cashBalance");
                    }

                    // A non-success code becomes -1, so the display step below shows "-" instead
                    // of the default 0.
                    if (mileageStatus != 1000) {
                        mileage_balance = -1;
                    }
                    if (cashStatus != 1) {
                        cash_balance = -1;
                    }
                    if (cash_balance >= 0) {
                        // Values above 999,999 are capped in the text: 1234567 shows "999,999+",
                        // while 12345 shows "12,345" under a locale that groups with commas.
                        if (cash_balance <= 999999) {
                            NumberFormat nf = NumberFormat.getInstance();
                            String price = nf.format(cash_balance);
                            mCashAmount.setText(price);
                        } else {
                            mCashAmount.setText("999,999+");
                        }
                    } else {
                        mCashAmount.setText("-");
                    }

                    // Same display rule as cash: "-" for unavailable, the grouped number up to
                    // 999,999, and the capped text above that.
                    if (mileage_balance >= 0) {
                        if (mileage_balance <= 999999) {
                            NumberFormat nf = NumberFormat.getInstance();
                            String price = nf.format(mileage_balance);
                            mMileageAmount.setText(price);
                        } else {
                            mMileageAmount.setText("999,999+");
                        }
                    } else {
                        mMileageAmount.setText("-");
                    }
                }

            } catch (Exception e) {
                mCashAmount.setText("");
                mMileageAmount.setText("");
            }
        }

        @Override
        public void onFailed(final ApiFailure result) {
            mCashAmount.setText("-");
            mMileageAmount.setText("-");
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_cash_button:
                NClicks.send("mys.cash");
                openCashBrowser();
                break;
            case R.id.personal_mileage_button:
                NClicks.send("mys.mileage");
                openMileageBrowser();
                break;
            case R.id.personal_cuppon_button:
                NClicks.send("mys.coupon");
                startMyCouponActivity();
                break;
        }
    }

    /**
     * When logged in, the cash page opens with request code 0 and is allowed to open an external
     * browser. Otherwise cashLoginEventLisner is registered before login starts, so the success
     * event reaches it and reopens this page.
     */
    public void openCashBrowser() {
        if (LoginManager.getInstance().isLoggedIn()) {
            openMiniBrowser(mActivity, "https://bill.naver.com/pay/wallet/mobile/myInfo.nhn#charge", 0, true);
        } else {
            LoginManager.getInstance().addLoginEventListener(cashLoginEventLisner);
            LoginManager.getInstance().login(mActivity, 6000);
        }
    }

    public void openMileageBrowser() {
        if (LoginManager.getInstance().isLoggedIn()) {
            // The host is read from app config key "nstore-host", falling back to the given
            // default when unset, and the fixed path is appended.
            openMiniBrowser(mActivity, AppstoreAppConfig.getInstance().getValue("nstore-host", "http://m.nstore.naver.com")
                    + "/my/inapp/info/myInfo.nhn", 0, true);
        } else { // 로그인만료시 다시 로그인 시도
            LoginManager.getInstance().addLoginEventListener(mileageLoginEventLisner);
            LoginManager.getInstance().login(mActivity, 6000);
        }
    }

    /**
     * Starts MiniBrowser in toolbar mode with the URL as the intent data. canOpenBrowser carries
     * bExtendBrowser, and the activity receives activityCode in its result callback.
     */
    public void openMiniBrowser(Activity activity, String url, int activityCode, boolean bExtendBrowser) {
        Intent intent = new Intent(activity, MiniBrowser.class);
        intent.putExtra("type", MiniBrowser.TYPE_MINI_TOOLBAR);
        intent.setData(Uri.parse(url));
        intent.putExtra("canOpenBrowser", bExtendBrowser);
        activity.startActivityForResult(intent, activityCode);
    }


    /**
     * When logged in, this opens the coupon bridge activity without a result. Otherwise it
     * registers cupponLoginEventLisner and starts login, the same way the cash and mileage actions
     * do.
     */
    public void startMyCouponActivity() {
        if (LoginManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(mActivity, MyCouponBridgeActivity.class);
            mActivity.startActivity(intent);
        } else { // 로그인만료시 다시 로그인 시도
            LoginManager.getInstance().addLoginEventListener(cupponLoginEventLisner);
            LoginManager.getInstance().login(mActivity, 6000);
        }
    }

    @Override
    public void initColleague() {
        mRootView = (RelativeLayout) findViewById(R.id.personal_root_layout);
        mCashLayout = (LinearLayout) mRootView.findViewById(R.id.personal_cash_button);
        mMileageLayout = (LinearLayout) mRootView.findViewById(R.id.personal_mileage_button);
        mCupponLayout = (LinearLayout) mRootView.findViewById(R.id.personal_cuppon_button);
        mCashAmount = (TextView) mRootView.findViewById(R.id.personal_cash_amount);
        mMileageAmount = (TextView) mRootView.findViewById(R.id.personal_mileage_amount);
        mCupponCount = (TextView) mRootView.findViewById(R.id.personal_cuppon_count);

        mMileageLayout.setOnClickListener(this);  // 마일리지 버튼
        mCashLayout.setOnClickListener(this);  // 현금 버튼
        mCupponLayout.setOnClickListener(this); // 쿠폰 버튼
    }

    /**
     * Returns the coupon label found by initColleague. It is null until setMediator has run.
     */
    public TextView getCupponCount() {
        return mCupponCount;
    }

    @Override
    public void clearColleague() {
    }

    @Override
    public void setMediator(NStoreActivity activity) {
        mActivity = activity;
        initColleague();
    }

    @Override
    public void onViewCreate() {
        if (LoginManager.getInstance().isLoggedIn()) {
            // 현금, 마일리지
            MyBalanceApiBO.getInstance().requestMyBalanceProfile(mActivity, LoginManager.getInstance().getNaverId(), getBalanceApiCallback);
            CouponBO.getInstance().setCouponBadgeCount(mActivity);
        } else {
            setCouponCount(-1);
            mMileageAmount.setText("-");
            mCashAmount.setText("-");
        }
    }

    @Override
    public void onRefresh() {
        if (LoginManager.getInstance().isLoggedIn()) {
            // 현금, 마일리지
            MyBalanceApiBO.getInstance().requestMyBalanceProfile(mActivity, LoginManager.getInstance().getNaverId(), getBalanceApiCallback);
            CouponBO.getInstance().setCouponBadgeCount(mActivity);
        } else {
            setCouponCount(-1);
            mMileageAmount.setText("-");
            mCashAmount.setText("-");
        }
    }

    /**
     * Any negative count shows "-" (the logged-out path passes -1). A count of 0 shows "0".
     */
    public void setCouponCount(int count) {
        if (mCupponCount != null && count >= 0) {
            mCupponCount.setText("" + count);
        } else {
            mCupponCount.setText("-");
        }
    }

    /**
     * These getters return the same listener instances the view registers, so callers can add or
     * remove exactly those objects.
     */
    public AppstoreLoginEventListener getCashLoginEventLisner() {
        return cashLoginEventLisner;
    }

    public AppstoreLoginEventListener getMileageLoginEventLisner() {
        return mileageLoginEventLisner;
    }

    public AppstoreLoginEventListener getCupponLoginEventLisner() {
        return cupponLoginEventLisner;
    }

}
