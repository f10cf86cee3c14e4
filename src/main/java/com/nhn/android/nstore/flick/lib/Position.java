package com.nhn.android.nstore.flick.lib;

/**
 * 메뉴 드로어가 붙는 화면 가장자리.
 */
public enum Position {
    /** 왼쪽. 메뉴는 왼쪽에서 오른쪽으로 열린다. */
    LEFT
}
