/*
 * Picks the RSA public key parameters used at login. loadKey returns the stored key while it is
 * inside its validity window; otherwise it wipes storage and falls back to the built-in default
 * from RsaKeyParams. saveKey stamps a key with the current time in seconds, and deleteKey
 * overwrites it with blank fields. With a null context there is no storage: saves and deletes do
 * nothing, and loadKey returns the default.
 */
package com.nhn.android.login.proguard;

import android.content.Context;

import com.nhn.android.login.logger.Logger;

public class RsaKeyManager {
    private Context context = null;
    private KeyStorage keyStorage = null;

    public RsaKeyManager(Context context) {
        if (context != null) {
            this.keyStorage = new KeyStorage(context);
            this.context = context;
        } else {
            this.keyStorage = null;
        }
    }

    /**
     * A key is valid when it was issued no more than an hour in the future and is under seven days
     * (604800 s) old. Its name, exponent and modulus must also be longer than 1, 4 and 10
     * characters. Example: issued at 1000 gives a limit of 605800, so a current time of 605800 or
     * later fails.
     */
    private boolean isKeyValid(long issueTime, RsaKeyParams keyparam) {
        long limitTime = issueTime + (24 * 60 * 60 * 7);
        long currentTime = System.currentTimeMillis() / 1000;

        if (LoginConfig.verboseLogging) {
            Logger.c("RSAKeyManager", "valid key??" + " issueTime:" + issueTime + ", currentTime:" + currentTime
                    + ", keyname:" + keyparam.getKeyName() + ", n:" + keyparam.getModulus() + ", e:" + keyparam.getExponent());
        }

        if (issueTime - (60 * 60) < currentTime && currentTime < limitTime
                && keyparam.getKeyName().length() > 1
                && keyparam.getExponent().length() > 4
                && keyparam.getModulus().length() > 10) {
            return true;
        } else {
            return false;
        }
    }

    public void deleteKey() {
        if (LoginConfig.verboseLogging) {
            Logger.d("RSAKeyManager", "delete RSAKey");
        }

        // The blank fields and zero issue time fail the length checks and the seven-day limit, so
        // loadKey rejects what is left.
        if (this.keyStorage != null) {
            keyStorage.saveKey("", "", "", 0);
        }
    }

    public void saveKey(String keyName, String modulus,
                        String exponent) {
        // Kept in seconds, the same unit isKeyValid compares against.
        long issueTime = System.currentTimeMillis() / 1000;

        if (this.keyStorage != null) {
            keyStorage.saveKey(keyName, modulus, exponent, issueTime);
        }
    }

    public RsaKeyParams loadKey() {

        if (keyStorage != null) {
            long issueTime = keyStorage.getIssueTime();
            RsaKeyParams keyparams = keyStorage.loadKey();
            // An invalid key is erased before the default is returned, so the next call finds no
            // stale key.
            if (true == isKeyValid(issueTime, keyparams)) {
                if (LoginConfig.verboseLogging) {
                    Logger.d("RSAKeyManager", "RSAKey used (in storage"
                            + ", key-name:" + keyparams.getKeyName()
                            + ",e:" + keyparams.getExponent()
                            + ",n:" + keyparams.getModulus()
                            + ",issueTime:" + issueTime + ")");
                }
                return keyparams;
            } else {
                // 무조건 elimination policy..(7일 넘으면 그냥 지움)
                this.deleteKey();
            }
        }

        // not in the storage or not valid
        RsaKeyParams keyparam = new RsaKeyParams(context);
        if (LoginConfig.verboseLogging) {
            Logger.d("RSAKeyManager", "RSAKey used (static, key-name:" + keyparam.getKeyName() + ",e:" + keyparam.getExponent() + ",n:" + keyparam.getModulus() + ",issueTime:fixed-permanant)");
        }

        return keyparam;
    }

}
