package com.nhn.android.inappwebview.plugins;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import com.nhn.android.inappwebview.UrlHelper;
import com.nhn.android.inappwebview.WebServicePlugin;
import com.nhn.android.inappwebview.ui.DialogManager;

/**
 * 기타 다른 플러그인에서 동작되지 않은 URI에 대한 핸들러
 * 다른 플러그인이 모두 동작안했을때 동작함.
 * 주의, 무조건 마지막에 추가되어야 한다.  
 * 
 */
public class DefaultUriPlugIn extends WebServicePlugin {

    public IWebServicePlugin mIWebServicePlugin = null;
	
    public DefaultUriPlugIn(IWebServicePlugin iwebservicePlugin){
        mIWebServicePlugin = iwebservicePlugin;
    }
    
    @Override
    public int getPlugInCode()
    {
        return 1001;
    };
    
	@Override
	public boolean isMatchedURL(String strUrl)
	{
        boolean isMatched = false;

        // uri를 인라인 오픈할 수 없으면 먼저 처리하고 내리자. 
        if (UriActionRunner.isLoadableUriByWebView(strUrl) == false)
        {
            isMatched = true;
        }
		return isMatched;
	}

	@Override
	public boolean processURL(WebView view, String strUrl, Object data) {
        Activity activity = mIWebServicePlugin.onGetActivity();
        boolean processed = false;
        AlertDialog.Builder alertDialog ;

        try
        {
            //1. 기본 제공 scheme uri 처리
            processed = UriActionRunner.launchByDefaultUri(activity, strUrl);
            if (processed == true)
            {
                return processed;
            }
            
            boolean havePhoneNumber = UriActionRunner.supportsTelephony(activity);
            boolean isPhoneRelated = UrlHelper.isPhoneRelatedUrl(strUrl);

            if (isPhoneRelated == true && havePhoneNumber == false)
            {
                if (mDialogManager == null)
                {
                    return processed; 
                }
                else
                {
                    alertDialog = DialogManager.createTelephonyError(activity);
                }
            }
            else
            {
                // 2. URI Action에 대한 처리를 unknown 항목으로 넘겨버린다. 
                UriActionRunner.launchByUnknowUri(activity, strUrl);
                processed = true;
                return processed;
            }
        }
        catch (Exception e)
        {
            return processed;
        }

        // 전화 기능이 없는 단말에서 전화 관련 url이면 에러 dialog 표시
        try {
            alertDialog.show();
        } catch (Exception e) {}

		return true;
	}
}
