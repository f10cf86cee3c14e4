/*
 * Stand-in for the sign-in library's id row click listener, which can't be had here: hands the
 * tapped row's id to the list view's click handler.
 */
package com.nhn.android.login.proguard;

import android.os.Message;
import android.view.View;

import com.nhn.android.login.ui.handler.NLoginTabletListViewClickHandler;
import com.nhn.android.login.ui.view.NLoginTabletSimpleIdListView;

/**
 * 간편 로그인 목록 선택. Rows are tagged "login|position".
 */
public class SimpleIdClickListener implements View.OnClickListener {
    final NLoginTabletSimpleIdListView listView;

    public SimpleIdClickListener(NLoginTabletSimpleIdListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        LoginIdItem item = SimpleIdDeleteListener.itemOf(listView, v);
        NLoginTabletListViewClickHandler handler = NLoginTabletSimpleIdListView.getClickHandler(listView);
        if (item == null || handler == null) {
            return;
        }
        Message message = handler.obtainMessage(0, item.getId());
        handler.sendMessage(message);
    }
}
