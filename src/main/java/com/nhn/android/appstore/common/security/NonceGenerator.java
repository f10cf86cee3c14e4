/*
 * Returns a random 64-bit value from one shared SecureRandom; any long, including negative values
 * and zero, can be returned.
 */
package com.nhn.android.appstore.common.security;

import java.security.SecureRandom;

public class NonceGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static long generate() {
        return RANDOM.nextLong();
    }
}
