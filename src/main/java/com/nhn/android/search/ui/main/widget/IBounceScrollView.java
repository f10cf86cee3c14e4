package com.nhn.android.search.ui.main.widget;

import android.view.View;

public interface IBounceScrollView {
	/**
	 * Durations are in milliseconds.
	 */
	public static final int FADEIN_DURATION = 100;
	public static final int FADEOUT_DURATION = 100;

	/**
	 * Both implementations put the band back to SEARCH_BAR_HEIGHT. BounceScrollView also needs a
	 * content view to be set.
	 */
	public abstract void setIntialPosition();

	public abstract void setGlassPanelClickListener(View.OnClickListener listener);

	public abstract void addContentView(View content);

	public abstract void removeContentView(View content);

	public abstract void showGlassPanel();

	public abstract void hideGlassPanel();

	public abstract void setDisptchTouchListener(View.OnTouchListener listener);

	/**
	 * 위치지정을 위해 regional 작업이 필요한 경우 <br>
	 * mBounceArea의 위치지정을 위한 내용.
	 * 
	 * @param margin
	 *            margin
	 */
	public abstract void setTopMaigin(int margin);

	/**
	 * Web View용 ScrollView
	 */
	public abstract void addWebView(View targetView);

	public abstract void removeWebView(View targetView);

}
