/*
 * Holder tying a frequency id to a begin and end date. All fields are final, and the Date objects
 * are kept exactly as passed.
 */
package com.brabetor.benchmark.constituent;

import java.util.Date;

public class FrequencyByPeriod {

    private final Integer frequencyId;
    private final Date beginDate;
    private final Date endDate;

    public FrequencyByPeriod(Integer frequencyId, Date beginDate, Date endDate) {
        this.frequencyId = frequencyId;
        this.beginDate = beginDate;
        this.endDate = endDate;
    }

    public Integer getFrequencyId() {
        return frequencyId;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
