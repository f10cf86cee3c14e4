/*
 * Fetches the logged-in user's real-name certification record from the REAL_NAME_CERT endpoint and
 * caches its fields in StorePreferenceManager. Both public lookups send the same request and, when
 * resultCode is "00", store id number, birthday and lower-cased gender, and set keyRealUserBoolean
 * to true if realNameYn is "Y". getNaverMember also reports a RealNameApiResultType to the shared
 * listener, while getNaverMemberWhenLogIn only updates preferences on success. Request failures of
 * either go to sendCertFailure, which logs details and reports NOT_VAILD.
 */
package com.nhn.android.appstore.api;

import android.content.Context;
import android.text.TextUtils;

import com.nhn.android.appstore.common.api.ApiCallback;
import com.nhn.android.appstore.common.api.ApiParams;
import com.nhn.android.appstore.common.api.ApiRequestor;
import com.nhn.android.appstore.common.api.NStoreDataSendListener;
import com.nhn.android.appstore.common.api.define.ApiDefines;
import com.nhn.android.appstore.common.api.result.ApiFailure;
import com.nhn.android.appstore.common.api.result.ApiSuccess;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.shared.StorePreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCertificationApiBO {
    private static LoginCertificationApiBO instance;
    private static final String TAG = "appstore/LoginCertificationApiBO";
    /**
     * Set through setSendListener and read when each reply arrives; while it is null,
     * getNaverMember's outcomes and sendCertFailure's reports are dropped.
     */
    private NStoreDataSendListener sendListener = null;

    public static LoginCertificationApiBO getInstance() {
        synchronized (LoginCertificationApiBO.class) {
            if (instance == null) {
                instance = new LoginCertificationApiBO();
            }
            return instance;
        }
    }

    public void setSendListener(NStoreDataSendListener sendListener) {
        this.sendListener = sendListener;
    }

    /**
     * Outcomes: YES when resultCode is "00" and realNameYn is "Y"; NO when it is "00" with any
     * other realNameYn, or when resultCode is "01"; NOT_VAILD for any other code, a JSON error or
     * a request failure.
     */
    public void getNaverMember(Context context) {

        // Both lookups send this request with the same fixed "code" parameter, so they differ only
        // in how the reply is handled.
        ApiRequestor certRequestor = ApiRequestor.getInstance(ApiDefines.REAL_NAME_CERT, context);
        ApiParams signInFormParams = new ApiParams();
        signInFormParams.addParameter("code", "AAC_checklogin_04");
        certRequestor.setParams(signInFormParams);
        certRequestor.execute();
        certRequestor.setApiCallback(new ApiCallback() {
            @Override
            public void onSucceed(ApiSuccess apiSuccess) {
                try {
                    JSONObject jsonObject = new JSONObject(apiSuccess.getResult());
                    String resultCode = jsonObject.getString(LoginCertificationElement.RESULT_CODE.getCode());
                    if (resultCode.equals(SUCCESS)) {
                        // org.json's getString throws for a missing key, and fields are written
                        // one by one, so if a later key such as birthday is absent, keynidNo is
                        // already stored when the JSONException ends the lookup as NOT_VAILD.
                        String nidNo = jsonObject.getString(LoginCertificationElement.NID_ID_NO.getCode());
                        if (nidNo != null) {
                            StorePreferenceManager.setStringValue("keynidNo", nidNo);
                        }

                        String gender = jsonObject.getString(LoginCertificationElement.NID_SEX.getCode());

                        final String birth = jsonObject.getString(LoginCertificationElement.NID_BIRTHDAY.getCode());

                        if (birth != null) {
                            StorePreferenceManager.setStringValue("keyBirthDay", birth);
                        }
                        if (gender != null) {
                            StorePreferenceManager.setStringValue("keyGender", gender.toLowerCase());
                        }
                        String realNameYn = jsonObject.getString(LoginCertificationElement.NID_REALNM.getCode());

                        if (TextUtils.equals(realNameYn, REAL_NAME_Y)) {
                            // Nothing here writes false, so any other realNameYn leaves a true
                            // stored by an earlier lookup in place.
                            StorePreferenceManager.setBooleanValue("keyRealUserBoolean", true);
                            if (sendListener != null) {
                                sendListener.sendSuccessApiData(RealNameApiResultType.YES);
                            }

                        } else {
                            if (sendListener != null) {
                                sendListener.sendSuccessApiData(RealNameApiResultType.NO);
                            }
                        }
                    } else if (resultCode.equals("01")) {
                        if (sendListener != null) {
                            sendListener.sendSuccessApiData(RealNameApiResultType.NO);
                        }
                    } else {
                        if (sendListener != null) {
                            sendListener.sendFailApiData(RealNameApiResultType.NOT_VAILD);
                        }
                    }

                } catch (JSONException e) {
                    NLogger.e(TAG, "jsonParsing Error", e);
                    if (sendListener != null) {
                        sendListener.sendFailApiData(RealNameApiResultType.NOT_VAILD);
                    }
                }
            }

            @Override
            public void onFailed(final ApiFailure apiFailResult) {
                sendCertFailure(apiFailResult);
            }
        });
    }

    /**
     * Same request and preference writes as getNaverMember, but silent on success: the listener
     * gets no call for any resultCode, and a JSON error is only logged. Request failures still
     * reach the listener through sendCertFailure.
     */
    public void getNaverMemberWhenLogIn(Context context) {

        ApiRequestor certRequestor = ApiRequestor.getInstance(ApiDefines.REAL_NAME_CERT, context);
        ApiParams signInFormParams = new ApiParams();
        signInFormParams.addParameter("code", "AAC_checklogin_04");
        certRequestor.setParams(signInFormParams);
        certRequestor.execute();
        certRequestor.setApiCallback(new ApiCallback() {
            @Override
            public void onSucceed(ApiSuccess apiSuccess) {
                try {
                    
                   // A null body is ignored without touching preferences.
                   if (apiSuccess.getResult() != null) {
                        JSONObject jsonObject = new JSONObject(apiSuccess.getResult());
                        String resultCode = jsonObject.getString(LoginCertificationElement.RESULT_CODE.getCode());
                        // Any resultCode other than "00" is ignored here, with no log and no
                        // listener call.
                        if (resultCode.equals(SUCCESS)) {
                            String nidNo = jsonObject.getString(LoginCertificationElement.NID_ID_NO.getCode());
                            if (nidNo != null) {
                                StorePreferenceManager.setStringValue("keynidNo", nidNo);
                            }

                            String gender = jsonObject.getString(LoginCertificationElement.NID_SEX.getCode());

                            final String birth = jsonObject.getString(LoginCertificationElement.NID_BIRTHDAY.getCode());

                            if (birth != null) {
                                StorePreferenceManager.setStringValue("keyBirthDay", birth);
                            }
                            if (gender != null) {
                                StorePreferenceManager.setStringValue("keyGender", gender.toLowerCase());
                            }
                            String realNameYn = jsonObject.getString(LoginCertificationElement.NID_REALNM.getCode());

                            if (TextUtils.equals(realNameYn, REAL_NAME_Y)) {
                                StorePreferenceManager.setBooleanValue("keyRealUserBoolean", true);
                            }
                        }
    
                    }
                } catch (JSONException e) {
                    NLogger.e(TAG, "jsonParsing Error", e);
                }
            }

            @Override
            public void onFailed(final ApiFailure apiFailResult) {
                    sendCertFailure(apiFailResult);
                }
        });
    }

    /**
     * Compared with equals against the reply's resultCode, so only an exact "00" counts as
     * success.
     */
    private static final String SUCCESS = "00";
    /**
     * Used only with TextUtils.equals, which compares content, so the String read from the reply
     * matches this CharSequence.
     */
    private static final CharSequence REAL_NAME_Y = "Y";

    /**
     * Maps each certification field to its JSON key in the reply; getCode gives the key passed to
     * getString.
     */
    private enum LoginCertificationElement {
        RESULT_CODE("resultCode"), NID_REALNM("realNameYn"), NID_ID_NO("nidNo"), NID_SEX("sex"), NID_BIRTHDAY("birthday"), ISGROUPID("isGroupId");

        private String code;

        private LoginCertificationElement(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * The failure handling of both lookups, getNaverMember and getNaverMemberWhenLogIn.
     */
    private void sendCertFailure(ApiFailure apiFailResult) {
        // A non-null body is parsed only for logging: a non-zero failure code and a resultCode
        // other than "00" each add an error line with the body and user id. The listener always
        // ends up with NOT_VAILD, including when the body is null, unparsable or lacks resultCode.
        try {
            if (apiFailResult != null && apiFailResult.getResult() != null) {
                JSONObject jsonObject = new JSONObject(apiFailResult.getResult());

                if (apiFailResult.getCode() != 0) {
                    NLogger.e(TAG, "실명인증api 호출 실패, 결과 string + " + apiFailResult.getResult() + ", userId = "
                            + LoginManager.getInstance().getNaverId());
                }

                String resultCode = jsonObject.getString(LoginCertificationElement.RESULT_CODE.getCode());
                if (!SUCCESS.equals(resultCode)) {
                    NLogger.e(TAG, "실명인증api 호출 응답 결과 성공아님, 결과 string + " + apiFailResult.getResult() + ", userId = "
                            + LoginManager.getInstance().getNaverId() + ", 결과코드 = " + resultCode);
                }
            }

            if (sendListener != null) {
                sendListener.sendFailApiData(RealNameApiResultType.NOT_VAILD);
            }

        } catch (JSONException e) {
            NLogger.e(TAG, "Json pasing Error", e);
            if (sendListener != null) {
                sendListener.sendFailApiData(RealNameApiResultType.NOT_VAILD);
            }
        }
    }
}
