/*
 * Wraps a WebSettings object passed to the constructor and applies app-cache, cache-mode and
 * file-access choices to it. It also keeps a few public flags and an upload MIME type as plain
 * fields for other code to read. A static helper builds a user-agent token from APPNAME,
 * BROWSER_SERVICE_CODE, the installed package's versionName and a device id.
 */
package com.nhn.android.inappwebview.system;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;

import com.nhn.android.nstore.appcore.DeviceInfo;

public class InAppWebViewSettings {
    public final static int BROWSER_SERVICE_CODE = 101;
    /**
     * Public and not final, so setting it changes the token returned by every later
     * getNaverUserAgentKey call.
     */
    public static String APPNAME = "appstore";

    /**
     * Set by the constructor and used directly by setHTML5AppCache, so it must not be null when
     * that method runs.
     */
    WebSettings mSettings = null;

    //디폴트 웹뷰 메뉴를 쓸지말지
    public boolean mDefaultContextMenu = false;

    //네이버 로그인을 쓸지말지, 여기서 등록되지 않으면 기본적으로 사용되지 않는다
    public boolean mUseNaverLogin = false;

    //업로드가 가가능한 파일 형식
    public String mUploadFileType = "*/*";

    //자동 쿠키 싱크 , 여기서 등록되지 않으면 기본적으로 사용 된다.
    public boolean mAutomaticCookeSync = true;

    public InAppWebViewSettings(WebSettings aSettings) {
        mSettings = aSettings;
    }

    public void setCopyAndPaste(boolean aEnable) {
    }

    public void setHTMLDatabase(boolean aEnabled, String aAppCacheDatabaseName) {
    }

    public void setHTML5AppCache(boolean aEnabled, int aCacheMode, boolean isNaverApp, int aAppCacheMaxSize, String aAppCachePath)
    {
        // app cache: always enabled with a fixed 8 MB size
        mSettings.setAppCacheEnabled(true);

        // 8388608 is 8 × 1024 × 1024 bytes.
        mSettings.setAppCacheMaxSize(8388608L);
        mSettings.setAppCachePath(aAppCachePath);

        // The caller's isNaverApp flag decides file-system access for this WebView: true allows it
        // and false blocks it.
        if (isNaverApp) {
            mSettings.setAllowFileAccess(true);
        } else {
            mSettings.setAllowFileAccess(false);
        }

        mSettings.setCacheMode(aCacheMode);
    }


    public void setHTML5DefaultAppCache() {
    }

    public void setAutomaticCookieSync(boolean aTrueFalse) {
        mAutomaticCookeSync = aTrueFalse;

    }


    public void setUploadableFileFormat(String aMineType) {
        mUploadFileType = aMineType;
    }


    public void setAppLogin(boolean aTrueFalse) {
    }

    public void setLoadingIndicator() {
    }


    public void setLocationAgreement(boolean aTrueFalse) {
    }


    public void setShareInContextMenu(boolean useShareContextMenu) {
    }

    public void setDefaultContextMenu(boolean aEnableDefaultContextMenu) {
    }


    /**
     * With APPNAME unchanged and versionName "2.0", the part in brackets reads (inapp; appstore;
     * 101; 2.0; <device id>). If the package lookup throws NameNotFoundException, the trace is
     * printed and the empty starting string is returned.
     */
    public static String getNaverUserAgentKey(final Context aContext) {
        String user_agent = "";
        try {
            user_agent = String.format("NAVER(inapp; %s; %d; %s; %s)", APPNAME, BROWSER_SERVICE_CODE,
                    aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).versionName, DeviceInfo.getUniqueDeviceId());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return user_agent;
    }
}
