/*
 * Contract for a component tied to an AppEndPage: set the fragment, init, load an image by URL,
 * clear.
 */
package com.nhn.android.nstore.main.endpage.lib;

import com.nhn.android.nstore.main.AppEndPage;

public interface IAppEndColleague {
	public abstract void setFragment(AppEndPage fragment);

	public abstract void initView();

	public void loadRepresentiveImage(String imageUrl);

	public void clearView();

}
