/*
 * Holds int constants referenced by name: message result codes, paging index values and a request
 * code.
 */
package com.nhn.android.nstore.main.like;

public interface likeMessage {
	public static final int MESSAGE_SUCCESS = 0;
	public static final int MESSAGE_FAIL = 1;
	public static final int MESSAGE_REFRESH = 2;
	public static final int DISPLAY_INDEX = 30;
	public static final int START_INDEX = 1;
	public static final int MESSAGE_AUTH_ERROR = 1001;
	public static final int REQUESTLIKE = 10000;
}
