/*
 * Stand-in for the thumbnail loader library, which can't be had here: the key a URL is cached
 * under (lower-case hex MD5 of the URL).
 */
package com.nhn.android.thumbnail;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileKey {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String fileKey(String url) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[hash.length * 2];
            for (int i = 0; i < hash.length; i++) {
                out[i * 2] = HEX[(hash[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[hash[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // every Java platform provides MD5
            throw new IllegalStateException(e);
        }
    }
}
