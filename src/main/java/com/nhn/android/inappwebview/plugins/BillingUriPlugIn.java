/*
 * Maps purchase result pages to activity results. isMatchedURL claims any URL containing
 * purchase/apps/, and processURL sets the matching result code on the parent's activity and
 * finishes it, so the purchase screen closes and its caller receives the outcome.
 */
package com.nhn.android.inappwebview.plugins;

import android.webkit.WebView;

import com.nhn.android.inappwebview.WebServicePlugin;

/*
 * 
 * 결제 결과 url( purchase/apps/ ) 핸들러
 * 
 */
public class BillingUriPlugIn extends WebServicePlugin
{
    // 결제 결과를 Activity 결과로 전달 할때 사용됨
    public static final int ACTIVITY_RESULT_SUCCESS = 1001;
    public static final int ACTIVITY_RESULT_SUCCESS_MILEAGE = 1002;
    public static final int ACTIVITY_RESULT_FAIL = 1003;
    public static final int ACTIVITY_RESULT_CANCEL = 1004;

    public static final int ACTIVITY_RESULT_FAIL_ALREADY_PURCHASED = 1005;
    public static final int ACTIVITY_RESULT_FAIL_NOT_SAIL = 1006;
    public static final int ACTIVITY_RESULT_FAIL_NOTLOGGED_IN = 1007;


    // 생성자. 부모 호출자가 필요하다.
    public BillingUriPlugIn(IWebServicePlugin parent)
    {
        mParent = parent;
    }

    @Override
    public int getPlugInCode()
    {
        return 1002;
    };

    @Override
    public boolean isMatchedURL(String strUrl)
    {
        // purchase/apps/ 만 처리
        return strUrl.contains("purchase/apps/");
    }


    @Override
    public boolean processURL(WebView view, String strUrl, Object data)
    {
        // This stays false only if an exception is thrown before the assignment below. A URL under
        // purchase/apps/ with another page name hits no branch, yet it still returns true without
        // finishing the activity.
        boolean isProcessUrl = false;

        try
        {
            // 구매 취소 된 경우
            if (strUrl.contains("purchase/apps/cancel.nhn"))
            {
                mParent.onGetActivity().setResult(ACTIVITY_RESULT_CANCEL);
                mParent.onGetActivity().finish();
            }
            // 마일리지로 구매한 경우
            else if (strUrl.contains("purchase/apps/success.nhn#mileage"))
            {
                // The mileage check must come before the plain success check. Every mileage URL
                // also contains purchase/apps/success.nhn, so it would otherwise get
                // ACTIVITY_RESULT_SUCCESS.
                mParent.onGetActivity().setResult(ACTIVITY_RESULT_SUCCESS_MILEAGE);
                mParent.onGetActivity().finish();
            }
            // 구매에 성공한 경우
            else if (strUrl.contains("purchase/apps/success.nhn"))
            {
                mParent.onGetActivity().setResult(ACTIVITY_RESULT_SUCCESS);
                mParent.onGetActivity().finish();
            }
            // 이미 구매하였습니다.
            else if (strUrl.contains("purchase/apps/fail.nhn#ERROR_122"))
            {
                // The ERROR_122 URL also contains purchase/apps/fail.nhn, so it is tested first to
                // get its own code instead of ACTIVITY_RESULT_FAIL.
                mParent.onGetActivity().setResult(ACTIVITY_RESULT_FAIL_ALREADY_PURCHASED);
                mParent.onGetActivity().finish();
            }
            // 결제 실패한 경우.
            else if (strUrl.contains("purchase/apps/fail.nhn"))
            {
                mParent.onGetActivity().setResult(ACTIVITY_RESULT_FAIL);
                mParent.onGetActivity().finish();
            }

            isProcessUrl = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return isProcessUrl;
    }
}
