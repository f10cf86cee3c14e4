/*
 * Holds one RSA key's name, modulus and exponent as strings, plus a nonce made at construction.
 * The context-only constructor uses the built-in default key, and the other constructor takes the
 * values as given. Each instance gets its own nonce: "@", then ten random digits, "|" and a
 * corrected timestamp.
 */
package com.nhn.android.login.proguard;

import android.content.Context;

import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.util.DeviceAppInfo;

import java.security.SecureRandom;

public class RsaKeyParams {

    // default - static
    private String defaultKeyName = "100007220"; // 이게 키이름임.
    private String defaultModulus = "BC8472497A3BC0D444B5D94AAB2F5B24DC438046FB25887A8ECED791BC61D550376A91AFAB74DF32946869BC667EB951188AB6AB9F243856C7359D50D57B66D1D9A201AC30854709C884D84A6D39AC709EF5D9848620B3B601000A4578C5490664D714AD4A723A1F4AD6A4DCB57AA8D34AB8F1B62DE78E0F5B2CF58ED496C395";
    private String defaultExponent = "10001";
    private String oauthNonce = "";

    private String keyName = "";
    private String modulus = "";
    private String exponent = "";

    public RsaKeyParams(Context context) {
        oauthNonce = "@" + createNonce(context);
        if (LoginConfig.verboseLogging) {
            Logger.c("RSAKeyParser", "oauthnonce:" + oauthNonce);
        }

        keyName = defaultKeyName;
        modulus = defaultModulus;
        exponent = defaultExponent;
    }

    /**
     * The arguments come in the order name, exponent, modulus, which differs from the field order.
     */
    public RsaKeyParams(Context context, String keyname, String exponent, String modulus) {
        oauthNonce = "@" + createNonce(context);
        if (LoginConfig.verboseLogging) {
            Logger.c("RSAKeyParser", "oauthnonce:" + oauthNonce);
        }

        this.keyName = keyname;
        this.modulus = modulus;
        this.exponent = exponent;
    }

    private String createNonce(Context context) {
        // The modulo keeps the low ten decimal digits, and %010d pads on the left. So 42 becomes
        // "0000000042", and the stored nonce becomes "@0000000042|" followed by the timestamp.
        long nonce = Math.abs(new SecureRandom().nextLong());
        nonce = nonce % 10000000000L;
        long timestamp = DeviceAppInfo.getCorrectedTimestamp(context);
        return new StringBuilder(String.format("%010d", nonce)).append("|")
                .append(timestamp).toString();
    }

    /**
     * @return oauthNonce
     */
    public String getOauthNonce() {
        return oauthNonce;
    }

    /**
     * @return keyName
     */
    public String getKeyName() {
        return keyName;
    }

    /**
     * @return modulus
     */
    public String getModulus() {
        return modulus;
    }

    /**
     * @return exponent
     */
    public String getExponent() {
        return exponent;
    }

}
