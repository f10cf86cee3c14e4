/*
 * Holds a cursor adapter that registers a content observer, and lets callers replace its cursor.
 */
package com.nhn.android.nstore.main.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.AttributeSet;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class MyAppsDownloadListView extends LinearLayout {
    
    public MyAppsAdapter mAdapter = null;
    
    @SuppressLint("NewApi")
    public MyAppsDownloadListView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        
        // The adapter starts with a null cursor, so it has no rows until setCursor supplies one.
        // It is created only in this constructor.
        mAdapter = new MyAppsAdapter(context, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
    }
    
    public void setCursor(Cursor cursor) {
        
        // swapCursor installs the new cursor and returns the old one unclosed, and that return
        // value is discarded here.
        mAdapter.swapCursor(cursor);        
    }
}
