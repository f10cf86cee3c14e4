package com.nhn.android.appstore.common.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * API 요청 파라미터 목록. 추가한 순서대로 보관하며, 같은 이름을 여러 번 넣으면 모두 전송된다.
 */
public class ApiParams {

    private final List<NameValuePair> requestParameter = new ArrayList<NameValuePair>();

    /**
     * Returns this, so calls can be chained.
     */
    public ApiParams addParameter(String name, String value) {
        requestParameter.add(new BasicNameValuePair(name, value));
        return this;
    }

    /**
     * Returns the live list; ApiRun copies it into the request on the first try.
     */
    public List<NameValuePair> getRequestParameter() {
        return requestParameter;
    }
}
