/*
 * Stand-in for the sign-in library's id row delete listener, which can't be had here: asks the
 * list view to confirm and delete the row's id.
 */
package com.nhn.android.login.proguard;

import android.view.View;

import com.nhn.android.login.ui.view.NLoginTabletSimpleIdListView;

/**
 * 간편 로그인 목록 삭제. Delete buttons are tagged "del|position".
 */
public class SimpleIdDeleteListener implements View.OnClickListener {
    final NLoginTabletSimpleIdListView listView;

    public SimpleIdDeleteListener(NLoginTabletSimpleIdListView listView) {
        this.listView = listView;
    }

    /**
     * The row item named by the view's "kind|position" tag, or null.
     */
    static LoginIdItem itemOf(NLoginTabletSimpleIdListView listView, View v) {
        SimpleIdListAdapter adapter = NLoginTabletSimpleIdListView.getAdapter(listView);
        Object tag = v.getTag();
        if (adapter == null || !(tag instanceof String)) {
            return null;
        }
        String tagText = (String) tag;
        int bar = tagText.indexOf('|');
        try {
            int position = Integer.parseInt(tagText.substring(bar + 1));
            return (position >= 0 && position < adapter.getCount()) ? adapter.getItem(position) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        LoginIdItem item = itemOf(listView, v);
        if (item == null) {
            return;
        }
        // An id that still holds a sign-in is also dropped on the server.
        listView.showDiglogForListViewElement(item.getId(), !item.isOnlyLoginId());
    }
}
