/*
 * Indeterminate, cancelable progress dialog that holds an HttpJsonDataConnector and closes it when
 * the dialog is cancelled.
 */
package com.nhn.android.nstore.common.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.nhn.android.base.dao.HttpJsonDataConnector;

public class NetworkLoadingDialog extends ProgressDialog {

    public NetworkLoadingDialog(Context context) {
	super(context);
    }

    public NetworkLoadingDialog(Context context, int theme) {
	super(context, theme);
    }

    /**
     * Exceptions from show are swallowed and the dialog is returned either way.
     */
    public static NetworkLoadingDialog show(Context context, HttpJsonDataConnector connector) {
	NetworkLoadingDialog dialog = new NetworkLoadingDialog(context);
	dialog.mJSONConnector = connector;
	dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    
	    @Override
	    public void onCancel(DialogInterface dialog) {
	    }
	});
	dialog.setCancelable(true);
	dialog.setIndeterminate(true);
	try {
	    dialog.show();
	} catch (Exception e) {

	}
	return dialog;
    }

    HttpJsonDataConnector mJSONConnector = null;

    /**
     * The field is nulled after close, so repeated cancels close the connector only once.
     */
    void closeConnector() {
	if (mJSONConnector != null) {
	    mJSONConnector.close();
	    mJSONConnector = null;
	}
    }

    @Override
    public void cancel() {
	closeConnector();
	super.cancel();
    }
}
