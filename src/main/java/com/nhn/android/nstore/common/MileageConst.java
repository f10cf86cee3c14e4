package com.nhn.android.nstore.common;

/**
 * 마일리지 관련 상수
 */
public class MileageConst {

    /**
     * 구매 후 마일리지가 적립되기까지의 일 수
     */
    public static final int MILEAGE_ADD_DAYS = 7;
}
