/*
 * Stand-in for the sign-in library's query builder base, which can't be had here: joins request
 * parameters into a query string.
 */
package com.nhn.android.login.proguard;

import java.util.Map;

/**
 * 쿼리 문자열 생성.
 */
public class QueryBuilderBase {

    /**
     * "key=value" pairs in the map's order, joined by "&". Values go in as given (callers encode
     * what needs it); a null value becomes empty.
     */
    public String toQueryString(Map<String, String> queryMap) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : queryMap.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }
}
