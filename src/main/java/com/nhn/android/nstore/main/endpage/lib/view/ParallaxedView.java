/*
 * Applies a vertical offset to one wrapped view, using setTranslationY when SystemInfo.isAPI11()
 * is true and otherwise the subclass's preTranslateICS, which can track the previous offset in
 * lastOffset.
 */
package com.nhn.android.nstore.main.endpage.lib.view;

import android.annotation.SuppressLint;
import android.view.View;

import com.nhn.android.system.SystemInfo;

public abstract class ParallaxedView {

    protected View view;
    protected int lastOffset = 0;

    public ParallaxedView(View view) {
        this.view = view;
    }

    @SuppressLint("NewApi")
    public void setOffset(float offset) {
        // A null view makes every setOffset call a no-op.
        if (view != null) {

            if (SystemInfo.isAPI11()) {
                // android 3.0 이상 부터 사용
                view.setTranslationY(offset);
            } else {
                preTranslateICS(view, offset);
            }
        }
    }

    /**
     *  android 3.0 미만  이전 버전
     */
    protected abstract void preTranslateICS(View view, float offset);
}
