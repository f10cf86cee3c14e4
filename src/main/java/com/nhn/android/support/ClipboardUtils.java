/*
 * Copies text to the system clipboard through the clipboard API that matches the running SDK
 * level, then shows the success message as a toast. Any exception during the copy is logged, and
 * the toast is then skipped.
 */
package com.nhn.android.support;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

public class ClipboardUtils {

    private static final String TAG = "appstore/ClipboardUtils";

    public static void copyStringToClipboard(Context context, String copyString, String successMessage) {
        try {
            // Below API 11 the older `android.text.ClipboardManager` is used, because `ClipData`
            // and `android.content.ClipboardManager` exist only from API 11.
            if (Build.VERSION.SDK_INT < 11) {
                doClipSupportedOldOS(context, copyString);
            } else {
                doClip(context, copyString);
            }

            Toast.makeText(context, successMessage, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "fail copy clipboard", e);
        }
    }

    @TargetApi(11)
    private static void doClip(Context context, String copyString) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is "text" and the content is stored as plain text.
        ClipData clip = ClipData.newPlainText("text", copyString);
        clipboard.setPrimaryClip(clip);
    }

    private static void doClipSupportedOldOS(Context context, String copyString) {
        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(copyString);
    }

}
