/*
 * A slide-menu header that shows the logged-in user's nickname and profile photo, plus a settings
 * entry. setMediator stores the activity and calls initColleague, which wires the clicks and then
 * either shows a default logged-out state or starts a MyProfileConnector request. mProfileHandler
 * handles that request's result. On success, the nickname and photo URL are cached in fields and
 * in StorePreferenceManager, and the photo is downloaded into one fixed cache file by
 * HttpFileDownload. profileHandler receives the download result and decodes that file into the
 * image view, and label and image updates are posted to the UI thread. Tapping the photo or name
 * while logged out starts login through profileLoginListener, which rebuilds the view after login
 * and clears the cache on logout.
 */
package com.nhn.android.nstore.main.view.mypage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.apptoolkit.ListConnection;
import com.nhn.android.apptoolkit.ListConnectionHandler;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.AppstoreLoginEventListener;
import com.nhn.android.login.LoginEventCode;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.LoginResultCode;
import com.nhn.android.network.HttpFileDownload;
import com.nhn.android.nstore.common.end.CommonEndActivityLauncher;
import com.nhn.android.nstore.dao.MyProfile;
import com.nhn.android.nstore.dao.MyProfileConnector;
import com.nhn.android.nstore.flick.lib.MenuDrawer;
import com.nhn.android.nstore.main.NStoreActivity;
import com.nhn.android.nstore.main.SettingActivity;
import com.nhn.android.nstore.shared.StorePreferenceManager;
import com.nhn.android.nstore.stats.NClicks;

import java.io.File;

import org.apache.http.impl.cookie.DateParseException;

public class SlideProfileView extends RelativeLayout implements ISlideView, View.OnClickListener, MenuDrawer.OnMenuLayerEventListener {

    /**
     * Page opened when a logged-in user taps the photo or the name.
     */
    public static final String mProfileUrl = "https://nid.naver.com/mobile/user/help/myInfo.nhn";

    private NStoreActivity mActivity = null;
    private RelativeLayout mRootView = null;
    private FrameLayout mProfileFrame = null;
    private ImageView mProfileImage;
    private ImageView mSettingButton = null;
    private RelativeLayout mSettingLayout = null;
    private TextView mUserId = null;
    String mNickName = "";
    String mPhotoUrl = "";
    /**
     * Set by every click and cleared after the settings screen starts or after the drawer is
     * closed following login. It tells profileLoginListener whether the login came from a tap.
     */
    private boolean mIsClicEvent = false;
    /**
     * Connector for the profile request in flight. initData sets it, and mProfileHandler closes
     * and nulls it after each result.
     */
    MyProfileConnector profileConnector = null;
    private HttpFileDownload mImageDownload = null;
    /**
     * A single fixed name, so each download overwrites the previous photo and
     * clearProfileInfoCache deletes that same file.
     */
    private static final String FILE_NAME = "cache_profileImg";

    public SlideProfileView(Context context) {
        super(context);
    }

    public SlideProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initColleague() {
        mRootView = (RelativeLayout) findViewById(R.id.profile_root_layout);
        mSettingLayout = (RelativeLayout) mRootView.findViewById(R.id.profile_button_layout);
        mSettingButton = (ImageView) mRootView.findViewById(R.id.setting_button);
        mUserId = (TextView) mRootView.findViewById(R.id.profile_userid);
        mProfileImage = (ImageView) mRootView.findViewById(R.id.profile_image_thumbnail);
        mProfileFrame = (FrameLayout) mRootView.findViewById(R.id.profile_image);

        mProfileFrame.setOnClickListener(this);
        mSettingButton.setOnClickListener(this);
        mSettingLayout.setOnClickListener(this);
        mUserId.setOnClickListener(this);

        LoginManager loginManager = LoginManager.getInstance();
        if (!loginManager.isLoggedIn()) {
            setDefaultViewForNotLogin();
        } else {
            initData();
        }
    }

    @Override
    public void clearColleague() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void setMediator(NStoreActivity activity) {
        mActivity = activity;
        initColleague();
    }

    /**
     * The connector is created, then registered with AppCoreService so its result is delivered to
     * mProfileHandler, and only then opened.
     */
    private void initData() {
        profileConnector = new MyProfileConnector();
        if (profileConnector != null) {
            profileConnector.create();
            AppCoreService.getInstance().registerToMsgWnd(profileConnector, mProfileHandler);
            profileConnector.open();
        }
    }

    public void setDefaultViewForNotLogin() {
        mProfileImage.setImageResource(R.drawable.image_profile_default);
        mUserId.setText("로그인 하세요");
        mProfileImage.invalidate();
    }

    /**
     * The nickname is stored whenever it is non-null, even if empty. The photo URL is stored only
     * when non-empty, so an empty photo_url keeps the previous URL and cached file.
     */
    private void setProfileInfoCache(MyProfile profile) {
        if (profile.get("nickname") != null) {
            mNickName = profile.get("nickname");
            StorePreferenceManager.setStringValue("key_profile_nickname", mNickName);
        }

        if (!TextUtils.isEmpty(profile.get("photo_url"))) {
            mPhotoUrl = profile.get("photo_url");
            StorePreferenceManager.setStringValue("key_photo_url", mPhotoUrl);
        }
    }

    /**
     * The preference fallback is used only when the field is null, which happens after
     * clearProfileInfoCache. The field starts as "", so it takes no fallback on first use.
     */
    private void setProfileNickName() {
        String nickName = mNickName;
        if (nickName == null) {
            nickName = StorePreferenceManager.getStringValue("key_profile_nickname", null);
        }

        final String profileNickName = nickName;
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (profileNickName != null) {
                    mUserId.setText(profileNickName);
                }
            }
        });
    }

    /**
     * The photo is downloaded into the cache file, and profileHandler receives the result. With no
     * URL, setProfileImage(null) tries to show whatever file is already cached.
     */
    private void getProfileImage() {
        String photoUrl = mPhotoUrl;
        if (mPhotoUrl == null) {
            photoUrl = StorePreferenceManager.getStringValue("key_photo_url", null);
        }

        if (!TextUtils.isEmpty(photoUrl)) {
            String filePath = getSlidProfileCacheFilePath();
            mImageDownload = new HttpFileDownload(photoUrl, filePath, profileHandler);
            String cookie = LoginManager.getInstance().getCookie();
            if (!TextUtils.isEmpty(cookie)) {
            }
            mImageDownload.start();
        } else {
            setProfileImage(null);
        }
    }

    /**
     * Returns null when no activity is set or there is no cache directory; callers then skip the
     * file work.
     */
    private String getSlidProfileCacheFilePath() {
        if (null != mActivity) {
            File file = mActivity.getCacheDir();
            if (null != file) {
                return mActivity.getCacheDir().getPath() + "/" + FILE_NAME;
            }
        }
        return null;
    }

    /**
     * An empty path falls back to the cached file, so a previously downloaded photo still shows
     * after a failed request or download. A failed decode (null bitmap) or an exception both show
     * the default drawable.
     */
    private void setProfileImage(String filePath) {
        Bitmap imageBitmap = null;
        try {
            if (TextUtils.isEmpty(filePath)) {
                filePath = getSlidProfileCacheFilePath();
            }
            if (filePath != null) {
                imageBitmap = BitmapFactory.decodeFile(filePath);
            }

        } catch (Exception e) {
            NLogger.d("mypage", "file not found");
            imageBitmap = null;
        }
        final Bitmap profileImageBitmap = imageBitmap;
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (profileImageBitmap == null) {
                    mProfileImage.setImageResource(R.drawable.image_profile_default);
                } else {
                    mProfileImage.setImageBitmap(profileImageBitmap);
                }
            }
        });
    }

    /**
     * Runs on logout. It nulls the fields so later reads fall back to preferences, removes those
     * preferences too, and deletes the cached photo file.
     */
    public void clearProfileInfoCache() {
        mNickName = null;
        mPhotoUrl = null;
        StorePreferenceManager.setRemoveValue("key_profile_nickname");
        StorePreferenceManager.setRemoveValue("key_photo_url");

        String filePath = getSlidProfileCacheFilePath();
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Only code 200 with a non-null connection counts as success. The nickname label is updated on
     * both paths, exceptions are printed and swallowed, and the connector is closed either way.
     */
    final ListConnectionHandler mProfileHandler = new ListConnectionHandler() {

        @Override
        public void onResult(int nCode, ListConnection connection) throws DateParseException {
            try {
                if (connection != null && nCode == 200) {
                    AppCoreService.getInstance().unregisterToMsgWnd(connection);
                    MyProfileConnector connector = (MyProfileConnector) connection;
                    MyProfile profile = connector.getMyProfile();
                    setProfileInfoCache(profile);
                    getProfileImage();
                } else {
                    setProfileImage(null);
                }
                setProfileNickName();
            } catch (Exception err) {
                err.printStackTrace();
            }

            if (profileConnector != null) {
                profileConnector.close();
                profileConnector = null;
            }
        }

        @Override
        public void onProgress(int nCode, Object param) {
        }
    };

    /**
     * Receives HttpFileDownload messages. On success, msg.obj holds the path of the downloaded
     * file.
     */
    final Handler profileHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpFileDownload.RESULT_SUCCESS:
                    String filePath = (String) msg.obj;
                    setProfileImage(filePath);
                    break;

                case HttpFileDownload.RESULT_FAILURE:
                    setProfileImage(null);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Opens settings for a result under request code 6002.
     */
    private void startSettingActivity() {
        Intent myappsIntent = new Intent(mActivity, SettingActivity.class);
        mActivity.startActivityForResult(myappsIntent, 6002);
    }

    /**
     * After a successful login, this rebuilds the view through initColleague and closes the drawer
     * only if the login came from a tap. On logout, it clears the cached profile and shows the
     * logged-out state.
     */
    private AppstoreLoginEventListener profileLoginListener = new AppstoreLoginEventListener() {

        @Override
        public boolean onShowLoginActivity() {
            return false;
        }

        @Override
        public void onLoginEvent(LoginEventCode eventCode, LoginResultCode resultCode) {
            switch (eventCode) {
                case EVENT_LOGIN:
                    if (resultCode == LoginResultCode.SUCCESS) {
                        initColleague();
                        if (mIsClicEvent) {
                            mActivity.mSlideMenuController.closeDrawer();
                            mIsClicEvent = false;
                        }
                    }
                    break;
                case EVENT_LOGOUT:
                    clearProfileInfoCache();
                    setDefaultViewForNotLogin();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoginCookieClear() {
        }
    };

    @Override
    public void onClick(View v) {
        mIsClicEvent = true;
        switch (v.getId()) {
            case R.id.profile_button_layout:
            case R.id.setting_button:
                if (mActivity != null) {
                    NClicks.send("mys.set");
                    startSettingActivity();
                    mIsClicEvent = false;
                }
                break;
            case R.id.profile_image:
            case R.id.profile_image_thumbnail:
                NClicks.send("mys.photo");
                if (LoginManager.getInstance().isLoggedIn()) {
                    CommonEndActivityLauncher.launchCommonActivityProfile(mActivity, mProfileUrl);
                } else {
                    LoginManager.getInstance().addLoginEventListener(profileLoginListener);
                    LoginManager.getInstance().login(mActivity, 6000);
                }
                break;
            case R.id.profile_userid:
                NClicks.send("mys.nick");
                if (LoginManager.getInstance().isLoggedIn()) {
                    CommonEndActivityLauncher.launchCommonActivityProfile(mActivity, mProfileUrl);
                } else {
                    LoginManager.getInstance().addLoginEventListener(profileLoginListener);
                    LoginManager.getInstance().login(mActivity, 6000);
                }
                break;
        }
    }

    @Override
    public void onViewCreate() {
        initColleague();
    }

    @Override
    public void onRefresh() {
        initColleague();
    }
}
