/*
 * Sends the like-list request through ApiRequestor from one lazily created shared instance. The
 * service id is fixed, the newest registrations come first, and the caller supplies start and
 * display as the paging window.
 */
package com.nhn.android.nstore.main.like;

import android.content.Context;

import com.nhn.android.appstore.common.api.ApiCallback;
import com.nhn.android.appstore.common.api.ApiParams;
import com.nhn.android.appstore.common.api.ApiRequestor;
import com.nhn.android.appstore.common.api.define.ApiDefines;

public class LikeApiBO {
    protected static final String TAG = "appstore/LikeApiBO";
    private static LikeApiBO instance;

    /**
     * Locking on the class makes concurrent first calls create only one instance.
     */
    public static LikeApiBO getInstance() {
        synchronized (LikeApiBO.class) {
            if (instance == null) {
                instance = new LikeApiBO();
            }
            return instance;
        }

    }

    /**
     * The response goes to apiCallback; the callbacks in MyLikeActivity read resultStatusCode,
     * count and likeItList from it.
     */
    public void requestLikeApi(Context context, String start, String display, ApiCallback apiCallback) {
        ApiParams params = new ApiParams();
        params.addParameter("serviceId", "APPSTORE");
        params.addParameter("start", start);
        params.addParameter("display", display);
        params.addParameter("sortType", "DESC");
        params.addParameter("sortName", "regYmdt");

        ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.APPSTORE_LIKE, params, context);
        apiRequestor.setApiCallback(apiCallback);
        apiRequestor.execute();
    }

}
