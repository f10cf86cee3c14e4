/*
 * Requests a channeling profile through a shared ApiRequestor. getInstance lazily creates one
 * instance under a class lock. callGetProfile puts the ID under the naverId parameter, attaches
 * the caller's callback and then starts the request.
 */
package com.nhn.android.nstore.mgcprofile;

import android.content.Context;

import com.nhn.android.appstore.common.api.ApiCallback;
import com.nhn.android.appstore.common.api.ApiParams;
import com.nhn.android.appstore.common.api.ApiRequestor;
import com.nhn.android.appstore.common.api.define.ApiDefines;

public class ChannelingApiBO {

    protected final static String TAG = "appstore/ChannelingApiBO";

    private static ChannelingApiBO instance = null;


    /**
     * The null check and the creation happen inside the same lock, so concurrent first calls still
     * produce only one instance.
     */
    public static ChannelingApiBO getInstance() {
        synchronized (ChannelingApiBO.class) {
            if (null == instance) {
                instance = new ChannelingApiBO();
            }
            return instance;
        }
    }

    public void callGetProfile(Context context, String naverId, ApiCallback callback) {
        ApiParams params = new ApiParams();
        params.addParameter("naverId", naverId);

        ApiRequestor requestor = ApiRequestor.getInstance(ApiDefines.CHANNELING_GET_PROFILE, params, context);
        requestor.setApiCallback(callback);
        requestor.execute();
    }

}
