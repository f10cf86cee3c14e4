/*
 * Web view screen for game channeling profile pages: channeling scheme links go to an in-app
 * handler, while other links are loaded here and set the host activity's title from their title
 * parameter. It also answers the page's image picker, checking a picked file against four image
 * extensions and then passing it on directly at API 10 and below, or first through the system crop
 * activity, whose output file becomes the answer. Each outcome, including rejection and failure,
 * ends in onCropResult, which hands a URI or null to the inherited uploader. Load progress shows
 * or hides the loading page.
 */
package com.nhn.android.nstore.common.end;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.common.ui.NStoreWebViewFragment;
import com.nhn.android.nstore.mgcprofile.MobileGameChannelingWebToAppSchemeProcessor;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.support.AlertDialogUtils;
import com.nhn.android.support.ProfileFileUtils;

import java.io.File;

public class ChannelingProfileWebViewFragment extends NStoreWebViewFragment {

    /**
     * Extensions accepted by ProfileFileUtils before an image is uploaded or cropped; the message
     * below lists the same four.
     */
    private static final String[] AVAILABLE_EXTENSION = new String[] { "jpg", "jpeg", "png", "gif" };

    private static final String MSG_FILE_EXTENDSION_CRITERIA = "jpg,jpeg,png,gif 형식의 이미지만 첨부 가능합니다.";
    private static final String TAG = "appstore/ChannelingProfileWebViewFragment";

    /**
     * Same value as Activity.RESULT_OK, compared with the result codes passed to onActivityResult.
     */
    private static final int RESULT_OK = -1;
    private static final String JPG = "jpg";
    private static final String JPEG = "jpeg";
    private static final String PNG = "png";
    private static final String GIF = "gif";

    private static final int IMAGE_CROP_REQUEST_CODE = 202;
    private static final String DEFAULT_CHANNELING_TITLE = "내 게임센터 프로필";

    /**
     * Output file of the latest crop request; set in cropProcess before the crop starts and read
     * when its result arrives.
     */
    private Uri mCropImagePathUri = null;
    private static final String MSG_ETC_ERROR = "일시적인 문제로 이미지 업로드에 실패했습니다.\n잠시 후 다시 시도해 주세요.";
    private static final String TITLE ="title";

    public ChannelingProfileWebViewFragment() {
        super();
    }

    public ChannelingProfileWebViewFragment(String url) {
        mBaseUrl = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Relies on the web view created by the super call.
        mWebView.setOnProgressChangedListener(this);
        return view;
    }

    /**
     * Always returns true, so the WebView never loads a link by itself: channeling scheme links
     * only go to the processor, and others retitle the activity and load through the base class.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (MobileGameChannelingWebToAppSchemeProcessor.isMobileGameChannelingUrlScheme(url)) {
            MobileGameChannelingWebToAppSchemeProcessor.processMobileGameChannelingWeb2AppUrlScheme(url);
        } else {
            setTitle(url);
            super.loadUrl(url);
        }

        return true;
    }

    /**
     * Falls back to the default title when the title parameter is absent or empty; the cast
     * assumes the host is a CommonEndActivity.
     */
    public void setTitle(String url) {
        Uri uri = Uri.parse(url);
        String title = uri.getQueryParameter(TITLE);
        if(TextUtils.isEmpty(title)) {
            title = DEFAULT_CHANNELING_TITLE;
        }
        
        CommonEndActivity activity = (CommonEndActivity) getActivity();
        activity.setTitleNameFromReDirect(title);
        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NLogger.i(TAG, "onActivityResult");
        NLogger.i(TAG, "" + requestCode);
        switch (requestCode) {
        case IMAGE_CROP_REQUEST_CODE:
            if (resultCode == RESULT_OK) {
                onCropResult(mCropImagePathUri);
            } else {
                onCropResult(null);
            }
            break;
        // A picked image arrives here; its URI is taken from the intent only on success.
        case FILECHOOSER_RESULT_CODE:

            Uri uploadImagePath = null;

            if (data != null && resultCode == RESULT_OK) {
                uploadImagePath = data.getData();
            }

            if (resultCode == RESULT_OK) {
                // At API 10 and below the picked file is uploaded as it is, without cropping.
                if (Build.VERSION.SDK_INT <= 10) {
                    uploadNoCrop(uploadImagePath);
                } else {
                    uploadWithCrop(uploadImagePath, resultCode, data);
                    NClicks.send("mpr.imgedit");
                }
            } else {
                onCropResult(null);
            }

            break;
        default:
            break;
        }
    }

    private void uploadWithCrop(final Uri uploadImagePath, int resultCode, Intent data) {

        if (ProfileFileUtils.isAvailableUploadExtension(uploadImagePath, AVAILABLE_EXTENSION)) {
            cropProcess(resultCode, data);
        } else {
            alertAndReturn();
        }
    }

    private void uploadNoCrop(Uri uploadImagePath) {

        if (ProfileFileUtils.isAvailableUploadExtension(uploadImagePath, AVAILABLE_EXTENSION)) {
            onCropResult(uploadImagePath);
        } else {
            alertAndReturn();
        }

    }

    /**
     * Shared end of every image path: null tells the uploader that nothing was chosen, and the
     * flag marks the result as delivered. Without an uploader, the activity is closed after an
     * error alert.
     */
    private void onCropResult(Uri uri) {

        if (mFileUploader != null) {
            mFileUploader.onCropResult(uri);
            mFileUploadResultComplete = true;
        } else {
            AlertDialogUtils.alertAndFinishActivity(getActivity(),
                    MSG_ETC_ERROR);
        }
    }

    /**
     * Warns about the allowed formats, then still answers the uploader with null so the pending
     * request is closed.
     */
    private void alertAndReturn() {
        AlertDialogUtils.alert(getActivity(), MSG_FILE_EXTENDSION_CRITERIA);
        onCropResult(null);
    }

    /**
     * 이미지 crop을 위한 crop 로직
     * 
     * @param resultCode
     * @param data
     */
    private void cropProcess(int resultCode, Intent data) {

        try {

            Uri targetUri = null;
            if (data != null && resultCode == RESULT_OK) {
                targetUri = data.getData();
            }

            // Asks a crop activity to write a PNG into tmp_profile.png in the external cache,
            // recreated empty on each call, instead of returning bitmap data.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(targetUri, "image/*");
            intent.putExtra("scale", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

            File file = new File(getActivity().getExternalCacheDir(), "tmp_profile.png");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            file.setReadable(true, false);
            file.setWritable(true, false);
            file.setExecutable(true, false);

            mCropImagePathUri = Uri.fromFile(file);
            intent.putExtra("return-data", false);
            intent.putExtra("output", mCropImagePathUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // The result returns to onActivityResult under IMAGE_CROP_REQUEST_CODE, which uploads
            // mCropImagePathUri on success.
            startActivityForResult(intent, IMAGE_CROP_REQUEST_CODE);

        } catch (Exception e) {
            // Failures are logged, no crop starts, and the pending upload is answered with null.
            Log.e(TAG, "Image crop error", e);
            onCropResult(null);
        }

    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Any progress below 100 shows the loading page; reaching 100 hides it.
        if (progress < 100) {
            showWebLoadingPage();
        } else {
            hideWebLoadingPage();
        }
    }

}
