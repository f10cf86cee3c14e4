/*
 * Contract for a view that is bound to an activity, then initialised and cleared.
 */
package com.nhn.android.nstore.main.myphonemanager;

import android.app.Activity;

public interface IColleagueView {
    public void setMediator(Activity activity);

    public void initColleague();

    public void clearColleague();
}
