/*
 * Stand-in for the statistics library (nstatlog), which can't be had here: holds the one client
 * the application made.
 */
package com.nhncorp.nstatlog.ace;

public class Ace {

    private static AceClient sClient = null;

    public static void init(AceClient client) {
        sClient = client;
    }

    /**
     * Null until init has run.
     */
    public static AceClient client() {
        return sClient;
    }
}
