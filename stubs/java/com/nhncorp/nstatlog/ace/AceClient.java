/*
 * Stand-in for the statistics library (nstatlog), which can't be had here: every hit is only
 * logged (android.util.Log) with the host it would have gone to.
 */
package com.nhncorp.nstatlog.ace;

import android.util.Log;

public class AceClient {

    private static final String TAG = "AceClient";

    private final String packageName;
    private final String appName;
    private final String host;

    public AceClient(String packageName, String appName, String host) {
        this.packageName = packageName;
        this.appName = appName;
        this.host = host;
    }

    public void site(String screenName) {
        log("site", screenName);
    }

    public void event(String screenName, String category, String action, String value) {
        log("event", screenName + " " + category + " " + action + " " + value);
    }

    public void nClick(String screenName, String areaCode, String clickLog, String value) {
        log("nclick", screenName + " " + areaCode + " " + clickLog + " " + value);
    }

    public void campaign(String screenName, String name, String source, String media) {
        log("campaign", screenName + " " + name + " " + source + " " + media);
    }

    public void exception(String screenName, String category, String action, String value) {
        log("exception", screenName + " " + category + " " + action + " " + value);
    }

    public void timing(String screenName, String category, String action, long time) {
        log("timing", screenName + " " + category + " " + action + " " + time);
    }

    private void log(String kind, String hit) {
        Log.d(TAG, kind + " -> " + host + " [" + appName + "/" + packageName + "] " + hit);
    }
}
