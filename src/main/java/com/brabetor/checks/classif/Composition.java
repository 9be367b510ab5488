/*
 * Holds a portfolio id with a begin and an end date, in final fields set once by the constructor
 * and read through getters.
 */
package com.brabetor.checks.classif;

import java.util.Date;

public class Composition {
    private final Date beginDate;
    private final Date endDate;
    private final Integer portfId;

    public Composition(Integer portfId, Date beginDate, Date endDate) {
        this.endDate = endDate;
        this.beginDate = beginDate;
        this.portfId = portfId;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Integer getPortfId() {
        return portfId;
    }
}
