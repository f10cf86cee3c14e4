/*
 * Stand-in for the sign-in library's OAuth parameters, which can't be had here: the consumer's
 * signed parameters that ThirdPartyOAuthQuery passes on.
 */
package com.nhn.android.login.proguard;

/**
 * OAuth 서명 값.
 */
public class OAuthParams {
    private final String consumerKey;
    private final String nonce;
    private final String signature;
    private final String timestamp;

    public OAuthParams(String consumerKey, String nonce, String signature, String timestamp) {
        this.consumerKey = consumerKey;
        this.nonce = nonce;
        this.signature = signature;
        this.timestamp = timestamp;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getNonce() {
        return nonce;
    }

    public String getSignature() {
        return signature;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
