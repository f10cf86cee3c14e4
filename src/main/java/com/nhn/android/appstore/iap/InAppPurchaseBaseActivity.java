/*
 * Runs an in-app purchase screen. It fills the product, price, coupon, mileage and seller views,
 * then takes the user through login, an authority check and a payment reservation. The reservation
 * result decides whether a billing page opens, a receipt is verified, prices are reloaded or an
 * error is reported. Subclasses supply the network and result-reporting steps through the abstract
 * methods, which this class calls from its click handlers, lifecycle methods and callbacks. The
 * price, strike-through and mileage text stay consistent through the shared fields coupon,
 * isCouponSelected, sellPrice and mMileagePercentage. Actions that need a login wait in
 * mAfterLoginAction until a login listener, added when needed, sees a successful login.
 */
package com.nhn.android.appstore.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.appstore.CustomTextView;
import com.nhn.android.appstore.R;
import com.nhn.android.appstore.common.util.AppStoreDateUtil;
import com.nhn.android.appstore.common.util.ScreenOrientationLocker;
import com.nhn.android.appstore.coupon.MyCouponBridgeActivity;
import com.nhn.android.appstore.iap.channeling.ChannelingIAP;
import com.nhn.android.appstore.iap.error.NIAPAppErrorType;
import com.nhn.android.appstore.iap.error.NIAPAppException;
import com.nhn.android.appstore.iap.util.IAPCallingAppUtil;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.AppstoreLoginEventListener;
import com.nhn.android.login.LoginActionCode;
import com.nhn.android.login.LoginEventCode;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.LoginResultCode;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.callback.LogoutEventCallBack;
import com.nhn.android.network.HttpFileDownload;
import com.nhn.android.nstore.appcore.RequestAuthorizer;
import com.nhn.android.nstore.common.MileageConst;
import com.nhn.android.nstore.common.ui.NStoreBaseActivity;
import com.nhn.android.nstore.main.AppstoreCommonTitleBar;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.search.ui.UICommonProfile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement every abstract method below; onCreate assumes the appstore_iap_detail
 * layout holds each view ID it looks up, with the view type it casts to.
 */
public abstract class InAppPurchaseBaseActivity extends NStoreBaseActivity {

    /**
     * Callback passed to getProductDetails; it receives the raw product-detail text, which
     * showDetailInfo and showCouponInfo parse as JSON with top-level "product" and "seller"
     * objects.
     */
    interface ApiCallback {
        void onResult(String resultText);
    }

    /**
     * Callback passed to reservePayment; resultCode is looked up with
     * InAppPurchasePaymentResultType.find, and resultText is parsed as JSON by
     * verifyReservedResultAndDoPayment.
     */
    interface ApiCallbackWithCode {
        void onResult(int resultCode, String resultText);
    }

    /**
     * Title and address of the contract-withdrawal rules page, exposed to subclasses.
     */
    protected static final String CONTRACT_INFO_TITLE = "청약철회 규정안내";
    protected static final String CONTRACT_INFO_URL = "http://m.nstore.naver.com/inapp/contractInformation.nhn";

    /**
     * Result code for request 4001 that onActivityResult only logs; no cancel or error response is
     * sent for it.
     */
    private static final int DEVELOPER_APP_NOT_EXIST = 99;

    protected static final String NIAP_LOG_TAG = "NIAP";

    // 구매 정보
    private static final String RESERVED = "RESERVED";
    /**
     * Values of the "paymentResult" field. RESERVED means a billing page must still be opened with
     * "paymentURL"; PURCHASED means payment already went through and only receipt verification
     * remains.
     */
    private static final String PURCHASED = "PURCHASED";

    /**
     * Option menu item IDs. Both items are always added, and onPrepareOptionsMenu makes exactly
     * one visible, depending on the login state.
     */
    private static final int MENU_LOGOUT = 1;
    private static final int MENU_LOGIN = 2;

    /**
     * Display modes for addSellerInfo: plain text, an underlined link opened with ACTION_VIEW, or
     * an underlined address opened through a mailto: ACTION_SENDTO intent.
     */
    private static final int SELLER_INFO_TEXT = 1;
    private static final int SELLER_INFO_URL = 2;
    private static final int SELLER_INFO_EMAIL = 3;
    /**
     * The only value besides -1 that mAfterLoginAction takes; while it is set, a successful login
     * triggers refreshOrderDetails.
     */
    private static final int AFTER_LOGIN_PURCHASE = 1;

    /**
     * Assigned by subclasses; onActivityResult calls restartAuthority on it for request codes
     * 3000, 3001, 3003 and 3006, and skips the call while it is null.
     */
    protected RequestAuthorizer mRequestAuthorizer;
    /**
     * Ratio of mileage to sell price, set in setPriceInfo. For example, 50 mileage on a 1,000
     * price gives 0.05. initPriceInfo and changePriceInfo reuse it to recompute the mileage line
     * when a coupon changes.
     */
    private float mMileagePercentage;
    boolean fromChannelingApp;
    /**
     * Non-null only when ChannelingIAP.extractFrom finds channeling data in the launching intent;
     * isChannelingIAP tests this.
     */
    private ChannelingIAP channelingIAP;
    /**
     * Guards against repeated purchase taps. It is set just before requestAuthority and cleared
     * when the window regains focus, or when the authority handler gets code 7 or 11.
     */
    private boolean mClicked = false;
    /**
     * Holds the last bitmap decoded by WebImageLoader, which writes it here before setting it on
     * the thumbnail view.
     */
    Bitmap mThumbicon = null;

    LinearLayout layout = null;
    FrameLayout webviewContainer = null;

    /**
     * When needCheckingValidPrice is true, this bundle must hold an int "paymentPrice" before
     * showDetailInfo runs, because that value is compared with the server's "sellPrice".
     */
    Bundle mProductBundle = null;
    Bundle mProductDetailBundle = null;
    /**
     * Built in showDetailInfo from the product and sell prices, plus the seller's "miniStore" URL
     * and the developer name.
     */
    ItemInfo mItemInfo = null;

    View iapLayout = null;

    LinearLayout mPurchaseLayout = null;
    LinearLayout mRealPurchaseLayout = null;
    LinearLayout mTestPurchaseLayout = null;
    LinearLayout mDeveloperInfoLayout = null;
    LinearLayout mContractCancelLayout = null;
    LinearLayout mPriceLayout = null;
    LinearLayout mDiscountLayout = null;
    LinearLayout mMileageLayout = null;
    LinearLayout mMileageDescLayout = null;

    ImageView mProductThumbnail = null;
    ImageView mTelesalesAgencyImage = null;

    TextView mOriginalPrice = null;
    TextView mDiscountRate = null;
    TextView mMileageAccount = null;
    TextView mContractInfoText = null;
    TextView mContractCancelText = null;
    TextView mContractInqueryText = null;
    TextView mProductName = null;
    TextView mAppName = null;
    TextView mDeveloperName = null;
    TextView mRealPaymentPrice = null;
    TextView mTestPaymentPrice = null;
    TextView mDiscountPrice = null;
    TextView mUserId = null;
    TextView mTelesalesAgencyInfo = null;
    TextView mMileageDescText = null;

    /**
     * After setCouponList, child 0 of this container is the "no coupon" row and each later child
     * is one coupon row. The selection loops start at index 1 because of this order.
     */
    LinearLayout couponListView = null;
    private LinearLayout couponArea = null;

    private TextView mRealDiscountedPrice = null;
    private TextView mTestDiscountedPrice = null;

    /**
     * The "no coupon" button of the current list; it stays null until a coupon list has been
     * built.
     */
    private ImageView initCouponButton = null;

    LayoutInflater inflater = null;

    /**
     * Action to run after the next successful login; -1 means none.
     */
    private int mAfterLoginAction = -1;
    private AlertDialog updateDialog;
    /**
     * The coupon selected now, or null once the "no coupon" choice has reset it. changePriceInfo
     * and setButtonSelected read it and need it to be non-null.
     */
    InAppPurchaseCoupon coupon = null;
    /**
     * True while the price views show a coupon-discounted price. initPriceInfo undoes the coupon
     * styling only when this is set, so the strike-through flag is removed once per application.
     */
    boolean isCouponSelected = false;
    /**
     * When true, showDetailInfo compares the price passed in by the calling app with the server's
     * sell price and asks the user to confirm if they differ.
     */
    boolean needCheckingValidPrice = true;
    private AlertDialog differentPriceDialog;
    /**
     * Set at the start of onDestroy; the alert helpers check it so they don't build a dialog for a
     * destroyed activity.
     */
    boolean isDestroyed = false;

    /**
     * Sell price from the latest setPriceInfo call, kept so the mileage can be recomputed from it
     * when a coupon is removed.
     */
    int sellPrice = 0;

    /**
     * Shared click handler for the purchase buttons, the agency arrow, the contract link and the
     * coupon rows, told apart by view ID.
     */
    View.OnClickListener onIapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int ViewID = v.getId();
            switch (ViewID) {

            case R.id.iap_contract_cancel_text:
                openContractInfoUrl();
                break;

            case R.id.layout_iap_purchase_real:
                // Both purchase buttons pass their own label to NClicks.send and then run the same
                // purchaseProcess.
                NClicks.send("iap.normal");
                purchaseProcess();
                break;
            case R.id.layout_iap_purchase_test:
                NClicks.send("iap.test");
                purchaseProcess();
                break;

            // 전화주문대행사 화살표 표시
            case R.id.iap_telesales_agency_image:
                // The arrow's tag stores the fold state as the String "fold" or "unfold", so a
                // String tag must be set before the first tap. Each tap flips the tag, swaps the
                // arrow image and shows or hides the agency text.
                if (((String) mTelesalesAgencyImage.getTag()).equals("fold")) {
                    mTelesalesAgencyImage.setImageResource(R.drawable.ns_ic_arrow_04);
                    mTelesalesAgencyImage.setTag("unfold");
                    mTelesalesAgencyInfo.setVisibility(View.VISIBLE);
                } else {
                    mTelesalesAgencyImage.setImageResource(R.drawable.ns_ic_arrow_03);
                    mTelesalesAgencyImage.setTag("fold");
                    mTelesalesAgencyInfo.setVisibility(View.GONE);
                }
                break;

            case R.id.couponSelectButton:
                // setCouponList stores each row's InAppPurchaseCoupon in its button tag. That
                // coupon becomes the selection before setButtonSelected compares coupon numbers
                // against it and changePriceInfo reads its discounted price.
                coupon = (InAppPurchaseCoupon) v.getTag();
                setDefaultButtonSelected(false);
                setButtonSelected();
                changePriceInfo();
                v.setSelected(true);
                break;

            case R.id.couponNoButton:
                // Choosing "no coupon" clears every coupon button and resets the prices; when a
                // coupon had been applied, this also sets coupon back to null.
                v.setSelected(true);
                setAllButtonNoSelected();
                initPriceInfo();
                break;

            default:
                break;
            }

        }
    };

    /**
     * Login listener that is added only when a login is requested. On a successful login it
     * removes itself and, if a purchase was pending, clears the flag and calls
     * refreshOrderDetails; logout events are only logged.
     */
    private AppstoreLoginEventListener mBGLoginEventListener = new AppstoreLoginEventListener() {

        @Override
        public boolean onShowLoginActivity() {
            return false;
        }

        @Override
        public void onLoginCookieClear() {

        }

        @Override
        public void onLoginEvent(LoginEventCode evnetCode, LoginResultCode resultCode) {
            switch (evnetCode) {
            case EVENT_LOGIN:
                if (resultCode == LoginResultCode.SUCCESS) {
                    LoginManager.getInstance().removeLoginEventListener(mBGLoginEventListener);
                    if (mAfterLoginAction == AFTER_LOGIN_PURCHASE) {
                        mAfterLoginAction = -1;
                        refreshOrderDetails();
                    }
                }
                break;

            case EVENT_LOGOUT:
                NLogger.i(NIAP_LOG_TAG, "로그아웃");
                break;
            default:
                break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appstore_iap_detail);
        
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // The title bar is a fragment declared in the layout; it is found by ID and given the
        // purchase screen title.
        AppstoreCommonTitleBar commonTitleFragment = (AppstoreCommonTitleBar) manager.findFragmentById(R.id.titleBarPanel);
        commonTitleFragment.setTitleBar("유료 상품 구매");

        transaction.commit();

        iapLayout = findViewById(R.id.layout_iap);

        mPurchaseLayout = (LinearLayout) findViewById(R.id.layout_iap_purchase);
        mRealPurchaseLayout = (LinearLayout) findViewById(R.id.layout_iap_purchase_real);
        mTestPurchaseLayout = (LinearLayout) findViewById(R.id.layout_iap_purchase_test);
        mDeveloperInfoLayout = (LinearLayout) findViewById(R.id.layout_iap_developer_info);
        mContractCancelLayout = (LinearLayout) findViewById(R.id.layout_iap_contract_cancel);
        mProductThumbnail = (ImageView) findViewById(R.id.iap_thumbnail);
        mProductName = (TextView) findViewById(R.id.iap_product_name);
        mAppName = (TextView) findViewById(R.id.iap_app_name);
        mDeveloperName = (TextView) findViewById(R.id.iap_developer_name);
        mMileageAccount = (TextView) findViewById(R.id.iap_mileage_account);
        mRealPaymentPrice = (TextView) findViewById(R.id.iap_purchase_real_price);
        mRealDiscountedPrice = (TextView) findViewById(R.id.iap_purchase_real_coupon_discounted_price);
        mTestPaymentPrice = (TextView) findViewById(R.id.iap_purchase_test_price);
        mTestDiscountedPrice = (TextView) findViewById(R.id.iap_purchase_test_coupon_discounted_price);
        mDiscountPrice = (TextView) findViewById(R.id.iap_discount_price);
        mUserId = (TextView) findViewById(R.id.iap_user_id);

        mContractInfoText = (TextView) findViewById(R.id.iap_contract_information_text);
        mContractCancelText = (TextView) findViewById(R.id.iap_contract_cancel_text);
        mContractInqueryText = (TextView) findViewById(R.id.iap_contract_inquiry_text);

        mTelesalesAgencyImage = (ImageView) findViewById(R.id.iap_telesales_agency_image);
        mTelesalesAgencyInfo = (TextView) findViewById(R.id.iap_telesales_ageny_info);

        mMileageDescText = (TextView) findViewById(R.id.iap_mileage_desc_text);

        couponListView = (LinearLayout) findViewById(R.id.couponList);
        couponArea = (LinearLayout) findViewById(R.id.couponArea);

        mPriceLayout = (LinearLayout) findViewById(R.id.layout_iap_price_info);
        mDiscountLayout = (LinearLayout) findViewById(R.id.layout_iap_discount_info);
        mMileageLayout = (LinearLayout) findViewById(R.id.layout_iap_mileage_info);
        mMileageDescLayout = (LinearLayout) findViewById(R.id.layout_iap_mileage_desc);

        mOriginalPrice = (TextView) findViewById(R.id.iap_original_price);
        mDiscountRate = (TextView) findViewById(R.id.iap_price_discount_rate);

        // Only the two purchase buttons and the agency arrow get the click handler here. The
        // coupon buttons and the contract link are wired later, when their content is filled in.
        mRealPurchaseLayout.setOnClickListener(onIapClickListener);
        mTestPurchaseLayout.setOnClickListener(onIapClickListener);
        mTelesalesAgencyImage.setOnClickListener(onIapClickListener);

        inflater = getLayoutInflater();

        // Runs after every view field is bound, because subclasses fill these views. channelingIAP
        // is assigned only after this call, so it is still null while the call runs.
        initializeAndShowProductDetails();

        channelingIAP = ChannelingIAP.extractFrom(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the ID line on every resume, since the login state may have changed while the
        // activity was in the background.
        setUserIdText();

        ScreenOrientationLocker.releaseNaverLogin();
        // If the app that started the purchase is no longer alive, the activity finishes; the rest
        // of onResume still runs in this pass.
        if (!IAPCallingAppUtil.checkCallingAppAlive(this)) {
            NLogger.e(NIAP_LOG_TAG, "InAppPurchaseActivity Error! Developer app is dead. package name : "
                    + getCallingPackage());
            finish();
        }

        // For a channeling purchase, the logged-in ID must match the one the channeling app
        // reports. An empty or failed lookup skips the prompt (a failed lookup has already
        // reported an error). A different ID shows a dialog: OK starts login with request code
        // 6000 and queues refreshOrderDetails, and cancelling the dialog responds with a cancel.
        if (isChannelingIAP()) {
            final String channelingUserId = getChannelingUserId();

            if (!TextUtils.isEmpty(channelingUserId)) {
                if (isNotSameAppstoreLoginUserWith(channelingUserId)) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    String message = String.format("유료 상품 구매를 위해\n" + channelingUserId + " 아이디로\n앱스토어 로그인을 해주세요.");
                    dialog.setMessage(message);
                    dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginManager.getInstance().login(InAppPurchaseBaseActivity.this, 6000);
                            mAfterLoginAction = AFTER_LOGIN_PURCHASE;
                            LoginManager.getInstance().addLoginEventListener(
                                    InAppPurchaseBaseActivity.this.mBGLoginEventListener);
                        }
                    });
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        	respondCancel();
                        }
                    });
                    // Any exception from show is swallowed, so a dialog that can't be shown leaves
                    // the screen unchanged.
                    try {
                        dialog.show();
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            NLogger.d(NIAP_LOG_TAG, "this is not naver channeling IAP");
        }
    }

    /**
     * Returns null after reporting API_EXECUTE or DATA_PARSE through respondError when the lookup
     * throws.
     */
    private String getChannelingUserId() {
        try {
            return channelingIAP.getChannelingUserId(this);
        } catch (NIAPAppException e) {
            NLogger.e(NIAP_LOG_TAG, "getChannelingUserId error", e);
            respondError(NIAPAppErrorType.API_EXECUTE);
        } catch (JSONException e) {
            NLogger.e(NIAP_LOG_TAG, "getChannelingUserId json parsing error", e);
            respondError(NIAPAppErrorType.DATA_PARSE);
        }
        return null;
    }

    /**
     * TextUtils.equals counts two nulls as equal; onResume calls this only with a non-empty ID, so
     * a missing login ID always counts as a mismatch.
     */
    private boolean isNotSameAppstoreLoginUserWith(String channelingUserId) {
        return !TextUtils.equals(channelingUserId, LoginManager.getInstance().getNaverId());
    }

    private boolean isChannelingIAP() {
        return channelingIAP != null;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismisses updateDialog on pause, and only when it exists and is showing.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Regaining focus, for example when a login screen or toast-free dialog closes, clears
        // mClicked so purchase taps work again.
        if (hasFocus) {
            mClicked = false;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        // The flag is set before the rest of the cleanup; removing the login listener stops a
        // later login event from calling refreshOrderDetails on a finished activity.
        isDestroyed = true;
        ScreenOrientationLocker.releaseNaverLogin();
        LoginManager.getInstance().removeLoginEventListener(mBGLoginEventListener);
        super.onDestroy();
    }

    /**
     * Parses product.discount from a product-detail response and rebuilds only the coupon list,
     * leaving the price and seller views alone; a parse failure reports DATA_PARSE.
     */
    protected void showCouponInfo(String productDetail) {

        try {
            JSONObject discount = new JSONObject(productDetail).getJSONObject("product").getJSONObject("discount");

            mappingCouponList(discount);

        } catch (JSONException e) {
            NLogger.e(NIAP_LOG_TAG, "showCouponInfo json parsing error", e);
            respondError(NIAPAppErrorType.DATA_PARSE);
        }
    }

	/**
	 * Old rows are cleared first so a reload does not duplicate them. A missing or empty "coupon"
	 * array hides the coupon area; otherwise the rows and the coupon box link are built.
	 */
	private void mappingCouponList(JSONObject discount) throws JSONException {
		couponListView.removeAllViewsInLayout();

		if (discount.has("coupon")) {
		    JSONArray coupon = discount.getJSONArray("coupon");
		    if (coupon.length() > 0) {
		        couponArea.setVisibility(View.VISIBLE);
		        setCouponList(coupon);
		        setCouponFooter();
		    } else {
		        couponArea.setVisibility(View.GONE);
		    }
		} else {
		    couponArea.setVisibility(View.GONE);
		}
	}

    private void setCouponList(JSONArray couponList) {
        // Adds the default row first and then one row per coupon. The first coupon is preselected:
        // the coupon field is set to it, and changePriceInfo runs on the first pass, so the prices
        // show a discount as soon as coupons load. Inside the loop, the local coupon shadows the
        // field.
        InAppPurchaseCouponList couponArrayList = new InAppPurchaseCouponList(couponList);
        List<InAppPurchaseCoupon> coupons = couponArrayList.getCouponList();
        NLogger.d(NIAP_LOG_TAG, "coupon size = " + coupons.size());

        // 쿠폰 사용안함
        View defaultCouponItem = inflater.inflate(R.layout.appstore_iap_coupon_default, null);
        initCouponButton = (ImageView) defaultCouponItem.findViewById(R.id.couponNoButton);
        initCouponButton.setOnClickListener(onIapClickListener);
        couponListView.addView(defaultCouponItem);

        coupon = coupons.get(0); // 기본 선택

        for (int i = 0; i < coupons.size(); i++) {

            InAppPurchaseCoupon coupon = coupons.get(i);
            View couponItem = inflater.inflate(R.layout.appstore_iap_coupon, null);
            ImageView selectButton = (ImageView) couponItem.findViewById(R.id.couponSelectButton);
            selectButton.setOnClickListener(onIapClickListener);
            selectButton.setTag(coupon);
            
            TextView couponTitleView = (TextView) couponItem.findViewById(R.id.couponTitle);
            // Coupon titles are wrapped at 640 pixels by inserting explicit line breaks.
            String text = breakText(couponTitleView.getPaint(), coupon.getCouponTitle(), 640);
            couponTitleView.setText(text);
            
            TextView couponDescView = (TextView) couponItem.findViewById(R.id.couponDesc);
            String couponDesc = getCouponDesc(coupon);
            couponDescView.setText(couponDesc);

            TextView endDateView = (TextView) couponItem.findViewById(R.id.couponDiscountDesc);
            String endDate = getEndDate(coupon);
            endDateView.setText(endDate);

            View couponExpireView = couponItem.findViewById(R.id.couponExpire);
            String[] expireString = getExpireString(coupon);
            // A null result means no countdown badge: the coupon is permanent, or has 7 or more
            // days left.
            if (expireString == null) {
                couponExpireView.setVisibility(View.GONE);
            } else {
                TextView couponExpireDigitView = (TextView) couponItem.findViewById(R.id.couponExpireDigit);
                couponExpireDigitView.setText(expireString[0]);
                TextView couponExpireStringView = (TextView) couponItem.findViewById(R.id.couponExpireString);
                couponExpireStringView.setText(expireString[1]);
            }

            setCouponPriceInfo(coupon, couponItem);

            if (i == 0) {
                changePriceInfo();
                selectButton.setSelected(true);
            }

            couponListView.addView(couponItem);
        }

    }

    /**
     * 주어진 폭에 들어가는 글자수마다 텍스트를 \n로 쪼개서 붙인다.
     */
    private String breakText(TextPaint textPaint, String strText, int breakWidth) {
    	// Repeatedly asks TextPaint.breakText how many leading characters fit in breakWidth,
    	// appends them with a newline and continues with the rest until no character fits. If 10
    	// characters fit and the title has 25, the lines hold 10, 10 and 5 characters. The final
    	// newline is trimmed, and empty input returns "".
    	int endValue = 0;
    	StringBuilder sb = new StringBuilder();
    	
    	do{
        	endValue = textPaint.breakText(strText, true, breakWidth, null);
        	if(endValue > 0){
        		sb.append(strText.substring(0, endValue)).append("\n");
        		strText = strText.substring(endValue);
        	}
        }while(endValue > 0);
    	
    	if (sb.length() == 0) {
    		return "";
    	}
    	return sb.toString().substring(0, sb.length() - 1);
	}

	/**
	 * Returns {digit, text} for the countdown badge, or null. The remaining time is measured
	 * against now, and the limits 604,800,000 ms (7 days) and 86,400,000 ms (1 day) split it into
	 * three cases.
	 */
	private String[] getExpireString(InAppPurchaseCoupon coupon) {
        String[] expire = new String[2]; // digit, string 순서

        if (coupon.isPermanent()) { // 무제한 이면 만료 숫자를 표시하지 않는다
            expire = null;
            return expire;
        }

        Date now = new Date();
        long remainMillisec = coupon.getUseEndTime() - now.getTime();

        if (remainMillisec >= 604800000l) { // 1000*60*60*24*7 : 7일 이내 쿠폰만 표시
            expire = null;
            return expire;
        } else if ((86400000l <= remainMillisec) && (remainMillisec < 604800000l) ) { // 1000*60*60*24 : 1일 이상
            // From 1 up to 7 days, the day count comes from AppStoreDateUtil.getDaysUntilToday
            // applied to the end time.
            expire[0] = String.valueOf(AppStoreDateUtil.getDaysUntilToday(new Date(coupon.getUseEndTime())));
            expire[1] = "일 남음";
        } else { // 1일 미만
            // Under one day, the badge shows zero-padded hours and minutes: 5,400,000 ms gives 1
            // hour and (5,400,000 − 3,600,000) / 60,000 = 30 minutes, shown as "01:30".
            long remainHour = remainMillisec / 3600000l;
            long remainMinute = (remainMillisec - (remainHour * 3600000l)) / 60000l;
            String hour;
            hour = remainHour < 10 ? ("0" + Long.toString(remainHour)) : Long.toString(remainHour);
            expire[0] = hour + ":" + (remainMinute < 10 ? ("0" + Long.toString(remainMinute)) : Long.toString(remainMinute));
            expire[1] = " 남음";
        }

        return expire;
    }

    /**
     * A free coupon gets only the free background, with no amount or currency written. Other
     * coupons get a background for their discount type (rate or fixed amount), text sizes from
     * CouponPriceTextSize.getSize, and a stroke color for their type.
     */
    private void setCouponPriceInfo(InAppPurchaseCoupon coupon, View couponItem) {
        View couponPriceInfoArea = couponItem.findViewById(R.id.couponPriceInfoArea);
        CustomTextView couponDiscountPrice = (CustomTextView) couponItem.findViewById(R.id.couponDiscountPrice);
        CustomTextView couponDiscountCurrency = (CustomTextView) couponItem.findViewById(R.id.couponDiscountCurrency);

        if (coupon.isFree()) {
            couponPriceInfoArea.setBackgroundResource(R.drawable.bg_coupon_free);
        } else {

            if (coupon.getDiscountType() == InAppPurchaseCoupon.DiscountType.RATE) {
                couponPriceInfoArea.setBackgroundResource(R.drawable.bg_coupon_sale);
            } else {
                couponPriceInfoArea.setBackgroundResource(R.drawable.bg_coupon_won);
            }

            CouponPriceTextSize couponPriceTextSize = CouponPriceTextSize.getSize(coupon);

            couponDiscountPrice.setText(String.valueOf(coupon.getDiscountAmount()));
            couponDiscountPrice.setTextSize(couponPriceTextSize.getPriceSize());
            couponDiscountPrice.setStrokeColor(getCouponDiscountPriceTextStrokeColor(coupon));

            couponDiscountCurrency.setText(coupon.getDiscountType().getCurrency());
            couponDiscountCurrency.setTextSize(couponPriceTextSize.getCurrencySize());
            couponDiscountCurrency.setStrokeColor(getCouponDiscountPriceTextStrokeColor(coupon));
        }

    }

    /**
     * PRICE coupons use the price stroke color; every other discount type uses the rate stroke
     * color.
     */
    private int getCouponDiscountPriceTextStrokeColor(InAppPurchaseCoupon coupon) {
        return coupon.getDiscountType() == InAppPurchaseCoupon.DiscountType.PRICE ? 
                R.color.coupon_price_stroke_color : 
                    R.color.coupon_rate_stroke_color;
    }

    /**
     * A permanent coupon shows the no-expiry text; any other coupon shows its end time as
     * yyyy.MM.dd HH:mm, followed by the "until" suffix.
     */
    private String getEndDate(InAppPurchaseCoupon coupon) {
        String s;

        if (coupon.isPermanent()) {
            s = "유효기간 없음";
        } else {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            s = sf.format(coupon.getUseEndTime()) + "까지";
        }

        return s;
    }

    /**
     * The minimum-amount prefix appears only when the limit is positive, the purchase-type text
     * always appears, and the maximum-discount suffix appears only when positive. A limit of 10000
     * with a maximum of 3000 gives "10,000원 이상 <type> 시, 최대 3,000원 할인".
     */
    private String getCouponDesc(InAppPurchaseCoupon coupon) {
        StringBuilder sb = new StringBuilder();

        if (coupon.getMinLimitAmount() > 0) {
            sb.append(String.format("%,d원", coupon.getMinLimitAmount()));
            sb.append(" 이상 ");
        }
        sb.append(coupon.getPurchaseType().getDesc() + " 시");

        if (coupon.getMaxDiscountAmount() > 0) {
            sb.append(", 최대 ");
            sb.append(String.format("%,d원", coupon.getMaxDiscountAmount()));
            sb.append(" 할인");
        }

        return sb.toString();
    }

    /**
     * Expects at least 10 characters and splits them 3-2-5, so "1234567890" becomes
     * "123-45-67890"; shorter input makes substring throw StringIndexOutOfBoundsException.
     */
    private String formatRegistrationCode(String registrationCode) {
        String firstCode = registrationCode.substring(0, 3);
        String secondCode = registrationCode.substring(3, 5);
        String thirdCode = registrationCode.substring(5, 10);

        return firstCode + "-" + secondCode + "-" + thirdCode;
    }

    /**
     * Equal prices show nothing. On a mismatch, OK only closes the dialog so the purchase screen
     * stays open, while Cancel closes it and responds with a cancel.
     */
    private void checkValidPrice(int priceFromApp, int priceFromApi){
        if (priceFromApp != priceFromApi) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            differentPriceDialog = builder.create();
            differentPriceDialog.setMessage("표시된 상품 가격과 실제 구매 가격이 다릅니다.\n그래도 구매를 진행하시겠습니까?");
            differentPriceDialog.setButton(AlertDialog.BUTTON_POSITIVE, "확인", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            
            differentPriceDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "취소", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    respondCancel();
                }
            });
            
            differentPriceDialog.show();
        }
    }

    /**
     * Logged in with a non-empty ID shows the ID; logged out with an empty ID shows the login
     * prompt. A mixed state (one says logged in, the other not) is checked again after 500 ms, and
     * then one of the two texts is always chosen.
     */
    private void setUserIdText() {
        if (LoginManager.getInstance().isLoggedIn() 
        		&& !TextUtils.isEmpty(LoginManager.getInstance().getNaverId())) {
            setTextUserLoggined();
        } else if (!LoginManager.getInstance().isLoggedIn() 
        		&& TextUtils.isEmpty(LoginManager.getInstance().getNaverId())) {
            setTextUserLogouted();
        } else {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (LoginManager.getInstance().isLoggedIn() && !TextUtils.isEmpty(LoginManager.getInstance().getNaverId())) {
                        setTextUserLoggined();
                    } else {
                        setTextUserLogouted();
                    }
                }
            }, 500);
        }
    }

    private void setTextUserLoggined() {
        // Html.fromHtml renders the ID in green between gray label text.
        String text = "<font color=#6B6B6F>아이디</font> <font color=#22AD5A>" + LoginManager.getInstance().getNaverId()
                + "</font> <font color=#6B6B6F>로 구매를 진행합니다.</font>";
        mUserId.setText(Html.fromHtml(text));
    }

    private void setTextUserLogouted() {
        mUserId.setText("네이버 아이디 로그인 후 구매를 진행합니다.");

    }

    /**
     * Inflates a name/value row for the seller section. A value that is empty or the literal
     * string "null" returns before the row is added, so that field is left out entirely. URL and
     * email values become tappable links.
     */
    private void addSellerInfo(String name, final String value, int SELLER_INFO_TYPE) {

        View mSellerInfo = inflater.inflate(R.layout.appstore_iap_seller_info, null);

        TextView infoName = (TextView) mSellerInfo.findViewById(R.id.iap_info_name);
        infoName.setText(name);

        TextView infoValue = (TextView) mSellerInfo.findViewById(R.id.iap_info_value);

        if (TextUtils.isEmpty(value) || TextUtils.equals(value, "null"))
            return;

        switch (SELLER_INFO_TYPE) {
        case SELLER_INFO_TEXT:
            infoValue.setText(value);
            infoValue.setTextAppearance(this, R.style.Font_12_T4);
            break;

        case SELLER_INFO_URL:
            infoValue.setText(Html.fromHtml("<u>" + value + "</u>"));
            infoValue.setTextAppearance(this, R.style.Font_12_T16);
            infoValue.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Uri uri = Uri.parse(value);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                }
            });

            break;

        case SELLER_INFO_EMAIL:
            infoValue.setText(Html.fromHtml("<u>" + value + "</u>"));
            infoValue.setTextAppearance(this, R.style.Font_12_T16);
            infoValue.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Uri uri = Uri.parse("mailto:" + value);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(intent);
                }
            });

            break;

        default:
            break;
        }

        mDeveloperInfoLayout.addView(mSellerInfo);
    }

    /**
     * Stores sellPrice for later mileage recomputation and writes it to both purchase buttons. The
     * discount line shows "free" when originalPrice is 0 or less, the plain sell price when there
     * is no discount, or the sell price with the struck-through original price and rate.
     */
    public void setPriceInfo(int originalPrice, int discountPrice, int sellPrice, int mileageSaving) {

        this.sellPrice = sellPrice;

        // The rate is a rounded percentage: an original price of 1,000 with a 300 discount gives
        // round(0.3 × 100) = 30, shown as " -30%". Its value is used only when originalPrice is
        // greater than 0.
        int discountRate = Math.round(((float) discountPrice / (float) originalPrice) * 100);

        mRealPaymentPrice.setText(String.format("%,d원", sellPrice));
        mTestPaymentPrice.setText(String.format("%,d원", sellPrice));
        mPriceLayout.setVisibility(View.VISIBLE);
        mDiscountLayout.setVisibility(View.GONE);
        if (originalPrice > 0) {
            if (discountRate > 0) {
                mDiscountLayout.setVisibility(View.VISIBLE);
                mDiscountPrice.setText(String.format("%,d원 ", sellPrice));
                mOriginalPrice.setText(String.format("(%,d원,", originalPrice));
                mOriginalPrice.setPaintFlags(mOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                mDiscountRate.setText(" -" + discountRate + "%");
            } else {
                mDiscountPrice.setText(String.format("%,d원", sellPrice));
            }
        } else { // free;
            mDiscountPrice.setText("무료");
        }

        // 마일리지 부분
        if (mileageSaving > 0) {
            // 마일리지 적립
            mMileageLayout.setVisibility(View.VISIBLE);
            // Mileage is stored as a fraction of the sell price and shown as a whole percent: 50
            // on 1,000 gives 0.05, shown as 5%.
            mMileagePercentage = (float) mileageSaving / sellPrice;
            mMileageAccount.setText(String.format("%,d마일 적립", mileageSaving));

            mMileageDescLayout.setVisibility(View.VISIBLE);
            mMileageDescText.setText(Html.fromHtml("상품가의 " + (int) (mMileagePercentage * 100)
                    + "%가 <FONT color=#05c300>구매 " + MileageConst.MILEAGE_ADD_DAYS + "일 후에 네이버 마일리지</FONT>로 적립되며, "
                    + "마일리지,쿠폰으로 결제한 금액은 " + (int) (mMileagePercentage * 100) + "%적립에서 제외됩니다."));
        } else {
            mMileageLayout.setVisibility(View.GONE);
            mMileageDescLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts at index 1 to skip the default row and deselects every coupon row's button.
     */
    private void setAllButtonNoSelected() {
        for (int i=1; i < couponListView.getChildCount(); i++) {
            ImageView couponSelectButton = (ImageView) couponListView.getChildAt(i).findViewById(R.id.couponSelectButton);
            couponSelectButton.setSelected(false);
        }

    }

    /**
     * Selects only the row whose couponNo matches the selected coupon and deselects the rest,
     * including rows without a tag; this.coupon must be non-null.
     */
    private void setButtonSelected() {
        for (int i=1; i < couponListView.getChildCount(); i++){
            ImageView couponSelectButton = (ImageView) couponListView.getChildAt(i).findViewById(R.id.couponSelectButton);
            InAppPurchaseCoupon coupon = (InAppPurchaseCoupon) couponSelectButton.getTag();
            if (coupon != null) {
                if (coupon.getCouponNo() != this.coupon.getCouponNo()) {
                    couponSelectButton.setSelected(false);
                } else {
                    couponSelectButton.setSelected(true);
                }
            } else {
                couponSelectButton.setSelected(false);
            }

        }
    }

    /**
     * The null check covers the time before any coupon list has been built.
     */
    private void setDefaultButtonSelected(boolean selected) {
        if (initCouponButton != null) {
            initCouponButton.setSelected(selected);
        }
    }

    /**
     * Runs only after a coupon was applied. It removes the strike-through by subtracting the flag,
     * which changePriceInfo set, clears the discounted prices and restores the normal style. It
     * recomputes mileage as sellPrice × ratio (1,000 × 0.05 = 50) and drops the selected coupon.
     */
    private void initPriceInfo() {

        if (isCouponSelected) {
            mRealPaymentPrice.setPaintFlags(mRealPaymentPrice.getPaintFlags() - Paint.STRIKE_THRU_TEXT_FLAG);
            mTestPaymentPrice.setPaintFlags(mTestPaymentPrice.getPaintFlags() - Paint.STRIKE_THRU_TEXT_FLAG);
            mRealDiscountedPrice.setText("");
            mTestDiscountedPrice.setText("");
            mRealPaymentPrice.setTextAppearance(getApplicationContext(), R.style.Font_14_T1);
            mTestPaymentPrice.setTextAppearance(getApplicationContext(), R.style.Font_14_T1);
            if (mMileageLayout.getVisibility() == View.VISIBLE) {
                mMileageAccount.setText(String.format("%,d마일 적립", (int) (sellPrice * mMileagePercentage)));
            }
            coupon = null;
        }
        isCouponSelected = false;
    }

    /**
     * Needs a non-null coupon. It strikes through the undiscounted price in both purchase layouts
     * and shows coupon.getDiscountedPrice beside it. While the mileage line is visible, it
     * replaces the mileage with the coupon's value for the current ratio.
     */
    private void changePriceInfo() {

        isCouponSelected = true;
        mRealPaymentPrice.setPaintFlags(mRealPaymentPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        mRealPaymentPrice.setTextAppearance(getApplicationContext(), R.style.Font_14_T7);
        mTestPaymentPrice.setPaintFlags(mTestPaymentPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        mTestPaymentPrice.setTextAppearance(getApplicationContext(), R.style.Font_14_T7);
        mRealDiscountedPrice.setText(" " + String.format("%,d원 ", coupon.getDiscountedPrice()));
        mTestDiscountedPrice.setText(" " + String.format("%,d원 ", coupon.getDiscountedPrice()));

        if (mMileageAccount.getVisibility() == View.VISIBLE) {
            mMileageAccount.setText(String.format("%,d마일 적립", coupon.getDiscountedMileageAccumulationPrice(mMileagePercentage)));
        }

    }

    /**
     * Does nothing while mClicked is set. If needToLogin reports anything other than LOGGINED, it
     * queues the purchase for after login, locks the orientation and adds the login listener;
     * otherwise it blocks further taps and requests authority.
     */
    private void purchaseProcess() {
        if (!mClicked) {
            LoginActionCode eActionCode = LoginManager.getInstance().needToLogin(this, 6000, null);
            if (eActionCode != LoginActionCode.LOGGINED) {
                mAfterLoginAction = AFTER_LOGIN_PURCHASE;
                ScreenOrientationLocker.lockNaverLogin(this);
                LoginManager.getInstance().addLoginEventListener(mBGLoginEventListener);
            } else {
                mClicked = true;
                requestAuthority();
            }
        }
    }

    /**
     * Dispatches authority outcomes on arg1. Code 0 continues to doPayment, and codes 2, 3, 4 and
     * 9 show toasts (terms not accepted, identity verification required, login required,
     * double-lock check failed). Codes 7 and 11 also clear mClicked: 7 shows the network failure
     * message and 11 the group-ID notice. Any other code is ignored.
     */
    Handler mAuthrityHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.arg1) {
            case 0:
                doPayment();
                break;

            case 2:
                // 약관동의실패
                Toast.makeText(getApplicationContext(), "약관동의를 하지 않았습니다.", Toast.LENGTH_SHORT).show();
                break;

            case 3:
                // 실명인증 실패
                Toast.makeText(getApplicationContext(), "실명인증이 필요합니다.", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                // 로그인 실패
                Toast.makeText(getApplicationContext(), "로그인이 필요합니다.", Toast.LENGTH_SHORT).show();
                break;

            case 7:
                // 메시지를 처리하면서 플래그 변경 해제

                mClicked = false;
                Toast.makeText(getApplicationContext(), R.string.nw_fail_dialog_message, Toast.LENGTH_SHORT).show();
                break;

            case 9:
                // 이중잠금 인증 실패
                Toast.makeText(getApplicationContext(), "이중잠금 인증에 실패하였습니다.", Toast.LENGTH_SHORT).show();
                break;

            case 11:
                // 메시지를 처리하면서 플래그 변경 해제
                mClicked = false;
                showIsGroupId();
                break;
            default:
                break;
            }

            return false;
        }
    });

    private void doPayment() {

        // An unknown result code reports API_EXECUTE and stops. JSON parse failures while checking
        // the result report API_EXECUTE, and NIAPAppException reports DATA_PARSE.
        reservePayment(new ApiCallbackWithCode() {
            @Override
            public void onResult(int resultCode, String resultText) {

                InAppPurchasePaymentResultType resultType = InAppPurchasePaymentResultType.find(resultCode);
                if (resultType == null) {
                    NLogger.e(NIAP_LOG_TAG, "doPayment 구매api의 결과에 맞는 result type을 찾을 수 없습니다. result type : " + resultType);
                    respondError(NIAPAppErrorType.API_EXECUTE);
                    return;
                }

                try {
                    verifyReservedResultAndDoPayment(resultText, resultType);
                } catch (JSONException e) {
                    NLogger.e(NIAP_LOG_TAG, "doPayment api 결과를 파싱중 에러 발생 ", e);
                    respondError(NIAPAppErrorType.API_EXECUTE);

                } catch (NIAPAppException e) {
                    NLogger.e(NIAP_LOG_TAG, "doPayment 결과를 검증하는 도중 오류 발생", e);
                    respondError(NIAPAppErrorType.DATA_PARSE);
                }
            }

        });

    }

    private void verifyReservedResultAndDoPayment(String resultTextAsJson, InAppPurchasePaymentResultType resultType) throws JSONException,
            NIAPAppException {
        // Only an OK result reads "paymentResult": RESERVED opens the billing page at
        // "paymentURL", PURCHASED goes straight to receipt verification, and any other value does
        // nothing.
        if (resultType.isOK()) {

            JSONObject resultData = new JSONObject(resultTextAsJson);
            String paymentResult = resultData.getString("paymentResult");
            if (TextUtils.equals(paymentResult, RESERVED)) {
                String paymentUrl = resultData.getString("paymentURL");
                openBillingBrowser(paymentUrl);
            } else if (TextUtils.equals(paymentResult, PURCHASED)) {
                getReceiptAndVerifyPaymentResultWhenPaymentSuccess();
            }

        } else if (resultType.isDifferentPrice()) {

            // On a price difference, the details are reloaded and redrawn through showDetailInfo,
            // which repeats the price comparison while needCheckingValidPrice is set.
            getProductDetails(new ApiCallback() {
                @Override
                public void onResult(String resultText) {
                    showDetailInfo(resultText);
                }
            });

        } else if (resultType.isNotAvailableCoupon()) {
            // On an unusable coupon, the alert is shown and the coupon list is reloaded so the
            // user can pick another.
            showExpireCouponAlert();
            refreshCouponInfos();
        } else if (resultType.isOwnedLicenses()) {
            // On an already-owned item, the server's "message" is shown; the dialog's OK button
            // reports ITEM_ALREADY_OWNED.
            String message = new JSONObject(resultTextAsJson).getString("message");
            showPaymentErrorAndReturnSdk(resultTextAsJson, message);
        } else {
            NLogger.e(NIAP_LOG_TAG, "doPayment result type이 정의된 값이 아닙니다. result code : " + resultType);
            respondError(NIAPAppErrorType.API_EXECUTE);
        }
    }

    private void refreshCouponInfos() {
        getProductDetails(new ApiCallback() {
            @Override
            public void onResult(String resultText) {
                showCouponInfo(resultText);
            }
        });
    }

    protected void showDetailInfo(String productDetail) {
        try {

            // "seller", "product", "discount", "advantage", "environment" and most product fields
            // are required, and a missing one reports DATA_PARSE. setPriceInfo must run before
            // mappingCouponList, because preselecting the first coupon restyles the price text and
            // needs mMileagePercentage.
            JSONObject resultJson = new JSONObject(productDetail);
            JSONObject seller = resultJson.getJSONObject("seller");
            JSONObject product = resultJson.getJSONObject("product");

            // The loader starts its download in the constructor; the instance is not kept.
            new WebImageLoader(mProductThumbnail, product.getString("appIcon"));
            mProductName.setText(product.getString("productName"));
            mAppName.setText(product.getString("appName"));
            mDeveloperName.setText(product.getString("developerName"));

            JSONObject discount = product.getJSONObject("discount");
            JSONObject advantage = product.getJSONObject("advantage");

            int discountPrice = 0;
            int mileageSaving = 0;

            // Discount "price" and advantage "mileage" are optional and default to 0.
            if (discount.has("price")) {
                discountPrice = discount.getInt("price");
            }

            if (advantage.has("mileage")) {
                mileageSaving = advantage.getInt("mileage");
            }

            setPriceInfo(product.getInt("productPrice"),
                    discountPrice,
                    product.getInt("sellPrice"),
                    mileageSaving);

            if(needCheckingValidPrice){
                checkValidPrice(mProductBundle.getInt("paymentPrice"), product.getInt("sellPrice"));
            }

            mappingCouponList(discount);

            mItemInfo = new ItemInfo(product.getInt("productPrice"), product.getInt("sellPrice"));
            mItemInfo.setDeveloperStoreUrl(seller.getString("miniStore"));
            mItemInfo.setDeveloperName(product.getString("developerName"));

            settingViewByEnvironment(resultJson.getString("environment"));

            // Only "N" shows the no-withdrawal notice and its link to the rules page; any other
            // value leaves that layout unchanged.
            if (product.getString("offerCancelable").equals("N")) {
                mContractCancelLayout.setVisibility(View.VISIBLE);
                mContractInfoText.setText("이 상품은 청약철회가 불가능한 상품입니다.");
                mContractCancelText.setText(Html.fromHtml(String.format("<u>%s</u>", "청약철회 규정 안내")));
                mContractCancelText.setOnClickListener(onIapClickListener);
            }
            
            String productType = product.getString("productType");
            
            // PERMANENCE, PERIOD and MANAGED each get their own inquiry text; any other product
            // type leaves the existing text.
            if (TextUtils.equals(productType, "PERMANENCE")) {
                mContractInqueryText.setText("이 상품은 구매 후 소멸되지 않는 상품으로 "
                        + "상품 및 환불 관련 문의는 아래 판매자에게 연락주세요.");
            } else if (TextUtils.equals(productType, "PERIOD")) {
                mContractInqueryText.setText("이 상품은 일정 기간동안 이용이 가능한 상품으로 "
                        + "상품 및 환불 관련 문의는 아래 판매자에게 연락주세요.");
            } else if (TextUtils.equals(productType, "MANAGED")) {
                mContractInqueryText.setText("이 상품은 관리형 상품으로 "
                        + "상품 및 환불 관련 문의는 아래 판매자에게 연락주세요.");
            }

            // The value "INDIVISUAL" selects the individual-seller rows, and any other type
            // selects the corporate rows. Rows are appended to mDeveloperInfoLayout on each call.
            if (seller.getString("type").equals("INDIVISUAL")) {
                addSellerInfo("개발자", seller.getString("name"), SELLER_INFO_TEXT);
                addSellerInfo("홈페이지", seller.getString("homepage"), SELLER_INFO_URL);
                addSellerInfo("이메일", seller.getString("email"), SELLER_INFO_EMAIL);
                addSellerInfo("주소", seller.getString("address"), SELLER_INFO_TEXT);
                addSellerInfo("전화번호", PhoneNumberUtils.formatNumber(seller.getString("phoneNumber")), SELLER_INFO_TEXT);
                addSellerInfo("생년월일", seller.getString("birthday"), SELLER_INFO_TEXT);

            } else {
                addSellerInfo("법인명", seller.getString("tradeName"), SELLER_INFO_TEXT);
                addSellerInfo("대표자", seller.getString("representativeName"), SELLER_INFO_TEXT);
                addSellerInfo("홈페이지", seller.getString("homepage"), SELLER_INFO_URL);
                addSellerInfo("이메일", seller.getString("email"), SELLER_INFO_EMAIL);
                addSellerInfo("사업자 등록번호",
                        formatRegistrationCode(seller.getString("registrationCode")),
                        SELLER_INFO_TEXT);
                addSellerInfo("통신 판매업 신고번호",
                        seller.getString("onlineMarketingBizDeclarationCode"),
                        SELLER_INFO_TEXT);
                addSellerInfo("주소", seller.getString("address"), SELLER_INFO_TEXT);
                addSellerInfo("전화번호", PhoneNumberUtils.formatNumber(seller.getString("phoneNumber")), SELLER_INFO_TEXT);

            }

        } catch (JSONException e) {
            NLogger.e(NIAP_LOG_TAG, "showDetailInfo data parsing 중 오류 발생", e);
            respondError(NIAPAppErrorType.DATA_PARSE);
        }

    }

    /**
     * The coupon box link opens MyCouponBridgeActivity.
     */
    private void setCouponFooter() {
        TextView couponFooterView = (TextView) findViewById(R.id.couponFooter);
        couponFooterView.setText(Html.fromHtml("<u>쿠폰함</u>"));
        couponFooterView.setTextAppearance(this, R.style.Coupon_Menu_Link);
        couponFooterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(), MyCouponBridgeActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request codes 3000, 3001, 3003 and 3006 restart the authority check, 4001 carries the
        // billing result, and 6000 is the login request.
        switch (requestCode) {
        case 3000:
        case 3001:
        case 3003:
        case 3006:
            if (mRequestAuthorizer != null) {
                mRequestAuthorizer.restartAuthority();
            }

            break;

        case 4001:
            switch (resultCode) {
            case DEVELOPER_APP_NOT_EXIST:
                NLogger.e(NIAP_LOG_TAG, "OMG! developer app was dead..!");
                break;
            case Activity.RESULT_CANCELED:
                // A cancelled billing page shows a toast and reloads coupons, since the coupon
                // state may have changed.
                Toast.makeText(this, "결제가 취소되었습니다", Toast.LENGTH_SHORT).show();
                refreshCouponInfos();
                break;
            case Activity.RESULT_OK:
                // On RESULT_OK the intent must carry "iapResult". Its prefix, compared against the
                // InAppBillingScheme names, decides the outcome; for FAIL, the string is parsed as
                // a Uri and its "message" query parameter goes to processBillingFail.
                String result = intent.getStringExtra("iapResult");
                if (result.startsWith(InAppBillingScheme.SUCCESS.getName())) {
                    getReceiptAndVerifyPaymentResultWhenPaymentSuccess();
                } else if (result.startsWith(InAppBillingScheme.CANCEL.getName())) {
                    NLogger.d(NIAP_LOG_TAG, "returned billing cancel scheme.");
                	respondCancel();
                } else if (result.startsWith(InAppBillingScheme.FAIL.getName())) {
                    NLogger.e(NIAP_LOG_TAG, "returned billing error scheme, "
                    		+ " result  : " + result);
                    processBillingFail(Uri.parse(result).getQueryParameter("message"));
                } else {
                    NLogger.e(NIAP_LOG_TAG, "returned unknown billing scheme!, result : " + result);
                    respondError(NIAPAppErrorType.BILL_FAIL);
                }
                break;
            default:
                break;
            }

            break;
        // 6000 is the request code purchaseProcess, the channeling dialog and the login menu pass
        // to LoginManager; on return the ID line is refreshed.
        case 6000:

            setUserIdText();
            break;

        default:
            break;

        }
    }

    @Override
    public void onBackPressed() {
    	// The cancel is reported before the default back handling runs.
    	respondCancel();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items are always added; onPrepareOptionsMenu decides which one is visible.
        MenuItem menuItemLogout = menu.add(0, MENU_LOGOUT, 0, "로그아웃");
        menuItemLogout.setIcon(R.drawable.ic_option04);

        MenuItem menuItemLogin = menu.add(0, MENU_LOGIN, 0, "로그인");
        menuItemLogin.setIcon(R.drawable.ic_option04);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (LoginManager.getInstance().isLoggedIn()) {
            menu.findItem(MENU_LOGOUT).setVisible(true);
            menu.findItem(MENU_LOGIN).setVisible(false);
        } else {
            menu.findItem(MENU_LOGOUT).setVisible(false);
            menu.findItem(MENU_LOGIN).setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        case MENU_LOGOUT:
            // When logout leaves the user logged out, a toast is shown, coupon state is cleared
            // and the ID line is updated.
            LoginManager.getInstance().logout(this, new LogoutEventCallBack() {
                @Override
                public void onLogoutStart() {

                }

                @Override
                public void onLogoutResult(boolean bDeviceSessionClear) {
                    if (!NLoginManager.isLoggedIn()) {
                        Toast.makeText(InAppPurchaseBaseActivity.this, "로그아웃 되었습니다.", Toast.LENGTH_SHORT).show();
                        removeCouponInfo();
                        setUserIdText();
                    }
                }
            });

            break;

        case MENU_LOGIN:
            // Login runs only when logged out, and a successful login then triggers
            // refreshOrderDetails.
            if (LoginManager.getInstance().isLoggedOut()) {
                LoginManager.getInstance().needToLogin(this, 6000, null);
                mAfterLoginAction = AFTER_LOGIN_PURCHASE;
                LoginManager.getInstance().addLoginEventListener(mBGLoginEventListener);
            }

            break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * initPriceInfo runs first so the prices and the selected coupon are reset before the rows it
     * depends on are removed.
     */
    private void removeCouponInfo() {
        initPriceInfo();
        couponArea.setVisibility(View.GONE);
        couponListView.removeAllViewsInLayout();
    }

    /**
     * Notice for group IDs, which can't purchase; OK only closes it, and any failure from show is
     * logged.
     */
    private void showIsGroupId() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        String message = String.format("단체 아이디로는 상품 구매가 \n불가합니다. 일반 아이디로\n로그인 후 다시 이용해 주세요.");
        dialog.setTitle("안내");
        dialog.setMessage(message);
        dialog.setPositiveButton("확인", null);
        try {
            dialog.show();
        } catch (Exception e) {
            NLogger.e(NIAP_LOG_TAG, "Purchase Alert Error", e);
        }
    }
    
    /**
     * Does nothing once destroyed. The dialog can't be cancelled, so its OK button, which reports
     * ITEM_ALREADY_OWNED, is the only way out.
     */
    private void showPaymentErrorAndReturnSdk(String resultTextAsJson, String message) {

        if(isDestroyed) return;
        
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle("알림");
        dialog.setMessage(message);
        dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                respondError(NIAPAppErrorType.ITEM_ALREADY_OWNED);
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Does nothing once destroyed; OK only closes the dialog, and any exception from show is
     * swallowed.
     */
    private void showExpireCouponAlert() {
        if(isDestroyed) return;

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        String message = String.format("선택하신 쿠폰은 유효기간이 만료되어\n사용하실 수 없습니다.\n다른 쿠폰을 선택해 주세요.");

        dialog.setTitle("알림");
        dialog.setMessage(message);
        dialog.setPositiveButton("확인", null);

        try {
            dialog.show();
        } catch (Exception e) {}

    }

    /**
     * Returns RESULT_OK with the bundle's extras copied onto a new intent, then finishes.
     */
    protected void setResultAndFinishActivity(Bundle resultBundle) {
        Intent intent = new Intent();
        intent.putExtras(resultBundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Web image download class.
     * 
     */
    class WebImageLoader {
        /**
         * Target view; the handler ignores download messages while it is null.
         */
        ImageView mImageView = null;

        HttpFileDownload fileDownlaod = null;

        /**
         * Only a message whose what is 200 triggers decoding. A first pass reads only the bounds,
         * the sample size is chosen for a 77.33 dp target width, and a second pass decodes into
         * mThumbicon; a null bitmap leaves the view unchanged.
         */
        Handler mImageLoaderHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {

                if ((mImageView != null) && (msg.what == 200)) {
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    option.inJustDecodeBounds = true;

                    int width = ScreenInfo.dp2px(77.33f);

                    BitmapFactory.decodeFile(fileDownlaod.mPathName, option);
                    option.inJustDecodeBounds = false;

                    option.inSampleSize = getImageSampleSize(option.outWidth, width);
                    mThumbicon = BitmapFactory.decodeFile(fileDownlaod.mPathName, option);

                    if (mThumbicon != null)
                        mImageView.setImageBitmap(mThumbicon);

                }

                return false;

            }
        });

        /**
         * Download image file from url.
         * 
         * @param imageView
         *            Image view component
         * @param url
         *            Image url
         */
        public WebImageLoader(ImageView imageView, String url) {
            // Construction starts the download immediately.
            loadImage(imageView, url);
        }

        /**
         * Download image file from url.
         * 
         * @param imageView
         *            Image view component
         * @param url
         *            Image url
         */
        public boolean loadImage(ImageView imageView, String url) {
            // Replaces the target view, then starts a new download for the given URL.
            mImageView = imageView;
            return downloadImageFile(url);
        }

        /**
         * Download image file.
         * 
         * @param url
         *            Image url
         * @return True if image download is initiated, false if otherwise
         */
        boolean downloadImageFile(String url) {
            // An empty URL returns false and starts nothing. Otherwise the file goes into the
            // external cache under a name derived from the URL. True means the download was
            // started, not that it finished.
            boolean ret = false;

            if (TextUtils.isEmpty(url)) {
                ret = false;
            } else {
                // create cache folder.
                UICommonProfile.getInstance().createCacheFolder(InAppPurchaseBaseActivity.this);

                // generate filename
                String filename = HttpFileDownload.getFileNameFromURL(url);
                filename = UICommonProfile.getInstance().getExternalCacheFile(InAppPurchaseBaseActivity.this, filename).toString();

                fileDownlaod = new HttpFileDownload(url, filename, mImageLoaderHandler);
                fileDownlaod.start();

                ret = true;
            }

            return ret;
        }

        private int getImageSampleSize(double srcSize, double dstSize) {
            // Rounds the scale factor down to a power of two. With a 116-pixel target, 500 gives
            // floor(4.31) = 4 → 4, and 300 gives floor(2.59) = 2 → 2. 100 gives floor(0.86) = 0,
            // which highestOneBit keeps at 0, so the code falls back to 1.
            int sampleSize = Integer.highestOneBit((int) Math.floor(srcSize / dstSize));
            if (sampleSize == 0) {
                sampleSize = 1;
            }
            return sampleSize;
        }

    }

    /**
     * Called on every failure path above with the matching error type.
     */
    protected abstract void respondError(NIAPAppErrorType niapAppErrorType);

    /**
     * Receives the product-detail "environment" value from showDetailInfo.
     */
    protected abstract void settingViewByEnvironment(String environment);

    /**
     * Receives "paymentURL" when a reservation returns RESERVED.
     */
    protected abstract void openBillingBrowser(String paymentUrl);

    /**
     * Called after a PURCHASED reservation result or a SUCCESS billing scheme.
     */
    protected abstract void getReceiptAndVerifyPaymentResultWhenPaymentSuccess();

    /**
     * Called after a successful login while a purchase is pending.
     */
    protected abstract void refreshOrderDetails();

    /**
     * Called by doPayment; must deliver a result code and JSON text to the callback.
     */
    protected abstract void reservePayment(ApiCallbackWithCode apiCallbackWithCode);

    /**
     * Receives the "message" query parameter of a FAIL billing result, which may be null.
     */
    protected abstract void processBillingFail(String queryParameter);

    /**
     * Must deliver the product-detail JSON text to the callback; used for price-difference and
     * coupon reloads.
     */
    protected abstract void getProductDetails(ApiCallback apiCallback);

    /**
     * Called from onCreate after every view is bound.
     */
    protected abstract void initializeAndShowProductDetails();

    /**
     * Called from purchaseProcess once logged in, after mClicked is set.
     */
    protected abstract void requestAuthority();

    protected abstract void respondSuccess(String productCode, String receipt);

    /**
     * Called when the contract withdrawal link is tapped.
     */
    protected abstract void openContractInfoUrl();
    
    /**
     * Called on back press, channeling dialog cancel, price-mismatch Cancel and a CANCEL billing
     * scheme.
     */
    protected abstract void respondCancel();
}
