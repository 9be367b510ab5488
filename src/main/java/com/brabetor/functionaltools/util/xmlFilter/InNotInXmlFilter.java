/*
 * Checks whether a field's value for a portfolio, share and date is, or is not, one of a list of
 * expected values. It writes itself back as one XML element whose operation attribute holds the
 * values joined by commas.
 */
package com.brabetor.functionaltools.util.xmlFilter;

import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.functionaltools.util.xmlFilter.accessor.XmlDataAccessor;

import java.util.Date;
import java.util.List;

class InNotInXmlFilter<T> implements XmlFilter {

    private final XmlDataAccessor<T> dataAccessor;
    private final List<T> expectedValues;
    private final String operation;

    InNotInXmlFilter(final XmlDataAccessor<T> dataAccessor,
                     final List<T> expectedValues,
                     final String operation) {
        this.dataAccessor = dataAccessor;
        this.expectedValues = expectedValues;
        this.operation = operation;
    }

    @Override
    public boolean accept(final Integer portfolioId, final Integer portfShareId, final Date date) {
        try {
            final T value = getValue(dataAccessor.getValue(portfolioId, portfShareId, date));
            // Only the exact operation "in" tests membership; any other operation string is
            // treated as not-in. Membership uses the list's contains, that is, equals.
            if (StringUtils.equals(operation, "in")) {
                return expectedValues.contains(value);
            } else {
                return !expectedValues.contains(value);
            }
        } catch (final CannotEvaluateFilterException e) {
            // A value that cannot be evaluated rejects the row for both in and not-in.
            return false;
        }
    }

    /**
     * Dates pass through DateUtils.removeTimeFromDate before lookup, so a date can only match
     * expected values equal to that trimmed result.
     */
    private T getValue(final T value) {
        if (value instanceof Date) {
            return (T) DateUtils.removeTimeFromDate((Date) value);
        } else {
            return value;
        }
    }

    @Override
    public void serializeXml(final XmlFilterWriter writer) throws Exception {
        writer.enter(dataAccessor.getCharacType()).addAttribute(ExpertFilterOperationVisitor.NAME,
                                                                dataAccessor.getFieldName()).addAttribute(operation,
                                                                                                          mergeExpectedValues())
                .leave();
    }

    @Override
    public OperandsByOperation getOperandsByOperation() {
        // The list goes in as one varargs element, so the operand array has length one and holds
        // the whole list.
        return new OperandsByOperation(operation, expectedValues);
    }

    private Object mergeExpectedValues() {
        final StringBuilder s = new StringBuilder();
        for (final T expectedValue : expectedValues) {
            s.append(stringifyExpectedValue(expectedValue)).append(", ");
        }
        // Every value is followed by a comma and a space, and the final two characters are cut:
        // values 1, 2, 3 give "1, 2, 3".
        return s.toString().substring(0, s.length() - 2);
    }

    private String stringifyExpectedValue(final T expectedValue) {
        if (expectedValue instanceof Date) {
            return DateUtils.format((Date) expectedValue);
        } else {
            return expectedValue.toString();
        }
    }
}
