/*
 * Stand-in for the sign-in library's password encryptor, which can't be had here: RSA-encrypts
 * the nonce, id and password with the given public key (javax.crypto).
 */
package com.nhn.android.login.proguard;

import com.nhn.android.login.logger.Logger;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * 비밀번호 암호화.
 */
public class PasswordEncryptor {

    public enum EncryptStatus {
        ENCRYPT_SUCCESS,
        ENCRYPT_FAIL_INVALID_KEY,
        ENCRYPT_FAIL
    }

    public static class EncryptResult {
        public final String encryptedValue;
        public final EncryptStatus status;

        EncryptResult(String encryptedValue, EncryptStatus status) {
            this.encryptedValue = encryptedValue;
            this.status = status;
        }
    }

    /**
     * Encrypts "nonce\nid\npassword" (UTF-8) with RSA/PKCS#1 under the key given as hex modulus
     * and exponent. The result is lower-case hex.
     */
    public EncryptResult encrypt(String nonce, String id, String password, String modulusHex, String exponentHex) {
        PublicKey publicKey;
        try {
            RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulusHex, 16), new BigInteger(exponentHex, 16));
            publicKey = KeyFactory.getInstance("RSA").generatePublic(spec);
        } catch (Exception e) {
            Logger.a(e);
            return new EncryptResult(null, EncryptStatus.ENCRYPT_FAIL_INVALID_KEY);
        }

        try {
            String plain = nonce + "\n" + id + "\n" + password;
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypted = cipher.doFinal(plain.getBytes(Charset.forName(LoginConfig.charsetName)));

            StringBuilder sb = new StringBuilder();
            for (byte b : encrypted) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return new EncryptResult(sb.toString(), EncryptStatus.ENCRYPT_SUCCESS);
        } catch (Exception e) {
            Logger.a(e);
            return new EncryptResult(null, EncryptStatus.ENCRYPT_FAIL);
        }
    }
}
