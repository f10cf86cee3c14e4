/*
 * Slide view contract: take the activity, then set up or clear child views.
 */
package com.nhn.android.nstore.main.view.mypage;

import com.nhn.android.nstore.main.NStoreActivity;

public interface ISlideView {
	public void setMediator(NStoreActivity activity);

	public void initColleague();

	public void clearColleague();
}
