/*
 * Stand-in for the sign-in library's error codes, which can't be had here: each error the
 * sign-in screens show, with its title and message.
 */
package com.nhn.android.login.data;

/**
 * 로그인 화면에 보여줄 오류.
 */
public enum LoginErrorCode {
    EMPTY_ID("", "아이디를 입력해 주세요."),
    EMPTY_PASSWORD("", "비밀번호를 입력해 주세요."),
    OTNVIEW_WRONG_AUTH("인증 오류", "로그인 정보가 올바르지 않습니다. 다시 로그인해 주세요.");

    private final String title;
    private final String message;

    LoginErrorCode(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
