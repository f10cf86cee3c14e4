/*
 * Declares two exception callbacks, one for I/O failures and one for a cancelled NIO selection
 * key.
 */
package com.nhn.android.network;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;

public interface ExceptionHandler {

    public void handleException(IOException e);

    public void handleException(CancelledKeyException e);
}
