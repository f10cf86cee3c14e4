/*
 * Stand-in for the sign-in library's key manager, which can't be had here: drops the kept RSA key
 * so the next login uses a fresh one.
 */
package com.nhn.android.login.proguard;

import android.content.Context;

/**
 * RSA 키 관리.
 */
public class KeyManager {
    private final Context context;

    public KeyManager(Context context) {
        this.context = context;
    }

    /**
     * Deletes the kept key; RsaKeyManager then falls back to its built-in one.
     */
    public void reset() {
        new RsaKeyManager(context).deleteKey();
    }
}
