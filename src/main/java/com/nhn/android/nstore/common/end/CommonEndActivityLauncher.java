package com.nhn.android.nstore.common.end;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.nhn.android.nstore.main.AppstoreUpConst;

/**
 * Starts CommonEndActivity for a web page. The url goes in the intent data, the upper menu
 * (AppstoreCommonTitleBar.GO_HOME or GO_BACK) under AppstoreUpConst.UP.
 */
public class CommonEndActivityLauncher {

    /** EndActivityWebView 이름 */
    public static final String EXTRA_WEB_VIEW = "endActivityWebView";

    /** 처음 보여줄 타이틀. 없으면 url로 정한다. */
    public static final String EXTRA_TITLE = "title";

    private static final String PROFILE_TITLE = "내 정보";

    public static void launchCommonActivity(Activity activity, String url) {
        launch(activity, url, null, EndActivityWebView.DEFAULT_WEB_VIEW, null);
    }

    /**
     * upperMenu decides where the title bar's upper button leads.
     */
    public static void launchCommonActivity(Activity activity, String url, String upperMenu) {
        launch(activity, url, upperMenu, EndActivityWebView.DEFAULT_WEB_VIEW, null);
    }

    public static void launchCommonActivity(Activity activity, String url, EndActivityWebView webView) {
        launch(activity, url, null, webView, null);
    }

    /**
     * The member profile page: links stay in the page and a picked photo can be cropped before
     * upload, as in the channeling profile web view.
     */
    public static void launchCommonActivityProfile(Activity activity, String url) {
        launch(activity, url, null, EndActivityWebView.CHANNELING_WEB_VIEW, PROFILE_TITLE);
    }

    private static void launch(Activity activity, String url, String upperMenu, EndActivityWebView webView,
            String title) {
        Intent intent = new Intent(activity, CommonEndActivity.class);
        intent.setData(Uri.parse(url));
        if (upperMenu != null) {
            intent.putExtra(AppstoreUpConst.UP, upperMenu);
        }
        intent.putExtra(EXTRA_WEB_VIEW, webView.name());
        if (title != null) {
            intent.putExtra(EXTRA_TITLE, title);
        }
        activity.startActivity(intent);
    }
}
