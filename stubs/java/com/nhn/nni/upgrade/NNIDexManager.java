/*
 * Stand-in for the push transport's dex upgrader (NNIDexManager), which can't be had here: the
 * upgradable transport library it downloads is not available, so startUpgrade only logs and never
 * reports completion. NNIMessageService then keeps its requests waiting; this app's push
 * registration goes through the NPushMessaging stand-in instead.
 */
package com.nhn.nni.upgrade;

import android.content.Context;

import com.nhn.nni.Logger;
import com.nhn.nni.NNIMessageService;

import java.io.File;

public class NNIDexManager {

    public interface OnUpdateListener {
        void onUpdateComplete();

        void onFailedNetworkUnavailable();
    }

    private final Context context;
    private OnUpdateListener listener;

    public NNIDexManager(NNIMessageService service) {
        this.context = service;
    }

    public void setOnUpdateListener(OnUpdateListener listener) {
        this.listener = listener;
    }

    public void startUpgrade() {
        Logger.w("[NNIDexManager] no transport library can be fetched here; upgrade not started"
                + (listener == null ? " (no listener)" : ""));
    }

    /**
     * Path of a library file in the app's files directory.
     */
    public String getLocalLibraryPath(String fileName) {
        return new File(context.getFilesDir(), fileName).getAbsolutePath();
    }
}
