/*
 * Holds the NNI_MESSAGE permission name as a string constant for code that checks or requests it.
 */
package com.nhn.android.login;

public final class Manifest {
    public static final class permission {
        public static final String NNI_MESSAGE = "com.nhn.android.appstore.permission.NNI_MESSAGE";
    }
}
