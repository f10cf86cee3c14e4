/*
 * Checks that purchase data was signed by the holder of a given RSA public key. The public verify
 * decodes the Base64 X.509 key with generatePublicKey. It then hands the data and the Base64
 * signature to the private verify, which runs a SHA1withRSA check over the data bytes. Every
 * exception in the private check is logged and reported as false. A malformed key makes
 * generatePublicKey throw IllegalArgumentException, and that exception leaves the public verify.
 */
package com.nhn.android.appstore.common.security;

import android.text.TextUtils;

import com.nhn.android.appstore.common.util.Base64;
import com.nhn.android.appstore.common.util.Base64DecoderException;
import com.nhn.android.log.NLogger;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class AppstoreSecurity {

    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    
    private static final String TAG = "Appstore/Security";

    /**
     * 결제 서버를 통해 검증되고, 검증을 통해 얻은 서명 문자열을, 공개키와 결합하여 최종 검증한다.
     * 
     * param base64PublicKey : 결제 서버에서 발급한 공개키
     * param signedData : 검증 완료된 데이터
     * param signature : 서명된 데이터
     */
    public static boolean verify(String base64PublicKey, String signedData, String signature) {
    	boolean verificationSuccess = false;
    	
    	// A null data string returns false without touching the key; a null or empty signature
    	// also returns false before the key is decoded, so a bad key only throws when a signature
    	// is present.
    	if (signedData == null) {
            NLogger.e(TAG, "결과 데이터가 비어(null) 있습니다.");
            
        } else if (!TextUtils.isEmpty(signature)
                && verify(generatePublicKey(base64PublicKey), signedData, signature)) {
        	// Reached only when the signature is non-empty and the key verifies it over the data.
        	verificationSuccess = true;
        	
        } else {
        	NLogger.w(TAG, "[Appstore Security] 서명이 일치하지 않습니다. data 확인이 필요합니다.");
        }
        
        return verificationSuccess;
    }

    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            // The key must be Base64 text of an X.509 SubjectPublicKeyInfo encoding; bad Base64
            // and a bad key structure are both logged and rethrown as IllegalArgumentException.
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
            
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);

        } catch (InvalidKeySpecException e) {
            NLogger.e(TAG, "[Appstore Security] Invalid key specification.", e);
            throw new IllegalArgumentException(e);

        } catch (Base64DecoderException e) {
            NLogger.e(TAG, "[Appstore Security] Base64 decoding failed.", e);
            throw new IllegalArgumentException(e);
        }
    }

    private static boolean verify(PublicKey publicKey, String signedData, String signature) {
    	boolean verificationSuccess = false;
    	
        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, so the signature only matches if it was
            // made over the same byte encoding of the data.
            sig.update(signedData.getBytes());
            // The signature string is Base64-decoded to raw signature bytes; a decode failure is
            // caught below and yields false.
            if (!sig.verify(Base64.decode(signature))) {
                NLogger.e(TAG, "[Appstore Security] 서병 검증 도중 오류가 발생하였습니다.");
            } else {
            	verificationSuccess = true;
            }
        } catch (NoSuchAlgorithmException e) {
            NLogger.e(TAG, "[Appstore Security] NoSuchAlgorithmException.", e);

        } catch (InvalidKeyException e) {
            NLogger.e(TAG, "[Appstore Security] Invalid key specification.", e);

        } catch (SignatureException e) {
            NLogger.e(TAG, "[Appstore Security] Signature exception.", e);

        } catch (Base64DecoderException e) {
            NLogger.e(TAG, "[Appstore Security] Base64 decoding failed.", e);
        }
        
        return verificationSuccess;
    }
}
