/*
 * Strategy for turning a parsed response map into an ApiSuccess, throwing
 * ApiResultBindingException when the map cannot be read.
 */
package com.nhn.android.appstore.common.api.result;

import com.nhn.android.appstore.common.api.exception.ApiResultBindingException;

import java.util.Map;

public interface ResultBindingHandler {
    public ApiSuccess bind(Map<String, Object> resultMap) throws ApiResultBindingException;
}
