/*
 * Loads the popular crawled-app list from the POPULAR_CRAWLING_APP endpoint into a static list
 * shared by all callers. callApiPopularCrawlingAppList registers a callback and then fires the
 * request; on a successful reply Jackson parses the JSON list, which replaces the stored one.
 * getPopularCrawlingAppList returns the stored list itself, so readers see an empty list until a
 * load finishes, and anyone holding the old list keeps it after a reload.
 */
package com.nhn.android.appstore.api;

import android.content.Context;

import com.nhn.android.appstore.common.api.ApiCallback;
import com.nhn.android.appstore.common.api.ApiRequestor;
import com.nhn.android.appstore.common.api.define.ApiDefines;
import com.nhn.android.appstore.common.api.result.ApiFailure;
import com.nhn.android.appstore.common.api.result.ApiSuccess;
import com.nhn.android.log.NLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class PopularCrawlingAppListApiBO {
    private static PopularCrawlingAppListApiBO instance = null;
    
    protected static final String TAG = "appstore/PopularCrawlingAppListApiBO";

    private static List<Map<String, Object>> popularCrawlingAppList = new ArrayList<Map<String, Object>>();

    public static List<Map<String, Object>> getPopularCrawlingAppList() {
        return popularCrawlingAppList;
    }

    public static PopularCrawlingAppListApiBO getInstance() {

        synchronized (PopularCrawlingAppListApiBO.class) {
            if (instance == null) {
                instance = new PopularCrawlingAppListApiBO();
            }
            return instance;
        }
        
    }

    public void callApiPopularCrawlingAppList(final Context context) {
        ApiRequestor requestor = ApiRequestor.getInstance(ApiDefines.POPULAR_CRAWLING_APP, context);
        requestor.setApiCallback(new ApiCallback() {
            @Override
            public void onSucceed(ApiSuccess apiResult) {
                // Only replies that report isSuccess are parsed; others are dropped without a log.
                if (apiResult.isSuccess()) {
                    ObjectMapper op = null;
                    try {

                        op = new ObjectMapper();
                        NLogger.i(TAG, apiResult.getResult());
                        // Replaces the reference rather than filling the existing list; a parse
                        // failure is logged and leaves the previous list in place.
                        popularCrawlingAppList = op.readValue(apiResult.getResult(), List.class);
                    } catch (Exception e) {
                        NLogger.e(TAG, "json result mapping Error = ", e);
                    }
                }
            }

            @Override
            public void onFailed(ApiFailure result) {
            }
        });
        requestor.execute();
    }

    public void removePopularList() {
        // Clears the current list in place, which also empties it for any caller still holding the
        // reference from getPopularCrawlingAppList.
        if (popularCrawlingAppList != null) {
            popularCrawlingAppList.clear();
        }
    }
}
