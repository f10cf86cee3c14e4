/*
 * Builds alert dialogs for page-load errors and for devices without telephony, using fixed text
 * resources set up in a static block. It also manages a progress indicator that is either a
 * ProgressDialog (showIndicater and hideIndecator) or a bare translucent dialog holding a spinner
 * (showSimpleIndicater and hideSimpleIndicator). The indicator state lives in the instance from
 * getInstance: mActivity, mDialog and mSimpleDialog. Showing one kind first tears down the other.
 * A dismiss is skipped when the owning activity is finishing, but the references are cleared
 * either way. Every dialog built here gets a key listener that consumes the search key.
 */
package com.nhn.android.inappwebview.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class DialogManager {
    /**
     * Created lazily by getInstance and then shared, so the indicator fields below are common to
     * every caller that uses it.
     */
    static DialogManager mInstance = null;

    /**
     * Holds the title, icon and button labels for one dialog. A null label, as in the telephony
     * resource, leaves that button out of the built dialog.
     */
    static class DialogResource {
        public String mTitle;
        public int mIcon = 0;
        public String mMessageText = "";
        public String mPositiveButtonName = "";
        public String mNegativeButtonName = "";
        public String mCancelButtonName = "";
    }

    static DialogResource mNetworkErrorDlgRes = null;
    static DialogResource mNoUrlErrorDlgRes = null;
    static DialogResource mLocAgreementDlgRes = null;
    static DialogResource mTelephoneyErrorDlgRes = null;

    static {
        // 다이얼로그 리소스 초기화

        mNetworkErrorDlgRes = new DialogResource();
        mNetworkErrorDlgRes.mTitle = "네트워크연결";
        mNetworkErrorDlgRes.mIcon = -1;
        mNetworkErrorDlgRes.mMessageText = "네트워크에 접속할 수 없습니다. 네트워크 연결상태를 확인해 주세요.";
        mNetworkErrorDlgRes.mPositiveButtonName = "재시도";
        mNetworkErrorDlgRes.mNegativeButtonName = "취소";

        mNoUrlErrorDlgRes = new DialogResource();
        mNoUrlErrorDlgRes.mTitle = "네트워크연결";
        mNoUrlErrorDlgRes.mIcon = -1;
        mNoUrlErrorDlgRes.mMessageText = "URL 주소가 잘못 입력되었거나 변경 혹은 삭제되어 페이지를 찾을 수 없습니다.";
        mNoUrlErrorDlgRes.mPositiveButtonName = "확인";
        mNoUrlErrorDlgRes.mNegativeButtonName = "취소";

        mLocAgreementDlgRes = new DialogResource();
        mLocAgreementDlgRes.mTitle = "위치정보 사용 동의";
        mLocAgreementDlgRes.mIcon = android.R.drawable.ic_dialog_alert;
        mLocAgreementDlgRes.mMessageText = "[네이버앱]에서 현재 위치 정보를 사용하고자 합니다. 동의하시겠습니까?";
        mLocAgreementDlgRes.mPositiveButtonName = "동의";
        mLocAgreementDlgRes.mNegativeButtonName = "설정";


        mTelephoneyErrorDlgRes = new DialogResource();
        mTelephoneyErrorDlgRes.mTitle = "3G 미 지원 알림";
        mTelephoneyErrorDlgRes.mIcon = android.R.drawable.ic_dialog_info;
        mTelephoneyErrorDlgRes.mMessageText = "3G가 지원되지 않는 기기 입니다.통화나 메시지와 같은 기능은 이용할 수 없습니다.";
        mTelephoneyErrorDlgRes.mPositiveButtonName = "확인";
        mTelephoneyErrorDlgRes.mNegativeButtonName = null;
    }

    public static DialogManager getInstance() {
        if (mInstance == null)
            mInstance = new DialogManager();
        return mInstance;
    }

    /**
     * Copies a resource into a builder without showing it, so the caller chooses when to create
     * and show the dialog. createTelephonyError passes null listeners, so its button just
     * dismisses the dialog.
     */
    static AlertDialog.Builder createAlertDialog(Context context, DialogResource mRes, android.content.DialogInterface.OnClickListener positiveListener, android.content.DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder mBuilder = null;
        mBuilder = new AlertDialog.Builder(context);
        mBuilder.setTitle(mRes.mTitle);
        mBuilder.setIcon(mRes.mIcon);
        mBuilder.setMessage(mRes.mMessageText);
        mBuilder.setPositiveButton(mRes.mPositiveButtonName, positiveListener);
        mBuilder.setNegativeButton(mRes.mNegativeButtonName, negativeListener);
        mBuilder.setOnKeyListener(SearchKeyIgnoreListener.getInstnace());
        return mBuilder;
    }

    /**
     * Returns null when the WebView is not on screen or when anything throws, so callers must
     * check for null. BAD_URL, FILE_NOT_FOUND and UNSUPPORTED_SCHEME get the URL text with a
     * button that only dismisses. Every other code gets the network text with a button that goes
     * back or closes.
     */
    public static AlertDialog.Builder createNetworkErrorDialog(final Activity activity, final WebView view, int errorCode, String description, String failingUrl) {
        AlertDialog.Builder mBuilder = null;
        try {
            // isShown is false when the view or any ancestor is not visible, or when the view is
            // detached, so no dialog is built for a page that is off screen.
            if (view.isShown() == false)
                return null;

            DialogResource mRes = mNetworkErrorDlgRes;
            Context mContext = view.getContext();

            mBuilder = new AlertDialog.Builder(mContext);
            mBuilder.setTitle(mRes.mTitle);
            // The fixed alert icon is used here, not the resource's mIcon.
            mBuilder.setIcon(android.R.drawable.ic_dialog_alert);

            // For example, ERROR_HOST_LOOKUP or ERROR_TIMEOUT take this branch, while
            // ERROR_BAD_URL takes the else branch with the other resource's text.
            if (!(errorCode == WebViewClient.ERROR_BAD_URL || errorCode == WebViewClient.ERROR_FILE_NOT_FOUND || errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME)) {
                mBuilder.setMessage(mRes.mMessageText);
                mBuilder.setPositiveButton(mRes.mPositiveButtonName, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (view.canGoBack()) {
                            view.goBack();
                        } else {
                            activity.finish();
                        }
                    }
                });
                mBuilder.setNegativeButton(mRes.mNegativeButtonName, null);
            } else {
                mRes = mNoUrlErrorDlgRes;
                mBuilder.setMessage(mRes.mMessageText);
                mBuilder.setPositiveButton(mRes.mPositiveButtonName, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                mBuilder.setNegativeButton(mRes.mNegativeButtonName, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mBuilder = null;
        }

        return mBuilder;
    }

    public static AlertDialog.Builder createTelephonyError(Context context) {
        return createAlertDialog(context, mTelephoneyErrorDlgRes, null, null);
    }

    public static void showDownloadCompleteToast(Context context) {
    }


    public static void showDownloadFailureToast(Context context) {
    }

    /**
     * The dialog is returned even when show throws, for example after the window is gone. The
     * NoTitleBar theme hides the title that is set here.
     */
    public static Dialog showProgressDialog(Context mContext, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressBar pb = new ProgressBar(mContext);
        Dialog ad = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        ad.setTitle(title);
        ad.setCancelable(cancelable);
        ad.setOnCancelListener(cancelListener);
        ad.setContentView(pb);

        try {
            ad.show();
        } catch (Exception e) {
        }

        return ad;
    }

    /**
     * mActivity is shared by both indicator kinds and names the activity that owns whichever one
     * is current. Every dismiss is guarded by its isFinishing check.
     */
    private ProgressDialog mDialog;
    private Activity mActivity;
    private Dialog mSimpleDialog;

    public void showIndicater(Activity aActivity, int aStyle, String aTitle) {

        // Clearing a simple indicator also sets mActivity to null, so the branch below then always
        // builds a new ProgressDialog.
        if (mSimpleDialog != null) {
            if (mActivity != null && !mActivity.isFinishing())
                mSimpleDialog.dismiss();
            mActivity = null;
            mSimpleDialog = null;
        }

        if (aActivity != null && !aActivity.isFinishing()) {
            // An existing ProgressDialog is reused for the same activity, with aTitle fixed at
            // creation. A call with a different activity replaces it with a new one.
            if (mDialog == null || mActivity != aActivity) {
                // The old dialog is dismissed only if its activity is still alive and the dialog
                // is visible. Its reference is replaced either way.
                if (mDialog != null && mActivity != null && !mActivity.isFinishing() && mDialog.isShowing())
                    mDialog.dismiss();
                mActivity = aActivity;
                mDialog = new ProgressDialog(mActivity);
                mDialog.setMessage(aTitle);
                mDialog.setIndeterminate(true);
                mDialog.setCancelable(true);
                mDialog.setOnKeyListener(SearchKeyIgnoreListener.getInstnace());
            }
            // show on a dialog that is already showing adds no second window, so repeated calls
            // keep one indicator.
            mDialog.show();
        }
    }

    /**
     * Does nothing when neither indicator exists. After it runs, all three indicator fields are
     * null.
     */
    public void hideIndecator() {
        if (mSimpleDialog != null) {
            if (mActivity != null && !mActivity.isFinishing())
                mSimpleDialog.dismiss();
            mActivity = null;
            mSimpleDialog = null;
        }

        if (mDialog != null) {
            if (mActivity != null && !mActivity.isFinishing()) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }

            mActivity = null;
            mDialog = null;
        }
    }

    /**
     * Drops any ProgressDialog first. If the activity is finishing, or a simple indicator already
     * exists, nothing new is made and the current mSimpleDialog, possibly null, is returned.
     * aActivity must not be null, because isFinishing is called on it without a check.
     */
    public Dialog showSimpleIndicater(Activity aActivity) {
        if (mDialog != null) {
            if (mActivity != null && !mActivity.isFinishing()) {
                if (mDialog.isShowing())
                    mDialog.dismiss();
            }
            mActivity = null;
            mDialog = null;
        }
        if (aActivity.isFinishing() || mSimpleDialog != null) {

        } else {
            mActivity = aActivity;
            mSimpleDialog = showProgressDialog(mActivity, null, null, true, true, null);
        }

        return mSimpleDialog;
    }

    /**
     * Runs the same teardown as hideIndecator in the opposite order, so either method clears both
     * kinds.
     */
    public void hideSimpleIndicator() {
        if (mDialog != null) {
            if (mActivity != null && !mActivity.isFinishing()) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
            mActivity = null;
            mDialog = null;
        }

        if (mSimpleDialog != null) {
            if (mActivity != null && !mActivity.isFinishing())
                mSimpleDialog.dismiss();
            mActivity = null;
            mSimpleDialog = null;
        }
    }

    /**
     * Only the ProgressDialog counts, so a showing simple indicator still gives false.
     */
    public boolean isIndecatorLoading() {
        boolean isLoading = false;
        if (mDialog != null && mDialog.isShowing()) {
            isLoading = true;
        }
        return isLoading;
    }

    public static class SearchKeyIgnoreListener implements DialogInterface.OnKeyListener {
        protected static SearchKeyIgnoreListener mInstance = null;

        protected SearchKeyIgnoreListener() {

        }

        public static SearchKeyIgnoreListener getInstnace() {
            if (mInstance == null) {
                mInstance = new SearchKeyIgnoreListener();
            }
            return mInstance;
        }

        /**
         * Returning true consumes KEYCODE_SEARCH. Every other key returns false and is handled
         * normally, so BACK still cancels a cancelable dialog.
         */
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean isSearchKey = false;
            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                isSearchKey = true;
            }
            return isSearchKey;
        }
    }
}
