/*
 * Stand-in for the sign-in library's id list click handler, which can't be had here: a Handler
 * that hands the id carried by each message to run().
 */
package com.nhn.android.login.ui.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 아이디 목록 선택/삭제 처리. Messages carry the id in obj; run() is called on the main thread.
 */
public abstract class NLoginTabletListViewClickHandler extends Handler {

    public NLoginTabletListViewClickHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        run(msg.obj instanceof String ? (String) msg.obj : null);
    }

    public abstract void run(String id);
}
