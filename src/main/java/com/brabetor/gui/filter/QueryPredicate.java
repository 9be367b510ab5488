package com.brabetor.gui.filter;

import com.brabetor.gui.util.Predicate;

/**
 * Compares a property of the evaluated objects with a value: the property is read through its
 * getter (with the given arguments), then compared with the operator. Values that cannot be
 * compared with each other are compared by their text; an empty property never matches.
 */
public class QueryPredicate implements Predicate {

    private final PropertyProxy propertyProxy;
    private final String property;
    private final Object[] args;
    private final QueryOperator operator;
    private final Comparable value;
    private String name;

    public QueryPredicate(final Class subjectClass, final String property, final Object[] args,
                          final QueryOperator operator, final Comparable value) {
        this.propertyProxy = new PropertyProxy(subjectClass);
        this.property = property;
        this.args = args;
        this.operator = operator;
        this.value = value;
        this.name = property;
    }

    /**
     * The name of the property as the user knows it, used in the text of the predicate.
     */
    public void setName(final String name) {
        this.name = name;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean evaluate(final Object object) {
        final Object propertyValue = propertyProxy.getPropertyValue(property, object, args);
        if (propertyValue == null) {
            return false;
        }
        final int comparison;
        if (value != null && value.getClass().isInstance(propertyValue)) {
            comparison = ((Comparable<Object>) propertyValue).compareTo(value);
        } else {
            comparison = propertyValue.toString().compareTo(String.valueOf(value));
        }
        if (operator == QueryOperator.EQ) {
            return comparison == 0;
        } else if (operator == QueryOperator.NE) {
            return comparison != 0;
        } else if (operator == QueryOperator.GT) {
            return comparison > 0;
        } else if (operator == QueryOperator.GE) {
            return comparison >= 0;
        } else if (operator == QueryOperator.LT) {
            return comparison < 0;
        } else {
            return comparison <= 0;
        }
    }

    @Override
    public String toString() {
        return name + " " + operator + " " + value;
    }
}
