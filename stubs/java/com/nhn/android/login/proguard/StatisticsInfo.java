/*
 * Stand-in for the sign-in library's statistics info, which can't be had here: the statistics
 * value sent with a logout request.
 */
package com.nhn.android.login.proguard;

/**
 * 통계 정보.
 */
public class StatisticsInfo {
    private final String statistics;

    public StatisticsInfo(String statistics) {
        this.statistics = statistics;
    }

    public String getStatistics() {
        return statistics;
    }
}
