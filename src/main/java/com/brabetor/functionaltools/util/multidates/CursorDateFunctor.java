package com.brabetor.functionaltools.util.multidates;

import java.util.Date;

/**
 * Functor that provide method to get next value date in function of parameters
 */
public interface CursorDateFunctor {

    /**
     * True only when stepping one day at a time, so the caller may keep only dates that are
     * valuation dates.
     */
    boolean shouldkeepOnlyValuationDates();

    /**
     * Gives the first date of the sequence, derived from the date passed in.
     */
    Date initCalculDate(Date endDate);

    /**
     * Gives the date that follows the current one in the sequence; each implementation chooses the
     * direction.
     */
    Date getNextCalculDate(Date currentCalculDate);

}
