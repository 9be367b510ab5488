package com.brabetor.benchmark.constituent;

import com.brabetor.core.util.KeyPair;

import java.util.Date;

/**
 * Date-indexed values of one constituent, searched backwards from a requested date.
 */
public interface ConstituentSerie {
    KeyPair<Date, Double> getNearestValueAt(Date valueDate);

    /**
     * Gets the associated value with the value date or the nearest value in the past.
     *
     * @param valueDate       is the requested date
     * @param calculStartDate is the beginning of the benchmark calculation, used to decide whether an error is raised
     * @return pair associating the date of the found value and the value, the value being null when none is found.
     */
    KeyPair<Date, Double> getNearestValueAt(Date valueDate, Date calculStartDate);

    KeyPair<Date, Double> getNearestNotAdjustedValueAt(Date valueDate);

    /**
     * If dayOffset > 0, steps back dayOffset available values in the past from valueDate; if dayOffset == 0 it searches the nearest value in the past based on valueDate.
     *
     * @param valueDate      is the base date for the search
     * @param calculStartDate is a date used do determine if and exception should be raised. see getNearestValueAt.
     * @param dayOffset      is the offset
     * @return pair associating the date of the found value and the value
     */
    KeyPair<Date, Double> getNearestValueWithDayOffsetAt(Date valueDate, Date calculStartDate, int dayOffset);

    boolean hasValue(Date date);

    Date getLastDate();

    Constituent getConstituent();
}
