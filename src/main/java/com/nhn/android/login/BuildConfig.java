package com.nhn.android.login;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
