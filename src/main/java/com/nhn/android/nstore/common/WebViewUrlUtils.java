/*
 * Static helpers that classify web view URLs by searching them for fixed path or file fragments,
 * read query parameters such as a title, category code or search-button flag, and build detail and
 * query URLs from the configured host. Most checks return false for null or empty input and
 * require the fragment at a position after 0, so a URL that starts with the fragment does not
 * match. The host is read from app configuration when the class loads, and both the detail URL
 * builder and the home check depend on it. One helper also blocks very old OS versions with a
 * dialog.
 */
package com.nhn.android.nstore.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.main.homeUi.GNB;
import com.nhn.android.nstore.main.homeUi.LNB;
import com.nhn.android.nstore.main.homeUi.SNB;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * 웹뷰 관련 URL 유틸
 */
public class WebViewUrlUtils {

    private static final String EMPTY_STRING = "";

    private static final String GAMECENTER_URL = "gamecenter";
    private static final String APPCENTER_URL = "appcenter";
    private static final String DEVELOPER_HOME_URL = "/subHome.nhn";
    private static final String EVENT_URL = "/event/";
    public static final String WEB = "/web/";
    public static final String INAPP = "/inapp/";
    private static final String HOME_URL = "/appstore";
    private static final String CATEGORY_APP_LIST_URL = "categoryList.nhn";
    private static final String CATEGORY_QUERY_STRING = "categoryCode=";
    private static final String CATEGORY_CODE = "categoryCode";
    private static final String APP_END_URL = "detail.nhn";
    private static final String CONTRACT_INFO_URL = "contractInformation.nhn";
    private static final String CHANNELING_PROFILE_SET_URL = "setProfileForm.nhn";
    private static final String CHANNELING_WELCOME_URL = "welcomeBridge.nhn";

    private static final String THEME_URL = "/specialTheme.nhn";
    private static final String SEARCH_BUTTON_YN = "_searchButtonYn";
    private static final String SEARCH_BUTTON_NO_VALUE = "n";
    /**
     * Full query fragment matched by isAdultCategory: the category list file, a question mark and
     * one fixed category code.
     */
    private static final String ADULT_CATEGORY = CATEGORY_APP_LIST_URL + "?" + CATEGORY_QUERY_STRING + "ANDROID1007";

    private static final String DEFAULT_TITLE = "앱스토어";

    private static final String MOA_URL = "/commonMoa/";
    private static final String BANNER_EVENT_URL = "/simpleEvent/";
    private static final String EVENT_DETAIL_URL = "eventDetail.nhn";

    /**
     * Three slots: the product number, then one extra parameter name and its value.
     */
    public static String DETAIL_PAGE_PRODUCTNO_FORMAT = HOME_URL + INAPP + "detail.nhn?productNo=%s&%s=%s";
    public static String DETAIL_PAGE_ORIGINALID_FORMAT = HOME_URL + INAPP + "detail.nhn?originalProductId=%s&%s=%s";

    /**
     * Read from the nstore-host config value, with a fallback host, only when the class is
     * initialized.
     */
    public static String HTTP_HOST = AppstoreAppConfig.getInstance().getValue("nstore-host",
            "http://m.nstore.naver.com");

    /**
     * 이벤트 URL 여부
     */
    public static boolean isEventUrl(String url) {
        return !TextUtils.isEmpty(url) && url.indexOf(EVENT_URL) > 0;
    }

    /**
     * 특별전 URL 여부
     */
    public static boolean isThemeUrl(String url) {
        return !TextUtils.isEmpty(url) && url.indexOf(THEME_URL) > 0;
    }

    /**
     * 어플리케이션 카테고리 URL 여부
     */
    public static boolean isCategoryUrl(String url) {
        // True when the URL holds the category list file and also either the game center or the
        // app center name; both may appear anywhere after position 0, in any order.
        return isGameCenterCategoryUrl(url) || isAppCenterCategoryUrl(url);
    }

    public static boolean isGameCenterCategoryUrl(String url) {
        return !TextUtils.isEmpty(url) && url.indexOf(CATEGORY_APP_LIST_URL) > 0 && url.indexOf(GAMECENTER_URL) > 0;
    }

    public static boolean isGameCenterEventUrl(String url) {
        return !TextUtils.isEmpty(url) && isEventUrl(url) && url.indexOf(GAMECENTER_URL) > 0;
    }

    public static boolean isAppCenterEventUrl(String url) {
        return !TextUtils.isEmpty(url) && isEventUrl(url) && url.indexOf(APPCENTER_URL) > 0;
    }

    public static boolean isAppCenterCategoryUrl(String url) {
        return !TextUtils.isEmpty(url) && url.indexOf(CATEGORY_APP_LIST_URL) > 0 && url.indexOf(APPCENTER_URL) > 0;
    }

    /**
     * 콘텐츠 이용 안내 페이지 URL 여부
     */
    public static boolean isContractInfoUrl(String url) {
        return !TextUtils.isEmpty(url) && url.indexOf(CONTRACT_INFO_URL) > 0;
    }

    /**
     * Requires both the detail file name in the URL and a non-null key from AppKey.createByUrl;
     * the text check runs first, so a key is only built for URLs that name the detail file.
     */
    public static boolean isAppEndUrl(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url) && url.indexOf(APP_END_URL) > 0) {
            if (isValidAppKeyUrl(url)) {
                result = true;
            }
        }

        return result;
    }

    public static boolean isValidAppKeyUrl(String url) {
        AppKey appKey = AppKey.createByUrl(url);
        return appKey != null;
    }

    /**
     * Gives categoryCode=<value> from the URL's query, or an empty string when the parameter is
     * missing or empty; for ...?categoryCode=ABC it yields categoryCode=ABC.
     */
    public static String getCategoryCodeParamString(String url) {
        return TextUtils.isEmpty(getCategoryCode(url)) ? EMPTY_STRING : CATEGORY_QUERY_STRING + getCategoryCode(url);
    }

    /**
     * 카테고리 요청을 처리하기 위해 카테고리 코드를 추출한다.
     */
    private static String getCategoryCode(String url) {
        return Uri.parse(url).getQueryParameter(CATEGORY_CODE);
    }

    public static String appendByStringBuilder(String... appendedString) {
        StringBuilder sb = new StringBuilder();
        for (String string : appendedString) {
            sb.append(string);
        }

        return sb.toString();
    }

    public static boolean isChannelingProfileSettingUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.indexOf(CHANNELING_PROFILE_SET_URL) > 0 || url.indexOf(CHANNELING_WELCOME_URL) > 0);
    }

    /**
     * True only when _searchButtonYn is exactly lowercase n; a missing or empty parameter, or
     * another value such as N or y, gives false.
     */
    public static boolean isUnVisibleSearchButtonUrl(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String value = uri.getQueryParameter(SEARCH_BUTTON_YN);

            if (!TextUtils.isEmpty(value)) {
                result = TextUtils.equals(value, SEARCH_BUTTON_NO_VALUE);
            }
        }
        return result;
    }

    /**
     * Checks GNB, then LNB, then SNB entries and returns the view id of the first entry whose URL
     * fragment occurs after position 0, so a GNB match wins over any later group; -1 means no
     * match or an empty URL.
     */
    public static int checkHomeMenuAndGetViewId(String url) {

        int viewId = -1;

        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);

            for (GNB gnb : GNB.values()) {
                if (url.indexOf(gnb.getUrl()) > 0) {
                    return gnb.getViewId();
                }
            }

            for (LNB lnb : LNB.values()) {
                if (url.indexOf(lnb.getUrl()) > 0) {
                    return lnb.getViewId();
                }
            }

            for (SNB snb : SNB.values()) {
                if (url.indexOf(snb.getUrl()) > 0) {
                    return snb.getViewId();
                }
            }
        }

        return viewId;
    }

    public static boolean isDeveloperHomeUrl(String url) {
        return !TextUtils.isEmpty(url) && url.indexOf(DEVELOPER_HOME_URL) > 0;
    }

    /**
     * Uses the _title query parameter and falls back to the default title when it is missing or
     * empty, or when parsing throws.
     */
    public static String getTitle(String url) {
        String title;

        try {
            Uri uri = Uri.parse(url);
            title = uri.getQueryParameter("_title");
            title = TextUtils.isEmpty(title) ? DEFAULT_TITLE : title;
        } catch (Exception e) {
            e.printStackTrace();
            title = DEFAULT_TITLE;
        }

        return title;
    }

    public static String getDefaultTitle() {
        return DEFAULT_TITLE;
    }

    public static boolean isMoaUrl(String url) {
        return !TextUtils.isEmpty(url) && url.indexOf(MOA_URL) > 0;
    }

    public static boolean isBannerEventUrl(String url) {
        return !TextUtils.isEmpty(url) && url.indexOf(BANNER_EVENT_URL) > 0;
    }

    /**
     * Fills originalProductId, then __load=_app_end; for id 123 this gives
     * <host>/appstore/inapp/detail.nhn?originalProductId=123&__load=_app_end.
     */
    public static String format(String originalProductId) {
        return String.format(appendByStringBuilder(HTTP_HOST, DETAIL_PAGE_ORIGINALID_FORMAT), originalProductId, "__load", "_app_end");
    }

    /**
     * Exact string comparison with host plus /appstore; a trailing slash or any query string makes
     * it false.
     */
    public static boolean isHomeUrl(String url) {
        return TextUtils.isEmpty(url) ? false : url.equals(HTTP_HOST + HOME_URL);
    }

    public static boolean isSimpleEventUrl(String url) {
        return isMoaUrl(url) || isBannerEventUrl(url) || isEventDetailUrl(url);
    }

    private static boolean isEventDetailUrl(String url) {
        return !TextUtils.isEmpty(url) && url.indexOf(EVENT_DETAIL_URL) > 0;
    }
    
    /**
     * Replaces every /web/ segment, not just the first, with /inapp/; null is returned as null.
     */
    public static String replaceFromWebToInapp(String url) {
        return url == null ? null : url.replace(WEB, INAPP);
    }

    /**
     * Below API level 8, and only with a non-null activity, shows a non-cancelable dialog whose
     * single button finishes that activity, and returns true; otherwise returns false and does
     * nothing.
     */
    public static boolean blockUnsupportedOS(final Activity act) {
        boolean isUnsupportedOS = false;
        
        if (act != null && Build.VERSION.SDK_INT < 8) {
            
            // FroYo 미만이면 앱스토어 구동 불가
            
            AlertDialog.Builder dialog = new AlertDialog.Builder(act);
            dialog.setMessage("지원하지 않는 OS 버전 입니다.");
            dialog.setCancelable(false);
            
            dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    act.finish();
                }
            });
            
            // If the dialog cannot be shown, the OS is still reported as unsupported.
            try {
                dialog.show();
            } catch (Exception e) {
                // 다이얼로그 표시 실패는 무시한다
            }
            
            isUnsupportedOS = true;
        }
        
        return isUnsupportedOS;
    }

    public static boolean isAdultCategory(String url) {
        return url == null ? false : url.indexOf(ADULT_CATEGORY) > 0;
    }
    
    /**
     * Joins with & when the URL already has a ? after position 0, else with ?; for (a.nhn?x=1,
     * y=2) it gives a.nhn?x=1&y=2, and an empty otherParams returns the URL unchanged.
     */
    public static String addQueryDelimeter(String url, String otherParams) {
        
        if (!TextUtils.isEmpty(otherParams)) {
            String param = url.indexOf("?") > 0 ? "&" : "?";
            url += param + otherParams;
        }
        
        return url;
    }

    /**
     * The pairs become UTF-8 encoded name=value text joined by &, placed directly after protocol
     * and url with no separator added; with no pairs the url is returned without the protocol.
     */
    public static String addParam(String protocol, String url, NameValuePair... parameters) {
        if (parameters != null && parameters.length > 0) {
            String param;
            param = URLEncodedUtils.format(Arrays.asList(parameters), "UTF-8");
            url = protocol + url + param;
        }
        return url;
    }
    
}
