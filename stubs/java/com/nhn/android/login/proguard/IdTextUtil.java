/*
 * Stand-in for the sign-in library's id text helper, which can't be had here: how an id is shown
 * on screen.
 */
package com.nhn.android.login.proguard;

/**
 * 아이디 표시.
 */
public class IdTextUtil {

    /**
     * The id without any "@domain" part, e.g. "abc@example.com" gives "abc". Null stays null.
     */
    public static String toDisplayId(String id) {
        if (id == null) {
            return null;
        }
        id = id.trim();
        int at = id.indexOf('@');
        return at > 0 ? id.substring(0, at) : id;
    }
}
