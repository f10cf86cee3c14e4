/*
 * Maps the host part of a web-to-app URL to one of two commands. A static table is built once from
 * values() at class load, so lookups by host string are direct.
 */
package com.nhn.android.nstore.mgcprofile;

import java.util.HashMap;
import java.util.Map;

public enum MobileGameChannelingWebToAppUrlSchemeHost {
    GET_PROFILE     ("getProfile",     "프로필 조회"),
    INVITE_CODE_COPY("inviteCodeCopy", "초대 코드 복사");

    private static final Map<String, MobileGameChannelingWebToAppUrlSchemeHost> URL_SCHEME = new HashMap<String, MobileGameChannelingWebToAppUrlSchemeHost>();

    static {
        for (MobileGameChannelingWebToAppUrlSchemeHost urlSchemeHostObj : values()) {
            URL_SCHEME.put(urlSchemeHostObj.getHost(), urlSchemeHostObj);
        }
    }

    String host;
    String desc;

    MobileGameChannelingWebToAppUrlSchemeHost(String host, String desc) {
        this.host = host;
        this.desc = desc;
    }

    public String getHost() {
        return host;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Returns null for an unknown or null host. For example, "getProfile" yields GET_PROFILE, but
     * "GetProfile" yields nothing.
     */
    public static MobileGameChannelingWebToAppUrlSchemeHost getObjFromHost(String host) {
        return URL_SCHEME.get(host);
    }
}
