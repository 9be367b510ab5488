/*
 * Accepts a row when the field's current string value contains the expected text as a substring,
 * and exposes its XML and operand forms.
 */
package com.brabetor.functionaltools.util.xmlFilter;

import com.brabetor.functionaltools.util.xmlFilter.accessor.XmlDataAccessor;

import java.util.Date;

/**
 * XmlFilter that checks if an operand is contained in an other
 * 
 */
public class LikeXmlFilter implements XmlFilter {

    private final XmlDataAccessor<String> dataAccessor;
    private final String expectedValue;

    /**
     * Creates a filter verifying if the a string contains an expectedValue
     */
    public LikeXmlFilter(final XmlDataAccessor<String> dataAccessor, final String expectedValue) {
        this.dataAccessor = dataAccessor;
        this.expectedValue = expectedValue;
    }

    @Override
    public boolean accept(final Integer portfolioId, final Integer portfShareId, final Date date) {
        try {
            final String currentValue = dataAccessor.getValue(portfolioId, portfShareId, date);
            // A null value or one that cannot be evaluated rejects the row. The test is a
            // case-sensitive substring check, so expected "bond" matches "Eurobond" but not "Bond
            // Fund".
            return currentValue != null && currentValue.contains(expectedValue);
        } catch (final CannotEvaluateFilterException e) {
            return false;
        }
    }

    @Override
    public void serializeXml(final XmlFilterWriter writer) throws Exception {
        // Writes one element of the accessor's charac type that carries the field name and the
        // like operand, turned back into text by the accessor.
        writer.enter(dataAccessor.getCharacType()).addAttribute(ExpertFilterOperationVisitor.NAME,
                                                                dataAccessor.getFieldName()).addAttribute(ExpertFilterOperationVisitor.LIKE,
                                                                                                          dataAccessor.stringifyValue(expectedValue))
                .leave();
    }

    @Override
    public OperandsByOperation getOperandsByOperation() {
        return new OperandsByOperation(ExpertFilterOperationVisitor.LIKE, expectedValue);
    }
}
