/*
 * Names the two response body formats: JSON and XML.
 */
package com.nhn.android.appstore.common.api.define;

public enum ResponseFormat {
        JSON, XML
}
