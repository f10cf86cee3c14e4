/*
 * Sends a POST that registers this device's push token for the logged-in user. open sets the
 * method, URL and cookie, then builds a JSON body with the device id, user id and a token list. It
 * then sets node filters, replaces the URL with its encrypted form, and hands off to openPost.
 * When a reply arrives, updateRow keeps its "code" field in resultMessageCode.
 */
package com.nhn.android.nstore.dao.push;

import com.nhn.android.appstore.common.security.AppStoreMACManager;
import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.appcore.DeviceInfo;
import com.nhn.android.nstore.dao.devcenter.DevCenterBaseDataConnector;
import com.nhn.android.nstore.shared.StorePreferenceManager;
import com.nhn.npush.NPushMessaging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push token 등록 API
 */
public class SetPushDeviceToken extends HttpJsonDataConnector {

    /**
     * The host comes from the "apigw-host" config value, or a built-in default when that key is
     * unset.
     */
    String API_HOST = AppstoreAppConfig.getInstance()
            .getValue("apigw-host", "http://apigw.example");

    String URL = "/appStoreApp/appStore/registerPushToken.json";

    /**
     * This stays -1 until updateRow handles a response.
     */
    public int resultMessageCode = -1;

    String mSessionKey = null;

    String[] mSubNodes = new String[] { "message", "code", "result" };

    @Override
    protected boolean updateRow(DbRow head, DbRow rows) {
        // Parses the "code" node of the filtered head row as an integer.
        resultMessageCode = Integer.valueOf(head.getValue("code"));

        return true;
    }
    
   
    public boolean open(JSONDataConnectorListener listener,
            String pushToken, int type) {

        // 1 : POST
        setHttpMethod(METHOD_POST);

        // A "registerPushToken" config value replaces the whole URL; otherwise the URL is host
        // plus path.
        String requestUrl = AppstoreAppConfig.getInstance().getValue("registerPushToken",
                API_HOST + URL);

        // The user id fills a format specifier if the URL has one. The default URL has none, and
        // String.format ignores extra arguments, so the id is dropped.
        mRequestURL = String.format(requestUrl, LoginManager.getInstance()
                .getNaverId());

        // 데이터 조회를 위한 쿠키 세팅
        String cookie = LoginManager.getInstance().getCookie();
        mCookie = cookie;
        
        
        
        JSONObject jsonObject = new JSONObject();
        JSONObject deviceTokenObject  = null;
        
        try {
            jsonObject.put("deviceId", DeviceInfo.getHashedDeviceID());
            jsonObject.put("userId", LoginManager.getInstance().getNaverId());

            String pushYn = "Y";
            String sex = StorePreferenceManager.getStringValue(
                    "keyGender", "u");
            String birthDay = StorePreferenceManager.getStringValue(
                    "keyBirthDay", "1900-00-00");
            // Age is derived from the stored birthday, with "1900-00-00" used when none is stored.
            // Gender defaults to "u".
            int age = DevCenterBaseDataConnector.getUserAge(birthDay);
            deviceTokenObject = new JSONObject();

            
            //NNI push key check (16 : NNI push type)
            String nniPushKey = NPushMessaging.getDeviceId(AppContextHolder.get(),
                    16);
            // A key from NPushMessaging for type 16 takes priority over both pushToken and type.
            // pushToken is used only when that lookup returns null and type is 16.
            if (nniPushKey != null) {
                deviceTokenObject.put("pushType", "nni");
                deviceTokenObject.put("pushKey", nniPushKey);
                deviceTokenObject.put("pushYn", pushYn);
                deviceTokenObject.put("sex", sex);
                deviceTokenObject.put("age", age);
                
            }else{
                nniPushKey = pushToken;
                if(type == 16)
                {
                    deviceTokenObject.put("pushType", "nni");
                    deviceTokenObject.put("pushKey", nniPushKey);
                    deviceTokenObject.put("pushYn", pushYn);
                    deviceTokenObject.put("sex", sex);
                    deviceTokenObject.put("age", age);
                }else
                {
                    // For any other type, no token entry is made. An empty pushTokenList is still
                    // sent.
                    deviceTokenObject = null;
                }
            }
            
            
            JSONArray jsonArray = new JSONArray();
            if(deviceTokenObject != null){
                jsonArray.put(deviceTokenObject);
            }
            jsonObject.put("pushTokenList", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
            NLogger.e("error", "json object 생성시 오류 발생!", e);

            return false;
        }
        
        
        // The body is a single form field, for example
        // jsondata={"deviceId":...,"userId":...,"pushTokenList":[...]}.
        mRequestContent = "jsondata=" + jsonObject.toString();

        setNodeFilters(mSubNodes);

        try {
            // The URL is encrypted only after the body and filters are set. If this throws, the
            // method returns false and no request is made.
            mRequestURL = AppStoreMACManager.getEncryptUrl(mRequestURL);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // The result is whatever openPost reports for starting the request.
        return super.openPost(listener);
    }
}
