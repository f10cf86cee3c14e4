/*
 * Callback contract for ListConnection: onResult receives RESULT_SUCCESS, RESULT_FAIURE or a raw
 * HTTP status.
 */
package com.nhn.android.apptoolkit;

import org.apache.http.impl.cookie.DateParseException;

public interface ListConnectionHandler
{
	public static final int RESULT_SUCCESS = 200;
	public static final int RESULT_FAIURE = 400;

	public void onResult(int status, ListConnection conn) throws DateParseException;

	public void onProgress(int  total, Object ret);
}
