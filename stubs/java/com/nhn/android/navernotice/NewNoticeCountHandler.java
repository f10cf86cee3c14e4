/*
 * Stand-in for the notice library's new-notice counter (NewNoticeCountHandler), which can't be had
 * here. It fetches the same notice list as NaverNoticeRequestHandler and reports, on the main
 * thread, how many notices the user has not confirmed or opened yet (NaverNoticeUtil). When the
 * list can't be had, the manager reports 0.
 */
package com.nhn.android.navernotice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class NewNoticeCountHandler {

    private static final String TAG = "NewNoticeCount";

    public void checkNewNoticeCount(final NaverNoticeManager.NewNoticeCountRequestHandler handler, Context context) {
        final Context appContext = context.getApplicationContext();
        final NaverNoticeManager manager = NaverNoticeManager.getInstance();
        final String url = manager.getNaverNoticeUrl();
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NaverNoticeData> notices = null;
                try {
                    notices = NaverNoticeRequestHandler.fetch(url);
                } catch (IOException e) {
                    Log.w(TAG, "notice request failed: " + url, e);
                }

                int count = 0;
                if (notices != null) {
                    for (NaverNoticeData notice : notices) {
                        if (!NaverNoticeUtil.isConfirmedNotice(appContext, notice.getSeq())) {
                            count++;
                        }
                    }
                }

                final boolean failed = (notices == null);
                final int newCount = count;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failed) {
                            manager.checkNewNoticeCountFinished();
                        } else {
                            handler.onNewNoticeCount(newCount);
                        }
                    }
                });
            }
        }, "NewNoticeCount").start();
    }
}
