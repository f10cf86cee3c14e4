package com.nhn.android.appstore.common.api.result;

/**
 * API 수행 결과. ApiSuccess 와 ApiFailure 의 공통 부모이며, 서버 응답의 code, message, result(json
 * 문자열)와 원본 응답 body 를 담는다.
 */
public class ApiResult {

    public boolean isSuccess;

    public String responseBody;

    private Integer code;

    private String message;

    private String result;

    private String extraData;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The "result" part of the response, as JSON text.
     */
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Takes the "success" flag of the response.
     */
    public void setSuccess(Boolean success) {
        this.isSuccess = success;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [isSuccess=" + isSuccess + ", code=" + code + ", message=" + message
                + ", result=" + result + ", extraData=" + extraData + "]";
    }
}
