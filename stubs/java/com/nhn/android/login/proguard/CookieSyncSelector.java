/*
 * Stand-in for the sign-in library's cookie-sync selector, which can't be had here: picks which
 * CookieSyncManager class CookieSyncHelper drives.
 */
package com.nhn.android.login.proguard;

/**
 * CookieSyncHelper 가 사용할 클래스 선택.
 */
public class CookieSyncSelector {

    /**
     * The last class in CookieSyncHelper.classNames that can be loaded; 0, the framework's own, when
     * no other one is present.
     */
    public static int pickIndex() {
        for (int i = CookieSyncHelper.classNames.length - 1; i > 0; i--) {
            try {
                Class.forName(CookieSyncHelper.classNames[i]);
                return i;
            } catch (Throwable e) {
                // not present
            }
        }
        return 0;
    }
}
