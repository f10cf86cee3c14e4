/*
 * Fragment base that tracks whether it is paused and holds at most one progress dialog and one
 * network loading dialog, replacing each when it is shown again.
 */
package com.nhn.android.nstore.common.ui;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import com.nhn.android.base.dao.HttpJsonDataConnector;

public class NStoreFragment extends Fragment {
	
	/**
	 * Stays true until the first onResume.
	 */
	boolean mIsPaused = true;
	
	ProgressDialog mProgressDialg = null;
	NetworkLoadingDialog mLoadingDialog = null;
	
	public void showProgress() {
    	// A dialog that is no longer showing is not cancelled here; its reference is simply
    	// overwritten.
    	if (mProgressDialg != null && mProgressDialg.isShowing()) {
        	mProgressDialg.cancel();
        	mProgressDialg = null;
        }
    	
    	// Empty title and message, indeterminate and cancelable.
    	mProgressDialg = ProgressDialog.show(getActivity(), "", "", true, true);    	
    }

    public void hideProgress() {
    	if (mProgressDialg != null && mProgressDialg.isShowing()) {
    		mProgressDialg.cancel();
    		mProgressDialg.dismiss();
    		mProgressDialg = null;
    	}        
    }
    
    public void showLoadingDialog(HttpJsonDataConnector connector) {
    	if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
    		mLoadingDialog.cancel();
    		mLoadingDialog.dismiss();
    		mLoadingDialog = null;
    	}
    	
    	// Passes the connector along, so cancelling this dialog closes it.
    	mLoadingDialog = NetworkLoadingDialog.show(getActivity(), connector);
    }
    
    public void hideLoadingDialog() {
    	if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
    		mLoadingDialog.dismiss();
    		mLoadingDialog.cancel();
    		mLoadingDialog = null;
    	}
    }

    @Override
    public void onResume() {
    	super.onResume();
    	mIsPaused = false;
    }
	
    @Override
    public void onPause() {
    	super.onPause();
    	mIsPaused = true;    	
    }
}
