/*
 * Builds a StateListDrawable from drawable resource ids: pressed and focused images are always
 * added, and a not-pressed image only when normalResId isn't -1.
 */
package com.nhn.android.baseui;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;

public class SelectorFactory {
	
	public static StateListDrawable createSelector(Context context, int normalResId, int pressedResId, int focusedResId) {

		StateListDrawable selector = new StateListDrawable();

		// StateListDrawable uses the first entry whose states match, so pressed outranks focused
		// when both apply.
		selector.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(pressedResId));
		selector.addState(new int[] { android.R.attr.state_focused }, context.getResources().getDrawable(focusedResId));		
		if (normalResId != -1) {
			selector.addState(new int[] { -android.R.attr.state_pressed }, context.getResources().getDrawable(normalResId));
		}
		return selector;
	}

}
