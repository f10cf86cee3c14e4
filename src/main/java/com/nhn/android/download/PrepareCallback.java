/*
 * Declares two no-argument callbacks, one for a start, one for a stop.
 */
package com.nhn.android.download;

public interface PrepareCallback {

    void onStart();

    void onStop();
}
