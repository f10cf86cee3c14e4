/*
 * Declares the readiness callbacks for connecting, reading and writing, plus an interest-op
 * refresh, and inherits the exception callbacks.
 */
package com.nhn.android.network;

import java.io.IOException;

public interface DataHandler extends ExceptionHandler {

    public void connectReady() throws IOException;

    public void readReady() throws IOException;

    public void writeReady() throws IOException;

    public void updateInterestOps();
}
