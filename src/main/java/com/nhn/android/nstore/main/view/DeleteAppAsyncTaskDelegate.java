/*
 * Lets a delete-app task add the delete table, read or replace MyAppInfo, and reach the current
 * activity.
 */
package com.nhn.android.nstore.main.view;

import android.app.Activity;

import com.nhn.android.nstore.main.model.MyAppInfo;

public interface DeleteAppAsyncTaskDelegate {
    void addDeleteTable();
    MyAppInfo getMyAppInfo();
    void setMyAppInfo(MyAppInfo value);
    Activity getCurrentActivity();
}
