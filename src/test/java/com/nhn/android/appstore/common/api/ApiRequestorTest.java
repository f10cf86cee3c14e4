/*
 * Drives an app-detail request through ApiRequestor against the test server and checks how each
 * kind of answer is bound. A known app id yields an ApiSuccess whose result JSON holds the app's
 * fields. An unknown id makes submit throw ApiExecutionException carrying an ApiFailure.
 */
package com.nhn.android.appstore.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nhn.android.appstore.common.api.define.ApiDefines;
import com.nhn.android.appstore.common.api.exception.ApiExecutionException;
import com.nhn.android.appstore.common.api.result.ApiFailure;
import com.nhn.android.appstore.common.api.result.ApiSuccess;
import com.nhn.android.nstore.StoreTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A gateway request through ApiRequestor, ApiExecutor and ApiRun, bound by the result handlers. */
public class ApiRequestorTest extends StoreTestCase {

    /**
     * Builds a new requestor for the APP_DETAIL definition with only appId set, so the two tests
     * differ only in the id.
     */
    private static ApiRequestor detailOf(String appId) {
        return ApiRequestor.getInstance(ApiDefines.APP_DETAIL, new ApiParams().addParameter("appId", appId),
                RuntimeEnvironment.getApplication());
    }

    @Test
    public void successIsBoundToApiSuccessWithTheResultJson() throws Exception {
        ApiSuccess success = detailOf("100002").submit();

        assertEquals(Integer.valueOf(0), success.getCode());
        // getResult returns the body as a string, so it is parsed again to read single fields.
        JSONObject result = new JSONObject(success.getResult());
        assertEquals("오늘 날씨", result.getString("appName"));
        assertEquals(30, result.getInt("appVersionCode"));
        // the request was signed on its way out
        assertTrue(awaitRequests("/appStoreApp/appStore/appDetail.json", 1).get(0).params.containsKey("md"));
    }

    @Test
    public void errorAnswerIsBoundToApiFailureWithTheServersCode() {
        // If submit returns normally, fail ends the test, so the assertions below run only on the
        // thrown path.
        try {
            detailOf("999999").submit();
            fail("an unknown app must fail");
        } catch (ApiExecutionException e) {
            ApiFailure failure = e.getApiFailure();
            // a non-200 answer whose body binds is 611, not retried, and carries the server's code
            assertEquals(611, failure.failType);
            // Both the server's own code and the HTTP status read 404 for this unknown app.
            assertEquals(Integer.valueOf(404), failure.getCode());
            assertEquals(404, failure.httpCode);
        }
    }
}
