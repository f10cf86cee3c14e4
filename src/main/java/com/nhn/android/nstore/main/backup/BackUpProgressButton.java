/*
 * Progress button that, when the download whose id matches mAppKey completes, sends a Message to
 * the Handler stored as its view tag. The message's data Bundle holds the product id under appId.
 * Progress refreshes go to ProgressButton unchanged.
 */
package com.nhn.android.nstore.main.backup;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.nhn.android.download.DownloadItemManagerInterface;
import com.nhn.android.log.NLogger;
import com.nhn.android.widget.ProgressButton;

@Deprecated
public class BackUpProgressButton extends ProgressButton {
    private static final String TAG = "appstore/BackupProgressButton";

    public BackUpProgressButton(Context context) {
        super(context);
    }

    public BackUpProgressButton(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public BackUpProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int refreshProgress(DownloadItemManagerInterface downloadItemManager) {
        return super.refreshProgress(downloadItemManager);
    }

    @Override
    public void setDownloadComplete(final String productId) {
        // The match ignores case, and the Handler is reached from a Runnable posted to this view's
        // UI thread.
        if (productId != null && productId.equalsIgnoreCase(mAppKey)) {
            this.post(new Runnable() {

                @Override
                public void run() {

                    NLogger.i(TAG, "다운로드 완료 mAppKey," + mAppKey);
                    Object tag = getTag();
                    // Without a Handler tag, no message is sent.
                    if (tag != null && tag instanceof Handler) {
                        Handler handler = (Handler) tag;
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putCharSequence("appId",
                                productId);
                        msg.setData(bundle);

                        handler.sendMessage(msg);
                    }
                }
            });

        }
    }

}
