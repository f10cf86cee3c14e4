package com.nhn.android.inappwebview.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 앱스토어 내부에서 처리되지 않은 URI에 대한 핸들러가 되겠다. 
 * <p>
 *    comms uri : appstore://
 * <p>
 *    email     : mailto:
 * <p>
 *    tel       : tel:
 * <p>
 *    sms       : sms:
 * <p>
 *    mms       : mms:
 * 
 */
public class UriActionRunner
{
    public static String mSelfScheme = null;

    public static Map<String, String> mSchemeMap = new HashMap<String, String>(8);
    static
    {
        mSchemeMap.put("tel", "doActionView");
        mSchemeMap.put("mailto", "doActionView");
        mSchemeMap.put("sms", "doOpenSMS");
        mSchemeMap.put("mms", "doOpenSMS");
        mSchemeMap.put("geo", "doActionView");
        mSchemeMap.put("market", "doActionView");
        mSchemeMap.put("intent", "doOpenNewIntent");
    }

    public static boolean isLoadableUriByWebView(String uriString)
    {
        return URLUtil.isValidUrl(uriString);
    }


    public static boolean isDefaultScheme(String strUri)
    {
        boolean isDefaultScheme = false;
        int dPos = strUri.indexOf(':');
        if (dPos > 0) {
            String strCommand = strUri.substring(0, dPos);
            String strAction = mSchemeMap.get(strCommand);
            if (strAction != null) {
                isDefaultScheme = true;
            }
        }
        return isDefaultScheme;
    }

    /**
     * Host 에서 기본적으로 제공하지 않은 URI 가 들어온경우
     * @param strUri 실행을 요청한 URI
     * @return intent://, 안드로이드에서 기본 제공하는 uri가 아닌경우 true
     */
    public static boolean isCustomScheme(String strUri) {
        if (isLoadableUriByWebView(strUri) == false ||
                isDefaultScheme(strUri) == false) {
            return true;
        }

        return false;
    }

    public static boolean supportsTelephony(Context context)
    {
        PackageManager pac = context.getPackageManager();
        TelephonyManager tMgr =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        boolean telephonySystem = pac.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        boolean isPhoneType = tMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

        return telephonySystem || isPhoneType;
    }

    /**
     * 기본 제공되는 URI Scheme를 처리 할때 사용한다.
     * 이 함수의 결과가 false 일 경우 UnKnowScheme 로 처리해 주어야 한다.
     * @param activity
     *            해당 루틴을 수행하는 activity. 주로 MainActivity 이다
     * @param strUri
     *            실행을 요청한 URI와. 기본 사용하는 task Uri가 들어왔다고 가정한다.
     * @return 실행시 성공 여부
     */
    public static boolean launchByDefaultUri(Activity activity, String strUri)
    {
        boolean runOk = false;

        int dPos = strUri.indexOf(':');
        if (dPos > 0)
        {
            String strCommand = strUri.substring(0, dPos);
            String strAction = mSchemeMap.get(strCommand);
            try
            {
                Method method =
                        UriActionRunner.class.getMethod(strAction, Activity.class, String.class);
                Boolean returnValue = (Boolean) (method.invoke(UriActionRunner.class, activity, strUri));
                runOk = returnValue.booleanValue();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return runOk;
    }

    /**
     * 알 수 없는 URI를 처리하기 위해서 사용한다.
     * 이 함수가 실행되면 어떤식으로든 결과처리를 해주어야 한다. 
     * @param activity
     *            메인액티비티 객체
     * @param strUri
     *            처리를 요청한 URI
     * @return 성공하면 true, 실패하면 false
     */
    public static boolean launchByUnknowUri(Activity activity, String strUri)
    {
        // 1. 보기로 처리되지 않으면 보내기로 처리 한다. 
        boolean runOk = doActionView(activity, strUri);
        if (!runOk)
            runOk = doActionSend(activity, strUri);
        return runOk;
    }

    /**
     * 전화, 메일등 기본 poplat목록을 실행시키는 함수. 실패하면 fallback 용의로 다른 URI타입 재실행에 사용된다.
     * @param activity 메인 액티비티형.
     * @param strUri 실행을 요청한 URI
     * @return 실행 성공여부
     */
    public static boolean doActionView(Activity activity, String strUri)
    {
        boolean runOk = false;
        try
        {
            Uri uri = Uri.parse(strUri);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (mSelfScheme != null && uri.getScheme().equalsIgnoreCase(mSelfScheme))
            {
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            activity.startActivity(intent);
            runOk = true;
        }
        catch (Exception e)
        {
        }

        return runOk;
    }

    /**
     * 전화, 메일등 기본 poplat목록을 실행시키는 함수. 실패하면 fallback 용의로 다른 URI타입 재실행에 사용된다.
     * @param activity 메인 액티비티형.
     * @param strUri 실행을 요청한 URI
     * @return 실행 성공여부
     */
    public static boolean doActionSend(Activity activity, String strUri)
    {
        boolean runOk = false;

        try
        {
            Uri uri = Uri.parse(strUri);
            Intent intent = new Intent(Intent.ACTION_SEND, uri);
            if (mSelfScheme != null && uri.getScheme().equalsIgnoreCase(mSelfScheme))
            {
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            activity.startActivity(intent);
            runOk = true;
        }
        catch (Exception e)
        {
        }

        return runOk;
    }

    /**
     * intent 형으로 입력된 URI스키마를 실행하기 위해서 사용된다.
     * @param activity 메인 액티비티형
     * @param strUri 실행을 요청한 URI
     * @return 실행 성공 여부
     */
    public static boolean doOpenNewIntent(Activity activity, String strUri)
    {
        Intent intent = null;
        String intentPackage = null;

        try
        {
            intent = Intent.parseUri(strUri, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return true;
        }
        catch (URISyntaxException e)
        {
            try
            {
                e.printStackTrace();
                Toast.makeText(activity, "형식이 잘못된 URI scheme 입니다.", Toast.LENGTH_LONG).show();

                return true; //no more processing if scheme is invalid
            }
            catch (Exception ex)
            {
            }
        }

        catch (Exception e)
        {
            try
            {
                intentPackage = intent.getPackage();
                if (intentPackage != null)
                {
                    List<ResolveInfo> resolveInfoList =
                            activity.getPackageManager().queryIntentActivities(intent,
                                    PackageManager.MATCH_DEFAULT_ONLY);
                    if (resolveInfoList == null || resolveInfoList.isEmpty())
                    {
                        String installAppUrl =
                                "market://details?id=" + intentPackage;

                        Intent installPageIntent =
                                new Intent(Intent.ACTION_VIEW, Uri.parse(installAppUrl));
                        installPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        activity.startActivity(installPageIntent);
                        return true;
                    }
                }
            }
            catch (Exception ex)
            {
            }
        }

        Toast.makeText(activity, "URI처리할 수 있는 앱이 존재하지 않아 실행할 수 없습니다.",
                Toast.LENGTH_LONG).show();
        return true;

    }

    /**
     * 전화 처리를 위해서 사용된다.
     * @param activity 전화번호 실행을 요청한 액티비티형
     * @param strCNo 전화번호
     * @return 실행 성공 여부
     */
    public static boolean doMakeCall(Activity activity, String strCNo)
    {
        boolean runOk = false;
        try
        {
            Uri uri = Uri.parse(strCNo);

            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);

            runOk = true;
        }
        catch (Exception e)
        {
        }

        return runOk;
    }

    /**
     * MMS를 처리하기 위해 실행되는 작업. (SMS 포함)
     * @param activity
     *            SMS를 만들 액티비티.
     * @param strToPhoneNo
     *            MMS를 처리할 액티비티
     * @return 성공여부
     */
    public static boolean doOpenSMS(Activity activity, String strToPhoneNo)
    {
        String strPhoneNo = "sms:";

        GenericUri uri = new GenericUri(strToPhoneNo);
        if (uri.getHierPart() != null)
        {
            // hier-part(전화번호)를 그대로 붙인다.
            strPhoneNo += uri.getHierPart();
        }

        String strMsg = null;
        if (uri.getQueryList() != null && uri.getQueryList().size() > 0)
        {
            for (Pair<String, String> param : uri.getQueryList())
            {
                if (param.first.equals("body") || param.first.equals("sms_body"))
                {
                    try
                    {
                        strMsg = URLDecoder.decode(param.second);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        strMsg = param.second;
                    }
                }
            }
        }

        boolean runOk = false;
        try
        {
            Intent intent;
            Uri smsUri = Uri.parse(strPhoneNo);
            intent = new Intent(Intent.ACTION_SENDTO, smsUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (strMsg != null)
            {
                intent.putExtra("sms_body", strMsg);
            }
            activity.startActivity(intent);
            runOk = true;
        }
        catch (Exception e)
        {
        }

        return runOk;
    }

    /**
     *
     * Uri에서 생성된 Hier-part+query 를 관리하기 위한 데이터 Object
     *
     */
    static class GenericUri
    {

        String mScheme; // of the URL
        String mHierPart = null; // which is of the form: [//authority]/path/to/target[?parameters]
        String mQuery = null; // other parameters


        String mFragment = null; // optional
        Vector<Pair> mParams = null; // list of Pair(name, value)

        public GenericUri()
        {
            ;
        }

        public GenericUri(String strPhoneNo)
        {
            parse(strPhoneNo);
        }

        /**
         * Hier-part 부분을 리턴한다.
         * @return hier-part
         */
        public String getHierPart()
        {
            return mHierPart;
        }


        /**
         * Query 부분을 Key, value로 분리되어 넘어온문자열을 추출한다.
         * @return List of String types pairs
         */
        public Vector<Pair> getQueryList()
        {
            return mParams;
        }

        /**
         * uri 문자열을 hier-part 및 query 부분으로 분석한다.
         * @param strUri URl문자열
         * @return 성공여부
         */
        public boolean parse(String strUri)
        {
            boolean ret = false;

            int dPos = strUri.indexOf(':');
            if (dPos > 0)
            {
                ret = true;
                mScheme = strUri.substring(0, dPos);

                int qPos = strUri.indexOf('?', dPos + 1);
                if (qPos >= 0)
                {
                    // "?" 이 있는 경우. 즉, 쿼리 string이 있는 경우.
                    mHierPart = strUri.substring(dPos + 1, qPos);
                    String strQuery = strUri.substring(qPos + 1);

                    StringTokenizer tokens = new StringTokenizer(strQuery, "&");
                    if (tokens.hasMoreElements())
                    {
                        mParams = new Vector<Pair>();
                    }

                    while (tokens.hasMoreTokens())
                    {
                        String[] kv = tokens.nextToken().split("=", 2);
                        mParams.add(new Pair(kv[0], kv.length > 1 ? kv[1] : null));
                    }
                }
                else
                {
                    // "?" 이 없는 경우
                    mHierPart = strUri.substring(dPos + 1);
                }
            }

            return ret;
        }
    }
}
