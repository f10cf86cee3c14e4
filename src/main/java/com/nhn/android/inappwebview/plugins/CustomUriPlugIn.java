/*
 * Opens intent: URIs from the web view as Android activities. The URI is parsed into an Intent and
 * rejected unless it names a target package. It is then started through the parent's activity, or,
 * when no installed activity can take it, a market details page for that package is opened
 * instead.
 */
package com.nhn.android.inappwebview.plugins;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.nhn.android.inappwebview.WebServicePlugin;

import java.net.URISyntaxException;
import java.util.List;

/*
 * intent: 스킴에 대한 핸들러
 */
public class CustomUriPlugIn extends WebServicePlugin
{
    // 생성자. 부모 호출자가 필요하다.
    public CustomUriPlugIn(IWebServicePlugin parent)
    {
        mParent = parent;
    }

    @Override
    public int getPlugInCode()
    {
        return WebServicePlugin.PLUGIN_CUSTOM_URI;
    }

    @Override
    public boolean isMatchedURL(String strUrl)
    {
        // intent만 처리
        return strUrl.startsWith("intent:");
    }

    @Override
    public boolean processURL(WebView view, String strUrl, Object data)
    {
        boolean isProcessUrl = false;

        try
        {
            if (strUrl.startsWith("intent:"))
            {
                Intent intent = null;
                String intentPackage = null;  
                try
                {
                    // Parsing with URI_INTENT_SCHEME reads the URI's fragment as intent fields.
                    // The browsable category is added and any explicit component and selector are
                    // cleared, so only activities whose filters accept a browsable intent can be
                    // chosen.
                    intent = Intent.parseUri(strUrl, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);

                    intentPackage = intent.getPackage();
                    // Without a package there is no market fallback to build, so false is returned
                    // and the URL is reported as not handled.
                    if (intentPackage == null || intentPackage.length() == 0)
                    {
                        return false;
                    }
                }
                catch (URISyntaxException e)
                {
                    e.printStackTrace();
                    return false;
                }

                List<ResolveInfo> resolveInfoList =
                        mParent.onGetActivity().getPackageManager()
                                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                // mainfest.xml에 등록된 헌들러를 체크한다. 설치된 app가 없을때
                if (resolveInfoList == null || resolveInfoList.isEmpty())
                {
                    String installAppUrl = "market://details?id=" + intentPackage;
                    Intent installPageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(installAppUrl));
                    mParent.onGetActivity().startActivity(installPageIntent);
                    return true;
                }
                else
                {
                    // 실제 처리가 필요한 context를 가진 activity로 이벤트 처리 
                    mParent.onGetActivity().startActivity(intent);
                    isProcessUrl = true;
                }
            }
        }
        catch (Exception e)
        {
            // Failures from startActivity or from reaching the parent activity land here and leave
            // the result false.
            e.printStackTrace();
        }

        return isProcessUrl;
    }
}
