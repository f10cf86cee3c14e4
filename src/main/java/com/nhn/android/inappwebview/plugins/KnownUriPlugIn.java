/*
 * Handles non-web URLs from the web view by starting Android activities. isMatchedURL rejects http
 * and https; among other URLs it accepts market web URLs and the mailto, sms, tel, mms, market,
 * appstore and intent prefixes. processURL uses SENDTO for phone-message, mail and sms/mms URLs
 * and VIEW otherwise, and sends intent: URLs to processIntentURL. When a phone-related launch
 * fails on a device without telephony, it shows an error dialog. doAction is a separate reflective
 * path driven by mSchemeMap.
 */
package com.nhn.android.inappwebview.plugins;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.nhn.android.inappwebview.UrlHelper;
import com.nhn.android.inappwebview.WebServicePlugin;
import com.nhn.android.inappwebview.ui.DialogManager;

import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 앱스토어 내부에서 처리되지 않은 URI에 대한 핸들러가 되겠다. <p> comms uri : appstore:// <p>
 * email : mailto: <p> tel : tel: <p> sms : sms: <p> mms : mms:
 * 
 */
public class KnownUriPlugIn extends WebServicePlugin {

    /**
     * Keyed by the scheme before the first colon. Each value is the name of a public method taking
     * one String, which doAction looks up by reflection.
     */
    static Map<String, String> mSchemeMap = new HashMap<String, String>(8);
    static {
        mSchemeMap.put("tel" , "doPhoneCall");
        mSchemeMap.put("mailto" , "doSendMail");
        mSchemeMap.put("sms" , "doSendSMS");
        mSchemeMap.put("mms" , "doSendMMS");
        mSchemeMap.put("geo" , "doShowMap");
        mSchemeMap.put("market" , "doGoPlay");
    }

    public static boolean supportsTelephony(Context context)
    {
        PackageManager pac  = context.getPackageManager();
        TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        boolean telephonySystem = false;
        boolean isPhoneType = false;

        telephonySystem = pac.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        // Either signal is enough: a device with the telephony feature, or with any phone type
        // other than none, counts as able to call.
        isPhoneType = tMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

        return telephonySystem || isPhoneType;
    }

    public void doAction(String mStrUri)
    {
        // dPos must be above zero, so a URI that starts with a colon or has none is ignored. For
        // tel:123 the command is tel and the method name is doPhoneCall.
        int dPos = mStrUri.indexOf(':');
        if (dPos > 0)
        {
            String strCommand = mStrUri.substring(0, dPos);
            String strAction = mSchemeMap.get(strCommand);
            try {
                // An unmapped scheme gives a null method name. That failure is caught and only
                // printed, as is a missing method or one that throws.
                Method method = KnownUriPlugIn.class.getMethod(strAction, String.class);
                method.invoke(this, mStrUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public KnownUriPlugIn(IWebServicePlugin parent)
    {
        mParent = parent;
    }

    @Override
    public int getPlugInCode()
    {
        return 1001;
    }

    @Override
    public boolean isMatchedURL(String strUrl)
    {
        boolean isMatched = true;

        // Only the http/https test uses the lowercased copy. The prefix tests read strUrl, so they
        // are case-sensitive and TEL:123 is not matched.
        String url = strUrl.toLowerCase();
        // 웹 관련 스키마는 UrlPlugin에 남겨 놓도록 한다. 이곳에서 처리하지 않는다.
        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url))
        {
            if (UrlHelper.isMarketWeb(url))
            {
                isMatched = true;
            }
            else if (strUrl.startsWith("mailto:")
                    || strUrl.startsWith("sms:")
                    || strUrl.startsWith("tel:")
                    || strUrl.startsWith("mms:")
                    || strUrl.startsWith("market:")
                    || strUrl.startsWith("appstore:")
                    || strUrl.startsWith("intent:"))
            {
                isMatched = true;
            }
            else
            {
                isMatched = false;
            }
        }
        else
        {
            isMatched = false;
        }

        return isMatched;
    }

    /**
     * intent uri 처리.
     * 
     * @param stringUrl
     *            intent:// url
     * @return 성공여부
     */
    private boolean processIntentURL(String stringUrl)
    {
        boolean isProcessUrl = true;

        Intent intent;
        String intentPackage = null;  

        try
        {
            // The URI's fragment becomes intent fields. The browsable category is added and the
            // explicit component and selector are cleared, so resolution goes only through intent
            // filters that accept browsable intents.
            intent = Intent.parseUri(stringUrl, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intentPackage = intent.getPackage();
            if (intentPackage == null || intentPackage.length() == 0)
            {
                return false;
            };
        }
        catch (URISyntaxException e)
        {
            e.printStackTrace();
            return false;
        }

        List<ResolveInfo> resolveInfoList =
                mParent.onGetActivity().getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // mainfest.xml에 등록된 핸들러를 체크한다. 설치된 app가 없을때
        if (resolveInfoList == null || resolveInfoList.isEmpty())
        {
            // When nothing resolves, the market details page for the package opens instead. A
            // missing market handler is ignored, and the method still reports true.
            String installAppUrl = "market://details?id=" + intentPackage;
            Intent installPageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(installAppUrl));

            try
            {
                mParent.onGetActivity().startActivity(installPageIntent);
            } catch (ActivityNotFoundException e) {
            }
        }
        else
        {
            // 실제 처리가 필요한 context를 가진 activity로 이벤트 처리
            mParent.onGetActivity().startActivity(intent);
        }

        return isProcessUrl;
    }

    @Override
    public boolean processURL(WebView view, String strUrl, Object data) {
        String strCommand = "android.intent.action.VIEW";

        // The phone-message test runs on the lowercased copy and before the intent: check. When it
        // matches, SENDTO is used and processIntentURL is never reached.
        String url = strUrl.toLowerCase();
        // 전화걸기나 문자 관련 url은 SENDTO로 처리한다.
        if (UrlHelper.isPhoneMessage(url))
        {
            strCommand = "android.intent.action.SENDTO";
        }
        else 
        {
            if (strUrl.startsWith("intent:"))
            {
                return processIntentURL(strUrl);
            }
            else if (strUrl.startsWith("mailto:"))
            {
                strCommand = "android.intent.action.SENDTO";
            }
            else if (strUrl.startsWith("sms:") || strUrl.startsWith("mms:"))
            {
                strCommand = "android.intent.action.SENDTO";
            }
            else
            {
                strCommand = "android.intent.action.VIEW";
            }
        }

        Intent intent = new Intent(strCommand, Uri.parse(strUrl));
        try
        {
            mParent.onGetActivity().startActivity(intent);
        }
        catch (Exception e)
        {
            // The error dialog appears only for a phone-related URL on a device without telephony,
            // and only when mDialogManager is set. Any other launch failure is dropped silently.
            if (!supportsTelephony(mParent.onGetActivity()) && UrlHelper.isPhoneRelatedUrl(url))
            {
                if (mDialogManager != null)
                {
                    AlertDialog.Builder alertDialog = DialogManager.createTelephonyError(view.getContext());                    
                    try
                    {
                        alertDialog.show();
                    }
                    catch (Exception e2)
                    {
                    }
                }
            }
        }
        // True is returned whether or not an activity started, so the URL always counts as handled
        // once it gets here.
        return true;
    }
}
