package com.brabetor.benchmark;

import com.brabetor.core.mo.MoList;

import java.util.Date;

/**
 * OpenDaysCache is a component that can cache the open days.
 */
public interface OpenDaysCache {

    /**
     * Load all open days between minDate and maxDate.
     * The query is executed only if dates haven't been loaded.
     *
     * @param minDate minimum date to load
     * @param maxDate maximum date to load
     */
    void preLoadOpenDays(Date minDate, Date maxDate);

    /**
     * Filters preloaded days between minDate and maxDate.
     *
     * @param minDate if {@code null}, there is no lower limit on the output
     * @param maxDate if {@code null}, there is not upper limit on the output
     * @return all pre-loaded days that are between minDate and maxDate
     */
    MoList filterPreLoadedDays(Date minDate, Date maxDate);
}
