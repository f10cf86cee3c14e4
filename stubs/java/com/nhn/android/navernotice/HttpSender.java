/*
 * Stand-in for the notice library's HTTP sender (HttpSender), which can't be had here. A working
 * sender: each requestSendByGetMethod is a GET (HttpURLConnection) run in order on the sender's
 * own thread (named by the last constructor argument), tried up to tryCount times; the listener
 * gets the body stream of a 200 answer (closed after onSuccess returns) or onFailure. quit() ends
 * the thread after the request it is running.
 */
package com.nhn.android.navernotice;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpSender {

    public interface Listener {
        void onSuccess(String url, InputStream input);

        void onFailure(String url);
    }

    private static final String TAG = "HttpSender";

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 10 * 1000;

    private final int tryCount;
    private final Listener listener;
    private final HandlerThread thread;
    private final Handler handler;

    private volatile String userAgent = null;
    private volatile String referer = null;

    public HttpSender(int tryCount, Listener listener, String name) {
        this.tryCount = tryCount;
        this.listener = listener;
        this.thread = new HandlerThread(name);
        this.thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void requestSendByGetMethod(final String url) {
        final String ua = userAgent;
        final String ref = referer;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < tryCount; i++) {
                    if (sendOnce(url, ua, ref)) {
                        return;
                    }
                }
                if (listener != null) {
                    listener.onFailure(url);
                }
            }
        });
    }

    public void quit() {
        thread.quit();
    }

    private boolean sendOnce(String url, String ua, String ref) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if (ua != null) {
                connection.setRequestProperty("User-Agent", ua);
            }
            if (ref != null) {
                connection.setRequestProperty("Referer", ref);
            }

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }

            InputStream input = connection.getInputStream();
            try {
                if (listener != null) {
                    listener.onSuccess(url, input);
                }
            } finally {
                input.close();
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, "request failed: " + url, e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
