/*
 * Read-only contract for a date-indexed series of `Value`s, backed by a list of managed objects.
 * `EMPTY` is a shared series with no dates, no values and an empty object list.
 */
package com.brabetor.benchmark.constituent;

import com.brabetor.core.mo.MoList;

import java.util.Date;

public interface ValueSerie {

    ValueSerie EMPTY = new ValueSerie() {
        @Override
        public Date getBeginDate() {
            return null;
        }

        @Override
        public Date getLastDate() {
            return null;
        }

        @Override
        public Date[] getOrderDates() {
            // A fresh zero-length array is returned on each call.
            return new Date[0];
        }

        @Override
        public boolean hasValue(Date date) {
            return false;
        }

        @Override
        public Value getValue(Date date) {
            // Returns null, consistent with `hasValue` returning false for every date.
            return null;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public MoList getMos() {
            return MoList.empty();
        }
    };

    Date getBeginDate();

    Date getLastDate();

    Date[] getOrderDates();

    boolean hasValue(Date date);

    Value getValue(Date date);

    boolean isEmpty();

    MoList getMos();

}
