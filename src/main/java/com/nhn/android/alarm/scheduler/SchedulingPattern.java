package com.nhn.android.alarm.scheduler;

/**
 * 주기적으로 이벤트를 발생시키기 위해 필요한 스케쥴링 데이터를 담고 있는 Class 이다.
 */
public class SchedulingPattern {

    /**
     * Holds the first trigger time and the repeat interval. No values are checked, so zero or
     * negative numbers are kept as given.
     */
    public SchedulingPattern(long triggerTime, long intervalTime) {
        this.triggeratTime = triggerTime;
        this.intervalTime = intervalTime;
    }

    /* 최초 Schedule이 실행되어야하는 Trigger 시간 */
    protected long triggeratTime;

    /* 이벤트 수행 후 다음 발생 전 까지의 Interval Time */
    protected long intervalTime;

    public long getTriggeratTime() {
        return triggeratTime;
    }

    public void setTriggeratTime(long triggeratTime) {
        this.triggeratTime = triggeratTime;
    }

    public long getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }
}
