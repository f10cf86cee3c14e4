/*
 * Dismisses the logout popup's dialog when the back key is pressed.
 */
package com.nhn.android.login.proguard;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.nhn.android.login.ui.NLoginLogoutPopup;

public class LogoutPopupKeyListener implements DialogInterface.OnKeyListener {
    final NLoginLogoutPopup popup;

    public LogoutPopupKeyListener(NLoginLogoutPopup nLoginLogoutPopup) {
        this.popup = nLoginLogoutPopup;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-down half of a back press dismisses. Returning false still lets the
        // dialog's own key handling run.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
        }

        return false;
    }
}
