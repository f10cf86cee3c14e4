/*
 * Supplies an Activity and a resumed flag; the touch listener reads only the Activity.
 */
package com.nhn.android.download;

import android.app.Activity;

public interface ScreenFilterCheckInterface
{
	Activity getCurrentActivityInstance();
	boolean isResume();
}
