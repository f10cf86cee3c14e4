/*
 * Stand-in for the sign-in library's OTP screen, which can't be had here: a screen built in code
 * showing a 6-digit one-time password for the signed-in id, made on the device, with the seconds it
 * has left. It is renewed when 60 seconds are left.
 */
package com.nhn.android.login.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.R;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.DisplayUtil;
import com.nhn.android.login.proguard.OtpCountdownRunnable;
import com.nhn.android.login.proguard.OtpMessageHandler;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * OTP 화면.
 */
public class NLoginGlobalOTPViewActivity extends NLoginGlobalDefaultActivity {

    /**
     * One OTP: its number, when it was made and how long it lasts.
     */
    public static class OtpInfo {
        public static final int MAX_EXPIRES = 180;

        private final String otp;
        private final String id;
        private final long issueTimeMillis;

        OtpInfo(String otp, String id, long issueTimeMillis) {
            this.otp = otp;
            this.id = id;
            this.issueTimeMillis = issueTimeMillis;
        }

        public String getOtp() {
            return otp;
        }

        public String getId() {
            return id;
        }

        /**
         * Seconds left; zero or less once it has run out.
         */
        public long getExpires() {
            return MAX_EXPIRES - (System.currentTimeMillis() - issueTimeMillis) / 1000;
        }

        /**
         * Renewable while its id is still signed in.
         */
        public boolean isRefreshable() {
            return id != null && id.equals(NLoginManager.getEffectiveId());
        }
    }

    /**
     * Makes a new OTP for the signed-in id; null when nobody is signed in.
     */
    public class OtpLoadTask extends AsyncTask<Void, Void, OtpInfo> {
        private final String reason;

        /**
         * @param reason why it loads, for the log; may be null
         */
        public OtpLoadTask(String reason) {
            this.reason = reason;
        }

        @Override
        protected void onPreExecute() {
            loading = true;
            Logger.c("NLoginGlobalOTPViewActivity", "load otp (" + reason + ")");
        }

        @Override
        protected OtpInfo doInBackground(Void... params) {
            String id = NLoginManager.getEffectiveId();
            if (id == null) {
                return null;
            }
            String otp = String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000));
            return new OtpInfo(otp, id, System.currentTimeMillis());
        }

        @Override
        protected void onPostExecute(OtpInfo result) {
            loading = false;
            if (result == null) {
                showConfirmDlgNoTitle2Btn(mContext, R.string.nloginglobal_signin_need_login,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NLoginManager.startLoginActivity((Activity) mContext);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                return;
            }
            otpInfo = result;
            otpView.setText(result.getOtp());
            progressBar.setMax(OtpInfo.MAX_EXPIRES);
            handler.removeCallbacks(timerRunnable);
            handler.sendMessage(handler.obtainMessage(1, null));
        }

        @Override
        protected void onCancelled() {
            loading = false;
        }
    }

    private TextView otpView;
    private TextView remainingView;
    private ProgressBar progressBar;

    private OtpLoadTask loadTask = null;
    private OtpInfo otpInfo = null;
    private boolean loading = false;

    private Handler handler = new OtpMessageHandler(this);
    public Runnable timerRunnable = new OtpCountdownRunnable(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = DisplayUtil.dipToPixel(this, 16);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);

        otpView = new TextView(this);
        otpView.setTextSize(32);
        otpView.setGravity(Gravity.CENTER);
        layout.addView(otpView);

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(OtpInfo.MAX_EXPIRES);
        layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        remainingView = new TextView(this);
        remainingView.setGravity(Gravity.CENTER);
        layout.addView(remainingView);

        setContentView(layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.sendMessage(handler.obtainMessage(0, null));
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(timerRunnable);
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        loadTask = null;
    }

    private void showRemainingTime(int time) {
        if (time < 0) {
            time = 0;
        }
        progressBar.setProgress(time);
        remainingView.setText(time + "초");
    }

    public static Handler getHandler(NLoginGlobalOTPViewActivity activity) {
        return activity.handler;
    }

    public static OtpLoadTask getLoadTask(NLoginGlobalOTPViewActivity activity) {
        return activity.loadTask;
    }

    public static void setLoadTask(NLoginGlobalOTPViewActivity activity, OtpLoadTask task) {
        activity.loadTask = task;
    }

    public static OtpInfo getOtpInfo(NLoginGlobalOTPViewActivity activity) {
        return activity.otpInfo;
    }

    public static boolean isLoading(NLoginGlobalOTPViewActivity activity) {
        return activity.loading;
    }

    /**
     * Loads a new OTP through the handler.
     */
    public static void refreshOtp(NLoginGlobalOTPViewActivity activity) {
        Message message = activity.handler.obtainMessage(0, null);
        activity.handler.sendMessage(message);
    }

    public static void updateRemainingTime(NLoginGlobalOTPViewActivity activity, int time) {
        activity.showRemainingTime(time);
    }
}
