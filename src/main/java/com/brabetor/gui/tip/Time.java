/*
 * Durations in milliseconds for Swing timer delays and balloon timings; NO is zero, so a timer
 * given it fires without waiting.
 */
package com.brabetor.gui.tip;

public enum Time {

    MILLIS_200 (200),
    MILLIS_400 (400),
    MILLIS_500 (500),
    SECONDS_1 (1000),
    SECONDS_2 (2000),
    SECONDS_3 (3000),
    SECONDS_10 (10000),
    SECONDS_15 (15000),
    SECONDS_30 (30000),
    MINUTES_1 (60000),
    NO (0),
    ;

    public final int time;

    Time(final int time) {
        this.time = time;
    }
}
