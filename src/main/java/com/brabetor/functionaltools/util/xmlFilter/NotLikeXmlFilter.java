/*
 * Complements the like check, accepting rows whose field value does not contain the expected text.
 */
package com.brabetor.functionaltools.util.xmlFilter;

import com.brabetor.functionaltools.util.xmlFilter.accessor.XmlDataAccessor;

import java.util.Date;

public class NotLikeXmlFilter implements XmlFilter {

    private final XmlDataAccessor<String> dataAccessor;
    private final String expectedValue;

    NotLikeXmlFilter(final XmlDataAccessor<String> dataAccessor, final String expectedValue) {
        this.dataAccessor = dataAccessor;
        this.expectedValue = expectedValue;
    }

    @Override
    public boolean accept(final Integer portfolioId, final Integer portfShareId, final Date date) {
        try {
            final String currentValue = dataAccessor.getValue(portfolioId, portfShareId, date);
            // A null value counts as not containing the text and is accepted, while a value that
            // cannot be evaluated is rejected, so this is not the exact negation of LikeXmlFilter.
            return currentValue == null || !currentValue.contains(expectedValue);
        } catch (final CannotEvaluateFilterException e) {
            return false;
        }
    }

    @Override
    public void serializeXml(final XmlFilterWriter writer) throws Exception {
        // Serializes with the literal operation name notLike, which has no constant in
        // ExpertFilterOperationVisitor.
        writer.enter(dataAccessor.getCharacType()).addAttribute(ExpertFilterOperationVisitor.NAME,
                                                                dataAccessor.getFieldName()).addAttribute("notLike",
                                                                                                          dataAccessor.stringifyValue(expectedValue))
                .leave();
    }

    @Override
    public OperandsByOperation getOperandsByOperation() {
        return new OperandsByOperation("notLike", expectedValue);
    }
}
