/*
 * Names the two profile-lookup actions a web page can pass in a URL's action parameter; isEqual
 * matches a raw parameter value against one of them.
 */
package com.nhn.android.nstore.mgcprofile;

import android.text.TextUtils;

public enum MobileGameChannelingGetProfileUrlSchemeAction {
    AFTER_SET_PROFILE   ("setProfile", "프로필 설정 후 프로필 조회"),
    ALREADY_HAS_PROFILE ("hasProfile", "기존 프로필 존재 시 프로필 조회");

    String name;
    String desc;

    MobileGameChannelingGetProfileUrlSchemeAction(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * A null or empty name never matches; "setProfile" matches only AFTER_SET_PROFILE.
     */
    public static boolean isEqual(MobileGameChannelingGetProfileUrlSchemeAction getProfileUrlSchemeAction, String actionName) {
        return !TextUtils.isEmpty(actionName) && TextUtils.equals(getProfileUrlSchemeAction.getName(), actionName);
    }
}
