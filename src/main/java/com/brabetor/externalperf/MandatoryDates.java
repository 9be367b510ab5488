/*
 * Holds a calendar id with a list of dates; the list is stored and returned as given, so changes
 * by the caller show through.
 */
package com.brabetor.externalperf;

import java.util.Date;
import java.util.List;

public class MandatoryDates {

    private final List<Date> dates;
    private final Integer calendarId;

    public MandatoryDates(Integer calendarId, List<Date> dates) {
        this.dates = dates;
        this.calendarId = calendarId;
    }

    public List<Date> getDates() {
        return dates;
    }

    public Integer getCalendarId() {
        return calendarId;
    }
}
