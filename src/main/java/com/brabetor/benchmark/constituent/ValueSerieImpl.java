/*
 * Wraps a list of value objects, a date array and a date-to-value map supplied by the caller.
 * Begin and last dates come from the first and last array elements, in the order given; the array
 * is not sorted here. Lookups go through the map. `isEmpty` looks only at the object list, not at
 * the dates or the map.
 */
package com.brabetor.benchmark.constituent;

import com.brabetor.core.mo.MoList;

import java.util.Date;
import java.util.Map;

/**
 * not expected outside the package
 */
class ValueSerieImpl implements ValueSerie {

    private final MoList orderedValueMos;
    private final Date[] orderedDates;
    private final Map<Date, Value> realValues;

    ValueSerieImpl(MoList orderedValueMos, Date[] orderedDates, Map<Date, Value> realValues) {
        this.orderedValueMos = orderedValueMos;
        this.orderedDates = orderedDates;
        this.realValues = realValues;
    }

    @Override
    public Date getBeginDate() {
        if (orderedDates.length == 0) {
            return null;
        } else {
            return orderedDates[0];
        }
    }

    @Override
    public Date getLastDate() {
        if (orderedDates.length == 0) {
            return null;
        } else {
            return orderedDates[orderedDates.length - 1];
        }
    }

    @Override
    public Date[] getOrderDates() {
        // Returns the stored array itself, so changes made by a caller are seen by this series.
        return orderedDates;
    }

    @Override
    public boolean hasValue(Date date) {
        // Lookup relies on the map's key equality, so the date passed in must equal a stored key
        // exactly.
        return realValues.containsKey(date);
    }

    @Override
    public Value getValue(Date date) {
        return realValues.get(date);
    }

    @Override
    public boolean isEmpty() {
        return orderedValueMos.isEmpty();
    }

    @Override
    public MoList getMos() {
        return orderedValueMos;
    }

}
