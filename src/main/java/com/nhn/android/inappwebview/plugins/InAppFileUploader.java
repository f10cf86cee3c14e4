/*
 * Lets a web view pick a file to upload. uploadFile opens the system chooser for any openable
 * content and keeps the page's callback. onResult or onCropResult later hands that callback a
 * value and clears it, so a second delivery finds null and returns early.
 */
package com.nhn.android.inappwebview.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.ValueCallback;

import com.nhn.android.log.NLogger;

public class InAppFileUploader {

	public interface FileChooserListener {
		public void uploadFile(ValueCallback<Uri> uploadMsg);
	}

	private static final int FILECHOOSER_RESULT_CODE = 128;
    private static final String TAG = "appstore/InAppFileUploader";
	Context mContext = null;
	Fragment mFragment = null;
	ValueCallback<Uri> mUploadMsg = null;
	
	public InAppFileUploader(Context context) {
		mContext = context;
	}

	public InAppFileUploader(Fragment fragment) {
		mFragment = fragment;
	}
	
	public void uploadFile(ValueCallback<Uri> uploadMsg) {

		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");

		// When a fragment is present it receives the result. Otherwise the context must be an
		// Activity, or the cast throws.
		if(mFragment != null){
			mFragment.startActivityForResult(Intent.createChooser(i, "Select File"),
					FILECHOOSER_RESULT_CODE);
		}else{
			((Activity)mContext).startActivityForResult(Intent.createChooser(i, "Select File"),
					FILECHOOSER_RESULT_CODE);
		}

		mUploadMsg = uploadMsg;
	}
	
	/**
	 * 파일 업로드 결과 처리
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 */
	public void onResult(int requestCode, int resultCode, Intent intent) {

		if(requestCode == FILECHOOSER_RESULT_CODE){
			if (mUploadMsg == null) {
				return;
			}
	
			Uri result = null;
	
			// A cancelled pick, or a result without an intent, still calls back with null, so the
			// pending file request gets an answer.
			if (intent != null && resultCode == Activity.RESULT_OK) {
				result = intent.getData();
			}
			mUploadMsg.onReceiveValue(result);
			mUploadMsg = null;
		}
	}
	
	public void finish() {
        NLogger.i(TAG, "파일 업로더 finish호출");
		// Clearing the references makes any later onResult or onCropResult return early, because
		// mUploadMsg is null.
		mContext = null;
		mFragment = null;
		mUploadMsg = null;
	}

	public void onCropResult(Uri mCropImagePathUri) {
		
		if(mUploadMsg == null){
            NLogger.i(TAG, "mUploadMsg 콜백이 널");
			return;
		}
		mUploadMsg.onReceiveValue(mCropImagePathUri);
		mUploadMsg = null;
	}
}
