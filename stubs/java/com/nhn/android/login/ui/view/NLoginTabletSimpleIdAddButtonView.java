/*
 * Stand-in for the sign-in library's "add id" button view, which can't be had here: a button,
 * built in code, shown while someone is signed in.
 */
package com.nhn.android.login.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.nhn.android.login.NLoginManager;

/**
 * 아이디 추가 버튼.
 */
public class NLoginTabletSimpleIdAddButtonView extends LinearLayout {

    private Button addButton;

    public NLoginTabletSimpleIdAddButtonView(Context context) {
        super(context);
        init(context);
    }

    public NLoginTabletSimpleIdAddButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        addButton = new Button(context);
        addButton.setText("다른 아이디 추가");
        addView(addButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnAddBtnClickListener(View.OnClickListener listener) {
        addButton.setOnClickListener(listener);
    }

    /**
     * Another id is added next to a signed-in one, so the button shows only while someone is signed
     * in.
     */
    public void onResume() {
        setVisibility(NLoginManager.isLoggedIn() ? View.VISIBLE : View.GONE);
    }
}
