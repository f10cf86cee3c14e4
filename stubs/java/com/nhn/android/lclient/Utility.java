/*
 * Stand-in for the licence-client library's Utility class, which can't be had here: only the file
 * hash that AgentSDK's "getFileHash" command uses.
 */
package com.nhn.android.lclient;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utility {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Lower-case hex digest of the file's bytes with the given MessageDigest algorithm ("MD5",
     * "SHA-1", ...). Returns "" when the file can't be read or the algorithm is unknown, the same
     * empty answer AgentSDK.cmd gives for a malformed command.
     */
    public static String getFileHash(String path, String algo) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(algo);
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }

            byte[] hash = digest.digest();
            char[] out = new char[hash.length * 2];
            for (int i = 0; i < hash.length; i++) {
                out[i * 2] = HEX[(hash[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[hash[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
