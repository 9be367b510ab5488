/*
 * Converts an x-axis field value to a double: a Date becomes epoch milliseconds and a Number its
 * double value.
 */
package com.brabetor.gui.mo.chart;

import java.util.Date;

interface XValueGetter {
    XValueGetter DATE = new XValueGetter() {
        public double get(Object value) {
            return ((Date) value).getTime();
        }
    };
    XValueGetter NUMERIC = new XValueGetter() {
        public double get(Object value) {
            return ((Number) value).doubleValue();
        }
    };

    double get(Object value);
}
