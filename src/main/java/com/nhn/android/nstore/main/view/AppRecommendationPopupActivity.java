/*
 * Shows a popup of up to five recommended apps that are not yet installed, and lets the user
 * download one or all of them. onCreate requests the list, and mAppRecommendationCallBack keeps
 * the uninstalled entries in mAppList. The activity only stays open if exactly five are found;
 * every other outcome calls finish. A download request passes through a login check (if needed),
 * then mRequestAuthorizer, then mAuthorityHandler. It then goes to a device-profile request and a
 * file-size dialog, and finally to startDownloadAction, which queues the apps, opens the update
 * tab and closes the popup. The outer activity and the inner dialog share mAppList,
 * mRequestAuthorizer, mDownloadItemManager and mDialog.
 */
package com.nhn.android.nstore.main.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.common.api.ApiCallback;
import com.nhn.android.appstore.common.api.result.ApiFailure;
import com.nhn.android.appstore.common.api.result.ApiSuccess;
import com.nhn.android.appstore.common.util.AppBuild;
import com.nhn.android.appstore.status.AppStatusApiBO;
import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.download.DialogListener;
import com.nhn.android.download.DownloadFileSizeCheckDialog;
import com.nhn.android.download.DownloadItemManagerInterface;
import com.nhn.android.download.DownloadItemManagerSelector;
import com.nhn.android.download.PrepareCallback;
import com.nhn.android.login.AppstoreLoginEventListener;
import com.nhn.android.login.LoginEventCode;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.LoginResultCode;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.appcore.RequestAuthorizer;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.common.AppCheckUtil;
import com.nhn.android.nstore.dao.AppRecommendationApiBO;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.dao.devcenter.AppDeviceProfile;
import com.nhn.android.nstore.dao.devcenter.AppDeviceProfileConnector;
import com.nhn.android.nstore.dao.devcenter.PackageInstallStatus;
import com.nhn.android.nstore.main.MyAppsUpdateActivity;
import com.nhn.android.nstore.main.model.AppRecommendationData;
import com.nhn.android.nstore.shared.StorePreferenceManager;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.thumbnail.AdjustThumbnail;
import com.nhn.android.thumbnail.ImageCache;
import com.nhn.android.thumbnail.ThumbnailConnector;
import com.nhn.android.thumbnail.Utils;
import com.nhn.android.widget.StarProgressSmall;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 앱 업데이트 알림과 신규 추천 요청이 필요할때 추천을 해주는 데이터 보여주는 공통 팝업
 */
public class AppRecommendationPopupActivity extends Activity {
    /**
     * Always this activity; the dialog code casts it back to Activity for the authorizer, login,
     * cache and size dialog.
     */
    private Context mContext;

    /**
     * Filled by the recommendation callback and read directly by the adapter and the all-download
     * button; the callback caps it at five entries.
     */
    private List<AppRecommendationData> mAppList = new ArrayList<AppRecommendationData>();
    /**
     * Created in the dialog's onCreate, so it stays null until the popup is shown.
     */
    private AppDeviceProfileConnector mProfileConnector;
    /**
     * Assigned in RecommendationDialog.onCreate with mAuthorityHandler as its target, so it is
     * null until the dialog is created; onActivityResult and downloadApp check for that.
     */
    private RequestAuthorizer mRequestAuthorizer;
    /**
     * Obtained and started only when five apps were found; clearPopUp finalizes it, and
     * startDownloadAction skips queuing while it is null.
     */
    private DownloadItemManagerInterface mDownloadItemManager;
    /**
     * Reused if a dialog already exists, and set back to null by clearPopUp after dismissing it.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // 트랜지션이 보이는걸 방지
        overridePendingTransition(0, 0);
        // Nothing is shown until this request answers; the success callback either builds the
        // dialog or finishes, and a failure always finishes.
        AppRecommendationApiBO.getInstance().requestRecommendationAppList(mContext, mAppRecommendationCallBack);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for request code 3000 resumes the pending authorization, but only once the
        // dialog has created mRequestAuthorizer; other codes just go to super.
        switch (requestCode) {
            case 3000:
                // 인증 절차 재시작
                if (mRequestAuthorizer != null) {
                    mRequestAuthorizer.restartAuthority();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passed to serviceStart; once the download service reports it has started, the manager's
     * progress thread is restarted. Nothing happens on stop.
     */
    private final PrepareCallback mDownloadManagerCallBack = new PrepareCallback() {

        @Override
        public void onStart() {
            mDownloadItemManager.restartProgressThread();
        }

        @Override
        public void onStop() {
        }

    };

    /**
     * Parses the JSON array from the API and decides whether the popup is shown at all.
     */
    private final ApiCallback mAppRecommendationCallBack = new ApiCallback() {

        @Override
        public void onSucceed(ApiSuccess result) {
            try {
                // A missing result, a missing body or a missing context ends the callback here,
                // before anything is parsed.
                if (result == null || result.getResult() == null || mContext == null) {
                    return;
                }

                // Any malformed JSON, a missing key or a wrong type throws here or in the loop and
                // ends in the catch, which finishes the activity.
                JSONArray recommendationJson = new JSONArray(result.getResult());
                // Cleared first so a repeated callback does not append to an earlier list.
                mAppList.clear();
                for (int i = 0; i < recommendationJson.length(); i++) {

                    JSONObject appData = (JSONObject) recommendationJson.get(i);
                    String pkgName = appData.getString("packageName");

                    // Installed packages are skipped entirely, so only uninstalled apps count
                    // toward the limit of five.
                    if (!AppCheckUtil.isInstalledPackage(pkgName, mContext)) {
                        String appId = appData.getString("originalProductId");
                        String appName = appData.getString("appName");
                        String appCategory = appData.getString("categoryName");
                        double starScore = appData.getDouble("starScore");
                        String appIconUrl = appData.getString("iconUrl");
                        int fileSize = appData.getInt("fileSize");
                        // 설치되지 않은 추천 앱은 최대 5개만 사용
                        if (mAppList.size() >= 5)
                            break;
                        // Added only after the size check, so the list never grows past five.
                        mAppList.add(new AppRecommendationData(appId, appName, appCategory, starScore, appIconUrl, pkgName, fileSize));
                    }
                }

                // Example: 8 entries with 2 installed gives 5 kept and shows the popup; 6 entries
                // with 2 installed gives only 4, so the activity finishes.
                if (mAppList.size() == 5) {

                    // The download service is started before the dialog so it is ready when the
                    // user picks apps.
                    mDownloadItemManager = DownloadItemManagerSelector.getInstance((Activity) mContext);
                    mDownloadItemManager.serviceStart(mDownloadManagerCallBack);
                    // An existing dialog is reused, and it is shown only if not already visible.
                    if (mDialog == null)
                        mDialog = new RecommendationDialog(mContext);

                    if (!mDialog.isShowing())
                        mDialog.show();
                    // 다이얼로그를 본 버전 넘버 기록
                    StorePreferenceManager.setStringValue("keyAppVersionRecommendationPopUp", AppBuild.getInstance().getVersionName());
                } else {
                    finish();
                }

            } catch (Exception recommendationException) {
                // Any parse failure closes the activity without showing anything.
                finish();
            }
        }

        @Override
        public void onFailed(ApiFailure result) {
            finish();
        }
    };

    /**
     * A full-screen translucent dialog listing mAppList. Because it is an inner class, it reads
     * and writes the activity's fields directly.
     */
    public class RecommendationDialog extends Dialog {

        private ListView mRecommendationAppList;
        private ImageView mClose;
        private TextView mAllDownload;
        private RecommendationDialogAdapter mAdapter;
        private AdjustThumbnail mImageWorker;
        /**
         * Set true by mProfileListener once at least one selected app passes the SDK and terminal
         * check; startDownloadAction only navigates and closes when it is true.
         */
        private boolean mIsDownloadStarted = false;

        public RecommendationDialog(Context context) {
            super(context, android.R.style.Theme_Translucent_NoTitleBar);
            mIsDownloadStarted = false;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fresh LayoutParams replaces the window attributes, which turns on dim-behind at
            // 0.8.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = 0.8f;
            this.getWindow().setAttributes(lp);

            setContentView(R.layout.app_recommendation_dialog_layout);
            // Screens 800 px tall or less get the smaller title background.
            int resolution = ScreenInfo.mHeight;

            // 동적으로 해상도에 따라 배경이미지 setting.
            if (resolution <= 800) {
                findViewById(R.id.recommendationPopupTitleLayout).setBackgroundResource(R.drawable.recommendation_popup_bg_small);
            }

            mClose = (ImageView) findViewById(R.id.recommendationPopupClose);
            mAllDownload = (TextView) findViewById(R.id.recommendationPopupAllDownload);
            mRecommendationAppList = (ListView) findViewById(R.id.recommendationPopupList);

            mClose.setOnClickListener(mOnClickListener);
            mAllDownload.setOnClickListener(mOnClickListener);

            // Created here so that authorization results for this popup arrive in
            // mAuthorityHandler.
            mRequestAuthorizer = new RequestAuthorizer((Activity) mContext, mAuthorityHandler);

            mProfileConnector = new AppDeviceProfileConnector();

            // The adapter constructor also builds the thumbnail worker and its memory cache.
            mAdapter = new RecommendationDialogAdapter(mContext);
            mRecommendationAppList.setAdapter(mAdapter);
            mRecommendationAppList.setDivider(new ColorDrawable(0xfff6f6f6));
            // Dividers are 1 dp high, converted to pixels for the current screen.
            mRecommendationAppList.setDividerHeight(ScreenInfo.dp2px(1.0f));

            // Cancelling, for example with the back key, takes the same teardown path as the close
            // button.
            this.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    clearPopUp();
                }
            });
        }

        /**
         * Rows come straight from mAppList. mDownloadList holds the apps chosen by the latest
         * download click, and the rest of the download flow reads it.
         */
        private class RecommendationDialogAdapter extends BaseAdapter {

            private List<AppRecommendationData> mDownloadList = new ArrayList<AppRecommendationData>();

            public RecommendationDialogAdapter(Context mContext) {
                initThumbnailConfig();
            }

            @Override
            public int getCount() {
                return mAppList.size();
            }

            @Override
            public Object getItem(int position) {
                // Positions outside the list yield null instead of throwing.
                return position < mAppList.size() ? mAppList.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                // Uses the data object's hashCode as the row id, and 0 for out-of-range positions.
                return position < mAppList.size() ? mAppList.get(position).hashCode() : 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are rebound every time, including the click listener and tag, so a
                // reused row always points at its current app.
                if (convertView == null) {
                    convertView = View.inflate(mContext, R.layout.app_recommendation_dialog_item_layout, null);
                }
                if (mContext != null) {
                    if (mAppList.size() > position) {

                        TextView appName = (TextView) convertView.findViewById(R.id.recommendationPopupAppName);
                        ImageView thumnail = (ImageView) convertView.findViewById(R.id.recommendationPopupIcon);
                        TextView type = (TextView) convertView.findViewById(R.id.recommendationPopupAppType);
                        StarProgressSmall star = (StarProgressSmall) convertView.findViewById(R.id.recommendationPopupStar);
                        LinearLayout starLayout = (LinearLayout) convertView.findViewById(R.id.recommendationPopupStarLayout);
                        TextView starScore = (TextView) convertView.findViewById(R.id.recommendationPopupScore);

                        convertView.findViewById(R.id.recommendationPopupDownload).setOnClickListener(mOnClickListener);
                        // The tag carries the row's AppRecommendationData, which onClick reads
                        // back for a single download.
                        convertView.findViewById(R.id.recommendationPopupDownload).setTag(mAppList.get(position));

                        // On screens 480 px wide or less, a category of 8 or more characters moves
                        // the star layout below the category text. For example, a 9-character
                        // category at 480 px wraps, while the same category at 720 px does not.
                        if (ScreenInfo.mWidth <= 480 && mAppList.get(position).appCategory.length() >= 8) {
                            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            param.addRule(RelativeLayout.BELOW, R.id.recommendationPopupAppType);
                            starLayout.setLayoutParams(param);
                        }

                        setTextView(appName, mAppList.get(position).appName);
                        setTextView(type, mAppList.get(position).appCategory);
                        setTextView(starScore, String.valueOf(mAppList.get(position).starScore));
                        star.setProgress((float) mAppList.get(position).starScore);

                        // A null icon URL falls back to the bundled noimage bitmap instead of
                        // loading.
                        if (mAppList.get(position).appIconUrl != null) {
                            setThumbIcon(thumnail, mAppList.get(position).appIconUrl);
                        } else {
                            Bitmap mNoImagePreload = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.noimage)).getBitmap();
                            thumnail.setImageBitmap(mNoImagePreload);
                        }
                    }
                }
                return convertView;
            }

            private void setTextView(TextView view, String value) {
                if (view != null) {
                    // Null or empty values are written as an empty string, so a recycled row keeps
                    // no stale text.
                    view.setText(TextUtils.isEmpty(value) ? "" : value);
                }
            }
        }

        private void setThumbIcon(ImageView thumbnail, String appIconUrl) {
            // The worker is only null when there was no context at adapter creation; in that case
            // the placeholder is shown.
            if (mImageWorker != null) {
                mImageWorker.loadImage(appIconUrl, thumbnail);
            } else {
                thumbnail.setImageResource(R.drawable.noimage);
            }
        }

        private void initThumbnailConfig() {
            if (mContext != null) {
                final Resources resources = mContext.getResources();
                int thumbnailSize = resources.getDimensionPixelSize(R.dimen.thumbnail_size);
                ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams();

                // The memory cache gets a third of the memory class in megabytes. For example, a
                // memory class of 48 gives 1048576 * 48 / 3 = 16777216 bytes.
                cacheParams.memCacheSize = (1024 * 1024) * Utils.getMemoryClass(mContext) / 3;
                mImageWorker = new ThumbnailConnector(mContext, thumbnailSize);

                // The cache is looked up or created for the hosting activity.
                mImageWorker.setImageCache(ImageCache.findOrCreateCache((Activity) mContext, cacheParams));
            }
        }

        /**
         * Shared by the close button, the all-download button and every row's download button,
         * told apart by view id.
         */
        private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.recommendationPopupDownload:
                        // 단일 클릭시 선택 바운드 클리어
                        AppRecommendationData appData = (AppRecommendationData) v.getTag();
                        // A single download replaces any earlier selection with just this row's
                        // app.
                        mAdapter.mDownloadList.clear();
                        mAdapter.mDownloadList.add(appData);
                        if (LoginManager.getInstance().isLoggedOut()) {
                            // A logged-out user is sent to login with request code 6000. The
                            // download then continues from mBGLoginEventListener on success, not
                            // from here.
                            LoginManager.getInstance().needToLogin((Activity) mContext, 6000, mBGLoginEventListener);
                        } else {
                            downloadApp();
                        }
                        NClicks.send("esp.down");
                        break;
                    case R.id.recommendationPopupClose:
                        clearPopUp();
                        NClicks.send("esp.x");
                        break;
                    case R.id.recommendationPopupAllDownload:
                        // All-download selects every listed app, up to five.
                        mAdapter.mDownloadList.clear();
                        mAdapter.mDownloadList.addAll(mAppList);
                        if (LoginManager.getInstance().isLoggedOut()) {
                            LoginManager.getInstance().needToLogin((Activity) mContext, 6000, mBGLoginEventListener);
                        } else {
                            downloadApp();
                        }
                        NClicks.send("esp.alldown");
                        break;
                }
            }
        };

        /**
         * Resumes the selected download after a successful login started from the click handler.
         */
        private final AppstoreLoginEventListener mBGLoginEventListener = new AppstoreLoginEventListener() {
            @Override
            public boolean onShowLoginActivity() {
                return false;
            }

            @Override
            public void onLoginEvent(LoginEventCode eventCode, LoginResultCode resultCode) {
                switch (eventCode) {
                    case EVENT_LOGIN: {
                        // The listener is removed after a successful login. A cancelled login
                        // sends no event, so clearPopUp removes it when the popup closes.
                        if (resultCode == LoginResultCode.SUCCESS) {
                            if (mAdapter != null) {
                                // The selection in mDownloadList is still in place from the click,
                                // so downloadApp picks it up.
                                downloadApp();
                            }
                            LoginManager.getInstance().removeLoginEventListener(mBGLoginEventListener);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }

            @Override
            public void onLoginCookieClear() {
            }
        };

        /**
         * Common teardown for close, cancel and a finished download. It dismisses the dialog,
         * releases the download manager, removes the login listener and finishes the activity.
         */
        private void clearPopUp() {
            try {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            } catch (IllegalArgumentException iae) {
            }

            try {
                // Any Throwable from releasing the manager is swallowed, and the reference is
                // dropped.
                mDownloadItemManager.finalize();
            } catch (Throwable e) {
                mDownloadItemManager = null;
            }
            LoginManager.getInstance().removeLoginEventListener(mBGLoginEventListener);
            finish();
        }

        /**
         * Opens MyAppsUpdateActivity with extra tab set to 1.
         */
        private void startUpdateActivity() {
            if (mContext != null) {
                Intent intent = new Intent(mContext, MyAppsUpdateActivity.class);
                intent.putExtra("tab", 1);
                mContext.startActivity(intent);
            }
        }

        /**
         * Authorization is requested with the first selected app's id only; the answer comes back
         * as a message to mAuthorityHandler.
         */
        private void downloadApp() {
            if (mRequestAuthorizer != null && mAdapter != null &&
                    mAdapter.mDownloadList.size() > 0 &&
                    mAdapter.mDownloadList.get(0).appId != null) {
                mRequestAuthorizer.requestAuthorityByAppId(0, 8, mAdapter.mDownloadList.get(0).appId, true);
            }
        }

        /**
         * Joins the selected app ids with commas for a single profile request. For example, ids a,
         * b, c become "a,b,": the loop covers the first two, and the last id is appended after the
         * loop with no trailing comma.
         */
        private void requestProfiles() {
            if (mAdapter != null) {
                StringBuilder productList = new StringBuilder();
                int i = 0;
                for (; i < mAdapter.mDownloadList.size() - 1; i++) {
                    productList.append(mAdapter.mDownloadList.get(i).appId);
                    productList.append(",");
                }
                productList.append(mAdapter.mDownloadList.get(i).appId);

                if (mProfileConnector != null)
                    mProfileConnector.requestProfiles(mProfileListener, productList.toString());
            }
        }

        /**
         * Both positive and bypass start the download; negative leaves the popup open with the
         * selection unchanged.
         */
        private final DialogListener mFileSizeListener = new DialogListener() {

            @Override
            public void positive() {
                startDownloadAction();
            }

            @Override
            public void negative() {
                //ignore
            }

            @Override
            public void bypass() {
                startDownloadAction();
            }

        };

        /**
         * Queues every selected app that has an id and a name, registers it as downloaded and
         * marks it as purchased.
         */
        private void startDownloadAction() {
            if (mAdapter != null && (mContext != null)) {
                for (AppRecommendationData app : mAdapter.mDownloadList) {
                    String appId = app.appId;
                    String appName = app.appName;

                    if (appId != null && appName != null && mDownloadItemManager != null) {
                        mDownloadItemManager.addDownload(appId, appName);

                        // 다운로드 상태 등록
                        AppStatusApiBO.getInstance().registerStatus(mContext, PackageInstallStatus.STATUS_DOWNLOADED, new AppKey(appId));

                        // 구매한 앱으로 표시
                        NStoreBaseDataConnector.updateIsPurchasedApp(appId, true);
                    }

                }
            }

            // 선택된 다운로드 후 업데이트 탭으로 이동
            if (mIsDownloadStarted) {
                // Runs only after the profile check accepted at least one app. The update tab
                // opens first, and then the popup closes.
                startUpdateActivity();
                clearPopUp();
            }
        }

        /**
         * arg1 0 with arg2 0 continues to the profile request, and arg1 0 with any other arg2 does
         * nothing more. arg1 2 shows the terms-not-agreed toast, and any other value shows a
         * download error toast.
         */
        final Handler mAuthorityHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.arg1) {
                    case 0:
                        if (msg.arg2 == 0) {
                            requestProfiles();
                        }
                        break;
                    case 2:
                        Toast.makeText(AppContextHolder.get(), "약관동의를 하지 않았습니다.", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(AppContextHolder.get(), "다운로드 오류", Toast.LENGTH_SHORT).show();
                        break;
                }
                // Runs after every message, whatever the branch.
                mRequestAuthorizer.processingCancel();
                return false;
            }
        });

        /**
         * Filters the selection by device compatibility, totals file sizes and shows the size
         * check dialog.
         */
        private final JSONDataConnectorListener mProfileListener = new JSONDataConnectorListener() {
            @Override
            public void onResult(int arg0, HttpJsonDataConnector httpJsonDataConnector) {
                if (httpJsonDataConnector != null) {
                    AppDeviceProfileConnector profileConnector = (AppDeviceProfileConnector) httpJsonDataConnector;
                    // Profiles are keyed by app id, as sent in requestProfiles.
                    Map<String, AppDeviceProfile> deviceProfileMap = profileConnector.mAppDeviceProfileMap;
                    if (mContext != null) {
                        long fileSize = 0;
                        List<AppRecommendationData> removeList = new ArrayList<AppRecommendationData>();
                        for (AppRecommendationData app : mAdapter.mDownloadList) {
                            String appId = app.appId;
                            String appName = app.appName;

                            // An app with no profile in the map is neither removed nor counted in
                            // the size, so it stays selected.
                            if (appId != null && deviceProfileMap.get(appId) != null) {
                                if (deviceProfileMap.get(appId).isValidSDK() && deviceProfileMap.get(appId).isSupportedTerminal()) {
                                    NStoreBaseDataConnector.saveRecommendationAppInfo(appId, appName, app.appIconUrl, app.fileSize);
                                    // Sizes stop being added once the running total reaches
                                    // LARGE_FILE_SIZE, so the total only needs to show that the
                                    // threshold was crossed.
                                    if (fileSize < DownloadFileSizeCheckDialog.LARGE_FILE_SIZE)
                                        fileSize += deviceProfileMap.get(appId).mFileSize;
                                    // One compatible app is enough for startDownloadAction to
                                    // navigate and close afterwards.
                                    mIsDownloadStarted = true;
                                } else {
                                    // Collected here and removed after the loop, because removing
                                    // from mDownloadList while iterating it would throw.
                                    removeList.add(app);
                                    Toast.makeText(mContext, appName + "앱은 사용하는 OS 혹은 단말을 지원하지 않습니다.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        // OS 혹은 단말을 지원하지 않는 앱은 다운로드 목록에서 제외
                        for (AppRecommendationData removeApp : removeList) {
                            mAdapter.mDownloadList.remove(removeApp);
                        }
                        // The dialog compares the total with LARGE_FILE_SIZE and reports back
                        // through mFileSizeListener.
                        DownloadFileSizeCheckDialog.showDownloadSizeCheckDialog((Activity) mContext, DownloadFileSizeCheckDialog.LARGE_FILE_SIZE, fileSize, mFileSizeListener);
                    }
                    // The connector is closed once its result has been read.
                    profileConnector.close();
                }
            }
        };
    }

}
