/*
 * A callback that takes a period string and returns a boolean to its caller.
 */
package com.nhn.android.nstore.main.view;

public interface MyAppsDownloadListItemPeriodChangeListener {    
    public boolean onChangePeriod(String period);
}
