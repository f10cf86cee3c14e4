/*
 * Stand-in for the sign-in library's logout popup, which can't be had here: asks whether to log
 * out and does it on OK.
 */
package com.nhn.android.login.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.callback.LogoutEventCallBack;
import com.nhn.android.login.proguard.LogoutPopupKeyListener;

/**
 * 로그아웃 확인 팝업. The back key closes it.
 */
public class NLoginLogoutPopup {
    private final Activity activity;
    private final LogoutEventCallBack callback;

    public NLoginLogoutPopup(Activity activity, LogoutEventCallBack callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setMessage("로그아웃 하시겠습니까?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NLoginManager.nonBlockingLogout(activity, true, callback);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnKeyListener(new LogoutPopupKeyListener(this))
                .show();
    }
}
