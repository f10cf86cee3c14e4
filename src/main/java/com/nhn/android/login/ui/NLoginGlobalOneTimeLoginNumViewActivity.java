/*
 * Shows a one-time login number for the current account, split into two four-character halves,
 * with a countdown of its remaining validity on a progress bar and a text view. onResume posts an
 * update message to a handler built from this activity, and onPause cancels the load task and the
 * countdown callbacks. The handler and the countdown runnable receive this activity and can reach
 * its private state through the static accessors at the bottom. The load runs in
 * OneTimeLoginNumberTask, which fetches the number off the main thread with the current cookies
 * and ids, stores it in a shared field, then branches on the response status to show the number or
 * a dialog.
 */
package com.nhn.android.login.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.R;
import com.nhn.android.login.data.LoginErrorCode;
import com.nhn.android.login.data.OneTimeLoginNumber;
import com.nhn.android.login.data.OneTimeLoginNumberManager;
import com.nhn.android.login.data.OneTimeLoginNumberManager.OneTimeNumberResponseStat;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.IdTextUtil;
import com.nhn.android.login.proguard.OneTimeNumberCountdownRunnable;
import com.nhn.android.login.proguard.OneTimeNumberMessageHandler;
import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.util.CookieUtil;
import com.nhn.android.login.util.DeviceAppInfo;

public class NLoginGlobalOneTimeLoginNumViewActivity extends NLoginGlobalDefaultActivity implements View.OnClickListener {

    private TextView loginNumberPart1View;
    private TextView loginNumberPart2View;
    private TextView expiredTimeView;
    private TextView idView;
    private ProgressBar progressBar;
    private ImageButton helpButton;

    private OneTimeLoginNumberTask loadTask;
    private OneTimeLoginNumberManager loginNumberManager;


    /**
     * Message codes 0 and 1 posted to the handler; what each one triggers is decided by the
     * handler built from this activity.
     */
    protected static final int MSG_UPDATE_ONETIMELOGINNUMBER = 0;
    protected static final int MSG_COUNT_EXPIRED_TIME = 1;

    /**
     * Written by the background task and read on the main thread in onPostExecute and through
     * getOneTimeLoginNumber; it is null until a load finishes, and null again when the load threw.
     */
    private OneTimeLoginNumber oneTimeLoginNumber;

    /**
     * Set in onPreExecute and cleared in onPostExecute; code outside the class reads it through
     * isLoading.
     */
    private boolean loading;


    @Override
    public void onClick(View v) {
        // Only the help button is handled; the help URL resource is a format string whose
        // placeholder is filled with the device locale string before it opens in the in-app web
        // view.
        if (helpButton == v) {
            String urlFormat = mContext.getString(R.string.nloginresource_otln_help_url);
            String url = String.format(urlFormat, DeviceAppInfo.getLocaleString(mContext));
            NLoginGlobalUIManager.startWebviewActivity(mContext, url, false);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.nloginresource_activity_otnlogin_num_view);

        loading = false;
        loadTask = null;
        loginNumberManager = new OneTimeLoginNumberManager();
        oneTimeLoginNumber = null;

        helpButton = (ImageButton)findViewById(R.id.nloginglobal_otn_view_btn_help);
        helpButton.setOnClickListener(this);

        loginNumberPart1View = (TextView)findViewById(R.id.nloginglobal_otn_view_tv_content_1);
        loginNumberPart2View = (TextView)findViewById(R.id.nloginglobal_otn_view_tv_content_2);
        expiredTimeView = (TextView)findViewById(R.id.nloginglobal_otn_view_tv_expired_time);
        idView = (TextView)findViewById(R.id.nloginglobal_otn_view_tv_id);

        progressBar = (ProgressBar)findViewById(R.id.nloginglobal_otn_progress);
        // Starting scale of 120 for the countdown bar; showLoginNumber replaces it with the
        // number's own maximum expiry once a load succeeds.
        progressBar.setMax(120);

        loginNumberManager.removeOneTimeLoginNumber(mContext);

        mContext = this;
    }


    public class OneTimeLoginNumberTask extends AsyncTask<String, Integer, String> {

        /**
         * Set by onCancelled so that onPostExecute shows no dialog and no number for a task that
         * was cancelled.
         */
        private boolean cancelled = false;


        @Override
        protected String doInBackground(String... params) {
            // Any exception thrown by the load becomes a null result, which onPostExecute handles
            // the same way as a FAIL status.
            try {
                oneTimeLoginNumber = loginNumberManager.loadOneTimeLoginNumber(mContext,
                                                                               CookieUtil.getAllNidCookie(),
                                                                               NLoginManager.getNaverFullId(),
                                                                               NLoginManager.getEffectiveId());
            }
            catch (Exception e) {
                oneTimeLoginNumber = null;
            }

            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            // Retry posts a fresh update message through the handler instead of re-running this
            // task directly; the other choice closes the screen.
            DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendUpdateMessage();
                }

            };

            DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }

            };

            // The loading flag and progress dialog are reset before the cancelled check, so they
            // are cleared whatever the outcome.
            loading = false;
            hideProgressDlg();

            if (!cancelled) {
                if (LoginConfig.verboseLogging) {
                    Logger.c("NLoginGlobalOneTimeLoginNumViewActivity", "loginNum?"
                                                                        + (oneTimeLoginNumber == null
                                                                            ? "null"
                                                                            : oneTimeLoginNumber.getStatus()));
                }

                // Status dispatch: null or FAIL gives a retry-or-close prompt, ERROR and
                // TIMESTAMP_EXPIRE add the server's error text to it, SUCCESS starts the countdown
                // and shows the number, and WRONG_AUTH and NEEDLOGIN get their own handling; any
                // other status leaves the screen unchanged.
                if ((oneTimeLoginNumber == null)
                    || (oneTimeLoginNumber.getStatus() == OneTimeNumberResponseStat.FAIL)) {
                    showConfirmDlgNoTitle2Btn(mContext, R.string.nloginglobal_otn_fail_dialog_msg, retryListener,
                                              finishListener);
                }
                else if ((oneTimeLoginNumber.getStatus() == OneTimeNumberResponseStat.ERROR)
                         || (oneTimeLoginNumber.getStatus() == OneTimeNumberResponseStat.TIMESTAMP_EXPIRE)) {
                    String errorDesc = oneTimeLoginNumber.getErrorDesc();
                    // A missing description becomes empty, so the message is the fixed text
                    // followed by a space instead of ending in "null".
                    if (errorDesc == null) {
                        errorDesc = "";
                    }
                    String strMsg = mContext.getString(R.string.nloginglobal_otn_fail_dialog_msg_error) + " "
                                    + errorDesc;

                    showConfirmDlg(mContext, null,
                                   strMsg,
                                   R.string.nloginglobal_otn_fail_dialog_confirm_str, retryListener,
                            R.string.nloginglobal_otn_fail_dialog_cancel_str, finishListener);
                }
                else if (oneTimeLoginNumber.getStatus() == OneTimeNumberResponseStat.SUCCESS) {
                    sendCountExpiredMessage();
                    showLoginNumber(oneTimeLoginNumber);
                }
                else if (oneTimeLoginNumber.getStatus() == OneTimeNumberResponseStat.WRONG_AUTH) {
                    showErrorMsg(LoginErrorCode.OTNVIEW_WRONG_AUTH);
                }
                else if (oneTimeLoginNumber.getStatus() == OneTimeNumberResponseStat.NEEDLOGIN) {
                    // Stops the countdown and any task before offering to log in; the cast to
                    // Activity holds because onCreate sets mContext to this activity.
                    cancelTasks();
                    showConfirmDlgNoTitle2Btn(mContext, R.string.nloginglobal_signin_need_login,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    NLoginManager.startLoginActivity((Activity)mContext);
                                }
                            },
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }

                            });
                }
            }
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
            // The dialog is also hidden here because AsyncTask calls onCancelled instead of
            // onPostExecute for a cancelled task.
            hideProgressDlg();

            cancelled = true;
        }


        @Override
        protected void onPreExecute() {
            loading = true;

            // Cancelling the progress dialog, for example with the back key, stops both the task
            // and the countdown through cancelTasks.
            showProgressDlg(mContext, R.string.nloginglobal_otn_progress_dialog_msg,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    cancelTasks();
                                }
                            });
        }

    }

    //// UI


    private Handler handler = new OneTimeNumberMessageHandler(this);

    /**
     * 현재 현황을 업데이트 합니다.
     */
    private synchronized void sendUpdateMessage() {
        // This method and cancelTasks are both synchronized on the activity, so posting an update
        // and cancelling never interleave.
        Message temp = handler.obtainMessage(MSG_UPDATE_ONETIMELOGINNUMBER, null);
        handler.sendMessage(temp);
    }


    /**
     * 만료 시간 카운트 메시지를 보냅니다.
     */
    private void sendCountExpiredMessage() {
        handler.sendMessage(handler.obtainMessage(MSG_COUNT_EXPIRED_TIME, null));

    }

    //// Update

    /**
     * 남은 시간만 업데이트합니다.
     */
    public Runnable timerRunnable = new OneTimeNumberCountdownRunnable(this);


    /**
     * Negative counts are clamped to zero, so -3 shows "0" with an empty bar; one value drives
     * both the bar and the text.
     */
    private void updateRemainingTime(int time) {
        if (time < 0) {
            time = 0;
        }

        progressBar.setProgress(time);
        expiredTimeView.setText(String.valueOf(time));
    }


    //// View

    private void showLoginNumber(OneTimeLoginNumber loginNumber) {
        // A null number leaves every view unchanged.
        if (loginNumber != null) {
            String number = loginNumber.getLoginNumber();
            String id = IdTextUtil.toDisplayId(loginNumber.getId());

            // Only numbers of at least eight characters are shown, as two halves: "12345678"
            // becomes "1234" and "5678". Characters after the eighth are dropped, and a shorter
            // number leaves the digit views and the bar maximum unchanged.
            if ((number != null) && (number.length() >= 8)) {
                progressBar.setMax(loginNumber.getMaxExpires());
                loginNumberPart1View.setText(number.subSequence(0, 4));
                loginNumberPart2View.setText(number.subSequence(4, 8));
            }

            // The id is formatted by IdTextUtil and written only when that yields a non-null
            // value.
            if (id != null) {
                idView.setText(id);
            }
        }
    }


    //// Task Utils

    public static OneTimeLoginNumberTask getLoadTask(NLoginGlobalOneTimeLoginNumViewActivity activity) {
        // These static accessors let code outside this class that holds the activity read and
        // replace its load task, read its loading flag, handler and loaded number, and drive the
        // remaining-time display.
        return activity.loadTask;
    }


    public static void setLoadTask(NLoginGlobalOneTimeLoginNumViewActivity activity, OneTimeLoginNumberTask task) {
        activity.loadTask = task;
    }


    public static void setRemainingTime(NLoginGlobalOneTimeLoginNumViewActivity activity, int time) {
        activity.updateRemainingTime(time);
    }


    public static boolean isLoading(NLoginGlobalOneTimeLoginNumViewActivity activity) {
        return activity.loading;
    }


    public static Handler getHandler(NLoginGlobalOneTimeLoginNumViewActivity activity) {
        return activity.handler;
    }


    public static OneTimeLoginNumber getOneTimeLoginNumber(NLoginGlobalOneTimeLoginNumViewActivity activity) {
        return activity.oneTimeLoginNumber;
    }


    private synchronized void cancelTasks() {
        // The countdown runnable is removed even when no task exists. A running task is cancelled
        // at most once, and the field is then cleared, so getLoadTask returns null afterwards.
        handler.removeCallbacks(timerRunnable);
        if ((loadTask != null) && (loadTask.isCancelled() != true)) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }


    //// Activity LifeCycles

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops loading and counting; onResume posts a new update message each
        // time the screen comes back.
        cancelTasks();
    }


    @Override
    public void onResume() {
        super.onResume();
        sendUpdateMessage();
    }

}
