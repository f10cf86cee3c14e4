/*
 * Receives the connector with RESULT_SUCCESS or RESULT_FAIURE after a request.
 */
package com.nhn.android.base.dao;

public interface JSONDataConnectorListener {
	static final int RESULT_SUCCESS = 200;
	static final int RESULT_FAIURE = 400;

	public void onResult(int status, HttpJsonDataConnector connector);
}
