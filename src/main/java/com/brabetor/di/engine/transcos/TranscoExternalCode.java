/*
 * Collects, in insertion order, the values read for one transco's input fields so the sequence can
 * act as a lookup key. Equality and hash code come straight from the list, so two codes match only
 * when their values match position by position. stringifyValues renders the same sequence as text.
 */
package com.brabetor.di.engine.transcos;

import com.brabetor.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * keeps the order of values; equality and hash code depend on that order
 */
public class TranscoExternalCode {

    final List<Object> orderedValues = new ArrayList<>();

    public void addValue(Object externalCode) {
        orderedValues.add(externalCode);
    }

    public String stringifyValues() {
        StringBuilder stringBuilder = new StringBuilder("[");
        // An explicit iterator lets the separator go only between elements: two values a and b
        // give "[a, b]", and an empty list gives "[]".
        for (Iterator<Object> iterator = orderedValues.iterator(); iterator.hasNext(); ) {
            Object value = iterator.next();
            stringBuilder.append(StringUtils.toString(value));
            if (iterator.hasNext()) {
                stringBuilder.append(", ");
            }
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TranscoExternalCode that = (TranscoExternalCode) o;
        return orderedValues != null ? orderedValues.equals(that.orderedValues) : that.orderedValues == null;

    }

    @Override
    public int hashCode() {
        return orderedValues != null ? orderedValues.hashCode() : 0;
    }

    /**
     * Returns true as soon as any position holds null. An empty code has nothing to check and
     * returns false.
     */
    public boolean isNull() {
        for (Object orderedValue : orderedValues) {
            if (orderedValue == null) {
                return true;
            }
        }
        return false;
    }
}
