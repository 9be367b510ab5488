/*
 * Splits a begin-to-end range into consecutive Periods at the given timeline dates, with every
 * period starting at the MO_INFO severity. Later, when a completed date is reported, the one
 * period containing it is raised to error severity. The pending severity only matters after
 * setSeverity has stored the MO_ERROR id. Until then it is null, and dateCompleted changes nothing
 * because Period.setSeverity ignores null. resetSeverity clears the pending value again.
 */
package com.brabetor.checks.classif;

import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.typology.TInspectionStatusType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GenericMessageBuilder {
    private final Date beginDate;
    private final Date endDate;
    private final List<Period> periods = new ArrayList<>();
    /**
     * Pending severity that dateCompleted applies; it holds only null or the MO_ERROR id.
     */
    private Integer severity;

    public GenericMessageBuilder(Date beginDate, Date endDate) {
        this.beginDate = beginDate;
        this.endDate = endDate;
    }

    /**
     * Each accepted date closes the current period and opens the next one. Example: for a range of
     * Jan 1 to Jan 31 and dates Jan 10 and Jan 20, the periods are Jan 1–Jan 10, Jan 10–Jan 20 and
     * Jan 20–Jan 31.
     */
    public void initialisePeriods(List<Date> datesTimeLines) {
        Date previousDate = beginDate;
        for (Date date : datesTimeLines) {
            if (DateUtils.isStrictlyBetween(date, previousDate, endDate)) {
                periods.add(new Period(previousDate, date, TInspectionStatusType.MO_INFO.getId()));
                previousDate = date;
            } else if (date.after(endDate)) {
                periods.add(new Period(previousDate, endDate, TInspectionStatusType.MO_INFO.getId()));
                return;
            }
        }
        periods.add(new GenericMessageBuilder.Period(previousDate, endDate, TInspectionStatusType.MO_INFO.getId()));
    }

    public void setSeverity(Integer severity) {
        if (TInspectionStatusType.MO_ERROR.getId().equals(severity)) {
            this.severity = severity;
        }
    }

    public void dateCompleted(Date date) {
        for (GenericMessageBuilder.Period period : periods) {
            // The final period (the one ending at endDate) is tested with isBetween, while earlier
            // periods use isStrictlyMaxBetween; the break means that only the first matching
            // period is changed.
            if (DateUtils.equals(period.getEndDate(), endDate)) {
                if (DateUtils.isBetween(date, period.getBeginDate(), period.getEndDate())) {
                    period.setSeverity(severity);
                    break;
                }
            } else if (DateUtils.isStrictlyMaxBetween(date, period.getBeginDate(), period.getEndDate())) {
                period.setSeverity(severity);
                break;
            }
        }
    }

    public List<GenericMessageBuilder.Period> getPeriods() {
        // Returns the live list, so callers see later severity changes and can also modify it.
        return periods;
    }

    public void resetSeverity() {
        severity = null;
    }

    static class Period {
        private final Date beginDate;
        private final Date endDate;
        private Integer severity;

        Period(Date beginDate, Date endDate, Integer severity) {
            this.beginDate = beginDate;
            this.endDate = endDate;
            this.severity = severity;
        }

        Date getBeginDate() {
            return beginDate;
        }

        Date getEndDate() {
            return endDate;
        }

        Integer getSeverity() {
            return severity;
        }

        /**
         * Only the MO_ERROR id is stored, and null or any other value leaves the severity
         * unchanged, so a period can move from info to error but never back.
         */
        void setSeverity(Integer severity) {
            if (TInspectionStatusType.MO_ERROR.getId().equals(severity)) {
                this.severity = severity;
            }
        }
    }

}
