/*
 * Detects whether the activity was started from a channeling app by looking for a member-number
 * extra in its launch intent. extractFrom is the entry point and builds an instance only when that
 * extra exists. getChannelingUserId then resolves the member's Naver ID through the
 * login-comparison IAP API and caches the answer in the instance.
 */
package com.nhn.android.appstore.iap.channeling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nhn.android.appstore.common.api.define.ApiDefines;
import com.nhn.android.appstore.iap.api.NIAPApiRequestor;
import com.nhn.android.appstore.iap.error.NIAPAppException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channeling과 IAP의 관계를 정리하는 class
 * IAP SDK에서 사용할 props를 관리한다.
 */
public class ChannelingIAP {


    /**
     * One key serves both purposes: it marks a channeling launch, and it names the parameter sent
     * to the login-comparison API.
     */
    private static final String CHANNELING_MEMBER_BUNDLE_KEY="memberNo";

    /**
     * Set only in the constructor, and extractFrom always passes true, so an instance built by
     * extractFrom always reports true.
     */
    private boolean fromChannelingApp;

    //channeling 사용자번호
    private String channelingNo;

    //channeling 사용자의 네이버 아이디
    private String channelingUserId;

    public ChannelingIAP(String channelingNo, boolean fromChannelingApp) {
       this.channelingNo = channelingNo;
       this.fromChannelingApp = fromChannelingApp;
    }

    /**
     * Returns null when there are no extras or they lack memberNo, so callers must check for null
     * before using the result.
     */
    public static ChannelingIAP extractFrom(Intent startedIntent) {
        Bundle extrasBundle = startedIntent.getExtras();
        boolean fromChannelingApp = isCallingChannelingApp(extrasBundle);

        if(fromChannelingApp==false){
            return null;
        }
        else {
            // The number is stored as an int extra and turned into text, so 1234 becomes "1234".
            // If the key holds a non-int value, Bundle.getInt yields 0 and the number becomes "0".
            String channelingNo = String.valueOf(extrasBundle.getInt(CHANNELING_MEMBER_BUNDLE_KEY));
            ChannelingIAP channeling = new ChannelingIAP(channelingNo,fromChannelingApp);
            return channeling;
        }
    }

    private static boolean isCallingChannelingApp(Bundle extrasBundle) {
        if(extrasBundle != null && extrasBundle.containsKey(CHANNELING_MEMBER_BUNDLE_KEY)){
            return true;
        }else {
            return false;
        }
    }


    public String getChannelingNo() {
        return channelingNo;
    }

    /**
     * @param activity 현재 activity
     * @return channeling user (네이버 아이디) 값을 return한다.
     * @throws NIAPAppException
     * @throws JSONException
     * @description channling user 값을 구한다.
     */
    public String getChannelingUserId(Activity activity) throws NIAPAppException, JSONException {
        // Asks the server only while no ID is cached. A non-zero result code leaves the field
        // unset, so this call returns null and the next call asks again.
        if (TextUtils.isEmpty(this.channelingUserId)) {
            Bundle paramBundle = new Bundle();
            paramBundle.putString(CHANNELING_MEMBER_BUNDLE_KEY, this.channelingNo);
            NIAPApiRequestor iapRequestor = new NIAPApiRequestor(ApiDefines.IAP_COMPARE_LOGIN_USER, paramBundle, activity);
            iapRequestor.submit();
            if (iapRequestor.getApiResult().getCode() == 0) {
                JSONObject result = new JSONObject(iapRequestor.getJsonResult());
                // getString throws JSONException when the response has no naverId, and the field
                // then stays unset.
                this.channelingUserId = result.getString("naverId");
            }
        }
        return this.channelingUserId;
    }

    public boolean isFromChannelingApp() {
        return fromChannelingApp;
    }


}
