/*
 * Turns the integer results that a RequestAuthorizer posts into user-facing reactions: toasts,
 * alert dialogs, starting a download, or failure handling. The constructor builds one
 * RequestAuthorizer tied to the activity and to the mAuthrityHandler callback, so every
 * authorization result arrives through that handler. The callback switches on arg1, reading arg2
 * as a sub-code or an age limit. After the switch it always calls processingCancelAndRestart on
 * the authorizer and then hides the loading dialog. Subclasses supply the interface methods the
 * callback relies on, such as startDownloadProcess, failAuthorizeCheck, refreshAppInfo and
 * hideLoadingDialog.
 */
package com.nhn.android.nstore.appcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nhn.android.appstore.R;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.common.MileageConst;
import com.nhn.android.nstore.dao.common.GetMileageSavingAvailable;
import com.nhn.android.nstore.dao.devcenter.AppDeviceProfile;

public abstract class RequestAuthorizerHandler implements RequestAuthorizerHandlerInterface {

    /**
     * An instance field rather than a constant, so a subclass can reassign it; log calls here and
     * in subclasses use it.
     */
    protected String TAG = "appstore/RequestAuthorizerHandler";

    protected Activity activity;

    /**
     * Public so that callers and subclasses can reach the authorizer directly as well as through
     * getRequestAuthorizer.
     */
    public RequestAuthorizer requestAuthorizer;

    public RequestAuthorizerHandler(Activity activity) {
        this.activity = activity;
        // Field initializers run before the constructor body, so mAuthrityHandler is already built
        // when it is passed here even though it is declared further down.
        requestAuthorizer = new RequestAuthorizer(activity, mAuthrityHandler);
    }

    public RequestAuthorizer getRequestAuthorizer() {
        return requestAuthorizer;
    }

    // 권한체크 결과(arg1)에 따라 UI 처리를 하는 핸들러
    final Handler mAuthrityHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // In case 0, arg2 of 1 runs only the star-score check and arg2 of 0 goes on to
            // download. Any other arg2 does neither, but the restart and dialog hiding after the
            // switch still run.
            switch (msg.arg1) {
                case 0:
                    if (msg.arg2 == 1) {

                        // 별점평가 처리 - update
                        starScoreConditionCheck();
                        break;
                    } else if (msg.arg2 == 0) {

                        int errorCode = requestAuthorizer.getPromotionErrorCode();
                        // A negative promotion code skips the toast, but the download below still
                        // starts.
                        if (errorCode >= 0) {

                            if (requestAuthorizer.getAppInfo() != null) {

                                // Chooses the message by price: a saleDiscountPrice of 0 gives the
                                // free-app text, and any other value, such as 1100, gives the sale
                                // text.
                                int applyPrice = requestAuthorizer.getAppInfo().getInt("saleDiscountPrice");
                                if (applyPrice == 0) {
                                    String toastText = GetMileageSavingAvailable.getMessageForFree(errorCode);
                                    Toast.makeText(getActivity(), toastText, Toast.LENGTH_SHORT).show();
                                } else {
                                    String toastText = GetMileageSavingAvailable.getMessageForSale(errorCode);
                                    Toast.makeText(getActivity(), toastText, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        startDownloadProcess();
                    }
                    break;

                case 1:

                    // For code 1, arg2 carries the age limit that the popup shows, not a sub-code.
                    int age_limit = msg.arg2;
                    showCannotUseableAgePopup(age_limit);
                    failAuthorizeCheck(msg.arg1);
                    break;

                case 2:
                    failAuthorizeCheck(msg.arg1);
                    break;

                case 3:
                    failAuthorizeCheck(msg.arg1);
                    break;

                case 4:
                    failAuthorizeCheck(msg.arg1);
                    break;

                case 5:
                    // Codes 5, 6, 12 and 16 first show the device or sales reason from
                    // showCannotInstallEssue, then report the failure.
                    showCannotInstallEssue();
                    failAuthorizeCheck(msg.arg1);
                    break;

                case 6:
                    showCannotInstallEssue();
                    failAuthorizeCheck(msg.arg1);
                    break;

                case 7:

                    failAuthorizeCheck(msg.arg1);
                    // Uses the application context from AppContextHolder instead of getActivity().
                    Toast.makeText(AppContextHolder.get(), R.string.nw_fail_dialog_message, Toast.LENGTH_SHORT).show();
                    break;

                case 8:

                    failAuthorizeCheck(msg.arg1);
                    // Code 8 reloads the app info after reporting the failure.
                    refreshAppInfo();
                    break;

                case 9:

                    failAuthorizeCheck(msg.arg1);
                    break;

                case 10:
                    failAuthorizeCheck(msg.arg1);
                    break;

                case 11:

                    failAuthorizeCheck(msg.arg1);
                    // Code 11 shows the dialog for group-account logins after the failure is
                    // reported.
                    showIsGroupId();
                    break;

                case 12:
                    showCannotInstallEssue();
                    failAuthorizeCheck(msg.arg1);
                    break;

                case 13:
                    failAuthorizeCheck(msg.arg1);
                    break;

                case 14:
                    // Like case 0, except that the promotion toast always uses the sale text. A
                    // negative code shows a fixed purchase message that includes MILEAGE_ADD_DAYS.
                    if (msg.arg2 == 1) {
                        // 별점평가 처리 - update
                        starScoreConditionCheck();
                        break;
                    } else if (msg.arg2 == 0) {
                        int errorCode = requestAuthorizer.getPromotionErrorCode();
                        if (errorCode >= 0) {
                            String toastText = GetMileageSavingAvailable.getMessageForSale(errorCode);
                            Toast.makeText(getActivity(), toastText, Toast.LENGTH_SHORT).show();
                        } else {
                            String toastText =
                                    "구매가 완료되었으며, 마일리지는 " + MileageConst.MILEAGE_ADD_DAYS + "일 후에 적립 예정입니다.\n다운로드를 시작합니다.";
                            Toast.makeText(getActivity(), toastText, Toast.LENGTH_SHORT).show();
                        }
                        startDownloadProcess();
                    }
                    break;

                case 16:
                    showCannotInstallEssue();
                    failAuthorizeCheck(msg.arg1);
                    break;

                case 999:
                    failAuthorizeCheck(msg.arg1);
                    break;

                default:
                    // Codes that are not listed, such as 15, reach failAuthorizeCheck as -1 rather
                    // than as their own value.
                    failAuthorizeCheck(-1);
                    break;
            }
            // Runs after every branch so that the authorizer can move on to its next queued
            // request.
            requestAuthorizer.processingCancelAndRestart();

            try {
                // An IllegalArgumentException from hiding the dialog is logged instead of thrown,
                // so the callback still returns normally.
                hideLoadingDialog();
            } catch (IllegalArgumentException e) {
                NLogger.e(TAG, "Network popup Error", e);
            }

            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    public boolean removeAuthorityQueue(String appid) {
        return requestAuthorizer.removeAuthorityQueue(appid);
    }

    public void showCannotUseableAgePopup(int limitAge) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
        // The app name comes from the authorizer's current AppInfo. With a limitAge of 19, the
        // message states 19 as the minimum age.
        String appName = requestAuthorizer.getAppInfo().getDisplayName();
        String msg = String.format("'%s' 앱은\n%d세 이상의 회원만 이용할 수 있습니다.", appName, limitAge);

        dlg.setTitle("안내");
        dlg.setMessage(msg);

        dlg.setPositiveButton("확인", null);
        // Any exception from show() is swallowed, so a failed dialog leaves no trace.
        try {
            dlg.show();
        } catch (Exception e) {
        }
    }

    public void showIsGroupId() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
        String msg = String.format("단체 아이디로 로그인하면 이용할 수 없습니다. 일반 아이디로 로그인 후 다시 이용해 주세요.");
        dlg.setTitle("안내");
        dlg.setMessage(msg);

        dlg.setPositiveButton("확인", null);
        try {
            dlg.show();
        } catch (Exception e) {
        }
    }

    /**
     * The checks run in a fixed order: a product that is not on sale wins over terminal, SDK and
     * carrier support. If every check passes, the default message stays in place.
     */
    public void showCannotInstallEssue() {

        // Returns without any toast when there is no authorizer or no device profile.
        if (null == requestAuthorizer) {
            return;
        }
        AppDeviceProfile profile = requestAuthorizer.getDeviceProfile();
        if (null == profile) {
            return;
        }

        String msg = "특정 기기에서는 지원되지 않을 수 있습니다.";

        if (!profile.mIsSelling) {
            msg = "판매 중지 되어 다운로드 할 수 없는 앱입니다.";
        } else {
            if (!profile.isSupportedTerminal()) {
                msg = "이 기기에서 사용할 수 없습니다.";
            } else if (!profile.isValidSDK()) {
                msg = "특정 기기에서는 지원되지 않을 수 있습니다.";
            } else if (!profile.isSupportedNetworkVendor()) {
                msg = "앱이 해당 통신사를 지원하지 않아서 다운로드 할 수 없습니다.";
            }
        }

        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

    }

}
