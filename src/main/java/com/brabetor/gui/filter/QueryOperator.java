/*
 * Closed set of six comparison operators, each a singleton named by its symbol. The private
 * constructor prevents new instances, and readResolve keeps deserialized ones mapped to the
 * constants.
 */
package com.brabetor.gui.filter;

import java.io.ObjectStreamException;
import java.io.Serializable;

public final class QueryOperator implements Comparable,Serializable {

    public static final QueryOperator GT = new QueryOperator(">");
    public static final QueryOperator LT = new QueryOperator("<");
    public static final QueryOperator GE = new QueryOperator(">=");
    public static final QueryOperator LE = new QueryOperator("<=");
    public static final QueryOperator EQ = new QueryOperator("=");
    public static final QueryOperator NE = new QueryOperator("!=");

    private final String _name;

    private QueryOperator(String name) {
        _name = name;
    }

    @Override
    public String toString() {
        return _name;
    }

    /**
     * Compares symbol text, giving the order NE, LT, LE, EQ, GT, GE.
     */
    @Override
    public int compareTo(Object o) {
        QueryOperator s = (QueryOperator) o;
        return _name.compareTo(s._name);
    }

    /**
     * Replaces a deserialized copy with the constant of the same symbol, so == comparisons still
     * work; an unmatched symbol keeps the copy.
     */
    private Object readResolve() throws ObjectStreamException {
        for (QueryOperator op : new QueryOperator[] {GT, LT, GE, LE, EQ, NE}) {
            if (op._name.equals(_name)) {
                return op;
            }
        }
        return this;
    }
}
