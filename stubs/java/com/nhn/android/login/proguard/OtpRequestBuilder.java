/*
 * Stand-in for the sign-in library's signed-request builder, which can't be had here: nonces,
 * OAuth 1.0 percent-encoding and HMAC-SHA1 signing (javax.crypto), and the secure-id request URL.
 */
package com.nhn.android.login.proguard;

import android.content.Context;
import android.util.Base64;

import com.nhn.android.login.ui.webview.NLoginGlobalWebViewPlugIn;
import com.nhn.android.login.util.DeviceAppInfo;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 서명된 요청 URL 생성.
 */
public class OtpRequestBuilder extends QueryBuilderBase {

    /**
     * The sign-in host, as the web plug-in's final page names it.
     */
    static final String LOGIN_HOST = URI.create(NLoginGlobalWebViewPlugIn.FINAL_URL).getHost();

    private static final String NONCE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    protected final Context context;

    public OtpRequestBuilder(Context context) {
        this.context = context;
    }

    /**
     * URL of the secure-id request for the given mode, at the given time (seconds).
     */
    public String build(int mode, long timestamp) throws Exception {
        Map<String, String> queryMap = new LinkedHashMap<String, String>();
        queryMap.put("mode", String.valueOf(mode));
        queryMap.put("nonce", generateNonce(20));
        queryMap.put("svc", encode(LoginConfig.serviceName));
        queryMap.put("timestamp", String.valueOf(timestamp));
        String locale = DeviceAppInfo.getLocaleString(context);
        if (!locale.startsWith("ko")) {
            queryMap.put("locale", encode(locale));
        }
        return "https://" + LOGIN_HOST + "/login/ext/secureid?" + toQueryString(queryMap);
    }

    /**
     * Random letters and digits of the given length.
     */
    public String generateNonce(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(NONCE_CHARS.charAt(random.nextInt(NONCE_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Percent-encoding as OAuth 1.0 asks: space as %20, "*" as %2A, "~" kept. Null gives "".
     */
    public String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, LoginConfig.charsetName).replace("+", "%20").replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * HMAC-SHA1 of the base string, keyed with the encoded consumer and token secrets joined by
     * "&", in Base64 and then encoded for a query.
     */
    public String sign(String baseString, String consumerSecret, String tokenSecret) throws Exception {
        String key = encode(consumerSecret) + "&" + encode(tokenSecret);
        Charset charset = Charset.forName(LoginConfig.charsetName);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(charset), "HmacSHA1"));
        byte[] signature = mac.doFinal(baseString.getBytes(charset));
        return encode(Base64.encodeToString(signature, Base64.NO_WRAP));
    }
}
