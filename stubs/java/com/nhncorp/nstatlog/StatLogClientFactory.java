/*
 * Stand-in for the statistics library (nstatlog), which can't be had here: the clients it makes
 * send nothing and only log (android.util.Log) what they are given.
 */
package com.nhncorp.nstatlog;

import android.app.Application;

import com.nhncorp.nstatlog.ace.AceClient;

public class StatLogClientFactory {

    private final Application application;
    private final String appName;

    public StatLogClientFactory(Application application, String appName) {
        this.application = application;
        this.appName = appName;
    }

    public AceClient createAceClient(String host) {
        return new AceClient(application.getPackageName(), appName, host);
    }
}
