/*
 * Gives Source implementations shared helpers that fold an array of aggregate date values, one per
 * group, into a single Date, returning null when the array is empty.
 */
package com.brabetor.externalperf;

import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.util.DateUtils;

import java.util.Date;

public abstract class AbstractSource implements Source {
    protected Date getMaxDate(AggregateQuery.AggregateValue<Date>[] values) {
        // An empty array returns null without looping; a null array throws NullPointerException at
        // length.
        if (values.length <= 0) {
            return null;
        }
        Date maxDate = null;
        for (AggregateQuery.AggregateValue<Date> currentValue: values) {
            Date value = currentValue.getValue();
            // The first element always seeds the result, even when its value is null; on equal
            // dates the later value replaces the earlier.
            if (maxDate == null || DateUtils.compare(maxDate, value) >= 0) {
                maxDate = value;
            }
        }
        return maxDate;
    }

    protected Date getMinDate(AggregateQuery.AggregateValue<Date>[] values) {
        if (values.length <= 0) {
            return null;
        }
        Date minDate = null;
        for (AggregateQuery.AggregateValue<Date> currentValue: values) {
            Date value = currentValue.getValue();
            if (minDate == null || DateUtils.compare(minDate, value) <= 0) {
                minDate = value;
            }
        }
        return minDate;
    }
}
