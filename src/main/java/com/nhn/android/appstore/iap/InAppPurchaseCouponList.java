/*
 * Converts a JSON array of coupon objects into InAppPurchaseCoupon instances, keeping array order,
 * by running Jackson on each element's text.
 */
package com.nhn.android.appstore.iap;

import com.nhn.android.appstore.common.jsonparser.JacksonParser;
import com.nhn.android.appstore.common.jsonparser.JsonParserException;
import com.nhn.android.log.NLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * JSON으로 들어오는 쿠폰 정보값 객체 리스트에 대한 컨버터 클래스
 * 
 * </pre>
 * 
 */

public class InAppPurchaseCouponList {
    private static final String TAG = "appstore/InAppPurChaseCouponList";

    /**
     * getCouponList returns this list itself, so callers share it and can change it.
     */
    List<InAppPurchaseCoupon> couponList = new ArrayList<InAppPurchaseCoupon>();

    /**
     * An element that fails to parse is logged and skipped, so the list can be shorter than the
     * array, and an empty array gives an empty list. Only JSON and Jackson parse exceptions are
     * caught; an element that is not a JSONObject fails the cast and stops construction.
     */
    public InAppPurchaseCouponList(JSONArray jsonCouponList) {
        for (int i = 0; i < jsonCouponList.length(); i++) {
            try {
                JSONObject jsonCouponObject = (JSONObject) jsonCouponList.get(i);
                InAppPurchaseCoupon couponItem = JacksonParser.getInstance().readValue(jsonCouponObject.toString(),
                        InAppPurchaseCoupon.class);
                couponList.add(couponItem);
            } catch (JSONException e) {
                NLogger.e(TAG, "json exception", e);
            } catch (JsonParserException e) {
                NLogger.e(TAG, "jackson exception", e);
            }
        }
    }

    public List<InAppPurchaseCoupon> getCouponList() {
        return couponList;
    }

}
