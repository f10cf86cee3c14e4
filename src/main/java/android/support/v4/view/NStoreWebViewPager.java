/*
 * Makes the pager's single-argument setCurrentItem always switch pages instantly, with smooth
 * scrolling turned off; everything else is ViewPager's.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

public class NStoreWebViewPager extends ViewPager {
	
	public NStoreWebViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NStoreWebViewPager(Context context) {
		super(context);
	}
	
	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item, false);
	}
}
