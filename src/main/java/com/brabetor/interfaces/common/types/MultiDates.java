/*
 * Serializable holder for the begin date, calculation date and frequency id of a multi-date
 * calculation, filled either by the constructor or by the setters after the no-argument one.
 */
package com.brabetor.interfaces.common.types;

import java.io.Serializable;
import java.util.Date;

/**
 * Calculation at several dates: the dates from the begin date to the calculation date at the given
 * frequency.
 */
public class MultiDates implements Serializable {

    private Date calculDate;

    private Date beginDate;

    private int frequencyId;

    public MultiDates(Date calculDate, Date beginDate, int frequencyId) {
        // The Date objects are stored as given, not copied, so a caller changing them later
        // changes this request too.
        this.calculDate = calculDate;
        this.beginDate = beginDate;
        this.frequencyId = frequencyId;
    }

    public MultiDates() {
    }

    public Date getCalculDate() {
        return calculDate;
    }

    public void setCalculDate(Date calculDate) {
        this.calculDate = calculDate;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public int getFrequencyId() {
        return frequencyId;
    }

    public void setFrequencyId(int frequencyId) {
        this.frequencyId = frequencyId;
    }
}
