/*
 * Stand-in for the API gateway's request-signing library (HmacUtil), which can't be had here.
 * Real HMAC signing with javax.crypto in a plain form of our own:
 *
 *   msgpad = the current time in milliseconds
 *   md     = Base64( HmacSHA1(key, url + msgpad) ), URL-encoded (UTF-8)
 *   signed = url + ('?' or '&') + "msgpad=" + msgpad + "&md=" + md
 *
 * The url is signed exactly as given (query included), so for GET requests the MAC covers the
 * parameters. The stand-in server holds no real key and checks only that both parameters are there.
 */
package com.naver.api.security;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtil {

    public static final String ALGORITHM = "HmacSHA1";

    public static Mac getMac(String key) throws NoSuchAlgorithmException, InvalidKeyException {
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM);
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(keySpec);
        return mac;
    }

    /**
     * Returns url with the msgpad and md parameters appended. The Mac is shared by the caller, so
     * its use is serialized.
     */
    public static String makeEncryptUrl(Mac mac, String url) throws UnsupportedEncodingException {
        String msgpad = String.valueOf(System.currentTimeMillis());

        byte[] digest;
        synchronized (mac) {
            digest = mac.doFinal((url + msgpad).getBytes(StandardCharsets.UTF_8));
        }
        String md = URLEncoder.encode(Base64.encodeToString(digest, Base64.NO_WRAP), "UTF-8");

        StringBuilder signed = new StringBuilder(url);
        signed.append(url.indexOf('?') >= 0 ? '&' : '?');
        signed.append("msgpad=").append(msgpad);
        signed.append("&md=").append(md);
        return signed.toString();
    }
}
