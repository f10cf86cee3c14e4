/*
 * Computes an MD5 hash of a stream, or of bytes fed in pieces, and returns it as a decimal string
 * that can be compared with an expected value. One MessageDigest is shared across calls, and
 * digest() resets it, so each getDigest call ends one computation.
 */
package com.nhn.android.download;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IntegrityChecking {
    public static final int BLOCK_SIZE = 512;
    MessageDigest mDigest  = null;

    public IntegrityChecking() {
        try {
            mDigest  = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    boolean isValidDigest(InputStream inputStream, String digest) {
        String actualDigest = getDigest(inputStream);

        // Matching ignores case, and a null computed digest always gives false.
        return  (actualDigest != null) ? actualDigest.equalsIgnoreCase(digest) : false;
    }

    public String getDigest(InputStream inputStream) {
        String digest = null;
        byte[] buffer = new byte[BLOCK_SIZE];
        try {
            // Only the bytes that available() reports at the start are hashed; for example, 1300
            // gives two 512-byte blocks plus 276 bytes.
            int nBlock = inputStream.available()/BLOCK_SIZE;
            int nRest = inputStream.available()%BLOCK_SIZE;
            for ( int i = 0; i < nBlock; ++i) {
                int nRead = readBlock(inputStream, buffer, BLOCK_SIZE);
                mDigest.update(buffer, 0, nRead);
            }
            if ( nRest > 0 ) {
                int nRead = readBlock(inputStream, buffer, nRest);
                mDigest.update(buffer, 0, nRead);
            }
            digest = getDigest();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return digest;
    }

    private static int readBlock(InputStream in, byte[] buf, int len) throws IOException {
        int off = 0;
        // Loops until len bytes are read, returning fewer if the stream ends first.
        while (off < len) {
            int n = in.read(buf, off, len - off);
            if (n < 0) {
                break;
            }
            off += n;
        }
        return off;
    }

    public void update(byte[] byteArray, int offset, int len) {
     // digest 값을 갱신한다
        mDigest.update(byteArray, offset, len);
    }

    public String getDigest() {
     // digest 값을 10진수 문자열로 넘겨준다
        byte[] hash = mDigest.digest();
        // Signum 1 keeps the hash positive; the decimal form has no leading zeros.
        BigInteger bi = new BigInteger(1, hash);
        String result = bi.toString();
        return result;
    }
}
