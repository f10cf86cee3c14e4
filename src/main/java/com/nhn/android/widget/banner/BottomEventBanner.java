/*
 * Holds the preference key under which the event banner's hide-until date is stored.
 */
package com.nhn.android.widget.banner;

public class BottomEventBanner {

	public static final String KEY_EVENT_LAST_DATE = "EVENT_LAST_DATE";
}
