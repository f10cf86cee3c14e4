/*
 * Shows a translucent dialog offering the two apps named by PKG_NAME_CONTACT and PKG_NAME_NDRIVE.
 * Tapping one launches it if installed, or else opens its store end page. The keyBackUpPopUp
 * preference is set after the first show that succeeds, and from then on the popup is no longer
 * shown. The static mDialog holds the live dialog, and closing, cancelling or tapping an app
 * dismisses it and clears the field, so the next call builds a new dialog.
 */
package com.nhn.android.nstore.main.backup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.common.AppCheckUtil;
import com.nhn.android.nstore.common.ui.AppEndPageLauncher;
import com.nhn.android.nstore.shared.StorePreferenceManager;
import com.nhn.android.nstore.stats.NClicks;

public class BackUpPopUp {

    public static final String PKG_NAME_CONTACT = "com.nhn.android.addressbookbackup";
    public static final String PKG_NAME_NDRIVE = "com.nhn.android.ndrive";
    
    /**
     * Static, so it outlives the caller that created it until one of the close paths clears it.
     */
    private static Dialog mDialog;

    public static void showRestoreBackUpPopUp(Context from) {
        if (!((StorePreferenceManager.getBooleanValue("keyBackUpPopUp", false)))) {
            // An existing dialog is reused only when it was built with the same context as from.
            if (mDialog == null || ((BackUpDialog) mDialog).mContext != from) {
                mDialog = new BackUpDialog(from);
            }
            // Exceptions from show() are swallowed. The flag is written only after show() returns,
            // so a failed show is tried again next time, with a new dialog.
            try {
                mDialog.show();

                StorePreferenceManager.setBooleanValue("keyBackUpPopUp", true);
            } catch (Exception e) {
                mDialog = null;
            }
        }
    }

    public static class BackUpDialog extends Dialog {
        private Context mContext;
        private ImageView mClose;
        private LinearLayout mContact, mNDrive;

        public BackUpDialog(Context context) {
        	// Full-screen translucent theme. onCreate adds a 50% dim behind it.
        	super(context, android.R.style.Theme_Translucent_NoTitleBar);
            mContext = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            // Built from default values, so the window attributes other than the dim flag and
            // amount go back to their defaults.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            layoutParams.dimAmount = 0.5f;
            
            getWindow().setAttributes(layoutParams);
            setContentView(R.layout.backup_dialog_layout);
            
            mClose = (ImageView) findViewById(R.id.backupDialogClose);
            mContact = (LinearLayout) findViewById(R.id.backupDialogContact);
            mNDrive = (LinearLayout) findViewById(R.id.backupDialogNDrive);

            mClose.setOnClickListener(mOnClickListener);
            mContact.setOnClickListener(mOnClickListener);
            mNDrive.setOnClickListener(mOnClickListener);

            setOnCancelListener(new OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    // On cancel, the dialog dismisses itself and clears the static field, so the
                    // next show builds a new dialog.
                    if (dialog != null) {
                        dialog.dismiss();
                        mDialog = null;
                    }
                }
            });
        }

        View.OnClickListener mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps do nothing while mContext is null.
                if (mContext != null) {
                    switch (v.getId()) {
                        case R.id.backupDialogClose:
                            dismiss();
                            mDialog = null;
                            NClicks.send("bup*r.popx");
                            break;

                        case R.id.backupDialogContact:
                            startApp(PKG_NAME_CONTACT);
                            NClicks.send("bup*r.ncontact");
                            break;

                        case R.id.backupDialogNDrive:
                            startApp(PKG_NAME_NDRIVE);
                            NClicks.send("bup*r.ndrive");
                            break;

                        default:
                            break;
                    }
                }
            }

            // When the app is not installed, mContext is cast to Activity, so the dialog must be
            // created with an Activity. The dialog is dismissed afterwards either way.
            private void startApp(String pkgName) {                
                if (mContext != null) {
                    if (AppCheckUtil.isInstalledPackage(pkgName, mContext)) {
                        // Returns null for a package without a launcher activity, and then nothing
                        // is started.
                        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(pkgName);
                        if (intent != null) {
                            mContext.startActivity(intent);           
                        }
                    } else {
                        AppEndPageLauncher.requestAppEndInfoByPackageName((Activity)mContext, pkgName, "go_back", null);
                    }
                }
                
                if (mDialog != null) {
                    mDialog.dismiss(); 
                    mDialog = null;
                }
            }
        };
    }
}
