/*
 * Stand-in for the sign-in library's login types, which can't be had here: how a sign-in was
 * asked for.
 */
package com.nhn.android.login.data;

/**
 * 로그인 요청 종류.
 */
public enum LoginType {
    NONE,
    NORMAL,
    SSO,
    ADD_ID,
    GET_TOKEN_NOCOOKIE;

    /**
     * The type whose name matches, case aside. Null or an unknown name throws
     * IllegalArgumentException.
     */
    public static LoginType fromString(String name) {
        if (name == null) {
            throw new IllegalArgumentException("login type is null");
        }
        for (LoginType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        throw new IllegalArgumentException("unknown login type : " + name);
    }
}
