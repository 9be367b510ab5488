package com.brabetor.interfaces.common.types;

import java.io.Serializable;
import java.util.Date;

/**
 * Calculation at one date. The begin date is only set for an ad hoc period, null otherwise.
 */
public class SingleDate implements Serializable {

    private Date calculDate;

    private Date beginDate;

    public SingleDate(Date calculDate, Date beginDate) {
        this.calculDate = calculDate;
        this.beginDate = beginDate;
    }

    public SingleDate() {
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
}
