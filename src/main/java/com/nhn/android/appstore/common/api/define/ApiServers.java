/*
 * Builds one shared header map holding a pipe-separated User-Agent string, then creates a set of
 * http ApiServer endpoints from PhaseValue hosts. Every endpoint gets the same two 10000 arguments
 * and the same header map. Java runs static initializers in textual order, so the map is filled
 * before any server field below is created. Moving a server field above the static block would
 * hand it an empty map.
 */
package com.nhn.android.appstore.common.api.define;

import android.os.Build;

import com.nhn.android.appstore.common.util.AppBuild;

import java.util.HashMap;
import java.util.Map;

public class ApiServers {

    public static final String HEADER_USER_AGENT = "User-Agent";
    private static Map<String, String> DEFAULT_HEADER_PAIRS = new HashMap<String, String>();

    static {

        // Six slots, filled in order: the literal "android", OS release, device model,
        // manufacturer, app version code, app version name.
        String userAgentFormat = "%s|%s|%s|%s|%s|%s";
        String userAgent = String.format(userAgentFormat, "android", Build.VERSION.RELEASE, Build.MODEL,
                Build.MANUFACTURER, AppBuild.getInstance().getVersionCode(), AppBuild.getInstance().getVersionName());

        DEFAULT_HEADER_PAIRS.put(HEADER_USER_AGENT, userAgent);
    }

    /**
     * Reads the value back from the shared map rather than from a separate field.
     */
    public static String getUserAgent() {
        return DEFAULT_HEADER_PAIRS.get(HEADER_USER_AGENT);
    }

    public static ApiServer APPSTORE_APIGW_SERVER = ApiServer.getInstance("http",
            PhaseValue.HOST_APPSTORE_API, 10000, 10000, DEFAULT_HEADER_PAIRS);

    public static ApiServer OUTSIDE_APIGW_SERVER = ApiServer.getInstance("http",
            PhaseValue.HOST_OUTSIDE_API, 10000, 10000, DEFAULT_HEADER_PAIRS);

    public static ApiServer ORIGINAL_P_APPSTORE_API_SERVER = ApiServer.getInstance("http",
            PhaseValue.HOST_P_ORIGINAL_APPSTORE_API, 10000, 10000, DEFAULT_HEADER_PAIRS);

    public static ApiServer D_DEVCENTER_API = ApiServer.getInstance("http",
            PhaseValue.HOST_DEVCENTER_API, 10000, 10000, DEFAULT_HEADER_PAIRS);

    /**
     * Uses the same host as APPSTORE_APIGW_SERVER, so the two differ only in identity.
     */
    public static ApiServer GAME_CHANNELING_API = ApiServer.getInstance("http",
            PhaseValue.HOST_APPSTORE_API, 10000, 10000, DEFAULT_HEADER_PAIRS);

    public static ApiServer NSTORE_DEV4_API_SERVER = ApiServer.getInstance("http",
            PhaseValue.HOST_ORIGINAL_NSTORE_API, 10000, 10000, DEFAULT_HEADER_PAIRS);

    public static ApiServer D_DEV_GW_API = ApiServer.getInstance("http",
            PhaseValue.HOST_D_APPSTORE_API, 10000, 10000, DEFAULT_HEADER_PAIRS);

    public static ApiServer APPSTORE_LIKE_API_SERVER = ApiServer.getInstance("http",
            PhaseValue.HOST_LIKE_API, 10000, 10000, DEFAULT_HEADER_PAIRS);

    public static ApiServer DEV_API_GATEWAY = ApiServer.getInstance("http",
            PhaseValue.HOST_DEV_NO_GATEWAY_API, 10000, 10000, DEFAULT_HEADER_PAIRS);
}
